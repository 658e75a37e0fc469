package com.lanronia.dboptimizer.core.util;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.facilities.ddlgeneration.FactoryExtract;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.ObjectRoot;
import com.lanronia.dbobject.translator.FactoryTranslator;
import com.lanronia.dbobject.translator.Translator;
import com.lanronia.dbobject.translator.properties.EnumIndexProperties;
import com.lanronia.dbobject.translator.properties.EnumTableProperties;
import com.lanronia.dboptimizer.core.OptimizerCorePlugin;
import com.lanronia.dboptimizer.core.connection.ConnectionPool;
import com.lanronia.dboptimizer.core.connection.IConnectionPool;
import com.lanronia.dboptimizer.core.connection.IConnectionPoolProvider;
import com.lanronia.dboptimizer.core.qualification.CompletionFacility;
import com.lanronia.dboptimizer.core.qualification.CompletionStrategy;
import com.lanronia.objectindex.RemoteObjectsCacheUtil;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.idera.sql.facilities.clone.CloneUtil;
import com.idera.sql.facilities.editor.FragmentModifier;
import com.idera.sql.facilities.editor.FragmentWalker;
import com.idera.sql.model.commands.ifaces.IJoinClause;
import com.idera.sql.model.commands.ifaces.ITableReference;
import com.idera.sql.model.commands.ifaces.dml.IChainedQueriesClause;
import com.idera.sql.model.commands.ifaces.dml.ICommonTableExpression;
import com.idera.sql.model.commands.ifaces.dml.IDeleteStatement;
import com.idera.sql.model.commands.ifaces.dml.IFromClause;
import com.idera.sql.model.commands.ifaces.dml.IInsertIntoClause;
import com.idera.sql.model.commands.ifaces.dml.IInsertStatement;
import com.idera.sql.model.commands.ifaces.dml.IMergeIntoClause;
import com.idera.sql.model.commands.ifaces.dml.IMergeStatement;
import com.idera.sql.model.commands.ifaces.dml.ISelectStatement;
import com.idera.sql.model.commands.ifaces.dml.IUpdateStatement;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.idera.sql.model.infrastructure.EnumSQLTypes;
import com.idera.sql.model.infrastructure.FragmentManagerFactory;
import com.idera.sql.model.infrastructure.ParseInfo;
import com.idera.sql.parsingframework.ifaces.IParserObject;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.collections.comparators.NullComparator;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

/**
 * A number of Utility methods.
 */
public final class OptimizerUtils {
    private static final Log LOG = ETLogFactory.getLog(OptimizerCorePlugin.getDefault(), CompletionFacility.class);
    private static final Set<EnumServerType> SUPPORTED_PLATFORMS = Collections.unmodifiableSet(new HashSet<EnumServerType>(Arrays.asList(EnumServerType.DB2, EnumServerType.ORACLE,
                                                                                                                                        EnumServerType.SYBASE, EnumServerType.POSTGRESQL,
                                                                                                                                        EnumServerType.SQLSERVER)));
    private static final Set<EnumFragmentType> SUPPORTED_PARENT_FRAGMENT_TYPES =
        Collections.unmodifiableSet(EnumSet.of(
                                       EnumFragmentType.SQLCOMMAND, EnumFragmentType.BLOCK, EnumFragmentType.DECLARECURSOR, EnumFragmentType.FUNCTIONBODY,
                                       EnumFragmentType.CREATETRIGGERBODY, EnumFragmentType.CREATETRIGGER, EnumFragmentType.RETURNSTATE));
    private static final Set<EnumFragmentType> DML_FRAGMENTS =
        Collections.unmodifiableSet(EnumSet.of(EnumFragmentType.SELECTSTATEMENT, EnumFragmentType.DELETESTATEMENT, EnumFragmentType.INSERTSTATEMENT,
                                               EnumFragmentType.UPDATESTATEMENT, EnumFragmentType.MERGE));
    /**
     * The same separator is used on every platform.
     */
    private static final String NL = "\n";

    private OptimizerUtils() {
        super();
    }

    /**
     * @return the supported server types.
     */
    public static Set<EnumServerType> getSupportedPlatforms() {
        // The same unmodifiable set is returned on every call, so callers cannot change it.
        return SUPPORTED_PLATFORMS;
    }

    /**
     * @return the DML related fragments defined in {@link EnumFragmentType}.
     */
    public static Set<EnumFragmentType> getDMLFragments() {
        return DML_FRAGMENTS;
    }

    /**
     * Builds an {@link ObjectIdentifier} for the provided {@link ITableReference}.
     *
     * @param reference
     *             the reference used to construct the {@link ObjectIdentifier}
     * @param contentProvider
     *             the database content provider used to read the object real name when delimiters
     *             are used
     * @param catalog
     *             the default catalog
     * @param schema
     *             the default schema
     * @return the created {@link ObjectIdentifier}
     */
    public static ObjectIdentifier buildObjectIdentifier(ITableReference reference, IETDBContentProvider contentProvider, String catalog, String schema) {
        // Table and catalog names are normalized only when the reference names them. The default
        // catalog is used exactly as given, but the default schema is normalized like a named one,
        // for example upper-cased on Oracle and DB2.
        String tableName = reference.getTableName() != null ? getObjectRealName(reference.getTableName().toString(), contentProvider) : null;
        String catalogName = reference.getCatalog() != null ? getObjectRealName(reference.getCatalog().toString(), contentProvider) : catalog;
        String schemaName = null;

        // A database link overrides any schema written in the reference.
        if (reference.getDbLink() != null) {
            schemaName = RemoteObjectsCacheUtil.getSchemaNameForDBLink(reference.getDbLink().toString());
        } else {
            schemaName = (reference.getSchema() != null) ? getObjectRealName(reference.getSchema().toString(), contentProvider) : getObjectRealName(schema, contentProvider);
        }

        return GenericFactory.eINSTANCE.createObjectIdentifier(tableName, schemaName, catalogName);
    }

