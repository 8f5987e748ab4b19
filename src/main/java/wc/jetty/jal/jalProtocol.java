/*
 * Serves the JSON settings layer for protocol blocking and protocol monitoring. Block-protocol
 * policies are rebuilt from editor parameters and stored in PolicyRegistry, and group reload jobs
 * and a sniffer job are queued so the running system picks up the change. Protocol definitions are
 * read and written through ProtocolManager. The monitor checks shell out to iptables, sysctl and
 * /proc, and the statistics and remote-logger helpers format SnifferStats counters and
 * RemoteLoggerFinderJob results. Instance methods read the static cfg field, which only a
 * constructor assigns, so an instance must be built before any of them runs.
 */
package wc.jetty.jal;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ProxyServer;
import unnamed.RemoteLoggerFinderJob;
import unnamed.BlockProtocolJob;
import unnamed.ProtocolManager;
import unnamed.ListMatcher;
import unnamed.GroupUpdateOperation;
import unnamed.GroupsReloadJob;
import unnamed.JobLabels;
import unnamed.NtlmCodec;
import unnamed.NetworkManager;
import unnamed.SnifferIpTables;
import unnamed.SnifferStats;
import unnamed.PolicyRegistry;
import unnamed.CommandExecutor;
import unnamed.DateUtil;
import unnamed.ReportStrings;
import unnamed.DateFormatter2;
import unnamed.SystemUtils;
import unnamed.StringUtil;

import wc.cf.server.cfsCfgMaster;
import wc.jetty.jettySessionData;
import wc.jetty.jettySessionManager;
import wc.proxy.proxyConfiguration;
import wc.utils.ap.apPortData;
import wc.utils.ap.apProgramData;
import wc.utils.ap.apProtocolData;
import wc.utils.ap.apSignatureData;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.policy.policyData;
import wc.utils.policy.policyDataBlockProtocol;
import wc.utils.sniffer.snifferReceiver;
import wc.utils.utilProductPaths;

/**
 * JSON Api Layer : Protocol settings
 */
@SuppressWarnings("unchecked")
public class jalProtocol {
	/**
	 * Class name passed to the logging calls so that log lines can be traced to this class.
	 */
	private static final String CURRENT_CLASS_NAME = "jalProtocol";
	/**
	 * Session that holds the remote-logger finder job between polls. It stays null with the
	 * no-argument constructor, so the remote-logger finder methods need the session constructor.
	 */
	private jettySessionData sessionData = null;
	/**
	 * Static, so every construction overwrites the configuration that all instances share.
	 */
	private static cfsCfgMaster cfg = null;
	private static ProxyServer data = null;

	/**
	 * Binds the shared configuration and data objects without a session. This suits the policy,
	 * definition and status calls.
	 */
	public jalProtocol()
	{
		cfg  = array.getInstance().cfgGet();
		data = array.getInstance().dataGet();
	}

	/**
	 * Looks up the session by pid and creates a new session object when the manager has none. This
	 * gives findRemoteLoggers and findRemoteLoggersStartJob a place to keep the finder job.
	 */
	public jalProtocol(String sessionPid)
	{
		sessionData = jettySessionManager.getInstance().getSession(sessionPid);
		if (sessionData == null) {
			sessionData = new  jettySessionData(sessionPid);
		}
		cfg  = array.getInstance().cfgGet();
		data = array.getInstance().dataGet();
	}

	/**
	 * Get a list of all protocol definitions
	 * @return an unsorted by default List
	 */
	public static final List<String> getProtocolListing() {
		// Names come out in the order that ProtocolManager returns its protocols. Nothing here
		// sorts them.
		List<String> listing = new ArrayList<String>();
		for(apProtocolData item : ProtocolManager.getInstance().getProtocols()) {
			listing.add(item.nameGet());
		}
		return listing;
	}

	/**
     * Retrieves the uids of all block protocol policies
	 * @return ArrayList the list
	 */

    public final ArrayList<String> getProtocolPolicies()
    {
        ArrayList<String> policyList = new ArrayList<String>();

        // Each entry of the BLOCK_PROTOCOL category is cast to policyDataBlockProtocol, so any
        // other policy type in that category would throw ClassCastException.
        Iterator<? extends policyData> it = PolicyRegistry.getInstance().getPolicies("BLOCK_PROTOCOL");
        while(it.hasNext())
        {
            policyDataBlockProtocol curContent = (policyDataBlockProtocol)it.next();
            policyList.add(curContent.uidGet());
        }
        return policyList;
    }

	/**
	 * Takes the editor values of the policy as HashMap parameter
	 * and adds/modifies the policy. Associated groups of the
	 * policy that are removed in the editor are set to the
	 * default policy.
	 * @param HashMap with editor values of the policy
	 */
	public final void setBlockProtocolsPolicy(HashMap<String,String> params) throws Exception {

		// gaiGroupList must hold comma-separated numeric group ids and gaiIDList comma-separated
		// id names. Both must be non-null, because isEmpty and split are called on them directly.
		String gaiGroupList 	= params.get("gaiGroupList");
		String oldPolicy 		= params.get("policy");
		String newPolicyID 		= params.get("selected_policy");
		String gaiIDList 		= params.get("gaiIDList");
		String mask				= null;

		// The policy is built from scratch, so any protocol, group or id the editor does not send
		// is absent from the saved result.
		policyDataBlockProtocol policy = new policyDataBlockProtocol();

		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(CURRENT_CLASS_NAME, "setBlockProtocolsPolicy", "Adding/Modifying policy");
		}

		//add a legal characterset and restrict the length of policy names
		if (newPolicyID != null) {
			// The uid is limited to legal characters, and a result longer than 55 characters is
			// cut to its first 54. A 60-character name keeps 54 characters, while a name of
			// exactly 55 is kept whole.
			mask = StringUtil.toLegalCharacters(newPolicyID);
			if (mask.length() > 55) {
				mask = mask.substring(0,54);
			}
			policy.uidSet( mask );
		}

