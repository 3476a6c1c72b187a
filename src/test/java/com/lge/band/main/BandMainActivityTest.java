package com.lge.band.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.lge.band.R;
import com.lge.band.activities.AddBandGuideActivity;
import com.lge.band.help.HelpListActivity;
import com.lge.band.protocol.db.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;

/** J3 the bands on the main screen, J4 calling a band from its page. */
@RunWith(RobolectricTestRunner.class)
public class BandMainActivityTest {
    public static final Application APP = RuntimeEnvironment.getApplication();

    /** Loaders and tasks run at once, on the main thread. */
    public static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                task.run();
            }
        });
    }

    /** A registered band with, when lat is not null, a stored GPS fix of the given range. */
    public static long addBand(String number, String name, String lat, String lng, String address, int range) {
        DatabaseHelper.insertOrUpdateBand(APP, number, name, "PRIMARY", true, true, 450, 5, 1, "0", false,
                "123456", "0");
        if (lat != null) {
            DatabaseHelper.insertLocation(APP, number, lat, lng, String.valueOf(System.currentTimeMillis()),
                    address, "", "1", "2", range);
        }
        return Long.parseLong(DatabaseHelper.getBandId(APP, number));
    }

    public static BandMainActivity openMain() {
        BandMainActivity main = Robolectric.buildActivity(BandMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The page of the band at this position, as the pager holds it. */
    public static View page(BandMainActivity main, int position) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    @Before
    public void setUp() {
        runTasksInline();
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
        assertEquals(4, map.getMarkers().size()); // a centre and a photo marker per band
        assertEquals(300, map.getCircles().get(0).getRadius(), 0);
        TextView range = (TextView) main.findViewById(R.id.rangeNote);
        assertEquals("Accuracy: within 300 m", range.getText().toString());

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(35.1, map.getCameraPosition().target.latitude, 0.1);
        assertEquals(View.GONE, range.getVisibility());

        main.findViewById(R.id.map_type_button).performClick();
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
        assertEquals("tel:01011112222", call.getDataString());
    }
}
