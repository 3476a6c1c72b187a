package com.lge.band.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;


import com.lge.band.R;
import com.lge.band.protocol.FakeBand;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;

/**
 * J10 the band's notice that a second caretaker joined, and J11 a delete that the band confirmed
 * after the wait had ended: each broadcast as the app's protocol code sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class BandNoticeTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Sends the broadcast the way the app's notice handler does and opens the screen it starts. */
    private ActivityController<?> receive(Intent broadcast, Class<?> expected) {
        mApp.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected.asSubclass(android.app.Activity.class), started).setup();
    }

    @Test
    public void secondCaretakerNoticeShowsNumberAndBand() {
        Intent notice = new Intent("com.lge.band.action.ADDED_SECOND_CARETAKER")
                .putExtra("bandName", "Mina").putExtra("bandId", 1L).putExtra("secondNumber", "01099998888");
        ActivityController<?> screen = receive(notice, SecondAddedDialogActivity.class);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text, text.contains("Mina") && text.replaceAll("\\D", "").contains("01099998888"));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void lateDeleteIsConfirmedThenDoneHereAndOpensMain() throws Exception {
        FakeBand band = new FakeBand(mApp, "+85291234567").store(GuardianType.PRIMARY, 454, 0);
        long bandId = band.bandId;
        mApp.sendBroadcast(new Intent("com.lge.band.action.DELETE_BAND_SUCCESS").putExtra("bandId", bandId));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(mApp).getNextStartedActivity());

        ActivityController<?> screen = receive(new Intent("com.lge.band.action.DELETE_BAND_SUCCESS")
                .putExtra("lateDelete", true).putExtra("bandId", bandId), DeleteConfirmActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mApp.getString(R.string.remove_late_complete), shadowOf(dialog).getMessage().toString());
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                task.run();
            }
        });
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DatabaseHelper.getBandId(mApp, band.number));
        assertEquals("com.lge.band.action.BAND_MAIN", shadowOf(mApp).getNextStartedActivity().getAction());
        assertTrue(screen.get().isFinishing());
    }
}
