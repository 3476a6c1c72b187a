/*
 * Splash screen that shows the protocol update value unless BandApplication.sProtocolInfo is -1.
 * It then runs DeletePastLocation off the main thread to delete location rows and location request
 * log rows older than a two-day cutoff. Only when the deletions finish does onPostExecute schedule
 * SplashHandler 1.5 seconds later. SplashHandler starts AppStartActivity and finishes this screen,
 * so the splash stays up until the cleanup ends.
 */
package com.lge.band.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.View;
import android.widget.TextView;

import com.lge.band.BandActivity;
import com.lge.band.BandApplication;
import com.lge.band.R;
import com.lge.band.provider.info.BandContract;
import com.lge.band.utils.BandUtils;

public class WelcomeActivity extends BandActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		showProtocolInfo();

		new DeletePastLocation(this).execute();

	}

	private void showProtocolInfo() {
		int protocolUpdateDate = BandApplication.sProtocolInfo;
		TextView protocolView = (TextView) findViewById(R.id.protocol_version);
		// -1 means there is no value to show, so the view is removed from the layout rather than
		// left blank.
		if (protocolUpdateDate == -1) {
			protocolView.setVisibility(View.GONE);
		} else {
			protocolView.setText("Protocol last update : " + protocolUpdateDate);
		}
	}

	public class DeletePastLocation extends AsyncTask<Void, Void, Boolean> {
		private static final String TAG = "DeletePastLocation";
		private Context mContext;

		public DeletePastLocation(Context context) {
			mContext = context;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Both tables use the same cutoff but filter on different columns. For a cutoff of
			// 1000, the two selections are "measure_time<1000" and "timestamp<1000".
			long time = BandUtils.getDayValue(BandUtils.AGO.TWO_DAYS);

			String locationSelection = "measure_time"
					+ "<" + String.valueOf(time);
			String locationRequestLogSelection = "timestamp"
					+ "<" + String.valueOf(time);

			// The cutoff is built into the selection string, so no selection arguments are passed.
			int count = mContext.getContentResolver().delete(
					BandContract.Locations.CONTENT_URI, locationSelection, null);
			if (count != 0) {
				Log.i(TAG, "Locations are deleted. Count :" + count);
			}

			count = mContext.getContentResolver().delete(
					BandContract.LocationRequestLog.CONTENT_URI,
					locationRequestLogSelection, null);
			if (count != 0) {
				Log.i(TAG, "Location search logs are deleted. Count :" + count);
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The Handler is created in onPostExecute, which runs on the main thread, so
			// SplashHandler also runs there.
			Handler mHandler = new Handler();
			mHandler.postDelayed(new SplashHandler(), 1500);
		}
	}

	class SplashHandler implements Runnable {
		@Override
		public void run() {

			Intent i = new Intent(WelcomeActivity.this, AppStartActivity.class);
			startActivity(i);
			WelcomeActivity.this.finish();
		}
	}
}
