package com.zenvoto.ecommon.mail.storage;

import com.zenvoto.ecommon.exceptions.handling.ExceptionHandler;
import com.zenvoto.ecommon.exceptions.handling.ExceptionHandling;
import com.zenvoto.ecommon.exceptions.handling.ExceptionHandlingFactory;
import com.zenvoto.ecommon.exceptions.handling.ExceptionScenario;
import com.zenvoto.ecommon.exceptions.handling.InternalExceptionHandlerPool;
import com.zenvoto.ecommon.mail.JMailProperties;
import com.zenvoto.ecommon.mail.MessageUtil;
import com.zenvoto.ecommon.util.Assertions;
import com.zenvoto.ecommon.util.ToStringBuilder;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.MethodNotSupportedException;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Maps a JavaMail {@link Folder} to the JMail {@link MailFolderFacade} interface.
 *
 * <p>This class is not Thread-safe.</p>
 *
 * @see	Folder
 * @see	Message
 * @see	Message#equals(Object)
 */

public class JMailFolder implements MailFolderFacade, ExceptionHandling {
	/**
	 * If a property indicates a protocol, and if that protocol matches this
	 * regular expression, then
	 * <ul>
	 * 		<li><code>{@link JMailFolder#expunge()}</code> returns an 
	 * 			<b>empty</b> {@link Collection} but never thrown a {@link MethodNotSupportedException},</li>
	 * 		<li><code>{@link MailFolderFacade#supportsExpunge()}</code> returns <code>false</code>.</li>
	  * </ul>
	  * This regexp string is used for the most simple mail protocol like <tt>pop</tt>, that
	 * do not support <b>expunge()</b> of messages.
	 */
	public static final String PROTOCOL_WITHOUT_EXPUNGE_REGEX = "(pop.*)";
	
	/**
	 * Used by init() as the expunge error tolerance written into the properties.
	 */
	protected static final int MAX_ERR_CNT = 5;

	/**
	 * Creates a new instance with default {@link JMailProperties}
	 * 
	 * <p>You have to close the instance after use. See {@link #close()}.</p>
	 * 
	 * @param 	folder	not null
	 * @return
	 * @see		JMailFolder#close()
	 */
	public static JMailFolder getInstance(Folder folder) {
		return getInstance(folder, JMailProperties.getInstance());
	}
	
	/**
	 * Creates a new instance
	 * 
	 * <p>You have to close the instance after use. See {@link #close()}.</p>
	 * 
	 * @param 	folder	not null
	 * @return
	 * @see		JMailFolder#close()
	 */
	public static JMailFolder getInstance(Folder folder, Properties props) {
		// A configured subclass must declare a public (Folder, Properties) constructor, because
		// getConstructor finds only public ones. If it fails, the error is logged and the plain
		// JMailFolder is used, unless errors are not handled silently, in which case it throws.
		JMailFolder jmf = null;
		JMailProperties mProps = JMailProperties.getInstance(props);
		Class<? extends JMailFolder> clazz = mProps.getJMailFolderImpl();
		if (clazz != null) {
			try {
				Constructor<? extends JMailFolder> constr = clazz.getConstructor(new Class<?>[] {Folder.class, Properties.class});
				jmf = constr.newInstance(folder, props);
			} catch (Exception e) {
				String msg = "cannot instantiate JMailFolder of class "
					+ clazz.getName() + ": " + e.getMessage();
				log.warn(msg, e);
				if (!mProps.handleErrorsSilently()) {
					throw new MailFolderException(msg, e);
				}
			}
		}
		
		if (jmf == null) {
			jmf = new JMailFolder(folder, props);
		}
		return jmf;
	}
	
	protected static ExceptionHandlingFactory<MessagingException, MailStorageException> scenarioFactory;
	
	static {
		scenarioFactory = ExceptionHandlingFactory.getInstance(MessagingException.class, MailStorageException.class);
	}
	
	/** An {@linkplain ExceptionScenario} for {@link MessagingException} and {@link MailStorageException}*/
	public static ExceptionScenario<MessagingException, MailStorageException> EXCEPTION_SCENARIO_FOLDER = scenarioFactory.getScenarioInstance("folder");
	/** An {@linkplain ExceptionScenario} for {@link MessagingException} and {@link MailStorageException}*/
	public static ExceptionScenario<MessagingException, MailStorageException> EXCEPTION_SCENARIO_HAS_NEXT = scenarioFactory.getScenarioInstance("hasNext");
	/** An {@linkplain ExceptionScenario} for {@link MessagingException} and {@link MailStorageException}*/
	public static ExceptionScenario<MessagingException, MailStorageException> EXCEPTION_SCENARIO_REMOVE = scenarioFactory.getScenarioInstance("remove");
	/** An {@linkplain ExceptionScenario} for {@link MessagingException} and {@link MailStorageException}*/
	public static ExceptionScenario<MessagingException, MailStorageException> EXCEPTION_SCENARIO_REMOVE_EXPUNGE = scenarioFactory.getScenarioInstance("remove.expunge");
	/** An {@linkplain ExceptionScenario} for {@link MessagingException} and {@link MailStorageException}*/
	public static ExceptionScenario<MessagingException, MailStorageException> EXCEPTION_SCENARIO_MESSAGES = scenarioFactory.getScenarioInstance("messages");
	/** An {@linkplain ExceptionScenario} for {@link MessagingException} and {@link MailStorageException}*/
	public static ExceptionScenario<MessagingException, MailStorageException> EXCEPTION_SCENARIO_MESSAGES_COUNT = scenarioFactory.getScenarioInstance("messages.count");

