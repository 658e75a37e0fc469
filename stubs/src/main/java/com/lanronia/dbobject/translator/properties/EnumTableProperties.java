// Stand-in for the object model; the host's object model can't be had here.
package com.lanronia.dbobject.translator.properties;

/**
 * Parts of a table's DDL. The stand-in's model holds no storage, so Storage adds nothing.
 */
public enum EnumTableProperties {
    Columns, PrimaryKey, Indexes, Storage
}
