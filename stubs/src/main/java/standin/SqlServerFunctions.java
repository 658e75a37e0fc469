// Stand-in for SQL Server, which can't be had here: its catalog functions, on H2 (see standin/sqlserver.sql; standin/sybase.sql shares some).
package standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

/**
 * The SQL Server functions that the stand-in's catalog and the plug-in's queries call. Ids of
 * schemas and objects are derived from their names.
 */
public final class SqlServerFunctions {

    private SqlServerFunctions() {
    }

    /**
     * SCHEMA_ID(name).
     */
    public static int schemaId(String schema) {
        return schema.toLowerCase(Locale.ROOT).hashCode() & Integer.MAX_VALUE;
    }

    /**
     * OBJECT_ID('[schema.]name') of an object; a name without schema is in dbo.
     */
    public static int objectId(String name) {
        String plain = name.replaceAll("[\\[\\]]", "");
        return schemaId(plain.contains(".") ? plain : "dbo." + plain);
    }

    /**
     * SCHEMA_NAME(id): the name of the schema with that id, or null.
     */
    public static String schemaName(Connection connection, int schemaId) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement("SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA");
                ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
                if (schemaId(rs.getString(1)) == schemaId) {
                    return rs.getString(1);
                }
            }
        }
        return null;
    }

    /**
     * IS_SRVROLEMEMBER(role, login): 1 when the login is a member of the server role, else 0.
     */
    public static int isServerRoleMember(Connection connection, String role, String login) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM sys.server_role_members m"
                + " JOIN sys.server_principals r ON r.principal_id = m.role_principal_id"
                + " JOIN sys.server_principals l ON l.principal_id = m.member_principal_id WHERE r.name = ? AND l.name = ?")) {
            statement.setString(1, role);
            statement.setString(2, login);
            try (ResultSet rs = statement.executeQuery()) {
                rs.next();
                return rs.getInt(1) > 0 ? 1 : 0;
            }
        }
    }
}
