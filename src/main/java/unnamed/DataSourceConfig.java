package unnamed;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;

import wc.utils.utilProductPaths;

/**
 * The configuration of one of the program's own databases (the default one holds the imported
 * log data): its type, where it is, how to log in, the bulk insert folder, and the pool of
 * connections opened from it. Executors (QueryExecutor) are handed out with a pooled connection.
 */
public class DataSourceConfig
{
    /**
     * The size each configuration's pool is created with in getPool; every configuration has a
     * pool of its own.
     */
    private static final int POOL_SIZE = 5;
    /**
     * MySQL: the bulk insert (LOAD DATA LOCAL INFILE) sends the program's file, and a column's name
     * in the result's metadata is its alias (x, y), as the readers of the results look it up.
     */
    private static final String MYSQL_OPTIONS = "&allowLoadLocalInfile=true&useOldAliasMetadataBehavior=true";

    private String alias;
    private String type;
    private String server;
    /**
     * -1 means no port was set. getConnectionUrl then uses the type's default (1433 SQL Server,
     * 3306 MySQL, 5432 otherwise), and saveAllConfigs writes no port line.
     */
    private int port = -1;
    private String schema;
    private String username;
    private String password;
    private String location;
    private String bulkFolder;
    private boolean statementCacheDisabled = false;
    /**
     * Null until getPool first runs, and null again after closePool; read and written under this
     * object's lock.
     */
    private DbConnectionPool pool = null;

    public DataSourceConfig()
    {
    }

