package com.lanronia.dboptimizer.core.cache;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.ObjectRoot;
import com.lanronia.dboptimizer.core.cache.impl.DatabaseObjectCacheImpl;
import com.lanronia.dboptimizer.core.cache.impl.ETDBOLookupEngine;
import com.lanronia.dboptimizer.core.connection.IConnectionPoolProvider;
import com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Singleton manager class for the database object cache. It manages a list of {@link DatabaseObjectCache} objects corresponding to the
 * different datasources in which client code are registered for, and forwards the request of the client code to the respective
 * object cache depending which datasource it registers for. By doing so, it allows fusing of requests if the same datasource
 * is being cached by multiple clients.
 * 
 */
public final class DatabaseObjectCacheManager {
    
    /**
     * One engine instance shared by every caller. DatabaseObjectLookupEngineCreator hands out this
     * same object rather than building a new one.
     */
    public static final IETLookupEngine LOOKUP_ENGINE = new ETDBOLookupEngine();
    
    /**
     * Keyed by the datasource's unique identifier, so each datasource has one cache that all of
     * its clients share. An entry stays only while at least one client is registered with it.
     */
    private Map<String, DatabaseObjectCache> cacheList = new HashMap<String, DatabaseObjectCache>();
    private static DatabaseObjectCacheManager instance;
    
    private DatabaseObjectCacheManager(){
    }
    
    /**
     * Gets the singleton reference of this class
     * 
     * @return the instance
     */
    public static synchronized DatabaseObjectCacheManager getInstance(){
        // The instance is created lazily on the first call and is never replaced or cleared
        // afterwards.
        if(DatabaseObjectCacheManager.instance == null){
            DatabaseObjectCacheManager.instance = new DatabaseObjectCacheManager();
        }
        return DatabaseObjectCacheManager.instance;
    }
    
    /**
     * Method that allows client code to register to a datasource's object cache.
     * 
     * @param client				the client code
     * @param connectionProvider	the connection to the datasource
     * @throws DatabaseObjectCacheException	if there is no valid client and datasource 
     */
    public synchronized void registerCacheClient(Object client, IConnectionPoolProvider connectionProvider) throws DatabaseObjectCacheException{
        // Rejects a missing datasource or client before any cache is looked up or created.
        if(connectionProvider.getDatasource() == null || client == null){
            throw new DatabaseObjectCacheException("Can't have a null server or client");
        }
        // A cache already exists for this datasource, so the client joins it. Its objects are then
        // shared with the other clients instead of being fetched again.
        if(this.cacheList.containsKey(connectionProvider.getDatasource().getUniqueIdentifier())){
            DatabaseObjectCache toReturn = this.cacheList.get(connectionProvider.getDatasource().getUniqueIdentifier());
            toReturn.registerClient(client);
        }
        else{
            // A cache is built only when no cache exists for this identifier. The client is
            // registered on it before it becomes visible through the map.
            DatabaseObjectCache newCache = new DatabaseObjectCacheImpl(connectionProvider);
            newCache.registerClient(client);
            this.cacheList.put(connectionProvider.getDatasource().getUniqueIdentifier(), newCache);
        }
    }
    
    /**
     * Method that allows client code to unregister to a datasource's object cache.
     * 
     * @param client 				the client code
     */
    public synchronized void unregisterCacheClient(Object client){
        // A null client is ignored quietly here, unlike registration, which throws.
        if(client == null){
            return;
        }
        // Every cache is checked because one client may be registered with several datasources.
        for(Iterator<Map.Entry<String, DatabaseObjectCache>> i = this.cacheList.entrySet().iterator(); i.hasNext(); ){
            Map.Entry<String, DatabaseObjectCache> current = i.next();
            DatabaseObjectCache currentCache = current.getValue();
            if(currentCache.unregisterClient(client)){
                if(currentCache.getNumRegisteredClients() == 0){
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // the map is being traversed. The cache is dropped once its last client
                    // leaves, so a later registration starts with an empty cache.
                    i.remove();
                }
            } 
        }
    }
    
