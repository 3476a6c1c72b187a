/*
 * Builds each protocol instruction type from fixed sample values, once for every locale in a
 * hard-coded list. Each instruction is packed into a string for a given number, the locale, length
 * and packed text are logged, and the same instruction type is then built again from that string.
 * The entry point is test, which for case 1 calls checkLocale. checkLocale stores the context and
 * number in static fields and then runs the 35 numbered test methods in a fixed order, all of
 * which read those fields and route packing and logging through logLocale. Nothing here catches
 * exceptions, so one failing pack or rebuild stops the rest of the run.
 */
package com.lge.band.test;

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
import com.lge.band.protocol.instruction.IndQueryAnswer;
import com.lge.band.protocol.instruction.IndQueryFeature;
import com.lge.band.protocol.instruction.IndQueryGuest;
import com.lge.band.protocol.instruction.IndQueryOClock;
import com.lge.band.protocol.instruction.IndQueryRegister;
import com.lge.band.protocol.instruction.IndReportBattery;
import com.lge.band.protocol.instruction.IndTriggerModification;
import com.lge.band.protocol.instruction.Instruction;
import com.lge.band.protocol.instruction.ReqCheckVersion;
import com.lge.band.protocol.instruction.ReqPowerOff;
import com.lge.band.protocol.instruction.ReqRegisterGuest;
import com.lge.band.protocol.instruction.ReqRegisterPrimary;
import com.lge.band.protocol.instruction.ReqReportBattery;
import com.lge.band.protocol.instruction.ReqReportLocation;
import com.lge.band.protocol.instruction.ReqSetAnswer;
import com.lge.band.protocol.instruction.ReqSetDial;
import com.lge.band.protocol.instruction.ReqSetOClock;
import com.lge.band.protocol.instruction.ReqSetPassword;
import com.lge.band.protocol.instruction.ReqSetRingtone;
import com.lge.band.protocol.instruction.ReqSetSound;
import com.lge.band.protocol.instruction.ReqSetSoundLocale;
import com.lge.band.protocol.instruction.ReqSetVolume;
import com.lge.band.protocol.instruction.ResCheckVersion;
import com.lge.band.protocol.instruction.ResPowerOff;
import com.lge.band.protocol.instruction.ResRegisterGuest;
import com.lge.band.protocol.instruction.ResRegisterPrimary;
import com.lge.band.protocol.instruction.ResReportBattery;
import com.lge.band.protocol.instruction.ResReportLocation;
import com.lge.band.protocol.instruction.ResSetAnswer;
import com.lge.band.protocol.instruction.ResSetDial;
import com.lge.band.protocol.instruction.ResSetOclock;
import com.lge.band.protocol.instruction.ResSetPassword;
import com.lge.band.protocol.instruction.ResSetRingtone;
import com.lge.band.protocol.instruction.ResSetSound;
import com.lge.band.protocol.instruction.ResSetSoundLocale;
import com.lge.band.protocol.instruction.ResSetVolume;
import com.lge.band.utils.CLog;

import java.util.ArrayList;
import java.util.Locale;

/*
 * Packs every instruction for each locale in the list, logs the packed
 * contents and parses them back.
 */
public class LocaleTest {
  
  /**
   * Context handed to every pack call and every string-based constructor. It is assigned only in
   * checkLocale and stays null until that method runs.
   */
  private static Context sContext;    // Test's variable      
  /**
   * Number handed to pack for every instruction. Like sContext, it is assigned only in
   * checkLocale.
   */
  private static String sNumber;      // Test's variable
  /**
   * sVersion, sIndex and sAuthority below are the same for every instruction built here, because
   * no code in this class reassigns them. Only the locale and the per-test literals change from
   * one packed string to the next.
   */
  private static int sVersion = 1;    // Test's variable
  private static int sIndex = 1;      // Test's variable
  private static GuardianType sAuthority = GuardianType.PRIMARY;  // Test's variable

  /**
   * Packs one instruction and writes one log line, so the locale the instruction reports sits next
   * to the length and text of its packed string. The returned string is the same object that was
   * logged, so the caller rebuilds from exactly the text shown in the log. If pack returned null,
   * result.length() would throw before the line is written.
   */
  private static String logLocale(Context context,
      Instruction instruction,
      String number) {
    String result = instruction.pack(context, number);
    CLog.d("LOCALE = " + instruction.getLocaleType() +
        " LENGTH = " + result.length() + " CONTENTS = " + result);
    return result;
  }

