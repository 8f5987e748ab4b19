/*
 * Keeps one process-wide last-error string that every record and log method overwrites, so only
 * the most recent message survives; hasError and clearError read and reset it. formatException
 * renders an exception's stack trace to text and keeps selected pieces of its opening lines after
 * an "ERROR:" prefix.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class ErrorRecorder extends Exception {

    public static final String logCategory = "utilException";

    /**
     * An empty string means no error is recorded.
     */
    private static String lastError = "";

    public static String formatException(String errName, String errDetail2, Exception e) {

        StringBuffer buff = new StringBuffer("ERROR:");

        // The trace is printed into memory so StringUtil.getTokenIndex can pick pieces out of its
        // text.
        ByteArrayOutputStream ba = new ByteArrayOutputStream(10000);
        PrintStream ps = new PrintStream(ba);
        e.printStackTrace(ps);

        // Appends the trace line selected by index 1, then a space-separated word from the line
        // selected by index 2.
        buff.append(StringUtil.getTokenIndex(ba.toString(), "\n", 1));
        buff.append(StringUtil.getTokenIndex(StringUtil.getTokenIndex(ba.toString(), "\n", 2), " ", 2));

        try {
            ba.close();
        } catch (Exception ee) {
            ee.printStackTrace(System.out);
        }

        return buff.toString();
    }

    public static boolean hasError() {
        boolean error = false;

        if (!getLastError().equals("")) {
            error = true;
        }

        return error;
    }

    public static void recordConnectFailure(String message) {
        setLastError(message);
    }

    public static void recordHostFailure(String message) {
        setLastError(message);
    }

    public static void recordFailure(String errorMessage) {
        setLastError(errorMessage);
    }

    public static void recordMessage(String errMessage) {
        setLastError(errMessage);
    }

    public static void recordStatus(String errMessage) {
        setLastError(errMessage);
    }

    public static void logException(String errName, String errDetail2, Exception e, String responseBuf) {
        setLastError(formatException(errName, errDetail2, e) + responseBuf);
        // The stored text starts with "ERROR:", so a match can never be at index 0 and the > 0
        // test catches any occurrence. On a match, the formatted text is replaced by responseBuf
        // alone.
        if (getLastError().indexOf("ConnectException") > 0) {
            recordConnectFailure(responseBuf);
        } else if (getLastError().indexOf("UnknownHostException") > 0) {
            recordHostFailure(responseBuf);
        }
    }

    public static void recordException(String errName, String errDetail2, Exception e) {
        setLastError(formatException(errName, errDetail2, e) + "(" + e.toString() + ")");
    }

    public static void recordExceptionDetails(String errName, String errDetail2, Exception e) {
        setLastError(formatException(errName, errDetail2, e) + "(" + e.toString() + ")");
    }

    public static String getLastError() {
        return lastError;
    }

    public static void setLastError(String errMessage) {
        lastError = errMessage;
    }

    public static void clearError() {
        setLastError("");
    }
}
