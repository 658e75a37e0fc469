// Stand-in for the object model; the host's object model can't be had here.
package com.lanronia.dbobject.facilities.utils.dependencytranslator;

import com.lanronia.dbobject.generic.EnumObjectType;

import java.util.EnumSet;
import java.util.Set;

/**
 * A set of object types that is either included or excluded.
 */
public class ObjectTypeSelection {

    public enum EnumSelectionType {
        INCLUDE, EXCLUDE
    }

    private final EnumSelectionType selectionType;
    private final Set<EnumObjectType> types = EnumSet.noneOf(EnumObjectType.class);

    public ObjectTypeSelection(EnumSelectionType selectionType) {
        this.selectionType = selectionType;
    }

    public void addObjectType(EnumObjectType type) {
        types.add(type);
    }

    public boolean isSelected(EnumObjectType type) {
        return types.contains(type) == (selectionType == EnumSelectionType.INCLUDE);
    }
}
