/*
 * Shows one band's location request log in a ListView, loaded through a CursorLoader. onCreate
 * builds the adapter with no cursor, registers the refresh receiver and starts loader 0. Each
 * finished load swaps the new cursor into the adapter, and a reset swaps in null. A refresh
 * broadcast restarts loader 0, which runs the query again.
 */
package com.lge.band.tracking.log;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import com.lge.band.BandActivity;
import com.lge.band.provider.info.BandContract;
import com.lge.band.utils.DatabaseUtils;

/**
 * The location request log of the band in the "bandId" extra, newest first: each request sent and
 * each answer or failure. The provider does not notify on this table, so the list reloads on
 * REFRESH_LOCATION_SEARCH_LOG.
 */
public class LogListActivity extends BandActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private LogListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Starts with no cursor; the first finished load supplies one.
        mAdapter = new LogListAdapter(this, null, false);
        ListView list = new ListView(this);
        list.setAdapter(mAdapter);
        setContentView(list);

        // Registered from onCreate to onDestroy, so broadcasts reload the list even while the
        // screen is in the background.
        registerReceiver(mRefreshReceiver,
                new IntentFilter("com.lge.band.action.REFRESH_LOCATION_SEARCH_LOG"));
        // Id 0 is the loader that the receiver restarts; after a configuration change initLoader
        // reconnects to the existing loader instead of querying again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mRefreshReceiver);
    }

    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getLoaderManager().restartLoader(0, null, LogListActivity.this);
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Rows are filtered on band_id and ordered newest timestamp first, with the higher _id
        // first among equal timestamps, so their order is fixed.
        return new CursorLoader(this, BandContract.LocationRequestLog.CONTENT_URI,
                DatabaseUtils.LOCATION_SEARCH_LOG_PROJECTION, "band_id=?",
                new String[] { Long.toString(getIntent().getLongExtra("bandId", -1)) },
                "timestamp DESC, _id DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader owns the cursors it delivers and closes them on reset, so the adapter must
        // drop its reference here.
        mAdapter.swapCursor(null);
    }
}
