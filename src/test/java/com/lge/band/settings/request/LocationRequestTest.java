/*
 * Drives a band's location request times through Robolectric: the time screen saves a row, an
 * alarm is scheduled for its next occurrence, the alarm starts LocationRequestService, and that
 * service sends a request the fake band receives. setUp runs background work at once, keeps the
 * shadow alarm manager for inspection and stores the band. save, nextAlarm and rows then open the
 * time screen, read the earliest scheduled trigger and read the stored rows. Each test compares
 * the alarm with LocationRequest.calculateNextTimeFor for the same time and days, so the expected
 * value moves with the clock.
 */
package com.lge.band.settings.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.Switch;

import com.lge.band.R;
import com.lge.band.protocol.FakeBand;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.instruction.OpCode;
import com.lge.band.protocol.instruction.ReqReportLocation;
import com.lge.band.provider.info.BandContract;
import com.lge.band.sui.SUIDrumTimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Request times of a band, the alarm for the next one, the request it sends, boot. */
@RunWith(RobolectricTestRunner.class)
public class LocationRequestTest {
    private static final String NUMBER = "+821012345678";
    private Application app;
    /**
     * Shadow of the system AlarmManager; the tests peek at, fire and remove its scheduled alarms.
     */
    private ShadowAlarmManager alarms;
    private FakeBand band;
    private long bandId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Loaders and AsyncTasks run their work at once; their results still go through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        band = new FakeBand(app, NUMBER).store(GuardianType.PRIMARY, 450, 5);
        bandId = band.bandId;
    }

    private Intent bandIntent() {
        return new Intent().putExtra("bandId", bandId).putExtra("bandNumber", NUMBER);
    }

    /** Sets the time on the screen, ticks the given days and saves. */
    private void save(Intent intent, int hour, int minute, int... days) {
        LocationRequestTimeActivity screen = Robolectric.buildActivity(LocationRequestTimeActivity.class, intent)
                .setup().get();
        SUIDrumTimePicker picker = screen.findViewById(R.id.sui_timepicker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        // Each day is the view id of a toggle button, and a click ticks it.
        for (int day : days) {
            screen.findViewById(day).performClick();
        }
        screen.findViewById(R.id.right_button).performClick();
        // A saved time closes the screen.
        assertTrue(screen.isFinishing());
    }

    private long nextAlarm() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 0 stands for no alarm, which the boot test's loop waits on.
        return alarm == null ? 0 : alarm.triggerAtTime;
    }

    private Cursor rows() {
        // The selection comes from LocationRequest itself; data5 holds the switch state, "1" for
        // on and "0" for off, as asserted below.
        return app.getContentResolver().query(BandContract.Data.CONTENT_URI, new String[] { "_id", "data5" },
                LocationRequest.REQUEST_TIME_SELECTION, null, null);
    }

    @Test
    public void addedTimeArmsTheAlarmWhichAsksTheBand() throws Exception {
        LocationRequestListActivity list = Robolectric.buildActivity(LocationRequestListActivity.class, bandIntent())
                .setup().get();
        shadowOf(list).clickMenuItem(R.id.add_location_request);
        save(shadowOf(list).getNextStartedActivity(), 7, 30, R.id.toggle_button_mon);

        // The day string starts at Monday: a tick on Monday alone gives "1000000", Sunday alone
        // "0000001", and no day "0000000".
        long at = LocationRequest.calculateNextTimeFor(7, 30, new LocationRequest.DaysOfWeek("1000000"));
        assertEquals(at, nextAlarm());

        // Firing the alarm starts a service, whose intent must resolve to LocationRequestService.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent fired = shadowOf(app).getNextStartedService();
        assertEquals(LocationRequestService.class.getName(),
                app.getPackageManager().resolveService(fired, 0).serviceInfo.name);
        // Robolectric only records started services, so the test creates and starts one from the
        // fired intent.
        Robolectric.buildService(LocationRequestService.class, fired).create().startCommand(0, 1);
        // Waits up to about 5 s for the service to start another service, which the test takes as
        // the sign that the send has happened.
        for (int i = 0; i < 500 && shadowOf(app).peekNextStartedService() == null; i++) {
            Thread.sleep(10);
        }
        // band.receive() returns the text sent to the band; parsed as a report-location request,
        // its op code must match.
        assertEquals(OpCode.REQ_REPORT_LOCATION, new ReqReportLocation(app, band.receive()).getOpCode());
    }

    @Test
    public void editSwitchAndDeleteKeepTheAlarmInStep() throws Exception {
        // No day is ticked.
        save(bandIntent(), 7, 30);
        Cursor c = rows();
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();

        // The requestTimeId extra opens the saved row for editing; the new time and day replace
        // the alarm.
        save(new Intent().putExtra("bandId", bandId).putExtra("requestTimeId", id), 21, 5, R.id.toggle_button_sun);
        assertEquals(LocationRequest.calculateNextTimeFor(21, 5, new LocationRequest.DaysOfWeek("0000001")), nextAlarm());

        LocationRequestListActivity list = Robolectric.buildActivity(LocationRequestListActivity.class, bandIntent())
                .setup().get();
        ListView listView = list.findViewById(android.R.id.list);
        // A measure and layout pass makes the ListView create its row views, so getChildAt can
        // find them.
        listView.measure(0, 0);
        listView.layout(0, 0, 480, 800);
        Switch request = listView.getChildAt(1).findViewById(R.id.request_switch);
        request.performClick();
        c = rows();
        c.moveToFirst();
        assertEquals("0", c.getString(1));
        c.close();
        // With its only request switched off, the band has no alarm scheduled.
        assertNull(alarms.peekNextScheduledAlarm());
        // Switched back on before the list reloads: the stored value follows the switch.
        request.performClick();
        c = rows();
        c.moveToFirst();
        assertEquals("1", c.getString(1));
        c.close();

        LocationRequestDeleteActivity delete = Robolectric.buildActivity(LocationRequestDeleteActivity.class,
                bandIntent()).setup().get();
        ListView items = delete.findViewById(R.id.listview);
        // Ticks the first row; the delete button and the dialog's positive button then remove it.
        items.performItemClick(null, 0, 0);
        delete.findViewById(R.id.right_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the deletion's result come through the main looper before the rows are counted.
        ShadowLooper.idleMainLooper();
        c = rows();
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void bootArmsTheAlarmAgain() throws Exception {
        save(bandIntent(), 6, 0);
        // getNextScheduledAlarm removes the alarm saved above, so nextAlarm stays 0 until the boot
        // broadcast schedules a new one.
        alarms.getNextScheduledAlarm();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // Boot handling is asynchronous, so this polls for up to 5 s.
        long deadline = System.currentTimeMillis() + 5000;
        while (nextAlarm() == 0 && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(LocationRequest.calculateNextTimeFor(6, 0, new LocationRequest.DaysOfWeek("0000000")), nextAlarm());
    }
}
