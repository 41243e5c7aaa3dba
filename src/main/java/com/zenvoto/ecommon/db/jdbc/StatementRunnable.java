package com.zenvoto.ecommon.db.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * In handling result sets, it is often very awkward to be able to close all statements and result sets and 
 * all its associated resources in all exit paths.  This simple class has a template to implement
 * such classes.
 * 
 */

public abstract class StatementRunnable {

	private final Connection connection;
	
	public StatementRunnable(Connection connection) {
	    this.connection = connection;
	}
	
	/**
	 * A new statement is created on every call and closed in finally on every exit path. The
	 * connection is left open for the caller. If createStatement throws, statement is still null
	 * and nothing is closed.
	 */
	public void run() throws SQLException {
		Statement statement = null;
        try {
        	statement = connection.createStatement();
			run(statement);
		} finally {
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException ignore) {
				}
			}
		}
	}
	
	protected abstract void run(Statement statement) throws SQLException;
}
