package com.lge.band;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MenuItem;

import com.lge.band.utils.PixelUtil;
import com.lge.band.utils.SystemConfig;

/**
 * Base of the app's screens: a support FragmentActivity under the platform action bar. Its home
 * button closes the screen, and a change of the clock or time zone calls refreshUI().
 */
public class BandActivity extends FragmentActivity {

    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUI();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(mTimeReceiver, filter);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mTimeReceiver);
        super.onPause();
    }

    /** Redraws what depends on the clock; a screen that shows times overrides it. */
    protected void refreshUI() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The MCC of the network (or SIM) as a number, 0 when there is none. */
    public int getCurrentMcc() {
        String mcc = SystemConfig.getCurrentMcc(this);
        return TextUtils.isEmpty(mcc) ? 0 : Integer.parseInt(mcc);
    }

    public boolean getIsLowDensityModel() {
        return PixelUtil.isLowDensity(this);
    }
}
