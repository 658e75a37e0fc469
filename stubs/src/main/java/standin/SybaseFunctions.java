// Stand-in for Sybase ASE, which can't be had here: its show_role() function, on H2 (see standin/sybase.sql).
package standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringJoiner;

/**
 * The Sybase functions that the plug-in's queries call.
 */
public final class SybaseFunctions {

    private static final String[] ROLES = {"sa_role", "sso_role", "oper_role", "sybase_ts_role"};

    private SybaseFunctions() {
    }

    /**
     * show_role(): the system roles of the connected login, separated by spaces, or null.
     */
    public static String showRole(Connection connection) throws SQLException {
        StringJoiner roles = new StringJoiner(" ");
        try (PreparedStatement statement = connection.prepareStatement("SELECT r.srid FROM dbo.sysloginroles r"
                + " JOIN dbo.syslogins l ON l.suid = r.suid WHERE UPPER(l.name) = UPPER(CURRENT_USER) ORDER BY r.srid");
                ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
                roles.add(ROLES[rs.getInt(1)]);
            }
        }
        return roles.length() == 0 ? null : roles.toString();
    }
}
