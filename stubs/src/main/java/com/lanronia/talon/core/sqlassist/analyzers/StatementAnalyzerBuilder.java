// Stand-in for the host platform's SQL assist; the platform itself can't be had here.
package com.lanronia.talon.core.sqlassist.analyzers;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.exceptions.PopulationFailedException;
import com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine;

import java.util.EnumSet;

/**
 * Builds the analyzer of a DML statement.
 */
public final class StatementAnalyzerBuilder {

    private static final EnumSet<EnumFragmentType> DML = EnumSet.of(EnumFragmentType.SELECTSTATEMENT,
            EnumFragmentType.INSERTSTATEMENT, EnumFragmentType.UPDATESTATEMENT, EnumFragmentType.DELETESTATEMENT,
            EnumFragmentType.MERGE);

    private StatementAnalyzerBuilder() {
    }

    /**
     * @param context the fragment whose scope the analysis sees, unused here
     * @throws PopulationFailedException when the statement is no DML statement or the provider is
     *             not connected
     */
    public static SQLStatementAnalyzer analyze(ISQLFragment statement, ISQLFragment context, IETLookupEngine engine,
            IETDBContentProvider contentProvider) throws PopulationFailedException {
        if (statement == null || !DML.contains(statement.getType())) {
            throw new PopulationFailedException("Not a DML statement: " + statement);
        }
        if (contentProvider == null || !contentProvider.isConnected()) {
            throw new PopulationFailedException("The datasource is not connected");
        }
        return new SQLStatementAnalyzer(statement, engine, contentProvider);
    }
}