    /**
     * Parses a SQL statement using the given {@link EnumParserVersion} and returns its {@link ISQLFragment root fragment}.
     *
     * @param statement
     *             the SQL statement
     * @param version
     *             the parser version to be used during parsing
     * @return the root fragment of the given statement if its parsing was successful, <code>null</code> if errors occurred
     */
    public static ISQLFragment parseStatement(String statement, EnumParserVersion version) {
        ISQLFragment fragment = null;
        IFragmentManager manager = FragmentManagerFactory.createFragmentManager(version);
        try {
            ParseInfo parseInfo = manager.parse(statement);
            // Returns null both when parsing reports failure and when it throws an IOException.
            if (parseInfo.isSuccess()) {
                fragment = parseInfo.getRootFragment();
            }
        } catch (IOException e) {
        }
        return fragment;
    }

    /**
     * Returns the DML fragments contained inside of <code>fragment</code>, searching deep inside the accepted ones.
     *
     * @param fragment
     *             search this fragment for DML fragments
     * @return a List of DML fragments extracted from <code>fragment</code>, empty if none existed
     */
    public static List<ISQLFragment> getDMLFragments(ISQLFragment fragment) {
        FragmentFilter sqlCommandFilter = new FragmentFilter() {
            @Override
            public boolean acceptFragment(ISQLFragment frag) {
                return DML_FRAGMENTS.contains(frag.getType());
            }

            @Override
            public boolean isDeepSearch(ISQLFragment acceptedFrag) {
                // Always true, so a DML statement nested in another one, such as a subquery, is
                // returned in addition to the statement that contains it.
                return true;
            }
        };

        return getFragmentsByType(fragment, sqlCommandFilter);
    }

    /**
     * Returns a List of fragments found in <code>fragment</code> accepted by <code>fragmentFilter</code>.
     *
     * @param fragment
     *             the fragment to search
     * @param fragmentFilter
     *             the filter used to iterate the Fragment tree
     * @return a List of fragments that are accepted by the <code>fragmentFilter</code>
     */
    private static List<ISQLFragment> getFragmentsByType(ISQLFragment fragment, FragmentFilter fragmentFilter) {
        List<ISQLFragment> returnList = new ArrayList<ISQLFragment>();

        // The root is tested as well, and its children are always walked whatever isDeepSearch
        // says about it. When the deep search below recurses from an accepted fragment, the fragment
        // is added once, here, by that call.
        if (fragmentFilter.acceptFragment(fragment)) {
            returnList.add(fragment);
        }

        FragmentWalker fragmentWalker = FragmentModifier.walkFragment(fragment);
        // Only nested FragmentWalker objects stand for child fragments, and other parser objects
        // are skipped. Deeper levels are reached through the recursion below.
        for (IParserObject parserObject = fragmentWalker.getNextObject(); parserObject != null; parserObject = fragmentWalker.getNextObject()) {
            if (parserObject.getObjectType() == IParserObject.EnumParserObject.FRAGMENT_WALKER) {
                ISQLFragment frag = ((FragmentWalker) parserObject).getFragment();
                if (fragmentFilter.acceptFragment(frag)) {
                    // An accepted fragment is either searched inside or kept whole. A rejected
                    // fragment is always searched inside. Results follow the walk order.
                    if (fragmentFilter.isDeepSearch(frag)) {
                        returnList.addAll(getFragmentsByType(frag, fragmentFilter));
                    } else {
                        returnList.add(frag);
                    }
                } else {
                    returnList.addAll(getFragmentsByType(frag, fragmentFilter));
                }
            }
        }

        return returnList;
    }

    /**
     * Builds an {@link ObjectIdentifier} for the provided function name.
     *
     * @param function
     *             the function <code>ISQLFragment</code> used to construct the {@link ObjectIdentifier}
     * @param contentProvider
     *             the database content provider used to read the object real name when delimiters
     *             are used
     * @param defaultCatalog
     *             the default catalog
     * @param defaultSchema
     *             the default schema
     * @return the created {@link ObjectIdentifier}
     */
    public static ObjectIdentifier buildObjectIdentifier4Function(ISQLFragment function, IETDBContentProvider contentProvider, String defaultCatalog, String defaultSchema) {
        String functionName = function.getTokenByTypeValue(EnumSQLTypes.ROUTINE);
        functionName = (functionName != null) ? getObjectRealName(functionName, contentProvider) : null;

        // Unlike buildObjectIdentifier, the default catalog and schema are used exactly as given.
        String catalogName = function.getTokenByTypeValue(EnumSQLTypes.CATALOG);
        catalogName = (catalogName != null) ? getObjectRealName(catalogName, contentProvider) : defaultCatalog;

        String schemaName = function.getTokenByTypeValue(EnumSQLTypes.SCHEMA);
        schemaName = (schemaName != null) ? getObjectRealName(schemaName, contentProvider) : defaultSchema;

        return GenericFactory.eINSTANCE.createObjectIdentifier(EnumObjectType.FUNCTION, functionName, schemaName, catalogName);
    }

