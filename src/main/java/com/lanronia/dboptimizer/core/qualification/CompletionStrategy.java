package com.lanronia.dboptimizer.core.qualification;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dboptimizer.core.OptimizerCorePlugin;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.utils.ETParserVersionSupport;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.HexFormat;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

/**
 * Completion strategies
 *
 */
public enum CompletionStrategy {
    SQLSERVER_STRATEGY {
        // In MessageFormat patterns a doubled quote prints one literal quote, so ''{1}'' becomes
        // '<value>' with the argument still substituted. Every script formatted here depends on
        // that.
        private final static String SID_SCRIPT = "select sid from {0}.sys.server_principals where name = ''{1}''";

        private final static String NAME_SCRIPT = "select name from master.sys.syslogins WHERE SID = cast( {0} as varbinary )";

        // The login name is passed explicitly, so membership is checked for that login rather than
        // for the current connection's login.
        private final static String ROLE_SCRIPT = "SELECT IS_SRVROLEMEMBER( ''sysadmin'', ''{0}'' )";

        // {0} appears twice and both uses get the same bracketed database name. The lookup goes by
        // login name, and the sid argument is not used.
        private final static String DEFAULT_SCHEMA_SCRIPT = "SELECT default_schema_name FROM {0}.sys.database_principals where sid in (select sid from {0}.sys.server_principals where name = ''{1}'')";

        @Override
        String getIdentificationSidScript(String databaseName, String loginName) {
            return MessageFormat.format(SID_SCRIPT, quoteIdentifier(databaseName), escapeLiteral(loginName));
        }

        @Override
        String getNameScript(String databaseName, String sid,
                String loginName) {
            // The sid is the 0x... binary literal that identifySid builds, so it is inserted
            // unquoted.
            return MessageFormat.format(NAME_SCRIPT, sid);
        }

        @Override
        String getRoleScript(String name, String suid, String loginName) {
            // This uses the name returned by the name script rather than the login. A null name is
            // rendered by MessageFormat as the text null.
            return MessageFormat.format(ROLE_SCRIPT, escapeLiteral(name));
        }

        @Override
        String getGuestScript(String databaseName) {
            return MessageFormat.format(GUEST_SCRIPT, quoteIdentifier(databaseName));
        }

        @Override
        String getDefaultSchemaScript(String databaseName, String sid,
                String loginName) {
            return MessageFormat.format(DEFAULT_SCHEMA_SCRIPT, quoteIdentifier(databaseName), escapeLiteral(loginName));
        }
    },

    SQLSERVER_2000_STRATEGY {
        private final static String SID_SCRIPT = "select sid from master.dbo.syslogins where loginname = ''{0}''";

        private final static String NAME_SCRIPT = "select name from master.dbo.syslogins WHERE loginname = ''{0}''";

        private final static String ROLE_SCRIPT = "SELECT IS_SRVROLEMEMBER( ''sysadmin'', (select sid from master.dbo.syslogins where loginname = ''{0}'') )";

        private final static String DEFAULT_SCHEMA_SCRIPT = "SELECT name FROM {0}.dbo.sysusers where sid = ( select sid from master.dbo.syslogins where loginname = ''{1}'' )";

        // SQL Server 2000 has no sys schema, so users are read from dbo.sysusers.
        private final static String GUEST_SCRIPT = "select name from {0}.dbo.sysusers WHERE name = ''guest''";

        @Override
        String getIdentificationSidScript(String databaseName, String loginName) {
            // SQL Server 2000 resolves everything from master.dbo.syslogins by login name, so
            // databaseName is ignored here.
            return MessageFormat.format(SID_SCRIPT, escapeLiteral(loginName));
        }

        @Override
        String getNameScript(String databaseName, String sid,
                String loginName) {
            return MessageFormat.format(NAME_SCRIPT, escapeLiteral(loginName));
        }

        @Override
        String getRoleScript(String name, String sid, String loginName) {
            // The sysadmin check resolves the sid inside the query from the login name, so the
            // name and sid arguments are ignored.
            return MessageFormat.format(ROLE_SCRIPT, escapeLiteral(loginName));
        }

        @Override
        String getDefaultSchemaScript(String databaseName, String sid,
                String loginName) {
            return MessageFormat.format(DEFAULT_SCHEMA_SCRIPT, quoteIdentifier(databaseName), escapeLiteral(loginName));
        }

        @Override
        String getGuestScript(String databaseName) {
            return MessageFormat.format(GUEST_SCRIPT, quoteIdentifier(databaseName));
        }
    },

