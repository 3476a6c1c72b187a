/*
 * Encodes and decodes the band's reply to a registration request, with a delete flag (bit 19), a
 * password-changed flag (bit 18) and a 3-bit error code (bits 14–16) kept in the inherited
 * instruction word next to the base class's fail flag. The first constructor builds an outgoing
 * reply through the setters, while the string constructor rebuilds one through parse. pack and
 * onUpdate both branch on getFailType, which reads the fail flag and the error code together. On
 * success, onUpdate stores the band, seeds its default data rows, sends a request through the
 * carrier adapter and broadcasts the outcome.
 */
package com.lge.band.protocol.instruction;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lge.band.BandSharedPreference;
import com.lge.band.R;
import com.lge.band.ca.BaseCA;
import com.lge.band.ca.CAadapter;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.RegisterFailType;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.utils.RegisterStatus;

import java.util.Locale;

public class ResRegisterPrimary extends InstructionRegister {

	/**
	 * Values stored in the 3-bit error field; getFailType and setFailType translate between these
	 * and RegisterFailType in both directions.
	 */
	interface Error {
		int NONE = 0;
		int FULL = 1;
		int CODE = 2;
		int NUMBER = 3;
		int OBSOLETE = 4;
	}

	interface Guardian {
		int UNKNOWN = 0;
		int PRIMARY = 1;
		int SECONDARY = 2;
		int GUEST = 3;
	}

	private static final String TAG = "ResRegisterPrimary";

	private static final long OPCODE = OpCode.RES_REGISTER_PRIMARY;

	// Bit fields within the instruction word
	protected static final long MASK_DELETE = 0x80000L;
	protected static final int SHIFT_DELETE = 19;
	protected static final int DIGITS_DELETE = 1;
	protected static final long MASK_CHANGE = 0x40000L;
	protected static final int SHIFT_CHANGE = 18;
	protected static final int DIGITS_CHANGE = 1;
	/**
	 * 0x1C000 covers bits 14, 15 and 16, so the error field holds 0–7, which is why setError
	 * rejects values of 8 or more.
	 */
	protected static final long MASK_ERROR = 0x1C000L;
	protected static final int SHIFT_ERROR = 14;
	protected static final int DIGITS_ERROR = 3;

	/**
	 * setFailType writes both the fail flag and, on failure, the error bits, so this constructor
	 * sets the whole outcome of the registration in one step.
	 */
	public ResRegisterPrimary(int version, int idx, boolean supportVoiceCall,
			boolean supportMeasureLocation, GuardianType guardianType,
			RegisterFailType failType, boolean passwordChanged,
			boolean isRemove, int MCC, int MNC, int radio,
			GuardianType authType, Locale localeType) {
		super();

		setVersion(version);
		setIdx(idx);
		setOpCode(OPCODE);
		setRemove(isRemove);
		setPasswordChanged(passwordChanged);
		setFailType(failType);
		setSupportVoiceCall(supportVoiceCall);
		setSupportMeasureLocation(supportMeasureLocation);
		setGuardianType(guardianType);
		setAuthorityType(authType);
		setLocaleType(localeType);

		setMCC(MCC);
		setMNC(MNC);
		setRadio(radio);
	}

	/**
	 * Field values come only from parse, and its boolean result is dropped. A
	 * NumberFormatException from a bad MCC, MNC or radio token escapes this constructor.
	 */
	public ResRegisterPrimary(Context context, String msgReal) {
		parse(context, msgReal);
	}

	/**
	 * @return 팔찌에서 보내진 메시지가 탈퇴확인 요청인지 확인
	 */
	public boolean isRemove() {
		return getDelete() == 1;
	}

	private long getDelete() {
		// Masking before shifting leaves a value of 0 or 1 (for example, 0x80000 & MASK_DELETE >>
		// 19 gives 1).
		return (mInstruction & MASK_DELETE) >> SHIFT_DELETE;
	}

	/**
	 * 
	 * @return 팔찌에서 보내진 메시지가 암호변경 메시지인지 확인
	 */
	public boolean isPasswordChanged() {
		return getChanged() == 1;
	}

	private long getChanged() {
		return (mInstruction & MASK_CHANGE) >> SHIFT_CHANGE;
	}

	/**
	 * @return 등록실패 타입
	 */
	public RegisterFailType getFailType() {
		// NONE is returned whenever the fail flag is clear, whatever the error bits hold. It is
		// also returned when the flag is set but the error is 0 or 5–7, since no case matches
		// those values.
		RegisterFailType failType = RegisterFailType.NONE;

		if (isFail()) {

			// For example, error bits 0b011 give 3, which is Error.NUMBER and maps to
			// INCORRECT_REPLACE_NUM.
			switch ((int) getError()) {
			case Error.FULL:
				failType = RegisterFailType.FULL_GUARDIAN_NUM;
				break;
			case Error.CODE:
				failType = RegisterFailType.INCORRECT_REGISTER_CODE;
				break;
			case Error.NUMBER:
				failType = RegisterFailType.INCORRECT_REPLACE_NUM;
				break;
			case Error.OBSOLETE:
				failType = RegisterFailType.OBSOLETE_REGISTER_CODE;
				break;

			}
		}
		return failType;
	}

