package wc.jetty.jal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ProxyServer;
import unnamed.FilterCommMaster;
import unnamed.ProxyCoach;
import unnamed.PolicyConfiguration;
import unnamed.ListMatcher;
import unnamed.GroupUpdateOperation;
import unnamed.GroupsReloadJob;
import unnamed.Category;
import unnamed.BlockSearchTermsManager;
import unnamed.PolicyRegistry;
import unnamed.FileUtils;
import unnamed.DateFormatter2;
import unnamed.StringUtil;

import wc.cf.server.cfsCfgMaster;
import wc.jetty.jettySessionData;
import wc.jetty.jettySessionManager;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.policy.policyData;
import wc.utils.policy.policyDataBlock;
import wc.utils.policy.policyDataBlockContent;
import wc.utils.utilBlockedContentGroupInfo;
import wc.utils.utilProductPaths;

public class jalFilter
{
	private static final String CURRENT_CLASS_NAME = "jalFilter";
    private jettySessionData sessionData = null;
	private static cfsCfgMaster cfg = null;
	private static ProxyServer data = null;
	
	private static String
		BLOCK = "block",
		ALLOW = "allow";
	
	private static final int maxCommEvents=100;
	
	public jalFilter()
	{
	    // cfg and data are static but reassigned on every construction, so all instances and the
	    // static methods share whatever the last construction fetched. Static methods that read
	    // cfg throw NullPointerException until one instance has been created.
	    cfg = array.getInstance().cfgGet();
		data = array.getInstance().dataGet();
	}
	
	public jalFilter(String sessionId)
	{
	    sessionData = jettySessionManager.getInstance().getSession(sessionId);
	    if (sessionData == null) {
	        sessionData = new jettySessionData(sessionId);
	    }
		cfg = array.getInstance().cfgGet();
		data = array.getInstance().dataGet();
	}
	
	public static Object cfgGet(String value)
	{
		// Unrecognised keys return null, so callers must not unbox the result without checking the
		// key.
		Object object = null;
		
		// Process objects
		if (value.equals("isCoachable"))
		{
			// Is there a valid coach?
			String coach = ProxyServer.config.coachUrlGet().toString();
			object = (!coach.startsWith("http://") && (coach.contains("{6}") || StringUtil.count("%s", coach) == 6));
		}
		else if(value.equals("isCoachConfigured"))
		{
			boolean flag = false;
			
			Iterator iterator = PolicyRegistry.getInstance().getPolicies("BLOCK");
					
			// Stops at the first block policy with a coached category; only that one is logged.
			while (!flag && iterator.hasNext())
			{
				policyDataBlock policy = (policyDataBlock)iterator.next();
				if (policy.hasCoachedCategories())
				{
					if (logging.getInstance().pmedReady())
					{
						logging.getInstance().pmed(CURRENT_CLASS_NAME, "cfgGet", "Policy (" + policy.uidGet() + ") has a coached category!");
					}
					flag = true;
				}
			}
			object = flag;
		}
		else if (value.equals("isBlockSearchTermsEnabled"))
		{
			object = BlockSearchTermsManager.getInstance().isEnabled();
		}
		// Return object
		return object;
	}
	
	// **************************************** BLOCKING CATEGORIES *********************************
	
	/**
	 * Convert the block categories to return as json string.
	 * 
	 * @param groupName - name of the desired filter policy. 
	 * @return String - JSON string of block categories select for that filter policy.
	 */
	public final String /* JSONArray */ getBlockCategories(String groupName)
	{
		JSONArray elements = new JSONArray();
		
		// Replace "Create new" with "Default"
		if (groupName.contains("Create new")) {groupName="Default";}
		
		// Get the block categories.
		policyDataBlock policyBlock = (policyDataBlock)PolicyRegistry.getInstance().getPolicy("BLOCK", groupName);
		
		// Using a sorted set to display list
		Set <Category> sortedSet = new TreeSet<Category>();
		sortedSet.addAll(listhackInterface.getInstance().getCategorySet());
		
	    int id;
	    Integer timeframeFilterUid;
		for (Category uid : sortedSet) 
		{
			id = listhackInterface.getInstance().getIndex(uid);
			
			if (uid.isAuditable2())
			{
				timeframeFilterUid = policyBlock.getCategoryBlockedInfo(id);
				
				if (timeframeFilterUid != null)
				{
					try
					{
						JSONObject object = new JSONObject();
						object.put("c_uid",id);
						object.put("f_uid",timeframeFilterUid);
						object.put("blocked",policyBlock.getFilterOption(id).ordinal());						
						elements.put(object);
					}
					catch(JSONException e)
					{
						if(logging.getInstance().perrReady())
						{
							logging.getInstance().perr(CURRENT_CLASS_NAME, "getBlockCategories", "ERROR: Unable to add info for cat (" + uid.getName() + "), index(" + id + "), timeframeFilterUid(" + timeframeFilterUid + ")." + e);
						}
					}
				}
			}
		}
				
		return elements.toString();
	}
		
 	// **************************************** BLOCKED CONTENT *********************************
	
	/**
	 * Web Content Blocking page
	 * 
	 * @param groupName - name of the desired filter policy.
	 * @return String - JSON string of block content for that filter policy.
	 */
	public final String /* JSONArray */ getBlockedContentData(String groupName)
	{
		JSONObject elements = new JSONObject();
		
		cfg.listHolder.load();
		// Replace "Create new" with "Default"
		if (groupName.contains("Create new")) {groupName="Default";}
		policyDataBlockContent policyBlockContent = (policyDataBlockContent)PolicyRegistry.getInstance().getPolicy("BLOCK_CONTENT", groupName);
		HashSet<String> blockedfields = null;
			
		try
		{
			if (policyBlockContent != null)
			{
				blockedfields = new HashSet<String> (policyBlockContent.fieldsGet().keySet());
				// Check if content is selected, consider categories for tags
				Iterator iterator = cfg.listHolder.groupIterator();
				while (iterator.hasNext()) {
					utilBlockedContentGroupInfo item = (utilBlockedContentGroupInfo)iterator.next();
					String tag = item.getContentListForCheckbox();
					if ( cfg.listHolder.removeMatchingContent(blockedfields, item) )
						elements.put(item.nameGet() + "_" + tag, BLOCK);
					else
						elements.put(item.nameGet() + "_" + tag, ALLOW);
				}
			}
		}
		catch(JSONException e)
		{
			if (logging.getInstance().perrReady())
			{
				logging.getInstance().perr(CURRENT_CLASS_NAME, "getBlockedContentData", "ERROR: Unexpected problem obtaining block content data for policy (" + groupName + ") " + e);
			}
		}
		
		return elements.toString();
	}
	
