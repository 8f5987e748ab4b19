/*
 * Removes groups (each with all its descendants) and ids from the registry table. For each removed
 * entry it lowers the entry count of the gai file that owns it and records that file as affected.
 * It works from the inherited groupUids and idNames, handling all groups before any ids, and
 * updates status and progress along the way. At the end it can flush the affected files.
 */
package unnamed;

import java.util.List;

import wc.utils.logging.logging;

public class DeleteOperation extends GaiOperation {
	
	private static final String operationName = "gaiOperationDelete";
	
	@Override
	public boolean run() {
		// Always flushes, so the returned value is the result of that flush.
		return deleteAll(true);
	}
	
	/**
	 * Actual delete implementation.
	 * <br>
	 * Affected files are flushed only when requested. {@link GaiOperation#addAffectedFile(long)}
	 * @param flush whether the affected files are flushed afterwards
	 * @return the result of the flush, false when not flushed
	 */
	public boolean deleteAll(boolean flush) {
		boolean result = false;
		// When both collections are empty, total is zero but neither loop runs, so the progress
		// division is never reached.
		int total = groupUids.size() + idNames.size();
		int done = 0;
		status = "Deleting " + groupUids.size() + " groups and " + idNames.size() + " ids.";
		for (Long groupUid : groupUids) {
			//collect the children first, with the subgroups' own
			List<PolicyKey> children = StaticRegistry.getInstance().getTable().getDeepChildren(groupUid);
			PolicyKey group = StaticRegistry.getInstance().getTable().removeById(groupUid);
			if (group == null) {
				status = "WARNING: Could not find group with uid(" + groupUid + ") to delete.";
				if (logging.getInstance().pminReady()) {
					logging.getInstance().pmin(operationName, "runOperation", status);
				}
			} else {
				if (logging.getInstance().pminReady()) {
					logging.getInstance().pmin(operationName, "runOperation", "OK: Deleted group(" 
							+ group.getName() + ") with uid(" 
							+ group.getUid() + ") match to(" + groupUid + ").");
				}
				GaiFileRunnable openFile = GaiFiles.getInstance().getRunnableByUid(group.getFileUid());
				if (openFile != null) {
					openFile.decrementCount();
				}
				addAffectedFile(group.getFileUid());
				for (PolicyKey child : children) {
					// Each descendant is looked up again with findMatching before removal, and
					// only a non-null removed node lowers a file count or marks a file as
					// affected.
					PolicyKey childMatch = StaticRegistry.getInstance().getTable().removeNode(StaticRegistry.getInstance().getTable().findMatching(child));
					if (childMatch != null) {
						if (logging.getInstance().pmedReady()) {
							logging.getInstance().pmed(operationName, "runOperation", 
									"Removed (" + childMatch.getName() + ") as child of (" 
									+ group.getName() + ")");
						}
						openFile = GaiFiles.getInstance().getRunnableByUid(childMatch.getFileUid());
						if (openFile != null) {
							openFile.decrementCount();
						}
						addAffectedFile(childMatch.getFileUid());
					}
				}
			}
			// The post-increment uses the count before this item, so with 4 items progress reads
			// 0, 22, 45, then 67 and stays below 90.
			progress = (done++ * 90)/total;
		}
		for (String idName : idNames) {
			PolicyKey idKey = StaticRegistry.getInstance().getTable().removeByName(idName);
			if (idKey == null) {
				if (logging.getInstance().pminReady()) {
					logging.getInstance().pmin(operationName, "runOperation", 
							"WARNING: Could not find id (" + idName + ") to delete.");
				}
			} else {
				if (logging.getInstance().pminReady()) {
					logging.getInstance().pmin(operationName, "runOperation", 
							"OK: Deleted id(" + idKey.getName() + ") match to(" + idName + ").");
				}
				GaiFileRunnable openFile = GaiFiles.getInstance().getRunnableByUid(idKey.getFileUid());
				if (openFile != null) {
					openFile.decrementCount();
				}
				addAffectedFile(idKey.getFileUid());
			}
			progress = (done++ * 90)/total;
		}
		progress = 91;
		// Without a flush, result stays false even when every deletion succeeded.
		if (flush) {
			result = flushAffectedFiles();
		}
		status = "OK: Finished deleting groups and ids.";
		progress = 100;
		return result;
	}
}
