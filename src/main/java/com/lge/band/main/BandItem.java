/*
 * Carries one band's name, number, timestamp, location-request outcome, place id and related flags
 * on top of the base item's id, coordinates and address. It travels between components as a
 * Parcelable: the base class writes and reads its own part first, then this class handles its
 * fields in one fixed order.
 */
package com.lge.band.main;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lge.band.BaseItem;

public class BandItem extends BaseItem {

	String mName;
	String mPhoneNumber;
	long mTimeStamp;
	int mGpsType;
	String mRange;
	String mPhotoUri;
	String mRank;
	int mSuccess;
	long mPlaceId;
	int mCallFromBand;
	int mBandMcc;
	int mBandMnc;
	int mEnableLocation;

	public static Parcelable.Creator<BandItem> CREATOR = new Parcelable.Creator<BandItem>() {

		public BandItem createFromParcel(Parcel source) {
			return new BandItem(source);
		}

		public BandItem[] newArray(int size) {
			return new BandItem[size];
		}

	};

	/**
	 * gpsType arrives as a numeric string; when it is null, mGpsType stays 0 and mRange stays
	 * null, so a range is kept only alongside a GPS type. A null or empty placeId becomes -1; any
	 * other value must parse as a long.
	 */
	public BandItem(long id, String name, String number, double latitude, double longitude, long timeStamp, String address,
			String gpsType, String range, String photoUri, String rank, int success, String placeId, int callFromBand,
			int bandMcc, int bandMnc, int enableLocation) {
		super(id, latitude, longitude, address);
		mName = name;
		mPhoneNumber = number;
		mTimeStamp = timeStamp;
		if (gpsType != null) {
			mGpsType = Integer.parseInt(gpsType);
			mRange = range;
		}
		mPhotoUri = photoUri;
		mRank = rank;
		mSuccess = success;
		mPlaceId = TextUtils.isEmpty(placeId) ? -1 : Long.parseLong(placeId);
		mCallFromBand = callFromBand;
		mBandMcc = bandMcc;
		mBandMnc = bandMnc;
		mEnableLocation = enableLocation;

	}

	/**
	 * Reads must mirror writeToParcel field for field and type for type; adding, dropping or
	 * reordering one side without the other shifts every later value.
	 */
	public BandItem(Parcel in) {
		super(in);
		mName = in.readString();
		mPhoneNumber = in.readString();
		mTimeStamp = in.readLong();
		mGpsType = in.readInt();
		mRange = in.readString();
		mPhotoUri = in.readString();
		mRank = in.readString();
		mSuccess = in.readInt();
		mPlaceId = in.readLong();
        mCallFromBand = in.readInt();
        mBandMcc = in.readInt();
        mBandMnc = in.readInt();
        mEnableLocation = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(mName);
		dest.writeString(mPhoneNumber);
		dest.writeLong(mTimeStamp);
		dest.writeInt(mGpsType);
		dest.writeString(mRange);
		dest.writeString(mPhotoUri);
		dest.writeString(mRank);
		dest.writeInt(mSuccess);
		dest.writeLong(mPlaceId);
        dest.writeInt(mCallFromBand);
        dest.writeInt(mBandMcc);
        dest.writeInt(mBandMnc);
        dest.writeInt(mEnableLocation);
	}

	public String getName() {
		return mName;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public long getTimeStamp() {
		return mTimeStamp;
	}

	public int getGpsType() {
		return mGpsType;
	}

	/**
	 * Normalises the stored range in place, so callers see either "0" or a value below 2500: null
	 * becomes "0", and so does anything 2500 or higher. For example "3000" returns "0" and "800"
	 * returns "800". A non-numeric string makes Integer.parseInt throw NumberFormatException.
	 */
	public String getRange() {
		if (mRange == null) {
			mRange = "0";
		}
		if (Integer.parseInt(mRange) >= 2500) {
			mRange = "0";
		}
		return mRange;
	}

	public String getPhotoUri() {
		return mPhotoUri;
	}

	public String getRank() {
		return mRank;
	}

	public int getSuccess() {
		return mSuccess;
	}

	public long getPlaceId() {
		return mPlaceId;
	}

	public int getCallFromBand() {
		return mCallFromBand;
	}

	/**
	 * Only a success code of exactly 1 counts; every other value, including the default 0, reads
	 * as failure.
	 */
	public boolean isLocationRequestSuccess() {
		return mSuccess == 1;
	}

	public int getBandMcc() {
		return mBandMcc;
	}

	public int getBandMnc() {
		return mBandMnc;
	}

    public int getEnableLocation() {
        return mEnableLocation;
    }

    /**
     * As with success, only the value 1 enables location; the fragment uses this to enable the
     * location and tracking buttons.
     */
    public boolean isEnableLocation() {
        return mEnableLocation == 1;
    }

}
