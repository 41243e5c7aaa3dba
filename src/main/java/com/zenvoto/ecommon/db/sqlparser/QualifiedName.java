/*
 * Names a table, with an optional schema, and compares both parts case-insensitively. Both
 * constructors reject a null table with IllegalArgumentException, while a null schema means an
 * unqualified name. toString gives schema.name or just the name, and the hash is computed from
 * that text.
 */
package com.zenvoto.ecommon.db.sqlparser;

import java.io.Serializable;
import java.util.Arrays;

public final class QualifiedName implements Serializable {

    public QualifiedName(String schema, String table) {
        this.schema = schema;
        this.name = table;
        if (name == null) {
            throw new IllegalArgumentException("table can not be null");
        }

    }

    public QualifiedName(String table) {
        this.schema = null;
        this.name = table;
        if (name == null) {
            throw new IllegalArgumentException("table can not be null");
        }

    }

    public String getName() {
        return name;
    }

    public String getSchema() {
        return schema;
    }

    private String schema;
    private String name;

    private final static long serialVersionUID = 1L;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof QualifiedName) {
            QualifiedName other = (QualifiedName) obj;
            // A null schema equals only another null schema, so orders and public.orders are
            // different names.
            return (schema == null ? other.schema == null : schema.equalsIgnoreCase(other.schema))
                    && (name == null ? other.name == null : name.equalsIgnoreCase(other.name));
        } else {
            return super.equals(obj);
        }
    }

    /**
     * Agrees with equals: each character counts as equalsIgnoreCase compares it.
     */
    @Override
    public int hashCode() {
        // Hashing the toString text means "Public.Orders" and "public.orders" hash alike. The name
        // is never null, so the text is never null either.
        return Arrays.hashCode(toString().codePoints().map(c -> Character.toLowerCase(Character.toUpperCase(c))).toArray());
    }

    @Override
    public String toString() {
        return (schema != null ? schema + "." : "") + name;
    }
}
