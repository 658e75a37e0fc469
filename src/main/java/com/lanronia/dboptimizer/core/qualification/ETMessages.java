/*
 * Holds localized messages: when the class loads, NLS fills each public static String field from
 * the message bundle.
 */
package com.lanronia.dboptimizer.core.qualification;

import org.eclipse.osgi.util.NLS;

public class ETMessages extends NLS {
    /**
     * The bundle name is this class's fully qualified name.
     */
    private static final String BUNDLE_NAME = ETMessages.class.getName();

    public static String CompletionFacility_1;
    public static String CompletionFacility_2;

    static {
        // Initialize internationalization values
        NLS.initializeMessages(BUNDLE_NAME, ETMessages.class);
    }

    private ETMessages() {
    }
}
