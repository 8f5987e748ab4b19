package unnamed;

import java.util.Map;

import wc.utils.logging.logging;

/**
 * Runs an "add" operation: checks the new entry against its parent and stores it in a gai file.
 */
public class AddGroupOperation extends GaiOperation {

	private GaiRecord params;
	
	private static final String operationName = "gaiOperationAdd"; //apply to logging.
	
	/**
	 * Receive the set of parameters.
	 * <br>
	 * This will be needed before run is called to know what to run.
	 * @param params fields of the entry to add
	 */
	public AddGroupOperation(GaiRecord params) {
		this.params = params;
	}
	
	@Override
	public boolean run() {
		boolean result = false; //The overall result.
		boolean hasErrors = false; //Any internal results leading to early return of false.
		
		//make sure parent exists
		PolicyKey parentKey = StaticRegistry.getInstance().getTable().getByUid(DateFormatter2.parseLong(-1, params.get("parentUid")));
		if (parentKey == null) {
			status = "ERROR: Parent (" + params.get("parentName") + ") with uid (" + params.get("parentUid") + ") does not exist";
			hasErrors = true;
		} else if (params.get("uid").equals("0")) { //check the id of the group being added
			if (ListMatcher.hasEntry(params.get("name"))) { //id already in use
				status = "ERROR: ID (" + params.get("name") + ") already exists.";
				hasErrors = true;
			} else { //inherit the remaining properties from the parent
				// The parent's identity, placement and email fields are removed so only
				// inheritable properties are copied. Without this, the new entry would carry the
				// parent's uid, file and line.
				GaiRecord fromParent = parentKey.toProperties();
				fromParent.getValues().remove("fullName");
				fromParent.getValues().remove("uid");
				fromParent.getValues().remove("parentName");
				fromParent.getValues().remove("parentUid");
				fromParent.getValues().remove("fileUid");
				fromParent.getValues().remove("line");
				fromParent.getValues().remove("emailAddress");
				for (Map.Entry<String, String> prop : fromParent.getValues().entrySet()) {
					// Values supplied by the caller are never overwritten by the parent's.
					if (!params.hasField(prop.getKey())) {
						params.put(prop.getKey(), prop.getValue());
					}
				}
			}
		} else if (params.get("name").equals(ListMatcher.getEnterpriseName()) //protected names
				|| params.get("name").equals(ListMatcher.getUngroupedName()) 
				|| params.get("name").equals(ListMatcher.getVipName())) {
			
			status = "ERROR: Invalid group name (" + params.get("name") + ").";
			hasErrors = true;
		} else if (params.get("parentUid").equals(ListMatcher.getUngroupedIdText()) //do not put subgroups in ungrouped, general vip
				|| params.get("parentUid").equals(ListMatcher.getVipIdText())) {
			
			status = "ERROR: Cannot create subgroup in (" + params.get("parentName") + ") with uid (" + params.get("parentUid") + ").";
			hasErrors = true;
		} else {
			// Group names must be unique among the children of one parent. The first match stops
			// the search.
			for (PolicyKey child : StaticRegistry.getInstance().getTable().getChildrenOf(parentKey.getUid())) {
				if (child.getName().equals(params.get("name"))) {
					status = "ERROR: Parent (" + params.get("parentName") + ") already has subgroup with name (" + params.get("name") + ")";
					hasErrors = true;
					break;
				}
			}
		}
		
		// status already holds the error text set by the failed check.
		if (hasErrors) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(operationName, "runOperation", status);
			}
			progress = 100;
		} else { //ready to do work
			progress = 10; //done with first checks
			status = "Finding valid gai file."; //Looking for open file to store data in.
			final GaiFileRunnable openFile = findOpenFile();
			progress = 25; //Done finding open file.
			if (openFile == null) {
				status = "ERROR: Could not find valid gai file.";
				progress = 100;
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(operationName, "runOperation", status);
				}
			} else {
				progress = 50;
				status = "Storing entry in " + openFile.getFilePath();
				// fileUid and line are set only after all checks pass. They overwrite anything the
				// caller sent.
				params.put("fileUid", openFile.getUid());
				params.put("line", "-1"); //indicates new
				// The registry insert comes before the file append, so a rejected insert never
				// writes to the file. If the append fails, the entry stays in the registry and the
				// result stays false.
				if (!StaticRegistry.getInstance().insert(params)) { //add to registry
					status = "ERROR: Failed to add (" + params.get("name") + ")";
					progress = 100;
					if (logging.getInstance().perrReady()) {
						logging.getInstance().perr(operationName, "runOperation", status);
					}
				} else {
					progress = 75;
					if (openFile.appendLine(params.toPipeString().toCharArray())) { //add to end of file
						progress = 100;
						status = "SUCCESS: Added " + params.get("name");
						result = true;
					}
				}
			}
		}
		return result;
	}

}
