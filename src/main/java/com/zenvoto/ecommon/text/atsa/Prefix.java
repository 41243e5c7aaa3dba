/*
 * Wraps a regular expression that matches whole words beginning with a given pattern, by making
 * sure the expression ends with ".*". The pattern is compiled lazily on first use. Equality and
 * hashing depend only on the stored expression string.
 */
package com.zenvoto.ecommon.text.atsa;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Prefix implements Serializable {

    private static final long serialVersionUID = 2L;

    public static final String ARBITRARY_SUFFIX_REGEX = ".*";

    /**
     * regex is expected to end with (or be contained in)
     * {@link #ARBITRARY_SUFFIX_REGEX}, otherwise this string will
     * be appended to regex
     */
    private final String regex;

    /**
     * Compiled on the first getPattern call and then reused.
     */
    private Pattern pattern;

    public Prefix(String regex) {
        // Example: "[A-Ca-c]" becomes "[A-Ca-c].*", which matches "cat" but not "dog"; an
        // expression already ending in ".*" is stored unchanged.
        if (regex.endsWith(ARBITRARY_SUFFIX_REGEX)) {
            this.regex = regex;
        } else {
            this.regex = regex + ARBITRARY_SUFFIX_REGEX;
        }
    }

    public Pattern getPattern() {
        if (pattern == null) {
            pattern = Pattern.compile(regex);
        }
        return pattern;
    }

    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }

        if (that == null || this.getClass() != that.getClass()) {
            return false;
        }

        return this.regex.equals(((Prefix) that).regex);
    }

    public int hashCode() {
        return "prefix".hashCode() + regex.hashCode();
    }

    public String toString() {
        return regex.toString();
    }

    public boolean matches(CharSequence charSequence) {
        Matcher m = getPattern().matcher(charSequence);
        // Matcher.matches requires the whole word to match, which is why the arbitrary suffix is
        // appended.
        return m.matches();
    }

    /**
     * Keeps the order of the input array, which matters where the first matching prefix wins.
     */
    public static final List<Prefix> getInstances(String regexes[]) {
        List<Prefix> prefixes = new ArrayList<Prefix>(regexes.length);
        for (String s : regexes) {
            prefixes.add(new Prefix(s));
        }
        return prefixes;
    }
}
