/*
 * Runs LDAP searches against the Active Directory servers that configuration objects describe, and
 * turns the results into lists and maps. searchEntries is the hub. It opens a fresh connection
 * through openConnection, pages through results when the configuration asks for it, flattens each
 * entry into a map of attribute name to string values for a ResultHandler, closes the context and
 * returns the entry count. The list, map and import helpers each choose a scope, base, filter and
 * attribute set, then read their handler. A static map shared by all calls caches a NetBIOS name
 * per search base; searches fill it when domain name mapping is on and read it back to add a
 * domainName value. Group paths are built in two steps: getGroupFullPaths derives a
 * child-to-parent map from memberOf values, then buildFullPath walks that map.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

import wc.cf.server.cfsCfgMaster;
import wc.utils.ad.adConfigurationData;
import wc.utils.ad.adManager;
import wc.utils.logging.logging;

/**
 * Implements LDAP searching of Active Directory.
 * <br>
 * Configured naming contexts can be converted to NetBIOS names; converted names are cached.
 */
public final class ActiveDirectoryLookup {

	/**
	 * Static source for logging
	 */
	private static final String logSource = "adDirectoryLookup";
        /* Keep static cache of configuration to NetBIOS names*/
        private static HashMap<String,String> netBiosNames = new HashMap<>();
    /**
     * Open connection to AD
     *
     * @param configDataObject the configuration to connect with
     * @return the opened context, or null if it could not be opened
     * @throws AuthenticationException
     */
	private static LdapContext openConnection(adConfigurationData configDataObject)
			throws AuthenticationException {
		final String source = "open";
		// JNDI environment for the bind. It is filled step by step and handed whole to
		// InitialLdapContext, and the DIGEST fallback below edits it in place for the second
		// attempt.
		Hashtable<String, String> env = new Hashtable<>();
		InitialLdapContext ctx = null;
		String server = configDataObject.serverNameGet();
		String port = configDataObject.portGet() + "";
		String method = configDataObject.authenticationMethodGet();
		// A missing method defaults to DIGEST-MD5 and is written back into the configuration, so
		// later calls with the same object read it from there.
		if (method == null) {
			configDataObject.authenticationMethodSet("DIGEST-MD5");
			method = configDataObject.authenticationMethodGet();
		}
		String userName = configDataObject.loginGet();
		String password = configDataObject.passwordGet();
		// The timeout comes from the shared adManager rather than the configuration; a null
		// timeout alone is enough to stop any connection attempt.
		String timeout = adManager.getInstance().timeoutGet();

		// When any of these values is null, no connection is tried and null is returned; callers
		// treat null as "could not open".
		if (server != null && port != null && method != null && userName != null
				&& password != null && timeout != null) {
			env.put(Context.INITIAL_CONTEXT_FACTORY,
					"com.sun.jndi.ldap.LdapCtxFactory");
			env.put(Context.PROVIDER_URL,
					"ldap" + ((configDataObject.secureConnectionGet()) ? "s" : "") + "://"
							+ server + ":"
							+ configDataObject.portGet());
			// The JDK LDAP provider reads this property as a connect timeout in milliseconds.
			env.put("com.sun.jndi.ldap.connect.timeout", adManager.getInstance().timeoutGet());
			// Referrals returned by the server are chased automatically instead of raising a
			// referral exception.
			env.put(Context.REFERRAL, "follow");
			env.put(Context.SECURITY_AUTHENTICATION, method);
			env.put(Context.SECURITY_CREDENTIALS, password);

			env.put("java.naming.batchsize", "0");

			// The environment is logged only at debug level, and only as a copy.
			if (logging.getInstance().pdebugReady()) {
				// never write the credentials to the log
				Hashtable<String, String> loggedEnv = new Hashtable<>(env);
				// Removed from the copy only, so env still carries the password for the bind.
				loggedEnv.remove(Context.SECURITY_CREDENTIALS);
				logging.getInstance().pdebug(logSource, source,
						"Connecting to LDAP with env: " + loggedEnv);
			}

			// For any method other than DIGEST-MD5, the whole login string is the principal.
			StringBuffer principal = new StringBuffer();
			if (!method.equals("DIGEST-MD5")) {
				principal.append(userName);
				env.put(Context.SECURITY_PRINCIPAL, principal.toString());
			} else {
				principal = null;
				// For DIGEST-MD5, only the text after the first backslash becomes the principal;
				// for example, CORP\jdoe binds as jdoe.
				int domSeperatorIndex = userName.indexOf("\\");
				if (domSeperatorIndex != -1) {
					// A login with no backslash, or one ending in a backslash, sets no principal
					// at all for the DIGEST attempt.
					if (domSeperatorIndex < userName.length() - 1) {
						env.put(Context.SECURITY_PRINCIPAL,
								userName.substring(domSeperatorIndex + 1));
					}
				}
			}

			try {
				// The bind happens here, so wrong credentials or an unreachable server surface as
				// a NamingException from this constructor.
				ctx = new InitialLdapContext(env, null);
			} catch (NamingException e) {
				// For a method other than DIGEST-MD5, the failure ends here. Nothing is logged,
				// null is returned and no AuthenticationException reaches the caller.
				ctx = null;
				// DIGEST-MD5 failed, retry with simple authentication
				if (method.equals("DIGEST-MD5")) {
					env.remove(Context.SECURITY_AUTHENTICATION);
					env.put(Context.SECURITY_AUTHENTICATION, "simple");
					env.remove(Context.SECURITY_PRINCIPAL);
					// The retry uses simple authentication with the full login as principal, so
					// CORP\jdoe is sent unchanged.
					env.put(Context.SECURITY_PRINCIPAL, userName);
					try {
						ctx = new InitialLdapContext(env, null);
						// On success the configuration is switched to simple. Later calls with
						// this object start with simple and never try DIGEST-MD5 again.
						configDataObject.authenticationMethodSet("simple");
					} catch (javax.naming.AuthenticationException ae) {
						if (logging.getInstance().perrReady()) {
							logging.getInstance().perrStackTrace(logSource, source, ae);
						}
						// This is the only path that throws AuthenticationException out of this
						// method; testConnection maps it to code 1.
						throw ae;
					} catch (NamingException ne) {
						if (logging.getInstance().perrReady()) {
							logging.getInstance().perrStackTrace(logSource, source, ne);
						}
						// Other naming failures on the retry give a null context, the same as any
						// failed open.
						ctx = null;
					}
				}
			}
		}
		return ctx;
	}

