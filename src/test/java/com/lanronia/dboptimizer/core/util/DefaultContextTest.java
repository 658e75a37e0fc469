/*
 * Checks OptimizerUtils' default schema and catalog lookups against a reachable datasource and
 * against ones that cannot be reached. For "pg" the expected schema is read from the session
 * itself, so the test follows the server's search path. "down" and an unknown id both give null
 * rather than an exception.
 */
package com.lanronia.dboptimizer.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lanronia.dboptimizer.core.TestDatabase;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * Default schema and catalog of the PostgreSQL datasource "pg", and of one that can't be reached.
 */
class DefaultContextTest {

    @Test
    void postgresqlDefaultsComeFromTheSession() throws Exception {
        String firstOnPath;
        try (Statement statement = TestDatabase.server("pg").getConnection().createStatement();
                ResultSet rs = statement.executeQuery("SELECT (current_schemas(false))[1]")) {
            rs.next();
            firstOnPath = rs.getString(1);
        }
        assertEquals(firstOnPath, OptimizerUtils.getDefaultSchema("test", "pg"));
        // The catalog is the database the datasource connects to, here "test".
        assertEquals("test", OptimizerUtils.getDefaultCatalog("pg"));
    }

    @Test
    void aDisconnectedDatasourceHasNoDefaults() {
        assertNull(OptimizerUtils.getDefaultSchema("test", "down"));
        assertNull(OptimizerUtils.getDefaultCatalog("down"));
        assertNull(OptimizerUtils.getDefaultSchema("test", "no-such-datasource"));
    }
}
