package com.zenvoto.ecommon.mail.content;

import com.zenvoto.ecommon.html.HtmlUtils;
import com.zenvoto.ecommon.text.Text;
import com.zenvoto.ecommon.text.TextProcessingException;
import com.zenvoto.ecommon.text.process.TextProcessor;

import java.util.Properties;

/**
 * Removes HTML tags from the underlying character sequence. Does not process text whose MIME type is known and is not
 * {@link MimeText textual markup}.
 */
public class HtmlStripper implements TextProcessor
{

    public void init(Properties props)
    {
    }

    public Text process(Text text) throws TextProcessingException
    {
        // Only text with a known MIME type that is not markup (HTML or XML), such as text/plain,
        // comes back unchanged. Markup and any Text with no MIME type have their HTML tags removed.
        if ((text instanceof MimeText) && (((MimeText) text).getMimeType() != null) && !MimeText.isMarkup(text))
        {
            return text;
        }
        
        String content = text.getContent();
        content = HtmlUtils.textFromHTML(content);
        // The result is built by the input's own factory, so a MimeText result keeps the input's
        // MIME type.
        return text.getFactory().getInstance(content);
    }

}
