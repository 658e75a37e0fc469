// Stand-in for the object model; the host's object model can't be had here.
package com.lanronia.objectindex;

/**
 * A column of an indexed object.
 */
public interface ColumnRecord {

    String getName();
}
