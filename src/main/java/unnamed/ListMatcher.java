package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wc.browser.accounts.browserAllowedGaiData;
import wc.utils.gai.gaiFieldData;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwListbox;

/**
 * @description  Entry and group utilities over the registry: lookups by name,
 *              parent-group navigation, hierarchy traversal, and listbox population.
 */
public final class ListMatcher {
  private static final String interfaceTag = "gaiDirectInterface";
  /**
   * Public and mutable: getGroupName() returns this label for any unknown group ID.
   */
  public static String noneLabel = "None";

  // Standard group metadata; refreshed from StaticRegistry by loadGroupIds().
  private static long enterpriseId = 1L;
  /**
   * The text forms mirror their numeric IDs so callers can compare against group IDs held as
   * strings; loadGroupIds() keeps each pair in step.
   */
  private static String enterpriseIdText = "1";
  private static String enterpriseName = "Enterprise";
  private static long ungroupedId = 2L;
  private static String ungroupedIdText = "2";
  private static String ungroupedName = "Ungrouped IDs";
  private static long vipId = 3L;
  private static String vipIdText = "3";
  private static String vipName = "VIP";

  public static int unusedCounter = 0;

  /**
   * Reloads the standard group metadata from StaticRegistry.
   */
  public static void loadGroupIds() {
    enterpriseName = "Enterprise";
    // The three names are reassigned before each lookup, so each ID is always fetched for the
    // fixed standard name.
    enterpriseId = StaticRegistry.getInstance().getTable().getGroupId(enterpriseName);
    // Rebuilt from the fresh ID, so isRequestedByFlag() compares groupNames against the current
    // Enterprise ID text.
    enterpriseIdText = "" + enterpriseId;

    ungroupedName = "Ungrouped IDs";
    ungroupedId = StaticRegistry.getInstance().getTable().getGroupId(ungroupedName);
    ungroupedIdText = "" + ungroupedId;

    vipName = "VIP";
    vipId = StaticRegistry.getInstance().getTable().getGroupId(vipName);
    vipIdText = "" + vipId;
  }

  /** Returns the displayName of an entry, defaulting to "-". */
  public static String getDisplayName(String name) {
    String displayName = "-";
    PolicyKey item = StaticRegistry.getInstance().getTable().getEntry(name);
    if (item != null) {
      displayName = item.getFullname();
    }
    return displayName;
  }

  /** Returns the filter uid of the named entry, or "Default". */
  public static String getLabelByName(String name) {
    String label = "Default";

    // Scans every entry in the table in order and stops at the first name match, unlike the keyed
    // getEntry() lookups elsewhere.
    Iterator itemIter = StaticRegistry.getInstance().getTable().entryIterator();
    while (itemIter.hasNext()) {
      PolicyKey item = (PolicyKey) itemIter.next();
      if (item.getName().equals(name)) {
        label = item.getFilterUid();
        break;
      }
    }
    return label;
  }

  /** Returns the protocol uid of the entry, or "Default". */
  public static String getOwnerByKey(String key) {
    String owner = "Default";

    PolicyKey item = StaticRegistry.getInstance().getTable().getEntry(key);
    if (item != null) {
      owner = item.getProtocolUid();
    }
    return owner;
  }

  /** Returns the content uid of the named entry, or "Default". */
  public static String getAltLabelByName(String name) {
    String label = "Default";

    Iterator itemIter = StaticRegistry.getInstance().getTable().entryIterator();
    while (itemIter.hasNext()) {
      PolicyKey item = (PolicyKey) itemIter.next();
      if (item.getName().equals(name)) {
        label = item.getContentUid();
        break;
      }
    }
    return label;
  }

  /** Returns the group name of an entry, given the entry's group ID. */
  public static String getDisplayNameInGroup(String groupId) {
    String groupName = "";
    // Text that does not parse as a number falls back to the Ungrouped ID, so the result is that
    // group's name, not noneLabel.
    Long pgid = DateFormatter2.parseLong(getUngroupedId(), groupId);
    groupName = getGroupName(pgid);
    return groupName;
  }

  /** Returns the group name corresponding to the specified ID. */
  public static String getGroupName(long groupId) {
    String groupName = noneLabel;

    PolicyKey item = StaticRegistry.getInstance().getTable().getGroup(groupId);
    if (item != null) {
      groupName = item.getName();
    }
    return groupName;
  }

  /** Returns the parent group ID of a group, or -1 if unknown. */
  public static long getParentGroupId(long currentGid) {
    long newGid = -1;

    PolicyKey item = StaticRegistry.getInstance().getTable().getGroup(currentGid);
    if (item != null) {
      // A parent uid of 0 means no parent; it is mapped to -1 so the path-walking loops, which
      // stop on -1, terminate at a top-level group.
      newGid = item.getParentUid();
      if (newGid == 0) {
        newGid = -1;
      }
    }
    return newGid;
  }

