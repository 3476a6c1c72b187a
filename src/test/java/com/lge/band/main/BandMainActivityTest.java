/*
 * Tests the main screen's band pages, map, call button and band-removal notices, and holds static
 * helpers that other tests import. freshApp resets the app state, addBand writes band rows and
 * optional location rows through DatabaseHelper, open builds the activity and drains the main
 * looper, page fetches a pager page's view, and confirm checks and accepts the latest dialog. Each
 * test calls freshApp through setUp, adds its bands, and only then opens the screen, so the pager
 * sees those bands.
 */
package com.lge.band.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.lge.band.BandSharedPreference;
import com.lge.band.R;
import com.lge.band.activities.AddBandGuideActivity;
import com.lge.band.help.HelpListActivity;
import com.lge.band.protocol.BandEventTest;
import com.lge.band.protocol.FakeBand;
import com.lge.band.protocol.ModifyType;
import com.lge.band.protocol.db.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;

/** The bands on the main screen, calling a band from its page, and the notices that remove a band. */
@RunWith(RobolectricTestRunner.class)
public class BandMainActivityTest {
    /** The application of the running test (each test gets its own). */
    public static Application app() {
        // Robolectric creates a new application for each test, so anything read through this is
        // scoped to the running test.
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The app as just installed (FakeBand renews the database and the band states, which the app
     * keeps in process-wide singletons); loaders and tasks run at once, on the main thread.
     */
    public static void freshApp() throws Exception {
        // The FakeBand is built with a null number only for its constructor's reset of the
        // singletons and the provider, and is then discarded.
        new FakeBand(app(), null);
        // Runs AsyncTask work directly on the calling thread, so a task's result is in place as
        // soon as it is started.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                task.run();
            }
        });
    }

    /** A registered band with, when lat is not null, a stored GPS fix of the given range. */
    public static long addBand(String number, String name, String lat, String lng, String address, int range) {
        // Every band is stored as a primary caretaker's band with MCC 450, MNC 5 and otherwise
        // fixed fields; the returned id is parsed from the stored row.
        DatabaseHelper.insertOrUpdateBand(app(), number, name, "PRIMARY", true, true, 450, 5, 1, "0", false,
                "123456", "0");
        if (lat != null) {
            // The fix is stamped with the current time, and range becomes the accuracy the map
            // draws; for example, 300 gives a 300 m circle and note.
            DatabaseHelper.insertLocation(app(), number, lat, lng, String.valueOf(System.currentTimeMillis()),
                    address, "", "1", "2", range);
        }
        return Long.parseLong(DatabaseHelper.getBandId(app(), number));
    }

    public static BandMainActivity openMain() {
        return open().get();
    }

    private static ActivityController<BandMainActivity> open() {
        ActivityController<BandMainActivity> main = Robolectric.buildActivity(BandMainActivity.class).setup();
        // Drains posted work such as loaders, so pages and markers exist before the test reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void confirm(String expected) {
        // After checking the message, the helper presses the positive button and drains the
        // looper, so the removal has happened by the time the caller asserts on it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(expected, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page of the band at this position, as the pager holds it. */
    public static View page(BandMainActivity main, int position) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // instantiateItem returns the fragment the adapter holds for that position, and its view
        // is the page.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    @Before
    public void setUp() throws Exception {
        freshApp();
    }

    @Test
    public void bandsArePagesAndMarkersAndPagingMovesTheMap() {
        addBand("01011112222", "Mina", "37.5", "127.0", "Seoul Station", 300);
        addBand("01033334444", "Joon", "35.1", "129.0", "Busan Port", 0);
        BandMainActivity main = openMain();

        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        View first = page(main, 0);
        assertEquals("Mina", ((TextView) first.findViewById(R.id.band_name)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.band_location_status)).getText().toString()
                .startsWith("Latest location"));
        assertEquals("Near Seoul Station",
                ((TextView) first.findViewById(R.id.band_location_address)).getText().toString());

        GoogleMap map = ((MapView) main.findViewById(R.id.map)).getMap();
        // Two bands with two markers each make four.
        assertEquals(4, map.getMarkers().size()); // a centre and a photo marker per band
        // The first circle is Mina's, drawn with the range of 300 given to addBand.
        assertEquals(300, map.getCircles().get(0).getRadius(), 0);
        TextView range = (TextView) main.findViewById(R.id.rangeNote);
        assertEquals("Accuracy: within 300 m", range.getText().toString());

        // Markers are added in band order, so index 2 is the first marker of the second band.
        // Handling the click returns true, moves the pager to page 1 and centres the camera near
        // 35.1. The range note is then gone, because Joon was added with a range of 0.
        assertTrue(map.getOnMarkerClickListener().onMarkerClick(map.getMarkers().get(2))); // Joon's centre
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(35.1, map.getCameraPosition().target.latitude, 0.1);
        assertEquals(View.GONE, range.getVisibility());
        // Paging back moves the camera back to the first band's fix.
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(37.5, map.getCameraPosition().target.latitude, 0.1);

        main.findViewById(R.id.map_type_button).performClick();
        // One press switches the map from its starting type to hybrid.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());

        shadowOf(main).clickMenuItem(R.id.add_band);
        assertEquals(AddBandGuideActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.help);
        assertEquals(HelpListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void callButtonPhonesTheBand() {
        addBand("01011112222", "Mina", null, null, null, 0);
        BandMainActivity main = openMain();
        page(main, 0).findViewById(R.id.button_call).performClick();

        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes to the stored number exactly as it was stored, under the tel: scheme.
        assertEquals("tel:01011112222", call.getDataString());
    }

    @Test
    public void exclusionAndResetNoticesRemoveTheBandFromThisPhone() throws Exception {
        // Both bands are built before any band is added, because each FakeBand constructor resets
        // the database.
        FakeBand mina = new FakeBand(app(), "+821011112222"), joon = new FakeBand(app(), "+821033334444");
        addBand(mina.number, "Mina", null, null, null, 0);
        long joonId = addBand(joon.number, "Joon", null, null, null, 0);
        // The controller is kept so a new intent can be delivered to the running activity later
        // on.
        ActivityController<BandMainActivity> main = open();

        // The band excluded this phone as its caretaker.
        mina.send(BandEventTest.notice(ModifyType.GUARDIAN_EXCLUSION, null));
        confirm("This phone is no longer a caretaker of Mina. The band is removed from this phone.");
        assertNull(DatabaseHelper.getBandId(app(), mina.number));
        // The default of true makes a missing "isChanged" value fail, so the removal must have
        // written false.
        assertFalse(BandSharedPreference.get(app()).getBoolean("isChanged", true));

        // The band was reset; its notification opens the main screen.
        joon.send(BandEventTest.notice(ModifyType.RESET_DEVICE, null));
        // The reset notice posts a notification tagged "Reset" whose id is the band's id. Sending
        // its content intent starts the main screen, and the shadow records that start.
        shadowOf(app().getSystemService(NotificationManager.class)).getNotification("Reset", (int) joonId)
                .contentIntent.send();
        // Delivers that recorded intent to the already running activity, which is what brings up
        // the reset dialog.
        main.newIntent(shadowOf(app()).getNextStartedActivity());
        confirm("Joon was reset. The band is removed from this phone.");
        assertNull(DatabaseHelper.getBandId(app(), joon.number));
        // Once both bands have been removed, the pager has no pages left.
        assertEquals(0, ((ViewPager) main.get().findViewById(R.id.pager)).getAdapter().getCount());
    }
}
