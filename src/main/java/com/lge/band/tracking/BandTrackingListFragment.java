/*
 * Shows one band's stored location history as a list, newest first, and opens a map screen for the
 * tapped row. The band id, name, list position and photo URI come from the launching intent, or
 * from saved state after recreation, and are saved again on rotation and passed on when a row is
 * opened. A CursorLoader queries the Locations provider for that band. Each finished load rebuilds
 * a map from row id to day header text before the adapter gets the new cursor, so headers and rows
 * always come from the same query.
 */
package com.lge.band.tracking;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.lge.band.R;
import com.lge.band.provider.info.BandContract;
import com.lge.band.utils.BandUtils;
import com.lge.band.utils.DatabaseUtils;

import java.util.HashMap;

public class BandTrackingListFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    // This is the Adapter being used to display the list's data.
    BandTrackingCursorAdapter mAdapter;

    // If non-null, this is the current filter the user has provided.
    String mCurFilter;

    /**
     * Band position from the launching list; the adapter and the location screen use it to choose
     * per-band resources.
     */
    int mBandPosition;
    private long mBandId;
    private String mBandName;
    private String mBandPhotoUri;

    /**
     * These four flags record which day headers the current load has already handed out;
     * onLoadFinished resets them before each pass.
     */
    private boolean mFirstToday = false;
    private boolean mFirstYesterday = false;
    private boolean mFirst2days = false;
    private boolean mFirstLongago = false;

    /**
     * Maps a location row's _id to the header text shown above that row; rows absent from the map
     * get no header.
     */
    private HashMap<Long, String> mListHeader = new HashMap<Long, String>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Give some text to display if there is no data.
        setEmptyText("No Tracking information");

        // Get values from the launching intent
        Intent intent = getActivity().getIntent();
        // A -1 default marks a launch with no band id, and the check below finishes the activity
        // in that case.
        mBandId = intent.getLongExtra("bandId", -1);
        mBandName = intent.getStringExtra("bandName");
        mBandPosition = intent
                .getIntExtra("bandItemPosition", 0);
        mBandPhotoUri = intent.getStringExtra("bandPhotoUri");

        // Get value from saved instance state of fragment class.
        if (savedInstanceState != null) {
            // Saved values replace the intent values, and the keys match those written in
            // onSaveInstanceState.
            mBandId = savedInstanceState.getLong("bandId");
            mBandName = savedInstanceState.getString("bandName");
            mBandPosition = savedInstanceState.getInt(
                    "bandItemPosition", 0);
            mBandPhotoUri = savedInstanceState
                    .getString("bandPhotoUri");
        }

        if (mBandId == -1) {
            getActivity().finish();
        }

        initialize();
    }

    private void initialize() {
        // Instantiate the adapter and bind to its loader.
        mAdapter = new BandTrackingCursorAdapter(getActivity(),
                R.layout.band_tracking_list_item, null, new String[] {
                        "address",
                        "measure_time" }, new int[] {
                        R.id.tracking_address, R.id.tracking_time },
                        mBandPosition, 0);
        setListAdapter(mAdapter);
        // The list stays hidden, showing a progress indicator, until onLoadFinished shows it.
        setListShown(false);
        // Initialize CursorLoader.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("bandId", mBandId);
        outState.putString("bandName", mBandName);
        outState.putInt("bandItemPosition", mBandPosition);
        outState.putString("bandPhotoUri", mBandPhotoUri);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = BandContract.Locations.CONTENT_URI;

        String selection;
        String orderBy;

        // Selects only this band's rows; newest first, with _id breaking ties, which makeheader
        // relies on to label only the first row of each day range.
        selection = "band_id=?";
        orderBy = "measure_time DESC, _id DESC";

        return new CursorLoader(getActivity(), uri,
                DatabaseUtils.LOCATION_PROJECTION, selection,
                new String[] { Long.toString(mBandId) }, orderBy);
    }

    public boolean onQueryTextChange(String newText) {
        // Called when the action bar search text has changed. Update the
        // search filter, and restart the loader to do a new query with
        // this filter.
        mCurFilter = (!TextUtils.isEmpty(newText) ? newText : null);
        getLoaderManager().restartLoader(0, null, this);
        return true;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Swap the new cursor in. (The framework will take care of closing the
        // old cursor once we return.)
        if (data.getCount() == 0) {
            BandUtils.showToast(getActivity(), R.string.no_location, 0);
            getActivity().finish();
            return;
        }

        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }

        // To make list header
        mFirstToday = false;
        mFirstYesterday = false;
        mFirst2days = false;
        mFirstLongago = false;
        mListHeader.clear();

        long id;
        long measuredTime;
        String header;
        // Rewinds to before the first row so the loop visits every row, whatever position the
        // cursor was left at.
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            id = data.getLong(DatabaseUtils.LOCATION_ID_INDEX);
            measuredTime = data.getLong(DatabaseUtils.LOCATION_MEASURE_TIME_INDEX);
            // Because rows arrive newest first, only the first row in each range gets a label.
            // Example: rows at 10:00 today, 08:00 today and 21:00 yesterday get "today", no
            // header, and "yesterday".
            header = makeheader(measuredTime);
            if (header != null)
                mListHeader.put(id, header);
        }

        // The header map is given to the adapter before the cursor swap, so rows are bound with
        // headers built from this same cursor.
        mAdapter.changeHeader(mListHeader);
        mAdapter.swapCursor(data);
    }

    /**
     * Places measuredTime against three cut-offs from BandUtils.getDayValue: at or after the today
     * cut-off, between yesterday and today, between the two-day cut-off and yesterday, or before
     * the two-day cut-off. It returns a label only for the first time in each range, then sets
     * that range's flag so later rows in it get null. The two-day range is labelled with the
     * weekday name rather than fixed text.
     */
    private String makeheader(long measuredTime) {
        String headerString = null;
        long todayBefore = BandUtils.getDayValue(BandUtils.AGO.TODAY);
        long yesterdayBefore = BandUtils.getDayValue(BandUtils.AGO.YESTERDAY);
        long twoday = BandUtils.getDayValue(BandUtils.AGO.TWO_DAYS);
        Context mContext = getActivity().getApplicationContext();

        if (!mFirstToday) {
            if (measuredTime >= todayBefore) {
                headerString = (String) mContext
                        .getText(R.string.tracking_today);
                mFirstToday = true;
            }
        }

        if (!mFirstYesterday) {
            if ((measuredTime >= yesterdayBefore)
                    && (measuredTime < todayBefore)) {
                headerString = (String) mContext
                        .getText(R.string.tracking_yesterday);
                mFirstYesterday = true;
            }
        }

        if (!mFirst2days) {
            if ((measuredTime >= twoday) && (measuredTime < yesterdayBefore)) {
                headerString = BandUtils.getWeekDay(mContext, measuredTime)
                        .toString();
                mFirst2days = true;
            }
        }

        if (!mFirstLongago) {
            if (measuredTime < twoday) {
                headerString = (String) mContext
                        .getText(R.string.tracking_longago);
                mFirstLongago = true;
            }
        }

        return headerString;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed. We need to make sure we are no
        // longer using it.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter maps the list position to the location row id that the map screen opens.
        long locId = mAdapter.getLocationId(position);

        Intent intent = new Intent(getActivity(), BandLocationActivity.class);

        intent.putExtra("bandId", mBandId);
        intent.putExtra("bandName", mBandName);
        intent.putExtra("bandItemPosition", mBandPosition);
        intent.putExtra("bandPhotoUri", mBandPhotoUri);
        intent.putExtra("locationId", locId);

        startActivity(intent);
    }

}
