/*
 * Invalid-parameter exception that also carries a REASON code, so a catcher can branch on the
 * cause rather than on the message text.
 */
package com.lge.band.protocol.exception;

import java.security.InvalidParameterException;

public class GeoLocationQueryException extends InvalidParameterException {

	private static final long serialVersionUID = 2313955597954493074L;

	public static enum REASON {
		NONE,
		EMPTY,
		JSON,
		UNSUPPORTD_ENCODING,
		CLIENT_PROTOCOL,
		IOEXCEPTION,
	}
	/**
	 * Holds NONE only until the constructor runs, and the constructor always replaces it.
	 */
	private REASON mReason = REASON.NONE;

	public void setReason(REASON reason) {
		mReason = reason;
	}

	public REASON getReason() {
		return mReason;
	}

	public GeoLocationQueryException(REASON reason, String detailMessage) {
		super(detailMessage);
		mReason = reason;
	}

}
