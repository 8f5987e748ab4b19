/*
 * Downloads one resource through an HTTP proxy on a separate thread and streams a 2xx body into a
 * local file while reporting progress. The constructor stores settings and creates the
 * DownloadProgress that getStatus returns; run does all network work over a RequestReader and
 * TimestampedWriter wrapped around the current socket. A reply that is neither 2xx nor 3xx
 * triggers NTLM (negotiate, then authenticate on the challenge) or Basic credentials, and a 3xx
 * reply rewrites the request line to the Location target and loops. Only a final 2xx reply is
 * saved, read in chunks up to Content-Length or to end of stream, with byte counts added to the
 * progress.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;

import wc.utils.logging.logging;
import wc.utils.utilBase64;

/**
 * Thread that will create an proxied ntlm sap connection.
 */
public final class ProxiedConnectionThread extends Thread {

    /** Name of this thread. */
    private static final String      THREAD_NAME = "proxiedConnectionThread";

    /** total size assumed for the progress if content-length is not given. */
    private static final int DEFAULT_MAX_SIZE = 60*1024*1024;

    /** Proxy to connect to. */
    private       String             proxyHost        = null;
    /**
     * Port paired with proxyHost for every socket run opens, including each reconnect after a
     * reply that is not keep-alive.
     */
    private       int                proxyPort         = 0;

    private       String             proxyRemoteHost = null;
    private       String             proxyPath       = null;
    /**
     * File that run creates or overwrites with the body of a 2xx reply only; no header text is
     * written.
     */
    private       String             proxySavePath   = null;
    /**
     * Progress object shared with callers through getStatus; the run thread sets its total size,
     * adds byte counts and marks the outcome.
     */
    private       DownloadProgress   status          = null;
    /**
     * Username and password go either into the Basic header or into the NTLM authenticate message,
     * and the domain into both NTLM messages.
     */
    private       String             proxyUsername;
    private       String             proxyPassword;
    private       String             proxyDomain;

    /**
     * Constructor.
     */
    public ProxiedConnectionThread(final String proxyHost, final int proxyPort, final String proxyRemoteHost, final String proxyPath, final String proxySavePath, final String proxyUserName, final String proxyPassword, final String proxyDomain) {
        // Fields are assigned before any logging, so the debug lines below show the stored values.
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyRemoteHost = proxyRemoteHost;
        this.proxyPath = proxyPath;
        // Created here rather than in run, so a caller can poll progress through getStatus once
        // the thread starts.
        this.status = new DownloadProgress();
        this.proxySavePath = proxySavePath;
        this.proxyUsername = proxyUserName;
        this.proxyPassword = proxyPassword;
        this.proxyDomain = proxyDomain;

        if(logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(THREAD_NAME, THREAD_NAME, "ProxyHost(" + this.proxyHost + ")");
        }
        if(logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(THREAD_NAME, THREAD_NAME, "ProxyPort(" + this.proxyPort + ")");
        }
        if(logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(THREAD_NAME, THREAD_NAME, "ProxyRemoteHost(" + this.proxyRemoteHost + ")");
        }
        if(logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(THREAD_NAME, THREAD_NAME, "ProxyPath(" + this.proxyPath + ")");
        }
        if(logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(THREAD_NAME, THREAD_NAME, "ProxySavePath(" + this.proxySavePath + ")");
        }

        if(logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(THREAD_NAME, THREAD_NAME, "ProxyUsername(" + this.proxyUsername + ")");
        }
        if(logging.getInstance().pdebugReady()) {
            // Only a placeholder is logged for the password; its value never reaches the log.
            logging.getInstance().pdebug(THREAD_NAME, THREAD_NAME, "ProxyPassword(HIDDEN)");
        }
        if(logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(THREAD_NAME, THREAD_NAME, "ProxyDomain(" + this.proxyDomain + ")");
        }
    }