    /**
     * A copy of the settings of another configuration, without its connections.
     */
    public DataSourceConfig(DataSourceConfig other)
    {
        // The pool is not copied, so the copy opens connections of its own, and closing either
        // pool leaves the other one open.
        alias = other.alias;
        type = other.type;
        server = other.server;
        port = other.port;
        schema = other.schema;
        username = other.username;
        password = other.password;
        location = other.location;
        bulkFolder = other.bulkFolder;
        statementCacheDisabled = other.statementCacheDisabled;
    }

    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }

    public String getType() { return type; }
    public String getDatabaseType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getServer() { return server; }
    public void setServer(String server) { this.server = server; }

    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    /** Text that is not a number leaves the port unset (-1). */
    public void setPort(String port) { this.port = DateFormatter2.parseInt(-1, port); }

    public String getSchema() { return schema; }
    public String getName() { return schema; }
    public String getDatabaseName() { return schema; }
    public void setSchema(String schema) { this.schema = schema; }

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    /** The folder of an embedded database. */
    public String getLocation() { return location; }
    public String getDatabaseLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public void setDatabaseLocation(String location) { this.location = location; }

    /** The folder bulk insert files are written to. */
    public String getBulkFolder() { return bulkFolder; }
    public String getFolder() { return bulkFolder; }
    public void setBulkFolder(String folder) { this.bulkFolder = folder; }
    public void setFolder(String folder) { this.bulkFolder = folder; }

    public boolean isDerby() { return "derby".equalsIgnoreCase(type); }
    public boolean isEmbedded() { return isDerby(); }

    public boolean isStatementCacheDisabled() { return statementCacheDisabled; }

    /**
     * The JDBC url of this database. With open false: for an embedded database the url that shuts
     * it down, for a server the url of the server without the database.
     */
    public String getConnectionUrl(boolean open)
    {
        // With open false the database part is empty, so a MySQL or PostgreSQL url ends in "/" and
        // reaches only the server.
        String db = open ? schema : "";
        if (isDerby())
        {
            // create=true makes Derby create a missing database on first connect. shutdown=true
            // gives the url getPool hands to the pool for an embedded database.
            return "jdbc:derby:" + utilProductPaths.createPath(location, schema) + (open ? ";create=true" : ";shutdown=true");
        }
        if ("sqlserver".equalsIgnoreCase(type))
        {
            // With no port set this uses 1433; with open false the databaseName option is left
            // out.
            return "jdbc:sqlserver://" + server + ":" + (port == -1 ? 1433 : port)
                    + (open ? ";databaseName=" + schema : "") + ";user=" + braced(username) + ";password=" + braced(password);
        }
        String scheme = "mysql".equalsIgnoreCase(type) ? "mysql" : "postgresql";
        int defaultPort = "mysql".equalsIgnoreCase(type) ? 3306 : 5432;
        // The credentials are URL-encoded so that a & or = in them cannot start another parameter.
        // MYSQL_OPTIONS starts with & because it follows the password.
        return "jdbc:" + scheme + "://" + server + ":" + (port == -1 ? defaultPort : port) + "/" + db
                + "?user=" + encode(username) + "&password=" + encode(password) + ("mysql".equals(scheme) ? MYSQL_OPTIONS : "");
    }

    public String buildUrl(boolean open)
    {
        return getConnectionUrl(open);
    }

    /**
     * The pool of connections to this database, opened on first use.
     */
    public synchronized DbConnectionPool getPool()
    {
        // Created once under the lock. Only an embedded database gets a shutdown url; servers get
        // null.
        if (pool == null)
        {
            pool = new DbConnectionPool(POOL_SIZE);
            pool.reconfigure(getConnectionUrl(true), isEmbedded() ? getConnectionUrl(false) : null);
        }
        return pool;
    }

    public synchronized void closePool()
    {
        if (pool != null)
        {
            pool.close2();
            // Cleared so that the next getPool opens a new pool with the current settings.
            pool = null;
        }
    }

    /** the name the array's supplemental list script (AdminSettingsTask) calls on the registry's getConfig() */
    public void shutdown() { closePool(); }

    public void releaseConnection(Connection connection, boolean failed)
    {
        // A null connection is ignored.
        if (connection != null)
        {
            getPool().recycleConnection(connection, failed);
        }
    }

    public Connection replaceConnection(Connection connection) throws SQLException
    {
        return getPool().renewConnection(connection);
    }

    /**
     * An executor for this database's type holding a pooled connection; its releaseConnection
     * hands the connection back.
     */
    public QueryExecutor openConnection() throws SQLException
    {
        QueryExecutor executor;
        // Unknown types throw below, before a connection is taken from the pool. A null type gets
        // the PostgreSQL executor, as getConnectionUrl gives it the postgresql url.
        if ("sqlserver".equalsIgnoreCase(type))
        {
            executor = new SqlServerConnectionPool(alias);
        }
        else if (isDerby())
        {
            executor = new DerbyConnectionPool(alias);
        }
        else if ("mysql".equalsIgnoreCase(type))
        {
            executor = new MySqlConnectionPool(alias);
        }
        else if (type == null || type.toLowerCase().startsWith("postgres"))
        {
            executor = new PostgresConnectionPool(alias);
        }
        else
        {
            throw new SQLException("No executor for database type (" + type + ")");
        }
        // The connection is in place before initialize runs.
        executor.setConnection(getPool().getConnection());
        executor.initialize();
        return executor;
    }

    public QueryExecutor getExecutor() throws SQLException { return openConnection(); }
    public QueryExecutor getQueryExecutor() throws SQLException { return openConnection(); }
    public QueryExecutor getAdapter() throws SQLException { return openConnection(); }
    public QueryExecutor getConnection() throws SQLException { return openConnection(); }
    public QueryExecutor initialize() throws SQLException { return openConnection(); }

    /**
     * True when the last try to open this database failed: the screens then send the user to the
     * system status.
     */
    public synchronized boolean hasError() { return pool != null && pool.hasError(); }
    public boolean hasPendingErrors() { return hasError(); }
    public boolean isSystemError() { return hasError(); }
    public boolean isInvalid() { return hasError(); }
    public boolean isLocked() { return hasError(); }
    public boolean isUpdating() { return hasError(); }
    public boolean requiresSetup() { return hasError(); }
    public boolean isDefault() { return hasError(); }
    public boolean isActive() { return hasError(); }
    public boolean reloadConfigs() { return hasError(); }

    /**
     * The script that builds this configuration again on an array member (XmlCommandBuilder,
     * BlockTermsXmlReader): the object, then a call of each setting's setter.
     */
    public String toXmlScript(String indent)
    {
        // Each setting becomes one setter call, in the order of the list below;
        // statementCacheDisabled is not among them.
        StringBuffer xml = new StringBuffer(indent + "<object class=\"" + getClass().getName() + "\" />\n");
        // Names sit at even indexes, with each value at the odd index after its name. Port always
        // appears, as -1 when unset, because String.valueOf never gives null.
        String[] settings = {"Alias", alias, "Type", type, "Server", server, "Port", String.valueOf(port), "Schema", schema,
                "Username", username, "Password", password, "Location", location, "BulkFolder", bulkFolder};
        for (int i = 0; i < settings.length; i += 2)
        {
            if (settings[i + 1] != null)
            {
                xml.append(XmlCommandBuilder.buildXmlMethod("set" + settings[i], true, null, Arrays.<Object>asList(settings[i + 1]), indent)).append("\n");
            }
        }
        return xml.toString();
    }

    private static String nullToEmpty(String value)
    {
        return value == null ? "" : value;
    }

    /** A SQL Server connection string value in braces, so that ; and = are part of it. */
    private static String braced(String value)
    {
        // A null value becomes "{}". A closing brace is doubled, so "a}b" gives "{a}}b}".
        return "{" + nullToEmpty(value).replace("}", "}}") + "}";
    }

    private static String encode(String value)
    {
        // A null value becomes empty; for example "p&w d" encodes to "p%26w+d".
        return URLEncoder.encode(nullToEmpty(value), StandardCharsets.UTF_8);
    }

    @Override
    public String toString()
    {
        // The password is left out of this text.
        return "DB Config(\"" + type + "\"): " + alias + " server(" + server + ") port(" + port + ") schema(" + schema
                + ") location(" + location + ") username(" + username + ") bulkFolder(" + bulkFolder + ")";
    }
}
