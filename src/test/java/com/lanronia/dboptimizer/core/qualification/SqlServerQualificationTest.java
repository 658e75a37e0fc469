/*
 * Seeds the catalogue tables of the "mssql", "mssql2000" and "sybase" datasources with logins,
 * users and objects once for the whole class. It then checks that CompletionFacility.complete
 * rewrites statements with database and schema qualifiers, and that getDefaultSchema resolves a
 * login to a schema. On "mssql" the login's database principal supplies the schema; on SQL Server
 * 2000 and Sybase it is the schema named after the user. Because all tests share the seeded data,
 * rows added inside a test, such as guest, are deleted again in finally blocks.
 */
package com.lanronia.dboptimizer.core.qualification;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.lanronia.dboptimizer.core.TestDatabase;
import com.lanronia.dboptimizer.core.util.OptimizerUtils;

import java.sql.Connection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Qualification and default schemas on the SQL Server, SQL Server 2000 and Sybase stand-ins.
 * Logins: ann (default schema app, or her own schema where the login is the schema), bob
 * (sysadmin, a sid that is no text), carl (no user), o'hara (default schema oh), sa (the
 * stand-ins' own login); on Sybase dan is aliased to ann.
 */
class SqlServerQualificationTest {

    /**
     * Wraps a text in a cast to VARBINARY so the sid columns get binary values; a login and its
     * database principal use the same text, for example S2 for ann in both tables.
     */
    private static final String SID = "CAST('%s' AS VARBINARY)";
    /**
     * A hex binary literal rather than a cast text; it appears for bob in both the server and the
     * database principals so the two rows carry the same sid.
     */
    private static final String BOB_SID = "X'ADE5796E034CB5458FE2C5945C578AED'";

    @BeforeAll
    static void createData() throws Exception {
        // Principal 1 is the sysadmin role (type R) and the others are logins (type S); 'o''hara'
        // doubles the quote so the stored name is o'hara. The same string seeds the SQL Server
        // 2000 datasource below.
        String logins = "INSERT INTO sys.server_principals VALUES (1, 'sysadmin', NULL, 'R'), (2, 'ann', " + String.format(SID, "S2")
                + ", 'S'), (3, 'bob', " + BOB_SID + ", 'S'), (4, 'carl', " + String.format(SID, "S4") + ", 'S'), (7, 'o''hara', "
                + String.format(SID, "S7") + ", 'S'), (8, 'sa', " + String.format(SID, "S8") + ", 'S')";
        // orders exists in both dbo and app but customers only in dbo, so ann, whose default
        // schema is app, gets app.orders and dbo.customers. The membership row (1, 3) makes bob a
        // member of sysadmin. carl has a login but no database principal.
        TestDatabase.execute("mssql", "CREATE SCHEMA app", "CREATE TABLE dbo.customers (id INT PRIMARY KEY, name VARCHAR(40))",
                "CREATE TABLE dbo.orders (id INT PRIMARY KEY, customer_id INT, total INT)",
                "CREATE TABLE app.orders (id INT PRIMARY KEY, customer_id INT, total INT)",
                "CREATE ALIAS dbo.fn_recent FOR 'java.lang.Math.abs(int)'", logins, "INSERT INTO sys.server_role_members VALUES (1, 3)",
                "INSERT INTO sys.database_principals VALUES (5, 'ann', " + String.format(SID, "S2") + ", 'app'), (6, 'bob', "
                        + BOB_SID + ", NULL), (9, 'o''hara', " + String.format(SID, "S7") + ", 'oh'), (10, 'sa', "
                        + String.format(SID, "S8") + ", 'admin')");
        // On SQL Server 2000 ann's principal has no default schema, and orders lives only in the
        // schema named ann.
        TestDatabase.execute("mssql2000", "CREATE SCHEMA ann", "CREATE TABLE dbo.customers (id INT PRIMARY KEY)",
                "CREATE TABLE ann.orders (id INT PRIMARY KEY)", logins,
                "INSERT INTO sys.database_principals VALUES (5, 'ann', " + String.format(SID, "S2") + ", NULL)");
        // In Sybase, the sysusers row names ann, and the sysalternates row (12, 10) links login 12
        // (dan) to login 10 (ann). eve (11) has a login but no user.
        TestDatabase.execute("sybase", "CREATE SCHEMA ann", "CREATE TABLE dbo.customers (id INT PRIMARY KEY)",
                "CREATE TABLE ann.orders (id INT PRIMARY KEY, total INT)", "INSERT INTO dbo.syslogins VALUES (1, 'sa'), (10, 'ann'), (11, 'eve'), (12, 'dan')",
                "INSERT INTO dbo.sysusers VALUES (10, 3, 'ann')", "INSERT INTO dbo.sysalternates VALUES (12, 10)");
    }