    SYBASE_STRATEGY {
        /** script for determining the user id of a user of the database, or of a login aliased to one */
        private final static String SUID_SCRIPT = "select b.suid from master.dbo.syslogins a, {0}.dbo.sysusers b where a.name = ''{1}'' and a.suid = b.suid"
                + " union select b.suid from master.dbo.syslogins a, {0}.dbo.sysalternates b where a.name = ''{1}'' and a.suid = b.suid";
        // suid is inserted unquoted because the Sybase identifySid only ever yields digits or "".
        // srid 0 is sa_role.
        private final static String ROLE_SCRIPT = "select 1 from master.dbo.sysloginroles where suid = {0} and srid= 0";
        // This matches the user directly, or through the alias recorded in sysalternates. {0} and
        // {1} each appear twice.
        private final static String DEFAULT_SCHEMA_SCRIPT = "select name from {0}.dbo.sysusers WHERE suid = ( select altsuid from {0}.dbo.sysalternates where suid = {1} ) OR suid = {1}";
        // This shadows the shared GUEST_SCRIPT, because Sybase keeps users in dbo.sysusers rather
        // than sys.sysusers.
        private final static String GUEST_SCRIPT = "select name from {0}.dbo.sysusers WHERE name = ''guest''";
        // This string is executed directly and never passed through MessageFormat. Its single
        // quotes would otherwise be read as quoting.
        private final static String SA_ROLE_SCRIPT = "select 1 where show_role() like '%sa_role%'";

        @Override
        String getIdentificationSidScript(String databaseName, String loginName) {
            return MessageFormat.format(SUID_SCRIPT, quoteIdentifier(databaseName), escapeLiteral(loginName));
        }

        @Override
        String getNameScript(String databaseName, String suid,
                String loginName) {
            return null;
        }

        @Override
        String getRoleScript(String name, String suid, String loginName) {
            return MessageFormat.format(ROLE_SCRIPT, suid);
        }

        @Override
        String getDefaultSchemaScript(String databaseName, String sid,
                String loginName) {
            return MessageFormat.format(DEFAULT_SCHEMA_SCRIPT, quoteIdentifier(databaseName), sid);
        }

        @Override
        String getGuestScript(String databaseName) {
            return MessageFormat.format(GUEST_SCRIPT, quoteIdentifier(databaseName));
        }

        @Override
        public boolean isUserSA(Connection connection) {
            Statement stmt = null;
            try {
                stmt = connection.createStatement();
                ResultSet resultSet = stmt.executeQuery(SA_ROLE_SCRIPT);

                // If there is no row, the result is 0, which counts as not sa_role.
                int result = resultSet.next()
                        ? resultSet.getInt(1)
                        : 0;
                resultSet.close();
                return result == 1;

            } catch (SQLException e) {
                LOG.error(e.getMessage(), e);
            } finally {
                if (stmt !=null ) {
                    try {
                        stmt.close();
                    } catch (SQLException e) {
                        LOG.error(e.getMessage(), e);
                    }
                }
            }
            return false;
        }

        @Override
        public boolean isUserSysAdmin(String databaseName, String sid, String loginName, Connection connection) {
            Statement stmt = null;
            try {
                stmt = connection.createStatement();
                // This overrides the base two-step lookup. The Sybase name script returns null, so
                // only the suid-based role query is run.
                ResultSet resultSet = stmt.executeQuery(getRoleScript(null, sid, null));

                int result = resultSet.next()
                        ? resultSet.getInt(1)
                        : 0;
                resultSet.close();
                return result == 1;

            } catch (SQLException e) {
                LOG.error(e.getMessage(), e);
            } finally {
                if (stmt !=null ) {
                    try {
                        stmt.close();
                    } catch (SQLException e) {
                        LOG.error(e.getMessage(), e);
                    }
                }
            }
            return false;
        }

        @Override
        public String identifySid(String databaseName, String userLogin, Connection connection) throws SQLException {
            Statement stmt = null;
            try {
                stmt = connection.createStatement();
                ResultSet resultSet = stmt.executeQuery(getIdentificationSidScript(databaseName, userLogin));

                // -1 marks "no row". A row whose suid is -1 cannot be told apart from a missing
                // row.
                int suid = resultSet.next()
                        ? resultSet.getInt(1)
                        : -1;
                // Returns "" rather than null. Both make determineDefaultSchema skip the sid-based
                // lookups.
                return suid == -1
                        ? ""
                        : String.valueOf(suid);
            } finally {
                if (stmt !=null ) {
                    try {
                        stmt.close();
                    } catch (SQLException e) {
                        LOG.error(e.getMessage(), e);
                    }
                }
            }
        }
    };

