// Stand-in for the object model; the host's object model can't be had here.
package com.lanronia.objectindex;

import com.lanronia.dbobject.generic.ObjectIdentifier;

import java.util.List;

/**
 * An indexed object with its columns and the objects it uses.
 */
public interface ObjectIdentifierRecord {

    ObjectIdentifier getObjectIdentifier();

    void initializeColumns();

    List<ColumnRecord> getColumns();

    void initUsesDependencies();

    List<ObjectIdentifierRecord> getUses();
}
