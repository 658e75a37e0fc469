// Stand-in for the SQL parser library, which can't be had here; parsing is handed on to JSqlParser.
package com.idera.sql.model.framework;

import com.idera.sql.model.framework.Fragments.ColumnName;
import com.idera.sql.model.framework.Fragments.CommonTableExpression;
import com.idera.sql.model.framework.Fragments.DeleteStatement;
import com.idera.sql.model.framework.Fragments.FromClause;
import com.idera.sql.model.framework.Fragments.FunctionCall;
import com.idera.sql.model.framework.Fragments.InsertStatement;
import com.idera.sql.model.framework.Fragments.IntoClause;
import com.idera.sql.model.framework.Fragments.JoinClause;
import com.idera.sql.model.framework.Fragments.MergeStatement;
import com.idera.sql.model.framework.Fragments.SelectStatement;
import com.idera.sql.model.framework.Fragments.ChainedQueriesClause;
import com.idera.sql.model.framework.Fragments.TableReference;
import com.idera.sql.model.framework.Fragments.UpdateStatement;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.JdbcNamedParameter;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.UserVariable;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.merge.Merge;
import net.sf.jsqlparser.statement.merge.MergeInsert;
import net.sf.jsqlparser.statement.merge.MergeOperation;
import net.sf.jsqlparser.statement.merge.MergeUpdate;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.ParenthesedFromItem;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.TableFunction;
import net.sf.jsqlparser.statement.select.Values;
import net.sf.jsqlparser.statement.select.WithItem;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.update.UpdateSet;

/**
 * Parses a statement with JSqlParser and builds the fragment tree over it. Shape: a SQLCOMMAND
 * root holds the statement; a WITH clause is a child of its statement; the SELECTs of a set
 * operation after the first are CHAINEDQUERIESCLAUSE children of the first; a join is one
 * TABLEREFERENCE whose JOINCLAUSE holds the joined TABLEREFERENCEs; a derived table is a
 * TABLEREFERENCE holding its SELECT; a DELETE's USING tables form its second FROM clause;
 * expressions sit under EXPRESSION (select list, grouping, ordering, LIMIT and OFFSET),
 * CONDITION (WHERE, HAVING, ON), SETASSIGNMENTCLAUSE and VALUE wrappers. A call of a qualified
 * function, or of a function in FROM, is a USERDEFINEDFUNCTION.
 */
public final class FragmentBuilder {

    private final Expressions expressions = new Expressions();

    private FragmentBuilder() {
    }

    /**
     * @return the root fragment, or null when the statement does not parse
     */
    public static SQLFragment parse(String sql, EnumParserVersion version) {
        Statement statement;
        try {
            statement = CCJSqlParserUtil.parse(sql, parser -> parser.withSquareBracketQuotation(version.isSqlServer() || version.isSybase()));
        } catch (JSQLParserException e) {
            return null;
        }
        if (statement == null) {
            return null;
        }
        SQLFragment root = new SQLFragment(EnumFragmentType.SQLCOMMAND, statement);
        root.setParserVersion(version);
        new FragmentBuilder().statement(root, statement);
        return root;
    }

    private void statement(SQLFragment parent, Statement statement) {
        if (statement instanceof Select) {
            select(parent, (Select) statement);
        } else if (statement instanceof Insert) {
            insert(parent, (Insert) statement);
        } else if (statement instanceof Update) {
            update(parent, (Update) statement);
        } else if (statement instanceof Delete) {
            delete(parent, (Delete) statement);
        } else if (statement instanceof Merge) {
            merge(parent, (Merge) statement);
        }
    }

    private void select(SQLFragment parent, Select select) {
        SelectStatement fragment = parent.add(new SelectStatement(select));
        with(fragment, select.getWithItemsList());
        if (select instanceof SetOperationList) {
            SetOperationList list = (SetOperationList) select;
            selectBody(fragment, list.getSelect(0));
            for (Select chained : list.getSelects().subList(1, list.getSelects().size())) {
                select(fragment.add(new ChainedQueriesClause(list, chained)), chained);
            }
        } else {
            selectBody(fragment, select);
        }
    }

