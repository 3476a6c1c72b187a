/*
 * Edits a band's o'clock schedule: a start time, an end time, a seven-day mask and an on/off
 * switch in the action bar. A CursorLoader reads the band's setting row (the on/off flag) and its
 * o_clock row (times and day mask) from the Data provider and fills the widgets. Save sends a
 * set-o'clock command to the band, writes the same values locally, marks the band's o'clock status
 * as WAIT and finishes. Toggling the switch sends the opposite of the stored flag in the same way,
 * or shows a time-zone dialog when one is required and none is stored. updateScreen runs after
 * loads, switch changes and refresh broadcasts; it disables editing and swaps the switch for a
 * progress bar while a command is pending.
 */
package com.lge.band.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.lge.band.BandActivity;
import com.lge.band.R;
import com.lge.band.ca.BaseCA;
import com.lge.band.ca.CAadapter;
import com.lge.band.protocol.Command;
import com.lge.band.provider.info.BandContract;
import com.lge.band.provider.util.BandStatus;
import com.lge.band.provider.util.StatusMachine;
import com.lge.band.utils.DatabaseUtils;
import com.lge.band.utils.StringUtils;

public class OClockSettingActivity extends BandActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private Context mContext;

    private long mBandId;
    private String mBandNumber;
    private int mBandMcc;
    private int mBandMnc;
    private int mStartHour;
    private int mStartMin;
    private int mEndHour;
    private int mEndMin;

    /**
     * Holds the last on/off value read from the setting row. The switch listener sends its
     * negation rather than the switch's new state.
     */
    private boolean mIsOClockSettingChecked = true;
    /**
     * updateScreen sets this to true before it calls setChecked on the switch. The listener then
     * swallows a programmatic change that matches mIsOClockSettingChecked instead of treating it
     * as a user toggle.
     */
    private boolean mIsInitialize = true;

    private View mDaysOfWeekSection;
    private ToggleButton mMonButton;
    private ToggleButton mTueButton;
    private ToggleButton mWedButton;
    private ToggleButton mThuButton;
    private ToggleButton mFriButton;
    private ToggleButton mSatButton;
    private ToggleButton mSunButton;
    private View mCommandButtonSection;
    private Button mCancelButton, mSaveButton;
    private ProgressBar mOClockActionBarProgress;
    private Button mStartTimeButton;
    private Button mEndTimeButton;
    private Switch mOClockSettingSwitch;

    /**
     * These defaults (9:00 to 21:00) are shown until the loader delivers the band's o_clock row.
     */
    public OClockSettingActivity() {
        mStartHour = 9;
        mStartMin = 0;
        mEndHour = 21;
        mEndMin = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        Intent receivedIntent = getIntent();
        // -1 marks a missing extra. finish() only schedules the close, so the rest of onCreate
        // still runs.
        mBandId = receivedIntent.getLongExtra("bandId", -1);
        mBandNumber = receivedIntent.getStringExtra("bandNumber");
        mBandMcc = receivedIntent.getIntExtra("bandMcc", 0);
        mBandMnc = receivedIntent.getIntExtra("bandMnc", 0);

        if (mBandId == -1)
            finish();

        setupActionBar();

        setContentView(R.layout.activity_o_clock_settings);
        // setupTimeSection must run before setStartAndEndTime, because it assigns the two buttons
        // that receive the text.
        setupTimeSection();
        setStartAndEndTime();
        setupDaysOfWeekSection();
        setupCommandButton();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lge.band.action.SETTING_REFRESH");
        filter.addAction("com.lge.band.action.SETTING_FAIL");
        // The receiver registered here is unregistered in onDestroy, and loader 0 is destroyed
        // there as well.
        registerReceiver(mReceiver, filter);
        getLoaderManager().initLoader(0, null, this);
    }

    private void setupActionBar() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View actionbar = inflater.inflate(R.layout.actionbar_switch, null);

        if (getActionBar() != null) {
            getActionBar().setCustomView(actionbar,new ActionBar.LayoutParams(Gravity.END | Gravity.CENTER_VERTICAL));
            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowTitleEnabled(true);
            mOClockSettingSwitch = (Switch) actionbar.findViewById(R.id.switchbox);
            mOClockActionBarProgress = (ProgressBar) actionbar.findViewById(R.id.progress);
            mOClockSettingSwitch.setOnClickListener(mToggleButtonClickListener);
            mOClockSettingSwitch
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            // Example: the loader reports on and updateScreen calls
                            // setChecked(true) on a switch that was off. The callback fires with
                            // isChecked true, which equals the flag while mIsInitialize is set, so
                            // the flag is cleared and nothing is sent. A later user toggle to off
                            // reaches the else branch, because false differs from the stored true.
                            if (mIsInitialize && (mIsOClockSettingChecked == isChecked)) {
                                mIsInitialize = false;
                            } else {
                                BaseCA ca = CAadapter.get(mBandMcc, mBandMnc);

                                TimeZoneUtil timeZoneUtil = TimeZoneUtil.getInstance();
                                String timezone = timeZoneUtil.getTimeZoneId(mContext, mBandId);

                                // The dialog is offered only when turning the switch on, the
                                // carrier adapter for this MCC/MNC supports time zones and no zone
                                // id is stored for the band. In every other case the command is
                                // sent directly.
                                if (ca.isSupprotTimeZone() && (timezone == null || timezone.length() <= 0) && isChecked) {
                                    timeZoneUtil.showSelectTimeZoneDialog(mContext, mBandNumber,
                                            mBandId, mBandMcc, mBandMnc,
                                            OClockSettingActivity.this);
                                }else{       
                                    // The enabled argument is the negation of the stored flag. The
                                    // final argument is true here, whereas Save passes false.
                                    Command.requestSetOClock(mContext, mBandNumber,
                                            SettingUtils.getDayType(getDaysOfWeek()), mStartHour,
                                            mStartMin, mEndHour, mEndMin, !mIsOClockSettingChecked,
                                            true);
                                    SettingUtils.writeOClockSettingData(mContext, getDaysOfWeek(),
                                            mStartHour, mStartMin, mEndHour, mEndMin,
                                            !mIsOClockSettingChecked);
                                    // Setting WAIT makes the updateScreen call below hide the
                                    // switch, show the progress bar and disable editing.
                                    StatusMachine.getInstance(mContext).getBandStatus(mBandId)
                                            .setOClockSetting(BandStatus.STATUS.WAIT);
                                    updateScreen();
                                }
                            }
                        }
                    });
        }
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
    
    private void setupDayButtonClickListener(){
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
     * Expects exactly seven characters, Monday first, where '1' means on. For example "1111100"
     * checks Monday to Friday. An empty string or one of any other length leaves the buttons as
     * they are.
     */
    private void setDayOfWeekData(String dayOfWeek) {
        if (!TextUtils.isEmpty(dayOfWeek) && dayOfWeek.length() == 7) {
            char[] daysOfWeek = dayOfWeek.toCharArray();
            
            mMonButton.setChecked(daysOfWeek[0] == '1');
            mTueButton.setChecked(daysOfWeek[1] == '1');
            mWedButton.setChecked(daysOfWeek[2] == '1');
            mThuButton.setChecked(daysOfWeek[3] == '1');
            mFriButton.setChecked(daysOfWeek[4] == '1');
            mSatButton.setChecked(daysOfWeek[5] == '1');
            mSunButton.setChecked(daysOfWeek[6] == '1');
        }
    }

    private void setupTimeSection() {
        mStartTimeButton = (Button) findViewById(R.id.start_time_button);
        mStartTimeButton.setOnClickListener(mStartButtonClickListener);
        mEndTimeButton = (Button) findViewById(R.id.end_time_button);
        mEndTimeButton.setOnClickListener(mEndButtonClickListener);
    }

    /**
     * Called with the defaults in onCreate, again after the o_clock row loads, and in onResume.
     */
    private void setStartAndEndTime() {
        mStartTimeButton.setText(StringUtils.getTimeString(mContext, mStartHour, mStartMin));
        mEndTimeButton.setText(StringUtils.getTimeString(mContext, mEndHour, mEndMin));
    }

    // Start AlertDialog for Time Picker
    private View.OnClickListener mStartButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The picker opens at the current start time and follows the system 12/24-hour
            // setting.
            new TimePickerDialog(OClockSettingActivity.this, mStartTimeListener, mStartHour,
                    mStartMin, DateFormat.is24HourFormat(OClockSettingActivity.this)).show();
        }
    };

    private View.OnClickListener mEndButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            new TimePickerDialog(OClockSettingActivity.this, mEndTimeListener, mEndHour, mEndMin,
                    DateFormat.is24HourFormat(OClockSettingActivity.this)).show();
        }
    };

    private TimePickerDialog.OnTimeSetListener mStartTimeListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            // Picked times only update the fields and the button label. They reach the band and
            // the database only through Save or a switch toggle.
            mStartHour = hourOfDay;
            mStartMin = minute;
            mStartTimeButton.setText(StringUtils.getTimeString(mContext, mStartHour, mStartMin));
        }
    };

    private TimePickerDialog.OnTimeSetListener mEndTimeListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            mEndHour = hourOfDay;
            mEndMin = minute;
            mEndTimeButton.setText(StringUtils.getTimeString(mContext, mEndHour, mEndMin));
        }
    };

    private void setupCommandButton() {

        mCommandButtonSection = findViewById(R.id.location_setting_command);
        mCancelButton = (Button) mCommandButtonSection.findViewById(R.id.left_button);
        mCancelButton.setText(R.string.cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                finish();
            }
        });
        mSaveButton = (Button) mCommandButtonSection.findViewById(R.id.right_button);
        mSaveButton.setText(R.string.save);
        mSaveButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Save always sends the schedule as enabled, using the current times and the mask
                // built from the toggle buttons.
                Command.requestSetOClock(mContext, mBandNumber,
                        SettingUtils.getDayType(getDaysOfWeek()), mStartHour, mStartMin, mEndHour,
                        mEndMin, true, false);
                SettingUtils.writeOClockSettingData(mContext, getDaysOfWeek(), mStartHour,
                        mStartMin, mEndHour, mEndMin, true);
                StatusMachine.getInstance(mContext).getBandStatus(mBandId)
                        .setOClockSetting(BandStatus.STATUS.WAIT);
                // RESULT_OK is set only on Save; Cancel finishes without setting a result.
                setResult(Activity.RESULT_OK);
                finish();
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStartAndEndTime();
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
        unregisterReceiver(mReceiver);
        getLoaderManager().destroyLoader(0);
    }

    private CompoundButton.OnCheckedChangeListener mToggleButtonCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {

            view.setChecked(isChecked);
        }
    };

    private View.OnClickListener mToggleButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Because && binds tighter than ||, SETTING_REFRESH always refreshes the screen.
            // SETTING_FAIL refreshes it only when the settingFailure extra is false or absent.
            if ("com.lge.band.action.SETTING_REFRESH".equals(intent.getAction())
                    || "com.lge.band.action.SETTING_FAIL".equals(intent.getAction())
                    && intent.getBooleanExtra("settingFailure", false) == false) {

                updateScreen();
            }
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // One cursor can hold both the setting row and the o_clock row for this band, told apart
        // by mimetype.
        return new CursorLoader(mContext,
                BandContract.Data.CONTENT_URI, DatabaseUtils.SETTINGS_PROJECTION,
                "(mimetype=? OR mimetype=?) AND band_id=?", new String[] {
                        "vnd.lge.cursor.item/setting",
                        "vnd.lge.cursor.item/o_clock", Long.toString(mBandId)
                }, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        if (cursor != null) {

            // Iterating from before the first row visits every row, so the setting row and the
            // o_clock row are handled in whichever order the provider returns them.
            while (cursor.moveToNext()) {

                String mimetype = cursor.getString(DatabaseUtils.SETTINGS_MIMETYPE_INDEX);

                if (mimetype.equals("vnd.lge.cursor.item/setting")) {

                    // The on/off flag is stored as text and parsed; only "1" means on, and a
                    // non-numeric value throws NumberFormatException.
                    mIsOClockSettingChecked = Integer.parseInt(cursor.getString(DatabaseUtils.SETTINGS_O_CLOCK_SETTING_INDEX)) == 1;
                } else if (mimetype.equals("vnd.lge.cursor.item/o_clock")) {

                    // For an o_clock row, columns 1 to 5 of SETTINGS_PROJECTION are read as start
                    // hour, start minute, end hour, end minute and the day-mask string.
                    mStartHour = cursor.getInt(1);
                    mStartMin = cursor.getInt(2);
                    mEndHour = cursor.getInt(3);
                    mEndMin = cursor.getInt(4);

                    String dayOfWeek = cursor.getString(5);

                    setStartAndEndTime();
                    setDayOfWeekData(dayOfWeek);
                }
            }
            // The screen is refreshed once, after all rows are read, and only when the cursor is
            // non-null.
            updateScreen();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void updateViewEnable(boolean isEnable) {
        mStartTimeButton.setEnabled(isEnable);
        mEndTimeButton.setEnabled(isEnable);
        mMonButton.setEnabled(isEnable);
        mTueButton.setEnabled(isEnable);
        mWedButton.setEnabled(isEnable);
        mThuButton.setEnabled(isEnable);
        mFriButton.setEnabled(isEnable);
        mSatButton.setEnabled(isEnable);
        mSunButton.setEnabled(isEnable);
        mCancelButton.setEnabled(isEnable);
        mSaveButton.setEnabled(isEnable);
    }

    /**
     * This is the inverse of setDayOfWeekData. For example, only Monday and Wednesday checked
     * gives "1010000".
     */
    private String getDaysOfWeek() {

        StringBuilder daysOfWeek = new StringBuilder();
        daysOfWeek.append(mMonButton.isChecked() ? "1" : "0");
        daysOfWeek.append(mTueButton.isChecked() ? "1" : "0");
        daysOfWeek.append(mWedButton.isChecked() ? "1" : "0");
        daysOfWeek.append(mThuButton.isChecked() ? "1" : "0");
        daysOfWeek.append(mFriButton.isChecked() ? "1" : "0");
        daysOfWeek.append(mSatButton.isChecked() ? "1" : "0");
        daysOfWeek.append(mSunButton.isChecked() ? "1" : "0");

        return daysOfWeek.toString();
    }

    private void updateScreen() {
        // The flag must be set before updateSwitch so the listener ignores the setChecked call it
        // makes.
        mIsInitialize = true;
        updateSwitch();

        // Editing is allowed only when the schedule is on and no command is pending. This check
        // tests for not WAIT, while updateSwitch tests for NORMAL.
        if(mIsOClockSettingChecked && getOClockStatus() != BandStatus.STATUS.WAIT){
            updateViewEnable(true);
        } else {
            updateViewEnable(false);
        }
    }

    /**
     * Update OClock Setting Switch and ProgressBar
     */
    private void updateSwitch() {
        // The switch is shown and enabled only in NORMAL status; in any other status the progress
        // bar replaces it.
        boolean isActionBarEneabled = getOClockStatus() == BandStatus.STATUS.NORMAL;
        mOClockSettingSwitch.setChecked(mIsOClockSettingChecked);
        mOClockSettingSwitch.setEnabled(isActionBarEneabled);

        if (isActionBarEneabled) {
            mOClockSettingSwitch.setVisibility(View.VISIBLE);
            mOClockActionBarProgress.setVisibility(View.GONE);
        } else {
            mOClockSettingSwitch.setVisibility(View.GONE);
            mOClockActionBarProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The status comes from the shared StatusMachine singleton, keyed by band id. WAIT set by Save
     * or a switch toggle is therefore seen here until something else changes it.
     */
    private BandStatus.STATUS getOClockStatus(){
        return StatusMachine.getInstance(mContext).getBandStatus(mBandId).getOClockSetting();
    }
}
