// Stand-in for the object model; the host's object model can't be had here.
package com.lanronia.objectindex;

import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.ObjectRoot;

/**
 * Objects reached over a database link are kept under the schema "@" followed by the link.
 */
public final class RemoteObjectsCacheUtil {

    private static final String DBLINK_PREFIX = "@";

    private RemoteObjectsCacheUtil() {
    }

    public static String getSchemaNameForDBLink(String dbLink) {
        return DBLINK_PREFIX + dbLink;
    }

    public static boolean isDBLinkSchema(String schema) {
        return schema != null && schema.startsWith(DBLINK_PREFIX);
    }

    public static boolean isRemoteObject(ObjectIdentifier identifier) {
        return isDBLinkSchema(identifier.getSchema());
    }

    /**
     * @return a root for the remote object, which is not read from any server
     */
    public static ObjectRoot createObjectRoot(ObjectIdentifier identifier) {
        ObjectRoot root = new ObjectRoot();
        root.setObjectIdentifier(identifier);
        return root;
    }
}
