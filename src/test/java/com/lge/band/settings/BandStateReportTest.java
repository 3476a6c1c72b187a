/*
 * Checks that reports the band sends on its own are saved to the database and shown on the
 * settings screen. A SettingsBand helper stores a 454/0 band and opens its settings screen. It
 * then feeds in four instructions as incoming SMS, settling the loaders after each. Every report
 * runs in one test against the same open screen, so each check relies on the screen having
 * reloaded after the previous report. The last report is checked on the contacts screen that a tap
 * on settings starts.
 */
package com.lge.band.settings;

import static com.lge.band.protocol.GuardianType.PRIMARY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.widget.TextView;

import com.lge.band.R;
import com.lge.band.emergency.EmergencyContactsActivity;
import com.lge.band.protocol.DayType;
import com.lge.band.protocol.EffectSoundType;
import com.lge.band.protocol.VolumeType;
import com.lge.band.protocol.instruction.IndQueryAnswer;
import com.lge.band.protocol.instruction.IndQueryGuest;
import com.lge.band.protocol.instruction.IndQueryOClock;
import com.lge.band.protocol.instruction.IndQueryRegister;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/** The band reports its state by itself (IND 19, 20, 21, 35): stored, and shown on its settings screen. */
@RunWith(RobolectricTestRunner.class)
public class BandStateReportTest {
    /**
     * The locale passed as the last argument of every instruction built in this test.
     */
    private static final Locale EN = Locale.US;

    /**
     * Reads the preference's own checked state rather than a drawn view; row() fails the test
     * first if no preference has this key.
     */
    private static boolean checked(SettingsBand kid, String key) {
        return ((CheckBoxPreference) kid.row(key)).isChecked();
    }

    @Test
    public void eachReportIsStoredAndShown() throws Exception {
        SettingsBand kid = new SettingsBand(454, 0);
        kid.open();
        // The switch starts on, so the false read after the register report shows that the report
        // turned it off.
        assertTrue(kid.switchOf("effectSound").isChecked());

        // register and settings: sound off, calls allowed, ringtone off
        kid.answer(new IndQueryRegister(1, 3, false, false, EffectSoundType.DEFAULT, false, false, true, true,
                PRIMARY, 454, 0, 2, PRIMARY, EN));
        // stored() queries the content provider directly, so this checks the write apart from what
        // the screen shows.
        assertEquals("0", kid.stored("setting", "data3"));
        assertFalse(checked(kid, "ringtoneOfBand"));
        assertTrue(checked(kid, "callFromBand"));
        assertFalse(kid.switchOf("effectSound").isChecked());

        // chime Monday and Friday 8:00 to 19:00, indoor volume
        kid.answer(new IndQueryOClock(1, 4, new ArrayList<DayType>(Arrays.asList(DayType.MON, DayType.FRI)), true,
                new String[] { "0800", "1900" }, false, VolumeType.INDOOR, PRIMARY, EN));
        // data1 keeps the start hour as a bare number: 0800 is stored as 8, just as 0730 is stored
        // as 7 in the chime test.
        assertEquals("8", kid.stored("o_clock", "data1"));
        // The summary is expected to end with the short day names joined by a comma with no space.
        assertTrue(kid.row("oClockSetting").getSummary().toString().endsWith("Mon,Fri"));
        assertEquals(kid.app.getString(R.string.volume_setting_down), kid.row("volumeSetting").getSummary());

        // auto answer on, French voice
        kid.answer(new IndQueryAnswer(1, 5, true, Locale.FRANCE, PRIMARY, EN));
        assertTrue(checked(kid, "autoConnectCall"));
        // The voice language is shown by its name in its own language, so Locale.FRANCE reads as
        // Français (France) even with a US default.
        assertEquals("Fran\u00e7ais (France)", kid.row("soundLocale").getSummary());

        // the second allowed number, shown on the contacts screen that settings opens
        kid.answer(new IndQueryGuest(1, 6, "01023456789", 1, false, PRIMARY, EN));
        // The guest number is not on the settings screen, so the test taps through to the contacts
        // screen that settings starts.
        kid.tap("emergencyContacts");
        EmergencyContactsActivity contacts = kid.started(EmergencyContactsActivity.class);
        // Lets the contacts screen's loader read the stored numbers before the view is checked.
        SettingsBand.settle();
        TextView second = (TextView) contacts.findViewById(R.id.emergency_contact_phone_number2);
        // Non-digits are stripped so the check passes even when the view formats the number with
        // separators.
        assertEquals("01023456789", second.getText().toString().replaceAll("\\D", ""));
    }
}
