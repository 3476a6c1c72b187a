/*
 * Encodes and decodes an indication instruction whose 4-bit modification code sits in bits 10 to
 * 13 of mInstruction, and maps that code to and from ModifyType. One constructor builds an
 * outgoing instruction from fields, and pack turns it into message text from string resources. The
 * other constructor runs parse on received text. parse checks the header and, for a secondary
 * registration, decrypts the secondary number. After a successful exchange, onUpdate reacts
 * according to the type: it saves preferences, sends broadcasts, starts a service or posts a
 * notification through notifyModification. pack, parse, toString and onUpdate all switch on
 * getModifyType, so the code field must hold a mapped value before they run.
 */
package com.lge.band.protocol.instruction;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lge.band.BandSharedPreference;
import com.lge.band.R;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.ModifyType;
import com.lge.band.protocol.config.FeatureConfig;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.protocol.security.Security;
import com.lge.band.utils.BandUtils;

import java.util.Locale;

public class IndTriggerModification extends Instruction {
  private static final String TAG = IndTriggerModification.class.getSimpleName();

  /**
   * Passed to setOpCode when sending and to parseHeader when receiving, so both directions agree
   * on which instruction this is.
   */
  private static final long OPCODE = OpCode.IND_TRIGGER_MODIFICATION;

  protected static final int SHIFT_MODIFY = 10;
  /**
   * 0xf << 10 is 0x3C00, a 4-bit field covering bits 10 to 13, which DIGITS_MODIFY matches.
   */
  protected static final long MASK_MODIFY = 0xf << SHIFT_MODIFY;
  protected static final int DIGITS_MODIFY = 4;

  /**
   * Wire values of the modification field; codes 9 to 15 fit in the 4 bits but have no mapping in
   * either direction.
   */
  interface Modify {
    int GUARDIAN_EXCLUSION = 0;
    int BAND_POWER_ON = 1;
    int PASSWORD_RESET = 2;
    int BAND_POWER_OFF = 3;
    int BAND_OVERHEAT = 4;
    int SECONDARY_REGISTER = 5;
    int BAND_EMPTY_BATTERY = 6;
    int AUTO_ANSWER_FINISH = 7;
    int RESET_DEVICE = 8;
  }

  // Secondary number.
  private String mSecondary;

  /**
   * Create, if it will be sent, using this.
   */
  public IndTriggerModification(int version, int index, ModifyType type, String secondary,
      GuardianType authority, Locale locale) {
    // Builds the whole outgoing instruction field by field, with the fail value cleared to 0.
    setVersion(version);
    setIdx(index);
    setOpCode(OPCODE);
    setModifyType(type);
    setFail(0);

    setAuthorityType(authority);
    setLocaleType(locale);
    setSecondary(secondary);
  }

  /**
   * Create, if it is received, using this.
   */
  public IndTriggerModification(Context context, String contents) {
    // The boolean returned by parse is not kept here.
    parse(context, contents);
  }

  /**
   * Reads the 4-bit code and maps it to a ModifyType. For example, bits 10 to 13 holding 0101 give
   * 5, which is SECONDARY_REGISTER. Codes 9 to 15 throw IllegalArgumentException instead of
   * returning null, so callers need no null check.
   */
  public ModifyType getModifyType() {
    ModifyType type = null;
    switch ((int) getModify()) {
      case Modify.GUARDIAN_EXCLUSION:
        type = ModifyType.GUARDIAN_EXCLUSION;
        break;
      case Modify.BAND_POWER_ON:
        type = ModifyType.BAND_POWER_ON;
        break;
      case Modify.PASSWORD_RESET:
        type = ModifyType.PASSWORD_RESET;
        break;
      case Modify.BAND_POWER_OFF:
        type = ModifyType.BAND_POWER_OFF;
        break;
      case Modify.BAND_OVERHEAT:
        type = ModifyType.BAND_OVERHEAT;
        break;
      case Modify.SECONDARY_REGISTER:
        type = ModifyType.SECONDARY_REGISTER;
        break;
      case Modify.BAND_EMPTY_BATTERY:
        type = ModifyType.BAND_EMPTY_BATTERY;
        break;
      case Modify.AUTO_ANSWER_FINISH:
        type = ModifyType.AUTO_ANSWER_FINISH;
        break;
      case Modify.RESET_DEVICE:
        type = ModifyType.RESET_DEVICE;
        break;
      default:
        break;
    }

    if (type == null) {
      throw new IllegalArgumentException("Invalid Modification Type : " + getModify());
    }
    return type;
  }

