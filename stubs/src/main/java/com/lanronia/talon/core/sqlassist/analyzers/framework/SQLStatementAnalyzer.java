// Stand-in for the host platform's SQL assist; the platform itself can't be had here.
package com.lanronia.talon.core.sqlassist.analyzers.framework;

import com.idera.sql.model.commands.ifaces.ITableReference;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.framework.Fragments.ColumnName;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.parsingframework.ifaces.IToken;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.objectengine.ETStringMatcher;
import com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;

import java.util.Collections;
import java.util.List;

/**
 * Resolves the qualified columns of a statement to the columns of the tables it names.
 */
public class SQLStatementAnalyzer {

    private final ISQLFragment statement;
    private final IETLookupEngine engine;
    private final IETDBContentProvider contentProvider;
    private final ETModelUtil modelUtil;

    public SQLStatementAnalyzer(ISQLFragment statement, IETLookupEngine engine, IETDBContentProvider contentProvider) {
        this.statement = statement;
        this.engine = engine;
        this.contentProvider = contentProvider;
        this.modelUtil = ETModelUtil.getInstance(contentProvider.getNativeDatasource().getServerType(),
                contentProvider.getDatasource().getServerVersionNumber());
    }

    /**
     * Finds the table reference that the column's qualifier names, by its alias or, when it has
     * none, by its table name, and asks the engine for that column of it.
     *
     * @param matcher how column names match; null matches them ignoring case
     * @return the column elements, each with the table as parent; empty when no table matches
     */
    public List<ETDatabaseColumnElement> getColumnResolutions(IColumnName column, ETStringMatcher matcher) {
        ETDatabaseElement table = resolveTable(column);
        if (table == null) {
            return Collections.emptyList();
        }
        return engine.getColumns(contentProvider.getNativeDatasource(), new ETDatabaseElement[] {table},
                strip(((ColumnName) column).getColumnName()), matcher == null ? new ETStringMatcher() : matcher);
    }

    private ETDatabaseElement resolveTable(IColumnName column) {
        String qualifier = strip(column.getTable());
        if (qualifier == null) {
            return null;
        }
        for (ISQLFragment fragment : statement.getFragments(EnumFragmentType.TABLEREFERENCE)) {
            ITableReference reference = (ITableReference) fragment;
            String name = reference.getAlias() != null ? strip(reference.getAlias()) : strip(reference.getTableName());
            if (reference.hasTableName() && qualifier.equalsIgnoreCase(name)) {
                ETDatabaseElement element = new ETDatabaseElement();
                element.setCatalog(strip(reference.getCatalog()));
                element.setSchema(strip(reference.getSchema()));
                element.setName(strip(reference.getTableName()));
                element.setAlias(strip(reference.getAlias()));
                element.setType(EnumObjectType.TABLE);
                return element;
            }
        }
        return null;
    }

    private String strip(IToken token) {
        return token == null ? null : strip(token.getValue());
    }

    private String strip(String name) {
        return modelUtil.stripDelimiters(null, name);
    }
}
