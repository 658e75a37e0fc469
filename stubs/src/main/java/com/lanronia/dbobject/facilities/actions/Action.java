// Stand-in for the object model's population action; the host's object model can't be had here.
package com.lanronia.dbobject.facilities.actions;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.facilities.utils.dependencytranslator.ObjectTypeSelection;
import com.lanronia.dbobject.generic.Column;
import com.lanronia.dbobject.generic.Datatype;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.ForeignKey;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.Index;
import com.lanronia.dbobject.generic.IndexColumn;
import com.lanronia.dbobject.generic.MaterializedView;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.ObjectRoot;
import com.lanronia.dbobject.generic.ObjectRuntimeException;
import com.lanronia.dbobject.generic.Synonym;
import com.lanronia.dbobject.generic.Table;
import com.lanronia.dbobject.generic.View;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Populates objects of one type from the server's live connection: JDBC metadata for tables,
 * views, their columns, keys and indexes, INFORMATION_SCHEMA.ROUTINES for functions,
 * INFORMATION_SCHEMA.VIEWS for view text, pg_matviews for materialized view text on PostgreSQL (the only
 * server here that has them), and sys.synonyms for synonyms on SQL Server. Names are
 * matched exactly first, then ignoring case; an identifier without schema is looked up in the
 * connection's current schema.
 */
public class Action {

    private static final String[] TABLE_TYPES = {"TABLE", "BASE TABLE"};
    private static final String SYNONYM_QUERY = "SELECT base_object_name FROM sys.synonyms WHERE SCHEMA_NAME(schema_id) = ? AND name = ?";
    private static final String ROUTINES_QUERY = "SELECT ROUTINE_SCHEMA, ROUTINE_NAME FROM INFORMATION_SCHEMA.ROUTINES"
            + " WHERE ROUTINE_TYPE = 'FUNCTION' AND UPPER(ROUTINE_SCHEMA) = UPPER(?) AND UPPER(ROUTINE_NAME) = UPPER(?)";
    private static final String VIEW_TEXT_QUERY = "SELECT VIEW_DEFINITION FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?";
    private static final String MATERIALIZED_VIEW_TEXT_QUERY = "SELECT definition FROM pg_matviews WHERE schemaname = ? AND matviewname = ?";
    private static final String UNIQUE_KEYS_QUERY = "SELECT c.CONSTRAINT_NAME, k.COLUMN_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS c"
            + " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE k ON k.CONSTRAINT_SCHEMA = c.CONSTRAINT_SCHEMA AND k.CONSTRAINT_NAME = c.CONSTRAINT_NAME"
            + " WHERE c.TABLE_SCHEMA = ? AND c.TABLE_NAME = ? AND c.CONSTRAINT_TYPE = 'UNIQUE' ORDER BY c.CONSTRAINT_NAME, k.ORDINAL_POSITION";

    /**
     * A metadata query for objects whose schema and name match the patterns (null: any).
     */
    private interface MetaDataQuery {
        ResultSet query(String schemaPattern, String namePattern) throws SQLException;
    }

    private final ServerIdentifier server;
    private final EnumObjectType type;
    private final OptionSet optionSet = new OptionSet();

    Action(ServerIdentifier server, EnumObjectType type) {
        this.server = server;
        this.type = type;
    }

    public OptionSet getOptionSet() {
        return optionSet;
    }

    /**
     * Populates each identifier and attaches its root to it. The result succeeds only when every
     * object was found.
     */
    public ActionResult execute(Collection<ObjectIdentifier> identifiers) {
        ActionResult result = new ActionResult();
        for (ObjectIdentifier identifier : identifiers) {
            try {
                ObjectRoot root = populate(identifier);
                if (root == null) {
                    result.setSuccess(false);
                } else {
                    identifier.setObjectRoot(root);
                    result.getOutput().add(root);
                }
            } catch (SQLException e) {
                result.setSuccess(false);
                result.getExceptions().add(new ObjectRuntimeException(e));
            }
        }
        return result;
    }

