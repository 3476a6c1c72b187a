/*
 * Encodes and decodes the band's registration report. Five flags are packed into the inherited
 * mInstruction word: password changed, effect sound, sound, dial and ringtone. MCC, MNC, radio,
 * guardian type and two support flags go through inherited setters and getters. Building from
 * fields and then calling pack produces an outgoing message with all of these; building from text
 * runs parse, which reads only the header and the MCC, MNC and radio tokens. On a valid update,
 * onUpdate rewrites the band's stored row and its sound, dial and ringtone settings, and it
 * broadcasts a success intent and shows a toast for each of the three settings. It also records an
 * authority change when the stored rank goes from SECONDARY to PRIMARY.
 */
package com.lge.band.protocol.instruction;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lge.band.BandSharedPreference;
import com.lge.band.R;
import com.lge.band.protocol.EffectSoundType;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.SettingType;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.utils.ToastHeler;

import java.util.Locale;

public class IndQueryRegister extends InstructionRegister {

	private static final String TAG = "IndQueryRegister";
	private static final long OPCODE = OpCode.IND_QUERY_REGISTER;

	/**
	 * Bit layout in mInstruction: change is bit 19, effect is the two bits 17 to 18 (0x60000 >> 17
	 * = 0b11), sound is bit 16, dial bit 15 and ringtone bit 14; each SHIFT is the lowest bit of
	 * its MASK.
	 */
	protected static final long MASK_CHANGE = 0x80000;
	protected static final long MASK_EFFECT = 0x60000;
	protected static final long MASK_SOUND = 0x10000;
	protected static final long MASK_DIAL = 0x8000;
	protected static final long MASK_RINGTONE = 0x4000;

	protected static final int DIGITS_CHANGE = 1;
	protected static final int DIGITS_EFFECT = 2;
	protected static final int DIGITS_SOUND = 1;
	protected static final int DIGITS_DIAL = 1;
	protected static final int DIGITS_RINGTONE = 1;

	protected static final int SHIFT_CHANGE = 19;
	protected static final int SHIFT_EFFECT = 17;
	protected static final int SHIFT_SOUND = 16;
	protected static final int SHIFT_DIAL = 15;
	protected static final int SHIFT_RINGTONE = 14;

	/**
	 * Two-bit effect codes, one for each EffectSoundType value the getter and setter translate.
	 */
	interface Effect {
		int DEFAULT = 0b00;
		int EFFECT_ONE = 0b01;
		int EFFECT_TWO = 0b10;
		int EFFECT_TIME = 0b11;
	}

	interface Guardian {
		int UNKNOWN = 0b00;
		int PRIMARY = 0b01;
		int SECONDARY = 0b10;
		int GUEST = 0b11;
	}

	/**
	 * Builds an outgoing report; the flag setters write mInstruction bits, the other setters are
	 * inherited, and setFail(0) starts with a fail value of 0.
	 */
	public IndQueryRegister(int version, int idx, boolean isChanged,
			boolean isSoundOn, EffectSoundType ring, boolean isDialSetting,
			boolean isRingtoneOn, boolean isSupportVoiceCall,
			boolean isSupportMeasureLocation, GuardianType guardianType, int currentMCC,
			int currentMNC, int currentRadio,
			GuardianType authorityType, Locale localeType) {
		setVersion(version);
		setIdx(idx);
		setOpCode(OPCODE);
		setPasswordChanged(isChanged);
		setEffectSoundType(ring);
		setSoundOn(isSoundOn);
		setDialOn(isDialSetting);
		setRingtoneOn(isRingtoneOn);
		setSupportVoiceCall(isSupportVoiceCall);
		setSupportMeasureLocation(isSupportMeasureLocation);
		setGuardianType(guardianType);
		setFail(0);
		setAuthorityType(authorityType);
		setLocaleType(localeType);
		
		setMCC(currentMCC);
		setMNC(currentMNC);
		setRadio(currentRadio);
	}

	/**
	 * Parses received text; only the header, MCC, MNC and radio are read, so parse does not set
	 * the flag bits.
	 */
	public IndQueryRegister(Context context, String contents) {
		parse(context, contents);
	}

	// getter
    public boolean isPasswordChanged() {
		// True only when bit 19 is 1.
		return getChanged() == 0b1;
	}
	
