// Stand-in for the host platform's SQL assist; the platform itself can't be had here.
package com.lanronia.talon.core.sqlassist.objectengine;

/**
 * Supplies a lookup engine.
 */
public interface IETLookupEngineCreator {

    IETLookupEngine getEngine();
}
