package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;

/**
 * The registry of the program's databases: their configurations (DataSourceConfig), read from and
 * saved to databases.cfg in the db directory as alias.setting=value lines (the default database
 * is the alias "default"), the named SQL statements (the .sql files of the db/sql folder) and
 * the schema (db/sql/schema: drop.sql, create.sql and index.sql, statements ending with ";").
 */
public class DataSourceRegistry
{
    private static final String logTag = "dataSourceRegistry";

    public static final String FILE_NAME = "databases.cfg";
    public static final String DEFAULT_ALIAS = "default";
    public static final String SQL_FOLDER = "sql";

    /**
     * Created on first getInstance; that method is synchronized, so it makes only one registry.
     */
    private static DataSourceRegistry instance = null;

    /**
     * Sorted maps, so saveAllConfigs writes the aliases in alphabetical order. statements is keyed
     * by the typed path built in getStatement.
     */
    private final Map<String, DataSourceConfig> configs = new TreeMap<String, DataSourceConfig>();
    private final Map<String, SqlStatement> statements = new TreeMap<String, SqlStatement>();

    protected DataSourceRegistry()
    {
        reloadConfigs();
    }

    public static synchronized DataSourceRegistry getInstance()
    {
        if (instance == null)
        {
            instance = new DataSourceRegistry();
        }
        return instance;
    }

    /** reads the configurations from databases.cfg; the statements are read again when asked for */
    public synchronized boolean reloadConfigs()
    {
        // Pools are closed before the map is cleared; clearing first would drop the configurations
        // with their connections still open. Statements are cleared so that a changed default type
        // takes effect.
        shutdown();
        configs.clear();
        statements.clear();
        ConfigParameters parameters = new ConfigParameters();
        boolean loaded = parameters.loadProperties(utilProductPaths.createDbPath(FILE_NAME));
        for (Map.Entry<String, String> entry : parameters.getProperties().entrySet())
        {
            // The key is cut at its first dot: "default.port=5432" gives alias "default" and
            // setting "port". A key with no dot, or one starting with a dot, is skipped.
            int dot = entry.getKey().indexOf('.');
            if (dot > 0)
            {
                set(getConfig(entry.getKey().substring(0, dot)), entry.getKey().substring(dot + 1), entry.getValue());
            }
        }
        // The properties that were returned are applied even when loading reports failure; the
        // failure is then logged and false returned.
        if (!loaded)
        {
            loggingEvent.systemError("Unable to read the database configuration (" + utilProductPaths.createDbPath(FILE_NAME) + ")");
        }
        return loaded;
    }

    private static void set(DataSourceConfig config, String setting, String value)
    {
        // Names are matched case-sensitively, exactly as saveAllConfigs writes them, and unknown
        // settings are ignored. The alias is not a setting; it comes from the key.
        if (setting.equals("type")) config.setType(value);
        else if (setting.equals("server")) config.setServer(value);
        else if (setting.equals("port")) config.setPort(value);
        else if (setting.equals("schema")) config.setSchema(value);
        else if (setting.equals("username")) config.setUsername(value);
        else if (setting.equals("password")) config.setPassword(value);
        else if (setting.equals("location")) config.setLocation(value);
        else if (setting.equals("bulkFolder")) config.setBulkFolder(value);
    }

    /** the configuration of a database by its alias, a new empty one for an alias not known */
    public synchronized DataSourceConfig getConfig(String alias)
    {
        // A null or empty alias means the default. An unknown alias gets an empty configuration
        // that stays in the map; with every value null and port -1, it writes no lines when saved.
        String key = (alias == null || alias.equals("")) ? DEFAULT_ALIAS : alias;
        DataSourceConfig config = configs.get(key);
        if (config == null)
        {
            config = new DataSourceConfig();
            config.setAlias(key);
            configs.put(key, config);
        }
        return config;
    }

    public DataSourceConfig getDefaultConfig()
    {
        return getConfig(DEFAULT_ALIAS);
    }

    public DataSourceConfig getDataSource()
    {
        return getDefaultConfig();
    }

    public DataSourceConfig stateGet()
    {
        return getDefaultConfig();
    }

    /** stores a configuration under its alias and saves all of them */
    public synchronized boolean saveConfig(DataSourceConfig config)
    {
        // A null alias is stored under "default", while the object's own alias stays null. The
        // replaced configuration's pool is closed unless it is the same object.
        DataSourceConfig old = configs.put(config.getAlias() == null ? DEFAULT_ALIAS : config.getAlias(), config);
        if (old != null && old != config)
        {
            old.closePool();
        }
        // Saving also closes every pool, so the next use reopens each one with the saved settings.
        return saveAllConfigs(Boolean.TRUE);
    }

