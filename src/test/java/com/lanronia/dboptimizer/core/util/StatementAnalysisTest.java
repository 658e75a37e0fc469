/*
 * Parses statements with OptimizerUtils.parseStatement for a chosen parser version and checks the
 * analysis helpers over the parsed fragments. The helpers find DML and top-level statements,
 * collect joined tables, resolve CTE references, detect bind variables, map referred objects to
 * their references, build function identifiers, fill in missing catalog and schema, and warm the
 * object cache. The private helpers reduce results to comparable strings: identifiers become
 * "catalog.schema.name" and reference lists become their aliases. Referred-object maps are always
 * requested with catalog "sales", so their keys start with it.
 */
package com.lanronia.dboptimizer.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.idera.sql.model.commands.ifaces.ITableReference;
import com.idera.sql.model.commands.ifaces.dml.ISelectStatement;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dboptimizer.core.TestDatabase;
import com.lanronia.dboptimizer.core.cache.DatabaseObjectCacheManager;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Statement analysis over parsed SQL Server, Oracle and PostgreSQL statements.
 */
class StatementAnalysisTest {

    /**
     * parse returns the root fragment; statement takes the first owned fragment, the statement
     * itself, and so needs SQL that parses.
     */
    private static ISQLFragment parse(String sql) {
        return OptimizerUtils.parseStatement(sql, EnumParserVersion.SQLSERVER_2005);
    }

    private static ISQLFragment statement(String sql, EnumParserVersion version) {
        return OptimizerUtils.parseStatement(sql, version).getOwnedFragments()[0];
    }

    /**
     * A null catalog or schema is printed as "null" in the key.
     */
    private static String key(ObjectIdentifier id) {
        return id.getCatalog() + "." + id.getSchema() + "." + id.getName();
    }

    /** Referred objects as "catalog.schema.name" to the aliases of their references. */
    private static Map<String, List<String>> referred(ISQLFragment statement, String datasource, String schema, boolean cteRefs) {
        Map<String, List<String>> referred = new LinkedHashMap<String, List<String>>();
        // cteRefs is passed through unchanged; withCte below shows that true reports references to
        // CTEs and false reports base objects.
        OptimizerUtils.getReferredObjectIds(statement, datasource, "sales", schema, cteRefs).forEach((id, infos) -> referred.put(key(id),
                infos.stream().map(TableReferenceInfo::getAlias).collect(Collectors.toList())));
        return referred;
    }

    private static Map<String, List<String>> referred(String sql) {
        return referred(statement(sql, EnumParserVersion.SQLSERVER_2005), "mssql", "dbo", false);
    }

    private static List<String> names(Collection<ITableReference> references) {
        return references.stream().map(reference -> reference.getTableName().getValue()).collect(Collectors.toList());
    }

    @Test
    void parsesGoodSqlOnly() {
        String sql = "SELECT a.x FROM [dbo].[t] a WHERE a.y = 1";
        // getSQL reproduces the input exactly, brackets and spacing included.
        assertEquals(sql, parse(sql).getSQL());
        assertEquals(EnumFragmentType.SQLCOMMAND, parse(sql).getType());
        // A syntax error yields null rather than an exception.
        assertNull(parse("SELEC x FROM"));
        // The PostgreSQL parser keeps double-quoted identifiers as written.
        assertEquals("SELECT \"x\" FROM t", OptimizerUtils.parseStatement("SELECT \"x\" FROM t", EnumParserVersion.POSTGRESQL).getSQL());
    }

    @Test
    void findsDmlStatementsAndTopLevelOnes() {
        String sql = "SELECT x FROM t WHERE y IN (SELECT y FROM u) UNION SELECT x FROM w";
        ISQLFragment root = parse(sql);
        List<ISQLFragment> dml = OptimizerUtils.getDMLFragments(root);
        // The three DML fragments are the two selects joined by UNION and the subquery inside IN.
        // Only the subquery at index 1 is not top level, and the root command itself is not DML.
        assertEquals(3, dml.size());
        assertTrue(OptimizerUtils.isTopLevelDMLStatement(dml.get(0)));
        assertFalse(OptimizerUtils.isTopLevelDMLStatement(dml.get(1)));
        assertTrue(OptimizerUtils.isTopLevelDMLStatement(dml.get(2)));
        assertFalse(OptimizerUtils.isDMLStatement(root));
        // A null fragment is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> OptimizerUtils.isDMLStatement(null));
        assertEquals(List.of(dml.get(0)), OptimizerUtils.extractTopLevelDMLStatements(root));

        // From the first DML fragment the UNION is split into its two selects, each with its own
        // nested query kept inside.
        assertEquals(List.of("SELECT x FROM t WHERE y IN (SELECT y FROM u)", "SELECT x FROM w"),
                OptimizerUtils.extractAllTopLevelDMLStatements(dml.get(0)).stream().map(ISQLFragment::getSQL).collect(Collectors.toList()));
        // The root's SQL is unchanged, so extraction leaves the parsed tree as it was.
        assertEquals(sql, root.getSQL());
        // A select whose only nested query sits in its select list yields an empty list.
        assertTrue(OptimizerUtils.extractAllTopLevelDMLStatements(statement("SELECT (SELECT max(a) FROM t)", EnumParserVersion.SQLSERVER_2005)).isEmpty());
    }

