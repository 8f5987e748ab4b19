/*
 * Wraps one download task and sends each call either to an HTTP task or to an FTP downloader,
 * chosen by the mode field. The constructor stores the parent job and the mode, then logs which
 * kind was set up. The configure method must run before any status, control or getter call,
 * because those methods use the downloader object that configure creates. The running flag is kept
 * apart from the downloader's own state.
 */
package unnamed;

import java.io.File;

import wc.utils.logging.logging;

/**
 * Represents a single download task. It can be either an HTTP
 * or FTP file download. 
 */
public class Download { 

  private static final String logTag = "cfsDownload";

  /**
   * Only MODE_HTTP is checked by value: any other mode, such as 0 or 3, makes every method take
   * the FTP branch.
   */
  public static final int MODE_HTTP = 1;
  public static final int MODE_FTP = 2;

  /**
   * The constructor always replaces this default with its argument.
   */
  private int mode = MODE_HTTP;

  private HttpDownloadTask httpDownloader = null;
  private FtpDownloader ftpDownloader = null;

  private Job parent = null;

  /**
   * Only setRunning changes this flag; it is not read from the downloader, so callers must keep it
   * in step.
   */
  private boolean running = false;

  /*==========================================================================*/

  public Download(final Job parent, final int mode) {
    this.parent = parent;

    // The mode must be set before the log branch below, because isHttp reads it.
    setMode(mode);

    if (isHttp()) {
      if (logging.getInstance().pminReady()) { logging.getInstance().pmin(logTag, "cfsDownload", "HTTP Download setup..."); }
    }
    else {
      if (logging.getInstance().pminReady()) { logging.getInstance().pmin(logTag, "cfsDownload", "FTP Download setup..."); }
    }

  }

  /*==========================================================================*/

  public void configure(final String[] setup) {
    // Each call builds a new downloader for the current mode and replaces any earlier one of that
    // kind.
    if (isHttp()) {
      httpDownloader = new HttpDownloadTask();
      httpDownloader.configure(setup);

      // The HTTP description uses only the last name in setup[1], so "/lists/a.zip" gives
      // "Downloading list update a.zip".
      httpDownloader.setDescription("Downloading list update " + (new File(setup[1])).getName());

      if (logging.getInstance().pminReady()) { logging.getInstance().pmin(logTag, "set", "Setting for HTTP Download"); }
    }
    else {
      ftpDownloader = new FtpDownloader();
      ftpDownloader.configure(setup);
      // The FTP branch uses setup[7] as it is, so the array needs at least eight entries here.
      ftpDownloader.setDescription("Downloading list update " + setup[7]);

      if (logging.getInstance().pminReady()) { logging.getInstance().pmin(logTag, "set", "Setting for FTP Download"); }
    }

  }

  /*==========================================================================*/

  public StringBuffer getStatus() {
    // A new buffer is built on every call and holds only the current downloader's status.
    final StringBuffer statusText = new StringBuffer();

    if (isHttp()) {
      statusText.append(httpDownloader.getStatus());
    }
    else {
      statusText.append(ftpDownloader.getStatus());
    }

    return statusText;

  }

  /*==========================================================================*/

  public void setPath(final String path) {
    if (isHttp()) {
      // The path goes to the downloader that configure built, so configure must be called first.
      httpDownloader.setPath(path);
    }
    else {
      ftpDownloader.setPath(path);
    }

  }

  /*==========================================================================*/

  public void startDownload() {
    // Only starts the downloader for the current mode; a downloader built under an earlier mode is
    // left alone.
    if (isHttp()) {
      httpDownloader.start();
    }
    else {
      ftpDownloader.start();
    }

  }

  /*==========================================================================*/

  public void cancelDownload() {
    if (isHttp()) {
      httpDownloader.cancel();
    }
    else {
      ftpDownloader.cancel();
    }

  }

  /*==========================================================================*/

  public void setMode(final int mode) {
    // Changing the mode does not build or swap a downloader, so configure must be called again
    // afterwards.
    this.mode = mode;
  }

  /*==========================================================================*/

  public void setRunning(final boolean running) {
    this.running = running;
  }

  /*==========================================================================*/

  public HttpDownloadTask getHttpDownloader() { return httpDownloader; }

  /*==========================================================================*/

  public FtpDownloader getFtpDownloader() { return ftpDownloader; }

  /*==========================================================================*/
 
  public int getProgress() {
    // Like every getter below, this picks the downloader by mode on each call, so the answer comes
    // from whichever object configure last built for that mode.
    return ((isHttp()) ? httpDownloader.getProgress() : ftpDownloader.getProgress());
  }

  /*==========================================================================*/

  public int getTotal() {
    return ((isHttp()) ? httpDownloader.getTotal() : ftpDownloader.getTotal());
  }

  /*==========================================================================*/

  public String getStatusText() {
    return ((isHttp()) ? httpDownloader.getStatusText() : ftpDownloader.getStatusText());
  }

  /*==========================================================================*/

  public String getInfo() {
    return ((isHttp()) ? httpDownloader.getInfo() : ftpDownloader.getInfo());
  }

  /*==========================================================================*/

  public boolean isRunning() { return running; }

  /*==========================================================================*/

  public boolean isDone() {
    return ((isHttp()) ? httpDownloader.download() : ftpDownloader.download());
  }

  /*==========================================================================*/

  public boolean isStopped() {
    return ((isHttp()) ? httpDownloader.isStopped() : ftpDownloader.isStopped());
  }

  /*==========================================================================*/

  public boolean isHttp() { return (mode == MODE_HTTP); }

  /*==========================================================================*/

  public boolean isFtp() { return (mode == MODE_FTP); }

  /*==========================================================================*/

  public boolean isWaiting() {
    return ((isHttp()) ? httpDownloader.isWaiting() : ftpDownloader.isWaiting());
  }

  /*==========================================================================*/

  public boolean isReady() {
    return ((isHttp()) ? httpDownloader.isNotFound() : ftpDownloader.isFileNotFound());
  }

  /*==========================================================================*/

  public String getHost() {
    return ((isHttp()) ? httpDownloader.getHost() : ftpDownloader.getHost());
  }

  /*==========================================================================*/

  public String getDirectory() {
    return ((isHttp()) ? httpDownloader.getDirectory() : ftpDownloader.getDirectory());
  }

  /*==========================================================================*/

  public String getFileName() {
    return ((isHttp()) ? httpDownloader.getFileName() : ftpDownloader.getFileName());
  }

  /*==========================================================================*/

} // end Download class
