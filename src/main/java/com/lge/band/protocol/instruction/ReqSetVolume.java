/*
 * Builds and handles the request that switches a band between indoor and outdoor volume. The
 * choice lives in one bit of the inherited mInstruction word. setVolumeType writes it through
 * setMode, and getVolumeType reads it back through getMode. pack picks the message text from that
 * bit, so no value is sent. onUpdate stores the result and shows a matching toast on success or
 * clears a pending WAIT volume status on failure, and onWaiting clears it when the wait fails or
 * runs out.
 */
package com.lge.band.protocol.instruction;

import android.content.Context;
import android.content.Intent;

import com.lge.band.R;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.SettingType;
import com.lge.band.protocol.VolumeType;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.provider.util.BandStatus;
import com.lge.band.provider.util.StatusMachine;
import com.lge.band.utils.ToastHeler;

import java.util.Locale;

public class ReqSetVolume extends Instruction {

    private static final String TAG = ReqSetVolume.class.getSimpleName();

    private static final long OPCODE = OpCode.REQ_SET_VOLUME;

    /**
     * Mode occupies bit 10 alone: MASK_MODE is 1 << 10 = 1024 (0x400), and DIGITS_MODE limits
     * values to 0 or 1.
     */
    protected static final int SHIFT_MODE = 10;
    protected static final long MASK_MODE = 1 << SHIFT_MODE;
    protected static final int DIGITS_MODE = 1;

    /**
     * Raw bit values for the mode field; INDOOR is 0, so a clear bit 10 reads as indoor.
     */
    interface Mode {

        int INDOOR = 0;
        int OUTDOOR = 1;
    }

    /**
     * volumeType is written into bit 10, and the fail field is set to 0.
     */
    public ReqSetVolume(int version, int idx, VolumeType volumeType,
            GuardianType authorityType,
            Locale localeType) {
        setVersion(version);
        setIdx(idx);
        setOpCode(OPCODE);
        setVolumeType(volumeType);
        setFail(0L);
        setAuthorityType(authorityType);
        setLocaleType(localeType);
    }

    /**
     * The parse result is dropped; getVolumeType then reads bit 10 of mInstruction as that parse
     * left it.
     */
    public ReqSetVolume(Context context, String str) {
        parse(context, str);
    }

    public VolumeType getVolumeType() {
        // With a single bit, only 0 or 1 can come back, and any unmatched value would fall back to
        // INDOOR.
        int mode = (int) getMode();

        VolumeType volume = VolumeType.INDOOR;
        switch (mode) {
            case Mode.INDOOR:
                volume = VolumeType.INDOOR;
                break;
            case Mode.OUTDOOR:
                volume = VolumeType.OUTDOOR;
                break;
            default:
                break;
        }
        return volume;
    }

    private long getMode() {
        // Isolates bit 10 and shifts it down, e.g. an instruction of 0x0C05 gives (0x0C05 & 0x400)
        // >> 10 = 1, which is outdoor.
        return (mInstruction & MASK_MODE) >> SHIFT_MODE;
    }

    public void setVolumeType(VolumeType volumeType) {
        int mode = Mode.INDOOR;
        // A null volumeType throws NullPointerException from this enum switch; any other unmatched
        // constant stays INDOOR.
        switch (volumeType) {
            case INDOOR:
                mode = Mode.INDOOR;
                break;
            case OUTDOOR:
                mode = Mode.OUTDOOR;
                break;
            default:
                break;
        }
        setMode(mode);
    }

    private void setMode(long mode) {
        // Rejects mode 2 and above, since 1 << DIGITS_MODE is 2.
        if (mode >= 1 << DIGITS_MODE) {
            throw new IllegalArgumentException("MODE = " + mode);
        }
        // Clears bit 10 first so that switching back to indoor takes effect, then ORs in the new
        // value, leaving other bits alone; e.g. mode 1 on 0x0005 gives 0x0405, and mode 0 on
        // 0x0405 gives 0x0005.
        mInstruction = (mInstruction & ~MASK_MODE) | (mode << SHIFT_MODE);
    }

    @Override
    public String toString() {
        // A one-digit binary value never needs the width-1 padding, so this prints "0" or "1".
        String modeStr = String.format("%1s", Long.toBinaryString(getMode()))
                .replace(' ', '0');
        modeStr += " (" + getVolumeType() + ")";
        return toStringInfo(TAG,
                "MODE = " + modeStr, null);
    }

