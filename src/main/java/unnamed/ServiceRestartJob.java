/*
 * A queued job that records success and then asks utilShutdown to restart the service with the
 * current license features. It always returns true.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.utilShutdown;

public class ServiceRestartJob extends Job
{
    private final String jobName = "jobQueueDataRestartService";

    public ServiceRestartJob()
    {
        super(JobLabels.systemLabel(), 0);
    }

    @Override
    public boolean performJob()
    {
        setResultStatus(true);
        setResultDescription("Restarting service.");

        utilShutdown.restartService(cfsCfgMaster.licenseFeatures);

        return(true);
    }
}
