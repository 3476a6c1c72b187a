/*
 * Builds, parses and handles the outcome of a device-reset request that carries a numeric
 * password. Both construction paths check the password through setPassword. The first constructor
 * takes the password directly. The second decrypts it from the second space-separated token of a
 * received message, using the key from the parsed header. pack encrypts the instruction together
 * with the password before handing it to packContents. After sending, onUpdate returns the band's
 * reset status to NORMAL and broadcasts success only for a timely reply, and onWaiting broadcasts
 * failure when the send fails or the wait runs out.
 */
package com.lge.band.protocol.instruction;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lge.band.R;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.config.FeatureConfig;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.protocol.security.Security;
import com.lge.band.provider.util.BandStatus;
import com.lge.band.provider.util.StatusMachine;
import com.lge.band.utils.BandUtils;

import java.util.Locale;

public class ReqResetDevice extends Instruction {

    private static final String TAG = ReqResetDevice.class.getSimpleName();
    private static final long OPCODE = OpCode.REQ_RESET_DEVICE;

    /**
     * Valid passwords lie from MIN_PASSWORD inclusive to MAX_PASSWORD exclusive, which allows at
     * most six decimal digits: "123456" passes, while "1000000" and "-1" are rejected.
     */
    private static final int MIN_PASSWORD = 0;
    private static final int MAX_PASSWORD = 1000000;

    private String mPassword;

    public ReqResetDevice(int version, int ownerIndex, String password, GuardianType authorityType, Locale localeType) {
        setVersion(version);
        setIdx(ownerIndex);
        setOpCode(OPCODE);
        setFail(0);
        setAuthorityType(authorityType);
        setLocaleType(localeType);
        setPassword(password);
    }

    public ReqResetDevice(Context context, String contents) {
        parse(context, contents);
    }

    public String getPassword() {
        return mPassword;
    }

    /**
     * Rejects null or empty text and values outside the range. Non-numeric text such as "12a"
     * makes Integer.valueOf throw NumberFormatException, which reaches the caller. The text is
     * stored as given, so "007" is kept as "007" although it is checked as 7.
     */
    public void setPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("PASSWORD = " + password);
        }
        try {
            Integer value = Integer.valueOf(password);
            if (value < MIN_PASSWORD || value >= MAX_PASSWORD) {
                throw new IllegalArgumentException("PASSWORD = " + password);
            }
        } catch (NumberFormatException ex) {
            throw ex;
        }
        mPassword = password;
    }

    @Override
    public String toString() {
        String wholeStr = "";
        String instStr = "";
        String descStr = null;

        String inst = "PASSWORD = " + getPassword();

        instStr += inst;

        wholeStr += instStr;

        return super.toStringInfo(TAG, descStr, wholeStr);
    }

    @Override
    public boolean parse(Context context, String contents) {
        Header header = super.parseHeader(context, contents, OPCODE);
        if (header != null) {
            // Tokens are split on single spaces, and the encrypted password must be the second
            // token, so fewer than two tokens is an error.
            String[] value = contents.split(" ");
            if (value == null || value.length < 2) {
                throw new IllegalArgumentException("contents = " + contents);
            }

            // Decrypts with the key from the parsed header, then validates through setPassword, so
            // a decrypted value that is out of range throws here.
            String password = Security.decryptionDataS2S(header.mKey, value[1]);
            setPassword(password);
        }

        // When the header does not parse, nothing else is read and the password stays unset.
        return (header != null) ? true : false;
    }

    @Override
    public String pack(Context context, String to) {
        // Passes the Base64 form of mInstruction and the password to Security.encryptionDataS2S,
        // and hands the result to packContents as the one extra argument for the reset-request
        // string.
        String dataWithPIN = Security.encryptionDataS2S(encodeBase64(mInstruction), getPassword());

        return super.packContents(context, to, R.string.tag_group, R.string.group_register,
                R.string.req_reset_device, dataWithPIN);
    }

    @Override
    public void onSend(Context context, String sender, boolean result) {
    }

    @Override
    public void onReceived(Context context, String sender, long timestamp, String msgBody) {
    }

    @Override
    public void onUpdate(Context context, String sender, boolean result, long date, String contents,
            Object extraObj) {

        String bandID = DatabaseHelper.getBandId(context, sender);
        String bandName = DatabaseHelper.getBandName(context, sender);
        // Stays -1 when the band id is missing or not numeric, because Long.parseLong throws
        // NumberFormatException for null as well as for bad text.
        long bandIdLong = -1;

        try {
            bandIdLong = Long.parseLong(bandID);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (result) {
            // Example: with a date of 1,000 ms and a wait time of 30,000 ms, a reply handled at
            // 31,001 ms is late.
            long timeout = FeatureConfig.getWaitTime(context, sender, false);
            boolean failure = false;

            // the reply counts as late once the wait time since the request has passed
            if (System.currentTimeMillis() > date + timeout) {
                failure = true;
            } else {
                failure = false;
            }

            StatusMachine statusMachine = StatusMachine.getInstance(context);
            BandStatus bandStatus = statusMachine.getBandStatus(bandIdLong);

            // Only a timely reply while the reset status is not already NORMAL counts as success.
            // A late reply, or one that arrives when the status is already NORMAL, shows the reset
            // notification with false instead. A false result does nothing at all.
            if (!failure && bandStatus.getBandReset() != BandStatus.STATUS.NORMAL) {
                bandStatus.setBandReset(BandStatus.STATUS.NORMAL);
                Intent intent = new Intent("com.lge.band.action.REQUEST_RESET_SUCCESS");
                intent.putExtra("bandId", bandIdLong);
                context.sendBroadcast(intent);
            } else {
                BandUtils.showResetNotification(context, bandID, bandName, date, false);
            }
        }
    }

    @Override
    public void onWaiting(Context context, String sender, boolean sendFail, long untilFinished) {
        // Acts only when the send failed or the countdown reached zero. The failure broadcast
        // carries -1 when the band id cannot be parsed.
        if (sendFail == true || untilFinished == 0) {
            String bandID = DatabaseHelper.getBandId(context, sender);
            long bandIdLong = -1;

            try {
                bandIdLong = Long.parseLong(bandID);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent("com.lge.band.action.REQUEST_RESET_FAIL");
            intent.putExtra("bandId", bandIdLong);
            context.sendBroadcast(intent);
        }
    }
}