	private long getChanged() {
		return (mInstruction & MASK_CHANGE) >> SHIFT_CHANGE;
	}

	public EffectSoundType getEffectSoundType() {
	    EffectSoundType ring = null;
		// Maps the two effect bits to EffectSoundType: mInstruction 0x40000 gives (0x40000 &
		// 0x60000) >> 17 = 0b10, EFFECT_TWO.
		switch((int)getEffect()){
		case Effect.DEFAULT:
			ring = EffectSoundType.DEFAULT;
			break;
		case Effect.EFFECT_ONE:
			ring = EffectSoundType.EFFECT_ONE;
			break;
		case Effect.EFFECT_TWO:
			ring = EffectSoundType.EFFECT_TWO;
			break;
		case Effect.EFFECT_TIME:
			ring = EffectSoundType.EFFECT_TIME;
			break;
		default:
			ring = EffectSoundType.DEFAULT;
			break;
		}
		
		return ring;
	}
	
	private long getEffect() {
		return (mInstruction & MASK_EFFECT) >> SHIFT_EFFECT;
	}

    public boolean isSoundOn() {
		return getSoundOnOff() == 0b1;
	}
	
	private long getSoundOnOff() {
		return (mInstruction & MASK_SOUND) >> SHIFT_SOUND;
	}

    public boolean isDialOn() {
		return getDialOnOff() == 0b1;
	}
	
	private long getDialOnOff() {
		return (mInstruction & MASK_DIAL) >> SHIFT_DIAL;
	}
	
    public boolean isRingtoneOn() {
		return getRingtoneOnOff() == 0b1;
	}
	
	private long getRingtoneOnOff() {
		return (mInstruction & MASK_RINGTONE) >> SHIFT_RINGTONE;
	}

	// setter
    public void setPasswordChanged(boolean isChanged) {
		// Stores true as 1 and false as 0 in bit 19.
		setChanged(isChanged == true ? 1 : 0);
	}
	
	private void setChanged(long change) {
		// Clearing the bit first lets a stored 1 be replaced by 0.
		mInstruction &= ~MASK_CHANGE;
		mInstruction |= (change << SHIFT_CHANGE);
	}

    public void setEffectSoundType(EffectSoundType ring) {
		int _ring = 0;
		// Switching on a null ring throws NullPointerException.
		switch (ring) {
		case DEFAULT:
			_ring = Effect.DEFAULT;
			break;
		case EFFECT_ONE:
			_ring = Effect.EFFECT_ONE;
			break;
		case EFFECT_TWO:
			_ring = Effect.EFFECT_TWO;
			break;
		case EFFECT_TIME:
			_ring = Effect.EFFECT_TIME;
			break;
		default:
			_ring = Effect.DEFAULT;
			break;
		}		
		
		setEffect(_ring);
	}
	
	private void setEffect(long effect) {
		// Clears bits 17 to 18 and then shifts the code in; EFFECT_TIME (0b11) becomes 0x60000.
		mInstruction &= ~MASK_EFFECT;
		mInstruction |= (effect << SHIFT_EFFECT);
	}

    public void setSoundOn(boolean isSoundOn) {
		setSoundOnOff(isSoundOn == true ? 1 : 0);
	}
	
	private void setSoundOnOff(long soundOnOff) {
		// Only 0 or 1 fits; 2 << 16 would set bit 17, which is part of the effect field.
		if (soundOnOff >= 0b10) {
			throw new IllegalArgumentException("SOUND ON/OFF = " + soundOnOff);
		}
		
		mInstruction &= ~MASK_SOUND;
		mInstruction |= (soundOnOff << SHIFT_SOUND);
	}

    public void setDialOn(boolean isDialOn) {
		setDialOnOff(isDialOn == true ? 1 : 0);
	}
	
	private void setDialOnOff(long dialOnOff) {
		// 2 << 15 would set bit 16, the sound flag, so values of 2 or more are rejected.
		if (dialOnOff >= 0b10) {
			throw new IllegalArgumentException("DIAL ON/OFF= " + dialOnOff);
		}
		
		mInstruction &= ~MASK_DIAL;
		mInstruction |= (dialOnOff << SHIFT_DIAL);
	}
	
