/*
 * Listens on UDP port 7980 for text datagrams and sends each one either to a command or into the
 * logging singleton. run first builds the identity reply ("hostAddress|identity") and opens the
 * socket, then loops: "discwave" is answered with that reply, "deathwave" or an empty datagram
 * from loopback stops the loop, "rotate<ext>" rotates the proxy and firewall logs once per
 * extension, "fw" lines go to the firewall log, the start and stop analyzer commands switch the
 * protocol analyzer log, "ProtocolAnalyzer" records are hex-dumped into it, and everything else
 * goes to the proxy log. The socket field is shared with terminate, which closes and nulls it, and
 * a null socket is what ends the loop.
 */
package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import wc.utils.array.array;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

////////////////////////////////////////////////////////////////////////////////
/**
 * Provides a way to listen for remote log messages / commands
 */
public final class RemoteLogReceiverThread extends Thread {

	/**
	 * RemoteLogReceiverThread logger default name
	 * <code>loggingProxyRemoteReceiverThread</code>
	 */
    private static final String RECEIVER_NAME = "loggingProxyRemoteReceiverThread";
    
    /**
     * Protocol Analyzer log prefix
     * <code>ProtocolAnalyzer</code>
     */
    private static final String PROTOCOL_ANALYZER_PREFIX = "ProtocolAnalyzer";

    /**
     * Protocol Analyzer start command
     * <code>startProtocolAnalyzerLog</code>
     */
    private static final String START_ANALYZER_COMMAND = "startProtocolAnalyzerLog";

    /**
     * Protocol Analyzer stop command
     * <code>stopProtocolAnalyzerLog</code>
     */
    private static final String STOP_ANALYZER_COMMAND = "stopProtocolAnalyzerLog";

    /**
     * firewall command
     * <code>fw</code>
     */
    private static final String FIREWALL_COMMAND = "fw";
    
    /**
     * discovery command
     * <code>discwave</code>
     */
    private static final String DISCOVERY_COMMAND = "discwave";

    /**
     * death command
     * <code>deathwave</code>
     */
    private static final String DEATH_COMMAND = "deathwave";

    /**
     * rotate command
     * <code>rotate</code>
     */
    private static final String ROTATE_COMMAND = "rotate";

    /**
     * receiving port
     * <code>7980</code>
     */
    public static final int PORT = 7980;

    /**
     * logging identity
     */
    private String identity;

    /**
     * udp socket
     */
    private DatagramSocket socket;

    /**
     * udp reply packet
     */
    private DatagramPacket replyPacket;

    /**
     * udp receiving packet
     */
    private DatagramPacket receivePacket;

    /**
     * last logfile rotation
     * <empty-string>
     */
    private String lastRotation = "";

    ////////////////////////////////////////////////////////////////////////////
    /**
     * constructor
     */
    public RemoteLogReceiverThread(String identity) {
    	// The identity is later sent, after the local host address, in every discovery reply.
    	this.identity = identity;
    }
    
