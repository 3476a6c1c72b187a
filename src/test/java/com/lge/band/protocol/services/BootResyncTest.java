/*
 * Checks that a connectivity broadcast makes the app send a feature query to the band only after a
 * boot-completed broadcast, and only once per boot. A dial request is sent and its wait run out
 * first, so nothing is pending before the broadcasts. A started service marks a resync; none
 * started means none happened.
 */
package com.lge.band.protocol.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lge.band.protocol.Command;
import com.lge.band.protocol.FakeBand;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.config.FeatureConfig;
import com.lge.band.protocol.instruction.IndQueryFeature;
import com.lge.band.protocol.instruction.OpCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** After the phone boots, the first mobile connection asks the band to report again. */
@RunWith(RobolectricTestRunner.class)
public class BootResyncTest {
    @Test
    public void firstConnectionAfterBootAsksTheBandToReportAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FakeBand band = new FakeBand(app, "+821012345678").store(GuardianType.PRIMARY, 450, 5);
        Command.requestSetDial(app, band.number, false);
        band.receive();
        // Advancing the main looper past the dial request's wait time plus a second lets that wait
        // expire before the broadcasts.
        ShadowLooper.idleMainLooper(FeatureConfig.getWaitTime(app, band.number, false) + 1000,
                TimeUnit.MILLISECONDS);

        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        app.sendBroadcast(connectivity);
        ShadowLooper.idleMainLooper();
        // Without a preceding boot broadcast, connectivity must start no service.
        assertNull("no resync without a boot", shadowOf(app).getNextStartedService());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.sendBroadcast(connectivity);
        // The resync word reaches the band directly; parsing it and checking the opcode confirms
        // it is a feature query.
        IndQueryFeature query = new IndQueryFeature(app, band.receive());
        assertEquals(OpCode.IND_QUERY_FEATURE, query.getOpCode());
        assertTrue(query.getSupportRegister());

        // A further connectivity broadcast in the same boot must start nothing.
        app.sendBroadcast(connectivity);
        ShadowLooper.idleMainLooper();
        assertNull("one resync a boot", shadowOf(app).getNextStartedService());
    }
}
