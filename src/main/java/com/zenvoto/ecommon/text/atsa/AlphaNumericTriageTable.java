package com.zenvoto.ecommon.text.atsa;

import com.zenvoto.ecommon.text.Text;

import java.util.List;
import java.util.Map;

/**
 * A prefix table which triages words by their first character into
 * the ranges A-C, D-F, G-I, J-L, M-O, P-R, S-U, V-Z and any other
 * character that is neither punctuation, space nor control.
 */
public class AlphaNumericTriageTable extends PrefixTable {

    /**
     * Order matters: a word counts under the first entry it matches. The last entry therefore only
     * gets words starting with something else, such as a digit or a non-ASCII letter.
     */
    public final static String regexes[] = {"[A-Ca-c]", "[D-Fd-f]", "[G-Ig-i]",
            "[J-Lj-l]", "[M-Om-o]", "[P-Rp-r]", "[S-Us-u]", "[V-Zv-z]",
            "[^\\p{Punct}\\p{Space}\\p{Cntrl}]",
    };

    /**
     * Words starting with punctuation, space or control characters match this once ".*" is
     * appended and are skipped entirely.
     */
    public static final String ignoreRegex = "[\\p{Punct}\\p{Space}\\p{Cntrl}]";
    private static final long serialVersionUID = 1L;

    /**
     * creates an empty table
     */
    public AlphaNumericTriageTable() {
        super();
    }

    public AlphaNumericTriageTable(Map<Prefix, Integer> table) {
        super(table);
    }

    public AlphaNumericTriageTable(Text text) {
        super(text);
    }

    public List<Prefix> getPrefixes() {
        return Prefix.getInstances(regexes);
    }

    protected Prefix getIgnore() {
        return new Prefix(ignoreRegex);
    }
}
