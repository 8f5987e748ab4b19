package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import wc.utils.logging.logging;

/**
 * This is a model for a class which manages and applies actions to the
 * GAI database.
 *
 */
public abstract class GaiOperation
{
	private static final String logName = "gaiOperationMaster";
	
	public int progress;
	public String status;
	public ArrayList<Long> affectedFileUids;
	public ArrayList<Long> groupUids;
	public ArrayList<String> idNames;
	
	public GaiOperation()
	{
		progress = 0;
		status = "N/A";
		affectedFileUids = new ArrayList<Long>();
		groupUids = new ArrayList<Long>();
		idNames = new ArrayList<String>();
	}
	/**
	 * Children must implement this method (or run) and perform the desired operation.
	 * @return true on success, false otherwise
	 */
	public boolean runOperation() { return run(); }
	/**
	 * Runs the operation; children implement this or runOperation.
	 */
	public boolean run() { return runOperation(); }
	/**
	 * Each uid is stored at most once, so a file is rewritten only once per flush however many of
	 * its nodes change.
	 */
	public final void addAffectedFile(long fileUid)
	{
		if(affectedFileUids.contains(fileUid) == false)
		{
			if(logging.getInstance().pminReady())
			{
				logging.getInstance().pmin(logName, "affectedFilesAdd", "Setting file(" + fileUid + ") to be updated.");
			}
			this.affectedFileUids.add(fileUid);
		}		
	}
	/**
	 * Marks every known file as affected, so the flush rewrites all of them and deletes any file
	 * that no longer has a node in the tree.
	 */
	public boolean reloadAffectedFiles()
	{
		this.affectedFileUids.clear();
		for(GaiFileData fileData : GaiFiles.getInstance().getEntries())
		{
			this.affectedFileUids.add(fileData.getFileUid());
		}
		return flushAffectedFiles();
	}
	/**
	 * Rewrites every affected file from the current tree, deletes files left without nodes, then
	 * flushes and closes the rest. Always returns true in the code shown. Afterwards the list
	 * still holds the uids of the files that were deleted.
	 */
	public boolean flushAffectedFiles()
	{
		boolean success = true;
		if(this.affectedFileUids.isEmpty())
		{
			if(logging.getInstance().pminReady())
			{
				logging.getInstance().pmin(logName, "flushAffectedFiles", "Nothing to flush. All good");
			}
		}
		else
		{
			if(logging.getInstance().pminReady())
			{
				logging.getInstance().pmin(logName, "flushAffectedFiles", "Flushing files uid: ("+ this.affectedFileUids.toString() + ")");
			}
			GaiFiles.getInstance().logProfile();
			// create a mapping from uid to runnable
			HashMap<Long, GaiFileRunnable> runnables = new HashMap<Long, GaiFileRunnable>(this.affectedFileUids.size());
			// A uid with no runnable is logged and skipped. Because the delete loop below only
			// acts on uids found in runnables, such a file is neither written nor deleted.
			for(Long uid : this.affectedFileUids)
			{
				// get the runnable reference
				GaiFileRunnable runnable = GaiFiles.getInstance().getRunnableByUid(uid);
				if(runnable != null)
				{
					//store the runnable reference
					runnables.put(uid,  runnable);
				}
				else
				{
					if(logging.getInstance().perrReady())
					{
						logging.getInstance().perr(logName, "flushAffectedFiles", "ERROR: Invalid file uid (" + uid + ")");
					}
				}
			}
			GaiFileRunnable temp;
			long fileUid;
			// for each node in the tree
			for(PolicyKey key : StaticRegistry.getInstance().getTable().getAllNodes())
			{
				// find the uid of the runnable the key points to
				fileUid = key.getFileUid();
				//if we are tracking this file
				if(runnables.containsKey(fileUid))
				{
					// don't write the ROOT
					if(key.getName().equalsIgnoreCase("root") == false)
					{
						// convert the policy key to a report row
						GaiRecord row = key.toProperties();
						// add the absolute path to the node using its parent node
						row.put("parentName", ListMatcher.getFullPath(key.getParentUid()) + "");
						// write the row to the file associated with the the fileuid from the key
						(runnables.get(fileUid)).writeLine(row.toPipeString().toCharArray());
						//remove the file uid from the list of affected files
						this.affectedFileUids.remove(Long.valueOf(fileUid));
					}		
				}
			}
			// any files that remain affected are assumed to have no entries in the tree anymore
			for(Long uid : this.affectedFileUids)
			{
				// Taking the runnable out of the map keeps a deleted file out of the flushAndClose
				// pass below.
				temp = runnables.remove(uid);
				if(temp != null)
				{
					if(logging.getInstance().pminReady())
					{
						logging.getInstance().pmin(logName, "flushAffectedFiles", "File (" + uid + "->" + temp.getFilePath() + ") is now empty and can be deleted.");						
					}
					// delete the file from the filesystem
					FileUtils.deleteFile(temp.getFilePath());
					// remove the file from the collection of files
					GaiFiles.getInstance().removeByUid(uid);
				}
			}
			// now flush and close all associated runnables
			Iterator<GaiFileRunnable> iter = runnables.values().iterator();
			while(iter.hasNext())
			{
				// flush it
				iter.next().flushAndClose();
			}
		}
		return success;
	}
	/**
	 * Only the ten listed field names are applied, matched case-insensitively. Unknown keys are
	 * logged and skipped. Returns true if at least one field was applied, so an empty map or a map
	 * of only unknown keys gives false.
	 */
	public boolean applyFieldUpdates(PolicyKey key, Map<String, String> fieldUpdates)
	{
		boolean success = false;
		String name = null;
		// iterate over the edits
		Iterator<Entry<String, String>> iter = fieldUpdates.entrySet().iterator();
		Entry<String, String> entry;
		while(iter.hasNext())
		{
			entry = iter.next();
			name = entry.getKey();
			if(name.equalsIgnoreCase("name"))
			{
				key.setName(entry.getValue());
				success = true;
			}
			else if(name.equalsIgnoreCase("fullname"))
			{
				key.setFullname(entry.getValue());
				success = true;
			}
			else if(name.equalsIgnoreCase("emailAddress"))
			{
				key.setEmailAddress(entry.getValue());
				success = true;
			}
			else if(name.equalsIgnoreCase("saveDirectory"))
			{
				key.setSaveDirectory(entry.getValue());
				success = true;
			}
			else if(name.equalsIgnoreCase("filterUid"))
			{
				key.setFilterUid(entry.getValue());
				success = true;
			}
			else if(name.equalsIgnoreCase("contentUid"))
			{
				key.setContentUid(entry.getValue());
				success = true;
			}
			else if(name.equalsIgnoreCase("thresholdUid"))
			{
				key.setThresholdUid(entry.getValue());
				success = true;
			}
			else if(name.equalsIgnoreCase("displayCategoriesUid"))
			{
				key.setDisplayCategoriesUid(entry.getValue());
				success = true;
			}
			else if(name.equalsIgnoreCase("maxIdsUid"))
			{
				key.setMaxIdsUid(entry.getValue());
				success = true;
			}
			else if(name.equalsIgnoreCase("protocolUid"))
			{
				key.setProtocolUid(entry.getValue());
				success = true;
			}
			else
			{
				if(logging.getInstance().perrReady())
				{
					logging.getInstance().perr(logName, "update", "ERROR: Invalid field (" + name + ") with value (" + entry.getValue() + ")");
				}			
			}
		}
		return success;
	}
	/**
	 * Null is ignored. Duplicates are kept.
	 */
	public void addGroupUid(Long uid)
	{
		if(uid != null)
		{
			this.groupUids.add(uid);
		}
	}
	/**
	 * Null is ignored. Duplicates are kept.
	 */
	public void addIdName(String name)
	{
		if(name != null)
		{
			this.idNames.add(name);
		}
	}
	/**
	 * Returns the first file that is not over its limit. Otherwise a new entry is created, and
	 * null is returned if that creation fails.
	 */
	public GaiFileRunnable findOpenFile()
	{
		GaiFileRunnable runnable = null;
		// iterate over existing files to see if any have room for a new node
		Iterator<GaiFileData> iter = GaiFiles.getInstance().getEntries().iterator();
		GaiFileData data = null;
		while(iter.hasNext())
		{
			data = iter.next();
			runnable = data.getHandler();
			if(runnable.isOverLimit() == false)
			{
				//runnable is usable
				if(logging.getInstance().pmedReady())
				{
					logging.getInstance().pmed(logName, "findOpenGaiFile", "File (" + runnable.getFilePath() + " has space. ");
				}	
				break;
			}	
		}
		// if there were no files with room
		if(runnable == null || runnable.isOverLimit())
		{
			if(logging.getInstance().pminReady())
			{
				logging.getInstance().pmin(logName, "findOpenGaiFile", "Need to open new file");
			}
			// create a new file
			data = GaiFiles.getInstance().createNewEntry();
			// and get the runnable 
			if(data  != null)
			{
				runnable = data.getHandler();
			}
			else
			{
				runnable = null;
			}					
		}
		return runnable;			
	}
	/**
	 * Returns the live list, not a copy.
	 */
	// The group and id lists under the names the admin screens use.
	public void addGroup(Long uid) { addGroupUid(uid); }
	public void groupAdd(Long uid) { addGroupUid(uid); }
	public void groupSet(Long uid) { addGroupUid(uid); }
	public void addId(String name) { addIdName(name); }
	public void addUser(String name) { addIdName(name); }
	public void userAdd(String name) { addIdName(name); }
	public void idSet(String name) { addIdName(name); }
	public void setGroupName(String name) { addIdName(name); }
	public final ArrayList<Long> getGroupIds() { return groupUids; }
	public final ArrayList<Long> groupsGet() { return groupUids; }
	public final ArrayList<Long> getGroups() { return groupUids; }
	public final ArrayList<Long> groups() { return groupUids; }
	public final ArrayList<String> getIds() { return idNames; }
	public final ArrayList<String> idsGet() { return idNames; }
	public final ArrayList<String> getUsers() { return idNames; }
	public final ArrayList<String> users() { return idNames; }
	public final ArrayList<String> usersGet() { return idNames; }
	public final ArrayList<Long> getGroupUids()
	{
		return groupUids;
	}
	public final ArrayList<String> getIdNames()
	{
		return idNames;
	}
	public final String getStatus()
	{
		return status;
	}
	public final int getProgress()
	{
		return progress;
	}
}
