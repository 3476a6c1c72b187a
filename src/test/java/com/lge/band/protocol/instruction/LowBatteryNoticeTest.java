/*
 * Sends two battery indications from a stored band through FakeBand and checks the notification
 * they raise. After level 15 and then level 5, exactly one notification exists, tagged
 * ReportBattery with the band id as its number. Its text shows the band's name and level 5, and
 * its content intent opens the band's view.
 */
package com.lge.band.protocol.instruction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lge.band.R;
import com.lge.band.protocol.FakeBand;
import com.lge.band.protocol.GuardianType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The band's own notice of a low battery (IND 15): one notification a band, which opens it. */
@RunWith(RobolectricTestRunner.class)
public class LowBatteryNoticeTest {
    @Test
    public void lowBatteryIsNotifiedAndOpensTheBand() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The band must be stored first: the notice is found by its id, and its text uses the
        // stored name.
        FakeBand band = new FakeBand(app, "+85291234567").store(GuardianType.PRIMARY, 454, 0);
        band.send(new IndReportBattery(1, 9, 15, GuardianType.PRIMARY, Locale.US).pack(app, band.number));
        band.send(new IndReportBattery(1, 10, 5, GuardianType.PRIMARY, Locale.US).pack(app, band.number));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification after two indications: either the second replaced the first under the
        // same tag and id, or the first raised none.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification notice = shadowOf(nm).getNotification("ReportBattery", (int) band.bandId);
        // The expected text carries level 5, so the notice reflects the later indication.
        assertEquals(app.getString(R.string.low_battery_text, "Kid", 5), shadowOf(notice).getContentText());
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals("com.lge.band.action.VIEW_BAND", open.getAction());
        // The default of 0 makes a missing bandId extra fail the comparison.
        assertEquals(band.bandId, open.getLongExtra("bandId", 0));
    }
}
