/*
 * Concatenates strings with a delimiter (default comma and space), optionally wrapping each one in
 * a quote string. CreateTable uses it to build its column list and its INHERITS list.
 */
package com.zenvoto.ecommon.db.sqlparser.util;

import java.util.Arrays;
import java.util.Collection;

public final class Join {
    public static final String DefaultDelimiter = ", ";
    public static final String DefaultQuote     = "";
    
    private String             quote            = DefaultQuote;
    private String             delimiter        = DefaultDelimiter;
    private String[]           params;

    /**
     * Keeps the given array itself, so later changes to that array show up in toString.
     */
    public Join(String... params) {
        this.params = params;
    }

    public Join(Collection<String> params) {
        // Copies the collection into a new array; a null collection throws here.
        this.params = params.toArray(new String[0]);
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        if (delimiter == null) {
            throw new NullPointerException("delimiter can not be null");
        }
        this.delimiter = delimiter;
    }

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        // Unlike the delimiter, quote is not checked for null, yet toString calls quote.length(),
        // so it must be non-null by then.
        this.quote = quote;
    }

    public String[] getParams() {
        return params;
    }

    public void setParams(String... params) {
        this.params = params;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Join) {
            Join other = (Join) obj;
            // Quote is not compared, so two joins that differ only in their quote are equal.
            return delimiter.equals(other.delimiter) && Arrays.equals(params, other.params);
        }

        return super.equals(obj);
    }

    @Override
    public String toString() {
        // A null array renders as empty, while a null element renders as "null" through
        // StringBuilder.
        if (params == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        for (String param : params) {
            if (quote.length() > 0) {
                sb.append(quote);
            }

            sb.append(param);

            if (quote.length() > 0) {
                sb.append(quote);
            }

            sb.append(delimiter);
        }

        // Removes the trailing delimiter: with {"a", "b"} and ", " the builder holds "a, b, " and
        // drops its last two characters, giving "a, b"; an empty array skips both the loop and
        // this step.
        if (params.length > 0 && delimiter.length() > 0) {
            sb.delete(sb.length() - delimiter.length(), sb.length());
        }

        return sb.toString();
    }
}
