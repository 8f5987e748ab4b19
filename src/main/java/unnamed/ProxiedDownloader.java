/*
 * Static entry points that each start a new background download thread and return its progress
 * object at once, before any data moves. Callers then poll that object for completion and failure.
 * startProxiedDownload is a GET passed to startProxiedThreadDownload with a null body; a non-null
 * postBody makes ProxiedDownloadThread send POST.
 */
package unnamed;

public final class ProxiedDownloader {
    private static final String LOG_TAG = "proxiedConnectionFactory";

    /**
     * Starts the thread first and then returns the object from its getStatus.
     */
    public static DownloadProgress startDownload(String proxyHost, int proxyPort, String remoteHost, String remotePath, String savePath, String proxyUsername, String proxyPassword, String proxyDomain) {
        ProxiedConnectionThread newThread = new ProxiedConnectionThread(proxyHost, proxyPort, remoteHost, remotePath, savePath, proxyUsername, proxyPassword, proxyDomain);
        newThread.start();
        return newThread.getStatus();
    }

    public static DownloadProgress startAltDownload(String proxyHost, int proxyPort, String remoteHost, String remotePath, String savePath, String proxyUsername, String proxyPassword, String proxyDomain) {
        ProxiedConnectionProxyTestThread newThread = new ProxiedConnectionProxyTestThread(proxyHost, proxyPort, remoteHost, remotePath, savePath, proxyUsername, proxyPassword, proxyDomain);
        newThread.start();
        return newThread.getStatus();
    }

    /**
     * Passes null as the body, which selects GET in ProxiedDownloadThread.
     */
    public static DownloadProgress startProxiedDownload(String proxyHost, int proxyPort, String remoteHost, String remotePath, String savePath, String proxyUsername, String proxyPassword, String proxyDomain) {
        return startProxiedThreadDownload(proxyHost, proxyPort, remoteHost, remotePath, savePath, proxyUsername, proxyPassword, proxyDomain, null);
    }

    /**
     * The progress object already exists when the constructor returns, so fetching it after start
     * still gives the instance the thread writes to.
     */
    public static DownloadProgress startProxiedThreadDownload(String proxyHost, int proxyPort, String remoteHost, String remotePath, String savePath, String proxyUsername, String proxyPassword, String proxyDomain, String postBody) {
        ProxiedDownloadThread newThread = new ProxiedDownloadThread(proxyHost, proxyPort, remoteHost, remotePath, savePath, proxyUsername, proxyPassword, proxyDomain, postBody);
        newThread.start();
        return newThread.getProgress();
    }
}
