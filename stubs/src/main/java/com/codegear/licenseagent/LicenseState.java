// Stand-in for the licence server's agent; it always refuses: it holds no licence attribute.
package com.codegear.licenseagent;

/**
 * The licence agent's state.
 */
public enum LicenseState {
    INSTANCE;

    /**
     * @return the attribute of the product's licence; always null, as no licence is held
     */
    public String getAttributeValue(int productId, String license, String attribute, boolean refresh) {
        return null;
    }
}
