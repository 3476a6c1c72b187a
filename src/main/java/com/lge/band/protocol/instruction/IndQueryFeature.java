/*
 * Describes which optional features a band supports, packed as flags into the shared mInstruction
 * word: register at bit 10, oclock at bit 11, four guest slots in bits 12 to 15 and answer at bit
 * 16. Public boolean and list accessors convert to and from these fields through private getters
 * that mask and shift and private setters that also range-check. pack sends only the feature
 * request tag, and after sending, onSend shows a toast; the other callbacks do nothing.
 */
package com.lge.band.protocol.instruction;

import android.content.Context;

import com.lge.band.R;
import com.lge.band.protocol.GuardianType;
import com.lge.band.utils.ToastHeler;

import java.util.ArrayList;
import java.util.Locale;

public class IndQueryFeature extends Instruction {

	private static final String TAG = "IndQueryFeature";
	private static final long OPCODE = OpCode.IND_QUERY_FEATURE;

	protected static final int SHIFT_REGISTER = 10;
	protected static final long MASK_REGISTER = 0x01 << SHIFT_REGISTER;
	protected static final int DIGITS_REGISTER = 1;

	protected static final int SHIFT_OCLOCK = 11;
	protected static final long MASK_OCLOCK = 0x01 << SHIFT_OCLOCK;
	protected static final int DIGITS_OCLOCK = 1;

	protected static final int SHIFT_GUESTS = 12;
	/**
	 * Guest field is a four-bit mask, one bit per guest slot, so values run 0 to 15.
	 */
	protected static final long MASK_GUESTS = 0x0F << SHIFT_GUESTS;
	protected static final int DIGITS_GUESTS = 4;

	protected static final int SHIFT_ANSWER = 16;
	protected static final long MASK_ANSWER = 0x01 << SHIFT_ANSWER;
	protected static final int DIGITS_ANSWER = 1;

	public IndQueryFeature(int version, int idx, boolean support_register, ArrayList<Boolean> support_guardian_guests, boolean support_oclock, boolean support_answer, GuardianType type, Locale localeType) {
		super();

		setVersion(version);
		setIdx(idx);
		setOpCode(OPCODE);
		setSupportRegister(support_register);
		setSupportOClock(support_oclock);
		setGuardianGuests(support_guardian_guests);
		setQueryAnswer(support_answer);
		setFail(0);
		setAuthorityType(type);
		setLocaleType(localeType);
	}

	public IndQueryFeature(Context context, String contents) {
		super();
		parse(context, contents);
	}

	public boolean getSupportRegister() {
		return getRegister() == 1;
	}

	private long getRegister() {
		return (mInstruction & MASK_REGISTER) >> SHIFT_REGISTER;
	}

	public boolean getSupportOClock() {
		return getOClock() == 1;
	}

	private long getOClock() {
		return (mInstruction & MASK_OCLOCK) >> SHIFT_OCLOCK;
	}

	/**
	 * Bit i gives entry i, lowest bit first; guests 5 (0101) yields true, false, true, false.
	 */
	public ArrayList<Boolean> getGuardianGuests() {
		ArrayList<Boolean> guardianGuests = new ArrayList<Boolean>();
		long guests = getGuests();
		for (int i = 0; i < DIGITS_GUESTS; i++) {
			guardianGuests.add(guests % 2 == 1);
			guests = guests / 2;
		}
		return guardianGuests;
	}

	public boolean getQueryAnswer() {
		return getAnswer() == 1;
	}

	private long getAnswer() {
		return (mInstruction & MASK_ANSWER) >> SHIFT_ANSWER;
	}

	private long getGuests() {
		return (mInstruction & MASK_GUESTS) >> SHIFT_GUESTS;
	}

	public void setSupportRegister(boolean supported) {
		setRegister(supported ? (long) 1 : 0);
	}

	private void setRegister(long value) {
		// The boolean wrapper only ever passes 0 or 1, both under the limit of 2.
		if (value >= (1 << DIGITS_REGISTER)) {
			throw new IllegalArgumentException("REGISTER = " + value);
		}
		// Each setter clears its own mask before ORing, leaving the neighbouring fields untouched.
		mInstruction = (mInstruction & ~MASK_REGISTER) | (value << SHIFT_REGISTER);
	}

