package com.zenvoto.ecommon.mail.parser;

import com.zenvoto.ecommon.net.IPUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.mail.internet.MailDateFormat;

/**
 * Holds the fields of one Received header: sender host name, sender IP, receiving host and date.
 */
public class ParsedReceivedHeader {
    private static final String SPLIT_REGEX = "[\\{\\[\\]\\}\\)\\(\\s]+";
    private SimpleDateFormat dateParser = null;

    protected String senderIPAddress;
    protected String senderHostName;
    protected String receiverHostName;
    protected Date dateReceived;

    public String getSenderIPAddress() {
        return senderIPAddress;
    }

    public String getSenderHostName() {
        return senderHostName;
    }

    public String getReceiverHostName() {
        return receiverHostName;
    }

    public Date getDateReceived() {
        return dateReceived;
    }

    /**
     * The MailDateFormat is created lazily and reused by this instance.
     */
    public Date parseDate(String strDate) throws ParseException {
        if (dateParser == null) {
            dateParser = new MailDateFormat();
        }
        // MailDateFormat may return null for unparsable text instead of throwing.
        Date date = dateParser.parse(strDate);
        if (date == null) {
            throw new ParseException("Unparseable date: " + strDate, 0);
        }
        return date;
    }

    public void setDateReceived(Date dateReceived) {
        this.dateReceived = dateReceived;
    }

    public void setReceiverHostName(String receiverHostName) {
        this.receiverHostName = receiverHostName;
    }

    public void setSenderHostName(String senderHostName) {
        this.senderHostName = senderHostName;
    }

    public void setSenderIPAddress(String senderIPAddress) {
        this.senderIPAddress = senderIPAddress;
    }

    /**
     * The header is lowercased first, so every host name returned is lowercase.
     */
    public static ParsedReceivedHeader parseReceivedHeader(String header) throws MailParseException {
        ParsedReceivedHeader data = new ParsedReceivedHeader();
        //use lowercase
        header = header.toLowerCase();
        //so we can split on spaces without worrying about "\r\n"
        header = header.replaceAll("[\n\r]+", "");
        //the date is expected after the ';'
        int semicolonIndex = header.indexOf(';');
        //decide if we have a ";" AND that it is before the end of the string
        if (semicolonIndex > -1 && semicolonIndex < header.length() - 1) {
            // If the date fails to parse, the current time is used and the text after ';' stays in
            // the header, so its tokens are scanned too.
            try {
                //Assume that this is the start of the date portion of the line.
                //If the date isn't valid...catch the exception and assume that it was no date
                data.setDateReceived(data.parseDate(header.substring(semicolonIndex + 1, header.length()).trim()));
                //then throw away that part of the string
                header = header.substring(0, semicolonIndex);
            }
            catch (ParseException e) {
                //Default to this date if we can't parse.
                data.setDateReceived(new Date());
            }
        }

        //split the string on spaces and brackets
        String[] split = header.split(SPLIT_REGEX);

        int index = 0;
        String token = null;

        // An empty header splits to one empty token and ends in "Couldn't locate 'from'". Only a
        // header made entirely of separators gives zero tokens.
        if (split.length > 0) {
            do {
                token = split[index];
                index++;
            } while (!token.equals("from") && index < split.length);
            // "from" must be the very first token. A token before it, including an empty one from
            // a leading separator, throws. A lone "from" with nothing after it also throws.
            if (index > 1) {
                //from not at the beginning of received header...die
                throw new MailParseException("'from' token out of place");
            }
            else if (index < split.length && token.equals("from")) {
                //This will be the host name
                boolean hostSet = false;
                boolean ipSet = false;
                do {
                    token = split[index];
                    if (IPUtils.isDomain(token) && !hostSet) {
                        //Is the token like a domain name...(not a perfect check, but good enough for what we have in mind)
                        //if so set the host name to that, only the first instance is kept
                        data.setSenderHostName(token);
                        hostSet = true;
                    }
                    else if (IPUtils.isIPAddress(token)) {
                        //also note we only set first instance
                        if (!hostSet) {
                            //no domain name seen yet, so use the IP as host name
                            data.setSenderHostName(token);
                        }
                        else if (!ipSet) {
                            data.setSenderIPAddress(token);
                            ipSet = true;
                        }
                    }
                    // Scanning stops after consuming "by" or at the last token.
                    index++;
                } while (!token.equals("by") && index < split.length);

                //OK... now the name of the host that received the message ought to be right after "by"

                if (index < split.length && token.equals("by")) {
                    // index already points past "by", so this token is the receiving host. If "by"
                    // is the last token, no receiver is set.
                    token = split[index];
                    data.setReceiverHostName(token);
                }

                // Without an IP after a domain, the host name is resolved by DNS, which may block.
                // If resolution fails, the host name itself is stored as the IP.
                if (data.getSenderIPAddress() == null) {
                    //we didn't find one...will make one up
                    if (data.getSenderHostName() != null) {
                        try {
                            InetAddress host = InetAddress.getByName(data.getSenderHostName());
                            if (host != null) {
                                data.setSenderIPAddress(host.getHostAddress());
                            }
                            else {
                                data.setSenderIPAddress(data.getSenderHostName());
                            }
                        }
                        catch (UnknownHostException e) {
                            data.setSenderIPAddress(data.getSenderHostName());
                        }
                    }
                }
            }
            else {
                throw new MailParseException("Couldn't locate 'from' token");
            }
        }
        else {
            throw new MailParseException("Couldn't parse header.  No tokens found");
        }
        return data;
    }
}
