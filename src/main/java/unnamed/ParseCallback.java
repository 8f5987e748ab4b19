/*
 * Callback for a log parser: onRecord takes a ProgressEvent as records are read, and onFinished
 * reports the end with a success flag, a ParseStatus and the progress counter.
 */
package unnamed;

public interface ParseCallback {
    void onRecord(ProgressEvent counter);

    /**
     * The status says why parsing ended, such as too many errors at the start or in a row, and its
     * getMessage text gives a readable reason.
     */
    void onFinished(boolean parsesSuccess, ParseStatus status, ProgressEvent counter);

    enum ParseStatus {
        SUCCESS("Parsing completed succesfully."),
        STOPPED_EARLY("Parsing stopped early."),
        FATAL_EXCEPTION("A fatal exception occurred while parsing."),
        TOO_MANY_ERRORS_START("Too many log records with errors at the start of the log."),
        TOO_MANY_ERRORS_CONSECUTIVE("Too many consecutive log records with errors.");

        private String message;

        ParseStatus(String message) {
            this.message = message;
        }

        public String getMessage() {
            return this.message;
        }
    }
}
