// Stand-in for the object model; the host's object model can't be had here.
package com.lanronia.dbobject.generic;

/**
 * The data type of a column: its name and its java.sql.Types code.
 */
public class Datatype {

    private final String name;
    private final int jdbcType;

    public Datatype(String name, int jdbcType) {
        this.name = name;
        this.jdbcType = jdbcType;
    }

    public String getName() {
        return name;
    }

    public int getJdbcType() {
        return jdbcType;
    }
}
