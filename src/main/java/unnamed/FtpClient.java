package unnamed;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Vector;

import sun.net.TelnetInputStream;
import sun.net.TelnetOutputStream;

import wc.utils.logging.logging;

/** 
 *  This Class FtpClient implements a FTP client using the
 *         File Transfer Protocol according to RFC 959.
 *        To make it work, You just have to connect with a
 *        FTP Server using FtpClient(String host) constructor.
 *        If a login is needed then FtpClient.login()   
 *        method can be used.  You can close a working
 *        FTPClient via the FtpClient.quit() method.
 *            Note : the following syntax (i.e. without hostname
 *        or ip address) :
 *                 FtpClient client = new FtpClient();
 *        is also valid. The FtpClient(Locale loc) constructor
 *        defines a different locale for error messages.
 */
public class FtpClient 
{
    private static final String CLIENT_NAME   = "FTPClient";
    /**
     * Used only by transferData, to choose the wrapping and which notification is sent.
     */
    private static final int SEND_DIRECTION   = 1;
    private static final int RECEIVE_DIRECTION= 2;
    /**
     * The most bytes moved per read in a transfer, and so the largest count in any single listener
     * data notification.
     */
    private static final int BUFFER_SIZE      = 4096;
    
    
    // current listener
    private FtpClientListener listener  = null;
    
    private InetAddress remoteAddress   = null;
    /**
     * The local end of the control connection. The active data mode announces it in PORT.
     */
    private InetAddress localAddress    = null;
    
    /**
     * Updated only after a 220 greeting; until then it holds the FTP default of 21.
     */
    private int port                    = 21;
    /**
     * Starts as image, while RFC 959 servers start in ASCII; login sends TYPE so both sides agree.
     */
    private int dataType                = FtpConstants.IMAGE_DATA_TYPE;
    private int byteSize                = 8;
    private int transferMode            = FtpConstants.STREAM_DATA_TRANSMISSION_MODE;
    private int structure               = FtpConstants.FILE_DATA_STRUCTURE;
    
    /**
     * Changed through setConnected, which notifies the listener first.
     */
    private boolean connected           = false;
    private boolean passiveMode         = false;
    private boolean passwordNeeded      = true;
    
    private BufferedReader controlReader= null;
    private PrintWriter controlWriter   = null;
    
    private InputStream dataInput      = null;
    private OutputStream dataOutput    = null;
    private Locale locale               = null;
    
    /**
     * When true, control lines and data chunk sizes go to standard error. PASS lines are masked
     * there.
     */
    private boolean verbose             = true;
    
    ///////////////// GETTERS / SETTERS ////////////////
    public boolean getVerbose()
    {
        return this.verbose;
    }    
    
    public void setVerbose(boolean value)
    {
        this.verbose = value;
    }
    
    // End of GETTERS / SETTERS ///////
    
    
    ///////////////////////////// EMPTY CONSTRUCTOR
    public FtpClient ()
    {
        // Creates an unconnected client. connect or connectToPort must run before any command,
        // because the control reader and writer stay null until then.
        this(FtpConstants.DEFAULT_LOCALE);
    }    
    
    public FtpClient (Locale locale)
    {
        this.locale = locale;
    }    
    
    ///////////////// CONSTRUCTORS //////////////////////////////////
    public FtpClient(String hostname) throws IOException, FtpReplyException
    {
        // Connects at once to port 21 and reads the greeting. No login is done.
        this(hostname, 21, FtpConstants.DEFAULT_LOCALE);
    }
    
    
    public FtpClient (String hostname, Locale locale) 
        throws IOException, FtpReplyException
    {
        this(hostname, 21, locale);
    }
    
    
    public FtpClient (String hostname, int port) 
        throws IOException, FtpReplyException
    {
        this(hostname, port, FtpConstants.DEFAULT_LOCALE);
    }
    
    
    public FtpClient (String hostname, int port, Locale locale) 
        throws IOException, FtpReplyException
    {
        this.locale = locale;
        this.connectToPort(hostname, port);
    }
    
    
    public FtpClient(String hostname, String user, char[] password) 
        throws IOException, FtpReplyException
    {
        this(hostname, 21, user, password, FtpConstants.DEFAULT_LOCALE);
    }
    
    
    public FtpClient (String hostname, String user, String password) 
        throws IOException, FtpReplyException
    {
        // toCharArray runs before the delegated constructor, so a null password throws
        // NullPointerException before any connection is made. The notice is printed only after
        // connecting and logging in have succeeded.
        this(hostname, 21, user, password.toCharArray(), FtpConstants.DEFAULT_LOCALE);
        System.err.println("THE CONSTRUCTOR FTPClient(String,String,String) HAS BEEN KEPT FOR BACKCOMPATIBILITY ONLY, AND WILL NOT BE CONTINUED IN THE FUTURE : USE FTPClient(String,String,char[]) INSTEAD");
    }
    
    
    public FtpClient(String hostname, String user, char[] password, Locale locale) 
        throws IOException, FtpReplyException
    {
        this(hostname, 21, user, password, locale);
    }
    
    
    public FtpClient (String hostname, String user, String password, Locale locale) 
        throws IOException, FtpReplyException
    {
        this(hostname, 21, user, password.toCharArray(), locale);
        System.err.println("THE CONSTRUCTOR FTPClient(String,String,String,Locale) HAS BEEN KEPT FOR BACKCOMPATIBILITY ONLY, AND WILL NOT BE CONTINUED IN THE FUTURE : USE FTPClient(String,String,char[],Locale) INSTEAD");
    }
    
    
    public FtpClient(String hostname, int port, String user, char[] password) 
        throws IOException, FtpReplyException
    {
        this(hostname, port, user, password, FtpConstants.DEFAULT_LOCALE);
    }
    
    
    public FtpClient (String hostname, int port, String user, String password) 
        throws IOException, FtpReplyException
    {
        this(hostname, port, user, password.toCharArray(), FtpConstants.DEFAULT_LOCALE);
        System.err.println("THE CONSTRUCTOR FTPClient(String,int,String,String) HAS BEEN KEPT FOR BACKCOMPATIBILITY ONLY, AND WILL NOT BE CONTINUED IN THE FUTURE : USE FTPClient(String,int,String,char[]) INSTEAD");
    }
    
    
    public FtpClient(String hostname, int port, String user, char[] password, Locale locale) 
        throws IOException, FtpReplyException
    {
        // The connection and greeting come first. login then sends USER, PASS and TYPE, and any
        // refused reply leaves the constructor as an exception.
        this(hostname, port, locale);
        login(user, password);
    }
    
    
    public FtpClient(String hostname, int port, String user, String password, Locale locale) 
        throws IOException, FtpReplyException
    {
        this(hostname, port, locale);
        login(user, password.toCharArray());
        System.err.println("THE CONSTRUCTOR FTPClient(String,int,String,String,Locale) HAS BEEN KEPT FOR BACKCOMPATIBILITY ONLY, AND WILL NOT BE CONTINUED IN THE FUTURE : USE FTPClient(String,int,String,char[],Locale) INSTEAD");
    }
    /////////////////////////// end of CONSTRUCTORS ///////////////////////////////////
    
    
    
    ////////// LISTENER HANDLINGS ///////////////
    public void setListener(FtpClientListener anotherListener) 
    {
        // The old listener is told observingChanged(false) before the new one is told true, both
        // under the old listener's lock. A null argument throws NullPointerException here only
        // after the old listener has been detached and the field set to null. Use removeListener
        // to detach instead.
        if ( hasListener() )
        {
            synchronized (listener)
            {
                listener.observingChanged(false);
                this.listener = anotherListener; 
                listener.observingChanged(true);
            }
        } 
        else 
        {
            // With no current listener, locking on a null argument throws NullPointerException
            // before the field changes.
            synchronized (anotherListener) 
            {
                this.listener = anotherListener;
                this.listener.observingChanged(true);
            }
        }
    }
    
    
    public boolean hasListener() 
    {
        return (this.listener != null);
    }
    
    
    // return the listener hadled by this FTPclient
    public FtpClientListener getListener()
    {
        // Returns null when no listener is set.
        if (hasListener()) 
        {
            synchronized (this.listener) 
            {
                return this.listener;
            }
        }
        else
            return null;
    }
    
    
    public void removeListener() 
    {
        // Does nothing when no listener is set. Otherwise the listener is told
        // observingChanged(false) before the field is cleared.
        if (hasListener()) 
        {
            synchronized (this.listener) 
            {
                this.listener.observingChanged(false);
                this.listener = null;
            }
        } 
    }
    
    
    public void notifyResponse(FtpReply reply) 
    {
        if (this.hasListener()) 
        {
            synchronized (this.listener) 
            {
                this.listener.replyReceived(reply);
            }
        }
    }
    
    
    public void notifyCommand(String command) 
    {
        if (this.hasListener()) 
        {
            synchronized (this.listener) 
            {
                this.listener.commandSent(command);
            }
        }
    }
    
    
    public void notifyBytesReceived(int bytesRead) 
    {
        // The count is printed to standard error before the listener is told, and only when
        // verbose is on.
        if (this.verbose)
            System.err.println("    DATA  <    "+bytesRead+" bytes");
        
        if (this.hasListener()) 
        {
            synchronized (this.listener) 
            {   this.listener.dataReceived(bytesRead);  }
        }
    }
    
    
    public void notifyBytesSent(int bytesSent) 
    {
        if (this.verbose)
            System.err.println("    DATA    >  "+bytesSent+" bytes");
        
        if (this.hasListener()) 
        {
            synchronized (this.listener) 
            {   this.listener.dataSent(bytesSent);  }
        }
    }
    
    
    /////////////////////////////// END OF NOTIFY //////////////////////////////
    
