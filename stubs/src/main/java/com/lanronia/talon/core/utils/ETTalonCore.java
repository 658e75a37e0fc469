// Stand-in for the host platform's extension registry; the platform itself can't be had here.
package com.lanronia.talon.core.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Extensions are the implementations of a type that other plug-ins register through
 * java.util.ServiceLoader (META-INF/services).
 */
public final class ETTalonCore {

    private ETTalonCore() {
    }

    public static <T> List<T> retrieveExtensionPoints(String extensionPointId, Class<T> type) {
        List<T> extensions = new ArrayList<T>();
        for (T extension : ServiceLoader.load(type)) {
            extensions.add(extension);
        }
        return extensions;
    }
}
