/*
 * Fingerprints a text by counting how often each token occurs, keyed by the exact token string, so
 * "Cat" and "cat" are counted separately. Comparison of two such tables is inherited.
 */
package com.zenvoto.ecommon.text.atsa;

import com.zenvoto.ecommon.collections.MapUtil;
import com.zenvoto.ecommon.text.Text;

import java.util.HashMap;
import java.util.Map;

/**
 * Trivial implementation: Words are the table keys.
 */
public final class WordTable extends TableBasedFingerprint<String> {

    private static final long serialVersionUID = 2L;

    /**
     * creates an empty table
     */
    public WordTable() {
        super();
    }

    public WordTable(Text text) {
        super(text);
    }

    public WordTable(Map<String, Integer> table) {
        super(table);
    }

    /**
     * Runs from the Text-taking superclass constructor right after content is set. For words [a,
     * b, a] the table becomes {a=2, b=1}.
     */
    protected void init() {
        if (content == null) {
            throw new NullPointerException("No content to init finger print!");
        }
        
        // The word count is an upper bound on distinct keys, so it serves as the capacity hint.
        int size = content.getWords().size();
        table = new HashMap<String, Integer>(size);
        for(String word: content.getWords()) {
            int count = MapUtil.getInt(table, word);
            table.put(word, ++count);
        }
    }
}
