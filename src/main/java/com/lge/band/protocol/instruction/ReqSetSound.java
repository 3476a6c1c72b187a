/*
 * Asks a band to switch its effect sound on or off and to use one of four effect codes, then
 * handles the result. Besides the on/off state inherited from InstructionSetOnOff, the instruction
 * word holds a two-bit effect code that is converted to and from EffectSoundType. A separate
 * toggle flag, kept outside that word, only decides which success toast onUpdate shows. The
 * failure handling in onWaiting and onUpdate resets the band's effect-sound status from WAIT to
 * NORMAL, broadcasts a failure and shows a toast. A successful reply stores both the on/off state
 * and the effect name.
 */
package com.lge.band.protocol.instruction;

import android.content.Context;
import android.content.Intent;

import com.lge.band.R;
import com.lge.band.ca.BaseCA;
import com.lge.band.ca.CAadapter;
import com.lge.band.protocol.EffectSoundType;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.SettingType;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.provider.util.BandStatus;
import com.lge.band.provider.util.StatusMachine;
import com.lge.band.utils.ToastHeler;

import java.util.Locale;

public class ReqSetSound extends InstructionSetOnOff {
	private static final String TAG = ReqSetSound.class.getSimpleName();
	private static final long OPCODE = OpCode.REQ_SET_SOUND;

	/**
	 * The effect code takes bits 11 and 12 (0x1800 is 3 << 11), so it holds 0 to 3.
	 */
	protected static final long MASK_EFFECT = 0x0000000000001800l;
	protected static final int SHIFT_EFFECT = 11;
	protected static final int DIGITS_EFFECT = 2;

	/**
	 * Wire codes for the effect field, one for each EffectSoundType constant.
	 */
	interface Effect {
		public static final int DEFAULT = 0x00;
		public static final int EFFECT_ONE = 0x01;
		public static final int EFFECT_TWO = 0x02;
		public static final int EFFECT_TIME = 0x03;
	}
	/**
	 * Not stored in the instruction word. Only the first constructor sets it, so an instance built
	 * by parsing keeps false.
	 */
	private boolean mToggle = false;

	public ReqSetSound(int version, int idx, boolean on, EffectSoundType effectSoundType,
			boolean toggle, GuardianType authorityType, Locale lang) {
		setVersion(version);
		setIdx(idx);
		setOpCode(OPCODE);
		setEffectSoundType(effectSoundType);
		setOn(on);
		setFail(0);
		setAuthorityType(authorityType);
		setLocaleType(lang);
		setToggle(toggle);
	}

	public ReqSetSound(Context context, String contents) {
		parse(context, contents);
	}

	public EffectSoundType getEffectSoundType() {
		EffectSoundType avs;

		// Example: a word of 0x1000 gives (0x1000 & 0x1800) >> 11 = 2, so EFFECT_TWO. A two-bit
		// field cannot produce anything the default branch would catch.
		switch ((int) getEffect()) {
		case Effect.DEFAULT:
			avs = EffectSoundType.DEFAULT;
			break;
		case Effect.EFFECT_ONE:
			avs = EffectSoundType.EFFECT_ONE;
			break;
		case Effect.EFFECT_TWO:
			avs = EffectSoundType.EFFECT_TWO;
			break;
		case Effect.EFFECT_TIME:
			avs = EffectSoundType.EFFECT_TIME;
			break;			
		default:
			avs = EffectSoundType.DEFAULT;
			break;
		}

		return avs;
	}

	private long getEffect() {
		return (mInstruction & MASK_EFFECT) >> SHIFT_EFFECT;
	}

	public void setEffectSoundType(EffectSoundType avs) {
		int av;

		switch (avs) {
		case DEFAULT:
			av = Effect.DEFAULT;
			break;
		case EFFECT_ONE:
			av = Effect.EFFECT_ONE;
			break;
		case EFFECT_TWO:
			av = Effect.EFFECT_TWO;
			break;
		case EFFECT_TIME:
			av = Effect.EFFECT_TIME;
			break;			
		default:
			av = Effect.DEFAULT;
			break;
		}
		setEffect(av);
	}

	private void setEffect(long value) {
		// Clear, then OR in the value. There is no range check here, so callers must pass 0 to 3,
		// which setEffectSoundType does; a larger value would spill past bit 12.
		mInstruction &= ~(MASK_EFFECT);
		value = value << SHIFT_EFFECT;
		mInstruction |= value;
	}
	
	private void setToggle(boolean toggle) {
		mToggle = toggle;
	}
	
	private boolean getToggle() {
		return mToggle;
	}	

	private int getEffectSoundTypeStringResId() {
		// The string resource comes from the adapter selected by sMcc and sMnc, which maps the raw
		// effect code.
		BaseCA ca = CAadapter.get(sMcc, sMnc);
		return ca.getEffectSoundTypeStringResId(getEffect());
	}		

