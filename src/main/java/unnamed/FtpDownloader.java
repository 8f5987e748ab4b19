package unnamed;

import java.io.FileOutputStream;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

/**
 * Downloads one file from an FTP server (port 21) through FtpClient. configure takes the trigger,
 * the server, the local address and port to bind to (none when the address is empty), the login,
 * the password, "PASSIVE" or "ACTIVE", the remote path, the local path and the job type.
 */
public class FtpDownloader extends DownloadJob
{
   private static final String LOG_SOURCE = "utilDownloadFtp";

   private String host = "";
   private String localBindIp = null;
   private int localBindPort = 0;
   private String username = "";
   private String password = "";
   private boolean passive = true;
   private String statusText = "";
   private boolean fileNotFound = false;

   public FtpDownloader()
   {
      active = true;
      setStatus("");
      setLog("");
   }

   public void configure(String[] opts)
   {
      setTrigger(opts[0]);
      host = opts[1];
      // A null or blank address means connecting without binding a local address or port.
      localBindIp = (opts[2] == null || opts[2].trim().length() == 0) ? null : opts[2];
      localBindPort = DateFormatter2.parseInt(0, opts[3]);
      username = opts[4];
      password = opts[5];
      // Only "ACTIVE", in any case, selects active mode; anything else, null included, leaves
      // passive on.
      passive = !"ACTIVE".equalsIgnoreCase(opts[6]);
      url = opts[7];
      setLocalPath(opts[8]);
      setJobType(opts[9]);
   }

   public boolean download()
   {
      String method = "download";
      boolean ok = true;
      FtpClient client = new FtpClient();
      // Both flags are reset per call so a previous run's outcome does not carry over.
      active = true;
      fileNotFound = false;
      try
      {
         client.setListener(new FtpStatusListener(this));
         setStatus("Connecting to FTP Server:" + host);
         if (localBindIp == null)
            client.connect(host);
         else
            client.connectBound(host, FtpConstants.DEFAULT_PORT, localBindIp, localBindPort);
         setStatus("Logging into FTP Server:" + host);
         client.login(username, password);
         client.setPassiveMode(passive);
         client.setDataType(FtpConstants.IMAGE_DATA_TYPE);
         // The size is asked before the local file is opened, so a failure here creates no local
         // file.
         bytesTotal = DateFormatter2.parseInt(UNKNOWN_SIZE, client.getFileSize(getRemotePath()).trim());
         outputStream = new FileOutputStream(getLocalPath());
         setStatus("Downloading " + getRemotePath());
         client.getFile(outputStream, getRemotePath());
         client.quit();
      }
      catch (FtpReplyException e)
      {
         ok = false;
         // Reply 550 marks an unavailable file; any other reply code leaves fileNotFound false.
         fileNotFound = (e.getReplyCode() == 550);
         if (logging.getInstance().perrReady()) logging.getInstance().perr(LOG_SOURCE, method, "ERROR:(" + e.getReplyCode() + ") " + e.getMessage());
      }
      catch (Exception e)
      {
         ok = false;
         if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(LOG_SOURCE, method, e);
      }
      finally
      {
         // Runs on success and failure alike, so the local file is closed and active cleared
         // either way.
         cleanup();
         active = false;
      }
      if (!ok)
         loggingEvent.downloadError("failed " + trigger + " ftp download of " + url);
      // Every attempt is recorded in the update history, failed ones included.
      FileUtils.appendUpdateHistory(getTrigger(), getJobType(), getUrl(), ok);
      return ok;
   }

   /** A downloader sends nothing; FtpUploadTask uploads. */
   public boolean upload()
   {
      return false;
   }

   public void log(String message)
   {
      appendLog(message + "\n");
      if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_SOURCE, "log", message);
   }

   public void reportProgress(int bytes)
   {
      addBytesDownloaded(bytes);
   }

   public void finishDownload()
   {
      updateStatus();
      formatLastMessage();
   }

   public void cleanup()
   {
      try
      {
         if (outputStream != null) outputStream.close();
      }
      catch (Exception e)
      {
         if (logging.getInstance().perrReady()) logging.getInstance().perr(LOG_SOURCE, "cleanup", "ERROR: closing the local file. " + e);
      }
      // Cleared even when close fails, so a second cleanup does not close the stream again.
      outputStream = null;
   }

   public void setStatusText(String text) { statusText = text; }
   public String getStatusText() { return statusText; }
   public boolean isFileNotFound() { return fileNotFound; }
   public String getHost() { return host; }
   public String getRemotePath() { return getUrl(); }
   public String getLocalBindIp() { return localBindIp; }
   public int getLocalBindPort() { return localBindPort; }
   public String getUsername() { return username; }
   public String getPassword() { return password; }
   public boolean isPassive() { return passive; }
}
