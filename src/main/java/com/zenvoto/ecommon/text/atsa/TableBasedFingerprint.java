package com.zenvoto.ecommon.text.atsa;

import com.zenvoto.ecommon.collections.MapUtil;
import com.zenvoto.ecommon.collections.fuzzy.FuzzyComparison;
import com.zenvoto.ecommon.text.Text;
import com.zenvoto.ecommon.util.Assertions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A finger print based on a table of counters per key.
 */
public abstract class TableBasedFingerprint<K> extends TextFingerprint {

    /**
     * Initial capacity for the empty-table constructor only; init() in subclasses sizes its own
     * table.
     */
    public static int DEF_TABLE_SIZE = 11;

    private static final long serialVersionUID = 1L;

    protected Map<K, Integer> table;

    /**
     * creates an "empty" table finger print (no token counts)
     */
    public TableBasedFingerprint() {
        content = new Text("");
        table = new HashMap<K, Integer>(DEF_TABLE_SIZE);
    }

    /**
     * init() runs inside this constructor, before subclass field initializers. Overrides must not
     * depend on subclass instance fields.
     */
    public TableBasedFingerprint(Text text) {
        content = text;
        init();
    }

    /**
     * Constructs a finger print out of a table
     * @param table
     */
    public TableBasedFingerprint(Map<K, Integer> table) {
        // The given map is stored directly, so later changes to it affect this fingerprint.
        content = new Text("");
        this.table = table;
    }

    protected abstract void init();

    /**
     * return a quantifier for the similarity of both texts. Since both
     * objects are here from the same kind (they where compared before)
     * this implementation does not check
     * the parameters.
     */
    protected float doCompare(TextFingerprint f1, TextFingerprint f2) {
        // Sum of min counts over sum of max counts across the union of keys. Example: {a=2, b=1}
        // vs {a=1, c=1}: total 4, diff 3, similarity 0.25. The result is in [0, 1] and symmetric.
        int total = 0;
        int diff = 0;
        float similarity = 0;

        @SuppressWarnings("unchecked")
        TableBasedFingerprint<K> fp1 = (TableBasedFingerprint) f1;
        @SuppressWarnings("unchecked")
        TableBasedFingerprint<K> fp2 = (TableBasedFingerprint) f2;

        Map<K, Integer> countTable = fp1.table;
        Map<K, Integer> valueTable = fp2.table;
        // buffered estim. of keys in union table
        int unionTableSize = Math.max(countTable.size(),
                valueTable.size());
        unionTableSize += Math.abs(countTable.size()
                - valueTable.size());
        Set<K> unionTableKeys = new HashSet<K>(unionTableSize);
        unionTableKeys.addAll(countTable.keySet());
        unionTableKeys.addAll(valueTable.keySet());

        if(!unionTableKeys.isEmpty()) {
            for (K key : unionTableKeys) {
                int count = MapUtil.getInt(countTable, key, 0);
                int value = MapUtil.getInt(valueTable, key, 0);

                Assertions.assertTrue(count >= 0 && value >= 0,
                        "!(" + count + " & " + value + " >= 0)");

                total += Math.max(count, value);
                diff += Math.abs(count - value);

                Assertions.assertTrue(total >= diff && diff >= 0, "!("
                            + total + " >= " + diff + ">= 0)");
            }
            // Tables built by init never store a count below 1, so a nonempty key union gives a
            // total above 0.
            Assertions.assertTrue(total != 0);

            similarity = (float) (total - diff) / (float) total;
        } else {
            Assertions.assertTrue(countTable.isEmpty() && valueTable.isEmpty(),
                    "!isEmpty(" + countTable + " && " + valueTable + ")" );
            // Two empty tables, for example from two texts with no words, count as identical.
            similarity = 1.f;
        }

        Assertions.assertTrue( FuzzyComparison.isFuzzy(similarity), "!isFuzzy( "
                + similarity + ") ["+ total + ", " + diff + "]");

        return similarity;
    }

    /**
     * returns the count of this key in the table or 0
     * if key is not in table
     * @param key
     */
    public int getCount(K key) {
        return MapUtil.getInt(table, key, 0);
    }

    public String toString() {
        return this.getClass().getSimpleName() + ':' + table.toString();
    }

    @SuppressWarnings("unchecked")
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }

        if (that == null || !this.getClass().equals(that.getClass())) {
            return false;
        }

        TableBasedFingerprint thatFingerPrint = (TableBasedFingerprint)that;
        return this.table.equals(thatFingerPrint.table);
    }

    public int hashCode() {
        return 4211 + table.hashCode();
    }

}
