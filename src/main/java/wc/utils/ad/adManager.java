/*
 * Keeps one shared manager that holds directory-wide settings, such as the user filter, attribute
 * names, timeout, import switches, email confirmation mode, schedule time and ignored subgroups,
 * plus a map of adConfigurationData entries keyed by alias. getConfiguration fills the map from
 * ldap.xml through AdReader. When a legacy ldap.cfg exists, it converts that file into an entry
 * named Import, rewrites ldap.xml with putConfiguration and moves the old file aside.
 * putConfiguration writes this manager's own XML and then each entry's block inside a TOP element.
 * authenticate and getAccountInfo try the entries one by one in alias order and stop at the first
 * success.
 */
package wc.utils.ad;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import unnamed.ActiveDirectoryLookup;
import unnamed.AdReader;
import unnamed.RotCipher;
import unnamed.FileUtils;
import unnamed.DateFormatter2;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 *  class for handling ad configuration information.
 */
public final class adManager
{
	private static final String CURRENT_CLASS_NAME = "adManager";
	
	private static final String XML_FILE = "ldap.xml";
	private static final String OLD_CFG_FILE = "ldap.cfg";

	/**
	 * Kept as text and written to XML as given; nothing in this class parses it.
	 */
	private String timeout = "5000";
	private String filter;
	private boolean overrideCount;
	private boolean onlyAddNew;
	/**
	 * Only 0, 1 or 2 are ever stored; isEmailOnErrors tests 1 and isEmailAlways tests 2.
	 */
	private int emailConfirmation = 0;
	/**
	 * Stays -1 until set from text, by schedTimeSet, or from cfsCfgMaster during migration, where
	 * it also becomes -1 when auto backup is off.
	 */
	private int schedTime;
	/*  configurations keyed by alias  */
	private Map<String, adConfigurationData> configs = Collections.synchronizedMap(new TreeMap<String, adConfigurationData>());
	/*  attributes that are supported for user  */
	private String account;
	/**
	 * domainName and email are fixed by the constructor; no setter here changes them and toXml
	 * does not write them.
	 */
	private String domainName;
	private String email;
	private String fullname;
	/*  set of subgroups to ignore  */
	private Set<String> ignoredSubgroup;
	
	/**
	 *  used to represent the object when there are null fields
	 */
	public static final String NULL_DATA = "EMPTY";
	/**
	 * Created during class initialisation, before the static block below runs, so onlyAddNew is
	 * already true by the time getInstance can return it.
	 */
	private static adManager instance = new adManager();
	
	static
	{
		instance.onlyAddNewSet(true);
	}
	
	/**
	 *  returns the singleton instance
	 */
	public static adManager getInstance()
	{
		return instance;
	}
	
	private adManager()
	{
		filter = "(| (objectClass=inetorgperson) (& (objectClass=user) (!(objectClass=computer))))";
		account = "sAMAccountName";
		domainName = "domainName";
		this.fullname = "displayName";
		email = "mail";
		overrideCount = false;
		schedTime = -1;
		emailConfirmation = 0;
		ignoredSubgroup = new HashSet<String>();
	}
	
