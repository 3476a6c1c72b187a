/*
 * Shows and edits a band's effect sound setting: a switch in the action bar turns it on or off,
 * and a single-choice list picks the sound type. The item list comes from the BaseCA that
 * CAadapter picks by the band's MCC and MNC. A CursorLoader reads the band's stored setting row,
 * and onLoadFinished checks the matching row before updateScreen syncs the switch and enables the
 * views. Toggling the switch or pressing Save sends Command.requestSetEffectSound, writes the
 * value through SettingUtils and marks the band's effect sound status WAIT in StatusMachine. That
 * status keeps the controls disabled until a SETTING_REFRESH or SETTING_FAIL broadcast calls
 * updateScreen again.
 */
package com.lge.band.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;

import com.lge.band.BandActivity;
import com.lge.band.R;
import com.lge.band.ca.BaseCA;
import com.lge.band.ca.CAadapter;
import com.lge.band.ca.EffectSoundItem;
import com.lge.band.protocol.Command;
import com.lge.band.protocol.EffectSoundType;
import com.lge.band.provider.info.BandContract;
import com.lge.band.provider.util.BandStatus;
import com.lge.band.provider.util.StatusMachine;
import com.lge.band.utils.DatabaseUtils;

import java.util.ArrayList;

public class EffectSoundSettingActivity extends BandActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    private Context mContext;
    /**
     * Row id of the band, or -1 when the launching intent has no bandId extra, in which case
     * onCreate calls finish().
     */
    private long mBandId;
    private String mBandNumber;
    /**
     * Mobile country and network codes, 0 when absent; CAadapter.get uses them each time to pick
     * the BaseCA that supplies the items, time zone support and time alert types.
     */
    private int mBandMcc;
    private int mBandMnc;

    private ProgressBar mEffectSoundSettingProgress;
    private Switch mEffectSoundSettingSwitch;
    private ListView mListView;
    private Button mCancelButton;
    private Button mSaveButton;
    private View mCommandButtonSection;

    /**
     * Built once by the CA; ListView positions index straight into this list, so the checked
     * position and the list must stay in the same order.
     */
    private ArrayList<EffectSoundItem> mEffectSoundItemList;
    private EffectSoundListAdapter mAdapter;
    /**
     * Last on/off value read from the setting row; it stays on until the loader delivers a row,
     * and a toggle sends its negation.
     */
    private boolean mIsEffectSoundChecked = true;
    /**
     * Set by updateScreen before it sets the switch in code, so the change listener can tell that
     * echo from a user toggle.
     */
    private boolean mIsInitialize = true;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Because && binds tighter than ||, every SETTING_REFRESH updates the screen, while
            // SETTING_FAIL does so only when its settingFailure extra is false or missing.
            if ("com.lge.band.action.SETTING_REFRESH".equals(intent.getAction())
                    || "com.lge.band.action.SETTING_FAIL".equals(intent.getAction())
                    && false == intent.getBooleanExtra("settingFailure", false)) {
                updateScreen();
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        final Intent intent = getIntent();
        mBandId = intent.getLongExtra("bandId", -1);
        mBandNumber = intent.getStringExtra("bandNumber");
        mBandMcc = intent.getIntExtra("bandMcc", 0);
        mBandMnc = intent.getIntExtra("bandMnc", 0);

        if (mBandId == -1) {
            finish();
        }

        setupActionBar();
        setContentView(R.layout.activity_effect_sound_setting);

        setupCommandButton();

        // Must run before the adapter is built, because the adapter keeps a reference to
        // mEffectSoundItemList.
        initializeItemList();

        mAdapter = new EffectSoundListAdapter(EffectSoundSettingActivity.this, R.layout.list_item_single_choice,
                mEffectSoundItemList);
        mListView = (ListView) findViewById(android.R.id.list);
        // Single choice makes getCheckedItemPosition the selected sound type that Save and the
        // switch listener read.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(EffectSoundSettingActivity.this);
        
        // register a broadcast receiver for setting status
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lge.band.action.SETTING_REFRESH");
        filter.addAction("com.lge.band.action.SETTING_FAIL");
        registerReceiver(mReceiver, filter);

        // load settings
        getLoaderManager().initLoader(0, null, this);
    }

    private void initializeItemList() {

        mEffectSoundItemList = new ArrayList<EffectSoundItem>();
        BaseCA ca = CAadapter.get(mBandMcc, mBandMnc);        
        mEffectSoundItemList = ca.initEffectSoundItem();

    }

    private void setupActionBar() {
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View actionbar = inflater.inflate(R.layout.actionbar_switch, null);
        if (null != getActionBar()) {
            getActionBar().setCustomView(actionbar,
                    new ActionBar.LayoutParams(Gravity.END | Gravity.CENTER_VERTICAL));
            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowTitleEnabled(true);
            mEffectSoundSettingProgress = (ProgressBar) actionbar.findViewById(R.id.progress);
            mEffectSoundSettingSwitch = (Switch) actionbar.findViewById(R.id.switchbox);
            // No-op click listener; the request is sent from the checked-change listener below.
            mEffectSoundSettingSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // do nothing
                }
            });

            mEffectSoundSettingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // Matches the setChecked call in updateSwitch: while mIsInitialize is set and
                    // the new state equals the stored value, the flag is cleared and nothing is
                    // sent. Example: the stored value is on and updateSwitch sets on, so the call
                    // is swallowed; a later user flip to off then reaches the else branch.
                    if (mIsInitialize && mIsEffectSoundChecked == isChecked) {
                        mIsInitialize = false;
                    } else {
                        // This requires a checked row. With none checked, the switch is reset and
                        // nothing is sent.
                        if (mListView.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                            updateScreen();
                            return;
                        }
                        final EffectSoundType eType = mEffectSoundItemList.get(
                                mListView.getCheckedItemPosition()).getType();
                        BaseCA ca = CAadapter.get(mBandMcc, mBandMnc);
                        TimeZoneUtil tzUtil = TimeZoneUtil.getInstance();
                        String tzId = tzUtil.getTimeZoneId(mContext, mBandId);
                                               
                        // The time zone dialog replaces the request only when all four hold: the
                        // CA supports time zones, no zone id is stored for the band, the switch is
                        // being turned on, and the checked type is a time alert type. Turning the
                        // switch off always sends.
                        if (ca.isSupprotTimeZone() && (tzId == null || tzId.length() <= 0) && isChecked && ca.isTimeAlertType(eType)) {
                            tzUtil.showSelectTimeZoneDialog(mContext, mBandNumber, mBandId, mBandMcc, mBandMnc, EffectSoundSettingActivity.this);
                        } else {
                            // The value sent is the negation of the stored value rather than
                            // isChecked, so the request follows the last loaded state.
                            Command.requestSetEffectSound(mContext, mBandNumber, !mIsEffectSoundChecked, eType, true);
                            SettingUtils.writeEffectSoundSettingData(mContext, eType.name(), !mIsEffectSoundChecked ? true : false);
                            
                            // WAIT makes updateScreen show the progress bar in place of the switch
                            // and disable the list and buttons until a later broadcast refreshes
                            // with another status.
                            StatusMachine.getInstance(mContext).getBandStatus(mBandId)
                                    .setEffectSound(BandStatus.STATUS.WAIT);
                            
                            updateScreen();
                        }						
                    }
                }
            });
        }
    }

    private void setupCommandButton() {
        mCommandButtonSection = findViewById(R.id.effect_sound_setting_command);
        mCancelButton = (Button) mCommandButtonSection.findViewById(R.id.left_button);
        mCancelButton.setText(R.string.cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        mSaveButton = (Button) mCommandButtonSection.findViewById(R.id.right_button);
        mSaveButton.setText(R.string.save);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With no checked row Save does nothing; that is the case when no stored type
                // matched any item.
                if (mListView.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                    return;
                }
                // Save always requests the sound on, with the checked type, and passes false as
                // the last argument where the switch passes true.
                Command.requestSetEffectSound(mContext, mBandNumber, true, mEffectSoundItemList.get(
                        mListView.getCheckedItemPosition()).getType(), false);
                SettingUtils.writeEffectSoundSettingData(mContext,
                        mEffectSoundItemList.get(mListView.getCheckedItemPosition()).getType().name(), true);

                StatusMachine.getInstance(mContext).getBandStatus(mBandId)
                        .setEffectSound(BandStatus.STATUS.WAIT);
                // Reports success to the caller and closes without waiting for the band's reply.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        getLoaderManager().destroyLoader(0);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Selects this band's setting rows by mimetype; onLoadFinished reads the columns through
        // the DatabaseUtils index constants.
        return new CursorLoader(this, BandContract.Data.CONTENT_URI,
                DatabaseUtils.SETTINGS_PROJECTION,
                "mimetype=? AND band_id=?",
                new String[] { "vnd.lge.cursor.item/setting", Long.toString(mBandId) }, null);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> arg0, final Cursor c) {
        // A null or empty cursor leaves the defaults (on, no row checked) and still refreshes the
        // screen.
        if (c != null && c.moveToFirst()) {
            // The column is read as text; the string 1 means on, and any other number means off.
            mIsEffectSoundChecked = (Integer.parseInt(c.getString(DatabaseUtils.SETTINGS_EFFECT_SOUND_INDEX)) == 1) ? true
                    : false;
            final String effectSoundType = c.getString(DatabaseUtils.SETTINGS_EFFECT_SOUND_TYPE_INDEX);

            if (!TextUtils.isEmpty(effectSoundType)) {
                // The stored type is matched by enum name against the CA items and the first match
                // is checked; with no match, any earlier check stays.
                for (int i = 0; i < mEffectSoundItemList.size(); i++) {
                    if (effectSoundType.equals(mEffectSoundItemList.get(i).getType().name())) {
                        mListView.setItemChecked(i, true);
                        break;
                    }
                }
            }
        }

        updateScreen();
    }

    private void updateScreen() {
        mIsInitialize = true;
        updateSwitch();

        // The list and buttons are usable only when the sound is on and no request is pending; any
        // status other than WAIT enables them here, while the switch itself needs NORMAL.
        if (mIsEffectSoundChecked && getEffectSoundStatus() != BandStatus.STATUS.WAIT) {
            updateViewEnable(true);
        } else {
            updateViewEnable(false);
        }
    }

    private void updateSwitch() {
        // Only NORMAL shows and enables the switch; any other status shows the progress bar in its
        // place.
        final boolean isEnabled = getEffectSoundStatus() == BandStatus.STATUS.NORMAL;
        mEffectSoundSettingSwitch.setChecked(mIsEffectSoundChecked);
        mEffectSoundSettingSwitch.setEnabled(isEnabled);
        if (isEnabled) {
            mEffectSoundSettingSwitch.setVisibility(View.VISIBLE);
            mEffectSoundSettingProgress.setVisibility(View.GONE);
        } else {
            mEffectSoundSettingSwitch.setVisibility(View.GONE);
            mEffectSoundSettingProgress.setVisibility(View.VISIBLE);
        }
    }

    private void updateViewEnable(final boolean isEnabled) {
        mListView.setEnabled(isEnabled);
        mCancelButton.setEnabled(isEnabled);
        mSaveButton.setEnabled(isEnabled);

        // The row views also get the flag, through the adapter.
        mAdapter.setEnabled(isEnabled);
    }

    private BandStatus.STATUS getEffectSoundStatus() {
        return StatusMachine.getInstance(mContext).getBandStatus(mBandId).getEffectSound();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // do nothing. 
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {    	
    	// Selecting a row sends nothing; it only opens the time zone dialog for a time alert type
    	// on a time-zone CA when no zone is stored. The choice is sent by Save.
    	EffectSoundType eType = mAdapter.getItem(position).getType();
    	 BaseCA ca = CAadapter.get(mBandMcc, mBandMnc);
    	 TimeZoneUtil tzUtil = TimeZoneUtil.getInstance();
    	 String tzId = tzUtil.getTimeZoneId(mContext, mBandId);
    	
    	 if (ca.isSupprotTimeZone() && (tzId == null || tzId.length() <= 0) && ca.isTimeAlertType(eType)){
    		 tzUtil.showSelectTimeZoneDialog(mContext, mBandNumber, mBandId, mBandMcc, mBandMnc, this);
    	 }
    }

    private class EffectSoundListAdapter extends ArrayAdapter<EffectSoundItem> {
        /**
         * Same list object as mEffectSoundItemList, so getCount and getItem read the activity's
         * items directly.
         */
        private ArrayList<EffectSoundItem> mItemList;
        private boolean mEnabled = true;

        public EffectSoundListAdapter(Context context, int layoutResourceId, ArrayList<EffectSoundItem> itemList) {
            super(context, layoutResourceId, itemList);
            mItemList = itemList;
        }

        @Override
        public int getCount() {
            return mItemList.size();
        }

        @Override
        public EffectSoundItem getItem(int position) {
            return mItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base ArrayAdapter inflates list_item_single_choice, which this cast requires to
            // be a CheckedTextView; its text is then replaced by the item's string resource.
            CheckedTextView rowView = (CheckedTextView) super.getView(position, convertView, parent);
            rowView.setText(mItemList.get(position).getResStringId());
            rowView.setEnabled(mEnabled);
            return rowView;
        }

        public void setEnabled(boolean enabled) {
            mEnabled = enabled;
            // notifyDataSetChanged makes getView run again, so every visible row picks up the new
            // enabled state.
            notifyDataSetChanged();
        }
    }

}
