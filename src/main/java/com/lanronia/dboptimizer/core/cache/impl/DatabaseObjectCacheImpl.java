/*
 * Caches metadata for database objects of one datasource: tables, views, materialized views,
 * materialized query tables, synonyms, aliases and functions. Each object is loaded through a
 * populate action and stored under a "catalog.schema.name.type" key. cacheObjects drives loading:
 * for each identifier it tries object types in a fixed order, follows a synonym or alias to the
 * object it references, and stores results through cacheObject into two maps guarded by
 * cacheMutex. getObject, getObjects and getMatchingObjects read those maps by rebuilding keys with
 * different types and with the PUBLIC schema. Index and foreign-key queries start from getObject,
 * while DDL text and index-name answers are memoized separately.
 */
package com.lanronia.dboptimizer.core.cache.impl;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.facilities.actions.Action;
import com.lanronia.dbobject.facilities.actions.ActionManager;
import com.lanronia.dbobject.facilities.actions.ActionResult;
import com.lanronia.dbobject.facilities.utils.dependencytranslator.ObjectTypeSelection;
import com.lanronia.dbobject.generic.Alias;
import com.lanronia.dbobject.generic.EnumActionName;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.EnumPopulationType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.ObjectRoot;
import com.lanronia.dbobject.generic.ObjectRuntimeException;
import com.lanronia.dbobject.generic.Synonym;
import com.lanronia.dbobject.generic.Table;
import com.lanronia.dbobject.generic.framework.ObjectIdentifierImpl;
import com.lanronia.dboptimizer.core.OptimizerCorePlugin;
import com.lanronia.dboptimizer.core.cache.DatabaseObjectCache;
import com.lanronia.dboptimizer.core.cache.DatabaseObjectCacheException;
import com.lanronia.dboptimizer.core.connection.IConnectionPoolProvider;
import com.lanronia.dboptimizer.core.util.OptimizerUtils;
import com.lanronia.objectindex.RemoteObjectsCacheUtil;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

/**
 * Database Object Cache Implementation
 */
public class DatabaseObjectCacheImpl implements DatabaseObjectCache {

	private static Log log = ETLogFactory.getLog(OptimizerCorePlugin.getDefault(),
			DatabaseObjectCacheImpl.class);

	/**
	 * Schema used as a fallback owner when a synonym is not found under its given schema.
	 */
	private static final String PUBLIC = "PUBLIC"; //$NON-NLS-1$
	private static final String PERIOD = "."; //$NON-NLS-1$

	// instance fields
	private List<Object> registeredClients = Collections.synchronizedList(new ArrayList<Object>());
	/**
	 * Keyed by identify(); one root can sit under two keys, its own identifier and the identifier
	 * as first given before SQL Server case correction.
	 */
	private Map<String, ObjectRoot> objectRootMap = new HashMap<String, ObjectRoot>();
	/**
	 * Same keys as objectRootMap but mapped to identifiers; getMatchingObjects scans its entries.
	 */
	private Map<String, ObjectIdentifier> objectIdentifierMap = new HashMap<String, ObjectIdentifier>();
	/**
	 * Keyed by the ObjectIdentifier itself, so hits depend on that type's equals and hashCode, not
	 * on identify().
	 */
	private Map<ObjectIdentifier, String> ddlCache = new HashMap<ObjectIdentifier, String>();
	/**
	 * Index keys built by isIndexNameAvailable that were checked and found free; invalidIndexes
	 * holds those found taken.
	 */
	private Set<String> validIndexes = new HashSet<String>();
	private Set<String> invalidIndexes = new HashSet<String>();
	private IConnectionPoolProvider poolProvider;

	// thread synchronization
	private Object cacheMutex = new Object();

	public DatabaseObjectCacheImpl(IConnectionPoolProvider poolProvider) {

		// The provider supplies the datasource behind every action, lookup and DDL extraction
		// below.
		this.poolProvider = poolProvider;
	}

	@Override
	public String getDatasourceID() {
		// Used to find the content provider whose connection state gates cacheObjects and getDDL.
		return poolProvider.getDatasource().getUniqueIdentifier();
	}

	@Override
	public void registerClient(Object client) {
		registeredClients.add(client);
	}

