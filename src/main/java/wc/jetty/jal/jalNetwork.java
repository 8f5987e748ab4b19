package wc.jetty.jal;

import java.security.InvalidParameterException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mortbay.util.ajax.JSON;

import unnamed.Job;
import unnamed.NetworkJob;
import unnamed.StaticRouteJob;
import unnamed.NetworkManager;

import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;

/**
 * Static entry points for network settings, static routes and confirming queued network jobs.
 */
public class jalNetwork {

	/** The current class name. */
	private static final String CURRENT_CLASS_NAME = "jalNetwork";

	/**
	 * Gets a network setting by key
	 *
	 * @param in_sessionIDpReq key of the setting
	 * @return the value for the key, or null
	 */
	public static Object cfgGet(String in_sessionIDpReq) {
		Object out_retObj = null;

		// Only the "bridged" key is known; any other key returns null.
		if (in_sessionIDpReq.equals("bridged")) {
			out_retObj=NetworkManager.getInstance().
			getNetworkSystem().isBridged();
		}

		return out_retObj;
	}

	/**
	 * Gets all the current static routes, either of the bridge or of lan and wan.
	 *
	 * @param in_errorCode in errorCode
	 * @return Static Route JSON string
	 */
	public static String getStaticRoutes(String in_errorCode) {
		JSONObject jsonRoutes = new JSONObject();

		// Bridged systems report only bridge routes; otherwise LAN and WAN are reported and bridge
		// routes are not.
		try {
			if (NetworkManager.getInstance().
			getNetworkSystem().isBridged()) {
				jsonRoutes.put("bridged",NetworkManager.getInstance().
				getNetworkSystem().bridgeGet().toJSON());
			} else {
				jsonRoutes.put("lan",NetworkManager.getInstance().
				getNetworkSystem().lanGet().toJSON());
				jsonRoutes.put("wan",NetworkManager.getInstance().
				getNetworkSystem().wanGet().toJSON());
			}
		}
		catch (JSONException eJSON) {
			// On a JSON failure the partly filled object is still returned after the error code is
			// set.
			jalCommon.setErrorCode(in_errorCode,
			"ERROR: "+eJSON);
		}

		return jsonRoutes.toString();
	}

	/**
	 * Simple enum for dealing with building the static route arrays
	 *
	 */
	protected enum ROUTE_TYPES {
		BRIDGED,
		LAN,
		WAN;

		/**
		 * Descriptions are indexed by ordinal, so their order must match the constant order.
		 */
		private final String descriptions[] = {
			"bridged",
			"lan",
			"wan"
		};

		public String toString() {
			return descriptions[ordinal()];
		}

