package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import wc.utils.database.dbCall;
import wc.utils.database.dbRecord;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;

/**
 * This is the database helper class that manages database connections and
 * queries.
 */
public abstract class QueryExecutor 
{    
    /**
     * Used as the log source for most messages from this class; the bulk insert progress messages
     * log under "bulkInsert" instead.
     */
    private static final String LOG_SOURCE = "dbConnection";
    // Connection information
    private Connection connection;
    private File tempDirectory;
    private String dbName;
    /**
     * Prepared statements kept between queries, keyed by statement name. Only queryRecords and
     * queryAndProcess read and fill it, so a cached statement stays bound to the connection it was
     * prepared on.
     */
    private HashMap<String, PreparedStatement> statementCache;
    private boolean autoCommit;
    /**
     * When true, queryRecords and queryAndProcess close every statement after use instead of
     * keeping it in statementCache.
     */
    private boolean cacheStatements = false;
    /**
     * Set while a call is being retried on a replacement connection. A second lost connection
     * during that retry is rethrown instead of starting another replacement, so each failing call
     * gets at most one nested retry.
     */
    private boolean reconnecting = false;
    /**
     * Passed to releaseConnection so the registry can tell a connection that failed from a healthy
     * one. It is cleared again once a retry on a new connection succeeds.
     */
    private boolean connectionFailed = false;

    public QueryExecutor(String ds)
    {
        dbName = ds;
        connection = null;
        // The auto commit will be set to whatever the connection starts with.
        autoCommit = true;
        tempDirectory = new File(utilProductPaths.getDbDirectory());
        statementCache = new HashMap<>();	// Cache for storing partially prepared statements

        // A config that reports the statement cache as disabled turns cacheStatements on, and that
        // flag makes the query methods close their statements rather than cache them.
        if (DataSourceRegistry.getInstance().getConfig(dbName).isStatementCacheDisabled())
        {
            cacheStatements = true;
        }
    }

    /**
     * Names the data files used by bulk inserts. Each constant's position must match its entry in
     * fileNames, because resolvePath looks the name up by ordinal().
     */
    public enum DataFile 
    {
        ControlList, Users, Domains, SummaryTotals, SummaryLinking;

        public String resolvePath(String parent)
        {
            // Example: Users has ordinal 1 and resolves to "users.txt" under the given parent
            // directory.
            return utilProductPaths.createPath(parent, fileNames[ordinal()]);
        }

        /**
         * Keep the order in step with the enum constants. Adding a constant without adding a name
         * here makes resolvePath throw ArrayIndexOutOfBoundsException.
         */
        private static String fileNames[] = { "controllist.txt", "users.txt",
            "domains.txt", "summarytotals.txt", "summarylinking.txt" };

        public static boolean isUserOrDomainFile(DataFile file)
        {
            return (file.equals(DataFile.Users) || file.equals(DataFile
                    .Domains));
        }
    }

    /**
     * The classifier methods below map a driver's SQLException onto the error kinds the retry and
     * recovery logic reacts to. Each subclass decides how to read the SQL state and error code for
     * its own database.
     */
    public abstract Boolean isFatalError(SQLException sqlEx);

    public abstract Boolean isMissingTable(SQLException sqlEx);

    public abstract Boolean isDuplicateKey(SQLException sqlEx);

    public abstract Boolean isPermissionDenied(SQLException sqlEx);

    public abstract Boolean isConnectionLost(SQLException sqlEx);

    abstract public void initialize();

    /**
     * Returns the character encoding used to write the bulk insert file for
     * the given data file.
     */
    abstract public String getEncoding(DataFile file);

    abstract public String getSchemaName();

    /**
     * Sets the connection to use and takes over its auto commit state.
     *
     * @exception SQLException
     * Unable to read the auto commit state.
     */
    public void setConnection(Connection conn) throws SQLException 
    {
        // The connection is used as given; this class returns it only through releaseConnection.
        connection = conn;
        statementCache.clear();
        connectionFailed = false;
        // get the auto commit from the connection that was passed in!
        autoCommit = connection.getAutoCommit();
    }

    public void releaseConnection()
    {
        // Hands the connection back together with the failure flag, then forgets it. Any later
        // call needs setConnection first.
        DataSourceRegistry.getInstance().getConfig(dbName).releaseConnection(connection, connectionFailed);
        connection = null;
    }

    /**
     * Create the tables of a schema in the database.
     *
     * @param schema
     * The drop, create and index statements.
     * @param dropFirst
     * Whether the drop statements are run first.
     * @exception SQLException
     * The database exception.
     */
    public void createTables(SchemaDefinition schema, boolean dropFirst)
            throws SQLException 
    {
        // Order matters: drops, then creates, then indexes, since indexes need their tables to
        // exist. With dropFirst false an existing table may make a create fail; execute only logs
        // such non-fatal errors.
        try {
            if (dropFirst)
            {
                for (String drop : schema.getDrops())
                {
                    if (logging.getInstance().pdebugReady())
                    {
                        logging.getInstance().pdebug(LOG_SOURCE,
                                "insertTable", "dropping(" + drop + ")");
                    }
                    execute(new dbCall(drop));
                }
            }

            for (String create : schema.getCreates())
            {
                if (logging.getInstance().pdebugReady())
                {
                    logging.getInstance().pdebug(LOG_SOURCE,
                            "insertTable", "creating(" + create + ")");
                }
                execute(new dbCall(create));
            }

            for (String index : schema.getIndexes())
            {
                if (logging.getInstance().pdebugReady())
                {
                    logging.getInstance().pdebug(LOG_SOURCE,
                            "insertTable", "indexing(" + index + ")");
                }
                execute(new dbCall(index));
            }
        } catch (SQLException e)
        {
            // Only a permission error is rethrown here. Any other SQLException is logged and the
            // schema build stops silently, so the caller sees no failure.
            if (isPermissionDenied(e))
            {
                if (logging.getInstance().perrReady())
                {
                    logging.getInstance().perr(LOG_SOURCE, "insertTable",
                            "ERROR:(" + e + ") + SQL State:(" +
                            e.getSQLState() + ") Error code:(" +
                            e.getErrorCode() + ")");
                }
                if (logging.getInstance().perrReady())
                {
                    logging.getInstance().perrStackTrace(LOG_SOURCE,
                            "insertTable: PermissionsException!!", e);
                }
                loggingEvent.systemError("Cannot create db tables :Database "
                        + "denied user rights for this login.");
                throw e;
            } else
            {
                if (logging.getInstance().perrReady())
                {
                    logging.getInstance().perr(LOG_SOURCE, "insertTable",
                            "ERROR:(" + e + ") + SQL State:(" +
                            e.getSQLState() + ") Error code:(" +
                            e.getErrorCode() + ")");
                }
            }
        }
    }

