/*
 * Holds one column definition as its raw expression text and compares columns case-insensitively,
 * so "id INT" and "ID int" are equal and hash alike.
 */
package com.zenvoto.ecommon.db.sqlparser;

import java.io.Serializable;
import java.util.Arrays;

public final class Column implements Serializable {
    private String expression;

    private final static long serialVersionUID = 1L;

    public Column(String expression) {
        this.expression = expression;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Column) {
            Column other = (Column) obj;
            return expression == null ? other.expression == null : expression.equalsIgnoreCase(other.expression);
        } else {
            // Object equality here is identity, and obj is not a Column, so this returns false.
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // Each code point is passed through upper then lower case, so expressions that differ only
        // in letter case give the same hash. A null expression hashes to 0.
        return expression == null ? 0 : Arrays.hashCode(expression.codePoints().map(c -> Character.toLowerCase(Character.toUpperCase(c))).toArray());
    }

    @Override
    public String toString() {
        return expression;
    }


}
