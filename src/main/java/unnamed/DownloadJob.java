/*
 * Holds the shared state of one file download (source URL, local target path, byte counters,
 * status and log text) and turns the counters into progress strings. Subclasses override
 * download() to do the transfer and call addBytesDownloaded as data arrives. On every tenth call,
 * or once the count reaches the total, updateStatus rebuilds the status line. setStatus also
 * writes that line to the log, with the current rate from formatSpeed. start() runs download() on
 * its own thread, and the active flag, cleared by deactivate or by HttpDownloadTask, tells callers
 * when the job has ended.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Locale;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public class DownloadJob
{
   // utilDownloadMaster Class Constants
   private static final String LOG_SOURCE = "utilDownloadMaster"; 

   // Download Connection
   public FileOutputStream outputStream = null;
   public FileInputStream  inputStream  = null;
   /**
    * Property group passed to utilProperties.getPropValue for the size-error texts in
    * HttpDownloadTask.
    */
   public static final String PROPS_GROUP = "propsCyfinListDownload";

   // Triggers
   public static final String TRIGGER_MANUAL = "Manual";
   /**
    * isManual compares trigger with TRIGGER_MANUAL ignoring case, so any other value counts as not
    * manual.
    */
   public static final String TRIGGER_SCHEDULED = "Scheduled";
   
   
   // Active
   public boolean active = true;

   
   // Who Triggered the Download
   public String trigger = TRIGGER_MANUAL;
   
   
   
   
   // What Job Is Running
   private String jobType = "Update";
   
   
   // Status Text Shown to User
   public String status = null;

   // Log Text to Show User
   public StringBuffer log = null;
   
   
   // Last Message
   public String lastMessage = null;
   
   
   // Remote WAR File Location
   public String url = "/release/urllist/v5/standard/examplecorp.war";

   
   // Local Temporary Storage
   public String localPath = utilProductPaths.createPluginPath("examplecorp.war.new");
   
   // Counters
   public int bytesDownloaded = 0;
   /**
    * Expected size; HttpDownloadTask fills it from the Content-Length header or the proxy
    * progress, so it can be -1 or 0 when the size is not known.
    */
   public int bytesTotal  = 0;
   /**
    * Set by formatSpeed to the tracker's elapsed time in seconds, not to a rate; updateStatus
    * prints it as the seconds figure.
    */
   public double speed = 0;
   public static final int UPDATE_INTERVAL = 10;
   /**
    * Static, so one count is shared by every job in the process; it counts addBytesDownloaded
    * calls since the last status refresh.
    */
   public static int updateCounter = 0;
   /**
    * Created on the first formatSpeed call; setting it to null makes the next call create a new
    * one.
    */
   public RequestTimer speedTracker = null;
   
   // Known Object Sizes
   public static final int UNKNOWN_SIZE =10000000;
   
   
   /**
    * Increase how many bytes have been downloaded
    * @param incrementBy
    */
   public void addBytesDownloaded(int incrementBy)
   {  

      // Status is refreshed on the 10th, 20th, 30th call and so on, or whenever the count reaches
      // bytesTotal; with bytesTotal at 0 or below, every call refreshes.
      bytesDownloaded += incrementBy;

      // Update on Counter Intervals or Completion
      updateCounter++;
      boolean update = (updateCounter >= UPDATE_INTERVAL) |
                       (bytesDownloaded >= bytesTotal);
      if (update)
      {
         updateCounter = 0;  // Zero Reset
         updateStatus();
      }
   }

   
   
   public String formatSpeed()
   {
      String speedText = "";
      
      // Get Speed
      double rate = -1;

      String units = "KB/s";
      speed = 0.0;
      
      // Get Elapsed & Calculate Speed
      if (speedTracker == null)
         speedTracker = new RequestTimer();
      // elapsed() is in milliseconds, so bytes per millisecond equals kilobytes (1000 bytes) per
      // second: 500,000 bytes after 2,000 ms gives 250 KB/s, and speed becomes 2.0 seconds.
      speed = speedTracker.elapsed(); // ms
      rate = bytesDownloaded / speed;
      // Keep the Elapsed Time in Seconds
      speed = speed / DateUtil.millisPerSecond;
      
      // Show If In MegaBytes
      if (rate > 999)
      {
         // Above 999 KB/s the rate is shown in MB/s and then cut to a whole number by the int
         // cast, so 1,500 KB/s displays as 1 MB/s.
         rate = rate / 1000.0;
         units = "MB/s";
      }
      speedText = DateFormatter2.intToString("-1", (int) rate) 
                  + " " + units;
      
      return speedText;
   }
   
   
   public void setStatus(String text)
   {
      status = text;
      // Only when minimum-level logging is ready does the status also go to the log; that path
      // calls formatSpeed, which updates speed as a side effect.
      if (logging.getInstance().pminReady())
         logging.getInstance().pmin(LOG_SOURCE, "downloadStatusSet(1)", getStatus() + " @" + formatSpeed());
   }


   
   public void updateStatus()
   {
      // Format Sizes
      String current  = StringUtil.formatNumber(bytesDownloaded, Locale.getDefault());
      // Stays UNKNOWN only when bytesTotal equals UNKNOWN_SIZE; a total of -1 is printed as a
      // number.
      String total    = "UNKNOWN";
      String seconds  = "";
      
      // Format
      DecimalFormat format = new DecimalFormat("#,##0.0;(#,##0.0)");
      if (bytesTotal != UNKNOWN_SIZE)
         total  = StringUtil.formatNumber(bytesTotal, Locale.getDefault());
      // speed holds the seconds from the most recent formatSpeed call, so this figure can lag; the
      // formatSpeed call after setStatus refreshes it for the next report.
      seconds = format.format(speed);
      
      // StringUtil.pad is given widths 10 and 7 for the counts, so successive status lines keep
      // their columns.
      setStatus(StringUtil.pad(current, " ", 10, "__RIGHT") +
               " of " + total + " bytes in " + StringUtil.pad(seconds, " ", 7,"__RIGHT")  + 
               " seconds");
      
      formatSpeed();
   }

   
   public void onListReloaded()
   {
      // An ERROR status left by a failed download is kept rather than replaced by the ready
      // message; the job is deactivated either way.
      if (!getStatus().startsWith("ERROR"))
         setStatus("Examplecorp URL List is re-loaded and ready.");

      // Turn off Active, So Caller Knows We are Done
      deactivate();
   }
   
   
   /**
    * Builds the same figures as updateStatus but stores them in lastMessage with the rate
    * appended, which getInfo returns after the transfer ends.
    */
   public void formatLastMessage()
   {
      // Format Sizes
      String current  = StringUtil.formatNumber(bytesDownloaded, Locale.getDefault());
      String total    = "UNKNOWN";
      String seconds  = "";
      
      // Format
      DecimalFormat format = new DecimalFormat("#,##0.0;(#,##0.0)");
      if (bytesTotal != UNKNOWN_SIZE)
         total  = StringUtil.formatNumber(bytesTotal, Locale.getDefault());
      seconds = format.format(speed);
      
      // Build String
      lastMessage = "Downloaded " + StringUtil.pad(current, " ", 10, "__RIGHT") +
           " of " + total + " bytes in " + StringUtil.pad(seconds, " ", 7,"__RIGHT") + " seconds @" + formatSpeed();
   }
   

   /**
    * Let the Current State be Known Without Moving The 10th Interval
    */
   public void reportStatusUpdate(String statusMsg)
   {
      // Show the Same Progress & The Progress
      updateStatus();
      // statusMsg only reaches the error log; the visible status stays the progress line that
      // updateStatus just built.
      if (logging.getInstance().perrReady())
         logging.getInstance().perr(LOG_SOURCE, "updateDescription", 
            "INFO: Download job status updated by caller to (" + statusMsg 
            + "). Setting download status to (" + getStatus() + ")");   
   }
   
   
   public void showLoadingStatus()
   {
      setStatus("Loading new Examplecorp URL List. Please Wait...");
   }

   
   public void setTrigger(String newValue)
   {
      trigger = newValue;
   }

   
   public void setJobType(String newValue)
   {
      jobType = newValue;
   }

   
   public void setUrl(String newValue)
   {
      url = newValue;
      // Changing the URL also refreshes the status line and logs the file name, e.g. a URL ending
      // in /examplecorp.war logs "Downloading list update examplecorp.war".
      reportStatusUpdate("Downloading list update " + new File(newValue).getName());
   }
   
   
   public void setLocalPath(String newValue)
   {
      localPath = newValue;
   }
   
   
   public void setActive(boolean newValue)
   {
      active = newValue;
   }
   
   
   public void setLog(String newValue)
   {
      log = new StringBuffer(newValue);
   }

   
   public void appendLog(String newValue)
   {
      // Requires setLog to have run first, since log starts null; the HttpDownloadTask constructor
      // does this.
      log.append(newValue);
   }
   
   
   public boolean isManual()
   {
      return (getTrigger().equalsIgnoreCase(TRIGGER_MANUAL));
   }
   
   
   
   public void deactivate()
   {
      setActive(false);
   }
   
   
   public void clearLastMessage()
   {
      lastMessage = "";
   }
   
   
   public int getPercent()
   {
      return computePercent();
   }
   
   
   public int computePercent()
   {
      int percent = -1;
   
      // Compute
      double dPercent = DateFormatter2.percent(bytesDownloaded, bytesTotal);
      // The cast truncates, so 99.9 percent reports 99.
      percent = (int) dPercent;
      
      return percent;
   }

   
   public String getPercentText()
   {
      return DateFormatter2.intToString("-1", computePercent()) + "%";
   }

   
   public boolean isActive()
   {
      return active;
   }
   
   
   public StringBuffer getLog()
   {
      return log;
   }
   
   
   /**
    * Get the Status of the Download
    * 
    * @return The Status of the Download
    */
   public String getStatus()
   {
      return status;
   }
   
   
   public String getLastMessage()
   {
      return lastMessage;
   }

   
   public String getTrigger()
   {
      return trigger;
   }

   
   public String getJobType()
   {
      return jobType;
   }
 
   
   public String getUrl()
   {
      return url;
   }

   
   public String getLocalPath()
   {
      return localPath;
   }

   
   public String getUrlFileName()
   {
      // File.getName takes the text after the last separator, so for a URL it yields the last path
      // segment.
      return (new File(getUrl()).getName());
   }
   
   
   /**
    * setDescription, setStatusMessage and setTaskDescription all route to reportStatusUpdate,
    * which logs the text but does not store it in status.
    */
   public void setDescription(String text)
   {
      reportStatusUpdate(text);
   }

   public void setStatusMessage(String text)
   {
      reportStatusUpdate(text);
   }

   public void setTaskDescription(String text)
   {
      reportStatusUpdate(text);
   }

   public void setPath(String path)
   {
      setLocalPath(path);
   }

   /** Subclasses fetch the file; true when it arrived whole. */
   public boolean download()
   {
      // The base job transfers nothing and reports failure; HttpDownloadTask overrides this.
      return false;
   }

   /** Runs download() in a thread of its own. */
   public void start()
   {
      // The thread is named after LOG_SOURCE and download()'s result is discarded, so a caller
      // learns the outcome from the job's fields, not from start().
      new Thread(new Runnable() { public void run() { download(); } }, LOG_SOURCE).start();
   }

   public void cancel()
   {
      // Cancelling only clears the active flag.
      deactivate();
   }

   public int getProgress()
   {
      return bytesDownloaded;
   }

   public int getTotal()
   {
      return bytesTotal;
   }

   public String getInfo()
   {
      return getLastMessage();
   }

   public boolean isStopped()
   {
      return !isActive();
   }

   public boolean isWaiting()
   {
      // Waiting means still active with no bytes counted yet.
      return isActive() && bytesDownloaded == 0;
   }

   public String getHost()
   {
      try
      {
         // Any exception, including a malformed URL, yields an empty host.
         return new java.net.URL(getUrl()).getHost();
      }
      catch (Exception e)
      {
         return "";
      }
   }

   public String getDirectory()
   {
      // Treats the URL text as a file path, so the parent is everything before the last separator.
      return new File(getUrl()).getParent();
   }

   public String getFileName()
   {
      return getUrlFileName();
   }

   public String getLocalFileName()
   {
      return (new File(getLocalPath()).getName());
   }
   
}
