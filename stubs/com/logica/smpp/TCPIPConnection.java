/*
 * Stand-in for the Logica SMPP client library's com.logica.smpp.TCPIPConnection (only the members
 * JSMSSender calls); the SMPP work is done by org.jsmpp:jsmpp.
 */
package com.logica.smpp;

import java.io.IOException;

import org.jsmpp.session.BindParameter;
import org.jsmpp.session.SMPPSession;

/**
 * A TCP/IP connection to an SMPP gateway at a host and port; the socket is opened on each bind.
 */
public class TCPIPConnection extends Connection {

	/** gateway host. */
	private final String host;

	/** gateway port. */
	private final int port;

	/** Connection to the gateway at <code>host</code>:<code>port</code>. */
	public TCPIPConnection(String host, int port) {
		this.host = host;
		this.port = port;
	}

	@Override
	protected void connectAndBind(SMPPSession session, BindParameter bind) throws IOException {
		session.connectAndBind(host, port, bind);
	}
}