  /**
   * Builds a new array on each call, so changes one caller makes to the array do not reach a later
   * call. The list has 82 entries. zh-TW is both the fifteenth and the last entry, so every loop
   * packs it twice. es is the only entry built without a country. The array order sets the order
   * of the log lines inside each loop.
   */
  private static Locale[] getAvailableLocales() {
    Locale[] availableLocales = {
        new Locale("ko", "KR"),
        new Locale("en", "US"),
        new Locale("fr", "CA"),
        new Locale("am", "ET"),
        new Locale("sw", "TZ"),
        new Locale("my", "MM"),
        new Locale("in", "ID"),
        new Locale("ja", "JP"),
        new Locale("km", "KH"),
        new Locale("ms", "MY"),
        new Locale("th", "TH"),
        new Locale("vi", "VN"),
        new Locale("zh", "HK"),
        new Locale("zh", "CN"),
        new Locale("zh", "TW"),
        new Locale("et", "EE"),
        new Locale("kk", "KZ"),
        new Locale("lv", "LV"),
        new Locale("lt", "LT"),
        new Locale("ro", "MD"),
        new Locale("ru", "RU"),
        new Locale("uk", "UA"),
        new Locale("uz", "UZ"),
        new Locale("en", "AU"),
        new Locale("en", "CA"),
        new Locale("en", "GB"),
        new Locale("en", "IE"),
        new Locale("en", "NZ"),
        new Locale("en", "ZA"),
        new Locale("eu", "ES"),
        new Locale("bs", "BA"),
        new Locale("bg", "BG"),
        new Locale("ca", "ES"),
        new Locale("hr", "HR"),
        new Locale("cs", "CZ"),
        new Locale("da", "DK"),
        new Locale("nl", "NL"),
        new Locale("fi", "FI"),
        new Locale("fr", "FR"),
        new Locale("gl", "ES"),
        new Locale("de", "DE"),
        new Locale("el", "GR"),
        new Locale("hu", "HU"),
        new Locale("is", "IS"),
        new Locale("it", "IT"),
        new Locale("mk", "MK"),
        new Locale("nb", "NO"),
        new Locale("pl", "PL"),
        new Locale("pt", "PT"),
        new Locale("ro", "RO"),
        new Locale("sr", "RS"),
        new Locale("sk", "SK"),
        new Locale("sl", "SI"),
        new Locale("es", "ES"),
        new Locale("sv", "SE"),
        new Locale("tr", "TR"),
        new Locale("hi", "IN"),
        new Locale("pt", "BR"),
        new Locale("es"),
        new Locale("es", "MX"),
        new Locale("es", "US"),
        new Locale("ar", "EG"),
        new Locale("fa", "IR"),
        new Locale("iw", "IL"),
        new Locale("ku", "IQ"),
        new Locale("as", "IN"),
        new Locale("bn", "IN"),
        new Locale("gu", "IN"),
        new Locale("kn", "IN"),
        new Locale("ml", "IN"), 
        new Locale("mr", "IN"),
        new Locale("or", "IN"),
        new Locale("pa", "IN"),
        new Locale("ta", "IN"),
        new Locale("te", "IN"),
        new Locale("ne", "NP"),
        new Locale("si", "LK"),
        new Locale("ur", "IN"),
        new Locale("hy", "AM"),
        new Locale("az", "AZ"),
        new Locale("ka", "GE"),
        new Locale("zh", "TW"),
    };

    return availableLocales;
  }

