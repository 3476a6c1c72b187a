/*
 * Encodes and decodes the band's working-hour instruction: a start and end time, an on/off flag,
 * the days it applies to and an indoor/outdoor volume mode. The on/off flag and the mode are
 * single bits in the inherited mInstruction word (bits 12 and 10). Days are read through the
 * inherited getDays and getDay, and the window is kept as two "HHMM" strings. The contents
 * constructor runs parse, which checks the header and reads the "HH:MM~HH:MM" window (or
 * "HH:MM-HH:MM" when sVersion is 3 or more). pack writes the same state back out, and on a valid
 * update onUpdate stores the schedule and volume for the band and reports the result.
 */
package com.lge.band.protocol.instruction;

import android.content.Context;
import android.content.Intent;

import com.lge.band.R;
import com.lge.band.protocol.DayType;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.SettingType;
import com.lge.band.protocol.VolumeType;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.utils.ToastHeler;

import java.util.ArrayList;
import java.util.Locale;

public class IndQueryOClock extends InstructionDaysAndHours {

	private static final String TAG = "IndQueryOClock";
	private static final long OPCODE = OpCode.IND_QUERY_OCLOCK;

	/**
	 * Bit layout in mInstruction: mode is bit 10 (0x0400), on/off is bit 12 (0x1000), and the
	 * seven day bits span 13 to 19 (0xfe000 >> 13 = 0x7f); each SHIFT is the lowest bit of its
	 * MASK and each DIGITS is its width.
	 */
	protected static final long MASK_MODE = 0x0400;
	protected static final long MASK_DAYS = 0xfe000;
	protected static final long MASK_ONOFF = 0x1000;

	protected static final int DIGITS_MODE = 1;
	protected static final int DIGITS_DAYS = 7;
	protected static final int DIGITS_ONOFF = 1;

	protected static final int SHIFT_MODE = 10;
	protected static final int SHIFT_DAYS = 13;
	protected static final int SHIFT_ONOFF = 12;

	/**
	 * Values of the one-bit mode field; getVolumeType and setVolumeType translate between these
	 * and VolumeType.
	 */
	interface Mode {
		int INDOOR = 0b0;
		int OUTDOOR = 0b1;
	}

	/**
	 * Builds an instruction to send: the header fields first, then the bits and working hours;
	 * setFail(0) starts it with a fail value of 0.
	 */
	public IndQueryOClock(int version, int idx, ArrayList<DayType> dayTypes, boolean isOn, String[] workingHour, boolean isToggle, VolumeType volumeType,
			GuardianType authorityType,
			Locale localeType) {
		setVersion(version);
		setIdx(idx);
		setOpCode(OPCODE);
		setDayType(dayTypes);
		setOn(isOn);
		setVolumeType(volumeType);
		setFail(0);
		setAuthorityType(authorityType);
		setLocaleType(localeType);
		setWorkingHour(workingHour);
		setToggle(isToggle);
	}

	/**
	 * Builds an instruction from received text; if the header does not match this opcode, parse
	 * sets nothing further.
	 */
	public IndQueryOClock(Context context, String contents) {
		parse(context, contents);
	}

	public VolumeType getVolumeType() {

		VolumeType volum = null;
		// The mode bit decides the volume: mInstruction 0x0400 gives (0x0400 & 0x0400) >> 10 = 1,
		// OUTDOOR; 0 and any other value give INDOOR.
		switch ((int) getMode()) {
		case Mode.INDOOR:
			volum = VolumeType.INDOOR;
			break;
		case Mode.OUTDOOR:
			volum = VolumeType.OUTDOOR;
			break;
		default:
			volum = VolumeType.INDOOR;
			break;
		}
		return volum;
	}

	// getter
	private long getMode() {
		return (mInstruction & MASK_MODE) >> SHIFT_MODE;
	}

	
	
	// setter
	@Override
	public void setOn(boolean isOn) {
		setOnOff(isOn == true ? 1 : 0);
	}
	
	@Override
	public long getOnOff() {
		return (mInstruction & MASK_ONOFF) >> SHIFT_ONOFF;
	}

	@Override
	public void setOnOff(long onOff) {
		// Only 0 and 1 fit the one-bit field; 2 << 12 would set bit 13, the first day bit.
		if (onOff >= 0b10) {
			throw new IllegalArgumentException("ON OFF = " + onOff);
		}
		
		// The bit is cleared before OR-ing so that setting 0 after 1 really turns the flag off.
		mInstruction &= ~MASK_ONOFF;
		mInstruction |= (onOff << SHIFT_ONOFF);
	}
	
	@Override
	public void setToggle(boolean isToggle) {
		// The toggle is kept in mToggle, outside mInstruction.
		this.mToggle = isToggle;
	}
	
	public void setVolumeType(VolumeType volumeType) {
	    
		int mode = 0;
		// Switching on a null volumeType throws NullPointerException.
		switch (volumeType) {
		case INDOOR:
			mode = Mode.INDOOR;
			break;
		case OUTDOOR:
			mode = Mode.OUTDOOR;
			break;
		default:
			mode = Mode.INDOOR;
			break;
		}		
		
		setMode(mode);
	}
	
	private void setMode(long mode) {
		// Same one-bit guard as setOnOff; 2 << 10 would land on bit 11.
		if (mode >= 0b10) {
			throw new IllegalArgumentException("MODE = " + mode);
		}
		
		mInstruction &= ~MASK_MODE;
		mInstruction |= (mode << SHIFT_MODE);
	}