	/**
	 * Search Active Directory
	 *
	 * @param searchScope
	 *            The scope of the search
	 * @param attributes
	 *            The desired attributes to return
	 * @param base
	 *            The base of the search
	 * @param filter
	 *            Filter information
	 * @param handler
	 *            ResultHandler for results.
	 * @return Returns an integer value of entries searched
	 */
	public static int searchEntries(adConfigurationData configDataObject,
			int searchScope, String[] attributes, String base, String filter,
			ResultHandler handler) {
		final String source = "search";
		// Counts every entry enumerated across all pages, including entries whose processing later
		// failed.
		int result = 0;
		NamingEnumeration answer;
		SearchControls constraints;

		if (logging.getInstance().pmedReady()) {
			logging.getInstance().pmed(logSource, source,
					"BEGIN...Open connection to alias(" + configDataObject.aliasGet() + ")");
		}

		LdapContext ctx = null;
		try {
			// An authentication failure is swallowed here, so the caller sees the same result as
			// any other failed open: a return value of 0.
			ctx = openConnection(configDataObject);
		} catch (javax.naming.AuthenticationException e) {
		}
		if (ctx != null) {
			try {
				if (logging.getInstance().pmedReady()) {
					logging.getInstance()
							.pmed(logSource, source, "Preprocessing...");
				}

				byte[] cookie = null;
				// Requested page size; a server may return fewer entries per page than this.
				int pageSize = 100000;

				if (configDataObject.usePagedResultsGet()) {
					if (logging.getInstance().pmedReady()) {
						logging.getInstance().pmed(logSource, source,
								"Using Paged Results");
					}
					// The control is marked critical, so a server that does not support paging
					// fails the search instead of ignoring the control.
					ctx.setRequestControls(new Control[] { new PagedResultsControl(
							pageSize, true) });
				} else {
					if (logging.getInstance().pmedReady()) {
						logging.getInstance().pmed(logSource, source,
								"NOT Using Paged Results");
					}
				}

				// One SearchControls object serves every page; only the request controls change
				// between pages.
				constraints = new SearchControls();
				constraints.setSearchScope(searchScope);
				constraints.setReturningAttributes(attributes);

				if (logging.getInstance().pmedReady()) {
					logging.getInstance().pmed(logSource, source,
							"Preprocessing...Done!");
				}

				// Page counter used only in log messages.
				int intPage = 0;
				// Each pass repeats the same search. With paging on, the request control carries
				// the cookie from the previous response, so the server returns the next page. The
				// loop ends when no cookie is left.
				do {
					if (logging.getInstance().pmedReady()) {
						logging.getInstance().pmed(logSource, source,
								"Searching...");
					}
					answer = ctx.search(base, filter, constraints);
					if (logging.getInstance().pmedReady()) {
						logging.getInstance().pmed(logSource, source,
								"Searching...Done!");
					}

					if (logging.getInstance().pmedReady()) {
						logging.getInstance().pmed(logSource, source,
								"Processing page(" + intPage + ")...");
					}
					int intLastResults = 0;
					try {
						// An exception while enumerating is caught by the outer catch below. It
						// ends this page only; the cookie check still runs afterwards.
						while (answer.hasMore()) {
							intLastResults++;
							// The count rises before the entry is processed, so entries whose
							// handling fails are still counted.
							result++;
							SearchResult sr = (SearchResult) answer.next();
							Attributes localAttributes = sr.getAttributes();
                                                        
                                                        // With mapping enabled and a real base (not empty
                                                        // and not EMPTY), the NetBIOS name is resolved again
                                                        // for every entry. Each call goes through a separate
                                                        // connection opened by convertToNetBios.
                                                        if (cfsCfgMaster.isDomainNameMappingEnabled()) {
                                                          if (!base.isEmpty() && !base.equals("EMPTY")) {
                                                          cacheNetBiosName(configDataObject,  base);
                                                        }
                                                      }
							try {
                                                            // Each value is cast to String. A value of any other
                                                            // type makes the cast fail; the catch below logs it
                                                            // and the entry is skipped, though it has already
                                                            // been counted.
                                                            Map<String, List<String>> resultMap = new HashMap<>();
                                                            NamingEnumeration namingEnumeration = localAttributes.getAll();
                                                            while (namingEnumeration.hasMore()) {
                                                                Attribute attribute = (Attribute) namingEnumeration.next();
                                                                List<String> myValues = new ArrayList<>();
                                                                NamingEnumeration attributeEnumeration = attribute.getAll();
                                                                while (attributeEnumeration.hasMore()) {
                                                                    myValues.add((String) attributeEnumeration
                                                                            .next());
                                                                    if (logging.getInstance().pmedReady()) {
                                                                        logging.getInstance().pmed(logSource, source,
                                                                                "Adding [" + attribute.getID() + "] -> ("
                                                                                        + myValues.get(myValues.size() - 1) + ")");
                                                                    }
                                                                }
                                                                // Every value of the attribute is stored, in the
                                                                // order the server returned them.
                                                                resultMap.put(attribute.getID(), myValues);
                                                            }

															// the name may be quoted; strip the surrounding quotes
															String groupName = sr.getName();
															//remove if we have quotes
															if (groupName.endsWith("\"") && groupName.startsWith("\""))
															groupName = groupName.substring(1, groupName.length()-1);
															
															// The entry name from the result is stored under
															// distinguishedName and replaces any returned
															// attribute of that name. When it is relative to the
															// base, getGroupIdMap appends the naming context to
															// it.
															List<String> groupNameHolder = new ArrayList<>();
															groupNameHolder.add(groupName);
															resultMap.put("distinguishedName", groupNameHolder);
															
															
                                                            // The value comes from the cache filled for this
                                                            // base a few lines above. Every entry from a mapped
                                                            // base therefore carries a one-element domainName
                                                            // list.
                                                            if (cfsCfgMaster.isDomainNameMappingEnabled()) {
                                                              if (!base.isEmpty() && !base.equals("EMPTY")) {
                                                                ArrayList< String >    domainName = new ArrayList< String >( 1 );
                                                                domainName.add(            getNetBiosName(base ) );
                                                                resultMap.put( "domainName", domainName );
                                                              }
                                                            }
                                                            if (logging.getInstance().pmedReady()) {
                                                              logging.getInstance().pmed(logSource, source, "Name (" + sr.getName() + ") has attribs (" + resultMap.size() + ")");
                                                            }
                                                            // A handler that throws only loses this entry; the
                                                            // catch logs it and enumeration goes on.
                                                            handler.accept(resultMap);
                                                          } catch (Exception e) {
                                                            if (logging.getInstance().perrReady()) {
                                                              logging.getInstance().perr(logSource, source, "ERROR: answer.hasMore non-fatal exception(" + e + ")");
                                                            }
                                                          }
						}
					} catch (Exception neCaught) {
						if (logging.getInstance().perrReady()) {
							logging.getInstance().perr(logSource, source,
									"ERROR: answer.hasMore exception(" + neCaught + ")");
						}
					}

					if (logging.getInstance().pmedReady()) {
						logging.getInstance().pmed(logSource, source,
								"Processing page(" + intPage++ + ")...Done! ("
										+ intLastResults + ") per page. Total("
										+ result + ").");
					}

					// In the paging protocol, a null cookie in the response means the server has
					// no more entries, and that null ends the do-while.
					if (configDataObject.usePagedResultsGet()) {
						if (logging.getInstance().pmedReady()) {
							logging.getInstance().pmed(logSource, source,
									"Getting additional page...");
						}
						// Response controls belong to the most recent search, which is the page
						// just read.
						Control[] controls = ctx.getResponseControls();
						if (controls != null) {
							for (int i = 0; i < controls.length; i++) {
								if (controls[i] instanceof PagedResultsResponseControl) {
									cookie = ((PagedResultsResponseControl) controls[i])
											.getCookie();
								}
							}
						}
						if (logging.getInstance().pmedReady()) {
							logging.getInstance().pmed(logSource, source,
									"Got cookie...(" + cookie + ")");
						}
						// A fresh control is set even after the last page; with a null cookie it
						// is never used, because the loop exits.
						ctx.setRequestControls(new Control[] { new PagedResultsControl(
								pageSize, cookie, true) });
						if (logging.getInstance().pmedReady()) {
							logging.getInstance().pmed(logSource, source,
									"Getting additional page...Done!");
						}
					} else {
						if (logging.getInstance().pmedReady()) {
							logging.getInstance().pmed(logSource, source,
									"No paged results!.");
						}
						// Without paging the loop always runs exactly once.
						cookie = null;
					}
				} while (cookie != null);

				if (logging.getInstance().pmedReady()) {
					logging.getInstance().pmed(logSource, source, "Closing...");
				}
				// The context is closed only after the last page has been read without a
				// NamingException.
				ctx.close();
				if (logging.getInstance().pmedReady()) {
					logging.getInstance().pmed(logSource, source, "Closing...Done!");
				}
			} catch (NamingException eCaught) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(logSource, source,
							"ERROR: " + eCaught);
				}
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perrStackTrace(logSource, source,
							eCaught);
				}
			} catch (IOException ioeCaught) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(logSource, source,
							"ERROR: " + ioeCaught);
				}
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perrStackTrace(logSource, source,
							ioeCaught);
				}
			}
		} else {
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(
						logSource,
						source,
						"ERROR: Could not open connection to alias ("
								+ configDataObject.aliasGet() + ").");
			}
		}

		if (logging.getInstance().pmedReady()) {
			logging.getInstance().pmed(logSource, source, "END...alias(" + configDataObject.aliasGet() + ")");
		}
		// A return of 0 means either that no entry matched or that no connection could be opened;
		// the two cases look alike to callers.
		return result;
	}

	/**
	 * Get the list of root naming contexts
	 *
	 * @return String List of naming contexts
	 */
	public static List<String> getNamingContexts(adConfigurationData configDataObject) {
		// Reads the root entry: an empty base with object scope and (objectClass=*) returns the
		// single server root entry, whose namingContexts attribute lists the partitions. The empty
		// base also means no NetBIOS caching.
		final ResultFieldList handler = new ResultFieldList("namingContexts");
		final int iCounter = searchEntries(configDataObject, SearchControls.OBJECT_SCOPE,
			new String[] { "namingContexts" }, "", "(objectClass=*)", handler);
	    
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logSource, "namingContextList", 
				"Search found ("+iCounter+") entries.");
		}	    
		return handler.getValues();
	}

	/**
	 * Check whether the naming context holds any entries matching the user filter.
	 *
	 * @return -1 if the search could not be run, 0 if nothing was found, 1 if entries were found
	 */
	public static int countUsersInNamingContext(adConfigurationData configDataObject, String namingContext) {
		// Delegates unchanged; both names give the same result.
		return userCountNamingContext(configDataObject, namingContext);
	}

	public static int userCountNamingContext(adConfigurationData configDataObject, String namingContext) {
		final String source = "userCountNamingContext";
		// Stays -1 when no context or filter is available, or when the search itself throws.
		int iReturned = -1;
		DirContext ctx = null;
		try {
			ctx = openConnection(configDataObject);
		} catch (javax.naming.AuthenticationException e) {
		}
		String filter = adManager.getInstance().filterGet();
		String base;
		// The marker Root stands for the empty base, which searches from the server root.
		if (namingContext.equals("Root")) {
			base = "";
		} else {
			base = namingContext;
		}
		if (logging.getInstance().pmedReady()) {
			logging.getInstance().pmed(logSource, source,
				"ctx = (" + ctx + "), filter = (" + filter + ")");
		}
		if (ctx != null && filter != null) {
			try {
				SearchControls constraints = new SearchControls();
				constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
				// Only the existence of a match matters, so the count limit keeps the server from
				// returning more than 10 entries.
				constraints.setReturningAttributes(new String[] { "*" });
				constraints.setCountLimit(10L);
				NamingEnumeration answer = ctx.search(base, filter, constraints);
				// Set only after the search has returned. A failed search keeps -1, while a
				// failure inside hasMore leaves 0.
				iReturned = 0;
				if (answer.hasMore()) {
					iReturned = 1;
				}
				// Closed only on the success path, after the check.
				ctx.close();
			} catch (NamingException e) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perrStackTrace(logSource, source, e);
				}
			}
		}
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logSource, source,
				"Configuration : " + configDataObject.serverNameGet() + " has users? (" + iReturned + ")");
		}
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logSource, source, "END.");
		}
		return iReturned;
	}

	private static Map<String, Map<String, List<String>>> getGroupMap(adConfigurationData configDataObject) {
		final ResultFieldMap handler = new ResultFieldMap();
		// A subtree search for group objects that fetches their membership attributes; the result
		// is the handler's records grouped by DN.
		final int iCounter = searchEntries(configDataObject, SearchControls.SUBTREE_SCOPE,
			new String[] { "name", "primaryGroupToken", "member", "memberOf" },
			"Root".equals(configDataObject.namingContextGet()) ? "" : configDataObject.namingContextGet(),
			"(objectClass=group)", handler);
			
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logSource, "groupMap",
				"Search found ("+iCounter+") entries.");
		}
		return handler.getRecordsByDn();
	}

	public static Map<String, String> getGroupIdMap(adConfigurationData configDataObject) {
		// One map holds two kinds of key: the primaryGroupToken and the full DN of each group,
		// both pointing to the group name. For example, token 1105 and
		// CN=Admins,OU=Groups,DC=corp,DC=local can both map to Admins.
		Map<String, String> toReturn = new HashMap<>();
		ResultFieldMap groupMap = new ResultFieldMap();
		final int iCounter = searchEntries(configDataObject, SearchControls.SUBTREE_SCOPE,
			new String[] { "name", "primaryGroupToken" },
			"Root".equals(configDataObject.namingContextGet()) ? "" : configDataObject.namingContextGet(),
			"(objectClass=group)", groupMap);
			
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logSource, "groupIdMap",
				"Search found ("+iCounter+") entries.");
		}

		for (Map<String, List<String>> attribMap : groupMap.getRecordsByDn().values()) {
			List<String> gid = attribMap.get("primaryGroupToken");
			List<String> name = attribMap.get("name");
			List<String> distinguishedName = attribMap.get("distinguishedName");

			// Only the first value of each attribute is used; a group without a token adds no key
			// of either kind.
			if (gid != null && name != null) {
				toReturn.put(gid.get(0), name.get(0));
			}
			if(gid != null && distinguishedName != null) {
				// This key joins the entry's relative name with the configured naming context to
				// give a full DN (under the Root marker the relative name is already full); name is
				// assumed present whenever gid is.
				toReturn.put( distinguishedName.get(0) + ("Root".equals(configDataObject.namingContextGet()) ? "" : "," + configDataObject.namingContextGet()), name.get(0));
			}
		}
		return toReturn;
	}

	/**
	 * Get the list of OUs
	 *
	 * @return Collection List of strings of the OUs.
	 */
	public static List<String> getOuList(adConfigurationData configDataObject) {
		List<String> toReturn = new ArrayList<>();
		// Collects the distinguishedName value of each matching entry; searchEntries fills that
		// value from the result name.
		final ResultFieldList handler = new ResultFieldList("distinguishedName");
		final int iCounter = searchEntries(configDataObject, SearchControls.SUBTREE_SCOPE,
				new String[] { adManager.getInstance().accountGet(), adManager.getInstance().fullnameGet(), "memberOf", "primaryGroupID",
						"department", "company", "name" }, "Root".equals(configDataObject.namingContextGet()) ? "" : configDataObject.namingContextGet(), adManager.getInstance().filterGet(), handler);
				
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logSource, "ouList",
				"Search found ("+iCounter+") entries.");
		}

		for (String currentDN : handler.getValues()) {
			StringBuffer retValBuffer = new StringBuffer();
			List<String> tokenList = new ArrayList<String>();
			// Escaped commas are deleted rather than unescaped, so the split below does not cut a
			// value in two; OU=Sales\, East becomes OU=Sales East.
			currentDN = currentDN.replace("\\,", "");
			String[] tempString = currentDN.split(",");
			for (int i = 0; i < tempString.length; i++) {
				// Keeps an element only when its token at position 1 equals ou, ignoring case; the
				// token at position 2 becomes a path element.
				String prop = StringUtil.getTokenIndex(tempString[i], "=", 1);
				if (prop != null && prop.toLowerCase().equals("ou")) {
					String value = StringUtil.getTokenIndex(tempString[i], "=", 2);
					if (value != null) {
						tokenList.add(value);
					}
				}
			}
			// Reversed so the path runs from the outermost OU inward. If the elements appear as
			// Staff then Sales, the result is Sales\Staff.
			Collections.reverse(tokenList);
			Iterator<String> tokenListIt = tokenList.iterator();
			while (tokenListIt.hasNext()) {
				if (retValBuffer.length() > 0) {
					retValBuffer.append("\\");
				}
				retValBuffer.append(tokenListIt.next());
			}
			// Paths repeated across entries are kept once. Entries with no OU element all add the
			// same empty string, which is also kept once.
			if (!toReturn.contains(retValBuffer.toString())) {
				toReturn.add(retValBuffer.toString());
			}
		}
		return toReturn;
	}

	public static List<String> getGroupPaths(adConfigurationData configDataObject) {
		// Only the paths are returned. Their order follows HashMap iteration, and groups with
		// identical paths still appear once each.
		return new ArrayList<String>(getGroupFullPaths(configDataObject).values());
	}

	public static Map<String, String> getGroupFullPaths(adConfigurationData configDataObject) {
		Map<String, String> groupFullPath = new HashMap<String, String>();
		Map<String, Map<String, List<String>>> groupMap = getGroupMap(configDataObject);
		// Names in this set are never used as parents when the parent DNs are walked below.
		Set<String> ignoreGroups = adManager.getInstance().ignoredSubgroupGet();

		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logSource, "groupMapping",
				"Ignored ("+ignoreGroups+"), subgroupFilter ("+configDataObject.subgroupFilterGet()+")");
		}
        
		// <group, parent>
		HashMap<String, String> targetToParentMap = new HashMap<String, String>();
		// First pass: derives the child-to-parent map from each group's memberOf values.
		for (Entry<String, Map<String, List<String>>> group : groupMap.entrySet()) {
			Map<String, List<String>> groupAttribs = group.getValue();
			List<String> memberOf = groupAttribs.get("memberOf");
			List<String> groupName = groupAttribs.get("name");
			String targetGroupName = groupName.get(0);

			// A group with no memberOf gets no entry; buildFullPath then returns just its own
			// name.
			if(memberOf == null) {
				continue;
			}

			//each group should have 1 and only 1 parent
			String parent = memberOf.get(0); //default
			// One memberOf value is used directly; with several, a parent is used only if the
			// subgroup filter selects one.
			boolean useParent = (memberOf.size() == 1);
			
			//if we have a filter, then try to use it
			if (memberOf.size() > 1 && configDataObject.subgroupFilterGet() != null) {
				boolean gotOne = false;
				for (String parentString : memberOf) {
					if (parentString.contains(configDataObject.subgroupFilterGet())) {
						if (!gotOne) {
							parent = parentString;
							gotOne = true;
							useParent = true;
						} else {
							if (logging.getInstance().pminReady()) {
								logging.getInstance().pmin(logSource, "groupMapping", 
									"WARNING: ("+targetGroupName+") with memberOf ("+
									parent+") has multiple memberOfs that match ("+
									configDataObject.subgroupFilterGet()+") -> ("+parentString+")");
							}
							//if it completely fails, be first come first serve with the parent.
						}
					} else {
						if (logging.getInstance().pmedReady()) {
							logging.getInstance().pmed(logSource, "groupMapping", 
								"Member of ("+parentString+") does not contain filter.");
						}
					}
				}
			}

			// A null parent marks the group as top level; buildFullPath stops walking when it
			// meets a null value.
			if(!useParent) {
				targetToParentMap.put(targetGroupName, null);
				continue;
			}

			// split the parent and find the cn=
			parent = parent.replace("\\,", "");
			String[] parentSplit = parent.split(",");
			String parentName = null;
			// Every non-ignored CN element is used, not only the first. For group Leads with
			// parent CN=Team,CN=Dept,DC=corp, the map gets Leads to Team and then Dept to Team,
			// because each later CN is mapped to the previous CN as its parent.
			for (int i = 0; i < parentSplit.length; i++) {
				String prop = StringUtil.getTokenIndex(parentSplit[i], "=", 1);
				if (prop != null && prop.equalsIgnoreCase("cn")) {
					String value = StringUtil.getTokenIndex(parentSplit[i], "=", 2);
					//parent is good as long as its not ignored and not null
					if(value == null || ignoreGroups.contains(value)) {
						continue;
					}
					
					// Because put replaces, a name written by several groups keeps the value from
					// the group processed last, and HashMap iteration order decides which that is.
					if (null != parentName) {
						// re-map
						targetToParentMap.put(value, parentName);
						// re-assign for next iteration
						parentName = value;
					} else {
						// this is the part that is only built once
						parentName = value;
						targetToParentMap.put(targetGroupName, parentName);
					}
				}
			}
		}

		// Build the full path from the map
		Set<String> haveFullPath = new HashSet<String>();
		// Second pass: builds one path per group name from the finished map. Groups that share a
		// name end up in a single entry.
		for (Entry<String, Map<String, List<String>>> group : groupMap.entrySet()) {
			Map<String, List<String>> groupAttribs = group.getValue();
			List<String> groupName = groupAttribs.get("name");
			String targetGroupName = groupName.get(0);
			// Each group is marked done once its own path is built, so every group gets its
			// own entry in the result.
			if (!haveFullPath.contains(targetGroupName)) {
				String fullPath = buildFullPath(targetGroupName, targetToParentMap);
				groupFullPath.put(targetGroupName, fullPath);
				haveFullPath.add(targetGroupName);
			}
		}
		return groupFullPath;
	}

	/**
	 * Generate a list of all field names available in the repository
	 * @return Collection List of all the field names.
	 */
	public static List<String> getFieldList(adConfigurationData configDataObject) {
		// Asks for all user attributes of every matching entry. The naming context is used as
		// given here, so the value Root is sent as the search base itself.
		final ResultFieldListing handler = new ResultFieldListing();

		final int iReturned = searchEntries(configDataObject, SearchControls.SUBTREE_SCOPE,
			new String[] { "*" }, configDataObject.namingContextGet(), adManager.getInstance().filterGet(), handler);
            if (logging.getInstance().pminReady()) {
                 logging.getInstance().pmin(
                            logSource, "fieldList", 
                            "Search found ("+iReturned+") entries." );
            }
            return handler.getKeyList();
	}

	public static List<String> getDepartmentList(adConfigurationData configDataObject) {
		// Collects the department values of matching entries; Root is translated to the empty base
		// first.
		final ResultFieldList handler = new ResultFieldList("department");
		final int iReturned = searchEntries(configDataObject, SearchControls.SUBTREE_SCOPE,
			new String[] { "department" }, "Root".equals(configDataObject.namingContextGet()) ? "" : configDataObject.namingContextGet(), adManager.getInstance().filterGet(), handler);
            if(logging.getInstance().pminReady()) {
            logging.getInstance().pmin(
                logSource, "departmentList", "Search found ("+iReturned+") entries.");
            }
            return handler.getValues();
	}

	public static List<String> getCompanyList(adConfigurationData configDataObject) {
		// Unlike the department list, the naming context is passed without translating Root, and
		// the values come back sorted.
		final ResultFieldList	handler = new ResultFieldList(	"company");
		final int iReturned = searchEntries(configDataObject, SearchControls.SUBTREE_SCOPE,
				new String[] { "company" }, configDataObject.namingContextGet(),
				adManager.getInstance().filterGet(), handler);
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logSource, "companyList",
					"Search found (" + iReturned + ") entries.");
		}
                
          return handler.getSortedValues();
	}

	/**
	 * Test the connection information of the given configuration by trying to
	 * connect to Active Directory.
	 *
	 * @return int indicating the test state
	 * code 0 indicates the connection could not be opened.
	 * code 3 indicates the connection was opened
	 * code 1 indicates user name/password error
	 * exception code 0 indicate other error
	 */
	public static int testConnection(adConfigurationData configDataObject) {
		// Code 0 covers both a context that was not opened and an unexpected failure.
		int iReturned = 0;
		LdapContext ctx = null;
		try {
			ctx = openConnection(configDataObject);
			if (ctx != null) {
				// The context is closed at once; it only proves that a bind worked.
				iReturned = 3;
				ctx.close();
			}
		} catch (javax.naming.AuthenticationException e) {
			// Only the DIGEST-MD5 to simple fallback throws this, so code 1 means the simple bind
			// was rejected.
			iReturned = 1;
		}
		catch (Exception e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(logSource, "testConnection", e);
			}
		}
		return iReturned;
	}

        public static Map<String, List<String>> findUserByAccount(adConfigurationData configDataObject, String account) {
          // Stays null when no entry's account value equals the requested account.
          Map<String, List<String>> retval = null;
          final ResultFieldMap handler = new ResultFieldMap();
          // The account is escaped before it goes into the filter. With account attribute uid and
          // account a*b, the filter is (&(objectClass=*)(uid=a\2ab)).
          searchEntries(
              configDataObject,
              SearchControls.SUBTREE_SCOPE,
              new String[]{adManager.getInstance().accountGet(), adManager.getInstance().fullnameGet(), "memberOf",
                "primaryGroupID", "department", "company", "name", adManager.getInstance().emailGet()},
              "Root".equals(configDataObject.namingContextGet()) ? "" : configDataObject.namingContextGet(), "(&(objectClass=*)(" + adManager.getInstance().accountGet() + "=" + escapeFilterValue(account) + "))", handler);
          for (Map<String, List<String>> d : handler.getRecordsByDn().values()) {
            List<String> accountAttribVals = d.get(adManager.getInstance().accountGet());
            if (null != accountAttribVals) {
              for (String v : accountAttribVals) {
                // The server match is checked again: a value must equal the account ignoring case.
                // The first record that passes wins, in HashMap order.
                if (v.equalsIgnoreCase(account)) {
                  retval = d;
                  break;
                }
              }
            }
            if (null != retval) {
              break;
            }
          }
          return retval;
        }

        /**
         * Escape the characters that are special in an LDAP search filter value.
         */
        private static String escapeFilterValue(String value) {
          // Null passes through unchanged; string concatenation then puts the text null into the
          // caller's filter.
          if (value == null) {
            return null;
          }
          StringBuilder escaped = new StringBuilder();
          // Each of the five filter-special characters becomes a backslash and two hex digits, for
          // example (x) becomes \28x\29. Every other character is copied unchanged.
          for (char c : value.toCharArray()) {
            switch (c) {
              case '\\': escaped.append("\\5c"); break;
              case '*': escaped.append("\\2a"); break;
              case '(': escaped.append("\\28"); break;
              case ')': escaped.append("\\29"); break;
              case '\0': escaped.append("\\00"); break;
              default: escaped.append(c);
            }
          }
          return escaped.toString();
        }
  
	/**
	 * Get all users for all active directory servers
	 *
	 * @param configurations
	 * @param importOperation
	 * @return map of server name to whether any entries were found
	 * @throws Exception
	 */
	public static HashMap<String, Boolean> lookupUsersByServer(Collection<adConfigurationData> configurations, IdGroupRequest importOperation) throws Exception {
		// Keyed by server name, so two configurations for the same server overwrite each other's
		// flag.
		HashMap<String, Boolean> returnValue = new HashMap<>();
		// An empty collection gives an empty map without touching adManager.
		if (configurations.size() > 0) {
			String accountAttributeName = adManager.getInstance().accountGet();
			String fullnameAttributeName = adManager.getInstance().fullnameGet();
			// Without both an account and a full-name attribute nothing is searched, and the map
			// comes back empty.
			if (accountAttributeName != null && fullnameAttributeName != null) {
				// One import operation is shared by all configurations and reconfigured before
				// each search; its imported count therefore spans every configuration so far.
				AdImportOperation importOp = new AdImportOperation(importOperation);
				try {
				if (logging.getInstance().pmedReady()) {
					logging.getInstance().pmed(logSource, "gaiLookup",
							"Systems ok, ready for configurations");
				}
				for (adConfigurationData configDataObject : configurations) {
					int iReturned=0;
					String base = configDataObject.namingContextGet();
					// Root is translated to the empty base for the user search; the group lookups
					// below translate it for themselves.
					if (base.equals("Root")) {
						base = "";
					}
					String filter = adManager.getInstance().filterGet();
					if (logging.getInstance().pmedReady()) {
						logging.getInstance().pmed(
								logSource,
								"gaiLookup",
								"Getting mapping ("
										+ configDataObject.serverNameGet() + ")"
										+ "->(" + base + "," + filter + ")");
					}

					// Group lookups run only when the configuration needs group mapping. Each one
					// opens its own connection through searchEntries.
					Map<String, String> groupIdMap = (configDataObject.needGroupMapping()) ? getGroupIdMap(configDataObject)
							: new HashMap<String, String>();

					if (logging.getInstance().pmedReady()) {
						logging.getInstance().pmed(logSource, "gaiLookup",
								"Getting groupIdMap...Done! (" + groupIdMap.size() + ")");
					}

					Map<String, String> subgroups = (configDataObject.needGroupMapping()) ? getGroupFullPaths(configDataObject)
							: new HashMap<String, String>();
                    
					if (logging.getInstance().pmedReady()) {
						logging.getInstance().pmed(logSource, "gaiLookup",
								"Sub Group Mapping...Done! (" + subgroups.size() + ")");
					}

					// Must come before the search below, because importOp is the handler that
					// receives the user entries.
					importOp.configure(configDataObject, groupIdMap, subgroups);

					// A set, so an attribute named twice, such as an email attribute equal to the
					// account attribute, is requested only once.
					Set<String> attributesToGet = new HashSet<String>();
					attributesToGet.add(adManager.getInstance().accountGet());
					attributesToGet.add(adManager.getInstance().fullnameGet());
					attributesToGet.add("memberOf");
					attributesToGet.add("primaryGroupID");
					attributesToGet.add("department");
					attributesToGet.add("company");
					attributesToGet.add("name");
					attributesToGet.add(adManager.getInstance().emailGet());

					// When the grouping value is 5, the configured group attributes are fetched as
					// well.
					if (configDataObject.groupingGet() == 5) {
						for (String agroup : configDataObject.useGroupsGet()) {
							attributesToGet.add(agroup);
						}
					}

					iReturned = searchEntries(configDataObject, SearchControls.SUBTREE_SCOPE,
						attributesToGet.toArray(new String[attributesToGet.size()]), base, filter, importOp);

					// True when at least one entry was counted, even if the handler failed on it.
					returnValue.put(configDataObject.serverNameGet(), iReturned > 0 ? true : false);

					if (logging.getInstance().pmedReady()) {
						logging.getInstance().pmed(logSource, "gaiLookup", "Getting mapping (" + configDataObject.serverNameGet() +
							")->(" + base + "," + filter + ")...Done! (" + importOp.getImportedCount() + " users)");
					}
				}
				} catch (Exception e) {
					if (logging.getInstance().pminReady()) {
						logging.getInstance().pmin(logSource,"gaiLookup",
							"Exception ("+e+")");
					}
					if (logging.getInstance().perrReady()) {
						logging.getInstance().perrStackTrace(logSource, "gaiLookup", e);
					}
					
					throw e;
				}
			} else {
				if (logging.getInstance().pminReady()) {
					logging.getInstance().pmin(logSource,"gaiLookup",
						"accountAttributeName (" + 
						(accountAttributeName != null ? accountAttributeName : "null" )+ 
							"), fullnameAttributeName (" + 
						(fullnameAttributeName != null ? fullnameAttributeName : "null" ) + ")");
				}
				
			}
		} else {
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(logSource,"gaiLookup",
					"NO Active Directory Configuration Datas ("+configurations.size()+")");
			}
		}
		return returnValue;
	}
        
