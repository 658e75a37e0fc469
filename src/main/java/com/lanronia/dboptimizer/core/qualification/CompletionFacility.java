package com.lanronia.dboptimizer.core.qualification;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.ObjectRoot;
import com.lanronia.dboptimizer.core.OptimizerCorePlugin;
import com.lanronia.dboptimizer.core.cache.DatabaseObjectCacheException;
import com.lanronia.dboptimizer.core.cache.DatabaseObjectCacheManager;
import com.lanronia.dboptimizer.core.cache.DatabaseObjectLookupEngineCreator;
import com.lanronia.dboptimizer.core.connection.ConnectionPool;
import com.lanronia.dboptimizer.core.connection.IConnectionPool;
import com.lanronia.dboptimizer.core.connection.IConnectionPoolProvider;
import com.lanronia.dboptimizer.core.util.OptimizerUtils;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.sqlassist.analyzers.StatementAnalyzerBuilder;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.exceptions.PopulationFailedException;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.objectengine.ETLookupEngineFactory;
import com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.utils.ETParserVersionSupport;
import com.idera.sql.facilities.editor.FragmentModifier;
import com.idera.sql.model.commands.ifaces.ITableReference;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.commands.ifaces.dml.ICommonTableExpression;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.idera.sql.model.infrastructure.EnumSQLTypes;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

/**
 * Qualifies query fragments with schema and catalog attributes.
 * 
 */
public final class CompletionFacility {

    /**
     * Description of the privileges of SQL Server user.
     */
    private static enum UserType {
        /**
         * UNKNOWN is the starting state. It is raised to SYSADMIN only when a non-empty sid passes
         * the sysadmin check.
         */
        SYSADMIN, UNKNOWN
    }

    private static final Log LOG = ETLogFactory.getLog(OptimizerCorePlugin.getDefault(), CompletionFacility.class);

    private CompletionFacility() {
        // Empty
    }

