package wc.jetty.jal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ProxyServer;
import unnamed.AdminSettingsTask;
import unnamed.FileUtils;
import unnamed.JobQueueCommands;
import unnamed.JobLabels;
import unnamed.ListPlugin;
import unnamed.DateFormatter2;
import unnamed.PluginManager;
import unnamed.ResetNativeListJob;
import unnamed.SetListVersionJob;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.jobQueueDataList;
import wc.jetty.jettySessionData;
import wc.jetty.jettySessionManager;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.list.nativeListPluginV7;
import wc.utils.list.pluginCfgData;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilProperties;

/**
 * This is the "glue" between list management and the rest of the products
 *
 */
public class jalList
{
    private static final String TAG = "jalList";


    /**
     * Get something to do with the list
     *
     * @param key jalProperty
     * @return type depends on property
     */
    public static final Object cfgGet(String key)
    {

        String ret = null;


        // Only "statusMessage" is handled, and any other key returns null. Status collection runs
        // before the address is read, because collectStatus is called first.
        if (key.equals("statusMessage"))
        {
            ProxyServer.config.collectStatus();
            ret = cfsCfgMaster.adminEmail;
        }

        return ret;
    }


    /** check for the list status is of error type
     *@return true if the list status is an error
     */
    public static final boolean isListError()
    {
        boolean retVal = false;

        // checkCategoryResolution returns 3 for error, 2 for warning and 1 for ok, as tested by
        // the three methods below. Any other value makes all three false.
        if (ProxyServer.config.checkCategoryResolution() == 3)
        {
            retVal = true;
        }

        return retVal;
    }


        /** check for the list status is of warning type
        *@return true if the list status is an warning
      */
    public static boolean isListWarning()
    {
            boolean retVal = false;

            if (ProxyServer.config.checkCategoryResolution() == 2)
                {
                    retVal = true;
                }

            return retVal;
        }


    /** check for the list status is of ok plus type
    *@return true if the list status is ok plus
    */
    public static boolean isListOk()
        {
            boolean retVal = false;

            if (ProxyServer.config.checkCategoryResolution() == 1)
                {
                    retVal = true;
                }

            return retVal;
        }

    /**
     * Enqueue a manual download of the list from the remote site.
     * The job is also sent to all secondaries.
     *
     * @param sessionId The WebServices session Id
     * @return true if the download job is running or was enqueued
     */
    public boolean startManualDownload(String sessionId)
    {
        String methodName = "startManualDownload";
        boolean result = false;

        try
        {
            jettySessionManager sm = jettySessionManager.getInstance();
            jettySessionData session = sm.getSession(sessionId);

            if (session == null)
            {
                jalCommon.setErrorCode(sessionId, "session_001");
            }
            else
            {
                cfsCfgMaster config = ProxyServer.config;
                // The session keeps the last download job under "DOWNLOAD_LIST", and
                // checkManualDownload reads it from there.
                Object listObject = session.getObject("DOWNLOAD_LIST");

                if (listObject != null)
                {
                    if (listObject instanceof jobQueueDataList)
                    {
                        jobQueueDataList dataList = (jobQueueDataList)listObject;

                        // If the Job is still running. Do not set again but, return with the job running.
                        if(dataList.isFinished() == false && jobQueue.getInstance().isJobEnqueued(JobLabels.listLabel() ))
                        {
                            if (logging.getInstance().pminReady()) { logging.getInstance().pmin(TAG, methodName, "Job is still running! " + listObject); }
                            result = true;
                        }
                        else
                        {
                            listObject = null;
                        }
                    }
                    else
                    {
                        listObject = null;
                    }
                }

                if (listObject == null)
                {
                    jobQueueDataList dataJob = new jobQueueDataList();
                    jobQueue.getInstance().enqueue(dataJob, true);
                    // The job is stored in the session after it is enqueued, so a later check can
                    // follow its progress.
                    session.putObject("DOWNLOAD_LIST", dataJob);

                    if (array.getInstance().hasSecondaries())
                    {
                        JobQueueCommands jobQueueCommands = new JobQueueCommands();
                        // The same job object is also sent to every secondary. The result does not
                        // depend on whether that send succeeds.
                        jobQueueCommands.enqueueJob(array.getInstance().arraysCommGet(), dataJob);
                    }

                    result = true;
                }
            }
        }
        catch (Throwable e)
        {
            if (logging.getInstance().perrReady()) { logging.getInstance().perr(TAG, methodName, "ERROR: Submitting manual list download job." + sessionId); }
            if (logging.getInstance().perrReady()) { logging.getInstance().perrStackTrace(TAG, methodName, e); }
            // Any failure, including a missing session, is reported to the caller as an error code
            // named after the exception class.
            jalCommon.setErrorCode(sessionId, e.getClass().getName());
        }
        return result;
    }


