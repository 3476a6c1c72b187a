/*
 * Checks how a ringtone setting request over SMS behaves when the band never answers, or answers
 * under the wrong index. requestRingtoneOff puts the band's ringtone status in WAIT, sends the
 * request through Command, and parses what the band receives. answer() packs the band's reply for
 * a given idx. storedRingtone reads the stored setting, which stays "1" in both cases.
 * broadcasts() filters every broadcast sent so far by action.
 */
package com.lge.band.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.lge.band.protocol.config.FeatureConfig;
import com.lge.band.protocol.instruction.ReqSetRingtone;
import com.lge.band.protocol.instruction.ResSetRingtone;
import com.lge.band.provider.info.BandContract;
import com.lge.band.provider.util.BandStatus;
import com.lge.band.provider.util.StatusMachine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Setting requests over SMS left unanswered or answered under a stray index. */
@RunWith(RobolectricTestRunner.class)
public class SettingExchangeTest {
    private Application app;
    private FakeBand band;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        band = new FakeBand(app, "+821012345678").store(GuardianType.PRIMARY, 450, 5);
    }

    /** The settings screen turns the ringtone off: the band gets the request. */
    private ReqSetRingtone requestRingtoneOff() throws Exception {
        // Puts the ringtone status in WAIT before the request, as the settings screen would, so
        // the test can later check that a stray answer leaves it unchanged.
        StatusMachine.getInstance(app).getBandStatus(band.bandId).setRingtone(BandStatus.STATUS.WAIT);
        Command.requestSetRingtone(app, band.number, false);
        String sms = band.receive();
        // The SMS text is passed as the failure message, so a wrong prefix shows what was actually
        // sent.
        assertTrue(sms, sms.startsWith("BAND:SET["));
        ReqSetRingtone request = new ReqSetRingtone(app, sms);
        assertFalse(request.isOn());
        return request;
    }

    private String answer(long idx) {
        return new ResSetRingtone(1, (int) idx, GuardianType.PRIMARY, Locale.US).pack(app, band.number);
    }

    private String storedRingtone() {
        // Reads data3 from this band's row of the setting mimetype, finding the mimetype id
        // through a subquery on mimetypes.
        Cursor c = app.getContentResolver().query(BandContract.Data.CONTENT_URI, new String[] { "data3" },
                "(band_id = ?) AND mimetype_id = (SELECT _id FROM mimetypes WHERE mimetype = ?)",
                new String[] { String.valueOf(band.bandId), "vnd.lge.cursor.item/setting" }, null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (action.equals(i.getAction()))
                found.add(i);
        return found;
    }

    @Test
    public void noReplyTimesOut() throws Exception {
        requestRingtoneOff();
        // Advances to 2 s before the wait time, when no failure may be reported yet. Advancing 3 s
        // more passes the wait time by 1 s, and exactly one failure must then appear.
        ShadowLooper.idleMainLooper(FeatureConfig.getWaitTime(app, band.number, false) - 2000,
                TimeUnit.MILLISECONDS);
        assertTrue(broadcasts("com.lge.band.action.SETTING_FAIL").isEmpty());

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        List<Intent> fail = broadcasts("com.lge.band.action.SETTING_FAIL");
        assertEquals(1, fail.size());
        assertTrue(fail.get(0).getBooleanExtra("settingFailure", false));
        // The stored ringtone keeps its value of "1" because the request to turn it off was never
        // confirmed.
        assertEquals("1", storedRingtone());
    }

    @Test
    public void replyWithAnotherIndexChangesNothing() throws Exception {
        ReqSetRingtone request = requestRingtoneOff();
        // Adds one and wraps the index below 64 so it never matches the request's own; for
        // example, 63 becomes 0.
        band.send(answer((request.getIdx() + 1) % 64));

        assertEquals("1", storedRingtone());
        assertTrue(broadcasts("com.lge.band.action.SETTING_SUCCESS").isEmpty());
        assertTrue(broadcasts("com.lge.band.action.SETTING_FAIL").isEmpty());
        // The unmatched answer leaves the ringtone status waiting, just as it was before the
        // answer arrived.
        assertEquals(BandStatus.STATUS.WAIT,
                StatusMachine.getInstance(app).getBandStatus(band.bandId).getRingtone());
    }
}
