/*
 * Looks for remote loggers by sending a UDP datagram to port 7980 on each nearby address and
 * waiting up to 2000 ms for one reply on local port 7982. A reply whose third "|" field starts
 * with the expected prefix yields an object holding the address, hostname and version. Only
 * non-empty objects are stored, keyed by IP, as text in results3 and as objects in jsonResults.
 * Addresses are queried one after another, and each query binds the fixed local port and releases
 * it in finally before the next query binds it again. Because the maps are created once in the
 * constructor, results from earlier runs remain.
 */
package unnamed;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import wc.utils.logging.logging;

public class RemoteLoggerFinderJob extends Job {

	public final String 				jobName 	= "jobQueueDataApRemoteLoggerFinder";
	private Map<String, String>			results3 	= null;
	private Map<String, JSONObject>		jsonResults	= null;
	private boolean finished = false;

	public RemoteLoggerFinderJob() {
		super(JobLabels.remoteLoggersSearchLabel(), 1);
		results3 = new TreeMap<String, String>();
		jsonResults	= new TreeMap<String, JSONObject>();
		setDescription(JobLabels.searchingCyfinRemoteLoggersLabel());
	}

	public boolean performJob() {
		final String method = "performJob";
		finished = false;
		
		// query every ip nearby
		for(String ip : NetworkManager.getInstance().getIpsNearby()){
			// find remote loggers at the address
			JSONObject jobj = queryRemoteLogger(ip, 2000);		
			// An empty object means no reply, a timeout, an error, an excluded address or a
			// non-matching version.
			if(jobj.length() > 0) {
				results3.put(ip, jobj.toString());
				jsonResults.put(ip, jobj);
			}
		}
		finished = true;
		setResultStatus(true);
		setResultDescription("Successfully completed search for Cyfin Reporter's setup as Remote Loggers for CyBlock Appliance.");
		return true;
	}

    public JSONObject queryRemoteLogger(String ip, int timeout) {
		final String method = "find";
        byte[] msg_buffer = "discwave".getBytes();
        DatagramPacket packet = null;
        DatagramSocket sock = null;
        // The socket binds this fixed local port, so a second query running at the same time would
        // fail to bind and be logged as an exception.
        int rxPort = 7982;
        JSONObject jsonResults_i = new JSONObject();
        
        // send a request to the specified ip on port 7980
        try {
        	InetSocketAddress remoteLAddr = new InetSocketAddress(ip, 7980);
            packet = new DatagramPacket(msg_buffer, msg_buffer.length, remoteLAddr);
            sock = new DatagramSocket(rxPort);	// used to receive the reply from the target computer
            // The timeout applies only to receive; send does not wait.
            sock.setSoTimeout(timeout);
            sock.send(packet);
            if(logging.getInstance().pminReady()) logging.getInstance().pmin(jobName, method, "sending to(" + packet.getAddress().getHostAddress() + "/" + "7982" + ") sent (" + new String(packet.getData()) + ")");
            
            // wait for reply
            byte[] msg_buf = new byte[1024];
            DatagramPacket reply = new DatagramPacket(msg_buf, msg_buf.length);
            // Waits for one datagram; if none arrives in time, the SocketTimeoutException is
            // caught silently and the empty object is returned.
            sock.receive(reply);
            // The string spans the whole 1024-byte buffer, so the unused tail is NUL characters.
            String s = new String(reply.getData());
            
            // the third field of the reply holds the remote logger version
            if(s != null) {
            	String ipaddress = ip;
                String rmtinfo = StringUtil.getToken(s, "|", 2);
                // Cuts the field at the first NUL; if the field has none, indexOf gives -1,
                // substring throws, and the general catch logs the address.
                rmtinfo = rmtinfo.substring(0, rmtinfo.indexOf(0));
                String hostname = InetAddress.getByName(ip).getHostName();
                if(logging.getInstance().pminReady()) logging.getInstance().pmin(jobName, method, "received from(" + packet.getAddress().getHostAddress() + "/" + rxPort + ") received(" + ipaddress + "|" + rmtinfo + ")");
                // These two addresses are not recorded even when they reply.
                if(! ipaddress.equals("127.0.0.1") && ! ipaddress.equals("10.10.10.255")) {
                	if(rmtinfo.startsWith("Cyfin")) {
                    	putIfValid(jsonResults_i, "ipaddress", ipaddress);
                    	putIfValid(jsonResults_i, "hostname", hostname);
                    	putIfValid(jsonResults_i, "version", rmtinfo);
                	}
                }
            }
		} catch(SocketTimeoutException ste) {
			// it's gonna happen sometimes
		} catch (Exception e) {
			if(logging.getInstance().perrReady()) logging.getInstance().perr(jobName, method, "Exception:ip(" + ip + ")");
			if(logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(jobName, method, e);
		} finally {
			if(sock != null) {
				// Releasing the socket frees port 7982 for the next address's query.
				sock.close();
			}
		}
		
        return jsonResults_i;
    }

	/**
	 * Returns false when putOpt throws; a null value is a no-op, and callers ignore the result.
	 */
	private boolean putIfValid(JSONObject obj, String key, Object value) {
		boolean ret = true;
		try {
			obj.putOpt(key, value);
		} catch(Exception e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Returns the live map rather than a copy.
	 */
	public final Map<String, String> getResults3() {
		return this.results3;
	}

	public final Map<String, JSONObject> getJsonResults() {
		return this.jsonResults;
	}

	@Override
	public final boolean isCompleted() {
		return this.finished;
	}
}
