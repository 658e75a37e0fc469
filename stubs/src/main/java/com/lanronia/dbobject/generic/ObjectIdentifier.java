// Stand-in for the object model's identifier; the host's object model can't be had here.
package com.lanronia.dbobject.generic;

/**
 * Names one database object: catalog, schema, name and type, with the object it depends on
 * (the target of a synonym, the table of an index) and, once populated, its definition.
 */
public interface ObjectIdentifier extends Cloneable {

    String getCatalog();

    void setCatalog(String catalog);

    String getSchema();

    void setSchema(String schema);

    String getName();

    void setName(String name);

    EnumObjectType getType_();

    void setType_(EnumObjectType type);

    ObjectIdentifier getParent();

    void setParent(ObjectIdentifier parent);

    ObjectRoot getObjectRoot();

    void setObjectRoot(ObjectRoot objectRoot);

    /**
     * @return a copy with the same properties
     */
    Object clone();

    /**
     * Copies every property of this identifier into the target.
     */
    void cloneProperties(ObjectIdentifier target);
}