  /*
   * CheckLocale
   * 1. reqCheckVersion
   * 2. resCheckVersion
   * 3. reqRegisterPrimary 
   * 4. resRegisterPrimary
   * 5. reqRegisterGuest
   * 6. resRegisterGuest
   * 7. reqReportLocation
   * 8. resReportLocation
   * 9. reqSetOClock
   * 10. resSetOClock
   * 11. reqSetRingtone
   * 12. resSetRingtone
   * 13. reqSetDial
   * 14. resSetDial
   * 15. indReportBattery
   * 16. reqSetPassword
   * 17. resSetPassword
   * 18. indQueryFeature
   * 19. indQueryRegister
   * 20. indQueryGuest
   * 21. indQueryOClock
   * 22. indQueryAnswer 
   * 23. indTriggerModification
   * 24. reqSetSound
   * 25. resSetSound
   * 26. reqSetVolume
   * 27. resSetVolume
   * 28. reqReportBattery
   * 29. resReportBattery
   * 30. reqPowerOff
   * 31. resPowerOff
   * 32. reqSetAnswer
   * 33. resSetAnswer
   * 34. reqSetSoundLocale
   * 35. resSetSoundLocale
   */
  private static void checkLocale(Context context, String number) {
    // These must be stored before any test method runs, because the test methods take only the
    // locale array and read the context and number from these static fields.
    sContext = context;
    sNumber = number;
    // The array is fetched once and shared by all 35 test methods, so every instruction type is
    // packed for the same 82 entries in the same order.
    Locale[] availableLocales = getAvailableLocales();   

    // Each call finishes all of its loops before the next call starts, so the log is grouped by
    // instruction type, then by case, then by locale. The methods below hold 68 loops in total, so
    // one run packs and logs 68 × 82 = 5576 strings.
    ReqCheckVersion(availableLocales);   
    ResCheckVersion(availableLocales);
    ReqRegisterPrimary(availableLocales);
    ResRegisterPrimary(availableLocales);
    ReqRegisterGuest(availableLocales);
    ResRegisterGuest(availableLocales);
    ReqReportLocation(availableLocales);
    ResReportLocation(availableLocales);
    ReqSetOClock(availableLocales);
    ResSetOClock(availableLocales);
    ReqSetRingtone(availableLocales);
    ResSetRingtone(availableLocales);
    ReqSetDial(availableLocales);
    ResSetDial(availableLocales);
    IndReportBattery(availableLocales);
    ReqSetPassword(availableLocales);
    ResSetPassword(availableLocales);
    IndQueryFeature(availableLocales);
    IndQueryRegister(availableLocales);
    IndQueryGuest(availableLocales);
    IndQueryOClock(availableLocales);
    IndQueryAnswer(availableLocales);
    IndTriggerModification(availableLocales);
    ReqSetSound(availableLocales);
    ResSetSound(availableLocales);
    ReqSetVolume(availableLocales);
    ResSetVolume(availableLocales);
    ReqReportBattery(availableLocales);
    ResReportBattery(availableLocales);
    ReqPowerOff(availableLocales);
    ResPowerOff(availableLocales);
    ReqSetAnswer(availableLocales);
    ResSetAnswer(availableLocales);
    ReqSetSoundLocale(availableLocales);
    ResSetSoundLocale(availableLocales);
  }

  /*
   * Test: 1
   */
  private static void ReqCheckVersion(Locale[] availableLocales) {    
    // One case, built from only the shared version, index and authority values. Every test method
    // below follows the same loop body: build from values, pack and log through logLocale, then
    // build again from the packed string with the stored context.
    for (Locale locale : availableLocales) {
      Instruction instruction = new ReqCheckVersion(sVersion,
          sIndex,
          sAuthority,
          locale);
      String result = logLocale(sContext, instruction, sNumber);
      // The string-based constructor gets exactly the text that logLocale just logged. An
      // exception thrown here therefore belongs to the locale named on the preceding log line.
      instruction = new ReqCheckVersion(sContext, result);
    }
  }