    @Test
    void qualifiesTablesFunctionsAndColumnsOnSqlServer() {
        // Covers aliases and joins, a CTE with a derived table, a syntax error, an explicit
        // database with an empty schema, and one function used both as a scalar call and as a
        // table source.
        String[] done = CompletionFacility.complete("mssql", "ann", "sales",
                "SELECT o.total, customers.name FROM orders o JOIN customers ON o.customer_id = customers.id",
                "WITH recent AS (SELECT * FROM orders) SELECT d.total FROM recent, (SELECT total FROM missing) d",
                "SELEC broken", "SELECT * FROM hr..customers", "SELECT dbo.fn_recent(total) FROM fn_recent(1), dbo.orders");
        // orders gets app and customers gets dbo. The CTE name recent and the alias d stay
        // unqualified, while missing, found in no schema, becomes sales..missing with an empty
        // schema. The unparseable statement yields null, and hr..customers gets dbo filled in
        // between.
        assertArrayEquals(new String[] {
            "SELECT o.total, sales.dbo.customers.name FROM sales.app.orders o JOIN sales.dbo.customers ON o.customer_id = sales.dbo.customers.id",
            "WITH recent AS (SELECT * FROM sales.app.orders) SELECT d.total FROM recent, (SELECT total FROM sales..missing) d",
            null, "SELECT * FROM hr.dbo.customers", "SELECT sales.dbo.fn_recent(total) FROM sales.dbo.fn_recent(1), sales.dbo.orders"}, done);
        // bob's principal has no default schema, yet as a sysadmin he resolves to dbo, so orders
        // goes to dbo, including the column reference orders.id.
        assertArrayEquals(new String[] {"UPDATE sales.dbo.orders SET total = 0 WHERE sales.dbo.orders.id = 1"},
                CompletionFacility.complete("mssql", "bob", "sales", "UPDATE orders SET total = 0 WHERE orders.id = 1"));
        // A database name already in brackets is used as given, not bracketed twice.
        assertArrayEquals(new String[] {"SELECT * FROM [sales].dbo.customers"},
                CompletionFacility.complete("mssql", "ann", "[sales]", "SELECT * FROM customers"));
        // A database name containing a space is bracketed in the output.
        assertArrayEquals(new String[] {"SELECT * FROM [my db].app.orders"},
                CompletionFacility.complete("mssql", "ann", "my db", "SELECT * FROM orders"));
    }

    @Test
    void theLoginIsTheSchemaOnSqlServer2000AndSybase() {
        // On SQL Server 2000 ann's login name is her schema, so orders, present only in ann, goes
        // there and customers falls back to dbo.
        assertArrayEquals(new String[] {"SELECT * FROM sales.ann.orders, sales.dbo.customers"},
                CompletionFacility.complete("mssql2000", "ann", "sales", "SELECT * FROM orders, customers"));
        // On Sybase the already qualified dbo.fn_recent call is left as it is, while the column
        // orders.total and the tables are fully qualified. On "mssql" a qualified function also
        // gets the database prefix.
        assertArrayEquals(new String[] {"SELECT dbo.fn_recent(sales.ann.orders.total) FROM sales.ann.orders, sales.dbo.customers"},
                CompletionFacility.complete("sybase", "ann", "sales", "SELECT dbo.fn_recent(orders.total) FROM orders, customers"));
    }

