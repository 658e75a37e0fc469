// Stand-in for the SQL parser library, which can't be had here; parsing is handed on to JSqlParser.
package com.idera.sql.facilities.clone;

import com.idera.sql.model.framework.FragmentBuilder;
import com.idera.sql.model.framework.SQLFragment;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;

/**
 * Copies parsed statements.
 */
public final class CloneUtil {

    private CloneUtil() {
    }

    /**
     * @param fragment a root or a statement fragment
     * @return an independent copy, parsed again from the fragment's SQL
     */
    public static ISQLFragment cloneFragment(ISQLFragment fragment) {
        SQLFragment root = FragmentBuilder.parse(fragment.getSQL(), ((SQLFragment) fragment).getParserVersion());
        return fragment.getType() == EnumFragmentType.SQLCOMMAND ? root : root.getOwnedFragments()[0];
    }
}