    ////////////////////// CONTROL CONNECTION I/O //////////////////
    public synchronized void sendCommand(String command) throws IOException 
    {
        // A line break inside the text would end the command early, and the server would read the
        // rest as a separate command. Such text is refused before anything is logged or written.
        requireSingleLine(command);
        
        if (logging.getInstance().pmedReady()) 
        {   logging.getInstance().pmed(CLIENT_NAME,"sendFTPCommand","command(" + maskSecret(command) + ")");    }
        
        writeControl(command);
        // The listener receives the command as it was written, password included. Masking applies
        // only to the log line and the console line.
        notifyCommand(command);
    }
    
    
    // a command and its arguments are sent as one line, terminated by the writer
    private static void requireSingleLine(String command)
    {
        // A null command passes this check unchanged.
        if (command != null && (command.indexOf('\r') >= 0 || command.indexOf('\n') >= 0))
            throw new IllegalArgumentException("FTP command must not contain line breaks.");
    }
    
    
    // hides the password of a PASS command in logs
    private static String maskSecret(String command)
    {
        // Only the exact upper-case prefix "PASS " is masked. Any other command text is logged
        // exactly as given.
        if (command != null && command.startsWith("PASS "))
            return "PASS ****";
        return command;
    }
    
    
    /**
     * sendCommand and readResponse each lock the client only for their own call. A thread that
     * needs a command and its reply as a pair must hold the client's lock across both calls.
     */
    public synchronized FtpReply readResponse() throws IOException 
    {
        FtpReply reply      = null;
        String line         = this.readControlLine();
        
        // readControlLine gives null only at end of stream. A control connection closed by the
        // server therefore surfaces as an IOException, never as an empty reply.
        if (line == null) 
        {
            throw new java.io.IOException(
                    "Control connection was unexpectidly closed by FTP server.");
        }
        
        // the server sent a "non-multiline" response
        if ( ! FtpReply.opensMultilineReply(line) )
        {
            reply = new FtpReply(line,this.locale);
        }
        
        // the server sent a "multiline" response ..
        else 
        {
            // The opening line is kept apart and passed to FtpReply as its own argument. Only the
            // lines after it go into the vector, up to and including the line that isEndOfReply
            // accepts for the opening code.
            Vector responseVector = new Vector(10);
            String lineSent       = null;
            int    code           = FtpReply.parseCode(line);
            int lineCounter       = 0;
            
            do
            {
                lineSent = this.readControlLine();
                
                // the parsed code of a continuation line is not used
                try 
                {
                    FtpReply.parseCode(lineSent);
                } 
                catch (IllegalArgumentException e)
                {   int invalidCode = -1;  }
                
                // Every continuation line is stored, including one whose code could not be parsed
                // and the closing line itself. A line without a numeric code never ends the read
                // early.
                responseVector.add(lineSent);
                lineCounter++;
            }
            while ( ! FtpReply.isEndOfReply(lineSent, code));
            
            reply = new FtpReply(
                    line, (String[])responseVector.toArray(new String[lineCounter]), locale);
        }
        
        // The listener is told once per reply, after it has been fully read, so a multiline reply
        // reaches it as a single object.
        notifyResponse(reply);
        return reply;
    }
    
    
    public synchronized void writeControl(String command) throws IOException 
    {
        requireSingleLine(command);
        
        if (verbose)
            System.err.println("CTRL        >  " + maskSecret(command));
        
        // The writer was built with auto-flush, so each println reaches the socket at once.
        // controlWriter is null before a connection exists and after quit, and a call then throws
        // NullPointerException.
        controlWriter.println(command);
    }
    
    
    public synchronized String readControlLine() throws IOException 
    {
        // Lines that are empty or only whitespace are logged when verbose is on and then skipped,
        // so they never reach the reply parser. A null from the reader means end of stream and is
        // returned as it is.
        String line = controlReader.readLine();
        
        // skip the empty lines
        while (line != null && line.trim().equals("")) 
        {
            if (verbose)
                System.err.println("CTRL < " + line);
            
            line = controlReader.readLine();
        }
        
        if (verbose)
            System.err.println("CTRL < " + line);
        
        return line;
    }    
    
