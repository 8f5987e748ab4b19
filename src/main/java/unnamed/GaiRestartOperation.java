package unnamed;

import java.util.List;

import wc.utils.logging.logging;

/**
 * This class manages the restarting of the GAI database.
 *
 */
public class GaiRestartOperation extends GaiOperation
{
	private static final String logName = "gaiOperationRestart";
	
	private int totalCount;
	private int pendingCount;
		
	private List<String> ids;
	private GaiStartupOperation startup;
		
	/**
	 * Creates a new restart operation.
	 * 
	 * @param settings 
	 */
	public GaiRestartOperation(ProductVersion settings)
	{
		if(logging.getInstance().pmedReady())
		{
			logging.getInstance().pmed(logName, "gaiOperationRestart", "gaiOperationRestart() called");
		}
		// create the startup operation
		startup = new GaiStartupOperation(settings);
	}
	/**
	 * Clears the registry, then runs the startup operation built in the constructor. Returns true
	 * whatever startup does. The startup constructor has already loaded fields and the file list
	 * before this reset.
	 */
	@Override
	public boolean runOperation()
	{
		boolean success = true;
		// clear the current cache
		StaticRegistry.getInstance().reset();
		// perform a startup
		startup.runOperation();
		return success;
	}
}
