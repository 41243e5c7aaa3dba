package com.zenvoto.ecommon.db.sqlparser;

import com.zenvoto.ecommon.db.sqlparser.statements.CreateSchema;
import com.zenvoto.ecommon.db.sqlparser.statements.CreateSequence;
import com.zenvoto.ecommon.db.sqlparser.statements.CreateTable;

import java.util.ArrayList;
import java.util.List;

public class Parser {
	/**
	 * One callback for each recognised statement kind: schema, sequence and table.
	 */
	public static interface StatementHandler {
		void newCreateSchema(CreateSchema createSchema);
    	void newCreateSequence(CreateSequence createSequence);
		void newCreateTable(CreateTable createTable);
	}
	
	public List<Statement> parse(StringBuilder input) {
		
		List<Statement> statements = new ArrayList<Statement>();
		
		
		
		return statements;	
	}
	
	/**
	 * The keyword sequence that opens CREATE TABLE. It is matched by Symbol.Keyword equality.
	 */
	private static interface Grammar {
		public static final Symbol[] CreateTable = {Symbol.Create, Symbol.Table};
	}
}
