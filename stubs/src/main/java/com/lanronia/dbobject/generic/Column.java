// Stand-in for the object model; the host's object model can't be had here.
package com.lanronia.dbobject.generic;

/**
 * A column of a table or view.
 */
public class Column {

    private final String name;
    private Datatype datatype;
    private int precision;
    private int size;
    private int scale;
    private boolean nullable;

    public Column(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Datatype getDatatype() {
        return datatype;
    }

    public void setDatatype(Datatype datatype) {
        this.datatype = datatype;
    }

    public int getPrecision_() {
        return precision;
    }

    public void setPrecision_(int precision) {
        this.precision = precision;
    }

    public int getSize_() {
        return size;
    }

    public void setSize_(int size) {
        this.size = size;
    }

    public int getScale_() {
        return scale;
    }

    public void setScale_(int scale) {
        this.scale = scale;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }
}
