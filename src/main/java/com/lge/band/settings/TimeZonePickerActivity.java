/*
 * Lets the user pick a time zone for one band and choose whether summer time applies, then sends
 * that choice to the band. onCreate reads the band id and number from the launching intent, has
 * TimeZoneUtil build its list adapters and shows the offset-sorted one. The options menu switches
 * between that list and alphabetical order through setSorting, which also scrolls to the phone's
 * current zone. Tapping a zone opens a two-choice dialog; picking a row sends
 * Command.requestSetTimeZone, marks the band's time zone status as WAIT in the shared
 * StatusMachine and closes the activity.
 */
package com.lge.band.settings;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lge.band.R;
import com.lge.band.protocol.Command;
import com.lge.band.provider.util.BandStatus;
import com.lge.band.provider.util.StatusMachine;
import com.lge.band.utils.CLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

public class TimeZonePickerActivity extends ListActivity {

    /**
     * Keys read from each adapter row: the label used as the dialog title, and the zone ID
     * compared with TimeZone IDs.
     */
    private static final String KEY_DISPLAYNAME = "name";
    private static final String KEY_ID = "id";
    /**
     * Only one of these two items is visible at a time: the one that switches away from the order
     * now shown.
     */
    private static final int MENU_ALPHABETICAL = Menu.FIRST;
    private static final int MENU_TIMEZONE = Menu.FIRST + 1;
    /**
     * True while the offset-sorted adapter is shown; onPrepareOptionsMenu reads it to choose which
     * sort item to show.
     */
    private boolean mSortedByTimezone;
    private long mBandId;
    private String mBandNumber;
    private StatusMachine mStatusMachine;
    private TimeZoneUtil mTimeZoneUtil;
    private AlertDialog mSummerTimeDialog;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Intent intent = getIntent();
        // A band id of -1 means the extra was missing.
        mBandId = intent.getLongExtra("bandId", -1);
        mBandNumber = intent.getStringExtra("bandNumber");

        if(mBandId == -1){
            finish();
        }
        
        // consistListAdapter has to run before setSorting, because setSorting reads its adapters
        // from this same TimeZoneUtil instance.
        mTimeZoneUtil = TimeZoneUtil.getInstance();
        mTimeZoneUtil.consistListAdapter(this);
        setSorting(true); // default : sorted by time zone

        // Default to canceled
        setResult(RESULT_CANCELED);
        
        // Used only once a choice is made, to flag this band's time zone status as waiting.
        mStatusMachine = StatusMachine.getInstance(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_ALPHABETICAL, 0, getResources().getText(R.string.alphabet_order));
        menu.add(0, MENU_TIMEZONE, 0, getResources().getText(R.string.time_zone_order));

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mSortedByTimezone) {
            menu.findItem(MENU_TIMEZONE).setVisible(false);
            menu.findItem(MENU_ALPHABETICAL).setVisible(true);
        } else {
            menu.findItem(MENU_TIMEZONE).setVisible(true);
            menu.findItem(MENU_ALPHABETICAL).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
        case MENU_ALPHABETICAL:
            setSorting(false);
            break;
        case MENU_TIMEZONE:
            setSorting(true);
            break;
        default:
            // Returning false for unknown items leaves them to other handlers.
            ret = false;
            break;
        }
        return ret;
    }

    private void setSorting(boolean timezone) {
        // The adapter is swapped first and the default zone looked up afterwards, because its row
        // differs between the two orders. For example, it might be row 40 by offset but a
        // different row alphabetically.
        SimpleAdapter adapter = timezone ? mTimeZoneUtil.getTimezoneSortedAdapter() : mTimeZoneUtil.getAlphabeticalAdapter();
        setListAdapter(adapter);
        mSortedByTimezone = timezone;

        // Sets the selected item
        int defaultIndex = getTimeZoneIndex(adapter, TimeZone.getDefault());
        // -1 means the phone's zone is not in the list, so the scroll position is left as it is.
        if (defaultIndex >= 0) {
            setSelection(defaultIndex);
        }
    }

    /**
     * Scans the rows in order and returns the index of the first row whose KEY_ID equals
     * tz.getID(), or -1. Rows are cast to HashMap because a SimpleAdapter's items are its row
     * maps.
     */
    private int getTimeZoneIndex(SimpleAdapter adapter, TimeZone tz) {
        String defaultId = tz.getID();
        int listSize = adapter.getCount();
        for (int i = 0; i < listSize; i++) {
            HashMap<?, ?> map = (HashMap<?, ?>) adapter.getItem(i);
            String id = (String) map.get(KEY_ID);
            // Calling equals on defaultId tolerates a row with no id, since equals(null) is false.
            if (defaultId.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        
        HashMap<?, ?> map = (HashMap<?, ?>) l.getItemAtPosition(position);
        // Declared final so the dialog's row listener can capture it.
        final String keyId = (String) map.get(KEY_ID);
        CLog.d("onListItemClick() Time Zone ID: " + keyId);
        
        // The order of these adds fixes the value sent: the row position goes straight to
        // requestSetTimeZone, so 0 is "none" and 1 is "set summer time".
        final ArrayList<String> summerT = new ArrayList<String>();
        summerT.add(getResources().getString(R.string.none));
        summerT.add(getResources().getString(R.string.set_summer_time));

        final View view1 = View.inflate(this, R.layout.volume_dialog, null);
        TextView messageView = (TextView) view1.findViewById(R.id.message);
        ListView listView = (ListView) view1.findViewById(R.id.list);

        messageView.setText(R.string.summer_time_set_desc);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new SummerTimeAdapter(this, summerT));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                    // Here position is the row picked in the summer-time list, not the zone's
                    // position in the activity list.
                    Command.requestSetTimeZone(TimeZonePickerActivity.this, mBandNumber, keyId, position);
                    mStatusMachine.getBandStatus(mBandId).setTimeZone(BandStatus.STATUS.WAIT);
                    // The dialog is dismissed before finish so no dialog window stays attached to
                    // the finishing activity.
                    dismissSoundLocaleDialog();
                    finish();
            }
        });

        // The Cancel button has a null listener, so it only closes the dialog; the activity stays
        // open and its result stays RESULT_CANCELED.
        mSummerTimeDialog = new AlertDialog.Builder(this)
                .setTitle((String) map.get(KEY_DISPLAYNAME)).setView(view1)
                .setNegativeButton(R.string.cancel, null).create();
        mSummerTimeDialog.show();

    }
    
    /**
     * The field is cleared only when the dialog was still showing.
     */
    private void dismissSoundLocaleDialog() {
        if (mSummerTimeDialog != null && mSummerTimeDialog.isShowing()) {
            mSummerTimeDialog.dismiss();
            mSummerTimeDialog = null;
        }
    }
    
    /**
     * Renders the summer-time choices as single-choice rows; getItem reads from the same list that
     * was given to the superclass.
     */
    private class SummerTimeAdapter extends ArrayAdapter<String> {
    
        private ArrayList<String> mSummerT;
    
        public SummerTimeAdapter(Context context, ArrayList<String> summerTime) {
    
            super(context, R.layout.list_item_single_choice, android.R.id.text1, summerTime);
            mSummerT = summerTime;
        }
    
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled convertView is reused, and a new row is inflated only when none is
            // offered.
            if (view == null) {
                view = View.inflate(mContext, R.layout.list_item_single_choice, null);
            }
            CheckedTextView textview = (CheckedTextView) view.findViewById(android.R.id.text1);
            textview.setText(getItem(position));
            return view;
        }
    
        @Override
        public String getItem(int position) {
    
            return mSummerT.get(position);
        }
    
    }
}
