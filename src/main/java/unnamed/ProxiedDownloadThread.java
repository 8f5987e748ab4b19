/*
 * Downloads one resource on its own thread, through an HTTP proxy or straight from the remote host
 * when the proxy host is empty, and writes the response body to a file. The constructors store the
 * settings and call prepareRequest, which fixes the method, the request line and the socket
 * target. run then sends the request over one socket, answers proxy authentication challenges with
 * Basic or a two-step NTLM exchange, follows redirects, and streams the final body to savePath.
 * Results are reported only through the DownloadProgress that getProgress returns, which callers
 * poll.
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
 * Apart from progress, the fields stay as constructed, except proxyHost and proxyPort, which
 * prepareRequest replaces in the direct case.
 */
public final class ProxiedDownloadThread extends Thread {
    private static final String LOG_TAG = "proxiedConnectionArrayThread";
    private String proxyHost;
    private int proxyPort;
    private String remoteHost;
    private String remotePath;
    /**
     * Created in the constructor and written by run; getProgress hands this same instance to
     * callers.
     */
    private DownloadProgress progress;
    private String savePath;
    private String proxyUsername;
    private String proxyPassword;
    private String proxyDomain;
    private String requestLine;
    /**
     * Null means GET with an explicit zero Content-Length header. Otherwise these bytes are
     * appended after every request header block, including authentication retries and redirects.
     */
    private byte[] postBody;
    /**
     * Either "GET " or "POST " with its trailing space, kept so a redirect can rebuild the request
     * line with the same method.
     */
    private String methodPrefix;

