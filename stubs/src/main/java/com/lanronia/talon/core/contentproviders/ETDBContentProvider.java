// Stand-in for the host platform's database content provider; the platform itself can't be had here.
package com.lanronia.talon.core.contentproviders;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;

import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Content provider over the live connection of the datasource's server. Without a connection it
 * knows no schema path and no catalog.
 */
public class ETDBContentProvider implements IETDBContentProvider {

    private final IETDatasource datasource;

    public ETDBContentProvider(IETDatasource datasource) {
        this.datasource = datasource;
    }

    @Override
    public boolean isConnected() {
        return getNativeDatasource().getConnection() != null;
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    @Override
    public IETDatasource getDatasource() {
        return datasource;
    }

    @Override
    public ServerIdentifier getNativeDatasource() {
        return (ServerIdentifier) datasource.getData();
    }

    @Override
    public String[] getSchemaPath(String database) {
        Connection connection = getNativeDatasource().getConnection();
        if (connection == null) {
            return null;
        }
        try {
            if (datasource.getServerType() != EnumServerType.POSTGRESQL) {
                return new String[] {connection.getSchema()};
            }
            try (Statement statement = connection.createStatement();
                    ResultSet rs = statement.executeQuery("select current_schemas(false)")) {
                rs.next();
                Array path = rs.getArray(1);
                return (String[]) path.getArray();
            }
        } catch (SQLException e) {
            return null;
        }
    }

    @Override
    public String getCurrentCatalog() {
        Connection connection = getNativeDatasource().getConnection();
        try {
            return connection == null ? null : connection.getCatalog();
        } catch (SQLException e) {
            return null;
        }
    }
}
