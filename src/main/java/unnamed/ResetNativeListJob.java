/*
 * Job that requests a rebuild of the native list by creating the plugin's repair file, then
 * restarts the service and waits five seconds.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

import wc.cf.server.cfsCfgMaster;
import wc.utils.list.nativeListPluginV7;
import wc.utils.logging.logging;
import wc.utils.utilShutdown;

public class ResetNativeListJob extends Job {
	private final String tag = "jobQueueDataListDownloadTest";

	public ResetNativeListJob() {
		super(JobLabels.listLabel(), 0);
		setDescription("Reset Native List");
	}

	@Override
	public boolean performJob() {
		boolean retval = true;
		boolean success = true;
		File f = new File(nativeListPluginV7.REPAIR_FILE);
		try{
			// createNewFile returns false when the file already exists, so the status is also
			// false in that case, as well as on an IOException.
			success = f.createNewFile();
		}catch(IOException ioe){
			success = false;
			if(logging.getInstance().perrReady())
				logging.getInstance().perr(tag, "performJob", "Unable to create repair file: "+ioe.getMessage());
		}
		setResultStatus(success);
		if(retval){
			setResultDescription("Successfully Reset Native List");
			// Make a call to restart the service
			utilShutdown.restartService(cfsCfgMaster.licenseFeatures);
			// Waits 5000 ms after requesting the restart before the job returns.
			SystemUtils.sleepAndLog(5000);
		}else{
			setResultDescription("Unable to Reset Native List");
		}
		return success;
	}
}
