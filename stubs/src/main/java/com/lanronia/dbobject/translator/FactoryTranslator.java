// Stand-in for the object model; the host's object model can't be had here.
package com.lanronia.dbobject.translator;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;

/**
 * Creates the translator for an object type.
 */
public final class FactoryTranslator {

    private FactoryTranslator() {
    }

    public static Translator create(ServerIdentifier server, EnumObjectType type) {
        return new Translator();
    }
}