    /**
     * Check if the list download job is still running. The session in place when download was started
     * is used to lookup the job object.
     *
     * @param sessionId
     * @return
     */
    public String checkManualDownload(String sessionId)
    {
        String methodName = "checkManualDownload";
        JSONObject dataObject = new JSONObject();
        boolean running = false;
        boolean failed = true;
        String status = "";


        try
        {
            jettySessionManager sm = jettySessionManager.getInstance();
            jettySessionData session = sm.getSession(sessionId);

            if (session == null)
            {
                status = "session_001";
                jalCommon.setErrorCode(sessionId, status);
            }
            else
            {
                Object listObject = session.getObject("DOWNLOAD_LIST");

                if (listObject == null)
                {
                    status = "session_002";
                    jalCommon.setErrorCode(sessionId, status);
                }
                else
                {
                    if (listObject instanceof jobQueueDataList)
                    {
                        jobQueueDataList dataList = (jobQueueDataList)listObject;

                        // Cancel is checked before finish. A canceled job is therefore reported as
                        // canceled even if it is also marked finished.
                        if (dataList.isCanceled())
                        {
                            status = "Manual list download was canceled";
                            // A finished or canceled job is removed from the session, so the next
                            // check reports session_002.
                            session.removeObject("DOWNLOAD_LIST");
                        }
                        else if (dataList.isFinished())
                        {
                            status = "Brightpath URL List is up-to-date";
                            session.removeObject("DOWNLOAD_LIST");
                            failed = false;
                        }
                        else
                        {
                            running = true;
                            status = "Still running";
                            failed = false;

                            dataObject.put("description", dataList.getDescriptionWithDependencies());
                            dataObject.put("percentage",  dataList.getPercentComplete());
                            dataObject.put("totalDownloads", dataList.getTotalDownloads());
                            dataObject.put("currentDownload", dataList.getCurrentDownload());
                        }
                    }
                    else
                    {
                        status = "session_003";
                        jalCommon.setErrorCode(sessionId, status);
                    }
                }
            }

            // These three keys are always written unless an exception occurs. "failed" stays true
            // for session errors and for cancel.
            dataObject.put("running",  running);
            dataObject.put("failed",  failed);
            dataObject.put("status",  status);
        }
        catch(Throwable e)
        {
            if (logging.getInstance().perrReady()) { logging.getInstance().perr(TAG, methodName, "ERROR: Checking the manual download job." + sessionId); }
            if (logging.getInstance().perrReady()) { logging.getInstance().perrStackTrace(TAG, methodName, e); }
            jalCommon.setErrorCode(sessionId, e.getClass().getName());
        }

        return dataObject.toString();
    }



    /**
     * Update the Url list based on the new user settings, switching between the
     * asia and the standard list.
     *
     * @param postData data obtained from the server
     * @return boolean status
     */
    public boolean updateAsiaList(HashMap<String, String> postData)
    {
        String methodName = "updateAsiaList";
        boolean result = false;
        boolean listChange = false;
        // Only the exact value "1" enables the list. A missing or any other value means false.
        boolean listPassed = postData.get("urllistenabled") == null ? false : (postData.get("urllistenabled").equals("1") ? true : false);

        try
        {
            // get the standard list plugin config
            pluginCfgData listPluginCfgData = listhackInterface.getInstance().getStandardListPlugin();

            // ------------ Handle NativeListPlugin(s)  --------------------
            if (listPluginCfgData.isNativeListPlugin())
            {
                // determine if the asia list is in use
                setAsiaListInUse(listPassed, postData.get("urllistfilename"));
                result = true;
            }
            else
            {
                // ------ Handle Legacy ListPlugin(s) ------------
                // determine if there is a list change
                boolean asiaChanged = (listPluginCfgData.pluginGet().isAsia() != listPassed) ? true : false;

                if(asiaChanged)
                {
                    // determine who is coming from where
                    if(listPluginCfgData.pluginGet().isAsia())
                    {
                        if (logging.getInstance().pminReady()) { logging.getInstance().pmin(TAG, methodName, "switching list from asia to standard."); };

                        // Currently on asia list. switch to standard list
                        listPluginCfgData.remoteUrlSet(listPluginCfgData.remoteUrlGet().replace("asia", "standard"));
                        listPluginCfgData.remoteFtpSet(listPluginCfgData.remoteFtpGet().replace("asia", "standard"));
                    }
                    else
                    {
                        if (logging.getInstance().pminReady()) { logging.getInstance().pmin(TAG, methodName, "switching list from standard to asia."); };

                        // Currently on standard list. switch to asia list
                        listPluginCfgData.remoteUrlSet(listPluginCfgData.remoteUrlGet().replace("standard", "asia"));
                        listPluginCfgData.remoteFtpSet(listPluginCfgData.remoteFtpGet().replace("standard", "asia"));
                    }

                    listChange = true;

                }// end list change

                // reset the lists
                if(listChange)
                {
                    // The lists are reset before the config is written and before the old list
                    // file is deleted.
                    listhackInterface.getInstance().resetLists();
                }

                if(listChange && array.getInstance().hasSecondaries())
                {
                    AdminSettingsTask adminSettingsTask = new AdminSettingsTask();
                    // These entries are added to the caller's postData map, so they are visible to
                    // the caller afterwards.
                    postData.put("httpUrl", listPluginCfgData.remoteUrlGet() );
                    postData.put("ftpUrl",  listPluginCfgData.remoteFtpGet() );
                    adminSettingsTask.changeDownloadSettingsBasic(array.getInstance().arraysCommGet(), postData);
                }

                // write the changes
                result = ProxyServer.config.putConfiguration(3);

                if (!result)
                {
                    jalCommon.setErrorCode(postData.get("session"), "cfg_001");
                }
                else
                {
                    // remove list on disk
                    if (listChange)
                    {
                        // The old list file is deleted so the new list is loaded in its place. The
                        // result then reflects whether a list is loaded.
                        FileUtils.deleteFile(listPluginCfgData.listFilenameGet());
                        result = listhackInterface.getInstance().isLoaded();

                        if (!result)
                        {
                            // the list failed to load for some reason
                            jalCommon.setErrorCode(postData.get("session"), "list_001");
                        }
                    }
                }

            }// end_if_native
        } // end try
        catch (Throwable e)
        {
            if (logging.getInstance().perrReady()) { logging.getInstance().perr(TAG, methodName, "ERROR: Changing the download settings." + postData); }
            if (logging.getInstance().perrReady()) { logging.getInstance().perrStackTrace(TAG, methodName, e); }
            jalCommon.setErrorCode(postData.get("session"), e.getClass().getName());
        }

        return result;
    }


