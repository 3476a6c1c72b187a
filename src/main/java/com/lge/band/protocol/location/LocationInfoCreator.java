/*
 * Builds the LocationInfo subclass that matches the message's SourceType and, when run as a
 * thread, posts the outcome to a Handler. run turns each caught failure into a LocationInfo.Result
 * code and sends one message. The message's Bundle carries the object, which is null on failure,
 * plus number, date and index so the receiver can match it to its request.
 */
package com.lge.band.protocol.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lge.band.protocol.SourceType;
import com.lge.band.protocol.exception.GeoLocationAccurayException;
import com.lge.band.protocol.exception.GeoLocationQueryException;
import com.lge.band.protocol.exception.InvalidPreviousLocationException;
import com.lge.band.protocol.exception.TooBigMeasureTimeException;
import com.lge.band.utils.CLog;

class LocationInfoCreator extends Thread {
	public static final String TAG = LocationInfoCreator.class.getSimpleName();
	
	private Context mContext;
	private Handler mHandler;
	
	private String mNumber;
	private String mCurrent;
	private SourceType mSource;
	private long mErrorRange;
	private String mContents;
	private long mDate;
	private long mIndex;
	
	LocationInfoCreator(Context context, Handler handler, 
			String number, String current, SourceType type,
			long errorRange, String contents, long timeInMillis, long index) {
		mContext = context;
		mHandler = handler;
		mNumber = number;
		mCurrent = current;
		mSource = type;
		mErrorRange = errorRange;
		mContents = contents;
		mDate = timeInMillis;
		mIndex = index;
	}

	/**
	 * UNKNOWN throws, and a source with no case here returns null. The subclass constructors parse
	 * the contents at once, so their exceptions surface from this call.
	 */
	private LocationInfo createInstance() {
		LocationInfo locInfo = null;
		switch (mSource) {
		case UNKNOWN:
			throw new InvalidPreviousLocationException("Band sent no location");
		case GPS:
			locInfo = new GPSLocationInfo(mContext, mNumber, mCurrent, mContents, mErrorRange, mDate);
			break;
		case BASESTATION:
			locInfo = new BSLocationInfo(mContext, mNumber, mCurrent, mContents, mErrorRange, mDate);
			break;
		case GEOLOCATION:
			locInfo = new GeoLocationInfo(mContext, mNumber, mCurrent, mContents, mErrorRange, mDate);
			break;
		}
		return locInfo;
	}
	
	@Override
	public void run() {
		int returnVal = LocationInfo.Result.SUCCESS;
		LocationInfo locInfo = null;
		
		try {
			locInfo = createInstance();
		} catch (InvalidPreviousLocationException e) {
			e.printStackTrace();
			returnVal = LocationInfo.Result.INVALID_PREVIOUS;
		} catch (GeoLocationAccurayException e) {
			e.printStackTrace();
			returnVal = LocationInfo.Result.QUERY_FAIL;
		} catch (GeoLocationQueryException e) {
			e.printStackTrace();
			// Only an I/O reason counts as a connection failure; every other query reason is a
			// query failure.
			if (e.getReason() == GeoLocationQueryException.REASON.IOEXCEPTION) {
				returnVal = LocationInfo.Result.CONNECT_FAIL;
			} else {
				returnVal = LocationInfo.Result.QUERY_FAIL;
			}
		} catch (TooBigMeasureTimeException e) {
			e.printStackTrace();
			returnVal = LocationInfo.Result.QUERY_FAIL;
		} catch (Exception e) { 
			e.printStackTrace();
			returnVal = LocationInfo.Result.FAIL;
			CLog.d("Failed to create location info from '" + mContents +
					"' due to invalid format");
		}

		// Message.obtain ties the message to mHandler, with the code as what and both args zero.
		Message msg = Message.obtain(mHandler, returnVal, 0, 0);
		
		Bundle data = new Bundle();
		data.putSerializable("locationInfo", locInfo);
		data.putString("number", mNumber);
		data.putLong("date", mDate);
		data.putLong("index", mIndex);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	
	LocationInfo parse() {
		return createInstance();
	}

}