	public Set<String> getAllowedFilenameExceptions(String groupName) throws JSONException
	{
		Set<String> exceptions = null;
		
		boolean showVoiP = cfsCfgMaster.licenseFeatures.featureFilenameExceptions() || cfsCfgMaster.licenseFeatures.featureFixedBlockMessage();
		
		// Replace "Create new" with "Default"
		if (groupName.contains("Create new")) {groupName="Default";}
		
		policyDataBlockContent policyBlockContent = (policyDataBlockContent)PolicyRegistry.getInstance().getPolicy("BLOCK_CONTENT", groupName);
		
		// Exceptions are returned only when a license feature allows them; otherwise null, the
		// same as for a missing policy.
		if (policyBlockContent != null && showVoiP)
		{
			exceptions = policyBlockContent.exceptionsGet();
		}
		
		return exceptions;
	}
	
	public Set<Integer> getExemptCategories(String groupName) throws JSONException
	{
		Set<Integer> exemptCategories = null;
		
		// Replace "Create new" with "Default"
		if (groupName.contains("Create new")) {groupName="Default";}
		
		policyDataBlockContent policyBlockContent = (policyDataBlockContent)PolicyRegistry.getInstance().getPolicy("BLOCK_CONTENT", groupName);
		
		if (policyBlockContent != null)
		{
			exemptCategories = policyBlockContent.categoryExceptionsGet();
		}
		
		return exemptCategories;
	}
	
	/**
	 * Web Content Blocking page
	 * 
	 * @param groupName - name of the desired filter policy.
	 * @return ArrayList<String> - list of custom block content for that filter policy.
	 */
	public final ArrayList<String> getCustomBlockedContent(String groupName) throws JSONException
	{
		// Replace "Create new" with "Default"
		if (groupName.contains("Create new")) {groupName="Default";}
		policyDataBlockContent policyBlockContent = (policyDataBlockContent)PolicyRegistry.getInstance().getPolicy("BLOCK_CONTENT", groupName);
		
		String builtin_urls = "";
		
		// Fill the list with the names of standard tags.. 
		cfg.listHolder.load();
		if (policyBlockContent != null) {
			HashSet<String> blockedfields = new HashSet<String> (policyBlockContent.fieldsGet().keySet());
			// Check if content is selected, consider categories for tags
			Iterator iterator = cfg.listHolder.groupIterator();
			while (iterator.hasNext()) {
				utilBlockedContentGroupInfo item = (utilBlockedContentGroupInfo)iterator.next();
				if ( cfg.listHolder.removeMatchingContent(blockedfields, item))
					builtin_urls += item.getContentListForCheckbox() + ",";
			}
		}
		
		// Remove the extra comma from the end..
		if (builtin_urls.endsWith(","))
		{
			builtin_urls = builtin_urls.substring(0, builtin_urls.length()-1);
		}
		
		// Make that into an array..
		String[] builtin_list = builtin_urls.split(",");
		ArrayList<String> customurls = new ArrayList<String>();

		// Fill the custom blocked content list from the entries in blockedfields
		if (policyBlockContent != null) {
			for (String entry : new HashSet<String> (policyBlockContent.fieldsGet().keySet())) {
				if (entry.endsWith("/")) entry += "*";
				customurls.add(entry);				
			}
		}
		// Remove items from customurls that also appear in built_ins.
		for (String builtin: builtin_list)
		{
			// ArrayList.remove drops only the first equal entry; fieldsGet keys are unique, so one
			// removal per built-in is enough.
			customurls.remove(builtin);
		}
		
		return customurls;
	}
	
	// **************************************** LOAD FILTER POLICIES *****************************
	
	public final String /* JSONObject */ getFilterPolicies(String domain)
	{
		JSONObject object = new JSONObject();
		
		try
		{
			Iterator iterator = PolicyRegistry.getInstance().getPolicies(domain);
			
			policyData filterPolicy = null;
			while (iterator.hasNext())
			{
				filterPolicy = (policyData)iterator.next();
				object.put(filterPolicy.uidGet(), filterPolicy.uidGet());
			}				
		}
		catch(JSONException e)
		{
			if(logging.getInstance().perrReady())
			{
				logging.getInstance().perr(CURRENT_CLASS_NAME, "getBlockedCategories", "ERROR: Unexpected problem obtaining block categories policies: " + e);
			}
			
		}
		return object.toString();
	}
	
	
	public final String /* JSONArray */ getPolicyGroups(String domain, String uid)
	{
		JSONArray array = new JSONArray();
		
		if (logging.getInstance().pmedReady())
		{
			logging.getInstance().pmed(CURRENT_CLASS_NAME, "getPolicyGroups", "Getting groups belonging to Policy UID(" + uid + ")");
		}
		
		// Get the policy
		policyData policy = PolicyRegistry.getInstance().getPolicy(domain, uid);
		
		if (policy != null)
		{
			try
			{
				// Add group info to json object for each of the policies group uids
				JSONObject object = null;
				for (Long next: policy.groupsGet())
				{
					// Add to json array provided group still exists
					if(ListMatcher.hasGroup(next.longValue()))
					{
						object = new JSONObject();
						object.put("uid", next);
						object.put("name", ListMatcher.getGroupName(next.longValue()));
						array.put(object);
					}
				}
			}
			catch(JSONException e)
			{
				if (logging.getInstance().perrReady())
				{
					logging.getInstance().perr(CURRENT_CLASS_NAME, "getPolicyGroups", "ERROR: Unable to get groups for policy (" + uid + ") of type(" + domain + ") with values " + policy.groupsGet() + "." + e);
				}
			}
		}
		else
		{
			if(logging.getInstance().pminReady())
			{
				logging.getInstance().pmin(CURRENT_CLASS_NAME, "getPolicyGroups", "No policy to load.");
			}
		}
		
		return array.toString();
	}
	
