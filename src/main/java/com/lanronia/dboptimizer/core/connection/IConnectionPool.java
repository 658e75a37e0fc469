/*
 * Contract for a pool that lends and takes back JDBC connections for one server identifier and
 * optional catalog, with an optional callback for newly created connections.
 */
package com.lanronia.dboptimizer.core.connection;

import com.lanronia.dbconnection.ServerIdentifier;

import java.sql.Connection;

public interface IConnectionPool
{
    public abstract Connection checkoutConnection();
    
    public abstract Connection checkoutConnection(IConnectionPoolCallback connectionCallback);
    
    public abstract void checkinConnection(Connection connection);
    
    public abstract void closeAllConnections();
    
    public abstract ServerIdentifier getServerIdentifier();
    
    public abstract String getCatalog();
}
