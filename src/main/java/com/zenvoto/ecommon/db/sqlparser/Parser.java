/*
 * Splits input that may hold several statements at semicolon tokens and parses each piece with a
 * fresh OldParser. The results are returned in input order, cast to Statement.
 */
package com.zenvoto.ecommon.db.sqlparser;

import com.zenvoto.ecommon.db.sqlparser.lexer.LexemeType;
import com.zenvoto.ecommon.db.sqlparser.lexer.LexerOld;
import com.zenvoto.ecommon.db.sqlparser.lexer.Token;
import com.zenvoto.ecommon.db.sqlparser.statements.CreateSchema;
import com.zenvoto.ecommon.db.sqlparser.statements.CreateSequence;
import com.zenvoto.ecommon.db.sqlparser.statements.CreateTable;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class Parser {
	public static interface StatementHandler {
		void newCreateSchema(CreateSchema createSchema);
    	void newCreateSequence(CreateSequence createSequence);
		void newCreateTable(CreateTable createTable);
	}
	
	/**
	 * The input is scanned here and each piece is scanned again by OldParser, because the pieces
	 * are rebuilt as token text joined by spaces. Empty input gives an empty list. A piece that
	 * OldParser rejects throws IllegalStateException, and any statements already parsed are
	 * discarded.
	 */
	public List<Statement> parse(StringBuilder input) {
		
		List<Statement> statements = new ArrayList<Statement>();
		
		// Each statement's tokens are joined back into text, up to and with its semicolon, and
		// handed to OldParser. Text after the last semicolon is a statement too.
		Token semicolon = new Token(LexemeType.SPECIAL_CHARACTER, ";");
		StringBuilder statement = new StringBuilder();
		for (Token token : new LexerOld().scan(new StringReader(input.toString()))) {
			statement.append(token.getValue()).append(' ');
			if (token.equals(semicolon)) {
				statements.add((Statement) new OldParser().parse(new StringReader(statement.toString())));
				// The builder is reused, so it is cleared to make the next piece start empty.
				statement.setLength(0);
			}
		}
		// Input ending with a semicolon leaves the builder empty here, so no extra statement is
		// parsed.
		if (statement.length() > 0) {
			statements.add((Statement) new OldParser().parse(new StringReader(statement.toString())));
		}
		return statements;	
	}
	
	private static interface Grammar {
		public static final Symbol[] CreateTable = {Symbol.Create, Symbol.Table};
	}
}
