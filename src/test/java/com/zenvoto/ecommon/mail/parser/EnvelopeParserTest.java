/*
 * Builds mails from header strings and checks what EnvelopeParser reads from them. It covers the
 * Return-Path and its domain, the From address, and the sending host and IP taken from Received
 * headers, skipping hops between internal relays. Every mail built by parser() gets a bare From
 * local part, which comes back with a localhost domain.
 */
package com.zenvoto.ecommon.mail.parser;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.expectThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.testng.annotations.Test;

public class EnvelopeParserTest {

    /**
     * This hop's relay has an address in a private range. Placed first in the headers, it is the
     * topmost Received header.
     */
    private static final String INTERNAL = "Received: from relay.example.org (relay.example.org [10.1.2.3]) "
            + "by gw.example.org; Tue, 15 Dec 2026 10:00:05 +0000\n";

    private static EnvelopeParser parser(String headers) throws Exception {
        // The given headers go before a fixed From line and a blank line, so the body always
        // follows the headers.
        return new EnvelopeParser(new MimeMessage(Session.getInstance(new Properties()),
                new ByteArrayInputStream((headers + "From: postmaster\n\nbody\n").getBytes(StandardCharsets.US_ASCII))));
    }

    @Test
    public void readsEnvelopeSkippingInternalRelays() throws Exception {
        EnvelopeParser parser = parser("Return-Path: <bounce@lists.example.org>\n" + INTERNAL
                + "Received: from mail.example.net (mail.example.net [203.0.113.5]) by mx.example.org; "
                + "Tue, 15 Dec 2026 10:00:00 +0000\n");
        assertEquals(parser.getReturnPath(), "bounce@lists.example.org");
        assertEquals(parser.getReturnPathDomain(), "lists.example.org");
        assertEquals(parser.getFromAddress(), "postmaster@localhost");
        // The sender comes from the first Received header whose relay is not internal, which here
        // is the one below INTERNAL.
        assertEquals(parser.getSenderIp(), "203.0.113.5");
        assertEquals(parser.getSenderHostname(), "mail.example.net");
    }

    @Test
    public void fallsBackToFirstRelayAndFailsWithoutAny() throws Exception {
        EnvelopeParser internal = parser(INTERNAL + "Received: from lan.example.org (lan.example.org "
                + "[192.168.0.9]) by relay.example.org; Tue, 15 Dec 2026 10:00:00 +0000\n");
        // When every hop is internal, the relay of the first Received header is used instead.
        assertEquals(internal.getSenderIp(), "10.1.2.3");
        assertEquals(internal.getSenderHostname(), "relay.example.org");

        // A Received header without a from clause names no relay, so getSenderIp must throw
        // MessagingException.
        EnvelopeParser none = parser("Received: by mx.example.org; Tue, 15 Dec 2026 10:00:00 +0000\n");
        try {
            none.getSenderIp();
            throw new AssertionError("no exception");
        }
        catch (MessagingException expected) {
            // With no Return-Path header, the domain is null rather than an exception.
            assertEquals(none.getReturnPathDomain(), null);
        }
    }

    @Test
    public void failsWithoutFromOrSender() throws Exception {
        // The mail is built directly because parser() always appends a From header.
        EnvelopeParser noFrom = new EnvelopeParser(new MimeMessage(Session.getInstance(new Properties()),
                new ByteArrayInputStream("Subject: x\n\nbody\n".getBytes(StandardCharsets.US_ASCII))));
        expectThrows(MessagingException.class, () -> noFrom.getFromAddress());
    }
}
