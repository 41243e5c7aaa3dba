/*
 * Derives envelope details of one message from its headers: the Return-Path address and domain,
 * the From address, and the sending host and IP taken from the Received headers. Most results are
 * computed on first request and kept in fields. The parsed Received headers feed the sender
 * lookup, so one instance serves one message.
 */
package com.zenvoto.ecommon.mail.parser;

import com.zenvoto.ecommon.mail.MessageUtil;
import com.zenvoto.ecommon.net.IPUtils;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.ParseException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EnvelopeParser {

    private static final Log log = LogFactory.getLog(EnvelopeParser.class);

    public static final String DEFAULT_DOMAIN = "localhost";

    private Message mail;
    private List<ParsedReceivedHeader> receivedHdrs;
    private ParsedReceivedHeader senderReceivedHdr;

    private String returnPath;
    private String returnPathDomain;

    public EnvelopeParser(Message mail) {
        this.mail = mail;
    }

    /**
     * Only the first Return-Path header is read. A null sender "<>" or a missing header yields
     * null, and since null is not cached the header is read again on each call. A header that
     * cannot be parsed is reported as MessagingException.
     */
    public String getReturnPath() throws MessagingException {
        if (this.returnPath == null) {
            InternetAddress address = null;
            String returnPath = "";
            String[] returnPathHeaders = mail.getHeader("Return-Path");
            if (returnPathHeaders != null) {
                returnPath = returnPathHeaders[0];
                if (returnPath != null) {
                    returnPath = returnPath.trim();
                    if (!returnPath.equals("<>")) {
                        try {
                            address = new InternetAddress(returnPath, false); // use non strict!
                        } catch (ParseException pe) {
                            throw new MessagingException("Could not parse headers of mail: " + MessageUtil.toString(mail));
                        }
                    }
                }
            }
            if (address != null) {
                this.returnPath = address.getAddress();
            }
        }
        return this.returnPath;
    }

    public String getReturnPathDomain() throws MessagingException {
        // The domain is cached once MessageUtil.getMailDomain returns non-null for the return
        // path.
        if (returnPathDomain == null) {
            returnPathDomain = MessageUtil.getMailDomain(getReturnPath());
        }
        return returnPathDomain;
    }

    /**
     * Only the first From address is used, and it is not cached. A bare local part gets
     * DEFAULT_DOMAIN appended, e.g. "postmaster" becomes "postmaster@localhost". A mail with
     * neither From nor Sender address fails with a MessagingException.
     */
    public String getFromAddress() throws MessagingException {
        String fromStr = null;
        InternetAddress address = null;
        Address[] from = mail.getFrom();
        if (from == null || from.length == 0) {
            throw new MessagingException("No From or Sender address in mail: " + MessageUtil.toString(mail));
        }
        // The cast assumes the From header yielded InternetAddress objects; only the trimmed
        // address part is kept, without a display name.
        fromStr = ((InternetAddress) from[0]).getAddress().trim();
        if (fromStr.indexOf('@') < 0) {
            StringBuffer fromBuffer = new StringBuffer(fromStr);
            fromBuffer.append('@');
            fromBuffer.append(DEFAULT_DOMAIN);
            // Re-parsing the completed string can fail with AddressException, which is a
            // MessagingException.
            address = new InternetAddress(fromBuffer.toString());
        } else {
            address = new InternetAddress(fromStr);
        }

        return address.getAddress();
    }

    public String getSenderIp() throws MessagingException {
        return getSenderReceivedHdr().getSenderIPAddress();
    }

    public String getSenderHostname() throws MessagingException {
        return getSenderReceivedHdr().getSenderHostName();
    }

    /**
     * Parses every Received header in the order getHeader returns them. Headers that fail to parse
     * are logged at info level and skipped, so the list may be shorter than the header count or
     * empty. The list is cached even when empty.
     */
    private List<ParsedReceivedHeader> getReceivedHeadersParsed() throws MessagingException {
        if (receivedHdrs == null) {
            receivedHdrs = new ArrayList<ParsedReceivedHeader>();
            String[] receivedHeaders = mail.getHeader("Received");
            if (receivedHeaders != null) {
                for (String hdrVal : receivedHeaders) {
                    try {
                        ParsedReceivedHeader hdrData = ParsedReceivedHeader.parseReceivedHeader(hdrVal);
                        receivedHdrs.add(hdrData);
                    } catch (MailParseException mpe) {
                        log.info(String.format("ignoring received header (%s) of mail (%s) due to parsing error: %s", hdrVal, MessageUtil.toString(mail), mpe));
                    }
                }
            }
        }
        return receivedHdrs;
    }

    /**
     * Picks the first parsed header whose sender IP IPUtils.isInternal rejects. If every header is
     * internal it falls back to the first parsed header, and only when none parsed does it throw.
     * For example, with headers A then B where only B's IP is not internal, B is chosen. The throw
     * is not cached, so each call retries.
     */
    private ParsedReceivedHeader getSenderReceivedHdr() throws MessagingException {
        if (senderReceivedHdr == null) {
            for (ParsedReceivedHeader hdr : getReceivedHeadersParsed()) {
                if (!IPUtils.isInternal(hdr.getSenderIPAddress())) {
                    senderReceivedHdr = hdr;
                    break;
                }
            }
            if (senderReceivedHdr == null) {
                if (getReceivedHeadersParsed().isEmpty()) {
                    throw new MessagingException("Could not determine the mail's sender!");
                } else {
                    senderReceivedHdr = getReceivedHeadersParsed().get(0);
                }
            }
        }
        return senderReceivedHdr;
    }

}
