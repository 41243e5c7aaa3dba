/*
 * Builds a PostgreSQL catalog query matching pg_class rows by name only, so a relation of any kind
 * and in any schema with that name yields a row.
 */
package com.zenvoto.ecommon.db.sqlparser.statements.selects;

public class TableExists {
    private String table;

    public TableExists(String table) {
        if (table == null) {
            throw new NullPointerException("table can not be null");
        }
        this.table = table;
    }

    public String getTable() {
        return table;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TableExists) {
            TableExists other = (TableExists) obj;
            // Names are compared ignoring case, so "Orders" equals "orders".
            return table == null ? other.table == null : table.equalsIgnoreCase(other.table);
        }
        // Any object of another type falls back to identity comparison.
        return super.equals(obj);
    }

    @Override
    public String toString() {
        // single quotes are doubled so the name stays inside the SQL literal
        return String.format("SELECT relname FROM pg_catalog.pg_class WHERE relname='%s'", table.replace("'", "''"));
    }
}