    /**
     * proxyHost must be non-null, because prepareRequest, called here, compares it with the empty
     * string.
     */
    public ProxiedDownloadThread(String proxyHost, int proxyPort, String remoteHost, String remotePath, String savePath, String proxyUsername, String proxyPassword, String proxyDomain) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.remoteHost = remoteHost;
        this.remotePath = remotePath;
        this.progress = new DownloadProgress();
        this.savePath = savePath;
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
        this.proxyDomain = proxyDomain;
        this.postBody = null;
        prepareRequest();
    }

    public ProxiedDownloadThread(String proxyHost, int proxyPort, String remoteHost, String remotePath, String savePath, String proxyUsername, String proxyPassword, String proxyDomain, String postBody) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.remoteHost = remoteHost;
        this.remotePath = remotePath;
        this.progress = new DownloadProgress();
        this.savePath = savePath;
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
        this.proxyDomain = proxyDomain;
        if (postBody != null) {
            // getBytes uses the platform default charset. An empty string still gives a
            // zero-length body and a POST request.
            this.postBody = postBody.getBytes();
        } else {
            this.postBody = null;
        }
        prepareRequest();
    }

    /**
     * Chooses the method from whether a body exists, then decides between direct and proxied form
     * and logs the resulting settings.
     */
    public void prepareRequest() {
        if (this.postBody == null) {
            this.methodPrefix = "GET ";
        } else {
            this.methodPrefix = "POST ";
        }
        // An empty proxy host means a direct connection: the remote host's own "host" or
        // "host:port" becomes the socket target, and the request line carries only the path. For
        // example, "h:8080" splits into two parts, so proxyHost becomes "h" and the port comes
        // from "8080", while "h" alone, or text with two colons, gives port 80.
        if (this.proxyHost.equals("")) {
            String[] proxyHostInfo = this.remoteHost.split(":");
            this.proxyHost = proxyHostInfo[0];
            if (proxyHostInfo.length == 2) {
                this.proxyPort = DateFormatter2.parseInt(80, proxyHostInfo[1]);
            } else {
                this.proxyPort = 80;
            }
            this.requestLine = this.methodPrefix + this.remotePath + " HTTP/1.1";
        } else {
            this.requestLine = this.methodPrefix + "http://" + this.remoteHost + this.remotePath + " HTTP/1.1";
        }
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(LOG_TAG, "init", "Url(" + this.requestLine + ")");
        }
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(LOG_TAG, "init", "ProxyHost(" + this.proxyHost + ")");
        }
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(LOG_TAG, "init", "ProxyPort(" + this.proxyPort + ")");
        }
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(LOG_TAG, "init", "ProxyRemoteHost(" + this.remoteHost + ")");
        }
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(LOG_TAG, "init", "ProxyPath(" + this.remotePath + ")");
        }
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(LOG_TAG, "init", "ProxySavePath(" + this.savePath + ")");
        }
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(LOG_TAG, "init", "ProxyUsername(" + this.proxyUsername + ")");
        }
        if (logging.getInstance().pdebugReady()) {
            // The password is replaced by a fixed marker so it never reaches the log.
            logging.getInstance().pdebug(LOG_TAG, "init", "ProxyPassword(" + "HIDDEN" + ")");
        }
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(LOG_TAG, "init", "ProxyDomain(" + this.proxyDomain + ")");
        }
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        // Declared outside the try so the finally block can close whichever socket is current,
        // including ones reopened after authentication or redirects.
        Socket proxyConn = null;
        try {
            HttpMessage orgRequest = new HttpMessage();
            orgRequest.setFirstHeaderLine(this.requestLine);
            orgRequest.addHeader("Host", this.remoteHost);
            orgRequest.addHeader("Connection", "Keep-Alive");
            if (this.postBody != null) {
                orgRequest.setContent(this.postBody, this.postBody.length);
            } else {
                orgRequest.addHeader("Content-Length", "0");
            }
            // Replaced by each header read; whatever it holds when the loop ends decides between
            // failure and writing the file.
            HttpMessage originResp = new HttpMessage();
            boolean bForward;
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(LOG_TAG, "run", "TOP of OUTER");
            }
            // After the direct case in prepareRequest, this connects to the remote host itself
            // rather than a proxy.
            proxyConn = new Socket(this.proxyHost, this.proxyPort);
            SocketConnection conn = new SocketConnection(proxyConn);
            PushbackBuffer pr = conn.getReader();
            BufferingOutputStream pw = conn.getWriter();
            // Repeats only when the server answers with a redirect.
            do {
                if (logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug(LOG_TAG, "run", orgRequest.toFullHeaderString());
                }
                // Only the header text comes from the message; the body is appended right after,
                // and flush sends both together.
                byte[] requestBytes = orgRequest.toHeaderString().getBytes();
                pw.appendBytes(requestBytes, requestBytes.length);
                if (this.postBody != null) {
                    pw.appendBytes(this.postBody, this.postBody.length);
                }
                pw.flush();
                originResp = HttpMessageIo.readHttpHeader(pr, false);
                if (logging.getInstance().psapReady()) {
                    logging.getInstance().psap(LOG_TAG, "run", "<FONT COLOR=\"black\">SERVER TO PROXY:</FONT> (" + originResp.getExtraLines() + ")");
                }
                // A response whose getFilePath() starts with neither "2" nor "3" is handled as an
                // authentication challenge. Its body is drained with a null target so the next
                // request starts at a clean point on the stream. When isPathMissing is true this
                // block is skipped, and the download ends as failed after the loop.
                if (!originResp.isPathMissing() && !originResp.getFilePath().startsWith("2") && !originResp.getFilePath().startsWith("3")) {
                    HttpMessageIo.transferBody(pr, null, originResp);
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(LOG_TAG, "run", originResp.toHeaderString());
                    }
                    // The negotiate message is prepared up front but is used only if the proxy
                    // offers NTLM.
                    NtlmNegotiateMessage ntlmMsg = new NtlmNegotiateMessage();
                    ntlmMsg.setDomain(this.proxyDomain);
                    ntlmMsg.setWorkstation("Default");
                    ntlmMsg.getFlags().setFlag(557575);
                    HttpMessage orgRequestA = new HttpMessage();
                    orgRequestA.setFirstHeaderLine(this.requestLine);
                    orgRequestA.addHeader("Host", this.remoteHost);
                    List<String> authenticationTypes = originResp.getHeaders("Proxy-Authenticate");
                    if (logging.getInstance().pmedReady()) {
                        logging.getInstance().pmed(LOG_TAG, "run", "number of authenticationTypes: " + authenticationTypes.size());
                    }
                    // Picks the first offered scheme, in header order, that is Basic or NTLM. The
                    // scheme is the text before the first space, so "Basic realm=x" yields
                    // "Basic". If none matches, the retry goes out without Proxy-Authorization.
                    for (String authenticationTypePlusRealm : authenticationTypes) {
                        if (logging.getInstance().pmedReady()) {
                            logging.getInstance().pmed(LOG_TAG, "run", "authenticationTypePlusRealm: " + authenticationTypePlusRealm);
                        }
                        String authenticationType = "";
                        if (authenticationTypePlusRealm.contains(" ")) {
                            authenticationType = authenticationTypePlusRealm.substring(0, authenticationTypePlusRealm.indexOf(32));
                        } else {
                            authenticationType = authenticationTypePlusRealm;
                        }
                        if (logging.getInstance().pmedReady()) {
                            logging.getInstance().pmed(LOG_TAG, "run", "authenticationType: (" + authenticationType + ")");
                        }
                        if (authenticationType.equals("Basic")) {
                            // Credentials are joined with a colon before encoding, so user "u" and
                            // password "p" encode "u:p".
                            orgRequestA.addHeader("Proxy-Authorization", "Basic " + utilBase64.encode(this.proxyUsername + ":" + this.proxyPassword));
                            break;
                        } else if (authenticationType.equals("NTLM")) {
                            // This first NTLM step sends only the negotiate message; the username
                            // and password go into the third request.
                            orgRequestA.addHeader("Proxy-Authorization", "NTLM " + ntlmMsg.toBase64String());
                            break;
                        }
                    }
                    orgRequestA.addHeader("Connection", "Keep-Alive");
                    if (this.postBody != null) {
                        orgRequestA.setContent(this.postBody, this.postBody.length);
                    } else {
                        orgRequestA.addHeader("Content-Length", "0");
                    }
                    // Without keep-alive the old socket cannot carry the retry, so it is closed
                    // and a new connection replaces pr and pw, which every later step then uses.
                    if (!originResp.isKeepAlive()) {
                        if (logging.getInstance().pdebugReady()) {
                            logging.getInstance().pdebug(LOG_TAG, "run", "Server sent connection close. Open new connection to send more data");
                        }
                        proxyConn.close();
                        proxyConn = new Socket(this.proxyHost, this.proxyPort);
                        SocketConnection conn2 = new SocketConnection(proxyConn);
                        pr = conn2.getReader();
                        pw = conn2.getWriter();
                    }
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(LOG_TAG, "run", orgRequestA.toFullHeaderString());
                    }
                    byte[] authRequestBytes = orgRequestA.toHeaderString().getBytes();
                    pw.appendBytes(authRequestBytes, authRequestBytes.length);
                    if (this.postBody != null) {
                        pw.appendBytes(this.postBody, this.postBody.length);
                    }
                    pw.flush();
                    // Response to the retry; a value starting with "2" or "3" here skips the NTLM
                    // step below.
                    originResp = HttpMessageIo.readHttpHeader(pr, false);
                    if (logging.getInstance().psapReady()) {
                        logging.getInstance().psap(LOG_TAG, "run", "<FONT COLOR=\"black\">SERVER TO PROXY:</FONT> (" + originResp.getExtraLines() + ")");
                    }
                    // A second rejection always goes through NTLM challenge parsing, whichever
                    // scheme was sent before.
                    if (!originResp.isPathMissing() && !originResp.getFilePath().startsWith("2") && !originResp.getFilePath().startsWith("3")) {
                        if (logging.getInstance().pdebugReady()) {
                            logging.getInstance().pdebug(LOG_TAG, "run", "in second if");
                        }
                        HttpMessageIo.transferBody(pr, null, originResp);
                        if (logging.getInstance().pdebugReady()) {
                            logging.getInstance().pdebug(LOG_TAG, "run", originResp.toHeaderString());
                        }
                        // Expects a header of the form "NTLM <base64>" and drops its first five
                        // characters, the four of "NTLM" plus the space, before decoding. The cast
                        // requires the decoded message to be a challenge. A message of another
                        // type throws ClassCastException, which the Exception handler records as
                        // failure.
                        NtlmChallengeMessage ntlmchallenge = (NtlmChallengeMessage) AuthMessage.fromBase64(originResp.getHeader("Proxy-Authenticate").substring("NTLM".length() + 1));
                        NtlmAuthenticateMessage ntlm2msg = new NtlmAuthenticateMessage();
                        ntlm2msg.setDomain(this.proxyDomain);
                        ntlm2msg.setWorkstation("Default");
                        ntlm2msg.setUsername(this.proxyUsername);
                        ntlm2msg.getFlags().setFlag(557573);
                        // The server's challenge is passed as the session key alongside the
                        // credentials set around it.
                        ntlm2msg.setSessionKey(ntlmchallenge.getChallenge());
                        ntlm2msg.setPassword(this.proxyPassword);
                        HttpMessage orgRequestA2 = new HttpMessage();
                        orgRequestA2.setFirstHeaderLine(this.requestLine);
                        orgRequestA2.addHeader("Host", this.remoteHost);
                        orgRequestA2.addHeader("Proxy-Authorization", "NTLM " + ntlm2msg.toBase64String());
                        orgRequestA2.addHeader("Connection", "Keep-Alive");
                        if (this.postBody != null) {
                            orgRequestA2.setContent(this.postBody, this.postBody.length);
                        } else {
                            orgRequestA2.addHeader("Content-Length", "0");
                        }
                        if (!originResp.isKeepAlive()) {
                            if (logging.getInstance().pdebugReady()) {
                                logging.getInstance().pdebug(LOG_TAG, "run", "Server sent connection close. Open new connection to send more data");
                            }
                            proxyConn.close();
                            proxyConn = new Socket(this.proxyHost, this.proxyPort);
                            SocketConnection conn3 = new SocketConnection(proxyConn);
                            pr = conn3.getReader();
                            pw = conn3.getWriter();
                        }
                        if (logging.getInstance().pdebugReady()) {
                            logging.getInstance().pdebug(LOG_TAG, "run", orgRequestA2.toFullHeaderString());
                        }
                        byte[] finalRequestBytes = orgRequestA2.toHeaderString().getBytes();
                        pw.appendBytes(finalRequestBytes, finalRequestBytes.length);
                        if (this.postBody != null) {
                            pw.appendBytes(this.postBody, this.postBody.length);
                        }
                        pw.flush();
                        // This third response is not checked here; it falls through to the
                        // redirect test and then to the final download.
                        originResp = HttpMessageIo.readHttpHeader(pr, false);
                        if (logging.getInstance().psapReady()) {
                            logging.getInstance().psap(LOG_TAG, "run", "<FONT COLOR=\"black\">SERVER TO PROXY:</FONT> (" + originResp.getExtraLines() + ")");
                        }
                    }
                }
                // For a redirect, the body is drained and the connection reopened if needed. The
                // original request, body included, is then re-targeted at Location, and the loop
                // resends it, possibly going through authentication again.
                if (!originResp.isPathMissing() && originResp.getFilePath().startsWith("3")) {
                    HttpMessageIo.transferBody(pr, null, originResp);
                    if (!originResp.isKeepAlive()) {
                        proxyConn.close();
                        proxyConn = new Socket(this.proxyHost, this.proxyPort);
                        SocketConnection conn4 = new SocketConnection(proxyConn);
                        pr = conn4.getReader();
                        pw = conn4.getWriter();
                    }
                    bForward = false;
                    String newLocation = originResp.getHeader("Location");
                    if (logging.getInstance().pdebugReady()) {
                        logging.getInstance().pdebug(LOG_TAG, "run", "Redirecting to (" + newLocation + ")");
                    }
                    // The Location value is placed in the request line exactly as received.
                    orgRequest.setFirstHeaderLine(this.methodPrefix + newLocation + " HTTP/1.1");
                    orgRequest.removeHeader("Host");
                    try {
                        URL newUrl = new URL(newLocation);
                        String newHost = newUrl.getHost();
                        if (newUrl.getPort() != -1) {
                            newHost = newHost + ":" + newUrl.getPort();
                        }
                        orgRequest.setHeader("Host", newHost);
                    } catch (MalformedURLException e) {
                        if (logging.getInstance().perrReady()) {
                            logging.getInstance().perr(LOG_TAG, "run", "ERROR: Redirecting to bad URL(" + newLocation + ")");
                        }
                        throw e;
                    }
                } else {
                    bForward = true;
                }
            } while (!bForward);
            // The body is drained and no file is created when the final response has isPathMissing
            // set.
            if (originResp.isPathMissing()) {
                HttpMessageIo.transferBody(pr, null, originResp);
                this.progress.markFailed();
            } else {
                // Opening the stream creates or truncates savePath before any body byte arrives.
                // If it cannot be opened, the IOException handler marks the download failed.
                File file = new File(this.savePath);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // An error while copying the body marks the download failed; the partial file
                    // is left in place.
                    HttpMessageIo.transferBody(pr, fos, originResp);
                } catch (Throwable t) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perr(LOG_TAG, "run", "ERROR: Unable to download file. (" + t + ")");
                    }
                    this.progress.markFailed();
                }
                // Runs even after a copy error, so the file handle is released. stopTiming changes
                // the elapsed time only if something started timing.
                fos.flush();
                fos.close();
                this.progress.stopTiming();
                if (logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug(LOG_TAG, "run", "File Size -> " + file.length());
                }
            }
        } catch (IOException ioe) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(LOG_TAG, "run", ioe);
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_TAG, "run", "ERROR: Unable to download file. (" + ioe + ")");
            }
            this.progress.markFailed();
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(LOG_TAG, "run", e);
            }
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(LOG_TAG, "run", "ERROR: Unable to download file. (" + e + ")");
            }
            this.progress.markFailed();
        } finally {
            // Close errors are ignored so they cannot replace the outcome already recorded.
            if (proxyConn != null) {
                try {
                    proxyConn.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Reached after success and after any handled Exception, so completed means finished, not
        // succeeded; callers must also check isFailed.
        this.progress.markCompleted();
    }

    /**
     * The same instance the thread updates, so it can be polled while run is still in progress.
     */
    public DownloadProgress getProgress() {
        return this.progress;
    }
}
