/*
 * Adapts the shared query executor to a SQL Server engine. It sorts SQLException vendor error
 * codes into the fatal, missing-table, duplicate-key, permission and lost-connection categories
 * that QueryExecutor declares, picks a text encoding per data file, and logs the engine's metadata
 * when initialized. The constructor hands the connect file name straight to QueryExecutor. Each
 * classifier reads only getErrorCode, so one exception can fall into several categories at once:
 * 3701 counts as fatal, missing table and permission denied.
 */
package unnamed;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 *  JDBC connectivity to a MSSQL database engine is handled through this
 *  class.
 */
public class SqlServerConnectionPool extends QueryExecutor {

    /**
     * Logger name attached to every entry that initialize writes.
     */
    private static final String LOGGER_NAME = "dbConnectionSqlServer";
    /**
     * The path ends with a file separator, so a file name can be appended to it directly.
     */
    public static final String SQL_LIB_PATH = utilProductPaths.createRootPath("libs" +
                                                             utilProductPaths.getFileSeparator() +
                                                             "sql" +
                                                             utilProductPaths.getFileSeparator());

    public SqlServerConnectionPool(String connectFileName) {
        super(connectFileName);
    }

    @Override
    public Boolean isFatalError( SQLException ex ) {
        // True for every code except 1913 and 2714. So 208 and 3701 are fatal, and so is any
        // unlisted code such as 2627, even though isDuplicateKey also reports 2627.
        int errorCode = ex.getErrorCode();
        return (errorCode == 3701 || errorCode == 208 || (
                errorCode != 1913 && errorCode != 2714 ));
    }
    @Override
    public Boolean isMissingTable(SQLException ex) {
        int errorCode = ex.getErrorCode();
        return ( errorCode == 208 || errorCode == 3701 );
    }

    @Override
    public Boolean isDuplicateKey(SQLException ex) {
        int errorCode = ex.getErrorCode();
        return ( errorCode == 1913 || errorCode == 2714 || errorCode == 2627 );
    }

    @Override
    public Boolean isPermissionDenied(SQLException ex) {
        int errorCode = ex.getErrorCode();
        return ( errorCode == 3701 || errorCode == 262 || errorCode == 4834 );
    }

    @Override
    public Boolean isConnectionLost( SQLException ex ) {
        // No error code is recognised as a lost connection; every exception yields false.
        return false;
    }

    @Override
    public void initialize() {
        String METHOD_NAME = "dumpMetadata";
        // Every metadata call sits behind the medium-level check, so with that level off no
        // metadata is fetched. Exceptions raised while fetching are logged and not passed on to
        // the caller.
        if ( logging.getInstance().pmedReady() ) {
            try {
                DatabaseMetaData meta = this.getMetaData();
                if (meta == null) {
                    if (logging.getInstance().perrReady())
                        logging.getInstance().perr( LOGGER_NAME, METHOD_NAME, "ERROR: no meta data found from the database connection");
                } else {
                    // getTables with all-null filters asks for every table the connection can see,
                    // and the whole result is formatted into one log entry.
                    logging.getInstance().pmed(LOGGER_NAME, METHOD_NAME, formatResultSet(meta.getTables(null, null, null, null)));
                    logging.getInstance().pmed(LOGGER_NAME, METHOD_NAME, "isReadOnly(" + meta.isReadOnly() + ")");
                    logging.getInstance().pmed(LOGGER_NAME, METHOD_NAME, "supportsColumnAliasing(" + meta.supportsColumnAliasing() + ")");
                    logging.getInstance().pmed(LOGGER_NAME, METHOD_NAME, "supportsCorrelatedSubqueries(" + meta.supportsCorrelatedSubqueries() + ")");
                    logging.getInstance().pmed(LOGGER_NAME, METHOD_NAME, "supportsGroupBy(" + meta.supportsGroupBy() + ")");
                    logging.getInstance().pmed(LOGGER_NAME, METHOD_NAME, "supportsOrderByUnrelated(" + meta.supportsOrderByUnrelated() + ")");
                    logging.getInstance().pmed(LOGGER_NAME, METHOD_NAME, "supportsLikeEscapeClause(" + meta.supportsLikeEscapeClause() + ")");
                    logging.getInstance().pmed(LOGGER_NAME, METHOD_NAME, "supportsSelectForUpdate(" + meta.supportsSelectForUpdate() + ")");
                    logging.getInstance().pmed(LOGGER_NAME, METHOD_NAME, "supportsOuterJoins(" + meta.supportsOuterJoins() + ")");
                    logging.getInstance().pmed(LOGGER_NAME, METHOD_NAME, "supportsFullOuterJoins(" + meta.supportsFullOuterJoins() + ")");
                    logging.getInstance().pmed(LOGGER_NAME, METHOD_NAME, "supportsLimitedOuterJoins(" + meta.supportsLimitedOuterJoins() + ")");
                    logging.getInstance().pmed(LOGGER_NAME, METHOD_NAME, "supportsTransactions(" + meta.supportsTransactions() + ")");
                    logging.getInstance().pmed(LOGGER_NAME, METHOD_NAME, "supportsUnion(" + meta.supportsUnion() + ")");
                    logging.getInstance().pmed(LOGGER_NAME, METHOD_NAME, "getMaxConnections(" + meta.getMaxConnections() + ")");
                    logging.getInstance().pmed(LOGGER_NAME, METHOD_NAME, "getDriverName(" + meta.getDriverName() + ")");
                    logging.getInstance().pmed(LOGGER_NAME, METHOD_NAME, "getDriverVersion(" + meta.getDriverVersion() + ")");
                    logging.getInstance().pmed(LOGGER_NAME, METHOD_NAME, "getDatabaseProductName(" + meta.getDatabaseProductName() + ")");
                    logging.getInstance().pmed(LOGGER_NAME, METHOD_NAME, "getDatabaseProductVersion(" + meta.getDatabaseProductVersion() + ")");
                }
            } catch (SQLException sex) {
                if (logging.getInstance().perrReady())
                    logging.getInstance().perrStackTrace(LOGGER_NAME, METHOD_NAME, sex);
            } catch (Exception ex) {
                if (logging.getInstance().perrReady())
                    logging.getInstance().perrStackTrace(LOGGER_NAME, METHOD_NAME, ex);
            }
        }
    }

    @Override
    public String getEncoding( DataFile file ) {
        // Files accepted by DataFile.isUserOrDomainFile are read as UTF-16LE; every other file
        // gets UTF-8.
        return ( DataFile.isUserOrDomainFile( file ) ? "UTF-16LE" : "UTF-8" );
    }

    @Override
    public String getSchemaName() {
        // Returns a fixed value, the same literal that getEncoding gives user or domain files,
        // whatever the connection or configuration.
        return "UTF-16LE";
    }
}
