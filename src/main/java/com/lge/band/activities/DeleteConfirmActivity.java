package com.lge.band.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lge.band.BandActivity;
import com.lge.band.R;
import com.lge.band.utils.DeleteBandTask;

/**
 * Opened by BandDeleteReceiver when the band confirmed a delete after the wait had ended, so the
 * band's data is still on the phone. OK deletes it here too and goes to the main screen.
 */
public class DeleteConfirmActivity extends BandActivity {
    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final long bandId = getIntent().getLongExtra("bandId", -1);
        mDialog = new AlertDialog.Builder(this)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.note)
                .setMessage(R.string.remove_late_complete)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteBandTask(DeleteConfirmActivity.this, bandId, true, true).execute();
                    }
                })
                .create();
        mDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
