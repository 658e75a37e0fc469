package com.lanronia.dboptimizer.core.cache;

import com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine;
import com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngineCreator;

/**
 * Supplies the shared lookup engine of the {@link DatabaseObjectCacheManager}.
 */
public class DatabaseObjectLookupEngineCreator implements IETLookupEngineCreator{

    public IETLookupEngine getEngine() {
        // Always returns the manager's shared engine, never a new instance.
        return DatabaseObjectCacheManager.LOOKUP_ENGINE;
    }

}
