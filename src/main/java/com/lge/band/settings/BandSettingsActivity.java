/*
 * Hosts the settings screen for one band, taken from the launching intent or else from saved
 * state, and offers menu actions to change its register code, open location search, reset it or
 * delete it. Deleting goes through a confirmation dialog, then a spinner while a delete request is
 * sent. A broadcast receiver later reports success, failure or timeout and either closes the
 * screen or offers to delete local data. Reset and code change first read the band's
 * register_code_changed flag from the content provider and start nothing if the row is missing.
 * The mIsDeleteMode flag stops sync or authority broadcasts from closing the screen while a delete
 * is pending.
 */
package com.lge.band.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.lge.band.BandSharedPreference;
import com.lge.band.R;
import com.lge.band.main.BandItem;
import com.lge.band.protocol.Command;
import com.lge.band.protocol.RegisterType;
import com.lge.band.provider.info.BandContract;
import com.lge.band.utils.BandUtils;
import com.lge.band.utils.DeleteBandTask;

/**
 * Shows the settings of a band and the menu items for the tasks
 * which can be performed on it by the user.
 */
public class BandSettingsActivity extends PreferenceActivity {
    /**
     * Request code that lets onActivityResult recognise the reply from BandResetActivity.
     */
    private static final int REQUEST_RESET_ACTIVITY = 5000;

    /**
     * The band whose settings are shown; every menu action and delete step reads its id, name,
     * number or network codes from here.
     */
    private BandItem mBandItemData;

    /**
     * Created lazily on the first delete and set back to null after dismissal, so a later delete
     * builds a fresh dialog.
     */
    private ProgressDialog mDeleteProgress;

    /**
     * True from the moment a delete request is sent until any delete result broadcast arrives;
     * while true, AUTHORITY_CHANGED and START_SETTING_SYNC broadcasts do not finish the activity.
     */
    private boolean mIsDeleteMode = false;

    /**
     * Confirmation dialog for deletion: the Yes button calls deleteBandItem on the enclosing
     * activity, and No only closes the dialog.
     */
    private class DeleteBandDialog extends DialogFragment {
        public static final String TAG = "DeleteBandDialog";

