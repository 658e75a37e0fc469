/*
 * Hook that receives a JDBC connection and may throw SQLException.
 */
package com.lanronia.dboptimizer.core.connection;

import java.sql.Connection;
import java.sql.SQLException;

public interface IConnectionPoolCallback
{
    public void callback(Connection connection)
        throws SQLException;
}
