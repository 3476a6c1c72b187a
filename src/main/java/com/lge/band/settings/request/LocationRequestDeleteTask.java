/*
 * Deletes the checked request rows in the background while a non-cancellable progress dialog
 * shows. It then reports the outcome with a toast and finishes the calling activity. Each id is
 * deleted through its own content URI.
 */
package com.lge.band.settings.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lge.band.R;
import com.lge.band.provider.info.BandContract;
import com.lge.band.utils.BandUtils;

import java.util.Iterator;
import java.util.LinkedHashSet;

public class LocationRequestDeleteTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "LocationRequestDeleteTask";
    private Activity mActivity;
    private ProgressDialog mProgress;
    LinkedHashSet<Long> mCheckedItems;

    /**
     * checkedItems is used directly and is emptied as rows are deleted.
     */
    public LocationRequestDeleteTask(Activity activity, LinkedHashSet<Long> checkedItems) {
        super();
        mActivity = activity;
        mCheckedItems = checkedItems;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            mProgress = new ProgressDialog(mActivity);
            mProgress.setMessage(mActivity.getString(R.string.deleting));
            mProgress.setCancelable(false);
            mProgress.show();
        } catch (Exception e) {
            Log.e(TAG, "DeleteTask has a problem.");
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = true;
        // Stops at the first id whose delete removes no row and returns false, leaving the later
        // ids in the set. An empty set returns true.
        Iterator<Long> iter = mCheckedItems.iterator();
        while (iter.hasNext()) {
            long alarmId = iter.next();
            Uri delUri = ContentUris.withAppendedId(BandContract.Data.CONTENT_URI, alarmId);
            // The id is removed before the delete, so even a failed id leaves the set.
            iter.remove();
            int deleteCount = mActivity.getContentResolver().delete(delUri, null, null);
            if (deleteCount == 0) {
                result = false;
                break;
            } else {
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mProgress.dismiss();
        if (result) {
            BandUtils.showToast(mActivity, R.string.deleted, Toast.LENGTH_SHORT);
        } else {
            BandUtils.showToast(mActivity, R.string.failed, Toast.LENGTH_SHORT);
        }
        // The activity is finished after success and after failure alike.
        mActivity.finish();
    }

}
