// Stand-in for the SQL parser library, which can't be had here; parsing is handed on to JSqlParser.
package com.idera.sql.model.commands.ifaces.dml;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.parsingframework.ifaces.IToken;

/**
 * A column name and its qualifiers.
 */
public interface IColumnName extends ISQLFragment {

    IToken getCatalog();

    IToken getSchema();

    IToken getTable();
}
