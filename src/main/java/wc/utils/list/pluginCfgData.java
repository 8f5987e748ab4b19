/*
 * Holds the settings of one list plugin, filled in mostly through string setters that parse
 * booleans and numbers, and turns them back into a tab-indented dump, an XML block of set
 * elements, or a begin/end profile block. The plugin class name decides whether the plugin counts
 * as standard. That choice steers both list file name setters and whether the disabled flag is
 * passed on to standardListPluginV6. Call order matters: listFilenameSet(String) appends the war
 * file name only if the class name is already known to be standard, while pluginClassNameSet can
 * only strip that suffix, never add it. Instances sort by their order value.
 */
package wc.utils.list;

import unnamed.ListPlugin;
import unnamed.DateFormatter2;

import wc.utils.utilProductPaths;

/**
 * Data container for a single list plugin. Carries the configuration of one
 * plugin and can render it as text, as XML or as a profile.
 * <p>
 * Instances are ordered by their <i>order</i> value.
 * 
 * @see utilProductPaths
 */
public class pluginCfgData implements Comparable {
	private boolean addListFileToClasspath;
	private boolean useOnlyPositive;
	private String listFilename;
	private String remoteUrl;
	private String remoteFtp;
	private String remoteLogin;
	private String remotePassword;
	private int downloadTime;
	private String updateProtocolDefinitions;
	private String pluginClassName;
	/**
	 * Set through pluginSet; toXml and shutdown both read through it, so it must be set before
	 * either is called.
	 */
	private ListPlugin plugin;
	/**
	 * Sort key read by compareTo; filled in by orderSet.
	 */
	private int order;
	private boolean disabled;
	private boolean useListCache;
	
	private boolean initialized;
	
	private boolean wavecrestTesting;

	/** remote update URL for the Asia region */
	private String asiaRemoteUrl;
	
	private boolean embeddedUrlChecking;
	
	public pluginCfgData() {
		useListCache = true; // list cache is on by default
		
		// The other flags and numbers keep the Java defaults of false and 0, and every string
		// stays null until its setter runs.
		initialized = false;
	}

	@Override
	public String toString() {
		// Each line is a label, an arrow and a value, with a newline and a tab before the next
		// line, so the result starts with a tab and has no trailing newline; null strings print as
		// the text null, and the testing flag and the plugin object are not shown.
		StringBuffer ret = new StringBuffer();
		ret.append("\t");
		ret.append("addListFileToClasspath -> ")
				.append(addListFileToClasspath).append("\n\t");
		ret.append("useOnlyPositive        -> ").append(useOnlyPositive)
				.append("\n\t");
		ret.append("disabled               -> ").append(disabled).append(
				"\n\t");
		ret.append("useListCache           -> ").append(useListCache).append(
				"\n\t");
		ret.append("listFilename           -> ").append(listFilename)
				.append("\n\t");
		ret.append("remoteUrl              -> ").append(remoteUrl).append("\n\t");
		ret.append("remoteFtp              -> ").append(remoteFtp).append("\n\t");
		ret
				.append("remoteLogin            -> ").append(remoteLogin)
				.append("\n\t");
		ret.append("remotePassword         -> ").append(remotePassword).append(
				"\n\t");
		ret.append("downloadTime           -> ").append(downloadTime).append(
				"\n\t");
		ret
				.append("updateProtocolDefinitions-> ").append(
						updateProtocolDefinitions).append("\n\t");

		ret.append("order                  -> ").append(order).append("\n\t");
		ret.append("pluginClassName        -> ").append(pluginClassName).append(
				"\n\t");
		ret.append("initialized            -> ").append(initialized).append(
				"\n\t");
		ret.append("embeddedUrlChecking    -> ").append(embeddedUrlChecking).append(
				"\n\t");
		ret.append("asiaRemoteUrl          -> ").append(asiaRemoteUrl);
		
		return ret.toString();
	}
// -----------------------------------------------------------------
	/** the compare uses the order field to do this dirty work */
	@Override
	public int compareTo(Object object) {
	    // Results are only -1, 0 or 1; for example order 2 against order 5 gives -1. Equal orders,
	    // a null argument and any object that is not a pluginCfgData all give 0.
	    int ret = 0;
	    if( object instanceof pluginCfgData ){
	        pluginCfgData data = (pluginCfgData)object;
	        
	        if( order > data.orderGet() ){
	            ret = 1;
	        }
	        else if( order < data.orderGet() ){
	            ret = -1;
	        }
	    }
		return ret;
	}

