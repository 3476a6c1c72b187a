/*
 * Binds rows of the location tracking list. After the base class has filled a row, bindView turns
 * the raw time text into a formatted date, replaces an empty address with a placeholder, and shows
 * a day header above the row if the row's location id is a key in the map given to changeHeader.
 * getLocationId maps a list position back to a location id through the same cursor.
 */
package com.lge.band.tracking;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.band.BaseCursorAdapter;
import com.lge.band.R;
import com.lge.band.utils.BandUtils;
import com.lge.band.utils.DatabaseUtils;

import java.util.HashMap;

public class BandTrackingCursorAdapter extends BaseCursorAdapter {
    /**
     * Maps a location id to the header title shown above that row. It stays null until
     * changeHeader is called, so changeHeader must come before the first bindView.
     */
    private HashMap<Long, String> mHeader;
    int todayCount = 0;
    int yesterdayCount = 0;
    int twodaysCount = 0;
    int otherCount = 0;

    public BandTrackingCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
            int position, int flags) {
        super(context, layout, c, from, to, flags);

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        TextView trackingTime = (TextView) view.findViewById(R.id.tracking_time);
        TextView trackingAddr = (TextView) view.findViewById(R.id.tracking_address);

        ImageView trackingMarker = (ImageView) view.findViewById(R.id.tracking_marker);
        trackingMarker.setVisibility(View.GONE);

        // The base binding must leave a plain decimal long (the measure time) in this view; any
        // other text makes parseLong throw NumberFormatException.
        CharSequence dateText = trackingTime.getText();
        long date = Long.parseLong(dateText.toString());

        CharSequence convertDate = BandUtils.getTrackingViewDateFormat(context, date);

        trackingTime.setText(convertDate);
        if (TextUtils.isEmpty(trackingAddr.getText())) {
            trackingAddr.setText(R.string.near_location_no_address);
        }
        FrameLayout header = (FrameLayout) view.findViewById(R.id.tracking_list_seperator);
        handlingHeader(view, header, cursor);
    }

    /**
     * The header is set to either visible or gone on every bind, because recycled row views keep
     * their old visibility.
     */
    private void handlingHeader(View layout, View header, Cursor cursor) {
        TextView title = (TextView) header.findViewById(R.id.title);

        long id = cursor.getLong(DatabaseUtils.LOCATION_ID_INDEX);
        if (mHeader.containsKey(id)) {
            String day = mHeader.get(id);
            title.setText(day);
            header.setVisibility(View.VISIBLE);
        } else
            header.setVisibility(View.GONE);
    }

    public void changeHeader(HashMap<Long, String> header) {
        mHeader = header;
    }

    /**
     * Leaves the adapter's cursor at position. An out-of-range position makes getLong throw
     * CursorIndexOutOfBoundsException.
     */
    public long getLocationId(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return cursor.getLong(DatabaseUtils.LOCATION_ID_INDEX);
    }
}
