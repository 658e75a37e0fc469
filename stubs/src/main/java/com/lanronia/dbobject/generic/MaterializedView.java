// Stand-in for the object model; the host's object model can't be had here.
package com.lanronia.dbobject.generic;

/**
 * A materialized view.
 */
public class MaterializedView extends View {
}
