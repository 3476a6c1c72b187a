/*
 * Drives the place screens of one stored band through Robolectric and checks both the UI and the
 * rows written to the band content provider. setUp runs background work at once, points map
 * lookups at a local stub server and stores a fake band whose id scopes every query. addScreen,
 * map, address and save open the add screen, reach its map, wait for a lookup and submit a name.
 * places and insertPlace read and write place rows directly, so tests can seed data and check
 * outcomes without the UI.
 */
package com.lge.band.settings.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.lge.band.R;
import com.lge.band.protocol.FakeBand;
import com.lge.band.protocol.GuardianType;
import com.lge.band.provider.info.BandContract;
import com.lge.band.stub.MapsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A band's places, added by a tap on the map or by a search, shown, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class PlaceTest {
    /**
     * Stored as Home's spot; the 50 m test and the detail test measure their places against it.
     */
    private static final LatLng CITY_HALL = new LatLng(37.566535, 126.977969);
    private Application app;
    private long bandId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Loaders and AsyncTasks run their work at once; their results still go through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // MapsServer.start() returns the stub's base URL; the addresses asserted below depend on
        // this stub answering the screen's lookups.
        System.setProperty("band.maps.url", MapsServer.start());
        // The band id returned here keys every place row the tests insert or query.
        bandId = new FakeBand(app, "+821012345678").store(GuardianType.PRIMARY, 450, 5).bandId;
    }

    private PlaceAddActivity addScreen(Intent intent) {
        // setup() runs the lifecycle through to resumed, so the views and the map fragment exist
        // on return.
        return Robolectric.buildActivity(PlaceAddActivity.class, intent).setup().get();
    }

    private static GoogleMap map(PlaceAddActivity screen) {
        return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** Runs the main looper until the address box shows text (the lookup runs on its own thread). */
    private static String address(PlaceAddActivity screen) throws InterruptedException {
        TextView search = screen.findViewById(R.id.search);
        // At most 500 passes of 10 ms, about 5 s; if no text arrives, the empty string is returned
        // and the caller's assertEquals fails on it.
        for (int i = 0; i < 500 && search.getText().length() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return search.getText().toString();
    }

    private static void save(PlaceAddActivity screen, String name) {
        ((EditText) screen.findViewById(R.id.place_name)).setText(name);
        screen.findViewById(R.id.btn_save).performClick();
    }

    /**
     * Columns come back as name, address, latitude, longitude (indexes 0 to 3), sorted by name, so
     * "City hall" reads before "Station" and "Our home" before "Park".
     */
    private Cursor places() {
        return app.getContentResolver().query(BandContract.Data.CONTENT_URI,
                new String[] { "data1", "data5", "data2", "data3" }, "mimetype=? AND band_id=?",
                new String[] { "vnd.lge.cursor.item/zone", Long.toString(bandId) }, "data1");
    }

    private long insertPlace(String name, LatLng at) {
        ContentValues values = new ContentValues();
        values.put("band_id", bandId);
        values.put("mimetype", "vnd.lge.cursor.item/zone");
        values.put("data1", name);
        values.put("data5", "somewhere");
        values.put("data2", at.latitude);
        values.put("data3", at.longitude);
        // The new row's id is the last segment of the returned URI; detailEditAndDelete passes it
        // on as zoneId.
        return Long.parseLong(app.getContentResolver().insert(BandContract.Data.CONTENT_URI, values).getLastPathSegment());
    }

    @Test
    public void placesAddedByMapTapAndBySearchGetTheServersAddress() throws Exception {
        PlaceListActivity list = Robolectric.buildActivity(PlaceListActivity.class,
                new Intent().putExtra("bandId", bandId)).setup().get();
        shadowOf(list).clickMenuItem(R.id.add_place);
        // Built from the intent the list started, so the bandId extra passes through the list
        // screen.
        PlaceAddActivity tap = addScreen(shadowOf(list).getNextStartedActivity());
        map(tap).getOnMapClickListener().onMapClick(new LatLng(37.5666, 126.9781));
        assertEquals("110 Sejong-daero, Jung-gu, Seoul", address(tap));
        save(tap, "City hall");
        // An accepted save closes the screen.
        assertTrue(tap.isFinishing());

        PlaceAddActivity search = addScreen(new Intent().putExtra("bandId", bandId));
        EditText box = search.findViewById(R.id.search);
        box.setText("gangnam");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AlertDialog results = null;
        // The search first shows a ProgressDialog; this waits up to about 5 s until the latest
        // dialog is the results dialog instead.
        for (int i = 0; i < 500 && (results = ShadowAlertDialog.getLatestAlertDialog()) instanceof ProgressDialog; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        ListView rows = results.getListView();
        assertEquals("Gangnam Station", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.name)).getText());
        // Emptied before a result is picked, so that address() waits for the chosen place's lookup
        // instead of returning the typed query.
        box.setText("");
        shadowOf(results).clickOnItem(0);
        assertEquals("396 Gangnam-daero, Gangnam-gu, Seoul", address(search));
        save(search, "Station");

        Cursor c = places();
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("110 Sejong-daero, Jung-gu, Seoul", c.getString(1));
        // The stored coordinates are the tapped point itself, to within 1e-9, not a point derived
        // from the address.
        assertEquals(37.5666, c.getDouble(2), 1e-9);
        assertEquals(126.9781, c.getDouble(3), 1e-9);
        c.moveToNext();
        assertEquals("396 Gangnam-daero, Gangnam-gu, Seoul", c.getString(1));
        // For a search result, the stored spot is the result's position as the server gave it.
        assertEquals(37.497942, c.getDouble(2), 1e-9);
        assertEquals(127.027621, c.getDouble(3), 1e-9);
        c.close();
    }

    private String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void aUsedNameOrASpotWithin50mIsRefused() throws Exception {
        insertPlace("Home", CITY_HALL);
        PlaceAddActivity screen = addScreen(new Intent().putExtra("bandId", bandId));
        // Home sits at CITY_HALL, so this spot falls inside the 50 m limit while the name is still
        // unused.
        map(screen).getOnMapClickListener().onMapClick(new LatLng(37.5669, 126.9780)); // about 40 m north
        // Called only to wait for the lookup to finish before saving; the text itself is not
        // checked.
        address(screen);
        save(screen, "School");
        // The refusal shows as a toast, and the screen stays open for another try.
        assertEquals(app.getString(R.string.noti_place_overlap_global), toast());

        ((EditText) screen.findViewById(R.id.search)).setText("");
        // This is about 0.0095° of latitude north of Home, roughly 1 km, so only the name check
        // can refuse it.
        map(screen).getOnMapClickListener().onMapClick(new LatLng(37.5760, 126.9768));
        address(screen);
        save(screen, "Home");
        assertEquals(app.getString(R.string.warning_same_zone_name), toast());
        assertFalse(screen.isFinishing());

        // The same spot with an unused name passes both checks; the count of 2 is Home plus
        // School.
        save(screen, "School");
        assertTrue(screen.isFinishing());
        assertEquals(2, places().getCount());
    }

    @Test
    public void detailEditAndDelete() throws Exception {
        // id is the zoneId the detail screen opens on first.
        long id = insertPlace("Home", CITY_HALL);
        insertPlace("Park", new LatLng(37.527951, 126.929071));
        PlaceDetailActivity detail = Robolectric.buildActivity(PlaceDetailActivity.class,
                new Intent().putExtra("bandId", bandId).putExtra("zoneId", id)).setup().get();
        // Lets the loader's result reach the screen before its views are read.
        ShadowLooper.idleMainLooper();
        assertEquals("Home", ((TextView) detail.findViewById(R.id.place_name)).getText().toString());
        // Markers per place: its spot, then its info marker. A tap on either selects that place and
        // opens only its window.
        GoogleMap map = ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Index 2 is the first marker of the second place, Park; the listener returns true to mark
        // the click as handled.
        assertTrue(map.getOnMarkerClickListener().onMarkerClick(map.getMarkers().get(2)));
        assertEquals("Park", ((TextView) detail.findViewById(R.id.place_name)).getText().toString());
        assertTrue(map.getMarkers().get(2).isInfoWindowShown());
        assertFalse(map.getMarkers().get(0).isInfoWindowShown());
        // Index 1 is Home's info marker; a click on its window switches the selection back to
        // Home.
        map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(1));
        assertEquals("Home", ((TextView) detail.findViewById(R.id.place_name)).getText().toString());

        shadowOf(detail).clickMenuItem(R.id.edit_place);
        // The edit menu item starts the add screen for the selected place; idling lets that screen
        // load the stored name.
        PlaceAddActivity edit = addScreen(shadowOf(detail).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        assertEquals("Home", ((EditText) edit.findViewById(R.id.place_name)).getText().toString());
        save(edit, "Our home");
        assertTrue(edit.isFinishing());
        Cursor c = places();
        c.moveToFirst();
        // The renamed row sorts first, because "Our home" comes before "Park" by name.
        assertEquals("Our home", c.getString(0));
        c.close();

        PlaceDeleteActivity delete = Robolectric.buildActivity(PlaceDeleteActivity.class,
                new Intent().putExtra("bandId", bandId)).setup().get();
        ShadowLooper.idleMainLooper();
        ListView rows = delete.findViewById(R.id.listview);
        // Row 0 must be the edited place, since only Park is left afterwards.
        rows.performItemClick(null, 0, rows.getAdapter().getItemId(0));
        delete.findViewById(R.id.right_button).performClick();
        // Confirms the deletion in the dialog that the delete button opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes once the deletion is done; this waits up to about 5 s for that.
        for (int i = 0; i < 500 && !delete.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        c = places();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Park", c.getString(0));
        c.close();
    }
}
