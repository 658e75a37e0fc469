/*
 * Tests the lookup engine that answers table, column, key, index, synonym and alias queries from
 * the object cache. Class setup rebuilds its own schema on "pg", registers the test class as a
 * client and caches customers and orders once; every test reads that shared cache, and the class
 * unregisters at the end. A server with no cache gives empty lists, while a null server throws
 * IllegalArgumentException.
 */
package com.lanronia.dboptimizer.core.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dboptimizer.core.TestDatabase;
import com.lanronia.dboptimizer.core.cache.impl.ETDBOLookupEngine;
import com.lanronia.objectindex.ColumnRecord;
import com.lanronia.objectindex.ObjectIdentifierRecord;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.objectengine.ETLookupEngineFactory;
import com.lanronia.talon.core.sqlassist.objectengine.ETStringMatcher;
import com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The lookup engine over the object cache of the PostgreSQL datasource "pg".
 */
class LookupEngineTest {

    private static final String SCHEMA = "optimizer_lookup";
    private static final List<String> SCHEMAS = List.of(SCHEMA);
    /**
     * The factory is given the cache's creator; the first test checks that this yields the
     * manager's shared LOOKUP_ENGINE.
     */
    private static final IETLookupEngine ENGINE = ETLookupEngineFactory.getEngine(new DatabaseObjectLookupEngineCreator());
    private static final ServerIdentifier SERVER = TestDatabase.server("pg");
    private static final ETStringMatcher MATCHER = new ETStringMatcher();

    @BeforeAll
    static void cacheSchema() throws Exception {
        TestDatabase.createSalesSchema(SCHEMA);
        DatabaseObjectCacheManager.getInstance().registerCacheClient(LookupEngineTest.class, TestDatabase.provider("pg"));
        DatabaseObjectCacheManager.getInstance().cacheObjects("pg", List.of(
                GenericFactory.eINSTANCE.createObjectIdentifier("customers", SCHEMA, "test"),
                GenericFactory.eINSTANCE.createObjectIdentifier("orders", SCHEMA, "test")), false);
    }

    @AfterAll
    static void unregister() {
        DatabaseObjectCacheManager.getInstance().unregisterCacheClient(LookupEngineTest.class);
    }

    private static ETDatabaseElement element(String name, String alias) {
        // The element wraps an identifier in this class's schema; the alias may be null.
        ETDatabaseElement element = new ETDatabaseElement(GenericFactory.eINSTANCE.createObjectIdentifier(name, SCHEMA, "test"));
        element.setAlias(alias);
        return element;
    }

    private static List<String> names(List<? extends ETDatabaseElement> elements) {
        return elements.stream().map(ETDatabaseElement::getName).collect(Collectors.toList());
    }

    private static List<String> columnNames(ObjectIdentifierRecord record) {
        return record.getColumns().stream().map(ColumnRecord::getName).collect(Collectors.toList());
    }

    @Test
    void theCreatorHandsOutTheSharedEngine() {
        assertSame(DatabaseObjectCacheManager.LOOKUP_ENGINE, ENGINE);
    }

    @Test
    void findsTables() {
        // The name lookup searches the given schema list, and the element it returns carries the
        // schema it was found in.
        List<ETDatabaseElement> byName = ENGINE.getTables(SERVER, "test", SCHEMAS, "orders", true);
        assertEquals(List.of("orders"), names(byName));
        assertEquals(SCHEMA, byName.get(0).getSchema());
        // Element lookup ignores case: "CUSTOMERS" finds customers.
        assertEquals(List.of("customers"), names(ENGINE.getTables(SERVER, new ETDatabaseElement[] {element("CUSTOMERS", null)})));
    }

