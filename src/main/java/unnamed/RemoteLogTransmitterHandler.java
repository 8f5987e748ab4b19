/*
 * A java.util.logging handler that sends each formatted record as one UDP datagram to
 * remoteAddress/remotePort from a socket bound in the constructor. publish reads a Long timestamp
 * from parameter slot 2; when a record falls on a later day than the last one, it first sends
 * "rotate<ext>" so the receiver rotates its logs, then sends the record itself. The handler counts
 * as open exactly while the socket field is non-null: a failed bind or close leaves it null, after
 * which isLoggable returns false and publish drops records. bindSocket is called only from the
 * constructor, so nothing in this class reopens a closed handler.
 */
package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

////////////////////////////////////////////////////////////////////////////////
public class RemoteLogTransmitterHandler extends StreamHandler {

	/**
	 * Remote TransmitterHandler logger default name
	 * <code>loggingProxyRemoteTransmitterHandler</code>
	 */
    private static final String HANDLER_NAME = "loggingProxyRemoteTransmitterHandler";
    
    /**
     * udp socket
     */
    public DatagramSocket socket;

    /**
     * local address to bind
     */
    public String localAddress = "0.0.0.0";

    /**
     * local port to bind
     */
    public int localPort = -1;

    /**
     * remote address to connect
     */
    public String remoteAddress = "0.0.0.0";

    /**
     * remote port to connect
     */
    public int remotePort = -1;

    /**
     * allow check for rotation
     * <initialized>-1</initialized>
     */
    private long currentLogDate = -1;

    /**
     * count allows for periodic logging
     */
    private int sentCount = 0;
    
    ////////////////////////////////////////////////////////////////////////////
    /**
     * constructor
     * 
     * @param localAddress
     * @param localPort
     * @param remoteAddress
     * @param remotePort
     * @throws IOException
     */
    public RemoteLogTransmitterHandler(String localAddress, int localPort, String remoteAddress, int remotePort) throws IOException {
        // StreamHandler is built with no output stream; all output goes through the overridden
        // publish.
        super();
        
        // save settings
        this.localAddress = localAddress;
        this.localPort = localPort;
        this.remoteAddress = remoteAddress;
        this.remotePort = remotePort;
        
        // bind the socket
        this.bindSocket();
        
    } // @END-constructor
    
