/*
 * Exercises the shared DatabaseObjectCacheManager on "pg": client registration and cache lifetime,
 * caching of each object type, refresh, reads by identifier and by pattern, key and index listing,
 * and DDL extraction. The schema is rebuilt once per class. Each test registers its instance as a
 * client before it runs and unregisters it afterwards, so, with no other client on "pg", each test
 * starts from an empty cache. Identifiers are built fresh for every lookup, so the cache has to
 * match them by value, not by instance.
 */
package com.lanronia.dboptimizer.core.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.MaterializedView;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.ObjectRoot;
import com.lanronia.dbobject.generic.Table;
import com.lanronia.dbobject.generic.View;
import com.lanronia.dboptimizer.core.TestDatabase;
import com.lanronia.dboptimizer.core.connection.IConnectionPool;
import com.lanronia.dboptimizer.core.connection.IConnectionPoolProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The object cache on the PostgreSQL datasource "pg", over tables the tests create.
 */
class DatabaseObjectCacheTest {

    /**
     * This schema is kept apart from LookupEngineTest's, so neither class's DROP SCHEMA CASCADE
     * removes the other's objects.
     */
    private static final String SCHEMA = "optimizer_cache";
    /**
     * getInstance returns the one shared manager, so state persists across test instances.
     */
    private final DatabaseObjectCacheManager manager = DatabaseObjectCacheManager.getInstance();

    @BeforeAll
    static void createSchema() throws Exception {
        TestDatabase.createSalesSchema(SCHEMA);
    }

    @BeforeEach
    void register() throws Exception {
        // JUnit creates a new instance for each test method by default, so each test registers
        // under its own key.
        manager.registerCacheClient(this, TestDatabase.provider("pg"));
    }

    @AfterEach
    void unregister() {
        manager.unregisterCacheClient(this);
    }

    static ObjectIdentifier id(String name) {
        return GenericFactory.eINSTANCE.createObjectIdentifier(name, SCHEMA, "test");
    }

    /**
     * A TreeSet lets results be compared with Set.of regardless of the order the cache returns
     * them in.
     */
    static Set<String> names(Collection<ObjectRoot> roots) {
        Set<String> names = new TreeSet<String>();
        for (ObjectRoot root : roots) {
            names.add(root.getObjectIdentifier().getName());
        }
        return names;
    }

    @Test
    void clientsShareOneCacheThatGoesWithTheLastClient() throws Exception {
        Object other = new Object();
        // A second client on the same datasource shares the one cache rather than getting its own.
        manager.registerCacheClient(other, TestDatabase.provider("pg"));
        manager.cacheObject("pg", id("customers"));
        // Removing one of two clients keeps the cache, and its entries, alive.
        manager.unregisterCacheClient(this);
        assertTrue(manager.isServerRegistered("pg"));
        assertNotNull(manager.getObject("pg", id("customers")));

        manager.unregisterCacheClient(other);
        assertTrue(!manager.isServerRegistered("pg"));
        // Once the last client is gone, getObject throws instead of returning null.
        DatabaseObjectCacheException e = assertThrows(DatabaseObjectCacheException.class, () -> manager.getObject("pg", id("customers")));
        assertEquals("Cache doesn't exist for PostgreSQL test", e.getMessage());

        manager.registerCacheClient(this, TestDatabase.provider("pg"));
        // Registering again builds a new, empty cache, so the earlier customers entry is gone.
        assertNull(manager.getObject("pg", id("customers")));
    }

    @Test
    void registrationNeedsAClientAndADatasource() {
        // A null client key is rejected.
        assertThrows(DatabaseObjectCacheException.class, () -> manager.registerCacheClient(null, TestDatabase.provider("pg")));
        IConnectionPoolProvider noDatasource = new IConnectionPoolProvider() {
            public IConnectionPool getConnectionPool() {
                return null;
            }

            public IETDatasource getDatasource() {
                return null;
            }
        };
        // A provider with no datasource is rejected as well.
        assertThrows(DatabaseObjectCacheException.class, () -> manager.registerCacheClient(this, noDatasource));
    }

