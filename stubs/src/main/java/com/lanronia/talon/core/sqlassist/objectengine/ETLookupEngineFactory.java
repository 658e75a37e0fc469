// Stand-in for the host platform's SQL assist; the platform itself can't be had here.
package com.lanronia.talon.core.sqlassist.objectengine;

/**
 * Hands out the engine of a creator.
 */
public final class ETLookupEngineFactory {

    private ETLookupEngineFactory() {
    }

    public static IETLookupEngine getEngine(IETLookupEngineCreator creator) {
        return creator.getEngine();
    }
}
