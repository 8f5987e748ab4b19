package unnamed;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

import wc.cf.server.cfsCfgMaster;
import wc.jetty.jal.jalProtocol;
import wc.proxy.proxyConfiguration;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;

public class WebFilterPlugin extends cfsCfgMaster {


	public static String componentName = "cbsCfgMaster";
	
	public static final String waveListFileName = "wavelist.bin";

	/**
	 * Set the version object
	 * @param ver The version string
	 */
	@Override
	public void setVersionObject (String ver)
	{
		// The parsed version decides the concrete type; a matching product gets a fresh object of
		// its own class, so its fields come from that class's defaults rather than the parsed
		// string.
		licenseFeatures = new CbisaVersion ();
		licenseFeatures.parseVersion(ver);
	    if(licenseFeatures.isCbsaVersion()) {
	    	licenseFeatures = new VersionInfo();
	    } else if (licenseFeatures.isCbapVersion()) {
	    	licenseFeatures = new CbapVersion();
	    }
		
		// Country code and version are read after the possible swap, so they come from whichever
		// object was kept.
		countryCode = licenseFeatures.getCountryCode();
		setVersion ( licenseFeatures.getVersion());
		productName = "CyBlock";
		
		
		if (logging.getInstance().pminReady())
		{
			logging.getInstance().pmin (
							componentName,
							"setVersionObject",
							"Product Release Date(" + 
							licenseFeatures.getReleaseDate() + 
							")");
										
		}

		if (logging.getInstance().pminReady())
		{
			logging.getInstance().pmin (
							componentName,
							"setVersionObject",
							licenseFeatures.getVersionDescription()
							);
										
		}

				
	}

	/**
	 * Set the filter object
	 * @param filObj The locally created filter object
	 */
	public void setFilterObject (FilterObject filObj)
	{
		dataSource = filObj;
	}

	/**
	 * Interface Function 
	 * Get the name of the product file.
	 * 
	 * @return The product file name
	 */
	@Override
	public String getWaveFileName()
	{
		return "wavecrest.bin";
	}

	/**
	 * The filter server filters with its own proxy (or as the appliance) unless a filter plugin
	 * is installed.
	 */
	@Override
	public boolean isFilterCyBlockProxyOrAppliance() {
		return !isFilterPluginInstalled2();
	}

	/**
	 * If a filter plugin is installed, connect to it on localhost.
	 */
	@Override
	public void initialize(){
		// Nothing connects when no plugin is installed; status calls then take the stand-alone
		// path.
		if(isFilterPluginInstalled2()){
			auditHandler.connect("localhost",getFilterPluginPort());
		}
	}
	
