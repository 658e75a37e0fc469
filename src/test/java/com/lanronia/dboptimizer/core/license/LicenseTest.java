/*
 * Checks the licence helpers when no product is activated: neither the developer edition nor a
 * trial is reported, every Workflow may be used and reports a usage count of Integer.MAX_VALUE,
 * and the placeholder messages come from the Messages bundle.
 */
package com.lanronia.dboptimizer.core.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The licence stand-ins refuse: no product is activated and the licence holds no attribute.
 */
class LicenseTest {

    @Test
    void noActivatedProductMeansNoDeveloperEditionAndNoTrial() {
        assertFalse(LicenseUtil.isDeveloper());
        assertFalse(TrialLicenseManager.isTrial());
    }

    @Test
    void outsideATrialEveryWorkflowIsUnlimited() {
        for (Workflow workflow : Workflow.values()) {
            assertTrue(TrialLicenseManager.canUse(workflow));
            // use is called before the count is read, so the count must stay at Integer.MAX_VALUE
            // after a use rather than growing by one or overflowing.
            TrialLicenseManager.use(workflow);
            assertEquals(Integer.MAX_VALUE, TrialLicenseManager.getUsageCount(workflow));
        }
    }

    @Test
    void placeholderMessagesComeFromTheBundle() {
        assertNotNull(TrialLicenseManager.TRIAL_MESSAGE);
        assertEquals(TrialLicenseManager.TRIAL_MESSAGE, TrialLicenseManager.getPlaceholderMessage(Workflow.PROFILE));
        assertEquals(Messages.TrialLicenseManager_2, TrialLicenseManager.getPlaceholderMessage(Workflow.TUNE));
        // The two bundle keys must hold different texts, so the TUNE placeholder is not the text
        // stored under key 1.
        assertFalse(Messages.TrialLicenseManager_2.equals(Messages.TrialLicenseManager_1));
    }
}