        public DeleteBandDialog() {
            super();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setTitle(R.string.delete_band);
            builder.setMessage(R.string.remove_band_desc);
            builder.setNegativeButton(R.string.no, null);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteBandItem();
                }
            });
            return builder.create();
        }

        /**
         * Dismisses the dialog on pause so it does not outlive the visible screen; the user must
         * reopen it from the menu.
         */
        @Override
        public void onPause() {
            super.onPause();
            dismissDialog();
        }

        private void dismissDialog() {
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        /**
         * A configuration change also closes the dialog rather than rebuilding it.
         */
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            dismissDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent extra takes precedence; saved state is consulted only when the intent carries
        // no band, using the key written in onSaveInstanceState.
        mBandItemData = getIntent().getParcelableExtra("bandItem");
        if (mBandItemData == null && savedInstanceState != null) {
            mBandItemData = savedInstanceState.getParcelable("bandItemData");
        }

        if (getActionBar() != null) {
            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The receiver stays registered until onDestroy, so delete results and sync or authority
        // events are still seen while the activity is paused.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lge.band.action.DELETE_BAND_FAIL");
        filter.addAction("com.lge.band.action.DELETE_BAND_SUCCESS");
        filter.addAction("com.lge.band.action.DELETE_BAND_TIMEOUT");
        filter.addAction("com.lge.band.action.START_SETTING_SYNC");
        filter.addAction("com.lge.band.action.AUTHORITY_CHANGED");
        registerReceiver(mReceiver, filter);

        // The fragment receives the band's id, rank and network codes (MCC/MNC) directly as
        // constructor arguments.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new BandSettingsFragment(mBandItemData.getId(), mBandItemData.getRank(), mBandItemData.getBandMcc(), mBandItemData.getBandMnc()))
                .commit();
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
        unregisterReceiver(mReceiver);
        // Dismisses the spinner if it is still showing so that no dialog stays attached to the
        // destroyed window.
        dismissDeleteProgress();
    }

    @Override
    public void finish() {
        super.finish();
        // Also dismisses the spinner, which covers the success path where the receiver calls
        // finish straight after a delete.
        dismissDeleteProgress();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that onCreate falls back to.
        outState.putParcelable("bandItemData", mBandItemData);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.linki_setting, menu);
        // For bands that BandUtils classes as Korean by MCC/MNC, the reset and location search
        // items are removed from the menu.
        if (BandUtils.isKoreaBand(mBandItemData.getBandMcc(), mBandItemData.getBandMnc())) {
            menu.removeItem(R.id.reset);
            menu.removeItem(R.id.location_search);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation closes this screen and returns false without passing the item to the
            // superclass.
            case android.R.id.home:
                finish();
                return false;
            case R.id.change_register_code:
                startChangeRegisterCode();
                break;
            case R.id.location_search:
                startLocationSearchSettingActivity();
                break;
            case R.id.delete_band:
                new DeleteBandDialog().show(getFragmentManager(), DeleteBandDialog.TAG);
                break;
            case R.id.reset:
                startResetActivity();
                break;
        }
        // Every other item, handled or not, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void startLocationSearchSettingActivity() {
        Intent intent = new Intent(this, LocationSearchSettingActivity.class);
        intent.putExtra("bandId", mBandItemData.getId());
        intent.putExtra("isEnableLocation", mBandItemData.isEnableLocation());
        startActivity(intent);
    }

    /**
     * Reset process start. Starts {@link BandResetActivity} for the band.
     */
    private void startResetActivity() {
        // A value of -1 means the band's row was not found, in which case no reset screen is
        // started.
        int registerCodeChanged = getCodeChanged();
        if (registerCodeChanged != -1) {
            Intent intent = new Intent();
            intent.setClass(this, BandResetActivity.class);
            intent.putExtra("bandId", mBandItemData.getId());
            intent.putExtra("bandNumber", mBandItemData.getPhoneNumber());
            // A stored 1 becomes true; any other value except -1, e.g. 0, becomes false.
            intent.putExtra("registerCodeChanged", (registerCodeChanged == 1) ? true : false);
            startActivityForResult(intent, REQUEST_RESET_ACTIVITY);
        }
    }

    /**
     * Change register code process start. Starts {@link EnterRegisterCodeActivity} for
     * changing register code
     */
    private void startChangeRegisterCode() {
        int registerCodeChanged = getCodeChanged();
        if (registerCodeChanged != -1) {
            Intent intent = new Intent();
            intent.setClass(this, EnterRegisterCodeActivity.class);
            intent.putExtra("bandName", mBandItemData.getName());
            intent.putExtra("bandNumber", mBandItemData.getPhoneNumber());
            intent.putExtra("registerCodeChanged", (registerCodeChanged == 1) ? true : false);
            startActivity(intent);
        }
    }

    /**
     * Queries the register_code_changed column for this band's _id and returns the stored int, or
     * -1 when the cursor is null or has no row; the cursor is closed whenever it is non-null.
     */
    private int getCodeChanged() {
        int registerCodeChanged = -1;
        final String where = "_id=?";
        final Cursor cursor = getContentResolver().query(BandContract.Bands.CONTENT_URI, new String[] {
                "register_code_changed"
        }, where, new String[] {
                Long.toString(mBandItemData.getId())
        }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                registerCodeChanged = cursor.getInt(0);
            }
            cursor.close();
        }
        return registerCodeChanged;
    }

    /**
     * Starts to delete (remove) the Band: shows the progress and sends
     * the delete request for the band.
     */
    private void deleteBandItem() {
        // Set before sending so that a sync or authority broadcast arriving during the request
        // cannot close the screen.
        mIsDeleteMode = true;
        if (mDeleteProgress == null) {
            setupDeleteProgress();
        }
        mDeleteProgress.show();
        // Sends a primary-register request of type DELETE for the band's number and name; the
        // outcome arrives later as one of the DELETE_BAND_* broadcasts.
        Command.requestRegisterPrimary(this, mBandItemData.getPhoneNumber(), mBandItemData.getName(), "0", RegisterType.DELETE, null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_RESET_ACTIVITY:
                // A successful reset leads to local deletion with isReset true; a cancelled reset
                // does nothing.
                if (resultCode == RESULT_OK) {
                    startDeleteTask(true);
                }
                break;
            default:
                break;
        }
    }

    private void setupDeleteProgress() {
        mDeleteProgress = new ProgressDialog(this);
        mDeleteProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDeleteProgress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_medium_holo));
        mDeleteProgress.setMessage(getString(R.string.removing));
        // Not cancelable, so the user cannot dismiss it while waiting for the delete result.
        mDeleteProgress.setCancelable(false);
    }

    private void dismissDeleteProgress() {
        // The field is nulled only when the dialog was showing; a dialog that exists but is hidden
        // is kept for reuse.
        if (mDeleteProgress != null && mDeleteProgress.isShowing()) {
            mDeleteProgress.dismiss();
            mDeleteProgress = null;
        }
    }

    private void startDeleteTask(boolean isReset) {
        // Passes isReset through: true after a completed reset, false when the user chooses to
        // delete data after a timeout.
        new DeleteBandTask(this, mBandItemData.getId(), true, false, isReset).execute();
        // Clears the stored authority-change marker if it belongs to this band.
        initializeAuthorityChanged();
    }

    private void initializeAuthorityChanged() {
        SharedPreferences prefs = BandSharedPreference.get(this);
        boolean isChanged = prefs.getBoolean("isAuthorityChanged", false);
        String bandName = prefs.getString("authorityBandName", "");
        // The marker is cleared only when it is set and its stored band name equals this band's
        // name; otherwise both preferences are left as they are.
        if (isChanged && bandName.equals(mBandItemData.getName())) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("isAuthorityChanged", false);
            edit.putString("authorityBandName", "");
            edit.apply();
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // These two actions close the screen unless a delete is in progress.
            if ("com.lge.band.action.AUTHORITY_CHANGED".equals(intent.getAction())
                    || "com.lge.band.action.START_SETTING_SYNC".equals(intent.getAction())) {
                if (!mIsDeleteMode) {
                    finish();
                }
            } else {
                // Every delete result ends delete mode, whatever its outcome.
                mIsDeleteMode = false;
                if ("com.lge.band.action.DELETE_BAND_FAIL".equals(intent.getAction())) {
                    dismissDeleteProgress();
                } else if ("com.lge.band.action.DELETE_BAND_SUCCESS".equals(intent.getAction())) {
                    // When the success broadcast carries lateDelete true, nothing more happens
                    // here: the spinner stays and the activity remains open.
                    boolean isLateDelete = intent.getBooleanExtra("lateDelete", false);
                    if (!isLateDelete) {
                        initializeAuthorityChanged();
                        finish();
                    }
                } else if ("com.lge.band.action.DELETE_BAND_TIMEOUT".equals(intent.getAction())) {
                    // On timeout the user can cancel, or choose to delete local data, which runs
                    // DeleteBandTask without the reset flag.
                    dismissDeleteProgress();
                    new AlertDialog.Builder(BandSettingsActivity.this)
                            .setIconAttribute(android.R.attr.alertDialogIcon)
                            .setTitle(R.string.cannot_remove)
                            .setMessage(R.string.cannot_remove_desc)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.delete_data, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startDeleteTask(false);
                                }
                            }).show();
                }
            }
        }
    };
}
