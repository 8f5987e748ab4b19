package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wc.utils.logging.logging;

/**
 * Tree of groups and IDs, keyed in nodesById. A Long key maps to a list whose first element is the
 * group's own PolicyKey and whose other elements are children: Long uids for subgroups and String
 * names for IDs. A String key maps straight to the ID's PolicyKey, and a uid marked fake maps to
 * the String "FAKE".
 */
public final class GroupIdTree {
	//Internal constants:
	private static final String TREE_NAME = "gaiTree";
	
	//These are internal values that cannot change
	public static final String ROOT_GROUP = "root";
	/**
	 * Resetting the touched flags keeps these built-in group names active.
	 */
	public static final String ENTERPRISE_GROUP = "Enterprise";
	public static final String UNGROUPED_GROUP = "Ungrouped IDs";
	public static final String VIP_GROUP = "VIP";
	
	/**
	 * A name holding this character is registered as a wildcard node. It is only honoured as a
	 * leading and/or trailing character when matching.
	 */
	public static final String WILDCARD = "*";

	//Built-in users that are always kept active
	public static final Set<String> SPECIAL_NAMES = new HashSet<>();
	static {
		SPECIAL_NAMES.add("bypassed");
		SPECIAL_NAMES.add("system");
		SPECIAL_NAMES.add("firewall");
		SPECIAL_NAMES.add("noclient");
	}
	
	/**
	 * Maps a duplicate group uid to the uid that was kept. Each addEntry reads it to re-point
	 * parents. The map is static, so every tree shares it, and resetTouchedFlags and removeById
	 * change it.
	 */
	public static final HashMap<Long,Long> REDIRECTS = new HashMap<>();
	
	/**
	 * addEntry rejects these exact names and returns 1.
	 */
	public static final Set<String> INVALID_IDS = new HashSet<>();
	static {
		INVALID_IDS.add(WILDCARD);
		INVALID_IDS.add(" ");
	}

	
	/**
	 * Long uid -> List (PolicyKey first, then children), String name -> PolicyKey, or Long ->
	 * "FAKE".
	 */
	private final Map nodesById;
	private final List<PolicyKey> allNodes;
	/**
	 * Only names holding WILDCARD are listed here. findNode scans them in insertion order, so the
	 * first match wins.
	 */
	private final List<PolicyKey> wildcardNodes;
	
	/**
	 * Root has uid 0. Its list also collects parents that addEntry creates on the fly.
	 */
	private final PolicyKey rootNode = new PolicyKey(ROOT_GROUP,0);
	
	public GroupIdTree() {
		allNodes = Collections.synchronizedList(new ArrayList());

		allNodes.add(rootNode);
		
		nodesById = Collections.synchronizedMap(new HashMap());
		List l = Collections.synchronizedList(new ArrayList());
		l.add(rootNode);
		// Uid 0 must map to root's list, because addEntry adds auto-created parents to
		// getChildren(0) without a null check.
		nodesById.put(new Long(0), l);
		
		wildcardNodes = new ArrayList<>();
	}
	
	/**
	 * Marks the built-in groups, the special users and the groups above
	 * those users as active, marks every other node as inactive and
	 * clears the redirects.
	 */
	public void resetTouchedFlags() {
		Set parents = new HashSet<>();
		for (PolicyKey gsd : allNodes) {
			if (gsd.getName().equals(ROOT_GROUP) || gsd.getName().equals(ENTERPRISE_GROUP)
					|| gsd.getName().equals(UNGROUPED_GROUP) || gsd.getName().equals(VIP_GROUP)) {
				gsd.setActive(true);
			} else if (SPECIAL_NAMES.contains(gsd.getName())) {
				gsd.setActive(true);
				parents.add(gsd.getParentUid());
			} else {
				gsd.setActive(false);
			}
		}
		
		// Walks up from each special user's group and keeps every ancestor active. It stops below
		// Enterprise, which was already kept active above.
		for (Iterator i = parents.iterator(); i.hasNext();) {
			Long uidGroup = (Long)i.next();
			PolicyKey parent = findNode(uidGroup);
			while (parent != null) {
				if (!parent.getName().equals(ENTERPRISE_GROUP) && parent != rootNode) {
					parent.setActive(true);
					if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(TREE_NAME, "setTouchedFalse", "Keeping group (" + parent.getName() + ") -> (" + parent.getUid() + "");
					parent = findNodeById(parent.getParentUid());
				} else {
					break;
				}
			}
		}
		
		//Clear any redirects
		REDIRECTS.clear();
	}
	