    @Test
    void leavesStatementsAloneWithoutDatabaseUserOrServer() {
        // Each case returns the very array passed in, not a copy: an empty database name, a null
        // user, an unknown datasource id, the PostgreSQL datasource, and the datasources mssqldown
        // and nopool.
        String[] statements = {"SELECT * FROM orders"};
        assertSame(statements, CompletionFacility.complete("mssql", "ann", "", statements));
        assertSame(statements, CompletionFacility.complete("mssql", null, "sales", statements));
        assertSame(statements, CompletionFacility.complete("no-such-datasource", "ann", "sales", statements));
        assertSame(statements, CompletionFacility.complete("pg", "ann", "sales", statements));
        assertSame(statements, CompletionFacility.complete("mssqldown", "ann", "sales", statements));
        assertSame(statements, CompletionFacility.complete("nopool", "ann", "sales", statements));
    }

    @Test
    void defaultSchemasOnSqlServer() throws Exception {
        Connection connection = TestDatabase.server("mssql").getConnection();
        CompletionStrategy strategy = CompletionStrategy.getCompletionStrategy("mssql");
        assertEquals("app", strategy.getDefaultSchema("sales", "ann", connection));
        assertEquals("oh", strategy.getDefaultSchema("sales", "o'hara", connection));
        // bob's principal has a NULL default schema; the result is still dbo through his sysadmin
        // membership.
        assertEquals("dbo", strategy.getDefaultSchema("sales", "bob", connection));
        // carl has no database principal, so there is no schema until a guest principal exists.
        assertNull(strategy.getDefaultSchema("sales", "carl", connection));
        // With a guest principal present carl falls back to guest's default schema; the row is
        // deleted in finally so later tests still see null for carl.
        TestDatabase.execute("mssql", "INSERT INTO sys.database_principals VALUES (11, 'guest', NULL, 'guest')");
        try {
            assertEquals("guest", strategy.getDefaultSchema("sales", "carl", connection));
        } finally {
            TestDatabase.execute("mssql", "DELETE FROM sys.database_principals WHERE name = 'guest'");
        }
        // This overload takes no user. admin is the default schema seeded only for sa, so the
        // lookup resolves the login the datasource connects with.
        assertEquals("admin", OptimizerUtils.getDefaultSchema("sales", "mssql"));
        assertEquals("ann", CompletionStrategy.getCompletionStrategy("mssql2000").getDefaultSchema("sales", "ann",
                TestDatabase.server("mssql2000").getConnection()));
    }

    @Test
    void defaultSchemasOnSybase() throws Exception {
        Connection connection = TestDatabase.server("sybase").getConnection();
        // ann has her own user. dan reaches ann's schema through the sysalternates alias, and eve,
        // with no user, gets null.
        assertEquals("ann", CompletionStrategy.SYBASE_STRATEGY.getDefaultSchema("sales", "ann", connection));
        assertEquals("ann", CompletionStrategy.SYBASE_STRATEGY.getDefaultSchema("sales", "dan", connection));
        assertNull(CompletionStrategy.SYBASE_STRATEGY.getDefaultSchema("sales", "eve", connection));
        // A guest user with a NULL login id gives eve the schema guest.
        TestDatabase.execute("sybase", "INSERT INTO dbo.sysusers VALUES (NULL, 2, 'guest')");
        assertEquals("guest", CompletionStrategy.SYBASE_STRATEGY.getDefaultSchema("sales", "eve", connection));
        // Once sysloginroles holds the row (1, 0), both eve and the datasource's own default
        // resolve to dbo. That row and the guest user are deleted in finally.
        TestDatabase.execute("sybase", "INSERT INTO dbo.sysloginroles VALUES (1, 0)");
        try {
            assertEquals("dbo", CompletionStrategy.SYBASE_STRATEGY.getDefaultSchema("sales", "eve", connection));
            assertEquals("dbo", OptimizerUtils.getDefaultSchema("sales", "sybase"));
        } finally {
            TestDatabase.execute("sybase", "DELETE FROM dbo.sysloginroles", "DELETE FROM dbo.sysusers WHERE name = 'guest'");
        }
    }
}
