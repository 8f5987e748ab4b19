package unnamed;

import java.sql.SQLException;

/**
 * JDBC connectivity to a MySQL database engine: reads the server's error codes for the error
 * kinds QueryExecutor reacts to; a lost connection is of SQL state class 08, as PostgreSQL's.
 */
public class MySqlConnectionPool extends PostgresConnectionPool {

    public MySqlConnectionPool(String dataSourceName) {
        super(dataSourceName);
    }

    /**
     * Only the vendor error code is compared, never the SQL state; with no codes given the result
     * is false.
     */
    private static boolean isCode(SQLException ex, int... codes) {
        for (int code : codes) {
            if (code == ex.getErrorCode()) return true;
        }
        return false;
    }

    /** A table (1050) or index (1061) that already exists is not fatal. */
    @Override
    public Boolean isFatalError(SQLException ex) {
        // Every other code is fatal, including 0 when the driver reports none.
        return !isCode(ex, 1050, 1061);
    }

    @Override
    public Boolean isMissingTable(SQLException ex) {
        return isCode(ex, 1146);
    }

    @Override
    public Boolean isDuplicateKey(SQLException ex) {
        // 1050 and 1061 also count here, so an existing table or index is handled like a duplicate
        // key.
        return isCode(ex, 1062, 1050, 1061);
    }

    @Override
    public Boolean isPermissionDenied(SQLException ex) {
        return isCode(ex, 1044, 1142, 1143, 1227);
    }
}
