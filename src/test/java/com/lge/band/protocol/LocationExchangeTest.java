package com.lge.band.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.lge.band.protocol.instruction.Instruction;
import com.lge.band.protocol.instruction.ReqReportLocation;
import com.lge.band.protocol.instruction.ResReportLocation;
import com.lge.band.protocol.security.Security;
import com.lge.band.provider.info.BandContract;
import com.lge.band.stub.MapsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The location request over SMS answered by a base-station fix (the GPS fix is
 * main/BandLocationRequestTest's, the cell/Wi-Fi one location/GeoLocationTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class LocationExchangeTest {
    private Application app;
    private FakeBand band;

    @Before
    public void setUp() throws Exception {
        System.setProperty("band.maps.url", MapsServer.start());
        app = RuntimeEnvironment.getApplication();
        band = new FakeBand(app, "+821055550000").store(GuardianType.PRIMARY, 450, 5);
    }

    /** The main screen asks where the band is; the band answers with a fix of this source. */
    private Cursor requestAndAnswer(SourceType source, String lat, String lon) throws Exception {
        Command.requestReportLocation(app, band.number, SourceType.UNKNOWN, false);
        String sms = band.receive();
        assertEquals(7, Instruction.decodeOpcode(app, sms));
        long idx = new ReqReportLocation(app, sms).getIdx();

        ResReportLocation fix = new ResReportLocation(1, (int) idx, source, false, GuardianType.PRIMARY, Locale.US);
        fix.setErrorRange(30);
        Matcher m = Pattern.compile("\\[(.{6})\\]").matcher(fix.pack(app, band.number));
        assertTrue(m.find());
        String key = m.group(1);
        band.send("BAND:GPS[" + key + "] " + Security.encryptionDataS2S(key, lat) + " "
                + Security.encryptionDataS2S(key, lon) + " " + Security.encryptionDataS2S(key, "0"));

        // The fix is decoded and its address looked up on a thread of its own.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            Cursor c = app.getContentResolver().query(BandContract.Locations.CONTENT_URI,
                    new String[] { "latitude", "longitude", "type", "range", "address", "success" },
                    null, null, null);
            if (c.moveToFirst())
                return c;
            c.close();
            Thread.sleep(10);
        }
        throw new AssertionError("no location stored");
    }

    @Test
    public void baseStationFixIsStoredWithItsAddress() throws Exception {
        Cursor c = requestAndAnswer(SourceType.BASESTATION, "37.4979", "127.0276");
        assertEquals("37.4979", c.getString(0));
        assertEquals("127.0276", c.getString(1));
        assertEquals(SourceType.BASESTATION.ordinal(), c.getInt(2));
        assertEquals(30, c.getInt(3));
        assertEquals("396 Gangnam-daero, Gangnam-gu, Seoul", c.getString(4));
        assertEquals("1", c.getString(5));
        c.close();
    }
}