	/**
	 * Create the web filter status. The fields are separated by "+".
	 * 
	 * @return <code>StringBuffer</code> The filter status
	 */
	@Override
	public StringBuffer createBuffer( )
	{
		final String methodName = "getWebFilterStatus";		
		final StringBuffer buffer = new StringBuffer ("");
		
		// Both fields are cleared first so a failed plugin request leaves them empty rather than
		// stale.
		setFilterOs("");
		setFilterType("");
		
			// send the command to 
			// the filter and send
			// its response onto the ui	
			if (isFilterPluginInstalled2())
			{
				if(!auditHandler.requestStatus()){
					if (logging.getInstance().perrReady())
					{
			                logging.getInstance().perr (componentName,
			                				methodName,
			                				"ERROR:Filter Status");
			        }
			        
					// Callers detect failure by the leading "ERROR" prefix, so this text must keep
					// it.
					buffer.append ("ERROR: Unable to get the filter status." +
							"Sent ("+ auditHandler.getLastCommand() + ")" +
							"Response("+ auditHandler.getLastResponse() + ")");
				}else{
					// Token 12 is the OS and token 2 the filter type in the plugin's "+"-separated
					// reply.
					setFilterOs(StringUtil.getTokenIndex ( auditHandler.getLastResponse(), "+", 12));
					setFilterType(StringUtil.getTokenIndex ( auditHandler.getLastResponse(), "+", 2));
					buffer.append(auditHandler.getLastResponse());
				}
			}
			else
			{
				setFilterOs(OsInfo.getOsName());
				setFilterType (licenseFeatures.getFilterType());
				// The stand-alone fields must keep this order and count, since readers pick tokens
				// by position.
				buffer.append (getFilterName());
				buffer.append ("+");
				buffer.append ("Stand-Alone");
				buffer.append ("+");
				buffer.append(licenseFeatures.getFilterVersion());
				buffer.append ("+");
				buffer.append ("BLOCKING SWITCHED");
				buffer.append ("+");
				buffer.append(getFilterSystemStatus());		
				buffer.append ("+");
				// This field reports whether minimum logging is enabled, shown as "On" or "Off".
				if (logging.getInstance().pminReady())
				{
					buffer.append ("On");
				}
				else
				{
					buffer.append ("Off");		
				}				
				buffer.append ("+");
				buffer.append (StringUtil.createNumberStringWithCommasPerHundredths(getMonitoredIdCount(),Locale.getDefault()));
				buffer.append ("+");
				buffer.append (StringUtil.createNumberStringWithCommasPerHundredths(getKeyedIdCount(),Locale.getDefault()));
				buffer.append ("+");
				buffer.append (StringUtil.createNumberStringWithCommasPerHundredths(ConnectionCounter.getInstance().getClosedCount(),Locale.getDefault()));
				buffer.append ("+");
				buffer.append (StringUtil.createNumberStringWithCommasPerHundredths(ConnectionCounter.getInstance().getConnectionCount(),Locale.getDefault()));
				buffer.append ("+");
				/* Get username_level parameter from the proxy configuration */
				String usernameLevel = wc.proxy.proxyConfiguration.getInstance().getParameter("username_level","");
				
				
				// An unset or unknown username_level falls through to "Moderate".
				if(usernameLevel.equalsIgnoreCase("strict")){
					buffer.append ("Login Names (Strict)");
				}else if(usernameLevel.equalsIgnoreCase("off")){
					buffer.append ("IP Addresses");
				}else{
					buffer.append ("Login Names (Moderate)");
				}
				buffer.append ("+");
				buffer.append (getFilterOs());
				buffer.append ("+");
				// This field is always "0" in stand-alone mode.
				buffer.append ("0");
				buffer.append ("+");
				buffer.append ( isStatusFlagSet() ? "1" : "0");
			}

		return buffer;						
	}

	/**
	 * Checks the filter plugin status.
	 * 
	 * @return <code>int</code> 1 = OK, 3 = ERROR
	 */
	@Override
	public int checkFilterPlugin( ) {
		
		final String methodName = "webFilterCheck";		
		
		// Non-ISA versions, or ISA without a plugin, always return 1 with the OK message.
		int returnValue = 1;
		filterMsgShort = "CyBlock Filter Plugin is running fine.";
		String statusString;
			
			// send the command to 
			// the filter and send
			// its response onto the ui	
			if(licenseFeatures.isIsaVersion() && isFilterPluginInstalled2()){
				statusString = createBuffer().toString();
				if (statusString.startsWith("ERROR")){
					returnValue = 3;
					filterMsgShort = "Unable to Communicate " +
					"with CyBlock Filter Plugin";
					if (logging.getInstance().pminReady()){
						logging.getInstance().pmin (
								componentName,methodName,"ERROR:" + filterMsgShort);
					}
				
				} else {
					
					// Tokens 4 and 5 hold the state and list flag; a shorter reply makes either
					// null and lands in the "unknown" branch.
					String state = StringUtil.getTokenIndex(statusString,"+",4);
					String wavelist = StringUtil.getTokenIndex(statusString,"+",5);
					
					if ((state != null) && (wavelist != null)) {
				
						// The "off" state is checked first, so a list problem is reported only
						// while the filter is on.
						if (state.equals("off")){
							returnValue = 3;
							filterMsgShort = "CyBlock Filter Plugin is not " +
							"working due to errors.";
							
							if (logging.getInstance().perrReady()){
								logging.getInstance().perr (
										componentName,methodName,"ERROR:" + filterMsgShort);
							}
								
						} else if (wavelist.equals("no")) {
							returnValue = 3;
							filterMsgShort = "CyBlock Filter Plugin has a " +
							"Wavecrest URL List problem.";
							if (logging.getInstance().perrReady()){
								logging.getInstance().perr (
										componentName,methodName,"ERROR:" + filterMsgShort);
							}
						}
						
					} else {
						
						returnValue = 3;
						filterMsgShort = "CyBlock Filter Plugin information is unknown at this time.";
						if (logging.getInstance().perrReady()){
							logging.getInstance().perr (
									componentName,methodName,"ERROR:" + filterMsgShort);
						}
					}
				}
			}
			
			// end user message. 
			filterMsgLong = filterMsgShort ;
								
		return returnValue;
		
	}
	