    public void setRingtoneOn(boolean isRingtoneOn) {
		setRingtoneOnOff(isRingtoneOn == true ? 1 : 0);
	}
	
	private void setRingtoneOnOff(long ringtoneOnOff) {
		// 2 << 14 would set bit 15, the dial flag.
		if (ringtoneOnOff >= 0b10) {
			throw new IllegalArgumentException("RINGTONE ON/OFF= " + ringtoneOnOff);
		}
		
		mInstruction &= ~MASK_RINGTONE;
		mInstruction |= (ringtoneOnOff << SHIFT_RINGTONE);
	}

	public String toString() {
		StringBuilder contents = new StringBuilder();

		// change
		contents.append("CHANGE = ");
		// Each field prints as its bits, left-padded with zeros to its width (the effect always
		// shows two digits, such as "01"), followed by its decoded meaning.
		contents.append(String.format("%1s", Long.toBinaryString(getChanged())).replace(' ', '0'));
		contents.append(" (" + isPasswordChanged() + ")");

		// effect
		contents.append("\nEFFECT = ");
		contents.append(String.format("%2s", Long.toBinaryString(getEffect())).replace(' ', '0'));
		contents.append(" (" + getEffectSoundType() + ")");

		// sound
		contents.append("\nSOUND ON/OFF = ");
		contents.append(String.format("%1s", Long.toBinaryString(getSoundOnOff())).replace(' ', '0'));
		contents.append(" (" + (isSoundOn() ? "on" : "off") + ")");

		// dial
		contents.append("\nDIAL ON/OFF = ");
		contents.append(String.format("%1s", Long.toBinaryString(getDialOnOff())).replace(' ', '0'));
		contents.append(" (" + isDialOn() + ")");

	        // ringtone
                contents.append("\nRINGTONE ON/OFF = ");
                contents.append(String.format("%1s", Long.toBinaryString(getRingtoneOnOff())).replace(' ', '0'));
                contents.append(" (" + isRingtoneOn() + ")");
                
		// Appends the parent's own description after the flag fields.
		contents.append(super.toString());
		return toStringInfo(TAG, contents.toString(), getExtraString());
	}

	@Override
	public boolean parse(Context context, String contents) {
		// header
		Header header = parseHeader(context, contents, OPCODE);

		// content
		if (header != null) {
			// Tokens 1 to 3 must be the MCC, MNC and radio numbers; token 0 is not read here.
			String[] temp = contents.split(" ");

			if (temp == null || temp.length < 4) {
				throw new IllegalArgumentException("contents = " + contents);
			}

			// A non-numeric token reaches the caller as NumberFormatException, with any earlier
			// tokens already stored; a bad MNC, for example, leaves the MCC set.
			try {
				setMCC(Integer.parseInt(temp[1]));
				setMNC(Integer.parseInt(temp[2]));
				setRadio(Integer.parseInt(temp[3]));
			} catch (NumberFormatException e) {
				throw e;
			}
		}

		return (header != null) ? true : false;
	}

	@Override
	public String pack(Context context, String number) {

		// Message field order: MCC, MNC, radio, password changed, effect, sound, dial, ringtone,
		// guardian type, voice call, location; the booleans go out as "T" or "F", and the effect
		// and guardian type go out as enum objects.
		return packContents(context, number, R.string.tag_group,
				R.string.group_setting, R.string.ind_query_register, getMCC(),
				getMNC(), getRadio(), isPasswordChanged() ? "T" : "F",
				getEffectSoundType(), isSoundOn() ? "T" : "F", isDialOn() ? "T" : "F",
				isRingtoneOn() ? "T" : "F", getGuardianType(),
				getSupportVoiceCall() ? "T" : "F",
				getSupportMeasureLocation() ? "T" : "F");
	}

	@Override
	public void onReceived(Context context, String number, long when,
			String contents) {
	}

	@Override
	public void onSend(Context context, String number, boolean isValid) {
	}

