// Stand-in for the host platform's datasource; the platform itself can't be had here.
package com.lanronia.common.datasource.core.support;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.ServerVersion;

import java.util.Properties;

/**
 * A datasource read from the host's settings file.
 */
public class ETDatasource implements IETDatasource {

    private final Properties settings;
    private final ServerIdentifier server;

    public ETDatasource(String id, Properties settings) {
        this.settings = settings;
        this.server = new ServerIdentifier(id, settings);
    }

    @Override
    public String getUniqueIdentifier() {
        return server.getUniqueIdentifier();
    }

    @Override
    public String getServerName() {
        return settings.getProperty("name");
    }

    @Override
    public EnumServerType getServerType() {
        return server.getServerType();
    }

    @Override
    public Object getData() {
        return server;
    }

    @Override
    public ServerVersion getServerVersionNumber() {
        return ServerVersion.parse(settings.getProperty("version"));
    }

    @Override
    public String getUsername() {
        return settings.getProperty("user");
    }
}
