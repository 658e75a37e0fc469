/*
 * Answers column, table, foreign key, index, alias and synonym lookups for a datasource by
 * querying the DatabaseObjectCacheManager singleton, and keeps no state of its own beyond a static
 * logger. Each supported lookup throws IllegalArgumentException for a null server. It returns an
 * empty list when the server's unique identifier is null or not registered with the cache.
 * Otherwise it builds ObjectIdentifier queries from the arguments and asks the cache for matching
 * objects. It then turns the ObjectRoot results into ETDatabaseElement, ETDatabaseColumnElement or
 * ObjectIdentifierRecord values. Cache exceptions are only logged, so a failed lookup yields an
 * empty or partial result. Routine, package, schema and catalog lookups throw
 * UnsupportedOperationException.
 */
package com.lanronia.dboptimizer.core.cache.impl;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.Column;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.ForeignKey;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.Index;
import com.lanronia.dbobject.generic.IndexColumn;
import com.lanronia.dbobject.generic.MaterializedQueryTable;
import com.lanronia.dbobject.generic.MaterializedView;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.ObjectRoot;
import com.lanronia.dbobject.generic.Table;
import com.lanronia.dbobject.generic.View;
import com.lanronia.dboptimizer.core.OptimizerCorePlugin;
import com.lanronia.dboptimizer.core.cache.DatabaseObjectCacheException;
import com.lanronia.dboptimizer.core.cache.DatabaseObjectCacheManager;
import com.lanronia.objectindex.ColumnRecord;
import com.lanronia.objectindex.ObjectIdentifierRecord;
import com.lanronia.objectindex.framework.ColumnRecordImpl;
import com.lanronia.objectindex.framework.ObjectIdentifierRecordImpl;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.objectengine.ETAbstractLookupEngine;
import com.lanronia.talon.core.sqlassist.objectengine.ETStringMatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

/**
 * Lookup engine that does database object lookups through the DBO cache.
 */
public final class ETDBOLookupEngine extends ETAbstractLookupEngine {

    /**
     * Shared by all instances; it logs only the message of a DatabaseObjectCacheException, and the
     * lookup then carries on with a null result.
     */
    private static final Log LOG = ETLogFactory.getLog(OptimizerCorePlugin.getDefault(), ETDBOLookupEngine.class);
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<ETDatabaseColumnElement> getColumns(ServerIdentifier serverIdentifier, String catalog, Collection<String> schemas, String table, String column, ETStringMatcher matchingStrategy) {
        
        // A null server is a caller error and throws, while an unregistered datasource below only
        // yields an empty list.
        if(serverIdentifier == null) {
            throw new IllegalArgumentException();
        }
        
        String datasourceID = serverIdentifier.getUniqueIdentifier();

        // The unique identifier keys every call into the cache manager; if it is null or not
        // registered, an immutable empty list is returned without touching the cache.
        if(!validateServerWithDBOCacheManager(datasourceID)) {
            return Collections.emptyList();
        }
        
        // Blank column, table and catalog values become null, so a whitespace-only argument
        // reaches the matcher and the identifier the same as no value.
        if(StringUtils.isBlank(column)) {
            column = null;
        }
        
        if(StringUtils.isBlank(table)) {
            table = null;
        }
        
        if(StringUtils.isBlank(catalog)) {
            catalog = null;
        }
        
        Collection<ObjectRoot> objects = null;        

        // The single identifier carries only catalog and table name; the schemas are not set on it
        // but are passed separately to getMatchingObjects.
        ObjectIdentifier objectIdentifier = GenericFactory.eINSTANCE.createObjectIdentifier();
        objectIdentifier.setCatalog(catalog);
        objectIdentifier.setName(table);

        Collection<ObjectIdentifier> objectIDs = new ArrayList<ObjectIdentifier>();
        objectIDs.add(objectIdentifier);

        try {
            objects = DatabaseObjectCacheManager.getInstance().getMatchingObjects(datasourceID, objectIDs, schemas);
        } catch (DatabaseObjectCacheException e) {
            // On failure objects stays null, and collectAndFilterAllColumns turns that into an
            // empty list.
            LOG.error(e.getMessage());
        }
        
        return collectAndFilterAllColumns(column, objects, matchingStrategy);
       
    }