    /** Used by the WebAPI to retrieve whether the list is Version 7 or not.
     * @return Whether the list is Version 7 native or not.
     */
    public boolean isListVersion7()
    {
        boolean retVal = false;
        pluginCfgData listPluginCfgData = listhackInterface.getInstance().getStandardListPlugin();

        if ( null != listPluginCfgData)
        {
            retVal = listPluginCfgData.isNativeListPlugin();
        }

        return retVal;
    }


    /** Enable or disable checking embedded URLs.
     * @param enabled Enable or disable checking embedded URLS.
     */
    public void setEmbeddedUrlChecking(boolean enabled)
    {
        pluginCfgData listPluginCfgData = listhackInterface.getInstance().getStandardListPlugin();
        // There is no null check here, unlike the getters. A missing standard plugin config throws
        // NullPointerException.
        ListPlugin listPlugin =  listPluginCfgData.pluginGet();

        if (listPlugin instanceof nativeListPluginV7)
        {
            ((nativeListPluginV7)listPlugin).setEmbeddedUrlChecking(enabled);
            listPluginCfgData.embeddedUrlCheckingSet(enabled);
          // Plugins are only persisted for a V7 native plugin. Other plugins leave the setting and
          // the file unchanged.
          PluginManager.getInstance().writePluginsXml();
        }
    }


    /** Return whether embedded URLs are checked by this plugin.
     * @return whether we are detecting embedded URLs.
     */
    public boolean getEmbeddedUrlChecking()
    {
        boolean retVal = false;
        pluginCfgData listPluginCfgData = listhackInterface.getInstance().getStandardListPlugin();

        if ( null != listPluginCfgData)
        {
            ListPlugin listPlugin = listPluginCfgData.pluginGet();

            if (listPlugin instanceof nativeListPluginV7)
            {
                retVal = ((nativeListPluginV7)listPlugin).getEmbeddedUrlChecking();
            }
        }

        return retVal;
    }


    /** Set if we are checking asia lists.
     * @param asiaListInUse Whether we are checking asia lists.
     * @param remoteUrl location of the asia list
     */
    public void setAsiaListInUse(boolean asiaListInUse, String remoteUrl)
    {
        // The asia flag is only passed to a V7 plugin, but the remote URL and the marker file are
        // updated for any plugin.
        ListPlugin listPlugin =  listhackInterface.getInstance().getStandardListPlugin().pluginGet();

        if (listPlugin instanceof nativeListPluginV7)
        {
            ((nativeListPluginV7)listPlugin).setAsiaListInUse(asiaListInUse);
        }

        listhackInterface.getInstance().getStandardListPlugin().asiaRemoteUrlSet(remoteUrl);

        // create the asia file if we are using the asia list, delete it otherwise.
        if (asiaListInUse)
        {
            // asia.xml is used as the on-disk marker for asia list use. It is created with a
            // minimal "<TOP></TOP>" body and is never overwritten if it already exists.
            if (!FileUtils.fileExists(utilProductPaths.createPluginPath("asia.xml")))
            {
                FileUtils.writeFile(utilProductPaths.createPluginPath("asia.xml"), "<TOP></TOP>");
            }
        }
        else
        {
            if (FileUtils.fileExists(utilProductPaths.createPluginPath("asia.xml")))
            {
                FileUtils.deleteFile(utilProductPaths.createPluginPath("asia.xml"));
            }
        }
    }

