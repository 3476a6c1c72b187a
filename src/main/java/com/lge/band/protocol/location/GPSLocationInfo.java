/*
 * Builds a location record from an encrypted text payload of GPS coordinates. Both constructors
 * hand the source type to LocationInfo and then call parse. parse decrypts latitude, longitude and
 * measurement time, checks their ranges, and fills the inherited address, zone, range and time
 * fields through LocationInfoHelper.
 */
package com.lge.band.protocol.location;

import android.content.Context;

import com.lge.band.protocol.SourceType;
import com.lge.band.protocol.exception.TooBigMeasureTimeException;
import com.lge.band.protocol.security.Security;
import com.lge.band.utils.CLog;

import java.util.StringTokenizer;

class GPSLocationInfo extends LocationInfo {

	public static final String	TAG								= "GPSLocationInfo";

	private static final long	serialVersionUID				= 9077469816857975426L;

	GPSLocationInfo(Context context, String subType, String tag, String contents, long mAccuracy, long measureTime) {
		super(context, subType, tag, String.valueOf(SourceType.GPS.ordinal()), measureTime);
		parse(contents, mAccuracy, measureTime);
	}

	protected GPSLocationInfo(Context context, String subType, String tag, String contents, String sourceType, long mAccuracy, long measureTime) {
		super(context, subType, tag, sourceType, measureTime);
		parse(contents, mAccuracy, measureTime);
	}

	@Override
	boolean parse(String contents, long mAccuracy, long measureTime) {
		// Tokens are split on whitespace: a header that yields the key, then latitude, longitude
		// and time, each decrypted with that key.
		StringTokenizer stk = new StringTokenizer(contents);

		String key = null;
		if (stk.hasMoreTokens()) {
			String header = stk.nextToken();
			key = LocationInfoHelper.extractKey(header);
		}

		String latitude = null;
		if (stk.hasMoreTokens()) {
			String temp_lat = stk.nextToken();
			latitude = Security.decryptionDataS2S(key, temp_lat);
		}
		String longitude = null;
		if (stk.hasMoreTokens()) {
			String temp_lon = stk.nextToken();
			longitude = Security.decryptionDataS2S(key, temp_lon);
		}
		String time = null;
		if (stk.hasMoreTokens()) {
			String temp_time = stk.nextToken();
			time = Security.decryptionDataS2S(key, temp_time);
		}

		// A missing token leaves its string null, and these parse calls then throw.
		float lat = Float.parseFloat(latitude);
		float lng = Float.parseFloat(longitude);
		long time2 = Long.parseLong(time);

		// NaN fails both comparisons, so it is rejected along with out-of-range values.
		if (!(lat >= -90 && lat <= 90) || !(lng >= -180 && lng <= 180) || time2 < 0) {
			throw new IllegalArgumentException("latitude=" + lat + " longitude=" + lng + " measureTime=" + time2);
		} else {
			mLatitude = latitude;
			mLongitude = longitude;
			// A zero time keeps the existing mMeasureTime. A time that is too large is logged and
			// also keeps it.
			if (time2 != 0) {
				try {
					mMeasureTime = LocationInfoHelper.convertMeasureTime(mContext, time2);
				} catch (TooBigMeasureTimeException e) {
					CLog.d("TooBigMeasureTimeException: " + e);
				}
			}
			mAddress = LocationInfoHelper.getAddress(mContext, latitude, longitude);
			mZone = LocationInfoHelper.getZone(mContext, mNumber, latitude, longitude, mAccuracy);
			// The accuracy also serves as the range, truncated to int.
			mRange = (int) mAccuracy;
		}

		return true;
	}
}
