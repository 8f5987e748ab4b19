package unnamed;

import java.sql.SQLException;

/**
 * JDBC connectivity to a PostgreSQL database engine: reads the driver's SQL states for the error
 * kinds QueryExecutor reacts to.
 */
public class PostgresConnectionPool extends QueryExecutor {

    public PostgresConnectionPool(String dataSourceName) {
        super(dataSourceName);
    }

    /**
     * True when the exception's SQL state equals one of states. A null state matches none, because
     * s.equals(null) is false.
     */
    protected static boolean isState(SQLException ex, String... states) {
        String state = ex.getSQLState();
        for (String s : states) {
            if (s.equals(state)) return true;
        }
        return false;
    }

    /** A table or index that already exists is not fatal. */
    @Override
    public Boolean isFatalError(SQLException ex) {
        return !isState(ex, "42P07", "42710");
    }

    @Override
    public Boolean isMissingTable(SQLException ex) {
        return isState(ex, "42P01");
    }

    @Override
    public Boolean isDuplicateKey(SQLException ex) {
        // Also counts the two already-exists states, the same ones isFatalError lets through.
        return isState(ex, "23505", "42P07", "42710");
    }

    @Override
    public Boolean isPermissionDenied(SQLException ex) {
        return isState(ex, "42501");
    }

    @Override
    public Boolean isConnectionLost(SQLException ex) {
        // Any state in class 08, the SQL standard's connection-exception class, counts as lost; a
        // null state does not.
        return ex.getSQLState() != null && ex.getSQLState().startsWith("08");
    }

    @Override
    public void initialize() {
    }

    @Override
    public String getEncoding(DataFile file) {
        return "UTF-8";
    }

    @Override
    public String getSchemaName() {
        return "UTF-8";
    }
}
