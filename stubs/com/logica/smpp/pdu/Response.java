/*
 * Stand-in for the Logica SMPP client library's com.logica.smpp.pdu.Response (only the members
 * JSMSSender calls); the SMPP work is done by org.jsmpp:jsmpp.
 */
package com.logica.smpp.pdu;

/**
 * The gateway's response to a request: its command status.
 */
public class Response {

	/** command status. */
	private final int commandStatus;

	/** Response with the given command status. */
	public Response(int commandStatus) {
		this.commandStatus = commandStatus;
	}

	/** Gets the command status; {@link com.logica.smpp.Data#ESME_ROK} means no error. */
	public int getCommandStatus() {
		return commandStatus;
	}
}
