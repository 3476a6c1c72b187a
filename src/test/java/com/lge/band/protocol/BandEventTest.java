/*
 * Sends each band event (IndTriggerModification) from a FakeBand, stored as the primary
 * caretaker's band with MCC 454 and MNC 0. Each test then checks the event's outcome: the
 * notification text under a tag and the band's id, the SMS the app sends back, or a database
 * column. notice() is public and static so BandMainActivityTest can send the same events.
 */
package com.lge.band.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.database.Cursor;

import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.protocol.config.FeatureConfig;
import com.lge.band.protocol.instruction.IndQueryFeature;
import com.lge.band.protocol.instruction.IndTriggerModification;
import com.lge.band.protocol.instruction.OpCode;
import com.lge.band.provider.info.BandContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Each band event (IND 24) sent by the band reaches its result on the phone. */
@RunWith(RobolectricTestRunner.class)
public class BandEventTest {
    private Application app;
    private FakeBand band;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        band = new FakeBand(app, "+85291234567").store(GuardianType.PRIMARY, 454, 0);
    }

    /** The band's event (IND 24), as it sends it. */
    public static String notice(ModifyType type, String secondary) {
        // Builds the event as the band would pack it, with no destination number, so the same text
        // can be fed to any FakeBand's send().
        return new IndTriggerModification(1, 7, type, secondary, GuardianType.PRIMARY, Locale.US)
                .pack(RuntimeEnvironment.getApplication(), null);
    }

    private void event(ModifyType type) {
        band.send(notice(type, null));
    }

    /** The band's notification text under this tag. */
    private String text(String tag) {
        // Looks up the notification by tag with the band's id cast to int as its id, and reads its
        // main text.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(tag, (int) band.bandId)
                .extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void powerOnIsNotifiedAndAskedForWhatTimedOut() throws Exception {
        // Sends a ringtone request and lets it go unanswered past the wait time, so something has
        // timed out before the band powers on.
        Command.requestSetRingtone(app, band.number, false);
        // Takes the request off the SMS queue, so the next receive() returns what the app sends
        // after the power-on event.
        band.receive();
        ShadowLooper.idleMainLooper(FeatureConfig.getWaitTime(app, band.number, false) + 1000,
                TimeUnit.MILLISECONDS);

        event(ModifyType.BAND_POWER_ON);
        assertEquals("Kid turned on.", text("PowerStatus"));
        // After power-on the app sends a feature query back to the band, which supports
        // registration but not the hourly feature.
        IndQueryFeature query = new IndQueryFeature(app, band.receive());
        assertEquals(OpCode.IND_QUERY_FEATURE, query.getOpCode());
        assertTrue(query.getSupportRegister());
        assertFalse(query.getSupportOClock());
    }

    @Test
    public void powerAndAnswerEventsAreNotified() {
        // The power events share the PowerStatus tag, so each one replaces the previous
        // notification; the text is therefore checked after every event.
        event(ModifyType.BAND_POWER_OFF);
        assertEquals("Kid turned off.", text("PowerStatus"));
        event(ModifyType.BAND_OVERHEAT);
        assertEquals("Kid turned off: it overheated.", text("PowerStatus"));
        event(ModifyType.BAND_EMPTY_BATTERY);
        assertEquals("Kid turned off: the battery is empty.", text("PowerStatus"));
        event(ModifyType.AUTO_ANSWER_FINISH);
        assertEquals("Kid ended an auto-answered call.", text("AutoAnswer"));
        event(ModifyType.RESET_DEVICE);
        assertEquals("Kid was reset.", text("Reset"));
    }

    @Test
    public void passwordResetClearsTheChangedCode() {
        // Setting the flag first shows that the 0 read afterwards was written by the reset event.
        DatabaseHelper.updateRegisterCodeChanged(app, band.number, true);
        event(ModifyType.PASSWORD_RESET);
        Cursor c = app.getContentResolver().query(BandContract.Bands.CONTENT_URI,
                new String[] { "register_code_changed" }, "_id = ?", new String[] { "" + band.bandId }, null);
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
    }
}
