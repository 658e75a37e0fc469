/*
 * Implements the tuner interface by printing to standard output the arguments each call receives;
 * neither overload tunes anything.
 */
package com.lanronia.dboptimizer.example;

import com.lanronia.dboptimizer.core.tunermanager.IETSQLTunerManager;
import com.lanronia.dboptimizer.core.tunermanager.ISimpleBindVariable;

import java.util.Arrays;
import java.util.List;

/**
 * The tuner that the host's other plug-in would hand in; this one prints what it receives.
 */
public class PrintingTuner implements IETSQLTunerManager {

    /**
     * Prints the datasource, parsing schema, default datasource and statements; sqlId, childNo and
     * the bind variables are ignored.
     */
    @Override
    public void tune(String datasourceId, String parsingSchema, String defaultDatasource, String sqlId, Long childNo,
            List<ISimpleBindVariable> bindVariables, String... statements) {
        System.out.println("Tuner received: datasource " + datasourceId + ", parsing schema " + parsingSchema + ", default "
                + defaultDatasource + ", statements " + Arrays.toString(statements));
    }

    /**
     * Prints only the datasource, procedure name and statements; Arrays.toString renders the
     * varargs as a bracketed, comma-separated list.
     */
    @Override
    public void tune(String datasourceId, String parsingSchema, String defaultDatasource, String sqlId, boolean useDBObject,
            Long childNo, String procedureName, List<ISimpleBindVariable> bindVariables, String... statements) {
        System.out.println("Tuner received: datasource " + datasourceId + ", procedure " + procedureName + ", statements "
                + Arrays.toString(statements));
    }
}
