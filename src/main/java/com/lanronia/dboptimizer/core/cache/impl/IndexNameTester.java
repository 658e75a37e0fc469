package com.lanronia.dboptimizer.core.cache.impl;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dboptimizer.core.connection.IConnectionPool;
import com.lanronia.dboptimizer.core.connection.IConnectionPoolProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Utility class that tests if a given index name already exists
 */
public final class IndexNameTester {

    /**
     * Constructor
     */
    private IndexNameTester() {
        
    }
    
    /**
     * @param provider the connection pool provider that holds the server connections
     * @param catalog Catalog name
     * @param schema Schema name
     * @param table Table name
     * @param index Index name
     * @return true if the index name is in use already, else false
     */
    public static boolean indexExists(final IConnectionPoolProvider provider, final String catalog, final String schema, final String table, final String index) {
        
        boolean result = false;
        
        IETContentProvider contentProvider = ETConfigurationManager.getContentProviderforDatasource(provider.getDatasource().getUniqueIdentifier());
        
        if(contentProvider == null || !contentProvider.isConnected() || contentProvider.isConnecting()) {
            
            /*
             * If we can't connect then there isn't really much we can do anyway. Bail out
             * immediately.
             */
            
            return result;
        }               

        
        final IConnectionPool pool = provider.getConnectionPool();
        Connection connection = null;
        if(pool != null) {
            connection = provider.getConnectionPool().checkoutConnection();
        }
        
        if(connection == null) {
            return result;
        }
        
        String query = Messages.bind(getQuery(provider.getDatasource(), connection), new String[] {catalog, schema, table, index});
       
        PreparedStatement st = null;
        try {
            
            st = connection.prepareStatement(query);
            st.setString(1, schema);
            st.setString(2, table);
            st.setString(3, index);
            final ResultSet rs = st.executeQuery();
            rs.next();
            final int queryResult = rs.getInt(1);
            
            if(queryResult == 1) {
                result = true;
            }
        }
        catch(SQLException e) {
            // a failing query is treated as the index not being found
        }
        finally {
            
            try {
                if(st != null) {
                    st.close();
                }
            }
            catch(SQLException e) {
            }
            if(pool != null) {
                pool.checkinConnection(connection);
            }
        }
        
        return result;
    }
    
    /**
     * @param datasource The datasource for which the query is to be executed
     * @param connection The connection for the query
     * @return Returns query based on the server type
     */
    private static String getQuery(final IETDatasource datasource, final Connection connection) {
        
        String query = null;
        final EnumServerType serverType = datasource.getServerType(); 
        if(EnumServerType.DB2.equals(serverType)) {
            query = Messages.DB2_Query;
        } 
        else if(EnumServerType.ORACLE.equals(serverType)) {
            final ServerIdentifier se = (ServerIdentifier) datasource.getData();
            if(se.getIsDBA())
                query = Messages.Oracle_DBA_Query;
            else 
                query = Messages.Oracle_ALL_Query;
        }
        else if(EnumServerType.SQLSERVER.equals(serverType)) {
            ServerVersion version = datasource.getServerVersionNumber();
            if (ServerVersion.V9_0.compareTo(version) > 0) {
                query = Messages.SQLServer_2000_Query;
            } else {
                query = Messages.SQLServer_2005_Query;    
            }
        }
        else if(EnumServerType.SYBASE.equals(serverType)) {
            query = Messages.Sybase_Query;
        }
            
        return query;
    }
    
}
