// Stand-in for the SQL parser library, which can't be had here; parsing is handed on to JSqlParser.
package com.idera.sql.model.framework;

import com.idera.sql.model.commands.ifaces.IJoinClause;
import com.idera.sql.model.commands.ifaces.ITableReference;
import com.idera.sql.model.commands.ifaces.dml.IChainedQueriesClause;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.commands.ifaces.dml.ICommonTableExpression;
import com.idera.sql.model.commands.ifaces.dml.IDeleteStatement;
import com.idera.sql.model.commands.ifaces.dml.IFromClause;
import com.idera.sql.model.commands.ifaces.dml.IInsertIntoClause;
import com.idera.sql.model.commands.ifaces.dml.IInsertStatement;
import com.idera.sql.model.commands.ifaces.dml.IMergeIntoClause;
import com.idera.sql.model.commands.ifaces.dml.IMergeStatement;
import com.idera.sql.model.commands.ifaces.dml.ISelectStatement;
import com.idera.sql.model.commands.ifaces.dml.IUpdateStatement;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumSQLTypes;
import com.idera.sql.parsingframework.ifaces.IToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.WithItem;

/**
 * The typed fragments.
 */
public final class Fragments {

    private Fragments() {
    }

    /**
     * A named table, a derived table (nested) or a join, whose tables its join clause holds.
     */
    public static final class TableReference extends SQLFragment implements ITableReference {

        private final FromItem item;
        private final Table table;

        TableReference(FromItem item) {
            super(EnumFragmentType.TABLEREFERENCE, item);
            this.item = item;
            this.table = item instanceof Table ? (Table) item : null;
        }

        @Override
        public IToken getTableName() {
            return table == null ? null : Token.of(table.getName());
        }

        @Override
        public IToken getCatalog() {
            return table == null ? null : Token.of(table.getDatabaseName());
        }

        @Override
        public IToken getSchema() {
            return table == null ? null : Token.of(table.getSchemaName());
        }

        @Override
        public IToken getAlias() {
            return item == null || item.getAlias() == null ? null : Token.of(item.getAlias().getName());
        }

        @Override
        public IToken getDbLink() {
            return table == null || !table.getNameParts().get(0).contains("@") ? null : Token.of(table.getDBLinkName());
        }

        @Override
        public boolean hasCatalog() {
            return getCatalog() != null;
        }

        @Override
        public boolean hasSchema() {
            return getSchema() != null;
        }

        @Override
        public boolean hasTableName() {
            return getTableName() != null;
        }

        @Override
        public boolean hasJoinClause() {
            return getJoinClause() != null;
        }

        @Override
        public IJoinClause getJoinClause() {
            return (IJoinClause) getFragment(EnumFragmentType.JOINCLAUSE);
        }

        @Override
        public boolean isNestedTable() {
            return item instanceof ParenthesedSelect;
        }

        /**
         * Sets the catalog and schema that are given; a null part stays as it is.
         */
        public void alter(String catalog, String schema) {
            if (schema != null) {
                table.setSchemaName(schema);
            }
            if (catalog != null) {
                table.setDatabaseName(catalog);
            }
        }
    }

    /**
     * The tables of a join: the left one, then the right one of each join with its condition.
     */
    public static final class JoinClause extends SQLFragment implements IJoinClause {

        private final FromItem left;
        private final List<Join> joins;

        JoinClause(FromItem left, List<Join> joins) {
            super(EnumFragmentType.JOINCLAUSE, null);
            this.left = left;
            this.joins = joins;
        }

        @Override
        public ITableReference getLeftTableReference() {
            return childrenOf(EnumFragmentType.TABLEREFERENCE, new ITableReference[0])[0];
        }

        @Override
        public ITableReference[] getRightTableReferences() {
            ITableReference[] tables = childrenOf(EnumFragmentType.TABLEREFERENCE, new ITableReference[0]);
            return Arrays.copyOfRange(tables, 1, tables.length);
        }