		String blockedProtocols = params.get("blockedProtocols");
		// Entries are trimmed and blanks are skipped. For example, "ftp, ,smtp" blocks ftp and
		// smtp.
		if (blockedProtocols != null && !blockedProtocols.equals("")) {
			String[] protocolsArr = blockedProtocols.split(",");
			for (String protocol : protocolsArr) {
				protocol = protocol.trim();
				if (!protocol.equals("")) {
					policy.setBlockedProtocol(protocol);
				}
			}
		}

		//We put all previously associated ids in here. If one remains until
		//the end it is set to the default policy
		ArrayList<Object> oldGroupsAndIds = new ArrayList<Object>();
		// Collects every user (String) and group (Long) of the previously edited policy into one
		// mixed list. Entries still in the list at the end are reset to Default. When oldPolicy is
		// not found, the list stays empty and nothing is reset.
		policyData oldData = PolicyRegistry.getInstance().getPolicy("BLOCK_PROTOCOL", oldPolicy);
		if ( oldData != null) {
			for(Object gai : oldData.usersGet()) {
				oldGroupsAndIds.add(gai);
			}
			for(Object gai : oldData.groupsGet()) {
				oldGroupsAndIds.add(gai);
			}
		}

		gaiIDList.split("\n");

		// Groups and ids are added to the policy through these two sets in the loops below.
		HashSet<Long> policyGroups = policy.groupsGet();
		Set<String> policyIDs = policy.usersGet();

		GroupUpdateOperation groupUpdateOp = new GroupUpdateOperation();

		mask =  policy.uidGet();

		// The reload operation writes the new policy uid into the protocolUid field of every group
		// and id added to it below.
		groupUpdateOp.addField("protocolUid", mask);

		if (!gaiGroupList.isEmpty()) {
			String[] gaiGroupListArr = gaiGroupList.split(",");
			for(String gai : gaiGroupListArr) {
				// A non-numeric entry throws NumberFormatException here. That ends the method
				// before any job is queued or any registry change is made.
				long iDHashCode = Long.parseLong(gai);
				policyGroups.add( iDHashCode );
				// The group's names and the group id itself are taken off the leftover list, so
				// these members are not reset to Default. The long is boxed to Long and matched
				// with remove(Object), which drops only the first equal entry.
				List<String> groupsAndIds = ListMatcher.getGroupNames(iDHashCode);
				for(String groupOrId : groupsAndIds) {
					oldGroupsAndIds.remove(groupOrId);
				}
				oldGroupsAndIds.remove(iDHashCode);
				groupUpdateOp.addGroupUid(iDHashCode);
			}
		}

		// Ids are trimmed and normalized before they are compared with the old entries, so an old
		// id is kept only if it equals the normalized form. An empty gaiIDList splits into one
		// empty string, which the blank check skips.
		String[] gaiIDListArr = gaiIDList.split(",");
		for(String gai : gaiIDListArr) {
			if (gai != null && !gai.equals("")) {
				gai = gai.trim();
				gai = cfsCfgMaster.normalizeIdName(gai);
				oldGroupsAndIds.remove(gai);
				groupUpdateOp.addIdName(gai);
				policyIDs.add(gai);
			}
		}

		// Applies protocolUid to the listed groups and ids as a queued job. When the filter is
		// running, the job is also given the audit handler as its cache manager.
		GroupsReloadJob updateJob = new GroupsReloadJob(groupUpdateOp);
		updateJob.setDescription("Modifying Block Protocols policy");
		if (cfg.isFilterRunning()) {
			updateJob.setCacheManager(cfg.auditHandler);
		}
		jobQueue.getInstance().enqueue(updateJob, true);

		// Leftovers were members of the old policy but are missing from the editor. Each one gets
		// both a reload job setting protocolUid to Default and a Default assignment in the
		// registry: Long entries as groups, String entries as users.
		if (oldGroupsAndIds.size() > 0) {

			GroupUpdateOperation resetOp = new GroupUpdateOperation();

			mask = "Default";
			resetOp.addField("protocolUid", mask);

			for(Object groupOrID : oldGroupsAndIds) {
				if (groupOrID instanceof Long) {
					resetOp.addGroupUid((Long)groupOrID);
					PolicyRegistry.getInstance().assignGroup("BLOCK_PROTOCOL", "Default", (Long)groupOrID+"", ListMatcher.getGroupNames(((Long)groupOrID).longValue()),"");
				} else if (groupOrID instanceof String) {
					resetOp.addIdName((String)groupOrID);

					PolicyRegistry.getInstance().assignUser("BLOCK_PROTOCOL", "Default",(String)groupOrID,ListMatcher.getGroupIdOfUser((String)groupOrID)+"");
				}
			}

			GroupsReloadJob resetJob = new GroupsReloadJob(resetOp);
			resetJob.setDescription("Resetting old Groups and Ids to default.");
			jobQueue.getInstance().enqueue(resetJob, true);
		}

