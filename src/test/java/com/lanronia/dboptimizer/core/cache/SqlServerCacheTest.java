/*
 * Runs on the SQL Server datasources: index-name availability checks and the answers remembered
 * for them, the same check on "mssql2000" and "sybase", and caching synonyms together with their
 * targets. Setup creates tables, writes synonym rows straight into sys.synonyms, and registers the
 * test class as a client on three datasources; teardown unregisters that key once.
 */
package com.lanronia.dboptimizer.core.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.ObjectRoot;
import com.lanronia.dbobject.generic.Synonym;
import com.lanronia.dbobject.generic.Table;
import com.lanronia.dboptimizer.core.TestDatabase;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Index names and synonyms on the SQL Server stand-in.
 */
class SqlServerCacheTest {

    private static final DatabaseObjectCacheManager MANAGER = DatabaseObjectCacheManager.getInstance();

    @BeforeAll
    static void createData() throws Exception {
        // Each synonym row holds a name, a schema id and a bracketed target. p_lines sits in
        // schema PUBLIC with a three-part target, and s_gone points at a table that does not
        // exist.
        TestDatabase.execute("mssql", "CREATE TABLE dbo.products (id INT PRIMARY KEY, code VARCHAR(10))",
                "CREATE INDEX ix_products_code ON dbo.products (code)",
                "CREATE TABLE dbo.lines (id INT PRIMARY KEY, product_id INT CONSTRAINT fk_lines_product REFERENCES dbo.products (id))",
                "CREATE TABLE dbo.stock (id INT PRIMARY KEY)",
                "INSERT INTO sys.synonyms VALUES ('s_products', SCHEMA_ID('dbo'), '[dbo].[products]'),"
                        + " ('p_lines', SCHEMA_ID('PUBLIC'), '[sales].[dbo].[lines]'), ('s_gone', SCHEMA_ID('dbo'), '[dbo].[gone]')");
        MANAGER.registerCacheClient(SqlServerCacheTest.class, TestDatabase.provider("mssql"));
        for (String datasource : List.of("mssql2000", "sybase")) {
            // Both datasources get the same table and index names, so one loop can check them.
            TestDatabase.execute(datasource, "CREATE TABLE dbo.items (id INT, code VARCHAR(10))", "CREATE INDEX ix_code ON dbo.items (code)");
            MANAGER.registerCacheClient(SqlServerCacheTest.class, TestDatabase.provider(datasource));
        }
    }

    @AfterAll
    static void unregister() {
        MANAGER.unregisterCacheClient(SqlServerCacheTest.class);
    }

    private static ObjectIdentifier id(String name) {
        return GenericFactory.eINSTANCE.createObjectIdentifier(name, "dbo", "sales");
    }

    @Test
    void indexNamesAreCheckedOnceAndFreeNamesCanBeForgotten() throws Exception {
        // An existing index name is reported unavailable and an unused one available.
        assertFalse(MANAGER.isIndexNameAvailable("mssql", "sales", "dbo", "products", "ix_products_code"));
        assertTrue(MANAGER.isIndexNameAvailable("mssql", "sales", "dbo", "products", "ix_products_free"));

        TestDatabase.execute("mssql", "CREATE INDEX ix_products_free ON dbo.products (code, id)", "DROP INDEX dbo.ix_products_code");
        // Each name's first answer is remembered: after the index changes, the dropped
        // ix_products_code still counts as taken and the new ix_products_free as free.
        assertFalse(MANAGER.isIndexNameAvailable("mssql", "sales", "dbo", "products", "ix_products_code"));
        assertTrue(MANAGER.isIndexNameAvailable("mssql", "sales", "dbo", "products", "ix_products_free"));

        // Keys join the third identifier argument, schema, table and index name with dots;
        // removing one forgets its remembered answer, so the next check sees the new index.
        MANAGER.removeIndexesName("mssql", Set.of("sales.dbo.products.ix_products_free"));
        assertFalse(MANAGER.isIndexNameAvailable("mssql", "sales", "dbo", "products", "ix_products_free"));
        // Restores the starting indexes for the other tests in this class.
        TestDatabase.execute("mssql", "DROP INDEX dbo.ix_products_free", "CREATE INDEX ix_products_code ON dbo.products (code)");
    }

