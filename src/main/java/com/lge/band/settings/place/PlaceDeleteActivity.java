/*
 * Shows a band's saved places as a multi-select list and deletes the checked ones from the
 * provider. A CursorLoader queries BandContract.Data rows of the zone mimetype for the band id
 * from the intent. PlaceListAdapter keeps the set of checked place IDs; row taps, the select-all
 * title and each load result change that set and then refresh the title count and the Delete
 * button. Delete asks for confirmation and then runs DeleteTask, which removes each checked row by
 * ID off the main thread, shows a toast and finishes. Checked IDs are saved across recreation and
 * reapplied once the cursor arrives.
 */
package com.lge.band.settings.place;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.lge.band.BandActivity;
import com.lge.band.R;
import com.lge.band.provider.info.BandContract;
import com.lge.band.utils.BandUtils;
import com.lge.band.utils.DatabaseUtils;
import com.lge.band.widget.MultiSelTitle;

import java.util.Iterator;
import java.util.LinkedHashSet;

public class PlaceDeleteActivity extends BandActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "PlaceDeleteActivity";

    private Context mContext;

    private Button mDeleteButton;
    private Button mCancelButton;
    private PlaceListAdapter mAdapter;

    private ListView mListView;
    private long mBandId;
    private MultiSelTitle mTitle;

    /**
     * IDs restored from saved state, held until the first load finishes because the adapter has no
     * rows to mark before then; null otherwise.
     */
    private long[] mCheckedItems;
    /**
     * Kept so that tapping Delete again while the confirmation is up does not open a second
     * dialog.
     */
    private Dialog mDeleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBandId = getIntent().getLongExtra("bandId", -1);

        if (mBandId == -1) {
            finish();
        }

        final ActionBar actionBar = getActionBar();
        setContentView(R.layout.simple_list);
        mContext = this;

        // The adapter starts without a cursor; onLoadFinished swaps one in.
        mAdapter = new PlaceListAdapter(mContext, null, true, true);

        setupListView();
        setupTitle(actionBar);
        setupCommandButton();
        setOnClickListener();

        mCheckedItems = null;
        // savedInstanceState is non-null only when the activity is being recreated.
        if (savedInstanceState != null) {
            mCheckedItems = savedInstanceState.getLongArray("checkedItems");
        }

        // Loader id 0 is the only loader here; onDestroy destroys the same id.
        getLoaderManager().initLoader(0, null, this);
    }

    private void setupCommandButton() {
        mDeleteButton = (Button) findViewById(R.id.right_button);
        mDeleteButton.setText(R.string.delete);

        mCancelButton = (Button) findViewById(R.id.left_button);
        mCancelButton.setText(R.string.cancel);
    }

    private void setupTitle(ActionBar actionbar) {
        mTitle = new MultiSelTitle(this);
        // Replaces the standard title with MultiSelTitle, which carries the select-all check and
        // the selected count.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(mTitle, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowHomeEnabled(false);
    }

    private void setupListView() {
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setVisibility(View.VISIBLE);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        getLoaderManager().destroyLoader(0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A Bundle stores a primitive long[], so the set is copied element by element. The
        // LinkedHashSet keeps insertion order, so checking 7 and then 3 saves {7, 3}.
        LinkedHashSet<Long> checked = mAdapter.getChecked();
        long[] checkedItems = new long[checked.size()];

        int i = 0;
        for (long value : checked) {
            checkedItems[i++] = value;
        }
        outState.putLongArray("checkedItems", checkedItems);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The two selection args fill the ? placeholders in order: the zone mimetype, then the
        // band id as a string. A null sort order leaves row order to the provider.
        return new CursorLoader(this, 
                BandContract.Data.CONTENT_URI, 
                DatabaseUtils.ZONE_PROJECTION,
                "mimetype=? AND band_id=?", 
                new String[] { "vnd.lge.cursor.item/zone", Long.toString(mBandId) }, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Needed to update action bar menu
        invalidateOptionsMenu();
        // Marks can only be restored after this swap, because the adapter needs the cursor's rows
        // first.
        mAdapter.swapCursor(cursor);
        if (mCheckedItems != null) {
            for (long value : mCheckedItems) {
                // Only positive IDs are reapplied; zero or negative entries are skipped.
                if (value > 0) {
                    mAdapter.setChecked(value, true);
                }
            }
            // Cleared so that later reloads do not re-check places the user has unchecked since.
            mCheckedItems = null;
        }
        updateSelCount();
        updateButton();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void setOnClickListener() {

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A negative id means the position has no valid place, so nothing is toggled, but
                // the count and button are still refreshed.
                long clickedPlaceId = mAdapter.getPlaceId(position);

                if (clickedPlaceId >= 0) {
                    // Both states are flipped together: the adapter's set drives the counts and
                    // the deletion, and the ListView's check drives what the row shows.
                    if (!mAdapter.isChecked(clickedPlaceId)) {
                        mAdapter.setChecked(clickedPlaceId, true);
                        mListView.setItemChecked(position, true);
                    } else {
                        mAdapter.setChecked(clickedPlaceId, false);
                        mListView.setItemChecked(position, false);
                    }
                }

                updateSelCount();
                updateButton();
            }

        });

        mDeleteButton.setOnClickListener(mDeleteButtonClickListener);

        mCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitle.setClickEventListener(new MultiSelTitle.ClickEventListener() {

            @Override
            public void onClickEvent() {
                // isChecked is read after the title has handled the click, so it gives the state
                // the user just chose.
                if (mTitle.isChecked()) {
                    mAdapter.selectAll();
                } else {
                    mAdapter.releaseAll();
                }
                updateButton();
                updateSelCount();
            }
        });
    }

    private View.OnClickListener mDeleteButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored while the confirmation dialog is already showing.
            if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
                // Do nothing;
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.delete);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            new DeleteTask(PlaceDeleteActivity.this).execute();
                        }
                    }
                });
                builder.setNegativeButton(R.string.no, null);
                // The wording is chosen from the checked count at the moment the dialog is built.
                builder.setMessage(getDeleteDialogMessage());
                mDeleteDialog = builder.create();
                mDeleteDialog.show();
            }
        }
    };

    /**
     * The singular message is used only when exactly one place is checked. For example, 3 checked
     * gives the plural message.
     */
    private int getDeleteDialogMessage() {
        int stringId = R.string.noti_place_delete_desc;

        if (mAdapter.getCheckedCount() == 1) {
            stringId = R.string.noti_place_delete_one_desc;
        }

        return stringId;
    }

    /**
     * The button is enabled only while at least one place is checked.
     */
    private void updateButton() {
        if (mAdapter.getCheckedCount() > 0) {
            mDeleteButton.setEnabled(true);
        } else {
            mDeleteButton.setEnabled(false);
        }
    }

    private void updateSelCount() {
        if (mAdapter != null && mTitle != null) {
            int count = mAdapter.getCheckedCount();
            mTitle.setSelectedCount(count);
            // The title shows as checked only when every cursor row is checked: 4 of 4 gives
            // checked, 3 of 4 gives unchecked. An empty cursor with nothing checked gives 0 == 0,
            // so it also counts as checked, while no cursor at all leaves it unchecked.
            if (mAdapter.getCursor() != null && count == mAdapter.getCursor().getCount()) {
                mTitle.setChecked(true);
            } else {
                mTitle.setChecked(false);
            }
        }
    }


    /**
     * Deletes the checked places with a non-cancelable progress dialog, then reports the outcome
     * and closes the screen.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog mProgress;
        private Context mContext;

        public DeleteTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // A failure while building or showing the progress dialog is caught and only
                // logged.
                mProgress = new ProgressDialog(mContext);
                mProgress.setMessage(mContext.getString(R.string.deleting));
                mProgress.setCancelable(false);
                mProgress.show();

            } catch (Exception e) {
                Log.e(TAG, "DeleteTask has a problem.");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Walks the adapter's checked set and removes each ID from it before deleting that row
            // at CONTENT_URI with the ID appended.
            for (Iterator<Long> i = mAdapter.getChecked().iterator(); i.hasNext();) {
                long id = i.next();
                Uri delUri = ContentUris.withAppendedId(BandContract.Data.CONTENT_URI, id);
                i.remove();
                int result = getContentResolver().delete(delUri, null, null);

                // Stops at the first delete that removed no rows; IDs left in the set are not
                // tried, and the result becomes false.
                if (result == 0) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            mProgress.dismiss();
            
            if (result) {
                BandUtils.showToast(mContext, R.string.deleted, Toast.LENGTH_SHORT);
            } else {
                BandUtils.showToast(mContext, R.string.failed, Toast.LENGTH_SHORT);
            }
            
            // The activity finishes in both outcomes; the toast is the only sign of which one
            // happened.
            finish();
        }
    }
}