    private ObjectRoot populate(ObjectIdentifier identifier) throws SQLException {
        Connection connection = server.getConnection();
        if (connection == null) {
            throw new SQLException("The server " + server.getAlias() + " can't be reached");
        }
        if (identifier.getName() == null) {
            return null;
        }
        String schema = identifier.getSchema() != null ? identifier.getSchema() : connection.getSchema();
        if (type == EnumObjectType.SYNONYM) {
            return server.getServerType() == EnumServerType.SQLSERVER ? populateSynonym(connection, identifier, schema) : null;
        }
        DatabaseMetaData metaData = connection.getMetaData();
        String[] found;
        if (type == EnumObjectType.FUNCTION) {
            found = first(routines(connection, schema, identifier.getName()), "ROUTINE_SCHEMA", "ROUTINE_NAME", schema,
                    identifier.getName());
        } else {
            String[] types = type == EnumObjectType.TABLE ? TABLE_TYPES
                    : new String[] {type == EnumObjectType.VIEW ? "VIEW" : "MATERIALIZED VIEW"};
            found = find((s, n) -> metaData.getTables(null, s, n, types), "TABLE_SCHEM", "TABLE_NAME", schema, identifier.getName());
        }
        if (found == null) {
            return null;
        }
        ObjectRoot root;
        if (type == EnumObjectType.TABLE) {
            Table table = new Table();
            populateColumns(metaData, found, table.getColumns());
            populateKeys(connection, found, table);
            root = table;
        } else if (type == EnumObjectType.FUNCTION) {
            root = new ObjectRoot();
        } else {
            View view = type == EnumObjectType.VIEW ? new View() : new MaterializedView();
            populateColumns(metaData, found, view.getColumns());
            view.setText(queryFirst(connection, type == EnumObjectType.VIEW ? VIEW_TEXT_QUERY : MATERIALIZED_VIEW_TEXT_QUERY,
                    found[0], found[1]));
            root = view;
        }
        root.setObjectIdentifier(GenericFactory.eINSTANCE.createObjectIdentifier(type, found[1], found[0], identifier.getCatalog()));
        return root;
    }

    /**
     * Finds the object among those the query gives for its schema and name, else among all it
     * gives.
     *
     * @return the schema and name as the server stores them, or null
     */
    private static String[] find(MetaDataQuery query, String schemaColumn, String nameColumn, String schema, String name)
            throws SQLException {
        String[] found = first(query.query(schema, name), schemaColumn, nameColumn, schema, name);
        return found != null ? found : first(query.query(null, null), schemaColumn, nameColumn, schema, name);
    }

    /**
     * @return the row of that schema and name, exactly, else ignoring case; or null
     */
    private static String[] first(ResultSet rs, String schemaColumn, String nameColumn, String schema, String name)
            throws SQLException {
        String[] ignoringCase = null;
        try (rs) {
            while (rs.next()) {
                String[] row = {rs.getString(schemaColumn), rs.getString(nameColumn)};
                if (matches(schema, row[0], false) && matches(name, row[1], false)) {
                    return row;
                }
                if (ignoringCase == null && matches(schema, row[0], true) && matches(name, row[1], true)) {
                    ignoringCase = row;
                }
            }
        }
        return ignoringCase;
    }

