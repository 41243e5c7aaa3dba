package com.zenvoto.ecommon.mail.storage;

/**
 * Encapsulates a specific messaging storage Exception.
 */
public class MailFolderException extends MailStorageException {

	private static final long serialVersionUID = 1L;

	/**
	 * As a subclass of MailStorageException, folder errors are also caught by handlers and catch
	 * blocks for storage errors.
	 */
	public MailFolderException(String message, Throwable cause) {
		super(message, cause);
	}

	public MailFolderException(String message) {
		super(message);
	}

} // class MailFolderException