	private static final Log log = LogFactory.getLog(JMailFolder.class);
	
	
	protected ExceptionHandling exceptionHandling;
	
	protected JMailProperties props;
	
	protected Folder folder;
	protected Object msgesMonitor;
	protected List<Message> msges; // lazy initialization

	protected List<Message> expungees;
	
	protected Message currMsg;
	protected int currMsgIndex;
	
	/** Do all mail backends supports {@link #expunge()}?*/
	protected boolean supportsExpunge;

	protected JMailFolder(Folder folder) {
		this.folder = folder; // open()ed in getFolder()
		this.props = JMailProperties.getInstance();
		this.msgesMonitor = new Object();
		this.expungees = new LinkedList<Message>();
		this.currMsgIndex = -1;

		// Building an instance opens the folder via getFolder() in init(), so a missing folder
		// already fails here.
		init();
	}
	
	protected JMailFolder(Folder folder, Properties props) {
		this(folder);
		this.props = JMailProperties.getInstance(props);
		
		// init() runs a second time so the handler pool, the expunge support flag and the
		// tolerance are rebuilt against the caller's properties. The run from this(folder) used
		// the defaults, and its handler and error count are dropped.
		init();
	}

	protected void init() {
		this.exceptionHandling = new InternalExceptionHandlerPool(this);
		this.registerExceptionHandler(EXCEPTION_SCENARIO_REMOVE_EXPUNGE,
				new ExceptionHandler<MessagingException, MailStorageException>() {
			protected int errorCnt;
			{
				this.errorCnt = 0;
			}

			// The count belongs to this handler instance and is only reset when init() registers a
			// new one. A MethodNotSupportedException, or more errors than the tolerance, turns
			// expunge off for good.
			public void handleException(MessagingException me) throws MailStorageException {
				this.errorCnt++;
				String msg = "cannot expunge " + MessageUtil.toString(expungees) +
						" from folder " + JMailFolder.this + ": " + me.getMessage();
				log.warn(msg, me);
				
				if ((me instanceof MethodNotSupportedException) ||
						(errorCnt > props.getMailStorageErrorTolerance())) {
					log.warn("considering " + folder + " to not "
							+ "support expunge() after " + errorCnt + " errors!");
					supportsExpunge = false;
				}
				
				// Any other error is always rethrown. A MethodNotSupportedException is rethrown
				// only when errors are not handled silently.
				if (!(me instanceof MethodNotSupportedException)) {
					throw new MailStorageException(msg, me);
				}
				
				if (!props.handleErrorsSilently()) {
					throw new MailFolderException(msg, me);
				}
			}
		});
		
		String protocol = this.getFolder().getStore().getURLName().getProtocol();
		// The match covers the whole protocol, ignoring case: "pop3" and "POP3S" disable expunge,
		// while "imap" keeps it. A null protocol also disables it.
		Pattern p = Pattern.compile(PROTOCOL_WITHOUT_EXPUNGE_REGEX, Pattern.CASE_INSENSITIVE);
		// do we support expunge() at all?
		this.supportsExpunge = protocol != null && !p.matcher(protocol).matches();
		this.props.setMailStorageExpungeErrorTolerance(MAX_ERR_CNT);
	}
	
	public Folder getFolder() throws MailStorageException {
		if (!folder.isOpen()) {
			// Opens READ_WRITE because setting the DELETED flag and expunging need write access.
			// The log shows the cursor position, e.g. "0/12" before the first next().
			new JavaMailCallable<Void>(this.getExceptionHandler(EXCEPTION_SCENARIO_FOLDER)) {
				public Void execute() throws MessagingException {
					if (!folder.exists()) {
						throw new MailFolderException("folder " + folder + " does not exists!");
					}
					if (!folder.isOpen()) {
						folder.open(Folder.READ_WRITE);
					}
					log.debug("opened mail folder " + folder + " at " + (currMsgIndex + 1) +
							"/" + folder.getMessageCount());
					return null;
				}
			}.call();
		}
		Assertions.assertTrue(folder.isOpen());
		return folder;
	}

