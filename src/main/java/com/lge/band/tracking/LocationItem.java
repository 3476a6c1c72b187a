/*
 * Holds one stored location fix: the coordinates and address kept by BaseItem, plus measure time,
 * a day number, a GPS type, an accuracy range string and a photo path. It is Parcelable, so the
 * parcel constructor must read fields in exactly the order writeToParcel writes them, after the
 * BaseItem fields.
 */
package com.lge.band.tracking;

import android.os.Parcel;
import android.os.Parcelable;

import com.lge.band.BaseItem;

public class LocationItem extends BaseItem {
    long mMeasureTime;
    int mDayInt;
    int mGpsType;
    String mRange;
    String mPhotoUri;

    public LocationItem(long id, double latitude, double longitude,
            String address, long measureTime, String gpsType, String gpsRange,
            String photoUri) {
        super(id, latitude, longitude, address);

        mMeasureTime = measureTime;
        // This constructor has no day value and stores -1.
        mDayInt = -1;
        if (gpsType != null) {
            // The GPS type arrives as a string and must be numeric, or parseInt throws; when it is
            // null, mGpsType stays 0 and mRange stays null.
            mGpsType = Integer.parseInt(gpsType);
            mRange = gpsRange;
        }
        mPhotoUri = photoUri;
    }

    public LocationItem(long id, double latitude, double longitude,
            String address, long measureTime, String gpsType, String gpsRange,
            String photoUri, int dayInt) {
        super(id, latitude, longitude, address);

        mMeasureTime = measureTime;
        mDayInt = dayInt;
        if (gpsType != null) {
            mGpsType = Integer.parseInt(gpsType);
            mRange = gpsRange;
        }
        mPhotoUri = photoUri;
    }

    public LocationItem(Parcel in) {
        super(in);

        mMeasureTime = in.readLong();
        mDayInt = in.readInt();
        mGpsType = in.readInt();
        mRange = in.readString();
        mPhotoUri = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeLong(mMeasureTime);
        dest.writeInt(mDayInt);
        dest.writeInt(mGpsType);
        dest.writeString(mRange);
        dest.writeString(mPhotoUri);
    }

    public static Parcelable.Creator<LocationItem> CREATOR = new Parcelable.Creator<LocationItem>() {
        @Override
        public LocationItem createFromParcel(Parcel source) {
            return new LocationItem(source);
        }

        @Override
        public LocationItem[] newArray(int size) {
            return new LocationItem[size];
        }
    };

    public long getMeasureTime() {
        return mMeasureTime;
    }

    public int getDayInt() {
        return mDayInt;
    }

    public int getGpsType() {
        return mGpsType;
    }

    /**
     * Always returns a numeric string: null becomes "0", and any value of 2500 or more also
     * becomes "0" and is stored back. Example: "3000" gives "0", while "150" gives "150". A
     * non-numeric string makes parseInt throw.
     */
    public String getRange() {
        if (mRange == null)
            mRange = "0";
        if (Integer.parseInt(mRange) >= 2500)
            mRange = "0";
        return mRange;
    }

    public String getPhotoUri() {
        return mPhotoUri;
    }
}
