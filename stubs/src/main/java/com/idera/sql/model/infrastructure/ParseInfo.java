// Stand-in for the SQL parser library, which can't be had here; parsing is handed on to JSqlParser.
package com.idera.sql.model.infrastructure;

import com.idera.sql.model.ifaces.ISQLFragment;

/**
 * The outcome of a parse: success and the root fragment.
 */
public class ParseInfo {

    private final ISQLFragment rootFragment;

    public ParseInfo(ISQLFragment rootFragment) {
        this.rootFragment = rootFragment;
    }

    public boolean isSuccess() {
        return rootFragment != null;
    }

    public ISQLFragment getRootFragment() {
        return rootFragment;
    }
}
