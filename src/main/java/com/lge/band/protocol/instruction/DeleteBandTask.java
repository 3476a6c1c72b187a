/*
 * Deletes one band record through the content resolver off the main thread, then shows a removed
 * or failed toast depending on whether any row went away.
 */
package com.lge.band.protocol.instruction;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.lge.band.R;
import com.lge.band.provider.info.BandContract;
import com.lge.band.utils.ToastHeler;

class DeleteBandTask extends AsyncTask<Void, Void, Boolean> {
	private Context mContext;
	private long mBandId;

	public DeleteBandTask(Context context, long bandId) {
		mContext = context;
		mBandId = bandId;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Uri uri;
		int ret;

		// Appending the id as a path segment targets one row, e.g. id 42 gives CONTENT_URI/42.
		uri = Uri.withAppendedPath(BandContract.Bands.CONTENT_URI, Long.toString(mBandId));
		ret = mContext.getContentResolver().delete(uri, null, null);

		// Zero deleted rows, such as for an unknown id, counts as failure.
		if (ret == 0) {
			return false;
		}

		return true;
	}

	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			ToastHeler.showToast(mContext, mContext.getResources().getString(R.string.removed));
		} else {
			ToastHeler.showToast(mContext, mContext.getResources().getString(R.string.failed));
		}
	}
}
