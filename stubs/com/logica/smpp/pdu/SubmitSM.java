/*
 * Stand-in for the Logica SMPP client library's com.logica.smpp.pdu.SubmitSM (only the members
 * JSMSSender calls); the SMPP work is done by org.jsmpp:jsmpp.
 */
package com.logica.smpp.pdu;

/**
 * A submit_sm request: originator, recipient and text.
 */
public class SubmitSM {

	/** originator. */
	private String sourceAddr;

	/** recipient. */
	private String destAddr;

	/** text. */
	private String shortMessage;

	/** Gets the originator. */
	public String getSourceAddr() {
		return sourceAddr;
	}

	/** Sets the originator. */
	public void setSourceAddr(String sourceAddr) {
		this.sourceAddr = sourceAddr;
	}

	/** Gets the recipient. */
	public String getDestAddr() {
		return destAddr;
	}

	/** Sets the recipient. */
	public void setDestAddr(String destAddr) {
		this.destAddr = destAddr;
	}

	/** Gets the text. */
	public String getShortMessage() {
		return shortMessage;
	}

	/** Sets the text. */
	public void setShortMessage(String shortMessage) {
		this.shortMessage = shortMessage;
	}
}
