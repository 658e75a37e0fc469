// Stand-in for the object model's identifier; the host's object model can't be had here.
package com.lanronia.dbobject.generic.framework;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.ObjectRoot;

/**
 * Plain identifier. Equality is identity.
 */
public class ObjectIdentifierImpl implements ObjectIdentifier {

    private String catalog;
    private String schema;
    private String name;
    private EnumObjectType type;
    private ObjectIdentifier parent;
    private ObjectRoot objectRoot;

    /**
     * @param parent the identifier of the object this one depends on, may be null
     */
    public ObjectIdentifierImpl(ObjectIdentifier parent) {
        this.parent = parent;
    }

    @Override
    public String getCatalog() {
        return catalog;
    }

    @Override
    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    @Override
    public String getSchema() {
        return schema;
    }

    @Override
    public void setSchema(String schema) {
        this.schema = schema;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public EnumObjectType getType_() {
        return type;
    }

    @Override
    public void setType_(EnumObjectType type) {
        this.type = type;
    }

    @Override
    public ObjectIdentifier getParent() {
        return parent;
    }

    @Override
    public void setParent(ObjectIdentifier parent) {
        this.parent = parent;
    }

    @Override
    public ObjectRoot getObjectRoot() {
        return objectRoot;
    }

    @Override
    public void setObjectRoot(ObjectRoot objectRoot) {
        this.objectRoot = objectRoot;
    }

    @Override
    public Object clone() {
        ObjectIdentifier copy = new ObjectIdentifierImpl(null);
        cloneProperties(copy);
        return copy;
    }

    @Override
    public void cloneProperties(ObjectIdentifier target) {
        target.setCatalog(catalog);
        target.setSchema(schema);
        target.setName(name);
        target.setType_(type);
        target.setParent(parent);
        target.setObjectRoot(objectRoot);
    }

    @Override
    public String toString() {
        return catalog + "." + schema + "." + name + " (" + (type == null ? null : type.getName()) + ")";
    }
}
