/*
 * Test helper that resolves a datasource id through the configuration manager to its
 * ServerIdentifier, runs batches of statements on that server's connection, rebuilds the shared
 * sales schema on "pg", and makes connection-pool providers. The cache tests build their schema
 * with it before registering a provider, so the cache reads objects that already exist.
 */
package com.lanronia.dboptimizer.core;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dboptimizer.core.connection.ConnectionPool;
import com.lanronia.dboptimizer.core.connection.IConnectionPool;
import com.lanronia.dboptimizer.core.connection.IConnectionPoolProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Test helper: runs set-up statements on a datasource of the test settings and hands out pool
 * providers as the host's plug-ins do.
 */
public final class TestDatabase {

    private TestDatabase() {
    }

    public static ServerIdentifier server(String datasourceId) {
        // Assumes the datasource's data is a ServerIdentifier; any other type fails with
        // ClassCastException.
        return (ServerIdentifier) ETConfigurationManager.getDatasourcebyID(datasourceId).getData();
    }

    public static void execute(String datasourceId, String... statements) throws SQLException {
        // One statement runs every string in order; the first one that fails throws SQLException
        // and the rest are skipped. Only the statement is closed, not the connection.
        try (Statement statement = server(datasourceId).getConnection().createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }

    /**
     * Creates a schema on the PostgreSQL datasource "pg" with customers, their orders (foreign
     * key, index), a view, a materialized view and a function.
     */
    public static void createSalesSchema(String schema) throws SQLException {
        // Dropping with CASCADE first lets each run rebuild the schema from scratch; customers
        // precedes orders for the foreign key. The function body is a quoted SQL string in which
        // $1 is its INT argument.
        execute("pg", "DROP SCHEMA IF EXISTS " + schema + " CASCADE", "CREATE SCHEMA " + schema,
                "CREATE TABLE " + schema + ".customers (id INT PRIMARY KEY, email VARCHAR(80) CONSTRAINT customers_email_key UNIQUE,"
                        + " name VARCHAR(40) NOT NULL)",
                "CREATE TABLE " + schema + ".orders (id INT CONSTRAINT orders_pkey PRIMARY KEY, customer_id INT CONSTRAINT orders_customer_fk"
                        + " REFERENCES " + schema + ".customers (id), total NUMERIC(10, 2), placed DATE)",
                "CREATE INDEX orders_placed_ix ON " + schema + ".orders (placed, total)",
                "CREATE VIEW " + schema + ".big_orders AS SELECT id, total FROM " + schema + ".orders WHERE total > 100",
                "CREATE MATERIALIZED VIEW " + schema + ".order_totals AS SELECT customer_id, sum(total) AS total FROM " + schema
                        + ".orders GROUP BY customer_id",
                "CREATE FUNCTION " + schema + ".order_count(INT) RETURNS BIGINT AS 'SELECT count(*) FROM " + schema
                        + ".orders WHERE customer_id = $1' LANGUAGE SQL");
    }

    /**
     * The datasource is resolved once, when the provider is made; the pool is not created until it
     * is first asked for.
     */
    public static IConnectionPoolProvider provider(String datasourceId) {
        IETDatasource datasource = ETConfigurationManager.getDatasourcebyID(datasourceId);
        return new IConnectionPoolProvider() {
            private IConnectionPool pool;

            @Override
            public IConnectionPool getConnectionPool() {
                try {
                    // The pool is created on the first getConnectionPool call and reused after
                    // that, so making a provider opens nothing.
                    if (pool == null) {
                        pool = new ConnectionPool(datasourceId);
                    }
                    return pool;
                } catch (Exception e) {
                    // Any exception from building the pool is rethrown unchecked, with the
                    // original as its cause.
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public IETDatasource getDatasource() {
                return datasource;
            }
        };
    }
}
