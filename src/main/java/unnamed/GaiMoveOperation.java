package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import wc.utils.logging.logging;

/**
 * This class manages a move operation of an item within the GAI
 * database. Only IDs and groups can be moved to new parent locations.
 *
 */
public class GaiMoveOperation extends GaiOperation
{
	private static final String logName = "gaiOperationMove";
	
	/**
	 * Null when the given uid is not positive or the tree has no such node. runOperation then only
	 * sets an error status.
	 */
	private PolicyKey targetGroup;
	
	/**
	 * The only parameter needed is the uid of the group to move the item(s) to.
	 * @param targetGroupUid
	 */
	public GaiMoveOperation(long targetGroupUid)
	{
		if(logging.getInstance().pminReady())
		{
			logging.getInstance().pmin(logName, logName, "New move operation to group w/ uid (" + targetGroupUid + ")");
		}
		// check for valid group uid
		if(targetGroupUid > 0)
		{
			// load the group
			targetGroup = StaticRegistry.getInstance().getTable().getNode(targetGroupUid);								
		}
		else
		{
			targetGroup = null;
		}
	}
	/**
	 * Re-adds the removed key under targetGroup through a row. A uid above 0 means a group; ids
	 * carry uid 0. The key's file is marked affected even when the add fails, so the flush still
	 * rewrites it.
	 */
	private final boolean moveGroup(PolicyKey key, List<PolicyKey> children)
	{
		boolean success = true;
		// convert to row
		GaiRecord row = key.toProperties();
		// set new parent information
		row.put("parentName", targetGroup.getName());
		row.put("parentUid", targetGroup.getUid() + "");
		// attempt to add the row
		if(StaticRegistry.getInstance().addRow(row))
		{
			// for groups we need to add its children
			if(key.getUid() > 0)
			{
				if(logging.getInstance().pminReady())
				{
					logging.getInstance().pmin(logName, "move", "OK: Moved group(" + key.getName() + ") with uid(" + key.getUid() + ") to(" + targetGroup.getName() + ") with uid(" + targetGroup.getUid() + ").");
				}				
				// if the group had children
				if(children != null)
				{
					// add each child to this group
					for(PolicyKey child : children)
					{
						// Children that have a uid are re-attached by uid, the others by name.
						if(child.hasUid())
						{
							StaticRegistry.getInstance().getTable().addChild(key.getUid(), Long.valueOf(child.getUid()));
						}
						else
						{
							StaticRegistry.getInstance().getTable().addChild(key.getUid(), child.getName());
						}
						
					}
				}
			}
			else
			{
				if(logging.getInstance().pminReady())
				{
					logging.getInstance().pmin(logName, "move", "OK: Moved id(" + key.getName() + ") to(" + targetGroup.getName() + ") with uid(" + targetGroup.getUid() + ").");				
				}	
			}
		}
		else
		{
			if(key.getUid() > 0)
			{
				if(logging.getInstance().perrReady())
				{
					logging.getInstance().perr(logName, "move", "ERROR: Moving group(" + key.getName() + ") with uid(" + key.getUid() + ") to(" + targetGroup.getName() + ") with uid(" + targetGroup.getUid() + ").");					
				}
			}
			else
			{
				if(logging.getInstance().perrReady())
				{
					logging.getInstance().perr(logName, "move", "ERROR: Moving user (" + key.getName() + ") to(" + targetGroup.getName() + ") with uid(" + targetGroup.getUid() + ").");					
				}				
			}
			success = false;
		}
		// mark file as affected
		super.addAffectedFile(key.getFileUid());
		return success;
	}
	@Override
	public boolean runOperation()
	{
		return runOperation(true);
	}
	/**
	 * Passing false skips the flush, so a caller can run several moves and flush once.
	 */
	public boolean runMove(boolean flush)
	{
		return runOperation(flush);
	}
	public boolean runOperation(boolean flush)
	{
		boolean success = false;
		// compute total node count for progress calculations
		int count = 0;
		// Progress over items is pcount*90/count, taken before the increment. For example, with
		// count 4 the values are 0, 22, 45 and 67, then 91. When count is 0 neither loop runs, so
		// no division occurs.
		count += super.groupUids.size();
		count += super.idNames.size();
		// current progress count
		int pcount = 0;		
		// check for target group
		if(targetGroup == null)
		{
			status = "ERROR: Invalid group selected to move items to";
			super.progress = 100;
		}
		// no errors yet
		else
		{
			// get tree reference
			GroupIdTree tree = StaticRegistry.getInstance().getTable();
			ArrayList<PolicyKey> children;
			PolicyKey key;
			// for each group selected to move
			for(Long groupUid : super.groupUids)
			{
				// get any groups which are direct children of the messaged group
				children = tree.getDirectChildren(groupUid);	
				// remove the group from the tree
				key = tree.removeById(groupUid);
				if(key == null)
				{
					if(logging.getInstance().pminReady())
					{
						logging.getInstance().pmin(logName, "runOperation", "WARNING: Could not find group ("+ groupUid + ") to move.");													
					}
				}
				else
				{
					// attempt to move the actual group to the new location
					success = moveGroup(key, children);
				}
				// compute progress at the end
				super.progress = ((pcount++) * 90) / count;					
			}
			// for each name selected to move
			for(String idName : super.idNames)
			{
				// remove it from the tree
				key = tree.removeByName(idName);
				if(key == null)
				{
					if(logging.getInstance().pminReady())
					{
						logging.getInstance().pmin(logName, "runOperation", "WARNING: Could not find id ("+ idName + ") to move.");
					}
				}
				else
				{
					// get the map representations of the current node and the destination group
					HashMap<String, String> values = key.toProperties().getValues();
					// targetValues holds the settings the id may inherit from the target. Identity,
					// location and email fields are removed, so the id keeps its own.
					HashMap<String, String> targetValues = targetGroup.toProperties().getValues();
					// remove the following attributes as they should not be taken from the group
					targetValues.remove("name");
					targetValues.remove("fullname");
					targetValues.remove("uid");
					targetValues.remove("parentName");
					targetValues.remove("parentUid");
					targetValues.remove("fileUid");
					targetValues.remove("line");
					targetValues.remove("emailAddress");
					// find the old parent node
					PolicyKey oldParent = tree.getNode(key.getParentUid());
					HashMap<String, String> parentValues;
					// if we found it
					if(oldParent != null)
					{
						// get its map representation
						parentValues = oldParent.toProperties().getValues();
					}
					// if the old parent could not be found
					else
					{
						// create a new clean map
						parentValues = new HashMap<String, String>();
					}
					// create a map for the node to take
					HashMap<String,String> takers = new HashMap<String, String>();
					Entry<String, String> current;
					String name;
					// iterate over the properties of the destination group
					Iterator<Entry<String, String>> iter = targetValues.entrySet().iterator();
					while(iter.hasNext())
					{
						current = iter.next();
						name = current.getKey();
						// always take these 2 fields
						if(name.equalsIgnoreCase("savedirectory") || name.equalsIgnoreCase("maxIdsUid"))
						{
							takers.put(name, current.getValue());
						}
						// check if the old parent does not have this property
						else if(!parentValues.containsKey(name))
						{
							// the old parent does not have it, so take the group's value
							takers.put(name, current.getValue());
						}
						else
						{
							// check if the property of the node matches the property value of the old parent
							if((values.get(name)).equals(parentValues.get(name)))
							{
								takers.put(name, current.getValue());
							}
						}
					}
					// apply the taker changes to the node
					applyFieldUpdates(key, takers);
					// try to move the node to the new location
					success = moveGroup(key, null);
				}
				// compute progress at the end
				super.progress = ((pcount++) * 90) / count;					
			}
			// update progress
			super.progress = 91;
			if(flush)
			{
				// When flushing, the flush result replaces the move result.
				success = super.flushAffectedFiles();
			}
		}
		// done
		super.progress = 100;
		return success;
	}
}
