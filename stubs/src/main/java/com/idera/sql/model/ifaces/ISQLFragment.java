// Stand-in for the SQL parser library, which can't be had here; parsing is handed on to JSqlParser.
package com.idera.sql.model.ifaces;

import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumSQLTypes;

/**
 * A node of a parsed statement's tree.
 */
public interface ISQLFragment {

    EnumFragmentType getType();

    ISQLFragment getParent();

    /**
     * @return every descendant of the given type, in tree order
     */
    ISQLFragment[] getFragments(EnumFragmentType type);

    /**
     * @return the first direct child of the given type, or null
     */
    ISQLFragment getFragment(EnumFragmentType type);

    ISQLFragment[] getOwnedFragments();

    /**
     * @return the text of this fragment's name token of that type, or null
     */
    String getTokenByTypeValue(EnumSQLTypes type);

    int getStart();

    int getEnd();

    String getSQL();
}
