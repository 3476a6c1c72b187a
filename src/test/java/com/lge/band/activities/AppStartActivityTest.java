package com.lge.band.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.lge.band.BandSharedPreference;
import com.lge.band.main.BandMainActivity;
import com.lge.band.main.BandMainActivityTest;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.provider.info.BandContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** J1: the launcher's splash prunes old data and hands on to AppStartActivity, which routes. */
@RunWith(RobolectricTestRunner.class)
public class AppStartActivityTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    private String route() {
        AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class).create().get();
        assertTrue(start.isFinishing());
        Intent next = shadowOf(start).getNextStartedActivity();
        return next.getComponent().getClassName()
                + (next.getBooleanExtra("isInitialGuide", false) ? " initial" : "");
    }

    @Test
    public void launcherPrunesTwoDayOldLogsThenOpensTheTerms() throws Exception {
        BandMainActivityTest.freshApp();
        DatabaseHelper.insertOrUpdateBand(mApp, "01012345678", "Mina", "PRIMARY", true, true, 450, 5, 1, "0",
                false, "123456", "0");
        long now = System.currentTimeMillis();
        DatabaseHelper.insertLocationRequestLog(mApp, "01012345678", "1", true,
                String.valueOf(now - TimeUnit.DAYS.toMillis(3)), 0, "1", "");
        DatabaseHelper.insertLocationRequestLog(mApp, "01012345678", "1", true, String.valueOf(now), 0, "2", "");

        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);

        Cursor logs = mApp.getContentResolver().query(BandContract.LocationRequestLog.CONTENT_URI, null, null,
                null, null);
        assertEquals(1, logs.getCount());
        logs.close();
        assertEquals(AppStartActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        assertEquals(EulaActivity.class.getName(), route());
    }

    @Test
    public void acceptedTermsOpenTheIntroductionOnTheFirstRunElseTheMainScreen() {
        BandSharedPreference.get(mApp).edit().putBoolean("eula_agreed", true).commit();
        assertEquals(EulaActivity.class.getName(), route());
        BandSharedPreference.get(mApp).edit().putBoolean("usage_agreed", true).commit();
        assertEquals(IntroductionActivity.class.getName() + " initial", route());
        BandSharedPreference.get(mApp).edit().putBoolean("isFirst", false).commit();
        assertEquals(BandMainActivity.class.getName(), route());
    }
}
