// Stand-in for the SQL parser library, which can't be had here; parsing is handed on to JSqlParser.
package com.idera.sql.model.commands.ifaces.dml;

import com.idera.sql.model.commands.ifaces.ITableReference;
import com.idera.sql.model.ifaces.ISQLFragment;

/**
 * An UPDATE.
 */
public interface IUpdateStatement extends ISQLFragment {

    ITableReference getTableReference();

    IFromClause getFromClause();
}
