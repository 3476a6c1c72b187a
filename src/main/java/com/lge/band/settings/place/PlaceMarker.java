/*
 * Puts one place on a GoogleMap as two markers at the same position: a green spot and a balloon
 * showing the place name. The constructor adds both markers right away, so the map must be ready
 * before a PlaceMarker is built. The balloon icon is built by laying out a TextView offscreen and
 * copying its drawing cache into a bitmap. setAlpha changes both markers together, so they always
 * fade as a pair.
 */
package com.lge.band.settings.place;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lge.band.R;
import com.lge.band.utils.PixelUtil;

public class PlaceMarker {
	
	private Marker mMarker;
	private Marker mInfoMarker;
	private final PlaceItem mItem;

	private Context mContext;

	public PlaceMarker(GoogleMap map, Context context, PlaceItem item) {
		mItem = item;
		mContext = context;
		addPlaceMarker(map);
	}
	
	public void addPlaceMarker(GoogleMap map) {
		mMarker = map.addMarker(new MarkerOptions().position(mItem
				.getLatLng()).icon(BitmapDescriptorFactory
						.fromResource(R.drawable.map_spot_green)));
		// This marker has no icon of its own until setInfoMarkerIcon replaces the default with the
		// name balloon.
		mInfoMarker = map.addMarker(new MarkerOptions().position(mItem
				.getLatLng()));
		setInfoMarkerIcon();
	}
	
	public Marker getPlaceMarker() {
		return mMarker;
	}
	
	public Marker getInfoMarker() {
		return mInfoMarker;
	}
	
	public PlaceItem getPlaceItem() {
		return mItem;
	}
	
	public long getPlaceId() {
		return mItem.getId();
	}
	
	public LatLng getPosition() {
		return mItem.getLatLng();
	}

	// Renders the name balloon into a bitmap and uses it as the info marker icon
	public void setInfoMarkerIcon() {
		TextView view = (TextView) View.inflate(mContext, R.layout.balloon_question_window, null);
		view.setDrawingCacheEnabled(true);
		String name = mItem.getName();
		// Names under 10 characters get 17 dp per character plus 35 dp, so a 4-character name
		// gives 103 dp; longer names get a fixed 205 dp.
		int width = (name.length() < 10) ? PixelUtil.dipToPixel(mContext, name.length() * 17 + 35) : PixelUtil.dipToPixel(mContext, 205);	
		int height = PixelUtil.dipToPixel(mContext, 65);
		view.setText(name);
		// Measures and lays out the view by hand at the exact size, since it is never attached to
		// a window and would otherwise have no size to draw into.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setWillNotCacheDrawing(false);

		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(true));
		mInfoMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
		// A vertical anchor of 1.55 puts the anchor 0.55 of the bitmap height below its bottom
		// edge, so the balloon floats above the green spot instead of covering it.
		mInfoMarker.setAnchor(0.5f, 1.55f);
		bitmap.recycle();
	}
	
	public void setAlpha(float alpha) {
		mMarker.setAlpha(alpha);
		mInfoMarker.setAlpha(alpha);
	}

}
