/*
 * Robolectric tests of app start-up, in two parts. One seeds a band with location-log and location
 * rows, ages one row in each table, runs the manifest's launcher activity and checks that the aged
 * rows are gone before control passes to AppStartActivity. The other sets preference flags one at
 * a time and reads where AppStartActivity sends the user. route() builds AppStartActivity,
 * requires it to be finishing and reduces the intent it started to a single comparable string.
 */
package com.lge.band.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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

/** The launcher's splash prunes old data and hands on to AppStartActivity, which routes. */
@RunWith(RobolectricTestRunner.class)
public class AppStartActivityTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Only create() runs, so the routing has to happen in onCreate. The suffix lets one string
     * check both the target and the isInitialGuide extra, e.g. "...IntroductionActivity initial".
     */
    private String route() {
        AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class).create().get();
        assertTrue(start.isFinishing());
        Intent next = shadowOf(start).getNextStartedActivity();
        return next.getComponent().getClassName()
                + (next.getBooleanExtra("isInitialGuide", false) ? " initial" : "");
    }

    @Test
    public void launcherPrunesTwoDayOldLogsAndFixesThenOpensTheTerms() throws Exception {
        BandMainActivityTest.freshApp();
        DatabaseHelper.insertOrUpdateBand(mApp, "01012345678", "Mina", "PRIMARY", true, true, 450, 5, 1, "0",
                false, "123456", "0");
        String now = String.valueOf(System.currentTimeMillis());
        // Each table gets one "old" and one "new" row, told apart only by the address column that
        // the later update and query use.
        for (String row : new String[] {"old", "new"}) {
            DatabaseHelper.insertLocationRequestLog(mApp, "01012345678", "1", true, now, 0, "1", row);
            DatabaseHelper.insertLocation(mApp, "01012345678", "37.5", "127.0", now, row, "", "1", "2", 0);
        }
        // Every insert prunes, so the old rows are aged after the inserts: only the splash can remove them.
        ContentValues aged = new ContentValues();
        // Three days back lies past the two-day age in the test's name, while the "new" rows keep
        // the current time.
        aged.put("timestamp", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3));
        mApp.getContentResolver().update(BandContract.LocationRequestLog.CONTENT_URI, aged, "address=?",
                new String[] {"old"});
        aged.clear();
        aged.put("measure_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3));
        mApp.getContentResolver().update(BandContract.Locations.CONTENT_URI, aged, "address=?", new String[] {"old"});

        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // Advancing the looper 1.5 s lets the splash's delayed work run, including the start of
        // AppStartActivity.
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);

        // The query has no selection, so a count of one with address "new" shows the old row was
        // deleted and the new one kept.
        for (Uri table : new Uri[] {BandContract.LocationRequestLog.CONTENT_URI, BandContract.Locations.CONTENT_URI}) {
            Cursor left = mApp.getContentResolver().query(table, new String[] {"address"}, null, null, null);
            assertTrue(left.moveToFirst());
            assertEquals("new", left.getString(0));
            assertEquals(1, left.getCount());
            left.close();
        }
        assertEquals(AppStartActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        assertEquals(EulaActivity.class.getName(), route());
    }

    @Test
    public void acceptedTermsOpenTheIntroductionOnTheFirstRunElseTheMainScreen() {
        // Preferences persist between route() calls, so the flags accumulate. Terms alone still
        // lead to the EULA, both agreements lead to the introduction as the initial guide, and
        // isFirst false leads to the main screen.
        BandSharedPreference.get(mApp).edit().putBoolean("eula_agreed", true).commit();
        assertEquals(EulaActivity.class.getName(), route());
        BandSharedPreference.get(mApp).edit().putBoolean("usage_agreed", true).commit();
        assertEquals(IntroductionActivity.class.getName() + " initial", route());
        BandSharedPreference.get(mApp).edit().putBoolean("isFirst", false).commit();
        assertEquals(BandMainActivity.class.getName(), route());
    }
}
