package com.zenvoto.ecommon.text.atsa;

import com.zenvoto.ecommon.collections.fuzzy.FuzzyFingerPrint;
import com.zenvoto.ecommon.text.Text;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class TextFingerprint extends FuzzyFingerPrint<Text> {

    private static final long serialVersionUID = 1L;
    private static Log log = LogFactory.getLog(TextFingerprint.class);

    protected abstract void init();

    /**
     * @param o1 one of both compared fingerprints
     * @param o2 the other one
     * @return 0 if o1 and o2 are not of the same class
     * @throws ClassCastException if o1 or o2 is not an
     * instance of this class
     */
    public float compare(FuzzyFingerPrint<Text> o1, FuzzyFingerPrint<Text> o2) throws ClassCastException {
        // Both arguments must be instances of the concrete class this method is called on,
        // subclasses included; otherwise a ClassCastException is thrown.
        if (!this.getClass().isInstance(o1) || !this.getClass().isInstance(o2)) {
            throw new ClassCastException("Fingerprints to be compared are not an instance of "
                    + this.getClass().getName() + ": "
                    + o1.getClass().getName() + ", " + o2.getClass().getName());
        } else {
            float similarity = 0;
            // Both passed the instance check but differ in concrete class, such as a subclass and
            // its parent. The result is then 0 with a warning, not an exception.
            if (o1.getClass() == o2.getClass()) {
                TextFingerprint fp1 = getClass().cast(o1);
                TextFingerprint fp2 = getClass().cast(o2);
                similarity = doCompare(fp1, fp2);
            } else {
                log.warn("textual fingerprints to be compared have not the same"
                        + "class (" + o1.getClass().getName() + ", "
                        + o2.getClass().getName() + ") -- returning 0!");
            }
            return similarity;
        }
    }

    protected abstract float doCompare(TextFingerprint f1, TextFingerprint f2);

    /**
     *
     * @param that another fingerprint instance
     */
    public float compareTo(FuzzyFingerPrint<Text> that) {
        // This fingerprint is passed first, so an argument unrelated to this class throws
        // ClassCastException.
        return compare(this, that);
    }
}