    /**
     * Execute the call
     *
     * @param call
     * The statement name and parameter list.
     * @exception SQLException
     * A critical database error occurred.
     */
    public void execute(dbCall call) throws SQLException 
    {
        try {
            // Each call prepares a fresh statement and closes it afterwards; execute never uses
            // statementCache.
            PreparedStatement stmt = call.prepare(connection);
            stmt.execute();
            stmt.close();
        } catch (SQLException e)
        {
            // Calls flagged to ignore errors only log them
            if (call.ignoreErrorsGet())
            {
                loggingEvent.systemError("Ignoring error (" + e
                        + ") when calling " + call.statementNameGet());
            } else
            {
                connectionFailed = true;
                if (isConnectionLost(e))
                {
                    // If this error happened during the retry on an already replaced connection,
                    // give up and rethrow rather than replace the connection again.
                    if (reconnecting)
                    {
                        if (logging.getInstance().perrReady())
                        {
                            logging.getInstance().perr(LOG_SOURCE, "execute",
                                    "ERROR: Connection issue.(" + e + ") + "
                                    + "SQL State:(" + e.getSQLState()
                                    + ") Error code:(" + e.getErrorCode()
                                    + ")");
                        }
                        if (logging.getInstance().perrReady())
                        {
                            logging.getInstance().perrStackTrace(LOG_SOURCE,
                                    "execute: PermissionsException!!", e);
                        }
                        loggingEvent.systemError("Cannot access db: Connection "
                                + "timeout problems.");
                        throw e;
                    }
                    loggingEvent.systemError("Cannot access db: Connection "
                            + "timeout problems. Use new connection.");
                    // Set before the recursive call so that a second lost connection inside the
                    // retry takes the branch above and rethrows.
                    reconnecting = true;

                    // Replace the connection with a new one! This will increment
                    // the counter and return a new connection.
                    connection = DataSourceRegistry.getInstance().getConfig(dbName).replaceConnection(connection);
                    // Try to execute the call again.
                    execute(call);
                    // Reached only if the retry returned normally. If it threw, both flags stay
                    // set.
                    reconnecting = false;
                    connectionFailed = false;
                } else if (isPermissionDenied(e))
                {
                    if (logging.getInstance().perrReady())
                    {
                        logging.getInstance().perr(LOG_SOURCE, "execute",
                                "ERROR:(" + e + ") + SQL State:(" +
                                e.getSQLState() + ") Error code:(" +
                                e.getErrorCode() + ")");
                    }
                    if (logging.getInstance().perrReady())
                    {
                        logging.getInstance().perrStackTrace(LOG_SOURCE,
                                "execute: PermissionsException!!", e);
                    }
                    loggingEvent.systemError("Cannot access db: Database "
                            + "denied user rights for this login.");
                    throw e;
                } else if (isFatalError(e))
                {
                    if (logging.getInstance().perrReady())
                    {
                        logging.getInstance().perr(LOG_SOURCE, "execute",
                                "ERROR:(" + e + ") + SQL State:(" +
                                e.getSQLState() + ") Error code:(" +
                                e.getErrorCode() + ")");
                    }
                    if (logging.getInstance().perrReady())
                    {
                        logging.getInstance().perrStackTrace(LOG_SOURCE, "execute", e);
                    }
                    throw e;
                } else
                {
                    // Errors that are neither lost connection, permission nor fatal are only
                    // logged at the minimal level and then dropped.
                    if (logging.getInstance().pminReady())
                    {
                        logging.getInstance().pmin(LOG_SOURCE, "execute", "INFO:("
                                + e + ")");
                    }
                }
            }
        }
    }

    /**
     * Execute an ad-hoc SQL statement.
     *
     * @param sqlQuery
     * The SQL query.
     * @exception SQLException
     * A critical database error occurred.
     */
    public void executeSql(final String sqlQuery) throws SQLException
    {
        // Runs arbitrary SQL text as a statement without parameters. Unlike execute, there is no
        // ignore-errors flag and permission errors get no special handling.
        try {
            //@formatter:off
            PreparedStatement stmt = connection.prepareStatement(sqlQuery);
            stmt.execute();
            stmt.close();
            //@formatter:on
        } catch (SQLException e)
        {
            // Unlike execute, connectionFailed is set here only for a lost connection, not for
            // other errors.
            if (isConnectionLost(e))
            {
                connectionFailed = true;

                if (reconnecting)
                {
                    if (logging.getInstance().perrReady())
                    {
                        logging.getInstance().perr(LOG_SOURCE, "execute",
                                "ERROR: Connection issue.(" + e + ") + "
                                + "SQL State:(" + e.getSQLState()
                                + ") Error code:(" + e.getErrorCode()
                                + ")");
                    }
                    if (logging.getInstance().perrReady())
                    {
                        logging.getInstance().perrStackTrace(LOG_SOURCE,
                                "execute: PermissionsException!!", e);
                    }
                    loggingEvent.systemError("Cannot access db: Connection "
                            + "timeout problems.");
                    throw e;
                }
                loggingEvent.systemError("Cannot access db: Connection "
                        + "timeout problems. Use new connection.");
                reconnecting = true;

                // Replace the connection with a new one! This will increment
                // the counter and return a new connection.
                connection = DataSourceRegistry.getInstance().getConfig(dbName).replaceConnection(connection);

                // Try to execute the call again.
                executeSql(sqlQuery);
                // Reached only if the retry returned normally; an exception from the retry leaves
                // both flags set.
                reconnecting = false;
                connectionFailed = false;
            } else if (isFatalError(e))
            {
                if (logging.getInstance().perrReady())
                {
                    logging.getInstance().perr(LOG_SOURCE, "execute",
                            "ERROR:(" + e + ") + SQL State:(" +
                            e.getSQLState() + ") Error code:(" +
                            e.getErrorCode() + ")");
                }
                if (logging.getInstance().perrReady())
                {
                    logging.getInstance().perrStackTrace(LOG_SOURCE, "execute", e);
                }
                throw e;
            } else
            {
                if (logging.getInstance().pminReady())
                {
                    logging.getInstance().pmin(LOG_SOURCE, "execute", "INFO:("
                            + e + ")");
                }
            }
        }
    }

