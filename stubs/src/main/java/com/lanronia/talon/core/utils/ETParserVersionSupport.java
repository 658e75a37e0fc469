// Stand-in for the host platform's parser version support; the platform itself can't be had here.
package com.lanronia.talon.core.utils;

import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.talon.core.support.IETContentProvider;

/**
 * Chooses the parser dialect of a datasource.
 */
public final class ETParserVersionSupport {

    private ETParserVersionSupport() {
    }

    /**
     * @return the dialect of the provider's datasource; ANSI without a provider
     */
    public static EnumParserVersion getParserVersion(IETContentProvider contentProvider) {
        if (contentProvider == null) {
            return EnumParserVersion.ANSI;
        }
        IETDatasource datasource = contentProvider.getDatasource();
        switch (datasource.getServerType()) {
        case SQLSERVER:
            return ServerVersion.V9_0.compareTo(datasource.getServerVersionNumber()) > 0 ? EnumParserVersion.SQLSERVER_2000
                    : EnumParserVersion.SQLSERVER_2005;
        case SYBASE:
            return EnumParserVersion.SYBASE;
        case ORACLE:
            return EnumParserVersion.ORACLE;
        case DB2:
            return EnumParserVersion.DB2;
        default:
            return EnumParserVersion.POSTGRESQL;
        }
    }
}
