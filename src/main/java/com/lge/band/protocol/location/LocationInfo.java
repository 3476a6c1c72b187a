/*
 * Holds one parsed location report for a band number as string fields, with defaults that
 * subclasses overwrite in parse. The static create methods hand the work to LocationInfoCreator.
 * One runs it on a new thread that reports to a Handler; the other runs it on the caller's thread
 * and returns the object or throws. setLastLocationInfo instead fills the fields from the last
 * stored row for the same band.
 */
package com.lge.band.protocol.location;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.lge.band.protocol.SourceType;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.provider.info.BandContract;

import java.io.Serializable;

public abstract class LocationInfo implements Serializable {
	private static final long serialVersionUID = -4609060924169858735L;

	public static final String TAG = LocationInfo.class.getSimpleName();
	
	/**
	 * Result codes that LocationInfoCreator.run sends as Message.what, one for each way that
	 * building an instance can end.
	 */
	public interface Result {
		public static final int SUCCESS = 0;
		public static final int FAIL = 1;
		public static final int CONNECT_FAIL = 2;
		public static final int QUERY_FAIL = 3;
		public static final int INVALID_PREVIOUS = 4;
	}
		
	protected Context mContext;
	
	public String mNumber;
	public String mCurrent; // 0 or 1
	public String mLatitude;
	public String mLongitude;
	public String mMeasureTime;
	public String mAddress;
	public String mZone;
	public String mType;	// SourceType ordinal로 지정
	public int mRange;

	/**
	 * Defaults are coordinates "0", an empty address and zone, range 0, and the measure time as
	 * the decimal text of date, so a date of 1500 gives "1500".
	 */
	LocationInfo(Context context, String number, String current, String type, long date) {
		mContext = context;
		mNumber = number;
		mCurrent = current;
		mLatitude = "0";
		mLongitude = "0";
		mMeasureTime = String.valueOf(date);
		mAddress = "";
		mZone = "";
		mType = type; 
		mRange = 0;
	}
	
	abstract boolean parse(String contents, long errorRange, long date);
	
	/**
	 * Returns false when no band id is found for mNumber or no locations row exists for it.
	 * Otherwise it copies the last row of the query, in the provider's default order, into every
	 * field and sets mCurrent to "0".
	 */
	protected boolean setLastLocationInfo(long date) {
		
		boolean ret;
		
		String bandId = DatabaseHelper.getBandId(mContext, mNumber);
		if(bandId == null) {
			return false;
		}
		
		Uri uri = Uri.withAppendedPath(BandContract.AUTHORITY_URI, 
				  "locations");
		Cursor cursor = mContext.getContentResolver().query(uri, null, 
				"band_id = ?", new String[] { bandId }, null);
		if(cursor.getCount() > 0) {
			if(cursor.moveToLast()) {
				mCurrent = "0";
				mLatitude =  cursor.getString(cursor.getColumnIndex("latitude"));
				mLongitude = cursor.getString(cursor.getColumnIndex("longitude"));
				mMeasureTime = cursor.getString(cursor.getColumnIndex("measure_time"));
				mAddress =  cursor.getString(cursor.getColumnIndex("address"));
				mZone =  cursor.getString(cursor.getColumnIndex("zone"));
				mType =  cursor.getString(cursor.getColumnIndex("type"));
				mRange = cursor.getInt(cursor.getColumnIndex("range"));
				ret = true;
			} else {
				ret = false;
			}
		} else {
			ret = false;
		}
		cursor.close();
		
		return ret;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("NUMBER = " + mNumber);
		builder.append(" CURRENT = " + mCurrent);
		builder.append(" LATITUDE = " + mLatitude);
		builder.append(" LONGITUDE = " + mLongitude);
		builder.append(" MEASURE TIME = " + mMeasureTime);
		builder.append(" ADDRESS = " + mAddress);
		builder.append(" ZONE = " + mZone);
		builder.append(" TYPE = " + mType);
		builder.append(" RANGE = " + mRange);
		builder.append("]");
		return builder.toString();
	}


	/**
	 * Returns at once; the result code and the object arrive later on handler, which must not be
	 * null.
	 */
	public static void create(Context context, Handler handler,  String number, 
			String current, SourceType type, 
			long errorRange,
			String contents, long timeInMillis, long index) {
		new LocationInfoCreator(context, handler, number, current, type, errorRange, contents, 
				timeInMillis, index).start();
	}
	
	/**
	 * Runs on the caller's thread and, unlike the Handler overload, lets exceptions from the
	 * subclass constructors reach the caller.
	 */
	public static LocationInfo create(Context context,  String number, 
			String current, SourceType type, 
			long errorRange, 
			String contents, long timeInMillis, long index) {
		return new LocationInfoCreator(context, null, number, current, type, errorRange, contents, 
				timeInMillis, index).parse();
	}


	public static String getNearestZone(Context context,  String number, 
			String latitude, String longitude, long errorRange) {
		return LocationInfoHelper.getZone(context, number, latitude, longitude, errorRange);
	}

}
