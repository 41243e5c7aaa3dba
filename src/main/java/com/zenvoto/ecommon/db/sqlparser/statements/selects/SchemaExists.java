/*
 * Builds a PostgreSQL catalog query that returns a row when a namespace with the given name
 * exists. The name is checked for null once, at construction.
 */
package com.zenvoto.ecommon.db.sqlparser.statements.selects;

public final class SchemaExists {
    private String schema;

    public SchemaExists(String schema) {    
        if (schema == null) {
            throw new NullPointerException("schema can not be null");
        }
        this.schema = schema;
    }

    public String getSchema() {
        return schema;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SchemaExists) {
            SchemaExists other = (SchemaExists) obj;
            // Names are compared ignoring case, so "Sales" equals "sales".
            return schema == null ? other.schema == null : schema.equalsIgnoreCase(other.schema);
        }
        // Any object of another type falls back to identity comparison.
        return super.equals(obj);
    }

    @Override
    public String toString() {
        // single quotes are doubled so the name stays inside the SQL literal
        return String.format("SELECT nspname FROM pg_catalog.pg_namespace WHERE nspname='%s'", schema.replace("'", "''"));
    }
}
