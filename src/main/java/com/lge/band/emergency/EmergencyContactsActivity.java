/*
 * Shows four emergency contact slots for one band, named by the band id, number and name in the
 * launching intent, and lets the user rename, renumber or delete each slot. A CursorLoader reads
 * the band's contact rows, and each load clears all four list items, fills the slot given by each
 * row's guest id, then redraws texts and enable states. Edits and deletes go through onSaveClick,
 * which marks the slot WAIT in the band's status, sends a register request and saves that request
 * to preferences so it can be resent. A broadcast receiver turns register results into fresh
 * enable states and retry, fail or duplicate dialogs. The slot index 0 to 3 is both each view's
 * tag and the index into mItemList.
 */
package com.lge.band.emergency;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lge.band.BandActivity;
import com.lge.band.BandSharedPreference;
import com.lge.band.R;
import com.lge.band.protocol.Command;
import com.lge.band.protocol.RegisterFailType;
import com.lge.band.provider.info.BandContract;
import com.lge.band.provider.util.BandStatus;
import com.lge.band.provider.util.StatusMachine;
import com.lge.band.utils.CLog;
import com.lge.band.utils.DatabaseUtils;
import com.lge.band.widget.ImageProgressView;

import java.util.ArrayList;

/**
 * Emergency Contacts setting activity.<br>
 * This activity displays emergency contacts list setting (up to four people).
 */
