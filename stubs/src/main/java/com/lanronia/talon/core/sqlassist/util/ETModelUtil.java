// Stand-in for the host platform's SQL model utility; the platform itself can't be had here.
package com.lanronia.talon.core.sqlassist.util;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;

import java.util.regex.Pattern;

/**
 * Identifier delimiting rules of a platform: SQL Server and Sybase delimit with [...] (and
 * accept "..."), the other platforms with "...". A regular identifier needs no delimiters.
 */
public final class ETModelUtil {

    private static final Pattern REGULAR_IDENTIFIER = Pattern.compile("[A-Za-z_@#][A-Za-z0-9_@#$]*");

    private final boolean brackets;

    private ETModelUtil(boolean brackets) {
        this.brackets = brackets;
    }

    public static ETModelUtil getInstance(EnumServerType serverType, ServerVersion version) {
        return new ETModelUtil(serverType == EnumServerType.SQLSERVER || serverType == EnumServerType.SYBASE);
    }

    /**
     * @param context the parsing context, unused here
     */
    public boolean hasDelimiters(Object context, String name) {
        return name != null && name.length() > 1
                && ((name.startsWith("\"") && name.endsWith("\"")) || (brackets && name.startsWith("[") && name.endsWith("]")));
    }

    public String stripDelimiters(Object context, String name) {
        if (!hasDelimiters(context, name)) {
            return name;
        }
        String inner = name.substring(1, name.length() - 1);
        return name.startsWith("[") ? inner.replace("]]", "]") : inner.replace("\"\"", "\"");
    }

    /**
     * @return null for null, a regular identifier as written, any other name delimited
     */
    public String delimitIfNecessary(String name) {
        if (name == null || REGULAR_IDENTIFIER.matcher(name).matches()) {
            return name;
        }
        return brackets ? "[" + name.replace("]", "]]") + "]" : "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
