/*
 * Builds, parses and handles a request that registers a band's primary guardian or deletes that
 * registration. The request kind lives in the inherited instruction word: bit 10 is a delete flag
 * and bits 11–12 hold a register code. For sending, the field constructor fills the word and
 * fields, and pack encrypts the password (and, for REPLACE, the replace number) into the message.
 * For receiving, parse reads the header and then decrypts the body. After sending, onUpdate and
 * onWaiting broadcast intents and update the shared RegisterStatus singleton.
 */
package com.lge.band.protocol.instruction;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lge.band.R;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.RegisterType;
import com.lge.band.protocol.config.FeatureConfig;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.protocol.security.Security;
import com.lge.band.utils.RegisterStatus;
import com.lge.band.utils.ToastHeler;

import java.util.Locale;

public class ReqRegisterPrimary extends Instruction {

    private static final String TAG = "ReqRegisterPrimary";
    private static final long OPCODE = OpCode.REQ_REGISTER_PRIMARY;

    /**
     * Bit 10 of the inherited instruction word is a one-bit delete flag; 1 << 10 is 1024.
     */
    protected static final long MASK_DELETE = 1L << 10;
    protected static final int DIGITS_DELETE = 1;
    protected static final int SHIFT_DELETE = 10;

    /**
     * Bits 11 and 12 hold the two-bit register code, so the mask is 3 << 11, or 6144; the codes
     * come from Register.
     */
    protected static final long MASK_REGISTER = (3L << 11);
    protected static final int DIGITS_REGISTER = 2;
    protected static final int SHIFT_REGISTER = 11;

    /**
     * Passwords must parse to an integer from 0 up to 999999; MAX_PASSWORD itself is excluded.
     */
    private static final int MIN_PASSWORD = 0;
    private static final int MAX_PASSWORD = 1000000;

    /**
     * Codes written to the register bits: INITIAL gives 1 << 11 = 2048, and REPLACE gives 2 << 11
     * = 4096.
     */
    interface Register {
        int INITIAL = 1;
        int REPLACE = 2;
    }

    private String mPassword;
    private String mReplaceNum;
    private String mRelationCode;
    private String mName;

    /**
     * setRegisterType runs before setReplaceNum because setReplaceNum only validates and keeps the
     * number once the type already reads REPLACE. The name is both kept and handed to setExtra.
     */
    public ReqRegisterPrimary(int version, int idx,
                              String name, String password,
                              RegisterType regi, String replaceNum,
                              String relationCode, GuardianType authority,
                              Locale localeType) {

        this.setVersion(version);
        this.setIdx(idx);
        this.setOpCode(OPCODE);
        this.setRegisterType(regi);
        this.setFail(0);
        this.setAuthorityType(authority);
        this.setLocaleType(localeType);

        this.setName(name);
        this.setPassword(password);
        this.setReplaceNum(replaceNum);
        this.setRelationCode(relationCode);
        this.setExtra(name);
    }

    /**
     * Rebuilds a request from received text; the boolean from parse is not kept, and the name and
     * relation code stay unset.
     */
    public ReqRegisterPrimary(Context context, String input) {
        this.parse(context, input);
    }

    /**
     * Same as the parsing constructor, then sets the name, which parse does not read.
     */
    public ReqRegisterPrimary(Context context, String input, String name) {
        this.parse(context, input);

        this.setName(name);
        this.setExtra(name);
    }

    /**
     * Masks bit 10 and shifts it down; true only when the delete flag is 1.
     */
    private boolean isDelete() {
        return (((this.mInstruction & MASK_DELETE) >> SHIFT_DELETE) == 1);
    }

    private boolean isInitial() {
        return (((this.mInstruction & MASK_REGISTER) >> SHIFT_REGISTER) ==
                Register.INITIAL);
    }

