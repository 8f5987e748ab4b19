package unnamed;

import java.sql.SQLException;

/**
 * Converts log tokens into codes, timestamps and durations.
 */
public interface LogValueSource {

    int parseCode(String token);

    long parseTimestamp(String token);

    long parseDuration(String token);

    /**
     * Reports whether the source is open; may throw SQLException.
     */
    boolean isOpen() throws SQLException;
}
