// Stand-in for the host platform's database content provider; the platform itself can't be had here.
package com.lanronia.talon.core.contentproviders;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.talon.core.support.IETContentProvider;

/**
 * A content provider over a database connection.
 */
public interface IETDBContentProvider extends IETContentProvider {

    ServerIdentifier getNativeDatasource();

    /**
     * @return the session's schema search path, the default schema first
     */
    String[] getSchemaPath(String database);

    String getCurrentCatalog();
}