	public final String /* JSONArray */ getPolicyUsers(String domain, String uid)
	{
		JSONArray array = new JSONArray();
		
		if (logging.getInstance().pmedReady())
		{
			logging.getInstance().pmed(CURRENT_CLASS_NAME, "getPolicyUsers", "Getting users for Policy UID(" + uid + ")");
		}
		
		// Get the policy
		policyData policy = PolicyRegistry.getInstance().getPolicy(domain, uid);
		
		if (policy != null)
		{
			try
			{
				for (String next: policy.usersGet())
				{
					JSONObject object = new JSONObject();
					object.put("name",next);
					object.put("fullname", ListMatcher.getDisplayName(next));
					array.put(object);
				}
			}
			catch(JSONException e)
			{
				if (logging.getInstance().perrReady())
				{
					logging.getInstance().perr(CURRENT_CLASS_NAME, "getPolicyUsers", "ERROR: Unable to get users for policy (" + uid + ") of type(" + domain + ") with values " + policy.usersGet() + "." + e);
				}
			}
		}
		else
		{
			if(logging.getInstance().pminReady())
			{
				logging.getInstance().pmin(CURRENT_CLASS_NAME, "getPolicyUsers", "No policy to load.");
			}
		}
		
		return array.toString();
	}
	
	
	public final List<String> /* url list */ getPolicyUrls(String uid)
	{
		List<String> urls = new ArrayList<String>();
		
		policyDataBlock policy = (policyDataBlock)PolicyRegistry.getInstance().getPolicy("BLOCK", uid);
		
		if(policy != null)
		{
			urls = policy.urlsGet();
		}
		
		return urls;
	}
	
	public final boolean blockOrAllowGet(String uid)
	{
		boolean blockOrAllow = true;
		
		policyDataBlock policy = (policyDataBlock)PolicyRegistry.getInstance().getPolicy("BLOCK", uid);
		
		if (policy != null)
		{
			blockOrAllow = policy.isBlockList();
		}
		
		return blockOrAllow;
	}
	
	// **************************************** SET FILTER POLICIES *****************************	
	/**
	 * Add or modify a filter policy. And Sync to the native filter.
	 * @param policy HashMap<String, String>. Use the policy.xx to get the right information.
	 * @param blockSection HashMap<Long, Long> Which categories are selected for blocking
	 * @param timeFrameSection ArrayList<Long> which categories are being blocked with a time frame
	 */	
	public final void setBlockCategoriesPolicy(HashMap<String, String> policy, HashMap<Long, Long> blockSection, ArrayList<Long> timeFrameSection) throws Exception
	{
		String name = policy.get("policy");
		// The new policy takes its uid from "selected_policy", while the existing policy is looked
		// up and removed by "policy". The two can differ, which is how a rename works.
		String uid = policy.get("selected_policy");// finds out where to stick uid
		String groupNameList = policy.get("gaiGroupList");
		String gaiGroupIdList = policy.get("gaiIDList"); 
		policyDataBlock cfgPolicy =  new policyDataBlock();

		GroupsReloadJob doEnqueueJob = null;
		
		if (logging.getInstance().pminReady())
		{
			logging.getInstance().pmin(CURRENT_CLASS_NAME, "setBlockCategoriesPolicy", "Adding/Modifying policy");
		}
					
		// Add/Modify the uid
		if (uid != null)
		{
			uid = StringUtil.normalize(uid);
			// Uids longer than 55 characters are cut to 54, not 55: substring(0, 54) keeps indices
			// 0 to 53. A 60-character uid ends up 54 long.
			if (uid.length() > 55)
			{
					uid = uid.substring(0, 54);
			}
			cfgPolicy.uidSet(uid);
		}
				
		// Set the categories
		Long categoryIndex;
		for (Category userIdentity: listhackInterface.getInstance().getCategorySet())
		{
			categoryIndex = new Long(listhackInterface.getInstance().getIndex(userIdentity));
			if (blockSection.containsKey(categoryIndex))
				cfgPolicy.setBlockedCategory(categoryIndex.intValue(), 
						blockSection.get(categoryIndex).intValue(), 
						timeFrameSection.contains(categoryIndex));
		}
		
		// Set the URLs
		String urls = policy.get("urls");
		if ((urls != null) && (!urls.equals("")))
		{
			String blockOrAllow = policy.get("blockorallow");
			// A missing or "0" blockorallow means an allow list. The mode is set only when URLs
			// are given, so a policy with no URLs keeps the default mode of policyDataBlock.
			if ((blockOrAllow == null) || (blockOrAllow.equals("0")))
			{
				cfgPolicy.blockOrAllowSet("ALLOW");
			}
			else
			{
				cfgPolicy.blockOrAllowSet("BLOCK");
			}
			
			// URLs may be separated by commas, CRs or LFs in any mix.
			ArrayList<String> urlAsArray = StringUtil.tokenize(urls, ",\r\n");
			Iterator iterator = urlAsArray.iterator();
			
			while (iterator.hasNext())
			{
				cfgPolicy.urlsAdd((String)iterator.next());
			}
		}
		
		ArrayList<Object> removedObjects = new ArrayList<Object>();
		
		// Check to see if there is an existing policy to inherit certain information
		policyDataBlock existingPolicy = (policyDataBlock)PolicyRegistry.getInstance().getPolicy("BLOCK", name);
		// The users and groups of the previous policy seed removedObjects, so dropped groups are
		// moved to Default by the Long branch of the removal loop below.
		if (existingPolicy != null)
		{
			// Use the id of the existing one
			cfgPolicy.idSet(existingPolicy.idGet());
						
			// Set removedObjects to all of exiting group and user objects and
			// remove each as they get set to the new policy
			for (String userUid: existingPolicy.usersGet())
			{
				removedObjects.add(userUid);
			}
			for (Long groupUid: existingPolicy.groupsGet())
			{
				removedObjects.add(groupUid);
			}
		}
					
		
		// Set the groups in the policy and removes them from
		// removedObjects to reflect which groups and users were
		// removed from this policy
		GroupUpdateOperation blockOperation = new GroupUpdateOperation();
		blockOperation.addField("filterUid", cfgPolicy.uidGet());
		// groupNameList must be non-null; an empty string means no groups. Each comma-separated
		// part must parse as a long, or NumberFormatException escapes after nothing has been saved
		// yet.
		if(!groupNameList.isEmpty())
		{
			HashSet<Long> useGroups = cfgPolicy.groupsGet();
			String[] groups = groupNameList.split(",");
			for (String group : groups){
				Long groupUid = Long.parseLong(group);
				useGroups.add(groupUid);
				
				// Remove members of the current group
				for (String user: ListMatcher.getGroupNames(groupUid))
				{
					// Do not break out of the loop in case there are
					// duplicate users in the object list
					removedObjects.remove(user);
				}
				// Remove the group
				removedObjects.remove(new Long(groupUid));
				blockOperation.addGroup(new Long(groupUid));
			}				
		}
		
		// Set the users in the policy and removes them from
		// removedObjects to reflect which groups and users were
		// removed from this policy
		{
			String idList = gaiGroupIdList;
			// gaiGroupIdList must be non-null. Blank entries from doubled or trailing commas are
			// skipped.
			for (String curUid: idList.split(","))
			{
				if ((curUid != null) && (!curUid.equals("")))
				{
					curUid = cfsCfgMaster.resolvePath(curUid.trim());
					// Removing a user here keeps it out of the move-to-Default job. The resolved
					// path must match the stored form for the removal to hit.
					removedObjects.remove(curUid);
					
					// Add the user
					blockOperation.addUser(curUid);
					
					cfgPolicy.usersGet().add(curUid);	
				}
			}
		}


		// Create the job that will update Groups and Ids
		doEnqueueJob = new GroupsReloadJob(blockOperation);
		doEnqueueJob.setDescription("Modifying Block Categories polcy");
		if (cfg.isFilterConnected())
		{
			doEnqueueJob.setCacheManager(cfg.auditHandler);
		}
		
		// If there are Group and User objects not part of 
		// this policy, create a job that will move them
		// to the default filter policy
		GroupUpdateOperation removeOperation = null;
		GroupsReloadJob removeJob = null;
				
		// Leftover users and groups are reassigned to Default in the registry right now, before
		// the registry is saved below, so that save also persists these reassignments.
		if (removedObjects.size() > 0)
		{
			removeOperation = new GroupUpdateOperation();
			removeOperation.addField("filterUid", "Default");
			
			for (Object next: removedObjects)
			{
				if (next instanceof Long)
				{
					removeOperation.addGroup((Long)next);
					// Get group gidList and assign to default
					PolicyRegistry.getInstance().assignGroup("BLOCK", "Default", next+"", ListMatcher.getGroupNames(((Long)next).longValue()),"");
				}
				else if (next instanceof String)
				{
					removeOperation.addUser((String)next);
					// Get the User gid and assign to default
					PolicyRegistry.getInstance().assignUser("BLOCK", "Default", (String)next, ListMatcher.getGroupIdOfUser((String)next)+"");
				}
			}
			
			removeJob = new GroupsReloadJob(removeOperation);
			removeJob.setDescription("Resetting old Groups and Ids to default.");
			if (cfg.isFilterConnected())
			{
				removeJob.setCacheManager(cfg.auditHandler);
			}
		}	
		
		// remove the exiting filter policy; so we can add a new one.
		// in case of the add new. it will overwrite one entry in filters table.
		// need to retain filters table for other filter policy.
		PolicyRegistry.getInstance().removePolicy("BLOCK", name);
				
		// Remove all of the groups and users assigned to this policy 
		// from ALL OTHER POLICIES so that there is no duplication of them
		// after adding a new policy.
		PolicyRegistry.getInstance().removeGroups("BLOCK", cfgPolicy.groupsGet());
		// The user set goes through removeGroups too; that call takes the collection of users
		// here.
		PolicyRegistry.getInstance().removeGroups("BLOCK", cfgPolicy.usersGet());
		
		// Add this policy
		PolicyRegistry.getInstance().addPolicy("BLOCK", cfgPolicy);
		
		// Save policies and sync the native list
		PolicyRegistry.getInstance().save();
		// The registry is saved and the native list synced before the jobs are queued, so the jobs
		// see the updated policy. The assignment job goes in before the move-to-Default job.
		PolicyRegistry.getInstance().syncNativeList();
		
		jobQueue.getInstance().enqueue(doEnqueueJob, true);
		
		if (removeOperation != null)
		{
			jobQueue.getInstance().enqueue(removeJob, true);
		}
		
		// Report
		if (logging.getInstance().pminReady())
		{
			logging.getInstance().pmin(CURRENT_CLASS_NAME, "setBlockCategoriesPolicy", "OK: Success");
		}			

		// Secondaries receive the policies only after the local save has succeeded; any exception
		// above skips this.
		if (array.getInstance().hasSecondaries())
		{
		    PolicyConfiguration sync = new PolicyConfiguration();
			sync.transferPoliciesTo(array.getInstance().arraysCommGet());
		}
	}
	
