// Stand-in for the object model; the host's object model can't be had here.
package com.lanronia.dbobject.translator;

import java.util.HashSet;
import java.util.Set;

/**
 * The properties that a DDL extraction writes out; all of them unless cleared.
 */
public class Translator {

    private final Set<Enum<?>> cleared = new HashSet<Enum<?>>();

    public void clearRequestedProperty(Enum<?> property) {
        cleared.add(property);
    }

    public boolean isRequested(Enum<?> property) {
        return !cleared.contains(property);
    }
}
