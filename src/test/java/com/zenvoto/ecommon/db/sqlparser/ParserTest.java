/*
 * Checks the SQL DDL parser on CREATE TABLE and CREATE SEQUENCE. It covers rendering parsed
 * statements back to text, equal rendering after Java serialization, empty joins, case-insensitive
 * qualified names, and the messages for rejected input. Parser splits a buffer into several
 * statements, while OldParser reads one statement from a Reader and throws IllegalStateException
 * on input it cannot take.
 */
package com.zenvoto.ecommon.db.sqlparser;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.testng.annotations.Test;

import com.zenvoto.ecommon.db.sqlparser.util.Join;

public class ParserTest {

    @Test
    public void rendersTablesAndSequencesBack() {
        // The input mixes a block comment, a trailing line comment, a semicolon inside a quoted
        // default, INHERITS, an ENGINE option and lowercase keywords. Only the three real
        // semicolons end statements.
        List<Statement> statements = new Parser().parse(new StringBuilder("/* shop */\n"
            + "CREATE TABLE child (note text DEFAULT 'a; b', price numeric(10,2)) -- priced\n"
            + "  INHERITS (public.parent, other) WITHOUT OIDS ENGINE=InnoDB;\n"
            + "create table plain (id int) with oids;\n"
            + "CREATE SEQUENCE s.ids INCREMENT BY 2 MINVALUE -5 NO MAXVALUE START WITH 1 CACHE 10 CYCLE;"));
        assertEquals(statements.size(), 3);
        // Rendering drops the comments, uppercases keywords, removes the space before the column
        // list and puts spaces around the numeric precision tokens.
        assertEquals(statements.get(0).toString(), "CREATE TABLE child(note text DEFAULT 'a; b' ,"
            + " price numeric ( 10 , 2 ) ) INHERITS (public.parent, other) WITHOUT OIDS ENGINE=InnoDB;");
        // Lowercase "with oids" comes back as WITH OIDS.
        assertEquals(statements.get(1).toString(), "CREATE TABLE plain(id int ) WITH OIDS;");
        assertEquals(statements.get(2).toString(),
            "CREATE SEQUENCE s.ids INCREMENT BY 2  MINVALUE -5 NO MAXVALUE START WITH 1 CACHE 10 CYCLE;");
    }

    @Test
    public void rendersDeserializedStatementsAlike() throws Exception {
        Object table = new OldParser().parse(new StringReader("CREATE TABLE t (a int) WITHOUT OIDS;"));
        Object sequence = new OldParser().parse(new StringReader("CREATE SEQUENCE s CYCLE;"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(table);
        out.writeObject(sequence);
        out.close();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(in.readObject().toString(), "CREATE TABLE t(a int ) WITHOUT OIDS;");
        // A sequence given no MINVALUE or MAXVALUE renders NO MINVALUE NO MAXVALUE after a
        // serialization round trip.
        assertEquals(in.readObject().toString(), "CREATE SEQUENCE s NO MINVALUE NO MAXVALUE CYCLE;");
    }

    @Test
    public void joinsNoParametersToAnEmptyString() {
        assertEquals(new Join().toString(), "");
    }

    @Test
    public void findsNamesDifferingInCaseInAHashSet() {
        // A HashSet finds the name only if equals and hashCode both ignore case, so PUBLIC.Users
        // matches public.users.
        assertTrue(new HashSet<QualifiedName>(Arrays.asList(new QualifiedName("public", "users")))
            .contains(new QualifiedName("PUBLIC", "Users")));
    }

    @Test
    public void rejectsOtherStatementsSeveralStatementsAndUnclosedText() {
        // Each case checks one rejection: a statement other than CREATE, two statements at once,
        // an unclosed parenthesis and an unclosed quote.
        assertFails("DROP TABLE t;", "only recognizes CREATE TABLE and CREATE SEQUENCE");
        assertFails("CREATE TABLE a (x int); CREATE TABLE b (y int);", "one statement at a time");
        assertFails("CREATE TABLE a (x numeric(10,2);", "No close parenthesis");
        assertFails("CREATE TABLE a (x text DEFAULT 'b)", "No closing '");
    }

    /**
     * Passes when parsing throws IllegalStateException and its message contains the given
     * fragment. The message is shown on failure.
     */
    private void assertFails(String sql, String message) {
        IllegalStateException ex = expectThrows(IllegalStateException.class,
            () -> new OldParser().parse(new StringReader(sql)));
        assertTrue(ex.getMessage().contains(message), ex.getMessage());
    }
}
