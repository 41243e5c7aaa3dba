/*
 * Parses raw mail sources into MimeMessages and checks MessageTextUtil. It covers which part of a
 * multipart alternative mail counts as the textual content, and how mails compare exactly and
 * fuzzily by body text. mail() is package-visible so other tests here reuse it.
 */
package com.zenvoto.ecommon.mail.content;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNotEquals;
import static org.testng.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.testng.annotations.Test;

public class MessageTextUtilTest {

    /**
     * The source is encoded as US-ASCII, so callers must pass ASCII-only mail sources.
     */
    static MimeMessage mail(String source) throws Exception {
        return new MimeMessage(Session.getInstance(new Properties()),
                new ByteArrayInputStream(source.getBytes(StandardCharsets.US_ASCII)));
    }

    /**
     * A two-part alternative mail with boundary B: a plain part first, then an HTML part.
     */
    private static final String ALTERNATIVE = "Subject: alt\nMIME-Version: 1.0\n"
            + "Content-Type: multipart/alternative; boundary=\"B\"\n\n--B\nContent-Type: text/plain\n\n"
            + "plain version\n--B\nContent-Type: text/html\n\n<p>html version</p>\n--B--\n";

    @Test
    public void getTextualContentPrefersHtmlPart() throws Exception {
        // The HTML part wins even though the plain part comes first in the mail.
        assertEquals(MessageTextUtil.getTextualContent(mail(ALTERNATIVE)), "<p>html version</p>");
    }

    @Test
    public void comparesMailsByText() throws Exception {
        MimeMessage a = mail("Subject: a\n\nthe quick brown fox jumps over the lazy dog\n");
        MimeMessage b = mail("Subject: b\n\nlorem ipsum dolor sit amet consectetur adipiscing\n");

        // The bodies are identical but the subjects differ, and the result is still 0, so the
        // comparison ignores the Subject header.
        assertEquals(MessageTextUtil.compareMails(a, mail("Subject: c\n\nthe quick brown fox jumps over the lazy dog\n")), 0);
        assertTrue(MessageTextUtil.compareMails(a, b) > 0);
        // Swapping the arguments must flip the sign.
        assertTrue(MessageTextUtil.compareMails(b, a) < 0);

        float self = MessageTextUtil.fuzzyCompareMails(a, a);
        assertEquals(self, 1f, 0.001f);
        // Different bodies must score away from the self-score of 1.
        assertNotEquals(MessageTextUtil.fuzzyCompareMails(a, b), self, 0.001f);
    }
}
