package com.zenvoto.ecommon.mail.content;

import com.zenvoto.ecommon.mail.MessageUtil;
import com.zenvoto.ecommon.text.Text;
import com.zenvoto.ecommon.text.TextFactory;
import com.zenvoto.ecommon.text.TextProcessingException;
import com.zenvoto.ecommon.text.extract.TextExtractor;
import com.zenvoto.ecommon.util.Assertions;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimePart;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MimeMessageTextExtractor extends TextExtractor<MimeMessage>
{

    /**
     * Turns a checked failure of one step into a logged warning and a stored lastException, so
     * extract() can go on to the next step while content is still null.
     */
    protected abstract class RunnableExtractor implements Runnable
    {
        public abstract void extractText() throws MessagingException, IOException;

        /**
         * Only MessagingException and IOException are caught; a runtime exception escapes run()
         * and reaches extract()'s catch block, so the later steps are not tried.
         */
        public void run()
        {
            try
            {
                extractText();
            }
            catch (MessagingException me)
            {
                logWarning(me);
                lastException = me;
            }
            catch (IOException ioe)
            {
                logWarning(ioe);
                lastException = ioe;
            }
        }
    }

    private static Log log = LogFactory.getLog(MimeMessageTextExtractor.class);

    /**
     * Shared state between extract() and the steps: a step that fails leaves content null, and
     * extract() uses that null to decide whether to try the next step.
     */
    private MimePart textPart = null;
    private String mimeType = null;
    private String content = null;
    /**
     * Holds the exception of the most recent failed step; extract() throws it only when every step
     * has left content null.
     */
    private Exception lastException = null;

    @Override
    public Text getText() throws TextProcessingException
    {
        return getText(new MimeTextFactory());
    }
    
    /**
     * The given factory's settings are copied into a MimeTextFactory, and its MIME type is then
     * replaced by the extracted one. That type is null when a fallback step produced the text.
     */
    @Override
    public Text getText(TextFactory factory) throws TextProcessingException
    {
        extract();
        
        MimeTextFactory fact = new MimeTextFactory(factory);
        fact.setMimeType(mimeType);
        return fact.getInstance(content);
    }

    protected void extract() throws TextProcessingException
    {
        MimeMessage message = getTextHolder();
        // the extractors are tried in order until one of them yields content

        RunnableExtractor textPartExtractor = new RunnableExtractor()
        {
            // extracts the message text from the corresponding text part of the message
            public void extractText() throws MessagingException, IOException
            {
                // mimeType is set before content is read, so if getContent() fails the type stays
                // set until the next step resets it to null.
                mimeType = textPart.getContentType();
                content = textContentToString(textPart.getContent());
            }
        };

        RunnableExtractor encodedContentStreamExtractor = new RunnableExtractor()
        {
            // extracts mime text from encoded content stream
            public void extractText() throws MessagingException, IOException
            {
                mimeType = null; // not known
                content = encodedNonTextContentStreamToString();
            }
        };

        RunnableExtractor rawStreamExtractor = new RunnableExtractor()
        {
            // extracts mime source text from the raw stream
            public void extractText() throws MessagingException, IOException
            {
                mimeType = null; // not known
                content = rawStreamToString();
            }
        };

        try
        {
            // The text part must be looked up before any step runs, because mailHasTextPart() and
            // rawStreamToString() both read it.
            textPart = getTextPart();
            // decide what is worth trying for text extraction
            if (mailHasTextPart())
            {
                textPartExtractor.run();
            }
            // A step counts as failed whenever content is still null, whether it threw or returned
            // null.
            if (content == null)
            {
                encodedContentStreamExtractor.run();
            }
            if (content == null)
            {
                rawStreamExtractor.run();
            }
            // If all steps fail, the last stored exception is thrown, and the catch block below
            // then wraps it, like any other exception here, into a TextProcessingException that
            // describes the message.
            if (content == null)
            {
                // rethrow the catched exception
                if (lastException != null)
                {
                    throw lastException;
                }
                // could not extract any text but there is not an exception registered for it!?
                Assertions.fail("text extraction failed without an exception!?");
            }
        }
        catch (Exception e)
        {
            String msg = String.format("cannot extract text from mail (%s):  %s", MessageUtil.toString(message),
                    e.getMessage());
            log.error(msg, e);
            throw new TextProcessingException(msg, e);
        }
    }

    /**
     * Returns null both when the message has no text part and when the lookup fails. A failure is
     * only logged, so extract() goes on with the stream-based steps.
     */
    protected MimePart getTextPart()
    {
        MimeMessage message = getTextHolder();
        MimePart part = null;
        Exception ex = null;
        try
        {
            part = MessageUtil.getFirstConcretePartOfType(message, MimeText.TEXT_HTML, MimeText.TEXT_PLAIN,
                    MimeText.TEXT_ALL);
            if (part == null)
            {
                log.info(String.format("mail (%s) has no text/* part!", MessageUtil.toString(message)));
            }
            else
            {
                log.debug(String.format("using %s part of mail (%s) for text extraction", part.getContentType(),
                        MessageUtil.toString(message)));
            }
        }
        catch (MessagingException me)
        {
            ex = me;
        }
        catch (IOException ioe)
        {
            ex = ioe;
        }
        if (ex != null)
        {
            log.error(String.format("error on retrieving text part of mail (%s): %s", MessageUtil
                    .toString(message), ex), ex);
        }
        return part;
    }

    protected boolean mailHasTextPart()
    {
        return (textPart != null);
    }

    /**
     * Returns null for null and for any other type, such as a Multipart; callers take null to mean
     * the content was not handled.
     */
    protected String unkownContentToString(Object content) throws IOException
    {
        if (content instanceof CharSequence)
        {
            return content + ""; // CharSequence instances can simply toStringed
        }
        if (content instanceof char[])
        {
            return new String((char[]) content); // we can also handle char arrays
        }
        if (content instanceof InputStream)
        {
            return streamToString((InputStream) content, 1024); // streaming content...
        }
        if (content instanceof byte[])
        {
            return streamToString(new ByteArrayInputStream((byte[]) content), 1024);
        }

        return null;
    }

    /**
     * Unlike unkownContentToString, this never returns null: unknown objects fall back to their
     * string form, and null content becomes "null".
     */
    protected String textContentToString(Object content) throws IOException
    {
        String result = unkownContentToString(content);
        if (result == null)
        {
            result = content + "";
        }

        // Short texts are kept, only logged; for example, a 40-character text/plain body is
        // returned unchanged, with a warning.
        if (result.length() < 100)
        {
            log.warn(String.format(
                    "extracted text of mail (%s) is suspiciously short, the result might be invalid or plain useless: %s",
                    MessageUtil.toString(getTextHolder()), result));
        }
        return result;
    }

    /**
     * Lines are rejoined with '\n', so "\r\n" line ends become "\n". bufferSize is only the
     * initial capacity of the buffer and does not limit how much is read. The stream is always
     * closed.
     */
    protected String streamToString(InputStream is, int bufferSize) throws IOException
    {
        StringBuffer contentBuf = new StringBuffer(bufferSize);
        // InputStreamReader without a charset decodes with the platform default charset, both for
        // streams and for byte arrays.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;
        try
        {
            while ((line = reader.readLine()) != null)
            {
                contentBuf.append(line + '\n');
            }
        }
        finally
        {
            reader.close();
        }
        // Removes the '\n' added after the last line: both "a\nb\n" and "a\nb" come out as "a\nb",
        // so a trailing newline in the input is dropped.
        if (contentBuf.length() > 0)
        {
            contentBuf.deleteCharAt(contentBuf.length() - 1);
        }

        return contentBuf.toString();
    }

    /**
     * For a multipart mail, getContent() returns a Multipart, which unkownContentToString does not
     * handle, so the decoded input stream is read instead.
     */
    protected String encodedNonTextContentStreamToString() throws IOException, MessagingException, IllegalStateException
    {
        MimeMessage message = getTextHolder();

        log.info(String.format("using decoded content stream for extracting text of mail (%s) ", MessageUtil
                .toString(message)));
        String result = unkownContentToString(message.getContent());
        if (result == null)
        {
            result = unkownContentToString(message.getInputStream());
        }

        return result;
    }

    protected String rawStreamToString() throws MessagingException, IOException
    {
        MimeMessage message = getTextHolder();
        InputStream is;
        int size;
        // With a text part that is a MimeBodyPart, only that part's undecoded bytes are read;
        // otherwise the whole raw message source is read.
        if (mailHasTextPart() && (textPart instanceof MimeBodyPart))
        {
            is = ((MimeBodyPart) textPart).getRawInputStream();
            size = getTextSize(getTextPart());
        }
        else
        {
            is = message.getRawInputStream();
            size = getTextSize(message);
        }

        return streamToString(is, size);
    }

    /**
     * getSize() gives -1 when the size is unknown; in that case, and for 0, a capacity of 1024 is
     * used instead.
     */
    protected int getTextSize(Part part) throws MessagingException
    {
        int result = part.getSize();
        if (result <= 0)
        {
            result = 1024;
        }
        return result;
    }

    /**
     * Logs at warn level with the stack trace. If no step succeeds, extract() logs the final error
     * separately at error level.
     */
    protected void logWarning(Exception ex)
    {
        log.warn(String.format("error on text extraction for mail (%s): %s " + "--trying raw mail source for extraction!",
                MessageUtil.toString(getTextHolder()), ex.getMessage()), ex);
    }
}
