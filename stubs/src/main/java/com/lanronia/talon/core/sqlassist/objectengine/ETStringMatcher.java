// Stand-in for the host platform's SQL assist; the platform itself can't be had here.
package com.lanronia.talon.core.sqlassist.objectengine;

/**
 * Matches a name against a pattern: the same name ignoring case. A null pattern matches every
 * name.
 */
public class ETStringMatcher {

    public boolean matches(String pattern, String value) {
        return pattern == null || pattern.equalsIgnoreCase(value);
    }
}
