// Stand-in for the object model's factory; the host's object model can't be had here.
package com.lanronia.dbobject.generic;

import com.lanronia.dbobject.generic.framework.ObjectIdentifierImpl;

/**
 * Creates object identifiers.
 */
public final class GenericFactory {

    public static final GenericFactory eINSTANCE = new GenericFactory();

    private GenericFactory() {
    }

    public ObjectIdentifier createObjectIdentifier() {
        return new ObjectIdentifierImpl(null);
    }

    public ObjectIdentifier createObjectIdentifier(String name, String schema, String catalog) {
        return createObjectIdentifier(null, name, schema, catalog);
    }

    public ObjectIdentifier createObjectIdentifier(EnumObjectType type, String name, String schema, String catalog) {
        ObjectIdentifier identifier = createObjectIdentifier();
        identifier.setType_(type);
        identifier.setName(name);
        identifier.setSchema(schema);
        identifier.setCatalog(catalog);
        return identifier;
    }
}
