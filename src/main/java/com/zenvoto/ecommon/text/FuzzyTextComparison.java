/*
 * Decides whether two Text objects count as a fuzzy match by scoring each against the other
 * through their fingerprints. The result is true only when both scores pass the inherited isFuzzy
 * test. The thresholds given to the second constructor go straight to the superclass.
 */
package com.zenvoto.ecommon.text;

import com.zenvoto.ecommon.collections.fuzzy.FingerPrintException;
import com.zenvoto.ecommon.collections.fuzzy.FuzzyComparison;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FuzzyTextComparison extends FuzzyComparison<Text> {

    private static Log log = LogFactory.getLog(FuzzyTextComparison.class);

    public FuzzyTextComparison() {
        super();
    }

    public FuzzyTextComparison(float almostEqual, float unlikelyEqual, float equalsDelta) {
        super(almostEqual, unlikelyEqual, equalsDelta);
    }

    /**
     * Both directions are scored because each compareTo runs on the calling text's fingerprint. A
     * FingerPrintException from either text propagates to the caller.
     */
    public boolean computesFuzzyResults(Text t1, Text t2) throws FingerPrintException {
        float s1 = t1.compareTo(t2);
        float s2 = t2.compareTo(t1);
        boolean ret = isFuzzy(s1) && isFuzzy(s2);
        log.debug("computed comparison results: " + s1 + ", " + s2 + " -- isFuzzy() == " + ret);
        return ret;
    }
}
