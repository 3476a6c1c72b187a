/*
 * Decodes a geolocation message body into coordinates, a range, a measure time, an address and a
 * zone, and fills the fields inherited from LocationInfo. The constructor calls parse right after
 * the base constructor has set the defaults. So a body that decodes to out-of-range values makes
 * construction throw IllegalArgumentException. A measure time that is zero, or that is too big to
 * convert, keeps the received date instead.
 */
package com.lge.band.protocol.location;

import android.content.Context;

import com.lge.band.protocol.SourceType;
import com.lge.band.protocol.exception.TooBigMeasureTimeException;
import com.lge.band.utils.CLog;

import java.util.StringTokenizer;

/**
 * geo provider로부터 수신된 위치정보를 처리하는 클래스.
 *  
 */
class GeoLocationInfo extends LocationInfo {
	private static final long serialVersionUID = -3500638418233732093L;

	public static final String TAG = GeoLocationInfo.class.getSimpleName();
	
	boolean mDataConnectFail = false;
			
	GeoLocationInfo(Context context, String number, String current, String contents, long errorRange, long date) {
		super(context, number, current, String.valueOf(SourceType.GEOLOCATION.ordinal()), date);
		parse(contents, errorRange, date);
	}

	/**
	 * 전달된 위치정보를 파싱하여 LocationInfo의 멤버 변수에 할당한다. 
	 * @param contents 지오로케이션 정보가 담긴 문자열
	 * @param date message 수신 날짜 정보
	 */
	@Override
	boolean parse(String contents, long errorRange, long date) {
		String encryptedAreaKey = null, encryptedPosKey = null;
		// Tokens are split on whitespace: the first holds the area key and the second the position
		// key, and any further tokens are ignored; with fewer tokens the missing key stays null.
		StringTokenizer tokens = new StringTokenizer(contents);
		if (tokens.hasMoreTokens()) {
			encryptedAreaKey = LocationInfoHelper.extractKey(tokens.nextToken());
		}

		if (tokens.hasMoreTokens()) {
			encryptedPosKey = tokens.nextToken();
		}

		BandLocation bandLocation = BandLocation.fromEncryptedString(encryptedAreaKey, encryptedPosKey, LocationInfoHelper.getMccMncRadio(mContext, mNumber));				
		CLog.d(""+ bandLocation);

		// Indexes 0 to 3 hold latitude, longitude, range and measure time, and the range and the
		// time are truncated to long.
		Double[] latLon = LocationInfoHelper.getLatLon(bandLocation);
		double latitude = latLon[0];
		double longitude = latLon[1];
		long range = latLon[2].longValue();
		long measureTime = latLon[3].longValue();
		// Negated comparisons also reject NaN coordinates
		if (!(latitude >= -90.0) || !(latitude <= 90.0) || !(longitude >= -180.0) || !(longitude <= 180.0) || measureTime < 0) {
			throw new IllegalArgumentException("latitude=" + latitude + " longitude=" + longitude +
					" measureTime=" + measureTime);
		}

		mLatitude = String.valueOf(latitude);
		mLongitude = String.valueOf(longitude);
		// Zero means no time was decoded, so mMeasureTime keeps the date set by the base
		// constructor; the same date also stays when conversion throws TooBigMeasureTimeException.
		if (measureTime != 0) {
			try {
				mMeasureTime = LocationInfoHelper.convertMeasureTime(mContext, measureTime);
			} catch (TooBigMeasureTimeException e) {
				CLog.d("TooBigMeasureTimeException: " + e);
			}
		}
		mAddress = LocationInfoHelper.getAddress(mContext, mLatitude, mLongitude);
		mZone = LocationInfoHelper.getZone(mContext, mNumber, mLatitude, mLongitude, range);
		mRange = (int) range;

		return true;
	}
	
	public boolean isDataConnectFail() {
		return mDataConnectFail;
	}
	
	
	public static boolean testGeoLocation(Context context, String number, String contents) {
		GeoLocationInfo gli = new GeoLocationInfo(context, number, "1", contents, 0, 0);
		CLog.d("INPUT: " + contents);
		CLog.d("OUTPUT: " + gli);
		return (gli != null) ? true : false;
	}
}
