/*
 * Runs MimeMessageTextExtractor through TextExtractor on mails without a usable text part and
 * checks both fallbacks. With no text part the decoded stream is used; when decoding fails because
 * of an unknown transfer encoding, the raw body is used. Either way the result carries a null MIME
 * type.
 */
package com.zenvoto.ecommon.mail.content;

import static com.zenvoto.ecommon.mail.content.MessageTextUtilTest.mail;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import com.zenvoto.ecommon.text.extract.TextExtractor;

import org.testng.annotations.Test;

public class MimeMessageTextExtractorTest {

    private static MimeText extract(String source) throws Exception {
        // The extractor's result is cast to MimeText so its MIME type can be checked.
        return (MimeText) TextExtractor.getInstance(MimeMessageTextExtractor.class, mail(source)).getText();
    }

    @Test
    public void fallsBackToDecodedStreamWithoutTextPart() throws Exception {
        MimeText text = extract("Subject: bin\nMIME-Version: 1.0\nContent-Type: multipart/mixed; boundary=\"B\"\n\n"
                + "--B\nContent-Type: application/octet-stream\n\nbinary payload\n--B--\n");
        assertNull(text.getMimeType());
        // Only containment is checked, so any other content the decoded stream carries is allowed.
        assertTrue(text.getContent().contains("binary payload"), text.getContent());
    }

    @Test
    public void fallsBackToRawStreamWhenDecodingFails() throws Exception {
        MimeText text = extract("Subject: odd\nContent-Type: text/plain\nContent-Transfer-Encoding: x-unknown\n\n"
                + "raw body\n");
        assertNull(text.getMimeType());
        // The raw body comes back with its trailing newline removed.
        assertEquals(text.getContent(), "raw body");
    }
}
