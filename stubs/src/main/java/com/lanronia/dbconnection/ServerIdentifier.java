// Stand-in for the host platform's server identifier; the platform itself can't be had here.
package com.lanronia.dbconnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * One server as the settings file describes it, with the live connection the host keeps open
 * for it. Settings keys (after the datasource prefix): name, type, version, driver, url, user,
 * password, dba, caseSensitive, catalog.
 */
public class ServerIdentifier {

    private final String uniqueIdentifier;
    private final Properties settings;
    private ConnectionDef connectionDef;
    private Connection connection;

    public ServerIdentifier(String uniqueIdentifier, Properties settings) {
        this.uniqueIdentifier = uniqueIdentifier;
        this.settings = settings;
    }

    String getSetting(String key) {
        return settings.getProperty(key);
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public String getAlias() {
        return getSetting("name");
    }

    public String getServerAlias() {
        return getSetting("name");
    }

    public EnumServerType getServerType() {
        return EnumServerType.valueOf(getSetting("type"));
    }

    public String getCatalog() {
        return getSetting("catalog");
    }

    public boolean isCaseSensitive(String catalog) {
        return Boolean.parseBoolean(getSetting("caseSensitive"));
    }

    public boolean getIsDBA() {
        return Boolean.parseBoolean(getSetting("dba"));
    }

    public String getJdbcDriverName() {
        return getSetting("driver");
    }

    public String getJdbcDriverClass() {
        return getSetting("driver");
    }

    public String getProtocol() {
        String url = getSetting("url");
        return url.substring(0, url.indexOf(':', "jdbc:".length()));
    }

    public ConnectionDef getConnectionDef() {
        return connectionDef;
    }

    void setConnectionDef(ConnectionDef connectionDef) {
        this.connectionDef = connectionDef;
    }

    /**
     * The live connection, opened on first use; null when the server can't be reached.
     */
    public synchronized Connection getConnection() {
        try {
            if (connection == null || connection.isClosed()) {
                Class.forName(getJdbcDriverClass());
                connection = DriverManager.getConnection(getSetting("url"), getSetting("user"), getSetting("password"));
            }
        } catch (SQLException | ClassNotFoundException e) {
            connection = null;
        }
        return connection;
    }
}