	/**
	 * provides a way to generate the configuration portions for this object in
	 * XML form.
	 */
	public String toXml() {
		// The wrapping element names this object's runtime class, and each field becomes a set
		// element whose attribute name matches the field name.
		StringBuffer ret = new StringBuffer("\t<new class=\"");
		ret.append(this.getClass().getName()).append("\">\n");

		ret.append("\t\t<set addListFileToClasspath=\"").append(
				addListFileToClasspath).append("\"/>\n");

		ret.append("\t\t<set useOnlyPositive=\"").append(useOnlyPositive)
				.append("\"/>\n");

		ret.append("\t\t<set listFilename=\"").append(listFilename)
				.append("\"/>\n");

		// The four remote settings and the protocol flag are written only when non-null, while
		// listFilename, pluginClassName and asiaRemoteUrl are always written, as the text null
		// when unset.
		if (remoteUrl != null) {
			ret.append("\t\t<set remoteUrl=\"").append(remoteUrl).append(
					"\"/>\n");
		}
		if (remoteFtp != null) {
			ret.append("\t\t<set remoteFtp=\"").append(remoteFtp).append(
					"\"/>\n");
		}
		if (remoteLogin != null) {
			ret.append("\t\t<set remoteLogin=\"").append(remoteLogin).append(
					"\"/>\n");
		}
		if (remotePassword != null) {
			ret.append("\t\t<set remotePassword=\"").append(remotePassword)
					.append("\"/>\n");
		}

		ret.append("\t\t<set downloadTime=\"").append(downloadTime).append(
				"\"/>\n");

		if (updateProtocolDefinitions != null) {
			ret.append("\t\t<set updateProtocolDefinitions=\"").append(
					updateProtocolDefinitions).append("\"/>\n");
		}

		ret.append("\t\t<set pluginClassName=\"").append(pluginClassName)
				.append("\"/>\n");
		// Unlike the other entries this is a class element holding the plugin's runtime class
		// name, so pluginSet must have been called first or this line throws a
		// NullPointerException.
		ret.append("\t\t<class plugin=\"").append(plugin.getClass().getName())
				.append("\"/>\n");

		ret.append("\t\t<set order=\"").append(order).append("\"/>\n");
		ret.append("\t\t<set disabled=\"").append(disabled).append("\"/>\n");
		ret.append("\t\t<set useListCache=\"").append(useListCache).append(
				"\"/>\n");
		ret.append("\t\t<set asiaRemoteUrl=\"").append(asiaRemoteUrl).append(
				"\"/>\n");
		ret.append("\t\t<set embeddedUrlChecking=\"").append(embeddedUrlChecking).append(
				"\"/>\n");
		ret.append("\t</new>\n");

		return ret.toString();
	}

	/**
	 * Produces the profile of this configuration in a fixed format.
	 * 
	 * @return StringBuffer containing the profile
	 */
	public StringBuffer toProfiler() {
		// Fields sit between a begin line and a matching end line, both naming pluginClassName,
		// one field per line in name(value) form; login, password, initialized and the testing
		// flag are not included.
		StringBuffer buf = new StringBuffer();

		buf.append("\t").append("begin..pluginClassName(").append(
				pluginClassName).append(")").append("\n");

		buf.append("\t\t").append("addListFileToClasspath(").append(
				addListFileToClasspath).append(")").append("\n");

		buf.append("\t\t").append("useOnlyPositive(").append(useOnlyPositive)
				.append(")").append("\n");

		buf.append("\t\t").append("listFilename(").append(listFilename).append(
				")").append("\n");

		buf.append("\t\t").append("remoteUrl(").append(remoteUrl).append(")")
				.append("\n");

		buf.append("\t\t").append("remoteFtp(").append(remoteFtp).append(")")
				.append("\n");

		buf.append("\t\t").append("downloadTime(").append(downloadTime).append(
				")").append("\n");

		buf.append("\t\t").append("updateProtocolDefinitions(").append(
				updateProtocolDefinitions).append(")").append(
				"\n");

		buf.append("\t\t").append("order(").append(order).append(")").append(
				"\n");
		buf.append("\t\t").append("disabled(").append(disabled).append(")")
				.append("\n");
		buf.append("\t\t").append("useListCache(").append(useListCache).append(
				")").append("\n");

		buf.append("\t\t").append("asiaRemoteUrl(").append(asiaRemoteUrl).append(
				")").append("\n");
		
		buf.append("\t\t").append("embeddedUrlChecking(").append(embeddedUrlChecking).append(
				")").append("\n");
		
		buf.append("\t").append("end..pluginClassName(").append(
				pluginClassName).append(")").append("\n");

		return buf;
	}

