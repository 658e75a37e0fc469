// Stand-in for the object model; the host's object model can't be had here.
package com.lanronia.dbobject.generic;

/**
 * A synonym and the name of the object it stands for.
 */
public class Synonym extends ObjectRoot {

    private String referencedObjectName;
    private String referencedObjectOwner;
    private String referencedDatabase;

    public String getReferencedObjectName() {
        return referencedObjectName;
    }

    public void setReferencedObjectName(String referencedObjectName) {
        this.referencedObjectName = referencedObjectName;
    }

    public String getReferencedObjectOwner() {
        return referencedObjectOwner;
    }

    public void setReferencedObjectOwner(String referencedObjectOwner) {
        this.referencedObjectOwner = referencedObjectOwner;
    }

    public String getReferencedDatabase() {
        return referencedDatabase;
    }

    public void setReferencedDatabase(String referencedDatabase) {
        this.referencedDatabase = referencedDatabase;
    }
}