    @Test
    void findsColumnsByTableOrByElement() {
        // A null column pattern returns every column in table order.
        List<ETDatabaseColumnElement> all = ENGINE.getColumns(SERVER, "test", SCHEMAS, "orders", null, MATCHER);
        assertEquals(List.of("id", "customer_id", "total", "placed"), names(all));
        // Positions count from zero, so placed, the fourth column, is 3.
        assertEquals(3, all.get(3).getPosition());
        assertEquals("orders", all.get(3).getParent().getName());
        // The pattern "TOTAL" matches total through the matcher, ignoring case.
        assertEquals(List.of("total"), names(ENGINE.getColumns(SERVER, "test", SCHEMAS, "orders", "TOTAL", MATCHER)));

        ETDatabaseElement aliased = element("customers", "c");
        List<ETDatabaseColumnElement> viaElement = ENGINE.getColumns(SERVER, new ETDatabaseElement[] {aliased}, "name", MATCHER);
        assertEquals(List.of("name"), names(viaElement));
        // Columns found through an element get that same element, alias included, as their parent.
        assertSame(aliased, viaElement.get(0).getParent());
        // The name column was declared NOT NULL.
        assertTrue(!viaElement.get(0).isNullable());
    }

    @Test
    void describesForeignKeysAndIndexes() {
        List<ObjectIdentifierRecord> foreignKeys = ENGINE.getForeignKeys(SERVER, "test", SCHEMAS, "orders", true);
        assertEquals(1, foreignKeys.size());
        assertEquals("orders_customer_fk", foreignKeys.get(0).getObjectIdentifier().getName());
        // A foreign key's record lists its referencing columns; its first use is the referenced
        // key, customers_pkey, with the referenced column id.
        assertEquals(List.of("customer_id"), columnNames(foreignKeys.get(0)));
        ObjectIdentifierRecord referenced = foreignKeys.get(0).getUses().get(0);
        assertEquals("customers_pkey", referenced.getObjectIdentifier().getName());
        assertEquals(List.of("id"), columnNames(referenced));

        Set<String> indexes = ENGINE.getIndexes(SERVER, "test", SCHEMAS, "orders").stream()
                .map(record -> record.getObjectIdentifier().getName()).collect(Collectors.toSet());
        assertEquals(Set.of("orders_pkey", "orders_placed_ix"), indexes);
        // The call goes through the implementation type ETDBOLookupEngine.
        List<ObjectIdentifierRecord> withColumns = ((ETDBOLookupEngine) ENGINE).getIndexesOnlyNamesForColumns(SERVER, "test", SCHEMAS, "orders");
        // Index columns follow the index definition (placed, total), not table order.
        assertEquals(List.of("placed", "total"), withColumns.stream()
                .filter(record -> record.getObjectIdentifier().getName().equals("orders_placed_ix")).findFirst().map(LookupEngineTest::columnNames).get());
    }

    @Test
    void synonymAndAliasLookupsKeepOnlyTheirType() {
        // orders is a table, so both lookups, which keep only their own type, come back empty.
        assertTrue(ENGINE.getSynonyms(SERVER, "test", "orders", SCHEMAS).isEmpty());
        assertTrue(ENGINE.getAliases(SERVER, "test", "orders", SCHEMAS).isEmpty());
    }

    @Test
    void aDatasourceWithoutCacheGivesNothingAndNoServerIsAnError() {
        // Nothing is registered for "down", so it has no cache.
        ServerIdentifier uncached = TestDatabase.server("down");
        assertTrue(ENGINE.getTables(uncached, "test", SCHEMAS, "orders", true).isEmpty());
        assertTrue(ENGINE.getColumns(uncached, "test", SCHEMAS, "orders", null, MATCHER).isEmpty());
        assertTrue(ENGINE.getIndexes(uncached, "test", SCHEMAS, "orders").isEmpty());
        // A null server is an argument error for both the name form and the element form.
        assertThrows(IllegalArgumentException.class, () -> ENGINE.getTables(null, "test", SCHEMAS, "orders", true));
        assertThrows(IllegalArgumentException.class, () -> ENGINE.getColumns(null, new ETDatabaseElement[0], null, MATCHER));
    }
}