    @Test
    void collectsJoinedTablesAndFindsTheNearestCte() {
        ISelectStatement select = (ISelectStatement) statement("SELECT * FROM a JOIN b ON a.id = b.id LEFT JOIN c ON c.id = b.id, (SELECT 1 AS one) d",
                EnumParserVersion.SQLSERVER_2005);
        ITableReference[] references = select.getFromClause().getTablesReferences();
        // The join chain expands to its three tables in order, while the derived table d yields
        // none.
        assertEquals(List.of("a", "b", "c"), names(OptimizerUtils.collectAllTableReferences(references[0])));
        assertTrue(OptimizerUtils.collectAllTableReferences(references[1]).isEmpty());

        ISQLFragment[] named = parse("WITH c AS (SELECT 1 AS x) SELECT * FROM (WITH C AS (SELECT 2 AS x) SELECT x FROM c) d, c")
                .getFragments(EnumFragmentType.TABLEREFERENCE);
        // getCTE returns the inner CTE C for one reference and the outer c for another, so lookup
        // uses the WITH nearest in scope and matches names regardless of case.
        assertEquals("C", OptimizerUtils.getCTE(named[1]).getTableName().getValue());
        assertEquals("c", OptimizerUtils.getCTE(named[2]).getTableName().getValue());
        // A plain table with no CTE of its name gives null.
        assertNull(OptimizerUtils.getCTE(references[0].getJoinClause().getLeftTableReference()));
    }

    @Test
    void detectsBindVariables() {
        // Positional ?, named :id and @id all count, as do the LIMIT and OFFSET placeholders of
        // PostgreSQL.
        assertTrue(OptimizerUtils.hasBindVariables(parse("SELECT * FROM t WHERE a = ?")));
        assertTrue(OptimizerUtils.hasBindVariables(parse("SELECT * FROM t WHERE a = :id")));
        assertTrue(OptimizerUtils.hasBindVariables(parse("SELECT * FROM t WHERE a = @id")));
        assertFalse(OptimizerUtils.hasBindVariables(parse("SELECT * FROM t WHERE a = 1")));
        assertTrue(OptimizerUtils.hasBindVariables(OptimizerUtils.parseStatement("SELECT * FROM t LIMIT ? OFFSET ?", EnumParserVersion.POSTGRESQL)));
    }

    @Test
    void mapsReferredObjectsOfEachStatementKind() {
        // [Orders] and orders merge into one key that keeps the spelling Orders and collects the
        // aliases o and o2. hr.customers keeps its schema, and unqualified names get dbo.
        assertEquals(Map.of("sales.dbo.Orders", List.of("o", "o2"), "sales.hr.customers", List.of("c")),
                referred("SELECT * FROM [Orders] o JOIN hr.customers c ON o.cid = c.id JOIN orders o2 ON o2.id = o.id"));
        // Only the INSERT target is listed, not the source orders. Without an alias the table name
        // serves as the alias.
        assertEquals(Map.of("sales.dbo.archive", List.of("archive")), referred("INSERT INTO archive SELECT * FROM orders"));
        // The UPDATE target and the FROM orders fall under one key, giving the alias orders twice.
        assertEquals(Map.of("sales.dbo.orders", List.of("orders", "orders"), "sales.dbo.lines", List.of("l")),
                referred("UPDATE orders SET total = 0 FROM orders JOIN lines l ON l.oid = orders.id"));
        assertEquals(Map.of("sales.dbo.lines", List.of("lines")), referred("DELETE FROM lines WHERE oid = 1"));
        // In a PostgreSQL DELETE ... USING both tables are listed with their own schemas, so the
        // default public is not used.
        assertEquals(Map.of("sales.a.t", List.of("t"), "sales.b.u", List.of("u")),
                referred(statement("DELETE FROM a.t USING b.u WHERE u.id = t.id", EnumParserVersion.POSTGRESQL), "pg", "public", false));
        // MERGE lists the target, the source and the OUTPUT INTO table.
        assertEquals(Map.of("sales.dbo.orders", List.of("o"), "sales.dbo.staging", List.of("s"), "sales.dbo.audit", List.of("audit")),
                referred("MERGE INTO orders o USING staging s ON o.id = s.id WHEN MATCHED THEN UPDATE SET total = s.total OUTPUT inserted.id INTO audit"));

        ISQLFragment withCte = statement("WITH recent AS (SELECT * FROM orders) SELECT * FROM recent r JOIN customers c ON c.id = r.cid",
                EnumParserVersion.SQLSERVER_2005);
        assertEquals(Map.of("sales.dbo.customers", List.of("c")), referred(withCte, "mssql", "dbo", false));
        // With cteRefs true only the reference to the CTE recent appears, as sales.dbo.recent, and
        // customers drops out; with false it is the other way round.
        assertEquals(Map.of("sales.dbo.recent", List.of("r")), referred(withCte, "mssql", "dbo", true));

        // On Oracle unquoted names are uppercased (scott becomes SCOTT, dept becomes DEPT), while
        // the quoted "Mixed" keeps its case and quotes in the alias. emp@hq gets the schema @hq
        // and the name EMP, with the whole text as its alias.
        assertEquals(Map.of("sales.@hq.EMP", List.of("emp@hq"), "sales.SCOTT.DEPT", List.of("d"), "sales.SCOTT.Mixed", List.of("\"Mixed\"")),
                referred(statement("SELECT * FROM emp@hq, dept d, \"Mixed\"", EnumParserVersion.ORACLE), "oracle", "scott", false));
    }

