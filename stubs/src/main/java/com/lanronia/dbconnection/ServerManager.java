// Stand-in for the host platform's server manager; the platform itself can't be had here.
package com.lanronia.dbconnection;

import java.util.Properties;

/**
 * Makes the connection definitions of servers and hands out their JDBC drivers.
 */
public class ServerManager {

    private final JdbcDriverManager jdbcDriverManager = new JdbcDriverManager();

    /**
     * Gives the server its connection definition: URL, user and password from the settings.
     */
    public void makeServerConnection(ServerIdentifier server) {
        Properties properties = new Properties();
        properties.setProperty("user", server.getSetting("user"));
        if (server.getSetting("password") != null) {
            properties.setProperty("password", server.getSetting("password"));
        }
        server.setConnectionDef(new ConnectionDef(server.getSetting("url"), properties));
    }

    public JdbcDriverManager getJdbcDriverManager() {
        return jdbcDriverManager;
    }
}
