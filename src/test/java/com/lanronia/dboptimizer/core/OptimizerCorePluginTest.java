/*
 * Checks that getDefault gives null before start, the started instance while running, and null
 * again after stop, since start and stop set one static field.
 */
package com.lanronia.dboptimizer.core;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class OptimizerCorePluginTest {

    @Test
    void getDefaultFollowsStartAndStop() throws Exception {
        OptimizerCorePlugin plugin = new OptimizerCorePlugin();
        assertNull(OptimizerCorePlugin.getDefault());
        plugin.start(null);
        assertSame(plugin, OptimizerCorePlugin.getDefault());
        plugin.stop(null);
        assertNull(OptimizerCorePlugin.getDefault());
    }
}
