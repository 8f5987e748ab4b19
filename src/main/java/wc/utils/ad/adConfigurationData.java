/*
 * Holds the settings for one directory server connection: server, port, bind login and password,
 * naming context, grouping mode, group list and several switches. Values arrive through typed
 * setters or through String overloads that parse text. They leave as an XML block from toXml or as
 * a readable listing from toProfiler. The password is held in plain form; toXml writes it
 * encrypted behind a 0x prefix and passwordSet turns that form back. adManager keeps these objects
 * keyed by alias and uses retrieveDomain when checking logins.
 */
package wc.utils.ad;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.NtlmCodec;
import unnamed.CipherUtil;
import unnamed.DateFormatter2;
import unnamed.StringUtil;

public final class adConfigurationData
{
	private static final String CURRENT_CLASS_NAME = "adConfigurationData";
	
	/**
	 * Grouping modes; each value is also the index of its label in GROUPING_STRINGS, so the
	 * constants and the array must stay in the same order.
	 */
	public static final int GROUPING_NONE = 0;
	public static final int GROUPING_OU = 1;
	public static final int GROUPING_DEPARTMENT = 2;
	public static final int GROUPING_PERM_GROUP = 3;
	public static final int GROUPING_COMPANY = 4;
	public static final int GROUPING_FIELDS = 5;
	
	/**
	 * Port chosen by setDefaultSSLPort; DEFAULT_PORT is the plain default used by the constructor
	 * and setDefaultPort.
	 */
	public static final int DEFAULT_SSL_LDAP_PORT = 636;
	public static final int DEFAULT_PORT = 389;
	
	/**
	 * Labels indexed by the GROUPING_ constants; the ldap.cfg migration in adManager matches
	 * GROUP_BY text against them case-insensitively, so department becomes 2.
	 */
	public static final String[] GROUPING_STRINGS =
	{
		"None",
		"OU",
		"Department",
		"Permission Group",
		"Company",
		"Fields"
	};
	
	private String serverName;
	private int port;
	/**
	 * Starts null; adManager.authenticate copies back the value its probe object holds after a
	 * test connection, so this can change during a login check.
	 */
	private String authenticationMethod = null;
	private String alias;
	private String login;
	private String password;
	private String namingContext;
	private String subgroupFilter;
	private int grouping;
	/**
	 * Each name is written as its own add element by toXml; useGroupsGet hands out this same list,
	 * so changes made through it alter the stored configuration.
	 */
	private List<String> useGroups = new ArrayList<String>();
	private boolean useUngrouped;
	private boolean usePolicyNameResolution;
	private boolean usePagedResults;
	
	private boolean secureConnection;
	
	/**
	 * A new entry starts on port 389 with OU grouping, ungrouped entries and paged results on, and
	 * policy name resolution off. alias, password, namingContext and authenticationMethod stay
	 * null and secureConnection false until set.
	 */
	public adConfigurationData()
	{
		serverName = "server.company.com";
		login = "DOMAIN\\Administrator";
		port = DEFAULT_PORT;
		grouping = GROUPING_OU;
		useUngrouped = true;
		usePolicyNameResolution = false;
		usePagedResults = true;
		subgroupFilter = null;
	}
	
