// Stand-in for the object model; the host's object model can't be had here.
package com.lanronia.dbobject.generic;

import java.util.ArrayList;
import java.util.List;

/**
 * A view with its columns and its query text.
 */
public class View extends ObjectRoot {

    private final List<Column> columns = new ArrayList<Column>();
    private String text;

    public List<Column> getColumns() {
        return columns;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