    ////////////////////////////////////////////////////////////////////////////
	/**
	 * runs the RemoteLogReceiverThread
	 */
	public void run() {
		
		// reply stays empty if getLocalHost fails, so the error messages below show empty
		// parentheses in that case.
		String reply = "";
		
		// Any setup failure sets the socket to null, so the receive loop below never runs and the
		// thread goes straight to the stopped message.
		try {   
			
			// get the assigned thread name
			String assignedThread = StringUtil.getTokenIndex(Thread.currentThread().getName(), "-", 2);
			
			// rename thread
			Thread.currentThread().setName("logging:receiver-" + assignedThread);
			
            // get server identity reply address
			reply = InetAddress.getLocalHost().getHostAddress() + "|" + this.identity;
			
			// establish response to clients
			this.replyPacket = new DatagramPacket(reply.getBytes(), reply.length());
			// Replies always go to port 7982, the port that RemoteLogUtils.discoverServers binds
			// before broadcasting, whatever source port the request came from.
			this.replyPacket.setPort(7982);

			// open the udp listener
			this.socket = new DatagramSocket(RemoteLogReceiverThread.PORT);
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(
                		RemoteLogReceiverThread.RECEIVER_NAME, "run",
                		"The Proxy Logging Remote Receiver has been started on (" + 
                		RemoteLogReceiverThread.PORT + ")");
            }
            // The start is announced only after the socket on port 7980 was opened without error.
            loggingEvent.system("The Proxy Logging Remote Receiver has been started on port (" + RemoteLogReceiverThread.PORT + ")");
            
			// allocate storage
	        byte[] buffer = new byte[4096];
			// One 4096-byte packet is reused for every receive; a longer datagram is cut off at
			// the buffer size.
			this.receivePacket = new DatagramPacket(buffer, buffer.length);
		} 
		catch (UnknownHostException uhe) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(
                		RemoteLogReceiverThread.RECEIVER_NAME, "run",
                		"FATAL: Error Unable to Identify this Host(" + reply + ")");
            }
            loggingEvent.systemError("FATAL: " + RemoteLogReceiverThread.RECEIVER_NAME + "-Error Unable to Identify this Host(" + reply + ")");
			// A null socket here skips the receive loop entirely.
			this.socket = null;
		}
		catch (SocketException se) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(
                		RemoteLogReceiverThread.RECEIVER_NAME, "run", 
                		"FATAL: Unable to Create Socket connection(" + reply + ")");
            }
            loggingEvent.systemError("FATAL: " + RemoteLogReceiverThread.RECEIVER_NAME + "-Unable to Create Socket connection(" + reply + ")");
			this.socket = null;
		} 

		// run until told to stop
		try {
			// Matching works in order: the discovery and death commands must match the whole text
			// (ignoring case), while the others are case-sensitive prefixes.
			while (this.socket != null) {

				// wait on command of interest
				this.socket.receive(this.receivePacket);

				// honor no data command
				if (this.receivePacket.getLength() == 0) {
					// must come from the same host
					if (this.receivePacket.getAddress().isLoopbackAddress()) {
						// An empty datagram stops the receiver only when it comes from a loopback
						// address; from any other host it is ignored by the continue below.
						break;
					}
					continue;
				}

				// get the important part of the message
				String message = new String(this.receivePacket.getData(), 0, this.receivePacket.getLength());

				// respond to discovery command
				if (message.equalsIgnoreCase(RemoteLogReceiverThread.DISCOVERY_COMMAND)) {

	                if (logging.getInstance().pdebugReady()) {
	                    logging.getInstance().pdebug(
	                    		RemoteLogReceiverThread.RECEIVER_NAME, "run", 
	                    		"Received Discovery Packet from (" + this.receivePacket.getAddress() + ")");
	                }
	                
					// reply with identity packet
	                this.replyPacket.setAddress(this.receivePacket.getAddress());
	                if (logging.getInstance().pdebugReady()) {
	                    logging.getInstance().pdebug(
	                    		RemoteLogReceiverThread.RECEIVER_NAME, "run", 
	                    		"Sending Discovery Packet to (" + this.replyPacket.getAddress().getHostAddress() +
	                    		"/" + this.replyPacket.getPort() + ")");
	                }
	                if (logging.getInstance().pdebugReady()) {
	                    logging.getInstance().pdebug(RemoteLogReceiverThread.RECEIVER_NAME, "run", "Sending Discovery data (" + new String(this.replyPacket.getData()) + ")");
	                }
	                // The reply packet is reused, and only its address is changed to the
	                // requester's before each send.
	                this.socket.send(this.replyPacket);
				}

				// handle death wave
				else if (message.equalsIgnoreCase(RemoteLogReceiverThread.DEATH_COMMAND)) {
                    
                    // must come from the same host
                    if (this.receivePacket.getAddress().isLoopbackAddress()) {
                    	// terminate closes the socket and sets it to null before the loop is left,
                    	// so a death command from a non-loopback host is simply ignored.
                    	this.terminate();
                    	break;
                    }
				}

				// check for rotate command
				else if (message.startsWith(RemoteLogReceiverThread.ROTATE_COMMAND)) {
                    
                    // rotate all logfiles
                    String extension = message.substring(RemoteLogReceiverThread.ROTATE_COMMAND.length());
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(
                        		RemoteLogReceiverThread.RECEIVER_NAME, "run", 
                        		"remote:the appliance is asking to rotate the logs @(" + extension + ")");
                    }

                    // check for multiple rotations
                    if (this.lastRotation.equals(extension)) {
                        if (logging.getInstance().pdebugReady()) {
                            logging.getInstance().pdebug(RemoteLogReceiverThread.RECEIVER_NAME, "run", "DO NOT rotate logfiles. already rotated.");
                        }
                    }
                    
                    // need to process it
                    else {
                        // lastRotation is updated before rotating, so a second "rotateA" is
                        // skipped while a later "rotateB" rotates again; only the most recent
                        // extension is remembered.
                        this.lastRotation = extension;

                        // rotate for this extension
                        logging.getInstance().rotateProxyLogfile(extension);
                        // Both the proxy and the firewall logs are rotated to the same extension.
                        logging.getInstance().rotateFirewallLogfile(extension);
                    } // END-IF
                } // END-IF
    
                // check for firewall command
                else if (message.startsWith(RemoteLogReceiverThread.FIREWALL_COMMAND)) {
                    
                    // add firewall record to separate log file
                    logging.getInstance().addFirewallLog(new StringBuffer(message.substring(FIREWALL_COMMAND.length())).append("\n"));
                }

                // start the protocol analyzer logfile
                else if (message.startsWith(RemoteLogReceiverThread.START_ANALYZER_COMMAND)) {
                    
                    // check for start command
                    logging.getInstance().startProtocolAnalyzer(array.getInstance().cfgGet().getProtocolAnalyzerConfig());
                    // The analyzer is started with the protocol analyzer settings read from the
                    // array singleton's configuration.
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(
                        		RemoteLogReceiverThread.RECEIVER_NAME, "run", 
                        		"start Protocol Analyzer logfile");
                    }
                    loggingEvent.system("start Protocol Analyzer logfile");
                }

                // stop the protocol analyzer logfile
                else if (message.startsWith(RemoteLogReceiverThread.STOP_ANALYZER_COMMAND)) {
                    
                    // check for stop command
                    logging.getInstance().stopProtocolAnalyzer();
                    if (logging.getInstance().pminReady()) {
                        logging.getInstance().pmin(
                        		RemoteLogReceiverThread.RECEIVER_NAME, "run", 
                        		"stop Protocol Analyzer logfile");
                    }
                    loggingEvent.system("stop Protocol Analyzer logfile");
                }

                // check for proxy protocol analyzer record type
                else if (message.startsWith(RemoteLogReceiverThread.PROTOCOL_ANALYZER_PREFIX)) {
                    
                    // decide where to send the protocol information
                    byte[] bytes = new byte[this.receivePacket.getLength() - PROTOCOL_ANALYZER_PREFIX.length()];
                    // The prefix is ASCII, so its character count equals its byte count, and this
                    // skips exactly the prefix bytes.
                    System.arraycopy(this.receivePacket.getData(), PROTOCOL_ANALYZER_PREFIX.length(), bytes, 0, bytes.length);
                    
                    // find the EOT character
                    int index = -1;
                    for (int i = 0; i < bytes.length; i++) {
                        // Only the first byte that equals the first character of EOT_STRING splits
                        // the record; if none is found, nothing is logged.
                        if (bytes[i] == StringUtil.EOT_STRING.charAt(0)) {
                            index = i;
                            break;
                        }
                    }

                    // split out the header
                    if (index > -1) {
                        
                        // get the header string
                        String header = new String(bytes).substring(0, index);
                        
                        // get the data payload
                        byte[] data = new byte[bytes.length - index - 1];
                        // For example, with 10 bytes after the prefix and the separator at index
                        // 3, the header is bytes 0 to 2 and data gets the 6 bytes at indexes 4 to
                        // 9.
                        for (int i = 0, j = index+1; j < bytes.length; i++, j++ ) {
                            data[i] = bytes[j];
                        } // END-FOR

                        // build the buffer and hex dump all the bytes
                        StringBuffer buff = new StringBuffer();
                        buff.append(header);
                        buff.append("\n");
                        // One analyzer entry is made of the header line followed by the hex dump
                        // of the payload.
                        buff.append(PacketInfo.hexDump(data));
                        buff.append("\n");
                        logging.getInstance().addProtocolAnalyzerLog(buff.toString());
                    }
                } // END-IF
    
                // what ever it is just treat it as a proxy log message
                else { 
                    // Because the prefixes are tested first, a log line that happens to begin with
                    // "rotate" or "fw" is handled as a command and never reaches the proxy log.
                    logging.getInstance().addProxyLog(message);
                }
			}
		}					
		catch (UnknownHostException uhe) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(
                		RemoteLogReceiverThread.RECEIVER_NAME, "run",
                		"FATAL: Error Unable to Identify this Host");
            }
            loggingEvent.systemError("FATAL: " + RemoteLogReceiverThread.RECEIVER_NAME + "-Error Unable to Identify this Host");
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(
                		RemoteLogReceiverThread.RECEIVER_NAME, "run", uhe);
            }
		}
		catch (SocketException se) {
		    // When terminate has already closed and nulled the socket, the exception from the
		    // blocked receive is treated as a normal stop and no stack trace is logged.
		    if (this.socket != null) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perrStackTrace(
                    		RemoteLogReceiverThread.RECEIVER_NAME, "run", se);
                }
		    }
		}
		catch (IOException ioe) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(
                		RemoteLogReceiverThread.RECEIVER_NAME, "run", 
                		"FATAL: Invalid IO");
            }
            loggingEvent.systemError("FATAL: " + RemoteLogReceiverThread.RECEIVER_NAME + "-Invalid IO");
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(
                		RemoteLogReceiverThread.RECEIVER_NAME, "run", ioe);
            }
		}

        if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin(
            		RemoteLogReceiverThread.RECEIVER_NAME, "run",
            		"The Proxy Logging Remote Receiver has been stopped.");
        }
        // The stopped message is written on every exit path, including a failed setup.
        loggingEvent.system("The Proxy Logging Remote Receiver has been stopped.");
	}

	////////////////////////////////////////////////////////////////////////////
    /**
     * terminates the udp listener socket
     */
    public void terminate() {
        // A second call finds the field null and does nothing.
        try {
            if (this.socket != null) {
            	this.socket.close();
            	this.socket = null;
            }
        } catch (Exception e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(
                		RemoteLogReceiverThread.RECEIVER_NAME, "terminate", 
                		e);
            }
        }    	
    }
    
} // @END-CLASS
