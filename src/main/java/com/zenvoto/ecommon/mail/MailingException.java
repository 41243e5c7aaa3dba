package com.zenvoto.ecommon.mail;

import com.zenvoto.ecommon.exceptions.EmaRuntimeException;

/**
 * Thrown when a mail cannot be read or processed.
 */
public class MailingException extends EmaRuntimeException {

	private static final long serialVersionUID = 1L;

	public MailingException(String message, Throwable cause) {
		super(message, cause);
	}

}
