package com.lge.band.protocol.services;

import java.util.Date;

/**
 * SMS type
 */
public class Sms {
	private String mAddress;
	private String mBody;
	private long mDate;
	private long mIndex = 0;
	private long mOpCode = 0;

	/**
	 * Create an {@link Sms} Object.
	 * @param address receiver or destination.
	 * @param body Contents of the message.
	 * @param date Date of the current time, sms sent or received.
	 * @param index The index value of the sms.
	 * @param opCode The operation code.
	 */
	public Sms(String address, String body, long date, long index,
			long opCode) {
		this.mAddress = address;
		this.mBody = body;
		this.mDate = date;
		this.mIndex = index;
		this.mOpCode = opCode;
	}
	
	/**
	 * @see Sms(String, String, long, long, long)
	 */
	public Sms(String address, String body, long date) {
		this(address, body, date, 0, 0);
	}
	
	/**
	 * Get destination mobile number or receiver number.
	 * @return destination or receiver
	 */
	public String getAddress() {
		return mAddress;
	}
	
	/**
	 * Set destination mobile number or receiver number.
	 * @param address destination or receiver
	 */
	public void setAddress(String address) {
		this.mAddress = address;
	}

	/**
	 * Get the contents of the message.
	 * @return The contents of the message.
	 */
	public String getBody() {
		return mBody;
	}
	
	/**
	 * Set the contents of the message.
	 * @param body The contents of the message.
	 */
	public void setBody(String body) {
		this.mBody = body;
	}

	/**
	 * Get time of date.
	 * @return Date of the current time
	 */
	public long getDate() {
		return mDate;
	}
	
	/**
	 * This is <code>setDate</code> method.
	 * @param date Date of the current time, sms sent or received.
	 */
	public void setDate(long date) {
		this.mDate = date;
	}
	
	/**
	 * Get the index value of the sms. 
	 * @return The index value of the sms.
	 */
	public long getIndex() {
		return mIndex;
	}
	
	/**
	 * Get the operation code.
	 * @return The operation code.
	 */
	public long getOpCode() {
		return mOpCode;
	}
	
	/**
	 * Set the index value of the sms. 
	 */
	public void setIndex(long index) {
		this.mIndex = index;
	}

	@Override
	public String toString() {
		String str = "";
		str += "Address=" + mAddress + " Body=" + mBody + " Date=" + new Date(mDate) + " Index=" + mIndex + " OpCode=" + mOpCode;
		return str;
	}
}
