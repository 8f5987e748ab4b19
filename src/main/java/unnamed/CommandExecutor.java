/*
 * Runs one external command through Runtime.exec and collects its standard output and standard
 * error into per-instance buffers. It reports whether the run finished without an exception. The
 * three public execute methods all go through executeCommand and differ only in whether the
 * captured text is logged afterwards. Each run replaces the buffers, so the getters return the
 * text of the latest run and depend on at least one run having happened. Standard error is drained
 * on a second thread while the calling thread reads standard output.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import wc.utils.logging.logging;

/**
 * Runs one external command and keeps its output in this instance's buffers, read back through
 * its getters after the run.
 */
public class CommandExecutor {

    /**
     * Category string passed to every logging call in this class.
     */
    private static final String logCategory = "utilExecute";
    private static final boolean VERBOSE_OFF = false;
    private static final boolean VERBOSE_ON = true;
    /**
     * Combined text in the form stdout(...),stderr(...); for output "a" and error "b" it holds
     * "stdout(a\n),stderr(b\n)".
     */
    private StringBuffer output = null;
    private StringBuffer stdout = null;
    private StringBuffer stderr = null;

    public CommandExecutor() {
    }

    public void reset() {
    }

    public boolean execute(String command) {
        return executeCommand(command, VERBOSE_OFF);
    }

    public boolean executeVerbose(String command) {
        return executeCommand(command, VERBOSE_ON);
    }

    public boolean executeLogged(String command) {
        // Takes the same path as executeVerbose, so the captured text is also written to the log.
        return executeCommand(command, VERBOSE_ON);
    }

    private boolean executeCommand(String command, boolean verbose) {
        boolean execOK = true;

        // Fresh buffers per run keep earlier output out of this run's getters; the drain thread
        // appends to stderr, and StringBuffer methods are synchronized.
        output = new StringBuffer();
        stdout = new StringBuffer();
        stderr = new StringBuffer();

        if (logging.getInstance().pminReady()) logging.getInstance().pmin(logCategory, "executeSystemCommand", "command(" + command + ")");

        try {
            // Runtime.exec(String) splits the command on whitespace and starts it without a shell,
            // so quoting, pipes and redirection are not interpreted.
            Process p = Runtime.getRuntime().exec(command);
            InputStreamReader isr = new InputStreamReader(p.getInputStream());
            BufferedReader stdoutReader = new BufferedReader(isr);

            isr = new InputStreamReader(p.getErrorStream());
            final BufferedReader stderrReader = new BufferedReader(isr);
            final IOException[] stderrFailure = new IOException[1];

            // stderr is drained on its own thread while stdout is read, so a child that fills its
            // stderr pipe before closing stdout does not block both sides.
            Thread stderrDrain = new Thread(() -> {
                try {
                    String e = null;
                    while ((e = stderrReader.readLine()) != null) {
                        stderr.append(e).append("\n");
                    }
                } catch (IOException ioe) {
                    stderrFailure[0] = ioe;
                }
            });
            stderrDrain.start();

            output.append("stdout(");
            String s = null;
            while ((s = stdoutReader.readLine()) != null) {
                output.append(s).append("\n");
                stdout.append(s).append("\n");
            }

            output.append("),");

            output.append("stderr(");
            // Joining before stderr is read waits for every error line and makes the thread's
            // appends visible here.
            stderrDrain.join();
            // A read failure on the drain thread is rethrown here, so the IOException handler
            // marks the run as failed.
            if (stderrFailure[0] != null) throw stderrFailure[0];
            output.append(stderr);
            output.append(")");

            stdoutReader.close();
            stderrReader.close();
            // The exit value from waitFor is not examined, so a command that starts and exits
            // non-zero still yields true.
            p.waitFor();
        } catch (IOException ioe) {
            execOK = false;
            if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(logCategory, "executeSystemCommand", ioe);
        } catch (Exception ex) {
            // Also receives InterruptedException from join or waitFor.
            execOK = false;
            if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(logCategory, "executeSystemCommand", ex);
        }

        // Runs after success and failure alike, so any output read before an exception is still
        // logged.
        if (verbose) {
            if (logging.getInstance().pminReady()) logging.getInstance().pmin(logCategory, "executeSystemCommand", "stdout(" + stdout.toString() + ")");
            if (logging.getInstance().pminReady()) logging.getInstance().pmin(logCategory, "executeSystemCommand", "stderr(" + stderr.toString() + ")");
        }

        return execOK;
    }


    public String getOutput() {
        return output.toString();
    }

    public String getStdout() {
        return stdout.toString();
    }

    public String getStderr() {
        return stderr.toString();
    }

    /** standard output and error together, as the update job logs them */
    public String getOutputJoined() {
        return getOutput();
    }
}