	public final void setBlockContentPolicy(HashMap<String, String> policy) throws Exception
	{
		String groupNameList = policy.get("gaiGroupList");
		String name = policy.get("policy");
		String uid = policy.get("selected_policy");// finds out where to stick uid
		String gaiGroupIdList = policy.get("gaiIDList");
		policyDataBlockContent cfgPolicy = new policyDataBlockContent();
		GroupsReloadJob doEnqueueJob = null;

		if (logging.getInstance().pminReady())
		{
			logging.getInstance().pmin(CURRENT_CLASS_NAME, "setBlockContentPolicy", "Adding/Modifying policy");
		}
					
		// Add/Modify the uid
		if (uid != null)
		{
			uid = StringUtil.normalize(uid);
			// Same truncation as the block policy: anything over 55 characters becomes 54.
			if (uid.length() > 55)
			{
					uid = uid.substring(0, 54);
			}
			cfgPolicy.uidSet(uid);
		}
					
		String urls = policy.get("allBlockedContent");			
		if ((urls != null) && (!urls.equals("")))
		{
			for (String entry: urls.split(","))
			{
				entry = entry.trim();
				if (!entry.equals(""))
				{
					// Anonymizers
					if (entry.toLowerCase().contains("anonymous") ||
							entry.toLowerCase().contains("anonymizer"))
					{
						cfgPolicy.anonymizerExceptionsAdd("true");
					}
					// Wildcard entry
					else if (entry.endsWith("/*"))
								cfgPolicy.setBlockedContent(entry.substring(0, entry.length()-1));
					else if ( entry.indexOf("/") > 0 )
						cfgPolicy.setBlockedContent(entry);
					// Domain entry
					else if ( !entry.startsWith("."))
						cfgPolicy.setBlockedContent("." + entry);
					else
						cfgPolicy.setBlockedContent(entry);
					
				}
			}
		}
				
		// Set the exceptions
		if (policy.get("exceptions") != null)
		{

			ArrayList<String> urlAsArray = StringUtil.tokenize(policy.get("exceptions"), "\r\n");
			Iterator iterator = urlAsArray.iterator();
			while (iterator.hasNext())
			{
				cfgPolicy.exceptionsAdd((String) iterator.next());
			}
		}	
		
		// Set the exempt categories
		if (policy.get("exempt_categories") != null)
		{
			ArrayList<String> urlAsArray = StringUtil.tokenize(policy.get("exempt_categories"), ",");
			Iterator iterator = urlAsArray.iterator();
			while (iterator.hasNext())
			{
				// Unparsable category ids are stored as -1 rather than rejected.
				cfgPolicy.categoryExceptionsAdd(new Integer(DateFormatter2.parseInt(-1, (String) iterator.next())));
			}
		}		
		ArrayList<Object> removedObjects = new ArrayList<Object>();
		
		// Check to see if there is an existing policy to inherit certain information
		policyData existingPolicyData = PolicyRegistry.getInstance().getPolicy("BLOCK_CONTENT", name);
		if (existingPolicyData != null)
		{
			// Set removedObjects to all of exiting group and user objects and
			// remove each as they get set to the new policy
			for (Object userUid: existingPolicyData.usersGet())
			{
				removedObjects.add(userUid);
			}
			for (Long groupUid: existingPolicyData.groupsGet())
			{
				removedObjects.add(groupUid);
			}
		}	

		// testID is built from a newline split and never read; the user loop below splits the same
		// string on commas.
		String[] testID = gaiGroupIdList.split("\n");
		GroupUpdateOperation blockOperation = new GroupUpdateOperation();
		blockOperation.addField("contentUid", cfgPolicy.uidGet());
		// Set the groups and users
		if(!groupNameList.isEmpty())
		{
			HashSet<Long> useGroups = cfgPolicy.groupsGet();
			
			String[] groups = groupNameList.split(",");
			for (String group : groups){
				Long groupUid = Long.parseLong(group);
				useGroups.add(groupUid);
				// Remove members of the current group
				for (String user: ListMatcher.getGroupNames(groupUid))
				{
					// Do not break out of the loop in case there are
					// duplicate users in the object list
					removedObjects.remove(user);
				}
				removedObjects.remove(new Long(groupUid));
				blockOperation.addGroup(new Long(groupUid));
			}
		}
		
		// Set the users in the policy and removes them from
		// removedObjects to reflect which groups and users were
		// removed from this policy
		{
			String idList = gaiGroupIdList;
			for (String curUid: idList.split(","))
			{
				if ((curUid != null) && (!curUid.equals("")))
				{
					curUid = cfsCfgMaster.resolvePath(curUid.trim());
					removedObjects.remove(curUid);
					// Add the user
					blockOperation.addUser(curUid);
					cfgPolicy.usersGet().add(curUid);
				}
			}
		}


		// Enqueue a job that will update Groups and Ids
		doEnqueueJob = new GroupsReloadJob(blockOperation);
		doEnqueueJob.setDescription("Modifying Block Web Content policy");
		if (cfg.isFilterConnected())
		{
			doEnqueueJob.setCacheManager(cfg.auditHandler);
		}
		
		// Unlike setBlockCategoriesPolicy, the jobs here are queued before the registry is changed
		// and saved, so they may run against the old content policy.
		jobQueue.getInstance().enqueue(doEnqueueJob, true);
		
		// If there are Group and User objects not part of 
		// this policy, enqueue a job that will move them
		// to the default content policy
		if (removedObjects.size() > 0)
		{
			GroupUpdateOperation removeOperation = new GroupUpdateOperation();
			removeOperation.addField("contentUid", "Default");
			
			for (Object next: removedObjects)
			{
				if (next instanceof Long)
				{
					removeOperation.addGroup((Long)next);
					// Get the Group gid and assign to default
					PolicyRegistry.getInstance().assignGroup("BLOCK_CONTENT", "Default", next+"", ListMatcher.getGroupNames(((Long)next).longValue()),"");
				}
				else if (next instanceof String)
				{
					removeOperation.addUser((String)next);
					// Get the User gid and assign to default
					PolicyRegistry.getInstance().assignUser("BLOCK_CONTENT", "Default", (String)next, ListMatcher.getGroupIdOfUser((String)next)+"");
				}
			}

			doEnqueueJob = new GroupsReloadJob(removeOperation);			
			doEnqueueJob.setDescription("Resetting old Groups and Ids to default.");
			if (cfg.isFilterConnected())
			{
				doEnqueueJob.setCacheManager(cfg.auditHandler);
			}

			jobQueue.getInstance().enqueue(doEnqueueJob, true);
		}
		
		// remove the exiting filter content policy; so we can add a new one.
		// in case of the add new. it will overwrite one entry in filters table.
		// need to retain filters table for other filter policy.
		PolicyRegistry.getInstance().removePolicy("BLOCK_CONTENT", name);
				
		// Remove all of the groups and users assigned to this policy 
		// from ALL OTHER POLICIES so that there is no duplication of them
		// after adding a new policy.
		PolicyRegistry.getInstance().removeGroups("BLOCK_CONTENT", cfgPolicy.groupsGet());
		PolicyRegistry.getInstance().removeGroups("BLOCK_CONTENT", cfgPolicy.usersGet());
		
		// Add the content policy and save policies
		PolicyRegistry.getInstance().addPolicy("BLOCK_CONTENT", cfgPolicy);
		PolicyRegistry.getInstance().save();

		// new block policy has been successfully added or modified, so report
		if (logging.getInstance().pminReady())
		{
			logging.getInstance().pmin(CURRENT_CLASS_NAME, "setBlockContentPolicy", "OK: Success");
		}
		
		if (array.getInstance().hasSecondaries())
		{
		    PolicyConfiguration sync = new PolicyConfiguration();
			sync.transferPoliciesTo(array.getInstance().arraysCommGet());
		}
	}
	
