package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 * This class manages the startup of the GAI database.
 *
 */
public class GaiStartupOperation extends GaiOperation implements ValueSink
{
	private static final String logName = "gaiOperationStartup";
	
	private int totalJobs;
	private int completedJobs;	
	private List<String> pendingFiles;
	private ProductVersion settings;
	
	/**
	 * The constructor has side effects. It creates the gai directory, copies fields.cfg into it,
	 * and loads the fields and the file list.
	 */
	public GaiStartupOperation(ProductVersion settings)
	{
		this.settings = settings;
		// Stays -1 until startJobs runs.
		this.totalJobs = -1;
		this.completedJobs = 0;
		// Synchronized because runnable threads add lines while runOperation removes them.
		this.pendingFiles = Collections.synchronizedList(new ArrayList<String>());
		// make the gai directory
		FileUtils.makeDirectories(utilProductPaths.getGaiDirectory());
		// copy the fields file
		FileUtils.copyDbFile(utilProductPaths.getGaiDirectory(), "fields.cfg");
		// load the available fields
		GaiFields.getInstance().loadFields(utilProductPaths.createGaiPath("fields.cfg"));
		// load the files currently in the gai directory
		GaiFiles.getInstance().loadDirectory(utilProductPaths.getGaiDirectory());			
	}
	/**
	 * Called from runnable threads with one line. A null value only wakes the waiting loop.
	 */
	@Override
	public void acceptString(String value)
	{
		if(value != null)
		{
			this.pendingFiles.add(value);
		}
		synchronized(this)
		{
			this.notify();
		}
	}
	/**
	 * Each call counts one finished file job.
	 */
	@Override
	public synchronized void acceptInt(int value)
	{
		this.completedJobs++;
		if(logging.getInstance().pmedReady())
		{
			logging.getInstance().pmed(logName, "completed", (this.completedJobs) + "/" + (this.totalJobs) + " Jobs Complete");
		}
		synchronized(this)
		{
			this.notify();
		}		
	}
	/**
	 * Starts one thread per gai file, but only when the registry is not ready yet. Otherwise it
	 * returns 0, and runOperation's gather loop ends at once.
	 */
	public int startJobs()
	{
		// total count of jobs
		int count = 0;
		// check if the static registry is ready for use
		if(StaticRegistry.getInstance().isReady() == false)
		{
			// iterate over all gai files
			Iterator<GaiFileData> iter = GaiFiles.getInstance().getEntries().iterator();
			while(iter.hasNext())
			{
				// get its runnable reference
				GaiFileRunnable runnable = iter.next().getHandler();
				// set the operation to listen for the runner to send back values
				runnable.setListener(this);
				new Thread(runnable).start();
				// 1 more job to start
				count++;
			}
		}
		return count;			
	}
	@Override
	public boolean runOperation()
	{
		boolean success = true;
		
		this.totalJobs = startJobs();
		
		super.progress = 25;
				
		// gather all the rows from the files
		while(this.completedJobs < this.totalJobs || this.pendingFiles.size() > 0)
		{
			// wait for a file to be completed or found
			while(this.completedJobs < this.totalJobs && this.pendingFiles.size() == 0)
			{
				try
				{
					synchronized(this)
					{
						// The wait is bounded at 500 ms, so a notify that arrives between the
						// check and the wait costs at most that delay.
						this.wait(500);
					}
				}
				catch(InterruptedException ex)
				{
					if(logging.getInstance().perrReady())
					{
						logging.getInstance().perr(logName, "runOperation", "ERROR: Interrupted while waiting to be notified (" + ex.toString() + ")");
					}					
				}
			}
			if(this.pendingFiles.size() > 0)
			{
				String line = this.pendingFiles.remove(0);
				// if there is actually a line to parse
				if(line != null)
				{
					GaiRecord row = GaiRecord.parse(line);
					// add the row parsed from a line to the static registry
					StaticRegistry.getInstance().addRow(row);						
				}				
			}
		}
		super.progress = 75;
		
		// get the appropriate default policy based on the product version
		String defaultPolicyName;
		if(settings.isAnyAp() || settings.isCyblock())
		{
			defaultPolicyName = "Allow All";
		}
		else
		{
			defaultPolicyName = "Default";
		}
			
		// initialize id counter and list to store all rows that must be created
		int newUid = 0;
		boolean vipCreated = false;
		ArrayList<GaiRecord> newRows = new ArrayList<GaiRecord>();
		// check if the root Enterprise group was loaded
		if(ListMatcher.getGroupIdByKey("Enterprise") == -1)
		{
			// create the enterprise row
			if(logging.getInstance().perrReady())
			{
				logging.getInstance().perr(logName, "runOperation", "ENTERPRISE Not Found");				
			}
			GaiRecord row = new GaiRecord();
			row.put("name", "Enterprise");
			row.put("uid", "1");
			row.put("parentName", "root");
			row.put("parentUid", "0");
			newRows.add(row);
		}
		// check if the ungrouped ID's group was loaded
		if(ListMatcher.getGroupIdByKey("Ungrouped IDs") == -1)
		{
			// create the ungrouped IDs row
			if(logging.getInstance().perrReady())
			{
				logging.getInstance().perr(logName, "runOperation", "UNGROUPED IDS Not Found");				
			}
			GaiRecord row = new GaiRecord();
			row.put("name", "Ungrouped IDs");
			row.put("uid", "2");
			row.put("parentName", "Enterprise");
			row.put("parentUid", "1");
			newRows.add(row);			
		}
		// check if the VIP group exists
		if(ListMatcher.getGroupIdByKey("VIP") == -1)
		{
			vipCreated = true;
			// create the VIP row
			if(logging.getInstance().perrReady())
			{
				logging.getInstance().perr(logName, "runOperation", "VIP Not Found");				
			}
			GaiRecord row = new GaiRecord();
			row.put("name", "VIP");
			row.put("uid", "3");
			row.put("parentName", "Enterprise");
			row.put("parentUid", "1");
			row.put("filterUid", "" + defaultPolicyName);
			row.put("maxIdsUid", "" + defaultPolicyName);
			row.put("displayCategoriesUid", "" + defaultPolicyName);
			row.put("thresholdUid", "" + defaultPolicyName);
			row.put("contentUid", "" + defaultPolicyName);
			row.put("protocolUid", "" + defaultPolicyName);
			newRows.add(row);
			
			// The special ids are created only when VIP itself was missing. They use uid 0, which
			// moveGroup treats as an id rather than a group.
			if(settings.isAnySa() || settings.isAnyAp())
			{
				// add bypassed
				row = new GaiRecord();
				row.put("name", "bypassed");
				row.put("parentName", "VIP");
				row.put("parentUid", "3");
				row.put("uid", "0");
				row.put("fullname", "no authentication");
				row.put("filterUid", "" + defaultPolicyName);
				row.put("maxIdsUid", "" + defaultPolicyName);
				row.put("displayCategoriesUid", "" + defaultPolicyName);
				row.put("thresholdUid", "" + defaultPolicyName);
				row.put("contentUid", "" + defaultPolicyName);
				row.put("protocolUid", "" + defaultPolicyName);
				newRows.add(row);
			}
			
			// check if product is ap
			if(settings.isAnyAp())
			{
				// add system
				row = new GaiRecord();
				row.put("name", "system");
				row.put("parentName", "VIP");
				row.put("parentUid", "3");
				row.put("uid", "0");
				row.put("fullname", "process started by system");
				row.put("filterUid", "" + defaultPolicyName);
				row.put("maxIdsUid", "" + defaultPolicyName);
				row.put("displayCategoriesUid", "" + defaultPolicyName);
				row.put("thresholdUid", "" + defaultPolicyName);
				row.put("contentUid", "" + defaultPolicyName);
				row.put("protocolUid", "" + defaultPolicyName);
				newRows.add(row);
				// add noclient
				row = new GaiRecord();
				row.put("name", "noclient");
				row.put("parentName", "VIP");
				row.put("parentUid", "3");
				row.put("uid", "0");
				row.put("fullname", "pc has no CyBlock Client");
				row.put("filterUid", "" + defaultPolicyName);
				row.put("maxIdsUid", "" + defaultPolicyName);
				row.put("displayCategoriesUid", "" + defaultPolicyName);
				row.put("thresholdUid", "" + defaultPolicyName);
				row.put("contentUid", "" + defaultPolicyName);
				row.put("protocolUid", "" + defaultPolicyName);
				newRows.add(row);				
				// add firewall
				row = new GaiRecord();
				row.put("name", "firewall");
				row.put("parentName", "VIP");
				row.put("parentUid", "3");
				row.put("uid", "0");
				row.put("fullname", "firewall is blocking username");
				row.put("filterUid", "" + defaultPolicyName);
				row.put("maxIdsUid", "" + defaultPolicyName);
				row.put("displayCategoriesUid", "" + defaultPolicyName);
				row.put("thresholdUid", "" + defaultPolicyName);
				row.put("contentUid", "" + defaultPolicyName);
				row.put("protocolUid", "" + defaultPolicyName);
				newRows.add(row);				
				// add direct
				row = new GaiRecord();
				row.put("name", "direct");
				row.put("parentName", "VIP");
				row.put("parentUid", "3");
				row.put("uid", "0");
				row.put("fullname", "user is not using proxy");
				row.put("filterUid", "" + defaultPolicyName);
				row.put("maxIdsUid", "" + defaultPolicyName);
				row.put("displayCategoriesUid", "" + defaultPolicyName);
				row.put("thresholdUid", "" + defaultPolicyName);
				row.put("contentUid", "" + defaultPolicyName);
				row.put("protocolUid", "" + defaultPolicyName);
				newRows.add(row);	
			}
			
		}
		
		GaiFileRunnable openRunnable;
		Iterator<GaiRecord> iter = newRows.iterator();
		while(iter.hasNext())
		{
			GaiRecord row = iter.next();
			// Each new row goes into the first file with room. A line value of -1 marks the row as
			// not yet written.
			openRunnable = findOpenFile();
			if(openRunnable != null)
			{
				// add the gai file uid
				row.put("fileUid", openRunnable.getUid());
				// tell the row that it hasnt been written yet
				row.put("line", "-1");
				// add the node
				StaticRegistry.getInstance().addRow(row);
				// increment the node count on the new file
				openRunnable.incrementCount();
				// add to the group uid list
				super.addGroupUid(DateFormatter2.parseLong(0L, openRunnable.getUid()));
			}
			else
			{
				if(logging.getInstance().perrReady())
				{
					logging.getInstance().perr(logName, "runOperation", "ERROR: Could not find file to put (" + row.get("name") + ") w/ uid (" + row.get("uid") + ")");
				}				
			}
		}
		super.flushAffectedFiles();	
		if(vipCreated)
		{
			// create vip's inheritance for ap 
			if(settings.isAnyAp() == true) 
			{
				// The policy assignments for group 3 are made and saved only when VIP was just
				// created.
				PolicyRegistry.getInstance().assignGroup("BLOCK_PROTOCOL", "" + defaultPolicyName, "3", ListMatcher.getGroupNames(3L), "");
			}
			
			// create vip's inheritance for cb
			if(settings.isCyblock() == true)
			{
				PolicyRegistry.getInstance().assignGroup("BLOCK_CONTENT", "" + defaultPolicyName, "3", ListMatcher.getGroupNames(3L), "");
				PolicyRegistry.getInstance().assignGroup("BLOCK", "" + defaultPolicyName, "3", ListMatcher.getGroupNames(3L), "");
				PolicyRegistry.getInstance().assignGroup("DISPLAY_CATEGORIES", "" + defaultPolicyName, "3", ListMatcher.getGroupNames(3L), "");
				PolicyRegistry.getInstance().assignGroup("THRESHOLD", "" + defaultPolicyName, "3", ListMatcher.getGroupNames(3L), "");
				PolicyRegistry.getInstance().assignGroup("MAX_IDS", "" + defaultPolicyName, "3", ListMatcher.getGroupNames(3L), "");
			}
			else
			{
				PolicyRegistry.getInstance().assignGroup("DISPLAY_CATEGORIES", "" + defaultPolicyName, "3", ListMatcher.getGroupNames(3L), "");
				PolicyRegistry.getInstance().assignGroup("THRESHOLD", "" + defaultPolicyName, "3", ListMatcher.getGroupNames(3L), "");
				PolicyRegistry.getInstance().assignGroup("MAX_IDS", "" + defaultPolicyName, "3", ListMatcher.getGroupNames(3L), "");
			}
			PolicyRegistry.getInstance().save();
		}
		// check if the static registry has any flagged lines
		if(StaticRegistry.getInstance().getFileLines().size() > 0)
		{
			StringBuffer error;
			Iterator<Entry<String, ArrayList<String>>> iter2 = StaticRegistry.getInstance().getFileLines().entrySet().iterator();
			Entry<String, ArrayList<String>> current;
			while(iter2.hasNext())
			{
				current = iter2.next();
				error = new StringBuffer();
				error.append("File (");
				error.append(current.getKey());
				error.append(") has errors on the following lines: ");
				for(String line : current.getValue())
				{
					error.append(line);
					error.append(",");
				}
				if(logging.getInstance().perrReady())
				{
					logging.getInstance().perr(logName, "runOperation", "ERROR: While loading GAI (" + error.toString() + ")");							
				}						
			}
		}
		// gai data has been loaded and is usable
		StaticRegistry.getInstance().setReady(true);		
		// update progress
		super.progress = 95;
		return success;
	}
	public int getCompletedJobs()
	{
		return completedJobs;
	}
	public int getTotalJobs()
	{
		return totalJobs;
	}
	public int getPendingCount()
	{
		return pendingFiles.size();
	}
}
