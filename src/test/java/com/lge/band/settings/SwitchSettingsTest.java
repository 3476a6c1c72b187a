/*
 * Tests each switch and list setting on the settings screen: the request goes out by SMS and the
 * row follows the band's answer, its refusal or its silence. The helpers ok, pick and message act
 * on the latest alert dialog, and checked reads a checkbox row. One long test walks every row in
 * turn on one screen and checks that each waits for its answer. Another test covers a refusal and
 * two timeouts, including the retry screen. The last test checks that a chime retry sends the same
 * request again.
 */
package com.lge.band.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import com.lge.band.R;
import com.lge.band.protocol.VolumeType;
import com.lge.band.protocol.instruction.ReqPowerOff;
import com.lge.band.protocol.instruction.ReqReportBattery;
import com.lge.band.protocol.instruction.ReqSetOClock;
import com.lge.band.protocol.instruction.ReqSetAnswer;
import com.lge.band.protocol.instruction.ReqSetDial;
import com.lge.band.protocol.instruction.ReqSetRingtone;
import com.lge.band.protocol.instruction.ReqSetSoundLocale;
import com.lge.band.protocol.instruction.ReqSetVolume;
import com.lge.band.protocol.instruction.ResPowerOff;
import com.lge.band.protocol.instruction.ResReportBattery;
import com.lge.band.protocol.instruction.ResSetAnswer;
import com.lge.band.protocol.instruction.ResSetDial;
import com.lge.band.protocol.instruction.ResSetRingtone;
import com.lge.band.protocol.instruction.ResSetSoundLocale;
import com.lge.band.protocol.instruction.ResSetVolume;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static com.lge.band.protocol.GuardianType.PRIMARY;

/** Each switch and level setting of the settings screen, sent by SMS and confirmed or failed by the band. */
@RunWith(RobolectricTestRunner.class)
public class SwitchSettingsTest {
    private static final Locale EN = Locale.US;

    /**
     * Presses the positive button of the latest alert dialog, then idles the main looper so the
     * click's posted work runs.
     */
    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks a row of the list dialog (volume, sound language). */
    private static void pick(int position) {
        ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list);
        // The position also serves as the item id.
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    private static boolean checked(SettingsBand kid, String key) {
        return ((CheckBoxPreference) kid.row(key)).isChecked();
    }

