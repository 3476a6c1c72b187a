/*
 * Robolectric tests of two SMS notices from a band, with FakeBand storing a primary band and
 * sending it messages. The first checks the second-caretaker dialog text and that dismissing it
 * finishes its screen. The second deletes the band from its settings, lets the reply wait pass,
 * then sends the band's late confirmation. It checks that the band record survives until the user
 * confirms in DeleteConfirmActivity. started() takes the next intent from the application's
 * started-activity queue, so each call consumes one start.
 */
package com.lge.band.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.lge.band.R;
import com.lge.band.main.BandItem;
import com.lge.band.main.BandMainActivityTest;
import com.lge.band.protocol.BandEventTest;
import com.lge.band.protocol.FakeBand;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.ModifyType;
import com.lge.band.protocol.RegisterFailType;
import com.lge.band.protocol.config.FeatureConfig;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.protocol.instruction.ReqRegisterPrimary;
import com.lge.band.protocol.instruction.ResRegisterPrimary;
import com.lge.band.settings.BandSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** A second caretaker joined, the band confirmed a delete after the wait: each as the band's SMS. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lge.band.protocol") // its clock is then the looper's, so waits can end
public class BandNoticeTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Opens the screen the app started, of this class. */
    private Activity started(Class<? extends Activity> expected) {
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    @Test
    public void secondCaretakerNoticeShowsNumberAndBand() throws Exception {
        FakeBand band = new FakeBand(mApp, "+85291234567").store(GuardianType.PRIMARY, 454, 0);
        band.send(BandEventTest.notice(ModifyType.SECONDARY_REGISTER, "+85298765432"));
        Activity screen = started(SecondAddedDialogActivity.class);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Stripping every non-digit makes the check independent of formatting, e.g. "+852
        // 9876-5432" still yields 85298765432.
        assertTrue(text, text.contains("Kid") && text.replaceAll("\\D", "").contains("85298765432"));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lateDeleteIsConfirmedThenDoneHereAndOpensMain() throws Exception {
        BandMainActivityTest.freshApp();
        FakeBand band = new FakeBand(mApp, "+85291234567").store(GuardianType.PRIMARY, 454, 0);
        BandItem item = new BandItem(band.bandId, "Kid", band.number, 0, 0, 0, null, null, null, null,
                "PRIMARY", 1, null, 1, 454, 0, 1);
        // The settings screen gets the band as the "bandItem" extra. Its delete menu item raises a
        // confirmation dialog, and accepting it makes the app send the request read back from
        // band.receive().
        shadowOf(Robolectric.buildActivity(BandSettingsActivity.class, new Intent().putExtra("bandItem", item))
                .setup().get()).clickMenuItem(R.id.delete_band);
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ReqRegisterPrimary sent = new ReqRegisterPrimary(mApp, band.receive());
        // Moving the looper one second past the wait time from FeatureConfig makes the reply below
        // arrive late, which is the case under test.
        ShadowLooper.idleMainLooper(FeatureConfig.getWaitTime(mApp, band.number, true) + 1000, TimeUnit.MILLISECONDS);
        // The reply echoes the index of the request the app sent.
        band.send(new ResRegisterPrimary(1, (int) sent.getIdx(), true, true, GuardianType.PRIMARY,
                RegisterFailType.NONE, false, true, 454, 0, 2, GuardianType.PRIMARY, Locale.US).pack(mApp, null));

        Activity screen = started(DeleteConfirmActivity.class);
        // Before the user confirms, the band's row is still in the database.
        assertEquals("" + band.bandId, DatabaseHelper.getBandId(mApp, band.number));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mApp.getString(R.string.remove_late_complete), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Only after the positive button does the row go and the main-screen action get started.
        assertNull(DatabaseHelper.getBandId(mApp, band.number));
        assertEquals("com.lge.band.action.BAND_MAIN", shadowOf(mApp).getNextStartedActivity().getAction());
        assertTrue(screen.isFinishing());
    }
}
