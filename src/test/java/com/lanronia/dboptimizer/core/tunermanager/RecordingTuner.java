/*
 * Records each call of either tune overload in the static CALLS list: one list per call, holding
 * the arguments in parameter order with the statements varargs turned into a list. Tests can then
 * compare whole calls with equals. Nothing here clears CALLS, so tests clear it themselves.
 */
package com.lanronia.dboptimizer.core.tunermanager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tuner another plug-in would hand in; registered for the tests in META-INF/services.
 */
public class RecordingTuner implements IETSQLTunerManager {

    static final List<List<Object>> CALLS = new ArrayList<List<Object>>();

    @Override
    public void tune(String datasourceId, String parsingSchema, String defaultDatasource, String sqlId, Long childNo,
            List<ISimpleBindVariable> bindVariables, String... statements) {
        // Arrays.asList accepts null elements, unlike List.of, so a call without a sql id, child
        // number or bind variables can still be recorded.
        CALLS.add(Arrays.asList(datasourceId, parsingSchema, defaultDatasource, sqlId, childNo, bindVariables, List.of(statements)));
    }

    @Override
    public void tune(String datasourceId, String parsingSchema, String defaultDatasource, String sqlId, boolean useDBObject,
            Long childNo, String procedureName, List<ISimpleBindVariable> bindVariables, String... statements) {
        CALLS.add(Arrays.asList(datasourceId, parsingSchema, defaultDatasource, sqlId, useDBObject, childNo, procedureName,
                bindVariables, List.of(statements)));
    }
}
