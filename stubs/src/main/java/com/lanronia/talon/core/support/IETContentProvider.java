// Stand-in for the host platform's content provider; the platform itself can't be had here.
package com.lanronia.talon.core.support;

import com.lanronia.common.datasource.core.support.IETDatasource;

/**
 * The host's live view of one datasource.
 */
public interface IETContentProvider {

    boolean isConnected();

    boolean isConnecting();

    IETDatasource getDatasource();
}