	/**
	 * Looks up a Long uid or a String name. For a group list it returns the list's first element.
	 * If the key is absent and is a String, the first wildcard node whose pattern matches is
	 * returned. A "FAKE" entry or an unknown Long gives null.
	 */
	public PolicyKey findNode(Object gd) {
		PolicyKey rc = null;
		
		Object o = nodesById.get(gd);
		if (o != null) {
			if (o instanceof List) {
				rc = (PolicyKey)((List)o).get(0);
			} else if (o instanceof PolicyKey) {
				rc = (PolicyKey)o;
			}
		} else {
			if (gd instanceof String) {
				String user = (String)gd;

				for (PolicyKey wild : wildcardNodes) {
					if (matchesWildcard(wild.getName(),user)) {
						rc = wild;
						break;
					}
				}
			}
		}
		return rc;
	}

	/**
	 * An ID registered exactly under user never matches a wildcard. "*ab*" tests contains, "ab*"
	 * tests startsWith, and "*ab" tests endsWith. A pattern with no leading or trailing '*' never
	 * matches.
	 */
	public boolean matchesWildcard(String wild, String user) {
		boolean rc = false;
		if (wild != null && user != null) {
			Object o = nodesById.get(user);
			PolicyKey exactMatch = null;
			if (o instanceof PolicyKey) {
				exactMatch = (PolicyKey)o;
			}
			
			if (exactMatch == null || !exactMatch.getName().equals(user)) {
				if (wild.startsWith(WILDCARD) && wild.endsWith(WILDCARD)) {
					// For "*" alone, both checks pass and contains is "", so every user matches.
					String contains = wild.substring(1,wild.length()-1);
					if (user.indexOf(contains) > -1) {
						rc = true;
					}
				} else if (wild.endsWith(WILDCARD)) {
					String starts = wild.substring(0,wild.length()-1);
					if (user.startsWith(starts)) {
						rc = true;
					}
				} else if (wild.startsWith(WILDCARD)) {
					String ends = wild.substring(1,wild.length());
					if (user.endsWith(ends)) {
						rc = true;
					}
				}
			}
		} else {
			if (logging.getInstance().perrReady()) logging.getInstance().perr("gaiTree", "checkWildcard","ERROR: Invalid args wild(" + wild + "), user(" + user + ")");
		}
		return rc;
	}

	public PolicyKey findNodeById(long uid) {
		return findNode(new Long(uid));
	}

	/**
	 * Returns the live list, so callers mutate the tree through it. The result is null for a
	 * missing uid or an ID entry, and a new empty list for a "FAKE" entry, so additions to that
	 * empty list are lost.
	 */
	public List getChildren(long id) {
		List rc = null;

		Object o = nodesById.get(new Long(id));
		if (o == null || o instanceof PolicyKey) {
			rc = null;
		} else if (o instanceof String) {
			rc = new ArrayList();
		} else {
			rc = (List)o;
		}

		return rc;
	}
	
	public void markAsFake(long hashName) {
		nodesById.put(new Long(hashName),"FAKE");
	}
	