	protected List<Message> getMessages() {
		synchronized (msgesMonitor) {
			// This is a snapshot taken once. The field is set before loading, so if the handler
			// swallows an error the partial or empty list stays until reset().
			if (msges == null) {
				this.msges = new LinkedList<Message>();
				new JavaMailCallable<List<Message>>(this.getExceptionHandler(EXCEPTION_SCENARIO_MESSAGES)) {
					public List<Message> execute() throws MessagingException {
						for (Message msg : getFolder().getMessages()) {
							msges.add(msg);
						}
						return null;
					}
				}.call();
			}
		}
		
		return msges;
	}
	
	public Message getMessage(int index) throws MailStorageException {
		synchronized (msgesMonitor) {
			// size() may trigger the lazy load of the snapshot.
			if ((index < 0) || (index >= this.size())) {
				throw new IndexOutOfBoundsException(
						"invalid index " + index + " to access messages in " +  this);
			}
			final Message msg = getMessages().get(index); // may throw MailStorageException...
			// A message already expunged on the server is dropped from the snapshot without
			// another expunge. Retrying the same index then returns the message that shifted into
			// its place. The recursion depth is the number of consecutive expunged messages, and
			// the bounds check ends it at the tail.
			if (!msg.isExpunged()) {
				// postcondition: (msges.get(index) == msgLocal &&
				//				   msg.isExpunged() == msgLocal.isExpunged() == false
				return msg;
			} else {
				remove(index, false); // expunge immediately would(?) result
								 // recursive call to getMessage()
				return getMessage(index);
			}
		}
	}
	
	protected Message getCurrMsg() {
		synchronized (msgesMonitor) {
			currMsg = getMessage(currMsgIndex);
			return currMsg;
		}
	}
	
	/**
	 * reset() first discards the snapshot, the pending expungees and the cursor, so the instance
	 * reloads from the folder if used again.
	 */
	public void close() throws MailStorageException {
		reset();
		if (folder.isOpen()) {
			try {
				log.debug("closing mail folder " + folder + " at " + (currMsgIndex + 1));
				// Closing with true expunges every message flagged DELETED, including removals
				// that were not expunged immediately.
				folder.close(true); // expunge!!!!!!!!!!!!!!!!
			} catch (MessagingException e) {
				log.warn("could not close mail folder " + folder.getName());
			}
		}
		
		// A folder that stays open is only reported by an exception when errors are not handled
		// silently.
		if (folder != null && folder.isOpen()) {
			String msg = "mail folder " + folder.getName()
					+ " is still opened after closing attempt";
			log.warn(msg);
			if (!props.handleErrorsSilently()) {
				throw new MailStorageException(msg);
			}
		}
	}
	
	protected void reset() {
		currMsg = null;
		msges = null;
		expungees.clear();
		resetIndex();
	}

	/**
	 * Every iterator shares this single cursor.
	 */
	public Iterator<Message> iterator() {
		// not thread safe
		return this;
	}
	
	public boolean hasNext() throws MailStorageException {
		return (currMsgIndex+1) < this.size();
	}

	public Message next() throws MailStorageException {
		if (!hasNext()) {
			throw new NoSuchElementException("there's not next element in " + this); 
		}
		
		incrIndex();
		return getCurrMsg();
	}

	public void remove() throws MailStorageException {
		final String errMsg = "cannot remove mail from folder "
			+ getFolder() + " -- there is no current mail!";
		
		// remove() needs a preceding next() whose message is still at the cursor position.
		if (currMsg == null) {
			throw new IllegalStateException(errMsg);
		} else if (currMsgIndex != getMessages().indexOf(currMsg)) {
			throw new IllegalStateException(errMsg);
		}
		
		remove(currMsgIndex, props.getMailStorageExpungeImmediately());
		// Stepping back keeps the next next() on the message that shifted down. For example,
		// removing at index 2 of 5 leaves 4 messages with the cursor at 1, so next() returns the
		// former index 3.
		decrIndex();
	}
	