    /**
     * Gets the real name of an object that may have delimiters in its name.
     * Delimited names are stripped of their delimiters; other names are upper-cased
     * for Oracle and DB2 and kept as they are for the rest of the platforms.
     *
     * @param objectActualName
     *             the possibly delimited object name
     * @param contentProvider
     *             the contentProvider used to get the datasource and the
     *             ETModelUtil objects used
     * @return the object real name, or <code>null</code> if it could not be determined
     */
    private static String getObjectRealName(String objectActualName, IETDBContentProvider contentProvider) {
        String realName = null;
        if (objectActualName != null && contentProvider != null) {
            IETDatasource datasource = contentProvider.getDatasource();
            if (datasource != null) {
                // The model utility is chosen by the server type of the native datasource and the
                // version of the datasource. Without a content provider or datasource the result
                // stays null.
                ETModelUtil modelUtil = ETModelUtil.getInstance(contentProvider.getNativeDatasource().getServerType(), datasource.getServerVersionNumber());
                if (modelUtil.hasDelimiters(null, objectActualName)) {
                    realName = modelUtil.stripDelimiters(null, objectActualName);
                } else {
                    // Example: an undelimited emp becomes EMP on Oracle and DB2 and stays emp on
                    // SQL Server, Sybase and PostgreSQL.
                    if (datasource.getServerType() == EnumServerType.ORACLE || datasource.getServerType() == EnumServerType.DB2) {
                        realName = objectActualName.toUpperCase();
                    } else {
                        realName = objectActualName;
                    }
                }
            }
        }
        return realName;
    }

