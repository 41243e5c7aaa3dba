package com.zenvoto.ecommon.converter;

import com.zenvoto.ecommon.exceptions.EmaRuntimeException;

/**
 * Thrown when a value cannot be converted to or from its string form.
 */
public class ConverterException extends EmaRuntimeException {

	private static final long serialVersionUID = 1L;

	public ConverterException(String message) {
		super(message);
	}

	public ConverterException(String message, Throwable cause) {
		super(message, cause);
	}

}
