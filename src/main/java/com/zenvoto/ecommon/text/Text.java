/*
 * Wraps a raw string and derives from it, on demand, a word list (via a tokenizer) and a fuzzy
 * fingerprint used for similarity scoring. The tokenizer, words and fingerprint are cached in
 * fields and built lazily from the two classes chosen at construction. processBy replaces the
 * content and drops those caches so they are rebuilt from the new content. Equality and hashing
 * use the content alone, and copies carry over only the content and the two classes.
 */
package com.zenvoto.ecommon.text;

import com.zenvoto.ecommon.collections.fuzzy.FingerPrintException;
import com.zenvoto.ecommon.collections.fuzzy.FuzzyComparable;
import com.zenvoto.ecommon.collections.fuzzy.FuzzyFingerPrint;
import com.zenvoto.ecommon.collections.fuzzy.FuzzyFingerPrintable;
import com.zenvoto.ecommon.text.atsa.WordTable;
import com.zenvoto.ecommon.text.process.TextProcessor;
import com.zenvoto.ecommon.text.token.TextTokenizer;
import com.zenvoto.ecommon.text.token.WhiteSpaceTokenizer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * String representation adapted to facilitate comparability.
 * In particular Text objects focus on the content, not the presentation.
 */
public class Text implements FuzzyComparable<Text>, FuzzyFingerPrintable<Text>,
        Serializable, Cloneable {

    public static final Class<? extends FuzzyFingerPrint<Text>>
            DEF_FINGER_PRINT_CLASS = WordTable.class;
    public static final Class<? extends TextTokenizer<Text>>
            DEF_TOKENIZER_CLASS = WhiteSpaceTokenizer.class;
    /**
     * Appended by toString after the first TO_STR_LENGTH characters of long content.
     */
    public static final String TO_STR_CUT = " (...)";

    private static final long serialVersionUID = 2L;
    private static Log log = LogFactory.getLog(Text.class);
    private static final int TO_STR_LENGTH = 50;

    private String content;
    /**
     * Cached token list, filled by getWords and reset by processBy.
     */
    private List<String> words;

    private Class<? extends FuzzyFingerPrint<Text>> fingerPrintClass;
    /**
     * Cached fingerprint, built on first getFingerprint call from fingerPrintClass.
     */
    private FuzzyFingerPrint<Text> fingerprint;

    private Class<? extends TextTokenizer<Text>> tokenizerClass;
    /**
     * Cached tokenizer, built on first getTokenizer call from tokenizerClass.
     */
    private TextTokenizer<Text> tokenizer;

    /**
     *
     * @param text only non-null, raw String, allowed to contain HTML markups etc
     */
    public Text(String text) {
        content = text;
        this.fingerPrintClass = DEF_FINGER_PRINT_CLASS;
        this.tokenizerClass = DEF_TOKENIZER_CLASS;
    }

    public Text(String text, Class<? extends FuzzyFingerPrint<Text>> fingerPrintClass,
                Class<? extends TextTokenizer<Text>> tokenizerClass) {
        this.content = text;
        this.fingerPrintClass = fingerPrintClass;
        this.tokenizerClass = tokenizerClass;
    }

     /**
      * Copies only the content and the two classes, so the clone rebuilds its own tokenizer, words
      * and fingerprint instead of sharing caches.
      */
     public Text(Text dolly) {
        this(dolly.content, dolly.fingerPrintClass,
                dolly.tokenizerClass);
     }

    /**
     * Creates a factory which produces instances of the same kind as this object.
     * @return a freezable factory instance whose product class is straight cloned from this instance
     * @throws TextProcessingException upon failure on creating factory object (rare)
     */
    public TextFactory getFactory() throws TextProcessingException {
        return new TextFactory().configure(this);
    }

    public String getContent() {
        return content;
    }

    public FuzzyFingerPrint<Text> getFingerprint() throws FingerPrintException {
        if (fingerprint == null) {
            // The fingerprint is built from the current content, so it must be reset whenever the
            // content changes, as processBy does.
            fingerprint = FuzzyFingerPrint.getInstance(fingerPrintClass, this);
        }
        return fingerprint;
    }

    public Class<? extends FuzzyFingerPrint<Text>> getFingerPrintClass() {
        return fingerPrintClass;
    }

    public TextTokenizer<Text> getTokenizer() throws TextProcessingException {
        if (tokenizer == null) {
            tokenizer = TextTokenizer.getInstance(tokenizerClass, this);
        }
        return tokenizer;
    }

    public Class<? extends TextTokenizer<Text>> getTokenizerClass() {
        return this.tokenizerClass;
    }

    public List<String> getWords() {
        if (words == null) {
            try {
                // A tokenizer failure is logged and cached as an empty list, so later calls return
                // that list without retrying.
                words = getTokenizer().getTokens();
            } catch (TextProcessingException e) {
                log.error("Error on getting words for text using empty list", e);
                words = new ArrayList<String>();
            }
        }
        return words;
    }

    /**
     * process this object for chaining
     * @param processor the processor to be applied
     * @return this object (mutated)
     * @throws NullPointerException if processor is null
     */
    public Text processBy(TextProcessor processor) throws TextProcessingException {
        // If the processor returns this same object, the caches are kept as they are. Otherwise
        // the new content is copied in and all three caches are cleared so they are derived again
        // from it.
        Text text = processor.process(this);
        if (this != text) {
            this.content = text.content;
            words = null;
            fingerprint = null;
            tokenizer = null;
        }
        return this;
    }

    /**
     *
     * @throws NullPointerException if o is null
     */
    public float compareTo(Text o) throws FingerPrintException {
        // Builds both fingerprints lazily if needed; the score comes from this text's fingerprint
        // class.
        return getFingerprint().compareTo(o.getFingerprint());
    }

    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (that == null || !this.getClass().equals(that.getClass())) {
            return false;
        }

        Text thatText = (Text) that;
        // Only content is compared, so texts with equal content but different fingerprint or
        // tokenizer classes are equal; null content throws here.
        return this.content.equals(thatText.content);
    }

    public int hashCode() {
        // Hashes content alone, consistent with equals.
        return this.content.hashCode();
    }

    public String toString() {
        String toString = content;
        // For 60-character content, the result is the first 50 characters plus " (...)", 56
        // characters in all; content of 50 characters or fewer is returned unchanged.
        if (toString.length() > TO_STR_LENGTH) {
            toString = toString.substring(0, TO_STR_LENGTH);
            toString = toString + TO_STR_CUT;
        }
        return toString;
    }

    public Object clone() {
        return new Text(this);
    }

}