	/**
	 * Adds or updates a group (uid > 0) or an ID (uid == 0, keyed by name). Returns 0 on success,
	 * or 1 for a negative uid or parentId, a null or "null" name, or an invalid ID.
	 */
	public int addEntry(String name, long uid, String parent, long parentId, 
					int fileUid, int line,
					String filterCatsHashName,String contentCatsHashName,String fullname,
					String thresholdHashName,String displayCatsHashName,String maxIDsHashName,
					String blockProtocolsHashName,String emailUsage,String saveDest) {
		
		int rc = 0;
		
		if (uid >= 0 && parentId >= 0) {
			//Catch null and invalid entries
			if (name != null && !name.equals("null")) {
				if (INVALID_IDS.contains(name)) {
					if (logging.getInstance().perrReady()) logging.getInstance().perr("gaiTree", "add","Found an invalid ID (" + name + "). uid(" + uid + "), parent (" + parent + "), parent uid (" + parentId + "), file(" + fileUid + "), line (" + line + ")");
					return 1;
				}
				
				//Initialize the existing node
				PolicyKey existingPK = null;
				
				//Reset the Enterprise parent value
				if (uid == parentId) {
					// A self-parented entry is re-homed under the first unlocked Enterprise group,
					// or under uid 1 if there is none.
					parentId = findIdByName(ENTERPRISE_GROUP);
					if (parentId == -1) {
						//Fallback when no Enterprise group is found
						parentId = 1;
					}
					parent = ENTERPRISE_GROUP;
				}

				
				//See if entry already exists
				if (uid == 0) {
					//uid == 0 use name lookup
					existingPK = findNode(name);
				} else {
					existingPK = findNode(new Long(uid));
				}
				if (existingPK != null) {
					/*
					 * A wildcard node matching a different name is not an existing entry
					 */
					if (isWildcardNode(existingPK) && !existingPK.getName().equals(name)) {
						// A wildcard was returned only because the name matched its pattern. The
						// entry is new, not that wildcard.
						existingPK = null;
					} else {
						/*
						 * Handle change in Ancestry
						 */
						if (existingPK.getParentUid() != parentId) {
							List oldParentChildren = getChildren(existingPK.getParentUid());
							if (oldParentChildren != null) {
								if (uid == 0) {
									oldParentChildren.remove(existingPK.getName());
								} else {
									oldParentChildren.remove(new Long(existingPK.getUid()));
								}
							}
							
							//Always re-added to the new parent below
						}
					}
				}
				
				// Applied after the ancestry check, so an earlier duplicate merge sends children
				// to the surviving uid.
				Long redirect = REDIRECTS.get(new Long(parentId));
				if (redirect != null) {
					parentId = redirect.longValue();
				}
				
				List parentChildren = getChildren(parentId);
				// An unknown or empty parent gets a locked placeholder named after parent, hung
				// under root. Locked nodes are skipped by findIdByName until a real entry for that
				// uid unlocks them.
				if (parentChildren == null || parentChildren.size() == 0) {
					PolicyKey pk = new PolicyKey(parent,0);
					pk.setUid(parentId);
					pk.setLocked(true);
					
					List l = Collections.synchronizedList(new ArrayList());
					l.add(pk);
					
					//Place back into map for future reference
					nodesById.put(new Long(parentId),l);
					parentChildren = l;
					
					//Add new node to search main entry list
					allNodes.add(pk);
					
					//Add parent as a child of root node.
					List rootNodeList = getChildren(rootNode.getUid());
					rootNodeList.add(new Long(parentId));
				}
				
				//A group with the same name under the parent keeps the first UID allocated
				if (uid > 0) {
					// Names compare case-insensitively. On a match with a different uid, the new
					// uid's children move to the existing group, a redirect is recorded, and the
					// existing uid is used from here on.
					for (Iterator i1 = parentChildren.iterator(); i1.hasNext();) {
						Object o = i1.next();
						if (o instanceof Long) {
							PolicyKey pk = findNode((Long)o);
							if (pk != null && pk.getName().equalsIgnoreCase(name)) {
								existingPK = pk;
								if (uid != pk.getUid()) {
									List ids = getChildren(pk.getUid());

									//Duplicate: drop the new uid and keep the existing one
									Object removedEntry = nodesById.remove(new Long(uid));

									//Migrate the children
									if (removedEntry != null && removedEntry instanceof List) {
										for (Iterator i2 = ((List)removedEntry).iterator(); i2.hasNext();) {
											Object childKey = i2.next();
											if (childKey instanceof String || childKey instanceof Long) {
												PolicyKey child = findNode(childKey);
												// This throws NullPointerException if a migrated
												// child key no longer resolves to a node.
												child.setParentUid(pk.getUid());

												if (childKey instanceof String) {
													ids.add(child.getName());
												} else {
													ids.add(new Long(child.getUid()));
												}
											}
										}
									}

									REDIRECTS.put(new Long(uid),new Long(pk.getUid()));

									uid = pk.getUid();
								}
								break;
							}
						}
					}
				}
				
				//Check if already exists done
				
				//Start adding the Node
				if (uid > 0) {
					List uids = getChildren(uid);
					if (uids != null && uids.size() != 0) {
						// The uid already has a list, such as a placeholder, so its PolicyKey is
						// updated in place. Because the list is reused, the group's existing
						// children are preserved.
						PolicyKey pk = (PolicyKey)uids.get(0);
						
						pk.setName(name);
						pk.setUid(uid);
						pk.setLocked(false);
						
						if (pk.getParentUid() >= 0) {
							List oldPsPsChildren = getChildren(pk.getParentUid());
							if (oldPsPsChildren != null) {
								oldPsPsChildren.remove(new Long(uid));
							}
						}
						pk.setParentUid(parentId);
						
						if (!parentChildren.contains(new Long(uid))) {
							parentChildren.add(new Long(uid));
						}
						
						pk.setFileUid(fileUid);
						pk.setLine(line);
						pk.setFilterUid(filterCatsHashName);
						pk.setContentUid(contentCatsHashName);
						pk.setThresholdUid(thresholdHashName);
						pk.setDisplayCategoriesUid(displayCatsHashName);
						pk.setMaxIdsUid(maxIDsHashName);
						pk.setProtocolUid(blockProtocolsHashName);
						pk.setEmailAddress(emailUsage);
						pk.setSaveDirectory(saveDest);
						
						//Touch node
						pk.setActive(true);
					} else {
						PolicyKey pk = null;
						if (existingPK == null) {
							pk = new PolicyKey(name,0);
						} else {
							pk = existingPK;
						}

						pk.setUid(uid);
						pk.setParentUid(parentId);
						
						pk.setFileUid(fileUid);
						pk.setLine(line);
						pk.setFilterUid(filterCatsHashName);
						pk.setContentUid(contentCatsHashName);
						pk.setThresholdUid(thresholdHashName);
						pk.setDisplayCategoriesUid(displayCatsHashName);
						pk.setMaxIdsUid(maxIDsHashName);
						pk.setProtocolUid(blockProtocolsHashName);
						pk.setEmailAddress(emailUsage);
						pk.setSaveDirectory(saveDest);
						
						//Touch node
						pk.setActive(true);
						pk.setLocked(false);
						
						//Remove from the root node's children
						List lRoot = getChildren(rootNode.getUid());
						// A group that was first seen as a placeholder parent is now placed
						// properly, so it leaves root's child list.
						lRoot.remove(new Long(uid));
						
						//Create list that will eventually hold members under this entry
						List members = Collections.synchronizedList(new ArrayList());
						members.add(pk);

						if (!parentChildren.contains(new Long(uid))) {
							parentChildren.add(new Long(uid));
						}
						
						//Place back into map for future reference
						nodesById.put(new Long(uid),members);

						//Add new node to search main entry list
						allNodes.add(pk);
					}
				} else {
					//uid == 0 use name lookup
					PolicyKey pk = existingPK;
					
					//Don't know what this entry is
					if (pk == null) {
						// Only newly created IDs are checked for wildcards. An existing ID that is
						// updated is never added to wildcardNodes.
						pk = new PolicyKey(name,0);
						
						pk.setUid(uid);
						pk.setParentUid(parentId);
						
						pk.setFileUid(fileUid);
						pk.setLine(line);
						pk.setFilterUid(filterCatsHashName);
						pk.setContentUid(contentCatsHashName);
						pk.setThresholdUid(thresholdHashName);
						pk.setDisplayCategoriesUid(displayCatsHashName);
						pk.setMaxIdsUid(maxIDsHashName);
						pk.setProtocolUid(blockProtocolsHashName);
						pk.setEmailAddress(emailUsage);
						pk.setSaveDirectory(saveDest);
						pk.setFullname(fullname);
						
						//Touch node
						pk.setActive(true);
						pk.setLocked(false);
						
						//Add the ID as a child of its parent.
						parentChildren.add(name);
						
						//Place back into map for future reference
						nodesById.put(name,pk);

						//Add new node to search main entry list
						allNodes.add(pk);
						
						if (name.indexOf(WILDCARD) > -1) {
							wildcardNodes.add(pk);
						}
					} else {
						pk.setUid(uid);
						pk.setParentUid(parentId);

						if (!parentChildren.contains(name)) {
							parentChildren.add(name);
						}

						pk.setFileUid(fileUid);
						pk.setLine(line);
						pk.setFilterUid(filterCatsHashName);
						pk.setContentUid(contentCatsHashName);
						pk.setThresholdUid(thresholdHashName);
						pk.setDisplayCategoriesUid(displayCatsHashName);
						pk.setMaxIdsUid(maxIDsHashName);
						pk.setProtocolUid(blockProtocolsHashName);
						pk.setEmailAddress(emailUsage);
						pk.setSaveDirectory(saveDest);
						pk.setFullname(fullname);

						//Touch node
						pk.setActive(true);
						pk.setLocked(false);
					}
				}
			} else {
				if (logging.getInstance().perrReady()) logging.getInstance().perr("gaiTree", "add","Found a nasty, ID null. uid(" + uid + "), parent (" + parent + "), parent uid (" + parentId + "), file(" + fileUid + "), line (" + line + ")");
				rc = 1;
			}
		} else {
			rc = 1;
		}

		return rc;
	}

