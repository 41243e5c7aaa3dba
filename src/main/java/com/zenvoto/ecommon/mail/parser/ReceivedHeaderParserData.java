/*
 * Plain holder for the values taken from one Received header (sender IP and host name, receiving
 * host name, received date), plus a parser for that header's date text.
 */
package com.zenvoto.ecommon.mail.parser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ReceivedHeaderParserData {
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
     * The pattern requires a weekday, a four-digit year and a numeric zone. Day and month names are
     * the English ones of mail headers, whatever the default locale.
     */
    public Date parseDate(String strDate) throws ParseException {
        // The formatter is created on first call and reused by later calls on the same instance.
        if (dateParser == null) {
            dateParser = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        }
        // DateFormat.parse reads from the start and may stop before the end, so trailing text
        // after the zone is ignored. Text that does not match from the start throws
        // ParseException.
        return dateParser.parse(strDate);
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

}
