/*
 * Stand-in for the Logica SMPP client library's com.logica.smpp.Connection (only the members
 * JSMSSender calls); the SMPP work is done by org.jsmpp:jsmpp.
 */
package com.logica.smpp;

import java.io.IOException;

import org.jsmpp.session.BindParameter;
import org.jsmpp.session.SMPPSession;

/**
 * A connection to an SMPP gateway that a {@link Session} binds over.
 */
public abstract class Connection {

	/** The jsmpp session opened over this connection, or null. */
	private SMPPSession open;

	/**
	 * Connects a new jsmpp session and binds it; a session still open is closed first.
	 * @throws IOException if it can't connect, or the gateway answers with an error status (the
	 *         cause is then a {@link org.jsmpp.extra.NegativeResponseException})
	 */
	synchronized SMPPSession open(BindParameter bind) throws IOException {
		close();
		open = new SMPPSession();
		connectAndBind(open, bind);
		return open;
	}

	/** Connects the jsmpp session to the gateway and binds it. */
	protected abstract void connectAndBind(SMPPSession session, BindParameter bind) throws IOException;

	/**
	 * Closes the session open over this connection, if any.
	 */
	public synchronized void close() throws IOException {
		if(open != null)
			open.close();
		open = null;
	}
}
