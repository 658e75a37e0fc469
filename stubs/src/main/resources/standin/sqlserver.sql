-- Stand-in for a SQL Server catalog on H2 (MODE=MSSQLServer, IGNORE_CATALOGS=TRUE), run at each
-- connect: only what the plug-in's SQL reads. Logins, users, roles and synonyms are data that the
-- user of the stand-in inserts; objects and indexes come from H2's own catalog.
CREATE SCHEMA IF NOT EXISTS dbo;
CREATE SCHEMA IF NOT EXISTS sys;
CREATE ALIAS IF NOT EXISTS SCHEMA_ID FOR 'standin.SqlServerFunctions.schemaId';
CREATE ALIAS IF NOT EXISTS SCHEMA_NAME FOR 'standin.SqlServerFunctions.schemaName';
CREATE ALIAS IF NOT EXISTS OBJECT_ID FOR 'standin.SqlServerFunctions.objectId';
CREATE ALIAS IF NOT EXISTS USER_NAME FOR 'standin.SqlServerFunctions.schemaName';
CREATE ALIAS IF NOT EXISTS IS_SRVROLEMEMBER FOR 'standin.SqlServerFunctions.isServerRoleMember';

-- Logins (type 'S' or 'U') and server roles (type 'R'), and role membership
CREATE TABLE IF NOT EXISTS sys.server_principals (principal_id INT PRIMARY KEY, name VARCHAR(128) NOT NULL,
    sid VARBINARY(85), type CHAR(1) NOT NULL);
CREATE TABLE IF NOT EXISTS sys.server_role_members (role_principal_id INT NOT NULL, member_principal_id INT NOT NULL);
-- Users of the database
CREATE TABLE IF NOT EXISTS sys.database_principals (principal_id INT PRIMARY KEY, name VARCHAR(128) NOT NULL,
    sid VARBINARY(85), default_schema_name VARCHAR(128));
CREATE TABLE IF NOT EXISTS sys.synonyms (name VARCHAR(128) NOT NULL, schema_id INT NOT NULL, base_object_name VARCHAR(1035) NOT NULL);

-- Compatibility views, as in SQL Server 2005 and later (sys) and in SQL Server 2000 (dbo); an object's uid is its schema's id
CREATE VIEW IF NOT EXISTS sys.syslogins AS SELECT sid, name, name AS loginname FROM sys.server_principals WHERE type IN ('S', 'U');
CREATE VIEW IF NOT EXISTS sys.sysusers AS SELECT principal_id AS uid, name, sid FROM sys.database_principals;
CREATE VIEW IF NOT EXISTS dbo.syslogins AS SELECT sid, name, loginname FROM sys.syslogins;
CREATE VIEW IF NOT EXISTS dbo.sysusers AS SELECT uid, name, sid FROM sys.sysusers;

CREATE VIEW IF NOT EXISTS sys.objects AS SELECT OBJECT_ID(TABLE_SCHEMA || '.' || TABLE_NAME) AS object_id, TABLE_NAME AS name,
    SCHEMA_ID(TABLE_SCHEMA) AS schema_id FROM INFORMATION_SCHEMA.TABLES;
CREATE VIEW IF NOT EXISTS sys.indexes AS SELECT DISTINCT OBJECT_ID(TABLE_SCHEMA || '.' || TABLE_NAME) AS object_id, INDEX_NAME AS name
    FROM INFORMATION_SCHEMA.INDEXES;
CREATE VIEW IF NOT EXISTS dbo.sysobjects AS SELECT object_id AS id, name, schema_id AS uid FROM sys.objects;
CREATE VIEW IF NOT EXISTS dbo.sysindexes AS SELECT object_id AS id, name FROM sys.indexes;