	/**
	 * This assumes the Child was already added to
	 * the listing of Nodes (@See addEntry)
	 */
	public void addChild(long id, Object child) {
		List lChildren = getChildren(id);
		if (lChildren != null) {
			lChildren.add(child);
		}
	}

	public PolicyKey findNodeByName(String name) {
		PolicyKey rc = null;

		for (PolicyKey node : allNodes) {
			if (node.getName().equals(name)) {
				rc = node;
				break;
			}
		}

		return rc;
	}
	
	/**
	 * The name goes through findNode, so an unknown name can remove the first matching wildcard
	 * node instead.
	 */
	public PolicyKey removeByName(String name) {
		PolicyKey rc = findNode(name);

		if (rc != null) {
			removeNode(rc);
		}

		return rc;
	}
	
	public PolicyKey removeById(long uid) {
		PolicyKey rc = findNodeById(uid);

		if (rc != null) {
			removeNode(rc);
		}

		//Clean up any redirects as well
		REDIRECTS.remove(new Long(uid));

		return rc;
	}
	
	/**
	 * Keys by uid when the node has one, else by name, mirroring how addEntry stored it. A removed
	 * group's children stay in the map but become unreachable from the tree.
	 */
	public PolicyKey removeNode(PolicyKey gsd) {
		if (gsd != null) {
			List parentChildren = getChildren(gsd.getParentUid());
			if (parentChildren != null) {
				parentChildren.remove(gsd.hasUid() ? new Long(gsd.getUid()) : gsd.getName());
			}
			
			//Remove all internal maps to the node
			nodesById.remove(gsd.hasUid() ? new Long(gsd.getUid()) : gsd.getName());
			allNodes.remove(gsd);
			wildcardNodes.remove(gsd);

			if (logging.getInstance().pmedReady()) logging.getInstance().pmed(TREE_NAME, "delete", "Deleted -> (" + gsd + ")");
		} else {
			if (logging.getInstance().pmedReady()) logging.getInstance().pmed(TREE_NAME, "delete", "WARNING: GSD Null, cannot remove.");
		}
		
		return gsd;
	}

