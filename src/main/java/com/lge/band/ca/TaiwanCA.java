/*
 * Supplies the Taiwan region's feature settings and effect-sound choices by overriding BaseCA.
 * initialize sets the inherited feature flags, and the effect-sound methods translate between
 * EffectSoundType values, string resource ids and numeric codes. Only DEFAULT and EFFECT_ONE are
 * handled; any other input falls back to DEFAULT or effect_sound_two.
 */
package com.lge.band.ca;

import android.content.Context;
import android.text.TextUtils;

import com.lge.band.R;
import com.lge.band.protocol.EffectSoundType;

import java.util.ArrayList;

public class TaiwanCA extends BaseCA {
	/**
	 * Each subclass declares its own sSingleton that hides this one, so TaiwanCA.getInstance and a
	 * subclass's getInstance hand out separate instances.
	 */
	private static BaseCA sSingleton = null;

	public static BaseCA getInstance() {
		// Created lazily on the first call and reused afterwards.
		if (sSingleton == null) {
			sSingleton = new TaiwanCA();
		}

		return sSingleton;
	}

	@Override
	protected void initialize() {
		// Effect sounds are enabled here while the global effect-sound flag stays off.
		mInstructionVersion = 1;
		mRelationship = true;
		mOclock = true;
		mEffectSounds = true;
		mEffectSoundsGlobal = false;
		mAutoConnectCall = true;
		mSoundLocaleSetting = true;
		mSmsFeeWarningMessage = true;
	}

	@Override
	public ArrayList<EffectSoundItem> initEffectSoundItem() {
		ArrayList<EffectSoundItem> effectSoundItemList = new ArrayList<EffectSoundItem>();
		effectSoundItemList.add(new EffectSoundItem(EffectSoundType.DEFAULT, R.string.effect_sound_two));
		effectSoundItemList.add(new EffectSoundItem(EffectSoundType.EFFECT_ONE, R.string.effect_sound_time));
		return effectSoundItemList;
	}

	@Override
	public int getEffectSoundSummary(String typeString) {
		int summaryStringId = R.string.effect_sound_two;

		// A null or empty typeString keeps the default; "EFFECT_ONE" gives effect_sound_time, and
		// any other name gives effect_sound_two.
		if (!TextUtils.isEmpty(typeString)) {
			if (typeString.equals(EffectSoundType.EFFECT_ONE.name())) {
				summaryStringId = R.string.effect_sound_time;
			}
		}

		return summaryStringId;
	}

	@Override
	public EffectSoundType getEffectSoundType(int resId) {
		EffectSoundType type = EffectSoundType.DEFAULT;

		// Only effect_sound_time maps to EFFECT_ONE; effect_sound_two and any unknown id give
		// DEFAULT.
		switch (resId) {
		case R.string.effect_sound_time:
			type = EffectSoundType.EFFECT_ONE;
			break;
		}

		return type;
	}

	@Override
	public int getEffectSoundTypeStringResId(long effectCode) {

		int resId;
		// The cast keeps the low 32 bits, so 4294967297 (2^32 + 1) becomes 1 and maps to
		// effect_sound_time.
		switch((int)effectCode) {
		case 0:
			resId = R.string.effect_sound_two;
			break;
		case 1:
			resId = R.string.effect_sound_time;
			break;
		default:
			resId = R.string.effect_sound_two;
			break;
		}

		return resId;
	}

	@Override
	public boolean isTimeAlertType(EffectSoundType type) {

		boolean rst = false;
		// A null type returns false.
		if( type == EffectSoundType.EFFECT_ONE ) {
			rst = true;
		}

		return rst;
	}

	@Override
	public boolean isMoveToEffectSoundSettingActivity() {
		return true;
	}

	@Override
	public boolean isShowEffectSoundSummary() {
		return true;
	}

	/**
	 * No request is sent for this region; the subclasses override this to send a command.
	 */
	@Override
	public void sendExceptionRequest1(Context context, String serial) {
		//do nothing
	}
}