    @Test
    void buildsIdentifiersOfFunctionsAndFillsDefaults() {
        IETDBContentProvider provider = (IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource("mssql");
        // The two function fragments are the scalar dbo.[Fn] call and the table source fn_rows.
        ISQLFragment[] functions = parse("SELECT dbo.[Fn](x) FROM fn_rows(1)").getFragments(EnumFragmentType.USERDEFINEDFUNCTION);
        // The explicit dbo wins over the default app and the brackets are stripped from Fn, while
        // the catalog sales is added.
        ObjectIdentifier qualified = OptimizerUtils.buildObjectIdentifier4Function(functions[0], provider, "sales", "app");
        assertEquals(EnumObjectType.FUNCTION, qualified.getType_());
        assertEquals("sales.dbo.Fn", key(qualified));
        // Unqualified fn_rows gets the default schema app and the catalog "[db]" exactly as
        // passed, brackets included.
        assertEquals("[db].app.fn_rows", key(OptimizerUtils.buildObjectIdentifier4Function(functions[1], provider, "[db]", "app")));

        ObjectIdentifier bare = GenericFactory.eINSTANCE.createObjectIdentifier("t", null, "");
        ObjectIdentifier full = GenericFactory.eINSTANCE.createObjectIdentifier("u", "s", "c");
        OptimizerUtils.useCorrectCatalogAndSchema(Set.of(bare, full), "sales", "");
        // An empty default schema leaves a missing schema null instead of filling in a blank.
        assertNull(bare.getSchema());
        OptimizerUtils.useCorrectCatalogAndSchema(Set.of(bare, full), "sales", "dbo");
        assertEquals("sales.dbo.t", key(bare));
        // Only missing parts are filled: bare gets sales and dbo, while full keeps c and s.
        assertEquals("c.s.u", key(full));
    }

    @Test
    void warmsTheCacheWithAStatementsObjects() throws Exception {
        TestDatabase.createSalesSchema("optimizer_warm");
        ISQLFragment statement = statement("WITH recent AS (SELECT * FROM orders WHERE placed > current_date - 30)"
                + " SELECT c.name FROM customers c JOIN recent r ON r.customer_id = c.id", EnumParserVersion.POSTGRESQL);
        // With "down" nothing can be loaded, so both base tables come back as uncached, customers
        // then orders, and the CTE recent is not among them.
        Map<ObjectIdentifier, List<TableReferenceInfo>> uncached = CacheUtil.cacheReferredIdentifiers(statement, "down", "test", "optimizer_warm");
        assertEquals(List.of("test.optimizer_warm.customers", "test.optimizer_warm.orders"),
                uncached.keySet().stream().map(StatementAnalysisTest::key).collect(Collectors.toList()));

        DatabaseObjectCacheManager manager = DatabaseObjectCacheManager.getInstance();
        // Registering this test as a cache client with the pg provider lets the second call load
        // the objects; the client is unregistered in finally so the manager does not keep holding
        // the test.
        manager.registerCacheClient(this, TestDatabase.provider("pg"));
        try {
            Map<ObjectIdentifier, List<TableReferenceInfo>> warmed = CacheUtil.cacheReferredIdentifiers(statement, "pg", "test", "optimizer_warm");
            assertEquals(2, warmed.size());
            for (ObjectIdentifier id : warmed.keySet()) {
                // Each returned identifier can now be fetched from the manager and is a TABLE.
                assertEquals(EnumObjectType.TABLE, manager.getObject("pg", id).getObjectIdentifier().getType_());
            }
        } finally {
            manager.unregisterCacheClient(this);
        }
    }
}