	@Override
	public String toString() {
		// Padded to two digits: effect 1 prints as "01 (EFFECT_ONE)".
		String str = String.format("%2s",
				Long.toBinaryString(getEffect())).replace(' ', '0');
		str += " (" + getEffectSoundType() + ")";

		return toStringInfo(TAG, "EFFECT = " + str + "\n" + super.toString(), null);
	}

	@Override
	public boolean parse(Context context, String contents) {
		Header header = parseHeader(context, contents, OPCODE);

		return (header == null) ? false : true;
	}

	@Override
	public String pack(Context context, String phoneNumber) {
		// Only the on/off state chooses the template here.
		return packContents(context, phoneNumber, R.string.tag_group, R.string.group_setting, 
				(isOn()) ? R.string.req_set_soundeffect_on : R.string.req_set_soundeffect_off);
	}

	@Override
	public void onSend(Context context, String phoneNumber, boolean isSuccess) {
		ToastHeler.showToast(context,
				context.getString(R.string.setting_request_set_feature));
	}

	@Override
	public void onReceived(Context context, String phoneNumber, long date,
			String message) {

	}

	@Override
	public void onWaiting(Context context, String phoneNumber, boolean sendFail, long untilFinished) {
		// Reacts only to a failed send or an expired wait.
		if (sendFail || (untilFinished == 0)) {
			StatusMachine machine = StatusMachine.getInstance(context);
			String bandId = DatabaseHelper.getBandId(context, phoneNumber);
			String bandName = DatabaseHelper.getBandName(context, phoneNumber);

			if (bandId != null) {
				try {
					// A non-numeric band id is caught below and leaves the status untouched.
					Integer nBandId = Integer.valueOf(bandId);

					BandStatus bandStatus = machine.getBandStatus(nBandId);

					if (bandStatus != null) {
						// Reset and report only while the status is still WAIT, so the failure is
						// announced once.
						if (bandStatus.getEffectSound() == BandStatus.STATUS.WAIT) {
							bandStatus.setEffectSound(BandStatus.STATUS.NORMAL);

							Intent i = new Intent("com.lge.band.action.SETTING_FAIL");
							i.putExtra("bandId", (long) nBandId.intValue());
							i.putExtra("bandName", bandName);
							i.putExtra("settingType", SettingType.EFFECT_SOUND_ON_OFF);
							i.putExtra("settingFailure", true);
							context.sendBroadcast(i);							

							ToastHeler
									.showToast(
											context,
											context.getString(R.string.setting_band_sound_fail,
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
	public void onUpdate(Context context, String phoneNumber, boolean isSuccess, long date, String message, Object extra) {
		String bandId = DatabaseHelper.getBandId(context, phoneNumber);
		String bandName = DatabaseHelper.getBandName(context, phoneNumber);

		if (isSuccess) {
			if (bandId != null) {
				// The effect is stored as its enum name, for example "EFFECT_TWO".
				DatabaseHelper.updateSound(context, phoneNumber, bandId, isOn(), getEffectSoundType().name());

				StateMachineHelper.resetStatus(context, bandId, SettingType.EFFECT_SOUND_ON_OFF);

				Intent intent = new Intent("com.lge.band.action.SETTING_SUCCESS");
				intent.putExtra("bandId", Long.parseLong(bandId));
				intent.putExtra("bandName", bandName);
				intent.putExtra("settingType", SettingType.EFFECT_SOUND_ON_OFF);
				context.sendBroadcast(intent);
				
				// Toggle requests report on or off; the others report the chosen effect by its
				// display string.
				if (getToggle()) {
					if (isOn()) {
						ToastHeler.showToast(context, context.getString(R.string.setting_band_sound_on, bandName));
					} else {
						ToastHeler.showToast(context, context.getString(R.string.setting_band_sound_off, bandName));
					}
				} else {
					ToastHeler.showToast(context, 
							context.getString(R.string.setting_band_sound_set, 
									context.getString(getEffectSoundTypeStringResId())));
				}
			}
		} else {
			// A failed reply gets the same WAIT reset as a timeout, but with settingFailure false.
			StatusMachine machine = StatusMachine.getInstance(context);

			if (bandId != null) {
				try {
					Integer nBandId = Integer.valueOf(bandId);

					BandStatus bandStatus = machine.getBandStatus(nBandId);

					if (bandStatus != null) {
						if (bandStatus.getEffectSound() == BandStatus.STATUS.WAIT) {
							bandStatus.setEffectSound(BandStatus.STATUS.NORMAL);

							Intent i = new Intent("com.lge.band.action.SETTING_FAIL");
							i.putExtra("bandId", (long) nBandId.intValue());
							i.putExtra("bandName", bandName);
							i.putExtra("settingType", SettingType.EFFECT_SOUND_ON_OFF);
							i.putExtra("settingFailure", false);
							context.sendBroadcast(i);							
															

							ToastHeler
									.showToast(
											context,
											context.getString(R.string.setting_band_sound_fail,
													bandName));
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}			
		}
	}
}
