/*
 * Holds one emergency contact entry for display and carries it between Android components as a
 * Parcelable. The display getters fall back to resource strings when the name or phone number is
 * null or empty. writeToParcel and the Parcel constructor must handle the fields in the same
 * order.
 */
package com.lge.band.emergency;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.lge.band.R;

public class EmergencyContactListItem implements Parcelable {
	private long mDataId;
	private int mTitleResId;
	private int mOrder;
	private String mPhoneNumber;
	private String mName;

	/**
	 * Leaves the ids and order at 0 and the strings null; the setters fill in only the id, phone
	 * number and name.
	 */
	public EmergencyContactListItem() {
	}

	/**
	 * Reads long, int, int, String, String, matching the write order in writeToParcel.
	 */
	public EmergencyContactListItem(Parcel in) {
		mDataId = in.readLong();
		mTitleResId = in.readInt();
		mOrder = in.readInt();
		mPhoneNumber = in.readString();
		mName = in.readString();
	}

	public EmergencyContactListItem(long dataId, int titleResId, int order,
			String phoneNumber, String name, String relationCode) {
		mDataId = dataId;
		mTitleResId = titleResId;
		mOrder = order;
		mPhoneNumber = phoneNumber;
		mName = name;
	}
	
	public void setDataId(long id) {
		mDataId = id;
	}

	public void setPhoneNumber(String phoneNumber) {
		mPhoneNumber = phoneNumber;
	}
	
	public void setName(String name) {
		mName = name;
	}

	public long getDataId() {
		return mDataId;
	}

	public int getTitleResId() {
		return mTitleResId;
	}

	public int getOrder() {
		return mOrder;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public String getName() {
		return mName;
	}

	/**
	 * With no name, the title resource is formatted with mOrder as its argument.
	 */
	public String getEmergencyContactsName(Context context) {
		return !TextUtils.isEmpty(getName()) ? 
				mName : context.getString(mTitleResId, mOrder);
	}

	/**
	 * A null or empty number shows the enter_phone_number prompt; otherwise PhoneNumberUtils
	 * formats the stored number.
	 */
	public String getEmergencyPhoneNumber(Context context) {
		return !TextUtils.isEmpty(getPhoneNumber()) ?
				PhoneNumberUtils.formatNumber(mPhoneNumber) :
					context.getString(R.string.enter_phone_number);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Reordering these writes without also changing the Parcel constructor would read values
		// into the wrong fields.
		out.writeLong(mDataId);
		out.writeInt(mTitleResId);
		out.writeInt(mOrder);
		out.writeString(mPhoneNumber);
		out.writeString(mName);
	}

	/**
	 * The framework finds this creator by the field name CREATOR; through covariant returns, its
	 * methods yield EmergencyContactListItem.
	 */
	public static final Parcelable.Creator<Object> CREATOR =
			new Parcelable.Creator<Object>() {
		@Override
		public EmergencyContactListItem createFromParcel(Parcel in) {
			return new EmergencyContactListItem(in);
		}

		@Override
		public EmergencyContactListItem[] newArray(int size) {
			return new EmergencyContactListItem[size];
		}
	};
}
