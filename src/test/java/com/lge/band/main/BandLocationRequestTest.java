/*
 * Drives a location request from the main screen against a FakeBand, with a local maps stub doing
 * the address lookups. setUp points band.maps.url at the stub, resets the app, stores the band and
 * opens the main screen, in that order. ask() taps Locate, checks the progress state, parses the
 * request the band received, and returns the band's answer header, which carries that request's
 * idx. Each test then sends a body encrypted with the key between the header's brackets. await()
 * polls because the answer is handled off the main thread. The three tests cover a GPS fix shown
 * and stored, a timeout, and a network failure with a retry.
 */
package com.lge.band.main;

import static com.lge.band.main.BandMainActivityTest.app;
import static com.lge.band.main.BandMainActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.lge.band.R;
import com.lge.band.protocol.FakeBand;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.SourceType;
import com.lge.band.protocol.config.FeatureConfig;
import com.lge.band.protocol.instruction.Instruction;
import com.lge.band.protocol.instruction.OpCode;
import com.lge.band.protocol.instruction.ReqReportLocation;
import com.lge.band.protocol.instruction.ResReportLocation;
import com.lge.band.protocol.location.BandLocation;
import com.lge.band.protocol.location.CellTower;
import com.lge.band.protocol.location.WifiAP;
import com.lge.band.protocol.security.Security;
import com.lge.band.provider.info.BandContract;
import com.lge.band.stub.MapsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** From the main screen: the location button, its progress, and the band's answer by SMS. */
@RunWith(RobolectricTestRunner.class)
public class BandLocationRequestTest {
    private FakeBand band;
    private BandMainActivity main;

    @Before
    public void setUp() throws Exception {
        // Starts the stub and points band.maps.url at the URL it returns, so every test begins
        // with a working lookup; the network-failure test later overwrites this property.
        System.setProperty("band.maps.url", MapsServer.start());
        // Resets first so that the band stored next goes into a fresh database, and so that tasks
        // run inline.
        BandMainActivityTest.freshApp();
        // Stores the band as the primary caretaker's band, with MCC 450 and MNC 5.
        band = new FakeBand(app(), "+821055550000").store(GuardianType.PRIMARY, 450, 5);
        // The main screen is opened after the band exists, so page 0 belongs to this band.
        main = BandMainActivityTest.openMain();
    }

    /** Taps Locate: the request goes out by SMS and the page shows its progress. */
    private String ask(SourceType answerSource) throws Exception {
        View page = page(main, 0);
        page.findViewById(R.id.button_location).performClick();
        // While a request is pending the Locate button is hidden and the progress section takes
        // its place.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.button_location).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.progress_section).getVisibility());
        assertEquals(app().getString(R.string.request_location_desc), text(page, R.id.band_location_status));
        // Parses the SMS the app sent to the band; its idx is what lets the app match the answer
        // to this request.
        long idx = new ReqReportLocation(app(), band.receive()).getIdx();
        // The band answers that request, under a header that carries the key of its body.
        return new ResReportLocation(1, (int) idx, answerSource, false, GuardianType.PRIMARY, Locale.US)
                .pack(app(), band.number).split(" ")[0];
    }

