package com.zenvoto.ecommon.text;

import com.zenvoto.ecommon.collections.fuzzy.FuzzyFingerPrint;
import com.zenvoto.ecommon.exceptions.ImmutableObjectException;
import com.zenvoto.ecommon.text.process.TextProcessor;
import com.zenvoto.ecommon.text.token.TextTokenizer;
import com.zenvoto.ecommon.util.Assertions;

/**
 * Builds Text instances with the configured fingerprint and tokenizer classes and runs the
 * optional processor on each. After freezeConfig, configure and every setter throw
 * ImmutableObjectException.
 */
public class TextFactory implements Cloneable {

    protected Class<? extends FuzzyFingerPrint<Text>> fingerPrintClass = Text.DEF_FINGER_PRINT_CLASS;
    protected Class<? extends TextTokenizer<Text>> tokenizerClass = Text.DEF_TOKENIZER_CLASS;

    protected TextProcessor processor = null;

    /**
     * Guarded by frozenMonitor; nothing in this class resets it once set.
     */
    protected boolean frozen = false;
    protected final Object frozenMonitor = new Object();

    public TextFactory() {
    }

    /**
     * Copies the configuration but not the frozen flag, so the copy starts unfrozen.
     */
    public TextFactory(TextFactory factory) {
        this();
        fingerPrintClass = factory.fingerPrintClass;
        tokenizerClass = factory.tokenizerClass;
        processor = factory.processor;
    }

    /**
     * The processor runs before the Text is returned; a processing failure propagates and no Text
     * is returned.
     */
    public Text getInstance(String content) throws TextProcessingException {
        Text text = doGetInstance(content);
        process(text);
        return text;
    }

    /**
     * creates a new instance of class corresponding to product class ({@link Text} and copies
     * local field values to created instance. This method may be customized/overriden
     */
    protected Text doGetInstance(String content) {
        return new Text(content, fingerPrintClass, tokenizerClass);
    }

    /**
     * Process the Text object with the configured processor, if any.
     * This method may be overriden for customization.
     */
    protected void process(Text text) throws TextProcessingException {
        if (processor != null) {
            text.processBy(processor);
        }
    }

    /**
     * clone this object
     * @return a copy of this object. The clone object is always unfrozen
     * even if the this object was frozen
     */
    public Object clone() {
        TextFactory dolly = new TextFactory(this);
        Assertions.assertFalse(dolly.isConfigFrozen());
        return dolly;
    }

    /**
     * this prototype of {@link Text} will be emulated by this factory.
     * @param prototype
     * @return this (now configured) factory
     * @throws ImmutableObjectException if this factory is frozen.
     */
    public TextFactory configure(Text prototype) throws TextProcessingException {
        // Only the tokenizer and fingerprint classes come from the prototype; the processor is
        // left unchanged.
        checkIllegalChange();
        tokenizerClass = prototype.getTokenizerClass();
        fingerPrintClass = prototype.getFingerPrintClass();
        return this;
    }

    /**
     * the config may not be changed from now on
     */
     public void freezeConfig() {
         synchronized(frozenMonitor) {
            frozen = true;
         }
     }

     public boolean isConfigFrozen() {
         synchronized(frozenMonitor) {
            return frozen;
         }
     }

     /**
      * Every mutator calls this first, so a frozen factory rejects a change before any field is
      * written.
      */
     protected void checkIllegalChange() {
        if(isConfigFrozen()) {
            throw new ImmutableObjectException("Illegal attempt" +
                    "to change the config of a frozen text factrory " + this);
        }
     }

    public Class<? extends FuzzyFingerPrint<Text>> getFingerPrintClass() {
        return fingerPrintClass;
    }

    public void setFingerPrintClass(Class<? extends FuzzyFingerPrint<Text>> fingerPrintClass) {
        checkIllegalChange();
        this.fingerPrintClass = fingerPrintClass;
    }

    public Class<? extends TextTokenizer<Text>> getTokenizerClass() {
        return tokenizerClass;
    }

    public void setTokenizerClass(Class<? extends TextTokenizer<Text>> tokenizerClass) {
        checkIllegalChange();
        this.tokenizerClass = tokenizerClass;
    }

    public TextProcessor getProcessor() {
        return processor;
    }

    public void setProcessor(TextProcessor processor) {
        checkIllegalChange();
        this.processor = processor;
    }
}
