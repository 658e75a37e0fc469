// Stand-in for the object model; the host's object model can't be had here.
package com.lanronia.objectindex.framework;

import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.ColumnRecord;
import com.lanronia.objectindex.ObjectIdentifierRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * An object record; columns and uses are null until initialized.
 */
public class ObjectIdentifierRecordImpl implements ObjectIdentifierRecord {

    private final ObjectIdentifier objectIdentifier;
    private List<ColumnRecord> columns;
    private List<ObjectIdentifierRecord> uses;

    public ObjectIdentifierRecordImpl(int id, ObjectIdentifier objectIdentifier, String serverAlias) {
        this.objectIdentifier = objectIdentifier;
    }

    @Override
    public ObjectIdentifier getObjectIdentifier() {
        return objectIdentifier;
    }

    @Override
    public void initializeColumns() {
        columns = new ArrayList<ColumnRecord>();
    }

    @Override
    public List<ColumnRecord> getColumns() {
        return columns;
    }

    @Override
    public void initUsesDependencies() {
        uses = new ArrayList<ObjectIdentifierRecord>();
    }

    @Override
    public List<ObjectIdentifierRecord> getUses() {
        return uses;
    }
}