	/**
	 * Values are escaped for the XML attributes. A null field is written as the text "null", except
	 * subgroupFilter, which is left out.
	 */
	public String toXml()
	{
		StringBuffer ret = new StringBuffer();
		
		ret.append("<new class=\"wc.utils.ad.adConfigurationData\">\n");
		ret.append("\t<set serverName=\"").append(adManager.xmlEscape(serverName)).append("\"/>\n");
		ret.append("\t<set port=\"").append(port).append("\"/>\n");
		ret.append("\t<set authenticationMethod=\"").append(adManager.xmlEscape(authenticationMethod)).append("\"/>\n");
		ret.append("\t<set alias=\"").append(adManager.xmlEscape(alias)).append("\"/>\n");
		ret.append("\t<set login=\"").append(adManager.xmlEscape(login)).append("\"/>\n");
		// The password is encrypted through CipherUtil, hex encoded and prefixed with 0x so
		// passwordSet recognises it on load; password must be set before this call, since getBytes
		// is called on it directly.
		ret.append("\t<set password=\"0x").append(NtlmCodec.toHexString(CipherUtil.getInstance().encrypt(password.getBytes()))).append("\"/>\n");
		ret.append("\t<set namingContext=\"").append(adManager.xmlEscape(namingContext)).append("\"/>\n");
		if (null != subgroupFilter)
		{
			ret.append("\t<set subgroupFilter=\"").append(adManager.xmlEscape(subgroupFilter)).append("\"/>\n");
		}
		ret.append("\t<set grouping=\"").append(grouping).append("\"/>\n");
		ret.append("\t<set useUngrouped=\"").append(useUngrouped).append("\"/>\n");
		ret.append("\t<set usePolicyNameResolution=\"").append(usePolicyNameResolution).append("\"/>\n");
		ret.append("\t<set usePagedResults=\"").append(usePagedResults).append("\"/>\n");
		ret.append("\t<set secureConnection=\"").append(secureConnection).append("\"/>\n");
		// Groups are written in list order; an empty list writes no add elements.
		for (Iterator<String> iter = useGroups.iterator(); iter.hasNext();)
		{
			String value = iter.next();
			ret.append("\t<add useGroups=\"").append(adManager.xmlEscape(value)).append("\"/>\n");
		}
		ret.append("</new>\n");
		
		return ret.toString();
	}
	
	/**
	 * Builds an indented block framed by begin..alias and end..alias lines for
	 * adManager.toProfiler; the password is left out and nothing is escaped, so a null field
	 * prints as null.
	 */
	public StringBuffer toProfiler()
	{
		StringBuffer ret = new StringBuffer();
		//  write the begin tag for this class
		ret.append("\t").append("begin..alias(").append(alias).append(")\n");
				
		ret.append("\t\t").append("serverName(").append(serverName).append(")\n");
		ret.append("\t\t").append("login(").append(login).append(")\n");
		ret.append("\t\t").append("port(").append(port).append(")\n");
		ret.append("\t\t").append("authenticationMethod(").append(authenticationMethod).append(")\n");
		ret.append("\t\t").append("namingContext(").append(namingContext).append(")\n");
		ret.append("\t\t").append("subgroupFilter(").append(subgroupFilter).append(")\n");
		ret.append("\t\t").append("grouping(").append(grouping).append(")\n");
		ret.append("\t\t").append("useUngrouped(").append(useUngrouped).append(")\n");
		ret.append("\t\t").append("usePolicyNameResolution(").append(usePolicyNameResolution).append(")\n");
		ret.append("\t\t").append("usePagedResults(").append(usePagedResults).append(")\n");
		ret.append("\t\t").append("secureConnection(").append(secureConnection).append(")\n");
		for(Iterator<String> iter = useGroups.iterator();iter.hasNext();)
		{
			String value = iter.next();
			ret.append("\t\t").append("userGroup(").append(value).append(")\n");
		}
		//  write the end tag for this class
		ret.append("\t").append("end..alias(").append(alias).append(")\n");
		
		return ret;
	}
	
	public void passwordSet(String pPassword)
	{
		// A value starting with 0x, the form toXml writes, goes through NtlmCodec.hexToBytes and
		// CipherUtil decryption and becomes the plain password; any other value is stored as
		// given. A null argument fails on startsWith.
		password = pPassword.startsWith("0x") ? new String(CipherUtil.getInstance().decrypt(NtlmCodec.hexToBytes(pPassword))) : pPassword;
	}
	
	public void serverNameSet(String pServerName)
	{
		serverName = pServerName;
	}
	
	public void portSet(int pPort)
	{
		port = pPort;
	}
	
	public void authenticationMethodSet(String pAuthenticationMethod)
	{
		authenticationMethod = pAuthenticationMethod;
	}
	
	public void aliasSet(String pAlias)
	{
		alias = pAlias;
	}
	
	public void loginSet(String pLogin)
	{
		login = pLogin;
	}
	
	public void namingContextSet(String pNamingContext)
	{
		namingContext = pNamingContext;
	}
	