		//Set the new policy
		PolicyRegistry.getInstance().removePolicy("BLOCK_PROTOCOL", oldPolicy);
		// Removes the old policy, then clears the new policy's groups and users from the
		// BLOCK_PROTOCOL assignments. Only after that is the new policy added and the registry
		// saved.
		PolicyRegistry.getInstance().removeGroups("BLOCK_PROTOCOL", policy.groupsGet());
		PolicyRegistry.getInstance().removeUsers("BLOCK_PROTOCOL", policy.usersGet());
		PolicyRegistry.getInstance().addPolicy("BLOCK_PROTOCOL", policy);
		PolicyRegistry.getInstance().save();

		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(CURRENT_CLASS_NAME, "setBlockProtocolsPolicy", "OK: Success");
		}

		// The sniffer job is queued only after the registry has been saved.
		updateSniffer();
	}

	/**
	 * Queues a BlockProtocolJob for the "system" user pointing at the blockprotocols.cfg database
	 * path. Both the policy save and the policy delete end with this call.
	 */
	private void updateSniffer() {
		//Notify sniffer
		BlockProtocolJob job = new BlockProtocolJob("system", utilProductPaths.createDbPath("blockprotocols.cfg"));
		jobQueue.getInstance().enqueue(job, true);
	}

	/**
	 * Deletes the policy
	 * @param String policyname
	 */
	public final void deletePolicy(String policyname) {
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(CURRENT_CLASS_NAME, "deletePolicy", "Deleting policy (" + policyname + ")");
		}

		// The deleted policy's members are merged into the Default startup policy. Users whose
		// group is already in Default's groups are then dropped, since the group entry covers
		// them. For example, a user in group 42 is removed when Default holds 42.
		policyData policyToDelete = PolicyRegistry.getInstance().getPolicy("BLOCK_PROTOCOL", policyname);
		policyData defaultPolicy = PolicyRegistry.getInstance().getStartupPolicy("Default", "BLOCK_PROTOCOL");
		if (policyToDelete != null && defaultPolicy != null) {
			defaultPolicy.groupsGet().addAll(policyToDelete.groupsGet());
			defaultPolicy.usersGet().addAll(policyToDelete.usersGet());
			HashSet<Long> groups = defaultPolicy.groupsGet();
			Iterator it = defaultPolicy.usersGet().iterator();
			while (it.hasNext()) {
				Object userOb = it.next();
				if (groups.contains(new Long(ListMatcher.getGroupIdOfUser((String)userOb)))) {
					it.remove();
				}
			}
		}

		// Removal and save run whether or not the merge above took place.
		PolicyRegistry.getInstance().removePolicy("BLOCK_PROTOCOL", policyname);
		PolicyRegistry.getInstance().save();

		// Queues a reload that sets protocolUid to Default for every group and id the deleted
		// policy held. It then notifies the sniffer, the same way a save does.
		GroupUpdateOperation groupUpdateOp = new GroupUpdateOperation();

		String mask = "Default";
		groupUpdateOp.addField("protocolUid", mask);

		groupUpdateOp.getGroupUids().addAll(policyToDelete.groupsGet());
		groupUpdateOp.getIdNames().addAll(policyToDelete.usersGet());

		GroupsReloadJob updateJob = new GroupsReloadJob(groupUpdateOp);
		updateJob.setDescription("Deleting block protocols policy");
		jobQueue.getInstance().enqueue(updateJob, true);

		updateSniffer();
	}

	/**
	 * Check if the filter status is valid
	 * @return true if status is ok, false if not
	 */
	public final boolean checkFilterStatusOk()
	{
		// Reports the status as OK while the filter is either running or at least configured.
		return cfg.isFilterRunning() || cfg.isFilterConfigured();
	}

	/**
	 * Creates appropriate JSON string for UI tree
	 * to display it in a tree.
	 * @param String policy name
	 * @return Json string
	 */
	public String getBlockProtocolData(String policyName) throws JSONException
	{
		// A name beginning with "Create new policy" is read as Default, so the tree shows
		// Default's selections.
		if (policyName.startsWith("Create new policy")) {
			policyName = "Default";
		}

		policyDataBlockProtocol curContent = (policyDataBlockProtocol)PolicyRegistry.getInstance().getStartupPolicy(policyName, "BLOCK_PROTOCOL");
		List<apProtocolData> data = new ArrayList<apProtocolData>(ProtocolManager.getInstance().getProtocols());
		// Collects the distinct sections that contain at least one filterable protocol. Sections
		// with none get no branch in the tree.
		HashSet<String> filterablesSet = new HashSet<String>();
		for (apProtocolData pd : data) {
			if ( pd.filterableGet() ) {
				filterablesSet.add(pd.sectionGet());
			}
		}

		JSONObject tree = new JSONObject();
		JSONObject branch = null;

		// Builds one branch per section, mapping each filterable protocol name to "TRUE" if the
		// policy's fields contain that name and "FALSE" otherwise. For example:
		// {"sectionA":{"p1":"TRUE","p2":"FALSE"}}.
		for (String animal : filterablesSet)
		{
			branch = new JSONObject();
			for (apProtocolData pd : data) {
				if ( pd.sectionGet().equals(animal) && pd.filterableGet() ) {
					if ( curContent.fieldsGet().keySet().contains( pd.nameGet() ) ) {
						branch.put(pd.nameGet(),"TRUE");
					} else {
						branch.put(pd.nameGet(),"FALSE");
					}
				}
			}
			tree.put(animal, branch);
		}
		return tree.toString();
	}

	public final String getProtocolDefinition(String id) throws JSONException {

		// An unknown id yields an empty object "{}", because every key is added only inside the
		// null check.
		apProtocolData data = ProtocolManager.getInstance().findProtocol(id);
		JSONObject protocolData = new JSONObject();
		JSONArray tcpPorts = new JSONArray();
		JSONArray udpPorts = new JSONArray();
		JSONArray signatures = new JSONArray();
		JSONArray programs = new JSONArray();

		if (data != null) {
			List<apPortData> portSet = data.portsGet();
			for(apPortData d : portSet) {
				// A port flagged for both TCP and UDP appears in both arrays.
				if ( d.tcpGet() ) {
					tcpPorts.put( d.portGet() );
				}
				if ( d.udpGet() ) {
					udpPorts.put( d.portGet() );
				}
			}

			List<apSignatureData> sigSet = data.signaturesGet();
			String signature;
			for(apSignatureData d : sigSet) {
				// Each signature is rendered as "offset,value". Hex signatures get "0x" plus the
				// hex text of their bytes, and others become a String of the raw bytes. A text
				// signature "GET" at offset 4 gives "4,GET".
				signature = d.offsetGet()+",";
				if ( d.hexGet() ) {
					signature += "0x" + NtlmCodec.toHexString( d.signatureGet() );
				} else {
					signature += new String( d.signatureGet() );
				}
				signatures.put( signature );
			}

			List<apProgramData> progSet = data.programsGet();
			for(apProgramData d : progSet) {
				programs.put( d.nameGet() );
			}

			protocolData.put("section", data.sectionGet() );
			protocolData.put("tcp", tcpPorts);
			protocolData.put("udp", udpPorts);
			protocolData.put("signatures", signatures);
			protocolData.put("programs", programs);
		}
		return protocolData.toString();
	}

	public final void setProtocolDefinition(HashMap<String, String> mapData) {

		String protocolUid = mapData.get("protocol");
		String name 	   = mapData.get("name");
		// A blank or whitespace-only name is stored as "EMPTY".
		if ( name.trim().equals("") ) {
			name = "EMPTY";
		}

		apProtocolData protoData = apProtocolData.parse(name,
				mapData.get("section"),
				mapData.get("tcp"),
				mapData.get("udp"),
				mapData.get("signatures"),
				mapData.get("programs"),
				"");

		// A uid of "-1", or one that ProtocolManager cannot find, adds a new definition; any other
		// uid replaces the existing one. Either way, the definitions are saved, a system event is
		// logged and block protocols are reloaded.
		if ( protocolUid.equals("-1") || ProtocolManager.getInstance().findProtocol(protocolUid) == null ) {
			ProtocolManager.getInstance().addProtocol( protoData );
		} else {
			ProtocolManager.getInstance().replaceProtocol(protocolUid, protoData);
		}
		ProtocolManager.getInstance().save();
		loggingEvent.system( "changes to the protocol definitions have been set" );

		NetworkManager.getInstance().reloadBlockProtocols();

	}

	public final void deleteProtocol(String protocolName)
	{
		// Names that ProtocolManager does not know are ignored.
		apProtocolData data = ProtocolManager.getInstance().findProtocol(protocolName);
		if ( data != null ) {
			ProtocolManager.getInstance().removeProtocol( data );
		}
	}

	/**
	 * Creates JSON response for the status of protocol monitor
	 * @return JSON string for display
	 */
	public final String getProtocolStatus()
	{
		// Status starts as true, and each failed check sets it to false with its own code. When
		// several checks fail, "exception" holds the code of the last one. On platforms without
		// protocol monitor support, the result is just {"status":true}.
		String st = "";
		JSONObject object = new JSONObject();

		try {
			object.put("status", true);

			if (this.cfg.platform.isProtocolMonitorSupported()) {
				//Verify the config looks right
				if (! getProtocolStatusIptablesForwardChain() ) {
					object.put("status", false);
					object.put("exception", "protocol_monitor_001");
				}

				if (! getProtocolStatusIptablesProtocolsChain() ) {
					object.put("status", false);
					object.put("exception", "protocol_monitor_002");
				}

				if (! getProtocolStatusBridgeForwardingSysctl() ) {
					object.put("status", false);
					object.put("exception", "protocol_monitor_003");
				}
				if (! getProtocolStatusBridgeForwardingProcfile() ) {
					object.put("status", false);
					object.put("exception", "protocol_monitor_004");
				}

				//Verify the sniffer is running
				if ( !NetworkManager.getInstance().getNetworkSystem().netexecGet().isSnifferThreadRunning() )
				{
					object.put("status", false);
					object.put("exception", "protocol_monitor_005");
				}

				if ( !ProtocolManager.getInstance().isOk() )
				{
					object.put("status", false);
					object.put("exception", "protocol_monitor_008");
				}

				// The start time is added even when a check has failed.
				object.put("started", DateUtil.formatDefaultLocaleDateTime( SnifferStats.getInstance().getSnifferStartTime()));
			}

			st = object.toString();
		} catch (Exception exp) {
			// Any exception during the checks or the JSON building replaces the whole result with
			// code protocol_monitor_006 and the exception text.
			st = "{\"status\":false,\"exception\":\"protocol_monitor_006\",\"msg\":\""+exp.toString()+"\"}";
		}
		return st;
	}

	/**
	 * Checks IP Tables Forward Chain
	 * @return boolean - status
	 */
	private boolean getProtocolStatusIptablesForwardChain()
	{
		boolean status = false;
		if (this.cfg.platform.isProtocolMonitorSupported()) {
			CommandExecutor cmd = new CommandExecutor();
			// Lists the configured iptables chain and passes if its output mentions "Protocols",
			// the name of the chain checked next. Failure is logged as a system error.
			String command = "iptables --numeric --list "+NetworkManager.getInstance().getNetworkSystem().iptablesGet().chainGet();
			cmd.executeLogged(command);
			int pos = cmd.getStdout().indexOf("Protocols");
			if (pos > -1) {
				status = true;
			} else {
				loggingEvent.systemError( "iptables "+NetworkManager.getInstance().getNetworkSystem().iptablesGet().chainGet()+" chain is not setup." );
			}
		}
		return status;
	}

	/**
	 * Checks IP Tables protocols chain
	 * @return boolean - status
	 */
	private boolean getProtocolStatusIptablesProtocolsChain()
	{
		boolean status = false;
		if (this.cfg.platform.isProtocolMonitorSupported()) {
			CommandExecutor cmd = new CommandExecutor();
			// Passes if listing the chain named Protocols prints that name anywhere in stdout.
			String command = "iptables --numeric --list Protocols";
			cmd.executeLogged(command);
			int pos = cmd.getStdout().indexOf("Protocols");
			if (pos > -1) {
				status = true;
			} else {
				loggingEvent.systemError( "iptables Protocols chain is not setup." );
			}
		}
		return status;
	}

	/**
	 * Checks Sysctl for forwarding bridge
	 * @return boolean - status
	 */
	private boolean getProtocolStatusBridgeForwardingSysctl()
	{
		boolean status = false;
		if (this.cfg.platform.isProtocolMonitorSupported()) {
			CommandExecutor cmd = new CommandExecutor();
			String command = "/sbin/sysctl net.ipv4.ip_forward";
			cmd.executeLogged(command);
			// Passes only on the exact text "net.ipv4.ip_forward = 1", so output formatted with
			// different spacing would fail.
			int pos = cmd.getStdout().indexOf("net.ipv4.ip_forward = 1");
			if (pos > -1) {
				status = true;
			} else {
				loggingEvent.systemError( "ip packet forwarding sysctl rule is not set." );
			}
		}
		return status;
	}

	/**
	 * Checks Proc config file for forwarding bridge
	 * @return boolean - status
	 */
	private boolean getProtocolStatusBridgeForwardingProcfile()
	{
		boolean status = false;
		if (this.cfg.platform.isProtocolMonitorSupported()) {
			CommandExecutor cmd = new CommandExecutor();
			String command = "cat /proc/sys/net/ipv4/ip_forward";
			cmd.executeLogged(command);
			// Passes when the proc file content begins with "1".
			if (cmd.getStdout().startsWith("1")) {
				status = true;
			} else {
				loggingEvent.systemError( "ip packet forwarding proc rule is not set." );
			}
		}
		return status;
	}

	/**
	 * Retrieves protocol monitor json configuration
	 * @return JSON string for display
	 */
	public final String getProtocolMonitorCfg()
	{
		return NetworkManager.getInstance().getNetworkSystem().snifferGet().toJSON();
	}

	/**
	 * Retrieves iptables json configuration
	 * @return JSON string for display
	 */
	public final String getIptablesCfg()
	{
		return NetworkManager.getInstance().getNetworkSystem().iptablesGet().toJSON();
	}

	/**
	 * Retrieves Proxy Json configuration
	 * @return String
	 */
	public final String getProxyConfiguration()
	{
		JSONObject obj = new JSONObject();

		try {
			// Both flags default to "true" when unset. If reading them throws, the object returned
			// holds whichever keys were already put, possibly none.
			obj.put( "blocking_enabled", proxyConfiguration.getInstance().getParameter("blocking_enabled", "true") );
			obj.put( "logging_enabled",  proxyConfiguration.getInstance().getParameter("logging_enabled",  "true") );
		} catch(Exception exp) {
			/* fail silently */
		}
		return obj.toString();
	}

	/**
	 * Set protocol monitor json configuration
	 * and triggers events depending on certain authorized protocol monitor's
	 * configuration parameters
	 */
	public final void setProtocolMonitorCfg(HashMap<String, String> mapData)
	{
		String msgSignature = "setProtocolMonitorCfg";
		try {
			// The enabled state and pcap filter are read before any setter runs; the restart
			// decision below compares against them.
			boolean prevEnabledState=NetworkManager.getInstance().getNetworkSystem().snifferGet().isEnabled();
			String prevPcapFilter=NetworkManager.getInstance().getNetworkSystem().snifferGet().pcapFilterGet();
			boolean prevCollectStatsState=NetworkManager.getInstance().getNetworkSystem().snifferGet().isCollectStats();

			// Each setter takes the raw string from the request. If one throws, the setters before
			// it stay applied and the rest, including the save, are skipped, because the catch
			// only logs.
			NetworkManager.getInstance().getNetworkSystem().iptablesGet().chainSet( mapData.get("iptablesChain"));
			NetworkManager.getInstance().getNetworkSystem().snifferGet().clientCommunicationTimeoutSet(mapData.get("clientCommunicationTimeout"));
			NetworkManager.getInstance().getNetworkSystem().snifferGet().collectStatsSet(mapData.get("collectStats"));
			NetworkManager.getInstance().getNetworkSystem().snifferGet().enabledSet( mapData.get("enabled") );
			NetworkManager.getInstance().getNetworkSystem().snifferGet().localUdpPortLogsSet( mapData.get("localUdpPortLogs"));
			NetworkManager.getInstance().getNetworkSystem().snifferGet().maxBlockedSet( mapData.get("maxBlocked"));
			NetworkManager.getInstance().getNetworkSystem().snifferGet().networkInterfaceSet( mapData.get("networkInterface"));
			NetworkManager.getInstance().getNetworkSystem().snifferGet().pcapFilterSet(mapData.get("pcapFilterSelection"), mapData.get("pcapFilter"));
			NetworkManager.getInstance().getNetworkSystem().snifferGet().processingSet( mapData.get("processing"));
			NetworkManager.getInstance().getNetworkSystem().snifferGet().prosimSet( mapData.get("prosim") );
			NetworkManager.getInstance().getNetworkSystem().snifferGet().remoteUdpPortLogsSet( mapData.get("remoteUdpPortLogs") );
			NetworkManager.getInstance().getNetworkSystem().snifferGet().useClientCacheSet( mapData.get("useClientCache") );
			NetworkManager.getInstance().saveConfiguration();

			proxyConfiguration.getInstance().setParameter("blocking_enabled", mapData.get("blocking_enabled"));
			proxyConfiguration.getInstance().setParameter("logging_enabled",  mapData.get("logging_enabled"));

			//reconfigure protocol monitor dynamically
			snifferReceiver.getInstance().init();

			if (NetworkManager.getInstance().getNetworkSystem().snifferGet().isCollectStats()) {
				//to start the counters
				SnifferStats.getInstance().reset();
			}

		    if (! NetworkManager.getInstance().getNetworkSystem().snifferGet().isEnabled()) {
		    	NetworkManager.getInstance().getNetworkSystem().netexecGet().executeSnifferStop();
		    } else if (cfg.isSnifferRestartAllowed()) {

		    	// This branch runs only when the sniffer is enabled, so the restart happens when
		    	// it was previously disabled or the pcap filter text changed. Because && binds
		    	// tighter than ||, a changed filter alone is enough.
		    	if ( (!prevEnabledState && NetworkManager.getInstance().getNetworkSystem().snifferGet().isEnabled() || !prevPcapFilter.equals(NetworkManager.getInstance().getNetworkSystem().snifferGet().pcapFilterGet())) )  {
					//start or change sniffer config
					NetworkManager.getInstance().getNetworkSystem().netexecGet().executeSnifferRestart();
				}
		    }
		} catch(Exception exp) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, msgSignature, exp);
			}
		}
	}

	/**
	 * Get a list of convenient networking interfaces by default
	 * @return an unsorted List
	 */
	public final List<String> getNetworkInterfaces() {

		// Returns a fixed list of three interface names. The interfaces actually present on the
		// host are not consulted.
		List<String> networkInterfaces = new ArrayList<String>();
		networkInterfaces.add("br0");
		networkInterfaces.add("eth0");
		networkInterfaces.add("eth1");
		return networkInterfaces;
	}

	/**
	 * Get SnifferStats data
	 * @return a Map of the counters
	 */
	public final TreeMap<String, String> getProtocolStats()
	{
		// Counts are formatted with the default locale's grouping, so in an English locale 1234567
		// is shown as "1,234,567". The TreeMap orders the rows by key.
		NumberFormat nf = NumberFormat.getInstance( Locale.getDefault() );
		TreeMap<String, String> data = new TreeMap<String, String>();
		nf.setParseIntegerOnly(true);

		// While stat collection is stopped, the map holds only the single "Stat Collector" row.
		if (NetworkManager.getInstance().getNetworkSystem().snifferGet().isCollectStatsStopped()) {
			data.put("Stat Collector", "Stopped" );
		} else {

			//the logged count
			String sLogged = nf.format(SnifferStats.getInstance().getLoggedCount());
			data.put("Logged", ""+sLogged );

			//"Block Rules-Tcp/Udp"
			String sBlocRuleTcp = nf.format(SnifferIpTables.countBlockedTcp());
			String sBlocRuleUdp = nf.format(SnifferIpTables.countBlockedUdp());
			data.put("Block Rules-Tcp/Udp", ""+sBlocRuleTcp+" / "+sBlocRuleUdp );

			//"Blocked"
			String sBlocked = nf.format(SnifferStats.getInstance().getBlockedCount());
			// Shown as "blocked of total", where total is blocked plus allowed. For example, 25
			// blocked and 75 allowed gives "25 of 100".
			String tBlocked = nf.format(SnifferStats.getInstance().getBlockedCount()+SnifferStats.getInstance().getAllowedCount());
			data.put("Blocked", ""+sBlocked+" of "+tBlocked);

			//"Username"
			String sUsername = nf.format(SnifferStats.getInstance().getUsernameCount());
			String tUsername = nf.format(SnifferStats.getInstance().getUsernameCount()+SnifferStats.getInstance().getNoUsernameCount());
			tUsername += "  ("+getPercentage(SnifferStats.getInstance().getUsernameCount(), SnifferStats.getInstance().getUsernameCount()+SnifferStats.getInstance().getNoUsernameCount())+")";
			data.put("Username", ""+sUsername+" of "+tUsername );

			//"Client Response"
			String sClientResponse = nf.format(SnifferStats.getInstance().getClientResponseCount());
			String tClientResponse = nf.format(SnifferStats.getInstance().getClientResponseCount()+SnifferStats.getInstance().getNoClientResponseCount());
			tClientResponse += "  ("+getPercentage(SnifferStats.getInstance().getClientResponseCount(), SnifferStats.getInstance().getClientResponseCount()+SnifferStats.getInstance().getNoClientResponseCount())+")";
			data.put("Client Response", ""+sClientResponse+" of "+tClientResponse );

			//"Client Requested"
			String sClientRequested = getPercentage(
					(SnifferStats.getInstance().getClientResponseCount()+SnifferStats.getInstance().getNoClientResponseCount()),
					(SnifferStats.getInstance().getKnownCount()+SnifferStats.getInstance().getUnknownCount()));
			data.put("Client Requested", ""+sClientRequested+" of packets" );

			//"Client Response Cache/No Client"
			String sCRC = nf.format(SnifferStats.getInstance().getClientResponseCacheCount());
			String sNoCRC = nf.format(SnifferStats.getInstance().getNoClientResponseCacheCount());
			data.put("Client Response Cache/No Client", ""+sCRC+" / "+sNoCRC);

			String connCacheSize = nf.format(SnifferStats.getInstance().getConnectionCacheSize());
			String hostCacheSize = nf.format(SnifferStats.getInstance().getHostCacheSize());
			data.put("Client Response Cache/No Client", ""+connCacheSize+" / "+hostCacheSize+" size");

			//"Client Response Timeout"
			String sCRT = nf.format(SnifferStats.getInstance().getTimeoutClientResponseCount());
			data.put("Client Response Timeout", ""+sCRT );

			//"Generic Protocol-Tcp/Ipv4/Ipv6"
			String tcpCount = nf.format(SnifferStats.getInstance().getProtocolTcpCount());
			String tcpIpv4Count = nf.format(SnifferStats.getInstance().getProtocolTcpIpv4Count());
			String tcpIpv6Count = nf.format(SnifferStats.getInstance().getProtocolTcpIpv6Count());
			data.put("Generic Protocol-Tcp/Ipv4/Ipv6", ""+tcpCount+" / "+tcpIpv4Count+" / "+tcpIpv6Count);

			//"Generic Protocol-Udp/Ipv4/Ipv6"
			String udpCount = nf.format(SnifferStats.getInstance().getProtocolUdpCount());
			String udpIpv4Count = nf.format(SnifferStats.getInstance().getProtocolUdpIpv4Count());
			String udpIpv6Count = nf.format(SnifferStats.getInstance().getProtocolUdpIpv6Count());
			data.put("Generic Protocol-Udp/Ipv4/Ipv6", ""+udpCount+" / "+udpIpv4Count+" / "+udpIpv6Count);

			//"Generic Protocol-Gre/Ipv4/Ipv6"
			String greCount = nf.format(SnifferStats.getInstance().getProtocolGreCount());
			String greIpv4Count = nf.format(SnifferStats.getInstance().getProtocolGreIpv4Count());
			String greIpv6Count = nf.format(SnifferStats.getInstance().getProtocolGreIpv6Count());
			data.put("Generic Protocol-Gre/Ipv4/Ipv6", ""+greCount+" / "+greIpv4Count+" / "+greIpv6Count);

			//"Protocols Known"
			String sKnown = nf.format(SnifferStats.getInstance().getKnownCount());
			String tKnown = nf.format(SnifferStats.getInstance().getKnownCount()+SnifferStats.getInstance().getUnknownCount());
			tKnown += "  ("+getPercentage(SnifferStats.getInstance().getKnownCount(), SnifferStats.getInstance().getKnownCount()+SnifferStats.getInstance().getUnknownCount())+")";
			data.put("Protocols Known", ""+sKnown+" of "+tKnown);

			//"Generic Protocol-Other"
			String sGPO = ""+SnifferStats.getInstance().getProtocolOtherCount();
			data.put("Generic Protocol-Other", sGPO );

			//"Identified by Port/Sig/AppName"
			String sPort = nf.format(SnifferStats.getInstance().getIdentifiedPortCount());
			String sSig = nf.format(SnifferStats.getInstance().getIdentifiedSignatureCount());
			String sApp = nf.format(SnifferStats.getInstance().getIdentifiedAppnameCount());
			data.put("Identified by Port/Sig/AppName", ""+sPort+" / "+sSig+" / "+sApp);

			//"Identified by Port/Sig/AppName%"
			String pPort = getPercentage(SnifferStats.getInstance().getIdentifiedPortCount(), SnifferStats.getInstance().getKnownCount());
			String pSig = getPercentage(SnifferStats.getInstance().getIdentifiedSignatureCount(), SnifferStats.getInstance().getKnownCount());
			String pApp = getPercentage(SnifferStats.getInstance().getIdentifiedAppnameCount(), SnifferStats.getInstance().getKnownCount());
			data.put("Identified by Port/Sig/AppName%", ""+pPort+" / "+pSig+" / "+pApp);

			//"Blocked by Port/Sig/AppName"
			String bPort = nf.format(SnifferStats.getInstance().getBlockedPortCount());
			String bSig = nf.format(SnifferStats.getInstance().getBlockedSignatureCount());
			String bApp = nf.format(SnifferStats.getInstance().getBlockedAppnameCount());
			data.put("Blocked by Port/Sig/AppName", ""+bPort+" / "+bSig+" / "+bApp);

			//"Specific Protocol-xx"
			Iterator<Map.Entry<String, Long> > it = SnifferStats.getInstance().getDynamicCounters().entrySet().iterator();
			// Each dynamic counter becomes a "Specific Protocol-<name>" row, with its percentage
			// taken against the known-protocol count.
			while (it.hasNext()) {
				Map.Entry<String,Long> pair = it.next();
				String sValue = nf.format(pair.getValue());
				String sPercent = getPercentage(pair.getValue().longValue(), SnifferStats.getInstance().getKnownCount());
				data.put("Specific Protocol-"+pair.getKey(), ""+sValue+"  ("+sPercent+")");
			}

			// From here on, values are printed with exactly two decimals.
			nf.setParseIntegerOnly(false);
			nf.setMaximumFractionDigits(2);
			nf.setMinimumFractionDigits(2);

			// The averages are computed only when at least one packet was counted, which avoids
			// dividing by zero.
			if (SnifferStats.getInstance().getKnownCount()+SnifferStats.getInstance().getUnknownCount() > 0) {
				//"Packet Processing Average Time"
				double processingT = (double)SnifferStats.getInstance().getPacketProcessingTotalTime() / (SnifferStats.getInstance().getKnownCount()+SnifferStats.getInstance().getUnknownCount());
				String sProcessingT = nf.format(processingT);
				data.put("Packet Processing Average Time", ""+sProcessingT+" ms");

				//"Packets Processed"
				double packetsPerSecond = (SnifferStats.getInstance().getKnownCount()+SnifferStats.getInstance().getUnknownCount()) / ( (DateUtil.nowMillis()-SnifferStats.getInstance().getSnifferStartTime())/1000.0 ) ;
				String sPacketsPerSecond = nf.format(packetsPerSecond);
				data.put("Packets Processed", ""+sPacketsPerSecond+" / sec ");
			}

			if (SnifferStats.getInstance().getClientResponseCount() > 0) {
				//"Client Response Average Time"
				double responseT = (double)SnifferStats.getInstance().getClientResponseTotalTime() / SnifferStats.getInstance().getClientResponseCount();
				String sResponseT = nf.format(responseT);
				data.put("Client Response Average Time", ""+sResponseT+" ms");
			}
		}
		return data;
	}

    /**
     * Turns xValue as a share of Y into an integer followed by "%", using the DateFormatter2
     * percent and doubleToLong helpers.
     */
    private static String getPercentage(long xValue, long Y)
    {
	  StringBuffer sb = new StringBuffer();
	  int yAsPercentage = (int)DateFormatter2.doubleToLong( 0,
		  DateFormatter2.percent( (double)xValue, (double)Y)
    	  );
	  sb.append(yAsPercentage+"%");
      return sb.toString();
    }

	/**
	 * Checks the status of the remote logging system.
     * @return JSON string
	 */
    public final String getRemoteLogfileStatus()
	{
	   String status = "";
	   JSONObject object = new JSONObject();
	   boolean use=false;
	   try {
		       // "logsystem" is true only when a remote log type is set (above -1) and remote
		       // logging is enabled. Only then are the host checks run.
		       object.putOpt("logsystem", cfg.remoteLogTypeGet() > -1 && cfg.isRemoteLogEnabled());
		       object.putOpt("status", true);

		       use = (Boolean)object.get("logsystem");
		       if (use) {
			      String ip=SystemUtils.resolveIpAddress( cfg.remoteLogHostGet() );
			       //we don't even have an IP to test
			      if (ip == null) {
		        	 object.putOpt("status", false);
		             object.putOpt("errorcode", "protocol_logging_001");
			      } else {
			         // Are the remote machine and logging daemon listening?
			         RemoteLoggerFinderJob job = new RemoteLoggerFinderJob();
			         // An empty reply object from the query is reported as code
			         // protocol_logging_002. "details" is set in either case.
			         JSONObject server = job.queryRemoteLogger(cfg.remoteLogHostGet(),3000);
					 if (server.length() <= 0) {
						 object.putOpt("status", false);
						 object.putOpt("errorcode", "protocol_logging_002");						}
					 object.putOpt("details", cfg.remoteLogHostGet()+" / " + SystemUtils.resolveIpAddress( cfg.remoteLogHostGet() ));
				  }
			   }
			   status = object.toString();
		    } catch (Exception exp) {
		       // Any failure replaces the result with code protocol_logging_003 and the exception
		       // text.
		       status = "{\"status\":false,\"exception\":\"protocol_logging_003\",\"msg\":\""+exp.toString()+"\"}";
	   }
	   return status;
	 }

     /**
      * Find remote loggers
      * @return JSON string with the state of the session's finder job
      * @throws JSONException
      */
     public final String findRemoteLoggers() throws JSONException
     {
    	 String msgSignature = "findRemoteLoggers";
    	 // Polls the job stored by findRemoteLoggersStartJob. Without a stored job, the reply is
    	 // an error that is also marked completed, so the caller stops polling.
    	 RemoteLoggerFinderJob job = (RemoteLoggerFinderJob)sessionData.getObject("remoteloggerfinder");
    	 JSONObject object = new JSONObject();

    	 if (job == null) {
    		 object.put("error", "No session job in Queue");
    		 object.put("completed", true);
    	 } else {

    		 Map<String,JSONObject> jsonResults = job.getJsonResults();
    		 // Unstarted jobs report "queued" and finished empty jobs report "noneFound".
    		 // Otherwise the results found so far are listed, which can be an empty list while the
    		 // job is still running.
    		 if (!job.isStarted()) {
    			 object.put("queued", true);
    		 } else if (job.isCompleted() && jsonResults.isEmpty()) {
    			 object.put("noneFound", true);
    		 } else {
    			 object.put("loggers", jsonResults.values());
    		 }
    		 // Once the job completes, it is removed from the session, so a later poll gets the
    		 // "No session job" reply.
    		 if (job.isCompleted()) {
    			 object.put("completed", true);
    			 sessionData.removeObject("remoteloggerfinder");
    			 if (logging.getInstance().pmedReady()) {
    				 logging.getInstance().pmed(CURRENT_CLASS_NAME, msgSignature, "Removed the stored object");
    			 }
    		 }
    	 }

		return object.toString();
     }

     /**
      * Starts Remote logger finder job
      */
     public final void findRemoteLoggersStartJob() {
    	// A new job is queued and stored in the session only when the queue holds no job under the
    	// remote-logger search label. If one is already queued, this session stores nothing.
    	if (!jobQueue.getInstance().isJobEnqueued(JobLabels.remoteLoggersSearchLabel())) {
    		RemoteLoggerFinderJob job = new RemoteLoggerFinderJob();
    		jobQueue.getInstance().enqueue(job, true);
    		sessionData.putObject("remoteloggerfinder", job);
    	}
     }

    /**
     * Builds the HTML report of the currently blocked protocol rules.
     * @return string
     */
    public static final String getProtocolBlockReport()
    {
        // Runs the same iptables listing of the Protocols chain as the status check and renders it
        // as an HTML report.
        String cmd = "/sbin/iptables --numeric --list Protocols";
        CommandExecutor exec = new CommandExecutor();
        exec.executeLogged(cmd);
        String stdout = exec.getStdout();
        String stderr = exec.getStderr();

        StringBuffer sb = new StringBuffer();
        sb.append(ReportStrings.createViewerHeader("rb", cfsCfgMaster.platform.productNameGet(), cfsCfgMaster.platform.productVersionGet(), " - Protocol Block Report", "", ""));
        sb.append("<span class=\"body1\"><b>").append("A List of Source IP Addresses and Local Ports Currently Blocked").append("</b></span>");
        sb.append("<br>");
        sb.append("<br>");

        // Any text on stderr replaces the rule list with an error line.
        if(!stderr.equals("")) {
            sb.append("<span class=\"body1\">").append("Error: Unable to acquire data.").append("</span>");
            sb.append("<br>");
            sb.append("<br>");
        } else {
            String line;
            try {
                int c = 0;
                BufferedReader r = new BufferedReader(new StringReader(stdout));
                line = r.readLine();
                while(line != null) {
                    // Only lines starting with "DROP" are shown, one per line, and are inserted
                    // into the HTML as they are.
                    if( line.startsWith("DROP") ) {
                        c++;
                        sb.append("<span class=\"body1\">").append(line).append("</span>");
                        sb.append("<br>");
                    }
                    line = r.readLine();
                }
                r.close();
                // c counts the DROP lines, and a count of zero shows "no blocked rules" instead.
                if(c == 0) {
                    sb.append("<span class=\"body1\">").append("no blocked rules").append("</span>");
                    sb.append("<br>");
                    sb.append("<br>");
                } else {
                    sb.append("<br>");
                }
            } catch(Exception e) {
                e.printStackTrace(System.out);
            }
        }
        sb.append(ReportStrings.createFooter());
        return sb.toString();
    }

}
