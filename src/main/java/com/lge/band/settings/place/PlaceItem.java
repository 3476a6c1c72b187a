/*
 * Holds one saved place as a name plus the id, address and coordinates kept by BaseItem, and
 * carries it through a Parcel. The Parcel constructor and writeToParcel must keep the same field
 * order, superclass fields first and the name last. Equality needs matching name, address and
 * exact coordinates, while equalZone compares only the name.
 */
package com.lge.band.settings.place;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import com.lge.band.BaseItem;

public class PlaceItem extends BaseItem {

	String mName;

	/**
	 * Reads the superclass fields first, then the name, mirroring the order used in writeToParcel.
	 */
	public PlaceItem(Parcel in) {
		super(in);
		mName = in.readString();
	}
	
	public PlaceItem(long id, String name, String address, double latitude, double longitude) {
		super(id, latitude, longitude, address);
		mName = name;
		
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	public void setAddr(String addr) {
		mAddress = addr;
	}
	
	public void setLatLng(LatLng latlng) {
		mLatitude = latlng.latitude;
		mLongitude = latlng.longitude;
	}
	
	@Override
	public LatLng getLatLng() {
		// Builds a new LatLng on each call from the current coordinates, so later setLatLng calls
		// show up in the next result.
		return new LatLng(mLatitude, mLongitude);
	}
	
	public String getName() {
		return mName;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(mName);
	}
	
	public boolean equalZone(PlaceItem data) {
		// Compares only names, and calls equals on this item's name, so that name must be
		// non-null.
		return mName.equals(data.mName) ? true : false;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof PlaceItem) {
			PlaceItem data = (PlaceItem) o;
			// Coordinates are compared with ==, so the two values must be exactly equal.
			if (mName.equals(data.mName) && mAddress.equals(data.mAddress)) {
				if (mLatitude == data.mLatitude && mLongitude == data.mLongitude) {
					ret = true;
				}
			}
		}
		return ret;
	}
	
	@Override
	public String toString() {
		return "" + mName + " " + mLatitude + " " + mLongitude;
	}
	
}