    @Test
    void cachesEachKindOfObjectFromTheServer() throws Exception {
        List<ObjectIdentifier> ids = List.of(id("orders"), id("big_orders"), id("order_totals"), id("order_count"), id("no_such"));
        // cacheObjects sets the type on the very identifiers passed in; the missing name is marked
        // UNKNOWN rather than skipped. The false means objects already cached are not read again.
        manager.cacheObjects("pg", ids, false);
        assertEquals(List.of(EnumObjectType.TABLE, EnumObjectType.VIEW, EnumObjectType.MATERIALIZEDVIEW, EnumObjectType.FUNCTION,
                EnumObjectType.UNKNOWN), ids.stream().map(ObjectIdentifier::getType_).toList());

        Table orders = assertInstanceOf(Table.class, manager.getObject("pg", id("orders")));
        // Columns come back in table-definition order.
        assertEquals(List.of("id", "customer_id", "total", "placed"), orders.getColumns().stream().map(c -> c.getName()).toList());
        // The type name carries no precision: NUMERIC(10, 2) reads back as "numeric".
        assertEquals("numeric", orders.getColumns().get(2).getDatatype().getName());
        assertInstanceOf(View.class, manager.getObject("pg", id("big_orders")));
        assertInstanceOf(MaterializedView.class, manager.getObject("pg", id("order_totals")));
        assertNotNull(manager.getObject("pg", id("order_count")));
        // An object typed UNKNOWN is not returned by getObject.
        assertNull(manager.getObject("pg", id("no_such")));
    }

    @Test
    void dbLinkObjectsAreCachedWithoutTheServer() throws Exception {
        // With the schema "@hq", the object is stored from the identifier alone; a fresh, equal
        // identifier later finds the entry holding the original instance.
        ObjectIdentifier remote = GenericFactory.eINSTANCE.createObjectIdentifier("emp", "@hq", "test");
        manager.cacheObject("pg", remote);
        assertSame(remote, manager.getObject("pg", GenericFactory.eINSTANCE.createObjectIdentifier("emp", "@hq", "test"))
                .getObjectIdentifier());
    }

    @Test
    void anUnreachableServerCachesNothing() throws Exception {
        // The same client key also registers the unreachable datasource "down".
        manager.registerCacheClient(this, TestDatabase.provider("down"));
        ObjectIdentifier orders = id("orders");
        manager.cacheObject("down", orders);
        assertNull(manager.getObject("down", orders));
        // On failure the type stays null rather than UNKNOWN, which separates an unreachable
        // server from a missing object.
        assertNull(orders.getType_());
    }

    @Test
    void refreshReadsTheObjectAgain() throws Exception {
        // Dropping first lets reruns start from a one-column table.
        TestDatabase.execute("pg", "DROP TABLE IF EXISTS " + SCHEMA + ".refreshed", "CREATE TABLE " + SCHEMA + ".refreshed (a INT)");
        manager.cacheObject("pg", id("refreshed"));
        TestDatabase.execute("pg", "ALTER TABLE " + SCHEMA + ".refreshed ADD COLUMN b INT");
        manager.cacheObjects("pg", List.of(id("refreshed")), false);
        // With refresh false, the cached one-column version is kept even though the table now has
        // two columns.
        assertEquals(1, ((Table) manager.getObject("pg", id("refreshed"))).getColumns().size());
        manager.cacheObjects("pg", List.of(id("refreshed")), true);
        // Refresh true reads the table again and picks up column b.
        assertEquals(2, ((Table) manager.getObject("pg", id("refreshed"))).getColumns().size());
    }