	public void subgroupFilterSet(String pSubgroupFilter)
	{
		subgroupFilter = pSubgroupFilter;
	}
	
	public void groupingSet(int pGrouping)
	{
		grouping = pGrouping;
	}
	
	public void useUngroupedSet(boolean pUseUngrouped)
	{
		useUngrouped = pUseUngrouped;
	}
	
	public void usePolicyNameResolutionSet(boolean pValue)
	{
		usePolicyNameResolution = pValue;
	}
	
	public void usePagedResultsSet(boolean pValue)
	{
		usePagedResults = pValue;
	}
	
	public void portSet(String pPort)
	{
		port = DateFormatter2.parseInt(DEFAULT_PORT, pPort);
	}
	
	public void groupingSet(String pGrouping)
	{
		grouping = DateFormatter2.parseInt(GROUPING_NONE, pGrouping);
	}
	
	/**
	 * Any text other than true in any case, such as yes or 1, sets false, and null fails on
	 * equalsIgnoreCase; the other String boolean setters follow the same rule.
	 */
	public void useUngroupedSet(String pUseUngrouped)
	{
		useUngrouped = pUseUngrouped.equalsIgnoreCase("true");
	}
	
	public void usePolicyNameResolutionSet(String pValue)
	{
		usePolicyNameResolution = pValue.equalsIgnoreCase("true");
	}
	
	public void usePagedResultsSet(String pValue)
	{
		usePagedResults = pValue.equalsIgnoreCase("true");
	}
	
	public void secureConnectionSet(boolean pValue)
	{
		secureConnection = pValue;
	}
	
	public void secureConnectionSet(String pValue)
	{
		secureConnection = pValue.equalsIgnoreCase("true");
	}
	
	/**
	 * Only the port changes to 636; secureConnection has to be set separately.
	 */
	public void setDefaultSSLPort()
	{
		portSet(DEFAULT_SSL_LDAP_PORT);
	}
	
	public void setDefaultPort()
	{
		portSet(DEFAULT_PORT);
	}
	
	public String serverNameGet()
	{
		return serverName;
	}
	
	public int portGet()
	{
		return port;
	}
	
	public String authenticationMethodGet()
	{
		return authenticationMethod;
	}
	
	public String aliasGet()
	{
		return alias;
	}
	
	public String loginGet()
	{
		return login;
	}
	
	public String passwordGet()
	{
		return password;
	}
	
	public String namingContextGet()
	{
		return namingContext;
	}
	
	public String subgroupFilterGet()
	{
		return subgroupFilter;
	}
	
	public int groupingGet()
	{
		return grouping;
	}
	
	public boolean useUngroupedGet()
	{
		return useUngrouped;
	}
	
	public boolean usePolicyNameResolutionGet()
	{
		return usePolicyNameResolution;
	}
	
	public boolean usePagedResultsGet()
	{
		return usePagedResults;
	}
	
	/**
	 * grouping must lie within 0 to 5; for example 3 returns Permission Group, while any other
	 * value throws ArrayIndexOutOfBoundsException.
	 */
	public String groupingStringGet()
	{
		return GROUPING_STRINGS[grouping];
	}
	
	public List<String> useGroupsGet()
	{
		return useGroups;
	}
	
	public boolean secureConnectionGet()
	{
		return secureConnection;
	}
	
	/**
	 * Splits the login on a backslash and returns the token StringUtil.getToken gives for index 1;
	 * adManager.authenticate puts this value before any username that has no backslash of its own.
	 */
	public String retrieveDomain()
	{
		return StringUtil.getToken(loginGet(), "\\", 1);
	}
	
	public void useGroupsAdd(String value)
	{
		useGroups.add(value);
	}
	
	public void useGroupsClear()
	{
		useGroups.clear();
	}
	
	public Iterator<String> useGroupsIterator()
	{
		return useGroups.iterator();
	}
	
	/**
	 * True when policy name resolution or permission group grouping is in use.
	 */
	public boolean needGroupMapping()
	{
		return usePolicyNameResolution || (grouping == GROUPING_PERM_GROUP);
	}
}
