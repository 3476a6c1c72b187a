/*
 * Lets the user check request_time rows of one band and delete them. A CursorLoader fills
 * mItemList, which the adapter shows. Row taps and the title's select-all checkbox change the
 * adapter's checked ids, and updateSelectUI then syncs the count, the select-all state and the
 * Delete button. Delete opens a confirmation dialog whose positive button runs
 * LocationRequestDeleteTask on the checked ids, and that task finishes the activity. Checked ids
 * and the item list are saved across recreation, and the checks are reapplied after the next load.
 */
package com.lge.band.settings.request;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lge.band.BandActivity;
import com.lge.band.R;
import com.lge.band.provider.info.BandContract;
import com.lge.band.utils.DatabaseUtils;
import com.lge.band.widget.MultiSelTitle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class LocationRequestDeleteActivity extends BandActivity implements
        LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {

    private ListView mListView;
    private LocationRequestListAdapter mAdapter;
    private MultiSelTitle mTitle;
    private Button mDeleteButton;
    private Button mCancelButton;
    /**
     * The band whose rows are listed; it is -1 when the starting intent lacks the bandId extra.
     */
    private long mBandId;
    private Dialog mDeleteDialog;
    /**
     * Checked ids restored from saved state, held until onLoadFinished reapplies them and then
     * cleared.
     */
    private long[] mCheckedItems;
    /**
     * Shared with the adapter. onLoadFinished clears and refills this same list instead of
     * replacing it.
     */
    private ArrayList<LocationRequestListItem> mItemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.simple_list);

        setupTitle(getActionBar());

        setupCommandButton();

        mListView = (ListView) findViewById(R.id.listview);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        mBandId = getIntent().getLongExtra("bandId", -1);

        // On recreation the saved list is shown at once, before the loader delivers fresh rows.
        if (savedInstanceState != null) {
            mCheckedItems = savedInstanceState.getLongArray("checkedItems");
            mItemList = savedInstanceState.getParcelableArrayList("locationRequestItemList");
        } else {
            mCheckedItems = null;
            mItemList = new ArrayList<LocationRequestListItem>();
        }
        mAdapter = new LocationRequestListAdapter(this,
                R.layout.location_request_time_list_item,
                mItemList,
                2);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        setOnClickListener();

        // Loader id 0 is the same one that onDestroy destroys.
        getLoaderManager().initLoader(0, null, this);
    }

    private void setupCommandButton() {
        mDeleteButton = (Button) findViewById(R.id.right_button);
        mDeleteButton.setText(R.string.delete);
        mCancelButton = (Button) findViewById(R.id.left_button);
        mCancelButton.setText(R.string.cancel);
    }

    private void setupTitle(ActionBar actionBar) {
        mTitle = new MultiSelTitle(this);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(mTitle, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.END));
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    private void setOnClickListener() {
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title checkbox acts as select-all: its new state decides between selecting every row
        // and clearing every row.
        mTitle.setClickEventListener(new MultiSelTitle.ClickEventListener() {
            @Override
            public void onClickEvent() {
                if (mTitle.isChecked()) {
                    mAdapter.selectAll();
                } else {
                    mAdapter.releaseAll();
                }

                updateSelectUI();
            }
        });
    }

    private void showDeleteDialog() {
        // A new dialog is built only when none is showing, which keeps repeated taps from stacking
        // dialogs.
        if (mDeleteDialog == null || !mDeleteDialog.isShowing()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.delete);
            builder.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The set from getChecked is handed over as it is, and the task
                            // removes each id from it as it deletes.
                            new LocationRequestDeleteTask(
                                            LocationRequestDeleteActivity.this,
                                            mAdapter.getChecked())
                                    .execute();
                        }
                    });
            builder.setNegativeButton(R.string.no, null);

            builder.setMessage(getDeleteDialogMessage());
            mDeleteDialog = builder.create();
            mDeleteDialog.show();
        }
    }

    /**
     * Called after every selection change and after each load. Delete is enabled only while
     * something is checked, and the title shows checked when the checked count equals the list
     * size.
     */
    private void updateSelectUI() {
        if (mAdapter == null || mTitle == null) {
            return;
        }

        int checked = mAdapter.getCheckedCount();
        mTitle.setSelectedCount(checked);

        if (checked == mItemList.size()) {
            mTitle.setChecked(true);
        } else {
            mTitle.setChecked(false);
        }

        if (checked > 0) {
            mDeleteButton.setEnabled(true);
        } else {
            mDeleteButton.setEnabled(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Checked ids are copied, in the set's iteration order, into a long array so they fit in
        // the Bundle.
        LinkedHashSet<Long> checkedItems = mAdapter.getChecked();
        long[] checkedItemsArr = new long[checkedItems.size()];
        int count = 0;

        Iterator<Long> iter = checkedItems.iterator();

        while (iter.hasNext()) {
            long checkedId = iter.next();
            checkedItemsArr[count++] = checkedId;
        }
        outState.putLongArray("checkedItems", checkedItemsArr);
        outState.putParcelableArrayList("locationRequestItemList", mItemList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getLoaderManager().destroyLoader(0);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Sorting by length before value orders digit strings numerically; for example "9" comes
        // before "10", which plain text order would reverse.
        return new CursorLoader(LocationRequestDeleteActivity.this,
                BandContract.Data.CONTENT_URI,
                DatabaseUtils.REQUEST_TIME_PROJECTION,
                "mimetype=? AND band_id=?",
                new String[] {
                        "vnd.lge.cursor.item/request_time", Long.toString(mBandId)
                },
                "length(data1) ASC, data1 ASC, length(data2) ASC, data2 ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The list is cleared first so that a reload replaces the rows instead of appending
        // duplicates.
        mItemList.clear();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(DatabaseUtils.REQUEST_TIME_ID_INDEX);
                int requestHour = cursor.getInt(DatabaseUtils.REQUEST_TIME_HOUR_INDEX);
                int requestMinute = cursor.getInt(DatabaseUtils.REQUEST_TIME_MINUTES_INDEX);
                String daysOfWeek = cursor.getString(DatabaseUtils.REQUEST_TIME_DOW_INDEX);
                int enable = cursor.getInt(DatabaseUtils.REQUEST_TIME_ENABLE_INDEX);
                long times4 = cursor.getLong(DatabaseUtils.REQUEST_TIME_TIME_INDEX);

                mItemList.add(new LocationRequestListItem(id, requestHour, requestMinute,
                        daysOfWeek, enable, times4));
            }
        }
        mAdapter.setItemList(mItemList);

        // Saved checks are applied only after the rows are in the adapter, and ids of 0 or below
        // are skipped. Clearing mCheckedItems stops later reloads from reapplying an old
        // selection.
        if (mCheckedItems != null) {
            for (long id : mCheckedItems) {
                if (id > 0) {
                    mAdapter.setChecked(id, true);
                }
            }
            mCheckedItems = null;
        }
        updateSelectUI();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's row id is used instead of the listener's id argument. A negative id only
        // refreshes the UI.
        long alarmId = mAdapter.getItemId(position);

        if (alarmId >= 0) {
            if (!mAdapter.isChecked(alarmId)) {
                mAdapter.setChecked(alarmId, true);
                // The ListView's checked state is toggled too, so the row's check mark follows the
                // adapter.
                mListView.setItemChecked(position, true);
            } else {
                mAdapter.setChecked(alarmId, false);
                mListView.setItemChecked(position, false);
            }
        }
        updateSelectUI();
    }

    /**
     * Picks the singular message for exactly one checked row and the plural one otherwise.
     */
    private CharSequence getDeleteDialogMessage() {
        CharSequence deleteStr;
        if (mAdapter.getCheckedCount() == 1) {
            deleteStr = getString(R.string.notice_delete_desc);
        } else {
            deleteStr = getString(R.string.notice_multi_delete_desc);
        }

        return deleteStr;
    }


}
