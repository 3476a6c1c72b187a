/*
 * Parses a base-station location exactly as GPSLocationInfo does and differs only in recording the
 * BASESTATION source-type ordinal as its source type.
 */
package com.lge.band.protocol.location;

import android.content.Context;

import com.lge.band.protocol.SourceType;

class BSLocationInfo extends GPSLocationInfo {

	public static final String	TAG								= "BSLocationInfo";

	private static final long	serialVersionUID				= 6149834397630619769L;

	BSLocationInfo(Context context, String subType, String tag, String contents, long mAccuracy, long measureTime) {
		super(context, subType, tag, contents, String.valueOf(SourceType.BASESTATION.ordinal()), mAccuracy, measureTime);
	}
}
