/*
 * Draws one location on a GoogleMap as three overlays: a band-coloured centre marker, an accuracy
 * circle and a round profile-photo marker above the point. The constructor adds all three at once,
 * and callers can later redraw the photo icon or show and hide the centre marker's info window.
 */
package com.lge.band.tracking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lge.band.R;
import com.lge.band.utils.PixelUtil;
import com.lge.band.utils.ResourceConfig;
import com.lge.band.utils.RoundImageUtil;

public class MapMarker {

    private static final int LINE_WIDTH = 3;

    private final LocationItem mItem;
    private final Marker mCenterMarker;
    private Marker mPhotoMarker;
    /**
     * Accuracy circle radius; the Maps API takes a circle radius in metres.
     */
    private int mRange;

    public MapMarker(GoogleMap map, Context context, LocationItem item,
            int bandPosition) {
        mItem = item;

        mCenterMarker = map
                .addMarker(new MarkerOptions()
                        .position(mItem.getLatLng())
                        .icon(BitmapDescriptorFactory.fromResource(ResourceConfig
                                .getBandMarkerIcon(bandPosition))));

        // The circle's radius comes from getRange, which turns missing or 2500-or-more ranges into
        // 0; its stroke and fill colours depend on the band position.
        if (mItem.getRange() != null) {
            mRange = Integer.parseInt(mItem.getRange());
            map.addCircle(new CircleOptions().center(mItem.getLatLng())
                    .radius(mRange).strokeWidth(LINE_WIDTH)
                    .strokeColor(context.getResources().getColor
                            (ResourceConfig.getBandCicleStrokeColor
                                    (bandPosition)))
                                    .fillColor(context.getResources().getColor
                                            (ResourceConfig.getBandCicleFillColor
                                                    (bandPosition))));
        }

        // An anchor y of 1.65 places the image's anchor point 1.65 image heights below its top, so
        // the photo sits above the location with a gap of 0.65 of its height.
        mPhotoMarker = map.addMarker(new MarkerOptions().position(
                mItem.getLatLng()).anchor(0.5f, 1.65f));
        // The first draw never shows the question mark.
        setPhotoMarkerIcon(context, false);
    }

    /**
     * Builds the photo marker icon: decode the item's photo file, or fall back to the default
     * profile drawable when the path is empty or decoding fails; make it round, and, when
     * isUnknown, draw a "?" sized to the bitmap height. The result is scaled to 64 dp square and
     * set as the icon.
     */
    public void setPhotoMarkerIcon(Context context, boolean isUnknown) {
        int size = PixelUtil.dipToPixel(context, 64);

        Bitmap defaultImage = null;
        if (!TextUtils.isEmpty(mItem.getPhotoUri())) {
            defaultImage = BitmapFactory.decodeFile(mItem.getPhotoUri());
        }
        if (defaultImage == null) {
            defaultImage = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.default_profile);
        }

        defaultImage = RoundImageUtil.changeToRoundImage(defaultImage);

        if (isUnknown) {
            Canvas canvas = new Canvas(defaultImage);
            TextPaint paint = new TextPaint();
            paint.setTextSize(canvas.getHeight());
            paint.setTextAlign(Paint.Align.CENTER);
            // The "?" is centred horizontally, with its baseline at three quarters of the bitmap
            // height.
            canvas.drawText("?", canvas.getWidth() / 2, canvas.getHeight()
                    * 0.75f, paint);
        }

        mPhotoMarker.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap
                .createScaledBitmap(defaultImage, size, size, true)));
        // The full-size round bitmap is recycled once the scaled copy has been made from it.
        defaultImage.recycle();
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

    public LocationItem getZoneItem() {
        return mItem;
    }

    public void showInfo() {
        mCenterMarker.showInfoWindow();
    }

    public void hideInfo() {
        mCenterMarker.hideInfoWindow();
    }
}