    /**
     * Logger
     */
    private static final Log LOG = ETLogFactory.getLog(OptimizerCorePlugin.getDefault(), CompletionStrategy.class);

    /** guest user name */
    private static final String GUEST = "guest";
    /**
     * Used by SQL Server 2005 and later. The SQL Server 2000 and Sybase constants declare their own
     * version.
     */
    private static final String GUEST_SCRIPT = "select name from {0}.sys.sysusers WHERE name = ''guest''";
    /**
     * dbo schema name
     */
    public static final String DBO = "dbo";

    /**
     * Doubles single quotes so the value can sit inside a '...' SQL literal: O'Brien becomes
     * O''Brien. null stays null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Brackets a database name and doubles any ']': a]b becomes [a]]b].
     */
    private static String quoteIdentifier(String name) {
        return name == null ? null : "[" + name.replace("]", "]]") + "]";
    }

    /**
     * Get completion strategy by datasource id
     *
     * @param datasourceId the datasource id
     * @return completion strategy
     */
    public static CompletionStrategy getCompletionStrategy(String datasourceId) {
        // Returns null when the parser version is neither SQL Server nor Sybase. SQLSERVER_2000
        // gets its own strategy, and every other SQL Server version shares one.
        EnumParserVersion parserVersion = ETParserVersionSupport
                .getParserVersion(ETConfigurationManager.getContentProviderforDatasource(datasourceId));

        CompletionStrategy strategy = null;
        if (parserVersion.isSqlServer()) {
            if (parserVersion == EnumParserVersion.SQLSERVER_2000) {
                strategy = SQLSERVER_2000_STRATEGY;
            } else {
                strategy = SQLSERVER_STRATEGY;
            }
        }
        if (parserVersion.isSybase()) {
            strategy = SYBASE_STRATEGY;
        }

        return strategy;
    }