	@Override
	public boolean unregisterClient(Object client) {
		return registeredClients.remove(client);
	}

	@Override
	public int getNumRegisteredClients() {
		return registeredClients.size();
	}

	/**
	 * Synchronized on this instance, so whole loading passes run one at a time, while cacheMutex
	 * only guards the individual map reads and writes.
	 */
	@Override
	public synchronized void cacheObjects(Collection<ObjectIdentifier> identifiers, boolean refresh)
			throws DatabaseObjectCacheException {

		IETContentProvider provider = ETConfigurationManager.getContentProviderforDatasource(getDatasourceID());
		// With no connected provider nothing is cached and no exception is raised.
		if (provider == null || !provider.isConnected() || provider.isConnecting()) {
			return;
		}

		ObjectRoot root;
		ObjectIdentifier oid;
		Alias alias;
		ObjectIdentifier objectIdentifierParent;
		ObjectRoot objectRootParent;

		for (ObjectIdentifier identifier : identifiers) {

			// Without refresh, identifiers already in the cache are skipped; a synonym, or a DB2
			// alias, that lacks a parent gets clones of the cached root and its parent, so the
			// cached instances are not attached to the caller's identifier.
			if (!refresh) {
				root = getObject(identifier);
				if (root != null) {

					if (identifier.getType_() == EnumObjectType.SYNONYM
							|| (provider.getDatasource().getServerType() == EnumServerType.DB2 && identifier
									.getType_() == EnumObjectType.ALIAS)) {

						if (identifier.getParent() == null || identifier.getParent().getObjectRoot() == null) {

							identifier.setObjectRoot((ObjectRoot) root.clone());

							objectRootParent = root.getParent();
							objectIdentifierParent = root.getObjectIdentifier().getParent();

							if (objectRootParent != null && objectIdentifierParent != null) {
								identifier.getObjectRoot().setParent((ObjectRoot) objectRootParent.clone());
								identifier.setParent((ObjectIdentifier) objectIdentifierParent.clone());
							}
						}
					}
					continue;
				}
			}

			// Handle DBLINK identifiers
			if (RemoteObjectsCacheUtil.isRemoteObject(identifier)) {
				cacheDBLinkObject(identifier);
				continue;
			}

			else if (!cacheObject(EnumObjectType.MATERIALIZEDVIEW, identifier)
					&& !cacheObject(EnumObjectType.MATERIALIZEDQUERYTABLE, identifier)
					&& !cacheObject(EnumObjectType.TABLE, identifier)
					&& !cacheObject(EnumObjectType.VIEW, identifier)) {

				// The types above are tried in order and stop at the first success; because
				// cacheObject sets the identifier's type on each attempt, a failed chain leaves it
				// set to VIEW.
				boolean foundSynonym = false;
				boolean foundAlias = false;

				// Aliases are only tried on DB2 servers.
				if (provider.getDatasource().getServerType() == EnumServerType.DB2) {
					if (cacheObject(EnumObjectType.ALIAS, identifier)) {
						foundAlias = true;
					}
				}

				if (!foundAlias) {
					if (!cacheObject(EnumObjectType.SYNONYM, identifier)) {

						// Retry as a synonym owned by PUBLIC; for example HR.EMP not found becomes
						// PUBLIC.EMP, and that schema is kept on success.
						String originalSchema = identifier.getSchema();
						identifier.setSchema(PUBLIC);
						if (cacheObject(EnumObjectType.SYNONYM, identifier)) {
							foundSynonym = true;
						} else {
							// put back the original schema
							identifier.setSchema(originalSchema);
						}
					} else {
						foundSynonym = true;
					}
				}

				if (foundSynonym || foundAlias) {

					if (foundSynonym) {
						// The referenced database falls back to the identifier's own catalog when
						// the synonym names none.
						Synonym synonym = (Synonym) identifier.getObjectRoot();
						oid = GenericFactory.eINSTANCE.createObjectIdentifier(
								synonym.getReferencedObjectName(),
								synonym.getReferencedObjectOwner(),
								(synonym.getReferencedDatabase() == null) ? identifier.getCatalog() : synonym
										.getReferencedDatabase());
					} else {
						alias = (Alias) identifier.getObjectRoot();
						oid = GenericFactory.eINSTANCE.createObjectIdentifier(
								alias.getAliasedObjectName(),
								alias.getAliasedObjectOwner(), alias.getDBName());
					}

					// Cache Data
					if (cacheObject(EnumObjectType.MATERIALIZEDVIEW, oid)
							|| cacheObject(EnumObjectType.MATERIALIZEDQUERYTABLE, oid)
							|| cacheObject(EnumObjectType.TABLE, oid)
							|| cacheObject(EnumObjectType.VIEW, oid)) {

						// Linking the synonym or alias root to the referenced root lets
						// getAllIndexes and getForeignKeys reach the table through getParent.
						if (oid.getObjectRoot() != null) {
							identifier.getObjectRoot().setParent(oid.getObjectRoot());
						}
					} else {
						// the referenced object could not be cached; go on with the next identifier
						continue;
					}
				} else if (!cacheObject(EnumObjectType.FUNCTION, identifier)) {
					// Nothing matched, not even a function, so the type is reset to UNKNOWN.
					identifier.setType_(EnumObjectType.UNKNOWN);
				}
			}
		}
	}