	// -----------------------------------------------------------------
	final public void addListFileToClasspathSet(String param_value) {
		// Only the text true, in any case, sets the flag: TRUE gives true and yes gives false; a
		// null argument throws a NullPointerException from equalsIgnoreCase, and the same holds
		// for every setter here that uses equalsIgnoreCase.
		addListFileToClasspath = param_value.equalsIgnoreCase("true");
	}
	
	final public void useOnlyPositiveSet(String param_value) {
		useOnlyPositive = param_value.equalsIgnoreCase("true");
	}

	/**
	 * NOTE: unlike the other setters, this one also updates the standard list plugin.
	 */
	final public void disabledSet(String param_value) {
		disabled = param_value.equalsIgnoreCase("true");
		
		// keep the standard list plugin in step with this setting
		updateDisabilityStandardList();
	}
	
	/**
	 * This form sets the flag alone and does not pass it on to the standard list plugin as the
	 * String form does.
	 */
	final public void disabledSet(boolean param_value) {
		disabled = param_value;
	}

	final public void useListCacheSet(String param_value) {
		useListCache = param_value.equalsIgnoreCase("true");
	}
	
	final public void initializedSet(boolean param_value) {
		initialized = param_value;
	}
	
	final public void wavecrestTestingSet(String param_value) {
		// new Boolean(String) gives true only for the text true in any case and false for anything
		// else, including null, so this setter accepts null; the Boolean is then unboxed into the
		// field.
		wavecrestTesting = new Boolean( param_value );
	}

	final public void embeddedUrlCheckingSet(String param_value) {
		embeddedUrlChecking = param_value.equalsIgnoreCase("true");
	}
	
	final public void embeddedUrlCheckingSet(boolean param_value) {
		embeddedUrlChecking = param_value;
	}
	
	/** for the standard plugin the list file name is made to point at the war file */
	final public void listFilenameSet(String param_value) {
	    // A null argument leaves the current file name unchanged.
	    if( param_value != null ){
		    String listFileName = param_value;
		    
		    // The standard check reads pluginClassName, so while the class name is unset the
		    // plugin counts as custom and nothing is appended. With separator / the value
		    // /opt/lists becomes /opt/lists/ followed by the war file name, and a value that
		    // already ends in the separator only gets the war file name added.
		    if( isStandardPlugin() && ( ! listFileName.endsWith(utilProductPaths.getFileSeparator() + "wavecrest.war") ) ){
		        if( ! listFileName.endsWith( utilProductPaths.getFileSeparator() ) ){
		            listFileName += utilProductPaths.getFileSeparator();
		        }

		        listFileName += "wavecrest.war";
		    }

		    listFilename = listFileName;
	    }
	}
	
	/** non-standard plugins must not point at the war file, so the file part is cut off */
	final public void listFilenameSet( ) {
	    // Called from pluginClassNameSet. It only removes the suffix for non-standard plugins and
	    // never adds it for standard ones, so the String setter must run after the class name is
	    // set for the suffix to appear.
	    if( ( listFilename != null ) && ( ! isStandardPlugin() ) ){
	        String filename = listFilename;

	        if( filename.endsWith(utilProductPaths.getFileSeparator() + "wavecrest.war") ){
	            // indexOf finds the first occurrence of the separator plus the war name. Because
	            // end must be above 0, a value that is nothing but that suffix is kept whole;
	            // /opt/lists/ followed by the war name becomes /opt/lists.
	            int end = filename.indexOf( ( utilProductPaths.getFileSeparator() + "wavecrest.war" ) );
	            if( end > 0 ){
	                listFilename = filename.substring(0, end);
	            }
	        }
		}
	}

	final public void remoteUrlSet(String param_value) {
		remoteUrl = param_value;
	}

	final public void remoteFtpSet(String param_value) {
		remoteFtp = param_value;
	}

	final public void remoteLoginSet(String param_value) {
		remoteLogin = param_value;
	}

