package com.lanronia.dboptimizer.core.util;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dboptimizer.core.OptimizerCorePlugin;
import com.lanronia.dboptimizer.core.cache.DatabaseObjectCacheException;
import com.lanronia.dboptimizer.core.cache.DatabaseObjectCacheManager;
import com.idera.sql.model.commands.ifaces.dml.ICommonTableExpression;
import com.idera.sql.model.ifaces.ISQLFragment;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Util class to handle Cache Warm Up related operations.
 * 
 */
public final class CacheUtil {

	private static final Log LOG = ETLogFactory.getLog(OptimizerCorePlugin.getDefault(),
			CacheUtil.class);

	private CacheUtil() {
		
	}	
	/**
	 * Identify and cache all the identifiers referred in the given ISQLFragment
	 * @param frag
	 * @param dataSourceId
	 * @param defaultCatalog
	 * @param defaultSchema
	 * @return identifiers 
	 */
    public static Map<ObjectIdentifier, List<TableReferenceInfo>> cacheReferredIdentifiers(
            ISQLFragment frag, String dataSourceId, String defaultCatalog, String defaultSchema) {
        Map<ObjectIdentifier, List<TableReferenceInfo>> aliasedObjectIdentifiers = OptimizerUtils.getReferredObjectIds(
        		frag, dataSourceId, defaultCatalog, defaultSchema);
        
		// The extra true argument selects a second set of references. Each one whose fragment
		// resolves to a CTE also contributes the objects referred to inside that CTE.
		Map<ObjectIdentifier, List<TableReferenceInfo>> cteMap = OptimizerUtils.getReferredObjectIds(frag,
        		dataSourceId, defaultCatalog, defaultSchema, true);
        
		for (Map.Entry<ObjectIdentifier, List<TableReferenceInfo>> entry : cteMap.entrySet()) {
			for (TableReferenceInfo refInfo : entry.getValue()) {
				ICommonTableExpression cte = OptimizerUtils.getCTE(refInfo.getFrag());
				if (cte != null) {
					// putAll replaces the list of any identifier already present. For a shared
					// identifier, the references found last win.
					aliasedObjectIdentifiers.putAll(OptimizerUtils.getReferredObjectIds(cte,
                            dataSourceId, defaultCatalog, defaultSchema));
				}
			}
		}

		// Replace all the null catalog and schema with default values received in input
                OptimizerUtils.useCorrectCatalogAndSchema(aliasedObjectIdentifiers.keySet(), defaultCatalog,
                        defaultSchema);

        // Get CacheManager 
		DatabaseObjectCacheManager cacheManager = DatabaseObjectCacheManager.getInstance();

		// If server is registered with cache
		if (cacheManager.isServerRegistered(dataSourceId)) {
			try {
                // Keys already carry the default catalog and schema applied above. A cache failure
                // is logged and swallowed. The identifiers are returned either way, including when
                // the server is not registered and nothing is cached.
                cacheManager.cacheObjects(dataSourceId, aliasedObjectIdentifiers.keySet(), false);
			} catch (DatabaseObjectCacheException e) {
				LOG.error(e.getMessage(), e);
			}
		}
		return aliasedObjectIdentifiers;
	}


	

}