	/**
	 * Return the health status of the protocol monitoring system.
	 * 
	 * @return <code>int</code> 	1 = OK, 
	 * 								3 = ERROR
	 */ 
	@Override
	public int checkProtocolMonitoring() {
		int returnValue = 1;
		backupTimeValue = "Protocol Monitoring System Ready" ;
		browserPortValue = backupTimeValue;

		// Only this product version checks protocol monitoring; all others report OK.
		if (licenseFeatures.isCbapVersion()){
			jalProtocol protInterface = new jalProtocol();
			
			boolean status = false;
			JSONObject json = null;
			String exception = null;
			try {
				json = new JSONObject(protInterface.getProtocolStatus());
				status = json.getBoolean("status");
				if(!status) {
					exception = json.getString("exception");
				}
			} catch (Exception e) {
				// treated as an error below
			}
			
			// A parse failure leaves json null, and a missing "status" key leaves status false, so
			// both count as errors; exception may then be null in the log text.
			if (json == null || !status) {
				returnValue = 3;
				backupTimeValue = "There is an error in the Protocol " +
						"Monitoring System.";
				browserPortValue = backupTimeValue;
				
				loggingEvent.systemError("Protocol Monitoring System has error code "+exception);
				
			}

		}
		return returnValue;
	}
	
	
	

	/**
	 * Puts the language-specific block page in place as stdBlkMsg.htm.
	 *  
	 * @return <code>boolean</code> True if the block page is in place.
	 */
	@Override
	public boolean isEnabled (){
		boolean success = false;
		// The language compare ignores case, so "JA" also selects the Japanese page.
		final boolean isJapanese = LocaleSetup.getLanguage2()
				.equalsIgnoreCase("ja");
		/*
		 * This logic copies the block page file into the db directory and
		 * renames it to stdBlkMsg.htm where needed.
		 */
		if (!licenseFeatures.isIsaVersion()) {
	
			if (isJapanese) {
				final String blockPageName = "stdBlkMsg_ja.htm";
	
				// After the forced copy, a file that still does not exist counts as failure,
				// whatever the copy returned.
				FileUtils.copyDbFileForce(utilProductPaths.getDbDirectory(),
				        blockPageName);
				if (FileUtils.fileExists(utilProductPaths.createDbPath(blockPageName))) {
					final String newBlockPageName = "stdBlkMsg.htm";
					if (FileUtils.renameFile(utilProductPaths.createDbPath(blockPageName),
					        utilProductPaths.createDbPath(newBlockPageName))) {
						success = true;
					}
				}
				
			} else {
				final String blockPageName = "stdBlkMsg.htm";
	
				FileUtils.copyDbFileForce(utilProductPaths.getDbDirectory(),
				        blockPageName);
				if (FileUtils.fileExists(utilProductPaths.createDbPath(blockPageName))) {
					success = true;
				}
			}
	
		// ISA
	
		} else {
			String blockPageName = "stdBlkMsgISA.htm";
	
			if (isJapanese) {
				blockPageName = "stdBlkMsgISA_ja.htm";
			}
	
			FileUtils.copyDbFileForce(utilProductPaths.getDbDirectory(), blockPageName);
			if (FileUtils.fileExists(utilProductPaths.createDbPath(blockPageName))) {
				final String newBlockPageName = "stdBlkMsg.htm";
				if (FileUtils.renameFile(utilProductPaths.createDbPath(blockPageName),
				        utilProductPaths.createDbPath(newBlockPageName))) {
					success = true;
				}
			}
	
			// The coach link is written for ISA whether or not the rename succeeded.
			createCoachMessageLink();
		}
	
	return success;
	
	}
	