  private long getModify() {
    // Masking and then shifting right by 10 yields a value from 0 to 15.
    return (mInstruction & MASK_MODIFY) >> SHIFT_MODIFY;
  }

  public String getSecondary() {
    return mSecondary;
  }

  /**
   * A type without a case leaves index at 0, which encodes GUARDIAN_EXCLUSION; a null type throws
   * NullPointerException from the enum switch.
   */
  public void setModifyType(ModifyType type) {
    int index = 0;

    switch (type) {
      case GUARDIAN_EXCLUSION:
        index = Modify.GUARDIAN_EXCLUSION;
        break;
      case BAND_POWER_ON:
        index = Modify.BAND_POWER_ON;
        break;
      case PASSWORD_RESET:
        index = Modify.PASSWORD_RESET;
        break;
      case BAND_POWER_OFF:
        index = Modify.BAND_POWER_OFF;
        break;
      case BAND_OVERHEAT:
        index = Modify.BAND_OVERHEAT;
        break;
      case SECONDARY_REGISTER:
        index = Modify.SECONDARY_REGISTER;
        break;
      case BAND_EMPTY_BATTERY:
        index = Modify.BAND_EMPTY_BATTERY;
        break;
      case AUTO_ANSWER_FINISH:
        index = Modify.AUTO_ANSWER_FINISH;
        break;
      case RESET_DEVICE:
        index = Modify.RESET_DEVICE;
        break;
      default:
        break;
    }
    setModify(index);
  }

  private void setModify(long v) {
    // Rejects values outside 0 to 15 so the shifted value cannot spill into neighbouring bits.
    if ((v >= (1 << DIGITS_MODIFY)) || v < 0) {
      throw new IllegalArgumentException("VERSION = " + v);
    }
    // Clearing the field before OR-ing makes the write replace the old code. For example, 5
    // becomes 0x1400 inside mask 0x3C00, and bits outside the mask are left unchanged.
    mInstruction &= ~MASK_MODIFY;
    mInstruction |= (v << SHIFT_MODIFY);
  }

  public void setSecondary(String secondary) {
    mSecondary = secondary;
  }

  @Override
  public String toString() {
    StringBuilder strBuilder = new StringBuilder();

    // Pads the binary form to four digits, so 5 prints as 0101; getModifyType on the next line
    // throws for an unmapped code.
    String strModify = String.format("%4s", Long.toBinaryString(getModify())).replace(' ', '0');
    strModify += " (" + getModifyType() + ")";

    strBuilder.append("SECONDARY # = " + getSecondary());

    return toStringInfo(TAG, "MODIFY TYPE = " + strModify, strBuilder.toString());
  }

  @Override
  public boolean parse(Context context, String contents) {
    boolean result = true;

    // A null header stops parsing with false before the modification type is read.
    Header header = parseHeader(context, contents, OPCODE);
    if (header == null) {
      return false;
    }

    switch (getModifyType()) {
      case SECONDARY_REGISTER:
        // The encrypted secondary number must be the second space-separated token, and fewer than
        // two tokens throws; it is decrypted with the key taken from the parsed header.
        String[] str = contents.split(" ");
        if (str == null || str.length < 2) {
          throw new IllegalArgumentException("contents = " + contents);
        }
        String s2s = Security.decryptionDataS2S(header.mKey, str[1]);
        setSecondary(s2s);
        break;
      default:
        break;
    }

    return result;
  }