    /////////////////// end of CONTROL CONNECTION I/O //////////////////////
    
    
    // CONNECTION HANDLERS ///////
    public void connect(String hostname)
        throws IOException, FtpReplyException, UnknownHostException 
    {
        connectToPort(hostname, 21);
    }
    
    
    public void connectToPort(String hostname, int port) 
        throws IOException, FtpReplyException, UnknownHostException 
    {
        // A client that is already connected first sends QUIT on the old connection. If that
        // server does not answer 221, the exception ends the call and no new socket is opened.
        if (getConnected())
        {
            quit();
        }
        
        Socket controlSocket = new Socket(hostname, port);
        controlSocket.setReuseAddress(true);
        remoteAddress = controlSocket.getInetAddress();
        localAddress = controlSocket.getLocalAddress();
        // The reader and writer use the platform's default charset, and the writer flushes on
        // every println.
        controlReader = new BufferedReader (
                new InputStreamReader(controlSocket.getInputStream()));
        controlWriter = new PrintWriter(
                new OutputStreamWriter (controlSocket.getOutputStream()), true);
        
        // The server's greeting must be read before any command is sent. A 120 reply is refused
        // here rather than waited on, and only 220 marks the client connected.
        FtpReply reply = readResponse();
        switch (reply.getReplyCode()) 
        {
            // Service ready in nnn minutes answer code
            // Service not available answer code
            case 120:
            case 421:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());
                
                // Service Ready answer code
            case 220:
                // The port field changes only when the greeting is 220, so a failed connect leaves
                // the previous value in place.
                this.port = port;
                setConnected(true);
                break;
                
                // Service not reachable ... User error ?
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "OPEN"));
        }
    }
    
    
    public void connectBound(String dest, int port, String local, int portLocal)
    throws IOException, FtpReplyException, UnknownHostException 
    {
        if (getConnected()) 
        {   quit();     }
        
        // Same sequence as connectToPort, except the control socket is bound to the given local
        // address and port first. localAddress, which later goes into PORT, is then that bound
        // address.
        Socket controlSocket = new Socket(dest, port, InetAddress.getByName(local), portLocal);
        controlSocket.setReuseAddress(true);
        remoteAddress =  controlSocket.getInetAddress();
        localAddress = controlSocket.getLocalAddress();
        controlReader = new BufferedReader(
                new InputStreamReader(controlSocket.getInputStream()));
        controlWriter = new PrintWriter (
                new OutputStreamWriter(controlSocket.getOutputStream()), true);
        
        FtpReply reply = readResponse();
        switch (reply.getReplyCode())
        {
            // Service ready in nnn minutes answer code
            case 120:
            // Service not available answer code
            case 421:
                throw new FtpReplyException( this, reply.getReplyCode(), reply.getReplyText());
                
                // Service Ready answer code
            case 220:
                this.port = port;
                setConnected(true);
                break;
                
                // Service not reachable ... User error ?
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "OPEN"));
        }
    }
    
    
    public void connect(String hostname, int port)
        throws IOException, FtpReplyException, UnknownHostException
    {
        connectToPort(hostname, port);
    }

    public void connect(String dest, int port, String local, int portLocal)
        throws IOException, FtpReplyException, UnknownHostException
    {
        connectBound(dest, port, local, portLocal);
    }

    public boolean isConnected()
    {
        return getConnected();
    }

    public void disconnect() throws IOException, FtpReplyException
    {
        quit();
    }

    public boolean getConnected()
    {
        return connected;
    }
    
    
    public void setConnected(boolean connected)
    {
        // Listener callbacks run before the flag changes, so during them getConnected still
        // returns the previous state.
        if (hasListener())
        {
            if (connected)
            {       listener.controlConnectionOpened();      }
            else
            {       listener.controlConnectionClosed();      }
        }
        
        this.connected = connected;
    }    
    
    // End of CONNECTION HANDLERS /////
    
    
    ///////////// LOGIN HANDLERS
    public void login(String user, char[] password)
        throws IOException, FtpReplyException 
    {
        // The order is fixed: USER, then PASS unless USER already logged in, then TYPE. RFC 959
        // servers start each session in ASCII type, so resending the current dataType makes the
        // server agree with the field, which starts as image.
        sendUser(user);
        if (passwordNeeded)
            sendPass(password);
        setDataType(this.dataType);
    }
    
    
    public void login(String user, String password)
        throws IOException, FtpReplyException 
    {
        System.err.println("THE METHOD FTPClient.login(String,String) HAS BEEN KEPT FOR BACKCOMPATIBILITY ONLY, AND WILL NOT BE CONTINUED IN THE FUTURE : USE FTPClient.login(String,char[]) INSTEAD");
        login (user, password.toCharArray());
    }
    
    
    private void sendUser(String user) throws IOException, FtpReplyException
    {
        sendCommand (new StringBuffer("USER ").append(user).toString());
        
        // 331, 332 and 230 all return normally, and login sends PASS afterwards in every one of
        // these cases except 230.
        FtpReply reply = readResponse();
        switch (reply.getReplyCode())
        {
            // Service not available answer code, User error, .. ?
            case 421:
                
                // Command not recognized answer code
            case 500:
                
                // Wrong (illegal) arguments answer code
            case 501:
                
                // Not logged in answer code
            case 530:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());
                
                // User name ok, need password answer code
            case 331:
                
                // Account needed answer code
            case 332:
                
                // User ok, won't need password
            case 230:
                passwordNeeded = (reply.getReplyCode() != 230);
                break;
                
                // Others errors I have not taken into account
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "USER"));
        }
    }
    
    
    private void sendPass(char[] password) throws IOException, FtpReplyException
    {
        // append(char[]) adds the characters themselves, not the array's toString.
        sendCommand (new StringBuffer ("PASS ").append(password).toString());
        FtpReply reply = readResponse();
        
        switch (reply.getReplyCode())
        {
            // Service not available answer code, User error, Service down.
            case 421:
                
                // Command not recognized answer code
            case 500:
                
                // Wrong (illegal) arguments answer code
            case 501:
                
                // Command not implemented answer code
            case 502:
                
                // Bad sequence of commands answer code
            case 503:
                
                // Not logged in answer code
            case 530:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());
                
                // Account needed
            case 332:
                
                // User ok, won't need password
            case 230:
                
                // Command not needed answer code
            case 202:
                break;
                
                // Other errors I have not taken into account
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "PASS"));
        }
    }
    
    
    private void sendPassLegacy(String password) throws IOException, FtpReplyException 
    {
        System.err.println("THE METHOD FTPClient.doPASSCommand(String) HAS BEEN KEPT FOR BACKCOMPATIBILITY ONLY, AND WILL NOT BE CONTINUED IN THE FUTURE : USE FTPClient.doPASSCommand(char[]) INSTEAD");
        sendPass( password.toCharArray());
    }
    
    
    /**
     * 230 and 202 return normally. login never calls this, so when USER or PASS answers 332 the
     * caller has to send the account.
     */
    public void sendAccount(String account) throws IOException, FtpReplyException
    {
        sendCommand ( new StringBuffer("ACCT ").append(account).toString());

        
        FtpReply reply = readResponse();
        switch (reply.getReplyCode())
        {
            // Service not available answer code, User error, Service down.
            case 421:
                
                // Command not recognized answer code
            case 500:
                
                // Wrong (illegal) arguments answer code
            case 501:
                
                // Bad sequence of commands answer code
            case 503:
                
                // Not logged in answer code
            case 530:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());
                
                // User ok, won't need password
            case 230:
                
                // Command not needed answer code
            case 202:
                break;
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "ACCT"));
        }
    }
    // end of LOGIN HANDLERS //////
    
    
    public void reinitialize() throws IOException, FtpReplyException	
    {
        sendCommand("REIN");
        FtpReply reply = readResponse();
      
        // Only 220 returns normally. A 120 ("ready later") reply is raised as FtpReplyException
        // rather than waited on.
        switch (reply.getReplyCode())
        {
            // Service not available answer code, User error, Service down.
            case 421:
                
                // Command not recognized answer code
            case 500:
                
                // Command not implemented answer code
            case 502:
                
                // Service ready in nnn minutes answer code
            case 120:    
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());
                
                // Service ready for new user answer code
            case 220:
                break;
            
                // Others errors I have not taken into account
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "REIN"));
        }
    }
    
    
    /* Data channel commands and related functionalities */
    
    
    /* Commands with arguments of the "PORT command" */
    
    
    private void sendPort(short port) throws IOException, FtpReplyException {
        // Only the first four bytes of the local address are read. An address array shorter than
        // four bytes throws ArrayIndexOutOfBoundsException before anything is sent.
        byte[] addressParts = localAddress.getAddress();
        byte[] portParts    = shortToBytes(port);
        sendPort(addressParts[0], addressParts[1], addressParts[2],addressParts[3],
                  portParts[0],     portParts[1]);}
    
    
    private void sendPort(int address, short port) throws IOException, FtpReplyException {
        // intToBytes is big-endian, so the int must hold the first octet in its top byte. For
        // example 0xC0A8010A stands for 192.168.1.10.
        byte[] addressBytes = intToBytes(address);
        byte[] portBytes    = shortToBytes(port);
        sendPort(addressBytes[0], addressBytes[1], addressBytes[2],addressBytes[3],
                  portBytes[0],     portBytes[1]);
    }
    
    
    private void sendPort(byte b0, byte b1, byte b2,
                            byte b3, byte b4, byte b5) throws IOException, FtpReplyException {
        sendCommand(  new StringBuffer("PORT ")
                .append(  byteToUnsigned(b0)).append(",")
                .append(  byteToUnsigned(b1)).append(",")
                .append(  byteToUnsigned(b2)).append(",")
                .append(  byteToUnsigned(b3)).append(",")
                .append(  byteToUnsigned(b4)).append(",")
                .append(  byteToUnsigned(b5))
                .toString());


        FtpReply reply = readResponse();
        switch (reply.getReplyCode())
        {
            // Service not available answer code, User error, Service down.
            case 421:
                
                // Command not recognized answer code
            case 500:
                
                // Wrong (illegal) arguments answer code
            case 501:
                
                // Not logged in answer code
            case 530:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());
                
                // The PORT command is okay; everything follows as planned.
            case 200:
                break;
            
                // Others errors I have not taken into account
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "PORT"));
        }
    }
    
    
    public int getDataType()
    {
        return this.dataType;
    }
    
    
    public void setFileType(int type) throws IOException, FtpReplyException
    {
        setDataType(type);
    }

    /**
     * Sends the current structure and transfer mode, so the server uses them for the next transfer.
     */
    public void prepareTransfer() throws IOException, FtpReplyException
    {
        setStructure(this.structure);
        setTransferMode(this.transferMode);
    }

    public void setDataType(int type) throws
            IOException, FtpReplyException, IllegalArgumentException
    {
        // The local type needs an explicit byte size, so the one-argument form refuses it instead
        // of assuming one.
        if(type==FtpConstants.LOCAL_DATA_TYPE) 
        {
            throw new IllegalArgumentException(
                 "FTPConstants.LOCAL_DATA_TYPE requires a second parameter. Use setDataType(int,int) instead.");
        }
        // Every other type goes through with byte size 8. That size is stored, but only the local
        // type puts it on the wire.
        this.setDataType(type, 8);
    }
    
    
    public void setDataType(int type, int byteSize) throws
            IOException, FtpReplyException, IllegalArgumentException
    {
        StringBuffer command = new StringBuffer("TYPE ");
        
        // The type is checked before anything is sent, so an unknown value throws
        // IllegalArgumentException and the control connection is left untouched.
        switch (type)
        {
            case FtpConstants.ASCII_DATA_TYPE:
                command.append("A");
                break;
                
            case FtpConstants.EBCDIC_DATA_TYPE:
                command.append("E");
                break;
                
            case FtpConstants.IMAGE_DATA_TYPE:
                command.append("I");
                break;
                
            case FtpConstants.LOCAL_DATA_TYPE:
                // Example: the local type with size 8 produces "TYPE L 8".
                command.append("L ").append(byteSize);
                break;
                
            default:
                throw new IllegalArgumentException(
                  "Type passed as parameter must be one of FTPConstants.ASCII_DATA_TYPE, " +
            "FTPConstants.EBCDIC_DATA_TYPE, FTPConstants.IMAGE_DATA_TYPE or FTPConstants.LOCAL_DATA_TYPE.");
        }
        
        this.sendCommand(command.toString());
        
        FtpReply reply = readResponse();
        switch (reply.getReplyCode())
        {
            // the requested action has been successfully completed.
            case 200:
                // dataType and byteSize change only on 200, so a refused TYPE keeps the previous
                // values. transferData reads dataType to choose how received data is wrapped.
                dataType = type;
                this.byteSize = byteSize;
                break;
                
            // service not available error answered code
            case 421:    
                
            // command not recognized error answered code    
            case 500:
                
            // incorrect parameter(s) error answered code    
            case 501:
                
            // unimplemented parameter(s) error answered code
            case 504:
                
            // user non-logged error answered code
            case 530:    
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());
            
                // Others errors I have not taken into account
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "TYPE"));
        }
    }
    
    
    /**
     * Set the structure data type.
     */
    public void setStructure(int structure) throws
            IOException, FtpReplyException, IllegalArgumentException
    {
        StringBuffer command = new StringBuffer("STRU ");
        
        // An unknown structure throws before anything is sent to the server.
        switch (structure)
        {
            case FtpConstants.FILE_DATA_STRUCTURE:
                command.append("F");
                break;
                
            case FtpConstants.RECORD_DATA_STRUCTURE:
                command.append("R");
                break;
                
            case FtpConstants.PAGE_DATA_STRUCTURE:
                command.append("P");
                break;
                
            default:
                throw new IllegalArgumentException(
                  "Structure passed as parameter must be one of FTPConstants.FILE_DATA_STRUCTURE, " +
            "FTPConstants.RECORD_DATA_STRUCTURE, or FTPConstants.PAGE_DATA_STRUCTURE.");
        }
        
        this.sendCommand(command.toString());
        
        FtpReply reply = readResponse();
        switch (reply.getReplyCode())
        {
            // the requested action has been successfully completed.
            case 200:
                // structure changes only on a 200 reply. A refused STRU keeps the previous value.
                this.structure = structure;
                break;
                
            // service not available error answered code
            case 421:    
                
            // command not recognized error answered code    
            case 500:
                
            // incorrect parameter(s) error answered code    
            case 501:
                
            // unimplemented parameter(s) error answered code
            case 504:
                
            // user non-logged error answered code
            case 530:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());
            
                // Others errors I have not taken into account
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "STRU"));
        }
    }
    
    
    public int getStructure()
    {
        return this.structure;
    }
    
    
    public void setTransferMode(int mode) throws
            IOException, FtpReplyException, IllegalArgumentException    
    {
        StringBuffer command = new StringBuffer("MODE ");
        
        // An unknown mode throws before anything is sent to the server.
        switch (mode)
        {
            case FtpConstants.STREAM_DATA_TRANSMISSION_MODE:
                command.append("S");
                break;
                
            case FtpConstants.BLOCK_DATA_TRANSMISSION_MODE:
                command.append("B");
                break;
                
            case FtpConstants.COMPRESSED_DATA_TRANSMISSION_MODE:
                command.append("C");
                break;
                
            default:
                throw new IllegalArgumentException(
                  "Mode passed as parameter must be one of FTPConstants.STREAM_DATA_TRANSMISSION_MODE, " +
            "FTPConstants.BLOCK_DATA_TRANSMISSION_MODE, or FTPConstants.COMPRESSED_DATA_TRANSMISSION_MODE");
        }
        
        this.sendCommand(command.toString());
        
        FtpReply reply = readResponse();
        switch (reply.getReplyCode())
        {
            // the requested action has been successfully completed.
            case 200:
                // transferMode changes only on 200. It is stored and returned by the getter, but
                // transferData does not read it.
                this.transferMode = mode;
                break;
                
            // service not available error answered code
            case 421:    
                
            // command not recognized error answered code    
            case 500:
                
            // incorrect parameter(s) error answered code    
            case 501:
                
            // unimplemented parameter(s) error answered code
            case 504:
                
            // user non-logged error answered code
            case 530:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());
            
                // Others errors I have not taken into account
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "MODE"));
        }
    }
    
    
    public int getTransferMode()
    {
        return this.transferMode;
    }
    
    
    public void setPassiveMode(boolean passiveMode)
    {
        // This only stores the default used by overloads without a mode argument. Nothing is sent
        // to the server until a data connection is opened.
        this.passiveMode = passiveMode;
    }
    
    
    public boolean getPassiveMode()
    {
        return this.passiveMode;
    }
    
    
    private String[] enterPassiveMode() throws IOException, FtpReplyException
    {
        sendCommand("PASV");
        
        FtpReply reply = readResponse();
        switch (reply.getReplyCode())
        {
            // Entering passive mode (h1,h2,h3,h4,p1,p2).
            case 227:
                // FtpReply turns the 227 text into a host and a port; openDataConnection relies on
                // that two-element order.
                return reply.parsePassiveAddress();
            
            // service not available error answered code
            case 421:    
                
            // command not recognized error answered code    
            case 500:
                
            // incorrect parameter(s) error answered code    
            case 501:
            
                // command not implemented answered code 
            case 502:
                    
            // user non-logged error answered code
            case 530:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());
            
                // Others errors I have not taken into account
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "PASV"));
        }
    }
    


    
    ////////////////// }COMMAND  GETTERS ////////////////////////////////
    /**
     * Logout, then disconnect from server.
     */
    public void quit() throws IOException, FtpReplyException
    {
        sendCommand("QUIT");
        
        FtpReply reply = readResponse();
        switch (reply.getReplyCode())
        {
            // Service closing control connection answer code
            case 221:
                // Only a 221 reply tears down state. The listener hears controlConnectionClosed,
                // then the reader and writer are closed, and closing a socket's stream closes the
                // socket. Any other reply throws and the client stays marked connected.
                this.remoteAddress = null;
                this.setConnected(false);
            
                // closing control connection
                if (controlReader != null) 
                {   
                    controlReader.close();
                    controlReader = null;
                }
                if (controlWriter != null) 
                {   
                    controlWriter.close();
                    controlWriter = null;               
                }
                break;

            // Command not recognized answer code
            case 500:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());
            
                // Others errors I have not taken into account
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "QUIT"));
        }
    }
    
    
    public void printStreamState()
    {
        if (this.verbose)
        {
            if (this.controlReader != null) System.err.println("ctrlIn != NULL");
            if (this.controlWriter != null) System.err.println("ctrlOut != NULL");
            if (dataInput != null) System.err.println("dataIn != NULL");
            if (dataOutput != null) System.err.println("dataOut != NULL");
        }
    }
    
    
    /////////////////// LISTING  GETTERS //////////////////////
    /** 
     * list the current directory content if it exists .. 
     * Here it gets a list of file names
     * The default parameter code, for this result,
     * is 125 or 150 answer codes
     * If no error occured, the code 226 or 250 is the expected
     * result
     */
    public String[] listNames() throws IOException, FtpReplyException
    {
        // "." is sent when no path is given, so the server lists the current directory.
        return this.listNames(".", this.getPassiveMode());
    }


    public String[] listNames(boolean passiveMode) throws IOException, FtpReplyException
    {
        return this.listNames(".", passiveMode);
    }

    
    public String[] listNames(String path) throws IOException, FtpReplyException
    {
        return this.listNames(path, this.getPassiveMode());
    }
    
    
    public String[] listNames(String path, boolean passiveMode) throws IOException, FtpReplyException
    {
        // The data connection is set up first, so the PORT or PASV reply is used up before NLST's
        // replies start arriving.
        SocketHolder socketHolder = this.openDataConnection(passiveMode);
        
        this.sendCommand("NLST " + path);
        
        boolean done = false;
        FtpReply reply = null;
        
        // Replies are read until 125 or 150 says the listing is coming. 226 and 250 are read past
        // without ending the loop.
        while (!done) 
        {
            reply = readResponse();
            switch (reply.getReplyCode())
            {
                // service not available error answered code
                case 421:    
                
                // can't open data connection error answered code
                case 425:
                
                // downloading error answered code
                case 426:
                    
                // temporary error, Server disk flooded ?
                case 450:
                    
                // temporary error -- local problem in processing ?
                case 451:
                    
                // command not recognized error answered code    
                case 500:
                
                // incorrect parameter(s) error answered code    
                case 501:
                    
                // command not implemented answered code
                case 502:
                    
                // user not logged error answered code
                case 530:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());
                
                // Connection already opened answered code -- download can begin
                case 125:
                    
                // File status ok, data conection is now opening
                case 150:
                    done = true;
                    break;
                    
                // Closing data connection answered code
                case 226:
                    
                // OK Success, the requested file action has completed successfully
                case 250:
                    break;
            
                    // Others errors I have not taken into account
                default:
                    throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "NLST"));
            }
        }

        ByteArrayOutputStream responseToStringBuffer = new ByteArrayOutputStream();
        
        // The whole listing is buffered in memory before any name is returned. On receive,
        // transferData wraps the stream according to the current dataType.
        transferData(
                socketHolder.getInputStream2(), responseToStringBuffer, RECEIVE_DIRECTION);

        responseToStringBuffer.flush();
        responseToStringBuffer.close();
        socketHolder.close3();
        
        reply = readResponse();
        switch (reply.getReplyCode())
        {
            // OK Success, the requested file action has completed successfully
            case 226:
       
            // requested action successful answer code
            case 250: 
                Vector result = new Vector(20);
            
                ByteArrayInputStream responseToStringReader = 
                        new ByteArrayInputStream(responseToStringBuffer.toByteArray());
            
                // BufferedReader splits on LF, CR or CRLF, so each line ending gives one entry per
                // name in the default charset. An empty listing gives an empty array, not null.
                BufferedReader responseReader = new BufferedReader(
                      new InputStreamReader(responseToStringReader));
            
                String responseLine;
            
                while ((responseLine = responseReader.readLine()) != null) {
                    result.add(responseLine);
                }
            
                responseReader.close();
            
                String responseArray[] = new String[result.size()];
                result.toArray(responseArray);
            
                return responseArray;
                
            // service not available error answered code
            case 421:    
                
            // can't open data connection error answered code
            case 425:
                
            // downloading error answered code
            case 426:
                    
            // File unavailable answered code
            case 550:
                    
            // temporary error, Server disk flooded ?
            case 450:
                    
            // temporary error -- local problem in processing ?
            case 451:
                    
            // command not recognized error answered code
            case 500:
                
            // incorrect parameter(s) error answered code    
            case 501:
                
            // command not implemented answered code
            case 502:
                
            // user not logged error answered code
            case 530:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());
            
            // Others errors I have not taken into account
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "NLST"));
        }
    }
    
    
    public String[] listNamesPassive(String path) throws IOException, FtpReplyException
    {
        System.err.println("THE METHOD FTPClient.getFileNamesInPassiveMode(String) HAS BEEN KEPT FOR BACKCOMPATIBILITY ONLY, AND WILL NOT BE CONTINUED IN THE FUTURE : USE FTPClient.getFileNames(String, boolean) INSTEAD");
        return this.listNames(path, true);
    }
  

    /**
     * Sends a LIST command for the current directory.
     * The expected answer code for this command is 150.
     */
    public FtpFileInfo[] listFiles() throws IOException, FtpReplyException
    {
        return this.listFiles("");
    }
    

    public FtpFileInfo[] listFiles(String path) throws IOException, FtpReplyException
    {
        // No data connection is set up before LIST here. Only 150 ends the loop, and 125 is among
        // the codes that throw.
        this.sendCommand(new StringBuffer("LIST ").append(path).toString());

        
        boolean done = false;
        FtpReply reply = null;
        
        while (!done) 
        {
            reply = readResponse();
            switch (reply.getReplyCode())
            {
                // Connection already opened answered code
                case 125:
                    
                // service not available error answered code
                case 421:    
                
                // can't open data connection error answered code
                case 425:
                
                // downloading error answered code
                case 426:
                    
                // temporary error, Server disk flooded ?
                case 450:
                    
                // temporary error -- local problem in processing ?
                case 451:
                    
                // command not recognized error answered code    
                case 500:
                
                // incorrect parameter(s) error answered code    
                case 501:
                    
                // command not implemented answered code
                case 502:
                    
                // user not logged error answered code
                case 530:
                    throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());
                    
                // File status ok, about to open data connection
                case 150:    
                    done = true;
                    break;
                    
                case 226:
                case 250:
                    break;
                    
                // Others errors I have not taken into account
                default:
                    throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "LIST"));
            }
        }
        
        // the listing is not read, no file infos are built
        return null;
    }

    
    /**
     * Return a String describing the Operation System
     */
    public String getSystemType() throws IOException, FtpReplyException
    {
        this.sendCommand("SYST");
        
        FtpReply reply = readResponse();
        switch (reply.getReplyCode()) 
        {
            // Command not recognized answer code
            case 500:
            // Wrong (illegal) arguments answer code
            case 501:
            // Command not implemented answer code
            case 502:
            // service not available error answered code
            case 421:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());

            // System type answer code
            case 215:
                // The text of the 215 reply is returned whole. No system name is picked out of it.
                return reply.getReplyText();
            
            // others I have not taken into account
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "SYST"));
        }
    }
    
    

    /////////////////// }LISTING GETTERS /////////////////////    
    /**
     * get the computer status
     *  or the file status if path is a filename
     */
    public String[] getStatus() throws IOException, FtpReplyException
    {
        return this.getStatus("");
    }


    public String[] getStatus(String path) throws IOException, FtpReplyException
    {
        // A null or empty path sends a bare STAT, which asks for the server's status rather than a
        // file's.
        if (path == null || path.length() == 0) 
        {
            this.sendCommand("STAT");
        } 
        else 
        {
            this.sendCommand(new StringBuffer("STAT ").append(path).toString());
        }

        FtpReply reply = readResponse();
        switch (reply.getReplyCode()) 
        {
            // service not available error answered code
            case 421:    
                
            // requested file action not taken
            case 450:
                
            // command not recognized error answered code    
            case 500:
                
            // incorrect parameter(s) error answered code    
            case 501:
                
            // command not implemented answered code
            case 502:
                
            // user not logged error answered code
            case 530:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());

            // Reply is a File Status answr code
            case 213:
            // Reply is a Directory Status answr code
            case 212:
            //  RFC959 -- System status, or System help reply answr code
            case 211:
                // All reply lines are returned, so multiline status text comes back one line per
                // element.
                return reply.getLines();

            // Others errors I have not taken into account
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "STAT"));
        }

    }

    
    //////////////// FILE TRANSFERING COMMANDS  /////////////////////
    /**
     * Send file on remote computer
     */
    public void putFile(InputStream input, String remoteFileName) throws IOException, FtpReplyException
    {
        this.putFile(input, remoteFileName, this.getPassiveMode());
    }


    public void putFile(InputStream input, String remoteFileName, boolean passiveMode) throws IOException, FtpReplyException
    {
        // Same order as listNames: the data connection is ready and its port exchange finished
        // before STOR goes out.
        SocketHolder socketHolder = this.openDataConnection(passiveMode);
        
        sendCommand(new StringBuffer("STOR ").append(remoteFileName).toString());
        boolean done = false;
        FtpReply reply = null;
        
        // 110 markers are skipped. Either 125 or 150 ends the loop and the upload starts.
        while (!done) 
        {
            reply = readResponse();
            switch (reply.getReplyCode())
            {
                // service not available error answered code
                case 421:    
                
                // can't open data connection error answered code
                case 425:
                
                // connection closed, transfere aborted answer code
                case 426:
                    
                // temporary error, File busy answer code
                case 450:
                    
                // temporary error -- local problem in processing ?
                case 451:
                
                // temporary error -- insufficient storage space
                case 452:
                
                // user not logged error answered code
                case 530:
                    
                // need account for storing files answer code
                case 532:
                    
                // Abord, page type unknown
                case 551:
                    
                // Abord, storage exceeded
                case 552:
                
                // Abord, file name not allowed
                case 553:
                
                // command not recognized error answered code    
                case 500:
                
                // incorrect parameter(s) error answered code    
                case 501:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());
                
                // connection opened answer code, -- sending data can begin
                case 125:
                
                // file status ok, about to open data conn answer code, -- sending data can begin
                case 150:
                    done = true;
                    break;
            
                // Marker reply answer code
                case 110:
                  break;
            
                // Others errors I have not taken into account
                default:
                    throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "STOR"));
            }
        }

        // These locals hide the dataInput and dataOutput fields, and this method leaves the fields
        // untouched.
        InputStream dataInput = input;

        OutputStream dataOutput = socketHolder.getOutputStream2();

        // Sent bytes pass through unchanged for every data type. Only the receive direction wraps
        // the stream.
        this.transferData(dataInput, dataOutput, SEND_DIRECTION);

        // The caller's input stream is closed here once the copy finishes. Closing the data output
        // marks end of file in stream mode, so it has to happen before the final reply can arrive.
        dataInput.close();
        dataOutput.flush();
        dataOutput.close();
        socketHolder.close3();
        
        // 226 or 250 confirms the file was stored. Any other reply throws even though all the data
        // has already gone out.
        reply = readResponse();
        switch (reply.getReplyCode())
        {
            // connection already opened answer code
            case 125:
                
            // service not available error answered code
            case 421:    
                
            // can't open data connection error answered code
            case 425:
                
            // connection closed, transfere aborted answer code
            case 426:
                    
            // temporary error, File busy answer code
            case 450:
                    
            // temporary error -- local problem in processing ?
            case 451:
                
            // temporary error -- insufficient storage space
            case 452:
                
            // user not logged error answered code
            case 530:
                    
            // need account for storing files answer code
            case 532:
                    
            // Abord, page type unknown
            case 551:
                    
            // Abord, storage exceeded
            case 552:
                
            // Abord, file name not allowed
            case 553:
                
            // command not recognized error answered code    
            case 500:
                
            // incorrect parameter(s) error answered code    
            case 501:    
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());

            // File action okay, completed answer code
            case 250:
                
            // Closing data connection, sending file completed answer code
            case 226:
                    break;
            
            // Others errors I have not taken into account 
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "STOR"));
        }
    }    
    
    
    public void storeFile(InputStream input, String remoteFileName) throws IOException, FtpReplyException
    {
        putFile(input, remoteFileName);
    }

    public void putFileLegacy(InputStream input, String remoteFileName) throws IOException, FtpReplyException
    {
        System.err.println("THE METHOD FTPClient.putFileInPassiveMode(InputStream, String) HAS BEEN KEPT FOR BACKCOMPATIBILITY ONLY, AND WILL NOT BE CONTINUED IN THE FUTURE : USE FTPClient.putFile(InputStream, String, boolean) INSTEAD");
        this.putFile(input, remoteFileName, true);
    }    
    
    
    public String storeUnique(InputStream input) throws IOException, FtpReplyException
    {
        return this.storeUnique(input, this.getPassiveMode());
    }
    
    
    public String storeUnique(InputStream input, boolean passiveMode) throws IOException, FtpReplyException 
    {
        SocketHolder socketHolder = this.openDataConnection(passiveMode);

        this.sendCommand("STOU");
        boolean done = false;
        FtpReply reply = null;
        
        // Replies are read until 125 or 150, and 110 keeps the loop going. The data is
        // copied after the loop ends, and the completion reply is read after that.
        while (!done) 
        {
            reply = readResponse();
            switch (reply.getReplyCode())
            {
                    
                // service not available error answered code
                case 421:    
                
                // can't open data connection error answered code
                case 425:
                
                // connection closed, transfere aborted answer code
                case 426:
                    
                // temporary error, File busy answer code
                case 450:
                    
                // temporary error -- local problem in processing ?
                case 451:
                
                // temporary error -- insufficient storage space
                case 452:
                
                // user not logged error answered code
                case 530:
                    
                // need account for storing files answer code
                case 532:
                    
                // Abord, page type unknown
                case 551:
                    
                // Abord, storage exceeded
                case 552:
                
                // Abord, file name not allowed
                case 553:
                
                // command not recognized error answered code    
                case 500:
                
                // incorrect parameter(s) error answered code    
                case 501:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());
                
                // Closing data connection answer code
                case 226:
                    
                // OK Success, the requested file action has completed successfully
                case 250:    
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "STOU"));

                // connection already opened answer code
                case 125:

                // file status ok, about to open data conn answer code
                case 150:
                done = true;
                break;
                
                // Marker reply answer code
                case 110:
                    
                    break;
            
            // Others errors I have not taken into account    
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "STOU"));
            }
        }
        // The reply text is only printed to standard output. The method returns null in every case
        // that does not throw.
        System.out.println(" *** PARSE UNIQUE NAME FROM : ["+reply.getReplyText()+"] ***");

        OutputStream dataOutput = socketHolder.getOutputStream2();
        this.transferData(input, dataOutput, SEND_DIRECTION);

        input.close();
        dataOutput.flush();
        dataOutput.close();
        socketHolder.close3();
        
        reply = readResponse();
        if (reply.getReplyCode() != 226 && reply.getReplyCode() != 250)
            throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());

        // the unique name is not parsed from the reply
        return null;
    }

    
    /**
     * Appends data to a remote file.
     */
    public void appendFile(InputStream input, String remoteFileName) throws IOException, FtpReplyException 
    {
        this.appendFile(input, remoteFileName, this.getPassiveMode());
    }
    
    
    public void appendFile(InputStream input, String remoteFileName, boolean passive) throws IOException, FtpReplyException
    {
        SocketHolder socketHolder = this.openDataConnection(passive);

        // Same sequence as putFile, but with APPE. Here a 550 on the first reply also throws.
        sendCommand(new StringBuffer("APPE ").append(remoteFileName).toString());
        boolean done = false;
        FtpReply reply = null;
        
        while (!done) 
        {
            reply = readResponse();
            switch (reply.getReplyCode())
            {
                    
                // service not available error answered code
                case 421:    
                
                // can't open data connection error answered code
                case 425:
                
                // connection closed, transfere aborted answer code
                case 426:
                    
                // temporary error, File busy answer code
                case 450:
                    
                // temporary error -- local problem in processing ?
                case 451:
                    
                // temporary error -- insufficient storage space
                case 452:
                
                // user not logged error answered code
                case 530:
                    
                // need account for storing files answer code
                case 532:
                    
                // File unavailable answered code
                case 550:
                    
                // Abord, page type unknown
                case 551:
                    
                // Abord, storage exceeded
                case 552:
                
                // Abord, file name not allowed
                case 553:
                
                // command not recognized error answered code    
                case 500:
                
                // incorrect parameter(s) error answered code    
                case 501:
                    
                // command not implemented answered code
                case 502:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());

                // connection already opened answer code, -- sending data can begin
                case 125:
                
                // file status ok, about to open data conn answer code, -- sending data can begin
                case 150:
                    done = true;
                    break;
                    
                // Marker reply answer code
                case 110:
                    break;
            
                    // Others errors I have not taken into account    
                default:
                    throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "APPE"));
            }
        }

        // Closing the data output ends the appended data in stream mode. The caller's input stream
        // is closed here as well.
        OutputStream dataOutput = socketHolder.getOutputStream2();
        this.transferData(input, dataOutput, SEND_DIRECTION);

        input.close();
        dataOutput.flush();
        dataOutput.close();
        socketHolder.close3();
        
        reply = readResponse();
        switch (reply.getReplyCode())
        {
            // connection already opened answer code
            case 125:
                
            // service not available error answered code
            case 421:    
                
            // can't open data connection error answered code
            case 425:
                
            // connection closed, transfere aborted answer code
            case 426:
                    
            // temporary error, File busy answer code
            case 450:
                    
            // temporary error -- local problem in processing ?
            case 451:
                
            // temporary error -- insufficient storage space
            case 452:
                
            // user not logged error answered code
            case 530:
                
            // need account for storing files answer code
            case 532:
                    
            // Abord, page type unknown
            case 551:
                    
            // Abord, storage exceeded
            case 552:
                    
            // Abord, file name not allowed
            case 553:
                
            // command not recognized error answered code    
            case 500:
                
            // incorrect parameter(s) error answered code    
            case 501:    
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());

            
            // File action okay, completed answer code
            case 250:
                
            // Closing data connection, sending file completed answer code 
            case 226:
                    break;
            
            // Others errors I have not taken into account 
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "APPE"));
        }
    }


    private void copyReceived(InputStream input, OutputStream output) throws IOException
    {
        byte bytesArray[] = new byte[BUFFER_SIZE];
        int bytesRead = 0;
        // Locks are taken on the input and then the output, each held for the whole copy. Another
        // thread that locks the same two streams in the opposite order can deadlock with this one.
        synchronized (input)
        {
            synchronized (output)
            {
                // read blocks until at least one byte or end of stream, so each pass moves 1 to
                // 4096 bytes and -1 ends the loop. The listener hears of each chunk before it is
                // written.
                while ((bytesRead = input.read(bytesArray)) != -1) 
                {
                    this.notifyBytesReceived(bytesRead);
                    output.write(bytesArray, 0, bytesRead);
                }
            }
        }
    }


    private void copySent(InputStream input, OutputStream output) throws IOException
    {
        byte bytesArray[] = new byte[BUFFER_SIZE];
        int bytesRead = 0;
        synchronized (input) 
        {
            synchronized (output)
            {
                // Same loop as copyReceived, except each chunk is reported as sent.
                while ((bytesRead = input.read(bytesArray)) != -1) 
                {
                    this.notifyBytesSent(bytesRead);
                    output.write(bytesArray, 0, bytesRead);
                }
            }
        }
    }    
    
    
    /**
     * private utility method used to send data either to client
     * or server from the server or the client.
     */
    private void transferData(InputStream input, OutputStream output, int direction) throws IOException
    {
        if (this.verbose) 
            System.err.println("transferData:BEGIN...");
        
        // Only the receive direction is wrapped, with a stream chosen by the current dataType. An
        // unknown type leaves the stream unwrapped.
        switch (this.dataType)
        {
            // ASCII DATA TYPE
            case FtpConstants.ASCII_DATA_TYPE:
                switch(direction)
                {
                    case RECEIVE_DIRECTION:
                        input = new CrlfInputStream(input);
                        break;
                }
                break;
            
            // EBCDIC DATA TYPE
            case FtpConstants.EBCDIC_DATA_TYPE:
                switch(direction)
                {
                    case RECEIVE_DIRECTION:
                        input = new EbcdicLineInputStream(input);
                        break;
                }
                break;
            
            // LOCAL DATA TYPE
            case FtpConstants.LOCAL_DATA_TYPE:
                switch(direction)
                {
                    case RECEIVE_DIRECTION:
                        input = new PassThroughInputStream(input);
                        break;
                }
                break;
            
            // IMAGE DATA TYPE
            case FtpConstants.IMAGE_DATA_TYPE:
                switch(direction)
                {
                    case RECEIVE_DIRECTION:
                        input = new PassThroughInputStream(input);
                        break;
                }
                break;
            default:    break;
        }

        // A direction other than the two constants copies nothing. Neither stream is closed here.
        switch(direction)
        {
            case SEND_DIRECTION:
                copySent(input, output);
                break;
            case RECEIVE_DIRECTION:
                copyReceived(input, output);
                break;
            default:    break;
        }
        
        if (this.verbose) System.err.println("transferData:END.");
    }


    public void allocate(int numberOfBytes) throws IOException, FtpReplyException 
    {
        // 202 means the server needs no space reserved, and it is treated as success just like
        // 200.
        this.sendCommand(new StringBuffer("ALLO ").append(numberOfBytes).toString());

        FtpReply reply = readResponse();
        switch (reply.getReplyCode()) 
        {
            // service not available error answered code
            case 421:    
                
            // command not recognized error answered code    
            case 500:
                
            // incorrect parameter(s) error answered code    
            case 501:
                
            // command not implemented for that parameter answered code
            case 504:
                
            // user not logged error answered code
            case 530:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());

            // command okay answered code
            case 200:
                
            // command not needed answered code
            case 202:
                return;
            
            // Others errors I have not taken into account
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "ALLO"));
        }
    }


    public void allocate(int numberOfBytes, int recordSize) throws IOException, FtpReplyException
    {
        sendCommand(new StringBuffer("ALLO ").append(numberOfBytes).append(" ").append(recordSize).toString());

        FtpReply reply = readResponse();
        switch (reply.getReplyCode()) 
        {
            // service not available error answered code
            case 421:    
                
            // command not recognized error answered code    
            case 500:
                
            // incorrect parameter(s) error answered code    
            case 501:
                
            // command not implemented for that parameter answered code
            case 504:
                
            // user not logged error answered code
            case 530:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());

            // command okay answered code
            case 200:
                
            // command not needed answered code
            case 202:
                break;
            
            // Others errors I have not taken into account
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "ALLO"));
        }
    }
    
    
    /**
     * retrieve file from the current repository 
     */
    public void getFile(OutputStream output, String remoteFileName) throws IOException, FtpReplyException
    {
        this.getFile(output, remoteFileName, this.getPassiveMode());
    }

    
    public void getFile(OutputStream output, String remoteFileName, boolean passiveMode) throws IOException, FtpReplyException
    {
        SocketHolder socketHolder = this.openDataConnection(passiveMode);

        sendCommand(new StringBuffer("RETR ").append(remoteFileName).toString());
        boolean done = false;
        FtpReply reply = null;
        // The download runs inside the loop on 125 or 150, and the loop then keeps reading until
        // 226 or 250. A 226 or 250 with no preliminary reply returns without reading any data.
        while (!done) 
        {
            reply = readResponse();
            switch (reply.getReplyCode())
            {
                // service not available error answered code
                case 421:    
                
                // temporary error, File busy answer code
                case 450:
                    
                // temporary error -- local problem in processing ?
                case 451:
                    
                // command not recognized error answered code    
                case 500:
                
                // incorrect parameter(s) error answered code    
                case 501:
                           
                // user not logged error answered code
                case 530:
                
                // force termination of the connection, can't open data connection
                case 425:
                
                // connection closed, transfere aborted answer code
                case 426:    
                    
                // File unavailable answered code
                case 550:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());
                
                // Closing data connection answered code
                case 226:
                    
                // Requested action okay answered code
                case 250:
                    done = true;
                    break;
                    
                // Connection already opened answered code -- download can begin
                case 125:
                    
                // File status ok, open data connection answered code -- download can begin    
                case 150:        
                    InputStream dataInput = socketHolder.getInputStream2();
                    // The caller's output stream is left open; only the data socket is closed.
                    transferData(dataInput, output, RECEIVE_DIRECTION);
                    socketHolder.close3();
        
                    break;
                    
                // Marker reply answer code
                case 110:
                    break;
            
            // Others errors I have not taken into account        
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "RETR"));
            }
        }

        SocketHolder leftOverSocketHolder = null;

        if (this.verbose && leftOverSocketHolder != null)
        {
                System.err.println("dataSocket != NULL");
                System.err.println(leftOverSocketHolder.toString());
        }
    }
    
    
    public void getFileLegacy(OutputStream output, String remoteFileName) throws IOException, FtpReplyException
    {
        System.err.println("THE METHOD FTPClient.getFileInPassiveMode(OutputStream, String) HAS BEEN KEPT FOR BACKCOMPATIBILITY ONLY, AND WILL NOT BE CONTINUED IN THE FUTURE : USE FTPClient.getFile(OutputStream, String, boolean) INSTEAD");
        this.getFile(output, remoteFileName, true);
    }
    

    /**
     * getFileFromOffset Gets restart point and retrieve file from
     * the given restart point.
     */
    public void getFileFromOffset(OutputStream output, String remoteFileName, int offset) throws IOException, FtpReplyException
    {
        SocketHolder socketHolder = this.openDataConnection(this.passiveMode);

        sendCommand(new StringBuffer("REST ").append(offset).toString());
        FtpReply restReply = readResponse();
        if (restReply.getReplyCode() != 350)
            throw new FtpReplyException(this, restReply.getReplyCode(), restReply.getReplyText());
        sendCommand(new StringBuffer("RETR ").append(remoteFileName).toString());

        boolean done = false;
        FtpReply reply = null;
        // Reply 110 is passed over. The data is read after a 125 or 150 ends the loop, and the
        // completion reply is read after that.
        while (!done) 
        {
            reply = readResponse();
            switch (reply.getReplyCode())
            {
                    
                // service not available error answered code
                case 421:    
                
                // can't open data connection error answered code
                case 425:
                
                // downloading error answered code
                case 426:
                    
                // temporary error, File busy answer code
                case 450:
                    
                // temporary error -- local problem in processing ?
                case 451:
                    
                // command not recognized error answered code    
                case 500:
                
                // incorrect parameter(s) error answered code    
                case 501:
                    
                // command not implemented answered code
                case 502:
                    
                // user not logged error answered code
                case 530:
                    
                // File unavailable answered code
                case 550:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());
                
                // Marker reply answer code
                case 110:
                    
                    break;

                // connection already opened answer code
                case 125:

                // file status ok, about to open data conn answer code, -- downloading can begin
                case 150:
                    done = true;
                    break;
                    
                // Closing data connection answer code
                case 226:
                    
                // File action okay completed answer code
                case 250: 
                    throw new FtpReplyException(this, reply.getReplyCode(),
                      invalidAnswerMessage(reply.getReplyCode(), "RETR"));
            
                    // Others errors I have not taken into account
                default:
                    throw new FtpReplyException(this, reply.getReplyCode(),
                      invalidAnswerMessage(reply.getReplyCode(), "REST"));
            }
        }

        InputStream dataInput = socketHolder.getInputStream2();

        this.transferData(dataInput, output, RECEIVE_DIRECTION);
        socketHolder.close3();

        reply = readResponse();
        if (reply.getReplyCode() != 226 && reply.getReplyCode() != 250)
            throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());
    }

    
    public void rename(String oldName, String newName) throws IOException, FtpReplyException 
    {
        // RNFR must answer 350 before RNTO is sent. If RNFR throws, RNTO is never sent.
        this.sendRenameFrom(oldName);
        this.sendRenameTo(newName);
    }
    
    
    private void sendRenameFrom(String oldName) throws IOException, FtpReplyException 
    {
        this.sendCommand(new StringBuffer("RNFR ").append(oldName).toString());

        FtpReply reply = readResponse();
        switch (reply.getReplyCode()) 
        {
            // service not available error answered code
            case 421:    
                
            // temporary error, File busy answer code
            case 450:
                    
            // command not recognized error answered code    
            case 500:
                
            // incorrect parameter(s) error answered code    
            case 501:
                
            // command not implemented answered code
            case 502:
                    
            // user not logged error answered code
            case 530:
                
            // File unavailable answered code
            case 550:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());

            // Requested action pending further information answer code
            case 350:
                break;
            
                // Others errors I have not taken into account
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "RNFR"));
        }
    }
    
    
    private void sendRenameTo(String newName) throws IOException, FtpReplyException 
    {
        this.sendCommand(new StringBuffer("RNTO ").append(newName).toString());

        FtpReply reply = readResponse();
        switch (reply.getReplyCode())
        {
            // service not available error answered code
            case 421:    
                
            // bad sequence of commands answered code
            case 503:
                
            // command not recognized error answered code    
            case 500:
                
            // incorrect parameter(s) error answered code    
            case 501:
                
            // command not implemented answered code
            case 502:
                    
            // user not logged error answered code
            case 530:
                
            // need account for storing files answer code
            case 532:
                
            // Abord, file name not allowed
            case 553:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());

                // Requested file action ok answer code
            case 250:
                break;    
            
            // Others errors I have not taken into account
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "RNTO"));
        }
    }

   
    public void deleteFile(String remoteFileName) throws IOException, FtpReplyException 
    {
        sendCommand(new StringBuffer("DELE ").append(remoteFileName).toString());
        FtpReply reply = readResponse();
        // 550 returns normally, just like 250, so deleting a missing or unavailable file raises no
        // exception.
        switch (reply.getReplyCode())
        {
            // service not available error answered code
            case 421:    
                
            // temporary error, File busy answer code
            case 450:
                
            // command not recognized error answered code    
            case 500:
                
            // incorrect parameter(s) error answered code    
            case 501:
                
            // command not implemented answered code
            case 502:
                    
            // user not logged error answered code
            case 530:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());
                
                // Requested file action ok answer code
            case 250:

                // File unavailable answered code
            case 550:
                break;    
            
            // Others errors I have not taken into account
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "DELE"));
        }
    }    
    
    
    public void abort() throws IOException, FtpReplyException 
    {
        this.sendCommand("ABOR");
        FtpReply reply = readResponse();
        // 225 (no transfer in progress) and 226 both count as success, so ABOR returns normally
        // even when nothing is running.
        switch (reply.getReplyCode()) 
        {
            // service not available error answered code
            case 421:
                
            // command not recognized error answered code    
            case 500:
                
            // incorrect parameter(s) error answered code    
            case 501:
                
            // command not implemented answered code
            case 502:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());
                    
            // No Transfere to abord answer code
            case 225:
                
            // Abord successful closing data connection answer code
            case 226:
                break;    
            
            // Others errors I have not taken into account
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "ABOR"));
        }
    }



    /** 
     *  Open a default data connection whether it be 
     * a "PORT" or a "PASV" data connection.
     */
    private SocketHolder openDefaultDataConnection() throws IOException, FtpReplyException
    {
        return this.openDataConnection(this.getPassiveMode());
    }    



    /**
     * Open data connection accordingly to the mode used
     * (either passive or regular).
     * The data connection return by the method is the
     * connection of the host to the dataSocket.
     */
    private SocketHolder openDataConnection(boolean passive) throws IOException, FtpReplyException
    {
        // In either mode the PORT or PASV exchange is finished here, before the caller sends its
        // transfer command. That way the next reply read belongs to that command and not to the
        // port setup.
        if (passive) 
        {
            String[] responseStringArray = enterPassiveMode();
            
            // The first element is used as the host and the second as the port in decimal. A
            // second element that does not parse throws NumberFormatException before any socket is
            // opened.
            Socket socket = new Socket(
                    responseStringArray[0],Integer.parseInt(responseStringArray[1]));
            socket.setReuseAddress(true);
            return new SocketHolder(socket);
        }
        
        // Port 0 lets the system pick a free local port. The listening socket exists before PORT
        // is sent, so the server can connect back as soon as the transfer command reaches it.
        ServerSocket server = new ServerSocket(0);
        // The address announced is the local end of the control connection, so the server connects
        // back to the interface it already reaches. Only the first four bytes are used, which fits
        // an IPv4 address.
        byte addressParts[] = localAddress.getAddress();
        // The port is narrowed to short only so it can be split into two bytes. Ports above 32767
        // become negative, but the two bytes still come out right. Example: 50000 is 0xC350 and is
        // stored as -15536. It splits into 0xC3 and 0x50, which are sent as 195 and 80, and
        // 195*256+80 gives 50000 back.
        byte portParts[]    = shortToBytes((short) server.getLocalPort());

        this.sendPort(addressParts[0], addressParts[1], addressParts[2],
                        addressParts[3],portParts[0], portParts[1]);
        return new SocketHolder(server);
    }
    
    
    /* Directory handling commands */
    
    
    public void makeDirectory(String path) throws IOException, FtpReplyException 
    {
        this.sendCommand(new StringBuffer("MKD ").append(path).toString());
        FtpReply reply = readResponse();
        // Only 257 returns normally. The path named in the reply is not returned.
        switch (reply.getReplyCode())
        {
            // service not available error answered code
            case 421:
                
            // user non-logged error answered code
            case 530:
                
            // requested action not taken answer code
            case 550:
                
            // command not recognized error answered code    
            case 500:
                
            // incorrect parameter(s) error answered code    
            case 501:
                
            // command not implemented answered code
            case 502:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());                
    
                // path name created answered code/
            case 257:    
                break;
            
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "MKD"));
        }
    }
    
    
    public void removeDirectory(String path) throws IOException, FtpReplyException 
    {
        this.sendCommand(new StringBuffer("RMD ").append(path).toString());
        FtpReply reply = readResponse();
        switch (reply.getReplyCode())
        {
            // service not available error answered code
            case 421:
                
            // user non-logged error answered code
            case 530:
                
            // requested action not taken answer code
            case 550:
                
            // command not recognized error answered code    
            case 500:
                
            // incorrect parameter(s) error answered code    
            case 501:
            
            // command not implemented answered code
            case 502:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());                
             
            // Requested file action ok answer code
            case 250:    
                break;
            
            // Others errors I have not taken into account
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "RMD"));
        }
    }

    
    public void changeDirectory(String path) throws IOException, FtpReplyException 
    {
        this.sendCommand(new StringBuffer("CWD ").append(path).toString());
        FtpReply reply = readResponse();
        switch (reply.getReplyCode())
        {
            // service not available error answered code
            case 421:
                
            // user non-logged error answered code
            case 530:
                
            // requested action not taken answer code
            case 550:
                
            // command not recognized error answered code    
            case 500:
                
            // incorrect parameter(s) error answered code    
            case 501:
                
            // command not implemented answered code
            case 502:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());                
    
                // Requested file action ok answer code
            case 250:    
                break;
            
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "CWD"));
        }
    }
    
    
    public void changeToParentDirectory() throws IOException, FtpReplyException 
    {
        sendCommand("CDUP");
        FtpReply reply = readResponse();
        switch (reply.getReplyCode())
        {
            // service not available error answered code
            case 421:
                
            // user non-logged error answered code
            case 530:
                
            // requested action not taken answer code
            case 550:
                
            // command not recognized error answered code    
            case 500:
                
            // incorrect parameter(s) error answered code    
            case 501:
                
            // command not implemented answered code
            case 502:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());                
    
                // Requested file action ok answer code
            case 250:    
                break;
            
            // Others errors I have not taken into account
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "CDUP"));
        }
    }
    
    
    public String getWorkingDirectory() throws IOException, FtpReplyException 
    {
        this.sendCommand("PWD");
        FtpReply reply = readResponse();
        switch (reply.getReplyCode())
        {
            // service not available error answered code
            case 421:
                
            // requested action not taken answer code
            case 550:
                
            // command not recognized error answered code    
            case 500:
                
            // incorrect parameter(s) error answered code    
            case 501:
            
             // command not implemented answered code
            case 502:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());                
    
                // path name created answered code/
            case 257:    
                break;
            
            // Others errors I have not taken into account
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "PWD"));
        }
    
        // The path comes from the quoted part of the 257 reply, as parsed by FtpReply.
        return reply.getQuotedPath();
    }
    
    

    /**
     * returns a String representation of a file to its size
     */
    public String getFileSize(String path) throws IOException, FtpReplyException
    {
        // FTP command names are case-insensitive under RFC 959, so the lower-case verb reaches the
        // server like SIZE. The 213 reply text is returned as a string and is not parsed into a
        // number.
        this.sendCommand(new StringBuffer("size ").append(path).toString());
        FtpReply reply = readResponse();
        switch (reply.getReplyCode())
        {
            // service not available error answered code
            case 421:
                
            // requested action not taken answer code
            case 550:
                
            // command not recognized error answered code    
            case 500:
                
            // incorrect parameter(s) error answered code    
            case 501:
            
             // command not implemented answered code
            case 502:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());
            
            // file status
            case 213:
                break;
            
            // Others errors I have not taken into account
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "PWD"));
        }
        return reply.getReplyText();
    }
    
    
    /**
     * Sends a System dependant SITE command; always returns null.
     */
    public String sendSiteCommand(String command) throws IOException, FtpReplyException
    {
        this.sendCommand(new StringBuffer("SITE ").append(command).toString());
        FtpReply reply = this.readResponse();
        
        switch (reply.getReplyCode()) 
        {
            // Command not recognized answer code
            case 500:
            // Wrong (illegal) arguments answer code
            case 501:
            // Not logged in answer code
            case 530:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());

            // Command okay answer code
            case 200:
            // Command not implemented answer code
            case 202:    
                break;
            
            // others I have not taken into account
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "SITE"));
        }
        
        // Returns null on every path that does not throw. 202 counts as success here.
        return null;
    }    


    /**
     * Echo "NOOP"
     */
    public boolean noop() throws IOException, FtpReplyException 
    {
        this.sendCommand("NOOP");
        
        FtpReply reply = readResponse();
        switch (reply.getReplyCode()) 
        {
            // Service not reachable ... User error ?
            case 421:
            
            // Command not recognized answer code
            case 500:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());
                
                // Command okay answer code
            case 200:
                break;
            
                // others I have not taken into account
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "NOOP"));
        }
        // Never returns false; a failed NOOP throws instead.
        return true;
    }
    
    
    public void mountFileSystem(String structure) throws IOException, FtpReplyException 
    {
        this.sendCommand(new StringBuffer("SMNT ").append(structure).toString());
        FtpReply reply = readResponse();
        // Both 250 and 202 return normally. Every other code throws.
        switch (reply.getReplyCode()) 
        {
            case 421:
            case 530:
            case 550:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());
            case 500:
            case 501:
            case 502:
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());
            case 250:
                break;
            case 202:
                break;
            default:
                throw new FtpReplyException(this, reply.getReplyCode(),
                        invalidAnswerMessage(reply.getReplyCode(), "SMNT"));
        }
    }
    
    
    public byte[] shortToBytes(short value)
    {
        byte result[] = new byte[2];
        
        // The high byte comes first, as PORT expects. Example: 5001 (0x1389) gives {0x13, 0x89},
        // which are 19 and -119 as signed Java bytes.
        result[0] = (byte) (value >> 8);
        result[1] = (byte) (value & 0xFF);
    
        return result;
    
    }


    public byte[] intToBytes(int value) 
    {
        byte result[] = new byte[4];
    
        // The arithmetic shift copies the sign into the upper bits, but the byte cast keeps only
        // the low eight, so negative values still split correctly. Example: 0xC0A8010A gives 192,
        // 168, 1, 10 once each byte is read as unsigned.
        result[0] = (byte)(value >> 24);
        result[1] = (byte)((value & 0xFF0000) >> 16);
        result[2] = (byte)((value & 0xFF00) >> 8);
        result[3] = (byte)(value & 0xFF);
        return result;
    }
    
    
    public int bytesToInt(byte[] bytesArray)
    {
        int result = 0;
        int currentByte = 0;
        for(int i=0; i<bytesArray.length; i++)
        {
            // Bytes are read big-endian and each is made unsigned first. So {0x01, 0x00} gives 256
            // and {0xFF} gives 255 rather than -1. An empty array gives 0, and with more than four
            // bytes the leading ones are shifted out of the int.
            currentByte = bytesArray[i];
            if (currentByte < 0)
                currentByte += 256;
            result = (result << 8) + currentByte;
        }
        return result;
    }


    public short byteToUnsigned(byte aByte) 
    {
        // Maps the signed range -128..-1 onto 128..255. For example -119 becomes 137, while 0..127
        // are returned unchanged.
        if (aByte < 0)
            return (short) (aByte + 256);
        else
            return (short) aByte;
    }
    
    
    public String invalidAnswerMessage(int code, String command) 
    {
        // Example: code 331 with "QUIT" gives "331 is no valid answer code to 'QUIT' command."
        return new StringBuffer().append(code).append(
                " is no valid answer code to '").append(command).append("' command.").toString();
    }
    
    
    
    //////////////// KEPT FOR BACK_COMPATIBILITY ONLY ///////////////////////////////////
    
    public void closeLegacy()
    {
        System.err.println("THE METHOD FTPClient.closeServer() HAS BEEN KEPT FOR 'sun.net.ftp.FtpClient' BACKCOMPATIBILITY ONLY, AND WILL NOT BE CONTINUED IN THE FUTURE : USE FTPClient.close() INSTEAD");
        
        // The legacy methods catch every exception and only print a line. Callers get no sign of
        // failure except a null result where there is a return value.
        try   
        {   this.quit();    }
        catch (Exception e)
        {   System.err.println("Exception was caught in FTPClient.closeServer()");    }
    }
    
    
    public void openLegacy(String hostname)
    {
        System.err.println("THE METHOD FTPClient.openServer(String) HAS BEEN KEPT FOR 'sun.net.ftp.FtpClient' BACKCOMPATIBILITY ONLY, AND WILL NOT BE CONTINUED IN THE FUTURE : USE FTPClient.open(String) INSTEAD");
        
        try
        {   this.connect(hostname);    }
        catch (Exception e)
        {   System.err.println("Exception was caught in FTPClient.openServer(String)"); }
    }
    
    
    public void openLegacy(String hostname, int port)
    {
        System.err.println("THE METHOD FTPClient.openServer(String, int) HAS BEEN KEPT FOR 'sun.net.ftp.FtpClient' BACKCOMPATIBILITY ONLY, AND WILL NOT BE CONTINUED IN THE FUTURE : USE FTPClient.open(String, int) INSTEAD");
        
        try   
        {   this.connectToPort(hostname, port);    }
        catch (Exception e)
        {   System.err.println("Exception was caught in FTPClient.openServer(String, int)"); }
    }
    
    
    public TelnetInputStream getLegacy(String remoteFileName)
    {
        System.err.println("THE METHOD FTPClient.get(String) HAS BEEN KEPT FOR 'sun.net.ftp.FtpClient' BACKCOMPATIBILITY ONLY, AND WILL NOT BE CONTINUED IN THE FUTURE : USE FTPClient.getFile(String) INSTEAD");
        
        try 
        {
            // The whole file is read into memory before the stream is returned. null means the
            // download failed.
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            getFile(data, remoteFileName);
            return new TelnetInputStream(
                    new ByteArrayInputStream(data.toByteArray()), true);
        }
        catch (Exception e)
        {   System.err.println("Exception was caught in FTPClient.get (String)");
            return null;
        }
    }


    public TelnetOutputStream putLegacy(String remoteFileName)
    {
        System.err.println("THE METHOD FTPClient.put(String) HAS BEEN KEPT FOR 'sun.net.ftp.FtpClient' BACKCOMPATIBILITY ONLY, AND WILL NOT BE CONTINUED IN THE FUTURE : USE FTPClient.putFile(InputStream, String) INSTEAD");

        try
        {
            // Uses the default passive setting. Any failure gives null.
            SocketHolder socketHolder = this.openDefaultDataConnection();
            sendCommand(new StringBuffer("STOR ").append(remoteFileName).toString());
            FtpReply reply = readResponse();
            if (reply.getReplyCode() != 125 && reply.getReplyCode() != 150)
                throw new FtpReplyException(this, reply.getReplyCode(), reply.getReplyText());
            return new TelnetOutputStream(socketHolder.getOutputStream2(), true);
        } 
        catch (Exception e) 
        {
            System.err.println("Exception was caught in FTPClient.get (String)");
            return null;
        }
    }
    
    
    public void changeDirectoryLegacy(String path)
    {
        System.err.println("THE METHOD FTPClient.cd(String) HAS BEEN KEPT FOR 'sun.net.ftp.FtpClient' BACKCOMPATIBILITY ONLY, AND WILL NOT BE CONTINUED IN THE FUTURE : USE FTPClient.setWorkingDirectory(String)INSTEAD");
        try
        {
            changeDirectory(path);
        } 
        catch (Exception e)
        {
            System.err.println("Exception was caught in FTPClient.cd(String)");
        }
    }


    public void setBinaryLegacy()
    {
        System.err.println("THE METHOD FTPClient.binary() HAS BEEN KEPT FOR 'sun.net.ftp.FtpClient' BACKCOMPATIBILITY ONLY, AND WILL NOT BE CONTINUED IN THE FUTURE : USE FTPClient.setDataType(FTPConstants.IMAGE_DATA_TYPE) INSTEAD");
        try    
        {   this.setDataType(FtpConstants.IMAGE_DATA_TYPE);    }
        catch (Exception e)
        {   System.err.println("Exception was caught in FTPClient.binary ()");    }
    }


    public void setAsciiLegacy()
    {
        System.err.println("THE METHOD FTPClient.ascii () HAS BEEN KEPT FOR 'sun.net.ftp.FtpClient' BACKCOMPATIBILITY ONLY, AND WILL NOT BE CONTINUED IN THE FUTURE : USE FTPClient.setDataType(FTPConstants.ASCII_DATA_TYPE) INSTEAD");
        try
        {   this.setDataType(FtpConstants.ASCII_DATA_TYPE);    }
        catch (Exception e)
        {   System.err.println("Exception was caught in FTPClient.ascii()");    }
    }
}
