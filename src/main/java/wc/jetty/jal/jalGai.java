/*
 * Serves the web layer's reads and changes of the group-and-ID tree. The read methods resolve a
 * session to an account, apply that account's group permissions (admins skip them), and return
 * JSON text built from PolicyKey entries taken from ListMatcher and StaticRegistry. The write
 * methods delete, move, add and modify do not edit the tree themselves: each wraps a delete, move,
 * add or update operation in a GroupsReloadJob, enqueues it, then updates the policy references
 * held by PolicyRegistry and calls policiesChanged. Except for cfgGet and getGroupUids, every
 * method catches Throwable, logs it, and returns its starting value ("", -1, empty JSON or false).
 */
package wc.jetty.jal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AccountManager;
import unnamed.PolicyConfiguration;
import unnamed.GaiRecord;
import unnamed.ListMatcher;
import unnamed.GaiFields;
import unnamed.AddGroupOperation;
import unnamed.DeleteOperation;
import unnamed.GaiMoveOperation;
import unnamed.GroupUpdateOperation;
import unnamed.PolicyKey;
import unnamed.StaticRegistry;
import unnamed.GroupsReloadJob;
import unnamed.PolicyRegistry;
import unnamed.FileUtils;
import unnamed.DateFormatter2;

import wc.browser.accounts.browserUserAccountData;
import wc.cf.server.cfsCfgMaster;
import wc.jetty.jettySessionData;
import wc.jetty.jettySessionManager;
import wc.utils.ad.adManager;
import wc.utils.array.array;
import wc.utils.gai.gaiFieldData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public class jalGai
{
	/**
	 * Tag passed as the first argument of every logging call in this class, so log lines can be
	 * traced back to it.
	 */
	private static final String CURRENT_CLASS_NAME="jalGai";


	/**
	 * Maps a fixed set of setting names to values: three permanent-group UIDs from ListMatcher,
	 * and six policy lists from PolicyRegistry keyed by category (for example "thresholdPolicies"
	 * reads category "THRESHOLD"). The name is compared with equals, so a null name throws, and
	 * the match is case-sensitive.
	 */
	public final static Object cfgGet(final String name)
	{
		// Stays null for any name that no branch matches, so callers get null for an unknown
		// setting rather than an exception.
		Object aObj=null;

		if (name.equals("topNodeUid"))
			aObj=ListMatcher.topNodeUid();
		else if (name.equals("ungroupedIdsUid"))
			aObj=ListMatcher.ungroupedIdsUid();
		else if (name.equals("vipUid"))
			aObj=ListMatcher.vipUid();
		else if (name.equals("blockProtocolPolicies"))
			aObj=PolicyRegistry.getInstance().policiesGet("BLOCK_PROTOCOL");
		else if (name.equals("blockCategoriesPolicies"))
			aObj=PolicyRegistry.getInstance().policiesGet("BLOCK");
		else if (name.equals("blockContentPolicies"))
			aObj=PolicyRegistry.getInstance().policiesGet("BLOCK_CONTENT");
		else if (name.equals("displayCategoriesPolicies"))
			aObj=PolicyRegistry.getInstance().policiesGet("DISPLAY_CATEGORIES");
		else if (name.equals("thresholdPolicies"))
			aObj=PolicyRegistry.getInstance().policiesGet("THRESHOLD");
		else if (name.equals("maxIdsPolicies"))
			aObj=PolicyRegistry.getInstance().policiesGet("MAX_IDS");

		return(aObj);
	}


	/**	Returns the name of the given group entry.
	 *	@param sessId Online session ID of the user requesting the grouping info.
	 *	@param uidGet UID of the group to return.
	 */
	public final static String getGroupName(final String sessId, final Long uidGet)
	{
		// Method tag for log lines. The result stays "" in every failure case, so a caller cannot
		// tell a denied group from an unknown session or an error.
		final String CURRENT_METHOD="getGroupName";
		String xRet="";

		try	{
			jettySessionData tSess=jettySessionManager.getInstance().getSession(sessId);
			if (tSess.isAuthenticated())
			{
				browserUserAccountData buad=AccountManager.getInstance().accountGet(tSess.authUserGet());
				// Admins can read any group's name. Other accounts must have the UID in their
				// allowedGaiGet set. A denied group returns "" without logging, while a missing
				// account or a session that is not logged in is logged.
				if (buad!=null)
				{
					//if the user is admin, then remove all the group checks
					if ((buad.isAdmin()) || (buad.allowedGaiGet().isGroupAllowed(uidGet)))
						xRet=ListMatcher.groupName(uidGet);
				}
				else if (logging.getInstance().perrReady())
					logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR: Cannot look up group name because no account exist with name ("+tSess.authUserGet()+").");
			}
			else if (logging.getInstance().perrReady())
				logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR: Cannot look up groups because session ("+sessId+") is not logged in.");
		} catch (Throwable iErr) {
			// The message and the stack trace are logged under separate readiness checks, so
			// turning off error logging suppresses both.
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR: Looking up default group uid for session("+sessId+"). "+iErr);
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,CURRENT_METHOD,iErr);
		}

		return(xRet);
	}


	/**	Returns a Group UID of a group that this session can see.
	 *	@param sessId Online session ID of the user requesting the grouping info.
	 */
	public final static Long getDefaultGroupUid(final String sessId)
	{
		final String CURRENT_METHOD="getDefaultGroupUid";
		// -1 is the "no group" answer returned for a session that is not logged in, an account
		// that is missing, or an error.
		Long xRet=new Long(-1);

		try	{
			jettySessionData tSess=jettySessionManager.getInstance().getSession(sessId);
			if (tSess.isAuthenticated())
			{
				browserUserAccountData buad=AccountManager.getInstance().accountGet(tSess.authUserGet());
				if (buad!=null)
				{
					// Admins always start at the top node. Other accounts get whichever allowed
					// group getRandomGroup picks, so two calls may return different UIDs.
					if (buad.isAdmin())
						xRet=ListMatcher.topNodeUid();
					else
						xRet=buad.allowedGaiGet().getRandomGroup();
				}
				else if (logging.getInstance().perrReady())
					logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR: Cannot look up groups because no account exist with name ("+tSess.authUserGet()+").");
			}
			else if (logging.getInstance().perrReady())
				logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR: Cannot look up groups because session ("+sessId+") is not logged in.");
		} catch (Throwable iErr) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR: Looking up default group uid for session("+sessId+"). "+iErr);
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,CURRENT_METHOD,iErr);
		}

		return(xRet);
	}


	/**	This is step 1 of 2. This retrieves all the possible groups and returns the information
	 *	in json format for user selected processing.
	 *	@param sessId Online session ID of the user requesting the grouping info.
	 */
	public final static String getGroupListing(final String sessId)
	{
		final String CURRENT_METHOD="getGroupListing";
		// Starts empty, so every failure path returns the text "[]" rather than null.
		JSONArray xRet=new JSONArray();

		try	{
			//make sure we have a session!
			jettySessionData tSess=jettySessionManager.getInstance().getSession(sessId);
			// Here the session is checked for null before use, so a lookup that finds no session
			// is logged as not logged in instead of reaching the catch.
			if ((tSess!=null) && (tSess.isAuthenticated()))
			{

				//make sure we have an users account
				browserUserAccountData buad=AccountManager.getInstance().accountGet(tSess.authUserGet());
				if (buad!=null)
				{
					//if the user is admin, then remove all the group checks
					for (final Map.Entry<?,?> iCur : ListMatcher.groupTree(buad.isAdmin(),buad.allowedGaiGet(),ListMatcher.groupUid("Enterprise"),"",false).entrySet())
					{
						// One JSON object per entry of the map from groupTree, which walks down
						// from the group named "Enterprise" and is limited by the admin flag and
						// the allowed set. The map key is the group's PolicyKey and its value is
						// the "spacing" shown in the listing. Rows follow the map's iteration
						// order.
						final JSONObject aJsonObject=new JSONObject();
						final PolicyKey aPK=(PolicyKey)iCur.getKey();

						aJsonObject.put("uid",aPK.uidGet());
						aJsonObject.put("name",aPK.nameGet());
						aJsonObject.put("spacing",iCur.getValue());
						// The ID count is fetched separately for each group row, so the cost of
						// the listing grows with the number of groups shown.
						aJsonObject.put("idcount",ListMatcher.idCount(aPK.uidGet()));

						xRet.put(aJsonObject);
					}
				}
				else if (logging.getInstance().perrReady())
					logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR: Cannot look up groups because no account exist with name ("+tSess.authUserGet()+").");
			}
			else if (logging.getInstance().perrReady())
				logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR: Cannot look up groups because session ("+sessId+") is not logged in.");
		} catch (Throwable iErr) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR: Looking up groups. "+iErr);
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,CURRENT_METHOD,iErr);
		}

		// Concatenating with "" calls the JSONArray's toString, which produces compact JSON text
		// such as [{"uid":...,"name":...,"spacing":...,"idcount":...}].
		return(""+xRet);
	}


	/**	This is step 2 of 2. This retrieves all the possible users within a given group UID
	 *	and returns it in json format.
	 *	@param sessId Online session ID of the user requesting the grouping info.
	 *	@param groupUid UID of which groups users are to be listed.
	 */
	public final static String getUserListing(final String sessId, final Long groupUid)
	{
		final String CURRENT_METHOD="getUserListing";
		// Second step after getGroupListing: the caller passes one of the UIDs that listing
		// returned.
		JSONArray xRet=new JSONArray();

		try	{
			//make sure we have a session!
			jettySessionData tSess=jettySessionManager.getInstance().getSession(sessId);
			if ((tSess!=null) && (tSess.isAuthenticated()))
			{

				//make sure we have an users account
				browserUserAccountData buad=AccountManager.getInstance().accountGet(tSess.authUserGet());
				// The account check and the permission check share one condition, so the else
				// branch below must work out again which of the two failed before it logs.
				if ((buad!=null) && ((buad.isAdmin()) || (buad.allowedGaiGet().isGroupAllowed(groupUid))))
				{
					// Only the IDs that the registry tree reports for this one group are listed.
					// Each becomes {"name":..., "fullname":...}.
					final ArrayList<PolicyKey> aUserList=StaticRegistry.getInstance().treeGet().idsInGroup(groupUid);
					final Iterator<PolicyKey> iPKIT=aUserList.iterator();
					while (iPKIT.hasNext())
					{
						final JSONObject aJsonObject=new JSONObject();
						final PolicyKey aPK=iPKIT.next();

						aJsonObject.put("name",aPK.nameGet());
						aJsonObject.put("fullname",aPK.fullnameGet());

						xRet.put(aJsonObject);
					}
				}
				else
				{
					// A null account and a denied group get different log messages. Both return
					// "[]".
					if (buad==null)
					{
						if (logging.getInstance().perrReady())
							logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR: Cannot look up users in ("+groupUid+") because no account exist with name ("+tSess.authUserGet()+").");
					}
					else if (logging.getInstance().perrReady())
						logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR: Cannot look up users in ("+groupUid+") because no that group is not allowed for ("+tSess.authUserGet()+").");
				}
			}
			else if (logging.getInstance().perrReady())
				logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR: Cannot look up users in ("+groupUid+") because session ("+sessId+") is not logged in.");
		} catch (Throwable iErr) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR: Looking up Ids. "+iErr);
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,CURRENT_METHOD,iErr);
		}

		return(""+xRet);
	}


	/**	Returns a list of partial user IDs that are possible matches.
	 *	@param reqPost Contains the posted data for the selected ID and the limit since
	 *		some searches may be huge.
	 */
	public final static String getUserSuggestions(final HashMap<String,String> reqPost)
	{
		final String CURRENT_METHOD="getUserSuggestions";
		// Needs no session. findIds is given true and null in the places where getUserSuggestions2
		// passes the account's admin flag and allowed set, so this search is not limited by any
		// account.
		JSONArray suggestArray=new JSONArray();

		try	{
			final String typedId=reqPost.get("typedId");
			// The limit comes from the posted "limit" value. The first argument, 10, is the
			// fallback used when that value is missing or not a number.
			final int tLimit=DateFormatter2.parseInt(10,reqPost.get("limit"));
			if (logging.getInstance().pdebugReady())
				logging.getInstance().pdebug(CURRENT_CLASS_NAME,CURRENT_METHOD,"Typed in ID ("+typedId+") with limit of ("+tLimit+")");

			if (typedId!=null)
			{
				final gaiFieldData gfd=GaiFields.getInstance().fieldGet("Fullname");
				// The configured default full name, or "-" when the field is not defined. A full
				// name equal to it counts as a placeholder, and the suggestion then shows only the
				// ID.
				final String fullDefault=(gfd!=null) ? gfd.fieldDefaultGet() : "-";

				final ArrayList<PolicyKey> aUserList=ListMatcher.findIds(true,null,typedId);
				final Iterator<PolicyKey> iPKIT=aUserList.iterator();

				int i=0;
				while (iPKIT.hasNext())
				{
					final PolicyKey aPK=iPKIT.next();
					// There are three output forms, checked in order. With name "jsmith" and full
					// name "John Smith": typing "Jo" gives suggestionFor("jsmith"); typing "js"
					// gives "jsmith (John Smith)"; with a placeholder full name it gives plain
					// "jsmith". startsWith is case-sensitive, so typing "jo" takes the second
					// form.
					if (aPK.fullnameGet().startsWith(typedId))
						suggestArray.put(aPK.suggestionFor(aPK.nameGet()));
					else if (!aPK.fullnameGet().equals(fullDefault))
						suggestArray.put(aPK.nameGet() + " (" + aPK.fullnameGet() + ")");
					else
						suggestArray.put(aPK.nameGet());
					// The counter is checked only after an entry has been added. A limit of 10
					// returns at most 10 entries, and a limit of 0 or less still returns one.
					if (++i>=tLimit)
						break;
				}
			}
		} catch (Throwable iErr) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR: Looking up Ids. "+iErr);
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,CURRENT_METHOD,iErr);
		}

		return(""+suggestArray);
	}


	/**	Returns a list of partial user IDs that are possible matches.
	 *	@param reqPost Contains the posted data for the selected ID and the limit since
	 *		some searches may be huge.
	 */
	public final static String getUserSuggestions2(final HashMap<String,String> reqPost)
	{
		final String CURRENT_METHOD="getUserSuggestions";
		JSONArray suggestArray=new JSONArray();

		try	{
			final String typedId=reqPost.get("typedId");
			final int tLimit=DateFormatter2.parseInt(10,reqPost.get("limit"));
			// The session ID comes from the posted form. It limits the search to what that account
			// may see, unlike getUserSuggestions.
			final String sReq=reqPost.get("session");

			//look up the session
			final jettySessionData sessData=jettySessionManager.getInstance().getSession(sReq);
			// buad is null when the session is unknown or not logged in. The check below then
			// skips the search, and "[]" is returned.
			final browserUserAccountData buad=(((sessData!=null) && (sessData.isAuthenticated())) ? AccountManager.getInstance().accountGet(sessData.authUserGet()) : null);

			if (logging.getInstance().pdebugReady())
				logging.getInstance().pdebug(CURRENT_CLASS_NAME,CURRENT_METHOD,"Typed in ID ("+typedId+") with limit of ("+tLimit+"). Buad ("+buad+")");

			if ((typedId!=null) && (buad!=null))
			{
				// Results are limited by the caller's admin flag and allowed groups. They are
				// returned as {"name","fullname"} objects rather than the formatted strings of
				// getUserSuggestions.
				final ArrayList<PolicyKey> aUserList=ListMatcher.findIds(buad.isAdmin(),buad.allowedGaiGet(),typedId);
				final Iterator<PolicyKey> iPKIT=aUserList.iterator();

				int i=0;
				while (iPKIT.hasNext())
				{
					final PolicyKey aPK=iPKIT.next();
					final JSONObject aJsonObject=new JSONObject();

					aJsonObject.put("name",aPK.nameGet());
					aJsonObject.put("fullname",aPK.fullnameGet());
					suggestArray.put(aJsonObject);

					// The same limit rule as getUserSuggestions: the count is checked after each
					// addition, so at least one entry is returned when there is any match.
					if (++i>=tLimit)
						break;
				}
			}
		} catch (Throwable iErr) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR: Looking up Ids. "+iErr);
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,CURRENT_METHOD,iErr);
		}

		return(""+suggestArray);
	}


	/**	Returns the user properties to display on a web page for lookups.
	 *	@param reqPost Contains the posted ID to look up.
	 */
	public final static String getUserData(final HashMap<String,String> reqPost)
	{
		final String CURRENT_METHOD="getUserData";
		JSONObject suggestArray=new JSONObject();

		try	{
			final String typedId=reqPost.get("findid");
			// A missing or empty "findid" gives {"msg":"ERROR: No entry submitted."}. An ID that
			// is not found gives an "error" key instead, so callers must check both keys.
			if ((typedId!=null) && (!typedId.isEmpty()))
			{
				String nameToFind=typedId;
				// Strips a " (Full Name)" suffix such as the one getUserSuggestions adds. For
				// "jsmith (John Smith)" the "(" is at index 7, so "jsmith" is looked up. A "(" at
				// index 0 is left in place because the test is tIndex>0.
				final int tIndex=typedId.indexOf("(");
				if (tIndex>0)
					nameToFind=typedId.substring(0,tIndex).trim();

				if (logging.getInstance().pdebugReady())
					logging.getInstance().pdebug(CURRENT_CLASS_NAME,CURRENT_METHOD,"Locating: ("+nameToFind+"). Raw entry: (" + typedId + ")");
				final PolicyKey thisKey=ListMatcher.findId(nameToFind);
				if (thisKey!=null)
				{
					// The reply is the key's own JSON plus a "location" field, which gives the
					// group path.
					suggestArray=thisKey.toJson();
					StringBuffer buff=new StringBuffer();
					// Each name on the group path is followed by " - ". For example, a path of A,
					// B gives "A - B - " before trimming.
					for (final String nameCur : ListMatcher.groupPath(thisKey.nameGet()))
					{
						buff.append(nameCur);
						buff.append(" - ");
					}
					final int tLen=buff.length();
					// Removes the final three-character " - " separator. The guard skips the trim
					// when the path is empty, and a one-name path "A - " (length 4) becomes "A".
					if (tLen>3)
						buff.delete(tLen-3,tLen);
					// Keeps only the last 50 characters and prefixes "...", so the location is at
					// most 53 characters. A 70-character path loses its first 20 characters.
					if (buff.length()>50)
					{
						buff.delete(0,buff.length()-50);
						buff.insert(0,"...");
					}
					suggestArray.put("location",buff.toString());
				}
				else
					suggestArray.put("error","No match found for \"" + typedId + "\".");
			}
			else
				suggestArray.put("msg","ERROR: No entry submitted.");
		} catch (Throwable iErr) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR: Looking up id info. "+iErr);
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,CURRENT_METHOD,iErr);
		}

		return("" + suggestArray);
	}


	/**	Returns the user properties to display on a web page for lookups.
	 *	@param idLookup List of IDs to lookup information on.
	 */
	public final static String getUserProperties(final ArrayList<String> idLookup)
	{
		final String CURRENT_METHOD="getUserData";
		JSONObject suggestArray=new JSONObject();

		try	{
			// Only the first ID in the list is looked up. Any further entries are ignored, and an
			// empty list gives the "msg" error object.
			if (!idLookup.isEmpty())
			{
				final String idToFind=idLookup.get(0);
				suggestArray=ListMatcher.findId(idToFind).toJson();
			}
			else
				suggestArray.put("msg","ERROR: No entries submitted.");
		} catch (Throwable iErr) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR: Looking up id info. "+iErr);
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,CURRENT_METHOD,iErr);
		}

		return("" + suggestArray);
	}


	/**	Returns the group properties to display on a web page for lookups.
	 *	@param groupLookup List, at minimum, a Group to find properties for. If more than 1
	 *		is submitted, the first one is returned.
	 */
	public final static String getGroupProperties(final ArrayList<String> groupLookup)
	{
		final String CURRENT_METHOD="getGroupData";
		JSONObject suggestArray=new JSONObject();

		try	{
			// -1 means "no entry". An empty list and a first element that does not parse both end
			// up here and give the same "No entry submitted" message.
			long findUid=-1;

			if (groupLookup.size()>0)
				findUid=DateFormatter2.parseLong(-1L,groupLookup.get(0));

			if (findUid==-1)
				suggestArray.put("msg","ERROR: No entry submitted.");
			else
			{
				if (logging.getInstance().pdebugReady())
					logging.getInstance().pdebug(CURRENT_CLASS_NAME,CURRENT_METHOD,"Locating: Group UID("+findUid+")");

				// A UID that parses but matches no group gives a "msg" error that repeats the UID.
				// A match returns the group's own JSON.
				final PolicyKey aPK=ListMatcher.findGroup(findUid);
				if (aPK!=null)
					suggestArray=aPK.toJson();
				else
					suggestArray.put("msg","ERROR: No matches found for \"" + findUid + "\".");
			}
		} catch (Throwable iErr) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR: Looking up group info. "+iErr);
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,CURRENT_METHOD,iErr);
		}

		return("" + suggestArray);
	}


	/**	Deletes the groups and IDs from the Arrays.
	 *	@param groupDeleteList IDs of all group to be removed.
	 *	@param idDeleteList IDs of all IDs to be removed.
	 */
	public final boolean delete(final ArrayList<String> groupDeleteList, final ArrayList<String> idDeleteList)
	{
		// Unlike the lookups above, this is an instance method. Its result is true once the job
		// has been queued and the policies have been updated.
		final String CURRENT_METHOD="delete";
		boolean xRet=false;

		try	{
			// Collects everything to remove into one DeleteOperation, so a single queued job
			// handles all selected groups and IDs together.
			final DeleteOperation aDO=new DeleteOperation();

			//add all the IDs to delete to the dump object
			if (idDeleteList!=null)
			{
				final Iterator<String> iDELIST = idDeleteList.iterator();
				while (iDELIST.hasNext())
				{
					// ID names are added as given, with no parsing or permanent-entry filtering.
					final String bCur=iDELIST.next();
					aDO.addId(bCur);
				}
				if (logging.getInstance().pminReady())
					logging.getInstance().pmin(CURRENT_CLASS_NAME,CURRENT_METHOD,"IDs to be deleted ("+aDO.idsGet().toString()+")");
			}

			//add all the grous to delete to the dump object
			if (groupDeleteList!=null)
			{
				final Iterator<String> iDELIST = groupDeleteList.iterator();
				while (iDELIST.hasNext())
				{
					final String bCur=iDELIST.next();

					// Group entries are parsed to long with a -1 fallback. The top node, VIP and
					// ungrouped-IDs groups are silently left out, so those permanent groups cannot
					// be deleted through this path.
					final long iCur=DateFormatter2.parseLong(-1L,bCur);
					if ((iCur!=ListMatcher.topNodeUid()) && (iCur!=ListMatcher.vipUid()) && (iCur!=ListMatcher.ungroupedIdsUid()))
						aDO.addGroup(iCur);
				}
				if (logging.getInstance().pminReady())
					logging.getInstance().pmin(CURRENT_CLASS_NAME,CURRENT_METHOD,"Groups to be deleted ("+aDO.groupsGet().toString()+")");
			}

			//queue this bad boy up!
			final cfsCfgMaster bMaster=array.getInstance().cfgGet();
			// Every write method here uses the same job setup: a description, the audit handler
			// when auditing is enabled, and the job option when that license feature is present.
			final GroupsReloadJob aJT=new GroupsReloadJob(aDO);
			aJT.descriptionSet("Deleting Group(s) and/or ID(s)");
			if (bMaster.auditEnabled())
				aJT.auditHandlerSet(bMaster.auditHandler);
			if (cfsCfgMaster.licenseFeatures.jobOptionLicensed())
				aJT.jobOptionSet();
			// The queue's return value is only written to the log. It does not change the result,
			// so a rejected enqueue still returns true.
			int aqRet=jobQueue.getInstance().enqueue(aJT,true);
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(CURRENT_CLASS_NAME,CURRENT_METHOD,"OK: Added deleted group or id operation to Queue. "+aqRet);

			//update the policies to remove any references to this group or UID
			if (logging.getInstance().pdebugReady())
				logging.getInstance().pdebug(CURRENT_CLASS_NAME,CURRENT_METHOD,"Removing Groups("+aDO.groupsGet()+") from policies");
			// Group UIDs are removed from all six policy categories. An empty group set skips
			// this, but policiesChanged below still runs.
			if (!aDO.groupsGet().isEmpty())
			{
				PolicyRegistry.getInstance().removeReferences("BLOCK",aDO.groupsGet());
				PolicyRegistry.getInstance().removeReferences("DISPLAY_CATEGORIES",aDO.groupsGet());
				PolicyRegistry.getInstance().removeReferences("MAX_IDS",aDO.groupsGet());
				PolicyRegistry.getInstance().removeReferences("THRESHOLD",aDO.groupsGet());
				PolicyRegistry.getInstance().removeReferences("BLOCK_CONTENT",aDO.groupsGet());
				PolicyRegistry.getInstance().removeReferences("BLOCK_PROTOCOL",aDO.groupsGet());
			}
			if (logging.getInstance().pdebugReady())
				logging.getInstance().pdebug(CURRENT_CLASS_NAME,CURRENT_METHOD,"Removing IDs("+aDO.idsGet()+") from policies");
			// Deleted IDs are removed from the same six categories through the ID-specific call,
			// which is kept separate from the group UID removal above.
			if (!aDO.idsGet().isEmpty())
			{
				PolicyRegistry.getInstance().removeIdReferences("BLOCK",aDO.idsGet());
				PolicyRegistry.getInstance().removeIdReferences("DISPLAY_CATEGORIES",aDO.idsGet());
				PolicyRegistry.getInstance().removeIdReferences("MAX_IDS",aDO.idsGet());
				PolicyRegistry.getInstance().removeIdReferences("THRESHOLD",aDO.idsGet());
				PolicyRegistry.getInstance().removeIdReferences("BLOCK_CONTENT",aDO.idsGet());
				PolicyRegistry.getInstance().removeIdReferences("BLOCK_PROTOCOL",aDO.idsGet());
			}

			//tell the policies they have changed and need to be saved!
			PolicyRegistry.getInstance().policiesChanged();
			// Also reached when both lists are null or everything was filtered out, in which case
			// an empty DeleteOperation is still queued.
			xRet=true;
		} catch (Throwable iErr) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR: Deleting gai. "+iErr);
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,CURRENT_METHOD,iErr);
		}

		return(xRet);
	}


	/**	Moves the groups and IDs to the new location.
	 *	@param sessId Session to be processed.
	 *	@param newUidList List containing a single UID String that all of the groups and IDs
	 *		are to be moved to.
	 *	@param groupMoveList List of all groups to be moved to the new location.
	 *	@param idMoveList List of all IDs to be moved to the new location.
	 */
	public final boolean move(final String sessId, final ArrayList<String> newUidList, final ArrayList<String> groupMoveList, final ArrayList<String> idMoveList)
	{
		final String CURRENT_METHOD="move";
		boolean xRet=false;

		try	{
			// The destination must be the first element of newUidList. An empty list stores error
			// code gai_010 on the session and returns false without queuing anything.
			if (newUidList.isEmpty())
			{
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR: No group selected to move to.");
				jalCommon.setErrorCode(sessId,"gai_010");
			}
			else
			{
				// A destination that does not parse becomes -1. That value is still used for the
				// move and for the checks below.
				final long destUid=DateFormatter2.parseLong(-1L,newUidList.get(0));
				final GaiMoveOperation aMO=new GaiMoveOperation(destUid);

				//add all the IDs to move to the dump object
				if (idMoveList!=null)
				{
					// ID names are added as given. Because of the check below, any IDs in the
					// request stop groups from being moved.
					final Iterator<String> iMOVLIST = idMoveList.iterator();
					while (iMOVLIST.hasNext())
					{
						final String bCur=iMOVLIST.next();
						aMO.addId(bCur);
					}
					if (logging.getInstance().pminReady())
						logging.getInstance().pmin(CURRENT_CLASS_NAME,CURRENT_METHOD,"IDs to be moved ("+aMO.idsGet().toString()+")");
				}

				//add all the groups to move to the dump object
				if ((aMO.idsGet().isEmpty()) && (groupMoveList!=null))
				{
					// Groups are only collected when no IDs were added. A request that selects
					// both IDs and groups therefore moves only the IDs.
					final Iterator<String> iMOVLIST = groupMoveList.iterator();
					while (iMOVLIST.hasNext())
					{
						final String bCur=iMOVLIST.next();

						final long iCur=DateFormatter2.parseLong(-1L,bCur);
						// The three permanent groups and the destination itself are skipped with a
						// warning. The rest of the list is still processed.
						if ((iCur!=ListMatcher.topNodeUid()) && (iCur!=ListMatcher.vipUid()) && (iCur!=ListMatcher.ungroupedIdsUid()) && (iCur!=destUid))
						{
							// As the warning text says, this rejects a destination that lies
							// inside the group being moved, since moving a group under its own
							// subtree would detach it from the tree.
							if (!ListMatcher.isSubgroup(iCur,destUid))
								aMO.addGroup(iCur);
							else if (logging.getInstance().perrReady())
								logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"WARNING: Invalid selection ("+destUid+") subgroup of ("+iCur+")");
						}
						else if (logging.getInstance().perrReady())
							logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"WARNING: Invalid selection ("+iCur+") either main group or destination group.");
					}
					if (logging.getInstance().pminReady())
						logging.getInstance().pmin(CURRENT_CLASS_NAME,CURRENT_METHOD,"Groups to be deleted ("+aMO.groupsGet().toString()+")");
				}

				//queue this bad boy up!
				final cfsCfgMaster bMaster=array.getInstance().cfgGet();
				// Queued with the same description, audit and license-option setup as delete.
				final GroupsReloadJob aJT=new GroupsReloadJob(aMO);
				aJT.descriptionSet("Moving Group(s) and/or ID(s)");
				if (bMaster.auditEnabled())
					aJT.auditHandlerSet(bMaster.auditHandler);
				if (cfsCfgMaster.licenseFeatures.jobOptionLicensed())
					aJT.jobOptionSet();
				jobQueue.getInstance().enqueue(aJT,true);
				if (logging.getInstance().pminReady())
					logging.getInstance().pmin(CURRENT_CLASS_NAME,CURRENT_METHOD,"OK: Submitted job to queue");
				// Set as soon as the job is queued. If the policy step below throws, the catch
				// leaves this true, so the method still reports success.
				xRet=true;

				//moved IDs take over the policies of the destination group
				if ((idMoveList!=null) && (!idMoveList.isEmpty()))
				{
					// When IDs were moved, the destination group's current policy UIDs are applied
					// again over that group and its subgroup UIDs, with an empty last argument. If
					// the destination is not in the tree, this step is skipped without logging.
					final PolicyKey pKey=StaticRegistry.getInstance().treeGet().groupGet(destUid);
					if (pKey!=null)
					{
						if (logging.getInstance().pdebugReady())
							logging.getInstance().pdebug(CURRENT_CLASS_NAME,CURRENT_METHOD,"Updating policy information for destination group ("+pKey.nameGet()+":"+pKey.uidGet()+")");

						// Protocol and the two filter categories are only written when licensed.
						// Display categories, threshold and maximum IDs are always written.
						if (cfsCfgMaster.licenseFeatures.protocolLicensed())
							PolicyRegistry.getInstance().assignGroupPolicy("BLOCK_PROTOCOL",pKey.protocolUidGet(),""+destUid,ListMatcher.subgroupUids(destUid),"");
						if (cfsCfgMaster.licenseFeatures.filterLicensed())
						{
							PolicyRegistry.getInstance().assignGroupPolicy("BLOCK_CONTENT",pKey.contentUidGet(),""+destUid,ListMatcher.subgroupUids(destUid),"");
							PolicyRegistry.getInstance().assignGroupPolicy("BLOCK",pKey.filterUidGet(),""+destUid,ListMatcher.subgroupUids(destUid),"");
						}
						PolicyRegistry.getInstance().assignGroupPolicy("DISPLAY_CATEGORIES",pKey.displayCategoriesUidGet(),""+destUid,ListMatcher.subgroupUids(destUid),"");
						PolicyRegistry.getInstance().assignGroupPolicy("THRESHOLD",pKey.thresholdUidGet(),""+destUid,ListMatcher.subgroupUids(destUid),"");
						PolicyRegistry.getInstance().assignGroupPolicy("MAX_IDS",pKey.maxIdsUidGet(),""+destUid,ListMatcher.subgroupUids(destUid),"");
						PolicyRegistry.getInstance().policiesChanged();

						xRet=true;
					}
				}
			}
		} catch (Throwable iErr) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR: Deleting gai. "+iErr);
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,CURRENT_METHOD,iErr);
		}

		return(xRet);
	}


	/**	Adds the entered user to the group.
	 *	@param formData Contains the posted form data for the new group or ID.
	 *	@param groupParentList List containing a single UID String that this new group or ID
	 *		is to be added under.
	 */
	public final boolean add(final HashMap<String,String> formData, final ArrayList<String> groupParentList)
	{
		final String CURRENT_METHOD="add";
		boolean xRet=false;

		try	{
			final cfsCfgMaster bMaster=array.getInstance().cfgGet();

			//gather all the vars
			String newId=formData.get("idname").trim();
			// Only the first element names the parent. An empty list leaves it null, which leads
			// to error gai_002.
			String parentUid=(!groupParentList.isEmpty()) ? groupParentList.get(0) : null;
			String newFullName=formData.get("fullname");
			String newEmail=formData.get("emailAddress");
			String newSD=formData.get("saveDirectory");
			boolean alreadyExists=false;

			// An empty full name becomes "-", the placeholder this class uses for "no full name".
			if ((newFullName!=null) && (newFullName.equals("")))
				newFullName="-";

			final gaiFieldData gfd=GaiFields.getInstance().fieldGet("emailAddress");
			String defaultEmail="-";
			if (gfd!=null)
				defaultEmail=gfd.fieldDefaultGet();

			final gaiFieldData gfd1=GaiFields.getInstance().fieldGet("saveDirectory");
			String defaultSD="-";
			if (gfd1!=null)
				defaultSD=gfd1.fieldDefaultGet();

			// The form's "Type" is compared case-insensitively with "Group". Any other value is
			// treated as adding an ID.
			boolean isGroup=formData.get("Type").equalsIgnoreCase("Group");

			//make sure we have an ID name well defined
			if ((newId!=null) && (!newId.trim().equals("")))
			{
				// These checks run in order, and only the first failing one reports. It logs and
				// stores a gai_ error code on the session through jalCommon.setErrorCode, and the
				// method then returns false.
				if (parentUid==null)
				{
					if (logging.getInstance().perrReady())
						logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR:No parent select to add.");
					jalCommon.setErrorCode(formData.get("session"),"gai_002");
				}
				else if ((isGroup) && (parentUid.equals(ListMatcher.vipUidString())))
				{
					if (logging.getInstance().perrReady())
						logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR:Only IDs can be added to the VIP group.");
					jalCommon.setErrorCode(formData.get("session"),"gai_003");
				}
				else if ((isGroup) && (parentUid.equals(ListMatcher.ungroupedIdsUidString())))
				{
					if (logging.getInstance().perrReady())
						logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR: Only IDs can be added to Ungrouped IDs.");
					jalCommon.setErrorCode(formData.get("session"),"gai_007");
				}
				else if ((isGroup) && (ListMatcher.isWildcard(newId)))
				{
					if (logging.getInstance().perrReady())
						logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR:Only IDs can be wildcarded.");
					jalCommon.setErrorCode(formData.get("session"),"gai_004");
				}
				else if ((newId.equalsIgnoreCase(ListMatcher.topNodeName())) || (newId.equalsIgnoreCase(ListMatcher.vipName())) || (newId.equalsIgnoreCase(ListMatcher.ungroupedIdsName())))
				{
					if (logging.getInstance().perrReady())
						logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"WARNING:unable to add("+newId+"). Cannot be "+"\""+ListMatcher.topNodeName()+"\", "+"\""+ListMatcher.vipName()+"\" or "+"\""+ListMatcher.ungroupedIdsName()+"\"."+"");
					jalCommon.setErrorCode(formData.get("session"),"gai_005");
				}
				else if ((isGroup) && (ListMatcher.groupExists(newId,parentUid)))
				{
					alreadyExists=true;
					if (logging.getInstance().perrReady())
						logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"DUPLICATE: Group ("+newId+") already exists under ("+parentUid+")");
					jalCommon.setErrorCode(formData.get("session"),"gai_006");
				}
				else
				{
					if (newEmail==null)
						newEmail=defaultEmail;

					//where to save the file in
					if (isGroup)
					{
						newFullName="-";
						// A relative save directory is made absolute, then one trailing separator
						// character is removed. A directory that was not posted takes the
						// configured default, which is "-" when no such field is defined.
						if (newSD!=null)
						{
							if (!cfsCfgMaster.configFileEditor.isFullPath(newSD))
								newSD=FileUtils.toFullPath(newSD);
							if ((newSD!=null) && (newSD.endsWith(utilProductPaths.getFileSeparator())))
								newSD=newSD.substring(0,newSD.length()-1);
						}
						else
							newSD=defaultSD;

						if (logging.getInstance().pminReady())
							logging.getInstance().pmin(CURRENT_CLASS_NAME,CURRENT_METHOD,"Add Group("+newId+") to("+parentUid+")");
					}
					else
					{
						if (logging.getInstance().pminReady())
							logging.getInstance().pmin(CURRENT_CLASS_NAME,CURRENT_METHOD,"Raw ID(" + newId + ")");
						// IDs go through resolvePath before the duplicate lookup and before they
						// are stored. The permanent-name and wildcard checks above ran on the raw
						// text.
						newId=cfsCfgMaster.resolvePath(newId);
						if (logging.getInstance().pminReady())
							logging.getInstance().pmin(CURRENT_CLASS_NAME,CURRENT_METHOD,"Add ID(" + newId + ")" + " to(" + parentUid + ")");

						// A full name that is missing or equal to the resolved ID is stored as the
						// "-" placeholder.
						if ((newFullName==null) || (newFullName.equals(newId)))
							newFullName="-";
					}

					//if we are here, then we have an APPROVED test for adding a new user.

					if (!alreadyExists)
					{
						//now gather the policy info. may be null, but that is ok
						String bpp=formData.get("policyBlockProtocol");
						String bcc=formData.get("policyBlockCategories");
						String bcb=formData.get("policyBlockContent");
						String ttl=formData.get("policyAbuseThreshold");
						String disc=formData.get("policyDisplayCategories");
						String mxi=formData.get("policyMaximumIds");

						// The parent UID is parsed only to look up the parent's name for the
						// record. A value that does not parse gives -1.
						final long tUid=DateFormatter2.parseLong(-1L,parentUid);
						if (!isGroup)
						{
							// findId can return a key whose name differs from newId. Only an exact
							// name match turns this add into an update; any other result leaves it
							// an add.
							PolicyKey aPK=ListMatcher.findId(newId);
							if (aPK!=null)
							{
								if (logging.getInstance().pdebugReady())
									logging.getInstance().pdebug(CURRENT_CLASS_NAME,CURRENT_METHOD,"Found (" + aPK.nameGet() + ") for (" + newId + ")");
								if (aPK.nameGet().equals(newId))
									alreadyExists=true;
							}
						}

						//options needed for either action
						final GaiRecord rowItem=new GaiRecord();
						// Fields shared by groups and IDs. Policy values may be null when the form
						// did not post them.
						rowItem.put("name",newId);
						rowItem.put("parentName",ListMatcher.groupName(tUid));
						rowItem.put("parentUid",parentUid);

						// Unlicensed categories are stored as "-" whatever the form sent. The
						// policy assignment below skips the same categories.
						if (cfsCfgMaster.licenseFeatures.protocolLicensed())
							rowItem.put("protocolUid",bpp);
						else
							rowItem.put("protocolUid","-");
						if (cfsCfgMaster.licenseFeatures.filterLicensed())
						{
							rowItem.put("filterUid",bcc);
							rowItem.put("contentUid",bcb);
						}
						else
						{
							rowItem.put("filterUid","-");
							rowItem.put("contentUid","-");
						}
						rowItem.put("thresholdUid",ttl);
						rowItem.put("displayCategoriesUid",disc);

						rowItem.put("emailAddress",newEmail);

						if (isGroup)
						{
							// A new group gets a fresh UID from nextUid, and an ID gets "0". Only
							// groups store a save directory and a maximum-IDs policy.
							rowItem.put("uid",""+ListMatcher.nextUid());
							rowItem.put("saveDirectory",newSD);
							rowItem.put("maxIdsUid",mxi);
						}
						else
						{
							rowItem.put("emailAddress",newEmail);
							rowItem.put("fullname",newFullName);
							rowItem.put("uid","0");
						}

						//an existing ID is updated, anything else is added
						final GroupsReloadJob aJT;
						if (alreadyExists)
						{
							// For an existing ID, every record field, including parentUid and the
							// "0" uid, is copied into the update. The ID therefore ends up with
							// the submitted parent and policies.
							final GroupUpdateOperation aPO=new GroupUpdateOperation();
							aPO.idSet(newId);

							final Map<String,String> materialMap=rowItem.asMap();
							for (final Map.Entry<String,String> iCur : materialMap.entrySet())
								aPO.fieldSet(iCur.getKey(),iCur.getValue());
							aJT=new GroupsReloadJob(aPO);
						}
						else
							aJT=new GroupsReloadJob(new AddGroupOperation(rowItem));

						//queue this up!
						if ((isGroup) && (!alreadyExists))
							aJT.descriptionSet("Adding new Group"+newId+")");
						else
							aJT.descriptionSet("Adding new ID ("+newId+")");

						if (bMaster.auditEnabled())
							aJT.auditHandlerSet(bMaster.auditHandler);
						if (cfsCfgMaster.licenseFeatures.jobOptionLicensed())
							aJT.jobOptionSet();

						jobQueue.getInstance().enqueue(aJT,true);

						// The UID is read back from the record. For a group this is the value
						// nextUid produced above, and it keys the group's policy assignments.
						final String uidStr=rowItem.get("uid");
						final String nameStr=rowItem.get("name");

						//update policies with the new uid (this really only relates to groups)
						if (isGroup)
						{
							if (logging.getInstance().pdebugReady())
								logging.getInstance().pdebug(CURRENT_CLASS_NAME,CURRENT_METHOD,"UID(" + uidStr + ")");

							// The new group's UID is parsed back to long to get its subgroup UIDs,
							// once per category. The last argument is passed empty, as in move.
							if (cfsCfgMaster.licenseFeatures.protocolLicensed())
								PolicyRegistry.getInstance().assignGroupPolicy("BLOCK_PROTOCOL",bpp,uidStr,ListMatcher.subgroupUids(DateFormatter2.parseLong(-1L,uidStr)),"");
							if (cfsCfgMaster.licenseFeatures.filterLicensed())
							{
								PolicyRegistry.getInstance().assignGroupPolicy("BLOCK_CONTENT",bcb,uidStr,ListMatcher.subgroupUids(DateFormatter2.parseLong(-1L,uidStr)),"");
								PolicyRegistry.getInstance().assignGroupPolicy("BLOCK",bcc,uidStr,ListMatcher.subgroupUids(DateFormatter2.parseLong(-1L,uidStr)),"");
							}
							PolicyRegistry.getInstance().assignGroupPolicy("DISPLAY_CATEGORIES",disc,uidStr,ListMatcher.subgroupUids(DateFormatter2.parseLong(-1L,uidStr)),"");
							PolicyRegistry.getInstance().assignGroupPolicy("THRESHOLD",ttl,uidStr,ListMatcher.subgroupUids(DateFormatter2.parseLong(-1L,uidStr)),"");
							PolicyRegistry.getInstance().assignGroupPolicy("MAX_IDS",mxi,uidStr,ListMatcher.subgroupUids(DateFormatter2.parseLong(-1L,uidStr)),"");
						}
						//or update the policy for the new ID
						else
						{
							// IDs are assigned under their resolved name and the raw parent UID
							// string. MAX_IDS is never assigned to an ID, matching the record,
							// which only gives groups a maxIdsUid.
							if (cfsCfgMaster.licenseFeatures.protocolLicensed())
								PolicyRegistry.getInstance().assignIdPolicy("BLOCK_PROTOCOL",bpp,nameStr,parentUid);
							if (cfsCfgMaster.licenseFeatures.filterLicensed())
							{
								PolicyRegistry.getInstance().assignIdPolicy("BLOCK_CONTENT",bcb,nameStr,parentUid);
								PolicyRegistry.getInstance().assignIdPolicy("BLOCK",bcc,nameStr,parentUid);
							}
							PolicyRegistry.getInstance().assignIdPolicy("DISPLAY_CATEGORIES",disc,nameStr,parentUid);
							PolicyRegistry.getInstance().assignIdPolicy("THRESHOLD",ttl,nameStr,parentUid);
						}

						//tell the policies they have changed
						PolicyRegistry.getInstance().policiesChanged();
						if (logging.getInstance().pminReady())
							logging.getInstance().pmin(CURRENT_CLASS_NAME,CURRENT_METHOD,"OK: Successfully added group or id");

						if (logging.getInstance().pminReady())
							logging.getInstance().pmin(CURRENT_CLASS_NAME,CURRENT_METHOD,"OK:Applied changes to Groups and IDs");
						// Reached only after the job has been queued and the policies have been
						// marked changed.
						xRet=true;
					}
				}
			}
			else
			{
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR:No new name given to add.");
				// Also reached when the name was only spaces, because it was trimmed above.
				jalCommon.setErrorCode(formData.get("session"),"gai_001");
			}
		} catch (Throwable iErr) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR: Adding gai. "+iErr);
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,CURRENT_METHOD,iErr);
		}

		return(xRet);
	}


	/**	Modifies the given group and/or ID.
	 *	@param formData Contains the posted form data for the group or ID.
	 *	@param groupModifyList List containing a single UID String that this new group or ID
	 *		is to be modified.
	 */
	public final boolean modify(final HashMap<String,String> formData, final ArrayList<String> groupModifyList, final ArrayList<String> idModifyList)
	{
		final String CURRENT_METHOD="modify";
		boolean xRet=false;

		try	{
			final cfsCfgMaster bMaster=array.getInstance().cfgGet();

			PolicyKey oldPK=null;

			String idsStr=null;
			long uidCur=-1;
			boolean isGroup=false;
			// A selected group takes priority over a selected ID. The group's current name is
			// looked up from its UID, while an ID's current name is the posted string itself.
			if (!groupModifyList.isEmpty())
			{
				isGroup=true;
				uidCur=DateFormatter2.parseLong(-1L,groupModifyList.get(0));
				idsStr=ListMatcher.groupName(uidCur);
				oldPK=ListMatcher.findGroup(uidCur);
			}
			else if (!idModifyList.isEmpty())
			{
				// With neither list holding an entry, idsStr stays null and the first check below
				// reports gai_006.
				idsStr=idModifyList.get(0);
				oldPK=ListMatcher.findId(idsStr);
			}

			// Only ID names go through resolvePath, so a group rename keeps exactly the text that
			// was posted.
			String newId=formData.get("idname");
			if ((newId!=null) && (!isGroup))
				newId=cfsCfgMaster.resolvePath(newId);

			String newFullName=formData.get("fullname");
			if ((newFullName!=null) && (newFullName.equals("")))
				newFullName="-";

			String newEmail=formData.get("emailAddress");
			String newSD=formData.get("saveDirectory");

			final gaiFieldData gfd=GaiFields.getInstance().fieldGet("emailAddress");
			String defaultEmail="-";
			if (gfd!=null)
				defaultEmail=gfd.fieldDefaultGet();

			final gaiFieldData gfd1=GaiFields.getInstance().fieldGet("saveDirectory");
			String defaultSD="-";
			if (gfd1!=null)
				defaultSD=gfd1.fieldDefaultGet();

			// This flag controls two things: a missing idname is an error only when it is true,
			// and a changed name is written into the update only when it is true.
			boolean isV1=adManager.getInstance().onlyAddNewGet();
			// For example, with current ID "jsmith", a posted idname "jsmith" gives false and
			// "jdoe" gives true. A missing idname always gives false.
			boolean isRename=((newId!=null) && (!newId.equals(idsStr)));

			if (idsStr==null)
			{
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR:No entry selected to modify.");
				jalCommon.setErrorCode(formData.get("session"),"gai_006");
			}
			else if ((isV1) && (newId==null))
			{
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR:No new name given to modify to.");
				jalCommon.setErrorCode(formData.get("session"),"gai_001");
			}
			else if ((isGroup) && (isRename) && ((newId.endsWith(ListMatcher.topNodeName())) || (newId.endsWith(ListMatcher.vipName())) || (newId.endsWith(ListMatcher.ungroupedIdsName()))))
			{
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"WARNING: Unable to rename(" + newId + "). Cannot be " + "\"" + ListMatcher.topNodeName() + "\", " + "\"" + ListMatcher.vipName() + "\" or " + "\"" + ListMatcher.ungroupedIdsName() + "\"." + "");
				jalCommon.setErrorCode(formData.get("session"),"gai_008");
			}
			else if ((isGroup) && (isRename) && ((uidCur==ListMatcher.topNodeUid()) || (uidCur==ListMatcher.vipUid()) || (uidCur==ListMatcher.ungroupedIdsUid())))
			{
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"WARNING: Unable to rename permanent group .("+idsStr+").");
				jalCommon.setErrorCode(formData.get("session"),"gai_009");
			}
			//renaming onto an existing ID is only allowed for a wildcard that matches the new name
			else if ((!isGroup) && (isRename) && (ListMatcher.idExists( newId)) && ((!ListMatcher.isWildcard(idsStr)) || (!ListMatcher.wildcardMatches( idsStr, newId))))
			{
				// A plain ID, with no wildcard, can never be renamed onto a name that already
				// exists.
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"WARNING: Unable to rename to ("+newId+"). It already exists!");
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"WARNING: ids=(" + idsStr+").");
				jalCommon.setErrorCode( formData.get( "session" ), "gai_007" );
			}
			else if ((isGroup) && (newId!=null) && (ListMatcher.isWildcard(newId)))
			{
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR:Only IDs can be wildcarded.");
				jalCommon.setErrorCode(formData.get("session"),"gai_004");
			}
			else
			{
				//gather all the PK info so we can determine if we should include different policies or not later
				final String pk_block_protocol=oldPK.protocolUidGet();
				// The old policy UIDs are captured so that only changed categories are written.
				// The old value is also passed to assignGroupPolicy so the previous assignment can
				// be replaced.
				final String pk_block=oldPK.filterUidGet();
				final String pk_content=oldPK.contentUidGet();
				final String pk_threshold=oldPK.thresholdUidGet();
				final String pk_display=oldPK.displayCategoriesUidGet();
				final String pk_max_ids=oldPK.maxIdsUidGet();

				//now gather the policy info. may be null, but that is ok
				String bpp=formData.get("policyBlockProtocol");
				String bcc=formData.get("policyBlockCategories");
				String bcb=formData.get("policyBlockContent");
				String ttl=formData.get("policyAbuseThreshold");
				String disc=formData.get("policyDisplayCategories");
				String mxi=formData.get("policyMaximumIds");

				// A missing email takes the configured default, or "-" when no such field is
				// defined. The value is compared with the stored one below.
				if (newEmail==null)
					newEmail=defaultEmail;

				if (isGroup)
				{
					newFullName="-";

					// Either the literal "Default" or no posted value resets the save directory to
					// the configured default. Any other value is made absolute and loses one
					// trailing separator, as in add.
					if ((newSD!=null) && (!newSD.equals("Default")))
					{
						if (!cfsCfgMaster.configFileEditor.isFullPath(newSD))
							newSD=FileUtils.toFullPath(newSD);
						if ((newSD!=null) && (newSD.endsWith(utilProductPaths.getFileSeparator())))
							newSD=newSD.substring(0,newSD.length()-1);
					}
					else
						newSD=defaultSD;

					if (logging.getInstance().pminReady())
						logging.getInstance().pmin(CURRENT_CLASS_NAME,CURRENT_METHOD,"Modifying Group("+idsStr+") to (" + newId + ")");
				}
				else
				{
					if (logging.getInstance().pminReady())
						logging.getInstance().pmin(CURRENT_CLASS_NAME,CURRENT_METHOD,"Modifying ID("+idsStr+") to (" + newId + ")");

					// For IDs, a full name that is missing, empty or equal to the new name is
					// stored as "-".
					if (newFullName==null)
						newFullName="";
					if ((newFullName.equals("")) || (newFullName.equals(newId)))
						newFullName="-";
				}

				boolean protocolChanged=false;
				boolean urlChanged=false;
				boolean catChanged=false;
				boolean threshChanged=false;
				boolean discoveryChanged=false;
				boolean maxIdChanged=false;

				//we at a minimum set some info that modified, whether it is new or not
				final GroupUpdateOperation aUpdateGOP=new GroupUpdateOperation();
				// The update carries only fields that differ from the stored key, so a form posted
				// without changes queues a job with no field changes.
				if (!newEmail.equals(oldPK.emailAddressGet()))
					aUpdateGOP.fieldSet("emailAddress",newEmail);
				if (isGroup)
				{
					// Groups are targeted by UID and IDs by their current name, so a rename does
					// not change which entry the update applies to.
					aUpdateGOP.groupSet(uidCur);
					if ((isV1) && (isRename))
						aUpdateGOP.fieldSet("name",newId);
					if (!newSD.equals(oldPK.saveDirectoryGet()))
						aUpdateGOP.fieldSet("saveDirectory",newSD);

					//some groups don't have maximum IDs set
					if (mxi!=null)
					{
						// A missing maximum-IDs value means the field was not on the form, and the
						// stored value is left as it is.
						if (!mxi.equals(pk_max_ids))
						{
							aUpdateGOP.fieldSet("maxIdsUid",mxi);
							maxIdChanged=true;
						}
					}
				}
				else
				{
					aUpdateGOP.idSet(idsStr);
					if ((isV1) && (isRename))
						aUpdateGOP.fieldSet("name",newId);
					if (!newFullName.equals(oldPK.fullnameGet()))
						aUpdateGOP.fieldSet("fullname",newFullName);
				}

				//only set the licensed policies that are different
				if (cfsCfgMaster.licenseFeatures.filterLicensed())
				{
					// When filtering is licensed, bcc and bcb are dereferenced, so the form must
					// post both policy fields. The changed flags drive the policy step that
					// follows the enqueue.
					if (!bcc.equals(pk_block))
					{
						aUpdateGOP.fieldSet("filterUid",bcc);
						catChanged=true;
					}
					if (!bcb.equals(pk_content))
					{
						aUpdateGOP.fieldSet("contentUid",bcb);
						urlChanged=true;
					}
				}
				if (cfsCfgMaster.licenseFeatures.protocolLicensed())
				{
					// Likewise, when protocols are licensed the form must post
					// policyBlockProtocol.
					if (!bpp.equals(pk_block_protocol))
					{
						aUpdateGOP.fieldSet("protocolUid",bpp);
						protocolChanged=true;
					}
				}

				//some groups don't have discovery settings
				if (disc!=null)
				{
					// Display categories and threshold are optional on the form. A null value
					// means unchanged.
					if (!disc.equals(pk_display))
					{
						aUpdateGOP.fieldSet("displayCategoriesUid",disc);
						discoveryChanged=true;
					}
				}

				//some groups don't have Threshold settings
				if (ttl!=null)
				{
					if (!ttl.equals(pk_threshold))
					{
						aUpdateGOP.fieldSet("thresholdUid",ttl);
						threshChanged=true;
					}
				}

				//queue this up
				final GroupsReloadJob aJT=new GroupsReloadJob(aUpdateGOP);
				if (isGroup)
					aJT.descriptionSet("Modifying properties of Group ("+idsStr+")");
				else
					aJT.descriptionSet("Modifying properties of ID ("+idsStr+")");
				if (bMaster.auditEnabled())
					aJT.auditHandlerSet(bMaster.auditHandler);
				if (cfsCfgMaster.licenseFeatures.jobOptionLicensed())
					aJT.jobOptionSet();

				// The update is queued before any policy references are changed, as in the other
				// write methods.
				jobQueue.getInstance().enqueue(aJT,true);
				if (logging.getInstance().pminReady())
					logging.getInstance().pmin(CURRENT_CLASS_NAME,CURRENT_METHOD,"OK: Added rename group or id operation to Queue");

				final PolicyRegistry pReg=PolicyRegistry.getInstance();

				if (isGroup)
				{
					// Subgroup UIDs are computed once and shared by every changed category. For
					// example, a filter change from "3" to "5" calls
					// assignGroupPolicy("BLOCK","5",uid,subs,"3").
					final ArrayList<Long> groupUids=ListMatcher.subgroupUids(uidCur);
					if ((cfsCfgMaster.licenseFeatures.filterLicensed()) && (catChanged))
						pReg.assignGroupPolicy("BLOCK",bcc,""+uidCur,groupUids,pk_block);
					if ((cfsCfgMaster.licenseFeatures.filterLicensed()) && (urlChanged))
						pReg.assignGroupPolicy("BLOCK_CONTENT",bcb,""+uidCur,groupUids,pk_content);
					if ((cfsCfgMaster.licenseFeatures.protocolLicensed()) && (protocolChanged))
						pReg.assignGroupPolicy("BLOCK_PROTOCOL",bpp,""+uidCur,groupUids,pk_block_protocol);
					if (discoveryChanged)
						pReg.assignGroupPolicy("DISPLAY_CATEGORIES",disc,""+uidCur,groupUids,pk_display);
					if (threshChanged)
						pReg.assignGroupPolicy("THRESHOLD",ttl,""+uidCur,groupUids,pk_threshold);
					if (maxIdChanged)
						pReg.assignGroupPolicy("MAX_IDS",mxi,""+uidCur,groupUids,pk_max_ids);
				}
				else
				{
					//only update individual Ids if a rename operation has occurred because we will need to delete the
					//originating reference, and then add a new reference to it
					if (isRename)
					{
						// On an ID rename, each category first drops the old name. Categories that
						// did not change are then assigned again under the new name with their old
						// UID, and changed ones are assigned just below, so every category ends
						// with exactly one assignment under the new name.
						final HashSet<String> tempSet=new HashSet<String>(1);
						tempSet.add(idsStr);
						if ((cfsCfgMaster.licenseFeatures.filterLicensed()) )
						{
							pReg.removeReferences("BLOCK",tempSet);
							if (!catChanged)
								pReg.assignIdPolicy("BLOCK",pk_block,newId,""+oldPK.parentUidGet());
							pReg.removeReferences("BLOCK_CONTENT",tempSet);
							if (!urlChanged)
								pReg.assignIdPolicy("BLOCK_CONTENT",pk_content,newId,""+oldPK.parentUidGet());
						}
						if (cfsCfgMaster.licenseFeatures.protocolLicensed())
						{
							pReg.removeReferences("BLOCK_PROTOCOL",tempSet);
							if (!protocolChanged)
								pReg.assignIdPolicy("BLOCK_PROTOCOL",pk_block_protocol,newId,""+oldPK.parentUidGet());
						}
						pReg.removeReferences("DISPLAY_CATEGORIES",tempSet);
						if (!discoveryChanged)
							pReg.assignIdPolicy("DISPLAY_CATEGORIES",pk_display,newId,""+oldPK.parentUidGet());
						pReg.removeReferences("THRESHOLD",tempSet);
						if (!threshChanged)
							pReg.assignIdPolicy("THRESHOLD",pk_threshold,newId,""+oldPK.parentUidGet());
					}

					// Changed categories are assigned under newId with the ID's stored parent UID.
					// This runs whether or not the ID was renamed.
					if ((cfsCfgMaster.licenseFeatures.filterLicensed()) && (catChanged))
						pReg.assignIdPolicy("BLOCK",bcc,newId,""+oldPK.parentUidGet());
					if ((cfsCfgMaster.licenseFeatures.filterLicensed()) && (urlChanged))
						pReg.assignIdPolicy("BLOCK_CONTENT",bcb,newId,""+oldPK.parentUidGet());
					if ((cfsCfgMaster.licenseFeatures.protocolLicensed()) && (protocolChanged))
						pReg.assignIdPolicy("BLOCK_PROTOCOL",bpp,newId,""+oldPK.parentUidGet());
					if (discoveryChanged)
						pReg.assignIdPolicy("DISPLAY_CATEGORIES",disc,newId,""+oldPK.parentUidGet());
					if (threshChanged)
						pReg.assignIdPolicy("THRESHOLD",ttl,newId,""+oldPK.parentUidGet());
				}

				//tell the policies they have changed
				pReg.policiesChanged();

				// When this array has secondaries, the whole policy configuration is sent to them.
				// Of the write methods here, only modify does this.
				if (array.getInstance().hasSecondaries())
				{
					(new PolicyConfiguration()).transferPoliciesTo(array.getInstance().arraysCommGet());
				}
				// Success means the update was queued and the policies were updated and, where
				// needed, sent to the secondaries.
				xRet=true;
			}
		} catch (Throwable iErr) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(CURRENT_CLASS_NAME,CURRENT_METHOD,"ERROR: Adding gai. "+iErr);
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME,CURRENT_METHOD,iErr);
		}

		return(xRet);
	}


	/**	Takes in a Text box listing of group names and a listing of posted UIDs and returns the true
	 *	listing of uids that are present.
	 *	@param idTextBox Text area listing of group names.
	 *	@param uidPosted listing of UIDs posted by the user on the web page.
	 */
	public final static Set<String> getGroupUids(final String idTextBox, final String uidPosted)
	{
		// Collects group UID strings, one for each non-blank line of the text box that resolves to
		// a group.
		final HashSet<String> xRet=new HashSet<String>();
		// Maps each posted UID string to its group's current name. Iterating a TreeMap in string
		// order decides which UID is picked when two posted UIDs share a name.
		final TreeMap<String,String> uidPostedMap=new TreeMap<String,String>();

		if ((uidPosted!=null) && (!uidPosted.equals("")))
		{
			final String[] uidTextArea=uidPosted.split(",");

			for (final String cur : uidTextArea)
			{
				// Posted UIDs that do not parse, or that equal -1, are dropped before any
				// matching.
				final long uid=DateFormatter2.parseLong(-1L,cur);
				if (uid!=-1)
					uidPostedMap.put(cur,ListMatcher.groupName(uid));
			}
		}

		if ((idTextBox!=null) && (!idTextBox.equals("")))
		{
			// Splits on Windows or Unix line endings, so a text box posted from either kind of
			// client is handled. Each line is trimmed, and blank lines are skipped.
			final String[] tArray=idTextBox.split("\r\n|\n");

			//locate all names listed from the text box
			for (String idCur : tArray)
			{
				idCur=idCur.trim();

				if (!idCur.equals(""))
				{
					// A name first takes the earliest posted UID whose group name equals it
					// exactly. That UID is then removed, so two lines naming "Sales" with posted
					// UIDs 12 and 15 both named Sales give "12" and then "15".
					String tUid="-1";
					//locate the name and trim the key out if it exists
					for (final Map.Entry<String,String> uidCur : uidPostedMap.entrySet())
					{
						if (uidCur.getValue().equals(idCur))
						{
							tUid=uidCur.getKey();
							break;
						}
					}

					// With no posted match, the name is looked up directly with groupUid. If that
					// also fails, the "-1" result is dropped.
					if (!tUid.equals("-1"))
						uidPostedMap.remove(tUid);
					else
						tUid=""+ListMatcher.groupUid(idCur);

					if (!tUid.equals("-1"))
						xRet.add(tUid);
				}
			}
		}

		// Posted UIDs whose names do not appear in the text box are left out. The HashSet gives no
		// particular order and removes duplicate UIDs.
		return(xRet);
	}

}
