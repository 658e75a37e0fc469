// Stand-in for the object model's object root; the host's object model can't be had here.
package com.lanronia.dbobject.generic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The populated definition of a database object: its identifier, the object it depends on and
 * the objects it uses.
 */
public class ObjectRoot implements Cloneable {

    /**
     * The objects a root uses, such as the key a foreign key refers to.
     */
    public static class Uses {

        private final List<ObjectRoot> objects = new ArrayList<ObjectRoot>();

        public Collection<ObjectRoot> getAllObjects() {
            return objects;
        }
    }

    private ObjectIdentifier objectIdentifier;
    private ObjectRoot parent;
    private Uses uses = new Uses();

    public ObjectIdentifier getObjectIdentifier() {
        return objectIdentifier;
    }

    public void setObjectIdentifier(ObjectIdentifier objectIdentifier) {
        this.objectIdentifier = objectIdentifier;
    }

    public ObjectRoot getParent() {
        return parent;
    }

    /**
     * Sets the object this one depends on; the identifier's parent follows it.
     */
    public void setParent(ObjectRoot parent) {
        this.parent = parent;
        if (objectIdentifier != null) {
            objectIdentifier.setParent(parent == null ? null : parent.getObjectIdentifier());
        }
    }

    public Uses getUses() {
        return uses;
    }

    /**
     * @return a shallow copy: the copy shares identifier, parent and uses
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return String.valueOf(objectIdentifier);
    }
}