	/**
	 * Cache a particular object
	 * 
	 * @param objectType
	 * @param identifier
	 */
	private boolean cacheObject(EnumObjectType objectType, ObjectIdentifier identifier) {

		// clone stays null unless the SQL Server case correction below runs; when set, it gives
		// the cache a second key matching the identifier as the caller spelled it.
		ObjectIdentifier clone = null;
		boolean success = false;
		ActionResult actionResult = null;

		IETDatasource datasource = poolProvider.getDatasource();
		// Returns false without touching the identifier when there is no server data to build an
		// action from.
		if (datasource == null || datasource.getData() == null || identifier == null) {
			return false;
		}

		try {
			// get action for this object type

			Action action = ActionManager.getAction(
					(ServerIdentifier) datasource.getData(),
					objectType,
					EnumActionName.POPULATE_OBJECT_AND_DEPEDENCIES);

			if (action == null) {
				return false;
			}

			// The type is set before the action runs and stays set even when the action fails.
			identifier.setType_(objectType);

			// Dependencies are populated only to attribute level, except the four index and key
			// types listed next, which are fully populated and are also the only dependency types
			// selected.
			action.getOptionSet().setOption(
					"DependencyPopulationType", EnumPopulationType.ATTRIBUTES); //$NON-NLS-1$

			ArrayList<EnumObjectType> typesToFullyPopulate = new ArrayList<EnumObjectType>();
			typesToFullyPopulate.add(EnumObjectType.INDEX);
			typesToFullyPopulate.add(EnumObjectType.PRIMARYKEYINDEX);
			typesToFullyPopulate.add(EnumObjectType.UNIQUEKEYINDEX);
			typesToFullyPopulate.add(EnumObjectType.FOREIGNKEY);

			action.getOptionSet().setOption("TypesToFullyPopulate", //$NON-NLS-1$
					typesToFullyPopulate);

			ObjectTypeSelection selection = new ObjectTypeSelection(
					ObjectTypeSelection.EnumSelectionType.INCLUDE);
			selection.addObjectType(EnumObjectType.INDEX);
			selection.addObjectType(EnumObjectType.PRIMARYKEYINDEX);
			selection.addObjectType(EnumObjectType.UNIQUEKEYINDEX);
			selection.addObjectType(EnumObjectType.FOREIGNKEY);

			action.getOptionSet().setOption("DependencyTypes", selection); //$NON-NLS-1$

			try {
				ServerIdentifier server = (ServerIdentifier) datasource.getData();
				boolean isCaseSensitive = server.isCaseSensitive(server.getCatalog());

				// On a case-insensitive SQL Server catalog, the stored name and schema are looked
				// up so cache keys use the catalog's own case; for example "dbo.orders" resolving
				// to name "Orders" and schema "dbo".
				if (EnumServerType.SQLSERVER.equals(server.getServerType()) && !isCaseSensitive) {

					StringBuffer fullName = new StringBuffer(""); //$NON-NLS-1$
					String objectSchema = identifier.getSchema();

					if ((objectSchema != null && !objectSchema.isEmpty())) {
						fullName.append(objectSchema).append(PERIOD).append(identifier.getName());
					} else {
						fullName.append(identifier.getName());
					}

					String query = "select name, schema_Name(schema_id) as 'schema' from sys.objects where object_id = OBJECT_ID(?)"; //$NON-NLS-1$

					PreparedStatement statement = server.getConnection().prepareStatement(query);
					statement.setString(1, fullName.toString());
					ResultSet rs = statement.executeQuery();

					// keep the identifier as given so it can also be used as a cache key
					clone = new ObjectIdentifierImpl(null);
					// Copies the properties before the rename below, so clone keeps the spelling
					// the caller used.
					identifier.cloneProperties(clone);

					// With no matching row the identifier keeps the name and schema it was given.
					if (rs.next()) {
						String name = rs.getString("name"); //$NON-NLS-1$
						String schema = rs.getString("schema"); //$NON-NLS-1$

						identifier.setName(name); // preserving the original
						// case
						identifier.setSchema(schema);
					}
					statement.close(); // closes its result set too

				}

				// build the input
				Collection<ObjectIdentifier> coll = new ArrayList<ObjectIdentifier>();
				coll.add(identifier);

				// run the action
				actionResult = action.execute(coll);

			} catch (Exception e) {

				// Any failure is logged and swallowed; actionResult then stays null and the method
				// returns false.
				log.error(e.getMessage(), e);
			}

		} finally {
			// Runs on every exit, including the early return when no action exists, in which case
			// actionResult is null and nothing is stored.
			if (actionResult != null) {

				success = actionResult.getSuccess();

				if (actionResult.getExceptions() != null) {

					Throwable cause;

					for (Object exception : actionResult.getExceptions()) {

						// Unwraps nested ObjectRuntimeException causes; only an underlying
						// SQLException is logged here.
						cause = ((Exception) exception).getCause();

						while (cause != null && cause instanceof ObjectRuntimeException) {

							cause = cause.getCause();
						}

						if (cause != null && cause instanceof SQLException) {
							log.error(cause.getMessage(), cause);
						}
					}
				}

				@SuppressWarnings("unchecked")
				Collection<ObjectRoot> resultList = actionResult.getOutput();

				if (resultList != null) {
					for (ObjectRoot root : resultList) {

						// Roots are stored only when the whole action reported success.
						if (success) {
							synchronized (cacheMutex) {

								// Stores the root under the pre-correction key as well, so lookups
								// with the caller's original case also hit.
								if (clone != null) {
									objectRootMap.put(identify(clone), root);
								}
								objectRootMap.put(identify(root.getObjectIdentifier()), root);
								objectIdentifierMap.put(identify(root.getObjectIdentifier()),
										root.getObjectIdentifier());
							}
						}
					}
				}
			}
		}

		return success;
	}