    public String getAsiaListUrl()
    {
        pluginCfgData listPluginCfgData =  listhackInterface.getInstance().getStandardListPlugin();

        return listPluginCfgData.asiaRemoteUrlGet();
    }


    /** Return if we are checking asia lists.
     * @return whether we are checking asia lists.
     */
    public boolean getAsiaListInUse()
    {
        boolean asiaListInUse = false;
        pluginCfgData listPluginCfgData = listhackInterface.getInstance().getStandardListPlugin();

        if ( null != listPluginCfgData)
        {
            ListPlugin listPlugin =  listPluginCfgData.pluginGet();

            // listPlugin is not null-checked. A config without a plugin throws
            // NullPointerException.
            if (listPlugin.isAsia())
            {
                asiaListInUse =  true;
            }
        }

        return asiaListInUse;
    }


    /**
     * To reset the in-memory key tables for the Native list plugin.
     *
     * @return A JSONObject encoded in a String with the result and message.
     */
    public String resetNativeList()
    {
        ResetNativeListJob job = new ResetNativeListJob();
        // A negative code means the enqueue failed, and the raw code is always included in the
        // reply.
        int resultCode = jobQueue.getInstance().enqueue(job, Boolean.TRUE);
        JSONObject json = new JSONObject();
        try
        {
            json.put("result", resultCode);

            if (resultCode >= 0)
            {
                json.put("success", "Enqueued job");
            }
            else
            {
                json.put("error", "Error Enqueueing job");
            }
        }
        catch(JSONException jsone)
        {
            if (logging.getInstance().perrReady()) { logging.getInstance().perr(TAG, "resetNativeList", "Unable to create JSONObject"); }
        }

        return json.toString();
    }


    /**
     * Enqueue a job to set the list version of the Native plugin.
     *
     * @param isVersion7 true for version 7 false for version 5
     * @return A JSONObject encoded in a String with the result and message.
     */
    public String setListV7(boolean isVersion7)
    {
        SetListVersionJob job = new SetListVersionJob(isVersion7);
        int resultCode = jobQueue.getInstance().enqueue(job, Boolean.TRUE);
        JSONObject json = new JSONObject();
        try
        {
            json.put("result", resultCode);

            if (resultCode >= 0)
            {
                json.put("success", "Enqueued job");
            }
            else
            {
                json.put("error", "Error Enqueueing job");
            }
        }
        catch(JSONException jsone)
        {
            if (logging.getInstance().perrReady()) { logging.getInstance().perr(TAG, "setListV7", "Unable to create JSONObject"); }
        }

        return json.toString();
    }


    /** Get the current day offset from TESTING.properties.
     *
     * @return The current day offset for list download.
     */
    public int getListDownloadOffset()
    {
        // -2 is both the property default and the parse fallback, so a missing or unreadable value
        // both give -2.
        return DateFormatter2.parseInt(-2,utilProperties.getPropValue("TESTING", "list.download.currentday.offset", "-2"));
    }


    /** Edit the list download current day value.
     * @param currentDay the current day.
     */
    public void editListDownloadOffset(int currentDay)
    {
        PrintWriter printWriter = null;

        try
        {
            File propFolder = new File(utilProductPaths.getUtilsDirectory() + "/props/");

            if (!propFolder.exists())
            {
                // mkdir creates only the last folder, so the utils directory must already exist.
                propFolder.mkdir();
            }

            File testingPropFile = new File(utilProductPaths.getUtilsDirectory() + "/props/" + "TESTING.properties");
            // PrintWriter truncates the file, so TESTING.properties ends up holding only this one
            // property.
            printWriter = new PrintWriter(testingPropFile);
            printWriter.println("list.download.currentday.offset" + " = " + currentDay);
        }
        catch (FileNotFoundException fnfe)
        {
            if (logging.getInstance().perrReady()) { logging.getInstance().perr(TAG, "editListDownloadOffset", "FileNotFoundException: " + fnfe.getMessage()); }
        }
        catch (Exception ex)
        {
            if (logging.getInstance().perrReady()) { logging.getInstance().perr(TAG, "editListDownloadOffset", "Exception: " + ex.getMessage()); }
        }
        finally
        {
            if (null != printWriter)
            {
                printWriter.close();
            }
        }
    }
}
