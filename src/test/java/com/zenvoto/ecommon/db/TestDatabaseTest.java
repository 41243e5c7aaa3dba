/*
 * Checks TestDatabase end to end on the suite's server. It is built from the server URL with an
 * empty database name and a structure found in a folder of .sql files. The test creates the
 * database, writes and reads a row through its connection, closes it, and checks in pg_database
 * that it was dropped.
 */
package com.zenvoto.ecommon.db;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.testng.annotations.Test;

public class TestDatabaseTest extends PostgresServer {

    @Test
    public void createsUsesAndDropsItsDatabase() throws Exception {
        File folder = new File("target/testdatabase-test").getAbsoluteFile();
        writeStructure(folder, "counters", "CREATE TABLE counters (name text PRIMARY KEY, hits integer);");
        // url("") ends in a slash with no database name, and TestDatabase picks the database it
        // creates.
        TestDatabase database = new TestDatabase(url(""), USER, "", "counters");
        database.setSearchFolders(folder.getPath());
        database.create();
        // The database name is whatever follows the last slash of the URL, kept so it can be
        // looked up after close.
        String name = database.getURL().substring(database.getURL().lastIndexOf('/') + 1);

        Connection connection = database.getConnection();
        try {
            connection.createStatement().executeUpdate("INSERT INTO counters VALUES ('page', 3)");
            ResultSet rs = connection.createStatement().executeQuery("SELECT hits FROM counters");
            assertTrue(rs.next());
            assertEquals(rs.getInt(1), 3);
        } finally {
            connection.close();
        }
        // After close, getURL returns null and the database must no longer be listed in
        // pg_database.
        database.close();

        assertNull(database.getURL());
        Connection admin = DriverManager.getConnection(url("postgres"), USER, "");
        try {
            PreparedStatement statement = admin.prepareStatement("SELECT 1 FROM pg_database WHERE datname = ?");
            statement.setString(1, name);
            assertFalse(statement.executeQuery().next(), name + " was not dropped");
        } finally {
            admin.close();
        }
    }
}
