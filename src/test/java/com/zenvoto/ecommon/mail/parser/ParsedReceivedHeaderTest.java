/*
 * Checks ParsedReceivedHeader.parseReceivedHeader on single Received header values. The value must
 * start with a from clause, and a bracketed IP stands in for a missing sender name. The receiver
 * name is lowercased, and a date that cannot be parsed becomes the current time.
 * ReceivedHeaderParserData must parse English day and month names whatever the default locale is.
 */
package com.zenvoto.ecommon.mail.parser;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import java.util.Date;
import java.util.Locale;

import org.testng.annotations.Test;

public class ParsedReceivedHeaderTest {

    @Test
    public void rejectsHeaderWithoutLeadingFrom() {
        // A from clause later in the value does not count; only a leading one is accepted.
        expectThrows(MailParseException.class,
                () -> ParsedReceivedHeader.parseReceivedHeader("by mx.example.org from mail.example.net [203.0.113.5]"));
        expectThrows(MailParseException.class,
                () -> ParsedReceivedHeader.parseReceivedHeader("by mx.example.org with esmtp"));
    }

    @Test
    public void usesIpAsHostNameWithoutDomain() throws Exception {
        ParsedReceivedHeader hdr = ParsedReceivedHeader
                .parseReceivedHeader("from [203.0.113.5] by MX.Example.org; Tue, 15 Dec 2026 10:00:00 +0000");
        // With only a bracketed literal after from, the IP is used as the host name as well.
        assertEquals(hdr.getSenderHostName(), "203.0.113.5");
        assertEquals(hdr.getSenderIPAddress(), "203.0.113.5");
        assertEquals(hdr.getReceiverHostName(), "mx.example.org");
        // The expected Date is the epoch milliseconds that the header's timestamp must parse to.
        assertEquals(hdr.getDateReceived(), new Date(1797328800000L));
    }

    @Test
    public void parserDataReadsEnglishDateUnderOtherLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // German day and month abbreviations differ from the English ones, so a parser that used
        // the default locale would fail here.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(new ReceivedHeaderParserData().parseDate("Tue, 15 Dec 2026 10:00:00 +0000"),
                    new Date(1797328800000L));
        }
        finally {
            // Restored in finally so other tests keep the original default locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void unparsableDateDefaultsToNow() throws Exception {
        // The time is taken before parsing, so a fallback to the current time must be at or after
        // it.
        long before = System.currentTimeMillis();
        ParsedReceivedHeader hdr = ParsedReceivedHeader
                .parseReceivedHeader("from mail.example.net ([203.0.113.5]) by mx.example.org; no date here");
        assertTrue(hdr.getDateReceived().getTime() >= before);
        assertEquals(hdr.getSenderHostName(), "mail.example.net");
        // The IP is found even when its brackets sit inside parentheses.
        assertEquals(hdr.getSenderIPAddress(), "203.0.113.5");
    }
}
