// Stand-in for the object model; the host's object model can't be had here.
package com.lanronia.objectindex.framework;

import com.lanronia.objectindex.ColumnRecord;

/**
 * A column record. The stand-in keeps its name only.
 */
public class ColumnRecordImpl implements ColumnRecord {

    private final String name;

    public ColumnRecordImpl(int id, String name, String datatype, Integer precision, Integer size, Integer scale,
            String defaultValue, boolean nullable) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