    @Override
    public boolean parse(Context context, String str) {
        Header header = parseHeader(context, str, OPCODE);
        if (header != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String pack(Context context, String number) {
        // Indoor and outdoor are separate message texts; only the tag, the group and the chosen
        // text are passed.
        return packContents(context, number, R.string.tag_group, R.string.group_setting,
                getVolumeType() == VolumeType.INDOOR ?
                        R.string.req_set_volume_indoor :
                        R.string.req_set_volume_outdoor);
    }

    @Override
    public void onReceived(Context context, String number, long sendDate, String contents) {
    }

    @Override
    public void onSend(Context context, String number, boolean isSuccess) {
        ToastHeler.showToast(context, context.getString(R.string.setting_request_set_feature));
    }

    @Override
    public void onUpdate(Context context, String number, boolean isSuccess, long sendDate,
            String contents,
            Object userData) {
        String bandId = DatabaseHelper.getBandId(context, number);
        String bandName = DatabaseHelper.getBandName(context, number);
        if (isSuccess) {
            if (bandId != null) {
                // The stored flag is true for outdoor and false for indoor.
                DatabaseHelper.updateVolume(context, number, bandId,
                        getVolumeType() != VolumeType.INDOOR);
                StateMachineHelper.resetStatus(context, bandId, SettingType.VOLUME);
                Intent sendIntent = new Intent("com.lge.band.action.SETTING_SUCCESS");
                sendIntent.putExtra("bandId", Long.parseLong(bandId));
                sendIntent.putExtra("settingType", SettingType.VOLUME);
                context.sendBroadcast(sendIntent);
                if (getVolumeType() == VolumeType.INDOOR) {
                    ToastHeler.showToast(context,
                            context.getString(R.string.setting_band_volume_indoor, bandName));
                } else {
                    ToastHeler.showToast(context,
                            context.getString(R.string.setting_band_volume_outdoor, bandName));
                }
            }
        } else {
            StatusMachine statusMachine = StatusMachine.getInstance(context);
            if (bandId != null) {
                try {
                    Integer integerBandId = Integer.valueOf(bandId);

                    BandStatus bandStatus = statusMachine.getBandStatus(integerBandId);
                    if (bandStatus != null) {
                        // Only a WAIT volume status is reset to NORMAL and reported, so whichever
                        // of onUpdate and onWaiting runs first sends SETTING_FAIL and the other
                        // skips it.
                        if (bandStatus.getVolume() == BandStatus.STATUS.WAIT) {
                            bandStatus.setVolume(BandStatus.STATUS.NORMAL);
                            Intent errorIntent =
                                    new Intent("com.lge.band.action.SETTING_FAIL");
                            errorIntent.putExtra("bandId",
                                    (long) integerBandId);
                            errorIntent.putExtra("settingType",
                                    SettingType.VOLUME);
                            // false marks a failed response; onWaiting sends true for a failed or
                            // expired wait.
                            errorIntent
                                    .putExtra("settingFailure", false);
                            context.sendBroadcast(errorIntent);
                            ToastHeler.showToast(context,
                                    context.getString(R.string.setting_band_volume_fail,
                                            bandName));
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onWaiting(Context context, String number, boolean waitFailed, long waitTime) {
        // Waits that still have time left are ignored.
        if (waitFailed || waitTime == 0) {
            StatusMachine statusMachine = StatusMachine.getInstance(context);
            String bandId = DatabaseHelper.getBandId(context, number);
            String bandName = DatabaseHelper.getBandName(context, number);
            if (bandId != null) {
                try {
                    Integer integerBandId = Integer.valueOf(bandId);
                    BandStatus bandStatus = statusMachine.getBandStatus(integerBandId);
                    if (bandStatus != null) {
                        if (bandStatus.getVolume() == BandStatus.STATUS.WAIT) {
                            bandStatus.setVolume(BandStatus.STATUS.NORMAL);
                            Intent errorIntent = new Intent("com.lge.band.action.SETTING_FAIL");
                            errorIntent.putExtra("bandId",
                                    (long) integerBandId);
                            // This broadcast adds the band name, which the onUpdate failure
                            // broadcast omits.
                            errorIntent.putExtra("bandName", bandName);
                            errorIntent.putExtra("settingType",
                                    SettingType.VOLUME);
                            errorIntent.putExtra("settingFailure", true);
                            context.sendBroadcast(errorIntent);
                            ToastHeler.showToast(context,
                                    context.getString(R.string.setting_band_volume_fail,
                                            bandName));
                        }
                    }
                } catch (NumberFormatException e) {
                    // A non-numeric band id is logged, and the status stays WAIT.
                    e.printStackTrace();
                }
            }
        }
    }
}
