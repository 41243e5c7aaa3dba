package com.zenvoto.ecommon.mail;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimePart;

/**
 * Helpers for reading, writing and describing JavaMail messages.
 */
public class MessageUtil {

	private MessageUtil() {
	}

	/**
	 * A short identification of a mail for log and exception messages: its Message-ID and subject.
	 * Never throws.
	 */
	public static String toString(Message message) {
		if (message == null) {
			return "null";
		}
		try {
			String[] ids = message.getHeader("Message-ID");
			String id = (ids != null && ids.length > 0) ? ids[0] : "#" + message.getMessageNumber();
			return id + " '" + message.getSubject() + "'";
		}
		catch (Exception e) {
			return "#" + message.getMessageNumber() + " (unreadable: " + e.getMessage() + ")";
		}
	}

	/**
	 * The identification of each mail, as {@link #toString(Message)} gives it.
	 */
	public static String toString(List<Message> messages) {
		if (messages == null) {
			return "null";
		}
		StringBuilder buf = new StringBuilder("[");
		for (Message message : messages) {
			if (buf.length() > 1) {
				buf.append(", ");
			}
			buf.append(toString(message));
		}
		return buf.append("]").toString();
	}

	/**
	 * The part of a mail address after the '@', or null when there is none.
	 */
	public static String getMailDomain(String address) {
		if (address == null) {
			return null;
		}
		int at = address.lastIndexOf('@');
		return (at < 0) ? null : address.substring(at + 1);
	}

	/**
	 * The message in RFC 822 form.
	 */
	public static byte[] toBytes(Message message) throws IOException, MessagingException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		message.writeTo(bos);
		return bos.toByteArray();
	}

	/**
	 * Reads the MIME message stored in the file.
	 */
	public static MimeMessage readMimeMessage(File file) throws IOException, MessagingException {
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			return new MimeMessage(Session.getInstance(new Properties()), in);
		}
		finally {
			in.close();
		}
	}

	/**
	 * The first non-multipart part of the first of the given types that any part of the message
	 * has, searching nested multiparts, or null.
	 */
	public static MimePart getFirstConcretePartOfType(MimeMessage message, String... types)
			throws MessagingException, IOException {
		for (String type : types) {
			MimePart part = findConcretePart(message, type);
			if (part != null) {
				return part;
			}
		}
		return null;
	}

	private static MimePart findConcretePart(Part part, String type) throws MessagingException, IOException {
		if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++) {
				MimePart found = findConcretePart(multipart.getBodyPart(i), type);
				if (found != null) {
					return found;
				}
			}
			return null;
		}
		return (part.isMimeType(type) && part instanceof MimePart) ? (MimePart) part : null;
	}
}
