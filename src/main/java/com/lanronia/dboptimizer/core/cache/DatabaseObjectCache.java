package com.lanronia.dboptimizer.core.cache;

import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.ObjectRoot;

import java.util.Collection;
import java.util.Set;

/**
 * Cache interface designed for client code and from which all pre-fetched
 * database object definitions may be returned.
 * 
 */
public interface DatabaseObjectCache {
	
	/**
	 * Gets the datasource UUID for which the cache is defined
	 * 
	 * @return the ID of the datasource
	 */
	public String getDatasourceID();
	
	/**
	 * Register a client class with the cache. Clients must unregister after they are done. Requests must be made only
	 * by registered clients.
	 * 
	 * @param client	the client being registered
	 */
	public void registerClient(Object client);
	
	/**
	 * Unregister a client class from the cache. Registered clients should unregister when they are finished. 
	 * 
	 * @param client 	the client to unregister
	 * @return <tt>true</tt> if the unregister was successful, <tt>false</tt> if the client wasn't registered in the first place.
	 */
	public boolean unregisterClient(Object client);
	
	/**
	 * Gets the number of registered clients with the cache.
	 * 
	 * @return	the number of registered clients
	 */
	public int getNumRegisteredClients();
	
	/**
	 * Method that caches the data for an entire set of objects. If the forceRefresh flag is set, then objects will 
	 * all be requested again from the database. 
	 * 
	 * @param objectIDList		list of objects to be cached
	 * @param forceRefresh		<tt>true</tt> if you want this method to force a fresh cache, <tt>false</tt> if you the cache to be populated only if necessary
	 * @throws DatabaseObjectCacheException
	 */
	public void cacheObjects(Collection<ObjectIdentifier> objectIDList, boolean forceRefresh) throws DatabaseObjectCacheException;
	
	/**
	 * Method that gets an object. If the requested object is not stored in the cache, the cache must 
	 * be re-populated. 
	 * 
	 * @param objectID 		the object being searched for
	 * @return the database object. Returns an {@link ObjectRoot} if no object could be found.
	 */
	public ObjectRoot getObject(ObjectIdentifier objectID);
	
	/**
	 * Method that get a collection of objects from the cache, if it exists.  
	 * 
	 * @param objectIdentifierList	collection of {@link ObjectIdentifier} objects being searched for
	 * @return a collection of {@link ObjectRoot} objects representing the database objects for the ObjectIdentifiers passed in. Returns an empty 
	 * Collection if no objects are found
	 */
	public Collection<ObjectRoot> getObjects(Collection<ObjectIdentifier> objectIdentifierList);
	
	/**
	 * Method that gets all objects viable for the ET lookup engine. If the object is a default schema object or if its schema is in the
	 * provided list of schemas, then the object is added to the list of objects to return.
	 * 
	 * @param objectIdentifiers				fully qualified name of tables to search for
	 * @param SchemasToMatchIfBlank		if the object is default (blank) schema, then only look for objects from matching schemas
	 * @return a collection of {@link ObjectRoot} objects representing the database objects for the fully qualified names passed in. Returns an empty 
	 * Collection if no objects are found
	 */
	public Collection<ObjectRoot> getMatchingObjects(ObjectIdentifier[] objectIdentifiers, Collection<String> SchemasToMatchIfBlank);

	/**
	 * Method that gets ALL index objects for the passed in table id
	 *
	 * @param tableid   the table id whose associated indexes are being searched for
	 * @return a collection of {@link ObjectRoot} objects representing the index objects for the table ID passed in. Returns an empty
	 * Collection if no objects are found
	 */
	public Collection<ObjectRoot> getAllIndexes(ObjectIdentifier tableid);

	/**
	 * Method that gets ALL foreign keys for the passed in table id
	 *
	 * @param tableid   the table id whose associated foreign keys are being searched for
	 * @return a collection of {@link ObjectRoot} objects representing the foreign key objects for the fully qualified
     * table name passed in. Returns an empty
	 * Collection if no objects are found
	 */
	public Collection<ObjectRoot> getForeignKeys(ObjectIdentifier tableid);

	/**
	 * Gets the DDL script for an object
	 * 
	 * @param objectID		the object ID. May be provided in a fully or partially qualified format.
	 * @param prettyDDL		flag passed on to the DDL retrieval
	 * @return	the DDL for the object. Returns null if no object could be found or there is no DDL.
	 */
	public String getDDL(ObjectIdentifier objectID, boolean prettyDDL);
	
	/**
	 * Method that checks whether the passed in index is available
	 * 
	 * @param catalog	catalog of the table
	 * @param schema	schema of the table
	 * @param table		table the index belongs to
	 * @param index		name of the index
	 * @return <tt>true</tt> if the index name is available
	 */
	public boolean isIndexNameAvailable(String catalog, String schema, String table, String index);

	/**
	 * Removed all specified index names from list of available entities
	 */
	public void removeIndexesName(Set<String> indexesForRemoving);	
}
