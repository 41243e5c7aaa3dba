package com.zenvoto.ecommon.mail;

import com.zenvoto.ecommon.functor.Closure;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Convenience mail-facade creating e-mails.
 * 
 */
public class JMailFactory {
	
    /**
     * returns a simple JMailFactory, without storage facade view.
     * @param props
     * @return
     * @throws MessagingException
     */
    public static JMailFactory getInstance(Properties props) throws MessagingException {
    	// This always returns a new factory with a fresh, empty message.
    	return new JMailFactory(props);
    
    }
	
    /**
	 * splits the passed in addresses (separated by ',') and executes the
	 * closure for each of them.
	 * @param addresses
	 * @param closure
	 * @throws RuntimeException wrapping any exception thrown by the closure.
	 */
	protected static void splitAddressesAndPerform(String addresses, Closure<String> closure) {
	
		// A null argument throws NullPointerException. String.split drops trailing empty parts, so
		// "a@x," yields one address, but "a@x,,b@y" passes an empty string.
		for (String address : addresses.split(",")) {
			
			// replace spaces in emails
			//
			address=address.replaceAll(" ", "");
			
			try {
				closure.execute(address);
			} catch (Exception ex) {
				// The first failure stops the loop, and addresses handled before it stay applied.
				// An invalid address reaches callers as RuntimeException with the AddressException
				// as cause.
				throw new RuntimeException(ex.getMessage(),ex);
			}
		}
	}


	protected Session session;
	
    /**
     * the message to create
     */
    protected MimeMessage message;

    /**
     * the main part of the multi-part content.
     */
    protected Multipart mainPart;
    
    /**
     * the text-part of the multi-part content.
     */
    protected MimeBodyPart textPart;

	    
    /**
     * creates a mail factory with default settings which can create a e-mail.
     * @param settings
     * @throws MessagingException
     */
    public JMailFactory(Properties settings) throws MessagingException, IllegalArgumentException {
    	if(settings==null) { 
    		throw new IllegalArgumentException("Cannot create mail factory without settings (null)!");    		
    	}
    	// The session and its properties decide the encoding used by setSubject and setText.
    	session = JMailSessionFactory.getInstance(settings);
    	init();    	
    }

    /**
     * initializes a mail factory with the system-properties as default settings.
     * @throws MessagingException
     */
    public JMailFactory() throws MessagingException {
    	// System properties are read at construction, so later changes to them have no effect on
    	// this factory.
    	this(System.getProperties());
    }
    
    /**
     * creates a mail factory using the passed in session. 
     * @param session
     * @throws MessagingException
     */
    public JMailFactory(Session session) throws MessagingException, IllegalArgumentException {
        if(session==null) { 
        	throw new IllegalArgumentException("Cannot create mail factory with a null session!");
        }
        this.session = session;
        init();
    }

    /**
     * initialize mail with default settings.
     * @throws javax.mail.MessagingException 
     */
    protected void init() throws MessagingException {
        // The multipart is the message content from the start. Text and attachments are appended
        // as body parts in call order.
        this.message = new MimeMessage(session);
        this.mainPart = new MimeMultipart();
        this.message.setContent(mainPart);
    }
    
    /**
     * returns the mail.
     * @return
     * @throws javax.mail.internet.AddressException
     */
    public Message getMessage() throws IllegalArgumentException, AddressException, MessagingException {
		// This is the live message, not a copy, so later factory calls still change it.
		return message;    	
    }
    
    /**
     * Returns e-mail as bytes ready to write to a stream
     * 
     * @return
     * @throws AddressException
     * @throws IOException
     * @throws MessagingException
     */
    public byte[] getMessageBytes() throws AddressException, IllegalArgumentException, IOException, MessagingException {
		return MessageUtil.toBytes(getMessage());
    }
    
    /**
     * adds a single recipient to the mail.
     * @param to
     * @return 
     * @throws javax.mail.internet.AddressException 
     * @throws javax.mail.MessagingException 
     */
    public JMailFactory addTO(String to) throws AddressException, MessagingException {
    	
    	// Recipients accumulate, and calling this twice with one address adds it twice.
    	message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
    	return this;
    }

    /**
     * takes the passed in emails (separated by ',') and adds them as recipients to
     * the message.
     * @param to
     * @return 
     * @throws AddressException if an invalid address is passed in.
     */
    public JMailFactory addTOs(String to) throws AddressException, MessagingException {
    
    	// Addresses before an invalid one remain added to the message.
    	splitAddressesAndPerform(to, new Closure<String>() {
			public void execute(String to) throws AddressException, MessagingException {
				addTO(to);
			}
		});
    	return this;
    }

    /**
     * adds a single cc-recipient to the mail.
     * @param cc
     * @return 
     * @throws javax.mail.internet.AddressException 
     * @throws javax.mail.MessagingException 
     */
    public JMailFactory addCC(String cc) throws AddressException, MessagingException{
    	
    	message.addRecipient(Message.RecipientType.CC, new InternetAddress(cc));
    	return this;
    }

    /**
     * takes the passed in emails (separated by ',') and adds them as recipients to
     * the message.
     * @param cc
     * @return 
     * @throws AddressException if an invalid address is passed in.
     */
    public JMailFactory addCCs(String cc) throws AddressException, MessagingException {
    	
		splitAddressesAndPerform(cc, new Closure<String>() {
			public void execute(String cc) throws AddressException, MessagingException {
				addCC(cc);
			}
		});
		return this;
	}
    