public class EmergencyContactsActivity extends BandActivity implements InputNumberDialog.OnSaveClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Bundle key under which mItemList survives activity recreation.
     */
    private static final String STATE_EMERGENCY_CONTACT_LIST_ITEM = "emergencyContactListItem";

    /**
     * Must hold exactly four items: refreshView and updateViewEnable read indexes 0 to 3 with no
     * bounds check, and view tags index straight into it.
     */
    private ArrayList<EmergencyContactListItem> mItemList;
    private ImageProgressView mCloseButton1;

    private ImageProgressView mCloseButton2;

    private ImageProgressView mCloseButton3;

    private ImageProgressView mCloseButton4;

    private TextView mContactsName1;

    private TextView mContactsName2;

    private TextView mContactsName3;

    private TextView mContactsName4;

    private TextView mContactPhoneNumber1;

    private TextView mContactPhoneNumber2;

    private TextView mContactPhoneNumber3;

    private TextView mContactPhoneNumber4;

    /**
     * -1 when the launching intent has no "bandId" extra.
     */
    private long mBandId;

    private String mBandNumber;

    private String mBandName;

    /**
     * Non-null only while a retry dialog exists; dismissRetryDialog nulls it, so calling that
     * method twice is harmless.
     */
    private AlertDialog mRetryDialog;

    /**
     * Fetched once in onCreate from StatusMachine; its per-slot statuses decide which slots are
     * editable, and onSaveClick writes WAIT into it.
     */
    private BandStatus mBandStatus;

    /**
     * Receives guest registration results.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Enable states are recomputed for both success and failure, since the pending slot's
            // status may have left WAIT.
            updateViewEnable();
            if ("com.lge.band.action.REGI_GUEST_SUCCESS".equals(intent.getAction())) {
                dismissRetryDialog();
            } else if ("com.lge.band.action.REGI_GUEST_FAIL".equals(intent.getAction())) {
                dismissRetryDialog();
                // true selects the retry/fail path; false or absent selects the duplicate-contact
                // path below.
                boolean isFirstFail = intent.getBooleanExtra("guestFailure",
                        false);
                if (isFirstFail) {
                    // The slot of the last request, as written by saveRequestInfo; -1 if none was
                    // saved.
                    int order = BandSharedPreference.get(EmergencyContactsActivity.this).getInt(
                            "guestOrder", -1);
                    // Allows one retry per failure run: first failure with the flag unset shows
                    // the retry dialog, whose Retry button resends and sets the flag; a second
                    // failure finds the flag set, clears it and shows the final fail dialog.
                    boolean retry = StatusMachine.getInstance(EmergencyContactsActivity.this)
                            .getBandStatus(mBandId).isRetryEmergencyContact(order);
                    if (!retry) {
                        showRetryDialog();
                    } else {
                        StatusMachine.getInstance(EmergencyContactsActivity.this)
                                .getBandStatus(mBandId).setRetryEmergencyContact(order, false);
                        showFailDialog();
                    }
                } else {
                    // If already same emergency contact registered.
                    String guestNumber = intent.getStringExtra("guestNumber");
                    RegisterFailType failType = (RegisterFailType) intent
                            .getSerializableExtra("guestFailType");
                    // With no number in the extra, no dialog is shown at all.
                    if (!TextUtils.isEmpty(guestNumber)) {
                        // Primary wording is the default, so any fail type other than
                        // DUPLICATE_SECONDARY_GUEST and GENERAL also uses it; GENERAL returns
                        // without a dialog.
                        int descriptionResId = R.string.duplicate_guest_desc_primary;
                        if (failType == RegisterFailType.DUPLICATE_SECONDARY_GUEST) {
                            descriptionResId = R.string.duplicate_guest_desc_secondary;
                        } else if (failType == RegisterFailType.GENERAL) {
                            CLog.d("GENERAL FAIL... WTF..");
                            return;
                        }
                        // Not kept in a field, so dismissRetryDialog never closes this dialog.
                        new AlertDialog.Builder(EmergencyContactsActivity.this)
                                .setTitle(R.string.duplicate_guest)
                                .setMessage(
                                        getString(descriptionResId,
                                                PhoneNumberUtils.formatNumber(guestNumber)))
                                .setCancelable(false)
                                .setPositiveButton(R.string.ok, null).create().show();
                    }
                }
            }
        }
    };

    private View.OnClickListener mNameTextViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The tag is the slot index 0 to 3 given in setTagForView.
            int order = (Integer) v.getTag();
            // -1 for a slot with no stored row, as reset by initList and
            // initializeNameAndPhoneNumber.
            long dataId = mItemList.get(order).getDataId();
            String emergencyContactsName = mItemList.get(order).getName();
            /* For changing the name in emergency contact setting. */
            new InputEmergencyNameDialog(mBandId, emergencyContactsName, dataId, order)
                    .show(getFragmentManager());

        }

    };

    private View.OnClickListener mNumberTextViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int order = (Integer) v.getTag();

            // The activity is passed as the save listener, so a confirmed entry comes back through
            // onSaveClick.
            new InputNumberDialog(mItemList.get(order), mBandNumber, order,
                    EmergencyContactsActivity.this).show(getFragmentManager());
        }

    };

    private View.OnClickListener mCloseButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int order = (Integer) v.getTag();
            // Deletion only happens after the user confirms in this dialog.
            showDeleteDialog(order);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_emergency_contacts);

        Intent intent = getIntent();
        mBandId = intent.getLongExtra("bandId", -1);
        mBandNumber = intent.getStringExtra("bandNumber");
        mBandName = intent.getStringExtra("bandName");

        // Needed before the loader finishes, because onLoadFinished calls updateViewEnable, which
        // reads it.
        mBandStatus = StatusMachine.getInstance(this).getBandStatus(mBandId);

        // Views are bound before the list and loader exist, since onLoadFinished writes to them.
        setupView();
        // A restored list keeps its items until the next load, which clears and refills them from
        // the database anyway.
        if (savedInstanceState != null) {
            mItemList = savedInstanceState
                    .getParcelableArrayList(STATE_EMERGENCY_CONTACT_LIST_ITEM);
        } else {
            initList();
        }

        // Loader id 0 matches the destroyLoader(0) call in onDestroy; its first result triggers
        // refreshView, so mItemList must already be set here.
        getLoaderManager().initLoader(0, null, this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lge.band.action.REGI_GUEST_SUCCESS");
        intentFilter.addAction("com.lge.band.action.REGI_GUEST_FAIL");
        // Registered here and unregistered in onDestroy, so results still arrive while the
        // activity is paused or stopped.
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * VIEW setup
     */
    private void setupView() {
        mContactsName1 = (TextView) findViewById(R.id.emergency_contact_name1);
        mContactsName2 = (TextView) findViewById(R.id.emergency_contact_name2);
        mContactsName3 = (TextView) findViewById(R.id.emergency_contact_name3);
        mContactsName4 = (TextView) findViewById(R.id.emergency_contact_name4);
        mContactPhoneNumber1 = (TextView) findViewById(R.id.emergency_contact_phone_number1);
        mContactPhoneNumber2 = (TextView) findViewById(R.id.emergency_contact_phone_number2);
        mContactPhoneNumber3 = (TextView) findViewById(R.id.emergency_contact_phone_number3);
        mContactPhoneNumber4 = (TextView) findViewById(R.id.emergency_contact_phone_number4);
        mCloseButton1 = (ImageProgressView) findViewById(R.id.emergency_contact_close1);
        mCloseButton2 = (ImageProgressView) findViewById(R.id.emergency_contact_close2);
        mCloseButton3 = (ImageProgressView) findViewById(R.id.emergency_contact_close3);
        mCloseButton4 = (ImageProgressView) findViewById(R.id.emergency_contact_close4);
        setTagForView();
        setNameViewOnClickListener();
        setNumberViewOnClickListener();
        setCloseButtonViewOnClickListener();
    }

    private void setTagForView() {
        // Each row's name, number and close views share one tag, the slot index the click
        // listeners use.
        mContactsName1.setTag(Integer.valueOf(0));
        mContactsName2.setTag(Integer.valueOf(1));
        mContactsName3.setTag(Integer.valueOf(2));
        mContactsName4.setTag(Integer.valueOf(3));
        mContactPhoneNumber1.setTag(Integer.valueOf(0));
        mContactPhoneNumber2.setTag(Integer.valueOf(1));
        mContactPhoneNumber3.setTag(Integer.valueOf(2));
        mContactPhoneNumber4.setTag(Integer.valueOf(3));
        mCloseButton1.setTag(Integer.valueOf(0));
        mCloseButton2.setTag(Integer.valueOf(1));
        mCloseButton3.setTag(Integer.valueOf(2));
        mCloseButton4.setTag(Integer.valueOf(3));
    }

    private void setCloseButtonViewOnClickListener() {
        mCloseButton1.setOnClickListener(mCloseButtonClickListener);
        mCloseButton2.setOnClickListener(mCloseButtonClickListener);
        mCloseButton3.setOnClickListener(mCloseButtonClickListener);
        mCloseButton4.setOnClickListener(mCloseButtonClickListener);
    }

    private void setNameViewOnClickListener() {
        mContactsName1.setOnClickListener(mNameTextViewClickListener);
        mContactsName2.setOnClickListener(mNameTextViewClickListener);
        mContactsName3.setOnClickListener(mNameTextViewClickListener);
        mContactsName4.setOnClickListener(mNameTextViewClickListener);

    }

    private void setNumberViewOnClickListener() {
        mContactPhoneNumber1.setOnClickListener(mNumberTextViewClickListener);
        mContactPhoneNumber2.setOnClickListener(mNumberTextViewClickListener);
        mContactPhoneNumber3.setOnClickListener(mNumberTextViewClickListener);
        mContactPhoneNumber4.setOnClickListener(mNumberTextViewClickListener);
    }

    /**
     * Init list
     */
    private void initList() {
        mItemList = new ArrayList<EmergencyContactListItem>();
        // Empty placeholder for each slot: data id -1, null number and empty name and number
        // texts; the third argument runs 1 to 4 in list order.
        mItemList.add(new EmergencyContactListItem(-1, R.string.guest_phone, 1, null, "", ""));
        mItemList.add(new EmergencyContactListItem(-1, R.string.guest_phone, 2, null, "", ""));
        mItemList.add(new EmergencyContactListItem(-1, R.string.guest_phone, 3, null, "", ""));
        mItemList.add(new EmergencyContactListItem(-1, R.string.guest_phone, 4, null, "", ""));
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
        // Stops loader 0 before the receiver is removed.
        getLoaderManager().destroyLoader(0);
        unregisterReceiver(mReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // Up simply closes this screen; the call still falls through to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps user-visible slot data across configuration changes.
        outState.putParcelableArrayList(STATE_EMERGENCY_CONTACT_LIST_ITEM, mItemList);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects rows of the contact mime type that belong to this band and whose data2 is 3,
        // with no sort order, so slot placement relies on the guest id column alone.
        return new CursorLoader(this, BandContract.Data.CONTENT_URI,
                DatabaseUtils.CONTACT_PROJECTION,
                "mimetype=? AND band_id=? AND data2=?", new String[] {
                        "vnd.lge.cursor.item/contact", Long.toString(mBandId),
                        Integer.toString(3)
                }, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Clearing every slot first makes a slot whose row was deleted show as empty instead of
        // keeping stale data.
        initializeNameAndPhoneNumber();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(DatabaseUtils.CONTACT_ID_INDEX);
                String phoneNumber = cursor.getString(DatabaseUtils.CONTACT_NUMBER_INDEX);
                // Used directly as the mItemList index, so stored guest ids must be 0 to 3.
                int order = cursor.getInt(DatabaseUtils.CONTACT_GUEST_ID_INDEX);
                String name = cursor.getString(DatabaseUtils.CONTACT_NAME_INDEX);
                // If two rows share a guest id, the later one in the cursor wins.
                setGuestItem(id, order, phoneNumber, name);
            }
        }
        // Order matters: updateViewEnable runs after refreshView and can override its close-button
        // enabling when a slot is not NORMAL.
        refreshView();
        updateViewEnable();
    }

    private void refreshView() {
        mContactsName1.setText(mItemList.get(0).getEmergencyContactsName(
                this));
        mContactPhoneNumber1.setText(mItemList.get(0)
                .getEmergencyPhoneNumber(this));
        mCloseButton1.setEnabled(setCloseBtnEnable(mItemList.get(0)
                .getPhoneNumber()));
        mContactsName2.setText(mItemList.get(1).getEmergencyContactsName(
                this));
        mContactPhoneNumber2.setText(mItemList.get(1)
                .getEmergencyPhoneNumber(this));
        mCloseButton2.setEnabled(setCloseBtnEnable(mItemList.get(1)
                .getPhoneNumber()));
        mContactsName3.setText(mItemList.get(2).getEmergencyContactsName(
                this));
        mContactPhoneNumber3.setText(mItemList.get(2)
                .getEmergencyPhoneNumber(this));
        mCloseButton3.setEnabled(setCloseBtnEnable(mItemList.get(2)
                .getPhoneNumber()));
        mContactsName4.setText(mItemList.get(3).getEmergencyContactsName(
                this));
        mContactPhoneNumber4.setText(mItemList.get(3)
                .getEmergencyPhoneNumber(this));
        mCloseButton4.setEnabled(setCloseBtnEnable(mItemList.get(3)
                .getPhoneNumber()));
    }

    /**
     * Confirm a inputed info at list
     * 
     * @param number telephone number
     * @return when inputed data are invalidate return false.
     */
    private boolean setCloseBtnEnable(String number) {

        // True only for a non-null, non-empty number, so an empty slot's close button is disabled.
        boolean inputed = false;
        if (!TextUtils.isEmpty(number))
            inputed = true;

        else
            inputed = false;
        return inputed;
    }

    private void updateViewEnable() {
        // A slot is editable only in NORMAL status; after onSaveClick sets WAIT, its views stay
        // disabled until a later status check finds it NORMAL again.
        boolean isOneEnabled = mBandStatus.getGuestPhoneOne() == BandStatus.STATUS.NORMAL;
        boolean isTwoEnabled = mBandStatus.getGuestPhoneTwo() == BandStatus.STATUS.NORMAL;
        boolean isThreeEnabled = mBandStatus.getGuestPhoneThree() == BandStatus.STATUS.NORMAL;
        boolean isFourEnabled = mBandStatus.getGuestPhoneFour() == BandStatus.STATUS.NORMAL;

        mContactsName1.setEnabled(isOneEnabled);
        mContactPhoneNumber1.setEnabled(isOneEnabled);
        // The close button needs both a NORMAL slot and a stored number; for example, a NORMAL
        // slot with a null number stays disabled.
        mCloseButton1.setEnabled(isOneEnabled ? setCloseBtnEnable(mItemList.get(0)
                .getPhoneNumber()) : false);
        // Visibility follows only the slot status, not whether a number is stored.
        mCloseButton1.setViewVisible(isOneEnabled);

        mContactsName2.setEnabled(isTwoEnabled);
        mContactPhoneNumber2.setEnabled(isTwoEnabled);
        mCloseButton2.setEnabled(isTwoEnabled ? setCloseBtnEnable(mItemList.get(1).getPhoneNumber())
                : false);
        mCloseButton2.setViewVisible(isTwoEnabled);

        mContactsName3.setEnabled(isThreeEnabled);
        mContactPhoneNumber3.setEnabled(isThreeEnabled);
        mCloseButton3
                .setEnabled(isThreeEnabled ? setCloseBtnEnable(mItemList.get(2).getPhoneNumber())
                        : false);
        mCloseButton3.setViewVisible(isThreeEnabled);

        mContactsName4.setEnabled(isFourEnabled);
        mContactPhoneNumber4.setEnabled(isFourEnabled);
        mCloseButton4
                .setEnabled(isFourEnabled ? setCloseBtnEnable(mItemList.get(3).getPhoneNumber())
                        : false);
        mCloseButton4.setViewVisible(isFourEnabled);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void initializeNameAndPhoneNumber() {
        for (EmergencyContactListItem item : mItemList) {
            // Same empty values that initList gives a new item.
            item.setDataId(-1);
            item.setPhoneNumber(null);
            item.setName("");
        }
    }

    /**
     * Set Guest Info at List item
     * 
     * @param dataId The serial number at DB
     * @param order The index of the list item
     * @param phoneNumber The clear telephone number.<br>
     * @param name The list item name.
     */
    private void setGuestItem(long dataId, int order, String phoneNumber, String name) {

        // order comes from the cursor's guest id and must be a valid list index.
        mItemList.get(order).setDataId(dataId);
        mItemList.get(order).setPhoneNumber(phoneNumber);
        mItemList.get(order).setName(name);
    }

    @Override
    public void onSaveClick(String inputNumber, int order, boolean delete) {
        // WAIT is set before updateViewEnable so the slot is disabled before the request goes out.
        mBandStatus.setGuestPhoneStatus(order, BandStatus.STATUS.WAIT);
        updateViewEnable();
        // A delete sends an empty number with delete set to true, as showDeleteDialog does.
        Command.requestRegisterGuest(this, mBandNumber, inputNumber, order, delete);
        // The saved number, slot and delete flag are what the receiver reads for the retry flag
        // and the retry button resends.
        saveRequestInfo(inputNumber, order, delete);

    }

    private void saveRequestInfo(String inputNumber, int order, boolean delete) {
        SharedPreferences prefs = BandSharedPreference.get(this);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("guestPhoneNumber", inputNumber);
        edit.putInt("guestOrder", order);
        edit.putBoolean("isDelete", delete);
        // apply writes in the background; in-memory reads right after see the new values.
        edit.apply();
    }

    private void dismissRetryDialog() {
        if (mRetryDialog != null) {
            if (mRetryDialog.isShowing()) {
                mRetryDialog.dismiss();
            }
            mRetryDialog = null;
        }
    }

    private void showRetryDialog() {
        // Kept in mRetryDialog so a later success or failure broadcast can close it.
        mRetryDialog = new AlertDialog.Builder(this)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.note)
                .setMessage(
                        getString(R.string.settings_incomplete_desc, mBandName,
                                getString(R.string.contacts_to_allow))).setCancelable(false)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences prefs = BandSharedPreference.get(EmergencyContactsActivity.this);
                        String inputNumber = prefs.getString("guestPhoneNumber", "");
                        int order = prefs.getInt("guestOrder", -1);
                        boolean delete = prefs.getBoolean("isDelete", false);
                        // Nothing is resent if no slot was ever saved.
                        if (order != -1) {
                            onSaveClick(inputNumber, order, delete);
                        }
                        // Marks the slot as already retried, so its next failure shows the final
                        // fail dialog instead of another retry.
                        StatusMachine.getInstance(EmergencyContactsActivity.this)
                                .getBandStatus(mBandId).setRetryEmergencyContact(order, true);
                    }
                }).create();
        mRetryDialog.show();
    }

    private void showFailDialog() {
        // Final failure notice; it is not tracked, so nothing closes it but the user's OK.
        new AlertDialog.Builder(this).setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.note)
                .setMessage(
                        getString(R.string.settings_fail_desc, mBandName,
                                getString(R.string.contacts_to_allow))).setCancelable(false)
                .setNegativeButton(R.string.ok, null).create().show();
    }

    private void showDeleteDialog(final int order) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_guest_desc)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion reuses the normal save path with an empty number and the delete
                        // flag set.
                        onSaveClick("", order, true);
                    }
                }).create().show();
    }
}
