// Stand-in for the object model; the host's object model can't be had here.
package com.lanronia.dbobject.generic;

/**
 * Wraps a failure of the object model, such as an SQLException while populating.
 */
public class ObjectRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ObjectRuntimeException(Throwable cause) {
        super(cause);
    }
}
