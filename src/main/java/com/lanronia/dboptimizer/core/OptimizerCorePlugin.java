package com.lanronia.dboptimizer.core;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator of the core plug-in. The host starts and stops it; while it runs, getDefault
 * returns the instance.
 */
public class OptimizerCorePlugin implements BundleActivator {

    private static OptimizerCorePlugin plugin;

    @Override
    public void start(BundleContext context) throws Exception {
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
    }

    /**
     * @return the running plug-in, or null before start and after stop
     */
    public static OptimizerCorePlugin getDefault() {
        return plugin;
    }
}
