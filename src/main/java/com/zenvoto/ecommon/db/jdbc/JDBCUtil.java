/*
 * Closes JDBC connections, statements and result sets without throwing. Each silentClose overload
 * skips a null argument. It turns an SQLException from close into a warning log that names the
 * first caller outside this class, so callers can close resources in cleanup code without nested
 * try blocks.
 */
package com.zenvoto.ecommon.db.jdbc;

import com.zenvoto.ecommon.util.ReflectionsHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper routines for the benefit of JDBC classes
 * 
 */

public class JDBCUtil {
    private static final Log logger = LogFactory.getLog(JDBCUtil.class);

    public static void silentClose(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                logClosingError("connection", e);
            }
        }
    }

    public static void silentClose(Statement s) {
        if (s != null) {
            try {
                s.close();
            } catch (SQLException e) {
                logClosingError("statement", e);
            }
        }
    }

    public static void silentClose(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                logClosingError("resultset", e);
            }
        }
    }

    /**
     * Only the exception's message is logged, not its stack trace. The message is followed by the
     * toString of what ReflectionsHelper.getCallerNotIn returns for this class.
     */
    private static void logClosingError(String context, Exception e) {
        logger.warn(String.format("Closing %s resulted in an error: %s (%s)", context, e.getMessage(),
                ReflectionsHelper.getCallerNotIn(JDBCUtil.class).toString()));
    }

    /**
     * Closes in the order connection, statement, result set. Each close is independent, so a
     * failure closing the connection is logged and the statement and result set are still closed.
     * Any argument may be null.
     */
    public static void silentClose(Connection conn, Statement stmt, ResultSet rs) {

        silentClose(conn);
        silentClose(stmt);
        silentClose(rs);

    }

}
