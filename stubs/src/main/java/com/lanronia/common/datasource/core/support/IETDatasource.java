// Stand-in for the host platform's datasource; the platform itself can't be had here.
package com.lanronia.common.datasource.core.support;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;

/**
 * A datasource registered with the host.
 */
public interface IETDatasource {

    String getUniqueIdentifier();

    String getServerName();

    EnumServerType getServerType();

    /**
     * @return the {@link com.lanronia.dbconnection.ServerIdentifier} of the datasource
     */
    Object getData();

    ServerVersion getServerVersionNumber();

    String getUsername();
}
