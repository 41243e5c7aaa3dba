/*
 * Stand-in for the Logica SMPP client library's com.logica.smpp.pdu.BindRequest (only the members
 * JSMSSender calls); the SMPP work is done by org.jsmpp:jsmpp.
 */
package com.logica.smpp.pdu;

import org.jsmpp.bean.BindType;

/**
 * A bind request: system id and password of the account.
 */
public abstract class BindRequest {

	/** account system id. */
	private String systemId;

	/** account password. */
	private String password;

	/** Gets the bind type of this request. */
	public abstract BindType getBindType();

	/** Gets the account system id. */
	public String getSystemId() {
		return systemId;
	}

	/** Sets the account system id. */
	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	/** Gets the account password. */
	public String getPassword() {
		return password;
	}

	/** Sets the account password. */
	public void setPassword(String password) {
		this.password = password;
	}
}
