/*
 * Maps a small index to the drawable and colour resources that style a numbered spot on the map
 * and its zone circle. Separately, it picks Korean or English variants of help and intro images
 * from the default locale. Every image getter goes through isKoreaLanguage, which reads the locale
 * on each call, so a locale change shows up on the next call.
 */
package com.lge.band.utils;

import com.lge.band.R;

import java.util.Locale;

public class ResourceConfig {
	/**
	 * Index 1 to 4 selects red, yellow, purple or blue. Any other value, including 0, negatives
	 * and 5 or more, keeps the green default, so 3 gives map_spot_purple and 7 gives
	 * map_spot_green.
	 */
	public static int getBandMarkerIcon(int number) {
		int resId = R.drawable.map_spot_green;

		switch (number) {
		case 1:
			resId = R.drawable.map_spot_red;
			break;
		case 2:
			resId = R.drawable.map_spot_yellow;
			break;
		case 3:
			resId = R.drawable.map_spot_purple;
			break;
		case 4:
			resId = R.drawable.map_spot_blue;
			break;
		}

		return resId;
	}

	/**
	 * Uses the same index-to-colour order as getBandMarkerIcon, with green as the fallback, so a
	 * zone's stroke colour lines up with its marker.
	 */
	public static int getBandCicleStrokeColor(int index) {
		int resId = R.color.zone_green_stroke_color;

		switch (index) {
		case 1:
			resId = R.color.zone_red_stroke_color;
			break;
		case 2:
			resId = R.color.zone_yellow_stroke_color;
			break;
		case 3:
			resId = R.color.zone_purple_stroke_color;
			break;
		case 4:
			resId = R.color.zone_blue_stroke_color;
			break;
		}
		return resId;
	}

	/**
	 * Fill colour counterpart of the stroke lookup, using the same 1 to 4 order and the same green
	 * fallback.
	 */
	public static int getBandCicleFillColor(int index) {
		int resId = R.color.zone_green_fill_color;

		switch (index) {
		case 1:
			resId = R.color.zone_red_fill_color;
			break;
		case 2:
			resId = R.color.zone_yellow_fill_color;
			break;
		case 3:
			resId = R.color.zone_purple_fill_color;
			break;
		case 4:
			resId = R.color.zone_blue_fill_color;
			break;
		}
		return resId;
	}

	public static int getHelpPriorityImage() {
		return isKoreaLanguage() ? R.drawable.img_priority_kor
				: R.drawable.img_priority_eng;
	}

	public static int getHelpEditImage() {
		return isKoreaLanguage() ? R.drawable.img_edit_kor
				: R.drawable.img_edit_eng;
	}

	public static int getIntroCallToBandImage() {
		return isKoreaLanguage() ? R.drawable.ic_call_to_band_kor
				: R.drawable.ic_call_to_band_eng;
	}

	public static int getIntroFindLocationImage() {
		return isKoreaLanguage() ? R.drawable.ic_find_location_kor
				: R.drawable.ic_find_location_eng;
	}

	public static int getIntroSetEffectImage() {
		return isKoreaLanguage() ? R.drawable.ic_set_effect_kor
				: R.drawable.ic_set_effect_eng;
	}

	public static int getLocationHelpInfoImage() {
		return isKoreaLanguage() ? R.drawable.img_zone_info_kor
				: R.drawable.img_zone_info_eng;
	}

	/**
	 * Only the language part of the default locale is compared, and case is ignored, so Korean
	 * with any country, or with none, returns true.
	 */
	public static boolean isKoreaLanguage() {
		String lang = Locale.getDefault().getLanguage();

		if (lang.equalsIgnoreCase(Locale.KOREA.getLanguage())) {
			return true;
		} else {
			return false;
		}
	}

}
