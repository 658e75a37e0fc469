// Stand-in for the host platform's SQL assist; the platform itself can't be had here.
package com.lanronia.talon.core.sqlassist.objectengine;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.ObjectIdentifierRecord;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;

import java.util.Collection;
import java.util.List;

/**
 * Looks up database objects for SQL assist.
 */
public interface IETLookupEngine {

    List<ETDatabaseColumnElement> getColumns(ServerIdentifier serverIdentifier, String catalog, Collection<String> schemas,
            String table, String column, ETStringMatcher matchingStrategy);

    List<ETDatabaseColumnElement> getColumns(ServerIdentifier serverIdentifier, ETDatabaseElement[] traversal, String column,
            ETStringMatcher matchingStrategy);

    List<ETDatabaseElement> getTables(ServerIdentifier serverIdentifier, ETDatabaseElement[] traversal);

    List<ETDatabaseElement> getTables(ServerIdentifier serverIdentifier, String catalog, Collection<String> schema, String table,
            boolean exactMatch);

    List<ObjectIdentifierRecord> getForeignKeys(ServerIdentifier serverIdentifier, String catalog, Collection<String> schema,
            String table, boolean exactMatch);

    List<ObjectIdentifierRecord> getIndexes(ServerIdentifier serverIdentifier, String catalog, Collection<String> schema, String table);

    List<ETDatabaseElement> getPackageRoutines(ServerIdentifier serverIdentifier, String routineName, Collection<String> schemas,
            String packageParent, Collection<EnumObjectType> objectTypes);

    List<ETDatabaseElement> getPackages(boolean isPackageBody, ServerIdentifier serverIdentifier, String packageName,
            Collection<String> schemas);

    List<ETDatabaseElement> getRoutines(ServerIdentifier serverIdentifier, String routineName, Collection<String> schemas,
            String catalogName, Collection<EnumObjectType> objectTypes);

    List<ETDatabaseElement> getSchemas(ServerIdentifier serverIdentifier, String catalog);

    Collection<ObjectIdentifierRecord> getSchema(ServerIdentifier serverIdentifier, ObjectIdentifier objectIdentifier);

    List<ETDatabaseElement> getCatalogs(ServerIdentifier serverIdentifier);

    List<ETDatabaseElement> getAliases(ServerIdentifier serverIdentifier, String catalog, String aliasName, Collection<String> schemas);

    List<ETDatabaseElement> getSynonyms(ServerIdentifier serverIdentifier, String catalog, String synonymName, Collection<String> schemas);
}
