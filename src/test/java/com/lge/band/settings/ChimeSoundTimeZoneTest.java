/*
 * Tests the settings that go out to the band: the hourly chime, the effect sound, the time zone
 * and the voice language. Each test stores a band and opens its settings screen with SettingsBand,
 * then drives a screen or dialog as a user would. It rebuilds the request from the SMS the band
 * received and answers it with a response carrying the same idx. It then checks the stored columns
 * and the row summaries. The country code picks the path: 450/5 needs no time zone, 454/0 asks for
 * a time zone before the chime can be turned on, and 466/1 starts with a Taiwan voice language.
 */
package com.lge.band.settings;

import static com.lge.band.protocol.GuardianType.PRIMARY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.Switch;

import com.lge.band.R;
import com.lge.band.protocol.DayType;
import com.lge.band.protocol.EffectSoundType;
import com.lge.band.protocol.instruction.ReqSetOClock;
import com.lge.band.protocol.instruction.ReqSetSound;
import com.lge.band.protocol.instruction.ReqSetSoundLocale;
import com.lge.band.protocol.instruction.ReqSetTimeZone;
import com.lge.band.protocol.instruction.ResSetOclock;
import com.lge.band.protocol.instruction.ResSetSound;
import com.lge.band.protocol.instruction.ResSetTimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Locale;

/** The hourly chime, the effect sound and the time zone, each sent to the band and confirmed. */
@RunWith(RobolectricTestRunner.class)
public class ChimeSoundTimeZoneTest {
    private static final Locale EN = Locale.US;

    @Test
    public void chimeHoursAndDaysAreSavedThenSwitchedOff() throws Exception {
        SettingsBand kid = new SettingsBand(450, 5); // a Korean band: the chime needs no time zone
        kid.open();
        kid.tap("oClockSetting");
        // Settings starts the chime screen for a result, so the intent is taken from that record
        // and reused below to hand the result back.
        Intent opened = shadowOf(kid.screen).getNextStartedActivityForResult().intent;
        OClockSettingActivity chime = kid.started(OClockSettingActivity.class, opened);
        chime.findViewById(R.id.start_time_button).performClick();
        // The latest dialog is the time picker that the start button opened; updateTime and the
        // positive button choose 7:30 as a user would.
        TimePickerDialog start = (TimePickerDialog) ShadowDialog.getLatestDialog();
        start.updateTime(7, 30);
        start.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Toggles Saturday, which the saved request is then expected to have on.
        chime.findViewById(R.id.toggle_button_sat).performClick();
        chime.findViewById(R.id.right_button).performClick(); // save
        assertTrue(chime.isFinishing());
        // The test drives each activity on its own, so the chime screen's result is delivered to
        // settings by hand.
        shadowOf(kid.screen).receiveResult(opened, Activity.RESULT_OK, null);
        // The chime row stays disabled while the request waits for the band's answer.
        assertFalse(kid.row("oClockSetting").isEnabled());

        // Rebuilding the request from the SMS text the band received checks what actually went
        // out, not what the screen holds.
        ReqSetOClock saved = new ReqSetOClock(kid.app, kid.band.receive());
        assertEquals("0730", saved.getWorkingHour()[0]);
        assertTrue(saved.getDay(DayType.SAT));
        assertFalse(saved.getDay(DayType.SUN));
        // The response carries the request's idx so the app can match it to the pending request;
        // getIdx returns a long, hence the cast.
        kid.answer(new ResSetOclock(1, (int) saved.getIdx(), PRIMARY, EN));
        assertEquals("7", kid.stored("o_clock", "data1"));
        // data5 of the o_clock row keeps the days as a string of seven flags.
        assertEquals("1111110", kid.stored("o_clock", "data5"));
        // The band's answer enables the row again.
        assertTrue(kid.row("oClockSetting").isEnabled());

        // Unchecking the switch sends an off request directly, with no screen in between.
        kid.switchOf("oClockSetting").setChecked(false);
        ReqSetOClock off = new ReqSetOClock(kid.app, kid.band.receive());
        assertFalse(off.isOn());
        kid.answer(new ResSetOclock(1, (int) off.getIdx(), PRIMARY, EN));
        // The chime's off state is stored in data5 of the setting row, not in the o_clock row.
        assertEquals("0", kid.stored("setting", "data5"));
    }

    @Test
    public void effectSoundTypeIsChosenOnItsScreen() throws Exception {
        SettingsBand kid = new SettingsBand(450, 5); // Korean bands choose the effect sound on a screen
        kid.open();
        kid.tap("effectSound");
        EffectSoundSettingActivity screen = kid.started(EffectSoundSettingActivity.class);
        // Lets the list of sound types load before an item is clicked.
        SettingsBand.settle();
        ListView types = (ListView) screen.findViewById(android.R.id.list);
        // Clicks position 2, with the same value as its id; that row is expected to be EFFECT_TWO.
        types.performItemClick(null, 2, 2);
        screen.findViewById(R.id.right_button).performClick(); // save
        ReqSetSound sent = new ReqSetSound(kid.app, kid.band.receive());
        assertEquals(EffectSoundType.EFFECT_TWO, sent.getEffectSoundType());
        kid.answer(new ResSetSound(1, (int) sent.getIdx(), PRIMARY, EN));
        // The effect sound type is stored by its enum name.
        assertEquals(EffectSoundType.EFFECT_TWO.name(), kid.stored("setting", "data7"));
        assertEquals(kid.app.getString(R.string.effect_sound_two), kid.row("effectSound").getSummary());
    }

