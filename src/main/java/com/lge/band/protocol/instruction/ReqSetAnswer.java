/*
 * Asks a band to turn its answer setting on or off and reacts to the outcome. The on/off flag is
 * set in the first constructor and chooses which request string pack produces, while parse reads
 * only the header. On a positive reply, onUpdate stores the new value, resets the tracked status,
 * and broadcasts success with a toast. On a negative reply, a failed send or a timeout, the band's
 * auto-call-accept status goes from WAIT back to NORMAL and a failure broadcast is sent. Its
 * settingFailure extra is false for a negative reply and true for a failed send or timeout.
 */
package com.lge.band.protocol.instruction;

import android.content.Context;
import android.content.Intent;

import com.lge.band.R;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.SettingType;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.provider.util.BandStatus;
import com.lge.band.provider.util.StatusMachine;
import com.lge.band.utils.ToastHeler;

import java.util.Locale;

public class ReqSetAnswer extends InstructionSetOnOff {

    private static final String TAG = ReqSetAnswer.class.getSimpleName();
    private static final long OPCODE = OpCode.REQ_SET_ANSWER;

    public ReqSetAnswer(int version, int ownerIndex, boolean onOff, GuardianType authorityType, Locale localeType) {
        setVersion(version);
        setIdx(ownerIndex);
        setOpCode(OPCODE);
        setOn(onOff);
        setFail(0);
        setAuthorityType(authorityType);
        setLocaleType(localeType);
    }

    /**
     * Fills the fields from a received message. The boolean from parse is not kept, so a header
     * that fails to parse leaves the fields unset.
     */
    public ReqSetAnswer(Context context, String contents) {
        parse(context, contents);
    }

    @Override
    public String toString() {
        String descStr = super.toString();

        return super.toStringInfo(TAG, descStr, null);
    }

    @Override
    public boolean parse(Context context, String contents) {
        Header header = super.parseHeader(context, contents, OPCODE);

        // Nothing beyond the header is read for this instruction.
        return (header != null) ? true : false;
    }

    @Override
    public String pack(Context context, String to) {
        return super.packContents(context, to, R.string.tag_group, R.string.group_setting,
                (isOn()) ? R.string.req_set_answer_on : R.string.req_set_answer_off);
    }

    @Override
    public void onSend(Context context, String sender, boolean result) {
        // Shown on every send callback, whatever the result.
        ToastHeler.showToast(context, context.getString(R.string.setting_request_set_feature));
    }

    @Override
    public void onReceived(Context context, String sender, long timestamp, String msgBody) {
    }

    @Override
    public void onUpdate(Context context, String sender, boolean result, long date, String contents,
            Object extraObj) {

        String bandID = DatabaseHelper.getBandId(context, sender);
        String bandName = DatabaseHelper.getBandName(context, sender);

        if (result) {
            // Without a known band id, a positive reply is dropped with no database update and no
            // broadcast.
            if (bandID != null) {

                DatabaseHelper.updateAnswer(context, sender, bandID, isOn());

                // reset to status machine
                StateMachineHelper.resetStatus(context, bandID, SettingType.ANSWER_ON_OFF);

                Intent intent = new Intent("com.lge.band.action.SETTING_SUCCESS");
                // Here the id is parsed as a long, while the failure paths below parse it as an
                // int inside a try.
                intent.putExtra("bandId", Long.parseLong(bandID));
                intent.putExtra("settingType", SettingType.ANSWER_ON_OFF);
                context.sendBroadcast(intent);

                // The toast wording follows the flag this request carried, not a value read back
                // from the reply contents.
                if (isOn()) {
                    ToastHeler.showToast(context, context.getString(R.string.setting_band_answer_on, bandName));
                } else {
                    ToastHeler.showToast(context, context.getString(R.string.setting_band_answer_off, bandName));
                }
            }
        } else {
            StatusMachine statusMachine = StatusMachine.getInstance(context);

            if (bandID != null) {
                try {
                    // An id that is non-numeric or outside int range throws NumberFormatException,
                    // which is logged, and then no failure is reported.
                    Integer bandIdLong = Integer.valueOf(bandID);
                    BandStatus bandStatus = statusMachine.getBandStatus(bandIdLong);

                    // Acting only while the status is WAIT reports the failure once. Whichever of
                    // onUpdate or onWaiting arrives first sets the status to NORMAL, and a later
                    // call finds nothing pending.
                    if (bandStatus != null && bandStatus.getAutoCallAccept() == BandStatus.STATUS.WAIT) {

                        bandStatus.setAutoCallAccept(BandStatus.STATUS.NORMAL);
                        Intent intent = new Intent("com.lge.band.action.SETTING_FAIL");
                        intent.putExtra("bandId", bandIdLong.longValue());
                        intent.putExtra("settingType", SettingType.ANSWER_ON_OFF);
                        // false marks a negative reply from the band, as opposed to the true that
                        // onWaiting sends for a failed send or a timeout.
                        intent.putExtra("settingFailure", false);
                        context.sendBroadcast(intent);

                        ToastHeler.showToast(context, context.getString(R.string.setting_band_answer_fail, bandName));
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onWaiting(Context context, String sender, boolean sendFail, long untilFinished) {
        // Handles a send failure or a countdown that reached zero. Other countdown ticks are
        // ignored.
        if (sendFail == true || untilFinished == 0) {
            StatusMachine statusMachine = StatusMachine.getInstance(context);
            String bandID = DatabaseHelper.getBandId(context, sender);
            String bandName = DatabaseHelper.getBandName(context, sender);

            if (bandID != null) {
                try {
                    Integer bandIdLong = Integer.valueOf(bandID);
                    BandStatus bandStatus = statusMachine.getBandStatus(bandIdLong);

                    if (bandStatus != null && bandStatus.getAutoCallAccept() == BandStatus.STATUS.WAIT) {
                        bandStatus.setAutoCallAccept(BandStatus.STATUS.NORMAL);
                        Intent intent = new Intent("com.lge.band.action.SETTING_FAIL");
                        intent.putExtra("bandId", bandIdLong.longValue());
                        // Unlike the negative-reply broadcast in onUpdate, this one also carries
                        // the band name.
                        intent.putExtra("bandName", bandName);
                        intent.putExtra("settingType", SettingType.ANSWER_ON_OFF);
                        intent.putExtra("settingFailure", true);
                        context.sendBroadcast(intent);

                        ToastHeler.showToast(context, context.getString(R.string.setting_band_answer_fail, bandName));
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
