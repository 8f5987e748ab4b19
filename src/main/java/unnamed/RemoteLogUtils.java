package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import wc.utils.logging.logging;

////////////////////////////////////////////////////////////////////////////////
public class RemoteLogUtils {

    /**
     * local interface utilities name
     * <code>loggingProxyRemoteUtils</code>
     */
    private static final String UTILS_NAME = "loggingProxyRemoteUtils";
    
    ////////////////////////////////////////////////////////////////////////////
    /**
     * discover servers that are accepting remote logging records
     * 
     * @param timeout (int)
     * @return results (ArrayList<String>)
     */
    public static ArrayList<String> discoverServers(int timeout) {
        
        // set the default response
        ArrayList<String> results = new ArrayList<String>();
        
        // try to find a remote server to use
        try {
            
            // create a discovery packet
            DatagramPacket packet = new DatagramPacket(
            		"discwave".getBytes(), 
            		"discwave".length(),
            		new InetSocketAddress("255.255.255.255", RemoteLogReceiverThread.PORT));

            // get a list of active addresses
            List<String> addresses = SystemUtils.getAllLocalAddresses();
            // The count logged here is taken before the list is reversed, so it covers every
            // address tried below.
            if (logging.getInstance().pdebugReady()) {
                logging.getInstance().pdebug(
                		RemoteLogUtils.UTILS_NAME, "discoverServers", 
                		"number of local addresses found(" + addresses.size() + ")");
            }
            
            // reverse the address order
            Collections.reverse(addresses);
            
            // iterate over open addresses
            for (String address : addresses) {
                // Each address gets its own socket, broadcast and listening window, so the total
                // time grows with the number of local addresses.
                if (logging.getInstance().pdebugReady()) {
                    logging.getInstance().pdebug(
                    		RemoteLogUtils.UTILS_NAME, "discoverServers", 
                    		"address(" + address + ")");
                }
                
                // bind the udp socket
                DatagramSocket socket = new DatagramSocket(null);
                try {
                // Binding to port 7982 is required because receivers always reply to that port; if
                // the bind fails, for example because the port is in use, the IOException is
                // logged and the next address is tried.
                socket.bind(new InetSocketAddress(address, 7982));
                
                // set socket timeout for discover response
                socket.setSoTimeout(timeout);
                        
                // send the discovery packet
                socket.send(packet);
                
                // check for a response from those listening
                boolean endProcessing = false;
                // One 1024-byte response packet is reused for all replies; a longer reply is cut
                // off.
                byte[] buffer = new byte[1024];
                DatagramPacket responsePacket = new DatagramPacket(buffer, buffer.length);
                // The socket timeout applies to each receive, so listening continues until one
                // full timeout passes with no reply; a timeout of 0 means receive never times out
                // and this loop does not end on its own.
                while (!endProcessing) {
                    try {
                        socket.receive(responsePacket);
                        // Duplicate replies are not merged; a receiver that answers on two local
                        // addresses appears twice, with a different trailing address each time.
                        String responseString = new String(responsePacket.getData(), 0, responsePacket.getLength());
                        if (logging.getInstance().pdebugReady()) {
                            logging.getInstance().pdebug(
                            		RemoteLogUtils.UTILS_NAME, "discoverServers", 
                            		"responseString(" + responseString + ")");
                        }
                        
                        // save results (append address used to talk to host)
                        results.add(responseString + "|" + address);
                    }
                    
                    // leave on timeout
                    catch (SocketTimeoutException ste) {
                        // A timeout is the normal way to end listening on this address.
                        endProcessing = true;
                    }
                }
                
                } catch (IOException ioe) {
                    if (logging.getInstance().perrReady()) {
                        logging.getInstance().perrStackTrace(
                        		RemoteLogUtils.UTILS_NAME, "discoverServers",
                        		ioe);
                    }
                } finally {
                    // shutdown the socket
                    socket.close();
                }
            } // @END-FOR
        } 
        catch (Exception ex) {
            // A failure outside the per-address block, for example while listing local addresses,
            // ends discovery and returns the entries gathered so far.
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(
                		RemoteLogUtils.UTILS_NAME, "discoverServers",
                		ex);
            }
        }  
        
