/*
 * Unchecked InvalidParameterException subclass with a message-only constructor and no added fields
 * or methods.
 */
package com.lge.band.protocol.exception;

import java.security.InvalidParameterException;

public class TooBigMeasureTimeException extends InvalidParameterException {

	private static final long serialVersionUID = -7733104863796382211L;

	public TooBigMeasureTimeException(String detailMessage) {
		super(detailMessage);
	}

}