        @Override
        public String getSQL() {
            StringBuilder sql = new StringBuilder(left.toString());
            for (Join join : joins) {
                sql.append(' ').append(join);
            }
            return sql.toString();
        }
    }

    /**
     * A FROM clause.
     */
    public static final class FromClause extends SQLFragment implements IFromClause {

        FromClause() {
            super(EnumFragmentType.FROMCLAUSE, null);
        }

        @Override
        public ITableReference[] getTablesReferences() {
            return childrenOf(EnumFragmentType.TABLEREFERENCE, new ITableReference[0]);
        }
    }

    /**
     * A SELECT; for a set operation, the first SELECT with the others in chained clauses.
     */
    public static final class SelectStatement extends SQLFragment implements ISelectStatement {

        SelectStatement(Select select) {
            super(EnumFragmentType.SELECTSTATEMENT, select);
        }

        @Override
        public IFromClause getFromClause() {
            return (IFromClause) getFragment(EnumFragmentType.FROMCLAUSE);
        }

        @Override
        public IChainedQueriesClause[] getChainedQueriesClauses() {
            return childrenOf(EnumFragmentType.CHAINEDQUERIESCLAUSE, new IChainedQueriesClause[0]);
        }
    }

    /**
     * One SELECT of a set operation after the first, with the operation before it.
     */
    public static final class ChainedQueriesClause extends SQLFragment implements IChainedQueriesClause {

        private final SetOperationList list;
        private final Select select;

        ChainedQueriesClause(SetOperationList list, Select select) {
            super(EnumFragmentType.CHAINEDQUERIESCLAUSE, select);
            this.list = list;
            this.select = select;
        }

        @Override
        void removeFromStatement() {
            int index = list.getSelects().indexOf(select);
            list.getSelects().remove(index);
            list.getOperations().remove(index - 1);
        }
    }

    /**
     * An INSERT.
     */
    public static final class InsertStatement extends SQLFragment implements IInsertStatement {

        InsertStatement(Object insert) {
            super(EnumFragmentType.INSERTSTATEMENT, insert);
        }

        @Override
        public IInsertIntoClause[] getInsertIntoClause() {
            return childrenOf(EnumFragmentType.INSERTINTOCLAUSE, new IInsertIntoClause[0]);
        }
    }

    /**
     * The target of an INSERT or a MERGE.
     */
    public static final class IntoClause extends SQLFragment implements IInsertIntoClause, IMergeIntoClause {

        IntoClause(EnumFragmentType type) {
            super(type, null);
        }

        @Override
        public ITableReference getTableReference() {
            return (ITableReference) getFragment(EnumFragmentType.TABLEREFERENCE);
        }
    }

    /**
     * An UPDATE: its target, its assignments and its FROM clause.
     */
    public static final class UpdateStatement extends SQLFragment implements IUpdateStatement {

        UpdateStatement(Object update) {
            super(EnumFragmentType.UPDATESTATEMENT, update);
        }

        @Override
        public ITableReference getTableReference() {
            return (ITableReference) getFragment(EnumFragmentType.TABLEREFERENCE);
        }

        @Override
        public IFromClause getFromClause() {
            return (IFromClause) getFragment(EnumFragmentType.FROMCLAUSE);
        }
    }

    /**
     * A DELETE: the first FROM clause holds the target, the second the tables joined to it.
     */
    public static final class DeleteStatement extends SQLFragment implements IDeleteStatement {

        DeleteStatement(Object delete) {
            super(EnumFragmentType.DELETESTATEMENT, delete);
        }

        @Override
        public IFromClause getFromClause() {
            IFromClause[] clauses = childrenOf(EnumFragmentType.FROMCLAUSE, new IFromClause[0]);
            return clauses.length > 0 ? clauses[0] : null;
        }