    ////////////////////////////////////////////////////////////////////////////
    /**
     * bind the udp socket
     */
    private void bindSocket() {
        
        // Every exception is caught and only logged, so the constructor returns normally even when
        // no socket could be bound.
        try {
            
            // try to create socket only when needed
            if (this.socket == null) {
                
                // check for local address to bind to
                if (!this.localAddress.equals("0.0.0.0")) {
                    
                    // bind to local address and port
                    this.socket = new DatagramSocket(null);
                    // A specific local address is bound by creating an unbound socket first and
                    // then binding it to that address and port.
                    this.socket.bind(new InetSocketAddress(this.localAddress, this.localPort));
                    
                    SocketAddress address = this.socket.getLocalSocketAddress();
                    // A bound address whose text starts with "/0:", as a wildcard IPv6 address
                    // prints, counts as a failed bind, and the socket field is cleared.
                    if (address != null && !address.toString().startsWith("/0:")) {
                        if (logging.getInstance().pminReady()) {
                            logging.getInstance().pmin(
                            		RemoteLogTransmitterHandler.HANDLER_NAME, "init", 
                            		"udp socket bound to (" + this.localAddress + "/" + this.localPort + ")");
                        }
                        loggingEvent.system("Proxy Remote Transmitter-udp socket bound to (" + this.localAddress + "/" + this.localPort + ")");
                    }
                    else {
                        if (logging.getInstance().perrReady()) {
                            logging.getInstance().perr(
                            		RemoteLogTransmitterHandler.HANDLER_NAME, "init", 
                            		"ERROR:udp socket unable to bind (" + this.localAddress + "/" + this.localPort + ")");
                        }
                        loggingEvent.systemError("ERROR:Proxy Remote Transmitter-udp socket unable to bind (" + this.localAddress + "/" + this.localPort + ")");
                        this.socket = null;
                    } // END-IF
                } // END-IF
                
                // bind to the local port on all addresses
                else {
                    this.socket = new DatagramSocket(this.localPort);
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(
                        		RemoteLogTransmitterHandler.HANDLER_NAME, "init", 
                        		"udp socket bound to (" + this.localPort + ")");
                    }
                    loggingEvent.system("Proxy Remote Transmitter-udp socket bound to (" + this.localPort + ")");
                } // END-IF
                
                // announcement of port/address use
                if (this.socket != null) {
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(
                        		RemoteLogTransmitterHandler.HANDLER_NAME, "init", 
                        		"udp transmission will be at (" + this.remoteAddress + "/" + this.remotePort + ")");
                    }
                    // This announcement appears only when a socket was actually obtained.
                    loggingEvent.system("Proxy Remote Transmitter-udp transmission will be at (" + this.remoteAddress + "/" + this.remotePort + ")");
                } // END-IF
            } // END-IF
        } 
        catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(
                		RemoteLogTransmitterHandler.HANDLER_NAME, "init", 
                		e);
            }
        } // END-TRY        
    } // @END-method
    
    ////////////////////////////////////////////////////////////////////////////
    /**
     * determines if a log message can be published
     * @param logRecord (LogRecord)
     * @return boolean
     */
    public boolean isLoggable(LogRecord logRecord) {
        
        // set default 
    	boolean value = false;
    	
        // only log if active
        if (isOpen()) {
            // The decision ignores the record's level and any filter; only whether the socket
            // exists counts.
            value = true;
        }
        
        // return results
        return value;
    } // @END-isLoggable
    
    ////////////////////////////////////////////////////////////////////////////
    /**
     * publishes the log record 
     * @param logRecord (LogRecord)
     */
    public void publish(LogRecord logRecord) {

        // only publish when open
        if (isLoggable(logRecord)) {
            try {
                
                // handle rotations
                Long logDate = (Long) logRecord.getParameters()[2];

                // check for initially set
                if (this.currentLogDate == -1) {
                    // The first record only sets the reference date; no rotate command is sent for
                    // it.
                    this.currentLogDate = logDate; // one day boundary             
                }
                
                // check for rotation
                else {
                    // If the day difference is positive, the rotate command goes out before this
                    // record, so the receiver rotates first and then writes the record into the
                    // new file; the reference date moves to this record's date. A missing or
                    // non-Long slot 2 throws here, so the record is dropped before anything is
                    // sent.
                    if (DateUtil.daysBetween(this.currentLogDate, logDate) > 0) {
                        this.currentLogDate = logDate; // one day boundary             
                        this.sendRotateCommand(logging.getLogfileDate(logDate));
                    } // END-IF
                } // END-IF
                
                // get the message
                String message = getFormatter().format(logRecord);
                // The message is encoded with the platform default charset, and one record always
                // becomes one datagram.
                byte[] bytes = message.getBytes();
                DatagramPacket packet = new DatagramPacket(bytes, bytes.length); 
                packet.setPort(this.remotePort);
                // The remote address is resolved again for every record.
                packet.setAddress(new InetSocketAddress(this.remoteAddress, this.remotePort).getAddress());
                this.socket.send(packet);
                
                // periodic sent packet count
                if (++this.sentCount >= 100) {
                    if (logging.getInstance().pmedReady()) {
                        logging.getInstance().pmed(
                        		RemoteLogTransmitterHandler.HANDLER_NAME, "publish", 
                        		"sent (" + this.sentCount + ") log records to (" + this.remoteAddress + ")");
                    }
                    this.sentCount = 0;
                } // END-IF
            } 
            catch (Exception ex) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perrStackTrace(
                    		RemoteLogTransmitterHandler.HANDLER_NAME, "publish", 
                    		ex);
                }
            }        
        } // @END-IF
    } // @END-publish 
    
    ////////////////////////////////////////////////////////////////////////////
    /**
     * flush the log stream
     */
    public synchronized void flush() {

        // nothing to flush
    }
            
    ////////////////////////////////////////////////////////////////////////////
    /**
     * close and release resources
     * @throws SecurityException
     */
    public void close() throws SecurityException {
        
        // is the socket bound
        if (this.isOpen()) {
            try {
                
                // close the socket
                this.socket.close();
            
                // check rebinding
                if (!this.localAddress.equals("0.0.0.0")) {
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(
                        		RemoteLogTransmitterHandler.HANDLER_NAME, "close", 
                        		"udp socket closed (" + this.localAddress + "/" + this.localPort + ")");
                    }
                }
                else {
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(
                        		RemoteLogTransmitterHandler.HANDLER_NAME, "close", 
                        		"udp socket closed (" + this.localPort + ")");
                    }
                } // @END-IF
            } 
            catch (Exception ex) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perrStackTrace(
                    		RemoteLogTransmitterHandler.HANDLER_NAME, "close",
                    		ex);
                }
            } // @END-TRY
            // The field is cleared even if close threw, so isOpen reports closed afterwards.
            this.socket = null;
        } // @END-IF
    } // @END-close
    
    ////////////////////////////////////////////////////////////////////////////
    /**
     * sends the rotate command to the remote host
     * @param extension (String)
     */
    public void sendRotateCommand(String extension) {
        try {
            
            // build the rotate command string
            StringBuffer message = new StringBuffer("rotate").append(extension);
            
            // The text "rotate" followed by the extension matches the receiver's rotate prefix,
            // which strips "rotate" and uses the rest as the extension.
            DatagramPacket packet = new DatagramPacket(message.toString().getBytes(), message.toString().length()); 
            packet.setPort(this.remotePort);
            packet.setAddress(new InetSocketAddress(this.remoteAddress, this.remotePort).getAddress());
            // If the socket is null, the send throws and the exception is only logged.
            this.socket.send(packet);
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(
                		RemoteLogTransmitterHandler.HANDLER_NAME, "sendRotateCommand", 
                		"sent the rotate command to the remote receiver (" + extension + ")");
            }
        } 
        catch (Exception ex) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(
                		RemoteLogTransmitterHandler.HANDLER_NAME, "sendRotateCommand",
                		ex);
            }
        }          
    } // @END-sendRotateCommand
    
    ////////////////////////////////////////////////////////////////////////////
    /**
     * sends one datagram to the remote host
     * @param message (String)
     */
    public void send(String message) {
        // The string is encoded with the platform default charset before it is sent.
        send(message.getBytes());
    }

    public void send(byte[] message) {
        try {
            DatagramPacket packet = new DatagramPacket(message, message.length);
            packet.setPort(this.remotePort);
            packet.setAddress(new InetSocketAddress(this.remoteAddress, this.remotePort).getAddress());
            // Like publish, this resolves the remote address on each call and only logs failures,
            // including those from a closed (null) socket.
            this.socket.send(packet);
        }
        catch (Exception ex) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(
                		RemoteLogTransmitterHandler.HANDLER_NAME, "send",
                		ex);
            }
        }
    } // @END-send

    ////////////////////////////////////////////////////////////////////////////
    /**
     * is the transmitter socket open
     * @return boolean
     */
    public boolean isOpen() {
        // Open means only that the socket field is non-null.
        return (this.socket == null ? false : true);
    }
    
} // @END-CLASS