	@Override
	public String toString() {
		RequestTimer jitTimer = new RequestTimer();
		
		StringBuffer rc = new StringBuffer();
		rc.append(buildTreeString(getChildren(0),""));

		rc.append("Total Time -> (");
		rc.append(jitTimer.describe());
		rc.append(")\n");
		return rc.toString();
	}
	
	public String dumpNodes() {
		StringBuffer dump = new StringBuffer();
		
		for (Iterator i = nodesById.entrySet().iterator(); i.hasNext();) {
			Map.Entry set = (Map.Entry)i.next();
			
			Object id = set.getKey();
			dump.append(id);
			dump.append(" -> ");
			if (id instanceof Long) {
				if (set.getValue() instanceof String) {
					dump.append(set.getValue());
				} else {
					for (Iterator i1 = ((List)set.getValue()).iterator(); i1.hasNext();) {
						dump.append(i1.next());
						if (i1.hasNext()) {
							dump.append(", ");
						}
					}
				}
			} else if (id instanceof String) {
				dump.append(set.getValue());
			}
			
			dump.append("\r\n");
		}
		
		return dump.toString();
	}
	
	/**
	 * Long children recurse one tab deeper, and String IDs print one tab past spaces. Reaching the
	 * PolicyKey head prints the whole list. A Long of 0 inside a list would loop back to root, so
	 * it is logged instead.
	 */
	public String buildTreeString(List nodes,String spaces) {
		if (logging.getInstance().pmedReady()) logging.getInstance().pmed(TREE_NAME, "generateTree", "Start - " + nodes);
		
		//Check begin
		if (nodes == null) {
			if (logging.getInstance().perrReady()) logging.getInstance().perr(TREE_NAME, "generateTree", "This Tree is no longer viable");
			return "";
		}
		
		StringBuffer tree = new StringBuffer();

		for (Iterator i = nodes.iterator(); i.hasNext();) {
			Object current = i.next();
			if (current instanceof Long) {
				if (((Long)current).longValue() != 0) {
					tree.append(buildTreeString(getChildren(((Long)current).intValue()),spaces + "\t"));
				} else {
					if (logging.getInstance().perrReady()) logging.getInstance().perr(TREE_NAME, "generateTree", "TREE is INVALID");
				}
			} else if (current instanceof String) {
				tree.append(spaces + "\t");
				tree.append(findNode(current));
				tree.append("\n");
			} else if (current instanceof PolicyKey) {
				tree.append(spaces);
				tree.append(nodes);
				tree.append("\n");
			}
		}

		return tree.toString();
	}
	
