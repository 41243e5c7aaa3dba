/*
 * Tests fuzzy comparison of Text values: compareTo yields a float score, ATSA.compareText reports
 * the same measure as a whole percent, and FuzzyTextComparison applies thresholds to it. Text is
 * built from a fingerprint class and a tokenizer; by default words are counted, while the triage
 * table counts tokens per character-class prefix. Unusable fingerprint classes and mixed
 * fingerprint types are covered as failure cases.
 */
package com.zenvoto.ecommon.text;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import com.zenvoto.ecommon.collections.fuzzy.FingerPrintException;
import com.zenvoto.ecommon.collections.fuzzy.FuzzyComparison;
import com.zenvoto.ecommon.text.atsa.ATSA;
import com.zenvoto.ecommon.text.atsa.AlphaNumericTriageTable;
import com.zenvoto.ecommon.text.atsa.Prefix;
import com.zenvoto.ecommon.text.atsa.TableBasedFingerprint;
import com.zenvoto.ecommon.text.atsa.TextFingerprint;
import com.zenvoto.ecommon.text.token.WhiteSpaceTokenizer;

import org.testng.annotations.Test;

public class FuzzyTextComparisonTest {

  private static Text triaged(String s) {
    return new Text(s, AlphaNumericTriageTable.class, WhiteSpaceTokenizer.class);
  }

  @Test
  public void wordTableAndTriageTableSimilarity() throws Exception {
    // Words a, b, a against a, c score 0.25, and ATSA gives 25 for the same words below.
    assertEquals(new Text("a b, a").compareTo(new Text("a c")), 0.25f);
    // Two texts without words are expected to score 1.
    assertEquals(new Text("").compareTo(new Text(" ")), 1f);

    Text t1 = triaged("apple Banana dog 42");
    @SuppressWarnings("unchecked")
    TableBasedFingerprint<Prefix> print = (TableBasedFingerprint<Prefix>) t1.getFingerprint();
    // apple and Banana give the count 2 for the a-to-c class, and one of the other tokens is
    // counted under the catch-all class.
    assertEquals(print.getCount(new Prefix("[A-Ca-c]")), 2);
    assertEquals(print.getCount(new Prefix("[^\\p{Punct}\\p{Space}\\p{Cntrl}]")), 1);
    assertEquals(t1.compareTo(triaged("cherry egg 7")), 0.75f);
  }

  @Test
  public void atsaComparesInPercent() {
    assertEquals(ATSA.compareText("a b a", "a c"), 25);
    assertEquals(ATSA.compareText("quick brown fox", "quick brown fox"), 100);
    // When the fingerprint class cannot be used, ATSA is expected to report 0 instead of throwing,
    // whereas getFingerprint itself throws FingerPrintException.
    assertEquals(ATSA.compareText(new Text("x", TextFingerprint.class, WhiteSpaceTokenizer.class), new Text("x")), 0);
    expectThrows(FingerPrintException.class,
        () -> new Text("x", TextFingerprint.class, WhiteSpaceTokenizer.class).getFingerprint());
    // Texts with different fingerprint types cannot be compared, and the cast between them fails.
    expectThrows(ClassCastException.class, () -> new Text("x").compareTo(triaged("x")));
  }

  @Test
  public void thresholdsAreStrict() throws Exception {
    Text abc = new Text("a b c");
    Text near = new Text("a b c d");
    Text far = new Text("a x");
    FuzzyTextComparison defaults = new FuzzyTextComparison();
    assertTrue(defaults.isAlmostEqual(abc, new Text("c b a")));
    // a b c against a b c d lands between the two thresholds, so it is neither almost nor unlikely
    // equal.
    assertFalse(defaults.isAlmostEqual(abc, near));
    assertFalse(defaults.isUnlikelyEqual(abc, near));
    assertTrue(defaults.isUnlikelyEqual(abc, far));
    assertTrue(defaults.hasMinEqualsDelta(abc, far));
    assertTrue(defaults.computesFuzzyResults(abc, far));

    // With these lower thresholds abc and far move from unlikely to almost equal, and
    // hasMinEqualsDelta no longer holds for them.
    FuzzyTextComparison custom = new FuzzyTextComparison(0.2f, 0.1f, 0f);
    assertTrue(custom.isAlmostEqual(abc, far));
    assertFalse(custom.isUnlikelyEqual(abc, far));
    assertFalse(custom.hasMinEqualsDelta(abc, far));

    assertTrue(FuzzyComparison.isFuzzy(0f) && FuzzyComparison.isFuzzy(1f));
    // isFuzzy accepts the closed range 0 to 1 and rejects values outside it as well as NaN.
    assertFalse(FuzzyComparison.isFuzzy(-0.1f) || FuzzyComparison.isFuzzy(1.1f) || FuzzyComparison.isFuzzy(Float.NaN));
  }
}
