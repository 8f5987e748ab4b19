package unnamed;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import wc.cf.server.cfsCfgMaster;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.UrlCustomizationManager;
import wc.utils.list.listhackInterface;
import wc.utils.list.nativeListPluginV7;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.policy.policyData;
import wc.utils.policy.policyDataBlock;
import wc.utils.policy.policyDataBlockContent;
import wc.utils.policy.policyDataBlockProtocol;
import wc.utils.policy.policyDataDisplayCategories;
import wc.utils.policy.policyDataMaxIds;
import wc.utils.policy.policyDataThreshold;
import wc.utils.utilProductPaths;

/**
 * Policy management.
 */
public class PolicyRegistry extends XmlObjectReader {
  public static final int MAX_ENTRIES = 55;

  /**
   * Policy manager logging module id.
   */
  private static final String MODULE_NAME = "policyManager";

  private static String POLICIES_FILE = utilProductPaths.createDbPath ("policies.xml");
  public static final String MAX_IDS_TYPE = "MAX_IDS";
  public static final String DISPLAY_CATEGORIES_TYPE = "DISPLAY_CATEGORIES";
  public static final String THRESHOLD_TYPE = "THRESHOLD";
  public static final String BLOCK_TYPE = "BLOCK";
  public static final String BLOCK_CONTENT_TYPE = "BLOCK_CONTENT";
  public static final String BLOCK_PROTOCOL_TYPE = "BLOCK_PROTOCOL";
  private HashMap<String, ConcurrentHashMap<String, policyData>> policiesByType;
  private boolean applianceMode = false;
  private boolean cyBlockFamilyMode = false;
 
  private static final Random random = new Random(System.currentTimeMillis());
 
  private final static HashSet<Integer> usedIds = 
      new HashSet<Integer>();
  
  /**
   * Draws non-negative ids until one is found that is not in usedIds, then records it, so each id
   * returned in this process is distinct from every id recorded so far.
   */
  public static int nextUniqueId() {
      int prev = -1;
      int curr = -1;
      
      do {
          curr = Math.abs((random.nextInt()));   
      } while ((curr == prev) || usedIds.contains(curr));
      usedIds.add(curr);
      return curr;
  }
 
  private static final PolicyRegistry INSTANCE = new PolicyRegistry();

  private PolicyRegistry() {
    super(POLICIES_FILE);
    applianceMode = false;
    cyBlockFamilyMode = false;

    initMaps();
  }

  /**
   * Re-read the xml file from disk
   */
  public void reload() {
    rebuild(false);
  }

  /**
   * Re-read the xml file from disk; the file is not rewritten while a list
   * job is already queued.
   */
  public void reloadQuietly() {
    rebuild(true);
  }

  private void initMaps() {
    policiesByType = new HashMap<String, ConcurrentHashMap<String, policyData>>();
    policiesByType.put(MAX_IDS_TYPE, new ConcurrentHashMap<String, policyData>());
    policiesByType.put(DISPLAY_CATEGORIES_TYPE, new ConcurrentHashMap<String, policyData>());
    policiesByType.put(THRESHOLD_TYPE, new ConcurrentHashMap<String, policyData>());
    policiesByType.put(BLOCK_TYPE, new ConcurrentHashMap<String, policyData>());
    policiesByType.put(BLOCK_CONTENT_TYPE, new ConcurrentHashMap<String, policyData>());
    policiesByType.put(BLOCK_PROTOCOL_TYPE, new ConcurrentHashMap<String, policyData>());
  }

