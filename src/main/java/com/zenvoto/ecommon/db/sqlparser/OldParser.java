/*
 * Parses exactly one CREATE TABLE or CREATE SEQUENCE statement from a Reader into a CreateTable or
 * CreateSequence object. LexerOld scans the whole input into one token list. Every helper then
 * reads from the front of that shared list and removes what it matches, so each step sees only the
 * tokens its predecessors left. Optional clauses are tested with startsWith before they are
 * consumed and are checked in a fixed order. A clause out of that order stays in the list and
 * makes parse reject the input as having leftover tokens.
 */
package com.zenvoto.ecommon.db.sqlparser;

import com.zenvoto.ecommon.db.sqlparser.lexer.LexemeType;
import com.zenvoto.ecommon.db.sqlparser.lexer.LexerOld;
import com.zenvoto.ecommon.db.sqlparser.lexer.Token;
import com.zenvoto.ecommon.db.sqlparser.statements.CreateSequence;
import com.zenvoto.ecommon.db.sqlparser.statements.CreateTable;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OldParser {
    private final static Token CREATE = new Token(LexemeType.NORMAL, "create");
    private final static Token SEQUENCE = new Token(LexemeType.NORMAL, "sequence");
    private final static Token TABLE = new Token(LexemeType.NORMAL, "table");
    private final static Token WITH = new Token(LexemeType.NORMAL, "with");
    private final static Token WITHOUT = new Token(LexemeType.NORMAL, "without");
    private final static Token OIDS = new Token(LexemeType.NORMAL, "oids");
    private final static Token INHERITS = new Token(LexemeType.NORMAL, "inherits");
    private final static Token INCREMENT = new Token(LexemeType.NORMAL, "increment");
    private final static Token BY = new Token(LexemeType.NORMAL, "by");
    private final static Token NO = new Token(LexemeType.NORMAL, "no");
    private final static Token MINVALUE = new Token(LexemeType.NORMAL, "minvalue");
    private final static Token MAXVALUE = new Token(LexemeType.NORMAL, "maxvalue");
    private final static Token START = new Token(LexemeType.NORMAL, "start");
    private final static Token CACHE = new Token(LexemeType.NORMAL, "cache");
    private final static Token CYCLE = new Token(LexemeType.NORMAL, "cycle");
    private final static Token ENGINE = new Token(LexemeType.NORMAL, "engine");
    private final static Token INNODB = new Token(LexemeType.NORMAL, "innodb");

    private final static Token OPEN_PAREN = new Token(LexemeType.SPECIAL_CHARACTER, "(");
    private final static Token CLOSE_PAREN = new Token(LexemeType.SPECIAL_CHARACTER, ")");
    private final static Token COMMA = new Token(LexemeType.SPECIAL_CHARACTER, ",");
    private final static Token SEMICOLON = new Token(LexemeType.SPECIAL_CHARACTER, ";");
    private final static Token EQUALS = new Token(LexemeType.SPECIAL_CHARACTER, "=");
    private final static char SPACE = ' ';

    /**
     * Dispatches on the first two tokens and lets the builder consume the rest. After the builder
     * returns, one optional semicolon is removed. Any token still left means a second statement or
     * an unrecognised clause, and parse throws IllegalStateException instead of returning a
     * partial result.
     */
    public Object parse(Reader reader) {
        Object statement = null;
        List<Token> tokens = new LexerOld().scan(reader);
        if (startsWith(tokens, CREATE, SEQUENCE)) {
            statement = newCreateSequenceStatement(tokens);
        } else if (startsWith(tokens, CREATE, TABLE)) {
            statement = newCreateTableStatement(tokens);
        } else {
            throw new IllegalStateException(
                "Sorry, the parser sucks and only recognizes CREATE TABLE and CREATE SEQUENCE currently");
        }
        if (startsWith(tokens, SEMICOLON)) {
            consumeTokens(tokens, SEMICOLON);
        }
        if (tokens.size() > 0) {
            throw new IllegalStateException(
                "Sorry, the E3SQLParser sucks and only recognizes one statement at a time");
        }
        return statement;
    }

    /**
     * True when testTokens begins with refTokens in order, compared with Token.equals. A list
     * shorter than refTokens gives false. Nothing is removed, so this is a pure lookahead.
     */
    private boolean startsWith(List<Token> testTokens, Token... refTokens) {
        if (testTokens.size() < refTokens.length) {
            return false;
        }
        for (int index = 0; index < refTokens.length; index++) {
            if (!testTokens.get(index).equals(refTokens[index])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Like startsWith, but compares only lexeme types, so readName can match a name token whatever
     * its text.
     */
    private boolean startsWithTypes(List<Token> testTokens, LexemeType... types) {
        if (testTokens.size() < types.length) {
            return false;
        }
        for (int index = 0; index < types.length; index++) {
            if (testTokens.get(index).getType() != types[index]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Options are each optional but read only in the order INCREMENT [BY], [NO] MINVALUE, [NO]
     * MAXVALUE, START [WITH], CACHE, [NO] CYCLE, and an absent option stays null. For example,
     * "create sequence s increment by 5 start with 10 no cycle" gives name s, increment "5", start
     * 10, cycle FALSE and null for the rest.
     */
    private Object newCreateSequenceStatement(List<Token> tokens) {
        if (!startsWith(tokens, CREATE, SEQUENCE)) {
            throw new IllegalStateException("Did not find CREATE TABLE in statment");
        }
        // CREATE SEQUENCE
        tokens.remove(0);
        tokens.remove(0);

        // The sequence name may be schema-qualified; see readName.
        QualifiedName name = readName(tokens);

        String increment = null;
        if (startsWith(tokens, INCREMENT)) {
            consumeTokens(tokens, INCREMENT);
            if (startsWith(tokens, BY)) {
                consumeTokens(tokens, BY);
            }

            // Unlike the other numeric options, the increment is kept as the raw text of one token
            // and is not parsed as a number.
            increment = consumeString(tokens);
        }

        Long minvalue = null;
        // NO MINVALUE is tested first because a list starting with NO would not match MINVALUE
        // alone. Both NO MINVALUE and an absent clause leave minvalue null, so the two are not
        // told apart.
        if (startsWith(tokens, NO, MINVALUE)) {
            consumeTokens(tokens, NO, MINVALUE);
        } else if (startsWith(tokens, MINVALUE)) {
            consumeTokens(tokens, MINVALUE);
            // consumeLong throws NumberFormatException when the token text is not a valid long,
            // and the token is then left in the list.
            minvalue = consumeLong(tokens);
        }

        Long maxvalue = null;
        if (startsWith(tokens, NO, MAXVALUE)) {
            consumeTokens(tokens, NO, MAXVALUE);
        } else if (startsWith(tokens, MAXVALUE)) {
            consumeTokens(tokens, MAXVALUE);
            maxvalue = consumeLong(tokens);
        }

        Long start = null;
        if (startsWith(tokens, START)) {
            consumeTokens(tokens, START);
            if (startsWith(tokens, WITH)) {
                consumeTokens(tokens, WITH);
            }
            start = consumeLong(tokens);
        }

        Short cache = null;
        if (startsWith(tokens, CACHE)) {
            consumeTokens(tokens, CACHE);
            // Short.valueOf accepts only -32768 to 32767, so CACHE 40000 fails with
            // NumberFormatException.
            cache = consumeShort(tokens);
        }

        // Unlike MINVALUE and MAXVALUE, NO CYCLE is recorded as FALSE, so null here means the
        // clause was absent.
        Boolean cycle = null;
        if (startsWith(tokens, NO, CYCLE)) {
            consumeTokens(tokens, NO, CYCLE);
            cycle = Boolean.FALSE;
        } else if (startsWith(tokens, CYCLE)) {
            consumeTokens(tokens, CYCLE);
            cycle = Boolean.TRUE;
        }

        return new CreateSequence(name, increment, minvalue, maxvalue, start, cache, cycle);
    }

    /**
     * The three consume helpers read the first token's text, convert it where needed and then
     * remove the token. An empty list gives IllegalStateException. Because conversion happens
     * before removal, a bad number leaves the token in place.
     */
    private String consumeString(List<Token> tokens) {
        if (tokens.isEmpty()) {
            throw new IllegalStateException("Empty token list");
        }
        String value = tokens.get(0).getValue();
        tokens.remove(0);
        return value;
    }

    private Long consumeLong(List<Token> tokens) {
        if (tokens.isEmpty()) {
            throw new IllegalStateException("Empty token list");
        }
        Long value = Long.valueOf(tokens.get(0).getValue());
        tokens.remove(0);
        return value;
    }

    private Short consumeShort(List<Token> tokens) {
        if (tokens.isEmpty()) {
            throw new IllegalStateException("Empty token list");
        }
        Short value = Short.valueOf(tokens.get(0).getValue());
        tokens.remove(0);
        return value;
    }

    /**
     * Reads the table name and a parenthesised column list. Then, in this order, it reads optional
     * INHERITS (parents), WITH OIDS or WITHOUT OIDS, and ENGINE = INNODB. withoutOIDS is TRUE for
     * WITHOUT OIDS, FALSE for WITH OIDS and null when neither appears.
     */
    private Object newCreateTableStatement(List<Token> tokens) {
        if (!startsWith(tokens, CREATE, TABLE)) {
            throw new IllegalStateException("Did not find CREATE TABLE in statment");
        }

        // Create TABLE
        tokens.remove(0);
        tokens.remove(0);

        QualifiedName name = readName(tokens);

        // readColumnsList demands an opening parenthesis next, so a table without a column list
        // fails in consumeTokens.
        Column[] columns = readColumnsList(tokens);

        QualifiedName[] parents = null;
        if (startsWith(tokens, INHERITS)) {
            // startsWith has just shown that INHERITS is first, so a plain removal is enough.
            tokens.remove(0);
            parents = readParentsList(tokens);
        }

        Boolean withoutOIDS = null;
        if (startsWith(tokens, WITH, OIDS)) {
            consumeTokens(tokens, WITH, OIDS);
            withoutOIDS = Boolean.FALSE;
        } else if (startsWith(tokens, WITHOUT, OIDS)) {
            consumeTokens(tokens, WITHOUT, OIDS);
            withoutOIDS = Boolean.TRUE;
        }

        CreateTable createTable = new CreateTable(name, parents, withoutOIDS, columns);

        // The engine is set on the object after construction, and only the exact sequence ENGINE =
        // INNODB is recognised.
        if (startsWith(tokens, ENGINE, EQUALS, INNODB)) {
            consumeTokens(tokens, ENGINE, EQUALS, INNODB);
            createTable.setEngine("InnoDB");
        }

        return createTable;
    }

    /**
     * Splits the tokens between the outer parentheses at top-level commas, making one Column per
     * piece from each token's text followed by a space. For example, ( id int , price numeric ( 10
     * , 2 ) ) gives "id int " and "price numeric ( 10 , 2 ) ", because the comma inside the nested
     * parentheses does not end a column.
     */
    private Column[] readColumnsList(List<Token> tokens) {
        List<Column> columns = new ArrayList<Column>();
        consumeTokens(tokens, OPEN_PAREN);
        // Nesting depth of parentheses inside the current column. The inner loop stops only when
        // the depth is zero, so the count starts each column at zero even though it is declared
        // outside the outer loop.
        int parens = 0;

        while (!startsWith(tokens, CLOSE_PAREN)) {
            StringBuffer sb = new StringBuffer();
            // commas and close parens nested inside parentheses belong to the current column
            while ((!startsWith(tokens, COMMA) || parens > 0) && !(startsWith(tokens, CLOSE_PAREN) && parens <= 0)) {

                // The check must sit inside the loop: on an empty list both startsWith tests are
                // false, which keeps the loop condition true with no token left to read.
                if (tokens.size() == 0) {
                    throw new IllegalStateException("No close parenthesis found in SQL statement");
                }
                if (tokens.get(0).equals(OPEN_PAREN)) {
                    parens++;
                }
                if (tokens.get(0).equals(CLOSE_PAREN)) {
                    parens--;
                }

                sb.append(tokens.get(0).getValue()).append(SPACE);
                tokens.remove(0);
            }
            columns.add(new Column(sb.toString()));
            // A comma right before the close parenthesis ends the outer loop without another
            // column, so (a int,) yields one column and () yields none.
            if (startsWith(tokens, COMMA)) {
                tokens.remove(0);
            }
        }
        consumeTokens(tokens, CLOSE_PAREN);
        Column[] returnArray = new Column[columns.size()];
        return columns.toArray(returnArray);
    }

    /**
     * Reads a parenthesised, comma-separated list of parent table names, each optionally
     * schema-qualified. readName throws if something other than a name, comma or close parenthesis
     * appears.
     */
    private QualifiedName[] readParentsList(List<Token> tokens) {
        List<QualifiedName> parents = new ArrayList<QualifiedName>();
        consumeTokens(tokens, OPEN_PAREN);
        while (!startsWith(tokens, CLOSE_PAREN)) {
            while (!(startsWith(tokens, COMMA)) && !(startsWith(tokens, CLOSE_PAREN))) {

                // On an empty list both startsWith tests are false, so without this check readName
                // would be reached with nothing to read.
                if (tokens.size() == 0) {
                    throw new IllegalStateException("No close parenthesis found in SQL statement");
                }

                parents.add(readName(tokens));
            }

            if (startsWith(tokens, COMMA)) {
                tokens.remove(0);
            }
        }
        consumeTokens(tokens, CLOSE_PAREN);

        QualifiedName[] returnArray = new QualifiedName[parents.size()];
        return parents.toArray(returnArray);
    }

    /**
     * Removes exactly the given tokens from the front or throws IllegalStateException. Nothing is
     * removed on failure. A list that is too short and a mismatch get separate messages, each
     * showing the wanted tokens and what remained.
     */
    private void consumeTokens(List<Token> sourceTokens, Token... tokens) {
        if (sourceTokens.size() < tokens.length) {
            throw new IllegalStateException("Not enough tokens to consume, wanted: " + Arrays.toString(tokens)
                + ", but got: " + sourceTokens);
        }
        if (startsWith(sourceTokens, tokens)) {
            for (int index = 0; index < tokens.length; index++) {
                sourceTokens.remove(0);
            }
        } else {
            throw new IllegalStateException("Could not match expected token list: " + Arrays.toString(tokens)
                + " in " + sourceTokens);
        }
    }

    /**
     * Accepts either NORMAL "." NORMAL, such as public . orders, which gives schema public and
     * name orders, or a single NORMAL token as an unqualified name. The three-token form is tested
     * first so that a qualified name is not cut after its schema part. The middle token's text
     * must be exactly ".".
     */
    private QualifiedName readName(List<Token> tokens) {
        QualifiedName name = null;
        if (startsWithTypes(tokens, LexemeType.NORMAL, LexemeType.SPECIAL_CHARACTER,
                LexemeType.NORMAL)
            && tokens.get(1).getValue().equals(".")) {
            name = new QualifiedName(tokens.get(0).getValue(), tokens.get(2).getValue());
            tokens.remove(0);
            tokens.remove(0);
            tokens.remove(0);
        } else if (startsWithTypes(tokens, LexemeType.NORMAL)) {
            name = new QualifiedName(tokens.get(0).getValue());
            tokens.remove(0);
        } else {
            throw new IllegalStateException("Can not read name at start of token list: " + tokens);
        }
        return name;
    }

}
