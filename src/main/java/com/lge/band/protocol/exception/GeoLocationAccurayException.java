/*
 * Runtime exception, a subclass of InvalidParameterException, that carries only a detail message
 * and adds no behavior.
 */
package com.lge.band.protocol.exception;

import java.security.InvalidParameterException;

public class GeoLocationAccurayException extends InvalidParameterException {

	private static final long serialVersionUID = -8499823575952136990L;

	public GeoLocationAccurayException(String detailMessage) {
		super(detailMessage);
	}

}
