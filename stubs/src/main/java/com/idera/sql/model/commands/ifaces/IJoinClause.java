// Stand-in for the SQL parser library, which can't be had here; parsing is handed on to JSqlParser.
package com.idera.sql.model.commands.ifaces;

import com.idera.sql.model.ifaces.ISQLFragment;

/**
 * The joined tables of a join reference.
 */
public interface IJoinClause extends ISQLFragment {

    ITableReference getLeftTableReference();

    ITableReference[] getRightTableReferences();
}
