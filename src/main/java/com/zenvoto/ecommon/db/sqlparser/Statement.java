/*
 * Marker interface for parsed statement objects; it declares no methods.
 */
package com.zenvoto.ecommon.db.sqlparser;

public interface Statement { }
