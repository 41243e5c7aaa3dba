/*
 * Stand-in for the Logica SMPP client library's com.logica.smpp.Session (only the members
 * JSMSSender calls); the SMPP work is done by org.jsmpp:jsmpp.
 */
package com.logica.smpp;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.jsmpp.bean.Alphabet;
import org.jsmpp.bean.ESMClass;
import org.jsmpp.bean.GeneralDataCoding;
import org.jsmpp.bean.NumberingPlanIndicator;
import org.jsmpp.bean.RegisteredDelivery;
import org.jsmpp.bean.TypeOfNumber;
import org.jsmpp.extra.NegativeResponseException;
import org.jsmpp.session.BindParameter;
import org.jsmpp.session.SMPPSession;

import com.logica.smpp.pdu.BindRequest;
import com.logica.smpp.pdu.Response;
import com.logica.smpp.pdu.SubmitSM;

/**
 * An SMPP session over a {@link Connection}: bind, submit and unbind. A negative response comes
 * back as a {@link Response} carrying its command status; other failures are thrown.
 */
public class Session {

	/** the connection bound over. */
	private final Connection connection;

	/** the bound jsmpp session, or null. */
	private SMPPSession bound;

	/** Session over the given connection. */
	public Session(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Connects and binds with the request's system id and password.
	 */
	public Response bind(BindRequest request) throws IOException {
		bound = null;
		try {
			bound = connection.open(new BindParameter(request.getBindType(), request.getSystemId(),
					request.getPassword(), "", TypeOfNumber.UNKNOWN, NumberingPlanIndicator.UNKNOWN, null));
		} catch (IOException e) {
			if(e.getCause() instanceof NegativeResponseException)
				return new Response(((NegativeResponseException)e.getCause()).getCommandStatus());
			throw e;
		}
		return new Response(Data.ESME_ROK);
	}

	/**
	 * Submits the message on the bound session. Text that Latin-1 can't hold is sent as UCS-2.
	 */
	public Response submit(SubmitSM msg) throws Exception {
		if(bound == null)
			throw new IOException("Not bound");
		String text = msg.getShortMessage() == null ? "" : msg.getShortMessage();
		boolean latin1 = StandardCharsets.ISO_8859_1.newEncoder().canEncode(text);
		Charset charset = latin1 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_16BE;
		try {
			bound.submitShortMessage("", TypeOfNumber.UNKNOWN, NumberingPlanIndicator.UNKNOWN,
					msg.getSourceAddr(), TypeOfNumber.UNKNOWN, NumberingPlanIndicator.UNKNOWN,
					msg.getDestAddr(), new ESMClass(), (byte)0, (byte)0, null, null,
					new RegisteredDelivery(), (byte)0,
					new GeneralDataCoding(latin1 ? Alphabet.ALPHA_LATIN1 : Alphabet.ALPHA_UCS2),
					(byte)0, text.getBytes(charset));
		} catch (NegativeResponseException e) {
			return new Response(e.getCommandStatus());
		}
		return new Response(Data.ESME_ROK);
	}

	/**
	 * Unbinds and closes the bound session.
	 */
	public void unbind() {
		if(bound != null)
			bound.unbindAndClose();
		bound = null;
	}

	/**
	 * Closes this session and its connection.
	 */
	public void close() throws IOException {
		bound = null;
		connection.close();
	}
}