  @Override
  public String pack(Context context, String number) {
    // Each type selects one string resource id; a type with no case returns an empty string
    // instead of packed text.
    int id = 0;

    switch (getModifyType()) {
      case GUARDIAN_EXCLUSION:
        id = R.string.ind_trigger_modification_relegation;
        break;
      case BAND_POWER_ON:
        id = R.string.ind_trigger_modification_boot;
        break;
      case PASSWORD_RESET:
        id = R.string.ind_trigger_modification_reset;
        break;
      case BAND_POWER_OFF:
        id = R.string.ind_trigger_modification_off;
        break;
      case BAND_OVERHEAT:
        id = R.string.ind_trigger_modification_overheat;
        break;
      case SECONDARY_REGISTER:
        // Returns early because this type passes mSecondary, encrypted with the key as parse
        // expects, as an extra format argument. All other types share the single-id packing below.
        return packContents(context, number, R.string.tag_group, R.string.group_notice,
            R.string.ind_trigger_modification_secondary,
            Security.encryptionDataS2S(encodeBase64(mInstruction), mSecondary));
      case BAND_EMPTY_BATTERY:
        id = R.string.ind_trigger_modification_battery;
        break;
      case AUTO_ANSWER_FINISH:
        id = R.string.ind_trigger_modification_answer;
        break;
      case RESET_DEVICE:
        id = R.string.ind_trigger_modification_device_reset;
        break;   
      default:
        return "";
    }

    return packContents(context, number, R.string.tag_group, R.string.group_notice, id);
  }

  /**
   * Sending and receiving need no extra work for this instruction; its effects happen in onUpdate.
   */
  @Override
  public void onSend(Context context, String number, boolean result) {
    // Do Nothing.
  }

  @Override
  public void onReceived(Context context, String number, long timeStamp, String contents) {
    // Do Nothing.
  }

