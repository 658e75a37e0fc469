// Stand-in for the host platform's log factory; the platform itself can't be had here.
package com.lanronia.common.datasource.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Hands out commons-logging loggers.
 */
public final class ETLogFactory {

    private ETLogFactory() {
    }

    /**
     * @param plugin the plug-in that logs, may be null before it starts
     */
    public static Log getLog(Object plugin, Class<?> clazz) {
        return LogFactory.getLog(clazz);
    }
}