    /**
     * The delete flag is checked first and wins over the register bits. Otherwise a register code
     * of 1 gives INITIAL, and any other code, including 0 when nothing was set, gives REPLACE.
     */
    public RegisterType getRegisterType() {
        if (this.isDelete()) {
            return RegisterType.DELETE;
        } else if (this.isInitial()) {
            return RegisterType.INITIAL;
        }
        return RegisterType.REPLACE;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getRelationCode() {
        return mRelationCode;
    }

    public String getReplaceNum() {
        return mReplaceNum;
    }

    public String getName() {
        return mName;
    }

    /**
     * Clears the flag, then ORs in the new value; a value of 2 or more throws before the word
     * changes.
     */
    private void setDelete(long delete) {
        if (delete < 2) {
            this.mInstruction &= (~MASK_DELETE);
            this.mInstruction |= (delete << SHIFT_DELETE);
        } else {
            throw new IllegalArgumentException("DELETE = " + delete);
        }
    }

    /**
     * Same pattern for the two-bit field, where a value of 4 or more throws. Only the register
     * bits change, so a delete flag set earlier stays set.
     */
    private void setRegister(long register) {
        if (register < 4) {
            this.mInstruction &= (~MASK_REGISTER);
            this.mInstruction |= (register << SHIFT_REGISTER);
        } else {
            throw new IllegalArgumentException("REGISTER = " + register);
        }
    }

    /**
     * DELETE only sets bit 10 and leaves the register bits as they were. INITIAL and REPLACE only
     * write the register bits and never clear the delete flag.
     */
    public void setRegisterType(RegisterType register) {
        switch (register) {
            case DELETE:
                this.setDelete(1);
                break;
            case INITIAL:
                this.setRegister(Register.INITIAL);
                break;
            case REPLACE:
                this.setRegister(Register.REPLACE);
                break;
        }
    }

    /**
     * Rejects null or empty text, then checks the decimal value. "123456" is kept, "1000000" and
     * "-1" throw IllegalArgumentException, and "12a" throws NumberFormatException. The original
     * string, leading zeros included, is what gets stored.
     */
    public void setPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("PASSWORD = " + password);
        } else {
            try {
                Integer val = Integer.valueOf(password);
                if (val < MIN_PASSWORD || val >= MAX_PASSWORD) {
                    throw new IllegalArgumentException("PASSWORD = " + password);
                }
            } catch (NumberFormatException nfe) {
                throw nfe;
            }
            this.mPassword = password;
        }
    }

    /**
     * Does nothing unless the type is REPLACE, so for INITIAL or DELETE the number stays null. For
     * REPLACE the text must be non-empty and, after an optional leading '+', fit a long: "+12345"
     * is checked as "12345" but stored with its '+'.
     */
    public void setReplaceNum(String replaceNum) {
        if (this.getRegisterType() == RegisterType.REPLACE) {
            if (TextUtils.isEmpty(replaceNum)) {
                throw new IllegalArgumentException("REPLACE # = " + replaceNum);
            } else {
                try {
                    String temp = replaceNum;
                    if (replaceNum.charAt(0) == '+') {
                        // to long, delete '+'
                        temp = replaceNum.substring(1);
                    }

                    Long.valueOf(temp);

                } catch (NumberFormatException nfe) {
                    throw nfe;
                }
                this.mReplaceNum = replaceNum;
            }
        }
    }

    /**
     * A null code becomes "0", the value that makes pack pick the plain template. Every call also
     * pushes the code into the shared RegisterStatus singleton.
     */
    public void setRelationCode(String relationCode) {
        this.mRelationCode = (relationCode == null) ? "0" : relationCode;

        RegisterStatus regiStatus = RegisterStatus.getInstance();
        regiStatus.setRelationshipCode(this.mRelationCode);
    }

    public void setName(String name) {
        this.mName = name;
    }

    @Override
    public String toString() {
        StringBuilder extra = new StringBuilder();

        String type = this.getRegisterType().toString();
        // Concatenating with "" turns a null replace number into the text "null" rather than
        // failing.
        String replaceNum = this.getReplaceNum() + "";
        extra.append("PASSWORD = " + this.getPassword());
        extra.append("\nRelationCode = " + this.getRelationCode());

        return this.toStringInfo(TAG, "TYPE = " + type + "\nREPLACE # = " + replaceNum,
                extra.toString());
    }

    @Override
    public boolean parse(Context context, String contents) {
        Header header = this.parseHeader(context, contents, OPCODE);
        if (header != null) {
            String[] splits = contents.split(" ");

            switch (this.getRegisterType()) {
                case INITIAL:
                    if (splits == null || splits.length < 2) {
                        throw new IllegalArgumentException("contents = " + contents);
                    }
                    String initPassword = Security.decryptionDataS2S(header.mKey, splits[1]);
                    this.setPassword(initPassword);
                    break;
                case REPLACE:
                    if (splits == null || splits.length < 3) {
                        throw new IllegalArgumentException("contents = " + contents);
                    }
                    String replacePassword = Security.decryptionDataS2S(header.mKey, splits[1]);
                    String replaceNum = Security.decryptionDataS2S(header.mKey, splits[2]);
                    this.setPassword(replacePassword);
                    // The password is set first; setReplaceNum validates here because the type
                    // just read is REPLACE.
                    this.setReplaceNum(replaceNum);
                    break;
            }
        }
        return header == null ? false : true;
    }

    @Override
    public String pack(Context context, String to) {
        String contents = "";
        switch (this.getRegisterType()) {
            case INITIAL:
                int register;
                // A relation code of "0" picks the template without it, and any other code picks
                // the variant ending in 2; both still pass the code as the last argument.
                if (this.mRelationCode.equals("0")) {
                    register = R.string.req_register_primary_initial;

                } else {
                    register = R.string.req_register_primary_initial2;
                }
                // Each secret is encrypted with the Base64 form of the current instruction word as
                // the first argument, the place header.mKey takes when parse decrypts.
                contents = this.packContents(context, to,
                        R.string.tag_group,
                        R.string.group_register,
                        register,
                        Security.encryptionDataS2S(this.encodeBase64(this.mInstruction),
                                this.getPassword()),
                        this.getRelationCode());
                break;

            case REPLACE:

                int register2;
                if (this.mRelationCode.equals("0")) {
                    register2 = R.string.req_register_primary_replace;

                } else {
                    register2 = R.string.req_register_primary_replace2;

                }
                contents = this.packContents(context, to,
                        R.string.tag_group,
                        R.string.group_register,
                        register2,
                        Security.encryptionDataS2S(this.encodeBase64(this.mInstruction),
                                this.getPassword()),
                        Security.encryptionDataS2S(this.encodeBase64(this.mInstruction),

                                this.getReplaceNum()),
                        this.getRelationCode());
                break;

            case DELETE:
                // A delete request carries no password or number, only the header and its
                // template.
                contents = this.packContents(context, to,
                        R.string.tag_group,
                        R.string.group_register,
                        R.string.req_register_primary_delete);
                break;

        }
        return contents;
    }

    @Override
    public void onReceived(Context context, String number, long date, String extra) {
        // do nothing
    }

    @Override
    public void onUpdate(Context context,
                         String number,
                         boolean success,
                         long date,
                         String contents,
                         Object object) {

        // Looked up before the success check, though only the delete branch uses it.
        String bandId = DatabaseHelper.getBandId(context, number);

        // if successful, just request delete bandId
        if (success) {
            // Only a successful delete acts; a successful register reply needs nothing here.
            if (this.isDelete()) {
                // check is delayed delete
                long lateTime = FeatureConfig.getWaitTime(context, number, true) +
                        date;
                // The reply counts as late when now is past the send time plus the wait time. With
                // date 1000 and a 30000 ms wait, lateTime is 31000, so a reply handled at 40000 is
                // late and starts no DeleteBandTask.
                boolean lateDelete = (System.currentTimeMillis() > lateTime);
                long getBandId = -1L;
                try {
                    // A null or non-numeric band id makes parseLong throw. The id then stays -1,
                    // no task starts, and the broadcast below still goes out carrying -1.
                    getBandId = Long.parseLong(bandId);
                    if (!lateDelete) {
                        new DeleteBandTask(context, getBandId).execute();
                    }

                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }

                // broadcast the delete result
                Intent deleted = new Intent("com.lge.band.action.DELETE_BAND_SUCCESS");
                deleted.putExtra("lateDelete", lateDelete);
                deleted.putExtra("bandId", getBandId);
                context.sendBroadcast(deleted);
            }
        }
    }

    @Override
    public void onWaiting(Context context,
                          String number,
                          boolean onSendFailure,
                          long millisUntilFinished) {

        // A send failure or a finished countdown (0 ms left) ends the wait; any other call is a
        // tick.
        if (onSendFailure || millisUntilFinished == 0) {
            if (this.isDelete()) {
                String bandId = DatabaseHelper.getBandId(context, number);
                String bandName = DatabaseHelper.getBandName(context, number);

                // With no stored band id, nothing is broadcast or shown. The action name tells a
                // send failure apart from a timeout.
                if (bandId != null) {
                    Intent fail = new Intent(onSendFailure ? "com.lge.band.action.DELETE_BAND_FAIL"
                            : "com.lge.band.action.DELETE_BAND_TIMEOUT");
                    context.sendBroadcast(fail);

                    String message = context.getString(R.string.primary_delete_band_fail, bandName);
                    ToastHeler.showToast(context, message);
                }
            } else {
                // fail to register
                Intent fail = new Intent("com.lge.band.action.REGISTER_FAIL");
                context.sendBroadcast(fail);
                RegisterStatus regiStatus = RegisterStatus.getInstance();
                // Resets the shared elapsed-seconds value to 0.
                regiStatus.setRegisterSec(0);
            }
        } else {
            // time ticker
            int current = (int) (FeatureConfig.getWaitTime(context, number, true) -
                    millisUntilFinished) / 1000;
            // current is elapsed whole seconds: the cast applies to the difference, then integer
            // division follows. With a 30000 ms wait and 20000 ms left, current is 10, so
            // RegisterStatus gets 10 and a tick is broadcast. Only elapsed values of 5, 10, 20 and
            // 30 send anything, and this branch runs for delete and register requests alike.
            boolean send = true;

            RegisterStatus regiStatus = RegisterStatus.getInstance();

            switch (current) {
                case 5:
                    regiStatus.setRegisterSec(5);
                    break;
                case 10:
                    regiStatus.setRegisterSec(10);
                    break;
                case 20:
                    regiStatus.setRegisterSec(20);
                    break;
                case 30:
                    regiStatus.setRegisterSec(30);
                    break;
                default:
                    send = false;
            }
            if (send) {
                Intent ticker = new Intent("com.lge.band.action.REGISTER_TICK");
                context.sendBroadcast(ticker);
            }
        }
    }

    @Override
    public void onSend(Context context, String number, boolean success) {
        // do nothing
    }
}