  /*
   * Test: 2
   */
  private static void ResCheckVersion(Locale[] availableLocales) {    
    // Uses the same three shared values as ReqCheckVersion, so each locale's request and response
    // lines are 82 log lines apart.
    for (Locale locale : availableLocales) {
      Instruction instruction = new ResCheckVersion(sVersion,
          sIndex,
          sAuthority,
          locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResCheckVersion(sContext, result);
    }
  }

  /*
   * Test: 3
   */
  private static void ReqRegisterPrimary(Locale[] availableLocales) {
    // Three loops that differ only in RegisterType. INITIAL and DELETE pass null as the sixth
    // argument, while REPLACE passes a 16-character digit string, so packing is tried with that
    // argument both absent and present. This method packs 3 × 82 = 246 strings.
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ReqRegisterPrimary (sVersion,
              sIndex,
              "NAME",
              "000000",
              RegisterType.INITIAL,
              null,
              "1",
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ReqRegisterPrimary (sContext, result);
    }
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ReqRegisterPrimary (sVersion,
              sIndex,
              "NAME",
              "000000",
              RegisterType.REPLACE,
              "1234567890123456",
              "1",
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ReqRegisterPrimary (sContext, result);
    }
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ReqRegisterPrimary (sVersion,
              sIndex,
              "NAME",
              "000000",
              RegisterType.DELETE,
              null,
              "1",
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ReqRegisterPrimary (sContext, result);
    }
  }

  /*
   * Test: 4
   */
  private static void ResRegisterPrimary(Locale[] availableLocales) {
    // Seven loops, giving 7 × 82 = 574 packed strings. Each later loop changes one argument of the
    // first loop. The second switches GuardianType to SECONDARY. The third to sixth step
    // RegisterFailType through FULL_GUARDIAN_NUM, INCORRECT_REGISTER_CODE, INCORRECT_REPLACE_NUM
    // and OBSOLETE_REGISTER_CODE. The numbers 450, 6 and 1 stay the same in all seven.
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ResRegisterPrimary (sVersion,
              sIndex,
              true,
              true,
              GuardianType.PRIMARY,
              RegisterFailType.NONE,
              false,
              false,
              450,
              6,              
              1,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResRegisterPrimary (sContext, result);
    }
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ResRegisterPrimary (sVersion,
              sIndex,
              true,
              true,
              GuardianType.SECONDARY,
              RegisterFailType.NONE,
              false,
              false,
              450,
              6,              
              1,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResRegisterPrimary (sContext, result);
    }
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ResRegisterPrimary (sVersion,
              sIndex,
              true,
              true,
              GuardianType.PRIMARY,
              RegisterFailType.FULL_GUARDIAN_NUM,
              false,
              false,
              450,
              6,              
              1,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResRegisterPrimary (sContext, result);
    }
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ResRegisterPrimary (sVersion,
              sIndex,
              true,
              true,
              GuardianType.PRIMARY,
              RegisterFailType.INCORRECT_REGISTER_CODE,
              false,
              false,
              450,
              6,              
              1,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResRegisterPrimary (sContext, result);
    }
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ResRegisterPrimary (sVersion,
              sIndex,
              true,
              true,
              GuardianType.PRIMARY,
              RegisterFailType.INCORRECT_REPLACE_NUM,
              false,
              false,
              450,
              6,              
              1,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResRegisterPrimary (sContext, result);
    }
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ResRegisterPrimary (sVersion,
              sIndex,
              true,
              true,
              GuardianType.PRIMARY,
              RegisterFailType.OBSOLETE_REGISTER_CODE,
              false,
              false,
              450,
              6,              
              1,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResRegisterPrimary (sContext, result);
    }
    // Keeps RegisterFailType.NONE and PRIMARY as in the first loop but sets the eighth argument to
    // true. This instruction therefore differs from the first loop's only in that flag.
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ResRegisterPrimary (sVersion,
              sIndex,
              true,
              true,
              GuardianType.PRIMARY,
              RegisterFailType.NONE,
              false,
              true,
              450,
              6,              
              1,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResRegisterPrimary (sContext, result);
    }
  }

  /*
   * Test: 5
   */
  private static void ReqRegisterGuest(Locale[] availableLocales) {
    // Two loops. The first passes a 16-character string with false, and the second passes null
    // with true. Packing is thus tried with the string present and absent and with the boolean in
    // both states, while 0 stays fixed.
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ReqRegisterGuest (sVersion,
              sIndex,
              "1234567890123456",
              0,
              false,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ReqRegisterGuest (sContext, result);
    }
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ReqRegisterGuest (sVersion,
              sIndex,
              null,
              0,
              true,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ReqRegisterGuest (sContext, result);
    }
  }

  /*
   * Test: 6
   */
  private static void ResRegisterGuest(Locale[] availableLocales) {
    // Four loops that change only RegisterFailType, stepping through NONE, GENERAL,
    // DUPLICATE_PRIMARY_GUEST and DUPLICATE_SECONDARY_GUEST, for 4 × 82 = 328 packed strings.
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ResRegisterGuest (sVersion,
              sIndex,
              RegisterFailType.NONE,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResRegisterGuest (sContext, result);
    }
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ResRegisterGuest (sVersion,
              sIndex,
              RegisterFailType.GENERAL,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResRegisterGuest (sContext, result);
    }
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ResRegisterGuest (sVersion,
              sIndex,
              RegisterFailType.DUPLICATE_PRIMARY_GUEST,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResRegisterGuest (sContext, result);
    }
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ResRegisterGuest (sVersion,
              sIndex,
              RegisterFailType.DUPLICATE_SECONDARY_GUEST,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResRegisterGuest (sContext, result);
    }
  }

  /*
   * Test: 7
   */
  private static void ReqReportLocation(Locale[] availableLocales) {
    // A single case with SourceType.BASESTATION and false. No other SourceType value is packed
    // anywhere in this class.
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ReqReportLocation (sVersion,
              sIndex,
              SourceType.BASESTATION,
              false,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ReqReportLocation (sContext, result);
    }
  }

  /*
   * Test: 8
   */
  private static void ResReportLocation(Locale[] availableLocales) {
    // Uses the same SourceType and flag as ReqReportLocation, so request and response can be
    // compared line by line for each locale.
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ResReportLocation (sVersion,
              sIndex,
              SourceType.BASESTATION,
              false,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResReportLocation (sContext, result);
    }
  }

  /*
   * Test: 9
   */
  private static void ReqSetOClock(Locale[] availableLocales) {
    // The days list and working-hour array are created inside the loop, so each locale's
    // instruction gets its own objects instead of one pair shared across iterations. Four days,
    // MON through THU, are added in that order.
    for (Locale locale : availableLocales) {
      ArrayList<DayType> days = new ArrayList<DayType>();
      days.add(DayType.MON);
      days.add(DayType.TUE);
      days.add(DayType.WED);
      days.add(DayType.THU);
      String[] workingHour = {"0900", "1700"};
      // The two-element array holds four-character strings. Both false flags are fixed, and this
      // test does not vary them.
      Instruction instruction = new ReqSetOClock (sVersion,
          sIndex,
          days,
          workingHour,
          false,
          false,
          sAuthority,
          locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ReqSetOClock (sContext, result);
    }
  }

  /*
   * Test: 10
   */
  private static void ResSetOClock(Locale[] availableLocales) {
    for (Locale locale : availableLocales) {
      // Takes nothing beyond the shared version, index and authority values, so only the locale
      // changes between the 82 packed strings.
      Instruction instruction = new ResSetOclock (sVersion,
          sIndex,
          sAuthority,
          locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResSetOclock (sContext, result);
    }
  }

  /*
   * Test: 11
   */
  private static void ReqSetRingtone(Locale[] availableLocales) {
    // Two loops that differ only in the boolean, true and then false, so both states of the
    // setting are packed for every locale.
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ReqSetRingtone (sVersion,
              sIndex,
              true,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ReqSetRingtone (sContext, result);
    }
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ReqSetRingtone (sVersion,
              sIndex,
              false,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ReqSetRingtone (sContext, result);
    }
  }

  /*
   * Test: 12
   */
  private static void ResSetRingtone(Locale[] availableLocales) {
    // Carries only the shared values, like the other response types that take no further
    // arguments.
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ResSetRingtone (sVersion,
              sIndex,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResSetRingtone (sContext, result);
    }
  }

  /*
   * Test: 13
   */
  private static void ReqSetDial(Locale[] availableLocales) {
    // Like ReqSetRingtone, two loops cover true and then false for the single boolean argument.
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ReqSetDial (sVersion,
              sIndex,
              true,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ReqSetDial (sContext, result);
    }
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ReqSetDial (sVersion,
              sIndex,
              false,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ReqSetDial (sContext, result);
    }
  }

  /*
   * Test: 14
   */
  private static void ResSetDial(Locale[] availableLocales) {
    // Only the shared values and the locale go in. The rebuild below checks that this minimal form
    // can be read back for each locale.
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ResSetDial (sVersion,
              sIndex,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResSetDial (sContext, result);
    }
  }

  /*
   * Test: 15
   */
  private static void IndReportBattery(Locale[] availableLocales) {
    // Three loops with charge values 100, 50 and 5, so each locale is packed at a full, a middle
    // and a low value, giving 3 × 82 = 246 strings.
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new IndReportBattery (sVersion,
              sIndex,
              100, // charge state
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new IndReportBattery (sContext, result);
    }
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new IndReportBattery (sVersion,
              sIndex,
              50, // charge state 
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new IndReportBattery (sContext, result);
    }
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new IndReportBattery (sVersion,
              sIndex,
              5, // charge state
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new IndReportBattery (sContext, result);
    }
  }

  /*
   * Test: 16
   */
  private static void ReqSetPassword(Locale[] availableLocales) {
    // A single case with two fixed six-character strings and true. The two strings differ, so
    // swapping them in the packed text would show in the logged contents.
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ReqSetPassword (sVersion,
              sIndex,
              "123456",
              "000000",
              true,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ReqSetPassword (sContext, result);
    }
  }

  /*
   * Test: 17
   */
  private static void ResSetPassword(Locale[] availableLocales) {
    // Five loops that change only PasswordFailType, stepping through NONE, GENERAL,
    // INCORRECT_PASSWORD, INVALID_FORMAT and OBSOLETE_PASSWORD. false stays fixed, and the method
    // packs 5 × 82 = 410 strings.
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ResSetPassword (sVersion,
              sIndex,
              PasswordFailType.NONE,
              false,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResSetPassword (sContext, result);
    }
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ResSetPassword (sVersion,
              sIndex,
              PasswordFailType.GENERAL,
              false,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResSetPassword (sContext, result);
    }
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ResSetPassword (sVersion,
              sIndex,
              PasswordFailType.INCORRECT_PASSWORD,
              false,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResSetPassword (sContext, result);
    }
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ResSetPassword (sVersion,
              sIndex,
              PasswordFailType.INVALID_FORMAT,
              false,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResSetPassword (sContext, result);
    }
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ResSetPassword (sVersion,
              sIndex,
              PasswordFailType.OBSOLETE_PASSWORD,
              false,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResSetPassword (sContext, result);
    }
  }

  /*
   * Test: 18
   */
  private static void IndQueryFeature(Locale[] availableLocales) {
    // The guests list is rebuilt for each locale with five entries alternating true, false, true,
    // false, true. Both values therefore occur, and the first and last entries are true.
    for (Locale locale : availableLocales) {
      ArrayList<Boolean> guests = new ArrayList<Boolean>();
      guests.add(true);
      guests.add(false);
      guests.add(true);
      guests.add(false);
      guests.add(true);
      Instruction instruction =
          new IndQueryFeature (sVersion, 
              sIndex, 
              true,
              guests,
              true,
              true,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new IndQueryFeature (sContext, result);
    }
  }

  /*
   * Test: 19
   */
  private static void IndQueryRegister(Locale[] availableLocales) {
    for (Locale locale : availableLocales) {
      // A single case with many fixed values: EFFECT_TWO, PRIMARY, and the same 450, 6 and 1 used
      // in ResRegisterPrimary. Only the locale changes between iterations.
      Instruction instruction =
          new IndQueryRegister (sVersion, 
              sIndex, 
              false,
              true,
              EffectSoundType.EFFECT_TWO,
              true,
              true,
              true,
              true,
              GuardianType.PRIMARY,
              450,
              6,              
              1,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new IndQueryRegister (sContext, result);
    }
  }

  /*
   * Test: 20
   */
  private static void IndQueryGuest(Locale[] availableLocales) {
    // Same argument pattern as ReqRegisterGuest: a 16-character string with false, then null with
    // true, with 0 fixed in both loops.
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new IndQueryGuest (sVersion,
              sIndex,
              "1234567890123456",
              0,
              false,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new IndQueryGuest (sContext, result);
    }
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new IndQueryGuest (sVersion,
              sIndex,
              null,
              0,
              true,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new IndQueryGuest (sContext, result);
    }
  }

  /*
   * Test: 21
   */
  private static void IndQueryOClock(Locale[] availableLocales) {
    for (Locale locale : availableLocales) {

      // Same days and working hours as ReqSetOClock, rebuilt for each locale, together with
      // VolumeType.OUTDOOR and fixed flags.
      ArrayList<DayType> days = new ArrayList<DayType>();
      days.add(DayType.MON);
      days.add(DayType.TUE);
      days.add(DayType.WED);
      days.add(DayType.THU);
      String[] workingHour = {"0900", "1700"};
      Instruction instruction =
          new IndQueryOClock(sVersion,
              sIndex,
              days,
              true,
              workingHour,
              false,
              VolumeType.OUTDOOR,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new IndQueryOClock (sContext, result);
    }
  }

  /*
   * Test: 22
   */
  private static void IndQueryAnswer(Locale[] availableLocales) {
    for (Locale locale : availableLocales) {
      // The fourth argument is fixed to en-US while the last argument takes each listed locale.
      // Two Locale values thus go into one instruction, and only the last one varies.
      Instruction instruction =
          new IndQueryAnswer(sVersion, 
              sIndex, 
              false,
              new Locale("en", "US"),
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new IndQueryAnswer (sContext, result);
    }


  }

  /*
   * Test: 23
   */
  private static void IndTriggerModification(Locale[] availableLocales) {
    // Eight loops, one for each ModifyType tried, giving 8 × 82 = 656 packed strings. Only
    // SECONDARY_REGISTER passes a string as the fourth argument; the other seven pass null.
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new IndTriggerModification(sVersion, 
              sIndex, 
              ModifyType.GUARDIAN_EXCLUSION,
              null, // Entered parameter is assumed to be null for this case 
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new IndTriggerModification (sContext, result);
    }

    for (Locale locale : availableLocales) {
      Instruction instruction =
          new IndTriggerModification(sVersion, 
              sIndex, 
              ModifyType.BAND_POWER_ON,
              null, // Entered parameter is assumed to be null for this case
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new IndTriggerModification (sContext, result);
    }
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new IndTriggerModification(sVersion, 
              sIndex, 
              ModifyType.PASSWORD_RESET,
              null, // Entered parameter is assumed to be null for this case 
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new IndTriggerModification (sContext, result);
    }
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new IndTriggerModification(sVersion, 
              sIndex, 
              ModifyType.BAND_POWER_OFF,
              null, // Entered parameter is assumed to be null for this case  
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new IndTriggerModification (sContext, result);
    }
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new IndTriggerModification(sVersion, 
              sIndex, 
              ModifyType.BAND_OVERHEAT,
              null, // Entered parameter is assumed to be null for this case   
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new IndTriggerModification (sContext, result);
    }

    // The only case in this method with a non-null fourth argument, a 16-character digit string.
    // It shows how packing handles that argument when present.
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new IndTriggerModification(sVersion, 
              sIndex, 
              ModifyType.SECONDARY_REGISTER,
              "0123456789012345",
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new IndTriggerModification (sContext, result);
    }

    for (Locale locale : availableLocales) {
      Instruction instruction =
          new IndTriggerModification(sVersion, 
              sIndex, 
              ModifyType.BAND_EMPTY_BATTERY,
              null, // Entered parameter is assumed to be null for this case    
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new IndTriggerModification (sContext, result);
    }
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new IndTriggerModification(sVersion, 
              sIndex, 
              ModifyType.AUTO_ANSWER_FINISH,
              null, // Entered parameter is assumed to be null for this case
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new IndTriggerModification (sContext, result);
    }
  }

  /*
   * Test: 24
   */
  private static void ReqSetSound(Locale[] availableLocales) {
    // Two loops that differ only in the first boolean, true and then false. EFFECT_TWO and the
    // second false stay fixed.
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ReqSetSound(sVersion, 
              sIndex, 
              true,
              EffectSoundType.EFFECT_TWO,
              false,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ReqSetSound (sContext, result);
    }
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ReqSetSound(sVersion, 
              sIndex, 
              false,
              EffectSoundType.EFFECT_TWO,
              false,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ReqSetSound (sContext, result);
    }
  }

  /*
   * Test: 25
   */
  private static void ResSetSound(Locale[] availableLocales) {
    // Carries only the shared values, like ResSetRingtone and ResSetDial.
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ResSetSound(sVersion,
              sIndex,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResSetSound (sContext, result);
    }
  }

  /*
   * Test: 26
   */
  private static void ReqSetVolume(Locale[] availableLocales) {
    // Two loops, INDOOR and then OUTDOOR. IndQueryOClock uses only OUTDOOR, so this is the only
    // place INDOOR is packed.
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ReqSetVolume(sVersion, 
              sIndex, 
              VolumeType.INDOOR,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ReqSetVolume (sContext, result);
    }
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ReqSetVolume(sVersion, 
              sIndex, 
              VolumeType.OUTDOOR,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ReqSetVolume (sContext, result);
    }
  }

  /*
   * Test: 27
   */
  private static void ResSetVolume(Locale[] availableLocales) {
    // Only the shared values and the locale go in, with no volume value of its own.
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ResSetVolume(sVersion,
              sIndex,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResSetVolume (sContext, result);
    }
  }

  /*
   * Test: 28
   */
  private static void ReqReportBattery(Locale[] availableLocales) {
    // The request carries only the shared values. Its response below adds the charge value.
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ReqReportBattery(sVersion,
              sIndex,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ReqReportBattery (sContext, result);
    }
  }

  /*
   * Test: 29
   */
  private static void ResReportBattery(Locale[] availableLocales) {
    // Three loops with charge values 100, 40 and 5. The middle value differs from the 50 used in
    // IndReportBattery, so the two battery types are packed at four distinct levels between them.
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ResReportBattery (sVersion,
              sIndex,
              100, // charge state
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResReportBattery (sContext, result);
    }
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ResReportBattery (sVersion,
              sIndex,
              40, // charge state
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResReportBattery (sContext, result);
    }
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ResReportBattery (sVersion,
              sIndex,
              5, // charge state
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResReportBattery (sContext, result);
    }
  }

  /*
   * Test: 30
   */
  private static void ReqPowerOff(Locale[] availableLocales) {
    // A single case with only the shared values for each locale.
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ReqPowerOff(sVersion,
              sIndex,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ReqPowerOff (sContext, result);
    }
  }

  /*
   * Test: 31
   */
  private static void ResPowerOff(Locale[] availableLocales) {
    // Mirrors ReqPowerOff with the same shared values.
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ResPowerOff(sVersion,
              sIndex,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResPowerOff (sContext, result);
    }
  }

  /*
   * Test: 32
   */
  private static void ReqSetAnswer(Locale[] availableLocales) {
    // Two loops covering true and then false for the single boolean.
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ReqSetAnswer(sVersion, 
              sIndex, 
              true,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ReqSetAnswer (sContext, result);
    }

    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ReqSetAnswer(sVersion, 
              sIndex, 
              false,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ReqSetAnswer (sContext, result);
    }
  }

  /*
   * Test: 33
   */
  private static void ResSetAnswer(Locale[] availableLocales) {
    // Carries only the shared values and the locale.
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ResSetAnswer(sVersion,
              sIndex,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResSetAnswer (sContext, result);
    }
  }

  /*
   * Test: 34
   */
  private static void ReqSetSoundLocale(Locale[] availableLocales) {
    for (Locale locale : availableLocales) {
      // Like IndQueryAnswer, a fixed en-US argument sits beside the per-iteration locale. The
      // sound locale stays the same while the instruction's own locale changes.
      Instruction instruction =
          new ReqSetSoundLocale(sVersion, 
              sIndex, 
              new Locale("en", "US"),
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ReqSetSoundLocale (sContext, result);
    }
  }

  /*
   * Test: 35
   */
  private static void ResSetSoundLocale(Locale[] availableLocales) {
    // The last test run by checkLocale. After its loop ends, control returns through checkLocale
    // to test.
    for (Locale locale : availableLocales) {
      Instruction instruction =
          new ResSetSoundLocale(sVersion,
              sIndex,
              sAuthority,
              locale);
      String result = logLocale(sContext, instruction, sNumber);
      instruction = new ResSetSoundLocale (sContext, result);
    }
  }

  //call test method various test cases
  public static void test(Context context, String number, int tc) {
    // Only tc equal to 1 does anything. Every other value reaches default and returns without
    // packing or logging. The context and number are passed unchanged to checkLocale, which stores
    // them for the test methods.
    switch(tc) {
      case 1:
        checkLocale(context, number);
      default:
        break;
    }
  }
}