	public boolean isWildcardNode(PolicyKey pk) {
		return (wildcardNodes.indexOf(pk) > -1);
	}

	public Iterator iterateNodes() {
		return allNodes.iterator();
	}
	
	/**
	 * Returns -1 when no unlocked node has this exact, case-sensitive name. Locked placeholders
	 * are ignored.
	 */
	public long findIdByName(String name) {
		long rc = -1;
		
		for (PolicyKey pk : allNodes) {
			if (pk.getName().equals(name) && !pk.isLocked()) {
				rc = pk.getUid();
				break;
			}
		}
		
		return rc;
	}
	
	/**
	 * Collects only IDs, at every depth. A uid mapped to "FAKE" or to an ID entry makes the List
	 * cast throw ClassCastException.
	 */
	public ArrayList<PolicyKey> getSubtreeNodes(long id) {
		ArrayList rc = new ArrayList();
		
		List children = (List)nodesById.get(new Long(id));
		
		if (children != null) {
			for (Iterator i = children.iterator(); i.hasNext();) {
				Object o = i.next();
				if (o instanceof Long) {
					//Normal Group
					rc.addAll(getSubtreeNodes(((Long)o).longValue()));
				} else if (o instanceof String) {
					PolicyKey pk = findNode(o);
					if (o != null) {
						rc.add(pk);
					}
				}
			}
		}
		
		Collections.sort(rc,ComparatorFactory.byFullnameWithDefault());

		return rc;
	}
	
	/**
	 * Collects groups only, each followed by its descendant groups, and then sorts the whole
	 * result.
	 */
	public List<PolicyKey> getNodeAndDescendants(long id){
		List<PolicyKey> result = new ArrayList<>();
		
		List children = getChildren(id);
		
		if (children != null) {
			for (Iterator i = children.iterator(); i.hasNext();) {
				Object o = i.next();
				if (o instanceof Long) {
					//Normal Group 
					PolicyKey pk = findNode(o);
					if (pk != null) {
						result.add(pk);
						result.addAll(getNodeAndDescendants(((Long)o).longValue()));
					}
				}
			}
		}
		
		Collections.sort(result, ComparatorFactory.naturalOrder());
		
		return result;
	}

