/*
 * Unchecked mail storage error, as it extends EmaRuntimeException; the default JavaMail handler
 * wraps each MessagingException in it and keeps it as the cause.
 */
package com.zenvoto.ecommon.mail.storage;

import com.zenvoto.ecommon.exceptions.EmaRuntimeException;

/**
 * Encapsulates a specific messaging storage Exception.
 */
public class MailStorageException extends EmaRuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Used when wrapping a lower-level error, so its cause stays attached.
	 */
	public MailStorageException(String message, Throwable cause) {
		super(message, cause);
	}

	public MailStorageException(String message) {
		super(message);
	}

} // class MailStorageException
