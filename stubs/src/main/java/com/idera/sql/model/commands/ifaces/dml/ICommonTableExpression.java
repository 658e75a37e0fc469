// Stand-in for the SQL parser library, which can't be had here; parsing is handed on to JSqlParser.
package com.idera.sql.model.commands.ifaces.dml;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.parsingframework.ifaces.IToken;

/**
 * A common table expression of a WITH clause.
 */
public interface ICommonTableExpression extends ISQLFragment {

    IToken getTableName();

    ISQLFragment getSelectStatement();
}