  /** Returns the parent group ID of a group, given the group's ID as text, or -1. */
  public static long getGroupIdByName(String name) {
    long newGid = -1;

    PolicyKey item = StaticRegistry.getInstance().getTable().getGroup(DateFormatter2.parseLong(-1, name));
    if (item != null) {
      newGid = item.getParentUid();
      if (newGid == 0) {
        newGid = -1;
      }
    }
    return newGid;
  }

  /** Returns the group ID of a user name, or the Ungrouped ID if unknown. */
  public static long getGroupIdOfUser(String name) {
    long defaultGid = -1;

    PolicyKey item = StaticRegistry.getInstance().getTable().getEntry(name);
    if (item != null) {
      defaultGid = item.getParentUid();
      // An entry with no parent (0) is reported as belonging to the Ungrouped IDs group, the same
      // as an unknown name.
      if (defaultGid == 0) {
        // default to the ungrouped ids list
        defaultGid = getGroupIdByKey(ungroupedName);
      }
    } else {
      // default to the ungrouped ids list
      defaultGid = getGroupIdByKey(ungroupedName);
    }
    return defaultGid;
  }

  /** Returns the group name of a user name, or the Ungrouped group. */
  public static String getGroupNameOfUser(String name) {
    String defaultGNameName = "";

    PolicyKey item = StaticRegistry.getInstance().getTable().getEntry(name);
    if (item != null) {
      // A parent uid of 0 is not redirected here as in getGroupIdOfUser(), so getGroupName()
      // yields whatever the table holds for group 0, or noneLabel.
      defaultGNameName = getGroupName(item.getParentUid());
    } else {
      // default to the ungrouped ids list
      defaultGNameName = ungroupedName;
    }
    return defaultGNameName;
  }

  /** Returns the group ID by group name. */
  public static long getGroupIdByKey(String key) {
    return StaticRegistry.getInstance().getTable().getGroupId(key);
  }

  /** Returns a display string for an entry. */
  public static String getEntryDisplay(String entry) {
    String display = null;
    PolicyKey item = StaticRegistry.getInstance().getTable().getEntry(entry);
    if (item != null) {
      display = item.describeFor(entry);
    } else {
      display = entry;
    }
    return display;
  }

  /** Returns the list of policy entries that are children of the given group. */
  public static ArrayList getChildEntries(long currentGid) {
    return StaticRegistry.getInstance().getTable().getChildList(currentGid);
  }

  /** Returns the members of the given group. */
  public static List<PolicyKey> getMembers(long currentGid) {
    return StaticRegistry.getInstance().getTable().getMemberList(currentGid);
  }

  /** Returns the internal group member count. */
  public static int getMemberCount(long currentGid) {
    return StaticRegistry.getInstance().getTable().getMemberCount(currentGid);
  }

  /** Returns the ids and names of a group and its members as a newline-delimited String. */
  public static String buildGroupTree(boolean admin, browserAllowedGaiData userGinfo, long rootGid, String tab) {
    StringBuffer contentBuffer = new StringBuffer();

    // A group the user may not see still gets its subgroups walked, so visible descendants appear
    // without the hidden header, at the same indentation.
    boolean allowed = admin || userGinfo.isGroupAllowed(rootGid);

    if (allowed) {
      contentBuffer.append(tab);
      contentBuffer.append("+ ");
      contentBuffer.append("<B>");
      contentBuffer.append(getGroupName(rootGid));
      contentBuffer.append(" (");
      contentBuffer.append(getMemberCount(rootGid));
      contentBuffer.append(")</B>");
      contentBuffer.append("\n");
    }

    /**
     * default value of the fullname field; entries whose full name equals it
     * are shown by name only
     */
    gaiFieldData field = GaiFields.getInstance().getField("fullname");
    // Entries whose full name is null or still the field's default are listed by name alone; e.g.
    // "jdoe" rather than "Default (jdoe)".
    String defaultField = (field == null) ? "Default" : field.fieldDefaultGet();

    /**
     * list the entries
     */
    List<PolicyKey> memberList = StaticRegistry.getInstance().getTable().getEntriesIn(rootGid);
    for (PolicyKey member: memberList) {
      if (allowed) {
        contentBuffer.append(tab);
        contentBuffer.append("\t- ");

        if ((member.getFullname() == null) || (member.getFullname().equals(defaultField))) {
          contentBuffer.append(member.getName());
        } else {
          contentBuffer.append(member.getFullname());
          contentBuffer.append(" (");
          contentBuffer.append(member.getName());
          contentBuffer.append(")");
        }
        contentBuffer.append("\n");
      }
    }

    /**
     * list the children Groups and their children
     */

    List<PolicyKey> groupList = StaticRegistry.getInstance().getTable().getSubgroups(rootGid);
    for (PolicyKey group: groupList) {
      // Only subgroups that carry a uid are recursed into.
      if (group.hasUid()) {
        // Each visible level adds one tab; a hidden level adds none, so its visible children line
        // up with it.
        contentBuffer.append(buildGroupTree(admin, userGinfo, group.getUid(), tab + ((allowed) ? "\t" : "")));
      }
    }

    return contentBuffer.toString();
  }

