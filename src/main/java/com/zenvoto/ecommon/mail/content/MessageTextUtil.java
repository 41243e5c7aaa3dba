/*
 * Compares mail messages and extracts their text. For a MimeMessage the text comes from
 * MimeMessageTextExtractor, and for any other Message it is the string form of getContent().
 * compareMails orders two messages with a locale Collator on that text. fuzzyCompareMails compares
 * MimeText objects built by a MimeTextFactory. equalHeadersAndTextContent checks header lines
 * first and only then calls compareMails. Failures are logged and rethrown as each method's
 * checked exception, or as MailingException inside the Comparator.
 */
package com.zenvoto.ecommon.mail.content;

import com.zenvoto.ecommon.collections.Iterators;
import com.zenvoto.ecommon.collections.fuzzy.FuzzyComparisonException;
import com.zenvoto.ecommon.mail.MailingException;
import com.zenvoto.ecommon.mail.MessageUtil;
import com.zenvoto.ecommon.text.Text;
import com.zenvoto.ecommon.text.TextFactory;
import com.zenvoto.ecommon.text.TextProcessingException;
import com.zenvoto.ecommon.text.extract.TextExtractor;
import com.zenvoto.ecommon.util.Assertions;

import java.io.IOException;
import java.text.Collator;
import java.util.Comparator;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MessageTextUtil
{

    /**
     * compare cannot throw checked exceptions, so a MessagingException from compareMails is
     * wrapped in MailingException, which code sorting messages with this comparator must expect.
     */
    public static class ByTextualContentComparator implements Comparator<Message>
    {

        public int compare(Message msg1, Message msg2)
        {
            try
            {
                return MessageTextUtil.compareMails(msg1, msg2);
            }
            catch (MessagingException e)
            {
                throw new MailingException(e.getMessage(), e);
            }
        }

    }

    private static final Log log = LogFactory.getLog(MessageTextUtil.class);

    /**
     * Any failure is logged and wrapped in a MessagingException, including a
     * TextProcessingException from text extraction, so callers only handle one checked type.
     */
    public static int compareMails(Message msg1, Message msg2) throws MessagingException
    {
        try
        {
            String content1 = getTextualContent(msg1);
            String content2 = getTextualContent(msg2);

            // Collator.getInstance() uses the default locale, so the order, and which texts count
            // as equal, can differ between machines set to other locales.
            return Collator.getInstance().compare(content1, content2);
        }
        catch (Exception ex)
        {
            String errMsg = "error on comparing mails: " + ex.getMessage();
            log.error(errMsg);
            throw new MessagingException(errMsg, ex);
        }
    }

    /**
     * The result is whatever float Text.compareTo yields for the two extracted texts, not a
     * Collator order as in compareMails.
     */
    public static float fuzzyCompareMails(Message msg1, Message msg2) throws FuzzyComparisonException
    {
        try
        {
            Text content1, content2;
            TextFactory factory = new MimeTextFactory();
            // Both messages must be MimeMessages to use the extractor, so that both texts are
            // always built the same way; if only one is a MimeMessage, both fall back to
            // getContent().
            if ((msg1 instanceof MimeMessage) && (msg2 instanceof MimeMessage))
            {
                content1 = TextExtractor.getInstance(MimeMessageTextExtractor.class, (MimeMessage) msg1).getText(
                        factory);
                content2 = TextExtractor.getInstance(MimeMessageTextExtractor.class, (MimeMessage) msg2).getText(
                        factory);
            }
            else
            {
                // Appending an empty string turns null content into "null" instead of throwing.
                content1 = factory.getInstance(msg1.getContent() + "");
                content2 = factory.getInstance(msg2.getContent() + "");
            }

            return content1.compareTo(content2);
        }
        catch (Exception ex)
        {
            String errMsg = "error on comparing mails: " + ex.getMessage();
            log.error(errMsg);
            throw new FuzzyComparisonException(errMsg, ex);
        }
    }

    @SuppressWarnings("unchecked")
    public static String getTextualContent(Message message) throws TextProcessingException
    {
        if (message instanceof MimeMessage)
        {
            TextExtractor<MimeMessage> extractor = TextExtractor.getInstance(MimeMessageTextExtractor.class,
                    (MimeMessage) message);
            return extractor.getText().getContent();
        }

        // fallback solution for unknown message type
        Exception ex = null;
        // Exactly one of the two catch blocks sets ex, so the assertion below holds whenever the
        // fallback fails.
        try
        {
            log.info("retrieving textual content of " + MessageUtil.toString(message) + "which is NOT " + " a MimeMessage - using string representation of "
                    + "raw content");
            return message.getContent() + "";
        }
        catch (IOException ioe)
        {
            ex = ioe;
        }
        catch (MessagingException me)
        {
            ex = me;
        }

        Assertions.assertNotNull(ex);
        throw new TextProcessingException("cannot get textual content of mail: " + ex.getMessage(), ex);
    }

    /**
     * Compares two {@link MimeMessage}s by their headers and their textual contents. A fast-track fails as soon as two
     * headers do not match or the text contents are not equal.
     * 
     * @param msg1
     * @param msg2
     * @return <code>true</code> iff both messages have equal headers (and in the same order) and their contents are
     *         equal
     * @throws MessagingException
     */
    public static boolean equalHeadersAndTextContent(MimeMessage msg1, MimeMessage msg2) throws MessagingException
    {
        // Header lines are compared pairwise and in order with a Collator, so the same headers in
        // another order make the result false, and the text is then never extracted.
        if (!Iterators.equals(msg1.getAllHeaderLines(), msg2.getAllHeaderLines(), Collator.getInstance()))
        {
            return false;
        }

        return compareMails(msg1, msg2) == 0;
    }
}
