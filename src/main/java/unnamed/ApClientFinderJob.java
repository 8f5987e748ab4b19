/*
 * Probes each nearby IP address with a TCP connection to port 7996, sends an info request and
 * classifies the host from the reply. When the connection or parse fails, it classifies the host
 * from reachability checks instead. Each host becomes a JSONObject of flags (ipinservice, windows,
 * hasclient) plus its address, an optional hostname and any OS details. That object is stored
 * twice, keyed by IP: once as JSON text in results2 and once as the object in jsonResults. Both
 * maps and scannedCount are only set in the constructor and grow across runs, while finished is
 * cleared at the start of performJob and set after the loop.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import wc.utils.logging.logging;

public class ApClientFinderJob extends Job {

    public final String jobName		= "jobQueueDataApClientFinder";
	private Map<String, String>			results2 	= null;
	private Map<String, JSONObject>		jsonResults	= null;
	private boolean finished = false;
	private int lastStatus = 0;
	private int scannedCount = 0;

	public ApClientFinderJob() {
		super(JobLabels.clientSearchLabel(), 1);
		
		results2	= new TreeMap<String, String>();
		jsonResults	= new TreeMap<String, JSONObject>();
		setDescription(JobLabels.searchingCyblockClientsLabel());
	}

	public boolean performJob() {
		final String method = "performJob";
		byte[] request = "-info".getBytes();
		byte[] buffer = new byte[4096];
		InetSocketAddress addr = null;
		String hostname = null;
		JSONObject				results_i		= null;
		lastStatus = 255;
		finished = false;
		
		// query every ip nearby
		for(String ip : NetworkManager.getInstance().getIpsNearby()){
			
			// create new results object for this ip address
			results_i = new JSONObject();
			
			// send the info request
			Socket socket = null;
	    	try {
				// getHostName returns the address text itself when no name resolves, which is why
				// hostname is compared with ip before being stored.
				hostname = InetAddress.getByName(ip).getHostName();
				addr = new InetSocketAddress(ip, 7996);
				socket = new Socket();
				socket.setTcpNoDelay(false);
				// Both the read timeout and the connect timeout are 200 ms, so a silent host costs
				// roughly that much before it drops into the catch path.
				socket.setSoTimeout(200);
				socket.connect(addr, 200);
	    		OutputStream out = socket.getOutputStream();
	    		InputStream in = socket.getInputStream();
	    		out.write(request);
	    		out.flush();
	    		int len = 0;
				// Only this single read, of up to 4096 bytes, is examined; a value of -1 or 0
				// records nothing for this address.
				len = in.read(buffer, 0, 4096);
				if(len > 0){
					String recv = new String(buffer, 0, len);
					// The reply is accepted if it contains "info":true, at any index after the
					// first character, or if it is exactly "-|-".
					if(recv.indexOf("\"info\":true,") > 0 || recv.equals("-|-")) {
						if(logging.getInstance().pdebugReady()) logging.getInstance().pdebug(jobName, method, "received (" + recv + ") from (" + ip + ")");
						if(!recv.equals("-|-")) {
							putIfValid(results_i, "ipinservice", Boolean.valueOf(true));
							putIfValid(results_i, "windows", Boolean.valueOf(true));
							putIfValid(results_i, "hasclient", Boolean.valueOf(true));
							// A malformed reply throws here and the catch path classifies the
							// host; keys already put into results_i stay unless a later put
							// overwrites them.
							JSONObject json = new JSONObject(recv);
							// opt yields null for a missing field and putOpt skips null values, so
							// absent fields are simply left out.
							putIfValid(results_i, "osversion", json.opt("osversion"));
							putIfValid(results_i, "osservicepack", json.opt("osservicepack"));
							putIfValid(results_i, "osbuild", json.opt("osbuild"));
							putIfValid(results_i, "osname", json.opt("osname"));
							putIfValid(results_i, "osarch", json.opt("osarch"));
							putIfValid(results_i, "osprocessors", json.opt("osprocessors"));
							putIfValid(results_i, "version", json.opt("version"));
							putIfValid(results_i, "ipaddress", ip);
							if(! hostname.equals(ip))
								putIfValid(results_i, "hostname", hostname);
						} else {
							putIfValid(results_i, "ipinservice", Boolean.valueOf(true));
							putIfValid(results_i, "windows", Boolean.valueOf(true));
							putIfValid(results_i, "hasclient", Boolean.valueOf(true));
							// The "-|-" reply carries no details, so a fixed version is recorded.
							putIfValid(results_i, "version", "1.0.0");
							putIfValid(results_i, "ipaddress", ip);
							if(! hostname.equals(ip))
								putIfValid(results_i, "hostname", hostname);
						}
		    			results2.put(ip, results_i.toString());
		    			jsonResults.put(ip, results_i);
					} else {
						// Any other reply is logged and nothing is stored, though scannedCount
						// still increases.
						if(logging.getInstance().perrReady()) logging.getInstance().perr(jobName, method, "ERROR:received (" + recv + ") from (" + ip + ")");
					}
				}
				socket.close();
			} catch (Exception ex) {
				// need to check if the host is up and running
				try {
					// Any exception from lookup, connect, read or parse lands here; isReachable
					// waits up to 100 ms, and an exception from this probe goes to the inner
					// catch.
					if(InetAddress.getByName(addr.getHostName()).isReachable(100)) {
						// if we can ping the host, and we just can't connect with the scanner on 7996, then we have a windows system
						if(OsInfo.canPing(ip)) {
							putIfValid(results_i, "ipinservice", Boolean.valueOf(true));
							putIfValid(results_i, "windows", Boolean.valueOf(true));
							putIfValid(results_i, "hasclient", Boolean.valueOf(false));
							putIfValid(results_i, "ipaddress", ip);
							if(! hostname.equals(ip))
								putIfValid(results_i, "hostname", hostname);
						} else {
							/**
							 * if we can't connect to the scanner listener, and the ping request fails, we don't know what os the system is on; we know its alive though
							 */
							putIfValid(results_i, "ipinservice", Boolean.valueOf(true));
							// A host that is reachable but fails canPing gets windows=false and no
							// hasclient key.
							putIfValid(results_i, "windows", Boolean.valueOf(false));
							putIfValid(results_i, "ipaddress", ip);
							if(! hostname.equals(ip))
								putIfValid(results_i, "hostname", hostname);
						}
					} else {
						/**
						 * if the system can't be pinged, and the port can't be accessed, then the ip address is available
						 */
						putIfValid(results_i, "ipinservice", Boolean.valueOf(false));
						putIfValid(results_i, "ipaddress", ip);
						if(! hostname.equals(ip))
							putIfValid(results_i, "hostname", hostname);
					}
	    			results2.put(ip, results_i.toString());
	    			jsonResults.put(ip, results_i);
				} catch(Exception e) {
					// If even the probe throws, the address is recorded as not in service.
					putIfValid(results_i, "ipinservice", Boolean.valueOf(false));
					putIfValid(results_i, "ipaddress", ip);
					if(! hostname.equals(ip))
						putIfValid(results_i, "hostname", hostname);
	    			results2.put(ip, results_i.toString());
	    			jsonResults.put(ip, results_i);
				}
	        }
	        finally {
	        	if(socket != null) {
	        		try {
	        			socket.close();
	        		} catch(IOException ce) {}
	        	}
	        }
	        // Counted once per address, whatever the outcome.
	        scannedCount++;
		}
		finished=true;
		setResultStatus(true);
		setResultDescription("Successfully completed search for CyBlock Client applications");
		return true;
	}

	/**
	 * Returns false when putOpt throws; a null key or value is a no-op that returns true, and no
	 * caller here checks the result.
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
	public final Map<String, String> getResults2() {
		return this.results2;
	}

	public final Map<String, JSONObject> getJsonResults() {
		return this.jsonResults;
	}

	public final int getLastStatus() {
		return this.lastStatus;
	}

	public final int getScannedCount() {
		return this.scannedCount;
	}

	@Override
	public final boolean isCompleted() {
		return this.finished;
	}
}
