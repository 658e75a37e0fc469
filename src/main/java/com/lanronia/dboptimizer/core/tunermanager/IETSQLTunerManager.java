package com.lanronia.dboptimizer.core.tunermanager;

import java.util.List;

/**
 * The interface to create and manage SQL tuner.
 * 
 *
 */
public interface IETSQLTunerManager {
	/**
	 * Tune the given SQLs.
	 *
	 * @param datasourceId the datasourceId
	 * @param parsingSchema the parsing schema
	 * @param defaultDatasource the default data source.
	 * @param sqlId
	 * @param childNo
	 * @param bindVariables 
	 * @param statements The array of SQL statements to tune.
	 */
	void tune(String datasourceId, String parsingSchema, String defaultDatasource, String sqlId,Long childNo,List<ISimpleBindVariable> bindVariables,  String ...statements);
	
	/**
	 * Overload that also carries procedureName. TuneSQLCommand calls it only when useDBObject is
	 * set, and it always passes true for useDBObject.
	 */
	void tune(String datasourceId, String parsingSchema, String defaultDatasource,  String sqlId, boolean useDBObject, Long childNo, String procedureName, 
			List<ISimpleBindVariable> bindVariables,  String ...statements);
}