	final public void remotePasswordSet(String param_value) {
		remotePassword = param_value;
	}

	final public void downloadTimeSet(String param_value) {
		downloadTime = DateFormatter2.parseInt(-1, param_value);
	}

	final public void updateProtocolDefinitionsSet(String param_value) {
		updateProtocolDefinitions = param_value;
	}

	final public void orderSet(String param_value) {
		order = DateFormatter2.parseInt(-1, param_value);
	}

	final public void pluginClassNameSet(String param_value) {
		pluginClassName = param_value;
		
		// when the type changes the list file name may need adjusting
		listFilenameSet();
	}
	
	/** asian support */
	final public void asiaRemoteUrlSet(String param_value) {
		asiaRemoteUrl = param_value;
	}

	final public void pluginSet(ListPlugin o) {
		plugin = o;
		
		// keep the standard list plugin in step with the disabled setting
		updateDisabilityStandardList();
	}

	/**
	 * For the standard list plugin the disabled setting is passed on as its
	 * expiration setting, so the two never are at odds with each other.
	 */
	final public void updateDisabilityStandardList( ) {
		if( isStandardPlugin() ){
			// Boolean.toString yields the text true or false, which goes to a static method of
			// standardListPluginV6 and not to the plugin held in this object.
			standardListPluginV6.disableExpirationSet(Boolean.toString(disabled));
		}
	}
	// -----------------------------------------------------------------

	final public boolean useOnlyPositiveGet(){
		return useOnlyPositive;
	}

	final public boolean disabledGet(){
		return disabled ;
	}
	
	final public boolean useListCacheGet(){
		return useListCache;
	}
	
	final public boolean initializedGet(){
		return initialized;
	}
	
	final public boolean wavecrestTestingGet(){
		return wavecrestTesting ;
	}
	
	final public boolean addListFileToClasspathGet() {
		return addListFileToClasspath;
	}

	final public String listFilenameGet() {
		return listFilename;
	}

	final public String remoteUrlGet() {
		return remoteUrl;
	}

	final public String remoteFtpGet() {
		return remoteFtp;
	}

	final public String remoteLoginGet() {
		return remoteLogin;
	}

	final public String remotePasswordGet() {
		return remotePassword;
	}

	final public int downloadTimeGet() {
		return downloadTime;
	}

	final public String updateProtocolDefinitionsGet() {
		return updateProtocolDefinitions;
	}

	final public int orderGet() {
		return order;
	}

	final public String pluginClassNameGet() {
		return pluginClassName;
	}

	final public ListPlugin pluginGet() {
		return plugin;
	}

	/** the plugin shuts down (the array's download settings push, AdminSettingsTask) */
	final public boolean shutdown() {
		// Delegates to the held plugin, so pluginSet must have been called first; the result is
		// whatever that plugin's shutdown returns.
		return plugin.shutdown();
	}
	
	/** asian support */
	final public String asiaRemoteUrlGet(){
		return asiaRemoteUrl;
	}
	
	final public boolean embeddedUrlCheckingGet(){
		return embeddedUrlChecking;
	}
	
	/**
	 * checks to make sure we don't match any of the customized plugin
	 * classes.
	 */
	final public boolean isStandardPlugin() {
		// A null class name counts as custom category, so it is never standard; the native check
		// plays no part here.
		return (!isCustomCategoryPlugin() && !isSmartFilterPlugin());
	}
	
	final public boolean isCustomCategoryPlugin() {
		// The class name is lowercased before the search, so a name such as
		// wc.utils.list.CustomCategoryPlugin matches.
		return (pluginClassName == null ? true : (pluginClassName
				.toLowerCase().indexOf("customcategory") > 0));
	}

	final public boolean isSmartFilterPlugin() {
		// Unlike the custom category check, a null class name gives false here.
		return (pluginClassName == null ? false : (pluginClassName
				.toLowerCase().indexOf("smartfilter") > 0));
	}

	final public boolean isNativeListPlugin() {
		return (pluginClassName == null ? false : (pluginClassName
				.toLowerCase().indexOf("native") > 0));
	}

    /** the updating of definitions is controlled by a flag; a null flag means false */
    final public boolean updatingProtocolDefinitions(){
        // new Boolean(String) gives true only for the text true in any case, so values such as yes
        // or 1 count as false.
        return updateProtocolDefinitions == null ? false : (new Boolean(updateProtocolDefinitions)).booleanValue();
    }

}
