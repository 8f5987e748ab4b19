package unnamed;

import java.net.Socket;

public class BrowserThreadData
{
    private static final String logTag = "browserThreadData";
    
    private HttpSocketConnection socketWrapper = null;
    private BrowserSession session = null;
    private boolean pending = false;
    private HttpMessage clientRequest = null;
    private HttpMessage serverResponse = null;
    
    public BrowserThreadData()
    {
    }
    
    public void reset(Socket p_connection)
    {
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
}
