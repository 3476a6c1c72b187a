/*
 * Drives the location flow end to end. A request goes out through Command; the test builds the
 * band's reply, takes the key from the packed reply, and sends back measurements encrypted with
 * that key. The app handles the answer off the main thread and asks the MapsServer started in
 * setUp, so awaitLog polls both the main looper and the request log before rows are checked. One
 * case checks a stored fix with address and matched zone, one a failed lookup, and one decodes a
 * sample payload directly.
 */
package com.lge.band.protocol.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.lge.band.protocol.Command;
import com.lge.band.protocol.FakeBand;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.SourceType;
import com.lge.band.protocol.instruction.ReqReportLocation;
import com.lge.band.protocol.instruction.ResReportLocation;
import com.lge.band.provider.info.BandContract;
import com.lge.band.stub.MapsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

/** A band's cell/Wi-Fi reply turned into a fix by the geolocation service (the stand-in server). */
@RunWith(RobolectricTestRunner.class)
public class GeoLocationTest {
    /**
     * Seven zero bytes passed as each cell tower's last argument.
     */
    private static final byte[] NO_GRID = new byte[7];
    private Application app;
    private FakeBand band;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // MapsServer.start returns the URL the app is pointed at through the band.maps.url
        // property; it is set before any request is made.
        System.setProperty("band.maps.url", MapsServer.start());
        band = new FakeBand(app, "+821012345678").store(GuardianType.PRIMARY, 450, 5);
    }

    /** What the band measured: a cell and an AP (11041 and 4c:5e:0c:35:2b:01 lie by Seoul City Hall). */
    private BandLocation measured(int cellId, String mac) {
        // 450 and 5 match the values the band was stored with in setUp.
        BandLocation location = new BandLocation(450, 5, BandLocation.Radio.wcdma);
        location.addCellTower(new CellTower(cellId, 1, 450, 5, 4, NO_GRID));
        location.addWifiAP(new WifiAP(mac, 4));
        return location;
    }

    /** The main screen asks where the band is; the band answers with what it measured. */
    private void exchange(BandLocation measured) throws Exception {
        // band.receive returns the outgoing request SMS, so its index can be echoed in the reply.
        Command.requestReportLocation(app, band.number, SourceType.UNKNOWN, false);
        ReqReportLocation request = new ReqReportLocation(app, band.receive());
        ResReportLocation reply = new ResReportLocation(1, (int) request.getIdx(), SourceType.GEOLOCATION,
                false, GuardianType.PRIMARY, Locale.US);
        // The key is read from the packed reply, so the payload is encrypted with the same key the
        // app reads from that reply.
        String key = LocationInfoHelper.extractKey(reply.pack(app, band.number));
        // The GPS line is assembled by hand: the key in brackets, a space, then the encrypted
        // measurements.
        band.send("BAND:GPS[" + key + "] " + BandLocation.toEncryptedString(key, measured));
    }

    private Cursor locations() {
        return app.getContentResolver().query(BandContract.Locations.CONTENT_URI,
                new String[] { "latitude", "longitude", "address", "zone", "type", "range" }, null, null, null);
    }

    /** Runs the main looper until the parser thread's result has been handled (a log row exists). */
    private void awaitLog() throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, before giving up.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            // A row with msg_type 1 marks that the answer was handled; waiting for it covers both
            // success and failure.
            Cursor log = app.getContentResolver().query(BandContract.LocationRequestLog.CONTENT_URI, null,
                    "msg_type = ?", new String[] { "1" }, null);
            int count = log.getCount();
            log.close();
            if (count > 0)
                return;
            Thread.sleep(10);
        }
        throw new AssertionError("no answer handled");
    }

    private boolean broadcast(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (action.equals(intent.getAction()))
                return true;
        return false;
    }

    @Test
    public void cellAndWifiReplyIsStoredWithTheServersFixAddressAndPlace() throws Exception {
        // The zone is added before the exchange so the stored fix can be matched to it; its row id
        // is what the zone column must then hold.
        long cityHall = addPlace("37.566535", "126.977969");

        exchange(measured(11041, "4c:5e:0c:35:2b:01"));
        awaitLog();

        Cursor row = locations();
        assertTrue(row.moveToFirst());
        // The equal-weighted middle of cell 11041 (37.566, 126.977) and the AP (37.5665, 126.978).
        assertEquals(37.56625, Double.parseDouble(row.getString(0)), 1e-6);
        assertEquals(126.9775, Double.parseDouble(row.getString(1)), 1e-6);
        assertEquals("110 Sejong-daero, Jung-gu, Seoul", row.getString(2));
        assertEquals(String.valueOf(cityHall), row.getString(3));
        assertEquals(String.valueOf(SourceType.GEOLOCATION.ordinal()), row.getString(4));
        // Only a positive accuracy range is required, not a given value.
        assertTrue(row.getInt(5) > 0);
        row.close();
    }

    @Test
    public void failedGeolocationStoresNoFixAndSaysWhy() throws Exception {
        // An unknown cell and AP make the server's lookup fail.
        exchange(measured(999, "02:00:00:00:00:01"));
        awaitLog();
        // Failure is reported by this broadcast and leaves the locations table empty.
        assertTrue(broadcast("com.lge.band.action.REQUEST_LOCATION_QUERY_FAIL"));
        Cursor rows = locations();
        assertEquals(0, rows.getCount());
        rows.close();
    }

    @Test
    public void byteStreamReadsTheBandsSample() {
        // The body of Command.Test: one WCDMA cell and four Wi-Fi APs, measured at 00:00:02 UTC.
        BandLocation sample = BandLocation.fromEncryptedString("GwgBwA",
                "Q1qNIs3YqL5KQ1qL1KQ1rf9wj6kXEc324Q+WdJTNKPKD=djMj6kXEc32", new Integer[] { 450, 5, 2 });
        assertEquals(2, sample.getTimeStamp());
        assertEquals(BandLocation.Radio.wcdma, sample.getRadioType());
        assertEquals(1, sample.getCellTowers().size());
        // 0x2B21 is 11041, the cell id used by the exchange cases.
        assertEquals(0x2B21, (int) sample.getCellTowers().get(0).getCellId());
        assertEquals(450, (int) sample.getCellTowers().get(0).getMobileCountryCode());
        assertEquals(4, sample.getWifiAP().size());
        // Index 1 is the second of the four APs; its MAC differs from the exchange AP only in the
        // last byte, and its signal strength is 2.
        assertEquals("4c:5e:0c:35:2b:02", sample.getWifiAP().get(1).getMacAddress());
        assertEquals(2, (int) sample.getWifiAP().get(1).getSignalStrength());
    }

    private long addPlace(String lat, String lng) {
        ContentValues values = new ContentValues();
        values.put("band_id", band.bandId);
        // Zone rows keep latitude in data2 and longitude in data3 as strings.
        values.put("mimetype", "vnd.lge.cursor.item/zone");
        values.put("data2", lat);
        values.put("data3", lng);
        Uri uri = app.getContentResolver().insert(BandContract.Data.CONTENT_URI, values);
        assertNotNull(uri);
        // The inserted row's id is the last segment of the returned URI.
        return Long.parseLong(uri.getLastPathSegment());
    }
}