    @Test
    void indexNamesOnSqlServer2000AndSybase() throws Exception {
        for (String datasource : List.of("mssql2000", "sybase")) {
            assertFalse(MANAGER.isIndexNameAvailable(datasource, "sales", "dbo", "items", "ix_code"));
            assertTrue(MANAGER.isIndexNameAvailable(datasource, "sales", "dbo", "items", "ix_free"));
        }
    }

    @Test
    void synonymsAreCachedWithTheirTarget() throws Exception {
        ObjectIdentifier synonym = id("s_products");
        ObjectIdentifier publicSynonym = id("p_lines");
        MANAGER.cacheObjects("mssql", List.of(synonym, publicSynonym), false);
        assertEquals(EnumObjectType.SYNONYM, synonym.getType_());
        // Caching rewrites the public synonym's schema from dbo to PUBLIC.
        assertEquals("PUBLIC", publicSynonym.getSchema());
        ObjectRoot cached = MANAGER.getObject("mssql", synonym);
        assertInstanceOf(Synonym.class, cached);
        // A cached synonym's parent is its target table.
        assertEquals("products", assertInstanceOf(Table.class, cached.getParent()).getObjectIdentifier().getName());
        // A fresh identifier finds the same cached synonym instance.
        assertSame(MANAGER.getObject("mssql", publicSynonym), assertInstanceOf(Synonym.class, MANAGER.getObject("mssql", id("p_lines"))));
        // An index lookup on a synonym answers for its target table, lines.
        assertEquals(2, MANAGER.getAllIndexes("mssql", id("p_lines")).size());

        ObjectIdentifier asSynonym = GenericFactory.eINSTANCE.createObjectIdentifier(EnumObjectType.SYNONYM, "s_products", null, null);
        // Matching with type SYNONYM returns the synonym itself.
        assertSame(cached, MANAGER.getMatchingObjects("mssql", List.of(asSynonym), null).iterator().next());
        ObjectIdentifier asTable = GenericFactory.eINSTANCE.createObjectIdentifier(EnumObjectType.TABLE, "s_products", null, null);
        // Matching the same name with type TABLE returns the synonym's target table instead.
        assertSame(cached.getParent(), MANAGER.getMatchingObjects("mssql", List.of(asTable), null).iterator().next());

        // Only names starting with ix_ are kept, which leaves out the primary key's index.
        assertEquals(Set.of("ix_products_code"), DatabaseObjectCacheTest.names(MANAGER.getAllIndexes("mssql", id("s_products"))).stream()
                .filter(name -> name.startsWith("ix_")).collect(java.util.stream.Collectors.toSet()));
        assertEquals(Set.of("fk_lines_product"), DatabaseObjectCacheTest.names(MANAGER.getForeignKeys("mssql", publicSynonym)));

        // LOOKUP_ENGINE is reached through the manager reference; synonym lookups return elements
        // whose parent is the target.
        List<ETDatabaseElement> found = MANAGER.LOOKUP_ENGINE.getSynonyms(TestDatabase.server("mssql"), "sales", "s_products", List.of("dbo"));
        assertEquals(List.of("s_products"), found.stream().map(ETDatabaseElement::getName).toList());
        assertEquals("products", found.get(0).getParent().getName());

        // A synonym whose target is gone does not stop the rest of the batch
        MANAGER.cacheObjects("mssql", List.of(id("s_gone"), id("stock")), false);
        // s_gone comes first in the batch, yet stock is still cached after it.
        assertInstanceOf(Table.class, MANAGER.getObject("mssql", id("stock")));
    }
}
