package com.zenvoto.ecommon.mail.content;

import com.zenvoto.ecommon.text.Text;
import com.zenvoto.ecommon.text.TextFactory;
import com.zenvoto.ecommon.text.TextProcessingException;
import com.zenvoto.ecommon.util.Assertions;

/**
 * This factory allows to customize the {@link #MimeTextFactory(TextFactory) configuration} of
 * an underlying {@link TextFactory} so that it will produce instances of {@link MimeText}, which may have non-plain-text
 * MIME-types.
 * <p>
 * The MIME type of the result is specified by the {@link #setMimeType(String) MIME type property} of this
 * factory.
 * 
 */
public class MimeTextFactory extends TextFactory
{

    protected String mimeType = null;

    /**
     * Creates an empty, set-to-default MimeTextFactory.
     * 
     * @see #configure(Text)
     */
    public MimeTextFactory()
    {
    }

    public MimeTextFactory(TextFactory factory)
    {
        super(factory);
        // The MIME type is taken only from another MimeTextFactory. Any other factory leaves it
        // null.
        mimeType = (factory instanceof MimeTextFactory) ? ((MimeTextFactory) factory).mimeType : null;
    }

    @Override
    protected Text doGetInstance(String content)
    {
        // Every instance produced is a MimeText carrying this factory's current MIME type, which
        // may be null.
        return new MimeText(content, mimeType, fingerPrintClass, tokenizerClass);
    }

    /**
     * Configures this text factory according to the given prototype. If the prototype is a {@link MimeText} instance, then
     * the {@link MimeText#getMimeType() MIME type} of the prototype will be the default MIME type of this
     * factory.
     * 
     * @see com.zenvoto.ecommon.text.TextFactory#configure(com.zenvoto.ecommon.text.Text)
     */
    @Override
    public TextFactory configure(Text prototype) throws TextProcessingException
    {
        // Base configuration comes first. A prototype that is not a MimeText leaves the current
        // MIME type untouched.
        super.configure(prototype);

        if (prototype instanceof MimeText)
        {
            MimeText mimeText = (MimeText) prototype;
            mimeType = mimeText.getMimeType();
        }
        return this;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public void setMimeType(String mimeType)
    {
        checkIllegalChange();

        this.mimeType = mimeType;
    }

    @Override
    public Object clone()
    {
        MimeTextFactory dolly = new MimeTextFactory(this);
        // A clone is built through the copy constructor and must not be frozen, so it can be
        // reconfigured even when this factory is frozen.
        Assertions.assertFalse(dolly.isConfigFrozen());
        return dolly;
    }
}
