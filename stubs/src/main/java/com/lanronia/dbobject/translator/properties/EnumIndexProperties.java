// Stand-in for the object model; the host's object model can't be had here.
package com.lanronia.dbobject.translator.properties;

/**
 * Parts of an index's DDL. The stand-in's model holds no storage, so Storage adds nothing.
 */
public enum EnumIndexProperties {
    Columns, Storage
}