  /** Returns the ids and names of a group and its members as Html. */
  public static String buildGroupTreeHtml(boolean admin, browserAllowedGaiData userGinfo, long rootGid, String tab) {
    StringBuffer contentBuffer = new StringBuffer();

    boolean allowed = admin || userGinfo.isGroupAllowed(rootGid);

    // findGroupById() may return null for an unknown ID; the group's name from getGroupName() is
    // then shown instead.
    PolicyKey group = findGroupById(rootGid);
    String groupText = (group == null) ? getGroupName(rootGid) : group.toString();
    // A group or member outside the Enterprise tree is shown in red to flag it.
    boolean valid = (group != null) && StaticRegistry.getInstance().getTable().isWithin(group, getEnterpriseId());

    if (allowed) {
      contentBuffer.append(tab);
      contentBuffer.append("+ ");
      contentBuffer.append("<B>");
      if (valid) {
        contentBuffer.append(groupText);
      } else {
        contentBuffer.append("<font color=\"red\">");
        contentBuffer.append(groupText);
        contentBuffer.append("</font>");
      }
      contentBuffer.append(" (");
      contentBuffer.append(getMemberCount(rootGid));
      contentBuffer.append(")</B>");
      contentBuffer.append("\n");
    }

    /**
     * list the entries
     */
    List<PolicyKey> memberList = StaticRegistry.getInstance().getTable().getEntriesIn(rootGid);
    for (PolicyKey member: memberList) {
      if (allowed) {
        contentBuffer.append(tab);
        contentBuffer.append("\t- ");

        if (StaticRegistry.getInstance().getTable().isWithin(member, getEnterpriseId())) {
          contentBuffer.append(member.toString());
        } else {
          contentBuffer.append("<font color=\"red\">");
          contentBuffer.append(member.toString());
          contentBuffer.append("</font>");
        }
        contentBuffer.append("\n");
      }
    }

    /**
     * list the children Groups and their children
     */
    List<PolicyKey> groupList = StaticRegistry.getInstance().getTable().getSubgroups(rootGid);
    for (PolicyKey subgroup: groupList) {
      if (subgroup.hasUid()) {
        contentBuffer.append(buildGroupTreeHtml(admin, userGinfo, subgroup.getUid(), tab + ((allowed) ? "\t" : "")));
      }
    }

    return contentBuffer.toString();
  }

  /** Returns the names of matches. */
  public static List<PolicyKey> findEntries(boolean admin, browserAllowedGaiData userGinfo, boolean validOnly, String key) {
    List<PolicyKey> matches = new ArrayList<PolicyKey>();

    PolicyKey[] entries = StaticRegistry.getInstance().getTable().getAllEntries();
    for (PolicyKey entry: entries) {
      // Only items with uid 0 are treated as entries here; items carrying a uid are groups and are
      // skipped.
      if (entry.getUid() == 0) {
        /**
         * match the name or the full name in groups the user may see
         */
        if ((admin == true) || (userGinfo.isGroupAllowed(entry.getParentUid()))) {
          // Case-sensitive prefix match, unlike findEntriesByName(), which ignores case.
          if ((entry.getName().startsWith(key) || ((entry.getFullname() != null) && entry.getFullname().startsWith(key)))) {
            if (validOnly == false) {
              matches.add(entry);
            } else {
              // With validOnly set, entries outside the Enterprise tree are dropped.
              boolean valid = StaticRegistry.getInstance().getTable().isWithin(entry, getEnterpriseId());
              if (valid) {
                matches.add(entry);
              }
            }
          }
        }
      }
    }

    return matches;
  }

  /**
   * Collects the entries, in groups the user may see, whose name or full name
   * starts with the key, ignoring case.
   */
  public static List<PolicyKey> findEntriesByName(boolean admin, browserAllowedGaiData userGinfo, String key) {
    // The search starts at the Enterprise group, so entries outside that tree are never found.
    ArrayList matches = new ArrayList<PolicyKey>();

    collectMatches(matches, admin, userGinfo, getEnterpriseId(), key);

    return matches;
  }
  /** Adds matching entries of the group and its child groups to the collection. */
  private static void collectMatches(List<PolicyKey> collection, boolean admin, browserAllowedGaiData userGinfo, long currentGid, String key) {

    // As with the tree builders, a hidden group's subgroups are still searched, so a user only
    // sees members of groups they are allowed.
    boolean allowed = admin || userGinfo.isGroupAllowed(currentGid);
    String keyLowered = key.toLowerCase();

    if (allowed) {
      List<PolicyKey> memberList = StaticRegistry.getInstance().getTable().getEntriesIn(currentGid);
      for (PolicyKey member: memberList) {
        if ((member.getName().toLowerCase().startsWith(keyLowered)) || ((member.getFullname() != null) && member.getFullname().toLowerCase().startsWith(keyLowered))) {
          collection.add(member);
        }
      }
    }

    /**
     * Now search the child groups...
     */
    List<PolicyKey> groupList = StaticRegistry.getInstance().getTable().getSubgroups(currentGid);
    for (PolicyKey group: groupList) {
      if (group.hasUid()) {
        // The key passed down is already lowered; lowering it again is harmless.
        collectMatches(collection, admin, userGinfo, group.getUid(), keyLowered);
      }
    }
  }

