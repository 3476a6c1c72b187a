/*
 * Adds, changes or removes one guest contact in a band's guest slot. A set bit in the inherited
 * guest mask selects the slot, and the contact number travels encrypted: pack encrypts the
 * normalized number with the Base64 form of mInstruction, while parse decrypts the second word of
 * the message with the header key. onUpdate then mirrors the outcome into the local database and
 * reports it by broadcast and toast.
 */
package com.lge.band.protocol.instruction;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;

import com.lge.band.R;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.protocol.security.Security;
import com.lge.band.utils.ToastHeler;

import java.util.Locale;

public class IndQueryGuest extends InstructionGuest {

	private static final String TAG = "IndQueryGuest";
	private static final long OPCODE = OpCode.IND_QUERY_GUEST;

	public IndQueryGuest(int version, int idx, String guest, int order, boolean delete, GuardianType type, Locale localeType) {
		super();

		setVersion(version);
		setIdx(idx);
		setOpCode(OPCODE);
		setGuardianGuest(order, guest);
		setDelete(delete);
		setFail(0);
		setAuthorityType(type);
		setLocaleType(localeType);
	}

	public IndQueryGuest(Context context, String contents) {
		super();
		parse(context, contents);
	}

	@Override
	public String toString() {
		return toStringInfo(TAG, super.toString(), null);
	}


	@Override
	public boolean parse(Context context, String contents) {
		Header header;
		header = parseHeader(context, contents, OPCODE);
		if (header != null) {
			int order = 0;
			// A single set bit picks the slot: masks 1, 2, 4 and 8 map to slots 0 to 3.
			int guests = (int) getGuests();

			if (guests == 1) {
				order = 0;
			} else if (guests == 2) {
				order = 1;
			} else if (guests == 4) {
				order = 2;
			} else if (guests == 8) {
				order = 3;
			} else {
				// A mask of zero or with several bits set yields order 0x10 instead.
				order = 0x10;
			}

			String guest = "";
			if (!isDelete()) {
				// Guest number is the second space-separated word; fewer than two words throws.
				String[] datas = contents.split(" ");
				if (datas == null || datas.length < 2) {
					throw new IllegalArgumentException("contents = " + contents);
				}
				guest = Security.decryptionDataS2S(header.mKey, datas[1]);
			}
			setGuardianGuest(order, guest);
		}
		return (header != null);
	}

	@Override
	public String pack(Context context, String to) {
		String ret;
		if (isDelete()) {
			// A delete carries an empty payload, so no number is encrypted.
			ret = packContents(context, to, R.string.tag_group, R.string.group_setting, R.string.ind_query_guest, "");
		} else {
			// The Base64 instruction word is passed as the first argument, the same position the
			// header key takes when parse decrypts.
			String encoded = encodeBase64(mInstruction);
			String guest = PhoneNumberUtils.normalizeNumber(mGuest);
			ret = packContents(context, to, R.string.tag_group, R.string.group_setting, R.string.ind_query_guest, Security.encryptionDataS2S(encoded, guest));
		}
		return ret;
	}

	@Override
	public void onSend(Context context, String to, boolean success) {
	}

	@Override
	public void onReceived(Context context, String number, long date, String contents) {
		return;
	}

	@Override
	public void onUpdate(Context context, String number, boolean success, long date, String contents, Object data) {
		String bandId;
		String bandName;

		// Band lookup happens before the success check because both outcomes report with the band
		// id.
		bandId = DatabaseHelper.getBandId(context, number);
		bandName = DatabaseHelper.getBandName(context, number);
		if (success) {
			if (bandId != null) {
				// A reply flagged as failed reports REGI_GUEST_FAIL even though the exchange
				// itself succeeded.
				if (isFail()) {
					Intent intent = new Intent("com.lge.band.action.REGI_GUEST_FAIL");
					intent.putExtra("bandId", Long.parseLong(bandId));
					context.sendBroadcast(intent);
					ToastHeler.showToast(context, context.getString(R.string.setting_band_contact_fail, bandName));
				} else {
					// When deleting, the row is keyed by the slot number as text, e.g. slot 2 is
					// passed as "2".
					if (isDelete()) {
						// Delete guest
						DatabaseHelper.deleteGuest(context, number, bandId, String.valueOf(getGuestOrder()));
						Intent intent = new Intent("com.lge.band.action.REGI_GUEST_SUCCESS");
						intent.putExtra("bandId", Long.parseLong(bandId));
						context.sendBroadcast(intent);
						ToastHeler.showToast(context, context.getString(R.string.setting_band_contact_changed, bandName));
					} else {
						// Add or update guest
						boolean added = DatabaseHelper.insertOrUpdateGuest(context, number, bandId, String.valueOf(getGuestOrder()), mGuest);
						Intent intent = new Intent("com.lge.band.action.REGI_GUEST_SUCCESS");
						intent.putExtra("bandId", Long.parseLong(bandId));
						context.sendBroadcast(intent);
						// added, returned by insertOrUpdateGuest, chooses between the
						// contact-added and contact-changed messages.
						ToastHeler.showToast(context, context.getString(added ? R.string.setting_band_contact_added : R.string.setting_band_contact_changed, bandName));
					}
				}
			}
		} else {
			if (bandId != null) {
				Intent intent = new Intent("com.lge.band.action.REGI_GUEST_FAIL");
				intent.putExtra("bandId", Long.parseLong(bandId));
				// A failed exchange adds guestFailure=false to the broadcast, which the fail-flag
				// branch above omits.
				intent.putExtra("guestFailure", false);
				context.sendBroadcast(intent);
				ToastHeler.showToast(context, context.getString(R.string.setting_band_contact_fail, bandName));
			}
		}
	}

	@Override
	public void onWaiting(Context context, String number, boolean sendFail, long wait) {
	}
}
