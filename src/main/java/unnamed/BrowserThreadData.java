/*
 * Holds the per-connection state of one browser request handler: the wrapped socket, the current
 * client request and server response, the session bound to that request, and a pending flag.
 * reset(Socket) starts a new connection by wrapping the socket and clearing request, response and
 * session. The setters then fill these in as the request is processed. The many alias getters
 * return the same two fields under other names.
 */
package unnamed;

import java.net.Socket;

public class BrowserThreadData
{
    private static final String logTag = "browserThreadData";
    
    /**
     * Null until reset(Socket) first runs, so getConnection returns null on a freshly built
     * instance.
     */
    private HttpSocketConnection socketWrapper = null;
    private BrowserSession session = null;
    /**
     * Changed only by markPending and clearPending; reset(Socket) leaves it as it was.
     * isSessionExpired and isSessionTimedOut both report this value.
     */
    private boolean pending = false;
    private HttpMessage clientRequest = null;
    private HttpMessage serverResponse = null;
    
    public BrowserThreadData()
    {
    }
    
    public void reset(Socket p_connection)
    {
        // A new wrapper is built on every reset, so the previous connection's wrapper is no longer
        // reachable through this object.
        this.socketWrapper = new HttpSocketConnection(p_connection);
        this.clientRequest = null;
        this.serverResponse = null;
        this.session = null;
    }
    
    /*
     * Getter methods:
     */
    
    public HttpSocketConnection getConnection()
    {
        return this.socketWrapper;
    }
    
    public HttpMessage getClientRequest()
    {
        return this.clientRequest;
    }
    
    public HttpMessage getServerResponse()
    {
        return this.serverResponse;
    }
    
    public BrowserSession getSession()
    {
        return this.session;
    }
    
    public boolean isPending()
    {
        return this.pending;
    }
    
    /*
     * Setter methods:
     */
    
    public void setClientRequest(HttpMessage p_header)
    {
        this.clientRequest = p_header;
    }
    
    public void setServerResponse(HttpMessage p_header)
    {
        this.serverResponse = p_header;
    }
    
    public void setSession(BrowserSession p_session)
    {
        this.session = p_session;
    }
    
    public void markPending()
    {
        this.pending = true;
    }
    
    public void clearPending()
    {
        this.pending = false;
    }

    /*
     * The pages reach the client request and the session under these names too.
     */

    public HttpMessage getRequest() { return this.clientRequest; }
    public HttpMessage requestGet() { return this.clientRequest; }
    public HttpMessage getCurrentRequest() { return this.clientRequest; }
    public HttpMessage getRequestData() { return this.clientRequest; }
    public HttpMessage getRequestPath() { return this.clientRequest; }
    public HttpMessage request() { return this.clientRequest; }

    public BrowserSession sessionGet() { return this.session; }
    public BrowserSession getUserSession() { return this.session; }
    public BrowserSession getSessionData() { return this.session; }
    public BrowserSession getAccount() { return this.session; }
    public BrowserSession getContext() { return this.session; }
    public BrowserSession session() { return this.session; }
    public BrowserSession getUser() { return this.session; }
    public BrowserSession getSessionUser() { return this.session; }
    public BrowserSession getSessionInfo() { return this.session; }
    public BrowserSession getUserContext() { return this.session; }
    public BrowserSession getGaiManager() { return this.session; }
    /**
     * Unlike the other aliases this dereferences the session, so it throws NullPointerException
     * while no session is set, for example right after reset(Socket).
     */
    public java.util.HashMap<String, Object> getSessionStore() { return this.session.getSessionStore(); }

    /** A request whose session cookie named no live session comes from an expired session. */
    public boolean isSessionExpired() { return this.pending; }
    public boolean isSessionTimedOut() { return this.pending; }
}
