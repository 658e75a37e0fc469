// Stand-in for the host platform's server types; the platform itself can't be had here.
package com.lanronia.dbconnection;

/**
 * The database platforms a datasource can point at.
 */
public enum EnumServerType {
    DB2, ORACLE, SYBASE, POSTGRESQL, SQLSERVER
}
