/*
 * Builds a mail through JMailFactory's chained setters and serialises it to bytes. It then parses
 * those bytes back with a plain session and checks that the recipients, reply-to, subject, text
 * part and attachment all survived the round trip.
 */
package com.zenvoto.ecommon.mail;

import static org.testng.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import org.apache.commons.io.IOUtils;
import org.testng.annotations.Test;

public class JMailFactoryTest {

    @Test
    public void composesMailReadableFromItsBytes() throws Exception {
        Properties props = new Properties();
        // The text part's charset is checked against this setting below, and the non-ASCII subject
        // and body must come back unchanged.
        props.setProperty("mail.encoding", "UTF-8");
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // The attachment bytes include 0 and 255, so they must survive as raw bytes rather than
        // being altered as text.
        data.write(new byte[] { 0, 1, 2, (byte) 255 });

        // One comma-separated string with two addresses must become two TO recipients, in the
        // order given.
        byte[] bytes = JMailFactory.getInstance(props).addTOs("ann@example.org, bob@example.org")
                .addCC("cid@example.org").setReplyTos("re@example.org").setFrom("me@example.org")
                .setSubject("Grüße €").setText("Schöne Grüße").addAttachment(data, "data.bin")
                .getMessageBytes();

        // A session with empty properties reads the bytes, so everything checked below comes from
        // the serialised form alone.
        MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(bytes));
        Address[] to = mail.getRecipients(Message.RecipientType.TO);
        assertEquals(to.length, 2);
        assertEquals(to[0].toString(), "ann@example.org");
        assertEquals(to[1].toString(), "bob@example.org");
        assertEquals(mail.getRecipients(Message.RecipientType.CC)[0].toString(), "cid@example.org");
        assertEquals(mail.getReplyTo()[0].toString(), "re@example.org");
        assertEquals(mail.getSubject(), "Grüße €");
        Multipart parts = (Multipart) mail.getContent();
        // The mail must be multipart with exactly two parts: the text first, then the attachment.
        assertEquals(parts.getCount(), 2);
        MimeBodyPart text = (MimeBodyPart) parts.getBodyPart(0);
        assertEquals(text.getContent(), "Schöne Grüße");
        // Lowercasing and removing spaces compares only the type and charset, not how the header
        // happens to be formatted.
        assertEquals(text.getContentType().toLowerCase().replace(" ", ""), "text/plain;charset=utf-8");
        MimeBodyPart attachment = (MimeBodyPart) parts.getBodyPart(1);
        assertEquals(attachment.getFileName(), "data.bin");
        assertEquals(IOUtils.toByteArray(attachment.getInputStream()), data.toByteArray());
    }
}