    /**
     * Returns the text between the first '[' and the first ']'. For example, "A[k1]" gives
     * substring(2, 4), which is "k1". A header with no brackets throws.
     */
    private static String key(String header) {
        return header.substring(header.indexOf('[') + 1, header.indexOf(']'));
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The answer is decoded and looked up on a thread of its own. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Polls up to 500 times with a 10 ms sleep, about 5 s in total. Each round idles the main
        // looper so results posted back from the worker thread are applied. The final assert fails
        // the test if the condition never held.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    @Test
    public void gpsAnswerIsStoredAndShownOnThePageAndTheMap() throws Exception {
        String header = ask(SourceType.GPS);
        String key = key(header);
        // The GPS body is the header followed by latitude, longitude and "0", each encrypted
        // separately with the header's key and joined by spaces.
        band.send(header + " " + Security.encryptionDataS2S(key, "37.5665") + " "
                + Security.encryptionDataS2S(key, "126.9780") + " " + Security.encryptionDataS2S(key, "0"));

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits on the address line, which the page prefixes with "Near " once the stub
                // has resolved the coordinates.
                return "Near 110 Sejong-daero, Jung-gu, Seoul".equals(text(page(main, 0), R.id.band_location_address));
            }
        });
        View page = page(main, 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.button_location).getVisibility());
        assertTrue(text(page, R.id.band_location_status).startsWith("Latest location"));
        // The first marker on the map sits at the latitude that was sent, within 1e-6.
        assertEquals(37.5665, ((MapView) main.findViewById(R.id.map)).getMap().getMarkers().get(0)
                .getPosition().latitude, 1e-6);
        // The stored row keeps the coordinates as the strings that were sent, the source as its
        // SourceType ordinal, the resolved address without the "Near " prefix, and "1" as success.
        Cursor row = app().getContentResolver().query(BandContract.Locations.CONTENT_URI,
                new String[] { "latitude", "longitude", "type", "address", "success" }, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("37.5665", row.getString(0));
        assertEquals("126.9780", row.getString(1));
        assertEquals(SourceType.GPS.ordinal(), row.getInt(2));
        assertEquals("110 Sejong-daero, Jung-gu, Seoul", row.getString(3));
        assertEquals("1", row.getString(4));
        row.close();
    }

    @Test
    public void unansweredRequestTimesOutWithItsMessageAndTheButtonBack() throws Exception {
        ask(SourceType.GPS);
        // Advances the main looper clock 1 s past this band's wait time, so the pending request's
        // timeout fires with no answer.
        ShadowLooper.idleMainLooper(FeatureConfig.getWaitTime(app(), band.number, false) + 1000, TimeUnit.MILLISECONDS);
        // The failure message is shown in a toast whose custom view holds the text under
        // R.id.text.
        assertEquals(app().getString(R.string.request_location_fail_desc),
                text(ShadowToast.getLatestToast().getView(), R.id.text));
        assertEquals(View.VISIBLE, page(main, 0).findViewById(R.id.button_location).getVisibility());
    }

    @Test
    public void networkFailureOffersARetryThatAsksAgain() throws Exception {
        String header = ask(SourceType.GEOLOCATION);
        // The GEOLOCATION answer carries measurements rather than a fix: one cell tower and one
        // Wi-Fi access point, which the app must send to the lookup.
        BandLocation measured = new BandLocation(450, 5, BandLocation.Radio.wcdma);
        measured.addCellTower(new CellTower(11041, 1, 450, 5, 4, new byte[7]));
        measured.addWifiAP(new WifiAP("4c:5e:0c:35:2b:01", 4));
        // The lookup URL is switched to port 1 on loopback after the request but before the
        // answer, so the lookup is expected to fail when the answer arrives.
        System.setProperty("band.maps.url", "http://127.0.0.1:1");
        band.send(header + " " + BandLocation.toEncryptedString(key(header), measured));

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing();
            }
        });
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.noti_network_fail_desc), shadowOf(retry).getMessage().toString());
        assertEquals(View.VISIBLE, page(main, 0).findViewById(R.id.button_location).getVisibility());

        // The dialog's positive button is the retry.
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        boolean retried = false;
        // Scans every broadcast sent so far; |= keeps retried true once any retry broadcast for
        // this band's id is found.
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            retried |= "com.lge.band.action.REQUEST_RETRY_REQUEST_LOCATION".equals(sent.getAction())
                    && sent.getLongExtra("bandId", -1) == band.bandId;
        }
        assertTrue(retried);
        // The retry results in a fresh location request SMS to the band.
        assertEquals(OpCode.REQ_REPORT_LOCATION, Instruction.decodeOpcode(app(), band.receive()));
    }
}