        @Override
        public IFromClause getWhereFromClause() {
            IFromClause[] clauses = childrenOf(EnumFragmentType.FROMCLAUSE, new IFromClause[0]);
            return clauses.length > 1 ? clauses[1] : null;
        }
    }

    /**
     * A MERGE.
     */
    public static final class MergeStatement extends SQLFragment implements IMergeStatement {

        MergeStatement(Object merge) {
            super(EnumFragmentType.MERGE, merge);
        }

        @Override
        public IMergeIntoClause getMergeIntoClause() {
            return (IMergeIntoClause) getFragment(EnumFragmentType.MERGEINTOCLAUSE);
        }
    }

    /**
     * A common table expression: its name and its SELECT.
     */
    public static final class CommonTableExpression extends SQLFragment implements ICommonTableExpression {

        private final WithItem<?> item;

        CommonTableExpression(WithItem<?> item) {
            super(EnumFragmentType.COMMONTABLEEXPRESSION, item);
            this.item = item;
        }

        @Override
        public IToken getTableName() {
            return Token.of(item.getAliasName());
        }

        @Override
        public ISQLFragment getSelectStatement() {
            return getFragment(EnumFragmentType.SELECTSTATEMENT);
        }
    }

    /**
     * A column name.
     */
    public static final class ColumnName extends SQLFragment implements IColumnName {

        private final Column column;

        ColumnName(Column column) {
            super(EnumFragmentType.COLUMNNAME, column);
            this.column = column;
        }

        @Override
        public IToken getCatalog() {
            return column.getTable() == null ? null : Token.of(column.getTable().getDatabaseName());
        }

        @Override
        public IToken getSchema() {
            return column.getTable() == null ? null : Token.of(column.getTable().getSchemaName());
        }

        @Override
        public IToken getTable() {
            return column.getTable() == null ? null : Token.of(column.getTable().getName());
        }

        /**
         * @return the column's own name, as written
         */
        public String getColumnName() {
            return column.getColumnName();
        }

        /**
         * Sets the qualifiers that are given; a null part stays as it is.
         */
        public void alter(String catalog, String schema, String table) {
            if (column.getTable() == null) {
                column.setTable(new Table());
            }
            if (table != null) {
                column.getTable().setName(table);
            }
            if (schema != null) {
                column.getTable().setSchemaName(schema);
            }
            if (catalog != null) {
                column.getTable().setDatabaseName(catalog);
            }
        }
    }

    /**
     * A function call; its name tokens are the parts of its name.
     */
    public static final class FunctionCall extends SQLFragment {

        private final Function function;

        FunctionCall(Function function, boolean userDefined) {
            super(userDefined ? EnumFragmentType.USERDEFINEDFUNCTION : EnumFragmentType.FUNCTION, function);
            this.function = function;
        }

        @Override
        public String getTokenByTypeValue(EnumSQLTypes tokenType) {
            // The routine is the last part of the name, the schema the one before it, the catalog
            // the one before that.
            List<String> parts = function.getMultipartName();
            int index = parts.size() - 1 - (EnumSQLTypes.ROUTINE.ordinal() - tokenType.ordinal());
            return index >= 0 && index < parts.size() ? parts.get(index) : null;
        }

        /**
         * Sets the catalog and schema that are given; a null part stays as it is.
         */
        public void alter(String catalog, String schema) {
            List<String> parts = new ArrayList<String>();
            String existingCatalog = getTokenByTypeValue(EnumSQLTypes.CATALOG);
            String existingSchema = getTokenByTypeValue(EnumSQLTypes.SCHEMA);
            if (catalog != null || existingCatalog != null) {
                parts.add(catalog != null ? catalog : existingCatalog);
            }
            if (!parts.isEmpty() || schema != null || existingSchema != null) {
                parts.add(schema != null ? schema : existingSchema != null ? existingSchema : "");
            }
            parts.add(getTokenByTypeValue(EnumSQLTypes.ROUTINE));
            function.setName(parts);
        }
    }
}