    /**
     * Determines the default schema
     *
     * @param databaseName the database name
     * @param sid the SID
     * @param loginName
     * @param connection
     * @return the default schema
     */
    public String determineDefaultSchema(String databaseName, String sid,
            String loginName, Connection connection) {
        // Fallback order: the mapped schema, then sysadmin gives dbo, then sa_role gives dbo, then
        // guest. Each step runs only while the schema is still empty.
        String schema = null;

        Statement stmt = null;
        try {
            // With an empty or null sid, both sid-based steps are skipped and the lookup starts at
            // the sa_role check.
            if (!StringUtils.isEmpty(sid)) {
                stmt = connection.createStatement();
                ResultSet resultSet = stmt.executeQuery(getDefaultSchemaScript(databaseName, sid, loginName));

                schema = resultSet.next()
                        ? resultSet.getString(1)
                        : null;
                resultSet.close();

                // An empty schema string is treated the same as no row.
                if (StringUtils.isEmpty(schema)) {
                    schema = isUserSysAdmin(databaseName, sid, loginName, connection)
                            ? DBO
                            : null;
                }
            }

            if (StringUtils.isEmpty(schema)) {
                // In the base class this is always false, so only Sybase can reach dbo here.
                schema = isUserSA(connection)
                        ? DBO
                        : null;
            }

            if (StringUtils.isEmpty(schema)) {
                schema = isGuest(connection, databaseName)
                    ? GUEST
                    : null;
            }
        } catch (SQLException e) {
            // On failure the schema found so far is returned, which may be null.
            LOG.error(e.getMessage(), e);
        } finally {
            // Only the statement from the first query is closed here. The helper checks open and
            // close their own statements.
            if (stmt !=null ) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    LOG.error(e.getMessage(), e);
                }
            }
        }


        return schema;
    }


    /**
     * Checks if a database contains guest account or not
     *
     * @param connection the connection
     * @param databaseName the database name
     * @return the flag
     */
    public boolean isGuest(Connection connection, String databaseName) {
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            ResultSet resultSet = stmt.executeQuery(getGuestScript(databaseName));

            // Any row means the guest user exists. Errors yield false without logging.
            return resultSet.next();
        } catch (SQLException e) {
            return false;
        } finally {
            if (stmt !=null ) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    LOG.error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Checks if a user is system administrator
     *
     * @param connection the connection
     * @return the flag, <code>true</code> if user is system administrator
     */
    public boolean isUserSA(Connection connection) {
        // Default for strategies with no sa_role concept. Sybase overrides it.
        return false;
    }

    /**
     * Checks if a userlogin is Sysadmin
     *
     * @param databaseName
     * @param sid the SID
     * @param loginName the user login
     * @param connection the connection
     * @return the flag
     */
    public boolean isUserSysAdmin(String databaseName, String sid, String loginName, Connection connection) {
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            // Quotes are doubled for the SQL Server name script. sid must be non-null here, which
            // determineDefaultSchema ensures before calling.
            ResultSet resultSet = stmt.executeQuery(getNameScript(databaseName, sid.replaceAll("'", "''"), loginName));

            String name = resultSet.next()
                    ? resultSet.getString(1)
                    : null;
            resultSet.close();

            // The same Statement is reused, so the previous ResultSet is closed first.
            resultSet = stmt.executeQuery(getRoleScript(name, sid, loginName));

            int result = resultSet.next()
                    ? resultSet.getInt(1)
                    : 0;
            resultSet.close();
            // Only a value of exactly 1 means sysadmin. 0, null or no row all give false.
            return result == 1;

        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
        } finally {
            if (stmt !=null ) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    LOG.error(e.getMessage(), e);
                }
            }
        }
        return false;
    }

    /**
     * Identify the SID by database name and and login
     *
     * @param databaseName the database name
     * @param userLogin the user login
     * @param connection the connection
     * @return the SID
     * @throws SQLException
     */
    public String identifySid(String databaseName, String userLogin, Connection connection) throws SQLException {
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            ResultSet resultSet = stmt.executeQuery(getIdentificationSidScript(databaseName, userLogin));

            // The SID bytes become a 0x... binary literal, as the name script compares them. No row
            // gives null.
            return resultSet.next()
                    ? "0x" + HexFormat.of().withUpperCase().formatHex(resultSet.getBytes(1))
                    : null;
        } finally {
            if (stmt !=null ) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    LOG.error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Get default schema
     *
     * @param databaseName
     * @param userLogin login of connected user
     * @param connection
     * @return default schema
     * @throws SQLException
     */
    public String getDefaultSchema(String databaseName, String userLogin, Connection connection) throws SQLException {
        // The sid may be null or "", and determineDefaultSchema then falls back to the sa_role and
        // guest checks.
        String sid = identifySid(databaseName, userLogin, connection);
        return determineDefaultSchema(databaseName, sid, userLogin, connection);
    }

    /**
     * Default schema is determined different among different RDBMS.
     * For SQLServer, it is based on the user's SID.
     * For Sybase, first we should know user's suid, and use this suid to
     * determine if the default schema is more complicated.
     * <dl>
     *  <dt>how it works in SQLServer</dt>
     *  <dd>
     *  The query below determined the schema (remove IDENTIFICATION_SID and replace it with the SID:
     *  {code:sql}
     *  SELECT default_schema_name
     *  FROM sys.database_principals
     *  where sid in ( select sid from sys.server_principals where name = USER_NAME() )
     *  {code}
     *  If <code>default_schema_name</code> is missing then user sysadmin check is applied.
     *  User sysadmin will get dbo schema in case of success and otherwise the schema will come up empty <code>null</code>.
     * </dd>
     * <dt>how it works in Sybase</dt>
     * <dd>
     *  {code}select name
     *  from sysusers
     *  WHERE suid = ( select altsuid from
     *  sysalternates where suid = IDENTIFICATION_SUID) OR suid = IDENTIFICATION_SUID{code}
     *  If <code>default_schema_name</code> is missing then user sa_role role check is applied.
     *  User having role 'sa_role' will get dbo schema in case of success and otherwise the schema will be not determined - <code>null</code>.
     * </dd>
     * </dl>
     *
     *
     * @param databaseName
     *            - database name
     * @param sid
     *            - user id
     * @param loginName
     *            - user name
     * @return the query
     */
    abstract String getDefaultSchemaScript(String databaseName, String sid,
            String loginName);

    /**
     * Role check script is checking if a login has a sysdamin role.
     * <dl>
     * <dt>How it works in SQLServer:</dt>
     * <dd>IS_SRVROLEMEMBER is a function in SQLServer which takes as input two
     * values:
     * <ul>
     * <li>REQUIRED- the role name e.g. sysadmin.</li>
     * <li>OPTIONAL- name of the login. When sysadmin is requested with no login
     * name this is a role check for current login.</li>
     * </ul>
     * </dd>
     *
     * <dt>How it works in Sybase ASE:</dt>
     * <dd>
     * List of roles is found in table sysroles:
     * <ul>
     * <li>sa_role suid=0 srid=0</li>
     * <li>sso_role suid=0 srid=1</li>
     * <li>oper_role suid=0 srid=2</li>
     * <li>sybase_ts_role suid=0 srid=3</li>
     * </ul>
     * </dd>
     *
     *
     * </dl>
     *
     *
     * @param name
     *            - user login name
     * @param sid
     *            - user id
     * @param loginName
     *            - login name
     * @return the query
     */
    abstract String getRoleScript(String name, String sid, String loginName);

    /**
     * This script determines the name by SID. It is different for SQLServer and
     * Sybase.
     * <dl>
     *  <dt>How it works in SQLServer:</dt>
     *  <dd>SID is of binary type, so it is given as a binary literal; a character value '0x...' cast to
     *  varbinary would be the bytes of its characters. Correct example:
     *  {code}select name from master.sys.syslogins WHERE SID = cast( 0xADE5796E034CB5458FE2C5945C578AED as varbinary ){code}
     *
     *  </dd>
     *  <dt>How it works in Sybase:</dt>
     *  <dd>No name script is used; the <b>suid</b> is returned by the identification script by login name used to connect.
     *  {code}
     *   select b.suid
     *   from dbo.syslogins a, dbo.sysusers b
     *   where a.name = user_name() and a.suid = b.suid
     *  {code}
     *  </dd>
     * </dl>
     *
     *
     * @param databaseName
     *            - database name
     * @param sid
     *            - user id
     * @param loginName
     *            - user login name
     * @return the query
     */
    abstract String getNameScript(String databaseName, String sid,
            String loginName);

    /**
     * Guest user check script, selects the guest user of the given database.
     *
     * @param databaseName
     *            - database name
     * @return the query
     */
    abstract String getGuestScript(String databaseName);

    /**
     * Determine the user sid/suid. Read description for getNameScript for more
     * details.
     *
     * @param databaseName
     *            - database name
     * @param loginName
     *            - user name
     * @return - the query
     */
    abstract String getIdentificationSidScript(String databaseName,
            String loginName);
}