	public final void deletePolicy(String domain, String uid)
	{
		if (logging.getInstance().pminReady())
		{
			logging.getInstance().pmin(CURRENT_CLASS_NAME, "deletePolicy", "Deleting policy type(" + domain + "),uid(" + uid + ")");
		}
					
		// Get the policy and get the default policy
		policyData originalPolicy = PolicyRegistry.getInstance().getPolicy(domain, uid);
		// Deletion needs both the policy and a Default startup policy; if either is missing,
		// nothing changes apart from a log line.
		policyData defaultPolicy = PolicyRegistry.getInstance().getStartupPolicy("Default", domain);
		
		if ((originalPolicy != null) && (defaultPolicy != null))
		{					
			// Add all of the original policy's groups and users
			// to the default policy
			defaultPolicy.groupsGet().addAll(originalPolicy.groupsGet());
			defaultPolicy.usersGet().addAll(originalPolicy.usersGet());
			
			// Make sure there are no duplicates. This means that if the user is 
			// in the default policy OR the group they're in (that has been 
			// moved) is in the default policy remove them
			HashSet <Long> groups = defaultPolicy.groupsGet();
			String gidOfTransferedUser = null;
			
			// Users whose group is now in the Default policy are dropped, since the group already
			// covers them. This also prunes users who were already in Default before the merge.
			for (Iterator i = defaultPolicy.usersGet().iterator(); i.hasNext(); )
			{
				// The group id goes through a String only to be parsed back into a Long; the value
				// is unchanged.
				gidOfTransferedUser = new Long(ListMatcher.getGroupIdOfUser((String)i.next())).toString();
				
				if (groups.contains(new Long (gidOfTransferedUser)))
				{
					i.remove();
				}
			}			
			
			// Remove the policy
			PolicyRegistry.getInstance().removePolicy(domain, uid);
			PolicyRegistry.getInstance().save();
			
			// Enqueue a job to move the users and groups to default policy
			GroupUpdateOperation reassignmentOperation = new GroupUpdateOperation();
			if (domain.equals("BLOCK"))
			{
				reassignmentOperation.addField("filterUid", "Default");
			}
			else if (domain.equals("BLOCK_CONTENT"))
			{
				reassignmentOperation.addField("contentUid", "Default");
			}
			GroupsReloadJob doEnqueueJob;
			// The job carries the original member lists, including users pruned from Default
			// above, so the job still reassigns them.
			reassignmentOperation.groups().addAll(originalPolicy.groupsGet());
			reassignmentOperation.users().addAll(originalPolicy.usersGet());
			doEnqueueJob = new GroupsReloadJob(reassignmentOperation);
			doEnqueueJob.setDescription("Deleting " + domain.toLowerCase() + " policy");
			if (cfg.isFilterConnected())
			{
				doEnqueueJob.setCacheManager(cfg.auditHandler);
			}
			jobQueue.getInstance().enqueue(doEnqueueJob, true);
			
			if (array.getInstance().hasSecondaries())
			{
				PolicyConfiguration sync = new PolicyConfiguration();
				sync.transferPoliciesTo(array.getInstance().arraysCommGet());
			}
		}
		else
		{
			if (logging.getInstance().pminReady())
			{
				logging.getInstance().pmin(CURRENT_CLASS_NAME, "deletePolicy", "ERROR:unable to find policy type(" + domain + "),uid(" + uid + ")");
			}
		}
	}

