/*
 * Builds XML command scripts that copy this server's proxy settings to other array members and
 * sends them to a list of member names. Each collection builder calls resetLists, wraps a sequence
 * of commands in a top element and hands the text to the inherited sender with a description. The
 * single-name overloads wrap the name in a one-element list and delegate. setUsernameCache copies
 * the username cache parameters, updateProxySettings copies the wider proxy, bypass and thread
 * settings, and transferThrottlePolicies ships the throttle policy file. Each value is read from
 * the local configuration while the script is built, so targets receive a snapshot taken at that
 * moment.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import wc.proxy.proxyBypassAuthentication;
import wc.proxy.proxyConfiguration;
import wc.proxy.proxyThreads;
import wc.proxy.throttle.throttleManager;

public class ProxySettingsCommands
    extends ConfigCommandBase
{
	static final private String logTag = "calProxy";

	public void setUsernameCache(String vmName)
	{
		// Single-name overload: wraps the member name in a list and delegates to the collection
		// form.
		List<String> array = new ArrayList<String>();
		array.add(vmName);
		this.setUsernameCache(array);
	}

	public void setUsernameCache(Collection<String> vmList)
	{
		// Runs before the inherited parameters list is filled. Each command below also clears that
		// list itself before adding its values.
		resetLists();
		StringBuffer out = new StringBuffer();
		// Every command in this script sits inside one top element, so the whole change set goes
		// out as one document.
		out.append("<top>");
		
		// Build Config
		parameters.clear();		
		// Name first, then value: this two-element pattern repeats below for each username cache
		// parameter.
		String requestData = "username_cache";
		parameters.add(requestData);
		String data = proxyConfiguration.getInstance().getParameter(requestData);
		// A missing parameter is sent as the string "null" rather than a null value, so the
		// setParameter command carries that literal text.
		if (data == null)
		{
			data = "null";
		}
		parameters.add(data);
		out.append(XmlCommandBuilder.buildXmlCommand(proxyConfiguration.getInstance(), "setParameter", parameters));
				
		parameters.clear();		
		requestData = "username_cache_timeout";
		parameters.add(requestData);
		data = proxyConfiguration.getInstance().getParameter(requestData);
		if (data == null)
		{
			data = "null";
		}
		parameters.add(data);
		out.append(XmlCommandBuilder.buildXmlCommand(proxyConfiguration.getInstance(), "setParameter", parameters));

		parameters.clear();		
		requestData = "username_cache_idletimeoutonly";
		parameters.add(requestData);
		data = proxyConfiguration.getInstance().getParameter(requestData);
		if (data == null)
		{
			data = "null";
		}
		parameters.add(data);
		out.append(XmlCommandBuilder.buildXmlCommand(proxyConfiguration.getInstance(), "setParameter", parameters));

		parameters.clear();		
		requestData = "username_cache_timer";
		parameters.add(requestData);
		data = proxyConfiguration.getInstance().getParameter(requestData);
		if (data == null)
		{
			data = "null";
		}
		parameters.add(data);
		out.append(XmlCommandBuilder.buildXmlCommand(proxyConfiguration.getInstance(), "setParameter", parameters));
		
		parameters.clear();		
		requestData = "username_cache_ignore";
		parameters.add(requestData);
		data = proxyConfiguration.getInstance().getParameter(requestData);
		if (data == null)
		{
			data = "null";
		}
		parameters.add(data);
		out.append(XmlCommandBuilder.buildXmlCommand(proxyConfiguration.getInstance(), "setParameter", parameters));

		// Save config
		parameters.clear();
		// toDisk comes after all the setParameter commands in the script, following the values set
		// above.
		out.append(XmlCommandBuilder.buildXmlCommand(proxyConfiguration.getInstance(), "toDisk", parameters));
		
		out.append("</top>");
		
		// Results are logged through a new AsyncOutputLogger under the description given last.
		sendRequestWithCallback(out.toString(), resultKeys, vmList, new AsyncOutputLogger(), "Setting Username Cache");
	}
	
	public void updateProxySettings(String vmName)
	{
		List<String> array = new ArrayList<String>();
		array.add(vmName);
		this.updateProxySettings(array);
	}
	
	public void updateProxySettings(Collection<String> vmList)
	{
		resetLists();
		StringBuffer out = new StringBuffer();
		out.append("<top>");
		
		// update the Username Credentials Setting
		parameters.clear();		
		String requestData = "username_setting";
		parameters.add(requestData);
		// Unlike the cache parameters, this value gets no "null" substitution, so an unset
		// username_setting goes in as null.
		requestData = proxyConfiguration.getInstance().getParameter(requestData);
		parameters.add(requestData);				
		out.append(XmlCommandBuilder.buildXmlCommand(proxyConfiguration.getInstance(), "setParameter", parameters));
		
		// Each ProxyServer.config command below pairs one setter name with one value read from the
		// local config object at build time.
		parameters.clear();
		parameters.add(ProxyServer.config.configDebugFlag());				
		out.append(XmlCommandBuilder.buildXmlCommand(ProxyServer.config, "sapLoginNamesSet", parameters));
		
		// update the username cache settings
		parameters.clear();		
		requestData = "username_cache";
		parameters.add(requestData);
		String data = proxyConfiguration.getInstance().getParameter(requestData);
		if (data == null)
		{
			data = "null";
		}
		parameters.add(data);
		out.append(XmlCommandBuilder.buildXmlCommand(proxyConfiguration.getInstance(), "setParameter", parameters));
		
		// update the bypass authentication settings
		parameters.clear();		
		requestData = "username_setting";
		// requestData was overwritten with the setting's value above, so the name is set again and
		// the value is read afresh for the bypass flag.
		String value = proxyConfiguration.getInstance().getParameter(requestData);		
		// Bypass status is false if username_setting is unset. Bypass status is true only
		// for "strict", compared without regard to case.
		parameters.add("strict".equalsIgnoreCase(value));				
		out.append(XmlCommandBuilder.buildXmlCommand(proxyBypassAuthentication.getInstance(), "updateStatus", parameters));
		
		// update Proxy Configuration
		parameters.clear();
		// The configuration and the bypass list are saved only after all of their values have been
		// set in the script.
		out.append(XmlCommandBuilder.buildXmlCommand(proxyConfiguration.getInstance(), "toDisk", parameters));
		
		// update bypass authentication list
		parameters.clear();
		out.append(XmlCommandBuilder.buildXmlCommand(proxyBypassAuthentication.getInstance(), "toDisk", parameters));
		
		// update proxy threads
		parameters.clear();
		parameters.add(ProxyServer.config.poolSize());
		out.append(XmlCommandBuilder.buildXmlCommand(ProxyServer.config, "sapThreadLimitSet", parameters));
		
		parameters.clear();
		parameters.add(ProxyServer.config.cleanupIntervalCount());
		out.append(XmlCommandBuilder.buildXmlCommand(ProxyServer.config, "sapCleanupIntervalSet", parameters));
		
		parameters.clear();
		parameters.add(ProxyServer.config.multipleSelectorsEnabled());
		out.append(XmlCommandBuilder.buildXmlCommand(ProxyServer.config, "sapMultipleSelectorsSet", parameters));
		
		parameters.clear();
		parameters.add(ProxyServer.config.defaultPolicy());
		out.append(XmlCommandBuilder.buildXmlCommand(ProxyServer.config, "sapSelectorLimitSet", parameters));
		
		// reset the selectors in the proxy threads
		parameters.clear();
		// These four blocks are written inside explicit command elements, each holding one object
		// and two method elements, instead of going through buildXmlCommand.
		out.append("<command>");
		out.append(XmlCommandBuilder.buildXmlObject(proxyThreads.getInstance(), ""));
		// parameters is still empty when proxyThreadGet is written, so the getter carries no
		// arguments and only the following setter carries the value. All four blocks use this
		// order.
		out.append(XmlCommandBuilder.buildXmlMethod("proxyThreadGet", false, null, parameters, ""));
		
		parameters.add(ProxyServer.config.defaultPolicy());
		out.append(XmlCommandBuilder.buildXmlMethod("selectorLimitSet", false, null, parameters, ""));
		out.append("</command>");		
		
		parameters.clear();
		out.append("<command>");
		out.append(XmlCommandBuilder.buildXmlObject(proxyThreads.getInstance(), ""));
		out.append(XmlCommandBuilder.buildXmlMethod("proxyThreadGet", false, null, parameters, ""));
		
		parameters.add(ProxyServer.config.tempFileName());
		out.append(XmlCommandBuilder.buildXmlMethod("useMultipleSelectorsSet", false, null, parameters, ""));
		out.append("</command>");
		
		parameters.clear();
		out.append("<command>");
		out.append(XmlCommandBuilder.buildXmlObject(proxyThreads.getInstance(), ""));
		out.append(XmlCommandBuilder.buildXmlMethod("cleanupThreadGet", false, null, parameters, ""));
		
		parameters.add(ProxyServer.config.cleanupIntervalCount());
		out.append(XmlCommandBuilder.buildXmlMethod("proxyCleanupIntervalSet", false, null, parameters, ""));
		out.append("</command>");
		
		parameters.clear();
		out.append("<command>");
		out.append(XmlCommandBuilder.buildXmlObject(proxyThreads.getInstance(), ""));
		out.append(XmlCommandBuilder.buildXmlMethod("threadPoolGet", false, null, parameters, ""));
		
		parameters.add(ProxyServer.config.poolSize());
		out.append(XmlCommandBuilder.buildXmlMethod("setPoolSize", false, null, parameters, ""));
		out.append("</command>");
		
		// update domain, host and proxy chain settings
		parameters.clear();
		parameters.add(ProxyServer.config.cacheEnabled());
		out.append(XmlCommandBuilder.buildXmlCommand(ProxyServer.config, "sapDomainNameSet", parameters));
		
		parameters.clear();
		parameters.add(ProxyServer.config.dnsDomainEnabled());
		out.append(XmlCommandBuilder.buildXmlCommand(ProxyServer.config, "sapDnsDomainNameSet", parameters));
		
		parameters.clear();
		parameters.add(ProxyServer.config.DEFAULT_POOL_SIZE());
		out.append(XmlCommandBuilder.buildXmlCommand(ProxyServer.config, "sapServerNameSet", parameters));
		
		parameters.clear();
		parameters.add(ProxyServer.config.dnsHostNameFlag());
		out.append(XmlCommandBuilder.buildXmlCommand(ProxyServer.config, "sapDnsHostNameSet", parameters));
		
		parameters.clear();
		// Concatenating with an empty string sends this value as a String rather than in its
		// original type.
		parameters.add(""+ProxyServer.config.importDataTime());
		out.append(XmlCommandBuilder.buildXmlCommand(ProxyServer.config, "sapProxyChainSet", parameters));
		
		parameters.clear();
		parameters.add(ProxyServer.config.proxyChainEnabled());
		out.append(XmlCommandBuilder.buildXmlCommand(ProxyServer.config, "sapProxyChainHostSet", parameters));
		
		parameters.clear();
		parameters.add(ProxyServer.config.importDataDeleteTime());
		out.append(XmlCommandBuilder.buildXmlCommand(ProxyServer.config, "sapProxyChainUsernameSet", parameters));
		
		parameters.clear();
		parameters.add(ProxyServer.config.activationKey());
		out.append(XmlCommandBuilder.buildXmlCommand(ProxyServer.config, "sapProxyChainPasswordSet", parameters));
		
		parameters.clear();
		parameters.add(""+ProxyServer.config.supportEmail());
		out.append(XmlCommandBuilder.buildXmlCommand(ProxyServer.config, "sapProxyChainPortSet", parameters));
		
		// Save the configFile
		out.append(sendConfiguration(3));
		out.append("</top>");
		
		sendRequestWithCallback(out.toString(), resultKeys, vmList, new AsyncOutputLogger(), "Updating Proxy Settings");
	}
	
	public void transferThrottlePolicies(String vmName)
	{
		List<String> array = new ArrayList<String>();
		array.add(vmName);
		this.transferThrottlePolicies(array);
	}
	
	public void transferThrottlePolicies(Collection<String> vmList)
	{
		// No callback logger here: this script goes out through the inherited sendRequest rather
		// than sendRequestWithCallback.
		resetLists();
		StringBuffer out = new StringBuffer();
		
		out.append("<top>");
		
		// update bandwidth management policies
		filesToTransfer.add(throttleManager.getInstance().getFilename());
		out.append(transferFile(5));
		
		out.append("</top>");
		
		sendRequest(out.toString(), resultKeys, vmList, "Transfer Throttle Policies");
	}
}
