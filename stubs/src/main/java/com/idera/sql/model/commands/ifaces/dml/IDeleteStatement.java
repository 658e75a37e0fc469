// Stand-in for the SQL parser library, which can't be had here; parsing is handed on to JSqlParser.
package com.idera.sql.model.commands.ifaces.dml;

import com.idera.sql.model.ifaces.ISQLFragment;

/**
 * A DELETE: the FROM clause names the target, the second FROM clause the tables it is joined with.
 */
public interface IDeleteStatement extends ISQLFragment {

    IFromClause getFromClause();

    IFromClause getWhereFromClause();
}