	private void cacheDBLinkObject(ObjectIdentifier oid) {

		// The root is built locally by RemoteObjectsCacheUtil and keyed by the identifier as
		// given.
		ObjectRoot root = RemoteObjectsCacheUtil.createObjectRoot(oid);
		String id = identify(oid);
		synchronized (cacheMutex) {
			objectRootMap.put(id, root);
			objectIdentifierMap.put(id, oid);
		}

	}

	/********************
	 * Object Caching Methods
	 *************************/

	@Override
	public ObjectRoot getObject(ObjectIdentifier objectIdentifier) {

		// Delegates to getObjects with a single element, which also updates the passed
		// identifier's type and, for a PUBLIC synonym hit, its schema.
		Collection<ObjectIdentifier> oids = new ArrayList<ObjectIdentifier>();
		oids.add(objectIdentifier);
		Collection<ObjectRoot> objects = getObjects(oids);

		// Returns null when the identifier is not cached.
		return (objects.size() == 1) ? objects.iterator().next() : null;
	}

	@Override
	public Collection<ObjectRoot> getMatchingObjects(ObjectIdentifier[] elements, Collection<String> schemas) {
		// For each element, every cached identifier is scanned; a null name or catalog on the
		// element acts as a wildcard, and all comparisons ignore case.
		List<ObjectRoot> matchedObjects = new ArrayList<>();
		ObjectRoot foundRoot;

		synchronized (cacheMutex) {
			for (ObjectIdentifier id : elements) {
				String name = id.getName();
				String schema = id.getSchema();
				String catalog = id.getCatalog();
				for (Map.Entry<String, ObjectIdentifier> entry : objectIdentifierMap.entrySet()) {
					ObjectIdentifier objID = entry.getValue();
					if ((name == null || name.equalsIgnoreCase(objID.getName()))
							&& (catalog == null || catalog.equalsIgnoreCase(objID.getCatalog()))) {

						EnumObjectType type = objID.getType_();
						if (type == EnumObjectType.UNKNOWN
								|| type == EnumObjectType.TABLE
								|| type == EnumObjectType.VIEW
								|| type == EnumObjectType.SYNONYM
								|| type == EnumObjectType.ALIAS
								|| type == EnumObjectType.MATERIALIZEDVIEW
								|| type == EnumObjectType.MATERIALIZEDQUERYTABLE) {
							boolean foundMatch = false;
							// A non-empty schemas collection replaces the element's own schema;
							// otherwise the element's schema matches, as does any PUBLIC synonym
							// or any DBLINK schema.
							if (schemas != null && schemas.size() != 0) {
								for (String aSchema : schemas) {
									if (aSchema != null && aSchema.equalsIgnoreCase(objID.getSchema())) {
										foundMatch = true;
										break;
									}
								}
							} else {
								if (schema == null || schema.equalsIgnoreCase(objID.getSchema())) // The schema has been
																								  // resolved, match it.
								{
									foundMatch = true;
								} else if ((type == EnumObjectType.SYNONYM)
										&& objID.getSchema().equals(PUBLIC)) {
									foundMatch = true;
								} else if (RemoteObjectsCacheUtil.isDBLinkSchema(objID.getSchema())) {
									foundMatch = true;
								}
							}

							if (foundMatch) {
								foundRoot = null;
								// A synonym or alias entry stands in for its parent root unless
								// the caller asked for that same kind of object.
								if ((type == EnumObjectType.SYNONYM && id.getType_() != EnumObjectType.SYNONYM) ||
										(type == EnumObjectType.ALIAS && id.getType_() != EnumObjectType.ALIAS)) {
									ObjectIdentifier objIdentifierParent = entry.getValue().getParent();
									if (objIdentifierParent != null) {
										foundRoot = objectRootMap.get(identify(objIdentifierParent));
									}
								}

								else {
									foundRoot = objectRootMap.get(identify(entry.getValue()));

									// The PUBLIC fallback changes the schema of the identifier
									// stored in the map and leaves it as PUBLIC when that key
									// hits.
									if (foundRoot == null) {
										String oldSchema = entry.getValue().getSchema();
										entry.getValue().setSchema(PUBLIC);
										foundRoot = objectRootMap.get(identify(entry.getValue()));

										if (foundRoot == null) {
											entry.getValue().setSchema(oldSchema);
										}
									} else {
										// On a direct hit the root's identifier is replaced by the
										// one held in objectIdentifierMap.
										foundRoot.setObjectIdentifier(entry.getValue());
									}
								}

								// Prevents the same root being added twice when several elements,
								// or a synonym and its target, lead to it.
								if (foundRoot != null && !matchedObjects.contains(foundRoot)) {
									matchedObjects.add(foundRoot);
								}
							}
						}
					}
				}
			}
		}
		return matchedObjects;
	}