		public void addRoute(StaticRouteJob in_job, HashMap<String, String> in_route) {
			try {
				// Cases follow the ordinals 0, 1 and 2, matching BRIDGED, LAN and WAN.
				switch(ordinal()) {
					case 0 : in_job.addBridgeRoute(in_route.get("address"),
					in_route.get("gateway"),
					in_route.get("netmask"));
					break;
					case 1 : in_job.addLanRoute(in_route.get("address"),
					in_route.get("gateway"),
					in_route.get("netmask"));
					break;
					case 2 : in_job.addWanRoute(in_route.get("address"),
					in_route.get("gateway"),
					in_route.get("netmask"));
					break;
				}
			}
			catch (InvalidParameterException eIPE) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(
					ROUTE_TYPES.class.getSimpleName(),"addRoute",
					"Unable to add " + toString() + " route (" + in_route + ").");
				}
				throw eIPE;
			}
		}
	}

	/**
	 * Builds the data structures to put in the static route job
	 *
	 * @param in_job the job being built
	 * @param in_type the type of network
	 * @param in_routes the routes to add
	 */
	@SuppressWarnings("unchecked")
	private static void buildRouteJob(StaticRouteJob in_job,
	ROUTE_TYPES in_type, Object in_routes) {
		try {
			// Each array element is cast to a map of address, gateway and netmask keys.
			Object[] routes = (Object[]) in_routes;
			for (int i = 0; i < routes.length; i++) {
				/* Add the route to the job for this interface type */
				switch(in_type) {
					case BRIDGED : in_type.addRoute(in_job,(HashMap<String, String>)routes[i]);
					break;
					case LAN : in_type.addRoute(in_job,(HashMap<String, String>)routes[i]);
					break;
					case WAN : in_type.addRoute(in_job,(HashMap<String, String>)routes[i]);
					break;
				}
			}//for (int i = 0; i < routes.length(); i++)
		}
		catch (Throwable t) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(CURRENT_CLASS_NAME,"buildRouteJob",
				"ERROR: " +	"Bad Route JSON data passed in. (" + in_routes +
					").[" +	t + "]");
			}
			throw new InvalidParameterException("Bad Route JSON data passed in.");
		}
	}

	/**
	 * Takes incoming static routes in the form of a JSON HashMap.
	 * It will parse them into interface buckets and put them into a routeJob.
	 *
	 * @param in_staticRouteJSON in staticRouteJSON
	 * @param in_errorCodepReq in errorCodepReq
	 *
	 * @return the job_id or -1 on failure
	 */
	@SuppressWarnings("unchecked")
	public static int setStaticRoutes(String in_staticRouteJSON,
	String in_errorCodepReq) {

		final String CURRENT_METHOD_NAME = "setStaticRoutes";

		// Hold on to this job and add routes to it
		StaticRouteJob job = new StaticRouteJob();

		// JSON string when parsed to a HashMap
		HashMap<String, Object> jsonRoutes = null;

		try {
			// The body must parse to a map whose keys are interface names and whose values are
			// route arrays.
			jsonRoutes = (HashMap<String, Object>) JSON.parse(in_staticRouteJSON);

			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(CURRENT_CLASS_NAME,CURRENT_METHOD_NAME,
				"OK: Converted (" + in_staticRouteJSON + ") to Object. [" + jsonRoutes + "]");
			}
		}
		catch (Throwable t) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD_NAME,
				"ERROR: " +	"Bad JSON data passed in. (" + in_staticRouteJSON +	").[" + t + "]");
			}

			jalCommon.setErrorCode(in_errorCodepReq,
			"ERROR: " +	"Bad JSON data passed in. (" + in_staticRouteJSON +	")");

			// Bad JSON returns -1 before any job is queued.
			return -1;
		}

		// Only the keys matching the current bridged state are read; the others are ignored.
		try {
		if (NetworkManager.getInstance().getNetworkSystem().isBridged()) {
			if(jsonRoutes.containsKey("bridged")) { // If we have an bridged route string parse it
				buildRouteJob(job,ROUTE_TYPES.BRIDGED,jsonRoutes.get("bridged"));
			}
		} else {
			if(jsonRoutes.containsKey("lan")) { // If we have an LAN route string parse it
				buildRouteJob(job,ROUTE_TYPES.LAN,jsonRoutes.get("lan"));
			}
			if(jsonRoutes.containsKey("wan")) { // If we have an WAN route string parse it
				buildRouteJob(job,ROUTE_TYPES.WAN,jsonRoutes.get("wan"));
			}
		}
		}
		catch (InvalidParameterException eIPE) {
			jalCommon.setErrorCode(in_errorCodepReq,
			"ERROR: " +	"Bad Route JSON data passed in. (" + in_staticRouteJSON +	")");

			return -1;
		}

		// Add the new job to the queue
		if (jobQueue.getInstance().enqueue(job,true)!=-1) {
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(CURRENT_CLASS_NAME,CURRENT_METHOD_NAME,
				"OK: Network job Queued. ("+job.getId()+")");
			}

			return job.getId();
		}
		else {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD_NAME,
				"ERROR: Could not add job to Queue.");
			}

			return -1;
		}
	}

	/**
	 * Confirms a queued network job
	 *
	 * @param in_jobId in job_id
	 *
	 * @return JSON confirm
	 */
	public static String confirmNetworkJob(int in_jobId) {
		final String CURRENT_METHOD_NAME = "confirmNetworkJob";
		JSONObject jsonConfirm = new JSONObject();

		String out_retStr = null;

		try {
			Job job = jobQueue.getInstance().getJobById(in_jobId);
			// Every outcome is reported in the JSON, using "error" for a missing or non-network
			// job and "status" otherwise.
			if (job == null) {
				jsonConfirm.put("error","Job("+in_jobId+") is not in the jobQueue.");
			} else {
				if (job instanceof NetworkJob) {
					NetworkJob netjob = (NetworkJob)job;
					// When confirmChanges returns false the job is only not ready yet, so the
					// caller may try again.
					if (netjob.confirmChanges()) {
						jsonConfirm.put("confirmed",true);
						jsonConfirm.put("status","Job("+in_jobId+") is confirmed.");
					} else {
						jsonConfirm.put("status","Job("+in_jobId+") is not ready for confirmation yet.");
					}
				} else {
					jsonConfirm.put("error","Job("+in_jobId+") is not a network job. (" + job + ")");
				}
			}

			out_retStr = jsonConfirm.toString();
		}
		catch (JSONException eJSON) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(CURRENT_CLASS_NAME,
				CURRENT_METHOD_NAME,"ERROR: JSONException "+eJSON);
			}

			// Built by hand because the JSON object itself just failed.
			return "{\"error\":\"JSONException:"+
			eJSON+"\"}";
		}

		return out_retStr;
	}
}