    /** the names the array's supplemental list script (AdminSettingsTask) calls on a member */
    public boolean writeConfig(DataSourceConfig config) { return saveConfig(config); }
    public DataSourceConfig getConfig() { return getDefaultConfig(); }
    public boolean init() { return reloadConfigs(); }

    /** closes the pools of the configurations */
    public synchronized void shutdown()
    {
        // Only the pools close; the configurations stay in the map.
        for (DataSourceConfig config : configs.values())
        {
            config.closePool();
        }
    }

    /** the registry of the member that runs a script (XmlCommandBuilder, BlockTermsXmlReader) */
    public String toXmlScript(String indent)
    {
        return indent + "<object instance=\"" + getClass().getName() + "\" />";
    }

    /** writes databases.cfg */
    public synchronized boolean saveAllConfigs(Boolean closePools)
    {
        // Only non-null settings are written and a negative port is skipped, so an unset port
        // reads back as -1.
        StringBuffer text = new StringBuffer("# the program's databases: alias.setting=value\n");
        for (Map.Entry<String, DataSourceConfig> entry : configs.entrySet())
        {
            DataSourceConfig config = entry.getValue();
            String alias = entry.getKey();
            line(text, alias, "type", config.getType());
            line(text, alias, "server", config.getServer());
            line(text, alias, "port", config.getPort() < 0 ? null : String.valueOf(config.getPort()));
            line(text, alias, "schema", config.getSchema());
            line(text, alias, "username", config.getUsername());
            line(text, alias, "password", config.getPassword());
            line(text, alias, "location", config.getLocation());
            line(text, alias, "bulkFolder", config.getBulkFolder());
            if (closePools.booleanValue())
            {
                config.closePool();
            }
        }
        return new FileUtils().putFile(utilProductPaths.createDbPath(FILE_NAME), text.toString(), true);
    }

    private static void line(StringBuffer text, String alias, String setting, String value)
    {
        if (value != null)
        {
            text.append(alias).append('.').append(setting).append('=').append(value).append('\n');
        }
    }

    /** the name of the product's databases, as their folders are named */
    public String getProductName()
    {
        return "wc";
    }

    /**
     * a named statement: the file of that name in the db/sql folder, or in its subfolder named by
     * the default database's type (derby, mysql) where that type's SQL differs; null when there is none
     */
    public synchronized SqlStatement getStatement(String name)
    {
        // String.valueOf makes a null type the folder "null". For example type MySQL and name
        // x.sql give sql/mysql/x.sql, which is tried before sql/x.sql.
        String typed = SQL_FOLDER + utilProductPaths.getFileSeparator() + String.valueOf(getDefaultConfig().getType()).toLowerCase()
                + utilProductPaths.getFileSeparator() + name;
        SqlStatement statement = statements.get(typed);
        // The cache key is the typed path even when the text came from the shared folder. A
        // missing statement is not cached, so each call looks for it again and logs again.
        if (statement == null)
        {
            String path = utilProductPaths.createDbPath(typed);
            if (!FileUtils.fileExists(path))
            {
                path = utilProductPaths.createDbPath(SQL_FOLDER + utilProductPaths.getFileSeparator() + name);
            }
            if (FileUtils.fileExists(path))
            {
                statement = new SqlStatement(name, FileUtils.getFileContents(path).toString());
                statements.put(typed, statement);
            }
            else if (logging.getInstance().perrReady())
            {
                logging.getInstance().perr(logTag, "getStatement", "ERROR:no statement (" + path + ")");
            }
        }
        return statement;
    }

    /** the tables of the program's database */
    public SchemaDefinition getSchema()
    {
        // The three files are read again on every call.
        return new SchemaDefinition(readStatements("drop.sql"), readStatements("create.sql"), readStatements("index.sql"));
    }

    private static List<String> readStatements(String fileName)
    {
        String path = utilProductPaths.createDbPath(SQL_FOLDER + File.separator + "schema" + File.separator + fileName);
        List<String> result = new ArrayList<String>();
        if (FileUtils.fileExists(path))
        {
            // Statements are cut at every ";", regardless of quotes. Blank pieces, such as the one
            // after the last ";", are dropped, and a missing file gives an empty list.
            for (String statement : Arrays.asList(FileUtils.getFileContents(path).toString().split(";")))
            {
                if (!statement.trim().equals(""))
                {
                    result.add(statement.trim());
                }
            }
        }
        return result;
    }
}
