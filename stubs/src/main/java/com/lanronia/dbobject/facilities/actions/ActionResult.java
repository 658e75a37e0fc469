// Stand-in for the object model; the host's object model can't be had here.
package com.lanronia.dbobject.facilities.actions;

import com.lanronia.dbobject.generic.ObjectRoot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * What an action did: whether every object succeeded, the failures and the populated roots.
 */
public class ActionResult {

    private final List<Exception> exceptions = new ArrayList<Exception>();
    private final List<ObjectRoot> output = new ArrayList<ObjectRoot>();
    private boolean success = true;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Collection<Exception> getExceptions() {
        return exceptions;
    }

    public Collection<ObjectRoot> getOutput() {
        return output;
    }
}
