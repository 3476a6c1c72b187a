/*
 * Deletes one band row through the content provider on a background thread while a non-cancelable
 * progress dialog is shown. onPreExecute shows the dialog, doInBackground deletes the row
 * addressed by the band id, and onPostExecute dismisses the dialog, shows a success, reset or
 * failure toast, optionally opens the main screen, and finishes the hosting Activity when asked.
 * The constructor flags only change what happens after the delete.
 */
package com.lge.band.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lge.band.R;
import com.lge.band.provider.info.BandContract;

public class DeleteBandTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "DeleteBandTask";

    private Context mContext;
    private long mBandId;
    private ProgressDialog mProgress;
    private boolean mNeedFinish;
    private boolean mGoToMain;
    private boolean mIsReset;

    public DeleteBandTask(Context activity, long bandId) {
        this(activity, bandId, false);
    }

    public DeleteBandTask(Context activity, long bandId, boolean needFinish) {
        this(activity, bandId, needFinish, false);
    }

    public DeleteBandTask(Context activity, long bandId, boolean needFinish, boolean goToMain) {
        this(activity, bandId, needFinish, goToMain, false);
    }

    /**
     * The context is used for the dialog, toasts, starting an activity and finishing, so it is
     * expected to be an Activity; finishing is skipped when it is not.
     */
    public DeleteBandTask(Context activity, long bandId, boolean needFinish, boolean goToMain, boolean isReset) {
        mContext = activity;
        mBandId = bandId;
        mNeedFinish = needFinish;
        mGoToMain = goToMain;
        mIsReset = isReset;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Failure to build or show the dialog is caught and logged so the task still runs.
        try {
            mProgress = new ProgressDialog(mContext);
            mProgress.setMessage(mContext.getString(R.string.deleting));
            mProgress.setCancelable(false);
            mProgress.show();
        } catch(Exception e) {
            Log.e(TAG, "DeleteTask has a problem.");
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // The band id is appended as the last path segment of the bands URI, so the delete targets
        // that single row and needs no selection.
        Uri uri = Uri.withAppendedPath(BandContract.Bands.CONTENT_URI, Long.toString(mBandId));

        int count = mContext.getContentResolver().delete(uri, null, null);
        // Any nonzero count counts as success; zero rows deleted is reported as failure.
        return count == 0 ? false : true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mProgress.dismiss();
        if(result) {
            if(mIsReset) {
                BandUtils.showToast(mContext, mContext.getResources().getString(R.string.reset_complete),
                        Toast.LENGTH_SHORT);
            } else {
                BandUtils.showToast(mContext, mContext.getResources().getString(R.string.removed),
                        Toast.LENGTH_SHORT);
            }

            // Opening the main screen forces the current Activity to finish even if needFinish was
            // false.
            if(mGoToMain) {
                Intent intent = new Intent("com.lge.band.action.BAND_MAIN");
                mContext.startActivity(intent);
                mNeedFinish = true;
            }
        } else {
            BandUtils.showToast(mContext, mContext.getResources().getString(R.string.failed),
                    Toast.LENGTH_SHORT);
        }

        if(mNeedFinish && mContext instanceof Activity) {
            ((Activity)mContext).finish();
        }
    }
}
