package com.zenvoto.ecommon.mail.content;

import com.zenvoto.ecommon.html.HtmlUtils;
import com.zenvoto.ecommon.text.Text;
import com.zenvoto.ecommon.text.TextProcessingException;
import com.zenvoto.ecommon.text.process.TextProcessor;

import java.util.Properties;

/**
 * Removes HTML tags from the underlying character sequence. Does not process text which has {@link MimeText textual
 * markup}.
 */
public class HtmlStripper implements TextProcessor
{

    public void init(Properties props)
    {
    }

    public Text process(Text text) throws TextProcessingException
    {
        // Only text that MimeText reports as markup (HTML or XML by its MIME type) comes back
        // unchanged. Any other Text, including one with no MIME type, has its HTML tags removed.
        if (MimeText.isMarkup(text))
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
