/*
 * Round-trips every instruction type through its wire form: each case builds an instruction, packs
 * it into an SMS string, rebuilds it by reflection from that string, and compares the two. word
 * checks only the packed word and returns the parsed copy, so a case can assert chosen getters
 * where some fields are not read back. same also compares toString, and is used where every field
 * must survive the trip. Version 1 words cover most opcodes, and two version 3 cases at the end
 * check the newer chime-hour format.
 */
package com.lge.band.protocol.instruction;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.lge.band.protocol.DayType;
import com.lge.band.protocol.EffectSoundType;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.ModifyType;
import com.lge.band.protocol.PasswordFailType;
import com.lge.band.protocol.RegisterFailType;
import com.lge.band.protocol.RegisterType;
import com.lge.band.protocol.SourceType;
import com.lge.band.protocol.VolumeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/** Every opcode: what one side packs, the other side parses back bit for bit, tokens included. */
@RunWith(RobolectricTestRunner.class)
public class InstructionWireTest {
    /**
     * Default guardian type and locale for the trailing two constructor arguments; the second
     * version 3 case passes GUEST instead.
     */
    private static final GuardianType P = GuardianType.PRIMARY;
    private static final Locale L = Locale.KOREA;

    /**
     * Robolectric's application serves both as the pack context and as the Context argument of the
     * parsing constructor.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The parsed twin of sent, whose word must be the same. */
    private <T extends Instruction> T word(T sent) throws Exception {
        // Every case packs for the same peer number, so the packed word depends only on the
        // instruction's own fields.
        String sms = sent.pack(app, "+821012345678");
        @SuppressWarnings("unchecked")
        T got = (T) sent.getClass().getConstructor(Context.class, String.class).newInstance(app, sms);
        // The SMS text is the assertion message, so a mismatch prints the whole wire string.
        assertEquals(sms, sent.mInstruction, got.mInstruction);
        return got;
    }

    /** Word and every field the wire carries. */
    private void same(Instruction sent) throws Exception {
        // This is a full comparison only because toString covers the carried fields; a field the
        // wire drops would make same fail.
        assertEquals(sent.toString(), word(sent).toString());
    }

    @Test
    public void packAndParseAgree() throws Exception {
        // Three days and the guest flags false, true, false, false are shared by the chime and
        // feature cases.
        ArrayList<DayType> days = new ArrayList<DayType>(Arrays.asList(DayType.MON, DayType.WED, DayType.SUN));
        ArrayList<Boolean> guests = new ArrayList<Boolean>(Arrays.asList(false, true, false, false));
        // Two HHMM chime times, 08:30 and 21:45, shared by the set and query chime cases of both
        // versions.
        String[] hours = { "0830", "2145" };

        // The relation code and the name are not read back, and the guest number comes back plain.
        assertEquals("123456", word(new ReqRegisterPrimary(1, 1, "Kid", "123456", RegisterType.INITIAL, null, "0", P, L))
                .getPassword());
        // A REPLACE registration carries the number being replaced, so both the password and
        // replaceNum are checked after parsing.
        ReqRegisterPrimary replace = word(new ReqRegisterPrimary(1, 2, "Kid", "654321", RegisterType.REPLACE,
                "01099998888", "3", P, L));
        assertEquals("654321", replace.getPassword());
        assertEquals("01099998888", replace.getReplaceNum());
        // DELETE with password "0" is only checked to reproduce the same word.
        word(new ReqRegisterPrimary(1, 3, "Kid", "0", RegisterType.DELETE, null, "0", P, L));
        same(new ResRegisterPrimary(1, 4, true, false, GuardianType.SECONDARY, RegisterFailType.NONE, false, false,
                450, 5, 2, P, L));
        // The failure reply with OBSOLETE_REGISTER_CODE and zeroed numbers is only word-checked.
        word(new ResRegisterPrimary(1, 5, false, false, P, RegisterFailType.OBSOLETE_REGISTER_CODE, true, false,
                0, 0, 0, P, L));
        // The slot passed in, 2, is the one queried back, so the slot travels on the wire along
        // with the number.
        assertEquals("+821022223333",
                word(new ReqRegisterGuest(1, 6, "+82 10-2222-3333", 2, false, P, L)).getGuardianGuest(2));
        same(new ResRegisterGuest(1, 7, RegisterFailType.DUPLICATE_SECONDARY_GUEST, P, L));
        same(new ReqReportLocation(1, 8, SourceType.UNKNOWN, true, P, L));
        same(new ReqSetOClock(1, 9, days, hours, true, false, P, L));
        same(new ResSetOclock(1, 10, P, L));
        same(new ReqSetRingtone(1, 11, true, P, L));
        same(new ResSetRingtone(1, 12, P, L));
        same(new ReqSetDial(1, 13, false, P, L));
        same(new ResSetDial(1, 14, P, L));
        same(new IndReportBattery(1, 15, 12, P, L));
        same(new ReqSetPassword(1, 16, "5678", "1234", true, P, L));
        same(new ResSetPassword(1, 17, PasswordFailType.INVALID_FORMAT, false, P, L));
        same(new IndQueryFeature(1, 18, true, guests, false, true, P, L));
        same(new IndQueryRegister(1, 19, true, false, EffectSoundType.EFFECT_TWO, true, false, true, true,
                GuardianType.SECONDARY, 454, 0, 2, P, L));
        same(new IndQueryGuest(1, 20, "01044445555", 3, false, P, L));
        same(new IndQueryOClock(1, 21, days, true, hours, false, VolumeType.OUTDOOR, P, L));
        same(new IndTriggerModification(1, 24, ModifyType.SECONDARY_REGISTER, "+821066667777", P, L));
        same(new ReqSetSound(1, 25, true, EffectSoundType.EFFECT_TIME, false, P, L));
        same(new ResSetSound(1, 26, P, L));
        same(new ReqSetVolume(1, 27, VolumeType.OUTDOOR, P, L));
        same(new ResSetVolume(1, 28, P, L));
        same(new ReqReportBattery(1, 29, P, L));
        same(new ResReportBattery(1, 30, 64, P, L));
        same(new ReqPowerOff(1, 31, P, L));
        same(new ResPowerOff(1, 32, P, L));
        same(new ReqSetAnswer(1, 33, true, P, L));
        same(new ResSetAnswer(1, 34, P, L));
        // The answer locale, ITALY, differs from the trailing locale L, so the carried locale is
        // checked on its own.
        same(new IndQueryAnswer(1, 35, true, Locale.ITALY, P, L));
        same(new ReqSetSoundLocale(1, 37, Locale.UK, P, L));
        same(new ResSetSoundLocale(1, 38, P, L));
        same(new ReqResetDevice(1, 39, "999999", P, L));
        same(new ResResetDevice(1, 40, PasswordFailType.INCORRECT_PASSWORD, P, L));
        same(new ResSetTimeZone(1, 42, P, L));
        // Version 3 bands write the chime hours as HH:MM-HH:MM.
        same(new IndQueryOClock(3, 21, days, false, hours, true, VolumeType.INDOOR, GuardianType.GUEST, L));
        // The version 3 cases use a GUEST sender, flipped booleans and INDOOR volume, so the newer
        // format is checked on other values than the version 1 cases.
        same(new ReqSetOClock(3, 63, days, hours, false, true, GuardianType.GUEST, L));
    }
}