	private long getError() {
		return (mInstruction & MASK_ERROR) >> SHIFT_ERROR;
	}

	/**
	 * @param isRemove
	 *            tablet에서 팔찌 삭제를 요청했을 경우 팔찌에서 tablet 삭제를 확인하는 flag
	 */
	public void setRemove(boolean isRemove) {
		setDelete(isRemove ? 1 : 0);
	}

	private void setDelete(long delete) {
		// Clears bit 19 before ORing in the new value, so a later call overwrites an earlier one;
		// callers pass only 0 or 1.
		mInstruction = ((mInstruction & ~MASK_DELETE) | ((delete) << SHIFT_DELETE));
	}

	/**
	 * @param isPasswordChanged
	 *            암호변경 flag
	 */
	public void setPasswordChanged(boolean isPasswordChanged) {
		setChanged(isPasswordChanged ? 1 : 0);
	}

	private void setChanged(long changed) {
		mInstruction = ((mInstruction & ~MASK_CHANGE) | ((changed) << SHIFT_CHANGE));
	}

	/**
	 * @param failType
	 *            등록 실패 타입
	 */
	public void setFailType(RegisterFailType failType) {
		// NONE falls through the switch, so the fail flag is cleared and the error bits are left
		// as they were; getFailType ignores those bits while the flag is clear.
		boolean isFail = false;

		int errorType = Error.NONE;
		switch (failType)
		{
		case FULL_GUARDIAN_NUM:
			isFail = true;
			errorType = Error.FULL;
			break;

		case INCORRECT_REGISTER_CODE:
			isFail = true;
			errorType = Error.CODE;
			break;

		case INCORRECT_REPLACE_NUM:
			isFail = true;
			errorType = Error.NUMBER;
			break;

		case OBSOLETE_REGISTER_CODE:
			isFail = true;
			errorType = Error.OBSOLETE;
			break;

		}
		setFail(isFail ? 1 : 0);

		if (isFail) {
			setError(errorType);
		}

	}

	private void setError(long error) {
		if (error >= 8) {
			throw new IllegalArgumentException("ERROR = " + error);
		}
		mInstruction = ((mInstruction & ~MASK_ERROR) | ((error) << SHIFT_ERROR));
	}

	@Override
	public String toString() {
		// Pads the binary form to the field width and turns the spaces into zeros, so an error of
		// 2 prints as "010".
		String deleteStr = String.format("%" + DIGITS_DELETE + "s",
				Long.toBinaryString(getDelete())).replace(' ', '0');
		String dummy1 = " (" + isRemove() + ")";
		String changedStr = String.format("%" + DIGITS_CHANGE + "s",
				Long.toBinaryString(getChanged())).replace(' ', '0');
		String dummy2 = " (" + isPasswordChanged() + ")";

		String errorStr = String.format("%" + DIGITS_ERROR + "s",
				Long.toBinaryString(getError())).replace(' ', '0');
		String dummy3 = " (" + getFailType() + ")";

		return toStringInfo(TAG, "DELETE = " + deleteStr + dummy1
				+ "\nCHANGE = " + changedStr + dummy2 + "\nERROR TYPE = "
				+ errorStr + dummy3 + super.toString(), getExtraString());

	}

	@Override
	public boolean parse(Context context, String msgReal) {
		boolean result = true;

		// A null header means the message failed header parsing for this opcode, and nothing else
		// is read.
		Header header = parseHeader(context, msgReal, OPCODE);

		if (header == null) {
			return false;
		}

		// A failure reply carries no MCC, MNC or radio tokens, so parsing stops after the header.
		if (isFail()) {
			return true;
		}

		String[] arrayStr = msgReal.split(" ");

		// Tokens 1–3 are MCC, MNC and radio. With fewer than four space-separated tokens they stay
		// unset, and the method still returns true.
		if (arrayStr.length >= 4) {
			try {
				setMCC(Integer.parseInt(arrayStr[1]));
				setMNC(Integer.parseInt(arrayStr[2]));
				setRadio(Integer.parseInt(arrayStr[3]));
			} catch (NumberFormatException e) {
				throw e;
			}
		}

		return result;
	}

