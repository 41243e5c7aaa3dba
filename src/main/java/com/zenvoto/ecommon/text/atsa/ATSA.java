/*
 * Offers static helpers that turn two raw strings or two Text objects into an integer similarity
 * score. The fingerprint comparison is scaled by 100 and truncated.
 */
package com.zenvoto.ecommon.text.atsa;

import com.zenvoto.ecommon.collections.fuzzy.FingerPrintException;
import com.zenvoto.ecommon.text.Text;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Compares texts by their fingerprints and returns the similarity
 * as a percentage.
 */
public class ATSA {

    private static Log log = LogFactory.getLog(ATSA.class);

    protected ATSA() {
    }

    public static ATSA getInstance() {
        return new ATSA();
    }

    public static int compareText(String text1, String text2) {
        // Uses the default fingerprint and tokenizer classes.
        Text t1 = new Text(text1);
        Text t2 = new Text(text2);
        return compareText(t1, t2);
    }

    public static int compareText(Text t1, Text t2) {
        try {
            // A similarity of 0.876 yields 87. A fingerprint failure is logged and returned as 0,
            // which looks the same as no similarity.
            return (int) (t1.compareTo(t2) * 100);
        } catch (FingerPrintException e) {
            log.error("error on comparison: " + e.getMessage(), e);
            return 0;
        }
    }

}