/**
 * Convert the provided Active Directory naming context to a NetBIOS name and cache it.
 * @param config
 * @param baseConfiguredName 
 */        
        private static void cacheNetBiosName(adConfigurationData config, String  baseConfiguredName) {
        // Asks the directory first; the fallback below applies only when no name was found.
        String netBiosName = convertToNetBios(config, baseConfiguredName);
        // The fallback takes the value of the first RDN: DC=corp,DC=local gives corp.
        if (netBiosName == null) {
          String[]  splittedValues  =  baseConfiguredName.split( "," );
          //  Fall back to the value of the first RDN
          netBiosName =       splittedValues[0].split( "=" )[1];
        }
        // Keyed by the exact base string, and replaced on every call for the same base.
        netBiosNames.put(baseConfiguredName, netBiosName);
      }
      
/**
 * @param baseDomainConfig
 * @return         Netbios name           : null if does not exist 
 */     
         private static String getNetBiosName(String  baseDomainConfig) {
           // Returns null for a base that no search has cached yet.
           return netBiosNames.get( baseDomainConfig );
         }

/**
 * Convert Active directory Domain Handle to NetBIOS name
 * @param configDataObject
 * @param baseConfiguredName
 * @return     NetBIOS name, or null if none was found
 */
    private static String convertToNetBios(adConfigurationData  configDataObject, String  baseConfiguredName) {
      LdapContext             ctx               = null;
      String                  toReturn          = null;

      try {
        // The two flag values add up to 3 in the filter below: 1 + 2 = 3.
        int				    crossRefFlag_NTDSDisabled = 0x00000002;
        int				    crossRefFlag_DOMAIN 	  = 0x00000001;

//      Assumption: the Partitions container can be found in the default Naming Context 
        String	    defaultNamingContext;
        final String		namingContext = baseConfiguredName;
			
        // The configured base is taken as the default naming context, so the Partitions container
        // is looked for directly under it.
        defaultNamingContext = namingContext;
			
        // For the base DC=corp,DC=local this gives
        // cn=Partitions,cn=Configuration,DC=corp,DC=local.
        String		dn = "cn=Partitions,cn=Configuration," + defaultNamingContext;
        // Matches crossRef objects whose systemFlags are compared with 3 under the matching rule
        // named in the filter.
        String		filter	= "(&(objectClass=crossRef)(systemFlags:1.2.840.113556.1.4.803:=" + Integer.toString(crossRefFlag_DOMAIN + crossRefFlag_NTDSDisabled) + "))";
        NamingEnumeration	answer			  = null;
        SearchControls		constraints		  = null;
        constraints = new SearchControls();
        // One-level scope reads only the direct children of the Partitions container.
        constraints.setSearchScope( SearchControls.ONELEVEL_SCOPE );
        // A separate connection is opened for every conversion. If it comes back null, the search
        // throws and the catch leads to a null result, which triggers the caller's fallback.
        ctx    =   openConnection(configDataObject);

        answer = ctx.search( dn, filter, constraints );
// 		Try to find correct hit in this loop
        while ( answer.hasMore() ) {
          SearchResult	sr				= ( SearchResult ) answer.next();
          Attributes	localAttributes = sr.getAttributes();
          // Takes the first NetBIOSName value of the entry as a string.
          toReturn = localAttributes.get( "NetBIOSName" ).get( 0 ).toString();
          if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(logSource, "convertToNetBios", "For (" + baseConfiguredName + "), found (" + toReturn +  ")");
          }
          // The first entry that yields a name ends the loop.
          if( ( toReturn != null )              && 
              ( toReturn != null || (!toReturn.isEmpty()) ) ) {
            break;
          }
        }
      } catch ( Exception exceptionCaught ) {
        if (logging.getInstance().perrReady()) {
          logging.getInstance().perr(logSource, "convertToNetBios", "ERROR: Converting netbios name." + exceptionCaught );
        }
        if (logging.getInstance().perrReady()) {
          logging.getInstance().perrStackTrace( logSource, "convertToNetBios", exceptionCaught );
        }
      } finally {
        // Runs whether or not the search succeeded, so the connection opened above is always
        // released.
        if ( null != ctx  ) {
          try {
            ctx.close();
          }
          catch ( NamingException e ) {
            if (logging.getInstance().perrReady()) {
              logging.getInstance().perrStackTrace( logSource, "convertToNetBios", e );
            }
          }
        }
      }

      return toReturn;
    }      
