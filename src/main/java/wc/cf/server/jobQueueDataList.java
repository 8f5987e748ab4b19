package wc.cf.server;

import unnamed.HttpDownloadTask;
import unnamed.Job;
import unnamed.JobLabels;
import unnamed.ProxyServer;

import wc.utils.list.listhackInterface;
import wc.utils.list.pluginCfgData;
import wc.utils.logging.logging;

/**
 * The job queue's URL list download: it fetches the standard list plugin's list file from its
 * remote URL (through the configured HTTP proxy when one is set), in place of the local list file,
 * and reloads the lists.
 */
public class jobQueueDataList extends Job {

    private static final String LOG_TAG = "jobQueueDataList";

    private int totalDownloads = 0;
    private int currentDownload = 0;
    private boolean finished = false;

    public jobQueueDataList() {
        super(JobLabels.listLabel(), 0);
        setDescription(JobLabels.listLabel());
    }

    @Override
    public boolean performJob() {
        pluginCfgData list = listhackInterface.getInstance().getStandardListPlugin();
        boolean ok = false;
        try {
            if (list != null && list.remoteUrlGet() != null && !list.remoteUrlGet().equals("")) {
                totalDownloads = 1;
                currentDownload = 1;
                setPercentComplete(0);
                cfsCfgMaster cfg = ProxyServer.config;
                boolean proxied = cfg != null && cfg.isUsingProxy();
                HttpDownloadTask download = new HttpDownloadTask();
                download.configure(new String[] {
                        "Manual",
                        list.remoteUrlGet(),
                        proxied ? "PROXY" : "DIRECT",
                        proxied ? cfg.getHttpProxyHost() : "",
                        proxied ? "" + cfg.getHttpProxyPort() : "",
                        proxied ? cfg.getHttpProxyUsername() : "",
                        proxied ? cfg.getHttpProxyPassword() : "",
                        proxied ? cfg.getHttpProxyDomain() : "",
                        list.listFilenameGet(),
                        "list" });
                ok = !isCanceled() && download.download();
                setPercentComplete(100);
                if (ok) {
                    listhackInterface.getInstance().reloadLists();
                }
            }
        } catch (Exception ex) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(LOG_TAG, "performJob", ex);
            }
            ok = false;
        }
        setResultStatus(ok);
        setResultDescription(ok ? "Downloaded the URL list" : "Unable to download the URL list");
        finished = true;
        return ok;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isJobDone() {
        return finished;
    }

    public int getTotalDownloads() {
        return totalDownloads;
    }

    public int getCurrentDownload() {
        return currentDownload;
    }
}
