package com.zenvoto.ecommon.text.atsa;

import com.zenvoto.ecommon.collections.MapUtil;
import com.zenvoto.ecommon.text.Text;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A word table whose keys are regex prefixes: each word is counted
 * under the first prefix it matches.
 */
public abstract class PrefixTable extends TableBasedFingerprint<Prefix>{

    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(PrefixTable.class);

    protected List<Prefix> prefixes;
    protected Prefix ignore;

    /**
     * creates an empty table
     */
    public PrefixTable() {
        super();
    }

    public PrefixTable(Text text) {
        super(text);
    }

    public PrefixTable(Map<Prefix, Integer> table) {
        super(table);
    }

    /**
     * @return the prefixes to be differed out of this table
     */
    public abstract List<Prefix> getPrefixes();

    /**
     * Null means that no word is skipped.
     */
    protected Prefix getIgnore() {
        return null; // may be overriden
    }

    /**
     * Counts each word that is not ignored under the first
     * prefix (in order of {@link #getPrefixes()}) it matches.
     */
    @Override
    protected void init() {
        if (content == null) {
            throw new NullPointerException("No content to init finger print!");
        }

        // Only prefixes that match at least one word get a key. Absent prefixes read as 0 in
        // comparisons.
        int size = getPrefixes().size();
        table = new HashMap<Prefix, Integer>(size);
        for(String word: content.getWords()) {
            // A new ignore prefix is built on each call. Table keys therefore depend on Prefix
            // equality by regex string, not identity.
            if (getIgnore() != null && getIgnore().matches(word)) {
                // ignored word, not counted
            } else {
                // A word that matches no prefix is dropped without being counted.
                for (Prefix prefix : getPrefixes()) {
                    if (prefix.matches(word)) {
                        log.debug("matched word \"" + word + "\"to prefix "
                                + "\"" + prefix + "\"" );
                        int count = MapUtil.getInt(table, prefix);
                        table.put(prefix, ++count);
                        // Stopping at the first match counts each word at most once.
                        break;
                    }
                }
            }
        }
    }
}
