/*
 * Holds localized message strings for Eclipse NLS. The static initializer fills each public static
 * String field from the bundle entry with the same name, so each field name must match a key in
 * the bundle.
 */
package com.lanronia.dboptimizer.core.util;

import org.eclipse.osgi.util.NLS;

public class ETMessages extends NLS {
    private static final String BUNDLE_NAME = "com.lanronia.dboptimizer.core.util.ETMessages"; //$NON-NLS-1$

    public static String OptimizerUtils_1;
    public static String OptimizerUtils_2;
    public static String OptimizerUtils_3;
    public static String OptimizerUtils_4;
    public static String OptimizerUtils_5;
    public static String OptimizerUtils_6;
    public static String OptimizerUtils_7;
    public static String OptimizerUtils_8;
    public static String OptimizerUtils_9;
    public static String OptimizerUtils_10;
    public static String OptimizerUtils_11;
    public static String OptimizerUtils_13;
    public static String OptimizerUtils_14;

    static {
        // Runs once, when the class is loaded, so every field is set before any caller reads it.
        NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
    }

    private ETMessages() {
    }
}
