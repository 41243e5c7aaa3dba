package com.zenvoto.ecommon.mail;

import java.util.Properties;

import javax.mail.Session;

/**
 * Creates the JavaMail sessions used by the mail classes.
 */
public class JMailSessionFactory {

	private JMailSessionFactory() {
	}

	/**
	 * A new JavaMail session for the given properties.
	 */
	public static Session getInstance(Properties properties) {
		return Session.getInstance(properties);
	}
}