	@Override
	public String pack(Context context, String destAddr) {
		String instructionOut = "";

		// Success replies carry MCC, MNC and radio, and each failure type picks its own message
		// with no values.
		switch (getFailType()) {
		case NONE:
			switch (getGuardianType()) {
			case PRIMARY:
				instructionOut = packContents(context, destAddr,
						R.string.tag_group, R.string.group_register,
						R.string.res_register_primary, getMCC(), getMNC(),
						getRadio());
				break;
			case SECONDARY:
				instructionOut = packContents(context, destAddr,
						R.string.tag_group, R.string.group_register,
						R.string.res_register_secondary, getMCC(), getMNC(),
						getRadio());
				break;
			// Any guardian type other than PRIMARY or SECONDARY leaves the reply as an empty
			// string.
			default:
				break;

			}
			break;

		case FULL_GUARDIAN_NUM:
			instructionOut = packContents(context, destAddr, R.string.tag_group,
					R.string.group_register, R.string.res_register_full);
			break;
		case INCORRECT_REGISTER_CODE:
			instructionOut = packContents(context, destAddr, R.string.tag_group,
					R.string.group_register, R.string.res_register_incorrect_code);
			break;
		case INCORRECT_REPLACE_NUM:
			instructionOut = packContents(context, destAddr, R.string.tag_group,
					R.string.group_register, R.string.res_register_incorrect_num);
			break;
		case OBSOLETE_REGISTER_CODE:
			instructionOut = packContents(context, destAddr, R.string.tag_group,
					R.string.group_register, R.string.res_register_code_changed);
			break;
		}

		return instructionOut;
	}

	@Override
	public void onSend(Context context, String destAddr, boolean result) {
	}

	@Override
	public void onWaiting(Context context, String destAddr, boolean sendFail,
			long wait) {
	}

	@Override
	public void onReceived(Context context, String srcAddr, long serverTime,
			String body) {
	}

	@Override
	public void onUpdate(Context context, String destAddr, boolean result,
			long serverTime, String body, Object status) {
		Intent intent;
		switch (getFailType()) {
		case NONE:
			// A successful reply that only confirms a removal does nothing here.
			if (!isRemove()) {

				String registerCode = null;
				String relationshipCode = null;
				// 등록에 성공하면
				RegisterStatus registerStatus = RegisterStatus.getInstance();
				// The pending registration's codes are copied and then cleared, so a later
				// response cannot attach them to another band.
				if (registerStatus.getIsRegistering() == true) {
					registerCode = registerStatus.getRegisterCode();
					relationshipCode = registerStatus.getRelationshipCode();
					// 등록코드 관련 필드 초기화
					registerStatus.setIsRegistering(false);
					registerStatus.setRegisterCode("");
					registerStatus.setRelationshipCode("");
					registerStatus.setRegisterSec(0);
				}

				// status must be a String here, or the cast throws ClassCastException. The band
				// row has to exist before getBandId can find its id just below.
				DatabaseHelper.insertOrUpdateBand(context, destAddr,
						(String) status, getGuardianType().name(),
						getSupportVoiceCall(), getSupportMeasureLocation(),
						getMCC(), getMNC(), getRadio(), "0",
						isPasswordChanged(), registerCode, relationshipCode);

				String bandId = DatabaseHelper.getBandId(context, destAddr);

				// insert default image setting data
				if (bandId != null) {
					// Seeds the setting, time and o_clock rows for the new band. This is skipped
					// when the band id cannot be found after the insert.
					DatabaseHelper.insertOrUpdateDataTable(context, bandId,
							destAddr,
							"vnd.lge.cursor.item/setting",
							getMCC(), getMNC());
					DatabaseHelper.insertOrUpdateDataTable(context, bandId,
							destAddr,
							"vnd.lge.cursor.item/time",
							getMCC(), getMNC());
					DatabaseHelper.insertOrUpdateDataTable(context, bandId,
							destAddr,
							"vnd.lge.cursor.item/o_clock",
							getMCC(), getMNC());
				}

				// The carrier adapter is chosen from the MCC and MNC this reply carried.
				BaseCA ca = CAadapter.get(getMCC(), getMNC());
				ca.sendExceptionRequest1(context, destAddr);

				SharedPreferences sharedPreferences = BandSharedPreference
						.get(context);
				boolean isFirst = sharedPreferences.getBoolean("isFirst", true);

				// Only the first successful registration changes this preference from its default
				// of true to false.
				if (isFirst) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("isFirst", false);
					editor.apply();
				}

				// register success broadcast
				intent = new Intent("com.lge.band.action.REGISTER_SUCCESS");
				intent.putExtra("guardianType", getGuardianType());
				// bandId may be null if the lookup failed, and the broadcast is still sent.
				intent.putExtra("bandId", bandId);
				context.sendBroadcast(intent);
			}

			break;

		// Each failure type only broadcasts its own action; no database or registration state
		// changes.
		case FULL_GUARDIAN_NUM:
			intent = new Intent("com.lge.band.action.REGISTER_FULL");
			context.sendBroadcast(intent);
			break;
		case INCORRECT_REGISTER_CODE:
			intent = new Intent("com.lge.band.action.CODE_ERROR");
			context.sendBroadcast(intent);
			break;
		case INCORRECT_REPLACE_NUM:
			intent = new Intent("com.lge.band.action.REPLACE_NUM_ERROR");
			context.sendBroadcast(intent);
			break;
		case OBSOLETE_REGISTER_CODE:
			intent = new Intent("com.lge.band.action.OBSOLETE_ERROR");
			context.sendBroadcast(intent);
			break;
		}
	}

}