  /**
   * Finds an entry from "name", or from "name (id)" where either part may be the entry's name.
   */
  public static PolicyKey findEntryByPath(String path) {
    PolicyKey item = null;

    // For "Full Name (jdoe)" the text before "(" is tried first, then "jdoe"; an unclosed "(" only
    // tries the leading part.
    if (path.indexOf("(") > -1) {
      int displayIdStart = path.indexOf("(");
      int displayIdEnd = path.indexOf(")", displayIdStart);

      // try the part before the parenthesis
      item = findEntryByName(path.substring(0, displayIdStart).trim());
      if ((item == null) && (displayIdEnd > -1)) {
        // try the part inside the parentheses
        item = findEntryByName(path.substring(displayIdStart + 1, displayIdEnd).trim());
      }
    } else {
      // saved with just "name"
      item = findEntryByName(path.trim());
    }
    return item;
  }

  /** Fills the provided listbox with the policy groups under the Enterprise group. */
  public static void buildRootListbox(wfwListbox listbox, boolean admin, browserAllowedGaiData userGinfo) {

    long rootGid = getGroupIdByKey(enterpriseName);
    fillGroupListbox(listbox, admin, userGinfo, rootGid, "", false);
  }

  /** Fills the provided listbox with the policy groups under the Enterprise group. */
  public static void buildGroupListbox(wfwListbox listbox, boolean admin, browserAllowedGaiData userGinfo, boolean VipBlocked) {

    long rootGid = getGroupIdByKey(enterpriseName);
    fillGroupListbox(listbox, admin, userGinfo, rootGid, "", VipBlocked);
  }

  /** Fills the provided listbox with the policy entries under the provided group ID. */
  public static void fillEntryListbox(wfwListbox listbox, boolean admin, browserAllowedGaiData userGinfo, long rootGid) {
    // RequestTimer is constructed and dropped without being kept.
    new RequestTimer();

    // verify that the listbox is not null and that the specified group ID is allowed
    if (listbox != null) {
      if ((admin == true) || (userGinfo.isGroupAllowed(rootGid))) {
        // get the list of Entries in the specified group
        List<PolicyKey> entryList = StaticRegistry.getInstance().getTable().getEntriesIn(rootGid);
        for (PolicyKey entry: entryList) {
          // url-encode the backslash and the single quote in the value, escape them in the label
          listbox.add(
            entry.getName().replace("\\", "%5C").replace("'", "%27"),
            entry.describe(0).replace("\\", "\\\\").replace("'", "\\'")
          );
        }
      }
    }
  }

