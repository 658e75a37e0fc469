/*
 * Decides once, at class load, whether the activated license is a trial, and if so how many uses
 * of each Workflow remain. Counts are loaded from Java preferences into a map, defaulting to each
 * workflow's maximum. canUse and getUsageCount read the map, while use decrements the persisted
 * count and the map together. Outside a trial, every workflow is unlimited and preferences are
 * never touched.
 */
package com.lanronia.dboptimizer.core.license;

import com.codegear.licenseagent.LicenseState;
import com.lanronia.talon.core.license.ETLicenseManager;
import com.lanronia.talon.core.license.IETProductInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

/**
 * The Class TrialLicenseManager.
 */
public final class TrialLicenseManager
{
    /**
     * Filled for every workflow only when isTrial, which is what lets the trial branches below
     * unbox get() results.
     */
    private static final Map<Workflow, Integer> WORKFLOW_USAGE_MAP = new HashMap<Workflow, Integer>();
    private static final String EXPIRATION_DATE = "xpdate"; //$NON-NLS-1$
    private static final String TRIAL = "trial"; //$NON-NLS-1$
    private static final String NOT_A_TRIAL_VALUE = "0"; //$NON-NLS-1$
    
    public static final String TRIAL_MESSAGE = Messages.TrialLicenseManager_1;
    
    private static boolean isTrial = false;
    
    private static String expirationDateHash;
    
    private static int productId = -1;
    
    /**
     * Must stay below the field initializers, since static initialization runs in textual order
     * and isTrial = false would otherwise overwrite the computed value.
     */
    static
    {
        initialize();
    }
    
    /**
     * Instantiates a new trial license manager.
     */
    private TrialLicenseManager()
    {}
    
    /**
     * Checks if is trial.
     * 
     * @return true, if is trial
     */
    public static synchronized boolean isTrial()
    {
        return isTrial;
    }
    
    /**
     * Can use.
     * 
     * @return true, if the workflow still has usages left
     */
    public static synchronized boolean canUse(Workflow workflow)
    {
        // A count of 0 or below blocks the workflow. Counts can drop below 0 because use keeps
        // decrementing.
        return isTrial ? WORKFLOW_USAGE_MAP.get(workflow) > 0 : true;
    }

    /**
     * Gets the usage count.
     * 
     * @return the usage count
     */
    public static synchronized int getUsageCount(Workflow workflow)
    {
        return isTrial ? WORKFLOW_USAGE_MAP.get(workflow) : Integer.MAX_VALUE;
    }

    /**
     * Use.
     */
    public static synchronized void use(Workflow workflow)
    {
        if (isTrial)
        {
            WORKFLOW_USAGE_MAP.put(workflow, decrementAndGetUsageCount(workflow));
        }
    }
    
    public static String getPlaceholderMessage(Workflow workflow)
    {
        // PROFILE gets the same text as TRIAL_MESSAGE, and every other workflow gets the second
        // message.
        return workflow == Workflow.PROFILE ? Messages.TrialLicenseManager_1 : Messages.TrialLicenseManager_2;
    }
    
    /**
     * Initialize.
     */
    private static void initialize()
    {
        for (IETProductInfo productInfo : ETLicenseManager.getActivatedProductsInfo())
        {
            if (productInfo.getName().contains(LicenseUtil.APP_NAME))
            {
                productId = productInfo.getId();
                // Any trial attribute value other than "0" marks a trial.
                isTrial = !NOT_A_TRIAL_VALUE.equals(LicenseState.INSTANCE.getAttributeValue(productId, LicenseUtil.BASE_LICENSE, TRIAL, false));
                break;
            }
        }
        if (isTrial)
        {
            // Because keys embed this hash, a different expiration value gives new keys and
            // therefore fresh default counts.
            expirationDateHash = String.valueOf(Math.abs(LicenseState.INSTANCE.getAttributeValue(productId, LicenseUtil.BASE_LICENSE, EXPIRATION_DATE, false).hashCode()));
            for (Workflow workflow : Workflow.values())
            {
                WORKFLOW_USAGE_MAP.put(workflow, getAvailableUsageCount(workflow));
            }
        }
    }

    /**
     * Gets the available usage count.
     * 
     * @return the available usage count
     */
    private static int getAvailableUsageCount(Workflow workflow)
    {
        int result = workflow.getMaximumUsageCount();
        Preferences prefs = getPreferences();
        if (prefs != null)
        {
            try
            {
                // A stored value overrides the maximum, and an unparsable one keeps it. For
                // example, TUNE starts at 10 when nothing is stored.
                result = Integer.valueOf(prefs.get(getKey(workflow), String.valueOf(result)));
            } catch (Exception e)
            {}
        }
        return result;
    }

    /**
     * Decrement and get usage count.
     * 
     * @return the int
     */
    private static int decrementAndGetUsageCount(Workflow workflow)
    {
        int result = WORKFLOW_USAGE_MAP.get(workflow);
        Preferences prefs = getPreferences();
        if (prefs != null)
        {
            try
            {
                // Decrements the persisted value, falling back to the map's count when no entry
                // exists. For example, stored 9 is written back as 8 and 8 is returned.
                int decremented = Integer.valueOf(prefs.get(getKey(workflow), String.valueOf(result))) - 1;
                prefs.put(getKey(workflow), String.valueOf(decremented));
                result = decremented;
            } catch (Exception e)
            {}
        }
        return result;
    }

    /**
     * Gets the preferences.
     * 
     * @return the preferences
     */
    private static Preferences getPreferences()
    {
        Preferences prefs = null;
        try
        {
            // System preferences are tried first, and a SecurityException falls back to user
            // preferences. Any other failure yields null, which makes callers skip persistence.
            prefs = Preferences.systemRoot();
        } catch (SecurityException se)
        {
            try
            {
                prefs = Preferences.userRoot();
            } catch (SecurityException se1)
            {}
        } catch (Exception e)
        {}
        return prefs;
    }

    /**
     * Gets the key.
     * 
     * @return the key
     */
    private static String getKey(Workflow workflow)
    {
        // productId is concatenated as text with the hash, e.g. 7 and "12345" give "712345",
        // before filling the template alongside the workflow name's hashCode.
        return Messages.bind(Messages.TrialLicenseManager_0, new Object[] {productId + expirationDateHash, workflow.name().hashCode()});
    }
}
