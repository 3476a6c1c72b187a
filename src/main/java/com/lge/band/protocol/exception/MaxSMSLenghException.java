/*
 * Unchecked InvalidParameterException subclass that just passes its detail message to the parent
 * constructor.
 */
package com.lge.band.protocol.exception;

import java.security.InvalidParameterException;

public class MaxSMSLenghException extends InvalidParameterException {

	private static final long serialVersionUID = 1309593327548671438L;

	public MaxSMSLenghException(String detailMessage) {
		super(detailMessage);
	}

}
