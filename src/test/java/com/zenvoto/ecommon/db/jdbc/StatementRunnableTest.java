/*
 * Checks when StatementRunnable and PreparedStatementRunnable close the statements they hand to
 * subclasses. Each anonymous subclass stores its statement in used before executing, so the test
 * can inspect it after run returns or throws. A plain statement is closed after each run, whether
 * it succeeds or fails. A prepared one stays open after a successful run until close, and is
 * closed when its run fails.
 */
package com.zenvoto.ecommon.db.jdbc;

import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.testng.annotations.Test;

import com.zenvoto.ecommon.db.PostgresServer;

public class StatementRunnableTest extends PostgresServer {
    /**
     * A one-element array so the anonymous classes can replace the statement seen last from inside
     * their run methods.
     */
    private final Statement[] used = new Statement[1];

    @Test
    public void statementsAreClosedOnEveryPath() throws Exception {
        Connection connection = DriverManager.getConnection(url("postgres"), USER, "");
        try {
            query(connection, "SELECT 1").run();
            assertTrue(used[0].isClosed());
            // An unknown column makes executeQuery throw, and the statement must still be closed.
            expectThrows(SQLException.class, query(connection, "SELECT no_such_column")::run);
            assertTrue(used[0].isClosed());

            PreparedStatementRunnable prepared = prepared(connection, 2);
            prepared.run();
            assertFalse(used[0].isClosed());
            prepared.close();
            assertTrue(used[0].isClosed());
            // A divisor of 0 makes PostgreSQL raise a division-by-zero error. used now holds this
            // new runnable's statement, and it must be closed after the failure.
            expectThrows(SQLException.class, prepared(connection, 0)::run);
            assertTrue(used[0].isClosed());
        } finally {
            connection.close();
        }
    }

    private StatementRunnable query(Connection connection, final String sql) {
        return new StatementRunnable(connection) {
            @Override
            protected void run(Statement statement) throws SQLException {
                used[0] = statement;
                statement.executeQuery(sql);
            }
        };
    }

    private PreparedStatementRunnable prepared(Connection connection, final int divisor) throws SQLException {
        return new PreparedStatementRunnable(connection, "SELECT 10 / ?") {
            @Override
            protected void run(PreparedStatement statement) throws SQLException {
                used[0] = statement;
                statement.setInt(1, divisor);
                statement.executeQuery();
            }
        };
    }
}
