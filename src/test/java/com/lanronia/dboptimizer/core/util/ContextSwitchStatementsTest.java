/*
 * Checks the statements OptimizerUtils adds to a statement list, per EnumServerType, to switch
 * database and schema before work and to restore them afterwards, and how those statements are
 * removed again. Setup edits the given list in place and returns it, so a second call on the same
 * list replaces the earlier switch instead of adding another. The last test runs the PostgreSQL
 * setup on a live connection from the "pg" pool.
 */
package com.lanronia.dboptimizer.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanronia.dboptimizer.core.connection.ConnectionPool;
import com.lanronia.dbconnection.EnumServerType;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class ContextSwitchStatementsTest {

    /**
     * List.of is immutable, so the helper copies into an ArrayList that the methods under test can
     * modify in place.
     */
    private static List<String> list(String... statements) {
        return new ArrayList<String>(List.of(statements));
    }

    @Test
    void supportsTheFivePlatforms() {
        assertEquals(EnumSet.allOf(EnumServerType.class), OptimizerUtils.getSupportedPlatforms());
    }

    @Test
    void setupReplacesAnEarlierSwitch() {
        // Oracle puts a single ALTER SESSION ahead of the statements. The second call with SCOTT
        // leaves one switch, not two, and the database argument is null here.
        List<String> oracle = OptimizerUtils.processSetupStatements(EnumServerType.ORACLE, list("SELECT 1 FROM dual"), null, "HR");
        OptimizerUtils.processSetupStatements(EnumServerType.ORACLE, oracle, null, "SCOTT");
        assertEquals(list("ALTER SESSION SET CURRENT_SCHEMA = SCOTT", "SELECT 1 FROM dual"), oracle);

        // SQL Server emits USE for the database before EXECUTE AS USER with the fourth argument
        // quoted. Changing sales to hr replaces the USE line, and a null database emits no USE at
        // all.
        List<String> sqlServer = OptimizerUtils.processSetupStatements(EnumServerType.SQLSERVER, list(), "sales", "dbo");
        assertEquals(list("USE sales", "EXECUTE AS USER = 'dbo'"), sqlServer);
        OptimizerUtils.processSetupStatements(EnumServerType.SQLSERVER, sqlServer, "hr", "dbo");
        assertEquals(list("USE hr", "EXECUTE AS USER = 'dbo'"), sqlServer);
        assertEquals(list("EXECUTE AS USER = 'guest'"),
                OptimizerUtils.processSetupStatements(EnumServerType.SQLSERVER, list(), null, "guest"));

        // Sybase wraps the switch in quoted_identifier off and on at the very start and end of the
        // list, so existing statements sit inside: off, setuser, select 1, on.
        List<String> sybase = OptimizerUtils.processSetupStatements(EnumServerType.SYBASE, list(), "sales", "dbo");
        assertEquals(list("set quoted_identifier off", "USE sales", "setuser 'dbo'", "set quoted_identifier on"), sybase);
        assertEquals(list("set quoted_identifier off", "setuser 'dbo'", "select 1", "set quoted_identifier on"),
                OptimizerUtils.processSetupStatements(EnumServerType.SYBASE, list("select 1"), null, "dbo"));
        // DB2 ignores the database argument and emits only the quoted SET SCHEMA.
        assertEquals(list("SET SCHEMA 'ADMIN'"), OptimizerUtils.processSetupStatements(EnumServerType.DB2, list(), "ignored", "ADMIN"));
    }

    @Test
    void cleanupRestoresTheOriginalContext() {
        // The prior content ("stale") does not survive. SQL Server reverts the impersonation first
        // and then switches back to master, and an empty database gives REVERT alone.
        assertEquals(list("REVERT", "USE master"),
                OptimizerUtils.processCleanupStatements(EnumServerType.SQLSERVER, list("stale"), "master", "dbo"));
        assertEquals(list("REVERT"), OptimizerUtils.processCleanupStatements(EnumServerType.SQLSERVER, list(), "", "dbo"));
        // Sybase restores the database first and then ends setuser with no name, without the
        // quoted_identifier wrapper that setup adds.
        assertEquals(list("USE master", "setuser"), OptimizerUtils.processCleanupStatements(EnumServerType.SYBASE, list(), "master", null));
        assertEquals(list("setuser"), OptimizerUtils.processCleanupStatements(EnumServerType.SYBASE, list(), null, null));
        // For PostgreSQL the earlier SET SCHEMA is replaced by the restoring one while COMMIT is
        // kept after it.
        assertEquals(list("SET SCHEMA 'public'", "COMMIT"),
                OptimizerUtils.processCleanupStatements(EnumServerType.POSTGRESQL, list("SET SCHEMA 'other'", "COMMIT"), null, "public"));
    }

    @Test
    void removesOnlyContextChanges() {
        List<String> sqlServer = list("USE sales", "EXECUTE AS USER = 'dbo'", "SELECT 1");
        OptimizerUtils.removeContextChangeStatements(sqlServer, EnumServerType.SQLSERVER);
        assertEquals(list("SELECT 1"), sqlServer);

        // The list ends empty, so the quoted_identifier lines added by setup also count as context
        // changes.
        List<String> sybase = OptimizerUtils.processSetupStatements(EnumServerType.SYBASE, list(), "sales", "dbo");
        OptimizerUtils.removeContextChangeStatements(sybase, EnumServerType.SYBASE);
        assertTrue(sybase.isEmpty());

        // USE x goes too, so removal on Oracle is not limited to its own ALTER SESSION form.
        List<String> oracle = list("ALTER SESSION SET CURRENT_SCHEMA = HR", "USE x", "SELECT 1 FROM dual");
        OptimizerUtils.removeContextChangeStatements(oracle, EnumServerType.ORACLE);
        assertEquals(list("SELECT 1 FROM dual"), oracle);
    }

    @Test
    void postgresqlSetupSwitchesTheSchema() throws Exception {
        ConnectionPool pool = new ConnectionPool("pg");
        Connection connection = pool.checkoutConnection();
        try (Statement statement = connection.createStatement()) {
            // The schema must exist before the switch so current_schema() can report it; IF NOT
            // EXISTS lets the test run again on the same database.
            statement.execute("CREATE SCHEMA IF NOT EXISTS optimizer_switch");
            for (String setup : OptimizerUtils.processSetupStatements(EnumServerType.POSTGRESQL, list(), null, "optimizer_switch")) {
                statement.execute(setup);
            }
            try (ResultSet rs = statement.executeQuery("SELECT current_schema()")) {
                rs.next();
                assertEquals("optimizer_switch", rs.getString(1));
            }
        } finally {
            connection.close();
        }
    }
}
