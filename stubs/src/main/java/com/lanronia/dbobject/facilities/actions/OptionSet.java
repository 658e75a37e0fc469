// Stand-in for the object model; the host's object model can't be had here.
package com.lanronia.dbobject.facilities.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * Named options of an action.
 */
public class OptionSet {

    private final Map<String, Object> options = new HashMap<String, Object>();

    public void setOption(String name, Object value) {
        options.put(name, value);
    }

    public Object getOption(String name) {
        return options.get(name);
    }
}
