/*
 * Lets the user add or edit one scheduled request time for a band: an hour, a minute and a
 * seven-flag day-of-week string, stored as a row of BandContract.Data with the request_time
 * mimetype. The intent extras decide the mode: a missing bandId finishes the screen, and a
 * requestTimeId other than -1 selects EDIT, where a CursorLoader with id 0 reads that row into the
 * time picker and day toggles. On each resume the picker's 12/24-hour format is set first and the
 * row is reloaded afterwards. Saving rejects a clash with another row's time, then updates or
 * inserts the row, reschedules the next request, shows a toast and finishes.
 */
package com.lge.band.settings.request;

import android.app.ActionBar;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lge.band.BandActivity;
import com.lge.band.R;
import com.lge.band.provider.info.BandContract;
import com.lge.band.sui.SUIDrumTimePicker;
import com.lge.band.utils.BandUtils;
import com.lge.band.utils.DatabaseUtils;
import com.lge.band.utils.StringUtils;

public class LocationRequestTimeActivity extends BandActivity implements LoaderManager.LoaderCallbacks<Cursor>{

    private static final String TAG = "LocationRequestTimeActivity";

    /**
     * The _id of the Data row being edited, or -1 when a new row is being added; setMode derives
     * the mode from it.
     */
    private long mRequestTimeId;
    /**
     * Owning band for the row; it is written as band_id on save and used to scope the duplicate
     * check.
     */
    private long mBandId;

    private SUIDrumTimePicker mTimePicker;

    private View mCommandButtonSection;
    private Button mCancelButton, mSaveButton;

    private View mDaysOfWeekSection;
    private ToggleButton mMonButton, mTueButton, mWedButton, mThuButton, mFriButton, mSatButton, mSunButton;

