// Stand-in for the SQL parser library, which can't be had here; parsing is handed on to JSqlParser.
package com.idera.sql.model.commands.ifaces.dml;

import com.idera.sql.model.ifaces.ISQLFragment;

/**
 * A set operation and the SELECT it chains on.
 */
public interface IChainedQueriesClause extends ISQLFragment {
}