    @Test
    public void chimeAsksForATimeZoneFirstWhichIsPickedAndSent() throws Exception {
        SettingsBand kid = new SettingsBand(454, 0); // Hong Kong bands keep a time zone
        kid.open();
        // With no time zone stored, the row's summary asks for one.
        assertEquals(kid.app.getString(R.string.need_to_set_time_zone), kid.row("timeZone").getSummary());
        // Turning the chime on without a time zone opens a question instead of sending anything.
        kid.switchOf("oClockSetting").setChecked(true);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(kid.app.getString(R.string.time_zone_move_dialog_msg), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before started() looks for the picker.
        ShadowLooper.idleMainLooper();
        TimeZonePickerActivity picker = kid.started(TimeZonePickerActivity.class);

        // by offset: Hawaii (GMT-10) comes before London (GMT+0); by name, Adelaide is first
        ListView zones = picker.getListView();
        assertTrue(row(zones, "Pacific/Honolulu") < row(zones, "Europe/London"));
        // The first menu item switches the list to sorting by name.
        shadowOf(picker).clickMenuItem(android.view.Menu.FIRST);
        assertEquals("Adelaide", ((HashMap<?, ?>) zones.getItemAtPosition(0)).get("name"));

        zones.performItemClick(null, row(zones, "Asia/Hong_Kong"), 0);
        // Choosing a zone opens a second dialog for summer time, whose list has the id R.id.list.
        ListView summerTime = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list);
        summerTime.performItemClick(null, 0, 0); // none
        // Picking the summer-time option finishes the picker and sends the time zone to the band.
        assertTrue(picker.isFinishing());
        String sms = kid.band.receive();
        // The SMS text is the assertion message, so a failure shows the whole text that went out.
        assertTrue(sms, sms.contains(" 480 ")); // GMT+8, in minutes
        ReqSetTimeZone sent = new ReqSetTimeZone(kid.app, sms);
        kid.answer(new ResSetTimeZone(1, (int) sent.getIdx(), PRIMARY, EN));
        // data12 keeps the zone id chosen in the picker.
        assertEquals("Asia/Hong_Kong", kid.stored("setting", "data12"));
        assertEquals("0", kid.stored("setting", "data11"));
        // A reopened screen reads the stored zone, so the summary comes from the database: 480
        // minutes becomes GMT+08:00.
        kid.open();
        assertEquals("GMT+08:00 Hong Kong", kid.row("timeZone").getSummary());
    }

    @Test
    public void cancelledTimeZoneQuestionLeavesTheChimeAsStored() throws Exception {
        SettingsBand kid = new SettingsBand(454, 0); // a Hong Kong band with no time zone yet
        kid.open();
        // shownSwitchOf scrolls the row into view and returns the drawn switch, so the reset after
        // cancelling is seen in the view itself.
        kid.shownSwitchOf("oClockSetting").setChecked(true);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets the screen reload and redraw the switch from what is stored.
        SettingsBand.settle();
        Switch chime = kid.shownSwitchOf("oClockSetting");
        assertFalse(chime.isChecked());
        chime.setChecked(true); // asks again
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A second attempt builds a new dialog rather than showing the first one again.
        assertNotSame(ask, again);
        // Leaving by the back button is expected to act like the negative button.
        again.onBackPressed();
        SettingsBand.settle();
        assertFalse(kid.shownSwitchOf("oClockSetting").isChecked());
        // Pumping first gives any queued send its chance to reach SmsManager, so the null below
        // means neither attempt sent anything.
        kid.band.pump();
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void taiwanBandGetsAVoiceLanguageAndChoosesAnother() throws Exception {
        SettingsBand kid = new SettingsBand(466, 1); // stored as registration stores it
        // Registration stores zh_TW as the voice language for a 466 band.
        assertEquals("zh_TW", kid.stored("setting", "data10"));
        kid.open();
        kid.tap("soundLocale");
        ListView languages = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list);
        // Taiwan is the first language and already checked, because it matches the stored value.
        assertEquals(Locale.TAIWAN, languages.getItemAtPosition(0));
        assertTrue(languages.isItemChecked(0));
        languages.performItemClick(null, 1, 1); // English
        String sent = new ReqSetSoundLocale(kid.app, kid.band.receive()).toString();
        // The request's text carries the chosen locale in parentheses.
        assertTrue(sent, sent.contains("(en_US)"));
    }

    /**
     * Searches the adapter's items, each a HashMap keyed by "id", for the position of a zone. It
     * fails with the zone id as the message when no row matches, so a missing zone stops the test
     * instead of clicking a bad position.
     */
    private static int row(ListView zones, String id) {
        for (int i = 0; i < zones.getCount(); i++) {
            if (id.equals(((HashMap<?, ?>) zones.getItemAtPosition(i)).get("id"))) {
                return i;
            }
        }
        throw new AssertionError(id);
    }
}