/**
 * Works in conjuction with getGroupFullPaths to construct full path for group specified by 1st parameter.
 * @param name in - required group.
 * @param targetToParentMap maps child to parent
 * @return the backslash separated path from the top parent down to the group
 */
    public static String buildFullPath(String name, HashMap<String, String> targetToParentMap) {
      final String source  = "constructFullPathForGroup";
      
      // our chain of parents - as long as this is being returned, we keep adding to a list of parents to the front of the deque
      Deque <String> chain = new ArrayDeque<String>();
      // to start, our search name is the only one and has no parent
      String currentParent = targetToParentMap.get(name);

      // this is guaranteed to be a list of unique parents since we never look for the same parent from the map
      // unless it is a top level parent with itself for the value
      chain.addFirst( name );
      // The name itself is always in the chain. Its parent goes in front unless it is missing or
      // the same name.
      if (null != currentParent && !name.equals(currentParent)) {
        chain.addFirst(currentParent);
      }  
      // Each outer pass scans the whole map for the entry keyed by the current parent. A parent
      // found mid-scan becomes the new target for the rest of that scan.
      search:
      while (true) {
        boolean parentFound = false;
        Iterator<Entry<String, String>> mapIterator = targetToParentMap.entrySet().iterator();
        while(mapIterator.hasNext()) {
          Map.Entry<String, String> pairThing = mapIterator.next();
          String target = pairThing.getKey();
          String parent = pairThing.getValue();
          if (!target.equals(currentParent)) {
            continue;
          }
          parentFound = true;
          // A null value marks the top of the hierarchy.
          if (null == parent) {
            if (logging.getInstance().pminReady()) {
              logging.getInstance().pmin(logSource, source, "parent null, breaking...");
            }
            break search;
          } else if (currentParent.equals(parent)) {
            if (logging.getInstance().pminReady()) {
              logging.getInstance().pmin(logSource, source, "currentParent == parent: " + currentParent + " == " + parent);
            }
            break search;
          }
          // look for duplicates so that we don't have to check when we build the list
          if (!chain.contains(parent)) {
            if (logging.getInstance().pminReady()) {
              logging.getInstance().pmin(logSource, source, "add parent " + parent + " to chain = " + chain +" and reset iterator");
            }
            // add the parent to the front of the chain, so the chain always runs from top to bottom
            chain.addFirst(parent);
            currentParent = parent;
            // the scan goes on; once the map is exhausted it restarts for the new parent
          } else {
            if (logging.getInstance().pminReady()) {
              logging.getInstance().pmin(logSource, source, "chain already contains " + parent + " and chain = " + chain);
            }
            break search;
          }
        } 
        // A current parent that is not a key in the map ends the walk. For a group absent from the
        // map, this gives just its own name.
        if (!parentFound) {
          break;
        }
      }  

      // With Leads to Team, Team to Dept and Dept to null, the chain is Dept, Team, Leads, and the
      // path is Dept\Team\Leads.
      StringBuilder theFullNamePile = new StringBuilder();
      // go to top, add it, and work backwards
      while (!chain.isEmpty()) {
        String theName = chain.pop();
        theFullNamePile.append(theName + "\\");
      }
      // The chain always holds at least the name, so there is always a trailing backslash to
      // remove.
      if (theFullNamePile.length() >= 1) {
        theFullNamePile.deleteCharAt(theFullNamePile.length() - 1);  // remove last backslash
      }

      return theFullNamePile.toString();
    }  
}
