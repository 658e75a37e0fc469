// Stand-in for the object model; the host's object model can't be had here.
package com.lanronia.dbobject.generic;

import java.util.ArrayList;
import java.util.List;

/**
 * A foreign key: its own columns and the columns of the key it refers to, which it uses.
 */
public class ForeignKey extends ObjectRoot {

    private final List<Column> foreignKeyColumns = new ArrayList<Column>();
    private final List<IndexColumn> primaryKeyColumns = new ArrayList<IndexColumn>();

    public List<Column> getForeignKeyColumnLists() {
        return foreignKeyColumns;
    }

    public List<IndexColumn> getPrimaryKeyColumns() {
        return primaryKeyColumns;
    }
}
