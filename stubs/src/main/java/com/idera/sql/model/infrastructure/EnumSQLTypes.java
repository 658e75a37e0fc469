// Stand-in for the SQL parser library, which can't be had here; parsing is handed on to JSqlParser.
package com.idera.sql.model.infrastructure;

/**
 * Kinds of name tokens.
 */
public enum EnumSQLTypes {
    CATALOG, SCHEMA, ROUTINE
}
