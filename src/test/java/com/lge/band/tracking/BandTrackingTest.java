/*
 * Uses BandMainActivityTest's helpers to reset the app, add a band named Mina and open the main
 * screen, after storing two fixes a day apart and one request log entry. From the main screen, the
 * test walks to the history list, to one fix's map screen and to the log screen. open takes each
 * started intent, checks its target and builds that screen. Last, the log screen is checked to
 * pick up an entry inserted while it is open.
 */
package com.lge.band.tracking;

import static com.lge.band.main.BandMainActivityTest.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.lge.band.R;
import com.lge.band.main.BandMainActivity;
import com.lge.band.main.BandMainActivityTest;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.tracking.log.LogListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** A band's stored fixes by day, one fix on the map, and its location request log. */
@RunWith(RobolectricTestRunner.class)
public class BandTrackingTest {

    /**
     * Fails if the next started activity is not the expected screen; idling the main looper lets
     * the screen's loaders deliver before the test reads its views.
     */
    private static <T extends android.app.Activity> T open(android.app.Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T opened = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsFixesByDayShowsOneOnTheMapAndTheLogFromTheMenu() throws Exception {
        BandMainActivityTest.freshApp();
        BandMainActivityTest.addBand("01011112222", "Mina", null, null, null, 0);
        long now = System.currentTimeMillis();
        // One fix a day ago and one now give two day rows, Yesterday and Today.
        DatabaseHelper.insertLocation(app(), "01011112222", "37.5", "127.0",
                String.valueOf(now - TimeUnit.DAYS.toMillis(1)), "Seoul Station", "", "1", "2", 100);
        DatabaseHelper.insertLocation(app(), "01011112222", "37.6", "127.1", String.valueOf(now), "City Hall", "",
                "1", "2", 100);
        DatabaseHelper.insertLocationRequestLog(app(), "01011112222", "1", true, String.valueOf(now), 0, "1", "");

        BandMainActivity main = BandMainActivityTest.openMain();
        BandMainActivityTest.page(main, 0).findViewById(R.id.button_tracking).performClick();
        BandTrackingBaseActivity history = open(main, BandTrackingBaseActivity.class);
        assertEquals("Mina", history.getActionBar().getTitle().toString());

        ListView list = ((BandTrackingListFragment) history.getFragmentManager().findFragmentById(R.id.list))
                .getListView();
        ListAdapter rows = list.getAdapter();
        // One row per day, newest first.
        assertEquals(2, rows.getCount());
        View today = rows.getView(0, null, list);
        assertEquals("Today", text(today, R.id.title));
        assertEquals("City Hall", text(today, R.id.tracking_address));
        assertEquals("Yesterday", text(rows.getView(1, null, list), R.id.title));

        // Position 1 is Yesterday, whose fix is Seoul Station at latitude 37.5.
        list.performItemClick(today, 1, rows.getItemId(1));
        BandLocationActivity fix = open(history, BandLocationActivity.class);
        assertEquals("Near Seoul Station", text(fix.getWindow().getDecorView(), R.id.band_location_address));
        // A delta of 0: the marker is placed at the stored value exactly.
        assertEquals(37.5, ((MapView) fix.findViewById(R.id.tracking_map)).getMap().getMarkers().get(0)
                .getPosition().latitude, 0);

        shadowOf(history).clickMenuItem(R.id.location_search_log);
        LogListActivity log = open(history, LogListActivity.class);
        // The log list is the first child of the content view.
        ListView logList = (ListView) ((ViewGroup) log.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, logList.getCount());
        assertEquals("Location request sent", text(logList.getAdapter().getView(0, null, logList), R.id.log_desc));
        // the band's answer is logged while the log is open
        DatabaseHelper.insertLocationRequestLog(app(), "01011112222", "1", false, String.valueOf(now + 1000), 0,
                "1", "City Hall");
        // Idles so that the changed log data reaches the open list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, logList.getCount());
        // The newer entry, stamped now + 1000, comes first and shows the answer's address.
        assertEquals("City Hall", text(logList.getAdapter().getView(0, null, logList), R.id.log_desc));
    }
}
