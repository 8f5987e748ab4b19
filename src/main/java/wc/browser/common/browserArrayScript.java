/*
 * Runs the text posted in the "request" parameter through ResponseParser, using the application's
 * config and the current thread data, and keeps the parser's result as the page response. If
 * parsing throws, it keeps an "ERROR:" string instead. getBinaryContent returns whatever
 * initialize stored, so initialize has to run first or the body is empty. isEnabled answers true
 * only when the host and port taken from the request's switch target are found in the shared array
 * instance.
 */
package wc.browser.common;

import java.io.StringReader;

import unnamed.ResponseParser;
import unnamed.DateFormatter2;
import unnamed.BrowserPage;
import unnamed.WebApplication;

import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.logging.logging;

public class browserArrayScript extends BrowserPage {

    private static final String TAG = "browserArrayScript";
    private String response = "";

    public browserArrayScript() {
    }

    public browserArrayScript(WebApplication _ctx) {
        context = _ctx;
    }

    /*  =========================================================================
        Purpose:    Runs the posted request script through the response parser
                    and keeps the result (or the error) as the response.
    * ========================================================================= */
    @Override
    public void initialize() {
        String request = context.cgiParser.getParameter("request");

        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(TAG, "putData", "Parsing (" + request + ") to dynamic reader.");
        }

        try {
            // CRLF line endings become plain LF before parsing, so "a\r\nb" reaches the parser as
            // "a\nb".
            StringReader input = new StringReader(request.replace("\r\n", "\n"));
            ResponseParser fe = new ResponseParser(input);

            // Config and thread data are handed to the parser before parse() is called.
            fe.setConfig(context.config);
            fe.setThreadData(context.threadData);
            fe.parse();

            response = fe.getResult();
        } catch (Throwable t) {
            // Every Throwable is caught, Errors included, so the page still answers with "ERROR:"
            // followed by the throwable's toString().
            response = "ERROR:" + t;
        }
    }

    /*  =========================================================================
        Purpose:    Returns the stored response as bytes.
    * ========================================================================= */
    @Override
    public byte[] getBinaryContent() throws Exception {
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(TAG, "buildBytes", "RESPONSE: (" + response + ")");
        }

        return response.getBytes();
    }
    
    
       @Override
    public boolean isEnabled() {

        String[] data = arrayData.getArrayInfo(context.threadData.getRequest().getSwitchTarget());

        // data[1] is read as the port. The configured browser communication port is passed first,
        // in the same position as the 0 default for numcharts.
        int port = DateFormatter2.parseInt(WebApplication.config.getBrowserCommunicationPort(), data[1]);

        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(TAG, "isUrlAllowed", "Looking for (" + data[0] + ":" + port + ") in (" + array.getInstance().toString() + ")");
        }
        // The page is enabled only when the lookup for host data[0] at that port returns an entry.
        return array.getInstance().arrayDataGet(data[0], port) != null;
    }

}