    @Test
    public void eachSettingWaitsForTheBandsAnswer() throws Exception {
        SettingsBand kid = new SettingsBand(454, 0);
        kid.open();

        kid.tap("ringtoneOfBand");
        // The row is disabled from the tap until the band's answer arrives.
        assertFalse(kid.row("ringtoneOfBand").isEnabled());
        ReqSetRingtone ringtone = new ReqSetRingtone(kid.app, kid.band.receive());
        // The ringtone starts on, so the tap sends off.
        assertFalse(ringtone.isOn());
        kid.answer(new ResSetRingtone(1, (int) ringtone.getIdx(), PRIMARY, EN));
        assertTrue(kid.row("ringtoneOfBand").isEnabled());
        // Once confirmed, the new value stays.
        assertFalse(checked(kid, "ringtoneOfBand"));

        kid.tap("callFromBand"); // declining calls is confirmed first
        assertEquals(kid.app.getString(R.string.decline_calls_dialog_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ok();
        ReqSetDial dial = new ReqSetDial(kid.app, kid.band.receive());
        kid.answer(new ResSetDial(1, (int) dial.getIdx(), PRIMARY, EN));
        assertTrue(checked(kid, "callFromBand"));

        kid.tap("autoConnectCall");
        ok();
        ReqSetAnswer answer = new ReqSetAnswer(kid.app, kid.band.receive());
        // Auto answer starts off, so the tap and confirmation send on.
        assertTrue(answer.isOn());
        kid.answer(new ResSetAnswer(1, (int) answer.getIdx(), PRIMARY, EN));
        assertTrue(checked(kid, "autoConnectCall"));

        kid.tap("volumeSetting");
        pick(1); // quiet
        ReqSetVolume volume = new ReqSetVolume(kid.app, kid.band.receive());
        // Row 1 of the volume list sends INDOOR, the type whose summary is volume_setting_down.
        assertEquals(VolumeType.INDOOR, volume.getVolumeType());
        kid.answer(new ResSetVolume(1, (int) volume.getIdx(), PRIMARY, EN));
        assertEquals(kid.app.getString(R.string.volume_setting_down), kid.row("volumeSetting").getSummary());

        kid.tap("soundLocale");
        pick(1); // English
        ReqSetSoundLocale language = new ReqSetSoundLocale(kid.app, kid.band.receive());
        kid.answer(new ResSetSoundLocale(1, (int) language.getIdx(), PRIMARY, EN));
        // English, row 1, is stored as en_US once the band confirms.
        assertEquals("en_US", kid.stored("setting", "data10"));

        kid.tap("batterySettings");
        ReqReportBattery battery = new ReqReportBattery(kid.app, kid.band.receive());
        // The battery row is disabled until the report comes back.
        assertFalse(kid.row("batterySettings").isEnabled());
        kid.answer(new ResReportBattery(1, (int) battery.getIdx(), 87, PRIMARY, EN));
        assertTrue(kid.row("batterySettings").isEnabled());
        // For a reported 87 the toast is expected to show 80.
        assertEquals(kid.app.getString(R.string.setting_band_battery_proper, "Kid", 80),
                ShadowToast.getTextOfLatestToast());

        kid.tap("powerOffSettings");
        ok();
        // Confirming power off shows a progress dialog until the band answers.
        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        ReqPowerOff off = new ReqPowerOff(kid.app, kid.band.receive());
        kid.answer(new ResPowerOff(1, (int) off.getIdx(), PRIMARY, EN));
        // The answer dismisses the progress dialog and a toast names the band.
        assertFalse(spinner.isShowing());
        assertEquals(kid.app.getString(R.string.setting_band_power_off, "Kid"), ShadowToast.getTextOfLatestToast());
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void refusedSettingComesBackAndUnansweredOneOffersARetry() throws Exception {
        SettingsBand kid = new SettingsBand(454, 0);
        kid.open();
        kid.tap("ringtoneOfBand");
        // The response takes its idx from the request read from the SMS, so the app can match the
        // refusal to it.
        ResSetRingtone refused = new ResSetRingtone(1, (int) new ReqSetRingtone(kid.app, kid.band.receive()).getIdx(),
                PRIMARY, EN);
        // A fail value of 1 makes this response a refusal.
        refused.setFail(1);
        kid.answer(refused);
        assertTrue(kid.row("ringtoneOfBand").isEnabled());
        // After the refusal the checkbox returns to checked, its value before the tap.
        assertTrue(checked(kid, "ringtoneOfBand"));
        // A refusal opens no retry screen; only a missing answer does.
        assertNull(shadowOf(kid.app).getNextStartedActivity());

        kid.tap("volumeSetting");
        pick(1); // quiet
        // The request is read and dropped so the band stays silent.
        kid.band.receive();
        kid.noAnswer();
        // When the wait runs out, the app starts the retry screen, which shows the dialog read
        // below.
        kid.started(SettingRetryActivity.class);
        String volume = kid.app.getString(R.string.volume_setting);
        // The first failure offers a retry, naming the band and the setting.
        assertEquals(kid.app.getString(R.string.settings_incomplete_desc, "Kid", volume), message());
        ok(); // retry: the same change goes out again
        assertEquals(VolumeType.INDOOR, new ReqSetVolume(kid.app, kid.band.receive()).getVolumeType());

        kid.noAnswer(); // a retry that fails too is only told
        kid.started(SettingRetryActivity.class);
        assertEquals(kid.app.getString(R.string.settings_fail_desc, "Kid", volume), message());
    }

    @Test
    public void chimeTimeoutOffersARetryThatResendsTheChime() throws Exception {
        SettingsBand kid = new SettingsBand(450, 5);
        kid.open();
        // On a 450/5 band the chime needs no time zone, so unchecking sends straight away.
        kid.switchOf("oClockSetting").setChecked(false);
        kid.band.receive();
        kid.noAnswer();
        kid.started(SettingRetryActivity.class);
        ok();
        ReqSetOClock resent = new ReqSetOClock(kid.app, kid.band.receive());
        assertFalse(resent.isOn());
        // The resend carries the stored hours 0900 to 2100, even though only the switch changed.
        assertEquals("0900", resent.getWorkingHour()[0]);
        assertEquals("2100", resent.getWorkingHour()[1]);
    }
}
