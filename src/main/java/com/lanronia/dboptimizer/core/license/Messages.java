/*
 * Eclipse NLS fills each public static String field, once at class load, from the same-named key
 * in the bundle named after this class.
 */
package com.lanronia.dboptimizer.core.license;

import org.eclipse.osgi.util.NLS;

/**
 * The Class Messages.
 */
public class Messages extends NLS
{
    private static final String BUNDLE_NAME = Messages.class.getName();
    
    public static String TrialLicenseManager_0;
    
    public static String TrialLicenseManager_1;
    
    public static String TrialLicenseManager_2;
    
    public static String TrialLicenseManager_3;
    
    static
    {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
    
    /**
     * Instantiates a new messages.
     */
    private Messages()
    {}
}
