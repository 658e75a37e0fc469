// Stand-in for the host platform's SQL assist; the platform itself can't be had here.
package com.lanronia.talon.core.sqlassist.models;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;

/**
 * A database object as SQL assist shows it, with the alias a statement gives it.
 */
public class ETDatabaseElement {

    private String catalog;
    private String schema;
    private String name;
    private EnumObjectType type;
    private String alias;
    private ETDatabaseElement parent;

    public ETDatabaseElement() {
    }

    public ETDatabaseElement(ObjectIdentifier identifier) {
        catalog = identifier.getCatalog();
        schema = identifier.getSchema();
        name = identifier.getName();
        type = identifier.getType_();
    }

    public ObjectIdentifier buildObjectIdentifier() {
        return GenericFactory.eINSTANCE.createObjectIdentifier(type, name, schema, catalog);
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public EnumObjectType getType() {
        return type;
    }

    public void setType(EnumObjectType type) {
        this.type = type;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public ETDatabaseElement getParent() {
        return parent;
    }

    public void setParent(ETDatabaseElement parent) {
        this.parent = parent;
    }
}
