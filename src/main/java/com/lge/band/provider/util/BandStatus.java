/*
 * Holds one band's bookkeeping for setting requests. Each tracked setting has a NORMAL/WAIT
 * status, and some settings plus four emergency-contact slots also have a boolean retry flag.
 * Every status starts NORMAL in the constructor and changes only through the setters. Retry flags
 * are reached by SettingType in setRetrySetting and isRetrySetting, and by slot index 0 to 3 for
 * emergency contacts. StatusMachine keeps one instance per band id.
 */
package com.lge.band.provider.util;

import com.lge.band.protocol.SettingType;

public class BandStatus {

	/**
	 * There are only two values; every status field starts at NORMAL, and callers switch it
	 * between the two through the setters.
	 */
	public enum STATUS {
		NORMAL, WAIT
	}

	/**
	 * There is one status per setting; mRequestLocation, mTimeZone, mBandReset and the guest phone
	 * statuses have no matching SettingType retry flag, while setRetrySetting covers ten types.
	 */
	private STATUS mLocation;
	private STATUS mBandRingtone;
	private STATUS mAllowCall;
	private STATUS mAutoCallAccept;
	private STATUS mRequestLocation;
	private STATUS mOClockSetting;
	private STATUS mEffectSound;
	private STATUS mVolume;
	private STATUS mGuestPhoneOne;
	private STATUS mGuestPhoneTwo;
	private STATUS mGuestPhoneThree;
	private STATUS mGuestPhoneFour;
	private STATUS mBatteryLevel;
	private STATUS mPowerOff;
	private STATUS mSoundLocale;
	private STATUS mTimeZone;
	private STATUS mBandReset;

	/**
	 * These retry flags are read and written by SettingType through setRetrySetting and
	 * isRetrySetting; all start false except the power-off flag, which starts true.
	 */
	private boolean mIsRetryLocation = false;
	private boolean mIsRetryBandRingtone = false;
	private boolean mIsRetryAllowCall = false;
	private boolean mIsRetryAutoCallAccept = false;
	private boolean mIsRetryOClockSetting = false;
	private boolean mIsRetryEffectSound = false;
	private boolean mIsRetryVolume = false;
	private boolean mIsRetryBatteryLevel = false;
	private boolean mIsRetryPowerOff = true;
	private boolean mIsRetrySoundLocale = false;

	/**
	 * Retry flags for emergency-contact slots, addressed by zero-based order 0 to 3 in
	 * setRetryEmergencyContact and isRetryEmergencyContact.
	 */
	private boolean mIsRetryEmergencyContact1 = false;
	private boolean mIsRetryEmergencyContact2 = false;
	private boolean mIsRetryEmergencyContact3 = false;
	private boolean mIsRetryEmergencyContact4 = false;
	/**
	 * Plain values kept for callers, with no range check; they stay 0 and false until set.
	 */
	private int mLocationRequestSec = 0;
	private boolean mIsLocationUpdated = false;

	/**
	 * Only the statuses are set here; the retry flags and location values take their defaults from
	 * the field initializers.
	 */
	public BandStatus() {
		mLocation = STATUS.NORMAL;
		mBandRingtone = STATUS.NORMAL;
		mAllowCall = STATUS.NORMAL;
		mAutoCallAccept = STATUS.NORMAL;
		mRequestLocation = STATUS.NORMAL;
		mOClockSetting = STATUS.NORMAL;
		mEffectSound = STATUS.NORMAL;
		mVolume = STATUS.NORMAL;
		mGuestPhoneOne = STATUS.NORMAL;
		mGuestPhoneTwo = STATUS.NORMAL;
		mGuestPhoneThree = STATUS.NORMAL;
		mGuestPhoneFour = STATUS.NORMAL;
		mBatteryLevel = STATUS.NORMAL;
		mPowerOff = STATUS.NORMAL;
		mSoundLocale = STATUS.NORMAL;
		mTimeZone = STATUS.NORMAL;
		mBandReset = STATUS.NORMAL;
	}

	public STATUS getLocation() {
		return mLocation;
	}

	public void setLocation(STATUS mLocation) {
		this.mLocation = mLocation;
	}

