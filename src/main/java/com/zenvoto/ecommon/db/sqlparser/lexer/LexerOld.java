package com.zenvoto.ecommon.db.sqlparser.lexer;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits SQL text into tokens. Words and numbers (a leading minus included) are NORMAL tokens, and
 * so is a quoted literal or quoted identifier, kept whole with its quotes. A run of operator
 * characters such as "::" or "&gt;=" is one SPECIAL_CHARACTER token, any other punctuation is one
 * character each. Whitespace and comments between tokens are skipped.
 */
public class LexerOld {
    private final static String OPERATOR_CHARACTERS = "<>=!~@#%^&|:";

    /**
     * Reads the reader to its end and returns its tokens in order, in a list the caller may change.
     * The reader is not closed.
     */
    public List<Token> scan(Reader reader) {
        String text = read(reader);
        List<Token> tokens = new ArrayList<Token>();
        int index = 0;
        while (index < text.length()) {
            char c = text.charAt(index);
            int end = index + 1;
            if (Character.isWhitespace(c)) {
                index = end;
                continue;
            } else if (text.startsWith("--", index)) {
                end = text.indexOf('\n', index);
                index = end < 0 ? text.length() : end;
                continue;
            } else if (text.startsWith("/*", index)) {
                end = text.indexOf("*/", index + 2);
                index = end < 0 ? text.length() : end + 2;
                continue;
            } else if (c == '\'' || c == '"') {
                end = endOfQuote(text, index);
                tokens.add(new Token(LexemeType.NORMAL, text.substring(index, end)));
            } else if (Character.isLetterOrDigit(c) || c == '_'
                || (c == '-' && end < text.length() && Character.isDigit(text.charAt(end)))) {
                // a word may not hold a dot, so public.users stays three tokens, but 10.5 is one
                boolean number = c == '-' || Character.isDigit(c);
                while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end))
                    || text.charAt(end) == '_' || text.charAt(end) == '$'
                    || (number && text.charAt(end) == '.'))) {
                    end++;
                }
                tokens.add(new Token(LexemeType.NORMAL, text.substring(index, end)));
            } else {
                while (OPERATOR_CHARACTERS.indexOf(c) >= 0 && end < text.length()
                    && OPERATOR_CHARACTERS.indexOf(text.charAt(end)) >= 0) {
                    end++;
                }
                tokens.add(new Token(LexemeType.SPECIAL_CHARACTER, text.substring(index, end)));
            }
            index = end;
        }
        return tokens;
    }

    /**
     * Returns the index just past the quote that closes the one at start. A doubled quote inside
     * stands for the quote character itself.
     */
    private int endOfQuote(String text, int start) {
        char quote = text.charAt(start);
        int index = start + 1;
        while (index < text.length()) {
            if (text.charAt(index) == quote) {
                if (index + 1 < text.length() && text.charAt(index + 1) == quote) {
                    index += 2;
                    continue;
                }
                return index + 1;
            }
            index++;
        }
        throw new IllegalStateException("No closing " + quote + " found in SQL statement: "
            + text.substring(start));
    }

    private String read(Reader reader) {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[4096];
        try {
            for (int count = reader.read(buffer); count >= 0; count = reader.read(buffer)) {
                sb.append(buffer, 0, count);
            }
        } catch (IOException ioEx) {
            throw new UncheckedIOException(ioEx);
        }
        return sb.toString();
    }
}