    /**
     * Checks whether a server is currently registered in the cache.
     * 
     * @param datasourceID		ID of the datasource
     * @return <tt>true</tt> if the server is registered, <tt>false</tt> if it is not
     */
    public synchronized boolean isServerRegistered(String datasourceID) {
    	// True only while at least one client is registered for this datasource.
    	return this.cacheList.containsKey(datasourceID);
    }
    
    /**
     * Validate that the server cache exists. If it doesn't, throw an exception
     * 
     * @param serverID	ID of the datasource
     * @return	the database object cache for that datasource
     * @throws DatabaseObjectCacheException if there is no cache currently active for that datasource
     */
    private synchronized DatabaseObjectCache validateServerCache(String serverID) throws DatabaseObjectCacheException{
        // Looks up the same unique identifier that was used as the key at registration. Nothing is
        // created here, so an unknown ID always ends in an exception.
        DatabaseObjectCache toreturn = this.cacheList.get(serverID);
        if(toreturn == null){
        	StringBuilder toThrow = new StringBuilder("Cache doesn't exist");
            // The server name is looked up only to make the message more useful. If the ID is
            // unknown, the message stays "Cache doesn't exist".
            IETDatasource server = ETConfigurationManager.getDatasourcebyID(serverID);
            if(server != null){
            	toThrow.append(" for ");
            	toThrow.append(server.getServerName());
            }
            throw new DatabaseObjectCacheException(toThrow.toString());
        }
        return toreturn;
    }
    
    /**
     * Gets the database object from the cache.
     * 
     * @param objectID 		the object being searched for
     * @return the database object. Returns an {@link ObjectRoot} if no object could be found.
     * @throws DatabaseObjectCacheException the cache is not populated with the server corresponding to that datasource yet
     */
    public ObjectRoot getObject(String datasourceID, ObjectIdentifier objectID) throws DatabaseObjectCacheException{
        // Every lookup goes through validateServerCache. Asking about a datasource with no
        // registered client throws rather than creating a cache.
        DatabaseObjectCache cache = this.validateServerCache(datasourceID);
        return cache.getObject(objectID);
    }

    /**
     * Gets a collection of objects from the cache, if they exist.  
     * 
     * @param objectIDColl	collection of {@link ObjectIdentifier} objects being searched for
     * @return a collection of {@link ObjectRoot} objects representing the database objects for the ObjectIdentifiers passed in. Returns an empty 
     * Collection if no objects are found
     * @throws DatabaseObjectCacheException the cache is not populated with the server corresponding to that datasource yet
     */
    public Collection<ObjectRoot> getObjects(String datasourceID, Collection<ObjectIdentifier> objectIDColl) throws DatabaseObjectCacheException{
        DatabaseObjectCache cache = this.validateServerCache(datasourceID);
        return cache.getObjects(objectIDColl);
    }

    /**
     * Method that gets all objects viable for the ET lookup engine. If the object is a default schema object or if its schema is in the
     * provided list of schemas, then the object is added to the list of objects to return.
     * 
     * @param objectIdColl				fully qualified name of tables to search for
     * @param SchemasToMatchIfDefault	if the object is default (blank) schema, then only look for objects from matching schemas
     * @return a collection of {@link ObjectRoot} objects representing the database objects for the fully qualified names passed in. Returns an empty 
     * Collection if no objects are found
     * @throws DatabaseObjectCacheException the cache is not populated with the server corresponding to that datasource yet
     */
    public Collection<ObjectRoot> getMatchingObjects(String datasourceID, Collection<ObjectIdentifier> objectIdColl, Collection<String> SchemasToMatchIfDefault) throws DatabaseObjectCacheException{
        DatabaseObjectCache cache = this.validateServerCache(datasourceID);
        // The cache API takes an array. The array is sized to the collection, and toArray fills it
        // in the collection's iteration order.
        ObjectIdentifier[] tableNames = new ObjectIdentifier[objectIdColl.size()];
        objectIdColl.toArray(tableNames);
        return cache.getMatchingObjects(tableNames, SchemasToMatchIfDefault);        
    }

    /**
     * Gets ALL index objects for the passed in table id
     *
     * @param tableID   the table id whose associated indexes are being searched for
     * @return a collection of {@link ObjectRoot} objects representing the index objects for the table ID passed in. Returns an empty
     * Collection if no objects are found
     * @throws DatabaseObjectCacheException the cache is not populated with the server corresponding to that datasource yet
     */
    public Collection<ObjectRoot> getAllIndexes(String datasourceID, ObjectIdentifier tableID) throws DatabaseObjectCacheException{
        DatabaseObjectCache cache = this.validateServerCache(datasourceID);
        return cache.getAllIndexes(tableID);
    }

