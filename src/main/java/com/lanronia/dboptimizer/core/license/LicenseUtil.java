/*
 * Decides once, at class load, whether the activated license for this application is a developer
 * edition, and exposes that flag through a synchronized getter.
 */
package com.lanronia.dboptimizer.core.license;

import com.lanronia.talon.core.license.ETLicenseManager;
import com.lanronia.talon.core.license.IETProductInfo;

/**
 * The Class LicenseUtil.
 */
public final class LicenseUtil
{
    public static final String BASE_LICENSE = "baseLicense"; //$NON-NLS-1$
    public static final String DEVELOPER = "developer"; //$NON-NLS-1$
    public static final String APP_NAME = "DB Optimizer"; //$NON-NLS-1$
    
    private static boolean isDeveloper = false;
    
    /**
     * Static initialization follows textual order, so this runs after isDeveloper = false; moved
     * above it, that initializer would reset the computed flag.
     */
    static
    {
        initialize();
    }
    
    /**
     * Instantiates a new license util.
     */
    private LicenseUtil()
    {}
    
    /**
     * Checks if is developer.
     * 
     * @return true, if is developer
     */
    public static synchronized boolean isDeveloper()
    {
        return isDeveloper;
    }

    /**
     * Initialize.
     */
    private static void initialize()
    {
        for (IETProductInfo productInfo : ETLicenseManager.getActivatedProductsInfo())
        {
            if (productInfo.getName().contains(APP_NAME))
            {
                // Only the first product whose name contains APP_NAME is checked, and its edition
                // is matched case-insensitively.
                isDeveloper = productInfo.getEdition().toLowerCase().contains(DEVELOPER);
                break;
            }
        }
    }
}
