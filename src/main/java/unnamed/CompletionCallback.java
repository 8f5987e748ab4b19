package unnamed;

import java.net.Socket;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

/**
 * A work item of the stand-alone (one thread a connection) proxy listener: it reads one request
 * from the browser socket, sends it to the site it names, and writes the site's response back.
 * The pool that runs it sets the name of the thread running it as its status.
 */
public class CompletionCallback implements Runnable {

    private static final String LOG_TAG = "sapWorkItem";

    /**
     * Static, so initialize on any one item sets it for every item.
     */
    private static cfsCfgMaster config;

    public Connection connection;
    private String threadStatus = "queued";

    /**
     * The browser side of a work item: its socket and, once read, its request.
     */
    public static final class Connection {
        private final HttpSocketConnection socket;
        private HttpRequestHeader request;

        Connection(HttpSocketConnection socket) {
            this.socket = socket;
        }

        public HttpSocketConnection getSocket() {
            return socket;
        }

        public HttpRequestHeader getRequest() {
            return request;
        }
    }

    public void initialize(cfsCfgMaster cfg) {
        config = cfg;
    }

    public void attachSocket(Socket socket) {
        this.connection = new Connection(new HttpSocketConnection(socket));
    }

    public void setThreadStatus(String status) {
        this.threadStatus = status;
    }

    public String getThreadStatus() {
        return threadStatus;
    }

    @Override
    public void run() {
        // Made before the try so that the finally block can close it even when reading the request
        // fails.
        HttpSocketConnection site = new HttpSocketConnection();
        try {
            HttpMessage request = connection.socket.readRequest();
            HttpRequestHeader line = new HttpRequestHeader();
            // The request line is kept on the connection so that it can still be read after run
            // ends.
            line.setFirstLine(request.buildRequestLine());
            connection.request = line;

            request.removeHopByHopHeaders();
            // Both the forwarded request and the returned response ask to close, since an item
            // handles exactly one request and closes both sockets at the end.
            request.setConnectionClose();
            // When the site cannot be reached, nothing is written back and the browser socket is
            // just closed.
            if (site.openConnection(request.getHost(), request.getPort(), true)) {
                site.writeResponse(request);
                HttpMessage response = site.readRequest();
                response.setConnectionClose();
                connection.socket.writeResponse(response);
            }
        } catch (Exception ex) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_TAG, "run", "ERROR: " + ex);
            }
        } finally {
            site.closeConnection();
            connection.socket.closeConnection();
        }
    }
}
