// Stand-in for the object model; the host's object model can't be had here.
package com.lanronia.dbobject.generic;

import java.util.ArrayList;
import java.util.List;

/**
 * A table with its columns, indexes and key constraints.
 */
public class Table extends ObjectRoot {

    private final List<Column> columns = new ArrayList<Column>();
    private final List<Index> indexes = new ArrayList<Index>();
    private final List<Index> primaryKeyConstraints = new ArrayList<Index>();
    private final List<Index> uniqueKeyConstraints = new ArrayList<Index>();
    private final List<ForeignKey> foreignKeyConstraints = new ArrayList<ForeignKey>();

    public List<Column> getColumns() {
        return columns;
    }

    public List<Index> getIndexes() {
        return indexes;
    }

    public List<Index> getPrimaryKeyConstraints() {
        return primaryKeyConstraints;
    }

    public List<Index> getUniqueKeyConstraints() {
        return uniqueKeyConstraints;
    }

    public List<ForeignKey> getForeignKeyConstraints() {
        return foreignKeyConstraints;
    }
}
