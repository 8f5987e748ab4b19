/*
 * Declares parsers for code, timestamp and duration tokens plus an open check; the three default
 * methods forward to those parsers, so implementors need supply only the four abstract ones.
 */
package unnamed;

import java.sql.SQLException;

public interface LogValueSource {

    int parseCode(String token);

    long parseTimestamp(String token);

    long parseDuration(String token);

    boolean isOpen() throws SQLException;

    default int loadRecords(String token) {
        return parseCode(token);
    }

    default long getStartTime(String token) {
        return parseTimestamp(token);
    }

    default long getStopTime(String token) {
        return parseDuration(token);
    }
}
