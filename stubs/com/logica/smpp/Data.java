/*
 * Stand-in for the Logica SMPP client library's com.logica.smpp.Data (only the constant JSMSSender
 * reads); the SMPP work is done by org.jsmpp:jsmpp.
 */
package com.logica.smpp;

/**
 * SMPP command status values.
 */
public class Data {

	/** Command status "no error". */
	public static final int ESME_ROK = 0;
}