  @Override
  public void onUpdate(Context context, String number, boolean success, long timeStamp,
      String contents, Object obj) {
    // Band name and id are looked up by phone number, and if either is empty nothing happens, even
    // when success is true.
    String bandName = DatabaseHelper.getBandName(context, number);
    String bandID = DatabaseHelper.getBandId(context, number);
    if(TextUtils.isEmpty(bandName) || TextUtils.isEmpty(bandID)){
        return;
    }
    
    if (!success) {
      return;
    }
    
    Intent intent;
    switch (getModifyType()) {
      case GUARDIAN_EXCLUSION:
        // For a guardian exclusion, the changed flag, band id and band name are stored in shared
        // preferences and then broadcast; Long.parseLong requires bandID to be numeric.
        SharedPreferences prefs = BandSharedPreference.get(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("isChanged", true);
        edit.putLong("bandId", Long.parseLong(bandID));
        edit.putString("bandName", bandName);
        edit.apply();

        intent = new Intent("com.lge.band.action.CARETAKER_CHANGED");
        intent.putExtra("bandName", bandName);
        intent.putExtra("bandId", Long.parseLong(bandID));
        context.sendBroadcast(intent);
        break;
      case BAND_POWER_ON:
          // Power-on sends an explicit intent to a service in this app's own package to query
          // features, passing the wait time from FeatureConfig, and then also posts a
          // notification.
          intent = new Intent("com.lge.kidsband.action.IND_QUERY_FEATURE");
          intent.putExtra("number", number);
          intent.putExtra("modify", ModifyType.BAND_POWER_ON);
          intent.putExtra("wait", FeatureConfig.getWaitTime(context, number, false));
          context.startService(intent.setPackage(context.getPackageName()));
        notifyModification(context, number, timeStamp, getModifyType());
        break;
      case PASSWORD_RESET:
        // Password reset only updates the database; no notification is posted.
        DatabaseHelper.resetCodeChanged(context, number, bandName);
        break;
      case BAND_POWER_OFF:
        notifyModification(context, number, timeStamp, getModifyType());
        break;
      case BAND_OVERHEAT:
        notifyModification(context, number, timeStamp, getModifyType());
        break;
      case SECONDARY_REGISTER:
        // The secondary number broadcast here is the one set by parse or by the sending
        // constructor.
        intent = new Intent("com.lge.band.action.ADDED_SECOND_CARETAKER");
        intent.putExtra("bandName", bandName);
        intent.putExtra("bandId", Long.parseLong(bandID));
        intent.putExtra("secondNumber", mSecondary);
        context.sendBroadcast(intent);
        break;
      case BAND_EMPTY_BATTERY:
        notifyModification(context, number, timeStamp, getModifyType());
        break;
      case AUTO_ANSWER_FINISH:
        notifyModification(context, number, timeStamp, getModifyType());
        break;
      case RESET_DEVICE:
    	// Device reset uses the notification from BandUtils rather than notifyModification.
    	BandUtils.showResetNotification(context, bandID, bandName, timeStamp, true);
        break;  
      default:
        break;
    }
  }

  @Override
  public void onWaiting(Context context, String number, boolean sendFail, long wait) {
    // Do Nothing.
  }

  /**
   * Posts a notification for power on, power off, overheat, empty battery and auto-answer, and
   * returns true only once the notification is handed to NotificationManager. Any other type, or a
   * null band id, returns false. The band id is both the PendingIntent request code and the
   * notification id, while the tag separates power events from auto-answer, so a new power event
   * for a band replaces that band's earlier one.
   */
  boolean notifyModification(Context context, String number, long timeStamp, ModifyType type) {
    boolean ret = false;
    Notification.Builder notiBuilder = new Notification.Builder(context);
    if (notiBuilder != null) {
      String bandID = DatabaseHelper.getBandId(context, number);
      String bandName = DatabaseHelper.getBandName(context, number);

      Intent intent = new Intent();
      intent.setAction("com.lge.band.action.VIEW_BAND");
      if(bandID != null){
        String notiTitle;
        String notiContents;
        String tag;
        switch (type) {
          case BAND_POWER_ON:
            notiTitle = context.getString(R.string.power_on_ticker);
            notiContents = context.getString(R.string.power_on_text, bandName);
            tag = "PowerStatus";
            break;
          case BAND_POWER_OFF:
            notiTitle = context.getString(R.string.power_off_ticker);
            notiContents = context.getString(R.string.power_off_text, bandName);
            tag = "PowerStatus";
            break;
          // Overheat and empty battery reuse the power-off ticker and differ only in their text.
          case BAND_OVERHEAT:
            notiTitle = context.getString(R.string.power_off_ticker);
            notiContents = context.getString(R.string.over_heat_text, bandName);
            tag = "PowerStatus";
            break;
          case BAND_EMPTY_BATTERY:
            notiTitle = context.getString(R.string.power_off_ticker);
            notiContents = context.getString(R.string.empty_battery_text, bandName);
            tag = "PowerStatus";
            break;
          case AUTO_ANSWER_FINISH:
            notiTitle = context.getString(R.string.auto_answer_ticker);
            notiContents = context.getString(R.string.auto_answer_text, bandName);
            tag = "AutoAnswer";
            break;
          default:
            return ret;
        }
        intent.putExtra("bandId", Long.parseLong(bandID));
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
        // request code, so the bandId extra stays current.
        PendingIntent pendingIntent =
            PendingIntent.getActivity(context, Integer.parseInt(bandID), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notiBuilder.setSmallIcon(R.drawable.indicator_notify_kids_safety_care);
        notiBuilder.setTicker(notiTitle);
        notiBuilder.setContentTitle(context.getString(R.string.app_name));

        notiBuilder.setContentText(notiContents);
        notiBuilder.setWhen(timeStamp);
        notiBuilder.setContentIntent(pendingIntent);
        // When the message filter feature is supported, -1 (DEFAULT_ALL) turns on the default
        // sound, vibration and lights; otherwise 0 turns on none of them.
        notiBuilder.setDefaults(FeatureConfig.isSupportMsgFilter(context) ? -1 : 0);

        Notification noti = notiBuilder.build();

        if (noti != null) {
          // Auto-cancel removes the notification once the user taps it.
          noti.flags |= Notification.FLAG_AUTO_CANCEL;

          NotificationManager notiManager =
              (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
          if (notiManager != null) {
            notiManager.notify(tag, Integer.parseInt(bandID), noti);
            ret = true;
          }
        }
      }
    }

    return ret;
  }
}
