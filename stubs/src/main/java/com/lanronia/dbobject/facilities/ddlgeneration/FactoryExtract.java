// Stand-in for the object model's DDL extraction; the host's object model can't be had here.
package com.lanronia.dbobject.facilities.ddlgeneration;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.Column;
import com.lanronia.dbobject.generic.Index;
import com.lanronia.dbobject.generic.IndexColumn;
import com.lanronia.dbobject.generic.MaterializedView;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.ObjectRoot;
import com.lanronia.dbobject.generic.Table;
import com.lanronia.dbobject.generic.View;
import com.lanronia.dbobject.translator.Translator;
import com.lanronia.dbobject.translator.properties.EnumTableProperties;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

/**
 * Writes the DDL of a populated object: CREATE TABLE with its columns and keys followed by its
 * indexes, or CREATE VIEW with the view's text.
 */
public final class FactoryExtract {

    /**
     * The extraction of one object.
     */
    public static final class Extract {

        private final ObjectRoot root;

        Extract(ObjectRoot root) {
            this.root = root;
        }

        /**
         * @return the DDL statements, each without terminator; empty for other object kinds
         */
        public List<String> create(Translator translator) {
            List<String> statements = new ArrayList<String>();
            String name = qualifiedName(root.getObjectIdentifier());
            if (root instanceof Table) {
                Table table = (Table) root;
                StringJoiner body = new StringJoiner(",\n    ", "CREATE TABLE " + name + " (\n    ", "\n)");
                if (translator.isRequested(EnumTableProperties.Columns)) {
                    for (Column column : table.getColumns()) {
                        body.add(column.getName() + " " + typeOf(column) + (column.isNullable() ? "" : " NOT NULL"));
                    }
                }
                if (translator.isRequested(EnumTableProperties.PrimaryKey)) {
                    for (Index key : table.getPrimaryKeyConstraints()) {
                        body.add("CONSTRAINT " + key.getObjectIdentifier().getName() + " PRIMARY KEY " + columnsOf(key));
                    }
                    for (Index key : table.getUniqueKeyConstraints()) {
                        body.add("CONSTRAINT " + key.getObjectIdentifier().getName() + " UNIQUE " + columnsOf(key));
                    }
                }
                statements.add(body.toString());
                if (translator.isRequested(EnumTableProperties.Indexes)) {
                    for (Index index : table.getIndexes()) {
                        statements.add("CREATE " + (index.isUnique() ? "UNIQUE " : "") + "INDEX " + index.getObjectIdentifier().getName()
                                + " ON " + name + " " + columnsOf(index));
                    }
                }
            } else if (root instanceof View && ((View) root).getText() != null) {
                String text = ((View) root).getText().trim();
                statements.add("CREATE " + (root instanceof MaterializedView ? "MATERIALIZED VIEW " : "VIEW ") + name + " AS "
                        + (text.endsWith(";") ? text.substring(0, text.length() - 1) : text));
            }
            return statements;
        }
    }

    private FactoryExtract() {
    }

    public static Extract create(ObjectRoot root, ServerIdentifier server) {
        return new Extract(root);
    }

    private static String qualifiedName(ObjectIdentifier identifier) {
        return identifier.getSchema() == null ? identifier.getName() : identifier.getSchema() + "." + identifier.getName();
    }

    private static String typeOf(Column column) {
        switch (column.getDatatype().getJdbcType()) {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.NCHAR:
        case Types.NVARCHAR:
            return column.getDatatype().getName() + "(" + column.getSize_() + ")";
        case Types.NUMERIC:
        case Types.DECIMAL:
            return column.getDatatype().getName() + "(" + column.getPrecision_() + ", " + column.getScale_() + ")";
        default:
            return column.getDatatype().getName();
        }
    }

    private static String columnsOf(Index index) {
        StringJoiner columns = new StringJoiner(", ", "(", ")");
        for (IndexColumn column : index.getColumns()) {
            columns.add(column.getName());
        }
        return columns.toString();
    }
}
