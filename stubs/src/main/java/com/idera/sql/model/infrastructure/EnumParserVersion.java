// Stand-in for the SQL parser library, which can't be had here; parsing is handed on to JSqlParser.
package com.idera.sql.model.infrastructure;

/**
 * SQL dialects the parser reads.
 */
public enum EnumParserVersion {
    ANSI, ORACLE, DB2, POSTGRESQL, SQLSERVER_2000, SQLSERVER_2005, SYBASE;

    public boolean isSqlServer() {
        return this == SQLSERVER_2000 || this == SQLSERVER_2005;
    }

    public boolean isSybase() {
        return this == SYBASE;
    }
}
