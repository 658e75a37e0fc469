// Stand-in for the SQL parser library, which can't be had here; parsing is handed on to JSqlParser.
package com.idera.sql.facilities.editor;

import com.idera.sql.model.commands.ifaces.ITableReference;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.framework.Fragments.ColumnName;
import com.idera.sql.model.framework.Fragments.FunctionCall;
import com.idera.sql.model.framework.Fragments.TableReference;
import com.idera.sql.model.framework.SQLFragment;
import com.idera.sql.model.ifaces.ISQLFragment;

/**
 * Changes parsed statements. Qualifiers given as null stay as they are.
 */
public final class FragmentModifier {

    private FragmentModifier() {
    }

    public static void alterTableReference(ITableReference reference, String catalog, String schema) {
        ((TableReference) reference).alter(catalog, schema);
    }

    public static void alterFunction(ISQLFragment function, String catalog, String schema) {
        ((FunctionCall) function).alter(catalog, schema);
    }

    public static void alterColumnName(IColumnName column, String catalog, String schema, String table) {
        ((ColumnName) column).alter(catalog, schema, table);
    }

    public static void removeFragmentFromParentFragment(ISQLFragment fragment, ISQLFragment parent) {
        ((SQLFragment) parent).remove((SQLFragment) fragment);
    }

    public static FragmentWalker walkFragment(ISQLFragment fragment) {
        return new FragmentWalker(fragment);
    }
}
