/*
 * Holds a map item's id and coordinates with its address, and writes them to a Parcel as long,
 * double, double, string. The Parcel constructor reads them back in that same order. A subclass's
 * Parcel constructor therefore passes through this one first, and its own fields come after these
 * four.
 */
package com.lge.band;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * An item with an id and a place on the map (latitude, longitude, address). Subclasses write their
 * own fields to a Parcel after these.
 */
public abstract class BaseItem implements Parcelable {
    protected long mId;
    protected double mLatitude;
    protected double mLongitude;
    protected String mAddress;

    public BaseItem(long id, double latitude, double longitude, String address) {
        mId = id;
        mLatitude = latitude;
        mLongitude = longitude;
        mAddress = address;
    }

    /**
     * Must read in exactly the order writeToParcel writes, or every later field is misread.
     */
    public BaseItem(Parcel in) {
        mId = in.readLong();
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        mAddress = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeString(mAddress);
    }

    public long getId() {
        return mId;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getAddress() {
        return mAddress;
    }

    /**
     * Returns a new LatLng on each call, built from the stored coordinates.
     */
    public LatLng getLatLng() {
        return new LatLng(mLatitude, mLongitude);
    }
}
