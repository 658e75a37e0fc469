-- Stand-in for a Sybase ASE catalog on H2 (MODE=MSSQLServer, IGNORE_CATALOGS=TRUE), run at each
-- connect: only what the plug-in's SQL reads. Logins, users, aliases and roles are data that the
-- user of the stand-in inserts; srid 0 is sa_role.
CREATE SCHEMA IF NOT EXISTS dbo;
CREATE ALIAS IF NOT EXISTS show_role FOR 'standin.SybaseFunctions.showRole';
CREATE TABLE IF NOT EXISTS dbo.syslogins (suid INT PRIMARY KEY, name VARCHAR(30) NOT NULL);
CREATE TABLE IF NOT EXISTS dbo.sysusers (suid INT, uid INT, name VARCHAR(30) NOT NULL);
CREATE TABLE IF NOT EXISTS dbo.sysalternates (suid INT NOT NULL, altsuid INT NOT NULL);
CREATE TABLE IF NOT EXISTS dbo.sysloginroles (suid INT NOT NULL, srid INT NOT NULL);
