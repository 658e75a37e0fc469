// Stand-in for the host platform's JDBC driver manager; the platform itself can't be had here.
package com.lanronia.dbconnection;

import java.sql.Driver;

/**
 * Recommends the driver of a server: the JDBC driver class the settings name.
 */
public class JdbcDriverManager {

    /**
     * The driver chosen for a server, instantiated from its class name.
     */
    public static class JdbcDriver {

        private final String driverClass;

        JdbcDriver(String driverClass) {
            this.driverClass = driverClass;
        }

        public Driver getDriver() throws ReflectiveOperationException {
            return (Driver) Class.forName(driverClass).getDeclaredConstructor().newInstance();
        }
    }

    public JdbcDriver recommendDriver(String driverName, String driverClass, String alias, String protocol, EnumServerType serverType) {
        return new JdbcDriver(driverClass);
    }
}