	/**
	 * Read the "propBlockMessage" properties file and pull out the "Coach_Message"
	 * property.  Its {n} placeholders are turned into %s so that
	 * the variables can be substituted when the page is shown to the user.
	 * 
	 * Write the property value to the file coachLink.txt in the db directory.
	 */
	private void createCoachMessageLink(){
		try {
			
			String coachFileName = utilProductPaths.createDbPath("coachLink.txt");
		
			// The writer is closed only on success; an exception between open and close skips the
			// close.
			FileWriter coachFW  =  new FileWriter(coachFileName);
			BufferedWriter coachBW =  new BufferedWriter(coachFW);
		    
			// read property
			String defaultMessage = "<p>Coaching is enabled for this Web site. To bypass this " +
			"block message and access the Web site <a href=\"#\" onclick=\"document.forms[0].submit();\">" +
			"click here</a>. This action will be logged. </p>" +
			"<form id=\"c\" action=\"{0}/coach.php\" method=\"post\">" +
			"<input type=\"hidden\" id=\"id\" name=\"id\" value=\"{1}\" /></form>";
			
		    String property = utilProperties.getPropValue("propBlockMessage", "Coach_Message", defaultMessage);
		    
		    // transform the property to printf syntax
		    for (int i = 0; i < 10; i += 1){
		    	if(property.indexOf("{" + i + "}") != -1){
		    		property = property.replaceAll("\\{" + i + "\\}", "%s");
		    	}
		    }
		    
		    coachBW.write(property);     
		    coachBW.flush();
		    coachBW.close();

		} catch (IOException e) {
			if (logging.getInstance().perrReady()){
				logging.getInstance().perr(componentName,
								"createCoachMessageLink",
								"ERROR:(" + e + ")");
			}
		}
		
	}
	
	
	/**
	 * Returns whether the index is below the licensed id count.
	 * 
	 * @param userIndex <code>int</code> index pointer
	 * 
	 * @return <code>boolean</code> true if index exists
	 */
	@Override
	public boolean isIndexValid (final int userIndex){

		boolean success = true;

		// Any index below the licensed count passes, negatives included.
		if (userIndex < getLicensedIdCount()) {
			// valid index
		} else {
			success = false;
		}

		return success;

	}
	
	/**
	 * Simplified check to show if the filtering system is functional.
	 * 
	 * @return <code>String</code> starting with "OK:" if the filter system is functional.
	 */
	@Override
	public String  getFilterSystemStatus () {

		final HttpMessageFactory messageFactory = new HttpMessageFactory();
		
		// assume failure. unless proven otherwise.
		StringBuffer sb = new StringBuffer().append("ERROR:Filtering System " +
		"is currently not blocking any sites. ");
		try {

			if (!isActivationKeyValid()){
				sb.append("The activation key has expired.");
			}else if(!messageFactory.runBlockTest()){
				sb.append("An incorrect category index was returned for the test URL.");
			}else if(listhackInterface.getInstance().hasListData()){
				sb.append("The list has an error." );
			}else{
				sb.delete(0,sb.length());
				sb.append("OK:Filtering System is OK.");
			}
			
		} catch (final Exception e) {

			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(componentName,
				        "isFilterSystemFunctional", e);
			}
			// Any exception replaces the whole message, so the result no longer starts with
			// "ERROR:".
			sb.delete(0,sb.length());
			sb.append("Received the exception \"" + e.toString()
			        + "\".");

		}

		return sb.toString();
	}

}
