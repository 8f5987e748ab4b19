package unnamed;

import java.io.IOException;

import wc.utils.array.arrayData;
import wc.utils.logging.logging;

/**
 * CommMessengerNonArray sends messages over a direct connection to a given
 * address and port instead of through the array.
 * 
 */
public class CommMessengerNonArray extends CommMessenger {

    private static final String tag = "commMessengerNonArray";
    private CommThread connection;

    public CommMessengerNonArray(String address, int port) {
        // Create destination of the connection
        if (logging.getInstance().pminReady())
            logging.getInstance().pmin(CommMessengerNonArray.tag, "constructor", "Opening communication to (" + address + ") on port (" + port + ")");
        // The port is stored as a string, so it is converted here.
        arrayData data = new arrayData();
        data.serverSet(address);
        data.portSet("" + port);
        connection = new CommThread(data);
        // The connection is opened once here and reused by every sendRequests call.
        try {
            connection.connect(false);
        } catch (IOException ex) {
            if (logging.getInstance().perrReady())
                logging.getInstance().perr(CommMessengerNonArray.tag, "constructor", "ERROR: Unable to connect to (" + address + ":" + port + "). " + ex);
        }
    }

    /**
     * This actually performs sending messages over the connection.
     *
     * @param cm CommMessage
     * @param listener CommResponseSink
     * @return int
     */
    @Override
    public int sendRequests(CommMessage cm, CommResponseSink listener) {
        connection.start();
        int sentCount = 0;
        for (String key : cm.getKeys()) {
            // The whole message is queued once per key; the key itself is not passed to the
            // connection.
            if (connection.addMessage(cm, listener)) {
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(CommMessengerNonArray.tag, "sendRequests", "INFO: Sent message request to " + key);
                }
                sentCount++;
            }
        }
        // Runs before the count is returned, so the caller's wait begins after shutdown has been
        // requested.
        connection.shutdown();
        return sentCount;
    }
}
