// Stand-in for the host platform's SQL assist; the platform itself can't be had here.
package com.lanronia.talon.core.sqlassist.objectengine;

/**
 * Base of lookup engines; every lookup is left to the engine.
 */
public abstract class ETAbstractLookupEngine implements IETLookupEngine {
}
