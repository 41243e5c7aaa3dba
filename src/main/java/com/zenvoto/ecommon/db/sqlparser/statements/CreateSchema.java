/*
 * Holds a non-null schema name and renders it as a CREATE SCHEMA statement, inserting the name
 * exactly as given.
 */
package com.zenvoto.ecommon.db.sqlparser.statements;

public class CreateSchema {
    private String schema;

    public CreateSchema(String schema) {
        if (schema == null) {
            throw new NullPointerException("schema can not be null");
        }
        this.schema = schema;
    }

    public String getSchema() {
        return schema;
    }

    public String toString() {
        return String.format("CREATE SCHEMA %s", schema);
    }
}