	/**
	 * Get the state of SafeSearch
	 * @return true : enable
	 * 		   false : disable
	 */
	public final boolean isSafeSearchEnabled()
	{
	    return cfg.isSafeSearchOn();
	}
	
	/**
	 * Set the state of safesearch
	 * 
	 * @param toggle - "1" enables, anything else disables
	 */
	public final void setSafeSearch(String toggle)
	{
		cfg.sapGoogleSafeSet(toggle.equals("1") ? "true" : "false");
		data.applyChanges();

		// reload the filter to activate the change
		cfg.sendFilterReloadCfg();
	    if (array.getInstance().hasSecondaries())
	    {
	    	PolicyConfiguration sync = new PolicyConfiguration();
	    	sync.applySafeSearch(array.getInstance().arraysCommGet());
	    }
	}

    /***
     * gets the value of the source of the blocking message
     * @return JSON string with the message source, the redirect path and the selection
     * @throws JSONException 
     */
    public String getBlockingMessage() throws JSONException
    {
		 JSONObject object = new JSONObject();

	        boolean messageChoice = false;
	        String messageSource = cfg.filterBlockingMessageFileGet();
	        String webBlockMessageSource = "";
	        if (cfsCfgMaster.licenseFeatures.featureFixedBlockMessage())
	        {	
	            webBlockMessageSource = utilProductPaths.createDbPath("stdBlkMsg.htm");
	        }
	
	        String source = null;
	        if (messageSource != null)
	        {
	            // Any source beginning with "http" counts as a redirect URL. The returned source
	            // is then the standard message file, empty if the fixed-message feature is off,
	            // and the URL goes in "path".
	            if (messageSource.startsWith("http"))
	            {
	            	source = webBlockMessageSource;
	                messageChoice = true;
	            }
	            else
	            {
	            	source = messageSource;
	                messageChoice = false;
	            }
	        }
	        else
	        {
	        	source = messageSource;
	        }
		
		object.put("source",source);
		// JSONObject.put with a null value removes the key, so "path" is absent when no redirect
		// is chosen.
		object.put("path", messageChoice ? messageSource : null);
		object.put("selection", messageChoice);
        return object.toString();
    }

    public final boolean setBlockingMessage(HashMap<String, String> hash)
    {
		String methodID = "setBlockingMessage";
		// A missing "blockingMessageSelection" key throws NullPointerException; any value other
		// than "1" means a file rather than a URL.
		boolean blockMessageURL = hash.get("blockingMessageSelection").equals("1");
		boolean isReady = false;
		String sourceFile = null;
		
		if (blockMessageURL)
		{
			sourceFile = hash.get("WebPage");
			
			// Placeholder text starting with "Enter a" counts as empty input.
			isReady = !(sourceFile.equals("") ||
					(sourceFile.startsWith("Enter a")));
			
			if (!isReady)
			{
				if (logging.getInstance().perrReady())
				{
					logging.getInstance().perr(CURRENT_CLASS_NAME,
							methodID, "ERROR: invalid Redirect To");
				}

				jalCommon.setErrorCode(hash.get("session"),
						"filter_002");
			}
			else
			{
				if (!sourceFile.startsWith("http://") && !sourceFile.startsWith("https://"))
				{
					sourceFile = "http://" + sourceFile;
				}				

			}
		}
		else if (!cfsCfgMaster.licenseFeatures.featureFixedBlockMessage())
		{
			sourceFile = hash.get("sourcefile");
			
			// In the file branch, a blank source falls back to the standard message file and
			// succeeds instead of failing.
			isReady = !(sourceFile.equals("") || 
					(sourceFile.startsWith("Enter a")));
			
			if (!isReady)
			{
				if (logging.getInstance().perrReady())
				{
					logging.getInstance().perr(CURRENT_CLASS_NAME,
							methodID, "WARNING: Blank Message Source." +
							" Reset to default.");
				}
                sourceFile = utilProductPaths.createDbPath("stdBlkMsg.htm");

                isReady = true;
			}
			else
			{			
				// Check to see if the message file exists
				if (!FileUtils.fileExists(sourceFile))
				{
					if (logging.getInstance().perrReady())
					{
						logging.getInstance().perr(CURRENT_CLASS_NAME,
							methodID,
							"ERROR: File does not exist. " +	sourceFile);
					}
	
					jalCommon.setErrorCode(hash.get("session"),
							"filter_001");
					isReady = false;
				}
				else
				{
					if(cfsCfgMaster.configFileEditor.isDirectory(sourceFile))
					{
						if (logging.getInstance().perrReady())
						{
							logging.getInstance().perr(CURRENT_CLASS_NAME,
							methodID,
							"ERROR: File is a directory. " +	sourceFile);
						}
		
						jalCommon.setErrorCode(hash.get("session"),
								"filter_004");
						isReady = false;
					}
				}	
			}
		}
		else
		{
			sourceFile = utilProductPaths.createDbPath("stdBlkMsg.htm");

            isReady = true;
		}

		if (isReady)
		{
	        cfg.filterBlockingMessageFileSetFromArray(sourceFile);
	        
	        if (!data.applyChanges())
	        {
				if (logging.getInstance().perrReady())
				{
					logging.getInstance().perr(CURRENT_CLASS_NAME, methodID,
						"ERROR:Advanced Settings/Filter Settings/Blocking Message was not applied properly.");
				}
				jalCommon.setErrorCode(hash.get("session"),
						"filter_003");
				isReady = false;
	        }
			
			// The reload and secondary sync still run when applyChanges failed, though the method
			// then returns false.
			cfg.sendFilterReloadCfg();
		    if (array.getInstance().hasSecondaries())
		    {
		    	PolicyConfiguration sync = new PolicyConfiguration();
		    	sync.applyBlockMessageFile(array.getInstance().arraysCommGet());
		    }
		}
		
		return isReady;

    }	
	
	
	
	
	
	
	
	
	/**
	 * Check the status of the filter
	 * 
	 * @return boolean indicating whether or not the filter is running
	 */
	public final boolean checkFilterStatusOk()
	{
	    boolean status;
	
	    // Either a live connection or a running filter process counts as healthy.
	    status = cfg.isFilterConnected() || cfg.isFilterRunning();
	
	    return status;
	}
	
