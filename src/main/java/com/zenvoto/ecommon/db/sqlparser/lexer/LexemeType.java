package com.zenvoto.ecommon.db.sqlparser.lexer;

/**
 * The kinds of token that LexerOld produces: words, numbers and quoted text are NORMAL, punctuation
 * and operators are SPECIAL_CHARACTER.
 */
public enum LexemeType {
    NORMAL,
    SPECIAL_CHARACTER
}
