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
 * and reloads and starts the lists.
 */
public class jobQueueDataList extends Job {

    /**
     * Tag under which the stack trace of a failed download or reload is logged.
     */
    private static final String LOG_TAG = "jobQueueDataList";

    /**
     * Both stay 0 when the plugin has no remote URL, and are set to 1 once a download is
     * attempted, as there is only one list file.
     */
    private int totalDownloads = 0;
    private int currentDownload = 0;
    private boolean finished = false;
    private boolean downloaded = false;
    /** the list file's download (its progress and status are the download screen's) */
    private final HttpDownloadTask download = new HttpDownloadTask();

    public jobQueueDataList() {
        super(JobLabels.listLabel(), 0);
        setDescription(JobLabels.listLabel());
        // the configuration holds the URL list download in progress, which the download screen reads
        if (ProxyServer.config != null) {
            ProxyServer.config.ldapConfig = this;
        }
    }

    /**
     * Downloads only when the standard list plugin has a non-empty remote URL; otherwise the job
     * fails without trying. Any exception counts as failure. Every path ends by setting the result
     * and finished, so isFinished turns true on failure too.
     */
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
                // Without a configuration the download goes direct, and all proxy fields are empty
                // strings.
                boolean proxied = cfg != null && cfg.isUsingProxy();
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
                // A job canceled before this point skips the download and counts as failed; the
                // lists are reloaded only after a successful download.
                ok = !isCanceled() && download.download();
                // Set to 100 whether or not the download worked.
                setPercentComplete(100);
                if (ok) {
                    listhackInterface.getInstance().reloadLists();
                    listhackInterface.getInstance().loadCategories();
                }
            }
        } catch (Exception ex) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perrStackTrace(LOG_TAG, "performJob", ex);
            }
            ok = false;
        }
        // The outcome is recorded before finished is set, as the last step.
        downloaded = ok;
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

    // The download's state, as the URL list download screen shows it.

    public int getDownloadPercent() {
        // A negative percent from the task reads as 0, and the job reads 100 once finished, even
        // after a failure.
        return finished ? 100 : Math.max(0, download.getPercent());
    }

    public String getMeterLabel() {
        return download.getPercentText();
    }

    /** the list was downloaded and reloaded */
    public boolean isUpdateComplete() {
        return finished && downloaded;
    }

    /** the download's status line ("ERROR..." when it failed) */
    public String getStatusText() {
        String status = download.getStatus();
        // A failure the download did not report itself (no remote URL, a cancel, an exception
        // while reloading) shows the job's result description, with the same ERROR prefix the
        // download's own failures carry.
        if (finished && !downloaded && (status == null || !status.startsWith("ERROR"))) {
            return "ERROR: " + results.get(RESULT_DESCRIPTION_KEY);
        }
        return status == null ? "" : status;
    }

    /** the list comes from the plugin's remote URL (its only source) */
    public boolean usesPrimarySource() {
        return true;
    }

    public HttpDownloadTask getPrimarySource() {
        return download;
    }

    public HttpDownloadTask getSecondarySource() {
        return download;
    }
}
