/*
 * Checks that QueryBuilder turns select, from, where and order-by parts into one SQL string, and
 * that PostgreSQL runs that string. The where clause mixes a chained predicate with a negated one.
 * The test extends PostgresServer so the suite's throwaway server answers its query.
 */
package com.zenvoto.ecommon.db;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.testng.annotations.Test;

import com.zenvoto.ecommon.db.SqlPredicate.BinaryBooleanOperator;

public class QueryBuilderTest extends PostgresServer {

    @Test
    public void buildsARunnableQueryFromPredicates() throws Exception {
        SqlPredicate names = SqlPredicate.chain(BinaryBooleanOperator.OR,
            SqlPredicate.getInstance("relname = 'pg_class'"), SqlPredicate.getInstance("relname = 'pg_type'"));
        QueryBuilder query = new QueryBuilder().addSelect("relname").addSelect("relkind")
            .addFrom("pg_catalog.pg_class").addWhere(names)
            .addWhere("and " + SqlPredicate.getInstance("relkind = 'v'").negate()).addOrderBy("relname");
        // The expected text shows that chain wraps its operands in parentheses joined by the
        // operator. It also shows that negate yields "( not ... )" and that the plain string added
        // second is appended as given.
        assertEquals(query.toString(), "select relname, relkind from pg_catalog.pg_class"
            + " where ( relname = 'pg_class' OR relname = 'pg_type' ) and ( not relkind = 'v' ) order by relname ");

        // Both catalog rows come back, sorted by relname, and a third call to next finds none.
        Connection connection = DriverManager.getConnection(url("postgres"), USER, "");
        try {
            ResultSet rs = connection.createStatement().executeQuery(query.toString());
            assertTrue(rs.next());
            assertEquals(rs.getString(1), "pg_class");
            assertTrue(rs.next());
            assertEquals(rs.getString(1), "pg_type");
            assertFalse(rs.next());
        } finally {
            connection.close();
        }
    }
}
