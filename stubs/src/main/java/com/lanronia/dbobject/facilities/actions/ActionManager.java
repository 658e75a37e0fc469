// Stand-in for the object model's population action; the host's object model can't be had here.
package com.lanronia.dbobject.facilities.actions;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumActionName;
import com.lanronia.dbobject.generic.EnumObjectType;

import java.util.EnumSet;
import java.util.Set;

/**
 * Hands out the population action for the object types the stand-in reads from a server.
 */
public final class ActionManager {

    private static final Set<EnumObjectType> POPULATED_TYPES = EnumSet.of(EnumObjectType.TABLE, EnumObjectType.VIEW,
            EnumObjectType.MATERIALIZEDVIEW, EnumObjectType.SYNONYM, EnumObjectType.FUNCTION);

    private ActionManager() {
    }

    /**
     * @return the action, or null for a type or action the stand-in does not populate
     */
    public static Action getAction(ServerIdentifier server, EnumObjectType type, EnumActionName actionName) {
        if (actionName != EnumActionName.POPULATE_OBJECT_AND_DEPEDENCIES || !POPULATED_TYPES.contains(type)) {
            return null;
        }
        return new Action(server, type);
    }
}