    /**
     * Gets ALL foreign keys for the passed in table id
     *
     * @param tableID   the table id whose associated foreign keys are being searched for
     * @return a collection of {@link ObjectRoot} objects representing the foreign key objects for the fully qualified table name passed
     * in. Returns an empty Collection if no objects are found
     * @throws DatabaseObjectCacheException the cache is not populated with the server corresponding to that datasource yet
     */
    public Collection<ObjectRoot> getForeignKeys(String datasourceID, ObjectIdentifier tableID) throws DatabaseObjectCacheException {
        DatabaseObjectCache cache = this.validateServerCache(datasourceID);
        return cache.getForeignKeys(tableID);
    }


    /**
     * Caches a single object without forcing a refresh.
     * 
     * @param datasourceID	ID of the datasource
     * @param objectID		the object to be cached
     * @throws DatabaseObjectCacheException	the cache is not populated with the server corresponding to that datasource yet
     */
    public void cacheObject(String datasourceID, ObjectIdentifier objectID) throws DatabaseObjectCacheException{
        // The single ID is wrapped in a one-element list. forceRefresh is false, so an object that
        // is already cached is not fetched again.
        Collection<ObjectIdentifier> objectidentifiers = new ArrayList<ObjectIdentifier>();
        objectidentifiers.add(objectID);
        this.cacheObjects(datasourceID, objectidentifiers, false);
    }
    
    /**
     * Method that caches the data for an entire set of objects. If the forceRefresh flag is set, then objects will 
     * all be requested again from the database. 
     * 
     * @param objectIDColl		set of objects to be cached
     * @param forceRefresh		<tt>true</tt> if you want this method to force a fresh cache, <tt>false</tt> if you the cache to be populated only if necessary
     * @throws DatabaseObjectCacheException	the cache is not populated with the server corresponding to that datasource yet
     */
    public void cacheObjects(String datasourceID, Collection<ObjectIdentifier> objectIDColl, boolean forceRefresh) throws DatabaseObjectCacheException{
        // The collection is handed to the cache as given. Whether objects are refetched depends
        // only on forceRefresh.
        DatabaseObjectCache cache = this.validateServerCache(datasourceID);
        cache.cacheObjects(objectIDColl, forceRefresh);
    }
   
    /**
     * Gets the DDL script for an object
     * 
     * @param objectID		the object ID. May be provided in a fully or partially qualified format.
     * @param prettyDDL		flag passed on to the DDL retrieval
     * @return	the DDL for the object. Returns null if no object could be found or there is no DDL.
     * @throws DatabaseObjectCacheException	the cache is not populated with the server corresponding to that datasource yet
     */
    public String getDDL(String datasourceID, ObjectIdentifier objectID, boolean prettyDDL ) throws DatabaseObjectCacheException {
    	DatabaseObjectCache cache = this.validateServerCache(datasourceID);
    	return cache.getDDL(objectID, prettyDDL);
    }

    /**
     * Method that checks whether the passed in index is available
     *
     * @param datasourceID	ID of the datasource
     * @param catalog		catalog of the table
     * @param schema		schema of the table
     * @param table			table the index belongs to
     * @param index			name of the index
     * @return <tt>true</tt> if the index name is available
     * @throws DatabaseObjectCacheException	the cache is not populated with the server corresponding to that datasource yet
     */
    public boolean isIndexNameAvailable(String datasourceID, String catalog, String schema, String table, String index) throws DatabaseObjectCacheException {
        DatabaseObjectCache cache = this.validateServerCache(datasourceID);
        return cache.isIndexNameAvailable(catalog, schema, table, index);
    }

	/**
	 * Removed all specified index names from list of available entities
	 */
	public void removeIndexesName(String datasourceID, Set<String> indexesForRemoving) throws DatabaseObjectCacheException {
        DatabaseObjectCache cache = validateServerCache(datasourceID);
        cache.removeIndexesName(indexesForRemoving);
    }
}
