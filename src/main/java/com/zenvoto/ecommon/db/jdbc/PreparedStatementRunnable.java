package com.zenvoto.ecommon.db.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 *
 * In handling result sets, it is often very awkward to be able to close all statements and result sets
 * and all its associated resources in all exit paths.  This simple class has a template to implement
 * such classes.
 *
 */

public abstract class PreparedStatementRunnable {

    private final PreparedStatement preparedStatement;
    private final Connection connection;

    /**
     * The statement is prepared here, so bad SQL fails at construction and there is nothing to
     * close yet.
     */
    public PreparedStatementRunnable(Connection connection, String sql) throws SQLException {

        this.connection = connection;
        preparedStatement = connection.prepareStatement(sql);

    }

    /**
     * On SQLException the statement is closed before the exception is rethrown. After a normal
     * return it stays open until close() is called.
     */
    public void run() throws SQLException {
        try {
            run(preparedStatement);
        } catch (SQLException sqlEx) {
            close();
            throw sqlEx;
        }
    }

    protected abstract void run(PreparedStatement statement) throws SQLException;

    /**
     * Any error from closing is swallowed.
     */
    public void close() {
        if (preparedStatement != null) {
            try {
                preparedStatement.close();
            } catch (SQLException ignore) {
            }
        }
    }

}