    private void selectBody(SQLFragment fragment, Select select) {
        if (select instanceof ParenthesedSelect) {
            selectBody(fragment, ((ParenthesedSelect) select).getSelect());
        } else if (select instanceof PlainSelect) {
            PlainSelect plain = (PlainSelect) select;
            List<Expression> items = new ArrayList<Expression>();
            for (SelectItem<?> item : plain.getSelectItems()) {
                items.add(item.getExpression());
            }
            expressionList(fragment, EnumFragmentType.EXPRESSION, items);
            if (plain.getFromItem() != null) {
                from(fragment, plain.getFromItem(), plain.getJoins());
            }
            expression(fragment, EnumFragmentType.CONDITION, plain.getWhere());
            if (plain.getGroupBy() != null) {
                expression(fragment, EnumFragmentType.EXPRESSION, plain.getGroupBy().getGroupByExpressionList());
            }
            expression(fragment, EnumFragmentType.CONDITION, plain.getHaving());
            if (plain.getOrderByElements() != null) {
                for (OrderByElement element : plain.getOrderByElements()) {
                    expression(fragment, EnumFragmentType.EXPRESSION, element.getExpression());
                }
            }
            if (plain.getLimit() != null) {
                expression(fragment, EnumFragmentType.EXPRESSION, plain.getLimit().getRowCount());
                expression(fragment, EnumFragmentType.EXPRESSION, plain.getLimit().getOffset());
            }
            if (plain.getOffset() != null) {
                expression(fragment, EnumFragmentType.EXPRESSION, plain.getOffset().getOffset());
            }
        }
    }

    private void with(SQLFragment parent, List<WithItem<?>> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        SQLFragment clause = parent.add(new SQLFragment(EnumFragmentType.WITHCOMMONTABLEEXPRESSIONCLAUSE, null));
        for (WithItem<?> item : items) {
            CommonTableExpression cte = clause.add(new CommonTableExpression(item));
            if (item.getSelect() != null) {
                select(cte, item.getSelect().getSelect());
            }
        }
    }

    /**
     * A FROM clause: each comma starts a new table reference, other joins extend the current one.
     */
    private FromClause from(SQLFragment parent, FromItem first, List<Join> joins) {
        FromClause clause = parent.add(new FromClause());
        FromItem current = first;
        List<Join> currentJoins = new ArrayList<Join>();
        for (Join join : joins == null ? Collections.<Join>emptyList() : joins) {
            if (join.isSimple()) {
                tableReference(clause, current, currentJoins);
                current = join.getRightItem();
                currentJoins = new ArrayList<Join>();
            } else {
                currentJoins.add(join);
            }
        }
        tableReference(clause, current, currentJoins);
        return clause;
    }

    private void tableReference(SQLFragment parent, FromItem item, List<Join> joins) {
        if (joins == null || joins.isEmpty()) {
            if (item instanceof ParenthesedFromItem) {
                ParenthesedFromItem parenthesed = (ParenthesedFromItem) item;
                tableReference(parent, parenthesed.getFromItem(), parenthesed.getJoins());
                return;
            }
            TableReference reference = parent.add(new TableReference(item));
            if (item instanceof ParenthesedSelect) {
                select(reference, ((ParenthesedSelect) item).getSelect());
            } else if (item instanceof TableFunction) {
                expressions.function(reference, ((TableFunction) item).getFunction(), true);
            }
            return;
        }
        JoinClause clause = parent.add(new TableReference(null)).add(new JoinClause(item, joins));
        tableReference(clause, item, null);
        for (Join join : joins) {
            tableReference(clause, join.getRightItem(), null);
            expressionList(clause, EnumFragmentType.CONDITION, new ArrayList<Expression>(join.getOnExpressions()));
        }
    }

    private void insert(SQLFragment parent, Insert insert) {
        InsertStatement fragment = parent.add(new InsertStatement(insert));
        with(fragment, insert.getWithItemsList());
        tableReference(fragment.add(new IntoClause(EnumFragmentType.INSERTINTOCLAUSE)), insert.getTable(), null);
        if (insert.getSelect() instanceof Values) {
            expression(fragment, EnumFragmentType.VALUE, ((Values) insert.getSelect()).getExpressions());
        } else if (insert.getSelect() != null) {
            select(fragment, insert.getSelect());
        }
    }

    private void update(SQLFragment parent, Update update) {
        UpdateStatement fragment = parent.add(new UpdateStatement(update));
        with(fragment, update.getWithItemsList());
        tableReference(fragment, update.getTable(), null);
        assignments(fragment, update.getUpdateSets());
        if (update.getFromItem() != null) {
            from(fragment, update.getFromItem(), update.getJoins());
        }
        expression(fragment, EnumFragmentType.CONDITION, update.getWhere());
    }

    private void delete(SQLFragment parent, Delete delete) {
        DeleteStatement fragment = parent.add(new DeleteStatement(delete));
        with(fragment, delete.getWithItemsList());
        // T-SQL's DELETE targets FROM ... lists the targets first; PostgreSQL's USING tables follow
        tableList(fragment, delete.getTables());
        from(fragment, delete.getTable(), delete.getJoins());
        tableList(fragment, delete.getUsingList());
        expression(fragment, EnumFragmentType.CONDITION, delete.getWhere());
    }

