/*
 * Moves one setting of one band in the StatusMachine from WAIT back to NORMAL. resetStatus looks
 * up the band's BandStatus by its numeric id, and the SettingType then picks which of eleven
 * fields to check. Only a field that is WAIT changes, so a field already NORMAL or in another
 * state stays as it is. Nothing is returned, and a bad id or a null BandStatus leaves every status
 * untouched.
 */
package com.lge.band.protocol.instruction;

import android.content.Context;

import com.lge.band.protocol.SettingType;
import com.lge.band.provider.util.BandStatus;
import com.lge.band.provider.util.StatusMachine;

class StateMachineHelper {
    static void resetStatus(Context context, String bandId, SettingType settingType) {

        // A null context or bandId makes the call do nothing.
        if (context != null && bandId != null) {
            try {
                StatusMachine status = StatusMachine.getInstance(context);
                // bandId must hold a decimal integer: "12" gives device 12, while "band12" throws
                // NumberFormatException, which the catch below prints; the method then returns
                // with no status changed.
                int device = Integer.valueOf(bandId);
                BandStatus deviceStatus = status.getBandStatus(device);
                // A SettingType with no case here changes nothing; a null settingType throws
                // NullPointerException, which the NumberFormatException catch does not handle.
                switch (settingType) {
                    case LOCATION_REMINDER:
                        // Each case repeats the null check and changes its field only from WAIT,
                        // so calling resetStatus twice for the same setting has the same effect as
                        // calling it once.
                        if (deviceStatus != null && deviceStatus.getLocation() == BandStatus
                                .STATUS.WAIT) {
                            deviceStatus.setLocation(BandStatus.STATUS.NORMAL);
                        }
                        break;
                    case ALLOW_CALLS:
                        if (deviceStatus != null && deviceStatus.getAllowCall() == BandStatus
                                .STATUS.WAIT) {
                            deviceStatus.setAllowCall(BandStatus.STATUS.NORMAL);
                        }
                        break;
                    case RINGTONE_ON_OFF:
                        if (deviceStatus != null && deviceStatus.getRingtone() == BandStatus
                                .STATUS.WAIT) {
                            deviceStatus.setRingtone(BandStatus.STATUS.NORMAL);
                        }
                        break;
                    case O_CLOCK_ON_OFF:
                        if (deviceStatus != null && deviceStatus.getOClockSetting() == BandStatus
                                .STATUS.WAIT) {
                            deviceStatus.setOClockSetting(BandStatus.STATUS.NORMAL);
                        }
                        break;
                    case EFFECT_SOUND_ON_OFF:
                        if (deviceStatus != null && deviceStatus.getEffectSound() == BandStatus
                                .STATUS.WAIT) {
                            deviceStatus.setEffectSound(BandStatus.STATUS.NORMAL);
                        }
                        break;
                    case VOLUME:
                        if (deviceStatus != null && deviceStatus.getVolume() == BandStatus
                                .STATUS.WAIT) {
                            deviceStatus.setVolume(BandStatus.STATUS.NORMAL);
                        }
                        break;
                    case BATTERY_LEVEL:
                        if (deviceStatus != null && deviceStatus.getBatteryLevel() == BandStatus
                                .STATUS.WAIT) {
                            deviceStatus.setBatteryLevel(BandStatus.STATUS.NORMAL);
                        }
                        break;
                    case POWER_OFF:
                        if (deviceStatus != null && deviceStatus.getPowerOff() == BandStatus
                                .STATUS.WAIT) {
                            deviceStatus.setPowerOff(BandStatus.STATUS.NORMAL);
                        }
                        break;
                    // ANSWER_ON_OFF is kept in the autoCallAccept field of BandStatus.
                    case ANSWER_ON_OFF:
                        if (deviceStatus != null && deviceStatus.getAutoCallAccept() ==
                                BandStatus.STATUS.WAIT) {
                            deviceStatus.setAutoCallAccept(BandStatus.STATUS.NORMAL);
                        }
                        break;
                    case SOUND_LOCALE:
                        if (deviceStatus != null && deviceStatus.getSoundLocale() == BandStatus
                                .STATUS.WAIT) {
                            deviceStatus.setSoundLocale(BandStatus.STATUS.NORMAL);
                        }
                        break;
                    case TIME_ZONE:
                        if (deviceStatus != null && deviceStatus.getTimeZone() == BandStatus
                                .STATUS.WAIT) {
                            deviceStatus.setTimeZone(BandStatus.STATUS.NORMAL);
                        }
                        break;
                }
            } catch (NumberFormatException e) {
                // A non-numeric bandId lands here; the stack trace is printed and the method
                // returns normally.
                e.printStackTrace();
            }
        }
    }
}
