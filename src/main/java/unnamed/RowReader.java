package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the rows of a query's result set for QueryExecutor.queryAndProcess and returns a count
 * whose meaning is up to the reader.
 */
public interface RowReader
{
    /**
     * Reading errors pass to the caller as SQLException.
     */
    int readValue(ResultSet resultSet) throws SQLException;
}
