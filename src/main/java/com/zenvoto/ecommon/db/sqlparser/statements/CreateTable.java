package com.zenvoto.ecommon.db.sqlparser.statements;

import com.zenvoto.ecommon.db.sqlparser.Column;
import com.zenvoto.ecommon.db.sqlparser.QualifiedName;
import com.zenvoto.ecommon.db.sqlparser.Statement;
import com.zenvoto.ecommon.db.sqlparser.util.Join;
import com.zenvoto.ecommon.db.sqlparser.util.StringArray;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Value object for a CREATE TABLE statement, with optional INHERITS, OIDS and ENGINE clauses.
 */
public final class CreateTable implements Serializable, Statement {

    private QualifiedName table;
    private Column[] columns;
    private QualifiedName[] parents;
    private Boolean withoutOIDS;
    private String engine;
    
    private static final long serialVersionUID = 1L;

    /**
     * @param table the table name
     * @param columns an array of {@link Column} objects
     */
    public CreateTable(QualifiedName table, Column... columns) {
        this.table = table;
        // The column array is kept by reference, so the caller's later changes to it show in the
        // statement.
        this.columns = columns;
    }

    /**
     * @param table the table name
     * @param parents an array of {@link QualifiedName} objects
     * @param columns an array of {@link Column} objects
     */
    public CreateTable(QualifiedName table, QualifiedName[] parents, Column... columns) {
        this(table, columns);
        // Parents are set after chaining, so the column-only constructor leaves them null and no
        // INHERITS clause is rendered.
        this.parents = parents;
    }

    /**
     * @param table the table name
     * @param withoutOIDS generates "WITH OIDS" or "WITHOUT OIDS" 
     * @param columns an array of {@link Column} objects
     */
    public CreateTable(QualifiedName table, Boolean withoutOIDS, Column... columns) {
        this(table, columns);
        this.withoutOIDS = withoutOIDS;
    }

    /**
     * @param table the table name
     * @param parents an array of {@link QualifiedName} objects
     * @param withoutOIDS generates "WITH OIDS" or "WITHOUT OIDS" 
     * @param columns an array of {@link Column} objects
     */
    public CreateTable(QualifiedName table, QualifiedName[] parents, Boolean withoutOIDS, Column... columns) {
        this(table, parents, columns);
        this.withoutOIDS = withoutOIDS;
    }

    /**
     * @return an array of {@link Column} objects
     */
    public Column[] getColumns() {
        return columns;
    }

    /**
     * @return an array of {@link QualifiedName} objects
     */
    public QualifiedName[] getParents() {
        return parents;
    }

    /**
     * @return a {@link QualifiedName} object
     */
    public QualifiedName getTable() {
        return table;
    }

    /**
     * @return true for "WITHOUT OIDS", false for "WITH OIDS", null if omitted
     */
    public Boolean getWithoutOIDS() {
        return withoutOIDS;
    }

    /**
     * @return the storage engine name, or null if omitted
     */
    public String getEngine() {
        return engine;
    }

    /**
     * @param engine e.g. "INNODB", "MEMORY", "CSV", "MERGE", "MYISAM"...
     */
    public void setEngine(String engine) {
        this.engine = engine;
    }

    /**
     * @return string representation of object
     */
    public String getStatement() {
        // Columns and parents are rendered through each element's toString and joined with ", ". A
        // null or empty array drops its clause. Example: table t, columns printing as "a int" and
        // "b text", and withoutOIDS true give "CREATE TABLE t(a int, b text) WITHOUT OIDS;".
        return ("CREATE TABLE " + table +
               (columns != null && columns.length > 0 ?
                 "(" + new Join(new StringArray((Object[]) columns).toArray()) + ")" : "") + 
               (parents != null && parents.length > 0 ? " INHERITS (" + new Join(new StringArray((Object[]) parents).toArray()) + ")" : "") + 
               (withoutOIDS != null ? (withoutOIDS ? " WITHOUT OIDS" : " WITH OIDS") : "") + 
               (engine != null ? " ENGINE=" + engine : "") + ";");
    }
    
    @Override
    public String toString() {
        return getStatement();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CreateTable) {
            CreateTable other = (CreateTable) obj;
            // The engine is not compared, so two statements that differ only in engine are equal.
            return (table == null ? other.table == null : table.equals(other.table)) &&
                   (columns == null ? other.columns == null : Arrays.equals(columns, other.columns)) &&
                   (parents == null ? other.parents == null : Arrays.equals(parents, other.parents)) &&
                   (withoutOIDS == null ? other.withoutOIDS == null : withoutOIDS.equals(other.withoutOIDS));
        }
        // Any other type falls back to identity comparison, which is false here.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return table == null ? 0 : table.hashCode();
    }
}