    /**
     * Run the given query; will create the table if the table does not exist.
     *
     * @param query The query call and parameter list
     * @exception SQLException A critical database error occurred.
     */
    public ArrayList<dbRecord> queryRecords(dbCall query) throws SQLException 
    {
        // The query handler will retrieve metadata and create a record for
        // each row of results.
        ArrayList<dbRecord> resultList = new ArrayList<>();
        dbRecord                    recordToAdd;

        //run the query and process the resulting row
        try {
            // A cached statement for this name is re-bound with the call's parameters; otherwise a
            // new one is prepared on the current connection.
            PreparedStatement statement = this.statementCache.get(query.statementNameGet());

            if (statement != null)
            {
                query.prepare(statement);
            } else
            {
                statement = query.prepare(connection);
            }

            ResultSet resultSet = statement.executeQuery();

            ResultSetMetaData metaData = resultSet.getMetaData();

            // JDBC column indexes are 1-based, so the loop below runs from 1 to numCols inclusive.
            int numCols = metaData.getColumnCount();

            ArrayList<String> columnNames = new ArrayList<>(numCols);
            HashMap<String, String> columnTypes = new HashMap<>();

            // Get a list of all the column names and their types for the database.
            for (int i = 1; i <= numCols; i++)
            {
                // Column names are upper-cased so that records use the same keys whatever case the
                // driver reports. Two columns that differ only in case end up with one key.
                columnNames.add(metaData.getColumnName(i).toUpperCase());
                columnTypes.put(metaData.getColumnName(i).toUpperCase(), metaData.getColumnTypeName(i).toUpperCase());
            }

            while (resultSet.next())
            {
                // Create a record to mop up all the column/value pairs.
                recordToAdd = new dbRecord();

                for (String column : columnNames)
                {
                    // The value is fetched by its upper-cased name, so this depends on the driver
                    // matching column labels without regard to case.
                    Object value = resultSet.getObject(column);

                    recordToAdd.setValue(column, value, columnTypes.get(column));
                }

                resultList.add(recordToAdd);
            }       // end while more rows...

            // Statements that are not cached are closed, which also closes their result set.
            // Cached statements have their parameters cleared and go back into statementCache, and
            // only the result set is closed.
            if (cacheStatements || query.usePropertiesFormattingGet())
            {
                statement.close();
            } else
            {
                statement.clearParameters();
                statementCache.put(query.statementNameGet(), statement);
                resultSet.close();
            }
        } catch (SQLException e)
        {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_SOURCE,"query", "ERROR:(" + e + ")" + "+ SQLState from query: ("
                        + e.getSQLState() + ")" + "error code:(" + e.getErrorCode() + ")");
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_SOURCE,"query", "Formatted Statement : " + query.statementNameGet() + " :(" + query.formattedStatementGet());
            }

            // Every SQLException is logged with the formatted statement before it is classified.
            if (isConnectionLost(e)) 
            {
                connectionFailed = true;
                if (reconnecting) 
                {
                    if (logging.getInstance().perrReady())
                    {
                        logging.getInstance().perr(LOG_SOURCE, "execute","ERROR: Connection issue.(" + e + ") + "
                                + "SQL State:(" + e.getSQLState() + ") Error code:(" + e.getErrorCode() + ")");
                    }
                    if (logging.getInstance().perrReady())
                    {
                        logging.getInstance().perrStackTrace(LOG_SOURCE,"execute: PermissionsException!!", e);
                    }
                    loggingEvent.systemError("Cannot access db: Connection "
                            + "timeout problems.");
                    throw e;
                }
                loggingEvent.systemError("Cannot access db: Connection "
                        + "timeout problems. Use new connection.");
                reconnecting = true;
                // The new connection is used for the retry below. Statements in statementCache
                // belonged to the old connection, so the cache is emptied.
                connection = DataSourceRegistry.getInstance().getConfig(dbName).replaceConnection(connection);
                statementCache.clear();
                // Try to execute the call again.
                resultList.addAll(queryRecords(query));
                reconnecting = false;
                connectionFailed = false;
            } else if (isMissingTable(e)) 
            {
                SchemaDefinition schema = DataSourceRegistry.getInstance().getSchema();

                // Passing false keeps existing tables; only the missing ones are created.
                createTables(schema, false);
            } else 
            {
                loggingEvent.systemError("FATAL DATABASE ERROR: " + e.toString());

                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perrStackTrace(LOG_SOURCE, "query", e);
                }

                throw e;
            }
        }

        return resultList;
    }

    /**
     * Run the given query; will create the table if the table does not exist.
     *
     * @param query The query call and parameter list
     * @param rr The reader that processes the result set
     * @exception SQLException A critical database error occurred.
     */
    public int queryAndProcess(dbCall query, RowReader rr) throws SQLException 
    {
        // Stays 0 if the table was missing, because the tables are created but the query is not
        // run again.
        int nResult = 0;

        //run the query and process the resulting row
        try {
            PreparedStatement statement = this.statementCache.get(query.statementNameGet());

            if (statement != null) 
            {
                query.prepare(statement);
            } else 
            {
                statement = query.prepare(connection);
            }

            ResultSet resultSet = statement.executeQuery();

            // The reader consumes the result set and returns a count. What that count means is up
            // to the RowReader.
            nResult = rr.readValue(resultSet);

            // Same caching rule as in queryRecords: close the statement, or clear its parameters
            // and keep it under the statement name.
            if (cacheStatements || query.usePropertiesFormattingGet()) 
            {
                statement.close();
            } else 
            {
                statement.clearParameters();
                statementCache.put(query.statementNameGet(), statement);
                resultSet.close();
            }
        } catch (SQLException e) 
        {
            if (logging.getInstance().perrReady()) 
            {
                logging.getInstance().perr(LOG_SOURCE, "query", "ERROR:(" + e + ")" + "+ SQLState from query: ("
                        + e.getSQLState() + ")" + "error code:(" + e.getErrorCode() + ")");
            }
            if (logging.getInstance().perrReady()) 
            {
                logging.getInstance().perr(LOG_SOURCE, "query", "Formatted Statement : " + query.statementNameGet() + " :(" + query.formattedStatementGet());
            }

            if (isConnectionLost(e)) 
            {
                connectionFailed = true;
                if (reconnecting) 
                {
                    if (logging.getInstance().perrReady()) 
                    {
                        logging.getInstance().perr(LOG_SOURCE, "execute", "ERROR: Connection issue.(" + e + ") + "
                                + "SQL State:(" + e.getSQLState() + ") Error code:("
                                + e.getErrorCode() + ")");
                    }
                    if (logging.getInstance().perrReady()) 
                    {
                        logging.getInstance().perrStackTrace(LOG_SOURCE,"execute: PermissionsException!!", e);
                    }
                    loggingEvent.systemError("Cannot access db: Connection timeout problems.");
                    throw e;
                }
                loggingEvent.systemError("Cannot access db: Connection timeout problems. Use new connection.");
                reconnecting = true;
                connection = DataSourceRegistry.getInstance().getConfig(dbName).replaceConnection(connection);
                statementCache.clear();
                // Try to execute the call again.
                nResult = queryAndProcess(query, rr);
                reconnecting = false;
                connectionFailed = false;
            } 
            else if (isMissingTable(e)) 
            {
                SchemaDefinition schema = DataSourceRegistry.getInstance().getSchema();

                createTables(schema, false);
            } 
            else 
            {
                loggingEvent.systemError("FATAL DATABASE ERROR: " + e.toString());

                if (logging.getInstance().perrReady()) 
                {
                    logging.getInstance().perrStackTrace(LOG_SOURCE, "query", e);
                }

                throw e;
            }
        }

        return nResult;
    }

    /**
     * Execute an ad-hoc SQL query.
     *
     * @param sqlQuery
     * The SQL query.
     * @return A list of records containing the query results.
     * @exception SQLException
     * A critical database error occurred.
     */
    public ArrayList<dbRecord> querySql(final String sqlQuery)
            throws SQLException 
    {
        // An SQLException is logged and thrown, but for a lost connection that the retry below
        // recovers from.
        ArrayList<dbRecord> resultList = new ArrayList<>();
        dbRecord recordToAdd;

        //run the query and process the resulting row
        PreparedStatement statement = null;
        // Both are declared outside the try so the finally block can close whichever of them was
        // opened.
        ResultSet resultSet = null;
        try {
            //@formatter:off
            statement = connection.prepareStatement(sqlQuery);
            resultSet = statement.executeQuery();
            ResultSetMetaData metaData = resultSet.getMetaData();

            int numCols = metaData.getColumnCount();

            ArrayList<String> columnNames = new ArrayList<>(numCols);

            // Get a list of all the column names for the database.
            for (int i = 1; i <= numCols; i++)
            {
                // Column names are upper-cased here too, but no column types are recorded, so
                // setValue is called without a type.
                columnNames.add(metaData.getColumnName(i).toUpperCase());
            }
            while (resultSet.next()) 
            {
                // Create a record to mop up all the column/value pairs.
                recordToAdd = new dbRecord();
                for (String column : columnNames)
                {
                    Object value = resultSet.getObject(column);
                    recordToAdd.setValue(column, value);
                }
                resultList.add(recordToAdd);
            } // end while more rows
            //@formatter:on
        } 
        catch (SQLException sqlEx) 
        {
            if (isConnectionLost(sqlEx)) 
            {
                connectionFailed = true;
                // Only the first lost connection triggers a replacement and retry. A loss during
                // the retry is logged and thrown.
                if (!reconnecting) 
                {
                    loggingEvent.systemError("Cannot access db: Connection timeout problems. Use new connection.");
                    reconnecting = true;
                    connection = DataSourceRegistry.getInstance().getConfig(dbName).replaceConnection(connection);
                    resultList.addAll(querySql(sqlQuery));
                    reconnecting = false;
                    connectionFailed = false;
                } else 
                {
                    if (logging.getInstance().perrReady()) 
                    {
                        logging.getInstance().perr(LOG_SOURCE, "execute",
                                "ERROR: Connection issue.(" + sqlEx + ") + "
                                + "SQL State:(" + sqlEx.getSQLState()
                                + ") Error code:(" + sqlEx.getErrorCode()
                                + ")");
                    }
                    if (logging.getInstance().perrReady()) 
                    {
                        logging.getInstance().perrStackTrace(LOG_SOURCE,
                                "execute: PermissionsException!!", sqlEx);
                    }
                    loggingEvent.systemError("Cannot access db: Connection "
                            + "timeout problems.");
                }
            }
            // These log lines run for every SQLException, including one that was recovered by a
            // successful retry above.
            if (logging.getInstance().perrReady()) 
            {
                logging.getInstance().perr(LOG_SOURCE, "query", "ERROR:("
                        + sqlEx + ")" + "+ SQLState from query: ("
                        + sqlEx.getSQLState() + ")"
                        + "error code:(" + sqlEx.getErrorCode() + ")");
            }
            if (logging.getInstance().perrReady()) 
            {
                logging.getInstance().perr(LOG_SOURCE, "query",
                        "SQL Query :(" + sqlQuery);
            }
            if (connectionFailed || !isConnectionLost(sqlEx))
            {
                throw sqlEx;
            }
        } 
        finally 
        {
            // Closing the statement also closes its result set under JDBC, so the close of
            // resultSet afterwards acts on a set that is already closed.
            if (null != statement) 
            {
                statement.close();
            }
            if (null != resultSet) 
            {
                resultSet.close();
            }
        }
        return resultList;
    }

    /**
     * Insert the row into the table; create the table if it does not exist.
     *
     * @param insert
     * The statement name and parameter list.
     * @return dbRecord containing the unique ID of the inserted record.
     * @exception SQLException
     * The database exception.
     */
    public dbRecord insertRecord(dbCall insert) throws SQLException 
    {
        // With no update call, a duplicate key leaves the returned record as a plain insert result
        // with no unique ID.
        return insertOrUpdate(insert, null);
    }

    /**
     * Insert the row into the table using the given insert statement; if the
     * row already exists then update it with the given update statement.
     *
     * @param insert
     * The INSERT statement name and parameter list.
     * @param update
     * The UPDATE statement name and parameter list.
     * @return dbRecord containing a flag indicating whether this was an
     * insert or an update, and containing the unique ID of the inserted
     * record.
     * @exception SQLException
     * The database exception.
     */
    public dbRecord insertOrUpdate(dbCall insert, dbCall update)
            throws SQLException 
    {
        // By default this was an insert, and no UniqueID attached.
        dbRecord result = new dbRecord();
        // Inside a transaction PostgreSQL aborts at a failed statement: the insert runs at a
        // savepoint, gone back to before the update on a duplicate key, and released (kept ones
        // pile up until the server runs out of shared memory).
        Savepoint savepoint = connection.getAutoCommit() ? null : connection.setSavepoint();

        try {
            // The statement asks for generated keys so the new row's ID can be returned.
            PreparedStatement stmt = insert.prepare(connection, Statement.RETURN_GENERATED_KEYS);

            // Generated keys are read only when at least one row was affected.
            if (0 < stmt.executeUpdate())
            {
                ResultSet rs = stmt.getGeneratedKeys();

                if (rs.next()) 
                {
                    // Only the first generated key column is read, as a long.
                    result.uniqueIdSet(rs.getLong(1));
                }
                stmt.close();
            }
            if (null != savepoint)
            {
                connection.releaseSavepoint(savepoint);
            }
        } catch (SQLException sqlEx)
        {
            if (isConnectionLost(sqlEx))
            {
                connectionFailed = true;
                if (reconnecting)
                {
                    if (logging.getInstance().perrReady())
                    {
                        logging.getInstance().perr(LOG_SOURCE, "execute",
                                "ERROR: Connection issue.(" + sqlEx + ") + "
                                + "SQL State:(" + sqlEx.getSQLState()
                                + ") Error code:(" + sqlEx.getErrorCode()
                                + ")");
                    }
                    if (logging.getInstance().perrReady())
                    {
                        logging.getInstance().perrStackTrace(LOG_SOURCE,
                                "execute: PermissionsException!!", sqlEx);
                    }
                    loggingEvent.systemError("Cannot access db: Connection "
                            + "timeout problems.");
                    throw sqlEx;
                }
                loggingEvent.systemError("Cannot access db: Connection timeout problems. Use new connection.");
                reconnecting = true;

                // Replace the connection with a new one! This will increment
                // the counter and return a new connection.
                connection = DataSourceRegistry.getInstance().getConfig(dbName).replaceConnection(connection);
                // Try to execute the call again.
                result = insertOrUpdate(insert, update);
                reconnecting = false;
                connectionFailed = false;
            } else if (isMissingTable(sqlEx))
            {
                if (null != savepoint)
                {
                    connection.rollback(savepoint);
                    connection.releaseSavepoint(savepoint);
                }
                SchemaDefinition schema = DataSourceRegistry.getInstance().getSchema();

                createTables(schema, false);

                // Now try the operation again
                result = insertRecord(insert);
            } else if (isDuplicateKey(sqlEx)) 
            {
                // With update null, a duplicate key is swallowed and the default insert result is
                // returned with no unique ID.
                if (null != savepoint)
                {
                    connection.rollback(savepoint);
                    connection.releaseSavepoint(savepoint);
                }
                if (null != update) 
                {
                    // Now do the update, and we're done
                    update(update);
                    // The update's row count is ignored; the record is marked as an update even if
                    // zero rows changed.
                    result.isUpdateSet();
                }
            } else 
            {
                loggingEvent.systemError("FATAL DATABASE ERROR: " + sqlEx.toString());

                if (logging.getInstance().perrReady()) 
                {
                    logging.getInstance().perrStackTrace(LOG_SOURCE, "insert", sqlEx);
                }

                if (logging.getInstance().perrReady())
                {
                    logging.getInstance().perr(LOG_SOURCE, "insert",
                            "ERROR:(" + sqlEx + ") + SQL State:(" + sqlEx.getSQLState()
                            + ") Error code:(" + sqlEx.getErrorCode()
                            + ")");
                }

                throw sqlEx;
            }//end else
        }
        return result;
    }

    /**
     * Update the given row in the table using the given update statement; if
     * the row does not exist then insert it with the given insert statement.
     *
     * @param update
     * The UPDATE statement name and parameter list.
     * @param insert
     * The INSERT statement name and parameter list.
     * @return dbRecord containing a flag indicating whether this was an
     * insert or an update, and containing the unique ID of the inserted
     * record.
     * @exception SQLException
     * The database exception.
     */
    public dbRecord updateOrInsert(dbCall update, dbCall insert) throws SQLException 
    {
        // By default this was an insert, and no UniqueID attached.
        dbRecord result = new dbRecord();

        // Any update that touched at least one row counts as an update. Zero rows, including zero
        // rows after a missing table was created, falls through to an insert.
        if (0 < update(update))
        {
            result.isUpdateSet();
        } else 
        {
            result = insertRecord(insert);
        }//end else
        return result;
    }

    /**
     * Update a record in the database.
     *
     * @param update
     * The statement name and parameter list.
     * @return int Indicates how many records where modifed; usually this is 1.
     * @exception SQLException
     * The database exception.
     */
    public int update(dbCall update) throws SQLException 
    {
        // Stays 0 when the table was missing: the tables are created but the update is not
        // repeated, so updateOrInsert then goes on to insert.
        int rows = 0;

        try {
            PreparedStatement stmt = update.prepare(connection);
            rows = stmt.executeUpdate();
            stmt.close();
        } catch (SQLException sqlEx) 
        {
            // Every error is logged here first, before it is classified.
            if (logging.getInstance().perrReady()) 
            {
                logging.getInstance().perr(LOG_SOURCE, "update",
                        "ERROR:(" + sqlEx + ")");
            }

            if (isConnectionLost(sqlEx)) 
            {
                connectionFailed = true;
                if (reconnecting) 
                {
                    if (logging.getInstance().perrReady()) 
                    {
                        logging.getInstance().perr(LOG_SOURCE, "execute",
                                "ERROR: Connection issue.(" + sqlEx + ") + "
                                + "SQL State:(" + sqlEx.getSQLState()
                                + ") Error code:(" + sqlEx.getErrorCode()
                                + ")");
                    }
                    if (logging.getInstance().perrReady()) 
                    {
                        logging.getInstance().perrStackTrace(LOG_SOURCE,
                                "execute: PermissionsException!!", sqlEx);
                    }
                    loggingEvent.systemError("Cannot access db: Connection timeout problems.");
                    throw sqlEx;
                }
                loggingEvent.systemError("Cannot access db: Connection "
                        + "timeout problems. Use new connection.");
                reconnecting = true;

                // Replace the connection with a new one! This will increment
                // the counter and return a new connection.
                connection = DataSourceRegistry.getInstance().getConfig(dbName).replaceConnection(connection);
                // Try to execute the call again.
                rows = update(update);
                reconnecting = false;
                connectionFailed = false;
            } else if (isMissingTable(sqlEx))
            {
                SchemaDefinition schema = DataSourceRegistry.getInstance().getSchema();

                createTables(schema, false);
            } else 
            {
                loggingEvent.systemError("FATAL DATABASE ERROR: " + sqlEx.toString());

                if (logging.getInstance().perrReady()) 
                {
                    logging.getInstance().perrStackTrace(LOG_SOURCE, "update", sqlEx);
                }

                throw sqlEx;
            }
        }

        return rows;
    }

    /**
     * Update a record (or whatever) in the database.
     *
     * @param updateSqlString String - The SQL to be executed.
     * @return int Indicates how many records where modified; usually this is 1.
     * @exception SQLException
     * The database exception.
     */
    public int updateSql(String updateSqlString) throws SQLException
    {
        // Returns 0 when the table is missing, because that error is accepted without retry and
        // without creating the table.
        int rows = 0;
        try {
            //@formatter:off
            PreparedStatement stmt = connection.prepareStatement(updateSqlString);
            rows = stmt.executeUpdate();
            stmt.close();
            //@formatter:on
        } catch (SQLException sqlEx) 
        {
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perr(LOG_SOURCE, "update",
                        "ERROR:(" + sqlEx + ")");
            }
            if (isConnectionLost(sqlEx)) 
            {
                connectionFailed = true;
                if (reconnecting) 
                {
                    if (logging.getInstance().perrReady())
                    {
                        logging.getInstance().perr(LOG_SOURCE, "execute",
                                "ERROR: Connection issue.(" + sqlEx + ") + "
                                + "SQL State:(" + sqlEx.getSQLState()
                                + ") Error code:(" + sqlEx.getErrorCode()
                                + ")");
                    }
                    if (logging.getInstance().perrReady())
                    {
                        logging.getInstance().perrStackTrace(LOG_SOURCE,
                                "execute: PermissionsException!!", sqlEx);
                    }
                    loggingEvent.systemError("Cannot access db: Connection timeout problems.");
                    throw sqlEx;
                }
                loggingEvent.systemError("Cannot access db: Connection "
                        + "timeout problems. Use new connection.");
                reconnecting = true;

                // Replace the connection with a new one! This will increment
                // the counter and return a new connection.
                connection = DataSourceRegistry.getInstance().getConfig(dbName).replaceConnection(connection);
                // Try to execute the call again.
                rows = updateSql(updateSqlString);
                reconnecting = false;
                connectionFailed = false;
            } else if (isMissingTable(sqlEx))
            {
                // Missing table errors are allowed.
            } else 
            {
                if (logging.getInstance().perrReady()) 
                {
                    logging.getInstance().perrStackTrace(LOG_SOURCE, "update", sqlEx);
                }

                throw sqlEx;
            }
        }
        return rows;
    }

    /**
     * Insert all of the rows from a collection
     *
     * @param id
     * The PreparedStatement ID
     * @param rows
     * The records to insert.
     * @param dataFile
     * The data file the rows belong to.
     * @return boolean Flag indicating whether the operation was successful.
     * @exception SQLException
     * The database exception.
     */
    public boolean bulkInsertCollections(String id, Collection<? extends Collection<? extends Object>> rows, DataFile dataFile) throws SQLException 
    {
        boolean result = true;

        // An empty collection is a no-op that reports success without creating a file.
        if (rows.size() > 0) 
        {
            File bulkInsertFile = buildBulkInsertFile(rows, dataFile);
            // Rows written by buildBulkInsertFile are separated by the DC4 delimiter, so that
            // delimiter must be passed on here. Passing the wrong one would split the columns
            // incorrectly.
            result = bulkInsertDelimited(id, bulkInsertFile.getAbsolutePath(), StringUtil.DC4_STRING, dataFile);
            // The temporary file is deleted only when bulkInsertDelimited returns. If it throws,
            // the file is left in the temp directory.
            bulkInsertFile.delete();
        }

        return result;
    }

    public boolean bulkInsertFile(String id, String fullFilename, DataFile dataFile) throws SQLException 
    {
        // Files supplied by callers are assumed to be comma delimited.
        return bulkInsertDelimited(id, fullFilename, ",", dataFile);
    }

    /**
     * Insert all of the rows from a file specified by <code>fullFilename</code>.
     * Returns true if it was successful, and false if an I/O error occurred.
     *
     * @param statementName
     * The PreparedStatement ID
     * @param fullFilename
     * The full path of the file that should be bulk inserted
     * @param columnDelimitter
     * The delimiter between the columns of the file.
     * @param dataFile
     * The data file the rows belong to.
     * @return boolean Flag indicating whether the operation was successful.
     * @exception SQLException
     * The database exception.
     */
    public boolean bulkInsertDelimited(String statementName,
            String fullFilename,
            String columnDelimitter,
            DataFile dataFile)
            throws SQLException
    {
        // True until we hit the first missing table
        boolean originalTry = true;

        try {
            if (logging.getInstance().pminReady()) 
            {
                logging.getInstance().pmin("bulkInsert",
                        statementName,
                        "BulkInsertFile:" +
                        fullFilename);
            }

            dbCall bulkInsertCall = new dbCall(statementName);

            // Build a call for the bulk insert with the correct parameters.
            bulkInsertCall.add(fullFilename);
            bulkInsertCall.add(columnDelimitter);

            // A third parameter receives the data file's path in the temporary directory.
            if (bulkInsertCall.numberOfParametersGet() > 2)
            {
                bulkInsertCall.add(dataFile.resolvePath(tempDirectory.getCanonicalPath()));
            }

            // Run infinite loop so that we can come back to the original statement
            while (true) 
            {
                try 
                {
                    PreparedStatement stmt = null;
                    // The call is prepared again on every pass, so a retry picks up the
                    // replacement connection.
                    stmt = bulkInsertCall.prepare(connection);

                    if (logging.getInstance().pdebugReady())
                    {
                        logging.getInstance().pdebug("bulkInsert",
                                statementName, " Statement:" +
                                statementName);
                    }
                    if (logging.getInstance().pdebugReady())
                    {
                        logging.getInstance().pdebug("bulkInsert",
                                statementName,
                                " Bulk Insert file:" +
                                fullFilename);
                    }

                    stmt.executeUpdate();
                    stmt.close();

                    // Successful insert, acknowledge and return
                    return true;
                }
                catch (SQLException sqlEx)
                {
                    if (isConnectionLost(sqlEx))
                    {
                        connectionFailed = true;
                        if (reconnecting) 
                        {
                            if (logging.getInstance().perrReady())
                            {
                                logging.getInstance().perr(LOG_SOURCE, "execute", "ERROR: Connection issue.("
                                        + sqlEx + ") + " + "SQL State:(" + sqlEx.getSQLState()
                                        + ") Error code:(" + sqlEx.getErrorCode() + ")");
                            }
                            if (logging.getInstance().perrReady())
                            {
                                logging.getInstance().perrStackTrace(LOG_SOURCE, "execute: PermissionsException!!", sqlEx);
                            }
                            loggingEvent.systemError("Cannot access db: Connection timeout problems.");
                            throw sqlEx;
                        }
                        loggingEvent.systemError("Cannot access db: Connection timeout problems. Use new connection.");
                        reconnecting = true;

                        // Replace the connection with a new one! This will increment
                        // the counter and return a new connection.
                        connection = DataSourceRegistry.getInstance().getConfig(dbName).replaceConnection(connection);

                        // The flags are cleared at once, before the loop repeats, so every lost
                        // connection here is handled by replacing the connection again. Only a
                        // loss raised from within a nested call that sees reconnecting set is
                        // rethrown.
                        reconnecting = false;
                        connectionFailed = false;
                        
                    } else if (isPermissionDenied(sqlEx))
                    {
                        if (logging.getInstance().perrReady())
                        {
                            logging.getInstance().perr(LOG_SOURCE, "bulkInsert",
                                    "ERROR:(" + sqlEx + ") + SQL State:(" +
                                    sqlEx.getSQLState() + ") Error code:(" +
                                    sqlEx.getErrorCode() + ")");
                        }
                        if (logging.getInstance().perrReady())
                        {
                            logging.getInstance().perrStackTrace(LOG_SOURCE,
                                    "bulkInsert: PermissionsException!!",
                                    sqlEx);
                        }
                        loggingEvent.systemError("Cannot bulk insert: Database denied user " + "rights for this login.");
                        throw sqlEx;
                    } else 
                    {
                        if (originalTry && isMissingTable(sqlEx)) 
                        {
                            if (logging.getInstance().perrReady()) 
                            {
                                logging.getInstance().perr(LOG_SOURCE, "bulkInsert", " SQL State:(" + sqlEx.getSQLState() + ") Error code:("
                                        + sqlEx.getErrorCode() + ")");
                            }
                            SchemaDefinition schema = DataSourceRegistry.getInstance().getSchema();
                            createTables(schema, false);

                            // Missing table is allowed once, in the first pass
                            originalTry = false;
                        } else 
                        {
                            loggingEvent.systemError("FATAL DATABASE ERROR: " + sqlEx.toString());

                            if (logging.getInstance().perrReady()) 
                            {
                                logging.getInstance().perr(LOG_SOURCE, "bulkInsert", " SQL State:(" + sqlEx.getSQLState() + ") Error code:("
                                        + sqlEx.getErrorCode() + ")");
                            }

                            throw sqlEx;
                        }
                    }
                } // end catch SQLException
            } // end while (true)
        } // end try
        catch (IOException ioe) 
        {
            if (logging.getInstance().perrReady()) 
            {
                logging.getInstance().perr(LOG_SOURCE, "bulkInsert", "ERROR:(" + ioe + ")");
            }

            if (logging.getInstance().perrReady()) 
            {
                logging.getInstance().perrStackTrace(LOG_SOURCE, "bulkInsert", ioe);
            }

            return false;
        }
    } // end bulkInsert

    /**
     * Build the file for the bulk insert.
     *
     * @param rows
     * The rows to use as data; each row is a Collection of columns.
     * @param dataFile
     * The data file whose encoding is used for the file.
     * @exception SQLException
     * The database exception.
     */
    public File buildBulkInsertFile(Collection<? extends Collection<? extends Object>> rows, DataFile dataFile) throws SQLException 
    {
        OutputStreamWriter bulkFileWriter = null;

        try {
            // The file is created in the configured temp directory with a "~bulkInsert_" prefix.
            // The caller owns the file and must delete it.
            File bulkInsertFile = File.createTempFile("~bulkInsert_", ".tmp", this.getTempDirectory());

            // Open up the output streams for the file
            String fileEncoding = this.getEncoding(dataFile);
            // The encoding comes from the subclass per data file, so the file matches what the
            // bulk insert statement expects to read.
            bulkFileWriter = new OutputStreamWriter(new FileOutputStream(bulkInsertFile), fileEncoding);

            for (Collection<? extends Object> oCol : rows)
            {
                StringBuffer value = new StringBuffer();
                for (Object oVal : oCol)
                {
                    // Each value goes through formatValue, which subclasses can override to escape
                    // or reformat values. A null element would throw NullPointerException on
                    // toString.
                    String fmtVal = formatValue(oVal.toString());

                    // Every value, including the last, is followed by the delimiter. The next step
                    // relies on that trailing delimiter being exactly one character.
                    value.append(fmtVal).append(StringUtil.DC4_STRING);
                } // end for each value in the row

                // Replace the last column delimiter with a carriage return.
                value.setCharAt(value.length() - 1, '\r');

                // Write the row.
                value.append('\n');

                bulkFileWriter.write(value.toString());
            } // end for each row

            // The writer must be closed before the file is returned, or buffered rows may not
            // reach disk before the database reads it.
            bulkFileWriter.close();

            return bulkInsertFile;
        } catch (IOException ioe) 
        {
            // Log the exception.
            if (logging.getInstance().perrReady()) 
            {
                logging.getInstance().perr(LOG_SOURCE, "buildBulkInsertFile", "ERROR:(" + ioe + ")");
            }

            if (logging.getInstance().perrReady()) 
            {
                logging.getInstance().perrStackTrace(LOG_SOURCE, "buildBulkInsertFile", ioe);
            }

            if (bulkFileWriter != null) 
            {
                try 
                {
                    bulkFileWriter.close();
                } catch (Exception e) 
                {
                }
            }

            // Cancel the operation.
            throw new SQLException(ioe);
        }
    }

    public final DatabaseMetaData getMetaData() {
        // Returns null when there is no connection or when reading the metadata fails; any failure
        // is only logged.
        DatabaseMetaData dbmd = null;

        try {
            if (connection != null) 
            {
                dbmd = connection.getMetaData();
            }
        } catch (Throwable smdEx) 
        {
            if (logging.getInstance().perrReady()) 
            {
                logging.getInstance().perr(LOG_SOURCE, "databaseMetaDataGet",
                        "ERROR:(" + smdEx + ")");
            }

            if (logging.getInstance().perrReady()) 
            {
                logging.getInstance().perrStackTrace(LOG_SOURCE, "databaseMetaDataGet", smdEx);
            }
        }

        return dbmd;
    }

    /**
     * The default implementation returns the value unchanged. Subclasses may override it to format
     * values for the bulk insert file.
     */
    public String formatValue(String rawValue) 
    {
        return rawValue;
    }

    /**
     * Override the default temporary directory.
     *
     * @param directory
     * The new directory to use for temporary files.
     */
    public final void setTempDirectory(File directory) 
    {
        tempDirectory = directory;
    }

    /**
     * Accessor for the temporary directory.
     *
     * @return The directory being used for temporary files.
     */
    public final File getTempDirectory() 
    {
        return tempDirectory;
    }

    /**
     * Gets the connection's auto commit state
     *
     * @return true if auto commit is on
     */
    public boolean getAutoCommit() 
    {
        return autoCommit;
    }

    /**
     * Marks the beginning of a transaction
     *
     * @exception SQLException
     * The database exception.
     */
    public void beginTransaction() throws SQLException 
    {
        // From here on, changes stay pending until commitTransaction. The cached flag is changed
        // before the connection, so it stays false even if setAutoCommit throws.
        autoCommit = false;
        connection.setAutoCommit(autoCommit);
    }

    /**
     * Marks the end of a transaction
     *
     * @exception SQLException
     * The database exception.
     */
    public void commitTransaction() throws SQLException 
    {
        // Do we need to commit at all?
        if (!autoCommit) 
        {
            commit();
            // Auto commit is switched back on only after a successful commit. If commit throws,
            // the connection stays in manual commit mode.
            autoCommit = true;
            connection.setAutoCommit(autoCommit);
        }
    }

    /**
     * Commit a database transaction.
     *
     * @exception SQLException
     * The database exception.
     */
    private void commit() throws SQLException 
    {
        // Flush any pending inserts/updates.
        if (!autoCommit) 
        {
            RequestTimer timer = new RequestTimer();

            // Commit the changes.
            connection.commit();

            if (logging.getInstance().pminReady()) 
            {
                // The timer is started just before the commit, so the logged time covers the
                // commit alone.
                logging.getInstance().pmin(LOG_SOURCE, "flushSummary", "INFO: Committed in " + timer.describe() + "(" + timer.elapsed() + ")");
            }
        } 
        else if (logging.getInstance().perrReady()) 
        {
            logging.getInstance().perr(LOG_SOURCE, "forceCommit", "ERROR: Cannot force commit, when auto-commit is on!");
        }
    }

    /**
     * Converts the given result set to a string, for logging purposes.
     *
     * @param rs
     * The result set to convert
     * @return String containing the data from the result set
     */
    public final String formatResultSet(ResultSet rs) 
    {
        StringBuffer result = new StringBuffer();

        // A null result set gives the "No results returned." text instead of an exception.
        if (rs != null) 
        {
            try 
            {
                // Determine the number of columns in the result set.
                int maxColumns = rs.getMetaData().getColumnCount();
                // Begin generation of the result.
                result.append("\n\tResults(").append(maxColumns).append("):\n\t--------");
                // Scrol to the first row of the rowset
                if (rs.getType() != ResultSet.TYPE_FORWARD_ONLY) 
                {
                    rs.beforeFirst();
                    // Loop through all the rows in the rowset.
                    while (rs.next()) 
                    {
                        result.append("\n\t");
                        // Loop through all the columns.
                        for (int col = 1; col <= maxColumns; col++) 
                        {
                            // Each value is followed by a comma, including the last one in the
                            // row; nulls print as "null".
                            result.append("\t").append(rs.getString(col)).append(",");
                        } // end for each column
                    } // end for each row

                    // End of the result.
                    result.append("\n\t--------");
                    // Scrol to the first row of the rowset
                    if (rs.getType() != ResultSet.TYPE_FORWARD_ONLY) 
                    {
                        rs.beforeFirst();
                    }
                }
                else 
                {
                    // Loop through all the rows in the rowset.
                    while (rs.next()) 
                    {
                        result.append("\n\t");
                        // Loop through all the columns.
                        for (int col = 1; col <= maxColumns; col++) 
                        {
                            result.append("\t").append(rs.getString(col)).append(",");
                        } // end for each column
                    } // end for each row
                }

            } catch (Throwable rsEx) 
            {
                if (logging.getInstance().perrReady()) 
                {
                    logging.getInstance().perr(LOG_SOURCE, "toStringResultSet", "ERROR:(" + rsEx + ")");
                }

                if (logging.getInstance().perrReady()) 
                {
                    logging.getInstance().perrStackTrace(LOG_SOURCE, "toStringResultSet", rsEx);
                }

                // Failures are appended to the text rather than thrown, so logging a bad result
                // set never interrupts the caller.
                result.append("...").append(rsEx.toString());
            }
        } // end if there is a result set
        else 
        {
            result.append("\n\tNo results returned.");
        }

        return result.toString();
    }//end formatResultSet()

    /** Gives the connection back to its data source. */
    public void close()
    {
        releaseConnection();
    }
}//end class