	/**
	 * Collects the filter status: filter name, version, proxy type, 
	 * operating system, start time, system state, on error block all, 
	 * safe search, hit count, blocked count, id type, ids licensed 
	 * and ids monitored.
	 * @return JSON string containing filter status information
	 * @throws JSONException 
	 */
	
	public final String getFilterStatusInfo() throws JSONException
	{
	    JSONObject filter = new JSONObject();
	    String throwaway;
	
	    throwaway = null;
	    
	    //Check filter to see if it is running
	    if(checkFilterStatusOk())
	    {
		    // The status string is split on "+" and read by 1-based field number: 1 name, 2 proxy
		    // type, 3 version, 5 system state, 7 ids monitored, 8 ids licensed, 9 hits, 10
		    // blocked, 11 id type, 12 OS, 13 on-error-block-all, 14 safe-search level.
		    throwaway = cfg.filterStatusGet().toString();

		    //Fill filter_status as a JSONObject
			filter.put("filter_name",StringUtil.token(throwaway, "+", 1));
			filter.put("filter_version",StringUtil.token(throwaway, "+", 3));
			filter.put("proxy_type",StringUtil.token(throwaway, "+", 2));
		    if (!cfsCfgMaster.licenseFeatures.featureFixedBlockMessage())
		    {
				filter.put("operating_system",StringUtil.token(throwaway, "+", 12));
		    }
		    if (cfg.isFilterRunning())
		    {
				filter.put("datetime_started",cfg.filterStartedGet());
		    }
		    
			String systemStatus = StringUtil.token(throwaway, "+", 5);	
			String systemStatusMessage = "";
			boolean messageError = false;
			if (systemStatus == null)
			{
				systemStatusMessage = "ERROR=Filtering System in Error Condition";	
			} 
			else if (systemStatus.startsWith("OK:"))
			{
				// For "OK:text", only the part after the first colon is shown, giving "OK=text".
				systemStatusMessage = "OK=" + StringUtil.token(systemStatus, ":", 2);
			}
			else if (systemStatus.equalsIgnoreCase("yes"))
			{
				systemStatusMessage = "OK=Filtering System is OK.";
			}
			else if (systemStatus.equalsIgnoreCase("no"))
			{
				systemStatusMessage = "ERROR=Filtering System is currently not blocking any sites.";
				messageError = true;
			}
			else
			{
				systemStatusMessage = "ERROR=" + StringUtil.token(systemStatus, ":", 2);
				messageError = true;
			}
			
			// If there is a problem, add the option so people can choose to turn it off.
			if ( messageError )
			{
				String offStatus = StringUtil.token(throwaway, "+", 13);
				String offStatusString;
				if ( offStatus == null )
					offStatusString = "Unknown";
				else if ( offStatus.equals("0") )
					offStatusString = "No";
				else if ( offStatus.equals("1") )
					offStatusString = "Yes";
				else
					offStatusString = "Undetermined";
				filter.put("on_error_block_all", offStatusString);
			}
			
			// A missing or non-numeric safe-search field counts as 0, and then the key is left out
			// rather than set to "No".
			int safeSearchlevel = DateFormatter2.parseInt(0, StringUtil.token(throwaway, "+", 14) );
			if ( safeSearchlevel > 0 )
			{
				filter.put("safe_search", "Yes");
			}
			
			filter.put("system_functional",systemStatusMessage);
			filter.put("hit_count",StringUtil.token(throwaway, "+", 9));
			filter.put("blocked_count",StringUtil.token(throwaway, "+", 10));
			filter.put("id_type",StringUtil.token(throwaway, "+", 11));
			filter.put("ids_licensed",StringUtil.token(throwaway, "+", 8));
			filter.put("ids_monitored",StringUtil.token(throwaway, "+", 7));	    
	    }
	    else
	    {
	    	filter.put("ERROR","no_filter");
	    }
	    return filter.toString();
	}
	
	public final int getFilterAuthentication() 
	{
	    return cfg.filterOverrideAuthenticationGet();
	}
	
	public final boolean getBlockAnonymous() 
	{
	    return cfg.filterBlockAnonymousUsersGet();
	}
	
	/**
	 * Used to set the Filtering Options in Settings for
	 * login type and blocking of anonymous users.
	 * 
	 * @param data
	 */
	
	public final void setFilteringOptions(HashMap<String, String> data)
	{
		// Only allow changes when the filtering options feature is available
		if (cfsCfgMaster.licenseFeatures.featureFilteringOptions())
		{
			// Set the filter user authentication type
			cfg.filterOverrideAuthenticationSet(DateFormatter2.parseInt(1, data.get("LoginOrIp")));
			String blockAnon = data.get("blockAnon");
			
			if ((blockAnon != null) && (blockAnon.equals("1")))
			{
				cfg.filterBlockAnonymousUsersSet(true);
			}
			else
			{
				cfg.filterBlockAnonymousUsersSet(false);
			}
			
	        // This refers to the static store explicitly, since the parameter named data shadows
	        // the field.
	        jalFilter.data.applyChanges();
			
	        if (cfg.isFilterConnected())
	        {
				cfg.sendFilterReloadCfg();
				// The result is discarded; the call runs only for its side effect on the connected
				// filter.
				cfg.auditHandler.isAllowed("monitored_ids");
	        }
		    if (array.getInstance().hasSecondaries())
		    {
		    	PolicyConfiguration sync = new PolicyConfiguration();
		    	sync.applyFilteringOptions(array.getInstance().arraysCommGet());
		    }
		}
	}

