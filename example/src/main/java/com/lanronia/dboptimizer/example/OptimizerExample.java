/*
 * Walks the core plug-in through its main services in order: it starts the activator, creates two
 * tables, an index and a login directly on the "sales" connection, and registers a pool provider
 * with the shared object cache. It then caches the orders table and prints its columns, indexes,
 * foreign keys and DDL, and unregisters. Last, it qualifies two statements, runs a tune command on
 * the first, and stops the plug-in. The cache calls only work between registerCacheClient and
 * unregisterCacheClient for the same client key.
 */
package com.lanronia.dboptimizer.example;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.Column;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.ObjectRoot;
import com.lanronia.dbobject.generic.Table;
import com.lanronia.dboptimizer.core.OptimizerCorePlugin;
import com.lanronia.dboptimizer.core.cache.DatabaseObjectCacheManager;
import com.lanronia.dboptimizer.core.connection.ConnectionPool;
import com.lanronia.dboptimizer.core.connection.IConnectionPool;
import com.lanronia.dboptimizer.core.connection.IConnectionPoolProvider;
import com.lanronia.dboptimizer.core.qualification.CompletionFacility;
import com.lanronia.dboptimizer.core.tunermanager.TuneSQLCommand;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.sql.Statement;

/**
 * Does the host's part for the plug-in: starts it, fills the SQL Server stand-in of the
 * datasource "sales" (datasources.properties), then caches a table, qualifies statements and
 * hands one to the tuner.
 */
public final class OptimizerExample {

    private OptimizerExample() {
    }

    public static void main(String[] args) throws Exception {
        OptimizerCorePlugin plugin = new OptimizerCorePlugin();
        // No OSGi framework is running here, so the context is null; start ignores it and only
        // sets the static instance that getDefault returns.
        plugin.start(null);

        IETDatasource datasource = ETConfigurationManager.getDatasourcebyID("sales");
        // The datasource's data is cast to ServerIdentifier to get a JDBC connection; the try
        // block closes the statement but not the connection.
        try (Statement statement = ((ServerIdentifier) datasource.getData()).getConnection().createStatement()) {
            statement.execute("CREATE TABLE dbo.customers (id INT PRIMARY KEY, name VARCHAR(40) NOT NULL)");
            // customers must exist before orders, because the foreign key fk_orders_customer
            // references it.
            statement.execute("CREATE TABLE dbo.orders (id INT CONSTRAINT pk_orders PRIMARY KEY, customer_id INT CONSTRAINT fk_orders_customer"
                    + " REFERENCES dbo.customers (id), total DECIMAL(10, 2))");
            statement.execute("CREATE INDEX ix_orders_total ON dbo.orders (total)");
            // The rows go straight into the catalog tables, so the same login exists at server and
            // database level; that login name is later passed to CompletionFacility and
            // TuneSQLCommand.
            statement.execute("INSERT INTO sys.server_principals VALUES (1, 'ann', CAST('S1' AS VARBINARY), 'S')");
            statement.execute("INSERT INTO sys.database_principals VALUES (1, 'ann', CAST('S1' AS VARBINARY), 'dbo')");
        }

        // The pool is built eagerly as a field initializer, so a failure to create it surfaces
        // when the provider is constructed.
        IConnectionPoolProvider provider = new IConnectionPoolProvider() {
            private final IConnectionPool pool = new ConnectionPool("sales");

            @Override
            public IConnectionPool getConnectionPool() {
                return pool;
            }

            @Override
            public IETDatasource getDatasource() {
                return datasource;
            }
        };
        DatabaseObjectCacheManager cache = DatabaseObjectCacheManager.getInstance();
        // The class object is the client key, and the same key must be handed to
        // unregisterCacheClient.
        cache.registerCacheClient(OptimizerExample.class, provider);
        // Identifier arguments are name first, then schema; the type stays unset until cacheObject
        // reads the object from the server.
        ObjectIdentifier orders = GenericFactory.eINSTANCE.createObjectIdentifier("orders", "dbo", "sales");
        cache.cacheObject("sales", orders);
        System.out.println("Columns of " + orders.getName() + ":");
        // getObject returns an ObjectRoot; the cast holds only because orders was created as a
        // table.
        for (Column column : ((Table) cache.getObject("sales", orders)).getColumns()) {
            // Nullable columns print only name and type; " not null" is appended otherwise.
            System.out.println("  " + column.getName() + " " + column.getDatatype().getName() + (column.isNullable() ? "" : " not null"));
        }
        for (ObjectRoot index : cache.getAllIndexes("sales", orders)) {
            System.out.println("Index: " + index.getObjectIdentifier().getName());
        }
        for (ObjectRoot foreignKey : cache.getForeignKeys("sales", orders)) {
            System.out.println("Foreign key: " + foreignKey.getObjectIdentifier().getName());
        }
        // With false, getDDL returns the DDL remembered from the first extraction;
        // DatabaseObjectCacheTest shows that true extracts it again.
        System.out.println("DDL:\n" + cache.getDDL("sales", orders, false));
        // This is the only client on "sales", so unregistering drops that datasource's cache, as
        // DatabaseObjectCacheTest checks.
        cache.unregisterCacheClient(OptimizerExample.class);

        // Table names are left unqualified and orders carries an alias; the loop below prints what
        // complete returns for each.
        String[] statements = {"SELECT o.total, customers.name FROM orders o JOIN customers ON o.customer_id = customers.id",
            "UPDATE orders SET total = 0 WHERE customer_id IN (SELECT id FROM customers WHERE name = 'Smith')"};
        for (String qualified : CompletionFacility.complete("sales", "ann", "sales", statements)) {
            System.out.println("Qualified: " + qualified);
        }

        // Only the first statement is passed; setDefaultDatasource must be called before run to
        // take effect for that run.
        TuneSQLCommand command = new TuneSQLCommand("sales", "ann", statements[0]);
        command.setDefaultDatasource("sales");
        command.run();

        // stop clears the static instance, so getDefault returns null afterwards.
        plugin.stop(null);
    }
}
