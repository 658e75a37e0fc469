// Stand-in for the object model; the host's object model can't be had here.
package com.lanronia.dbobject.generic;

import java.util.ArrayList;
import java.util.List;

/**
 * An index, a primary key or a unique key, as its identifier's type says.
 */
public class Index extends ObjectRoot {

    private final List<IndexColumn> columns = new ArrayList<IndexColumn>();
    private boolean unique;

    public List<IndexColumn> getColumns() {
        return columns;
    }

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }
}
