/*
 * Supplies a connection pool and a datasource to callers needing both.
 */
package com.lanronia.dboptimizer.core.connection;

import com.lanronia.common.datasource.core.support.IETDatasource;

public interface IConnectionPoolProvider
{
    public IConnectionPool getConnectionPool();
    
    public IETDatasource getDatasource();
}
