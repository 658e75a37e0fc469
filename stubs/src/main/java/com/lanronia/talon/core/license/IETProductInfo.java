// Stand-in for the host platform's product information; the platform itself can't be had here.
package com.lanronia.talon.core.license;

/**
 * An activated product.
 */
public interface IETProductInfo {

    String getName();

    String getEdition();

    int getId();
}
