// Stand-in for the object model; the host's object model can't be had here.
package com.lanronia.dbobject.generic;

/**
 * A column of an index or key.
 */
public class IndexColumn {

    private final String name;

    public IndexColumn(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