	@Override
	public Collection<ObjectRoot> getObjects(Collection<ObjectIdentifier> objectIDs) {

		// Each identifier is probed through a clone, so the caller's identifier changes only in
		// its type, and in its schema on a PUBLIC synonym hit; identifiers not found are skipped,
		// so the result can be shorter than the input.
		Collection<ObjectRoot> objects = new ArrayList<ObjectRoot>(objectIDs.size());

		synchronized (cacheMutex) {

			ObjectRoot object;

			for (ObjectIdentifier oid : objectIDs) {

				object = null;
				ObjectIdentifier id = (ObjectIdentifier) oid.clone();

				// if a known object type is given, look it up directly
				if ((id.getType_() != null) &&
						(!(id.getType_().equals(EnumObjectType.UNKNOWN)))) {
					// A known type is tried first; every later probe runs only while nothing has
					// been found yet.
					object = objectRootMap.get(identify(id));
				}

				// Check if it is a remote object
				if (RemoteObjectsCacheUtil.isRemoteObject(id)) {
					object = objectRootMap.get(identify(id));
				}

				// first check to see if its a materialized view
				if (object == null) {
					id.setType_(EnumObjectType.MATERIALIZEDVIEW);
					object = objectRootMap.get(identify(id));
				}

				// second, see if its a table
				if (object == null) {
					id.setType_(EnumObjectType.TABLE);
					object = objectRootMap.get(identify(id));
				}

				// third, check to see if its a view
				if (object == null) {
					id.setType_(EnumObjectType.VIEW);
					object = objectRootMap.get(identify(id));
				}

				// fourth, check to see if its a synonym
				if (object == null) {
					id.setType_(EnumObjectType.SYNONYM);
					object = objectRootMap.get(identify(id));
				}

				// fifth, check to see if its a MATERIALIZEDQUERYTABLE
				if (object == null) {

					// set the type to MQT
					id.setType_(EnumObjectType.MATERIALIZEDQUERYTABLE);
					object = objectRootMap.get(identify(id));
				}

				// check to see if its a synonym owned by PUBLIC.
				if (object == null) {
					// set the type back to SYNONYM and the schema to PUBLIC
					id.setType_(EnumObjectType.SYNONYM);
					// Only the SYNONYM type is retried under the PUBLIC schema.
					id.setSchema(PUBLIC);
					object = objectRootMap.get(identify(id));

					if (object == null) {

						// reset the schema
						id.setSchema(oid.getSchema());
					}
					// replace the schema with "PUBLIC" because we now have
					// it in the cache.
					else {
						// The caller's identifier takes the PUBLIC schema so later lookups with it
						// hit the cached key directly.
						oid.setSchema(PUBLIC);
					}
				}

				if (object == null) {
					// Alias and function probes keep whatever schema the earlier probes left on
					// the clone, which is the original schema.
					id.setType_(EnumObjectType.ALIAS);
					object = objectRootMap.get(identify(id));
				}

				if (object == null) {
					// check for a function
					id.setType_(EnumObjectType.FUNCTION);
					object = objectRootMap.get(identify(id));
				}

				if (object != null) {
					objects.add(object);
					// The caller's identifier takes the cached object's type, for example TABLE
					// when it was given as UNKNOWN.
					oid.setType_(object.getObjectIdentifier().getType_());
				}
			}
		}

		return objects;
	}

