// Stand-in for the host platform's configuration manager; the platform itself can't be had here.
package com.lanronia.talon.core.support;

import com.lanronia.common.datasource.core.support.ETDatasource;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.ServerManager;
import com.lanronia.talon.core.contentproviders.ETDBContentProvider;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The host's registry of datasources, read from the settings file that the system property
 * {@value #SETTINGS_PROPERTY} names. A datasource "id" is given by the keys "id.name",
 * "id.type", "id.version", "id.driver", "id.url", "id.user", "id.password", "id.dba",
 * "id.caseSensitive" and "id.catalog".
 */
public final class ETConfigurationManager {

    public static final String SETTINGS_PROPERTY = "lanronia.datasources";

    private static final ServerManager SERVER_MANAGER = new ServerManager();
    private static final Map<String, IETDatasource> DATASOURCES = new HashMap<String, IETDatasource>();
    private static final Map<String, IETContentProvider> CONTENT_PROVIDERS = new HashMap<String, IETContentProvider>();
    private static Properties settings;

    private ETConfigurationManager() {
    }

    private static Properties getSettings() {
        if (settings == null) {
            Properties loaded = new Properties();
            String file = System.getProperty(SETTINGS_PROPERTY);
            if (file != null) {
                try (InputStream in = new FileInputStream(file)) {
                    loaded.load(in);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            settings = loaded;
        }
        return settings;
    }

    /**
     * @return the datasource, or null for an id the settings don't hold
     */
    public static synchronized IETDatasource getDatasourcebyID(String id) {
        if (id == null || getSettings().getProperty(id + ".type") == null) {
            return null;
        }
        IETDatasource datasource = DATASOURCES.get(id);
        if (datasource == null) {
            Properties own = new Properties();
            for (String key : getSettings().stringPropertyNames()) {
                if (key.startsWith(id + ".")) {
                    own.setProperty(key.substring(id.length() + 1), getSettings().getProperty(key));
                }
            }
            datasource = new ETDatasource(id, own);
            DATASOURCES.put(id, datasource);
        }
        return datasource;
    }

    /**
     * @return the content provider of the datasource, or null for an unknown id
     */
    public static synchronized IETContentProvider getContentProviderforDatasource(String id) {
        IETDatasource datasource = getDatasourcebyID(id);
        if (datasource == null) {
            return null;
        }
        return CONTENT_PROVIDERS.computeIfAbsent(id, key -> new ETDBContentProvider(datasource));
    }

    public static ServerManager getServerManager() {
        return SERVER_MANAGER;
    }
}
