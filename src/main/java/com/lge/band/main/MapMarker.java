/*
 * Draws one band on a GoogleMap as three overlays at the band's LatLng: an index-specific center
 * icon, a circle whose radius is the band's range in meters, and a photo marker lifted above the
 * point. The constructor adds all three, so each instance holds its overlays until the map is
 * cleared. MapHandler keeps instances in BandData and sets their alpha for each page.
 * SectionsPagerAdapter switches the photo icon to a question mark when a band's location fails.
 */
package com.lge.band.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lge.band.R;
import com.lge.band.utils.PixelUtil;
import com.lge.band.utils.ResourceConfig;
import com.lge.band.utils.RoundImageUtil;

public class MapMarker {

    /**
     * Circle stroke width in screen pixels.
     */
    private static final int LINE_WIDTH = 3;

    private final BandItem mItem;
    private final Marker mCenterMarker;
    private final Circle mCircle;
    private Marker mPhotoMarker;
    /**
     * The range parsed at construction; it stays 0 when the item's range is null.
     */
    private int mRange;
    /**
     * Shown instead of a photo when there is no question mark and the range is empty or zero.
     */
    private final BitmapDescriptor mInfoIcon = BitmapDescriptorFactory
            .fromResource(R.drawable.ic_list_info);

    /**
     * index picks the center icon and the circle colors from ResourceConfig, so the look follows
     * the band's list position.
     */
    public MapMarker(final GoogleMap map, Context context, BandItem item, int index) {

        mItem = item;

        // add center marker to map
        mCenterMarker = map.addMarker(new MarkerOptions().position(mItem.getLatLng()).icon(
                BitmapDescriptorFactory.fromResource(ResourceConfig.getBandMarkerIcon(index)))
                .title(mItem.getName()));

        // add circle marker to map
        if (mItem.getRange() != null) {
            // The range must be numeric here, or parseInt throws NumberFormatException.
            mRange = Integer.parseInt(mItem.getRange());
            mCircle = map.addCircle(new CircleOptions().center(mItem.getLatLng())
                    .radius(mRange).strokeWidth(LINE_WIDTH)
                    .strokeColor(context.getResources().getColor(ResourceConfig.getBandCicleStrokeColor(index)))
                    .fillColor(context.getResources().getColor(ResourceConfig.getBandCicleFillColor(index))));

        } else {
            // Even without a range, a zero-radius circle is added. mCircle is then never null, and
            // setAlpha can always toggle it.
            mCircle = map.addCircle(new CircleOptions().center(mItem.getLatLng()).radius(0));
        }

        // add photo marker
        mPhotoMarker = map.addMarker(new MarkerOptions().position(mItem.getLatLng()));
        setPhotoMarkerIcon(context, false);

    }
    
    
    /**
     * Because && binds tighter than ||, needQuestionMark alone selects the first branch. Otherwise
     * a non-empty, nonzero range shows the round photo, and anything else shows the info icon. An
     * anchor v above 1 puts the point (v - 1) icon heights below the icon, so 1.55 lifts the image
     * 0.55 of its height.
     */
    public void setPhotoMarkerIcon(Context context, boolean needQuestionMark) {
        
        if (needQuestionMark || !TextUtils.isEmpty(mItem.getRange()) && Integer.parseInt(mItem.getRange()) != 0) {
            // 렌지 있는 경우
            int EXTRA_SIZE = PixelUtil.dipToPixel(context, 64f);

            if (needQuestionMark) {
                TextView tv = (TextView) View.inflate(context, R.layout.balloon_question_window,
                        null);
                tv.setDrawingCacheEnabled(true);
                tv.setTextSize(25);
                tv.setText("?");
                // The inflated view is never attached. It is measured and laid out at exactly
                // EXTRA_SIZE square so its drawing cache can be copied into a bitmap.
                tv.measure(View.MeasureSpec.makeMeasureSpec(EXTRA_SIZE, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(EXTRA_SIZE, View.MeasureSpec.EXACTLY));
                tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
                tv.buildDrawingCache();
                Bitmap newMarkerIcon = Bitmap.createBitmap(tv.getDrawingCache());
                mPhotoMarker.setIcon(BitmapDescriptorFactory.fromBitmap(newMarkerIcon));
                mPhotoMarker.setAnchor(0.5f, 1.55f);
                newMarkerIcon.recycle();
            }

            else {

                Bitmap bitmap;

                if (!TextUtils.isEmpty(mItem.getPhotoUri())) {
                    bitmap = BitmapFactory.decodeFile(mItem.getPhotoUri());
                } else {
                    bitmap = getDefaultBitmap(context);
                }

                // The default profile image is used both when no photo path is set and when
                // decodeFile returns null because the file cannot be decoded.
                if (bitmap == null) {
                    bitmap = getDefaultBitmap(context);
                }

                bitmap = RoundImageUtil.changeToRoundImage(bitmap);

                mPhotoMarker.setIcon(BitmapDescriptorFactory.fromBitmap(
                        Bitmap.createScaledBitmap(bitmap, EXTRA_SIZE, EXTRA_SIZE, true)));
                mPhotoMarker.setAnchor(0.5f, 1.65f);
                bitmap.recycle();
            }

        } else {
            // 렌지 없는 경우
            mPhotoMarker.setIcon(mInfoIcon);
            mPhotoMarker.setAnchor(0.5f, 2.25f);
        }
    }

    private Bitmap getDefaultBitmap(Context context) {
        return BitmapFactory
                .decodeResource(context.getResources(), R.drawable.default_profile);
    }

    // marker alpha set
    public void setAlpha(float alpha) {

        // Any alpha below 1 hides the range circle entirely, while both markers take the given
        // alpha.
        if (alpha < 1f) {
            mCircle.setVisible(false);
        }

        else {
            mCircle.setVisible(true);
        }

        mPhotoMarker.setAlpha(alpha);
        mCenterMarker.setAlpha(alpha);
    }

    public int getRange() {
        return mRange;
    }

    public Marker getCenterMarker() {
        return mCenterMarker;
    }

    public Marker getPhotoMarker() {
        return mPhotoMarker;
    }

    public Circle getCircle() {
        return mCircle;
    }

    public BandItem getZoneItem() {
        return mItem;
    }

}
