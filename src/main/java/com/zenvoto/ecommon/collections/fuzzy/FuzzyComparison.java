package com.zenvoto.ecommon.collections.fuzzy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class to do very basic fuzzy operations on any type of Object that adheres the {@link FuzzyComparable}
 * contract. The class provides a basic fuzzy operations set:
 * <p>
 * <ul>
 * <li>{@link #isAlmostEqual(FuzzyComparable, FuzzyComparable)}</li>
 * <li>{@link #isUnlikelyEqual(FuzzyComparable, FuzzyComparable)}</li>
 * <li>{@link #hasMinEqualsDelta(FuzzyComparable, FuzzyComparable)}</li>
 * <li>{@link #isFuzzy(float)}</li>
 * </ul>
 * <p>
 * By default {@link #isAlmostEqual(FuzzyComparable, FuzzyComparable)} is arround 0.9f and {@link #isUnlikelyEqual(FuzzyComparable, FuzzyComparable)} is
 * arround 0.4f, both values can be changed per instance.
 * </p>
 * <p>
 * The class logs the most actions using {@link org.apache.commons.logging.Log#debug(Object)} to a logging device.
 * depending on the size of the processed data, you may want to disable this feature by specifying your own {@link org.apache.commons.logging.Log}
 * implementation and name it similar to this class.
 * </p>
 * @param <T> a generic argument
 */
public class FuzzyComparison<T extends FuzzyComparable<T>>
{
    /**
     * A single static logger is shared by all instances, and every comparison writes one debug
     * line to it.
     */
    private static Log log = LogFactory.getLog(FuzzyComparison.class);
    /**
     * default value of largest even
     */
    public static final float ALMOST_EQUAL = 0.90f;

    /**
     * default value of largest unlikely event
     */
    public static final float UNLIKELY_EQUAL = 0.40f;

    /**
     * default value of equals() delta
     */
    public static final float EQUALS_DELTA = 0.1f;

    /**
     * The constructor takes thresholds as given, with no range check. For example, almostEqual 0.3
     * with unlikelyEqual 0.4 makes a similarity of 0.35 pass both isAlmostEqual and
     * isUnlikelyEqual.
     */
    private final float almostEqual;
    private final float unlikelyEqual;
    private final float equalsDelta;

    /**
     * Creates a new FuzzyComparison instance with default delta and threshold values.
     */
    public FuzzyComparison()
    {
        almostEqual = ALMOST_EQUAL;
        unlikelyEqual = UNLIKELY_EQUAL;
        equalsDelta = EQUALS_DELTA;
    }

    /**
     * Creates a new FuzzyComparison instance with specific delta and threshold values.
     * @param almostEqualThreshold threshold for {@link #isAlmostEqual(FuzzyComparable, FuzzyComparable)} method
     * @param unlikelyEqualThreshold threshold for {@link #isUnlikelyEqual(FuzzyComparable, FuzzyComparable)} method
     * @param equalsDeltaThreshold threshold for {@link #hasMinEqualsDelta(FuzzyComparable, FuzzyComparable)} method
     */
    public FuzzyComparison(float almostEqualThreshold, float unlikelyEqualThreshold, float equalsDeltaThreshold)
    {
        almostEqual = almostEqualThreshold;
        unlikelyEqual = unlikelyEqualThreshold;
        equalsDelta = equalsDeltaThreshold;
    }

    /**
     * Provides information of the similarity of the given objects
     * <p>
     * This method is similiar to {@link Object#equals(Object)} and may
     * be used to replace {@link Object#equals(Object)} implementation, it
     * differs as it accept values between <code>0.0f &lte; sim &lte; 0.1f</code>
     * to qualify equality as similiar as <code>this.equals(that) == that.equals(this)</code>
     *
     * @param one one instance
     * @param two the other instance
     * @return <code>true</code> if the absolute difference between the values is smaller
     * then a certain delta defined by this class instance.
     * @throws FuzzyException in any case of comparison goes wrong
     */
    public boolean hasMinEqualsDelta(T one, T two) throws FuzzyException
    {
        // Compares in both directions because compareTo need not be symmetric. For example, s1 =
        // 0.95 and s2 = 0.88 give delta 0.07, which is below the default 0.1, so the result is
        // true.
        float s1 = one.compareTo(two);
        float s2 = two.compareTo(one);
        float delta = Math.abs(s1 - s2);
        // The test is strict: a delta exactly equal to equalsDelta gives false. A NaN similarity
        // also gives false, since every comparison with NaN fails.
        boolean ret = delta < equalsDelta;
        log.debug("computed minimum equals delta: " + delta + " < " + equalsDelta + " == " + ret);
        return ret;
    }

    /**
     * Provides information of the similiarity of the given objects
     * <p>
     * Unlike {@link Object#equals(Object)} this method accepts values between <code>0 &lte; sim &lte; 1</code>
     * to qualify the likeliness that two instances may be equals.
     * </p>
     * <p>
     * This method provides:
     * <table border="1">
     * <tr><td>Value Range</td><td>return value</td></tr>
     * <tr><td>&lt; 0</td><td>Unknown</td></tr>
     * <tr><td>0.0</td><td>never equals</td></tr>
     * <tr><td>1.0</td><td>definitely equals</td></tr>
     * <tr><td>&lt; 0.4</td><td>unlikely equals</td></tr>
     * <tr><td>&gt; 0.9</td><td>very likely equals</td></tr>
     * <tr><td>&gt; 1</td><td>Unknown</td></tr>
     * <table>
     * </p>
     * @param one one instance
     * @param two the other instance
     * @return <code>true</code> if the objects are very likely equal
     * @throws FuzzyException in any case of comparison goes wrong
     * @see #ALMOST_EQUAL
     */
    public boolean isAlmostEqual(T one, T two) throws FuzzyException
    {
        // Only one.compareTo(two) is used, so swapping the arguments can change the result. The
        // test is strict: 0.9 gives false under the defaults, while a value above 1 ("unclear")
        // still gives true.
        float sim = one.compareTo(two);
        boolean ret = sim > almostEqual;
        log.debug("computed almost equality: " + sim + " > " + almostEqual + " == " + ret);
        return ret;
    }

    /**
     * Provides information of the unlikeliness of the given objects
     * <p>
     * Unlike {@link Object#equals(Object)} this method accepts values between <code>0 &lte; sim &lte; 1</code>
     * to qualify the unlikeliness that two instances may be equals.
     * </p>
     * <p>
     * This method provides:
     * <table border="1">
     * <tr><td>Value Range</td><td>return value</td></tr>
     * <tr><td>&lt; 0</td><td>Unknown</td></tr>
     * <tr><td>0.0</td><td>never equals</td></tr>
     * <tr><td>1.0</td><td>definitely equals</td></tr>
     * <tr><td>&lt; 0.4</td><td>unlikely equals</td></tr>
     * <tr><td>&gt; 0.9</td><td>very likely equals</td></tr>
     * <tr><td>&gt; 1</td><td>Unknown</td></tr>
     * <table>
     * </p>
     * @param one one instance
     * @param two the other instance
     * @return <code>true</code> if the objects are unlikely to be equal
     * @throws FuzzyException in any case of comparison goes wrong
     * @see #UNLIKELY_EQUAL
     */
    public boolean isUnlikelyEqual(T one, T two) throws FuzzyException
    {
        // Negative ("unclear") values count as unlikely here. With the defaults, a similarity
        // between 0.4 and 0.9 makes both this method and isAlmostEqual return false.
        float sim = one.compareTo(two);
        boolean ret = sim < unlikelyEqual;
        log.debug("computed unlikely equality: " + sim + " < " + unlikelyEqual + " == " + ret);
        return ret;
    }

    /**
     * indicates if a float value returned by a fuzzy system is in a fuzzy range.
     * <p>
     * As fuzzy range we consider values between zero and one including the definitions themselve.
     * </p>
     * @param sim the float value that shall be compared
     * @return true iff <code>0 &lte sim &lte 1</code>.
     */
    public static boolean isFuzzy(float sim)
    {
        // Both bounds are inclusive. NaN fails both comparisons and so returns false.
        return sim >= 0.0f && sim <= 1.0f;
    }
}