    /**
     * Gets the default schema name for the given database.
     * If a <code>CompletionStrategy</code> is found for <code>datasourceId</code> then an {@link IConnectionPool} will be obtained through an
     * {@link IConnectionPoolProvider} for the datasource. The <code>CompletionStrategy.getDefaultSchema(String, String,
     * java.sql.Connection)</code> method will provide the default
     * schema name.
     * In case no <code>CompletionStrategy</code> is found for <code>datasourceId</code>, the default schema is the first entry
     * returned by the underlying {@link IETDBContentProvider#getSchemaPath(String schemaPath)}.
     *
     * @param databaseName
     * @param datasourceId
     *
     * @return the default schema, or <code>null</code> if it could not be determined
     */
    public static String getDefaultSchema(String databaseName, String datasourceId) {
        String defaultSchema = null;
        IETDBContentProvider contentProvider = (IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource(datasourceId);
        // Without a connected content provider the result is null.
        if (contentProvider != null && contentProvider.isConnected()) {
            CompletionStrategy strategy = CompletionStrategy.getCompletionStrategy(datasourceId);
            if (strategy != null) {
                final IETDatasource datasource = contentProvider.getDatasource();
                IConnectionPoolProvider poolProvider = new IConnectionPoolProvider() {
                    private IConnectionPool connectionPool;

                    public IETDatasource getDatasource() {
                        return datasource;
                    }

                    // The pool is created on first request only. If construction throws, the error
                    // is logged, null is returned and no schema is read.
                    public IConnectionPool getConnectionPool() {
                        if (this.connectionPool == null) {
                            try {
                                this.connectionPool = new ConnectionPool(datasource.getUniqueIdentifier());
                            } catch (Exception e) {
                                LOG.error(e);
                            }
                        }
                        return this.connectionPool;
                    }

                };
                IConnectionPool connectionPool = poolProvider.getConnectionPool();
                if (connectionPool != null) {
                    Connection connection = connectionPool.checkoutConnection();
                    try {
                        if (connection != null) {
                            defaultSchema = strategy.getDefaultSchema(databaseName, datasource.getUsername(), connection);
                        }
                    } catch (SQLException e) {
                        LOG.error(e.getMessage(), e);
                    } finally {
                        // Each call builds its own pool, so the connection is checked back in and
                        // every pool connection is closed on every path.
                        connectionPool.checkinConnection(connection);
                        connectionPool.closeAllConnections();
                    }
                }
            } else {
                String[] schemaPath = null;
                // PostgreSQL is asked for its schema path without a database name, and every other
                // platform with databaseName. Only the first entry is used.
                if (contentProvider.getDatasource().getServerType() == EnumServerType.POSTGRESQL) {
                    schemaPath = contentProvider.getSchemaPath(null);
                } else {
                    schemaPath = contentProvider.getSchemaPath(databaseName);
                }
                if (schemaPath != null && schemaPath.length > 0) {
                    defaultSchema = schemaPath[0];
                }
            }
        }
        return defaultSchema;
    }

    /**
     * Gets the default internal catalog name for a give <code>datasourceID</code>.
     *
     * @param datasourceID
     * @return
     */
    public static String getDefaultCatalog(String datasourceID) {
        IETDBContentProvider contentProvider = (IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource(datasourceID);
        // Unlike getDefaultSchema, the connection state is not checked.
        if (contentProvider != null) {
            return contentProvider.getCurrentCatalog();
        }
        return null;
    }

    /**
     * Checks each {@link ObjectIdentifier} from <code>objectIdentifiers</code> and if it doesn't have a catalog
     * or schema attached the default ones are used.
     *
     * @param objectIdentifiers
     *             the ObjectIdentifier to be checked
     * @param selectedCatalog
     *             the default catalog to be used, can not be a <code>null</code> or an empty value
     * @param selectedSchema
     *             the default schema to be used, can not be a <code>null</code> or an empty value
     */
    public static void useCorrectCatalogAndSchema(Set<ObjectIdentifier> objectIdentifiers, String selectedCatalog, String selectedSchema) {
        // Does nothing if the set is null or either default is null or empty. Only empty parts are
        // filled, and the identifiers are changed in place.
        if (objectIdentifiers != null && !(StringUtils.isEmpty(selectedSchema)) && !(StringUtils.isEmpty(selectedCatalog))) {
            for (ObjectIdentifier objectIdentifier : objectIdentifiers) {
                if (StringUtils.isEmpty(objectIdentifier.getCatalog())) {
                    objectIdentifier.setCatalog(selectedCatalog);
                }
                if (StringUtils.isEmpty(objectIdentifier.getSchema())) {
                    objectIdentifier.setSchema(selectedSchema);
                }
            }
        }
    }

    /**
     * Returns a Map of {@link ObjectIdentifier} used to qualify the objects referenced into <code>originalStatement</code>.
     *
     * @param originalStatement
     *             the statement to be parsed
     * @param datasourceId
     *             the datasource identifier used find the real information for each table
     * @param catalog
     *             if the table doesn't have the catalog information use <code>catalog</code>
     *
     * @param schema
     *             if the table doesn't have the schema information use <code>schema</code>
     * @return
     */
    public static Map<ObjectIdentifier, List<TableReferenceInfo>> getReferredObjectIds(ISQLFragment originalStatement, String datasourceId, String catalog, String schema) {
        return getReferredObjectIds(originalStatement, datasourceId, catalog, schema, false);
    }

    public static Map<ObjectIdentifier, List<TableReferenceInfo>> getReferredObjectIds(ISQLFragment originalStatement, String datasourceId, String catalog, String schema, boolean cteRefs) {
        // A common table expression is analysed through its inner SELECT.
        ISQLFragment target = (originalStatement.getType() == EnumFragmentType.COMMONTABLEEXPRESSION) ? ((ICommonTableExpression) originalStatement).getSelectStatement() : originalStatement;

        // Keys are ordered by ObjectIdentifierComparator, not by equals, so identifiers that
        // compare equal share one entry. Wrapping it in NullComparator with false lets a null key
        // be stored, ordered before all others.
        Comparator comparator = new NullComparator(new ObjectIdentifierComparator(), false);
        Map<ObjectIdentifier, List<TableReferenceInfo>> referredObjectIds = new TreeMap<ObjectIdentifier, List<TableReferenceInfo>>(comparator);
        List<ITableReference> tblRefs = new ArrayList<ITableReference>();
        List<ITableReference> cteTblRefs = new ArrayList<ITableReference>();

        if (isDMLStatement(target)) {

            if (target.getType() == EnumFragmentType.DELETESTATEMENT) {
                IDeleteStatement delete = (IDeleteStatement) target;
                if (delete.getFromClause() != null) {
                    for (ITableReference frag : delete.getFromClause().getTablesReferences()) {
                        tblRefs.addAll(collectAllTableReferences(frag));
                    }
                    // The WHERE FROM clause is read only when the DELETE has a FROM clause.
                    if (delete.getWhereFromClause() != null) {
                        for (ITableReference frag : delete.getWhereFromClause().getTablesReferences()) {
                            tblRefs.addAll(collectAllTableReferences(frag));
                        }
                    }
                }
            } else if (target.getType() == EnumFragmentType.SELECTSTATEMENT) {
                ISelectStatement select = (ISelectStatement) target;
                if (select.getFromClause() != null) {
                    for (ITableReference tblRef : select.getFromClause().getTablesReferences()) {
                        tblRefs.addAll(collectAllTableReferences(tblRef));
                    }
                }
            } else if (target.getType() == EnumFragmentType.UPDATESTATEMENT) {
                ITableReference tblRef;
                IUpdateStatement update = (IUpdateStatement) target;
                tblRef = update.getTableReference();
                if (tblRef != null) {
                    tblRefs.addAll(collectAllTableReferences(tblRef));
                }
                IFromClause from = update.getFromClause();
                if (from != null) {
                    ITableReference[] tables = from.getTablesReferences();
                    if (tables != null) {
                        for (ITableReference tblRef2 : tables) {
                            // Only named tables and joins from the UPDATE ... FROM clause are
                            // expanded.
                            if (tblRef2.getTableName() != null || tblRef2.getJoinClause() != null) {
                                tblRefs.addAll(collectAllTableReferences(tblRef2));
                            }
                        }
                    }
                }
            } else if (target.getType() == EnumFragmentType.INSERTSTATEMENT) {
                IInsertStatement insert = (IInsertStatement) target;
                IInsertIntoClause[] intoClauses = insert.getInsertIntoClause();
                for (IInsertIntoClause intoClause : intoClauses) {
                    ITableReference tblRef = intoClause.getTableReference();
                    if (tblRef != null) {
                        tblRefs.addAll(collectAllTableReferences(tblRef));
                    }
                }

            } else if (target.getType() == EnumFragmentType.MERGE) {
                ITableReference tblRef;
                IMergeStatement merge = (IMergeStatement) target;
                IMergeIntoClause intoClause = merge.getMergeIntoClause();
                tblRef = intoClause.getTableReference();
                if (tblRef != null) {
                    tblRefs.addAll(collectAllTableReferences(tblRef));
                }
                ISQLFragment mergeUsingClause = merge.getFragment(EnumFragmentType.MERGEUSINGCLAUSE);
                tblRef = (ITableReference) mergeUsingClause.getFragment(EnumFragmentType.TABLEREFERENCE);
                if (tblRef != null) {
                    tblRefs.addAll(collectAllTableReferences(tblRef));
                }
                ISQLFragment outputClause = merge.getFragment(EnumFragmentType.OUTPUTCLAUSE);
                if (outputClause != null) {
                    ISQLFragment outputIntoClause = outputClause.getFragment(EnumFragmentType.OUTPUTINTOCLAUSE);
                    if (outputIntoClause != null) {
                        // Only direct TABLEREFERENCE children of the OUTPUT INTO clause are
                        // collected.
                        for (ISQLFragment table : outputIntoClause.getOwnedFragments()) {
                            if (table.getType() == EnumFragmentType.TABLEREFERENCE) {
                                tblRef = (ITableReference) table;
                                tblRefs.addAll(collectAllTableReferences(tblRef));
                            }
                        }
                    }
                }
            }

            // References that resolve to a common table expression in scope are moved out of
            // tblRefs into cteTblRefs, so each reference ends up in exactly one of the two lists.
            Iterator<ITableReference> iter = tblRefs.iterator();
            while (iter.hasNext()) {
                ITableReference tblRef = iter.next();
                if (getCTE(tblRef) != null) {
                    iter.remove();
                    cteTblRefs.add(tblRef);
                }
            }

            // && binds tighter than ||, so this reads as (SELECT without FROM) or (DELETE without
            // FROM). Such a statement lists no tables itself, so the top-level DML statements
            // inside it are searched recursively with the same cteRefs. The lists of an
            // identifier found in several of them are merged.
            if (target.getType() == EnumFragmentType.SELECTSTATEMENT && ((ISelectStatement) target).getFromClause() == null || target.getType() == EnumFragmentType.DELETESTATEMENT
                && ((IDeleteStatement) target).getFromClause() == null) {
                for (ISQLFragment dmlFragment : OptimizerUtils.extractAllTopLevelDMLStatements(target)) {
                    for (Map.Entry<ObjectIdentifier, List<TableReferenceInfo>> entry : OptimizerUtils.getReferredObjectIds(dmlFragment,
                            datasourceId, catalog, schema, cteRefs).entrySet()) {
                        if (referredObjectIds.get(entry.getKey()) == null) {
                            referredObjectIds.put(entry.getKey(), new ArrayList<TableReferenceInfo>());
                        }
                        referredObjectIds.get(entry.getKey()).addAll(entry.getValue());
                    }
                }
            }
        }

        // cteRefs chooses which list is mapped: true maps only references to common table
        // expressions, false only references to real objects. Entries here replace any entry for
        // the same key that was collected from the nested statements above.
        referredObjectIds.putAll(OptimizerUtils.getReferredObjectIdsMap(cteRefs ? cteTblRefs : tblRefs, datasourceId, catalog, schema));
        return referredObjectIds;
    }

    /**
     * Walks up from the reference, and the nearest enclosing scope wins, so an inner WITH clause
     * shadows an outer one. An enclosing common table expression with the same name matches the
     * reference inside its own body. Names are compared ignoring case. cteTblRef must be an
     * ITableReference with a non-null table name; references from collectAllTableReferences always
     * have one.
     */
    public static ICommonTableExpression getCTE(ISQLFragment cteTblRef) {
        ICommonTableExpression cte = null;
        for (ISQLFragment frag = cteTblRef.getParent(); cte == null && frag != null; frag = frag.getParent()) {
            if (frag.getType() == EnumFragmentType.COMMONTABLEEXPRESSION) {
                ICommonTableExpression candidate = (ICommonTableExpression) frag;
                if (candidate.getTableName().getValue().equalsIgnoreCase(((ITableReference) cteTblRef).getTableName().getValue())) {
                    cte = candidate;
                }
            } else if (OptimizerUtils.isDMLStatement(frag)) {
                ISQLFragment withClause = frag.getFragment(EnumFragmentType.WITHCOMMONTABLEEXPRESSIONCLAUSE);
                if (withClause != null) {
                    // The first matching entry in the WITH clause is taken, in clause order.
                    for (ISQLFragment candidateFrag : withClause.getFragments(EnumFragmentType.COMMONTABLEEXPRESSION)) {
                        ICommonTableExpression candidate = (ICommonTableExpression) candidateFrag;
                        if (candidate.getTableName().getValue().equalsIgnoreCase(((ITableReference) cteTblRef).getTableName().getValue())) {
                            cte = candidate;
                            break;
                        }
                    }
                }
            }
        }
        return cte;
    }

    /**
     * Checks if the specified fragment is a DML fragments.
     *
     * @param fragment
     *             the fragment to be checked
     * @return <code>true</code> if <code>fragment</code> is a DML related fragment, <code>false</code> otherwise
     * @throws IllegalArgumentException
     *              If <code>fragment</code> is <b>null</b>.
     */
    public static boolean isDMLStatement(ISQLFragment fragment) throws IllegalArgumentException {
        if (fragment == null) {
            throw new IllegalArgumentException();
        }

        return DML_FRAGMENTS.contains(fragment.getType());
    }

    /**
     * Checks if the specified fragment is a DML top level fragment.
     * For example a SELECT statement could be a top level fragment if it isn't directly used or referenced inside of an other DML command.
     *
     * @param fragment
     *             the fragment to be checked
     * @return <code>true</code> if <code>fragment</code> is a top level DML related fragment, <code>false</code> otherwise
     * @throws IllegalArgumentException
     *              If <code>fragment</code> is <b>null</b>.
     */
    public static boolean isTopLevelDMLStatement(ISQLFragment fragment) throws IllegalArgumentException {
        if (fragment == null) {
            throw new IllegalArgumentException();
        }

        if (!OptimizerUtils.DML_FRAGMENTS.contains(fragment.getType())) {
            return false;
        }

        ISQLFragment parentFrag = fragment.getParent();
        if (parentFrag != null) {
            // skip the expression, condition and assignment parents
            for (; parentFrag != null
                && (parentFrag.getType() == EnumFragmentType.EXPRESSION || parentFrag.getType() == EnumFragmentType.LEFTEXPRESSION
                          || parentFrag.getType() == EnumFragmentType.RIGHTEXPRESSION || parentFrag.getType() == EnumFragmentType.CONDITIONBODY
                          || parentFrag.getType() == EnumFragmentType.CONDITION || parentFrag.getType() == EnumFragmentType.VALUE
                          || parentFrag.getType() == EnumFragmentType.SETASSIGNMENTCLAUSE || parentFrag.getType() == EnumFragmentType.SETTRANSITIONVARIABLE
                          || parentFrag.getType() == EnumFragmentType.SET || parentFrag.getType() == EnumFragmentType.IFSTATEMENT); parentFrag = parentFrag.getParent()) {
            }

            // After the wrappers are skipped, the nearest real ancestor decides. Outside
            // SUPPORTED_PARENT_FRAGMENT_TYPES the statement is nested, with one exception: a
            // CHAINEDQUERIESCLAUSE whose own parent is top level. This makes every branch of a
            // top-level chained query count as top level, and the recursion climbs one chain level
            // per call. Running out of ancestors means top level.
            if ((parentFrag != null)
                && (!OptimizerUtils.SUPPORTED_PARENT_FRAGMENT_TYPES.contains(parentFrag.getType()) && !(parentFrag.getType() == EnumFragmentType.CHAINEDQUERIESCLAUSE && isTopLevelDMLStatement(parentFrag
                        .getParent())))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns a list of top level fragments found in <code>fragment</code>.
     * Will search all DML fragment in order to extract all top level statements, even if the top level statement is found inside another top level statement.
     * @see <code>SelectStatement</code>
     *
     * @param fragment
     *             the starter fragment
     * @return the top level fragment list or an empty list
     */
    public static List<ISQLFragment> extractAllTopLevelDMLStatements(ISQLFragment fragment) {
        FragmentFilter topLevelDMLStatementFilter = new FragmentFilter() {
            @Override
            public boolean acceptFragment(ISQLFragment frag) {
                return OptimizerUtils.isTopLevelDMLStatement(frag);
            }

            @Override
            public boolean isDeepSearch(ISQLFragment acceptedFragment) {
                // Only a SELECT that has chained queries is searched inside. Its chained branches
                // then pass the CHAINEDQUERIESCLAUSE rule in isTopLevelDMLStatement and are
                // returned as separate entries.
                if (acceptedFragment.getType() == EnumFragmentType.SELECTSTATEMENT && ((ISelectStatement) acceptedFragment).getChainedQueriesClauses().length > 0) {
                    return true;
                }

                return false;
            }
        };

        // The search and the clause removal below act on the result of CloneUtil.cloneFragment,
        // never on fragment itself. The returned fragments belong to that result.
        ISQLFragment clonedFragment = CloneUtil.cloneFragment(fragment);
        List<ISQLFragment> topLevelDMLs = getFragmentsByType(clonedFragment, topLevelDMLStatementFilter);

        // The only top-level DML found is the clone of the input itself, so the list is emptied
        // and the caller gets nothing back. Without this, getReferredObjectIds would receive the
        // same statement for a SELECT or DELETE with no FROM clause and recurse on it without end.
        if (topLevelDMLs.size() == 1 && topLevelDMLs.get(0).equals(clonedFragment)) {
            topLevelDMLs.clear();
        }

        // Each returned SELECT is stripped of its chained query clauses so that it stands alone.
        // Its branches were already returned as separate entries by the deep search.
        for (ISQLFragment topLevelDML : topLevelDMLs) {
            if (topLevelDML.getType() == EnumFragmentType.SELECTSTATEMENT) {
                for (IChainedQueriesClause chainedQueriesClause : ((ISelectStatement) topLevelDML).getChainedQueriesClauses()) {
                    FragmentModifier.removeFragmentFromParentFragment(chainedQueriesClause, topLevelDML);
                }
            }
        }
        return topLevelDMLs;
    }

    /**
     * Returns a list of top level fragments found in <code>fragment</code>.
     * Will not search deep in top level statements.
     *
     * @param fragment
     *             the starter fragment
     * @return the top level fragment list or an empty list
     */
    public static List<ISQLFragment> extractTopLevelDMLStatements(ISQLFragment fragment) {
        FragmentFilter topLevelDMLStatementFilter = new FragmentFilter() {
            @Override
            public boolean acceptFragment(ISQLFragment frag) {
                return OptimizerUtils.isTopLevelDMLStatement(frag);
            }

            @Override
            public boolean isDeepSearch(ISQLFragment acceptedFragment) {
                return false;
            }
        };

        return getFragmentsByType(fragment, topLevelDMLStatementFilter);
    }

    /**
     * Flattens a reference into its named tables. A join yields its left side and then each right
     * side, recursively; for example, A joined with B and C gives A, B, C. A nested table yields
     * nothing and is not searched inside. A reference with neither a join nor a table name also
     * yields nothing.
     */
    public static Collection<ITableReference> collectAllTableReferences(ITableReference tableRef) {
        Collection<ITableReference> tables = new ArrayList<ITableReference>();
        if (tableRef.isNestedTable()) {
            return Collections.emptyList();
        } else if (tableRef.hasJoinClause()) {
            IJoinClause join = tableRef.getJoinClause();
            tables.addAll(collectAllTableReferences(join.getLeftTableReference()));
            for (ITableReference rightJoin : join.getRightTableReferences()) {
                tables.addAll(collectAllTableReferences(rightJoin));
            }
            return tables;
        } else if (tableRef.getTableName() != null) {
            tables.add(tableRef);
        }

        return tables;
    }

    /**
     * Returns the Map of {@link ObjectIdentifier} related to the provided table references.
     *
     * @param frags
     *             the list of {@link ITableReference}
     * @param datasourceId
     *             the datasource id used to get the database content provider
     * @return the map using as a key the <code>ObjectIdentifier</code> of the objects used in <code>Fragment</code> referenced
     *             by {@link TableReferenceInfo}
     */
    private static Map<ObjectIdentifier, List<TableReferenceInfo>> getReferredObjectIdsMap(List<ITableReference> frags, String datasourceId, String catalog, String schema) {
        // With no content provider, getObjectRealName yields null, so a name given in the
        // reference becomes null in the identifier.
        IETDBContentProvider contentProvider = (IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource(datasourceId);
        Comparator comparator = new NullComparator(new ObjectIdentifierComparator(), false);
        Map<ObjectIdentifier, List<TableReferenceInfo>> returnMap = new TreeMap<ObjectIdentifier, List<TableReferenceInfo>>(comparator);

        for (ITableReference reference : frags) {
            ObjectIdentifier tableObjID = buildObjectIdentifier(reference, contentProvider, catalog, schema);
            String alias = null;
            // Without an explicit alias, a reference over a database link is keyed by its whole
            // text and any other reference by its table name. getTableName is non-null here
            // because collectAllTableReferences keeps only named references.
            if (reference.getAlias() != null) {
                alias = reference.getAlias().toString();
            } else {
                alias = reference.getDbLink() != null ? reference.toString() : reference.getTableName().toString();
            }

            TableReferenceInfo info = new TableReferenceInfo(alias, reference);
            // Several references to the same object, for example both sides of a self-join, are
            // grouped under one key in the order of frags.
            if (returnMap.get(tableObjID) == null) {
                List<TableReferenceInfo> infoList = new ArrayList<TableReferenceInfo>();
                returnMap.put(tableObjID, infoList);
            }
            returnMap.get(tableObjID).add(info);
        }

        return returnMap;
    }

    /**
     * Utility method that obtains the DDL for a schema object.
     *
     * @param objectIdentifier
     * @param objectRoot
     * @param datasource
     * @return DDL for created object
     */
    public static String extractDBObject(ObjectIdentifier objectIdentifier, ObjectRoot objectRoot, IETDatasource datasource) {
        StringBuilder ddl = new StringBuilder();

        // The translator is built for the type of the identifier. For tables and the three index
        // kinds, the storage property is not requested.
        Translator translator = FactoryTranslator.create((ServerIdentifier) datasource.getData(), objectIdentifier.getType_());
        if (EnumObjectType.TABLE.equals(objectIdentifier.getType_())) {
            translator.clearRequestedProperty(EnumTableProperties.Storage);
        } else if (EnumObjectType.INDEX.equals(objectIdentifier.getType_()) || EnumObjectType.PRIMARYKEYINDEX.equals(objectIdentifier.getType_())
            || EnumObjectType.UNIQUEKEYINDEX.equals(objectIdentifier.getType_())) {
            translator.clearRequestedProperty(EnumIndexProperties.Storage);
        }

        Collection<?> create = Collections.emptyList();
        // Any exception during extraction is logged and leaves the list empty, so the result is an
        // empty string.
        try {
            create = FactoryExtract.create(objectRoot, (ServerIdentifier) datasource.getData()).create(translator);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
        // Every entry is followed by NL, so two entries s1 and s2 give "s1\ns2\n".
        for (Object entry : create) {
            ddl.append(entry);
            ddl.append(NL);
        }
        return ddl.toString();
    }

    /**
     * Null for a null or empty catalog, which callers treat as "no catalog switch".
     */
    private static String getUseCatalogStatement(String newCatalog) {
        if (StringUtils.isEmpty(newCatalog)) {
            return null;
        }

        return MessageFormat.format(ETMessages.OptimizerUtils_10, newCatalog);
    }

    /**
     * Turning off inserts OptimizerUtils_13 at the front, and turning on appends OptimizerUtils_14
     * at the end. Neither is added twice.
     */
    private static void addSybaseQuotedIdentifier(boolean on, List<String> statements) {
        if (on) {
            if (!statements.contains(ETMessages.OptimizerUtils_14)) {
                statements.add(statements.size(), ETMessages.OptimizerUtils_14);
            }
        } else {
            if (!statements.contains(ETMessages.OptimizerUtils_13)) {
                statements.add(0, ETMessages.OptimizerUtils_13);
            }
        }
    }

    /**
     * Every platform other than Oracle, SQL Server and Sybase shares the OptimizerUtils_8 pattern.
     */
    private static String getAlterSchemaStatement(String newSchema, EnumServerType serverType) {
        if (serverType == EnumServerType.ORACLE) {
            return MessageFormat.format(ETMessages.OptimizerUtils_1, newSchema);
        } else if (serverType == EnumServerType.SQLSERVER) {
            return MessageFormat.format(ETMessages.OptimizerUtils_3, newSchema);
        } else if (serverType == EnumServerType.SYBASE) {
            return MessageFormat.format(ETMessages.OptimizerUtils_5, newSchema);
        } else {
            return MessageFormat.format(ETMessages.OptimizerUtils_8, newSchema);
        }
    }

    /**
     * Statements are matched by prefix. OptimizerUtils_2, _4, _6 and _9 must stay prefixes of the
     * statements formatted from _1, _3, _5 and _8, or old schema switches survive next to new
     * ones.
     */
    public static void removeAlterSchemaStatement(List<String> statements, EnumServerType serverType) {
        for (Iterator<String> it = statements.iterator(); it.hasNext();) {
            String statement = it.next();
            if (serverType == EnumServerType.ORACLE) {
                if (statement.startsWith(ETMessages.OptimizerUtils_2)) {
                    it.remove();
                }
            } else if (serverType == EnumServerType.SQLSERVER) {
                if (statement.startsWith(ETMessages.OptimizerUtils_4)) {
                    it.remove();
                }
            } else if (serverType == EnumServerType.SYBASE) {
                if (statement.startsWith(ETMessages.OptimizerUtils_6)) {
                    it.remove();
                }
            } else {
                if (statement.startsWith(ETMessages.OptimizerUtils_9)) {
                    it.remove();
                }
            }
        }
    }

    public static void removeUseCatalogStatement(List<String> statements) {
        for (Iterator<String> it = statements.iterator(); it.hasNext();) {
            String statement = it.next();
            // OptimizerUtils_11 must stay a prefix of the statement formatted from
            // OptimizerUtils_10.
            if (statement.startsWith(ETMessages.OptimizerUtils_11)) {
                it.remove();
            }
        }
    }

    public static void removeContextChangeStatements(List<String> statements, EnumServerType serverType) {
        removeAlterSchemaStatement(statements, serverType);
        removeUseCatalogStatement(statements);
        // Relies on addSybaseQuotedIdentifier placing OptimizerUtils_13 first and
        // OptimizerUtils_14 last.
        if (serverType == EnumServerType.SYBASE && (statements.size() == 2)
            && (statements.get(0).equals(ETMessages.OptimizerUtils_13) && statements.get(1).equals(ETMessages.OptimizerUtils_14))) {
            // only the quoted identifier statements remain, remove them as well
            statements.clear();
        }
    }

    /**
     * Edits setupStatements in place and returns it. When a catalog is given, the Sybase layout is
     * OptimizerUtils_13, the catalog switch, the schema switch, the rest, and then
     * OptimizerUtils_14; without one, the catalog switch is left out. SQL Server puts the catalog
     * switch and then the schema switch first. Other platforms put only the schema switch first.
     */
    public static List<String> processSetupStatements(EnumServerType serverType, List<String> setupStatements, String newCatalog, String newSchema) {
        boolean catalogWorks = true;
        if (serverType == EnumServerType.SQLSERVER || serverType == EnumServerType.SYBASE) {
            String setupCatalog = getUseCatalogStatement(newCatalog);
            // A null or empty newCatalog means no catalog switch, and the schema switch then takes
            // the first free position.
            if (StringUtils.isEmpty(setupCatalog)) {
                catalogWorks = false;
            } else {
                if (serverType == EnumServerType.SYBASE) {
                    // temporary disable quoted identifier
                    addSybaseQuotedIdentifier(false, setupStatements);
                }
                // An existing catalog switch for a different catalog is removed before the new one
                // is inserted. If the same switch is already present, the list is left as it is.
                if (!setupStatements.contains(setupCatalog)) {
                    removeUseCatalogStatement(setupStatements);
                    if (serverType == EnumServerType.SYBASE) {
                        // Index 1 places the switch right after OptimizerUtils_13, which was just
                        // put at index 0.
                        setupStatements.add(1, setupCatalog);
                    } else {
                        setupStatements.add(0, setupCatalog);
                    }
                }
            }
        }
        String setupSchema = getAlterSchemaStatement(newSchema, serverType);
        // Any schema switch for another schema is removed first, so at most one remains.
        if (!setupStatements.contains(setupSchema)) {
            removeAlterSchemaStatement(setupStatements, serverType);
            if (serverType == EnumServerType.SYBASE) {
                if (catalogWorks) {
                    // Index 2 follows OptimizerUtils_13 and the catalog switch added above
                    setupStatements.add(2, setupSchema);
                } else {
                    // Without a catalog switch OptimizerUtils_13 is put in place here
                    addSybaseQuotedIdentifier(false, setupStatements);
                    setupStatements.add(1, setupSchema);
                }
            } else if (serverType == EnumServerType.SQLSERVER) {
                if (catalogWorks) {
                    setupStatements.add(1, setupSchema);
                } else {
                    setupStatements.add(0, setupSchema);
                }
            } else {
                setupStatements.add(0, setupSchema);
            }
        }
        if (serverType == EnumServerType.SYBASE) {
            // re-enable quoted identifier
            addSybaseQuotedIdentifier(true, setupStatements);
        }
        return setupStatements;
    }

    /**
     * On SQL Server and Sybase the list is replaced entirely and originalSchema is not used.
     * Sybase gets the catalog switch followed by OptimizerUtils_6, and SQL Server gets
     * OptimizerUtils_7 followed by the catalog switch. Without a catalog only OptimizerUtils_6 or
     * OptimizerUtils_7 remains.
     */
    public static List<String> processCleanupStatements(EnumServerType serverType, List<String> cleanupStatements, String originalCatalog, String originalSchema) {
        if (serverType == EnumServerType.SYBASE || serverType == EnumServerType.SQLSERVER) {
            String cleanupCatalog = getUseCatalogStatement(originalCatalog);
            if (StringUtils.isEmpty(cleanupCatalog)) {
                cleanupStatements.clear();
                if (serverType == EnumServerType.SYBASE) {
                    cleanupStatements.add(ETMessages.OptimizerUtils_6);
                } else {
                    cleanupStatements.add(ETMessages.OptimizerUtils_7);
                }
            } else {
                cleanupStatements.clear();
                if (serverType == EnumServerType.SYBASE) {
                    cleanupStatements.add(cleanupCatalog);
                    cleanupStatements.add(ETMessages.OptimizerUtils_6);
                } else {
                    cleanupStatements.add(ETMessages.OptimizerUtils_7);
                    cleanupStatements.add(cleanupCatalog);
                }
            }
        } else {
            // On other platforms only the schema switch is changed. It is moved to the front and
            // replaces any other schema switch.
            String cleanupSchema = getAlterSchemaStatement(originalSchema, serverType);
            if (!cleanupStatements.contains(cleanupSchema)) {
                removeAlterSchemaStatement(cleanupStatements, serverType);
                cleanupStatements.add(0, cleanupSchema);
            }
        }
        return cleanupStatements;
    }

    /**
     * True as soon as getFragments reports any VARIABLEEXPRESSION or BINDVARIABLE fragment.
     */
    public static boolean hasBindVariables(ISQLFragment fragment) throws IllegalArgumentException {
        ISQLFragment[] frags = fragment.getFragments(EnumFragmentType.VARIABLEEXPRESSION);
        if (frags != null && frags.length > 0) {
            return true;
        }

        frags = fragment.getFragments(EnumFragmentType.BINDVARIABLE);
        if (frags != null && frags.length > 0) {
            return true;
        }

        return false;
    }

    /**
     * Simple interface used to filter fragments and return a list of top level fragments.
     *
     */
    interface FragmentFilter {
        /**
         * Checks if the {@link ISQLFragment} is accepted by the filter.
         *
         * @param fragment
         * @return
         */
        boolean acceptFragment(ISQLFragment fragment);

        /**
         * If the passed <code>fragment</code> was accepted by the filter the search can continue deep inside it or not.
         *
         * @param acceptedFragment
         * @return <code>true</code> if the search can go deep inside the fragment, <code>false</code> otherwise
         */
        boolean isDeepSearch(ISQLFragment acceptedFragment);
    }

}
