// Stand-in for the object model; the host's object model can't be had here.
package com.lanronia.dbobject.generic;

/**
 * A DB2 alias and the name of the object it stands for. The stand-in populates none.
 */
public class Alias extends ObjectRoot {

    private String aliasedObjectName;
    private String aliasedObjectOwner;
    private String dbName;

    public String getAliasedObjectName() {
        return aliasedObjectName;
    }

    public String getAliasedObjectOwner() {
        return aliasedObjectOwner;
    }

    public String getDBName() {
        return dbName;
    }
}
