/*
 * Stand-in for an SMSC, the SMPP gateway that JSMSSender sends through; a small program on the
 * server side of org.jsmpp:jsmpp.
 */
package smsc;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.jsmpp.SMPPConstant;
import org.jsmpp.bean.Alphabet;
import org.jsmpp.bean.BindType;
import org.jsmpp.bean.BroadcastSm;
import org.jsmpp.bean.CancelBroadcastSm;
import org.jsmpp.bean.CancelSm;
import org.jsmpp.bean.DataSm;
import org.jsmpp.bean.OptionalParameter;
import org.jsmpp.bean.QueryBroadcastSm;
import org.jsmpp.bean.QuerySm;
import org.jsmpp.bean.ReplaceSm;
import org.jsmpp.bean.SubmitMulti;
import org.jsmpp.bean.SubmitSm;
import org.jsmpp.extra.ProcessRequestException;
import org.jsmpp.session.BindRequest;
import org.jsmpp.session.BroadcastSmResult;
import org.jsmpp.session.DataSmResult;
import org.jsmpp.session.QueryBroadcastSmResult;
import org.jsmpp.session.QuerySmResult;
import org.jsmpp.session.SMPPServerSession;
import org.jsmpp.session.SMPPServerSessionListener;
import org.jsmpp.session.ServerMessageReceiverListener;
import org.jsmpp.session.Session;
import org.jsmpp.session.SubmitMultiResult;
import org.jsmpp.session.SubmitSmResult;
import org.jsmpp.session.connection.ServerConnection;
import org.jsmpp.session.connection.ServerConnectionFactory;
import org.jsmpp.session.connection.socket.ServerSocketConnection;
import org.jsmpp.util.RandomMessageIDGenerator;

/**
 * Stand-in SMSC listening on 127.0.0.1: accepts bind_transmitter for one system id and password
 * and rejects others with bind-failed status, prints each submit_sm (originator, recipient,
 * text) as it arrives and answers unbind.
 * <p>
 * Usage: <code>java smsc.Smsc PORT SYSTEM_ID PASSWORD</code>
 */
public class Smsc implements ServerMessageReceiverListener {

	/** system id accepted. */
	private final String systemId;

	/** password accepted. */
	private final String password;

	/** where messages are printed. */
	private final PrintStream out;

	/** the listening socket. */
	private ServerSocket socket;

	/** jsmpp listener over the socket. */
	private final SMPPServerSessionListener listener;

	/** message ids. */
	private final RandomMessageIDGenerator ids = new RandomMessageIDGenerator();

	/**
	 * Listens on 127.0.0.1 at <code>port</code> (0 takes a free one) and accepts connections on a
	 * thread of its own until {@link #close()}.
	 */
	public Smsc(int port, String systemId, String password, PrintStream out) throws IOException {
		this.systemId = systemId;
		this.password = password;
		this.out = out;
		listener = new SMPPServerSessionListener(port, new ServerConnectionFactory() {
			public ServerConnection listen(int port) throws IOException {
				return listen(port, 0, 50);
			}
			public ServerConnection listen(int port, int timeout) throws IOException {
				return listen(port, timeout, 50);
			}
			public ServerConnection listen(int port, int timeout, int backlog) throws IOException {
				socket = new ServerSocket(port, backlog, InetAddress.getLoopbackAddress());
				socket.setSoTimeout(timeout);
				return new ServerSocketConnection(socket);
			}
		});
		listener.setMessageReceiverListener(this);
		Thread acceptor = new Thread(this::acceptAll, "smsc-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Gets the port listened on. */
	public int getPort() {
		return socket.getLocalPort();
	}

	/** Stops listening. */
	public void close() throws IOException {
		listener.close();
	}

	/** Accepts connections until closed, each bind answered on a thread of its own. */
	private void acceptAll() {
		try {
			while(true) {
				SMPPServerSession session = listener.accept();
				Thread binder = new Thread(() -> answerBind(session), "smsc-bind");
				binder.setDaemon(true);
				binder.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	/** Accepts a bind_transmitter with the right system id and password, rejects others. */
	private void answerBind(SMPPServerSession session) {
		try {
			BindRequest bind = session.waitForBind(5000);
			if(bind.getBindType() == BindType.BIND_TX && systemId.equals(bind.getSystemId())
					&& password.equals(bind.getPassword())) {
				bind.accept(systemId);
			} else {
				out.println("Bind rejected: " + bind.getSystemId());
				bind.reject(SMPPConstant.STAT_ESME_RBINDFAIL);
			}
		} catch (Exception e) {
			out.println("Bind failed: " + e);
			session.close();
		}
	}

	/** Prints the message and answers with a new message id. */
	public SubmitSmResult onAcceptSubmitSm(SubmitSm sm, SMPPServerSession session) {
		String text = new String(sm.getShortMessage(), sm.getDataCoding() == Alphabet.ALPHA_UCS2.value()
				? StandardCharsets.UTF_16BE : StandardCharsets.ISO_8859_1);
		out.println("From " + sm.getSourceAddr() + " to " + sm.getDestAddress() + ": " + text);
		return new SubmitSmResult(ids.newMessageId(), new OptionalParameter[0]);
	}

	/** Not supported. */
	public SubmitMultiResult onAcceptSubmitMulti(SubmitMulti sm, SMPPServerSession s)
			throws ProcessRequestException {
		throw unsupported();
	}

	/** Not supported. */
	public QuerySmResult onAcceptQuerySm(QuerySm sm, SMPPServerSession s) throws ProcessRequestException {
		throw unsupported();
	}

	/** Not supported. */
	public void onAcceptReplaceSm(ReplaceSm sm, SMPPServerSession s) throws ProcessRequestException {
		throw unsupported();
	}

	/** Not supported. */
	public void onAcceptCancelSm(CancelSm sm, SMPPServerSession s) throws ProcessRequestException {
		throw unsupported();
	}

	/** Not supported. */
	public BroadcastSmResult onAcceptBroadcastSm(BroadcastSm sm, SMPPServerSession s)
			throws ProcessRequestException {
		throw unsupported();
	}

	/** Not supported. */
	public void onAcceptCancelBroadcastSm(CancelBroadcastSm sm, SMPPServerSession s)
			throws ProcessRequestException {
		throw unsupported();
	}

	/** Not supported. */
	public QueryBroadcastSmResult onAcceptQueryBroadcastSm(QueryBroadcastSm sm, SMPPServerSession s)
			throws ProcessRequestException {
		throw unsupported();
	}

	/** Not supported. */
	public DataSmResult onAcceptDataSm(DataSm sm, Session s) throws ProcessRequestException {
		throw unsupported();
	}

	/** The error for the requests this SMSC doesn't serve. */
	private static ProcessRequestException unsupported() {
		return new ProcessRequestException("Not supported", SMPPConstant.STAT_ESME_RINVCMDID);
	}

	/**
	 * Starts the SMSC: <code>PORT SYSTEM_ID PASSWORD</code>; it runs until killed.
	 */
	public static void main(String[] args) throws Exception {
		if(args.length != 3) {
			System.err.println("Usage: java smsc.Smsc PORT SYSTEM_ID PASSWORD");
			System.exit(2);
		}
		Smsc smsc = new Smsc(Integer.parseInt(args[0]), args[1], args[2], System.out);
		System.out.println("SMSC listening on 127.0.0.1:" + smsc.getPort());
		Thread.sleep(Long.MAX_VALUE);
	}
}