    /**
     * collect and filter columns
     * @param column
     * @param objects
     * @param matchingStrategy
     * @return empty list if objects are null or empty. Otherwise returns the matching columns
     */
    private List<ETDatabaseColumnElement> collectAndFilterAllColumns(String column,
            Collection<ObjectRoot> objects, ETStringMatcher matchingStrategy) {

        // Null objects arrive here when the cache lookup threw; null and empty both give an
        // immutable empty list.
        if(objects == null || objects.size() == 0) {
            return Collections.emptyList();
        }

        List<ETDatabaseColumnElement> elements = new ArrayList<ETDatabaseColumnElement>();

        for(ObjectRoot object : objects) {

            // One parent element per cached object is shared by all of that object's matching
            // columns.
            ETDatabaseElement elementParent = new ETDatabaseElement(object.getObjectIdentifier());
            // position restarts at zero for each object.
            int position = 0;

            for(Column columnRecord : getColumns(object)) {
                // The matcher receives the requested column, which may be null, and each column
                // name; only matching columns become elements.
                if(matchingStrategy.matches(column, columnRecord.getName())) {
                    ETDatabaseColumnElement columnElement = new ETDatabaseColumnElement();
                    columnElement.setName(columnRecord.getName());
                    // A column without a datatype keeps no datatype name instead of failing on
                    // getName.
                    if(columnRecord.getDatatype() != null) {
                        columnElement.setDatatypeName(columnRecord.getDatatype().getName());
                    }
                    columnElement.setPosition(position);
                    columnElement.setPrecision(columnRecord.getPrecision_());
                    columnElement.setSize(columnRecord.getSize_());
                    columnElement.setScale(columnRecord.getScale_());
                    columnElement.setType(EnumObjectType.COLUMN);
                    columnElement.setNullable(columnRecord.isNullable());
                    columnElement.setParent(elementParent);
                    elements.add(columnElement);
                }
                // position advances for every column, matched or not, so it is the column's index
                // in the object's full list. For columns A, B, C with only C matching, C is
                // reported with position 2.
                position++;
            }
        }

        return elements;
    }

    /**
     * Returns the columns of a table-like object, or an empty list for other object types.
     */
    private List<Column> getColumns(ObjectRoot object) {

        // Dispatches on the identifier's type and casts to the matching interface; objects of any
        // other type contribute no columns.
        EnumObjectType type = object.getObjectIdentifier().getType_();         
        switch(type) {

        case MATERIALIZEDQUERYTABLE:
            return ((MaterializedQueryTable) object).getColumns();

        case TABLE:
            return ((Table) object).getColumns();

        case VIEW:
            return ((View) object).getColumns();

        case MATERIALIZEDVIEW:
            return ((MaterializedView) object).getColumns();
        }

        return Collections.emptyList();

    }
    

    /**
     * Looks up the tables matching the given elements.
     */
    @Override
    public List<ETDatabaseElement> getTables(ServerIdentifier serverIdentifier, ETDatabaseElement[] traversal) {
        
        // Both arguments are required here; an empty traversal array passes the check and sends an
        // empty identifier list to the cache.
        if(traversal == null || serverIdentifier == null) {
            throw new IllegalArgumentException();
        }
        
        String datasourceID = serverIdentifier.getUniqueIdentifier();
        
        if(!validateServerWithDBOCacheManager(datasourceID)) {
            return Collections.emptyList();
        }
        
        Collection<ObjectRoot> objects = null;

        Collection<ObjectIdentifier> objectIDs = new ArrayList<ObjectIdentifier>();
        
        // Each traversal element becomes its own identifier, and all of them go to the cache in
        // one call with no separate schema filter.
        for(ETDatabaseElement element : traversal) {
            objectIDs.add(element.buildObjectIdentifier());
        }

        try {
            objects = DatabaseObjectCacheManager.getInstance().getMatchingObjects(datasourceID, objectIDs, null);
        } catch (DatabaseObjectCacheException e) {
            LOG.error(e.getMessage());
        }
        
        // processRecords also handles the null left by a failed lookup.
        return processRecords(objects);
       
    }
    