    /**
     * Main functionality.
     */
    @Override
    public void run() {
        // Declared outside the try so that finally can close whichever socket is current; reader
        // and writer are reassigned with it on each reconnect.
        Socket socket=null;
        RequestReader reader;
        TimestampedWriter writer;

        try {
            // create a new HttpMessage for the request
            HttpMessage msg = new HttpMessage();

            // set the first line of the request to be a GET through the proxy
            msg.setFirstHeaderLine("GET http://" + this.proxyRemoteHost + this.proxyPath + " HTTP/1.0");

            // set the host header.
            msg.addHeader("Host", this.proxyRemoteHost);
            // Keep-Alive asks the proxy to hold the connection for the authentication rounds;
            // Content-Length 0 because the GET carries no body.
            msg.addHeader("Connection", "Keep-Alive");
            msg.addHeader("Content-Length", "0");
            HttpMessage responseMsg = new HttpMessage();
            // -1 means "length unknown" throughout: it switches the download loop to read until
            // end of stream and the progress total to DEFAULT_MAX_SIZE.
            int responseBodyLen=-1;

            if(logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(THREAD_NAME, "run", "TOP of OUTER");
            }
            // open a socket connection to the proxy
            socket   = new Socket(proxyHost, proxyPort);

            // get the streams
            reader = new RequestReader(socket.getInputStream());
            // The writer wraps the socket's output stream and sends whole HttpMessage records
            // through writeRecord.
            writer = new TimestampedWriter(socket.getOutputStream());

            // The loop repeats only while keepTrying is false, which only the redirect branch
            // sets; every other reply leaves the loop through the break below.
            boolean keepTrying = true;
            do {
                // send the request
                if(logging.getInstance().pdebugReady())
                    logging.getInstance().pdebug(THREAD_NAME, "run", msg.toFullHeaderString());

                // Sends the request record; the true argument is passed on every round in this
                // method.
                writer.writeRecord(msg, true);

                // read the response
                responseMsg = reader.readHttpHeader();

                if(logging.getInstance().psapReady())
                    logging.getInstance().psap(THREAD_NAME, "run", "<FONT COLOR=\"black\">SERVER TO PROXY:</FONT> (" + responseMsg.getExtraLines() + ")");


                // neither success nor redirect: authenticate at the proxy
                if(!responseMsg.isPathMissing() &&
                        !responseMsg.getFilePath().startsWith("2") && !responseMsg.getFilePath().startsWith("3")
                        ) {
                    // Reached only when a status is present and does not start with 2 or 3 (for
                    // example 407). The rest of the rejected reply is consumed so the next reply
                    // starts at a header.
                    reader.readRemainder(responseMsg);

                    if(logging.getInstance().pdebugReady())
                        logging.getInstance().pdebug(THREAD_NAME, "run", responseMsg.toHeaderString());

                    // The negotiate message is built on every authentication round, even when only
                    // Basic ends up being sent, using the configured domain and the fixed
                    // workstation "Default".
                    NtlmNegotiateMessage m = new NtlmNegotiateMessage();
                    m.setDomain(this.proxyDomain);
                    m.setWorkstation("Default");
                    // set the negotiate flags
                    NtlmFlags flags = m.getFlags();
                    // The whole flag word is replaced by this constant rather than individual
                    // flags being set.
                    flags.setValue(0x00088207);

                    HttpMessage secondRound=new HttpMessage();
                    secondRound.setFirstHeaderLine("GET http://" + this.proxyRemoteHost + this.proxyPath + " HTTP/1.0");
                    secondRound.addHeader("Host", this.proxyRemoteHost);

                    // Each Proxy-Authenticate header is reduced to the text before its first
                    // space, so "NTLM" stays "NTLM" and "basic realm=\"x\"" yields "basic";
                    // matching below ignores case.
                    List authenticationTypes = responseMsg.getHeaders("Proxy-Authenticate");
                    if(logging.getInstance().pmedReady())
                        logging.getInstance().pmed(THREAD_NAME, "run", "number of authenticationTypes: "+authenticationTypes.size());

                    boolean basicOffered = false;
                    boolean ntlmOffered = false;
                    for (Object authenticationTypePlusRealm : authenticationTypes) {
                        String authenticationType =(String) authenticationTypePlusRealm;
                        if(logging.getInstance().pmedReady())
                            logging.getInstance().pmed(THREAD_NAME, "run", "authenticationTypePlusRealm: "+ authenticationTypePlusRealm);

                        String realmName="";

                        if ( authenticationType.contains(" ") ){
                            authenticationType = authenticationType.substring(0, authenticationType.indexOf(' '));
                        }

                        if(logging.getInstance().pmedReady()) { logging.getInstance().pmed(THREAD_NAME, "run", "authenticationType: (" + authenticationType + ")"); }

                        if ( authenticationType.equalsIgnoreCase("basic") ){
                            basicOffered = true;
                        }
                        if ( authenticationType.equalsIgnoreCase("ntlm") ){
                            ntlmOffered = true;
                        }
                    }
                    // NTLM is chosen when both schemes are offered; if neither is, the second
                    // round goes out with no Proxy-Authorization header.
                    if ( ntlmOffered ){
                        secondRound.addHeader("Proxy-Authorization", "NTLM " + m.toBase64String());
                    } else if ( basicOffered ){
                        // Basic sends the Base64 of "user:password", so username "u" and password
                        // "p" encode the text "u:p".
                        secondRound.addHeader("Proxy-Authorization", "Basic " + utilBase64.encode(this.proxyUsername + ":" + proxyPassword));
                    }

                    secondRound.addHeader("Connection", "Keep-Alive");
                    secondRound.addHeader("Content-Length", "0");

                    // When the reply does not keep the connection alive, the old socket is closed
                    // and a new socket, reader and writer replace it before the next send.
                    if ( !(responseMsg.isKeepAlive()) ){
                        if(logging.getInstance().pdebugReady())
                            logging.getInstance().pdebug(THREAD_NAME, "run", "Server sent connection close. Open new connection to send more data");

                        // open a socket connection to the proxy
                        socket.close();
                        socket = new Socket(proxyHost, proxyPort);
                        reader = new RequestReader(socket.getInputStream());
                        writer = new TimestampedWriter(socket.getOutputStream());
                    }

                    if(logging.getInstance().pdebugReady())
                        logging.getInstance().pdebug(THREAD_NAME, "run", secondRound.toFullHeaderString());


                    // Sends the second round on the current writer, which after a reconnect
                    // belongs to the new socket.
                    writer.writeRecord(secondRound, true);

                    // read the response
                    responseMsg=reader.readHttpHeader();

                    if(logging.getInstance().psapReady())
                        logging.getInstance().psap(THREAD_NAME, "run", "<FONT COLOR=\"black\">SERVER TO PROXY:</FONT> (" + responseMsg.getExtraLines() + ")");


                    // check the response by looking at the first digit of the status code
                    if(!responseMsg.isPathMissing() &&
                            !responseMsg.getFilePath().startsWith("2") && !responseMsg.getFilePath().startsWith("3")
                            && responseMsg.getHeader("Proxy-Authenticate") != null
                            && responseMsg.getHeader("Proxy-Authenticate").toUpperCase().startsWith("NTLM ")
                            ) {
                        // Entered only when the second reply is still neither 2xx nor 3xx and its
                        // Proxy-Authenticate value starts with "NTLM " in any case; a reply
                        // without such a challenge skips on to the redirect check.
                        if(logging.getInstance().pdebugReady())
                            logging.getInstance().pdebug(THREAD_NAME, "run", "in second if");

                        // The challenge reply's remainder is consumed so the third reply is read
                        // from a clean position on the same connection.
                        reader.readRemainder(responseMsg);

                        if(logging.getInstance().pdebugReady())
                            logging.getInstance().pdebug(THREAD_NAME, "run", responseMsg.toHeaderString());

                        // read the NTLM challenge from the response
                        AuthMessage r=AuthMessage.fromBase64(responseMsg.getHeader("Proxy-Authenticate").substring(5));
                        // The payload comes from substring(5), which drops the five characters
                        // "NTLM "; if the decoded message is not a challenge, the cast throws, the
                        // generic catch logs it, and the download is marked failed.
                        NtlmChallengeMessage challengeMessage=(NtlmChallengeMessage)r;


                        NtlmAuthenticateMessage a = new NtlmAuthenticateMessage();

                        a.setDomain(this.proxyDomain);
                        a.setWorkstation("Default");
                        a.setUsername(this.proxyUsername);

                        NtlmFlags flags2 = a.getFlags();
                        // set the authenticate flags
                        flags2.setValue(0x00088205);
                        // The proxy's challenge from the decoded message is handed to the
                        // authenticate message before the password is set.
                        a.setSessionKey(challengeMessage.getChallenge());

                        a.setPassword(proxyPassword);

                        HttpMessage thirdRound=new HttpMessage();
                        thirdRound.setFirstHeaderLine("GET http://" + this.proxyRemoteHost + this.proxyPath + " HTTP/1.0");
                        thirdRound.addHeader("Host", this.proxyRemoteHost);
                        thirdRound.addHeader("Proxy-Authorization", "NTLM " + a.toBase64String());
                        thirdRound.addHeader("Connection", "Keep-Alive");
                        thirdRound.addHeader("Content-Length", "0");


                        // This keep-alive check looks at the challenge reply; if the proxy closed
                        // after sending it, the third round goes out on a fresh socket.
                        if ( !(responseMsg.isKeepAlive()) ){
                            if(logging.getInstance().pdebugReady())
                                logging.getInstance().pdebug(THREAD_NAME, "run", "Server sent connection close. Open new connection to send more data");
                            // open a socket connection to the proxy
                            socket.close();
                            socket = new Socket(proxyHost, proxyPort);
                            reader = new RequestReader(socket.getInputStream());
                            writer = new TimestampedWriter(socket.getOutputStream());

                        }



                        if(logging.getInstance().pdebugReady())
                            logging.getInstance().pdebug(THREAD_NAME, "run", thirdRound.toFullHeaderString());

                        // The third reply is not checked here; it falls through to the redirect
                        // test below like any other reply.
                        writer.writeRecord(thirdRound, true);


                        // read the response
                        responseMsg=reader.readHttpHeader();

                        if(logging.getInstance().psapReady())
                            logging.getInstance().psap(THREAD_NAME, "run", "<FONT COLOR=\"black\">SERVER TO PROXY:</FONT> (" + responseMsg.getExtraLines() + ")");

                    }

                }


                // check to see if the response was a redirect
                // the 3xx series of status codes signify redirects
                if ( !responseMsg.isPathMissing() && responseMsg.getFilePath().startsWith("3") ) {
                    // The redirect reply's remainder is consumed before the connection is reused
                    // or replaced.
                    reader.readRemainder(responseMsg);

                    if ( !(responseMsg.isKeepAlive()) ){
                        if(logging.getInstance().pdebugReady())
                            logging.getInstance().pdebug(THREAD_NAME, "run", "Server sent connection close. Open new connection to send more data");
                        // open a socket connection to the proxy
                        socket.close();
                        socket = new Socket(proxyHost, proxyPort);
                        reader = new RequestReader(socket.getInputStream());
                        writer = new TimestampedWriter(socket.getOutputStream());
                    }

                    // False makes the do-while run again with the rewritten request line; the Host
                    // header is removed and no new one is added.
                    keepTrying = false;
                    String redirectTo =  responseMsg.getHeader("Location");
                    if(logging.getInstance().pdebugReady())
                        logging.getInstance().pdebug(THREAD_NAME,"run","Redirecting to ("+ redirectTo +")");

                    // set the new redirected url to be the one we do another GET
                    msg.setFirstHeaderLine("GET " + redirectTo + " HTTP/1.0");

                    // remove the old Host header
                    msg.removeHeader("Host");
                } else {
                    // Any reply that is not 3xx leaves the loop here, so the outcome depends only
                    // on the status checks after the loop.
                    break;
                }
            } while(!keepTrying);


            if(logging.getInstance().pdebugReady()) logging.getInstance().pdebug(THREAD_NAME,"run","RC TEMP("+responseMsg.toString()+")");

            // Only a reply whose status starts with 2 is saved; everything else goes to the else
            // branch and marks the status.
            if ( !responseMsg.isPathMissing() && responseMsg.getFilePath().startsWith("2") ) {
                if(logging.getInstance().pdebugReady())
                    logging.getInstance().pdebug(THREAD_NAME, "run", responseMsg.toHeaderString());

                // Reads Content-Length as an int, with -1 passed as the first argument; that value
                // is treated below as "unknown length".
                responseBodyLen  = DateFormatter2.parseInt(-1, responseMsg.getHeader("Content-Length"));

                if(logging.getInstance().pdebugReady())
                    logging.getInstance().pdebug(THREAD_NAME,"run","Length of list ("+responseBodyLen+")");

                // set the total number of bytes
                status.setTotalSize(responseBodyLen == -1 ? DEFAULT_MAX_SIZE : responseBodyLen);

                File file = new File(this.proxySavePath);

                // FileOutputStream truncates an existing file at this path before the body is
                // written.
                FileOutputStream fout = new FileOutputStream(file);

                // how much we read on this cycle
                int bytesRead = 0;

                // the index we're at in the file
                int index = 0;

                // the size of the buffer for content reading
                // use the content length if it is smaller than the default buffer size
                int bufferSize = ((responseBodyLen > 0) && (responseBodyLen < 4096)) ? responseBodyLen : 4096;

                // the buffer to hold data read from the socket
                byte[] buf = new byte[bufferSize];

                // read until the given length is reached, or until the stream ends if no length is known
                while ( (responseBodyLen==-1) || ( index < responseBodyLen )  ) {
                    // read!
                    bytesRead      = reader.readBytes(buf);
                    // -1 from readBytes marks end of stream and ends the copy, even if fewer than
                    // Content-Length bytes have arrived.
                    if(bytesRead == -1 ) {
                        break;
                    } else {
                        // write buf to file
                        fout.write(buf, 0, bytesRead);

                        // index is logged before it is advanced, so it shows the bytes written
                        // before this chunk.
                        if(logging.getInstance().pdebugReady())
                            logging.getInstance().pdebug(THREAD_NAME,"run","Read -> ("+bytesRead+") Written -> ("+index+") Length -> ("+ file.length() +")");

                        // update loop variables
                        index = index + bytesRead;
                        // update byte counter
                        status.addBytes(bytesRead);
                    }
                }
                // Timing stops once the copy loop ends, either at the expected length or at end of
                // stream.
                status.stopTiming();
                // close the file stream
                fout.close();

                if(logging.getInstance().pdebugReady())
                    logging.getInstance().pdebug(THREAD_NAME,"run","File Size -> " + file.length());
            } else {
                // A 404 marks the download cancelled and then also failed; any other non-2xx
                // status, or a reply with no status, is only marked failed.
                if ( !responseMsg.isPathMissing() && responseMsg.getFilePath().equals("404") ) {
                    status.markCancelled();
                }
                status.markFailed();
            }

            // close the socket connection
            try { socket.close(); } catch(Exception e) {}
        } catch(IOException ioe) {
            // Connection, read and file errors all end here; the download is logged as failed and
            // run continues to markCompleted below.
            if(logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(THREAD_NAME,"run",ioe);
            if(logging.getInstance().perrReady()) logging.getInstance().perr(THREAD_NAME,"run","ERROR: Unable to download file. ("+ioe+")");
            status.markFailed();
        } catch (Exception e) {
            // Catches everything else that is not an IOException, such as a failed challenge cast,
            // with the same handling.
            if(logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(THREAD_NAME,"run",e);
            if(logging.getInstance().perrReady()) logging.getInstance().perr(THREAD_NAME,"run","ERROR: Unable to download file. ("+e+")");
            status.markFailed();
        } finally {
            // close the socket connection
            if (socket != null) {
                try {
                    // Errors while closing are ignored so that the status update after finally
                    // still happens.
                    socket.close();
                } catch(Exception e) {}
            }
        }
        // Runs after success, after a non-2xx outcome and after any caught exception, so every
        // such download ends marked completed.
        status.markCompleted();
    }

    /**
     * Return DownloadProgress for this download.
     * <p/>
     * @return DownloadProgress
     */
    public DownloadProgress getStatus() {
        // Returns the single progress instance created in the constructor, the same one run
        // updates.
        return status;
    }
}
