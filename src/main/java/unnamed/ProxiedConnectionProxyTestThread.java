/*
 * Fetches one resource through an HTTP proxy on a separate thread and saves the proxy's reply to a
 * local file, answering a proxy authentication demand on the way. The constructor only stores
 * settings and creates the DownloadProgress that getStatus returns; run does all network work. run
 * sends an absolute-form GET over a socket to the proxy. A reply that is neither 2xx nor 3xx is
 * answered with NTLM (negotiate, then authenticate on the challenge) or Basic credentials, opening
 * a new socket whenever the proxy does not keep the connection alive. A 3xx reply sends the
 * request again to its Location, and the last reply's header text and body are written to the save
 * file.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.List;

import wc.utils.logging.logging;
import wc.utils.utilBase64;

/**
 * Thread that will create an proxied ntlm sap connection.
 */
public final class ProxiedConnectionProxyTestThread extends Thread {

    /** Name of this thread. */
    private static final String      THREAD_NAME = "proxiedConnectionProxyTestThread";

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
     * File that run creates or overwrites with the reply's header text followed by its body.
     */
    private       String             proxySavePath   = null;
    /**
     * Progress object shared with callers through getStatus; the run thread writes to it while
     * other threads may read it.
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
    public ProxiedConnectionProxyTestThread(final String proxyHost, final int proxyPort, final String proxyRemoteHost, final String proxyPath, final String proxySavePath, final String proxyUserName, final String proxyPassword, final String proxyDomain) {
        // Fields are assigned before any logging, so the debug lines below show the stored values.
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyRemoteHost = proxyRemoteHost;
        this.proxyPath = proxyPath;
        // Created here rather than in run, so a caller can fetch it through getStatus before or
        // while the thread runs.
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
        // Declared outside the try so that finally can close whichever socket is current,
        // including one opened during a reconnect.
        Socket socket=null;
        try {
            // create a new HttpMessage for the request
            HttpMessage msg = new HttpMessage();

            // set the first line of the request to be a GET through the proxy
            msg.setFirstHeaderLine("GET http://" + proxyRemoteHost + this.proxyPath + " HTTP/1.1");

            // set the host header.
            msg.addHeader("Host", proxyRemoteHost);
            // Keep-Alive asks the proxy to hold the connection open across the authentication
            // rounds; Content-Length 0 because the GET carries no body.
            msg.addHeader("Connection", "Keep-Alive");
            msg.addHeader("Content-Length", "0");
            // Placeholder only; the first read inside the loop replaces it.
            HttpMessage responseMsg = new HttpMessage();

            if(logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(THREAD_NAME, "run", "TOP of OUTER");
            }
            // open a socket connection to the proxy
            socket   = new Socket(proxyHost, proxyPort);

            // Read/Write from/on Socket
            SocketConnection connector = new SocketConnection(socket);
            // reader and writer are replaced together with the socket on each reconnect and must
            // always belong to the current socket.
            PushbackBuffer reader = connector.getReader();
            BufferingOutputStream writer   = connector.getWriter();

            // The loop repeats only while keepTrying is false: the redirect branch sets it false
            // to send another round to Location, and every other outcome sets it true, which ends
            // the loop.
            boolean keepTrying = true;
            do {
                // send the request
                if(logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug(THREAD_NAME, "run", msg.toFullHeaderString());
                }


                // The header string is encoded to bytes with the platform default charset, and the
                // byte array's length, not the string's, is passed as the count to send.
                writer.appendBytes(msg.toFullHeaderString().getBytes(), msg.toFullHeaderString().getBytes().length);
                writer.flush();

                // read the response
                responseMsg = HttpMessageIo.readHttpHeader(reader, false);

                if(logging.getInstance().psapReady()) {
                    logging.getInstance().psap(THREAD_NAME, "run", "<FONT COLOR=\"black\">SERVER TO PROXY:</FONT> (" + responseMsg.getExtraLines() + ")");
                }

                // neither success nor redirect: authenticate at the proxy
                if(!responseMsg.isPathMissing() &&
                        !responseMsg.getFilePath().startsWith("2") && !responseMsg.getFilePath().startsWith("3")
                        ) {

                    // Reached only when a status is present and does not start with 2 or 3 (for
                    // example 407 or 500). The rejected body is drained with no sink, so the next
                    // reply on this connection starts at a header.
                    HttpMessageIo.transferBody(reader, null, responseMsg);

                    if(logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(THREAD_NAME, "run", responseMsg.toHeaderString());
                    }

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
                    secondRound.setFirstHeaderLine("GET http://" + proxyRemoteHost + this.proxyPath + " HTTP/1.1");
                    secondRound.addHeader("Host", proxyRemoteHost);

                    // Each Proxy-Authenticate header is reduced to the text before its first
                    // space, so "Basic realm=\"x\"" yields "Basic"; a value with no space is used
                    // whole. The comparisons below are case-sensitive.
                    List authenticationTypes = responseMsg.getHeaders("Proxy-Authenticate");
                    if(logging.getInstance().pmedReady()) {
                        logging.getInstance().pmed(THREAD_NAME, "run", "number of authenticationTypes: "+authenticationTypes.size());
                    }
                    boolean basicOffered = false;
                    boolean ntlmOffered = false;
                    for (Object authenticationTypePlusRealm : authenticationTypes) {
                        String authenticationType =(String) authenticationTypePlusRealm;
                        if(logging.getInstance().pmedReady()) {
                            logging.getInstance().pmed(THREAD_NAME, "run", "authenticationTypePlusRealm: "+authenticationTypePlusRealm);
                        }
                        String realmName="";
                        if ( authenticationType.contains(" ") ){
                            authenticationType = authenticationType.substring(0,authenticationType.indexOf(' '));
                        }
                        if(logging.getInstance().pmedReady()) {
                            logging.getInstance().pmed(THREAD_NAME, "run", "authenticationType: (" + authenticationType + ")");
                        }
                        if ( authenticationType.equals("Basic") ){
                            basicOffered = true;
                        }
                        if ( authenticationType.equals("NTLM") ){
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
                        secondRound.addHeader("Proxy-Authorization", "Basic " + utilBase64.encode(this.proxyUsername + ":" + this.proxyPassword));
                    }
                    secondRound.addHeader("Connection", "Keep-Alive");
                    secondRound.addHeader("Content-Length", "0");

                    // When the reply does not keep the connection alive, the old socket is closed
                    // and a new one opened, so the second round goes out on a live connection.
                    if ( !(responseMsg.isKeepAlive()) ){
                        if(logging.getInstance().pdebugReady()) {
                            logging.getInstance().pdebug(THREAD_NAME, "run", "Server sent connection close. Open new connection to send more data");
                        }

                        socket.close();
                        // open a socket connection to the proxy
                        socket = new Socket(proxyHost, proxyPort);

                        SocketConnection connect1 = new SocketConnection(socket);
                        reader = connect1.getReader();
                        writer   = connect1.getWriter();

                    }

                    if(logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(THREAD_NAME, "run", secondRound.toFullHeaderString());
                    }
                    // Sends the second round on the current writer, which after a reconnect
                    // belongs to the new socket.
                    writer.appendBytes(secondRound.toFullHeaderString().getBytes(), secondRound.toFullHeaderString().getBytes().length);

                    writer.flush();

                    // read the response
                    responseMsg=HttpMessageIo.readHttpHeader(reader, false);

                    if(logging.getInstance().psapReady()) {
                        logging.getInstance().psap(THREAD_NAME, "run", "<FONT COLOR=\"black\">SERVER TO PROXY:</FONT> (" + responseMsg.getExtraLines() + ")");
                    }
                    // check the response by looking at the first digit of the status code
                    if(!responseMsg.isPathMissing() &&
                            !responseMsg.getFilePath().startsWith("2") && !responseMsg.getFilePath().startsWith("3")
                            && responseMsg.getHeader("Proxy-Authenticate") != null
                            && responseMsg.getHeader("Proxy-Authenticate").toUpperCase().startsWith("NTLM ")
                            ) {
                        // Entered only when the second reply is still neither 2xx nor 3xx and its
                        // Proxy-Authenticate value starts with "NTLM " in any case; a reply
                        // without such a challenge skips on to the redirect check.
                        if(logging.getInstance().pdebugReady()) {
                            logging.getInstance().pdebug(THREAD_NAME, "run", "in second if");
                        }

                        // The challenge reply's body is drained so the third reply is read from a
                        // clean position on the same connection.
                        HttpMessageIo.transferBody(reader, null, responseMsg);

                        if(logging.getInstance().pdebugReady()) {
                            logging.getInstance().pdebug(THREAD_NAME, "run", responseMsg.toHeaderString());
                        }

                        // read the NTLM challenge from the response
                        AuthMessage r=AuthMessage.fromBase64(responseMsg.getHeader("Proxy-Authenticate").substring(5));
                        // substring(5) drops the five characters "NTLM " to leave the Base64
                        // payload; if the decoded message is not a challenge, the cast throws, the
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

                        a.setPassword(this.proxyPassword);

                        HttpMessage thirdRound=new HttpMessage();
                        thirdRound.setFirstHeaderLine("GET http://" + proxyRemoteHost + this.proxyPath + " HTTP/1.1");
                        thirdRound.addHeader("Host", proxyRemoteHost);
                        // The authenticate message is Base64-encoded behind the "NTLM " prefix, as
                        // the negotiate message was.
                        thirdRound.addHeader("Proxy-Authorization", "NTLM " + a.toBase64String());
                        thirdRound.addHeader("Connection", "Keep-Alive");
                        thirdRound.addHeader("Content-Length", "0");

                        // This keep-alive check looks at the challenge reply; if the proxy closed
                        // after sending it, the third round goes out on a fresh socket.
                        if ( !(responseMsg.isKeepAlive()) ){
                            if(logging.getInstance().pdebugReady()) {
                                logging.getInstance().pdebug(THREAD_NAME, "run", "Server sent connection close. Open new connection to send more data");
                            }
                            // open a socket connection to the proxy
                            socket.close();
                            socket = new Socket(proxyHost, proxyPort);

                            SocketConnection connect2 = new SocketConnection(socket);
                            reader = connect2.getReader();
                            writer   = connect2.getWriter();

                        }

                        if(logging.getInstance().pdebugReady()) {
                            logging.getInstance().pdebug(THREAD_NAME, "run", thirdRound.toFullHeaderString());
                        }

                        // The third reply is not checked here; it falls through to the redirect
                        // test below like any other reply.
                        writer.appendBytes(thirdRound.toFullHeaderString().getBytes(), thirdRound.toFullHeaderString().getBytes().length);
                        writer.flush();

                        // read the response
                        responseMsg=HttpMessageIo.readHttpHeader(reader, false);

                        if(logging.getInstance().psapReady()) {
                            logging.getInstance().psap(THREAD_NAME, "run", "<FONT COLOR=\"black\">SERVER TO PROXY:</FONT> (" + responseMsg.getExtraLines() + ")");
                        }
                    }
                }

                // check to see if the response was a redirect
                // the 3xx series of status codes signify redirects
                if(!responseMsg.isPathMissing() &&
                        ( responseMsg.getFilePath().startsWith("3") )
                        ) {

                    // The redirect body is drained before the connection is reused or replaced.
                    HttpMessageIo.transferBody(reader, null, responseMsg);

                    if ( !(responseMsg.isKeepAlive()) ){
                        // open a socket connection to the proxy
                        socket.close();
                        socket = new Socket(proxyHost, proxyPort);

                        SocketConnection connect3 = new SocketConnection(socket);
                        reader = connect3.getReader();
                        writer   = connect3.getWriter();
                    }

                    // False makes the do-while run again, now with the request rewritten to the
                    // Location target.
                    keepTrying = false;
                    String redirectTo =  responseMsg.getHeader("Location");
                    if(logging.getInstance().pdebugReady()){logging.getInstance().pdebug(THREAD_NAME,"run","Redirecting to ("+redirectTo+")");}

                    // set the new redirected url to be the one we do another GET
                    msg.setFirstHeaderLine("GET " + redirectTo + " HTTP/1.1");
                    // remove the old Host header
                    msg.removeHeader("Host");

                    try {
                        URL url = new URL(redirectTo);

                        // set the new Host based on the redirected url
                        msg.setHeader("Host", url.getHost() + ((url.getPort() != -1)?":" + url.getPort():""));

                    } catch(MalformedURLException mue) {
                        // A malformed Location is only logged; the Host header stays removed and
                        // the loop still runs again with the rewritten first line.
                        if(logging.getInstance().perrReady()) {logging.getInstance().perr(THREAD_NAME,"run","ERROR: Redirecting to bad URL("+redirectTo+")");}
                    }

                } else {
                    // Any reply that is not 3xx ends the loop, whatever its status.
                    keepTrying = true;
                }
            } while(!keepTrying);


            // A reply with no status value is treated as a failure; its body is still drained
            // before the status is marked.
            if ( responseMsg.isPathMissing() ) {

                HttpMessageIo.transferBody(reader, null, responseMsg);

                status.markFailed();
            }
            else {

                // Any reply that has a status, 2xx or not, is saved; FileOutputStream truncates an
                // existing file at this path.
                File file = new File(this.proxySavePath);

                FileOutputStream fout = new FileOutputStream(file);
                fout.write(responseMsg.toHeaderString().getBytes());
                fout.flush();

                // The body is copied from the current reader into the file after the header text
                // already written.
                HttpMessageIo.transferBody(reader, fout, responseMsg);

                // Timing stops once the body has been copied and before the file is closed.
                status.stopTiming();
                // close the file stream
                fout.flush();
                fout.close();

                if(logging.getInstance().pdebugReady()) {logging.getInstance().pdebug(THREAD_NAME,"run","File Size -> "+file.length());}

            }
        } catch(IOException ioe) {
             // Connection, read and file errors all end here; the download is logged as failed and
             // run continues to markCompleted below.
             if(logging.getInstance().perrReady()) {logging.getInstance().perrStackTrace(THREAD_NAME,"run",ioe);}
            if(logging.getInstance().perrReady()) {logging.getInstance().perr(THREAD_NAME,"run","ERROR: Unable to download file. ("+ioe+")");}
            status.markFailed();
        } catch (Exception e) {
             // Catches everything else that is not an IOException, such as a failed challenge
             // cast, with the same handling.
             if(logging.getInstance().perrReady()) {logging.getInstance().perrStackTrace(THREAD_NAME,"run",e);}
            if(logging.getInstance().perrReady()) {logging.getInstance().perr(THREAD_NAME,"run","ERROR: Unable to download file. ("+e+")");}
            status.markFailed();
        } finally {
            // close the socket connection
            if (socket != null) {
                try {
                    // Errors while closing are ignored so that the status updates after finally
                    // still happen.
                    socket.close();
                } catch(Exception e) {}
            }
        }
        // Runs after success and after any caught exception, so a failed download is also marked
        // completed.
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