    private enum MODE {
        ADD, EDIT
    };
    /**
     * Starts as ADD; setMode in onCreate overwrites it before any isEditMode check runs.
     */
    private MODE mMode = MODE.ADD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_request_time);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        mBandId = intent.getLongExtra("bandId", -1);
        mRequestTimeId = intent.getLongExtra("requestTimeId", -1);
        // finish() only schedules the close, so the rest of onCreate still runs with a band id of
        // -1.
        if (mBandId == -1) {
            finish();
        }
        // Must run before the isEditMode checks below and in onResume, which all read mMode.
        setMode();

        mTimePicker = (SUIDrumTimePicker) findViewById(R.id.sui_timepicker);

        setupDaysOfWeekSection();
        setupCommandButton();

        if (isEditMode()) {
            // Loader id 0 is the only loader here; updateTimePicker restarts it and onDestroy
            // destroys the same id.
            getLoaderManager().initLoader(0, null, this);
        }
    }

    private void setMode() {
        if (mRequestTimeId != -1) {
            mMode = MODE.EDIT;
        } else {
            mMode = MODE.ADD;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTimePicker();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isEditMode()) {
            getLoaderManager().destroyLoader(0);
        }
    }

    /**
     * Called from onResume, so it runs after onCreate and again whenever the screen returns to the
     * foreground.
     */
    private void updateTimePicker() {
        // 1 = 24-hour format, 0 = 12-hour format
        if (DateFormat.is24HourFormat(LocationRequestTimeActivity.this)) {
            mTimePicker.setTimeFormat(1);
        } else {
            mTimePicker.setTimeFormat(0);
        }

        // reload the stored request time after the format is set
        if (isEditMode()) {
            // Because this runs on every resume, coming back to the screen replaces any unsaved
            // picker or toggle changes with the stored row's values.
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(mTimePicker != null) {
            // Only redraws the picker; unlike onResume, this does not change the time format or
            // reload the row.
            mTimePicker.refresh();
        }
    }

    private void setupCommandButton() {
        mCommandButtonSection = findViewById(R.id.location_request_setting_command);

        mCancelButton = (Button) mCommandButtonSection.findViewById(R.id.left_button);
        mCancelButton.setText(R.string.cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSaveButton = (Button) mCommandButtonSection.findViewById(R.id.right_button);
        mSaveButton.setText(R.string.save);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLocationRequest();
            }
        });
    }

    /**
     * Builds the row from the current widgets, for example 07:30 on Monday and Sunday gives
     * data1=7, data2=30 and data3="1000001", with data5 always 1. The duplicate check ignores the
     * days, so a second 07:30 for the same band is rejected even when its days differ.
     */
    private void saveLocationRequest() {
        ContentValues values = new ContentValues();
        values.put("band_id", mBandId);
        values.put("mimetype", "vnd.lge.cursor.item/request_time");
        values.put("data1", mTimePicker.getCurrentHour());
        values.put("data2", mTimePicker.getCurrentMinute());
        values.put("data3", getDaysOfWeek());
        values.put("data5", 1);
        if (checkDuplicate(values)) {
            BandUtils.showToast(this, getString(R.string.notice_can_not_set_request_time), Toast.LENGTH_SHORT);
        } else {
            if (isEditMode()) {
                // Edit mode rewrites the row chosen by _id, including band_id and mimetype, rather
                // than inserting a new one.
                getContentResolver().update(BandContract.Data.CONTENT_URI, values, "_id=?",
                        new String[] { Long.toString(mRequestTimeId) });
                Log.d(TAG, "UPDATE / mRequestTimeId : " + mRequestTimeId + "/ values=" + values.toString());
            } else {
                getContentResolver().insert(BandContract.Data.CONTENT_URI, values);
                Log.d(TAG, "INSERT / values=" + values.toString());
            }

            // Runs after the write so the rescheduling can see the new or changed row.
            LocationRequest.setNextLocationRequest(this);

            String timeString = StringUtils.getTimeString(this, mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
            BandUtils.showToast(this, getString(R.string.notice_set_request_time, timeString), Toast.LENGTH_SHORT);

            finish();
        }
    }

    /**
     * Returns true when another request_time row for this band has the same hour and minute. The
     * mimetype is matched through a subquery with a bound argument, while the band id, hour and
     * minute are numbers written straight into the selection. Example: editing row 12 to 08:00
     * while row 15 already holds 08:00 gives a count of 1, so the method returns true.
     */
    private boolean checkDuplicate(ContentValues values) {
        boolean rst = false;
        StringBuffer selection = new StringBuffer();
        String[] selectionArgs = new String[] { "vnd.lge.cursor.item/request_time" };
        // mimetype
        selection.append("mimetype_id = (SELECT _id FROM mimetypes WHERE mimetype = ?) AND ");

        selection.append("band_id = " + mBandId + " AND ");
        selection.append("data1 = " + mTimePicker.getCurrentHour() + " AND ");
        selection.append("data2 = " + mTimePicker.getCurrentMinute());

        if (mMode == MODE.EDIT) {
            // Excludes the row being edited, so saving it again with an unchanged time does not
            // count as a clash with itself.
            selection.append(" AND _id!= " + mRequestTimeId);
        }

        Cursor c = getContentResolver().query(BandContract.Data.CONTENT_URI, new String[] {"_id"},
                selection.toString(), selectionArgs, null);

        if (c.getCount() > 0) {
            rst = true;
        }
        c.close();
        return rst;
    }

    private void setupDaysOfWeekSection() {
        mDaysOfWeekSection = findViewById(R.id.days_of_week_section);
        mMonButton = (ToggleButton) mDaysOfWeekSection.findViewById(R.id.toggle_button_mon);
        mTueButton = (ToggleButton) mDaysOfWeekSection.findViewById(R.id.toggle_button_tue);
        mWedButton = (ToggleButton) mDaysOfWeekSection.findViewById(R.id.toggle_button_wed);
        mThuButton = (ToggleButton) mDaysOfWeekSection.findViewById(R.id.toggle_button_thu);
        mFriButton = (ToggleButton) mDaysOfWeekSection.findViewById(R.id.toggle_button_fri);
        mSatButton = (ToggleButton) mDaysOfWeekSection.findViewById(R.id.toggle_button_sat);
        mSunButton = (ToggleButton) mDaysOfWeekSection.findViewById(R.id.toggle_button_sun);

        setupDayButtonCheckedChangeListener();
        setupDayButtonClickListener();
    }

    private CompoundButton.OnCheckedChangeListener mToggleButtonCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            buttonView.setChecked(isChecked);
        }
    };

    private View.OnClickListener mToggleButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private void setupDayButtonClickListener() {
        mMonButton.setOnClickListener(mToggleButtonClickListener);
        mTueButton.setOnClickListener(mToggleButtonClickListener);
        mWedButton.setOnClickListener(mToggleButtonClickListener);
        mThuButton.setOnClickListener(mToggleButtonClickListener);
        mFriButton.setOnClickListener(mToggleButtonClickListener);
        mSatButton.setOnClickListener(mToggleButtonClickListener);
        mSunButton.setOnClickListener(mToggleButtonClickListener);
    }

    private void setupDayButtonCheckedChangeListener() {
        mMonButton.setOnCheckedChangeListener(mToggleButtonCheckedChangeListener);
        mTueButton.setOnCheckedChangeListener(mToggleButtonCheckedChangeListener);
        mWedButton.setOnCheckedChangeListener(mToggleButtonCheckedChangeListener);
        mThuButton.setOnCheckedChangeListener(mToggleButtonCheckedChangeListener);
        mFriButton.setOnCheckedChangeListener(mToggleButtonCheckedChangeListener);
        mSatButton.setOnCheckedChangeListener(mToggleButtonCheckedChangeListener);
        mSunButton.setOnCheckedChangeListener(mToggleButtonCheckedChangeListener);
    }

    /**
     * Get days of week
     * @return : return when day is enabled "1" other case "0" 7 days pattern such as "1000001", "1111111"
     */
    private String getDaysOfWeek() {
        // Characters run from Monday to Sunday, the same order in which setupDaysOfWeekView reads
        // indexes 0 to 6.
        StringBuilder sb = new StringBuilder();
        sb.append(getDayButtonCheckedValue(mMonButton.isChecked()));
        sb.append(getDayButtonCheckedValue(mTueButton.isChecked()));
        sb.append(getDayButtonCheckedValue(mWedButton.isChecked()));
        sb.append(getDayButtonCheckedValue(mThuButton.isChecked()));
        sb.append(getDayButtonCheckedValue(mFriButton.isChecked()));
        sb.append(getDayButtonCheckedValue(mSatButton.isChecked()));
        sb.append(getDayButtonCheckedValue(mSunButton.isChecked()));
        return sb.toString();
    }

    private String getDayButtonCheckedValue(boolean isChecked) {
        return (isChecked ? "1" : "0");
    }

    public boolean isEditMode() {
        return (mMode == MODE.EDIT);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Reads only the edited row by _id; the index constants used in onLoadFinished must match
        // the columns of REQUEST_TIME_PROJECTION.
        return new CursorLoader(this, BandContract.Data.CONTENT_URI, DatabaseUtils.REQUEST_TIME_PROJECTION, "_id=?",
                new String[] { Long.toString(mRequestTimeId) }, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty cursor, such as when the row no longer exists, leaves the picker and toggles
        // unchanged.
        if (data != null && data.moveToFirst()) {
            int hour = data.getInt(DatabaseUtils.REQUEST_TIME_HOUR_INDEX);
            int minutes = data.getInt(DatabaseUtils.REQUEST_TIME_MINUTES_INDEX);
            String daysOfWeek = data.getString(DatabaseUtils.REQUEST_TIME_DOW_INDEX);

            mTimePicker.setCurrentHour(hour);
            mTimePicker.setCurrentMinute(minutes);

            setupDaysOfWeekView(daysOfWeek);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void setupDaysOfWeekView(String daysOfWeek) {
        // Any string that is not exactly seven characters is ignored. Inside the string, only '1'
        // checks a day and any other character unchecks it; for example, "0110000" checks Tuesday
        // and Wednesday.
        if (!TextUtils.isEmpty(daysOfWeek) && daysOfWeek.length() == 7) {
            char[] dow = daysOfWeek.toCharArray();
            mMonButton.setChecked(dow[0] == '1');
            mTueButton.setChecked(dow[1] == '1');
            mWedButton.setChecked(dow[2] == '1');
            mThuButton.setChecked(dow[3] == '1');
            mFriButton.setChecked(dow[4] == '1');
            mSatButton.setChecked(dow[5] == '1');
            mSunButton.setChecked(dow[6] == '1');
        }
    }

}
