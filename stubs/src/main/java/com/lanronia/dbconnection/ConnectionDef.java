// Stand-in for the host platform's connection definition; the platform itself can't be had here.
package com.lanronia.dbconnection;

import java.util.Properties;

/**
 * The JDBC URL and connection properties (user and password) of a server.
 */
public class ConnectionDef {

    private final String driverUrl;
    private final Properties connectionProperties;

    public ConnectionDef(String driverUrl, Properties connectionProperties) {
        this.driverUrl = driverUrl;
        this.connectionProperties = connectionProperties;
    }

    public String getDriverUrl() {
        return driverUrl;
    }

    public Properties getConnectionProperties() {
        return connectionProperties;
    }
}
