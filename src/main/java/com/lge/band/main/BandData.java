/*
 * Keeps one process-wide, lazily created store of band items and their map markers. It also keeps
 * a flag telling whether any non-null marker has been stored since the map was last cleared.
 */
package com.lge.band.main;

import java.util.ArrayList;
import java.util.HashMap;

public class BandData {
	private static BandData sSingleton = null;

	ArrayList<BandItem> mBandList = new ArrayList<BandItem>();
	HashMap<BandItem, MapMarker> mBandMap = new HashMap<BandItem, MapMarker>();
	private boolean mIsMarkerEmpty = true;

	private BandData() {
	};

	public static BandData getInstance() {
		if (sSingleton == null) {
			sSingleton = new BandData();
		}
		return sSingleton;
	}

	public ArrayList<BandItem> getBandList() {
		return mBandList;
	}

	public HashMap<BandItem, MapMarker> getBandMap() {
		return mBandMap;
	}

	/**
	 * Only a non-null marker turns the flag false, so a map that holds nothing but null values
	 * still counts as empty.
	 */
	public void putMapMarker(BandItem bandItem, MapMarker marker) {
		if (marker != null) {
			mIsMarkerEmpty = false;
		}
		mBandMap.put(bandItem, marker);
	}

	public void setMarkerEmpty(boolean isEmpty) {
		mIsMarkerEmpty = isEmpty;
	}

	public boolean isMarkerEmpty() {
		return mIsMarkerEmpty;
	}

	public void clearBandMap() {
		mBandMap.clear();
		mIsMarkerEmpty = true;
	}
}