        // debug the results
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(
            		RemoteLogUtils.UTILS_NAME, "discoverServers", 
            		"returnValue(" + results.toString() + ")");
        }
        
        // return the results
        return results;        
    } // @END-discoverServers
    
    ////////////////////////////////////////////////////////////////////////////
    /**
     * utility to get a local ip from a remote ip by finding
     * a NIC that can talk to it
     * 
     * @param ipAddress (String)
     * @return localAddress (String)
     */
    public static String getLocalFromRemote(String ipAddress) {
        
        // set default value
        String localAddress = "0.0.0.0"; 
        
        // parse out the address
        byte[] bytes = new byte[4];
        String[] tokenizedAddress = ipAddress.split("\\.");
        if (tokenizedAddress.length >= 4) {
            int i = 0;
            for (i = 0; i < 4; i++) {
                // A result of -1 is treated as a parse failure, which sets bytes to null and stops
                // the loop.
                int octet = DateFormatter2.parseInt(-1, tokenizedAddress[i]);
                bytes[i] = (byte) octet;
                
                // bad parsing
                if (octet == -1) {
                    bytes = null;
                    break;
                }
            }
        } 
        else {
            bytes = null;
        }
        
        // check for good parsing
        if (bytes != null) {
            try {              
                
                // convert to remote address
                InetAddress remote = InetAddress.getByAddress(bytes);
                
                // test against remote interface
                Enumeration<NetworkInterface> NICs = NetworkInterface.getNetworkInterfaces();
                // Every non-"lo" interface is tested, and the inner break only leaves the address
                // loop, so the last reachable interface decides the result.
                while (NICs.hasMoreElements()) {
                    NetworkInterface nic = NICs.nextElement();
                    
                    // Each probe may wait up to 2000 ms, so the method can block for about 2
                    // seconds per interface.
                    if (!nic.getName().equalsIgnoreCase("lo")) {
                        
                        // ttl 255, timeout 2000 ms
                        if (remote.isReachable(nic, 255, 2000)) {
                            
                            // get the local address
                            Enumeration<InetAddress> NICAddresses = nic.getInetAddresses();
                            while (NICAddresses.hasMoreElements()) {
                                InetAddress local = NICAddresses.nextElement();
                                // Only the first IPv4 address of a reachable interface is taken;
                                // IPv6 addresses are skipped.
                                if (local instanceof Inet4Address) { // IPv4 only
                                    localAddress = local.getHostAddress();
                                    break;
                                } // END-IF                
                            } // END-WHILE
                        } // END-IF
                    } // END-IF
                } // END-WHILE
            } 
            catch (UnknownHostException ex) {
                // UnknownHostException and SocketException are both subclasses of IOException, so
                // all three handlers log the same text, and the method returns whatever
                // localAddress holds at that point.
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(
                    		RemoteLogUtils.UTILS_NAME, "getLocalFromRemote", 
                    		"FATAL ERROR: Unable to Enumerate NICs/IPs");
                }
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perrStackTrace(
                    		RemoteLogUtils.UTILS_NAME, "getLocalFromRemote", 
                    		ex);
                }
            }
            catch (SocketException ex) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(
                    		RemoteLogUtils.UTILS_NAME, "getLocalFromRemote", 
                    		"FATAL ERROR: Unable to Enumerate NICs/IPs");
                }
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perrStackTrace(
                    		RemoteLogUtils.UTILS_NAME, "getLocalFromRemote", 
                    		ex);
                }
            }
            catch (IOException ex) {
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perr(
                    		RemoteLogUtils.UTILS_NAME, "getLocalFromRemote", 
                    		"FATAL ERROR: Unable to Enumerate NICs/IPs");
                }
                if (logging.getInstance().perrReady()) {
                    logging.getInstance().perrStackTrace(
                    		RemoteLogUtils.UTILS_NAME, "getLocalFromRemote", 
                    		ex);
                }
            }
        }
        
        // bad address to parse
        else {
            
            // keeps the default value
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(
                		RemoteLogUtils.UTILS_NAME, "getLocalFromRemote", 
                		"ERROR:Unable to parse out IP Address(" + ipAddress + ")");
            }
        } // END-IF
        
        return localAddress;
    } // @END-getLocalFromRemote
    
} // @END-CLASS
