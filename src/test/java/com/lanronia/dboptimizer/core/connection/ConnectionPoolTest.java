/*
 * Checks the reuse rules of ConnectionPool against the datasource "pg". A checked-in connection is
 * handed out again on the next checkout, and closeAllConnections discards idle connections so the
 * next checkout opens a new one. A pool whose capacity is reached closes a surplus connection
 * returned to it. The callback and catalog given to the pool reach each connection it creates.
 */
package com.lanronia.dboptimizer.core.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The connection pool on the PostgreSQL datasource "pg".
 */
class ConnectionPoolTest {

    @Test
    void checkedInConnectionsAreHandedOutAgain() throws Exception {
        // The second argument bounds how many idle connections the pool keeps; the next test shows
        // that with 1 the second connection returned is closed rather than kept.
        ConnectionPool pool = new ConnectionPool("pg", 2);
        Connection first = pool.checkoutConnection();
        assertTrue(first.isValid(5));
        pool.checkinConnection(first);
        assertSame(first, pool.checkoutConnection());
        pool.checkinConnection(first);
        pool.closeAllConnections();
        // closeAllConnections emptied the idle set, so this checkout has to open a new connection
        // instead of returning first.
        Connection fresh = pool.checkoutConnection();
        assertNotSame(first, fresh);
        // Polls up to 50 times at 100 ms, about five seconds, so the test still passes if the
        // discarded connection is closed after closeAllConnections has returned.
        for (int i = 0; i < 50 && !first.isClosed(); i++) {
            Thread.sleep(100);
        }
        assertTrue(first.isClosed());
        fresh.close();
    }

    @Test
    void aFullPoolClosesWhatComesBack() throws Exception {
        ConnectionPool pool = new ConnectionPool("pg", 1);
        Connection first = pool.checkoutConnection();
        Connection second = pool.checkoutConnection();
        pool.checkinConnection(first);
        // The pool already holds first at capacity 1, so second is closed on check-in instead of
        // being kept.
        pool.checkinConnection(second);
        assertTrue(!first.isClosed());
        assertTrue(second.isClosed());
        first.close();
    }

    @Test
    void newConnectionsGetTheCallbackAndTheCatalog() throws Exception {
        ConnectionPool pool = new ConnectionPool("pg", "test", 2);
        List<Connection> called = new ArrayList<Connection>();
        // The callback receives the new connection once, so called holds exactly that connection
        // afterwards.
        Connection connection = pool.checkoutConnection(called::add);
        assertEquals(List.of(connection), called);
        assertEquals("test", connection.getCatalog());
        assertEquals("test", pool.getCatalog());
        assertEquals("pg", pool.getServerIdentifier().getUniqueIdentifier());
        connection.close();
    }
}
