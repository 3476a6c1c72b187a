/*
 * Builds and reads the request that sets a numeric password, packing it into a text message and
 * parsing such a message back. The 64-bit instruction word mInstruction carries one flag bit
 * saying whether the old password is sent too. The passwords are kept outside that word and travel
 * as encrypted tokens after the header. pack encrypts each one under a key made from the Base64
 * form of the instruction word, and parse decrypts them in the same order with the key parseHeader
 * returns. Of the callbacks, only onWaiting acts, by broadcasting a change-failure action.
 */
package com.lge.band.protocol.instruction;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lge.band.R;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.security.Security;

import java.util.Locale;

public class ReqSetPassword extends Instruction {
	private static final String TAG = ReqSetPassword.class.getSimpleName();
	private static final long OPCODE = OpCode.REQ_SET_PASSWORD;

	/**
	 * The use-old flag occupies bit 10 alone (0x400 is 1 << 10), so its width is 1.
	 */
	protected static final long MASK_USE_OLD = 0x0000000000000400l;
	protected static final int SHIFT_USE_OLD = 10;
	protected static final int DIGITS_USE_OLD = 1;

	private String mNewPassword;
	private String mOldPassword;
	private static final int MIN_PASSWORD = 0;
	/**
	 * A password must parse to an int in [MIN_PASSWORD, MAX_PASSWORD), that is 0 to 999999.
	 */
	private static final int MAX_PASSWORD = 1000000;

	public ReqSetPassword(int version, int idx, String newPassword, String oldPassword, boolean useOld,
			GuardianType authorityType, Locale lang) {
		setVersion(version);
		setIdx(idx);
		setOpCode(OPCODE);
		setUseOld(useOld);
		setFail(0);
		setAuthorityType(authorityType);
		setLocaleType(lang);
		// setNewPassword throws IllegalArgumentException for an empty or out-of-range value and
		// NumberFormatException for a non-numeric one, so a bad new password aborts construction;
		// an empty old password is accepted.
		setNewPassword(newPassword);
		setOldPassword(oldPassword);
	}

	public ReqSetPassword(Context context, String contents) {
		// The boolean from parse is not kept; when the header does not match, both passwords stay
		// null.
		parse(context, contents);
	}

	public boolean getUseOld() {
		return (getUseOldBit() == 1) ? true : false;
	}

	private long getUseOldBit() {
		return (mInstruction & MASK_USE_OLD) >> SHIFT_USE_OLD;
	}

	public String getNewPassword() {
		return mNewPassword;
	}

	public String getOldPassword() {
		return mOldPassword;
	}

	public void setUseOld(boolean useOld) {
		long useOldBit = (useOld) ? 1 : 0;

		setUseOldBit(useOldBit);
	}

	private void setUseOldBit(long value) {
		// Only 0 and 1 fit the one-bit field; anything larger is rejected before the word changes.
		if (value >= Math.pow(2, DIGITS_USE_OLD)) {
			throw new IllegalArgumentException("STRENGTH = " + value);
		}

		// Clearing the bit first lets a 1 go back to 0, which an OR alone could not do.
		mInstruction &= ~(MASK_USE_OLD);
		value = value << SHIFT_USE_OLD;
		mInstruction |= value;
	}

	public void setNewPassword(String password) {
		if (TextUtils.isEmpty(password)) {
			throw new IllegalArgumentException("PASSWORD = " + password);
		}

		try {
			Integer n = Integer.valueOf(password);
			// The check runs on the int, but the string is stored as given: "0123" passes as 123
			// and is kept as "0123", while "-1" and "1000000" throw.
			if ((n.intValue() < MIN_PASSWORD) || (n.intValue() >= MAX_PASSWORD)) {
				throw new IllegalArgumentException("NEW PASSWORD = " + password);
			}
		} catch (NumberFormatException e) {
			throw e;
		} 

		mNewPassword = password;
	}

	public void setOldPassword(String password) {
		// A null or empty old password is stored without checks.
		if (TextUtils.isEmpty(password)) {
			mOldPassword = password;
		} else {
			try {
				Integer n = Integer.valueOf(password);
				if ((n.intValue() < MIN_PASSWORD) || (n.intValue() >= MAX_PASSWORD)) {
					throw new IllegalArgumentException("OLD PASSWORD = " + password);
				}
			} catch (NumberFormatException e) {
				throw e;
			} 

			mOldPassword = password;
		}		
	}

	@Override
	public boolean parse(Context context, String contents) {
		Header header = parseHeader(context, contents, OPCODE);

		if (header != null) {

			// Token 0 is skipped, and the encrypted passwords follow it, separated by single
			// spaces.
			String[] mSplitStr = contents.split(" ");

			// The use-old bit decides the layout. When it is set, token 1 is the old password and
			// token 2 the new one; when it is clear, token 1 is the new one.
			if (getUseOld()) {
				if ((mSplitStr != null) && (mSplitStr.length > 2)) {
					String oldPwd = Security.decryptionDataS2S(header.mKey, mSplitStr[1]);
					String newPwd = Security.decryptionDataS2S(header.mKey, mSplitStr[2]);
					// Decrypted values pass through the same setters, so a non-numeric or
					// out-of-range password throws instead of returning false.
					setOldPassword(oldPwd);
					setNewPassword(newPwd);
				} else {
					throw new IllegalArgumentException("contents = " + contents);
				}

			} else {
				if ((mSplitStr != null) && (mSplitStr.length > 1)) {
					String newPwd = Security.decryptionDataS2S(header.mKey, mSplitStr[1]);
					setNewPassword(newPwd);
				} else {
					throw new IllegalArgumentException("contents = " + contents);
				}
			}
			
		}

		return (header == null) ? false : true;
	}

	@Override
	public String pack(Context context, String phoneNumber) {
		// The old password goes before the new one, the order parse expects.
		if (getUseOld()) {
			return packContents(context, phoneNumber, R.string.tag_group, R.string.group_setting, 
					R.string.req_set_password, 
					Security.encryptionDataS2S( encodeBase64(mInstruction), getOldPassword()),
					Security.encryptionDataS2S(encodeBase64(mInstruction), getNewPassword()));
		} else {
			return packContents(context, phoneNumber, R.string.tag_group, R.string.group_setting, 
					R.string.req_set_password_simple,
					Security.encryptionDataS2S(encodeBase64(mInstruction), getNewPassword()));
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		String datas;

		String str = String.format("%1s",
				Long.toBinaryString(getUseOldBit())).replace(' ', '0');
		str += " (" + getUseOld() + ")";

		builder.append("NEW PASSWORD = " + getNewPassword());
		builder.append("\nOLD PASSWORD = " + getOldPassword());
		datas = builder.toString();
		
		return toStringInfo(TAG, "STRENGTH = " + str, datas);
	}

	@Override
	public void onSend(Context context, String phoneNumber, boolean isSuccess) {

	}

	@Override
	public void onReceived(Context context, String phoneNumber, long date,
			String message) {

	}

	@Override
	public void onWaiting(Context context, String phoneNumber, boolean sendFail, long untilFinished) {
		// Acts only when sending failed or the wait has run out (untilFinished is 0).
		if (sendFail || (untilFinished == 0)) {
			
			Intent i = new Intent("com.lge.band.action.REQUEST_CHANGE_CODE_FAIL");
			context.sendBroadcast(i);
			
		}
	}

	@Override
	public void onUpdate(Context context, String phoneNumber, boolean isSuccess, long date, String message, Object extra) {

	}
}
