/*
 * Taiwan variant that turns the o'clock and per-device effect-sound flags off and the global
 * effect-sound flag on. It also hides the effect-sound setting screen and summary. All
 * effect-sound mappings are inherited from TaiwanCA.
 */
package com.lge.band.ca;

import android.content.Context;

import java.util.ArrayList;

import com.lge.band.protocol.Command;
import com.lge.band.protocol.DayType;
import com.lge.band.settings.SettingUtils;

public class TaiwanCAapt extends TaiwanCA {
	/**
	 * Hides TaiwanCA.sSingleton so this class keeps its own instance.
	 */
	private static BaseCA sSingleton = null;

	public static BaseCA getInstance() {
		if (sSingleton == null) {
			sSingleton = new TaiwanCAapt();
		}

		return sSingleton;
	}

	@Override
	protected void initialize() {
		mInstructionVersion = 1;
		mRelationship = true;
		mOclock = false;
		mEffectSounds = false;
		mEffectSoundsGlobal = true;
		mAutoConnectCall = true;
		mSoundLocaleSetting = true;
		mSmsFeeWarningMessage = true;
	}

	@Override
	public boolean isMoveToEffectSoundSettingActivity() {
		return false;
	}

	@Override
	public boolean isShowEffectSoundSummary() {
		return false;
	}

	@Override
	public void sendExceptionRequest1(Context context, String serial) {
		// The arguments are fixed and do not depend on any stored setting.
		final ArrayList<DayType> dayType = SettingUtils.getDayType("0000000");

		Command.requestSetOClock(context, serial,
				dayType, 9, 0, 21, 0, false, true);
	}
}
