package com.zenvoto.ecommon.mail.parser;

import com.zenvoto.ecommon.exceptions.EmaException;

/**
 * Thrown when a mail header cannot be parsed.
 */
public class MailParseException extends EmaException {

	private static final long serialVersionUID = 1L;

	public MailParseException(String message) {
		super(message);
	}

}