	/**
	 * Returns as listing of all the nodes (id and subtrees) under the given parent.
	 * Parent id must be of a subtree node itself, can be root node
	 */
	public ArrayList<PolicyKey> getDeepChildren(long id) {
		ArrayList rc = new ArrayList();
		
		List children = (List)nodesById.get(new Long(id));
		if (children != null) {
			for (Iterator i = children.iterator(); i.hasNext();) {
				Object o = i.next();
				if (o instanceof Long) {
					//Normal Group 
					rc.add(findNode(o));
					rc.addAll(getDeepChildren(((Long)o).longValue()));
				} else if (o instanceof String) {
					//ID Belonging to this Group
					rc.add(findNode(o));
				}
			}
		}
		
		Collections.sort(rc,ComparatorFactory.naturalOrder());

		return rc;
	}

	public ArrayList<PolicyKey> getDirectIds(long id) {
		ArrayList<PolicyKey> rc = new ArrayList();
		
		Object o = nodesById.get(new Long(id));
		if (o != null && o instanceof List) {
			List children = (List)o;
			
			for (int i = 0; i < children.size(); i++) {
				Object idORgroup = children.get(i);
				if (idORgroup instanceof String) {
					//ID Belonging to this Group
					PolicyKey pk = findNode(idORgroup);
					if (pk != null) {
						rc.add(pk);
					}
				}
			}
		}
		Collections.sort(rc,ComparatorFactory.byFullnameWithDefault());

		return rc;
	}
	
	public ArrayList<PolicyKey> getDirectSubgroups(long id) {
		ArrayList rc = new ArrayList();
		
		Object o = nodesById.get(new Long(id));
		if (o != null && o instanceof List) {
			List children = (List)o;
			if (children != null) {
				for (Iterator i = children.iterator(); i.hasNext();) {
					Object idORgroup = i.next();
					if (idORgroup instanceof Long) {
						//Normal Group 
						PolicyKey pk = findNode(idORgroup);
						if (pk != null) {
							rc.add(pk);
						}
					}
				}
			}
		}
		Collections.sort(rc,ComparatorFactory.naturalOrder());

		return rc;
	}
	
	public ArrayList<PolicyKey> getDirectChildren(long id) {
		ArrayList rc = new ArrayList();
		
		List children = (List)nodesById.get(new Long(id));
		if (children != null) {
			for (Iterator i = children.iterator(); i.hasNext();) {
				Object o = i.next();
				if (o instanceof Long || o instanceof String) {
					//Group or ID
					PolicyKey pk = findNode(o);
					if (pk != null) {
						rc.add(pk);
					}
				}
			}
		}

		Collections.sort(rc, ComparatorFactory.naturalOrder());

		return rc;
	}

	/**
	 * Counts IDs in the whole subtree. Subgroups add their totals, not themselves.
	 */
	public int countIds(long id) {
		int rc = 0;
		
		List children = (List)nodesById.get(new Long(id));
		if (children != null) {
			for (Iterator i = children.iterator(); i.hasNext();) {
				Object o = i.next();
				if (o instanceof Long) {
					rc += countIds(((Long)o).longValue());
				} else if (o instanceof String) {
					rc++;
				}
			}
		}
		return rc;
	}
	
	/**
	 * For a given PolicyKey checks if it sits under a specified Ancestor in the tree.
	 */
	public boolean isUnderAncestor(PolicyKey pk, long uid) {
		boolean rc = false;
		
		ArrayList<Long> uids = new ArrayList<Long>();
		uids.add(new Long(uid));
		while (uids.size() > 0 && rc == false) {
			Object o = uids.remove(0);
			rc |= (pk == findNode(o));
			if (o instanceof Long) {
				for (PolicyKey current : getDirectIds(((Long)o).longValue())) {
					rc |= (pk == current);
				}
				
				for (PolicyKey current : getDirectSubgroups(((Long)o).longValue())) {
					uids.add(new Long(current.getUid()));
				}
			}
		}

		return rc;
	}

