/*
 * Runtime exception, a subclass of InvalidParameterException, holding only a detail message and
 * defining no extra state or behavior.
 */
package com.lge.band.protocol.exception;

import java.security.InvalidParameterException;

public class InvalidPreviousLocationException extends InvalidParameterException {

	private static final long serialVersionUID = 5422873362409861160L;

	public InvalidPreviousLocationException(String detailMessage) {
		super(detailMessage);
	}
}
