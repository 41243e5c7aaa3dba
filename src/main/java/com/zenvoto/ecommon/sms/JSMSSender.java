package com.zenvoto.ecommon.sms;

import com.logica.smpp.Connection;
import com.logica.smpp.Data;
import com.logica.smpp.Session;
import com.logica.smpp.TCPIPConnection;
import com.logica.smpp.pdu.BindRequest;
import com.logica.smpp.pdu.BindTransmitter;
import com.logica.smpp.pdu.Response;
import com.logica.smpp.pdu.SubmitSM;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <code>SMS</code>-Sender implementation using the <b>Logica SMPP</b> library.
 * 
 *
 */
public class JSMSSender {
	
	/** smpp gateway host. */
	private String smpp;
	
	/**
	 * The port the gateway is listening on.
	 * Default port is 2775.
	 */
	private int port;
	
	/** recipients. */
	private List<String> recipients = new ArrayList<String>();
	
	/** originator. */
	private String from;
	
	/** The <code>SMS</code> text body. */
	private String text;
	
	/** The <code>SMS</code> account system-id. */
	private String systemId;
	
	/** The <code>SMS</code> account password. */
	private String password;

	/** SMPP connection. */
	private Connection conn;

	/** SMPP session. */
	private Session session;
	
	/** logger. */
	private static final Log logger = LogFactory.getLog(JSMSSender.class);
	
	/**
	 * empty constructor.
	 * Use <code>init()</code> to initialize <code>Session.</code>.
	 * @see #init()
	 */
	public JSMSSender() {
		port = 2775; // default port
		smpp = "localhost"; // default value
	}
	
	/** @see #JSMSSender() */
	public JSMSSender(String smpp_gateway) {
		this();
		this.smpp = smpp_gateway;
	}
	
	/** @see #JSMSSender() */
	public JSMSSender(String smpp_gateway, int port) {
		this();
		this.smpp = smpp_gateway;
		this.port = port;
	}
	
	/**
	 * initializes the <code>SMPP</code> connection/session.
	 * @see #close()
	 */
	public void init() {
		conn = new TCPIPConnection(this.smpp,this.port);
		session =  new Session(conn);
	}
	
	/**
	 * Closes this <code>Session</code> and the underlying connection.
	 */
	public synchronized void close() {
		try {
			if(session != null)
				session.close();
		} catch (Exception e) {
		} 
		session = null;
		try {
			if(conn != null)
				conn.close();
		} catch (IOException e) {
		} 
		conn = null;
	}
	
	/**
	 * Adds a single recipient number.
	 */
	public synchronized void addTO(String to) {
		this.recipients.add(to);
	}
	
	/**
	 * Adds one or more comma-separated recipient numbers.
	 */
	public synchronized void addTOs(String tos) {
		// The numbers are not trimmed, so spaces around commas stay part of the number. split
		// drops trailing empty parts, so "a,b," adds a and b, but "a,,b" adds an empty entry. A
		// null argument throws NullPointerException.
		for(String to : tos.split(",")) {
			addTO(to);
		}
	}
	
	/**
	 * Clears all recipient numbers.
	 */
	public synchronized void clearTos() {
		this.recipients.clear();
	}
	
	/**
	 * Sets the originator of the <code>SMS</code>.
	 */
	public void setFrom(String from) {
		this.from=from;
	}
	
	/**
	 * Gets the originator of this <code>SMS</code>.
	 */
	public String getFrom() {
		return this.from;
	}
	
	/**
	 * Sets the body text of this <code>SMS</code>.
	 */
	public void setText(String msg) {
		this.text = msg;
	}
	
	/**
	 * Gets the body text of this <code>SMS</code>.
	 */
	public String getText() {
		return this.text;
	}
	
	/**
	 * Gets the account system-id. 
	 */
	public String getSystemId() {
		return systemId;
	}
	
	/**
	 * Gets the account password.
	 */
	public String getPassword() {
		return this.password;
	}
	
	/**
	 * Sets the account password.
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * Sets the account system-id. 
	 */
	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}
	
	/**
	 * sends the <code>SMS</code> to each recipient.
	 */
	public void send() throws MessagingException {
		// Records whether this call opened the connection itself. Only such a connection is closed
		// at the end; one opened by the caller through init() stays open.
		boolean close = false;
		
		// in case connection was not initialized or
		// closed in between.
		if(conn==null || session == null) {
			this.init();
			close = true;
		}
		
		// One bind request is built and reused for every recipient. The system id and password are
		// set only when they are non-null.
		BindRequest breq = new BindTransmitter();
		try {
			if(getSystemId() != null)
				breq.setSystemId(getSystemId());
			if(getPassword() != null)
				breq.setPassword(getPassword());
			
			// Each recipient gets its own bind, submit and unbind. With no recipients nothing is
			// bound or sent. The first failure stops the loop, and recipients already handled keep
			// their submitted message.
			for(String dest : recipients) {
				Response resp = session.bind(breq);
				if (resp.getCommandStatus() == Data.ESME_ROK) 
				{
					// OK status
					SubmitSM msg = new SubmitSM();
					msg.setSourceAddr(getFrom());
					msg.setDestAddr(dest);
					msg.setShortMessage(getText());
					resp = session.submit(msg);
					if (resp.getCommandStatus() == Data.ESME_ROK) 
					{
						logger.debug("Message submitted. Status="
								+ resp.getCommandStatus());
						session.unbind();
					} else {
						throw new MessagingException("Message submission failed. Status="
								+ resp.getCommandStatus());
					}
				} else {
					throw new MessagingException("Couldn't bind. Status="
							+ resp.getCommandStatus());
				}
			}
		} catch (Exception ex) {
			// Every failure, including the MessagingExceptions thrown above, is rethrown with only
			// its localized message.
			throw new MessagingException(ex.getLocalizedMessage());
		} finally {
			if(close) {
				close();
			}
		}
	}
}