	@Override
	public Collection<ObjectRoot> getAllIndexes(ObjectIdentifier tableID) {

		Collection<ObjectRoot> roots = new ArrayList<ObjectRoot>();

		// Returns an empty list when the object is not cached, or is neither a table nor a synonym
		// or alias whose parent is a table.
		ObjectRoot object = getObject(tableID);

		if (object == null) {
			return Collections.emptyList();
		}

		// this could be a table or a synonym/alias. If its a table, use it
		// otherwise, use the parent of the object root if it is a table
		if ((EnumObjectType.TABLE != object.getObjectIdentifier().getType_()) &&
				(((EnumObjectType.SYNONYM != object.getObjectIdentifier().getType_()) && (EnumObjectType.ALIAS != object
						.getObjectIdentifier().getType_())) || object.getParent() == null || object.getParent()
						.getObjectIdentifier().getType_() != EnumObjectType.TABLE)) {

			return Collections.emptyList();
		}

		// For a synonym or alias the table is the parent linked in cacheObjects.
		Table table = (EnumObjectType.TABLE == object.getObjectIdentifier().getType_()) ? (Table) object
				: (Table) object.getParent();

		// Plain indexes, primary-key constraints and unique-key constraints are merged into one
		// list.
		if (table.getIndexes() != null) {
			roots.addAll(table.getIndexes());
		}

		if (table.getPrimaryKeyConstraints() != null) {
			roots.addAll(table.getPrimaryKeyConstraints());
		}

		if (table.getUniqueKeyConstraints() != null) {
			roots.addAll(table.getUniqueKeyConstraints());
		}

		return roots;
	}