    /**
     * Completes the passed SQL statement with the correct schema and catalog attributes.
     * 
     * @param datasourceId
     *            the datasource identifier
     * @param user
     *            the name of user who is executing the statement
     * @param databaseName
     *            the name of the database that is the context of the statement
     * @param statements
     *            the SQL statements to process
     * @return a copy of the statements with the schema and catalogs added
     */
    public static String[] complete(String datasourceId, String user, String databaseName, final String... statements) {

        final CompletionStrategy completionStrategy = CompletionStrategy.getCompletionStrategy(datasourceId);
        // Every early return hands back the caller's own array, not a copy.
        if (completionStrategy == null || StringUtils.isEmpty(databaseName) || StringUtils.isEmpty(user)) {
            // No completion strategy for this platform, or no database or user given; return the original
            // statements
            return statements;
        }
        // Get the content provider for the datasource
        final IETDBContentProvider contentProvider =
                (IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource(datasourceId);
        if (contentProvider == null) {
            return statements;
        }
        if (!contentProvider.isConnected()) {
            // Connection to database is down; we cannot lookup any metadata; return original statements
            LOG.warn(ETMessages.CompletionFacility_1);
            return statements;
        }
        final IETDatasource datasource = ETConfigurationManager.getDatasourcebyID(datasourceId);
        // The model utility follows the server type and version, so delimiting matches the
        // platform's rules.
        ETModelUtil modelUtil = ETModelUtil.getInstance(contentProvider.getNativeDatasource().getServerType(),
                datasource.getServerVersionNumber());
        IETLookupEngine lookupEngine = ETLookupEngineFactory.getEngine(new DatabaseObjectLookupEngineCreator());

        // Entries stay null for statements that fail to parse, so callers must expect null
        // elements in the returned array.
        final String[] processedStatements = new String[statements.length];

        // Setup a new connection pool for checkout
        IConnectionPoolProvider poolProvider = new IConnectionPoolProvider() {
            private IConnectionPool connectionPool;

            @Override
            public IETDatasource getDatasource() {
                return datasource;
            }

            @Override
            public IConnectionPool getConnectionPool() {
                // The pool is created on first request only. If construction throws, the error is
                // logged and null is returned, and the next call tries again.
                if (connectionPool == null) {
                    try {
                        connectionPool = new ConnectionPool(datasourceId);
                    } catch (Exception e) {
                        LOG.error(e);
                    }
                }
                return connectionPool;
            }
        };
        IConnectionPool connectionPool = poolProvider.getConnectionPool();
        if (connectionPool == null) {
            // The pool could not be built, and the error is logged; return original statements
            return statements;
        }
        Connection connection = connectionPool.checkoutConnection();
        try {
            // The cache manager gets the pool provider so that cacheObject lookups can reach the
            // database. A failed registration is only logged, and processing goes on without it.
            DatabaseObjectCacheManager.getInstance().registerCacheClient(CompletionFacility.class, poolProvider);
        } catch (DatabaseObjectCacheException e) {
            LOG.error(e.getLocalizedMessage());
        }

        UserType userType = UserType.UNKNOWN;
        try {
            String sid;
            try {
                // The strategy brackets the database name itself, so any delimiters are stripped first
                sid = completionStrategy.identifySid(modelUtil.stripDelimiters(null, databaseName), user, connection);
            } catch (SQLException e) {
                LOG.error(e.getMessage(), e);
                // The finally block still runs on this return, so the cache client is unregistered
                // and the connection is checked back in.
                return statements;
            }
            // Without a sid the user is never treated as sysadmin, so dbo is tried after the
            // default schema.
            if (!StringUtils.isEmpty(sid) && completionStrategy.isUserSysAdmin(databaseName, sid, user, connection)) {
                // Is user a sys admin?
                userType = UserType.SYSADMIN;
            }

            final EnumParserVersion parserVersion = ETParserVersionSupport.getParserVersion(contentProvider);

            for (int i = 0; i < statements.length; i++) {
                ISQLFragment rootFragment =
                        OptimizerUtils.parseStatement(statements[i], parserVersion);
                if (rootFragment == null) {
                    // Parsing failed; log it and leave this entry unprocessed
                    LOG.warn(MessageFormat.format(ETMessages.CompletionFacility_2, statements[i]));
                    continue;
                }
                // Find the table reference names to fully qualify them
                List<ITableReference> tableReferences = extractTableReferences(rootFragment);
                for (ITableReference tableReference : tableReferences) {
                    // A reference with both catalog and schema needs no lookup. A reference
                    // missing either one is rewritten.
                    if (tableReference.hasCatalog() && tableReference.hasSchema()) {
                        // The table reference is fully qualified; continue with next SQL fragment
                        continue;
                    }
                    // No schema candidates are checked when the schema is already set
                    List<String> candidates = Collections.emptyList();
                    // When the schema is already present the candidate list stays empty. No lookup
                    // runs, and the schema passed on is null.
                    if (!tableReference.hasSchema()) {
                        String defaultSchema = null;
                        String defaultCatalog =
                                (tableReference.hasCatalog()) ? tableReference.getCatalog().getValue() : databaseName;
                        // The strategy brackets the catalog itself, so any delimiters are stripped first
                        defaultCatalog = modelUtil.stripDelimiters(null, defaultCatalog);
                        // The reference's own catalog, or databaseName, is used to find the default
                        // schema and is kept by the rewrite below.
                        if (parserVersion.isSybase() || parserVersion == EnumParserVersion.SQLSERVER_2000) {
                            // Sybase and SQL Server 2000 don't support the concept of default schemas so we assume the
                            // login name, which is equal to the username
                            // in the user table, is the default schema
                            defaultSchema = user;
                        } else {
                            // Other versions support default schemas; use the default schema
                            defaultSchema =
                                    completionStrategy.determineDefaultSchema(defaultCatalog, sid, user, connection);
                        }
                        // We will have the possibility of asking for dbo as well because you can have objects that not
                        // owned by dbo without explicitly
                        // having that be the default schema
                        candidates = retrieveSchemaCandidates(userType, defaultSchema);
                    }
                    // A reference that names its own database keeps it; otherwise databaseName is
                    // the catalog. The resolved schema comes from this call.
                    qualifyTableReference(tableReference,
                            tableReference.hasCatalog() ? tableReference.getCatalog().getValue() : databaseName, candidates,
                            contentProvider, datasourceId, modelUtil);
                }
                // Tables are done before functions and columns. The column step resolves against
                // the rewritten tables.
                if (completionStrategy != CompletionStrategy.SYBASE_STRATEGY) {
                    // Qualify user-defined functions (not done for Sybase)
                    ISQLFragment[] functions = rootFragment.getFragments(EnumFragmentType.USERDEFINEDFUNCTION);
                    for (ISQLFragment function : functions) {
                        if (function.getTokenByTypeValue(EnumSQLTypes.CATALOG) == null
                                || function.getTokenByTypeValue(EnumSQLTypes.SCHEMA) == null) {
                            // Catalog or schema is not set
                            List<String> candidates = Collections.emptyList();
                            // Functions have no Sybase or SQL Server 2000 branch and always ask
                            // the strategy for the default schema.
                            if (function.getTokenByTypeValue(EnumSQLTypes.SCHEMA) == null) {
                                String defaultSchema = null;
                                String catalog = function.getTokenByTypeValue(EnumSQLTypes.CATALOG);
                                String defaultCatalog = (StringUtils.isEmpty(catalog)) ? databaseName : catalog;
                                // The strategy brackets the catalog itself, so any delimiters are stripped first
                                defaultCatalog = modelUtil.stripDelimiters(null, defaultCatalog);
                                defaultSchema =
                                        completionStrategy.determineDefaultSchema(defaultCatalog, sid, user, connection);
                                candidates = retrieveSchemaCandidates(userType, defaultSchema);
                            }
                            qualifyFunction(function, StringUtils.defaultIfEmpty(
                                    function.getTokenByTypeValue(EnumSQLTypes.CATALOG), databaseName), candidates,
                                    contentProvider, datasourceId, modelUtil);
                        }
                    }
                }
                // Columns are handled last, after tables and functions in the same statement have
                // been rewritten.
                qualifyColumnsAsNeeded(contentProvider, lookupEngine, rootFragment, modelUtil);
                // The text is read back only after every modification to the fragment tree.
                processedStatements[i] = rootFragment.getSQL();
            }
        } finally {
            // The pool is built for this call only, so it is emptied as well as given the
            // connection back. Returning the connection must come before closing all connections.
            DatabaseObjectCacheManager.getInstance().unregisterCacheClient(CompletionFacility.class);
            if (connectionPool != null) {
                connectionPool.checkinConnection(connection);
                connectionPool.closeAllConnections();
            }
        }

        return processedStatements;
    }

    /**
     * Qualifies columns that name a table but lack the schema or catalog, as long as the resolved table has no
     * alias. The qualification includes adding the catalog, schema and table name of the first resolution.
     */
    private static void qualifyColumnsAsNeeded(IETDBContentProvider contentProvider, IETLookupEngine lookupEngine,
            ISQLFragment rootFragment, ETModelUtil modelUtil) {
        List<ISQLFragment> dmls = OptimizerUtils.getDMLFragments(rootFragment);

        // DML fragments are walked from last to first.
        for (ListIterator<ISQLFragment> it = dmls.listIterator(dmls.size()); it.hasPrevious();) {
            ISQLFragment dml = it.previous();

            SQLStatementAnalyzer dmlAnalyzer;
            try {
                dmlAnalyzer =
                        StatementAnalyzerBuilder.analyze(dml, dml, lookupEngine, contentProvider);
            } catch (PopulationFailedException e) {
                LOG.error(e);
                // A fragment that cannot be analyzed is skipped alone. The remaining fragments are
                // still processed.
                continue;
            }

            for (ISQLFragment columnFragment : dml.getFragments(EnumFragmentType.COLUMNNAME)) {
                IColumnName column = (IColumnName) columnFragment;

                // Only columns that already name a table are touched. A column with both schema
                // and catalog is left as written.
                if (column.getTable() == null || (column.getSchema() != null && column.getCatalog() != null)) {
                    // Column has no table or is already fully qualified; nothing to do here
                    continue;
                }

                List<ETDatabaseColumnElement> resolutions = dmlAnalyzer.getColumnResolutions(column, null);
                if (resolutions.isEmpty()) {
                    // Cannot resolve this column; nothing to do here
                    continue;
                }

                // Only the first resolution is used, even when a column resolves to several
                // tables.
                ETDatabaseElement element = resolutions.get(0).getParent();
                // Columns reached through a table alias are left unchanged. Only alias-free tables
                // get catalog.schema.table.
                if (StringUtils.isEmpty(element.getAlias())) {
                    // The table has no alias; we can modify the column

                    String catalog = modelUtil.hasDelimiters(null, element.getCatalog()) ? element.getCatalog()
                            : modelUtil.delimitIfNecessary(element.getCatalog());
                    String schema = modelUtil.hasDelimiters(null, element.getSchema()) ? element.getSchema()
                            : modelUtil.delimitIfNecessary(element.getSchema());
                    String table = modelUtil.hasDelimiters(null, element.getName()) ? element.getName()
                            : modelUtil.delimitIfNecessary(element.getName());
                    FragmentModifier.alterColumnName(column, catalog, schema, table);
                }
            }
        }
    }

    /**
     * Finds all the schema candidates for a table reference based on the user type.
     * 
     * @param userType
     *            the privileges of the user
     * @param defaultSchema
     *            the identified default SCHEMA for the session
     * @return the list of SCHEMAs to check in order from first to last
     */
    private static List<String> retrieveSchemaCandidates(UserType userType, String defaultSchema) {
        List<String> schemaCandidates = new LinkedList<String>();
        // A dbo default is checked once, alone. Otherwise a sysadmin tries dbo first, then the
        // default, and any other user tries the default first, then dbo. For example, default
        // "sales" gives [dbo, sales] for a sysadmin and [sales, dbo] for others, "DBO" gives
        // ["DBO"], and a null or empty default gives [dbo] for either user type.
        if (CompletionFacility.dbo.equalsIgnoreCase(defaultSchema)) {
            schemaCandidates.add(defaultSchema);
        } else if (userType == UserType.SYSADMIN) {
            // If user is a sysadmin, the dbo schema is checked first
            schemaCandidates.add(CompletionFacility.dbo);
            // An empty or null default schema is never added, so the list always holds at least
            // dbo.
            if (!StringUtils.isEmpty(defaultSchema)) {
                schemaCandidates.add(defaultSchema);
            }
        } else {
            // There is a schema other than DBO as default schema
            if (!StringUtils.isEmpty(defaultSchema)) {
                schemaCandidates.add(defaultSchema);
            }
            schemaCandidates.add(CompletionFacility.dbo);
        }
        return schemaCandidates;
    }

    /**
     * Qualifies the passed table reference with the correct catalog and schema.
     * 
     * @param tableReference
     *            the table reference
     * @param databaseName
     *            name of the database
     * @param schemaCandidates
     *            the candidates for the SCHEMA assignment
     * @param contentProvider
     *            the content provider for the repository
     * @param datasourceId
     *            the id of the datasource
     * @param modelUtil
     *            the model utility to use
     */
    private static void qualifyTableReference(ITableReference tableReference, String databaseName,
            List<String> schemaCandidates, IETDBContentProvider contentProvider, String datasourceId,
            ETModelUtil modelUtil) {
        // The lookup uses the catalog without delimiters. The rewrite below delimits it again
        // unless it already has delimiters.
        String catalog = modelUtil.stripDelimiters(null, databaseName);
        String schemaResolution = null;
        // Candidates are tried in order, and the first schema where the object exists wins. A
        // cache exception skips to the next candidate. If none match, schemaResolution stays null
        // and is still passed on.
        for (String schema : schemaCandidates) {
            ObjectIdentifier tableObjId =
                    OptimizerUtils.buildObjectIdentifier(tableReference, contentProvider, catalog, schema);
            DatabaseObjectCacheManager manager = DatabaseObjectCacheManager.getInstance();
            try {
                // The object must be cached before getObject can return it. A null root means it
                // is absent from this schema.
                manager.cacheObject(datasourceId, tableObjId);
                ObjectRoot root = manager.getObject(datasourceId, tableObjId);
                if (root == null) {
                    // Table is not in this schema
                    continue;
                }
                // Table will be fully qualified
                schemaResolution = schema;
                break;
            } catch (DatabaseObjectCacheException e) {
                LOG.error(e.getMessage());
            }
        }
        // hasDelimiters comes first so a name that is already delimited is not wrapped a second
        // time.
        FragmentModifier.alterTableReference(tableReference,
                (modelUtil.hasDelimiters(null, databaseName) ? databaseName : modelUtil
                        .delimitIfNecessary(databaseName)),
                (modelUtil.hasDelimiters(null, schemaResolution) ? schemaResolution : modelUtil
                        .delimitIfNecessary(schemaResolution)));
    }

    /**
     * Qualifies the passed function with the correct catalog and schema.
     * 
     * @param function
     *            the function to qualify
     * @param databaseName
     *            name of the database
     * @param schemaCandidates
     *            the candidates for the SCHEMA assignment
     * @param contentProvider
     *            the content provider for the repository
     * @param datasourceId
     *            the id of the datasource
     * @param modelUtil
     *            the model utility to use
     */
    private static void qualifyFunction(ISQLFragment function, String databaseName, List<String> schemaCandidates,
            IETDBContentProvider contentProvider, String datasourceId, ETModelUtil modelUtil) {
        // Same lookup as for tables, except that databaseName is passed to the identifier as
        // given, delimiters included.
        String schemaResolution = null;
        for (String schema : schemaCandidates) {
            ObjectIdentifier functionObjId =
                    OptimizerUtils.buildObjectIdentifier4Function(function, contentProvider, databaseName, schema);
            DatabaseObjectCacheManager manager = DatabaseObjectCacheManager.getInstance();
            try {
                manager.cacheObject(datasourceId, functionObjId);
                ObjectRoot root = manager.getObject(datasourceId, functionObjId);
                if (root == null) {
                    // Function is not in this schema
                    continue;
                }
                // Function will be fully qualified
                schemaResolution = schema;
                break;
            } catch (DatabaseObjectCacheException e) {
                LOG.error(e.getMessage());
            }
        }
        FragmentModifier.alterFunction(function,
                (modelUtil.hasDelimiters(null, databaseName) ? databaseName : modelUtil
                        .delimitIfNecessary(databaseName)),
                (modelUtil.hasDelimiters(null, schemaResolution) ? schemaResolution : modelUtil
                        .delimitIfNecessary(schemaResolution)));
    }

    /**
     * Identifies all root-level {@link ITableReference}.
     * 
     * @param rootFragment
     *            the root SQL fragment
     * @return the list of all {@link ITableReference} from the root level
     */
    private static List<ITableReference> extractTableReferences(ISQLFragment rootFragment) {
        List<ITableReference> tableReferences = new LinkedList<ITableReference>();
        // Join clauses, nested tables and references without a table name are skipped, so only
        // plain named tables are qualified.
        for (ISQLFragment fragment : rootFragment.getFragments(EnumFragmentType.TABLEREFERENCE)) {
            ITableReference tableReference = (ITableReference) fragment;
            if (tableReference.hasJoinClause()) {
                continue;
            }
            if (tableReference.isNestedTable()) {
                continue;
            }
            if (!tableReference.hasTableName()) {
                continue;
            }
            tableReferences.add(tableReference);
        }

        // Filter out all common-table-expressions
        List<String> ctes = new LinkedList<String>();
        // CTE names are collected as written. The match below is an exact, case-sensitive string
        // comparison.
        for (ISQLFragment fragment : rootFragment.getFragments(EnumFragmentType.COMMONTABLEEXPRESSION)) {
            ctes.add(((ICommonTableExpression) fragment).getTableName().getValue());
        }
        // Iterating a copy lets entries be removed from tableReferences without a
        // ConcurrentModificationException. A qualified reference is kept even when its table name
        // matches a CTE.
        for (ITableReference table : new LinkedList<ITableReference>(tableReferences)) {
            // Drop unqualified table references that name a common-table-expression
            if (!table.hasCatalog() && !table.hasSchema() && ctes.contains(table.getTableName().getValue())) {
                tableReferences.remove(table);
            }
        }
        return tableReferences;
    }

    /**
     * A constant to better highlight usage.
     */
    private static final String dbo = "dbo";
}