	/**
	 * Used to get the Coach URL of a category if it is displaying a coach
	 * or link to block URL.
	 * 
	 * @param category
	 * @return coach or link to block URL
	 */
	
	public static String getCoachURL(String category)
	{
		String coach = null;
		
		try
		{
			ProxyCoach coachLinks = ProxyCoach.getInstance();
			coach = coachLinks.accessLink(category);
		}

		catch (Exception e)
		{
            loggingEvent.systemError("ERROR: Could not add coach overide. (" + e + ")");
		}
		
		return coach;
	}
	
	public static String getBlockedSearchTerms()
	{
		try
		{
			return BlockSearchTermsManager.getInstance().toJson().toString();
		}
		catch (JSONException je)
		{
			// The exception text is inserted unescaped; a quote in it makes the reply invalid
			// JSON.
			return "{ \"error\" : \"Exception: "+je+"\" } ";	
		}
	}
	
	public static String addSearchTerm(HashSet<String> values)
	{
		String term="none";
		try
		{
			term = BlockSearchTermsManager.getInstance().addBlockedTerms(values);
			BlockSearchTermsManager.getInstance().saveToDisk();
			if (cfg.isFilterConnected())
			{
				cfg.auditHandler.searchTermsChanged();
			}
			// The term is inserted into the JSON unescaped.
			return "{ \"count\" : \""+BlockSearchTermsManager.getInstance().count()+"\", \"term\" : \""+term+"\" } ";
		}
		catch(IllegalArgumentException ia)
		{	
			// The exception message is inserted unquoted, so it must already be valid JSON.
			return "{ \"exists\" : "+ia.getMessage()+" }";
		}
		catch (Exception ex)
		{
			return "{ \"error\" : \""+ex+"\" } ";
		}
	}

	public static String removeSearchTerm(HashSet<String> values)
	{
		try
		{
			BlockSearchTermsManager.getInstance().removeBlockedTerms(values);		
			BlockSearchTermsManager.getInstance().saveToDisk();
			if (cfg.isFilterConnected())
			{
				cfg.auditHandler.searchTermsChanged();
			}
			return "{ \"count\" : \""+BlockSearchTermsManager.getInstance().count()+"\" } ";
		}
		catch (Exception ex)
		{
			return "{ \"error\" : \""+ex+"\" } ";
		}
	}

	public static String clearSearchTerms()
	{
		try
		{
			BlockSearchTermsManager.getInstance().clear();
			BlockSearchTermsManager.getInstance().saveToDisk();
			if (cfg.isFilterConnected())
			{
				cfg.auditHandler.searchTermsChanged();
			}
			return "{ \"count\" : \""+BlockSearchTermsManager.getInstance().count()+"\" } ";
		}
		catch (Exception ex)
		{
			return "{ \"error\" : \""+ex+"\" } ";
		}
	}

	public static String setBlockSearchTermsEnabled(Boolean enabled)
	{
		try
		{
			BlockSearchTermsManager.getInstance().setEnabled(enabled);
			BlockSearchTermsManager.getInstance().saveToDisk();
			if (cfg.isFilterConnected())
			{
				cfg.auditHandler.searchTermsChanged();
			}
			return "{ \"success\" : \"Search terms enabled/disabled successfully\" } ";
		}
		catch (Exception ex)
		{
			return "{ \"error\" : \""+ex+"\" } ";
		}
	}	
	
	/** For "complete", collect info about up to 100 events that were responded to,
	 * sorted by response time (newest first).
	 * Otherwise collect info about up to 100 events that have not received a response yet,
	 * sorted by start time (newest first).
	*/ 
	public String getISACommunicationEventHistory(String event_type) {

		JSONObject data = new JSONObject();
		List<Object> comList = new ArrayList<Object>();
		// The 12-hour clock pattern without a date means events from different days render the
		// same; the ordering comes from the raw timestamps, not these strings.
		SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss a", Locale.ENGLISH);	
		List<FilterCommMaster.FilterEvent> eventList = cfg.auditHandler.getEvents();
		// Sort List in descending order
		Collections.sort(eventList, new Comparator<FilterCommMaster.FilterEvent>() {
			@Override
			public int compare(FilterCommMaster.FilterEvent first, FilterCommMaster.FilterEvent second) {
				// The sort key depends on event_type: response time for "complete", start time for
				// everything else.
				if ("complete".equalsIgnoreCase(event_type)) {
					return Long.compare(second.getResponseTime(), first.getResponseTime());
				} 
				return Long.compare(second.getStartTime(), first.getStartTime());
			}
		});
		int count = 0;
		for (Object event : eventList) {
			/* "complete" => event already responded/processed. 
			 * !complete  => event not yet responded/processed */
			if (!("complete".equalsIgnoreCase(event_type) ^ ((FilterCommMaster.FilterEvent)event).isResponded())) {
				HashMap<String, Object> comEvent = new HashMap<>();
				if ("complete".equalsIgnoreCase(event_type)) {
					comEvent.put("response", ((FilterCommMaster.FilterEvent)event).getResponse());	
					comEvent.put("time_completed", formatter.format(((FilterCommMaster.FilterEvent)event).getResponseTime()));
					comEvent.put("time_total", ((FilterCommMaster.FilterEvent)event).getResponseDuration());
				}	
				comEvent.put("event_sent", ((FilterCommMaster.FilterEvent)event).getEventName());
				comEvent.put("time_submitted",  formatter.format(((FilterCommMaster.FilterEvent)event).getStartTime()));
				comEvent.put("time_executed", formatter.format(((FilterCommMaster.FilterEvent)event).getEndTime()));
				comEvent.put("time_waiting", ((FilterCommMaster.FilterEvent)event).getDuration());
				comList.add(comEvent);
				// Pre-increment plus one means the loop stops after 99 added events, not 100: when
				// count reaches 99, 99 + 1 > 100 is false, and at count 100 it is already past; in
				// practice the break fires once ++count equals 100, so at most 100 entries are
				// kept.
				if (++count + 1 > maxCommEvents) {
					break;
				}
			}
		}
		
		try {
			data.put("event_data", comList);
		} catch (JSONException j) {
			return "{ \"error\" : \""+j+"\" } ";
		}

		return data.toString();
	}
	
}