	public String toString() {
		StringBuilder contents = new StringBuilder();
		StringBuilder workingHourString = new StringBuilder();

		// days
		contents.append("DAYS = ");
		// Days print as seven binary digits, left-padded with zeros: a value of 5 gives "101",
		// padded to "    101", then "0000101".
		contents.append(String.format("%7s", Long.toBinaryString(getDays()))
				.replace(' ', '0'));
		contents.append(" (" + getDays() + ")");
		for (DayType day : DayType.values()) {
			contents.append("\n" + day + " = " + getDay(day));
		}

		// on off
		contents.append("\nON/OFF = ");
		contents.append(String.format("%1s", Long.toBinaryString(getOnOff()))
				.replace(' ', '0'));
		contents.append(" (" + (isOn() ? "on" : "off") + ")");

		// mode
		contents.append("\nMODE = ");
		contents.append(String.format("%1s", Long.toBinaryString(getMode()))
				.replace(' ', '0'));
		contents.append(" (" + getVolumeType() + ")");

		// working hours
		workingHourString.append("\nWORKING HOUR = ");
		workingHourString.append(" (" + getWorkingHour()[0] + " ~ "
				+ getWorkingHour()[1] + ")");

		return toStringInfo(TAG, contents.toString(),
				workingHourString.toString());
	}

	@Override
	public boolean parse(Context context, String contents) {
		// header
		Header header = parseHeader(context, contents, OPCODE);

		// content
		if (header != null) {
			// Token 1 must hold the time window; token 0 is not read here.
			String[] temp = contents.split(" ");

			if (temp == null || temp.length < 2) {
				throw new IllegalArgumentException("contents = " + contents);
			}
			
			// version 3 and above: START-END, older versions: START~END
			char hourSplit = '~';
			// The separator expected at index 5 depends on sVersion: '-' from 3 up, '~' below.
			if (sVersion >= 3) {
				hourSplit = '-';
			}

			// Fixed 11-character layout "HH:MM?HH:MM", with colons at 2 and 8 and the separator at
			// 5; the digits themselves are not checked here.
			if (temp[1].length() != 11 || temp[1].charAt(5) != hourSplit ||
					temp[1].charAt(2) != ':' || temp[1].charAt(8) != ':') {
				throw new IllegalArgumentException("START/END = " + temp[1]);
			}

			// Drops the colons, so "08:30~17:45" becomes {"0830", "1745"}.
			String[] workingHour = {
					temp[1].substring(0, 2) + temp[1].substring(3, 5),
					temp[1].substring(6, 8) + temp[1].substring(9) };

			setWorkingHour(workingHour);
		}

		return (header != null) ? true : false;
	}

	@Override
	public String pack(Context context, String number) {

		// days start~end
		String days = getDaysString();

		// The same sVersion >= 3 test as in parse picks the message template.
		int resourceId = R.string.ind_query_oclock;

		if (sVersion >= 3) {
			resourceId = R.string.ind_query_oclock_ver3;
		}

		// Each HHMM string is split back into hours and minutes: "1745" parses to 1745, giving
		// 1745/100 = 17 and 1745%100 = 45, each formatted as two digits; a non-numeric value
		// throws NumberFormatException.
		return packContents(context, number, R.string.tag_group,
				R.string.group_setting, resourceId,
				String.format("%02d", Integer.parseInt(mWorkingHour[0]) / 100),
				String.format("%02d", Integer.parseInt(mWorkingHour[0]) % 100),
				String.format("%02d", Integer.parseInt(mWorkingHour[1]) / 100),
				String.format("%02d", Integer.parseInt(mWorkingHour[1]) % 100),
				isOn() ? "ON" : "OFF", days);
	}

	@Override
	public void onReceived(Context context, String number, long when,
			String contents) {
	}

	@Override
	public void onSend(Context context, String number, boolean isValid) {
		// Shows the request toast whatever isValid is.
		ToastHeler.showToast(context,
				context.getString(R.string.setting_request_set_feature));
	}

	@Override
	public void onUpdate(Context context, String number, boolean isValid,
			long when, String contents, Object receiver) {
	    
	    // Both lookups run before the validity check; a null bandId skips every update below.
	    String bandId = DatabaseHelper.getBandId(context, number);
        String bandName = DatabaseHelper.getBandName(context, number);
		
        if (isValid && bandId != null) {
		    updateAndNotifyOclock(context, number, bandId, bandName);
		    // The stored volume flag is true for any mode other than INDOOR.
		    DatabaseHelper.updateVolume(context, number, bandId, getVolumeType() != VolumeType.INDOOR);
		    StateMachineHelper.resetStatus(context, bandId, SettingType.VOLUME);
            // Tells listeners the VOLUME setting succeeded; bandId must be a decimal number or
            // Long.parseLong throws.
            final Intent intent = new Intent("com.lge.band.action.SETTING_SUCCESS");
            intent.putExtra("bandId", Long.parseLong(bandId));
            intent.putExtra("settingType", SettingType.VOLUME);
            intent.putExtra("settingFailure", false);
            context.sendBroadcast(intent);
		    if (getVolumeType() == VolumeType.INDOOR) {
                ToastHeler.showToast(context,
                        context.getString(R.string.setting_band_volume_indoor, bandName));
            } else {
                ToastHeler.showToast(context,
                        context.getString(R.string.setting_band_volume_outdoor, bandName));
            }
		}
		
	}

	@Override
	public void onWaiting(Context context, String number, boolean isFail,
			long currentTime) {
	}
}
