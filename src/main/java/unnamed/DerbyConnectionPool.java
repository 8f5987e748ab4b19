package unnamed;

import java.sql.SQLException;

/**
 * JDBC connectivity to an embedded Derby database engine: reads its SQL states for the error
 * kinds QueryExecutor reacts to; a lost connection is of class 08, as PostgreSQL's.
 */
public class DerbyConnectionPool extends PostgresConnectionPool {

    public DerbyConnectionPool(String dataSourceName) {
        super(dataSourceName);
    }

    /** A table or index that already exists, or a dropped table that does not, is not fatal. */
    @Override
    public Boolean isFatalError(SQLException ex) {
        return !isState(ex, "X0Y32", "42Y55");
    }

    /** A statement's missing table (42X05), or the bulk insert's (XIE0M). */
    @Override
    public Boolean isMissingTable(SQLException ex) {
        return isState(ex, "42X05", "XIE0M");
    }

    /**
     * Besides a unique-key violation (23505), an object that already exists (X0Y32) counts as a
     * duplicate key; isFatalError treats the same state as not fatal.
     */
    @Override
    public Boolean isDuplicateKey(SQLException ex) {
        return isState(ex, "23505", "X0Y32");
    }

    @Override
    public Boolean isPermissionDenied(SQLException ex) {
        return isState(ex, "42500", "42502", "42504");
    }
}
