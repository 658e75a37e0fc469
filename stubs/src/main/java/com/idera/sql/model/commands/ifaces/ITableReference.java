// Stand-in for the SQL parser library, which can't be had here; parsing is handed on to JSqlParser.
package com.idera.sql.model.commands.ifaces;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.parsingframework.ifaces.IToken;

/**
 * A table reference: a named table, a derived table or a join.
 */
public interface ITableReference extends ISQLFragment {

    IToken getTableName();

    IToken getCatalog();

    IToken getSchema();

    IToken getAlias();

    IToken getDbLink();

    boolean hasCatalog();

    boolean hasSchema();

    boolean hasTableName();

    boolean hasJoinClause();

    IJoinClause getJoinClause();

    boolean isNestedTable();
}