	public STATUS getRingtone() {
		return mBandRingtone;
	}

	public void setRingtone(STATUS mLedRingtone) {
		this.mBandRingtone = mLedRingtone;
	}

	public STATUS getAllowCall() {
		return mAllowCall;
	}

	public void setAllowCall(STATUS mAllowcall) {
		this.mAllowCall = mAllowcall;
	}

	public STATUS getAutoCallAccept() {
		return mAutoCallAccept;
	}

	public void setAutoCallAccept(STATUS mAutoCallAccept) {
		this.mAutoCallAccept = mAutoCallAccept;
	}

	public STATUS getOClockSetting() {
		return mOClockSetting;
	}

	public void setOClockSetting(STATUS mOClockSetting) {
		this.mOClockSetting = mOClockSetting;
	}

	public STATUS getEffectSound() {
		return mEffectSound;
	}

	public void setEffectSound(STATUS mEffectSound) {
		this.mEffectSound = mEffectSound;
	}

	public STATUS getVolume() {
		return mVolume;
	}

	public void setVolume(STATUS mVolume) {
		this.mVolume = mVolume;
	}

	public STATUS getRequestLocation() {
		return mRequestLocation;
	}

	public void setRequestLocation(STATUS mRequestLocation) {
		this.mRequestLocation = mRequestLocation;
	}

	public STATUS getBatteryLevel() {
		return mBatteryLevel;
	}

	public void setBatteryLevel(STATUS mBatteryLevel) {
		this.mBatteryLevel = mBatteryLevel;
	}

	public STATUS getPowerOff() {
		return mPowerOff;
	}

	public void setPowerOff(STATUS mPowerOff) {
		this.mPowerOff = mPowerOff;
	}

	public STATUS getSoundLocale() {
		return mSoundLocale;
	}

	public void setSoundLocale(STATUS mSoundLocale) {
		this.mSoundLocale = mSoundLocale;
	}

	public STATUS getTimeZone() {
		return mTimeZone;
	}

	public void setTimeZone(STATUS mTimeZone) {
		this.mTimeZone = mTimeZone;
	}

	public STATUS getBandReset() {
		return mBandReset;
	}

	public void setBandReset(STATUS mBandReset) {
		this.mBandReset = mBandReset;
	}

	/**
	 * Maps a SettingType to its retry flag through an if-else chain of identity checks. A type
	 * with no branch, such as TIME_ZONE or null, matches nothing, so the call changes no state.
	 */
	public void setRetrySetting(SettingType type, boolean isRetry) {
		if (type == SettingType.LOCATION_REMINDER) {
			mIsRetryLocation = isRetry;
		} else if (type == SettingType.RINGTONE_ON_OFF) {
			mIsRetryBandRingtone = isRetry;
		} else if (type == SettingType.ALLOW_CALLS) {
			mIsRetryAllowCall = isRetry;
		} else if (type == SettingType.O_CLOCK_ON_OFF) {
			mIsRetryOClockSetting = isRetry;
		} else if (type == SettingType.EFFECT_SOUND_ON_OFF) {
			mIsRetryEffectSound = isRetry;
		} else if (type == SettingType.VOLUME) {
			mIsRetryVolume = isRetry;
		} else if (type == SettingType.BATTERY_LEVEL) {
			mIsRetryBatteryLevel = isRetry;
		} else if (type == SettingType.POWER_OFF) {
			mIsRetryPowerOff = true;
		} else if (type == SettingType.ANSWER_ON_OFF) {
			mIsRetryAutoCallAccept = isRetry;
		} else if (type == SettingType.SOUND_LOCALE) {
			mIsRetrySoundLocale = isRetry;
		}
	}

