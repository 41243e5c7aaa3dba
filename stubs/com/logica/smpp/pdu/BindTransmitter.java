/*
 * Stand-in for the Logica SMPP client library's com.logica.smpp.pdu.BindTransmitter (only the
 * members JSMSSender calls); the SMPP work is done by org.jsmpp:jsmpp.
 */
package com.logica.smpp.pdu;

import org.jsmpp.bean.BindType;

/**
 * A bind_transmitter request.
 */
public class BindTransmitter extends BindRequest {

	@Override
	public BindType getBindType() {
		return BindType.BIND_TX;
	}
}
