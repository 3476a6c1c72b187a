/*
 * Binds place rows from a zone cursor to list items, with an optional multi-select mode that shows
 * a checkbox per row. The checked state is kept as a set of place ids rather than positions, so it
 * stays with the place while the cursor changes. bindView also records each bound place's
 * coordinates in a map that getItemLatLng reads.
 */
package com.lge.band.settings.place;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.lge.band.R;
import com.lge.band.utils.DatabaseUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;

public class PlaceListAdapter extends CursorAdapter {
	
	private boolean mIsMultiMode = false;
	/**
	 * Keeps ids in the order they were checked, and an id added twice is held once.
	 */
	private LinkedHashSet<Long> mItemCheckedSet = new LinkedHashSet<Long>();
	
	/**
	 * Filled only as rows are bound, so it holds coordinates only for places that have been shown
	 * so far.
	 */
	private HashMap<Long, LatLng> mLatLngMap;
	
	public PlaceListAdapter(Context context, Cursor c, boolean autoRequery, boolean isMultiMode) {
		super(context, c, autoRequery);
		mIsMultiMode = isMultiMode;
		mLatLngMap = new HashMap<Long, LatLng>();
	}
	
	public PlaceListAdapter(Context context, Cursor c, boolean autoRequery) {
		this(context, c, autoRequery, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);
		TextView placeName = (TextView) view.findViewById(R.id.place_name);
		TextView placeAddress = (TextView) view.findViewById(R.id.place_address);
		
		long placeId = cursor.getLong(DatabaseUtils.ZONE_ID_INDEX);
		String name = cursor.getString(DatabaseUtils.ZONE_NAME_INDEX);
		String address = cursor.getString(DatabaseUtils.ZONE_ADDRESS_INDEX);
		double latitude = cursor.getDouble(DatabaseUtils.ZONE_LATITUDE_INDEX);
		double longitude = cursor.getDouble(DatabaseUtils.ZONE_LONGITUDE_INDEX);
		
		mLatLngMap.put(placeId, new LatLng(latitude, longitude));
		
		// In single mode the checkbox is left untouched, so its visibility comes from the item
		// layout.
		if (mIsMultiMode) {
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(isChecked(placeId));
		}

		placeName.setText(name);
		placeAddress.setText(address);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return View.inflate(context, R.layout.place_list_item, null);
	}
	
	/**
	 * Moves the shared cursor to the given position before reading, so the cursor's position
	 * changes as a side effect.
	 */
	public long getPlaceId(int position) {
		Cursor c = getCursor();
		c.moveToPosition(position);
		return c.getLong(DatabaseUtils.ZONE_ID_INDEX);
	}
	
	public LatLng getItemLatLng(int placeId) {
		// Widens the int id to long for the lookup; null is returned for a place that has not been
		// bound yet.
		return mLatLngMap.get((long) placeId);
	}
	
	public int getCheckedCount() {
		return mItemCheckedSet.size();	
	}
	
	public LinkedHashSet<Long> getChecked() {
		// Returns the live set, so changes by the caller alter this adapter's checked state
		// directly.
		return mItemCheckedSet;
	}
	
	public boolean isChecked(long placeId) {
		return mItemCheckedSet.contains(placeId);
	}
	
	public void setChecked(long placeId, boolean isChecked) {
    	if (isChecked) {
    		mItemCheckedSet.add(placeId);
    	} else {
    		mItemCheckedSet.remove(placeId);
    	}
	}
	
	/**
	 * Walks every row of the cursor and adds its id; with a null or empty cursor nothing changes
	 * and no refresh is made.
	 */
	public void selectAll() {
		Cursor c = getCursor();
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			do {
				long placeId = c.getLong(DatabaseUtils.ZONE_ID_INDEX);
				mItemCheckedSet.add(placeId);
			} while(c.moveToNext());
			// Refreshes the rows so the checkboxes show the new state.
			notifyDataSetChanged();
		}
	}
	
	public void releaseAll() {
		mItemCheckedSet.clear();
		notifyDataSetChanged();
	}

}