	@Override
	public void onUpdate(Context context, String number, boolean isValid,
			long when, String contents, Object receiver) {
		// Nothing is stored for an invalid message or for a number with no band id.
		if (!isValid) {
			return;
		}

		//get bandId using number
		String bandId = DatabaseHelper.getBandId(context, number);
		if (bandId == null) {
			return;
		}

		// The rank is read before insertOrUpdateBand, which is passed the new guardian type name,
		// so this compares the rank stored earlier with the reported one.
		String rank = DatabaseHelper.getRank(context, number);
		boolean isChangedToPrimary = false;
		if (rank.equals("SECONDARY") && getGuardianType() == GuardianType.PRIMARY) {
			isChangedToPrimary = true;
		}
		
		//update band information on db
		DatabaseHelper.insertOrUpdateBand(context, number, null,
				getGuardianType().name(), getSupportVoiceCall(),
				getSupportMeasureLocation(), getMCC(), getMNC(),
				getRadio(), "0", isPasswordChanged(),null,null);
		
		// Re-reads the band id after the write, so the following updates use the id now stored for
		// this number.
		bandId = DatabaseHelper.getBandId(context, number);
		String bandName = DatabaseHelper.getBandName(context, number);

		
		//update sound, dial and ringtone settings on db
		DatabaseHelper.updateSound(context, number, bandId, isSoundOn(), getEffectSoundType().name());
		DatabaseHelper.updateDial(context, number, bandId, isDialOn());
		DatabaseHelper.updateRingtone(context, number, bandId, isRingtoneOn());

		//update ui for sound setting
		StateMachineHelper.resetStatus(context, bandId, SettingType.EFFECT_SOUND_ON_OFF);
        // There is one SETTING_SUCCESS broadcast per setting type, and only the sound one carries
        // bandName; Long.parseLong needs bandId to be decimal.
        final Intent intentSound = new Intent("com.lge.band.action.SETTING_SUCCESS");
        intentSound.putExtra("bandId", Long.parseLong(bandId));
        intentSound.putExtra("bandName", bandName);
        intentSound.putExtra("settingType", SettingType.EFFECT_SOUND_ON_OFF);
        context.sendBroadcast(intentSound);
		if (isSoundOn()) {
            ToastHeler.showToast(context,
                    context.getString(R.string.setting_band_sound_on, bandName));
        } else {
            ToastHeler.showToast(context,
                    context.getString(R.string.setting_band_sound_off, bandName));
        }
		
		//update ui for dial setting
		StateMachineHelper.resetStatus(context, bandId, SettingType.ALLOW_CALLS);
        final Intent intentCall = new Intent("com.lge.band.action.SETTING_SUCCESS");
        intentCall.putExtra("bandId", Long.parseLong(bandId));
        intentCall.putExtra("settingType", SettingType.ALLOW_CALLS);
        context.sendBroadcast(intentCall);
		if (isDialOn()) {
            ToastHeler.showToast(context,
                    context.getString(R.string.setting_band_allowcall_on, bandName));
        } else {
            ToastHeler.showToast(context,
                    context.getString(R.string.setting_band_allowcall_off, bandName));
        }

                //update ui for ringtone setting
                StateMachineHelper.resetStatus(context, bandId, SettingType.RINGTONE_ON_OFF);
                final Intent intentRingtone = new Intent("com.lge.band.action.SETTING_SUCCESS");
                intentRingtone.putExtra("bandId", Long.parseLong(bandId));
                intentRingtone.putExtra("settingType", SettingType.RINGTONE_ON_OFF);
                context.sendBroadcast(intentRingtone);
                if (isRingtoneOn()) {
                    ToastHeler.showToast(context,
                            context.getString(R.string.setting_band_ringtone_on, bandName));
                } else {
                    ToastHeler.showToast(context,
                            context.getString(R.string.setting_band_ringtone_off, bandName));
                }
                 
		// Only a change from SECONDARY to PRIMARY is recorded: the flag and band name are written
		// to shared preferences with apply(), which saves in the background, and an
		// AUTHORITY_CHANGED broadcast carries the band name.
		if(isChangedToPrimary){
			SharedPreferences pref = BandSharedPreference.get(context);
			SharedPreferences.Editor edit = pref.edit();
			edit.putBoolean("isAuthorityChanged", true);
			edit.putString("authorityBandName", bandName);
			edit.apply();
			
			final Intent intentAuthority = new Intent("com.lge.band.action.AUTHORITY_CHANGED");
			intentAuthority.putExtra("bandName", bandName);
			context.sendBroadcast(intentAuthority);
		}
	}

	@Override
	public void onWaiting(Context context, String number, boolean isFail,
			long currentTime) {
	}
}
