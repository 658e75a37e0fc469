// Stand-in for the object model; the host's object model can't be had here.
package com.lanronia.dbobject.generic;

/**
 * How far dependencies are populated.
 */
public enum EnumPopulationType {
    ATTRIBUTES, FULL
}