	protected void remove(int index, boolean expunge) throws MailStorageException {
		final Message msg = getMessages().get(index);
		int oldSize = this.size();
		Assertions.assertNotNull(msg);
		Assertions.assertTrue(index == getMessages().indexOf(msg));
		// The local list shrinks first, so size drops by exactly one whatever the server does.
		// That is what the closing assertion checks.
		expungees.add(msg);
		getMessages().remove(index);
		
		if (!msg.isExpunged()) {
			// do we still have something to delete?
			// work around: {@link JavaMailCallable}
			new JavaMailCallable<Void>(this.getExceptionHandler(EXCEPTION_SCENARIO_REMOVE)) {
				public Void execute() throws MessagingException {
					msg.setFlag(Flags.Flag.DELETED, true);
					if (log.isDebugEnabled()) {
						log.debug(
							"marked mail as deleted in folder " +
								getFolder() + ": " + MessageUtil.toString(msg));
					}
					return null;
				}
			}.call();

			// Expunge happens only when requested and still supported. Otherwise the DELETED flag
			// waits for close(true).
			if (expunge && supportsExpunge) {
				// TODO pass only those messages, that we know to have been deleted?
				// do we miss some messages here?
				
				/* alert: would result unpredictable states if somebody
				 * from outside changed the folder!
				 */
				expunge();
			}
		}
		
		Assertions.assertTrue(this.size() == (oldSize - 1));
	}
	
	/**
	 * The returned {@link Collection} cannot be modified!
	 */
	protected List<Message> expunge() throws MailFolderException {
		// work around: {@link JavaMailCallable}
		List<Message> expungeds = new JavaMailCallable<List<Message>>(this.getExceptionHandler(EXCEPTION_SCENARIO_REMOVE_EXPUNGE)) {
			public List<Message> execute() throws MessagingException {
				if (supportsExpunge) {
					return Arrays.asList(getFolder().expunge());
				} else {
					return Collections.emptyList();
				}
			}
		}.call();
		
		// A null result means the handler swallowed the failure, and it is treated as nothing
		// expunged.
		if (expungeds == null) {
			expungeds = Collections.emptyList();
		}
		
		// Only messages the server reports as expunged leave the pending list.
		this.expungees.removeAll(expungeds);
		
		if (log.isDebugEnabled()) {
			log.debug(this + ": expunged " + MessageUtil.toString(expungeds));
		}
		return expungeds;
	}
	
	public Message current() {
		return currMsg;
	}

	public int size() throws MailStorageException {
		return getMessages().size();
	}
	
	protected void resetIndex() {
		currMsgIndex = -1; // nothing accessed till now	
	}

	protected void incrIndex() {
		currMsgIndex++;
		// The cursor may equal size; getMessage() then rejects it.
		Assertions.assertTrue(currMsgIndex <= this.size());
	}

	protected void decrIndex() {
		currMsgIndex--;
		Assertions.assertTrue(currMsgIndex >= -1);
	}

	/** Does this mail backend supports {@linkplain #expunge()}?
	 * @return
	 * 
	 * @see	#PROTOCOL_WITHOUT_EXPUNGE_REGEX
	 */
	public boolean supportsExpunge() {
		return supportsExpunge;
	}
	
	/* ***********************************************************************************
	 * ExceptionHandling Section
	 */
	
	
	public <E extends Exception, T extends Exception> ExceptionHandler<E, T>
			getExceptionHandler(ExceptionScenario<E, T> scenario) {
		return this.exceptionHandling.getExceptionHandler(scenario);
	}

	
	public <E extends Exception, T extends Exception> void registerExceptionHandler(
			ExceptionScenario<E, T> scenario, ExceptionHandler<E, T> handler) {
		this.exceptionHandling.registerExceptionHandler(scenario, handler);
	}

	public <E extends Exception, T extends Exception> void unregisterExceptionHandler(
			ExceptionScenario<E, T> scenario) {
		this.exceptionHandling.unregisterExceptionHandler(scenario);
	}

	public Map<ExceptionScenario<?, ?>, ExceptionHandler<?, ?>> getExceptionHandlers() {
		return this.exceptionHandling.getExceptionHandlers();
	}

	public ExceptionHandling unionExceptionHandling(
			ExceptionHandling handling) {
		
		this.exceptionHandling.unionExceptionHandling(handling);
		return this;
	}
	
	public ExceptionHandling useExceptionHandling(
			ExceptionHandling handling) {
		this.exceptionHandling.useExceptionHandling(handling);
		return this;
	}

	/* ***********************************************************************************
	 * Object Section
	 */
	
	
	@Override
	public boolean equals(Object that) {
		if (this == that) {
			return true;
		} else if (that == null) {
			return false;
		} else if (! this.getClass().equals(that.getClass())) {
			return false;
		}
		
		// Equality depends on the folder and properties only, not on the cursor or snapshot.
		// Because the classes must match exactly, a subclass never equals a base instance.
		JMailFolder thatFolder = (JMailFolder) that;
		return new EqualsBuilder()
				.append(this.folder, thatFolder.folder)
				.append(this.props, thatFolder.props)
				.isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(547, 23)
				.append(this.folder)
				.append(this.props)
				.toHashCode();
	}

	@Override
	public String toString() {
		return ToStringBuilder
				.getDefaultInstance(this)
				.append(this.folder)
				.toString();
	}
}
