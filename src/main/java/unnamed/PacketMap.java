package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import wc.utils.logging.logging;

/**
 * This singleton class maps a port number for a given host to an
 * IP address.  This allows for multiple connections from the same
 * client to be linked to the correct server by using the port number.
 *
 */
public final class PacketMap {

		private static final String LOG_NAME = "packetMap";
		
		// The shared instance, created on first use
		private static PacketMap instance = null;
		
		// Maps the host:port combination to an IP address
		private final ConcurrentHashMap packets = new ConcurrentHashMap();
		
		/**
		 * Gets the sole instance of the <code>PacketMap</code> that
		 * this class should have after a singleton pattern.
		 * @return The one and only instance should one exists
		 */
		public static PacketMap getInstance () {
			// Creation is not synchronized, so two threads calling this at the same time could
			// each create an instance.
			if (instance == null)
				instance = new PacketMap ();
			return instance;
		} //end const
		
		/**
		 * Places the address into the HashMap using hostname:port as
		 * a key
		 * @param hostname The host whose server will be initiating the connection
		 * @param port The port on the <b>host</b> side of the connection
		 * @param address The destination host to which this PacketMap maps the host
		 */
		public void put (String hostname, int port, String address) {
			// The key is "hostname:port", and a later put with the same key replaces the address
			// and its timestamp.
			packets.put (hostname + ":" + port, new PacketData(address,System.currentTimeMillis()));
			return;
		} //end method
		
		/**
		 * This method takes the host:port combination and returns the
		 * IP address associated with it.
		 * @param hostname The source host
		 * @param port The client port associated with this request
		 * @return The IP address
		 */
		public String getData (String hostname, int port) {
			// This throws NullPointerException when no mapping exists for the key;
			// getDestinationHost returns null in that case instead.
			return ((PacketData)packets.get (hostname + ":" + port)).getAddress();
		} //end method
		
		/**
		 * This method takes the name of the host and the port and
		 * computes the servername from the IP address supplied
		 * by the client.  If the IP address cannot be resolved,
		 * <code>null</code> is returned.
		 * @param hostname The source hostname
		 * @param port The client's port associated with this request
		 * @return The hostname of the destination if it can be determined,
		 * <code>null</code> otherwise.
		 */
		public String getDestinationHost (String hostname, int port) {
            String serverName = null;
			PacketData data = (PacketData)packets.get (hostname + ":" + port);
			//the data must exist
			if (data != null) {
				try {
					//convert the IP to bytes and let Java resolve
					InetAddress temp = InetAddress.getByAddress (data.getAddressBytes ());
					// getHostName may do a reverse lookup, and if the lookup fails it returns the
					// address as text.
					serverName = temp.getHostName ();
				} catch (UnknownHostException error) {
					if (logging.getInstance ().perrReady ()) {
						logging.getInstance ().perr (LOG_NAME, "getDestinationHost", "Unable to Lookup Host");
					}
                    serverName = null;
				} //catch
			} //end data != null
			return serverName;
		} //end method
		
		/**
		 * This method traverses the <code>Map</code> using an iterator
		 * so that the mapping can be maintained. 
		 * @return The iterator for the entries of the HashMap
		 */
		public Iterator entryIterator() {
			// The iterator supports remove, which the cleanup thread uses to drop expired entries.
			return packets.entrySet().iterator();
		} //end method

		/**
		 * Gets the number of packets being held in the HashMap
		 * @return The size of the HashMap
		 */
		public int size() {
			return packets.size();
		} //end method
	

		/**
		 * The name the packet reader monitor uses for put.
		 */
		public void putMapping (String hostname, int port, String address) {
			put(hostname, port, address);
		}
} //end class
