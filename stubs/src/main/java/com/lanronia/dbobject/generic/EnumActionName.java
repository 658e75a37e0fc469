// Stand-in for the object model; the host's object model can't be had here.
package com.lanronia.dbobject.generic;

/**
 * Actions the object model runs on objects.
 */
public enum EnumActionName {
    POPULATE_OBJECT_AND_DEPEDENCIES
}
