package unnamed;

import java.io.File;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;
import wc.utils.news.newsConfig;
import wc.utils.utilProductPaths;

/**
 * NewsDownloadJob.java - scheduled job that downloads the product news update.
 */
public class NewsDownloadJob extends Job {
    //------------------------------------------------------------------------------
    // MEMBER VARIABLES
    //------------------------------------------------------------------------------
    /** name for the logger when this class is running its main thread */
    public final String jobName = "jobQueueDataNews";
    /** holds the cfsCfgMaster that will be used to perform the job */
    private cfsCfgMaster config_ = null;
    /** stores a Boolean flag indicating whether the job has been completed */
    private boolean finished_;

    //------------------------------------------------------------------------------
    // CONSTRUCTOR
    //------------------------------------------------------------------------------
    /**
     * NewsDownloadJob() - default constructor.
     * @param owner - Name of the Job's owner.
     * @param config - cfsCfgMaster that will be used to perform the job.
     */
    public NewsDownloadJob(String owner, cfsCfgMaster config) {
        super(JobLabels.newsLabel(), 2);
        setDescription(JobLabels.updatingProductNewsLabel());
        setOwner(owner);
        config_ = config;
        finished_ = false;
    }

    //------------------------------------------------------------------------------
    // PUBLIC METHODS
    //------------------------------------------------------------------------------
    /**
     * performJob()- run the job. Downloads the product news file.
     * @return Boolean indicating success or failure.
     */
    @Override
    public boolean performJob() {
        boolean allOk = false;
        boolean httpDownloaded = false;
        // Save file locally and call newsConfig.update, which keeps the news in productnews/news.war
        String localFile = utilProductPaths.createDbPath("productnews" + utilProductPaths.getFileSeparator() + "download.war");
        String requestedFile = "/release/productnews/news.war";
        if (config_.getDlPrimaryProtocol().equals("HTTP")) {
            if (logging.getInstance().pminReady()) logging.getInstance().pmin(jobName, "performJob", "using HTTP to download news");
            // Use HTTP for file download
            // DL_HTTP_SERVER names the download server (the maker's when unset).
            String url = config_.getValue("DL_HTTP_SERVER", "http://downloads.vendor.example") + requestedFile;
            String useProxy = "";
            if (config_.useHttpProxy()) {
                useProxy = "PROXY";
            }
            String args[] = {
                    "Scheduled",
                    url,
                    useProxy,
                    config_.getHttpProxyHost(),
                    config_.getHttpProxyPort() + "",
                    config_.getHttpProxyDomain(),
                    config_.getHttpProxyUsername(),
                    config_.getHttpProxyPassword(),
                    localFile,
                    "news"
            };
            HttpDownloadTask dlTask = new HttpDownloadTask();
            dlTask.configure(args);
            dlTask.setTaskDescription("Downloading product news update");
            if (dlTask.download() == false) {
                if (logging.getInstance().perrReady()) logging.getInstance().perr(jobName, "performJob", "ERROR:http download failed.");
            } else {
                httpDownloaded = true;
            }
        }
        // fall back to FTP if the HTTP download failed
        if (config_.getDlPrimaryProtocol().equals("HTTP") && (httpDownloaded == false) ||
                config_.getDlPrimaryProtocol().equals("FTP")) {
            if (logging.getInstance().pminReady()) logging.getInstance().pmin(jobName, "performJob", "using FTP to download news");
            // Use FTP for file download
            String args[] = {
                    "Scheduled",
                    config_.getFtpServer(),
                    config_.getFtpBoundAddress(),
                    DateFormatter2.valueOrDefault("21", config_.getFtpBoundPort()),
                    RotCipher.rot13Alt(config_.getFtpLogin()),
                    RotCipher.rot13Alt(config_.getFtpPassword()),
                    "PASSIVE",
                    requestedFile,
                    localFile,
                    "news"
            };
            FtpDownloader dlTask = new FtpDownloader();
            dlTask.configure(args);
            dlTask.setTaskDescription("Downloading product news update");
            if (dlTask.download() == false) {
                if (logging.getInstance().perrReady()) logging.getInstance().perr(jobName, "performJob", "ERROR:ftp download failed.");
            } else {
                httpDownloaded = true;
            }
        }
        if (httpDownloaded) {
            newsConfig.getInstance().update(localFile);
            new File(localFile).delete();
            allOk = true;
        }
        // Report results.
        finished_ = true;
        if (allOk) {
            setResultStatus(true);
            setResultDescription("Successfully updated product news");
        } else {
            setResultStatus(false);
            setResultDescription("Failed to update product news");
        }
        return allOk;
    }
}
