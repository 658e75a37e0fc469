// Stand-in for the host platform's licence manager; it always refuses: no product is activated.
package com.lanronia.talon.core.license;

import java.util.Collections;
import java.util.List;

/**
 * The host's licence manager. This stand-in knows no activated product.
 */
public final class ETLicenseManager {

    private ETLicenseManager() {
    }

    public static List<IETProductInfo> getActivatedProductsInfo() {
        return Collections.emptyList();
    }
}