    @Test
    void readsBackByProbingTypesAndByMatching() throws Exception {
        manager.cacheObjects("pg", List.of(id("orders"), id("big_orders")), false);
        ObjectIdentifier untyped = id("big_orders");
        // getObjects probes types for the untyped identifier, sets the type it finds on that same
        // identifier, and leaves out the missing name, so one object is returned.
        assertEquals(1, manager.getObjects("pg", List.of(untyped, id("missing"))).size());
        assertEquals(EnumObjectType.VIEW, untyped.getType_());

        // With no schema or catalog and an upper-case name, the object is matched
        // case-insensitively in any schema.
        ObjectIdentifier anySchema = GenericFactory.eINSTANCE.createObjectIdentifier("ORDERS", null, null);
        assertEquals(Set.of("orders"), names(manager.getMatchingObjects("pg", List.of(anySchema), null)));
        ObjectIdentifier otherSchema = GenericFactory.eINSTANCE.createObjectIdentifier("orders", "other", "test");
        // An explicit schema with no cached objects matches nothing when no schema list is given.
        assertTrue(manager.getMatchingObjects("pg", List.of(otherSchema), null).isEmpty());
        // With a schema list, the object is found in a listed schema even though the identifier
        // names another one.
        assertEquals(Set.of("orders"), names(manager.getMatchingObjects("pg", List.of(otherSchema), List.of("public", SCHEMA))));
    }

    @Test
    void listsKeysAndIndexesOfTables() throws Exception {
        manager.cacheObjects("pg", List.of(id("customers"), id("orders"), id("big_orders")), false);
        // Primary key and unique constraints show up as indexes under their constraint names;
        // customers_pkey is PostgreSQL's default name for the unnamed primary key.
        assertEquals(Set.of("customers_pkey", "customers_email_key"), names(manager.getAllIndexes("pg", id("customers"))));
        assertEquals(Set.of("orders_pkey", "orders_placed_ix"), names(manager.getAllIndexes("pg", id("orders"))));
        assertEquals(Set.of("orders_customer_fk"), names(manager.getForeignKeys("pg", id("orders"))));
        // Views and unknown objects give empty collections, not null or an exception.
        assertTrue(manager.getAllIndexes("pg", id("big_orders")).isEmpty());
        assertTrue(manager.getForeignKeys("pg", id("big_orders")).isEmpty());
        assertTrue(manager.getAllIndexes("pg", id("no_such")).isEmpty());
        assertTrue(manager.getForeignKeys("pg", id("no_such")).isEmpty());
    }

    @Test
    void extractsAndRemembersDdl() throws Exception {
        TestDatabase.execute("pg", "DROP TABLE IF EXISTS " + SCHEMA + ".ddl_demo",
                "CREATE TABLE " + SCHEMA + ".ddl_demo (id INT PRIMARY KEY, code VARCHAR(10) NOT NULL)",
                "CREATE INDEX ddl_demo_code_ix ON " + SCHEMA + ".ddl_demo (code)");
        ObjectIdentifier demo = id("ddl_demo");
        manager.cacheObject("pg", demo);
        String ddl = manager.getDDL("pg", demo, false);
        // The exact text shows INT as int4, NOT NULL on the key column, the unnamed key under its
        // default name, and each index as its own statement after the table, with every line
        // ending in a newline.
        assertEquals("CREATE TABLE optimizer_cache.ddl_demo (\n    id int4 NOT NULL,\n    code varchar(10) NOT NULL,\n"
                + "    CONSTRAINT ddl_demo_pkey PRIMARY KEY (id)\n)\nCREATE INDEX ddl_demo_code_ix ON optimizer_cache.ddl_demo (code)\n", ddl);

        TestDatabase.execute("pg", "DROP INDEX " + SCHEMA + ".ddl_demo_code_ix");
        manager.cacheObjects("pg", List.of(demo), true);
        // After a refresh, getDDL with false still returns the remembered text that includes the
        // dropped index.
        assertEquals(ddl, manager.getDDL("pg", demo, false));
        // With true, the DDL is extracted again and no longer contains the index.
        assertTrue(!manager.getDDL("pg", demo, true).contains("CREATE INDEX"));

        ObjectIdentifier view = id("big_orders");
        manager.cacheObject("pg", view);
        // Only the prefix is checked, since the view body comes back as the server formats it.
        assertTrue(manager.getDDL("pg", view, false).startsWith("CREATE VIEW optimizer_cache.big_orders AS SELECT"));
        ObjectIdentifier materialized = id("order_totals");
        manager.cacheObject("pg", materialized);
        assertTrue(manager.getDDL("pg", materialized, false).startsWith("CREATE MATERIALIZED VIEW optimizer_cache.order_totals AS SELECT"));
    }
}