	/**
	 * Logs every node and every wildcard node at debug level.
	 */
	public void logDebugListing() {
		for (PolicyKey node : allNodes) {
			if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(TREE_NAME, "debuggingTree", "LISTING: " + node.toString());
		}
		
		for (PolicyKey node : wildcardNodes) {
			if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(TREE_NAME, "debuggingTree", "WILD: " + node.toString());
		}
	}

	/**
	 * Returns the live synchronized list. Iterating it needs external locking on the list.
	 */
	public List<PolicyKey> getAllNodes() {
		return allNodes;
	}

	/*
	 * The names ListMatcher, the policies and the protocol job call these lookups by.
	 */
	public PolicyKey getEntry(String name) {
		return findNodeByName(name);
	}

	public PolicyKey getGroup(long uid) {
		return findNodeById(uid);
	}

	public long getGroupId(String name) {
		return findIdByName(name);
	}

	public boolean matches(String wild, String user) {
		return matchesWildcard(wild, user);
	}

	public boolean isWithin(PolicyKey pk, long uid) {
		return isUnderAncestor(pk, uid);
	}

	public Iterator entryIterator() {
		return iterateNodes();
	}

	public PolicyKey[] getAllEntries() {
		synchronized (allNodes) {
			return allNodes.toArray(new PolicyKey[0]);
		}
	}

	/** The groups directly in a group. */
	public ArrayList<PolicyKey> getSubgroups(long id) {
		return getDirectSubgroups(id);
	}

	public ArrayList<PolicyKey> getPathIterator(long id) {
		return getDirectSubgroups(id);
	}

	/** The IDs directly in a group. */
	public ArrayList<PolicyKey> getEntriesIn(long id) {
		return getDirectIds(id);
	}

	public ArrayList<PolicyKey> findGroupById(long id) {
		return getDirectIds(id);
	}

	/** The groups and IDs directly in a group. */
	public ArrayList<PolicyKey> getChildList(long id) {
		return getDirectChildren(id);
	}

	/** The groups and IDs in a group, at every depth. */
	public ArrayList<PolicyKey> getMemberList(long id) {
		return getDeepChildren(id);
	}

	public ArrayList<PolicyKey> getPolicyKeys(long id) {
		return getDeepChildren(id);
	}

	/** The IDs in a group, at every depth. */
	public ArrayList<PolicyKey> getEntriesUnder(long id) {
		return getSubtreeNodes(id);
	}

	public int getMemberCount(long id) {
		return countIds(id);
	}

	/** The entry with the given uid (the name the group operations use). */
	public PolicyKey getByUid(long uid) {
		return findNodeById(uid);
	}

	/** The groups and IDs directly in a group, as the group operations walk them. */
	public ArrayList<PolicyKey> getChildrenOf(long id) {
		return getDirectChildren(id);
	}

	/*
	 * The names the group and ID requests, the delete and move operations and the group
	 * screens call.
	 */

	/** Marks all but the built-in groups inactive, before the touched entries are marked again. */
	public void clear() {
		resetTouchedFlags();
	}

	public PolicyKey findByKey(Object key) {
		return findNode(key);
	}

	public PolicyKey findByName(String name) {
		return findNodeByName(name);
	}

	public PolicyKey findByUid(Long uid) {
		return findNodeById(uid.longValue());
	}

	/** The entry in this tree that stands for the given one: by uid for a group, by name for an ID. */
	public PolicyKey findMatching(PolicyKey key) {
		return key.hasUid() ? findNodeById(key.getUid()) : findNode(key.getName());
	}

	public PolicyKey getNode(long uid) {
		return findNodeById(uid);
	}

	public PolicyKey groupGet(long uid) {
		return findNodeById(uid);
	}

	public List<PolicyKey> getAll() {
		return getAllNodes();
	}

	public List<PolicyKey> getEntries() {
		return getAllNodes();
	}

	/** The IDs directly in a group. */
	public ArrayList<PolicyKey> idsInGroup(long id) {
		return getDirectIds(id);
	}
}