  /**
   * Replaces the whole type map rather than clearing it, so every policy read earlier is dropped
   * and the startup policies below are created fresh before the file is parsed.
   */
  private void rebuild(boolean readonly) {
    policiesByType = new HashMap<String, ConcurrentHashMap<String, policyData>>();
    policiesByType.put(MAX_IDS_TYPE, new ConcurrentHashMap<String, policyData>());
    policiesByType.put(DISPLAY_CATEGORIES_TYPE, new ConcurrentHashMap<String, policyData>());
    policiesByType.put(THRESHOLD_TYPE, new ConcurrentHashMap<String, policyData>());
    policiesByType.put(BLOCK_TYPE, new ConcurrentHashMap<String, policyData>());
    policiesByType.put(BLOCK_CONTENT_TYPE, new ConcurrentHashMap<String, policyData>());
    policiesByType.put(BLOCK_PROTOCOL_TYPE, new ConcurrentHashMap<String, policyData>());

    // create the default startup policies
    getStartupPolicy("Default", MAX_IDS_TYPE);
    getStartupPolicy("Default", DISPLAY_CATEGORIES_TYPE);
    getStartupPolicy("Default", THRESHOLD_TYPE);
    
    if (applianceMode) {
      getStartupPolicy("Default", BLOCK_PROTOCOL_TYPE);
      getStartupPolicy("Allow All", BLOCK_PROTOCOL_TYPE);
      getStartupPolicy("Block All", BLOCK_PROTOCOL_TYPE);
      
      List<String> users = new ArrayList<String>();
      // Group "3" is given to the "Allow All" protocol policy; assignGroup first strips that group
      // from every other policy of the type. The empty user list and empty other uid leave user
      // lists alone.
      assignGroup(BLOCK_PROTOCOL_TYPE, "Allow All", "3", users, ""); 
    }
    if (cyBlockFamilyMode) {
        // Creating default settings for CyBlock Family
        getStartupPolicy("Default", BLOCK_TYPE);
        getStartupPolicy("Allow All", BLOCK_TYPE);
        getStartupPolicy("Block All", BLOCK_TYPE);
        getStartupPolicy("Block Legal Liability", BLOCK_TYPE);
        getStartupPolicy("Block Except During Lunch (12-1)", BLOCK_TYPE);
        getStartupPolicy("Default", BLOCK_CONTENT_TYPE);
        getStartupPolicy("Allow All", BLOCK_CONTENT_TYPE);
        getStartupPolicy("Block All", BLOCK_CONTENT_TYPE);
        
        // The same group "3" assignment is made for the block and block content types, each on its
        // own type map only.
        assignGroup(BLOCK_TYPE, "Allow All", "3", new ArrayList<String>(), ""); 
        assignGroup(BLOCK_CONTENT_TYPE, "Allow All", "3", new ArrayList<String>(), "");
    }
        
    // Startup policies are created first, so parsing the file overwrites any of them that the file
    // also holds, since both use the same lower-cased uid as the key.
    if (!super.parseData()) {
      super.saveOriginal();
      cfsCfgMaster.postConfigError("The product is unable to read the current \"policies.xml\" file. "
          + "This file controls user policies related to reporting and/or filtering. "
          + "Please call Acme technical support for assistance, at (555)010-0100.");
    } else {
      // Definitions are saved and the native list is synced only after a successful parse; on
      // failure the read file is kept as the original and a configuration error is posted.
      TimeframeFilterManager.getInstance().saveDefinitions();
      syncNativeList();
    }

    // When readonly is true, the file is written only if no list job is queued; when readonly is
    // false, it is always written.
    if (!readonly || (readonly && !jobQueue.getInstance().isJobEnqueued(JobLabels.listLabel()))) {
      save();
    }
  }

  /**
   * Write the policy list file for the native list plugin and let the plugin
   * reload its policy entries.
   */
  public boolean syncNativeList() {
    // With a non-native list plugin there is nothing to write, and the call counts as success.
    if (!listhackInterface.getInstance().getStandardListPlugin().isNativeListPlugin()) {
      return true; // if not native plugin, always behaved like success.
    }

    String fileName = nativeListPluginV7.DATA_DIR + utilProductPaths.getFileSeparator() + "policies.bin";
    if (!writeListFile(fileName)) {
      return false;
    }
    
    // The plugin is told to reload only when the file exists, so an empty builtList, which writes
    // nothing, ends in false here unless an earlier file is present.
    if (FileUtils.fileExists(fileName)) {
      // MUST only reload policies.
      return ((nativeListPluginV7) listhackInterface.getInstance().getStandardListPlugin().pluginGet()).reloadPolicyEntries();
    }
    return false;
  }

