package com.zenvoto.ecommon.db.sqlparser.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Creates a string array out of an arbitrary number of object references by calling its toString() method.
 */
public final class StringArray {
    /**
     * The array is kept by reference, not copied.
     */
    private Object[] values;

    /**
     * @param values an arbitrary number of object references
     */
    public StringArray(Object... values) {
        this.values = values;
    }

    /**
     * @param values a collection of object references
     */
    public StringArray(Collection<?> values) {
        // The collection is copied in iteration order, so later changes to it do not affect this
        // array.
        this.values = new Object[values.size()];

        Iterator<?> iter = values.iterator();
        int index = 0;

        while (iter.hasNext()) {
            this.values[index] = iter.next();
            index++;
        }
    }

    /**
     * @return an array of string objects
     */
    public String[] toArray() {
        String[] strings = new String[values.length];

        for (int index = 0; index < values.length; index++) {
            // Each element is converted with toString, so a null element throws
            // NullPointerException here.
            strings[index] = values[index].toString();
        }

        return strings;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof StringArray) {
            StringArray other = (StringArray) obj;
            return values == null ? other.values == null : Arrays.equals(values, other.values);
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        // Returns the array's default text (its type and hash), not the element strings.
        return toArray().toString();
    }
}
