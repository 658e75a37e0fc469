package com.lanronia.dboptimizer.core.connection;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 *         This class represents a pool of connections that can be checked out and
 *         in via client calls to check out and return connections. It keeps
 *         live connections around in order to save the creation cost of
 *         re-establishing a connection to a data store.
 */
public class ConnectionPool implements IConnectionPool
{
    /**
     * Default capacity used when a pool is built from a datasource id alone.
     */
    private static final int MAX_SIZE = 10;
    
    private ServerIdentifier serverIdentifier;
    private String catalog;
    private String connectionURL;
    private Properties connectionProperties;
    private Driver driver;
    /**
     * Not thread-safe by itself; every access goes through a synchronized method.
     */
    private List<Connection> pool;
    private int poolSize;
    
    public ConnectionPool(String datasourceId, String catalog, int poolSize)
        throws Exception
    {
        // The connection definition is read below for the URL and properties, so one is created
        // first if the server has none yet.
        serverIdentifier = (ServerIdentifier) ETConfigurationManager.getDatasourcebyID(datasourceId).getData();
        if (serverIdentifier.getConnectionDef() == null)
        {
            ETConfigurationManager.getServerManager().makeServerConnection(serverIdentifier);
        }
        // A null or empty catalog leaves new connections on the driver's default catalog.
        this.catalog = catalog;
        this.poolSize = poolSize;
        driver = ETConfigurationManager.getServerManager().getJdbcDriverManager()
            .recommendDriver(serverIdentifier.getJdbcDriverName(), serverIdentifier.getJdbcDriverClass(),
                serverIdentifier.getServerAlias(), serverIdentifier.getProtocol(), serverIdentifier.getServerType())
            .getDriver();
        connectionURL = serverIdentifier.getConnectionDef().getDriverUrl();
        connectionProperties = serverIdentifier.getConnectionDef().getConnectionProperties();
        pool = new ArrayList<Connection>();
    }
    
    public ConnectionPool(String datasourceId)
        throws Exception
    {
        this(datasourceId, MAX_SIZE);
    }

    public ConnectionPool(String datasourceId, int poolSize)
        throws Exception
    {
        this(datasourceId, null, poolSize);
    }

    /**
     * Returns a connection to the pool, or closes it if the pool is full.
     * 
     * @param connection
     */
    public synchronized void checkinConnection(java.sql.Connection connection)
    {
        if (connection != null)
        {
            try
            {
                // Closed connections are dropped rather than pooled.
                if ((pool.size() >= poolSize) || connection.isClosed())
                {
                    if (!connection.isClosed())
                    {
                        connection.close();
                    }
                }
                else if (!connection.isClosed())
                {
                    // Clears warnings so the next borrower does not see warnings left by the
                    // previous one.
                    connection.clearWarnings();
                    pool.add(connection);
                }
            } catch (SQLException e)
            {}
        }
    }

    public synchronized java.sql.Connection checkoutConnection()
    {
        return checkoutConnection(null);
    }

    /**
     * @param connectionCallback
     *            called with a newly created connection, may be null
     * @return a pooled or new connection, or null if connecting failed
     */
    public synchronized java.sql.Connection checkoutConnection(IConnectionPoolCallback connectionCallback)
    {
        Connection result = null;
        try
        {
            if (pool.isEmpty())
            {
                // Callback runs before the catalog is set. If it or the catalog fails, the error is
                // printed and the new connection is closed, not returned.
                result = driver.connect(connectionURL, connectionProperties);
                if (connectionCallback != null)
                {
                    connectionCallback.callback(result);
                }
                if (!StringUtils.isEmpty(catalog))
                {
                    try
                    {
                        result.setCatalog(catalog);
                    } catch (SQLException sqle)
                    {
                        sqle.printStackTrace();
                        result.close();
                        result = null;
                    }
                }
            }
            else
            {
                // Takes the oldest entry, so connections are reused in check-in order.
                result = pool.remove(0);
            }
        } catch (SQLException sqle)
        {
            sqle.printStackTrace();
            if (result != null)
            {
                try
                {
                    result.close();
                } catch (SQLException e)
                {}
                result = null;
            }
        }
        try
        {
            // A borrower may have switched catalogs on a pooled connection, so the pool catalog is
            // applied again. This is skipped when the connection reports an empty catalog. Errors
            // are ignored.
            if (!StringUtils.isEmpty(catalog) && (result != null) && !StringUtils.isEmpty(result.getCatalog()) && !result.getCatalog().equals(catalog))
            {
                result.setCatalog(catalog);
            }
        } catch (SQLException e)
        {}
        return result;
    }

    /**
     * Closes all pooled connections on a background thread and empties the pool.
     */
    public synchronized void closeAllConnections()
    {
        // The thread iterates a snapshot, so the pool can be cleared at once and callers do not
        // wait on slow closes. Connections still checked out are not touched and are pooled again
        // when checked in.
        final List<Connection> poolCopy = new ArrayList<Connection>(pool);
        Thread t = new Thread("Close Pool")
        {
            @Override
            public void run()
            {
                for (Connection connection : poolCopy)
                {
                    try
                    {
                        if (!connection.isClosed())
                        {
                            connection.close();
                        }
                    } catch (SQLException e)
                    {}
                }
            }
        };
        t.start();
        pool.clear();
    }
    
    @Override
    public ServerIdentifier getServerIdentifier()
    {
        return serverIdentifier;
    }
    
    @Override
    public String getCatalog()
    {
        return catalog;
    }
}