	public void setSupportOClock(boolean supported) {
		setOClock(supported ? (long) 1 : 0);
	}

	private void setOClock(long value) {
		if (value >= (1 << DIGITS_OCLOCK)) {
			throw new IllegalArgumentException("OCLOCK = " + value);
		}
		mInstruction = (mInstruction & ~MASK_OCLOCK) | (value << SHIFT_OCLOCK);
	}

	/**
	 * The list must hold at least four entries or get throws; extra entries are ignored. True,
	 * false, true, false packs to 5.
	 */
	public void setGuardianGuests(ArrayList<Boolean> guardianGuests) {
		long guests = 0;
		for (int i = 0; i < DIGITS_GUESTS; i++) {
			guests |= (guardianGuests.get(i) ? 1 : 0) << i;
		}
		setGuests(guests);
	}

	private void setGuests(long value) {
		// Four slot bits give at most 15, below the limit of 16.
		if (value >= (1 << DIGITS_GUESTS)) {
			throw new IllegalArgumentException("GUESTS = " + value);
		}
		mInstruction = (mInstruction & ~MASK_GUESTS) | (value << SHIFT_GUESTS);
	}

	public void setQueryAnswer(boolean supported) {
		setAnswer(supported ? (long) 1 : 0);
	}

	private void setAnswer(long value) {
		if (value >= (1 << DIGITS_ANSWER)) {
			throw new IllegalArgumentException("ANSWER = " + value);
		}
		mInstruction = (mInstruction & ~MASK_ANSWER) | (value << SHIFT_ANSWER);
	}

	@Override
	public String toString() {
		String ret = "";
		String value;
		// Guest mask printed as four binary digits plus its decimal value, e.g. 0101 (5).
		value = String.format("%4s", Long.toBinaryString(getGuests())).replace(' ', '0');
		ret += "GUESTS = " + value + " (" + getGuests() + ")";

		for (int i = 0; i < DIGITS_GUESTS; i++) {
			// Guest numbering in the text starts at 1, while list indexes start at 0.
			ret += "\nGUEST #" + (i + 1) + " = " + getGuardianGuests().get(i);
		}

		ret += "\nSUPPORT REGISTER INFO = ";
		value = String.format("%1s", Long.toBinaryString(getRegister())).replace(' ', '0');
		ret += value + " (" + getSupportRegister() + ")";

		ret += "\nSUPPORT OCLOCK INFO = ";
		value = String.format("%1s", Long.toBinaryString(getOClock())).replace(' ', '0');
		ret += value + " (" + getSupportOClock() + ")";

		ret += "\nAUTO ANSWER = ";
		value = String.format("%1s", Long.toBinaryString(getAnswer())).replace(' ', '0');
		ret += value + " (" + getQueryAnswer() + ")";

		return toStringInfo(TAG, ret, null);
	}

	@Override
	public boolean parse(Context context, String contents) {
		// Succeeds when a header matching this opcode is parsed; no payload is read.
		Header header = parseHeader(context, contents, OPCODE);
		return (header != null);
	}

	@Override
	public String pack(Context context, String to) {
		// Only the request-feature tag is sent, with no extra payload values.
		return packContents(context, to, R.string.tag_group, R.string.group_setting, R.string.req_ask_feature);
	}

	@Override
	public void onReceived(Context context, String number, long date, String contents) {
		return;
	}

	/**
	 * Update and waiting callbacks are empty, so a completed exchange changes no stored state
	 * here.
	 */
	@Override
	public void onUpdate(Context context, String number, boolean success, long date, String contents, Object data) {
	}

	@Override
	public void onWaiting(Context context, String number, boolean sendFail, long wait) {
	}

	@Override
	public void onSend(Context context, String to, boolean success) {
		// The toast appears whether or not the send succeeded.
		ToastHeler.showToast(context, context.getString(R.string.req_ask_feature));
	}
}