	@Override
	public Collection<ObjectRoot> getForeignKeys(ObjectIdentifier tableID) {

		// Uses the same table resolution as getAllIndexes.
		ObjectRoot object = getObject(tableID);

		if (object == null) {
			return Collections.emptyList();
		}

		// this could be a table or a synonym/alias. If its a table, use it
		// otherwise, use the parent of the object root if it is a table
		if ((EnumObjectType.TABLE != object.getObjectIdentifier().getType_()) &&
				(((EnumObjectType.SYNONYM != object.getObjectIdentifier().getType_()) && (EnumObjectType.ALIAS != object
						.getObjectIdentifier().getType_())) || object.getParent() == null || object.getParent()
						.getObjectIdentifier().getType_() != EnumObjectType.TABLE)) {

			return Collections.emptyList();
		}

		Table table = (EnumObjectType.TABLE == object.getObjectIdentifier().getType_()) ? (Table) object
				: (Table) object.getParent();

		Collection<ObjectRoot> roots = new LinkedList<ObjectRoot>();

		if (table.getForeignKeyConstraints() != null) {
			roots.addAll(table.getForeignKeyConstraints());
		}

		return roots;
	}

	@Override
	public String getDDL(ObjectIdentifier objectIdentifier, boolean refresh) {
		// The ddlCache monitor serializes all DDL reads and extractions.
		synchronized (ddlCache) {
			// Extracts again when the entry is missing, empty or refresh is requested; an entry is
			// only written while the provider is connected, otherwise the stored value, possibly
			// null, is returned.
			if (ddlCache.get(objectIdentifier) == null || StringUtils.isEmpty(ddlCache.get(objectIdentifier))
					|| refresh) {
				IETContentProvider provider = ETConfigurationManager.getContentProviderforDatasource(getDatasourceID());
				if (provider != null && provider.isConnected() && !provider.isConnecting()) {
					// Uses the identifier's own root when present and otherwise the cached object.
					ddlCache.put(objectIdentifier, OptimizerUtils.extractDBObject(objectIdentifier,
							(objectIdentifier.getObjectRoot() == null) ? getObject(objectIdentifier)
									: objectIdentifier.getObjectRoot(), poolProvider.getDatasource()));
				}
			}
			return ddlCache.get(objectIdentifier);
		}
	}

	@Override
	public boolean isIndexNameAvailable(String catalog, String schema, String table, String index) {

		// Builds "catalog.schema.table.index", dropping the catalog part when catalog is null and
		// using empty text for a null schema or table; for example "db.s.t.ix" or "s.t.ix".
		StringBuilder stringBuilder = new StringBuilder();
		if (catalog != null) {
			stringBuilder.append(catalog);
			stringBuilder.append(PERIOD);
		}

		stringBuilder.append(schema == null ? "" : schema);
		stringBuilder.append(PERIOD);
		stringBuilder.append(table == null ? "" : table);
		stringBuilder.append(PERIOD);
		stringBuilder.append(index);

		String indexIdentifier = stringBuilder.toString();
		// Earlier answers are reused, so the database is asked about each key only once.
		if (validIndexes.contains(indexIdentifier)) {
			return true;
		} else if (invalidIndexes.contains(indexIdentifier)) {
			return false;
		} else {
			// A name with no existing index is free and recorded as valid.
			if (!IndexNameTester.indexExists(poolProvider, catalog, schema, table, index)) {
				validIndexes.add(indexIdentifier);
				return true;
			}
		}
		// Reached only when the index already exists.
		invalidIndexes.add(indexIdentifier);
		return false;
	}

	@Override
	public void removeIndexesName(Set<String> indexes) {
		// Only the valid set is cleared, so these names are checked again on the next call while
		// names recorded as taken stay taken.
		validIndexes.removeAll(indexes);
	}

	private String identify(ObjectIdentifier oid) {

		// Null parts become empty text; for example catalog null, schema HR, name EMP gives
		// ".HR.EMP." followed by the type's getName().
		return new StringBuilder(oid.getCatalog() == null ? "" : oid.getCatalog()) //$NON-NLS-1$
				.append('.').append((oid.getSchema() == null) ? "" : oid.getSchema()) //$NON-NLS-1$
				.append('.').append((oid.getName() == null) ? "" : oid.getName()) //$NON-NLS-1$
				.append('.').append((oid.getType_() == null) ? "" : oid.getType_().getName()) //$NON-NLS-1$
				.toString();
	}
}
