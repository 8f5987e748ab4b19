/*
 * Downloads a file over HTTP to a local path, either directly through HttpURLConnection or, when
 * configured for a proxy, through ProxiedDownloader. Both routes feed the inherited counters so
 * the status line tracks progress. configure must run first to set the trigger, URL, proxy
 * settings and target. download then picks the route, logs a download error event on failure and
 * appends an update history entry either way. The direct route makes up to two attempts and the
 * proxied route up to five, each resetting the counters between attempts, and both clear active
 * when finished.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProperties;

public class HttpDownloadTask extends DownloadJob
{
   // Static Class Constants
   private static final String LOG_SOURCE = "utilDownloadHttp"; 
   /**
    * Each read asks for at most this many bytes.
    */
   private static final int BUFFER_SIZE = 4096;


   // Test for Proxied Connection
   private boolean proxied = false;
   private String proxyHost     = "";
   private int    proxyPort     = 8080;
   private String proxyUser     = "";
   private String proxyPassword = "";
   private String proxyDomain   = "";
   
   // Status Text Shown to User
   private String statusText = "";
   
   // Problems
   private boolean notFound = false;

   
   public HttpDownloadTask()
   {
      active     = true;
      setStatus("");
      setLog("");
      notFound   = false;
      // updateCounter is static, so this resets the shared count; starting at 1 brings the first
      // refresh forward to the ninth addBytesDownloaded call.
      updateCounter = 1;
   }

   
   /**
    * opts needs at least ten entries: 0 trigger, 1 URL, 2 "PROXY" in any case to use a proxy, 3 to
    * 7 proxy host, port, user, password and domain, 8 local path, 9 job type; entries 3 to 7 are
    * read only when proxied.
    */
   public void configure(String[] opts)
   {
      setTrigger(opts[0]);
      setJobType(opts[9]);
      // setUrl also rebuilds the status line, which the constructor has already initialised.
      setUrl(opts[1]);
      proxied    = (opts[2].equalsIgnoreCase("PROXY"));
      if (proxied)
      {
         proxyHost     = opts[3];
         proxyPort     = DateFormatter2.parseInt(8080, opts[4]);
         proxyUser     = opts[5];
         proxyPassword = opts[6];
         proxyDomain   = opts[7];
      }
      setLocalPath(opts[8]);
      
   }

   
   public boolean download()
   {
      int i = 0;
      boolean ok = false;
      String method = "download";
      
      // Check for Proxy And Download
      if (proxied)
      {
         if (logging.getInstance().pminReady())
            logging.getInstance().pmin(LOG_SOURCE, method, "PROXIED HTTP DOWNLOAD");
         ok = downloadViaProxy();
      }
      else
      {
         if (logging.getInstance().pminReady())
            logging.getInstance().pmin(LOG_SOURCE, method, "NON-PROXIED HTTP DOWNLOAD");
         ok = downloadDirect();
      }
      
      // Report/Log Failed Downloads 
      if (!ok)
      {
         String proxiedText = "non-proxied http";
         if (proxied)
         {
            proxiedText = "proxied http";
         }
         
         loggingEvent.downloadError("failed " + trigger + " " + proxiedText + " download of " + url);
      }
      
      // Write Update History Entry
      FileUtils.appendUpdateHistory(getTrigger(), getJobType(), getUrl(), ok);
      
      return ok;
   }




   public boolean downloadDirect()
   {
      boolean ok = true;
      HttpURLConnection conn = null;
      String method = "downloadNoProxy";
      Object[] paramArray = {};
      if (logging.getInstance().pminReady())
         logging.getInstance().pmin(LOG_SOURCE, method, "BEGIN...");
      BufferedInputStream in = null;
      FileOutputStream fout = null;
      BufferedOutputStream bout = null;
      
      try 
      {
         if (logging.getInstance().pminReady())
            logging.getInstance().pmin(LOG_SOURCE, method, 
               "downloading(" + getUrl() + ") to local(" + getLocalPath() + ")");

         // HTTP Specific Variables
         URL newUrl = null;
         
         // redo drives the retry loop, and attemptCount caps it at two passes that reach the size
         // check.
         boolean redo = true;
         int attemptCount = 0;

         while (redo)
         {
            // Reset Last Message
            active = true;
            setStatus("");
            setLog("");
            setStatus("Downloading the Examplecorp URL List...");
            
            // Open Connection
            newUrl = new URL(getUrl());
            conn = (HttpURLConnection) newUrl.openConnection();
            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setAllowUserInteraction(false);
            HttpURLConnection.setFollowRedirects(true);
            conn.setInstanceFollowRedirects(true);
            conn.setUseCaches(false);
            // getContentLength returns -1 when the server sends no length, which later turns off
            // the size comparison.
            bytesTotal = conn.getContentLength();

            
            // Check for Not Found
            if (conn.getResponseCode() == 404)
            {
               if (logging.getInstance().pmedReady())
                  logging.getInstance().pmed(LOG_SOURCE, method, getUrl() + "->" + conn.getResponseCode());
               
               // Mark the Download as Not Found
               conn.disconnect();
               redo = false;
               notFound = true;
               ok = false;
            }
            else
            {
                                    
               // Open Output File
               fout = new FileOutputStream(getLocalPath());
               bout = new BufferedOutputStream(fout);
               
               // Open Input Stream
               in = new BufferedInputStream(conn.getInputStream());
               int bytesRead = 0;
               
               // Read Data
               byte[] readBuffer = new byte[BUFFER_SIZE];
               // read returns -1 at end of stream, which ends the loop; bytesRead starts at 0 so
               // the first read always happens.
               while (bytesRead >= 0)  
               {
                  readBuffer = new byte[BUFFER_SIZE];
                  bytesRead = in.read(readBuffer,0,BUFFER_SIZE);
                  if (bytesRead != -1)
                  {
                     // File Update Before Statistics Update
                     // - Statistics Update Methods Involve Time Checks
                     bout.write(readBuffer,0,bytesRead);
                     bout.flush();
                     
                     // Update Counters & Downloader Speed
                     addBytesDownloaded(bytesRead);
                  }
                  
               }

               
               
               // Update Download Details
               updateStatus();
               
               // Get Last Message
               formatLastMessage();
               
                   
               // Compare File Size With Download Size
               if  (bytesTotal >= 0 && bytesDownloaded != bytesTotal)
               {
                  // With a known length, a byte count that differs marks the attempt failed and
                  // replaces status and log with the size-error texts from PROPS_GROUP, falling
                  // back to the given defaults.
                  ok = false;
                  // Parameters for the sizeError text: bytes received, bytes expected, the URL and
                  // an empty string.
                  Object[] sizeErrorParams = new Object[] 
                     { new Integer(bytesDownloaded), 
                       new Integer(bytesTotal), 
                       getUrl(), "" };
                  
                  // Reflect the Download Error
                  setStatus(  utilProperties.getPropValue(PROPS_GROUP, "sizeError.short", 
                        "ERROR:Bytes downloaded do not equal file size.") );
                  setLog(utilProperties.getPropValue(PROPS_GROUP, "sizeError", 
                        "\tBytes downloaded do not equal file size.\n", 
                        sizeErrorParams) );
                  
               appendLog(utilProperties.getPropValue(PROPS_GROUP, "sizeError.s1", 
                     "\tTry the download again.\n") );
               }
               
               
               // Success with second attempt or failed twice. Done.
               attemptCount++;
               // An unknown length (-1) counts as success. For example, 8,192 of 8,192 bytes ends
               // on the first pass, while 4,096 of 8,192 retries once, and a second mismatch stops
               // with ok false.
               if (bytesTotal < 0 || bytesDownloaded == bytesTotal)
               {
                  redo = false;
                  ok = true;
                  
                  // Test for Attempts
                  if (attemptCount == 1)
                  {
                     if (logging.getInstance().pminReady())
                        logging.getInstance().pmin(LOG_SOURCE, method, "First attempt successful. We are done.");
                  }
                  else if (attemptCount == 2)
                  {
                     if (logging.getInstance().pminReady())
                        logging.getInstance().pmin(LOG_SOURCE, method, "Second attempt successful. We are done.");
                  }
               }
               else if (attemptCount >= 2)
               {
                  redo = false;
                  if (logging.getInstance().perrReady())
                     logging.getInstance().perr(LOG_SOURCE, method, "Second attempt failed. We are done.");
               }
               else
               {
                  // Reset Counter & Try Again
                  bytesDownloaded = 0;
                  // Counters are zeroed so the second pass counts from nothing; speedTracker is
                  // kept.
                  bytesTotal = 0;
                  speed = 0;
                  updateCounter = 0;
                  if (logging.getInstance().perrReady())
                     logging.getInstance().perr(LOG_SOURCE, method, "First attempt failed. Trying again...");
               }
            }
         }
      } 
      catch (MalformedURLException e) 
      {
         if (logging.getInstance().perrReady())
            logging.getInstance().perrStackTrace(LOG_SOURCE, method, e);
         ok = false;
      } 
      catch (Exception e) 
      {
         if (logging.getInstance().perrReady())
            logging.getInstance().perrStackTrace(LOG_SOURCE, method, e);
         ok = false;
      }  
      finally
      {
         // Try To Ensure All Connections are Closed
         try
         {
            // Closes whatever was opened and disconnects; a failure here is logged and does not
            // change ok.
            if (in != null)   
               in.close();
            if (fout != null) 
               fout.close();
            if (bout != null) 
               bout.close();
            if (conn != null) 
               conn.disconnect();
         } 
         catch (Exception e)
         {
            if (logging.getInstance().perrReady())
            {
               logging.getInstance().perr(LOG_SOURCE, method, "ERROR: Shutting down connection streams. " + e);  
               logging.getInstance().perrStackTrace(LOG_SOURCE, method, e);
            }
         }
      }
      
      // Cleared on every path out, so isActive tells a caller the transfer has ended.
      active = false;
      if (logging.getInstance().pminReady())
         logging.getInstance().pmin(LOG_SOURCE, method, "END.");
      return ok;
   }   
   
   
   public boolean downloadViaProxy()
   {
      DownloadProgress progress = null;
      boolean ok = false;
      String method = "downloadProxy";
      if (logging.getInstance().pminReady())
         logging.getInstance().pmin(LOG_SOURCE, method, "BEGIN...");
      
      if (logging.getInstance().pminReady())
         logging.getInstance().pmin(LOG_SOURCE, method, 
            "downloading(" + getUrl() + ") to local(" + getLocalPath() + ")");
      
      try 
      {
         // Dropping the tracker makes formatSpeed time this download afresh.
         speedTracker = null;
         
         // Create URL Object & Incremental Attempts Loop
         URL newUrl = new URL(getUrl());
         if (logging.getInstance().pminReady())
            logging.getInstance().pmin(LOG_SOURCE, "downloadProxy", 
               "Host (" + newUrl.getHost() + ")->Path(" + newUrl.getPath() + ")");
         
         attemptDownload:
         for (int attempts = 0; attempts < 5; attempts++)
         {
            // Reset Last Message
            active = true;
            setStatus("");
            setLog("");
            setStatus("Downloading the Examplecorp URL List...");
            String host = newUrl.getHost();
            if ((newUrl.getPort() != 80) && (newUrl.getPort() != -1))
            {
               host = host + ":" + newUrl.getPort();
            }
            // startDownload returns a progress object that is polled until it reports completion.
            progress = ProxiedDownloader.startDownload(proxyHost, proxyPort, 
               host, newUrl.getPath(), 
               getLocalPath(), proxyPassword, proxyDomain, proxyUser);
            
   
            while (!progress.isCompleted())
            {
               // Check in on the Progress Units of Work
               if (bytesTotal <= 0)
               {
                  // The total is taken from the progress object until it becomes positive.
                  bytesTotal = progress.getTotalSize();
               }
     
               // Note all numbers changes are additive
               addBytesDownloaded(progress.getBytesRead() - bytesDownloaded);
               if (logging.getInstance().pminReady())
                  logging.getInstance().pmin(LOG_SOURCE, method, 
                     progress.getBytesRead() + "/" + bytesTotal + " Read");
              
               // Pauses with sleepAndLog(200L) between polls.
               SystemUtils.sleepAndLog(200L);
            }
   
            // Add Final Data Pushed by Web Service
            addBytesDownloaded(progress.getBytesRead() - bytesDownloaded);
            // The final delta above picks up bytes read after the last poll, then status and
            // lastMessage are rebuilt from the totals.
            updateStatus();
            
            // Get Last Message
            formatLastMessage();
                  
            // Test Progress for Errors
            if (!progress.isFailed())
            {
               // Done
               ok = true;
               break attemptDownload;
            }
            else 
            {
               // Check for Canceled
               if (progress.isCancelled())
               {
                  // A cancelled transfer is recorded as notFound and stops retrying.
                  notFound = true;
                  ok = false;
                  break attemptDownload;
               }
               else
               {
                  // Any other failure resets the counters and tracker and tries again; after the
                  // fifth attempt the loop ends with ok false.
                  ok = false;
                  bytesDownloaded = 0;
                  bytesTotal = 0;
                  speed = 0;
                  speedTracker = null;
                  updateCounter = 0;
                  if (logging.getInstance().perrReady())
                     logging.getInstance().perr(LOG_SOURCE, method, 
                        "Attempt (" + attempts + ") failed. Trying again...");
               }
            }
         }
      } 
      catch (MalformedURLException e) 
      {
         if (logging.getInstance().perrReady())
            logging.getInstance().perrStackTrace(LOG_SOURCE, method, e);
         ok = false;
      } 
      catch (Exception e) 
      {
         if (logging.getInstance().perrReady())
            logging.getInstance().perrStackTrace(LOG_SOURCE, method, e);
         ok = false;
      }
      // Cleared on every route out, including after an exception.
      active = false;
      
      return ok;
      
   }



   public void setStatusText(String txt)
   {
      statusText = txt;
   }


   public String getStatusText()
   {
      return statusText;
   }
   
   
   /**
    * True after a 404 on the direct route or after a cancelled proxied transfer.
    */
   public boolean isNotFound()
   {
      return notFound;
   }

   /** the kind of download ("list" for the URL list), as the download screen names it */
   public String getType()
   {
      return getJobType();
   }

   /** the name of the file downloaded */
   public String getFileName()
   {
      return getUrlFileName();
   }
}
