/*
 * Shows a non-cancelable alert saying that a second number was added for a band, using the
 * "bandName" and "secondNumber" intent extras. onCreate reads and formats the number, then builds
 * and shows the dialog at once. The single button finishes the activity, and onDestroy dismisses
 * the dialog so it does not outlive the activity.
 */
package com.lge.band.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;

import com.lge.band.BandActivity;
import com.lge.band.R;
import com.lge.band.utils.SystemConfig;

public class SecondAddedDialogActivity extends BandActivity {
    private String mBandName;
    private String mSecondNumber;
    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        mBandName = it.getStringExtra("bandName");
        mSecondNumber = it.getStringExtra("secondNumber");
        // The raw extra is replaced by its formatted form, so the message shows the formatted
        // number.
        mSecondNumber = PhoneNumberUtils.formatNumber(mSecondNumber);
        showSecondAddedDialog();
    }

    private void showSecondAddedDialog() {
        mDialog = new AlertDialog.Builder(this)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.note)
                .setMessage(getDialogText(mSecondNumber, mBandName))
                .setCancelable(false)
                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog cannot be cancelled, so this button is the only way the user
                        // closes the screen.
                        finish();
                    }
                })
                .create();
        mDialog.show();
    }

    /**
     * Fills the shared caretaker string with the number and band name as format arguments. When
     * SystemConfig reports no Korea SIM, a second line about call forwarding is added after a
     * newline.
     */
    private String getDialogText(String secondNumber, String bandName) {
        StringBuilder sb = new StringBuilder();
        // append common first text
        sb.append(getString(R.string.caretaker_second_added, secondNumber,
                bandName));

        if (!SystemConfig.isKoreaSim(this)) {
            sb.append("\n");
            sb.append(getString(R.string.caretaker_second_added_call_forward));
        }
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field after dismiss keeps a second onDestroy pass from touching a dialog
        // that is already gone.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

}
