// Stand-in for the host platform's SQL assist; the platform itself can't be had here.
package com.lanronia.talon.core.sqlassist.models;

/**
 * A column as SQL assist shows it; its parent is the table element.
 */
public class ETDatabaseColumnElement extends ETDatabaseElement {

    private String datatypeName;
    private int position;
    private int precision;
    private int size;
    private int scale;
    private boolean nullable;

    public String getDatatypeName() {
        return datatypeName;
    }

    public void setDatatypeName(String datatypeName) {
        this.datatypeName = datatypeName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }
}