	/**
	 * Returns the matching retry flag, or false for any type with no branch, including null.
	 * TIME_ZONE has no stored flag and always reports true, so setRetrySetting cannot clear it.
	 */
	public boolean isRetrySetting(SettingType type) {
		boolean isRetry = false;
		if (type == SettingType.LOCATION_REMINDER) {
			isRetry = mIsRetryLocation;
		} else if (type == SettingType.RINGTONE_ON_OFF) {
			isRetry = mIsRetryBandRingtone;
		} else if (type == SettingType.ALLOW_CALLS) {
			isRetry = mIsRetryAllowCall;
		} else if (type == SettingType.O_CLOCK_ON_OFF) {
			isRetry = mIsRetryOClockSetting;
		} else if (type == SettingType.EFFECT_SOUND_ON_OFF) {
			isRetry = mIsRetryEffectSound;
		} else if (type == SettingType.VOLUME) {
			isRetry = mIsRetryVolume;
		} else if (type == SettingType.BATTERY_LEVEL) {
			isRetry = mIsRetryBatteryLevel;
		} else if (type == SettingType.POWER_OFF) {
			isRetry = mIsRetryPowerOff;
		} else if (type == SettingType.ANSWER_ON_OFF) {
			isRetry = mIsRetryAutoCallAccept;
		} else if (type == SettingType.SOUND_LOCALE) {
			isRetry = mIsRetrySoundLocale;
		} else if (type == SettingType.TIME_ZONE) {
			isRetry = true;
		}
		return isRetry;
	}

	/**
	 * A zero-based slot outside 0 to 3 matches no branch and changes nothing.
	 */
	public void setRetryEmergencyContact(int order, boolean isRetry) {
		if (order == 0) {
			mIsRetryEmergencyContact1 = isRetry;
		} else if (order == 1) {
			mIsRetryEmergencyContact2 = isRetry;
		} else if (order == 2) {
			mIsRetryEmergencyContact3 = isRetry;
		} else if (order == 3) {
			mIsRetryEmergencyContact4 = isRetry;
		}

	}

	/**
	 * An out-of-range order, for example 4 or -1, falls through every branch and returns false.
	 */
	public boolean isRetryEmergencyContact(int order) {
		boolean isRetry = false;
		if (order == 0) {
			isRetry = mIsRetryEmergencyContact1;
		} else if (order == 1) {
			isRetry = mIsRetryEmergencyContact2;
		} else if (order == 2) {
			isRetry = mIsRetryEmergencyContact3;
		} else if (order == 3) {
			isRetry = mIsRetryEmergencyContact4;
		}
		return isRetry;
	}

	public int getLocationRequestSec() {
		return mLocationRequestSec;
	}

	public void setLocationRequestSec(int locationRequestSec) {
		this.mLocationRequestSec = locationRequestSec;
	}

	public boolean getIsLocationUpdated() {
		return mIsLocationUpdated;
	}

	public void setIsLocationUpdated(boolean isLocationUpdated) {
		this.mIsLocationUpdated = isLocationUpdated;
	}

	public STATUS getGuestPhoneOne() {
		return mGuestPhoneOne;
	}

	public void setGuestPhoneOne(STATUS mGuestPhoneOne) {
		this.mGuestPhoneOne = mGuestPhoneOne;
	}

	public STATUS getGuestPhoneTwo() {
		return mGuestPhoneTwo;
	}

	public void setGuestPhoneTwo(STATUS mGuestPhoneTwo) {
		this.mGuestPhoneTwo = mGuestPhoneTwo;
	}

	public STATUS getGuestPhoneThree() {
		return mGuestPhoneThree;
	}

	public void setGuestPhoneThree(STATUS mGuestPhoneThree) {
		this.mGuestPhoneThree = mGuestPhoneThree;
	}

	public STATUS getGuestPhoneFour() {
		return mGuestPhoneFour;
	}

	public void setGuestPhoneFour(STATUS mGuestPhoneFour) {
		this.mGuestPhoneFour = mGuestPhoneFour;
	}

	/**
	 * Routes a zero-based order to the matching guest phone setter; for example, order 2 calls
	 * setGuestPhoneThree. Any other order hits no case and is ignored. There is no getter by
	 * index, so readers call getGuestPhoneOne through getGuestPhoneFour.
	 */
	public void setGuestPhoneStatus(int order, STATUS status) {
		switch (order) {
		case 0:
			setGuestPhoneOne(status);
			break;
		case 1:
			setGuestPhoneTwo(status);
			break;
		case 2:
			setGuestPhoneThree(status);
			break;
		case 3:
			setGuestPhoneFour(status);
			break;
		}
	}

}
