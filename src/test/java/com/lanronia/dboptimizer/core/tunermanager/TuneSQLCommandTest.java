/*
 * Checks that TuneSQLCommand validates its datasource when constructed, and that run passes its
 * settings to the tuner recorded by RecordingTuner, choosing the tune overload from those
 * settings. CALLS is static and shared, so it is cleared before each test.
 */
package com.lanronia.dboptimizer.core.tunermanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TuneSQLCommandTest {

    @BeforeEach
    void forgetCalls() {
        RecordingTuner.CALLS.clear();
    }

    @Test
    void rejectsAnEmptyOrUnknownDatasource() {
        // An empty id fails with NullPointerException, while an unknown but non-empty id fails
        // with IllegalArgumentException.
        assertThrows(NullPointerException.class, () -> new TuneSQLCommand(""));
        assertThrows(IllegalArgumentException.class, () -> new TuneSQLCommand("no-such-datasource"));
    }

    @Test
    void handsEveryValueToTheRegisteredTuner() {
        ISimpleBindVariable variable = new ISimpleBindVariable() {
            public String getName() { return ":id"; }
            public String getType() { return "INTEGER"; }
            public Object getValue() { return 7; }
            public int getPosition() { return 1; }
        };
        TuneSQLCommand command = new TuneSQLCommand("pg", "app", "SELECT * FROM orders WHERE id = :id");
        // A default datasource containing a space reaches the tuner wrapped in double quotes
        // ("\"sales schema\""), while "sales" later passes unchanged.
        command.setDefaultDatasource("sales schema");
        command.setSqlId("sql-1");
        command.setChildNo(2L);
        command.setBindVariables(List.of(variable));
        command.run();
        // With only these settings run uses the seven-argument overload, passing the parsing
        // schema app given to the constructor.
        assertEquals(List.of(Arrays.asList("pg", "app", "\"sales schema\"", "sql-1", 2L, List.of(variable),
                List.of("SELECT * FROM orders WHERE id = :id"))), RecordingTuner.CALLS);

        RecordingTuner.CALLS.clear();
        // After these settings run goes to the nine-argument overload, and setParsingUser replaces
        // the parsing schema app with owner.
        command.setUseDBObject(true);
        command.setProcedureName("load_orders");
        command.setParsingUser("owner");
        command.setDefaultDatasource("sales");
        command.run();
        assertEquals(List.of(Arrays.asList("pg", "owner", "sales", "sql-1", true, 2L, "load_orders", List.of(variable),
                List.of("SELECT * FROM orders WHERE id = :id"))), RecordingTuner.CALLS);
    }

    @Test
    void callsNothingWithoutStatements() {
        // Neither a command built without statements nor one whose statements were reset by an
        // empty setStatements() reaches the tuner.
        new TuneSQLCommand("pg").run();
        TuneSQLCommand command = new TuneSQLCommand("pg", "app", "SELECT 1");
        command.setStatements();
        command.run();
        assertTrue(RecordingTuner.CALLS.isEmpty());
    }
}
