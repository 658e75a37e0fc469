// Stand-in for the object model's object types; the host's object model can't be had here.
package com.lanronia.dbobject.generic;

/**
 * Database object types, each with its name and numeric id.
 */
public enum EnumObjectType {
    UNKNOWN(0, "Unknown"),
    COLUMN(8, "Column"),
    FOREIGNKEY(14, "ForeignKey"),
    FUNCTION(15, "Function"),
    INDEX(18, "Index"),
    MATERIALIZEDVIEW(22, "MaterializedView"),
    PRIMARYKEYINDEX(28, "PrimaryKeyIndex"),
    SYNONYM(36, "Synonym"),
    TABLE(38, "Table"),
    UNIQUEKEYINDEX(43, "UniqueKeyIndex"),
    VIEW(45, "View"),
    ALIAS(104, "Alias"),
    MATERIALIZEDQUERYTABLE(111, "MaterializedQueryTable");

    private final int type;
    private final String name;

    EnumObjectType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
