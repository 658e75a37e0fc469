// Stand-in for the object model; the host's object model can't be had here.
package com.lanronia.dbobject.generic;

/**
 * A materialized query table.
 */
public class MaterializedQueryTable extends Table {
}