  /** Fills the provided listbox with the policy groups under the provided group ID. */
  public static void fillGroupListbox(wfwListbox listbox, boolean admin, browserAllowedGaiData userGinfo, long rootGid, String tab, boolean VipBlocked) {
    boolean childrenAllowed = false;

    if (listbox != null) {
      /**
       * verify that the specified group ID is allowed
       */
      if ((admin == true) || (userGinfo.isGroupAllowed(rootGid))) {
        // With VipBlocked set, the VIP group is left out of the listbox, and its subgroups are
        // still walked but without extra indentation.
        if ((VipBlocked == true) && (rootGid == vipId)) {
          if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(interfaceTag, "buildGroupListbox", "Skip the VIP Group...");
          }
          childrenAllowed = false;
        } else {
          childrenAllowed = true;
          // append the parent group's ID, name, & member count to the listbox
          StringBuffer displayName = new StringBuffer();

          displayName.append(tab);
          displayName.append(getGroupName(rootGid));
          displayName.append(" (");
          displayName.append(getMemberCount(rootGid));
          displayName.append(")");

          listbox.add(rootGid + "", displayName.toString());
        }
      }
      
      // get the list of Group children for the specified group ID
      ArrayList childGroups = StaticRegistry.getInstance().getTable().getSubgroups(rootGid);
      // Subgroups are listed in natural order so the listbox order is stable between calls.
      Collections.sort(childGroups, ComparatorFactory.naturalOrder());
      Iterator childIter = childGroups.iterator();
      while (childIter.hasNext()) {
        PolicyKey item = (PolicyKey) childIter.next();
        if (childrenAllowed == true) {
          // call this function again for the child group ID, while indicating an extra indentation
          fillGroupListbox(listbox, admin, userGinfo, item.getUid(), tab + "\u00a0\u00a0\u00a0\u00a0\u00a0", VipBlocked);
        } else {
          // call this function again for the child group ID, while preserving the same indentation
          fillGroupListbox(listbox, admin, userGinfo, item.getUid(), tab, VipBlocked);
        }
      }
    }
  }

  /** Returns a Map of all groups under the provided group ID to their indentation. */
  public static Map<PolicyKey, String> buildGroupMap(boolean admin, browserAllowedGaiData userGinfo, long rootGid, String tab, boolean VipBlocked) {
    String origin = "getGroupListbox";
    // LinkedHashMap keeps insertion order, so iteration follows the same depth-first, sorted order
    // as the listbox.
    Map<PolicyKey, String> groupMap = new LinkedHashMap<PolicyKey, String>();
    boolean childrenAllowed = false;

    /**
     * verify that the specified group ID is allowed
     */
    if ((admin == true) || (userGinfo.isGroupAllowed(rootGid))) {
      if ((VipBlocked == true) && (rootGid == vipId)) {
        if (logging.getInstance().pdebugReady()) {
          logging.getInstance().pdebug(interfaceTag, origin, "Skip the VIP Group...");
        }
        childrenAllowed = false;
      } else {
        // record the group with its indentation
        PolicyKey group = StaticRegistry.getInstance().getTable().getGroup(rootGid);
        // An allowed ID with no group in the table is not recorded and its children keep the
        // parent's indentation.
        if (group == null) {
          // no item found.. don't record anything
        } else {
          // found the item
          childrenAllowed = true;
          groupMap.put(group, tab);
        }
      }
    }
    
    // get the list of Group children for the specified group ID
    ArrayList childGroups = StaticRegistry.getInstance().getTable().getSubgroups(rootGid);
    Collections.sort(childGroups, ComparatorFactory.naturalOrder());
    Iterator childIter = childGroups.iterator();
    while (childIter.hasNext()) {
      PolicyKey item = (PolicyKey) childIter.next();
      if (childrenAllowed == true) {
        // call this function again for the child group ID, while indicating an extra indentation
        groupMap.putAll(buildGroupMap(admin, userGinfo, item.getUid(), tab + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;", VipBlocked));
      } else {
        // call this function again for the child group ID, while preserving the same indentation
        groupMap.putAll(buildGroupMap(admin, userGinfo, item.getUid(), tab, VipBlocked));
      }
    }

    return groupMap;
  }

  /** Returns the names of the entries in the specified group. */
  public static ArrayList<String> getGroupNames(long rootGid) {
    ArrayList matches = new ArrayList<String>();
    /**
     * get the list of Entries in the specified group
     */
    List<PolicyKey> entry = StaticRegistry.getInstance().getTable().getEntriesIn(rootGid);
    for (PolicyKey group: entry) {
      matches.add(group.getName());
    }
    return matches;
  }

  /** Returns the child group with the specified name inside the specified group. */
  public static PolicyKey findEntryInGroup(String member, long rootGid) {
    PolicyKey item = null;

    /**
     * get the list of Groups in the specified group
     */
    List<PolicyKey> grouplist = StaticRegistry.getInstance().getTable().getSubgroups(rootGid);
    for (PolicyKey group: grouplist) {
      if (group.getName().equals(member)) {
        item = group;
        break;
      }
    }
    return item;
  }

  /** Returns true if the specified name is a child group of the specified group. */
  public static boolean containsEntry(String member, long rootGid) {
    boolean result = false;

    /**
     * get the list of Groups in the specified group
     */
    List<PolicyKey> grouplist = StaticRegistry.getInstance().getTable().getSubgroups(rootGid);
    for (PolicyKey group: grouplist) {
      result = result || group.getName().equals(member);
      if (result == true) {
        break;
      }
    }
    return result;
  }

  /** Returns the ID of the named child group in the specified group, or the Ungrouped ID. */
  public static long getEntryIdInGroup(String member, long rootGid) {
    // If no child group has this name, the Ungrouped ID is returned, not -1.
    long result = getUngroupedId();

    boolean found = false;
    /**
     * get the list of Groups in the specified group
     */
    List<PolicyKey> grouplist = StaticRegistry.getInstance().getTable().getSubgroups(rootGid);
    for (PolicyKey group: grouplist) {
      if (found == false) {
        if (group.getName().equals(member)) {
          result = group.getUid();
          found = true;
        }
      }
    }
    return result;
  }

  /*
   * The names the real-time log filters use: the parent uid of an ID is its group, the VIP uid the
   * VIP group's ID, the local uid the Enterprise group (which holds every ID), and an ID is in a
   * filter when the filter's groups or IDs request it.
   */
  public static long getParentUid(String name) {
    return getGroupIdOfUser(name);
  }

  public static long getVipUid() {
    return getVipId();
  }

  public static long getLocalUid() {
    return getEnterpriseId();
  }

  public static boolean isInFilter(String name, List<String> groupNames, List<String> userNames) {
    return isRequestedBy(name, groupNames, userNames);
  }

  /** Getter for the Enterprise ID. */
  public static long getEnterpriseId() {
    return enterpriseId;
  }

  /** Getter for the numeric String representation of the Enterprise ID. */
  public static String getEnterpriseIdText() {
    return enterpriseIdText;
  }

  /** Getter for the Enterprise group's name. */
  public static String getEnterpriseName() {
    return enterpriseName;
  }

  /** Getter for the Ungrouped ID group's ID. */
  public static long getUngroupedId() {
    return ungroupedId;
  }

  /** Getter for the numeric String representation of the Ungrouped ID group ID. */
  public static String getUngroupedIdText() {
    return ungroupedIdText;
  }

  /** Getter for the Ungrouped ID group's name. */
  public static String getUngroupedName() {
    return ungroupedName;
  }

  /** Getter for the VIP ID. */
  public static long getVipId() {
    return vipId;
  }

  /** Getter for the numeric String representation of the VIP ID. */
  public static String getVipIdText() {
    return vipIdText;
  }

  /** Getter for the VIP group's name. */
  public static String getVipName() {
    return vipName;
  }

  /** Returns true if an entry exists with the specified name. */
  public static boolean hasEntry(String entryName) {
    boolean result = false;

    result = (StaticRegistry.getInstance().getTable().getEntry(entryName) != null);

    return result;
  }

  /** Returns true if a group exists with the specified ID. */
  public static boolean hasGroup(long groupId) {
    boolean result = false;

    result = (StaticRegistry.getInstance().getTable().getGroup(groupId) != null);

    return result;
  }

  /** Returns the PolicyKey found for the specified name. */
  public static PolicyKey findEntryByName(String userName) {
    PolicyKey entry = null;
    entry = StaticRegistry.getInstance().getTable().getEntry(userName);
    return entry;
  }

  /** Returns true if the specified name is in the specified group. */
  public static boolean isMemberByName(String userName, String groupName) {
    boolean result = false;

    /**
     * get the list of Groups in the specified group
     */
    Long gid = Long.parseLong(groupName);
    List<PolicyKey> grouplist = StaticRegistry.getInstance().getTable().getSubgroups(gid);
    for (PolicyKey group: grouplist) {
      // The name comparison ignores case and does not stop at the first match.
      result = result || group.getName().toLowerCase().equals(userName.toLowerCase());
    }
    return result;
  }

  /** Returns the PolicyKey with the specified group ID. */
  public static PolicyKey findGroupById(long groupId) {
    return StaticRegistry.getInstance().getTable().getGroup(groupId);
  }

  /** Returns true if the specified group has the specified entry. */
  public static boolean isMemberOf(long groupId, long userId) {
    boolean result = false;

    /**
     * get the list of members of the specified group
     */
    List<PolicyKey> grouplist = StaticRegistry.getInstance().getTable().getMemberList(groupId);
    for (PolicyKey group: grouplist) {
      result = result || (group.getUid() == userId);
      if (result == true) {
        // no need to finish the entire list
        break;
      }
    }
    return result;
  }

  /** Check if the requested filter list includes the user data. */
  public static boolean isRequested(String UserName, String GroupName, String ids) {
    return isRequestedWithFlag(UserName, GroupName, ids, false);
  }

  /** Check if the requested filter list includes the user data. */
  public static boolean isRequestedWithFlag(String UserName, String GroupName, String ids, boolean isAdmin) {
    ArrayList gnames = new ArrayList<String>();
    ArrayList unames = new ArrayList<String>();

    // add the entity to the chain of groups
    if (ids.equals(CategoryConstants.getAllIdsLabel())) {
      gnames.add(GroupName);
    } else {
      unames.add(ids);
    }

    return isRequestedByFlag(UserName, gnames, unames, isAdmin);
  }

  /** Check if the requested filter list includes the user data. */
  public static boolean isRequestedBy(String blocked, List<String> groupNames, List<String> userNames) {
    return isRequestedByFlag(blocked, groupNames, userNames, false);
  }

  /** Check if the requested filter list includes the user data. */
  public static boolean isRequestedByFlag(String blocked, List<String> groupNames, List<String> userNames, boolean isAdmin) {
    boolean isAllowed = false;
    long blockedGid = -1;

    /**
     * get the parent group for this item
     */
    PolicyKey item = StaticRegistry.getInstance().getTable().getEntry(blocked);
    if (item != null) {
      blockedGid = item.getParentUid();
    } else {
      /**
       * item is not found, so it counts as ungrouped...
       */
      blockedGid = getUngroupedId();
    }

    // VIP entries are only matched when the flag is set
    if ((isAdmin == false) && (blockedGid == getVipId())) {
      if (logging.getInstance().pmedReady()) {
        // item is null when the entry is unknown, but then blockedGid is the Ungrouped ID, which
        // only reaches here if it equals the VIP ID.
        logging.getInstance().pmed(interfaceTag, "isUserRequested2", "VIP User, DO NOT ADD(" + blocked + "), listed as (" + item.getName() + ")");
      }
      isAllowed = false;
    } else if (groupNames.contains(getEnterpriseIdText())) {
      // short circuit if everything is being matched
      isAllowed = true;
    } else if (userNames.contains(blocked)) {
      /**
       * short circuit, check the blocked user id to see if it is already in the allowed list...
       */
      isAllowed = true;
    } else if (groupNames.contains("" + blockedGid)) {
      isAllowed = true;
    } else {
      /*
       * Otherwise check the listed groups' members and the wildcard ids.
       */

      Iterator gIter = groupNames.iterator();
      while (gIter.hasNext() && !isAllowed) {
        String element = (String) gIter.next();
        // Group names that are not numeric parse to -1.
        isAllowed = isMemberOf(DateFormatter2.parseLong(-1, element), blockedGid);
      }

      Iterator idIter = userNames.iterator();
      while (idIter.hasNext() && !isAllowed) {
        String element = (String) idIter.next();
        // Only patterns with a leading or trailing "*" are matched here; exact names were already
        // checked above.
        if (isWildcard(element)) {
          isAllowed = StaticRegistry.getInstance().getTable().matches(element, blocked);
        }
      }
    }
    return isAllowed;
  }

  /** Returns an Iterator on the groups containing the specified group. */
  public static Iterator<String> getPathIterator(long currentGid) {
    ArrayList<String> parents = new ArrayList<String>();
    parents.add("" + currentGid);

    long rootGid = getEnterpriseId();
    String rootGStr = getEnterpriseIdText();

    // For the root itself the list is just its own ID; otherwise it runs root first down to the
    // group, e.g. ["1", "7", "12"] for group 12 under 7.
    if (currentGid != rootGid) {
      /**
       * add the parent of the current group, if applicable
       */
      long parentGid = getParentGroupId(currentGid);
      // The walk stops at -1 (no parent) or at the root, and the root ID is always added once at
      // the end.
      while ((parentGid != -1) && (parentGid != rootGid)) {
        parents.add("" + parentGid);
        parentGid = getParentGroupId(parentGid);
      }
      parents.add(rootGStr);
    }

    Collections.reverse(parents);

    return parents.iterator();
  }

  /** Returns an Iterator on the groups containing the specified member. */
  public static Iterator<String> getPathIteratorByName(String member) {
    ArrayList parents = new ArrayList<String>();
    // The first element is the member name, so after reversing the list ends with the name and
    // starts with the root ID.
    parents.add("" + member);

    long rootGid = getEnterpriseId();
    String rootGStr = getEnterpriseIdText();

    /**
     * get the parent of the member...
     */
    long parentGid = getGroupIdOfUser(member);
    while ((parentGid != -1) && (parentGid != rootGid)) {
      parents.add("" + parentGid);
      parentGid = getParentGroupId(parentGid);
    }

    parents.add(rootGStr);

    Collections.reverse(parents);

    return parents.iterator();
  }

  /** Returns the full path of the group whose ID is given as text. */
  public static String getPathString(String parentGrp) {
    // Text that does not parse gives group 0.
    return getFullPath(DateFormatter2.parseLong(0, parentGrp));
  }

  /** Returns the full path of a group, which is the list of groups containing the specified group. */
  public static String getFullPath(Long defaultGid) {
    StringBuffer gcontainer = new StringBuffer();

    List<String> parents = new ArrayList<String>();

    // build the path
    long rootGid = ListMatcher.getEnterpriseId();
    long parentGid = ListMatcher.getParentGroupId(defaultGid);
    while ((parentGid != -1) && (parentGid != rootGid)) {
      parents.add(ListMatcher.getGroupName(parentGid));
      parentGid = ListMatcher.getParentGroupId(parentGid);
    }
    Collections.reverse(parents);

    // iterate over the list of parent group names to assemble the Path string
    Iterator<String> pIter = parents.iterator();
    while (pIter.hasNext()) {
      String element = pIter.next();
      // For a group C under B under A under the root, the result is "A - B - C"; the root name
      // never appears.
      gcontainer.append(element).append(" - ");
    }
    gcontainer.append(ListMatcher.getGroupName(defaultGid));

    // return the result.
    return gcontainer.toString();
  }

  /** Returns the list of groups containing the specified member. */
  public static List<String> getPathList(String member) {
    List matches = new ArrayList<PolicyKey>();

    long rootGid = getEnterpriseId();
    long parentGid = getGroupIdOfUser(member);
    while ((parentGid != -1) && (parentGid != rootGid)) {
      matches.add(getGroupName(parentGid));
      parentGid = getParentGroupId(parentGid);
    }
    // The Enterprise name is always first after reversing, even for an entry whose parent chain
    // ends at -1 before reaching the root.
    matches.add(getEnterpriseName());
    Collections.reverse(matches);

    return matches;
  }

  /** Returns true if the specified string contains either a prefixing or suffixing "*". */
  public static boolean isWildcard(String element) {
    return (element.startsWith("*") || element.endsWith("*"));
  }

  /** Wildcarded string matching. */
  public static boolean matchesEntry(String key, String member) {
    return StaticRegistry.getInstance().getTable().matches(key, member);
  }

  /** Returns the list of matches. */
  public static ArrayList<String> filterMatching(String key, Iterator iterator) {
    ArrayList matches = new ArrayList<String>();

    String element;
    while (iterator.hasNext()) {
      element = (String) iterator.next();
      if (StaticRegistry.getInstance().getTable().matches(key, element)) {
        matches.add(element);
      }
    }

    return matches;
  }

  /** Returns the list of policy entries under the specified group. */
  public static ArrayList<PolicyKey> getEntries(long currentGID) {
    return StaticRegistry.getInstance().getTable().getEntriesUnder(currentGID);
  }

  // format will be "name,displayname,mail,path..." with the given delimiter
  /** Exports details of entries in this list. */
  public static String exportEntries(char delimiter) {
    StringBuilder ExportString = new StringBuilder(4096);

    ArrayList users = getEntries(getEnterpriseId());
    Iterator uIter = users.iterator();
    while (uIter.hasNext()) {
      PolicyKey item = (PolicyKey) uIter.next();
      StringBuilder lineEntry = new StringBuilder(256);
      lineEntry.append(item.getName()).append(delimiter);
      lineEntry.append(item.getFullname()).append(delimiter);
      lineEntry.append(item.getEmailAddress());

      List path = getPathList(item.getName());
      // The path is reversed back to leaf-first, so a line reads name, full name, mail, then the
      // nearest group up to just below the root.
      Collections.reverse(path);

      Iterator ptIter = path.iterator();
      while (ptIter.hasNext()) {
        String element = (String) ptIter.next();
        // The walk stops at the root name, compared ignoring case, so the root group is never
        // written to a line.
        if (element.equalsIgnoreCase(enterpriseName)) {
          // the root group is not included in the path...
          break;
        } else {
          lineEntry.append(delimiter).append(element);
        }
      }

      ExportString.append(lineEntry).append("\n");
    }

    return ExportString.toString();
  }

  /** Returns the registry's next id value. */
  public static synchronized long getRevision() {
    return StaticRegistry.getInstance().nextId();
  }

  // The names the group screens (jal) call.

  public static long topNodeUid() { return getEnterpriseId(); }
  public static long vipUid() { return getVipId(); }
  public static long ungroupedIdsUid() { return getUngroupedId(); }
  public static String topNodeName() { return getEnterpriseName(); }
  public static String vipName() { return getVipName(); }
  public static String ungroupedIdsName() { return getUngroupedName(); }
  public static String vipUidString() { return getVipIdText(); }
  public static String ungroupedIdsUidString() { return getUngroupedIdText(); }

  public static String groupName(long groupId) { return getGroupName(groupId); }

  /** the uid of the group of this name */
  public static long groupUid(String name) { return getGroupIdByKey(name); }

  public static PolicyKey findId(String name) { return findEntryByName(name); }

  public static PolicyKey findGroup(long groupId) { return findGroupById(groupId); }

  /** the IDs, in groups the user may see, whose name or full name starts with the typed text */
  public static ArrayList<PolicyKey> findIds(boolean admin, browserAllowedGaiData userGinfo, String key) {
    return new ArrayList<PolicyKey>(findEntriesByName(admin, userGinfo, key));
  }

  public static Map<PolicyKey, String> groupTree(boolean admin, browserAllowedGaiData userGinfo, long rootGid, String tab, boolean VipBlocked) {
    return buildGroupMap(admin, userGinfo, rootGid, tab, VipBlocked);
  }

  public static List<String> groupPath(String member) { return getPathList(member); }

  /** the number of IDs in a group, at every depth */
  public static int idCount(long groupId) { return getMemberCount(groupId); }

  public static boolean idExists(String name) { return hasEntry(name); }

  public static boolean wildcardMatches(String wild, String member) { return matchesEntry(wild, member); }

  /** a group of this name is directly in the given parent group */
  public static boolean groupExists(String name, String parentUid) {
    for (PolicyKey group : StaticRegistry.getInstance().getTable().getSubgroups(DateFormatter2.parseLong(-1L, parentUid))) {
      if (group.getName().equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }

  /** the second group is the first one or lies under it */
  public static boolean isSubgroup(long groupId, long otherId) {
    PolicyKey other = StaticRegistry.getInstance().getTable().getGroup(otherId);
    return other != null && StaticRegistry.getInstance().getTable().isWithin(other, groupId);
  }

  /** a free group uid (reserved) */
  public static long nextUid() { return StaticRegistry.getInstance().nextId(); }

  /** the uids of the groups under a group, at every depth */
  public static ArrayList<Long> subgroupUids(long groupId) {
    ArrayList<Long> uids = new ArrayList<Long>();
    for (PolicyKey group : StaticRegistry.getInstance().getTable().getNodeAndDescendants(groupId)) {
      uids.add(Long.valueOf(group.getUid()));
    }
    return uids;
  }
}
