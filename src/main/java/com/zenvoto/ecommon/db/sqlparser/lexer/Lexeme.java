package com.zenvoto.ecommon.db.sqlparser.lexer;

import java.util.Locale;

/**
 * A piece of SQL text the grammar names, such as a keyword's spelling.
 */
public interface Lexeme {

    /**
     * A word lexeme. Two words are equal when their spellings match ignoring case.
     */
    public static class Normal implements Lexeme {
        private final String spelling;

        public Normal(String spelling) {
            this.spelling = spelling;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Normal) {
                return spelling.equalsIgnoreCase(((Normal) obj).spelling);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return spelling.toLowerCase(Locale.ROOT).hashCode();
        }

        @Override
        public String toString() {
            return spelling;
        }
    }
}
