/*
 * Restores statter records from a war archive. The constructor opens the archive only when the
 * named file exists. performJob reads each line of the archive's /dashboard.txt entry as a
 * StatterLogRecord, adds it to a RecordWriter, then commits and flushes the writer. The outcome is
 * reported both by the boolean return and by setResultStatus and setResultDescription, and the
 * finally block closes the reader and the archive.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.war.warFileHandler;

public class WarDashboardImporter extends Job {
    private static final String jobName = "jobQueueDataWarImporter";
    /**
     * Stays null when the file is absent or opening it throws IOException.
     */
    private warFileHandler warFile;

    public WarDashboardImporter(String filename) {
        super(JobLabels.importDbLabel(), 1);

        if (FileUtils.fileExists(filename)) {
            try {
                warFile = new warFileHandler(filename);
                setDescription("Recovering dashboard for " + filename);
            } catch (IOException e) {
                // do nothing
            }
        }
    }

    @Override
    public boolean performJob() {
        boolean result = false;
        // With no archive opened, the job returns false without setting any result status or
        // description.
        if (warFile == null) return result;

        BufferedReader in = null;
        try {
            // the archive must contain the dashboard file
            if (!warFile.fileExists("/dashboard.txt")) {
                loggingEvent.system("ERROR: /dashboard.txt does not exists in " + warFile.getFilename());
                setResultStatus(false);
                setResultDescription("ERROR: /dashboard.txt does not exists in " + warFile.getFilename());
                // Returning here still runs the finally block, so the archive gets closed.
                return result;
            } else {
                RequestTimer rt = new RequestTimer();

                // open specified file contents
                in = new BufferedReader(new InputStreamReader(warFile.openInputStream("/dashboard.txt")));
                RecordWriter writer = new RecordWriter(100000, true, false);

                // process every line of the stream
                String line;
                while ((line = in.readLine()) != null) {
                    writer.addRecord(new StatterLogRecord(line));
                }
                writer.commit();

                // final flush
                writer.flush();

                // log processing information
                loggingEvent.system("Statter data recovered for " + warFile.getFilename() + ". in : " + rt.describe());
            }

            // mark the type as successful
            setResultStatus(true);
            setResultDescription("Statter data recovered for " + warFile.getFilename());

            // mark successful
            result = true;
        } catch (SQLException e) {
            // ignored
        } catch (IOException e) {
            // An SQLException leaves result false and sets no status or description, while an I/O
            // failure is recorded here.
            setResultStatus(false);
            setResultDescription("ERROR: Importing statter data. " + e);
        } catch (Throwable e) {
            setResultStatus(false);
            setResultDescription("ERROR: Other exception. " + e);
            // The stack trace is written only when pdebugReady reports true; the status and
            // description are set either way.
            if (logging.getInstance().pdebugReady()) logging.getInstance().perrStackTrace("jobQueueDataWarImporter", "performJob", e);
        } finally {
            // close the input stream and the archive
            try {
                if (in != null) in.close();
                // If closing fails, the status becomes false even when the body succeeded, though
                // the method still returns the result computed before.
                warFile.close();
            } catch (IOException e) {
                setResultStatus(false);
                setResultDescription("ERROR: Closing import file. " + e);
            }
        }

        // finished
        return result;
    }
}