    /**
     * A FROM clause of plain table references, when there are any.
     */
    private void tableList(SQLFragment parent, List<? extends FromItem> items) {
        if (items != null && !items.isEmpty()) {
            FromClause clause = parent.add(new FromClause());
            for (FromItem item : items) {
                tableReference(clause, item, null);
            }
        }
    }

    private void merge(SQLFragment parent, Merge merge) {
        MergeStatement fragment = parent.add(new MergeStatement(merge));
        with(fragment, merge.getWithItemsList());
        tableReference(fragment.add(new IntoClause(EnumFragmentType.MERGEINTOCLAUSE)), merge.getTable(), null);
        tableReference(fragment.add(new SQLFragment(EnumFragmentType.MERGEUSINGCLAUSE, null)), merge.getFromItem(), null);
        expression(fragment, EnumFragmentType.CONDITION, merge.getOnCondition());
        for (MergeOperation operation : merge.getOperations()) {
            if (operation instanceof MergeUpdate) {
                assignments(fragment, ((MergeUpdate) operation).getUpdateSets());
            } else if (operation instanceof MergeInsert) {
                expression(fragment, EnumFragmentType.VALUE, ((MergeInsert) operation).getColumns());
                expression(fragment, EnumFragmentType.VALUE, ((MergeInsert) operation).getValues());
            }
        }
        if (merge.getOutputClause() != null) {
            SQLFragment output = fragment.add(new SQLFragment(EnumFragmentType.OUTPUTCLAUSE, null));
            List<Expression> items = new ArrayList<Expression>();
            for (SelectItem<?> item : merge.getOutputClause().getSelectItemList()) {
                items.add(item.getExpression());
            }
            expressionList(output, EnumFragmentType.EXPRESSION, items);
            if (merge.getOutputClause().getOutputTable() != null) {
                tableReference(output.add(new SQLFragment(EnumFragmentType.OUTPUTINTOCLAUSE, null)),
                        merge.getOutputClause().getOutputTable(), null);
            }
        }
    }

    private void assignments(SQLFragment parent, List<UpdateSet> updateSets) {
        List<Expression> parts = new ArrayList<Expression>();
        for (UpdateSet set : updateSets) {
            parts.add(set.getColumns());
            parts.add(set.getValues());
        }
        expressionList(parent, EnumFragmentType.SETASSIGNMENTCLAUSE, parts);
    }

    private void expression(SQLFragment parent, EnumFragmentType wrapper, Expression expression) {
        if (expression != null) {
            expressionList(parent, wrapper, Collections.singletonList(expression));
        }
    }

    private void expressionList(SQLFragment parent, EnumFragmentType wrapper, List<? extends Expression> list) {
        if (list != null && !list.isEmpty()) {
            SQLFragment fragment = parent.add(new SQLFragment(wrapper, null));
            for (Expression expression : list) {
                expressions.visit(fragment, expression);
            }
        }
    }

    /**
     * Adds the column names, function calls, bind variables, variables and subqueries of
     * expressions under the current fragment.
     */
    private final class Expressions extends ExpressionVisitorAdapter<Void> {

        private SQLFragment current;

        void visit(SQLFragment parent, Expression expression) {
            SQLFragment saved = current;
            current = parent;
            expression.accept(this, null);
            current = saved;
        }

        void function(SQLFragment parent, Function function, boolean userDefined) {
            SQLFragment saved = current;
            current = parent.add(new FunctionCall(function, userDefined));
            super.visit(function, null);
            current = saved;
        }

        @Override
        public <S> Void visit(Column column, S context) {
            current.add(new ColumnName(column));
            return null;
        }

        @Override
        public <S> Void visit(Function function, S context) {
            function(current, function, function.getMultipartName().size() > 1);
            return null;
        }

        @Override
        public <S> Void visit(JdbcParameter parameter, S context) {
            current.add(new SQLFragment(EnumFragmentType.BINDVARIABLE, parameter));
            return null;
        }

        @Override
        public <S> Void visit(JdbcNamedParameter parameter, S context) {
            current.add(new SQLFragment(EnumFragmentType.BINDVARIABLE, parameter));
            return null;
        }

        @Override
        public <S> Void visit(UserVariable variable, S context) {
            current.add(new SQLFragment(EnumFragmentType.VARIABLEEXPRESSION, variable));
            return null;
        }

        @Override
        public <S> Void visit(Select select, S context) {
            select(current, select instanceof ParenthesedSelect ? ((ParenthesedSelect) select).getSelect() : select);
            return null;
        }
    }
}
