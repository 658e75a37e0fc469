/*
 * Holds SQL query texts as static strings that NLS.initializeMessages fills, when the class loads,
 * from the bundle named after this class; IndexNameTester picks one by server type.
 */
package com.lanronia.dboptimizer.core.cache.impl;

import org.eclipse.osgi.util.NLS;

/**
 * Messages
 */
public class Messages extends NLS {
    private static final String BUNDLE_NAME = Messages.class.getName();
    
    public static String Oracle_DBA_Query;

    public static String Oracle_ALL_Query;

    public static String DB2_Query;

    public static String SQLServer_2000_Query;
    
    public static String SQLServer_2005_Query;
    
    public static String Sybase_Query;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Don't instantiate me
     */
    private Messages() {
    }
}