    /**
     * Process the cached objects and convert them to UI model elements.
     * @param objects The objects
     * @return empty if objects are null or empty. Otherwise return the list of elements
     */
    private List<ETDatabaseElement> processRecords(Collection<ObjectRoot> objects) {
        
        // Unlike the other empty results in this class, this one is a new mutable LinkedList.
        if(objects == null || objects.size() == 0) {
            return new LinkedList<ETDatabaseElement>();
        }
        
        // Presized to the object count, since each object produces exactly one element, in
        // iteration order.
        List<ETDatabaseElement> elements = new ArrayList<ETDatabaseElement>(objects.size());

        for(ObjectRoot record : objects) {
            elements.add(createElement(record.getObjectIdentifier()));
        }
        
        return elements;
    }

    /**
     * Create the element for the identifier together with its direct parent
     */
    private static ETDatabaseElement createElement(ObjectIdentifier oid) {

        // Only the direct parent gets an element; any higher ancestors of oid are not linked to
        // the result.
        ETDatabaseElement dbElement = new ETDatabaseElement(oid);
        if(oid.getParent() != null) {
            ETDatabaseElement dbElementParent = new ETDatabaseElement(oid.getParent());
            dbElement.setParent(dbElementParent);
        }
        return dbElement;
    }

    /**
     * Checks whether the datasource is registered with the DBO cache manager.
     * @param datasourceID
     */
    private boolean validateServerWithDBOCacheManager(String datasourceID) {
        
        // A null identifier counts as unregistered, so isServerRegistered is never called with
        // null.
        if(datasourceID == null) {
            return false;
        }
        
        return DatabaseObjectCacheManager.getInstance().isServerRegistered(datasourceID);
        
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<ETDatabaseColumnElement> getColumns(ServerIdentifier serverIdentifier, ETDatabaseElement[] traversal, String column, ETStringMatcher matchingStrategy) {
        
        // Unlike the other getColumns, this one looks up traversal elements one at a time, and
        // each matching column takes the traversal element itself as its parent rather than an
        // element built from the cached identifier.
        if(serverIdentifier == null) {
            throw new IllegalArgumentException();
        }
        
        String datasourceID = serverIdentifier.getUniqueIdentifier();

        if(!validateServerWithDBOCacheManager(datasourceID)) {
            return Collections.emptyList();
        }
        
        List<ETDatabaseColumnElement> result = new ArrayList<ETDatabaseColumnElement>();
        
        // The try encloses the whole loop, so a cache exception on one element ends the loop;
        // columns gathered from earlier elements are still returned.
        try{
            
            for(ETDatabaseElement element : traversal) {
                
                Collection<ObjectIdentifier> objectIDs = new ArrayList<ObjectIdentifier>();
                objectIDs.add(element.buildObjectIdentifier());
                Collection<ObjectRoot> objects = DatabaseObjectCacheManager.getInstance().getMatchingObjects(datasourceID, objectIDs, null);
                
                for (ObjectRoot root : objects){
                    // Position counts every column of the object, matched or not, as in
                    // collectAndFilterAllColumns.
                    int position = 0;
                    
                    for (Column rootColumn : getColumns(root)){

                        if(matchingStrategy.matches(column, rootColumn.getName())) {
                            ETDatabaseColumnElement columnElement = new ETDatabaseColumnElement();
                            columnElement.setName(rootColumn.getName());
                            if(rootColumn.getDatatype() != null) {
                                columnElement.setDatatypeName(rootColumn.getDatatype().getName());
                            }
                            columnElement.setPosition(position);
                            columnElement.setPrecision(rootColumn.getPrecision_());
                            columnElement.setSize(rootColumn.getSize_());
                            columnElement.setScale(rootColumn.getScale_());
                            columnElement.setType(EnumObjectType.COLUMN);
                            columnElement.setNullable(rootColumn.isNullable());
                            columnElement.setParent(element);
                            result.add(columnElement);
                        }
                        position++;
                    }
                }
            }
            
        } catch (DatabaseObjectCacheException e) {
            LOG.error(e.getMessage());
        }
        
        return result;
        
    }

    /**
     * Looks up table-like objects by name, building one identifier per given schema via
     * getObjectsList, and converts the matches to elements that carry their direct parent.
     */
    @Override
    public List<ETDatabaseElement> getTables(ServerIdentifier serverIdentifier, String catalog, Collection<String> schema, String table, boolean exactMatch) {
    
        // Blank table and catalog become null before the identifiers are built.
        if (StringUtils.isBlank(table)) {
            table = null;
        }
        if (StringUtils.isBlank(catalog)) {
            catalog = null;
        }
        if (serverIdentifier == null) {
            throw new IllegalArgumentException();
        }

        String datasourceID = serverIdentifier.getUniqueIdentifier();

        if(!validateServerWithDBOCacheManager(datasourceID)) {
            return Collections.emptyList();
        }
        
        Collection<ObjectIdentifier> objectIDs = getObjectsList(table, schema, catalog);
        Collection<ObjectRoot> objects = null;
        try {
            // The schemas are already on the identifiers, so no separate schema filter is passed.
            objects = DatabaseObjectCacheManager.getInstance().getMatchingObjects(datasourceID, objectIDs, null);
        } catch (DatabaseObjectCacheException e) {
            LOG.error(e.getMessage());
        }

        return processRecords(objects);
    }

    /**
     * 
     * @param name Name of the objects to be created
     * @param schemas Collection of the schemas
     * @param catalog Catalog to be set
     * @return Returns list of the ObjectIdentifiers
     */
    private List<ObjectIdentifier> getObjectsList(String name, Collection<String> schemas, String catalog) {
      
        // With schemas {S1, S2} and name T this yields two identifiers, (S1, T) and (S2, T). With
        // null or empty schemas it yields one identifier without a schema. Name and catalog may be
        // null.
        List<ObjectIdentifier> tables = new LinkedList<ObjectIdentifier>();
        if(schemas != null && !schemas.isEmpty()) {
            for(String schema : schemas) {
                ObjectIdentifier oi = GenericFactory.eINSTANCE.createObjectIdentifier();
                oi.setName(name);
                oi.setSchema(schema);
                oi.setCatalog(catalog); 
                tables.add(oi);
            }
        } else {
            ObjectIdentifier oi = GenericFactory.eINSTANCE.createObjectIdentifier();
            oi.setName(name);
            oi.setCatalog(catalog); 
            tables.add(oi);
        }
        return tables;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ObjectIdentifierRecord> getForeignKeys(ServerIdentifier serverIdentifier, String catalog, Collection<String> schema, String table, boolean exactMatch) {

        if(serverIdentifier == null) {
            throw new IllegalArgumentException();
        }

        String datasourceID = serverIdentifier.getUniqueIdentifier();

        if(!validateServerWithDBOCacheManager(datasourceID)) {
            return Collections.emptyList();
        }
        
        // The key lookup is for a single table, and only the first schema of the collection is
        // used. The collection must hold at least one entry, or iterator().next() throws
        // NoSuchElementException.
        ETDatabaseElement element = new ETDatabaseElement();
        element.setCatalog(catalog);
        element.setSchema(schema.iterator().next());
        element.setName(table);
        element.setType(EnumObjectType.TABLE);
        ObjectIdentifier objectId = element.buildObjectIdentifier();
        Collection<ObjectRoot> objects = null;
        try {
            // A failure is logged, leaves objects null and gives an empty result.
            objects = DatabaseObjectCacheManager.getInstance().getForeignKeys(datasourceID, objectId);
        } catch (DatabaseObjectCacheException e) {
            LOG.error(e.getMessage());
        }
        return translateToObjectIdentifierRecord(objects, serverIdentifier, datasourceID);

    }

    /**
     * Translate foreign key ObjectRoots to ObjectIdentifierRecords
     * @param objects
     * @param serverIdentifier
     * @param datasourceID
     * @return list of ObjectIdentifierRecords
     */
    private List<ObjectIdentifierRecord> translateToObjectIdentifierRecord(Collection<ObjectRoot> objects,
            ServerIdentifier serverIdentifier, String datasourceID) {

        // A null or empty collection from a failed or empty lookup gives an immutable empty list.
        if(objects == null || objects.isEmpty()) {
            return Collections.emptyList();
        }

        List<ObjectIdentifierRecord> elements = new LinkedList<ObjectIdentifierRecord>();
        for(ObjectRoot object : objects) {

            // Each object must be a foreign key; any other type throws ClassCastException carrying
            // the object's text, before the cast below is reached.
            if(object.getObjectIdentifier().getType_() != EnumObjectType.FOREIGNKEY) {
                throw new ClassCastException(object.toString());
            }
            
            // The record id is 0, and the server alias, not the unique identifier, is stored with
            // the record.
            ObjectIdentifierRecord record  =   new ObjectIdentifierRecordImpl(0, object.getObjectIdentifier(), 
                                                    serverIdentifier.getAlias());
            
            // The column and dependency collections are initialised before getColumns and getUses
            // are filled.
            record.initializeColumns();
            
            ForeignKey foreignKey = (ForeignKey) object;
            
            // Only the foreign key's column names are kept; see fkColumnsToColumnRecord.
            record.getColumns().addAll(fkColumnsToColumnRecord(foreignKey.getForeignKeyColumnLists()));
            
            record.initUsesDependencies();

            // Of the objects the foreign key uses, only primary key, unique key and plain indexes
            // become referenced-key records; other used objects are skipped.
            for(ObjectRoot root : object.getUses().getAllObjects()) {

                if(root.getObjectIdentifier().getType_() == EnumObjectType.PRIMARYKEYINDEX
                        || root.getObjectIdentifier().getType_() == EnumObjectType.UNIQUEKEYINDEX
                        || root.getObjectIdentifier().getType_() == EnumObjectType.INDEX) {

                    ObjectIdentifierRecord pk = new ObjectIdentifierRecordImpl(0, root.getObjectIdentifier(), 
                                                            serverIdentifier.getAlias());
                    pk.initializeColumns();
                    

                    // The index record is filled with the foreign key's primary key columns, not
                    // with the index's own columns, so every matching used index gets the same
                    // column list.
                    pk.getColumns().addAll(pkColumnsToColumnRecord(foreignKey.getPrimaryKeyColumns()));
                    
                    record.getUses().add(pk);

                }
            }
            
            elements.add(record);
        }
        return elements;
    }
    
    /**
     * Returns list of Columns of the key
     * @param columns
     * @return list of Columns list
     */
    private Collection<ColumnRecord> fkColumnsToColumnRecord( Collection<Column> columns) {

        List<ColumnRecord> records = new LinkedList<ColumnRecord>();
        for(Column column : columns) {
            // Each record holds only the column name, with id 0, null for the other fields and
            // false for the boolean.
            records.add(  new ColumnRecordImpl(0,column.getName(), null,null,null,null, null, false));
        }
        
        return records;
    }
    
    /**
     * Returns list of Columns of the key
     * @param columns
     * @return list of Columns list
     */
    private Collection<ColumnRecord> pkColumnsToColumnRecord( Collection<IndexColumn> columns) {

        List<ColumnRecord> records = new LinkedList<ColumnRecord>();
        for(IndexColumn column : columns) {
            // Same shape as fkColumnsToColumnRecord but for index columns;
            // getIndexesOnlyNamesForColumns also uses it for plain index columns.
            records.add(  new ColumnRecordImpl(0,column.getName(), null,null,null,null, null, false));
        }
        
        return records;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<ObjectIdentifierRecord> getIndexes(ServerIdentifier serverIdentifier, String catalog, Collection<String> schema, String table) {
        
        if(serverIdentifier == null) {
            throw new IllegalArgumentException();
        }
        
        String datasourceID = serverIdentifier.getUniqueIdentifier();
        
        if(!validateServerWithDBOCacheManager(datasourceID)) {
            return Collections.emptyList();
        }
        
        // A null result from a failed lookup becomes an empty list in the translation.
        Collection<ObjectRoot> objects = extractIndexes(catalog, schema, table, datasourceID);
        
        // The alias overload of translateToObjectIdentifierRecord is used, so these records carry
        // no columns or dependencies.
        return translateToObjectIdentifierRecord(objects, serverIdentifier.getAlias());
        
    }
    
    /**
     * Caches the table and returns its indexes from the DBO cache
     * @param catalog
     * @param schema
     * @param table
     * @param datasourceID
     * @return the indexes, or null if the cache lookup failed
     */
    private Collection<ObjectRoot> extractIndexes(String catalog, Collection<String> schema, String table, String datasourceID) {
        
        ETDatabaseElement element = new ETDatabaseElement();
        element.setCatalog(catalog);
        // Only the first schema is used, so the collection must not be empty.
        element.setSchema(schema.iterator().next());
        element.setName(table);
        element.setType(EnumObjectType.TABLE);
        ObjectIdentifier objectId = element.buildObjectIdentifier();
        Collection<ObjectRoot> objects = null;
        try {
            // The table is put into the cache before its indexes are requested. If either call
            // throws, the error is logged and null is returned, so callers must accept null.
            DatabaseObjectCacheManager.getInstance().cacheObject(datasourceID, objectId);
            objects = DatabaseObjectCacheManager.getInstance().getAllIndexes(datasourceID, objectId);
        } catch (DatabaseObjectCacheException e) {
            LOG.error(e.getMessage());
        }
        
        return objects;
        
    }
    
    /**
     * Translate ObjectRoot Interface to ObjectIdentifierRecord
     * @param objects
     * @param serverAlias
     * @return list of ObjectIdentifierRecords
     */
    private List<ObjectIdentifierRecord> translateToObjectIdentifierRecord(Collection<ObjectRoot> objects,
            String serverAlias) {

        // Each record carries only the identifier and the server alias, with id 0.
        if(objects == null || objects.isEmpty()) {
            return Collections.emptyList();
        }

        List<ObjectIdentifierRecord> elements = new LinkedList<ObjectIdentifierRecord>();
        for(ObjectRoot object : objects) {

            ObjectIdentifierRecord record = new ObjectIdentifierRecordImpl(0, object.getObjectIdentifier(),
                                                serverAlias);           
            elements.add(record);
        }
        return elements;
    }

    /**
     * Returns the record of index with columns
     */
    public List<ObjectIdentifierRecord> getIndexesOnlyNamesForColumns(ServerIdentifier serverIdentifier,
        String catalog, Collection<String> schema, String table) {

        if(serverIdentifier == null) {
            throw new IllegalArgumentException();
        }

        String datasourceID = serverIdentifier.getUniqueIdentifier();
        
        if(!validateServerWithDBOCacheManager(datasourceID)) {
            return Collections.emptyList();
        }
        
        Collection<ObjectRoot> objects = extractIndexes(catalog, schema, table, datasourceID);

        List<ObjectIdentifierRecord> elements = new LinkedList<ObjectIdentifierRecord>();
        // A failed lookup leaves objects null and yields an empty mutable list here, unlike the
        // immutable empty list of the other paths.
        if(objects != null) {
            for(ObjectRoot object : objects) {
                ObjectIdentifierRecord record       = new ObjectIdentifierRecordImpl(0, object.getObjectIdentifier(), 
                                                                serverIdentifier.getAlias());
                record.initializeColumns();
                
                // Each object from getAllIndexes is cast to Index so its columns can be copied as
                // name-only records.
                Index index = (Index) object;
                record.getColumns().addAll(pkColumnsToColumnRecord(index.getColumns()));
                elements.add(record);
            }
        }

        return elements;
    }

    /**
     * Not supported
     */
    @Override
    public List<ETDatabaseElement> getPackageRoutines(ServerIdentifier serverIdentifier, String routineName, Collection<String> schemas, String packageParent, Collection<EnumObjectType> objectTypes) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported
     */
    @Override
    public List<ETDatabaseElement> getPackages(boolean isPackageBody, ServerIdentifier serverIdentifier, String packageName, Collection<String> schemas) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported
     */
    @Override
    public List<ETDatabaseElement> getRoutines(ServerIdentifier serverIdentifier, String routineName, Collection<String> schemas, String catalogName, Collection<EnumObjectType> objectTypes) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported
     */
    @Override
    public List<ETDatabaseElement> getSchemas(ServerIdentifier serverIdentifier, String catalog) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported
     */
    @Override
    public Collection<ObjectIdentifierRecord> getSchema(ServerIdentifier serverIdentifier, ObjectIdentifier objectIdentifier) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported
     */
    @Override
    public List<ETDatabaseElement> getCatalogs(ServerIdentifier serverIdentifier) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ETDatabaseElement> getAliases(ServerIdentifier serverIdentifier, String catalog, String aliasName, Collection<String> schemas) {
        // Aliases and synonyms share one lookup and differ only in the object type placed on the
        // identifiers and used to filter the results.
        return getGenericSynonyms(serverIdentifier, catalog, aliasName, schemas, EnumObjectType.ALIAS);
    }

    /**
     * {@inheritDoc}
     * @param synonymName
     */
    @Override
    public List<ETDatabaseElement> getSynonyms(ServerIdentifier serverIdentifier, String catalog, String synonymName, Collection<String> schemas) {
        return getGenericSynonyms(serverIdentifier, catalog, synonymName, schemas, EnumObjectType.SYNONYM);
    }

    /**
     * Looks up synonym-like objects of the given type.
     * @param serverIdentifier
     * @param catalog
     * @param genericSynonymName
     * @param schemas
     * @param genericSynonymType
     * @return the matching elements of the given type
     */
    private List<ETDatabaseElement> getGenericSynonyms(ServerIdentifier serverIdentifier, String catalog, String genericSynonymName, Collection<String> schemas, EnumObjectType genericSynonymType) {
        // Blank name and catalog become null; the schemas go both onto the identifiers and to the
        // cache as a separate filter.
        if(StringUtils.isBlank(genericSynonymName)) {
            genericSynonymName = null;
        }
        if(StringUtils.isBlank(catalog)) {
            catalog = null;
        }
        if(serverIdentifier == null) {
            throw new IllegalArgumentException();
        }

        String datasourceID = serverIdentifier.getUniqueIdentifier();
        
        if(!validateServerWithDBOCacheManager(datasourceID)) {
            return Collections.emptyList();
        }
        
        
        Collection<ObjectIdentifier> objectIDs = getObjectsList(genericSynonymName, schemas, catalog);
        
        for (ObjectIdentifier objectID : objectIDs) {
            // getObjectsList builds identifiers without a type, so the requested type is set on
            // each of them here.
            objectID.setType_(genericSynonymType);
        }
        
        Collection<ObjectRoot> objects = null;
        
        try {
            objects = DatabaseObjectCacheManager.getInstance().getMatchingObjects(datasourceID, objectIDs, schemas);
        } catch (DatabaseObjectCacheException e) {
            LOG.error(e.getMessage());
        }
        
        // Results whose identifier has another type are removed in place through the iterator,
        // which avoids ConcurrentModificationException. An object with a null identifier is kept.
        if (objects != null) {
            for (Iterator<ObjectRoot> iter = objects.iterator(); iter.hasNext();) {
                final ObjectRoot root = iter.next();
                if (root.getObjectIdentifier() != null && root.getObjectIdentifier().getType_() != genericSynonymType) {
                    iter.remove();
                }
            }
        }
        // A null objects value from a failed lookup becomes an empty list in processRecords.
        return processRecords(objects);

    }
 
    
}
