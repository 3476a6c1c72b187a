package com.lge.band.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.lge.band.BandSharedPreference;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.protocol.config.FeatureConfig;
import com.lge.band.protocol.instruction.IndQueryFeature;
import com.lge.band.protocol.instruction.IndTriggerModification;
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

    private void event(ModifyType type, String secondary) {
        band.send(new IndTriggerModification(1, 7, type, secondary, GuardianType.PRIMARY, Locale.US)
                .pack(app, band.number));
    }

    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (action.equals(i.getAction()))
                found = i;
        return found;
    }

    private int notifications() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications().size();
    }

    @Test
    public void powerOnIsNotifiedAndAskedForWhatTimedOut() throws Exception {
        Command.requestSetRingtone(app, band.number, false);
        band.receive();
        ShadowLooper.idleMainLooper(FeatureConfig.getWaitTime(app, band.number, false) + 1000,
                TimeUnit.MILLISECONDS);

        event(ModifyType.BAND_POWER_ON, null);
        assertEquals(1, notifications());
        IndQueryFeature query = new IndQueryFeature(app, band.receive());
        assertEquals(18, query.getOpCode());
        assertTrue(query.getSupportRegister());
        assertFalse(query.getSupportOClock());
    }

    @Test
    public void powerAndAnswerEventsAreNotified() {
        event(ModifyType.BAND_POWER_OFF, null);
        event(ModifyType.BAND_OVERHEAT, null);
        event(ModifyType.BAND_EMPTY_BATTERY, null);
        // The power events share one notification per band; auto answer and reset have their own.
        assertEquals(1, notifications());
        event(ModifyType.AUTO_ANSWER_FINISH, null);
        assertEquals(2, notifications());
        event(ModifyType.RESET_DEVICE, null);
        assertEquals(3, notifications());
    }

    @Test
    public void secondGuardianIsAnnouncedWithItsNumber() {
        event(ModifyType.SECONDARY_REGISTER, "+85298765432");
        Intent added = lastBroadcast("com.lge.band.action.ADDED_SECOND_CARETAKER");
        assertEquals("+85298765432", added.getStringExtra("secondNumber"));
        assertEquals(band.bandId, added.getLongExtra("bandId", 0));
        assertEquals("Kid", added.getStringExtra("bandName"));
    }

    @Test
    public void exclusionIsAnnouncedAndRemembered() {
        event(ModifyType.GUARDIAN_EXCLUSION, null);
        assertEquals(band.bandId, lastBroadcast("com.lge.band.action.CARETAKER_CHANGED").getLongExtra("bandId", 0));
        assertTrue(BandSharedPreference.get(app).getBoolean("isChanged", false));
    }

    @Test
    public void passwordResetClearsTheChangedCode() {
        DatabaseHelper.updateRegisterCodeChanged(app, band.number, true);
        event(ModifyType.PASSWORD_RESET, null);
        Cursor c = app.getContentResolver().query(BandContract.Bands.CONTENT_URI,
                new String[] { "register_code_changed" }, "_id = ?", new String[] { "" + band.bandId }, null);
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
    }
}
