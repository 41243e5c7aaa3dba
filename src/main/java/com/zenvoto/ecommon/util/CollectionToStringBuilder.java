/*
 * Renders appended values as one bracketed list, turning any Iterable argument into its own
 * bracketed sublist built with the same delimiter.
 */
package com.zenvoto.ecommon.util;

public class CollectionToStringBuilder extends ToStringBuilder {

    public static final char DELIM = ',';
    /**
     * Empty Constructor. The delim character is set to {@code CollectionToStringBuilder.DELIM} aka ",".
     */
    public CollectionToStringBuilder() {
        super(DELIM);
    }

    /**
     * Construct the list using a specific separating character.
     *
     * @param delim
     */
    public CollectionToStringBuilder(final char delim) {
        super(delim);
    }

    @SuppressWarnings("unchecked")
    @Override
    public ToStringBuilder add(Object o) {
        // Items of the Iterable go through this builder's add again, so nested iterables nest
        // further; the finished sublist text, wrapped in brackets, reaches super.add as a single
        // value.
        if (o instanceof Iterable) {
            CollectionToStringBuilder buf = new CollectionToStringBuilder(getDelimiter());
            for (Object elem : (Iterable<Object>) o) {
                buf.add(elem);
            }
            return super.add(buf.toString());
        }

        return super.add(o);
    }

    @SuppressWarnings("unchecked")
    @Override
    public ToStringBuilder append(Object o) {
        if (o instanceof Iterable) {
            CollectionToStringBuilder buf = new CollectionToStringBuilder(getDelimiter());
            for (Object elem : (Iterable<Object>) o) {
                buf.append(elem);
            }
            return super.append(buf.toString());
        }

        return super.append(o);
    }

    @Override
    public String toString() {
        // The two extra characters of capacity hold the brackets; an empty buffer yields "[]".
        return new StringBuilder(buf.length() + 2).append('[').append(buf).append(']').toString();
    }

}
