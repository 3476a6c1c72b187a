/*
 * Fills each row of a list from a cursor over location-search log entries. newView inflates the
 * row layout. bindView reads message type, failure type, timestamp and address by the column
 * indexes in DatabaseUtils, then sets the row's icon, description and time. Incoming rows get
 * their text from getReceiveDescription, which looks up string resources through the context kept
 * at construction. getLogId reads the id column at a list position, for callers that act on one
 * entry.
 */
package com.lge.band.tracking.log;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.band.R;
import com.lge.band.utils.BandUtils;
import com.lge.band.utils.DatabaseUtils;

public class LogListAdapter extends CursorAdapter {

    /**
     * Kept for resource lookups in getReceiveDescription, which has no context parameter of its
     * own.
     */
    private Context mContext;

    public LogListAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        mContext = context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView logIcon = (ImageView) view.findViewById(R.id.log_icon);
        TextView logDescription = (TextView) view.findViewById(R.id.log_desc);
        TextView logTime = (TextView) view.findViewById(R.id.log_time);

        int msgType = cursor.getInt(DatabaseUtils.LOG_MESSAGE_TYPE_INDEX);
        int failType = cursor.getInt(DatabaseUtils.LOG_FAIL_TYPE_INDEX);
        long timeStamp = cursor.getLong(DatabaseUtils.LOG_TIMESTAMP_INDEX);
        String address = cursor.getString(DatabaseUtils.LOG_ADDRESS_INDEX);

        // Entries from the start of today onward show only the time; older entries also show the
        // date.
        CharSequence convertDate = BandUtils.getTrackingViewDateFormat(context, timeStamp);
        logTime.setText(convertDate);

        if (msgType == 0) { // 0 => outgoing
            logIcon.setImageResource(R.drawable.ic_menu_location_outgoing);
            logDescription.setText(R.string.location_search_sent);
        } else {
            logIcon.setImageResource(R.drawable.ic_menu_location_incoming);
            logDescription.setText(getReceiveDescription(address, failType));
        }
    }

    private String getReceiveDescription(String address, int failType) {
        // This default text covers a success row whose address is null or empty, and any failure
        // type outside 0 to 3.
        String description = mContext.getResources().getString(R.string.no_address_result);
        switch (failType) {
            case 0: // 0 => success
                if (!TextUtils.isEmpty(address)) {
                    description = address;
                }
                break;
            case 1: // 1 => query fail
                description = mContext.getResources().getString(
                        R.string.location_search_log_query_fail);
                break;
            case 2: // 2 => network
                description = mContext.getResources().getString(
                        R.string.location_search_log_network_fail);
                break;
            case 3: // 3 => etc
                description = mContext.getResources().getString(R.string.failed);
                break;
        }
        return description;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return View.inflate(context, R.layout.location_search_log_list_item, null);
    }

    public long getLogId(int position) {
        Cursor cursor = getCursor();
        // Moves the adapter's own cursor; CursorAdapter moves it to each row's position again
        // before calling bindView, so row binding is not affected.
        cursor.moveToPosition(position);
        return cursor.getLong(DatabaseUtils.LOG_ID_INDEX); // 0 => id
    }
}
