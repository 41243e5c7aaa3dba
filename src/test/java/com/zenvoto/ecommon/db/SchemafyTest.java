/*
 * Runs Schemafy against the suite's throwaway server to create a schema-qualified table, a plain
 * table and a sequence from .sql files. The first test writes the files and a properties file,
 * runs Schemafy through main, then checks the objects by inserting and drawing sequence values. It
 * then runs a configured instance again, expecting existing objects to be left alone, and asks for
 * an unknown structure, expecting an error. The second test splits the settings over two property
 * files passed in order.
 */
package com.zenvoto.ecommon.db;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.testng.annotations.Test;

public class SchemafyTest extends PostgresServer {

    @Test
    public void createsMissingSchemaTablesAndSequenceOnce() throws Exception {
        File folder = new File("target/schemafy-test").getAbsoluteFile();
        // The DDL carries a leading SQL line comment, a schema prefix that does not exist yet, and
        // a quoted default holding a space, so all three must survive parsing.
        writeStructure(folder, "shop_items", "-- priced items\nCREATE TABLE shop.items (id integer NOT NULL,"
            + " price numeric(10,2), label text DEFAULT 'a b', PRIMARY KEY (id));");
        writeStructure(folder, "notes", "CREATE TABLE notes (body text) WITHOUT OIDS;");
        writeStructure(folder, "note_ids", "CREATE SEQUENCE note_ids INCREMENT BY 2 MINVALUE 1"
            + " NO MAXVALUE START WITH 5 CACHE 1 NO CYCLE;");
        File properties = new File(folder, "schemafy.properties");
        Writer writer = new FileWriter(properties);
        // Structures are listed space-separated and password is left empty, which works because
        // PostgresServer sets up trust authentication.
        writer.write("jdbcURL=" + url("postgres") + "\nusername=" + USER + "\npassword=\nsearchFolders="
            + folder + "\nstructures=shop_items notes note_ids\n");
        writer.close();

        Schemafy.main(new String[] { properties.getPath() });

        Connection connection = DriverManager.getConnection(url("postgres"), USER, "");
        try {
            Statement statement = connection.createStatement();
            // numeric(10,2) keeps two decimals, so PostgreSQL stores 12.345 as 12.35. The label
            // column is left out so its default applies.
            statement.executeUpdate("INSERT INTO shop.items (id, price) VALUES (1, 12.345)");
            statement.executeUpdate("INSERT INTO notes VALUES ('hello')");
            ResultSet rs = statement.executeQuery("SELECT price, label, nextval('note_ids'),"
                + " nextval('note_ids') FROM shop.items");
            assertTrue(rs.next());
            assertEquals(rs.getString(1), "12.35");
            assertEquals(rs.getString(2), "a b");
            // START WITH 5 and INCREMENT BY 2 give 5, then 7.
            assertEquals(rs.getLong(3), 5L);
            assertEquals(rs.getLong(4), 7L);

            // the tables and the sequence exist now, so a second run creates nothing and fails on nothing
            Schemafy again = new Schemafy();
            again.setJdbcURL(url("postgres"));
            again.setUsername(USER);
            again.setPassword("");
            again.setSearchFolders(folder.getPath());
            again.setStructures("shop_items", "notes", "note_ids");
            again.run();
            rs = statement.executeQuery("SELECT count(*), nextval('note_ids') FROM shop.items");
            assertTrue(rs.next());
            // One row and a next value of 9 (7 + 2) show the table kept its row and the sequence
            // was not recreated from START WITH 5.
            assertEquals(rs.getInt(1), 1);
            assertEquals(rs.getLong(2), 9L);

            again.setStructures("no_such_structure");
            // An unknown structure name must fail with a message that names it.
            RuntimeException missing = expectThrows(RuntimeException.class, again::run);
            assertTrue(missing.getMessage().contains("no_such_structure"), missing.getMessage());
        } finally {
            connection.close();
        }
    }

    @Test
    public void appliesSettingsOfAnEarlierPropertyFile() throws Exception {
        File folder = new File("target/schemafy-layers").getAbsoluteFile();
        writeStructure(folder, "layered", "CREATE TABLE layered (body text);");
        File connection = new File(folder, "connection.properties");
        Writer writer = new FileWriter(connection);
        writer.write("jdbcURL=" + url("postgres") + "\nusername=" + USER + "\npassword=\nsearchFolders=" + folder + "\n");
        writer.close();
        File structures = new File(folder, "structures.properties");
        writer = new FileWriter(structures);
        writer.write("structures=layered\n");
        writer.close();

        // The first file gives the connection and search folder and the second only the structure
        // list. The table exists afterwards only if settings from both files are combined.
        Schemafy.main(new String[] { connection.getPath(), structures.getPath() });

        Connection admin = DriverManager.getConnection(url("postgres"), USER, "");
        try {
            // The query throws if the table layered was not created.
            admin.createStatement().executeQuery("SELECT count(*) FROM layered");
        } finally {
            admin.close();
        }
    }
}