	/**
	 * A null username or password fails at once. For each entry, a bare name such as jsmith gets
	 * the entry's retrieveDomain value and a backslash in front, while ACME\jsmith is used as is.
	 * Only the server, port and authentication method are copied to a fresh probe object that
	 * carries the caller's credentials, so the stored login and password are never touched.
	 */
	public boolean authenticate(final String pUsername, final String pPassword)
	{
		if (logging.getInstance().pdebugReady())
		{
			logging.getInstance().pdebug(CURRENT_CLASS_NAME, "authenticate", "passed in username(" + pUsername + ")," + "password(NOT VISIBLE)");
		}
		
		boolean ret = false;
		
		if ((null != pUsername) && (null != pPassword))
		{
			for (Iterator<adConfigurationData> iter = configs.values().iterator(); iter.hasNext();)
			{
				final adConfigurationData config = iter.next();
				
				String username = pUsername;
				if (!username.contains("\\"))
				{
					username = config.retrieveDomain() + "\\" + username;
				}
				
				if (logging.getInstance().pdebugReady())
				{
					logging.getInstance().pdebug(CURRENT_CLASS_NAME, "authenticate", "Checking username (" + username + ")");
				}
				
				final adConfigurationData item = new adConfigurationData();
				item.serverNameSet(config.serverNameGet());
				item.portSet(config.portGet());
				item.authenticationMethodSet(config.authenticationMethodGet());
				item.loginSet(username);
				item.passwordSet(pPassword);
				// Only a result of 3 counts as success; any other value moves on to the next
				// entry, and with no entries the method returns false.
				final int result = ActiveDirectoryLookup.testConnection(item);
				// Copied back even when the check fails, so the stored entry keeps the method the
				// probe holds after the test.
				config.authenticationMethodSet(item.authenticationMethodGet());
				
				if (result == 3)
				{
					ret = true;
					break;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 *  looks up account information in each configuration until one finds it
	 */
	public Map<String, List<String>> getAccountInfo(final String pUsername)
	{
		if (logging.getInstance().pdebugReady())
		{
			logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getAccountInfo", "Looking up account information for (" + pUsername + ")");
		}
		
		Map<String, List<String>> ret = null;
		
		if (null != pUsername)
		{
			for (Iterator<adConfigurationData> iter = configs.values().iterator(); iter.hasNext();)
			{
				final adConfigurationData config = iter.next();
				// The first non-null map wins; a null username, no entries or no match returns
				// null.
				ret = ActiveDirectoryLookup.findUserByAccount(config, pUsername);
				if (null != ret)
				{
					break;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 *  get attributes from the file system
	 */
	public void getConfiguration()
	{
		this.getConfiguration(null);
	}
	
	/**
	 *  get attributes from the file system
	 */
	public void getConfiguration(final cfsCfgMaster pCfgMaster)
	{
		AdReader reader = new AdReader(utilProductPaths.createDbPath(XML_FILE));
		reader.load();
		// This local list shadows the field; entries go into this.configs, replacing any with the
		// same alias and leaving other loaded entries in place.
		final List<adConfigurationData> configs = reader.getConfigurations();
		for (adConfigurationData config : configs)
		{
			this.configs.put(config.aliasGet(), config);
		}
		
		// try migrating the old config file if one exists
		final File file = new File(utilProductPaths.createDbPath(OLD_CFG_FILE));
		if (file.exists())
		{
			try
			{
				final FileInputStream fis = new FileInputStream(file);
				final InputStreamReader isr = new InputStreamReader(fis);
				final BufferedReader br = new BufferedReader(isr);
				
				String line;
				adConfigurationData config = new adConfigurationData();
				config.aliasSet("Import");
				while ((line = br.readLine()) != null)
				{
					int i = 0;
					// Only lines with = after the first character are read, split at the first =,
					// so A=b=c gives key A and value b=c; lines starting with = or lacking one,
					// and unknown keys, are skipped.
					if (line.equals("") || line.startsWith("#"))
					{
						// skip blank lines and comments
					}
					else if (line.indexOf("=") > 0)
					{
						i = line.indexOf("=");
						String key = line.substring(0,i);
						String value = line.substring(i + 1);
						/*  ldap server configuration   */
						if (key.equals("SERVER_NAME"))
						{
							config.serverNameSet(value);
						}
						else if (key.equals("COMMUNICATION_PORT"))
						{
							config.portSet(value);
						}
						else if (key.equals("AUTHENTICATION_METHOD"))
						{
							config.authenticationMethodSet(value);
						}
						else if (key.equals("LOGIN"))
						{
							config.loginSet(value);
						}
						else if (key.equals("PASSWORD"))
						{
							config.passwordSet(RotCipher.rot13Alt(value));
						}
						else if (key.equals("NAMING_CONTEXT"))
						{
							config.namingContextSet(value);
						}
						else if (key.equals("GROUP_BY"))
						{
							// The text is compared case-insensitively with each label and the
							// matching index becomes the grouping, so Company gives 4; an unknown
							// label leaves the constructor's OU.
							for (int b = 0; b < adConfigurationData.GROUPING_STRINGS.length; b++)
							{
								if (value.equalsIgnoreCase(adConfigurationData.GROUPING_STRINGS[b]))
								{
									config.groupingSet(b);
									break;
								}
							}
						}
						else if (key.equals("USE_GROUPS"))
						{
							// Semicolon-separated names are added in order, so Sales;HR adds two
							// groups; StringTokenizer drops empty tokens.
							StringTokenizer usePubEntries = new StringTokenizer(value, ";");
							while (usePubEntries.hasMoreTokens())
							{
								String groupKey = usePubEntries.nextToken();
								config.useGroupsAdd(groupKey);
							}
						}
						/*  attributes to additional user data  */
						else if (key.equals("FILTER"))
						{
							// FILTER, ACCOUNT, FULL_NAME and OVERRIDE_USER_COUNT change this
							// manager's shared settings, not the imported entry.
							filter = value;
						}
						else if (key.equals("ACCOUNT"))
						{
							account = value;
						}
						else if (key.equals("FULL_NAME"))
						{
							fullname = value;
						}
						else if (key.equals("OVERRIDE_USER_COUNT"))
						{
							overrideCount = value.equalsIgnoreCase("true");
						}
						else if (key.equals("UNGROUPED"))
						{
							 config.useUngroupedSet(value.equalsIgnoreCase("true"));
						}
					}
				}
				
				br.close();
				
				// Stored under alias Import, replacing any entry already loaded with that alias.
				addConfig(config);
				
				// Without a cfsCfgMaster, schedTime keeps its current value; with one, it takes
				// the forced reload value when auto backup is on and -1 otherwise.
				if (null != pCfgMaster)
				{
					if (pCfgMaster.isAutoBackupEnabled())
					{
						schedTime = pCfgMaster.getForceReload();
					}
					else
					{
						schedTime = -1;
					}
				}
				
				// The import is saved to ldap.xml before the old file is moved, and the copy into
				// the OLD folder plus the delete stop the migration from running on the next load.
				// If an IOException is thrown earlier, the old file stays and is read again next
				// time.
				putConfiguration();
				
				FileUtils.copyFile(utilProductPaths.createDbPath(OLD_CFG_FILE), utilProductPaths.createDbPath("OLD" + utilProductPaths.getFileSeparator() + OLD_CFG_FILE));
				file.delete();
			}
			catch (IOException e)
			{
				if (logging.getInstance().perrReady())
				{
					logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "getConfiguration", e);
				}
			}
		}
		
		if (logging.getInstance().pminReady())
		{
			logging.getInstance().pmin(CURRENT_CLASS_NAME,"getConfiguration", toProfiler().toString());
		}
	}
	
	/**
	 *  write out the configuration to file system
	 */
	public void putConfiguration()
	{
		try
		{
			// The file is overwritten each time, with the manager's own instance block first and
			// then each entry in alias order.
			final File file = new File(utilProductPaths.createDbPath(XML_FILE));
			FileOutputStream fos = new FileOutputStream(file);
			PrintWriter writer = new PrintWriter(fos, true);
			writer.println("<TOP>");
			writer.println(toXml());
			for (adConfigurationData config : configs.values())
			{
				writer.println(config.toXml());
			}
			writer.println("</TOP>");
			writer.close();
		}
		catch (IOException e)
		{
			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "putConfiguration", e);
			}
		}
	}
	
	/**
	 *  add a configuration under its alias
	 */
	public void addConfig(final adConfigurationData pConfig)
	{
		// An entry with the same alias replaces the old one.
		configs.put(pConfig.aliasGet(), pConfig);
	}
	
	/**
	 *  get a configuration by its alias
	 */
	public adConfigurationData getConfig(final String pKey)
	{
		return configs.get(pKey);
	}
	
	/**
	 *  get the aliases of all configurations
	 */
	public ArrayList<String> list()
	{
		// Aliases come back in the map's sorted key order; an empty map gives an empty list.
		ArrayList<String> ret = new ArrayList<String>();
		
		if (configs.size() > 0)
		{
			Iterator<adConfigurationData> iter = configs.values().iterator();
			for (; iter.hasNext();)
			{
				final adConfigurationData config = iter.next();
				ret.add(config.aliasGet());
			}
		}
		
		return ret;
	}
	
	/**
	 *  puts the entire class in xml format
	 */
	public String toXml()
	{
		StringBuffer ret = new StringBuffer();
		
		ret.append("<instance class=\"wc.utils.ad.adManager\">\n");
		ret.append("\t<set filter=\"").append(xmlEscape(filter))
			.append("\"/>\n");
		ret.append("\t<set timeout=\"").append(xmlEscape(timeout))
			.append("\"/>\n");
		ret.append("\t<set account=\"").append(xmlEscape(account))
			.append("\"/>\n");
		ret.append("\t<set fullname=\"").append(xmlEscape(fullname))
			.append("\"/>\n");
		ret.append("\t<set overrideCount=\"").append(overrideCount)
			.append("\"/>\n");
		ret.append("\t<set onlyAddNew=\"").append(onlyAddNew)
			.append("\"/>\n");
		ret.append("\t<set emailConfirmation=\"").append(Integer.toString(emailConfirmation))
			.append("\"/>\n");
		ret.append("\t<set schedTime=\"").append(schedTime)
			.append("\"/>\n");
		/*  xml for subgroup */
		for (String tmp : ignoredSubgroup)
		{
			ret.append("\t<method ignoredSubgroupAdd=\"").append(xmlEscape(tmp))
				.append("\"/>\n");
		}
		
		ret.append("</instance>");
		
		return ret.toString();
	}
	
	/**
	 *  escapes a value for use inside an xml attribute
	 */
	static String xmlEscape(final String pValue)
	{
		// Null passes through unchanged. & is replaced first so that entities made by the later
		// steps are not escaped again: a<b becomes a&lt;b, whereas escaping & last would turn it
		// into a&amp;lt;b. Single quotes are left alone because every attribute written here uses
		// double quotes.
		if (null == pValue)
		{
			return pValue;
		}
		return pValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	/**
	 *  appends an xml script reference to this instance.
	 */
	public String toXmlScript(final String pXml)
	{
		// With an empty input the result is just the object element naming wc.utils.ad.adManager,
		// since the class is final and getClass always returns it.
		String ret = pXml;
		
		ret += "<object instance=\"" + getClass().getName() + "\" />";
		
		return ret;
	}
	
	/**
	 *  puts the entire class in a format for profiling.
	 */
	public StringBuffer toProfiler()
	{
		StringBuffer ret = new StringBuffer();
		
		// A count line comes first, followed by each entry's block from
		// adConfigurationData.toProfiler in alias order.
		ret.append("active directory configurations(").append(configs.size()).append(")").append("\n");
		
		if (configs.size() > 0)
		{
			Iterator<adConfigurationData> iter = configs.values().iterator();
			for (; iter.hasNext();)
			{
				final adConfigurationData config = iter.next();
				ret.append(config.toProfiler());
			}
		}
		
		return ret;
	}
	
	public void timeoutSet(final String pTimeout)
	{
		timeout = pTimeout;
	}
	
	public void filterSet(final String pFilter)
	{
		filter = pFilter;
	}
	
	public void accountSet(final String pAccount)
	{
		account = pAccount;
	}
	
	public void fullnameSet(final String pFullname)
	{
		fullname = pFullname;
	}
	
	public void overrideCountSet(final boolean pOverride)
	{
		overrideCount = pOverride;
	}
	
	public void onlyAddNewSet(final boolean pOnlyAdd)
	{
		onlyAddNew = pOnlyAdd;
	}
	
	public void schedTimeSet(final int pSchedTime)
	{
		schedTime = pSchedTime;
	}
	
	/**
	 * The argument must be a String or the cast throws ClassCastException; the set keeps a
	 * repeated name only once.
	 */
	public void ignoredSubgroupAdd(final Object pIgnoredSubgroup)
	{
		ignoredSubgroup.add((String) pIgnoredSubgroup);
	}
	
	public void overrideCountSet(final String pOverride)
	{
		overrideCount = pOverride.equalsIgnoreCase("true");
	}
	
	public void onlyAddNewSet(final String pOnlyAdd)
	{
		onlyAddNew = pOnlyAdd.equalsIgnoreCase("true");
	}
	
	public void schedTimeSet(final String pSchedTime)
	{
		schedTime = DateFormatter2.parseInt(0,pSchedTime);
	}
	
	public String fileGet()
	{
		return utilProductPaths.createDbPath(XML_FILE);
	}
	
	public String timeoutGet()
	{
		return timeout;
	}
	
	public String filterGet()
	{
		return filter;
	}
	
	public String accountGet()
	{
		return account;
	}
	
	public String domainNameGet()
	{
		return domainName;
	}
	
	public String emailGet()
	{
		return email;
	}
	
	public String fullnameGet()
	{
		return fullname;
	}
	
	public boolean overrideCountGet()
	{
		return overrideCount;
	}
	
	public boolean onlyAddNewGet()
	{
		return onlyAddNew;
	}
	
	public int schedTimeGet()
	{
		return schedTime;
	}
	
	public int emailConfirmationGet()
	{
		return emailConfirmation;
	}
	
	/**
	 * Returns the live set, so additions through it are written by the next toXml.
	 */
	public Set<String> ignoredSubgroupGet()
	{
		return ignoredSubgroup;
	}
	
	/**
	 * Returns the live synchronized map, so changes through it affect lookups and the next
	 * putConfiguration.
	 */
	public Map<String, adConfigurationData> configsGet()
	{
		return configs;
	}
	
	/**
	 * Setter for emailConfirmation
	 * 
	 * @param emailConfirmation the emailConfirmation to set
	 */
	public void emailConfirmationSet(String emailConfirmation)
	{
		// true maps to 2 and false to 0, case-insensitively; other text is parsed as a number and
		// checked by the int overload, so 1 stays 1 and 7 becomes 0. Text such as yes throws
		// NumberFormatException, and null fails on equalsIgnoreCase.
		if (emailConfirmation.equalsIgnoreCase("true"))
		{
			emailConfirmationSet(2);
		}
		else if (emailConfirmation.equalsIgnoreCase("false"))
		{
			emailConfirmationSet(0);
		}
		else
		{
			emailConfirmationSet(Integer.parseInt(emailConfirmation));
		}
	}
	
	/**
	 * Setter for emailConfirmation
	 * 
	 * @param emailConfirmation the emailConfirmation to set
	 */
	public void emailConfirmationSet(int emailConfirmation)
	{
		// Any value other than 0, 1 or 2 falls back to 0.
		if (emailConfirmation == 2 || emailConfirmation == 1 || emailConfirmation == 0)
		{
			this.emailConfirmation = emailConfirmation;
		}
		else
		{
			this.emailConfirmation = 0;
		}
	}
	
	/**
	 * @return true when emailConfirmation is 2
	 */
	public boolean isEmailAlways()
	{
		return this.emailConfirmation == 2;
	}
	
	/**
	 * @return true when emailConfirmation is 1
	 */
	public boolean isEmailOnErrors()
	{
		return this.emailConfirmation == 1;
	}
	
	/**
	 * Checks if the list of groups represents that "all" groups should be used
	 * 
	 * @param pUseGroups List<String>
	 * @return boolean true for using all groups, false otherwise
	 */
	public static boolean useAllGroups(List<String> pUseGroups)
	{
		boolean result = false;
		
		// An empty list, or one holding only NULL_DATA such as [EMPTY], means all groups, while
		// [EMPTY, Sales] does not; the list must not be null.
		if ((pUseGroups.size() == 0) || ((pUseGroups.size() == 1) && pUseGroups.contains(NULL_DATA)))
		{
			result = true;
		}
		
		return result;
	}
}
