// Stand-in for the SQL parser library, which can't be had here; parsing is handed on to JSqlParser.
package com.idera.sql.model.infrastructure;

import com.idera.sql.model.framework.FragmentBuilder;
import com.idera.sql.model.ifaces.IFragmentManager;

/**
 * Creates the fragment manager of a dialect.
 */
public final class FragmentManagerFactory {

    private FragmentManagerFactory() {
    }

    public static IFragmentManager createFragmentManager(EnumParserVersion version) {
        return statement -> new ParseInfo(FragmentBuilder.parse(statement, version));
    }
}
