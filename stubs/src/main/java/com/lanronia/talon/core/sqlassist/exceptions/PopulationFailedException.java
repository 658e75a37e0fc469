// Stand-in for the host platform's SQL assist; the platform itself can't be had here.
package com.lanronia.talon.core.sqlassist.exceptions;

/**
 * A statement could not be analysed.
 */
public class PopulationFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    public PopulationFailedException(String message) {
        super(message);
    }
}
