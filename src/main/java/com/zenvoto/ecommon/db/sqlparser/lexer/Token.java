package com.zenvoto.ecommon.db.sqlparser.lexer;

import java.util.Locale;

/**
 * One token of SQL text: its type and its spelling as written. Tokens of the same type are equal
 * when their spellings match ignoring case, so the parser's lower case keywords match any spelling.
 */
public final class Token {
    private final LexemeType type;
    private final String value;

    public Token(LexemeType type, String value) {
        this.type = type;
        this.value = value;
    }

    public LexemeType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Token) {
            Token other = (Token) obj;
            return type == other.type && value.equalsIgnoreCase(other.value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + value.toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return type + "(" + value + ")";
    }
}