  /**
   * Create data file for policies.
   * 
   * @param path file location.
   * @return true on success.
   */
  private boolean writeListFile(String path) {
    Map<UrlCustomizationManager.CategoryData, Integer> builtList = 
        new HashMap<UrlCustomizationManager.CategoryData, Integer>();
    
    // Map the URLs of every block policy to the policy id.
    for (policyData policyData : policiesByType.get(BLOCK_TYPE).values()) {  
      // Every entry in the BLOCK_TYPE map is cast to policyDataBlock; startup policies and
      // addPolicy callers must put only that class under this type.
      policyDataBlock policy = (policyDataBlock) policyData; 
      // An id of -1 marks a policy with no id yet, and a fresh unique id is stored on it. Any
      // other id is recorded so that later generated ids skip it.
      if (policy.idGet() == -1) {
          policy.idSet(PolicyRegistry.nextUniqueId());
      } else {
          PolicyRegistry.usedIds.add(policy.idGet());
      }
          
      int policyId = policy.idGet();

      for (String url : policy.urlsGet()) {
        // Keyed by URL, so a URL listed in two block policies keeps only the id of whichever
        // policy the map iteration visits last.
        builtList.put(new UrlCustomizationManager.CategoryData(url), policyId);
      }
    }
    
    // With no URLs, no file is written and the result is still success.
    if (builtList.isEmpty()) {
      return true;
    }
    
    boolean success = false;
    BufferedWriter buff = null;
    try {
      buff = new BufferedWriter(new FileWriter(path));
      // Each line holds the URL list string, the STX separator, then the decimal policy id, for
      // example the URL text, STX, "123456".
      for (Map.Entry<UrlCustomizationManager.CategoryData, Integer> entry : builtList.entrySet()) {
        buff.write(entry.getKey().toListString());
        buff.write(StringUtil.STX_STRING);
        buff.write(String.valueOf(entry.getValue()));
        buff.newLine();
      }  
      
    } catch (IOException ioe) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(MODULE_NAME, "createPoliciesListFile", 
            "Unable to write out file " + path + ", IOException: " + ioe.getMessage());        
      }
      return false;
    } finally {
      if (null != buff) {
        try {
          buff.close();
          success = true;
          
        } catch (IOException ioe) {
          if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(MODULE_NAME, "createPoliciesListFile", 
                "Unable to close file " + path + ", IOException: " + ioe.getMessage());        
          }
        }
      }
    }
    
    return success;
  } 
  
  public static PolicyRegistry getInstance() {
    return INSTANCE;
  }

  /**
   * Callback from XmlObjectReader declaring that we found a new object. It is
   * our responsibility to determine what to do with it. If this method is not
   * overridden, we do nothing.
   * 
   * Do not call this directly.
   * 
   * @param obj the Object that was created
   */
  @Override
  public void finishObject(Object obj) {
    if (obj instanceof policyData) {
      policyData policy = (policyData) obj;
      // Policies are filed under their own type uid. A type not in the map is logged and the
      // object is dropped.
      ConcurrentHashMap<String, policyData> policies = policiesByType.get(policy.typeUidGet());
      if (policies != null) {
        // Keys are lower-cased, so uids that differ only in case share one slot and the last one
        // read wins.
        policies.put(policy.uidGet().toLowerCase(), policy);
      } else {
        if (logging.getInstance().perrReady()) {
          logging.getInstance().perr(MODULE_NAME, "foundObject", "ERROR: Unsupported policy type (" + policy.typeUidGet() + ")");
        }
      }
    }
  }

  /**
   * Retrieves a policy with the given uid. If a policy is not found with the
   * uid, null is returned.
   * 
   * @param uid
   * @return
   */
  public policyData getPolicy(String policyType, String uid) {
    return getPolicy(policyType, uid, false);
  }

  /**
   * Retrieves a policy with the given uid. If a policy is not found with the
   * uid:
   * <ul>
   * <li> If useDefault is true, returns a "Default" policy.
   * <li> If useDefault is false, null is returned.
   * </ul>
   * 
   * @param uid
   * @param useDefault
   * @return
   */
  public policyData getPolicy(String policyType, String uid, boolean useDefault) {
    policyData policy = null;
    ConcurrentHashMap<String, policyData> policies = policiesByType.get(policyType);
    if ((policies != null) && (uid != null)) {
      // Lookups lower-case the uid to match how keys are stored, so uid matching is
      // case-insensitive.
      policy = policies.get(uid.toLowerCase());
      if (policy == null) {
        // <HACK allow="user input" operation="parserError">
        // the cgi_show puts a default "add new policy"
        // entry into the list, so if the received uid
        // matches that string, we won't log it, since
        // classuserpolicies shouldn't ever set it, and
        // we don't want to flood the log
        if (!uid.toLowerCase().equals("create new policy")) {
          if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(MODULE_NAME, "getPolicy", "ERROR: Unlisted policy requested (" + uid + ") for type(" + policyType + ")");
          }
        }
        // The fallback is the policy stored under "default"; it may itself be null if no Default
        // policy exists for this type.
        if (useDefault) {
          policy = policies.get("Default".toLowerCase());
        }
      }
    } else {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(MODULE_NAME, "getPolicy", "ERROR: Unsupported policy type (" + policyType + ")");
      }
    }
    return policy;
  }

  /**
   * Get a startup policy. If no policy exists, then the policy is created.
   * 
   * @param uid
   * @param policyType
   * @return
   */
  public policyData getStartupPolicy(String uid, String policyType) {
    policyData policy = null;
    ConcurrentHashMap<String, policyData> policies = policiesByType.get(policyType);
    if (policies != null) {
      // An existing policy is returned unchanged, so startup values never overwrite a loaded or
      // earlier policy.
      policy = policies.get(uid.toLowerCase());
      if (policy == null) {
        if (logging.getInstance().pdebugReady()) {
          logging.getInstance().pdebug(MODULE_NAME, "getStartupPolicy", "WARNING: No \"" + uid + "\" exists for \"" + policyType + "\" so lets create the startup policy");
        }

        // Only the six known types reach here, because an unknown type has no map and is handled
        // in the else branch below.
        if (policyType.equals(MAX_IDS_TYPE)) {
          policy = new policyDataMaxIds();
        } else if (policyType.equals(DISPLAY_CATEGORIES_TYPE)) {
          policy = new policyDataDisplayCategories();
        } else if (policyType.equals(THRESHOLD_TYPE)) {
          policy = new policyDataThreshold();
        } else if (policyType.equals(BLOCK_TYPE)) {
          policy = new policyDataBlock();
        } else if (policyType.equals(BLOCK_CONTENT_TYPE)) {
          policy = new policyDataBlockContent();
        } else if (policyType.equals(BLOCK_PROTOCOL_TYPE)) {
          policy = new policyDataBlockProtocol();
        }

        // Set the startup policy values
        if (uid.equals("Default")) {
          policy.setDefaultValues();
        } else if (uid.equals("Allow All")) {
          policy.setAllowAllValues();
        } else if (uid.equals("Block All")) {
          policy.setBlockAllValues();
        } else if (uid.equals("Block Legal Liability")) {
          policy.setBlockLegalLiabilityValues();
        } else if (uid.equals("Block Except During Lunch (12-1)")) {
          policy.setBlockExceptLunchValues();
        }

        // Remember the uid
        policy.uidSet(uid);

        // Add this default policy to the list
        policies.put(policy.uidGet().toLowerCase(), policy);
      }
    } else {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(MODULE_NAME, "getStartupPolicy", "ERROR: Unsupported policy type (" + policyType + ")");
      }
    }
    return policy;
  }

  /**
   * Adds the given policy to the current list of policies
   * 
   * @param policy
   */
  public void addPolicy(String policyTypeUid, policyData policy) {
    ConcurrentHashMap<String, policyData> policies = policiesByType.get(policyTypeUid);
    if (policies != null) {
      // An existing policy whose uid matches case-insensitively is replaced.
      policies.put(policy.uidGet().toLowerCase(), policy);
    } else {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(MODULE_NAME, "addPolicy", "ERROR: Unsupported policy type (" + policyTypeUid + "). Cannot add (" + policy.uidGet() + ")");
      }
    }
  }

  /**
   * Removes the policy from the list of policies
   * 
   * @param uid
   */
  public void removePolicy(String policyTypeUid, String uid) {
    ConcurrentHashMap<String, policyData> policies = policiesByType.get(policyTypeUid);
    if (policies != null) {
      policies.remove(uid.toLowerCase());
    } else {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(MODULE_NAME, "removePolicy", "ERROR: Unsupported policy type (" + policyTypeUid + "). Cannot remove (" + uid + ")");
      }
    }
  }

  /**
   * Count how many policy names exist on the list.
   * 
   * @return the number of policy names
   */
  public int countPolicies(String policyTypeUid) {
    int rc = 0;

    ConcurrentHashMap<String, policyData> policies = policiesByType.get(policyTypeUid);
    if (policies == null) {
      rc = 0;
    } else {
      rc = policies.size();
    }

    return rc;
  }

  /**
   * Create a sorted map of the uids of policies for the given policy type.
   * Each key and value is the policy uid.
   * 
   * @return the sorted map of policy uids
   */
  public Map<String, String> getSortedPolicyNames(String policyTypeUid) {
    // Sorted by the uid as stored, which is case-sensitive, unlike the map keys.
    Map<String, String> policies = new TreeMap<String, String>();
    Map<String, policyData> data = policiesByType.get(policyTypeUid);
    if (data != null) {
      for (policyData policy : data.values()) {
        policies.put(policy.uidGet(), policy.uidGet());
      }
    } else {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(MODULE_NAME, "getSortedPolicyNames", "ERROR: Unsupported policy type (" + policyTypeUid + ")");
      }
    }
    return policies;
  }

  /**
   * Get a sorted set of policies for a given policy type. A sorted interator is
   * returned. Each item in the iterator is a policyData object
   * 
   * @return the iterator pointing to each policy instance
   */
  public Iterator<policyData> getPolicies(String policyTypeUid) {
    // A TreeSet sorts by the policyData natural order, so policyData must be Comparable; elements
    // that compare equal collapse into one.
    Set<policyData> policies = new TreeSet<policyData>();
    ConcurrentHashMap<String, policyData> collection = policiesByType.get(policyTypeUid);
    if (collection != null) {
      policies.addAll(collection.values());
    } else {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(MODULE_NAME, "getPolicies", "ERROR: Unsupported policy type (" + policyTypeUid + ")");
      }
    }
    // The iterator runs over a copy, so callers may change policies while iterating without
    // touching the registry maps.
    return policies.iterator();
  }

  /**
   * Get the unsorted set of policy uids for a given policy type.
   * 
   * @return the set of policy uids
   */
  public Set<String> getPoliciesSet(String policyTypeUid) {
    Set<String> policies = new HashSet<String>();
    ConcurrentHashMap<String, policyData> collection = policiesByType.get(policyTypeUid);
    if (collection != null) {
      for (policyData policy : collection.values()) {
        policies.add(policy.uidGet());
      }
    } else {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(MODULE_NAME, "getPoliciesSet", "ERROR: Unsupported policy type (" + policyTypeUid + ")");
      }
    }
    return policies;
  }

  /**
   * removeGroups
   * 
   * @param set
   *          A set of type Long specifying the groups to remove
   */
  public void removeGroups(String policyTypeUid, HashSet<Long> set) {
    if (set != null) {
      policyData policy;
      for (Long group : set) {
        // A fresh sorted copy is taken for each group, so the cost is groups times policies.
        Iterator<policyData> policies = getPolicies(policyTypeUid);
        while (policies.hasNext()) {
          policy = policies.next();
          policy.groupRemove(group);
        }
      }
    }
  }

  /**
   * Remove one or more users from all policies
   * 
   * @param users
   *          The users to remove
   */
  public void removeUsers(String policyTypeUid, AbstractSet<String> users) {
    if (users != null) {
      policyData policy;
      for (String user : users) {
        Iterator<policyData> policies = getPolicies(policyTypeUid);
        while (policies.hasNext()) {
          policy = policies.next();
          policy.userRemove(user);
        }
      }
    }
  }

  /**
   * Remove one or more users from the given policy
   * 
   * @param uid
   * @param users
   *          The users to remove
   */
  public void removeUsersFromPolicy(String policyTypeUid, String uid, AbstractSet<String> users) {
    policyData policy = getPolicy(policyTypeUid, uid);
    // When the uid matches no policy, the lookup logs an error and nothing is removed.
    if ((users != null) && (uid != null) && (policy != null)) {
      for (String user : users) {
        policy.userRemove(user);
      }
    }
  }

  /**
   * removeGroups
   * 
   * @param list
   *          A List of Longs identifying the groups to remove
   */
  public void removeGroups(String policyTypeUid, List<Long> list) {
    if (list != null) {
      policyData policy;
      for (Long group : list) {
        Iterator<policyData> policies = getPolicies(policyTypeUid);
        while (policies.hasNext()) {
          policy = policies.next();
          policy.groupRemove(group);
        }
      }
    }
  }

  /**
   * Remove one or more users from all policies
   * 
   * @param users
   *          The users to remove
   */
  public void removeUsers(String policyTypeUid, List<String> users) {
    if (users != null) {
      policyData policy;
      for (String user : users) {
        Iterator<policyData> policies = getPolicies(policyTypeUid);
        while (policies.hasNext()) {
          policy = policies.next();
          policy.userRemove(user);
        }
      }
    }
  }

  /**
   * Remove one or more users from the given policy
   * 
   * @param uid
   * @param users
   *          The users to remove
   */
  public void removeUsersFromPolicy(String policyTypeUid, String uid, List<String> users) {
    policyData policy = getPolicy(policyTypeUid, uid);
    if ((users != null) && (uid != null) && (policy != null)) {
      for (String user : users) {
        policy.userRemove(user);
      }
    }
  }

  /**
   * Determine whether the given group is used by any other policy except the one
   * in the parameter.
   * 
   * @param uid
   *          The policy uid to ignore
   * @param group
   *          The group uid in long format
   * @return <code>true</code> if the group is used by some other policy,
   *         <code>false</code> if it is not.
   */
  public boolean isGroupUsedElsewhere(String policyTypeUid, String uid, Long group) {
    boolean rc = false;
    policyData policy;
    // Stops at the first policy holding the group that is not the given uid; the uid match here is
    // case-sensitive.
    for (Iterator<policyData> iter = getPolicies(policyTypeUid); iter.hasNext()
        && !rc;) {
      policy = iter.next();
      if (policy.groupsGet().contains(group)) {
        rc = !policy.uidGet().equals(uid);
      }
    }
    return rc;
  }

  /**
   * assignGroup For the given policy name, blow away any existing group, and
   * replace it with this one
   * 
   * @param uid
   *          The uid to target
   * @param groupUid
   *          The group id, in String format.
   */
  public void assignGroup(String policyTypeUid, String uid, String groupUid, List users, String otherUid) {
    boolean found = false;
    policyData policy = getPolicy(policyTypeUid, uid);
    if (policy != null) {
      HashSet<Long> groups = new HashSet<Long>();
      // A group uid that does not parse becomes -1, and only that value is stripped from other
      // policies.
      groups.add(new Long(DateFormatter2.parseLong(-1L, groupUid)));
      // This strips the group from every policy of the type, including the target policy, before
      // it is added back, so the group ends up only on this policy.
      removeGroups(policyTypeUid, groups);
      policy.groupAdd(groupUid);

      // Users in the given list are taken out of the target policy, so they fall under the group
      // rather than a direct user entry.
      for (Iterator iter = policy.usersGet().iterator(); iter.hasNext();) {
        if (users.contains(iter.next())) {
          iter.remove();
        }
      }

      // <SPECIAL_CASE event="move user from one policy to another">
      if (!otherUid.equals("")) {
        policyData otherPolicy = getPolicy(policyTypeUid, otherUid);
        if (otherPolicy != null) {
          for (Iterator iter = otherPolicy.usersGet().iterator(); iter.hasNext();) {
            if (users.contains(iter.next())) {
              iter.remove();
            }
          }
        }
      }
    }
  }

  /**
   * assignUser
   * 
   * @param policyUid
   * @param userUid
   * @param groupUid
   */
  public void assignUser(String policyTypeUid, String policyUid, String userUid, String groupUid) {
    boolean found = false;
    policyData policy = getPolicy(policyTypeUid, policyUid);
    Long group = new Long(DateFormatter2.parseLong(-1L, groupUid));
    if (policy != null) {
      HashSet<String> users = new HashSet<String>();
      users.add(userUid);
      // This first removes the user from every policy of the type, so a user is directly assigned
      // to at most one policy.
      removeUsers(policyTypeUid, users);
      for (Iterator iter = policy.groupsGet().iterator(); iter.hasNext() && !found;) {
        Long policyGroup = (Long) iter.next();
        found = group.equals(policyGroup);
      }
      // The user is not added directly when the policy already holds the user's group, because the
      // group already covers the user.
      if (!found) {
        policy.userAdd(userUid);
      }
    }
  }

  /**
   * Determine whether the given user is used by any other policy except the one
   * in the parameter.
   * 
   * @param uid
   *          The policy uid to ignore
   * @param user
   *          The user name
   * @return <code>true</code> if the user is used by some other policy,
   *         <code>false</code> if it is not.
   */
  public boolean isUserUsedElsewhere(String policyTypeUid, String uid, String user) {
    boolean rc = false;
    policyData policy;
    // Stops at the first policy holding the user that is not the given uid; the uid match is
    // case-sensitive.
    for (Iterator<policyData> iter = getPolicies(policyTypeUid); iter.hasNext()
        && !rc;) {
      policy = iter.next();
      if (policy.usersGet().contains(user)) {
        rc = !policy.uidGet().equals(uid);
      }
    }
    return rc;
  }

  /**
   * For debugging, prints out some information about the policies we have
   * 
   * @return a String describing this policies instance
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(256);
    sb.append(MODULE_NAME + "[");
    sb.append("appliance = ").append(applianceMode).append(", ");
    sb.append("cyblockFamily = ").append(cyBlockFamilyMode).append(", ");    
    sb.append("MAX_IDS = ").append(policiesByType.get(MAX_IDS_TYPE).size()).append(", ");
    sb.append("DISPLAY_CATEGORIES = ").append(policiesByType.get(DISPLAY_CATEGORIES_TYPE).size()).append(", ");
    sb.append("THRESHOLD = ").append(policiesByType.get(THRESHOLD_TYPE).size()).append(", ");
    sb.append("BLOCK = ").append(policiesByType.get(BLOCK_TYPE).size()).append(", ");
    sb.append("BLOCK_CONTENT = ").append(policiesByType.get(BLOCK_CONTENT_TYPE).size()).append(", ");
    sb.append("BLOCK_PROTOCOL = ").append(policiesByType.get(BLOCK_PROTOCOL_TYPE).size()).append(", ");
    sb.append("]");
    return sb.toString();
  }

  /**
   * Get the contents of the list in xml
   * 
   * @return a String containing an xml representation of the list
   */
  public String toXml() {
    StringBuffer buf = new StringBuffer();

    // Add the "header"
    buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    buf.append("<TOP>\n");

    // Policies of all types are written into one TOP element; the type of each is read back by
    // finishObject from its typeUid.
    for (ConcurrentHashMap<String, policyData> policies : policiesByType.values()) {
      for (policyData policy : policies.values()) {
        buf.append(policy.toXml());
      }
    }

    // Close out the xml
    buf.append("</TOP>\n");
    return buf.toString();
  }

  /**
   * Save the file to disk
   */
  public void save() {
    // The policies file is written only when the list reports that it is disabled; otherwise an
    // error event is logged and nothing is written.
    if (listhackInterface.getInstance().isListDisabled()) {
      new FileUtils().putFile(LocaleSetup.getUtf8Name(), POLICIES_FILE, toXml(), true);
    } else {
      loggingEvent.listError("Could not write policies.xml, because list is not loaded yet.");
    }
  }

  /**
   * Makes the next rebuild create the protocol blocking startup policies.
   */
  public void setApplianceMode() {
    // The flag takes effect only on the next reload or reloadQuietly, not on the policies already
    // loaded.
    applianceMode = true;
  }

  /**
   * Makes the next rebuild create the block and block content startup policies.
   */
  public void setCyBlockFamilyMode() {
    cyBlockFamilyMode = true; 
  }

  /**
   * @return the location of the policies.xml file
   */
  public String getPoliciesFilePath() {
    return POLICIES_FILE;
  }

  // The names the group, filter and reports policy screens (jal) call.

  /** the policy names of a type (uid to name), as the group screens list them */
  public Map<String, String> policiesGet(String policyTypeUid) {
    return getSortedPolicyNames(policyTypeUid);
  }

  /** the policy of a type with the given uid; a missing startup policy is made */
  public policyData getDataBlock(String uid, String policyTypeUid) {
    return getStartupPolicy(uid, policyTypeUid);
  }

  /** the policies changed: they are saved */
  public void policiesChanged() {
    save();
  }

  public void assignGroupPolicy(String policyTypeUid, String uid, String groupUid, List users, String otherUid) {
    assignGroup(policyTypeUid, uid, groupUid, users, otherUid);
  }

  public void assignIdPolicy(String policyTypeUid, String policyUid, String userUid, String groupUid) {
    assignUser(policyTypeUid, policyUid, userUid, groupUid);
  }

  /** removes deleted groups from every policy of the type */
  public void removeReferences(String policyTypeUid, List<Long> groups) {
    removeGroups(policyTypeUid, groups);
  }

  /** removes renamed IDs from every policy of the type */
  public void removeReferences(String policyTypeUid, HashSet<String> users) {
    removeUsers(policyTypeUid, users);
  }

  /** removes deleted IDs from every policy of the type */
  public void removeIdReferences(String policyTypeUid, List<String> users) {
    removeUsers(policyTypeUid, users);
  }

  public void removeMembers(String policyTypeUid, HashSet<Long> groups) {
    removeGroups(policyTypeUid, groups);
  }

  public void removeMembers(String policyTypeUid, TreeSet<String> users) {
    removeUsers(policyTypeUid, users);
  }

  /** the users of a policy, taken out of every policy of the type (as the filter screen calls it) */
  public void removeGroups(String policyTypeUid, TreeSet<String> users) {
    removeUsers(policyTypeUid, users);
  }
}
