package com.lanronia.dboptimizer.core.tunermanager;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.utils.ETTalonCore;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * API class that call the registered tuner.
 * 
 *
 */
public final class TuneSQLCommand {

	/**
	 * Resolved once, when the class loads. run only ever uses the first registered manager and
	 * does nothing when none is registered.
	 */
	private final static List<IETSQLTunerManager> TUNER_MANAGERS = ETTalonCore.retrieveExtensionPoints(
			"com.lanronia.dboptimizer.core.tunerManager", IETSQLTunerManager.class);

	private final String datasourceId;
	private final IETDatasource datasource;
	private String parsingUser;
	private String defaultDatasource;

	private String[] statements;
	private String sqlId;
	private boolean useDBObject;
	private String procedureName;
	
	private List<ISimpleBindVariable> bindVariables;
	private Long childNo;
	private final ETModelUtil modelUtil;

	/**
	 * Creates a new command instance for given datasource id.
	 *
	 * @param datasourceId the datasource id.
	 * @throws IllegalArgumentException if no valid datasource is found for given id.
	 * @throws NullPointerException if datasourceId is empty or null
	 */
	public TuneSQLCommand(String datasourceId) throws IllegalArgumentException, NullPointerException {
		// The null is taken as parsingUser. statements is an empty array, so run does nothing
		// until setStatements is called.
		this(datasourceId, null);
	}

	/**
	 * Creates a new command instance for given datasource id, parsing user and SQL statements.
	 *
	 * @param datasourceID the datasource id.
	 * @param parsingUser the parsing user.
	 * @param statements The SQL statements to tune.
	 * @throws IllegalArgumentException if no valid datasource is found for given id.
	 * @throws NullPointerException if datasourceId is empty or null
	 */
	public TuneSQLCommand(String datasourceID,String parsingUser, String ...statements) throws IllegalArgumentException, NullPointerException {
		this.datasourceId = datasourceID;
		// extractDatasource reads datasourceId, so the field must be assigned first. Its checks
		// throw before any content provider lookup.
		this.datasource = extractDatasource();
		// modelUtil is built only when a content provider exists for the id. Otherwise it stays
		// null and default datasource names are stored undelimited.
		IETDBContentProvider contentProvider = (IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource(datasourceID);
		if (contentProvider != null) {
			modelUtil = ETModelUtil.getInstance(contentProvider.getNativeDatasource().getServerType(), 
					datasource.getServerVersionNumber());
		} else {
			modelUtil = null;
		}
		this.parsingUser = parsingUser;
		this.statements = statements;
	}

	private IETDatasource extractDatasource() throws IllegalArgumentException, NullPointerException {
		if (StringUtils.isEmpty(datasourceId)){
			throw new NullPointerException("Data source id is not set");
		}
		IETDatasource datasource = ETConfigurationManager.getDatasourcebyID(datasourceId);
		if (datasource == null){
			throw new IllegalArgumentException("Data source id is invalid");
		}
		return datasource;
	}

	/**
	 * Sets the SQL statements to analyze and optimize.
	 *
	 * @param statements
	 */
	public void setStatements(String ...statements) {
		this.statements = statements;
	}

	/**
	 * Sets the parsing schema name.
	 *
	 * @param parsingSchema the parsing schema name.
	 */
	public void setParsingUser(String parsingSchema) {
		this.parsingUser = parsingSchema;
	}


	/**
	 * Sets whether to tune using the database object.
	 * @param useDBObject
	 */
	public void setUseDBObject(boolean useDBObject) {
		this.useDBObject = useDBObject;
	}

	/**
	 * @param sqlId the sqlId to set
	 */
	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}

	/**
	 * @param childNo the childNo to set
	 */
	public void setChildNo(Long childNo) {
		this.childNo = childNo;
	}

	/**
	 * @param procedureName the procedureName to set
	 */
	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}

	/**
	 * Sets the default schema name.
	 *
	 * @param defaultDatasource the default schema name.
	 */
	public void setDefaultDatasource(String defaultDatasource) {
		// Whether the name is delimited depends on modelUtil. Without a content provider the name
		// is kept exactly as given.
		if (modelUtil != null) {
			this.defaultDatasource = modelUtil.delimitIfNecessary(defaultDatasource);
		} else {
			this.defaultDatasource = defaultDatasource;
		}
	}

	
	public void setBindVariables(List<ISimpleBindVariable> bindVariables) {
		this.bindVariables = bindVariables;
	}

	/**
	 * Passes the statements to the first registered tuner manager.
	 */
	public void run() {
		if (!TUNER_MANAGERS.isEmpty()){
			// An empty statement array makes run a no-op. No tuner is called and no error is
			// raised.
			if (statements.length > 0){
				// procedureName reaches the tuner only through this branch. The other overload
				// ignores it.
				if (useDBObject){	
					TUNER_MANAGERS.get(0).tune(datasourceId, parsingUser, defaultDatasource,sqlId, true, childNo,procedureName,bindVariables, statements);
				}else {
					TUNER_MANAGERS.get(0).tune(datasourceId, parsingUser, defaultDatasource,sqlId, childNo,bindVariables, statements);
				}
			}
		}
	}
}
