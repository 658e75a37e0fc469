-- Stand-in for a Sybase ASE catalog on H2 (MODE=MSSQLServer, IGNORE_CATALOGS=TRUE), run at each
-- connect: only what the plug-in's SQL reads. Logins, users, aliases and roles are data that the
-- user of the stand-in inserts; srid 0 is sa_role.
CREATE SCHEMA IF NOT EXISTS dbo;
CREATE ALIAS IF NOT EXISTS show_role FOR 'standin.SybaseFunctions.showRole';
CREATE ALIAS IF NOT EXISTS SCHEMA_ID FOR 'standin.SqlServerFunctions.schemaId';
CREATE ALIAS IF NOT EXISTS OBJECT_ID FOR 'standin.SqlServerFunctions.objectId';
CREATE ALIAS IF NOT EXISTS USER_NAME FOR 'standin.SqlServerFunctions.schemaName';
CREATE TABLE IF NOT EXISTS dbo.syslogins (suid INT PRIMARY KEY, name VARCHAR(30) NOT NULL);
CREATE TABLE IF NOT EXISTS dbo.sysusers (suid INT, uid INT, name VARCHAR(30) NOT NULL);
CREATE TABLE IF NOT EXISTS dbo.sysalternates (suid INT NOT NULL, altsuid INT NOT NULL);
CREATE TABLE IF NOT EXISTS dbo.sysloginroles (suid INT NOT NULL, srid INT NOT NULL);
-- Objects and their indexes from H2's own catalog; an object's uid is its owner's (schema's) id
CREATE VIEW IF NOT EXISTS dbo.sysobjects AS SELECT OBJECT_ID(TABLE_SCHEMA || '.' || TABLE_NAME) AS id, TABLE_NAME AS name,
    SCHEMA_ID(TABLE_SCHEMA) AS uid FROM INFORMATION_SCHEMA.TABLES;
CREATE VIEW IF NOT EXISTS dbo.sysindexes AS SELECT DISTINCT OBJECT_ID(TABLE_SCHEMA || '.' || TABLE_NAME) AS id, INDEX_NAME AS name
    FROM INFORMATION_SCHEMA.INDEXES;
