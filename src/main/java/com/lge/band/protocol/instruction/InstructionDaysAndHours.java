/*
 * Adds a 7-bit weekday mask at bits 13 to 19 of mInstruction to the on/off instruction, plus a
 * start/end working-hour pair and a toggle flag kept in fields. The day methods convert between
 * DayType values and mask bits, with the first DayType in the highest bit. After a setting
 * succeeds, updateAndNotifyOclock stores the time, days and on/off state in the database, resets
 * the setting's status and broadcasts success. It may then show a toast chosen by the toggle flag.
 */
package com.lge.band.protocol.instruction;

import android.content.Context;
import android.content.Intent;

import com.lge.band.R;
import com.lge.band.protocol.DayType;
import com.lge.band.protocol.SettingType;
import com.lge.band.protocol.config.FeatureConfig;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.utils.ToastHeler;

import java.util.ArrayList;

public abstract class InstructionDaysAndHours extends InstructionSetOnOff {

  protected static final int SHIFT_DAYS = 13;
  protected static final long MASK_DAYS = 0x7f << SHIFT_DAYS;
  protected static final int DIGITS_DAYS = 7;

  protected String[] mWorkingHour = new String[2];

  protected boolean mToggle = false;

  /**
   * Returns one entry per DayType in declaration order, with null wherever that day's bit is
   * clear; the day with ordinal 0 uses bit 1 << 6, which is 64.
   */
  public ArrayList<DayType> getDayType() {
    ArrayList<DayType> dayType = new ArrayList<DayType>();

    for (DayType type : DayType.values()) {
      dayType.add(((getDays() & (0x01 << (DIGITS_DAYS - (type.ordinal() + 1)))) == 0x00 ? null
          : type));
    }
    return dayType;
  }

  protected long getDays() {
    return (mInstruction & MASK_DAYS) >> SHIFT_DAYS;
  }

  public boolean getDay(DayType day) {
    return getDayType().contains(day);
  }

  public String[] getWorkingHour() {
    return mWorkingHour;
  }

  public boolean getToggle() {
    return mToggle;
  }

  public void setToggle(boolean on) {
    mToggle = on;
  }

  public void setDayType(ArrayList<DayType> dayType) {
    long v = 0x00;

    for (DayType type : DayType.values()) {
      v |= (dayType.contains(type) ? (0x01 << (DIGITS_DAYS - (type.ordinal() + 1))) : 0x00);
    }
    setDays(v);
  }

  private void setDays(long v) {
    if ((v >= (1 << DIGITS_DAYS))) {
      throw new IllegalArgumentException("DAYS = " + v);
    }
    mInstruction &= ~MASK_DAYS;
    mInstruction |= (v << SHIFT_DAYS);
  }

  /**
   * Sets one day's bit and keeps the others. Each pass shifts both masks left, so iteration i
   * lands at bit 6 - i, the same bit setDayType uses. For ordinal 2, mask1 is 0010000 (16) and
   * mask0 holds every other bit.
   */
  public void setDay(DayType day) {
    long v = getDays();

    long mask0 = 0x00;
    long mask1 = 0x00;

    for (int i = 0; i < DIGITS_DAYS; i++) {
      mask0 <<= 1;
      mask1 <<= 1;

      mask0 |= (i != day.ordinal() ? 0x01 : 0x00);
      mask1 |= (i == day.ordinal() ? 0x01 : 0x00);
    }
    setDays((v & mask0) | mask1);
  }

  public void setWorkingHour(String[] workingTime) {
    // Both times must parse as integers from 0 to 2400, and non-numeric text throws
    // NumberFormatException from Integer.valueOf. The given array itself is stored, not copied.
    if ((workingTime == null || workingTime.length != 2)) {
      throw new IllegalArgumentException("WORKING HOUR = " + workingTime);
    } else {
      try {
        Integer start = Integer.valueOf(workingTime[0]);
        Integer end = Integer.valueOf(workingTime[1]);

        if (start < 0 || start > 2400) {
          throw new IllegalArgumentException("START = " + start);
        }
        if (end < 0 || end > 2400) {
          throw new IllegalArgumentException("END = " + end);
        }
      } catch (NumberFormatException e) {
        throw e;
      }
    }
    mWorkingHour = workingTime;
  }

  /**
   * For example, with Monday and Friday set this gives M___F__.
   */
  public String getDaysString() {
    StringBuilder strBuilder = new StringBuilder();
    strBuilder.append(getDay(DayType.MON) ? "M" : "_")
        .append(getDay(DayType.TUE) ? "T" : "_")
        .append(getDay(DayType.WED) ? "W" : "_")
        .append(getDay(DayType.THU) ? "T" : "_")
        .append(getDay(DayType.FRI) ? "F" : "_")
        .append(getDay(DayType.SAT) ? "S" : "_")
        .append(getDay(DayType.SUN) ? "S" : "_");
    return strBuilder.toString();
  }
  
  public void updateAndNotifyOclock(Context context, String number, String bandID, String bandName) {
    // Each working hour is a numeric HHMM value; for example, "0730" or "730" gives
    // 7 and 30.
    DatabaseHelper.updateOClockTime(context, number, bandID,
            Integer.parseInt(getWorkingHour()[0]) / 100,
            Integer.parseInt(getWorkingHour()[0]) % 100,
            Integer.parseInt(getWorkingHour()[1]) / 100,
            Integer.parseInt(getWorkingHour()[1]) % 100,
            
            getDays());

    DatabaseHelper.updateOClockOnOff(context, number, bandID, isOn());

    StateMachineHelper.resetStatus(context, bandID,
        SettingType.O_CLOCK_ON_OFF);

    Intent intent = new Intent("com.lge.band.action.SETTING_SUCCESS");
    intent.putExtra("bandId", Long.parseLong(bandID));
    intent.putExtra("bandName", bandName);
    intent.putExtra("settingType", SettingType.O_CLOCK_ON_OFF);
    intent.putExtra("settingFailure", false);
    context.sendBroadcast(intent);
    
    // No toast is shown unless the O'clock notice feature is supported for this number.
    if (FeatureConfig.isSupportOClockNotice(context, number)
       ) {

      // When the toggle is set, the toast reports the new on or off state; otherwise it reports
      // that the reminder was set.
      if (getToggle()) {
        if (!isOn()) {
          ToastHeler.showToast(context,
              context.getString(R.string.setting_oclock_reminder_off, bandName));
        } else {
          ToastHeler.showToast(context,
              context.getString(R.string.setting_oclock_reminder_on, bandName));
        }
      } else {
        ToastHeler.showToast(context, context.getString(R.string.setting_oclock_reminder_set));
      }
    }
  }
}