    /**
     * The functions of that schema and name, ignoring case.
     */
    private static ResultSet routines(Connection connection, String schema, String name) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(ROUTINES_QUERY);
        statement.closeOnCompletion();
        statement.setString(1, schema);
        statement.setString(2, name);
        return statement.executeQuery();
    }

    private static boolean matches(String expected, String actual, boolean ignoreCase) {
        return expected == null || (ignoreCase ? expected.equalsIgnoreCase(actual) : expected.equals(actual));
    }

    private static String queryFirst(Connection connection, String sql, String... values) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setString(i + 1, values[i]);
            }
            try (ResultSet rs = statement.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /**
     * A SQL Server synonym from sys.synonyms; its base object name is "[db].[schema].[name]" with
     * the leading parts optional.
     */
    private static ObjectRoot populateSynonym(Connection connection, ObjectIdentifier identifier, String schema)
            throws SQLException {
        String baseObject = queryFirst(connection, SYNONYM_QUERY, schema, identifier.getName());
        if (baseObject == null) {
            return null;
        }
        String[] parts = baseObject.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].replaceAll("^\\[|\\]$", "");
        }
        Synonym synonym = new Synonym();
        synonym.setReferencedObjectName(parts[parts.length - 1]);
        synonym.setReferencedObjectOwner(parts.length > 1 ? parts[parts.length - 2] : schema);
        synonym.setReferencedDatabase(parts.length > 2 ? parts[parts.length - 3] : null);
        synonym.setObjectIdentifier(GenericFactory.eINSTANCE.createObjectIdentifier(EnumObjectType.SYNONYM,
                identifier.getName(), schema, identifier.getCatalog()));
        return synonym;
    }

    private static void populateColumns(DatabaseMetaData metaData, String[] found, List<Column> columns) throws SQLException {
        try (ResultSet rs = metaData.getColumns(null, found[0], found[1], null)) {
            while (rs.next()) {
                Column column = new Column(rs.getString("COLUMN_NAME"));
                column.setDatatype(new Datatype(rs.getString("TYPE_NAME"), rs.getInt("DATA_TYPE")));
                column.setSize_(rs.getInt("COLUMN_SIZE"));
                column.setPrecision_(rs.getInt("COLUMN_SIZE"));
                column.setScale_(rs.getInt("DECIMAL_DIGITS"));
                column.setNullable(rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls);
                columns.add(column);
            }
        }
    }

    /**
     * Adds the dependencies that the option "DependencyTypes" selects: primary key, unique keys,
     * indexes (but those that only back a key) and foreign keys with the key they refer to.
     */
    private void populateKeys(Connection connection, String[] found, Table table) throws SQLException {
        ObjectTypeSelection selection = (ObjectTypeSelection) optionSet.getOption("DependencyTypes");
        DatabaseMetaData metaData = connection.getMetaData();
        List<Index> keys = new ArrayList<Index>();
        Index primaryKey = readPrimaryKey(metaData, found[0], found[1]);
        if (primaryKey != null) {
            keys.add(primaryKey);
            if (isSelected(selection, EnumObjectType.PRIMARYKEYINDEX)) {
                table.getPrimaryKeyConstraints().add(primaryKey);
            }
        }
        try (PreparedStatement statement = connection.prepareStatement(UNIQUE_KEYS_QUERY)) {
            statement.setString(1, found[0]);
            statement.setString(2, found[1]);
            try (ResultSet rs = statement.executeQuery()) {
                Map<String, Index> uniqueKeys = new LinkedHashMap<String, Index>();
                while (rs.next()) {
                    uniqueKeys.computeIfAbsent(rs.getString(1), name -> newIndex(EnumObjectType.UNIQUEKEYINDEX, name, found, true))
                            .getColumns().add(new IndexColumn(rs.getString(2)));
                }
                keys.addAll(uniqueKeys.values());
                if (isSelected(selection, EnumObjectType.UNIQUEKEYINDEX)) {
                    table.getUniqueKeyConstraints().addAll(uniqueKeys.values());
                }
            }
        }
        if (isSelected(selection, EnumObjectType.INDEX)) {
            try (ResultSet rs = metaData.getIndexInfo(null, found[0], found[1], false, false)) {
                Map<String, Index> indexes = new LinkedHashMap<String, Index>();
                while (rs.next()) {
                    if (rs.getShort("TYPE") != DatabaseMetaData.tableIndexStatistic) {
                        boolean unique = !rs.getBoolean("NON_UNIQUE");
                        indexes.computeIfAbsent(rs.getString("INDEX_NAME"), name -> newIndex(EnumObjectType.INDEX, name, found, unique))
                                .getColumns().add(new IndexColumn(rs.getString("COLUMN_NAME")));
                    }
                }
                for (Index index : indexes.values()) {
                    if (!(index.isUnique() && keys.stream().anyMatch(key -> sameColumns(key, index)))) {
                        table.getIndexes().add(index);
                    }
                }
            }
        }
        if (isSelected(selection, EnumObjectType.FOREIGNKEY)) {
            readForeignKeys(metaData, found, table);
        }
    }

    private static boolean isSelected(ObjectTypeSelection selection, EnumObjectType type) {
        return selection == null || selection.isSelected(type);
    }

    private static boolean sameColumns(Index first, Index second) {
        List<String> firstNames = new ArrayList<String>();
        first.getColumns().forEach(column -> firstNames.add(column.getName()));
        List<String> secondNames = new ArrayList<String>();
        second.getColumns().forEach(column -> secondNames.add(column.getName()));
        return firstNames.equals(secondNames);
    }

    private static Index newIndex(EnumObjectType type, String name, String[] table, boolean unique) {
        Index index = new Index();
        index.setUnique(unique);
        index.setObjectIdentifier(GenericFactory.eINSTANCE.createObjectIdentifier(type, name, table[0], null));
        return index;
    }

    private static Index readPrimaryKey(DatabaseMetaData metaData, String schema, String table) throws SQLException {
        Index primaryKey = null;
        try (ResultSet rs = metaData.getPrimaryKeys(null, schema, table)) {
            Map<Short, String> columns = new TreeMap<Short, String>();
            String name = null;
            while (rs.next()) {
                name = rs.getString("PK_NAME");
                columns.put(rs.getShort("KEY_SEQ"), rs.getString("COLUMN_NAME"));
            }
            if (name != null) {
                primaryKey = newIndex(EnumObjectType.PRIMARYKEYINDEX, name, new String[] {schema, table}, true);
                for (String column : columns.values()) {
                    primaryKey.getColumns().add(new IndexColumn(column));
                }
            }
        }
        return primaryKey;
    }

    /**
     * Each foreign key uses the key it refers to: the referenced table's primary key when the
     * names agree, else a unique key of that name.
     */
    private static void readForeignKeys(DatabaseMetaData metaData, String[] found, Table table) throws SQLException {
        Map<String, ForeignKey> foreignKeys = new LinkedHashMap<String, ForeignKey>();
        try (ResultSet rs = metaData.getImportedKeys(null, found[0], found[1])) {
            while (rs.next()) {
                String fkName = rs.getString("FK_NAME");
                ForeignKey foreignKey = foreignKeys.get(fkName);
                if (foreignKey == null) {
                    foreignKey = new ForeignKey();
                    foreignKey.setObjectIdentifier(GenericFactory.eINSTANCE.createObjectIdentifier(EnumObjectType.FOREIGNKEY,
                            fkName, found[0], null));
                    String pkSchema = rs.getString("PKTABLE_SCHEM");
                    String pkTable = rs.getString("PKTABLE_NAME");
                    Index referencedPrimaryKey = readPrimaryKey(metaData, pkSchema, pkTable);
                    String keyName = rs.getString("PK_NAME");
                    boolean primary = referencedPrimaryKey != null && referencedPrimaryKey.getObjectIdentifier().getName().equals(keyName);
                    Index referencedKey = newIndex(primary ? EnumObjectType.PRIMARYKEYINDEX : EnumObjectType.UNIQUEKEYINDEX, keyName,
                            new String[] {pkSchema, pkTable}, true);
                    foreignKey.getUses().getAllObjects().add(referencedKey);
                    foreignKeys.put(fkName, foreignKey);
                }
                foreignKey.getForeignKeyColumnLists().add(columnOf(table, rs.getString("FKCOLUMN_NAME")));
                foreignKey.getPrimaryKeyColumns().add(new IndexColumn(rs.getString("PKCOLUMN_NAME")));
            }
        }
        table.getForeignKeyConstraints().addAll(foreignKeys.values());
    }

    private static Column columnOf(Table table, String name) {
        for (Column column : table.getColumns()) {
            if (column.getName().equals(name)) {
                return column;
            }
        }
        return new Column(name);
    }
}