    /**
     * adds a single bcc-recipient to the mail.
     * @param bcc
     * @return 
     * @throws javax.mail.internet.AddressException 
     * @throws javax.mail.MessagingException 
     */
    public JMailFactory addBCC(String bcc) throws AddressException, MessagingException {
    	
    	message.addRecipient(Message.RecipientType.BCC, new InternetAddress(bcc));
    	return this;
    }

    /**
     * takes the passed in emails (separated by ',') and adds them as recipients to
     * the message.
     * @param bcc
     * @return 
     * @throws AddressException if an invalid address is passed in.
     */
    public JMailFactory addBCCs(String bcc) throws AddressException, MessagingException {
    	
		splitAddressesAndPerform(bcc, new Closure<String>() {
			public void execute(String bcc) throws AddressException, MessagingException {
				addBCC(bcc);
			}
		});
		return this;
	}    
    
    /**
     * sets the passed in emails (separated by ',') as reply-to addresses of the mail.
     * @param replyTos
     * @return 
     * @throws javax.mail.internet.AddressException 
     * @throws javax.mail.MessagingException 
     */
    public JMailFactory setReplyTos(String replyTos) throws AddressException, MessagingException {

		final List<Address> addresses = new LinkedList<Address>();		
		// The full list is built before setReplyTo, so a bad address leaves the existing reply-to
		// unchanged.
		splitAddressesAndPerform(replyTos, new Closure<String>() {
			public void execute(String replyTo) throws Exception {
				addresses.add(new InternetAddress(replyTo));	
			}
		});
		// This replaces earlier reply-to addresses instead of adding to them.
		message.setReplyTo(addresses.toArray(new Address[addresses.size()]));
    	return this;
    }
    
    public JMailFactory setReplyTos(Address[] replyTos) throws MessagingException {
    	message.setReplyTo(replyTos);
    	return this;
    }
    
    /**
     * sets the sender of the mail.
     * @param from
     * @return 
     * @throws javax.mail.internet.AddressException 
     * @throws javax.mail.MessagingException 
     */
    public JMailFactory setFrom(String from) throws AddressException, MessagingException {
    	message.setFrom(new InternetAddress(from));
    	return this;
    }

    public JMailFactory setFrom(Address from) throws MessagingException {
    	message.setFrom(from);
    	return this;
    }

    /**
     * returns true when message has a valid from-set.
     * @return
     * @throws javax.mail.internet.AddressException
     * @throws IllegalArgumentException 
     * @throws javax.mail.MessagingException 
     */
    public boolean hasFrom() throws AddressException, IllegalArgumentException, MessagingException {
    	return (message.getFrom() != null && message.getFrom().length > 0);
    }
    
    /**
     * sets the subject of the mail to the passed in subject.
     * @param subject 
     * @return 
     * @throws javax.mail.MessagingException 
     */
    public JMailFactory setSubject(String subject) throws MessagingException {
    	// Without the "mail.encoding" session property, JavaMail's default charset handling
    	// applies.
    	if (isMailEncodingSet()) {
    		message.setSubject(subject, getMailEncoding());
    	} else {
        	message.setSubject(subject);    		
    	}
        return this;
    }
    
    /**
     * sets the content of the text-part of the message.
     * @param text 
     * @return 
     * @throws javax.mail.MessagingException 
     */
    public JMailFactory setText(String text) throws MessagingException {
    	// The text part is created once, where setText is first called. If an attachment was added
    	// earlier, the text follows it, and later calls overwrite the text.
    	if (textPart == null) {
        	textPart = new MimeBodyPart();
        	mainPart.addBodyPart(textPart);    		
    	}
    	if (isMailEncodingSet()) {
    		textPart.setText(text, getMailEncoding());
    	} else {
        	textPart.setText(text);    		
    	}
        return this;
    }
    
    public boolean hasText() { 
    	return textPart != null;
    }

    /**
     * adds the passed in file as an attachement to the e-mail.
     * @param file
     * @throws MessagingException 
     * @throws FileNotFoundException 
     */
    public JMailFactory addAttachment(File file) throws MessagingException, FileNotFoundException {
        MimeBodyPart bp = new MimeBodyPart();
        // FileDataSource reads the file when the message is written, so the file must still exist
        // then.
        bp.setDataHandler(new DataHandler(new FileDataSource(file)));
        bp.setFileName(file.getName());
        mainPart.addBodyPart(bp);
        return this;
    }
    
    /**
     * adds the content of the passed in stream as an attachement to the e-mail.
     * @param bos
     * @param fileName name of the attachment, "tmp" when null or empty
     * @throws MessagingException 
     */
    public JMailFactory addAttachment(ByteArrayOutputStream bos, String fileName) throws MessagingException {
        MimeBodyPart bp = new MimeBodyPart();
        // TODO : empty content-type?
        bp.setDataHandler(new DataHandler(new ByteArrayDataSource(bos.toByteArray(),"application/octet-stream")));
        // A null or empty name falls back to "tmp".
        if (fileName == null || "".equals(fileName)) {
        	fileName = "tmp";
        }
        bp.setFileName(fileName);
        mainPart.addBodyPart(bp);
        return this;
    }
    
    public Address[] getFrom() throws MessagingException {
    	return message.getFrom();
    }
    
    public Address[] getRecipients(Message.RecipientType rp) throws MessagingException {
    	return message.getRecipients(rp);
    }

    public Address[] getReplyTo() throws MessagingException {
    	return message.getReplyTo();
    }
    
    protected String getMailEncoding() {
    	// This is read from the session, not from the Properties passed to the constructor later.
    	return session.getProperty("mail.encoding");    		
    }
    
    protected boolean isMailEncodingSet() {
    	return getMailEncoding() != null;
    }
}
