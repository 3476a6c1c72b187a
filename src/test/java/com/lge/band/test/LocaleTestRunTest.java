package com.lge.band.test;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.SmsManager;

import com.lge.band.protocol.FakeBand;
import com.lge.band.protocol.GuardianType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J29 LocaleTest, started by its action: every instruction packs and parses back in every locale. */
@RunWith(RobolectricTestRunner.class)
public class LocaleTestRunTest {
    @Test
    public void testActionPacksAndParsesEachInstructionWithoutSending() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FakeBand band = new FakeBand(app, "+821012345678").store(GuardianType.PRIMARY, 450, 5);
        app.startService(new Intent("com.lge.kidsband.action.TEST").setPackage(app.getPackageName())
                .putExtra("number", band.number).putExtra("case", 1));
        band.pump();
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }
}
