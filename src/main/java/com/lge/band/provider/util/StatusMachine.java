/*
 * Keeps a process-wide singleton map from band row id to BandStatus. The map is loaded from the
 * provider's bands table and kept current through add and delete.
 */
package com.lge.band.provider.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lge.band.provider.info.BandContract;

import java.util.HashMap;

public class StatusMachine {
	private Context mContext;

	private static StatusMachine sSingleton;

	private HashMap<Long, BandStatus> map = new HashMap<Long, BandStatus>();

	private StatusMachine(Context context) {
		mContext = context;
		initBandInfo();
	}

	/**
	 * Later calls ignore their Context.
	 */
	public static StatusMachine getInstance(Context context) {
		if (sSingleton == null) {
			sSingleton = new StatusMachine(context);
		}
		return sSingleton;
	}

	/**
	 * Clearing the map first means a reload resets every band's statuses and retry flags; a null
	 * cursor leaves the map empty.
	 */
	public void initBandInfo() {
		Cursor c = null;
		map.clear();
		Uri.Builder builder = Uri.withAppendedPath(BandContract.AUTHORITY_URI, "bands").buildUpon();
        Uri uri = builder.build();
		c = mContext.getContentResolver().query(uri,
				new String[] { "_id" }, null, null, null);

		if (c != null) {
			while (c.moveToNext()) {
				map.put(c.getLong(0), new BandStatus());
			}

			c.close();
			c = null;
		}
	}

	public BandStatus getBandStatus(long index) {
		return map.get(new Long(index));
	}

	/**
	 * An existing id gets a fresh BandStatus.
	 */
	public void addBandStatus(long index) {
		if (map.containsKey(index)) {
			map.remove(new Long(index));
		}
		map.put(new Long(index), new BandStatus());
	}

	public void deleteBandStatus(long index) {
		if (map.containsKey(index)) {
			map.remove(new Long(index));
		}
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap<Long, BandStatus> getAllBandStatus() {
		return map;
	}
}
