/*
 * Text that also carries an optional MIME type string, so mail code can tell HTML or XML markup
 * from other text. The type is set only by the constructors and is copied by the copy constructor
 * and clone. getFactory returns a MimeTextFactory configured from this instance, so texts it
 * creates keep the same type.
 */
package com.zenvoto.ecommon.mail.content;

import com.zenvoto.ecommon.collections.fuzzy.FuzzyFingerPrint;
import com.zenvoto.ecommon.text.Text;
import com.zenvoto.ecommon.text.TextFactory;
import com.zenvoto.ecommon.text.TextProcessingException;
import com.zenvoto.ecommon.text.token.TextTokenizer;

public class MimeText extends Text
{

    // some well-known MIME types
    public static final String TEXT_CSS = "text/css";
    public static final String TEXT_HTML = "text/html";
    public static final String TEXT_JAVASCRIPT = "text/javascript";
    public static final String TEXT_PLAIN = "text/plain";
    public static final String TEXT_XML = "text/xml";

    /**
     * Wildcard for any text subtype, used as the last choice when looking up a message's text
     * part.
     */
    public static final String TEXT_ALL = "text/*";

    /**
     * Accepts any Text: a plain Text or null gives false.
     */
    public static boolean isMarkup(Text text)
    {
        if (text instanceof MimeText)
        {
            return ((MimeText) text).isMarkup();
        }

        return false;
    }
    
    private static final long serialVersionUID = 2L;

    private String mimeType;

    /**
     * Passes the fingerprint and tokenizer classes on to Text; the two-argument constructor leaves
     * them to Text(String).
     */
    public MimeText(String text, String mimeType, Class<? extends FuzzyFingerPrint<Text>> fingerPrintClass, Class<? extends TextTokenizer<Text>> tokenizerClass)
    {
        super(text, fingerPrintClass, tokenizerClass);
        this.mimeType = mimeType;
    }

    public MimeText(String text, String mimeType)
    {
        super(text);
        this.mimeType = mimeType;
    }

    public MimeText(MimeText dolly)
    {
        super(dolly);
        this.mimeType = dolly.mimeType;
    }
    
    public String getMimeType()
    {
        return mimeType;
    }

    /**
     * Returns <code>true</code> iff this is textual markup (HTML or XML).
     */
    public boolean isMarkup()
    {
        // Parameters and case are ignored, so "text/html; charset=UTF-8" or "TEXT/HTML" is
        // counted as markup too.
        String type = (getMimeType() == null) ? null : getMimeType().split(";")[0].trim();
        // A null MIME type gives false, because equalsIgnoreCase returns false for null.
        return TEXT_HTML.equalsIgnoreCase(type) || TEXT_XML.equalsIgnoreCase(type);
    }

	/* (non-Javadoc)
	 * @see com.zenvoto.ecommon.text.Text#getFactory()
	 */
	@Override
	public TextFactory getFactory() throws TextProcessingException
	{
		// Each call builds a new factory that takes this text's MIME type. For example,
		// HtmlStripper's stripped output is still typed text/html.
		return new MimeTextFactory().configure(this);
	}

	@Override
	public Object clone()
	{
		return new MimeText(this);
	}

}
