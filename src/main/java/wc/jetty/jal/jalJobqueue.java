package wc.jetty.jal;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Job;
import unnamed.JobQueueCommands;
import unnamed.JobLabels;
import unnamed.JobQueueLocation;
import unnamed.DateFormatter2;
import unnamed.OutOfMemoryNotifier;

import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.jobqueue.jobQueueCfg;
import wc.utils.logging.logging;

/** Provide the static methods to interact with the job queue
 */
public final class jalJobqueue
{
    private static final String TAG = "jobQueue";
    private static final jobQueueCfg cfg = jobQueueCfg.getInstance();

    /** Get one of the notification configuration values from the job queue configuration file
     * 
     * @param key
     * @return
     */
    public static final Object cfgGet(String key)
    {
        Object ret = null;
        
        // Any key other than the five names below falls through and returns null. The key must not
        // be null, since equals is called on it.
        if (key.equals("notification_types"))
        {
            ret = jobQueueCfg.TYPES;
        }
        else if (key.equals("job_types"))
        {
            ret = jobQueueCfg.JOBTYPES;
        }
        else if (key.equals("current_notification_type"))
        {
            ret = cfg.notificationTypeGet();
        }
        else if (key.equals("current_notification_delay"))
        {
            ret = cfg.notificationDelayGet();
        }
        else if (key.equals("current_notifiable_jobs"))
        {
            ret = cfg.applicableJobTypesGet();
        }

        return ret;
    }

    /** Set the values for the notifications
     * 
     * @param data data containing the configuration information
     */
    public static final void cfgSet(HashMap<String, String> data)
    {
        try
        {
            // All three values are parsed before write(), so one bad or missing value stops the
            // rest and nothing is persisted. A missing key gives a null string, and
            // Integer.parseInt throws NumberFormatException for that as well.
            cfg.notificationTypeSet(Integer.parseInt(data.get("notification_type")));
            cfg.notificationDelaySet(Integer.parseInt(data.get("notification_delay")));
            cfg.applicableJobTypesSet(Integer.parseInt(data.get("applicable_type")));
            cfg.write();
        }
        catch (NumberFormatException e)
        {
            // e.getStackTrace() is an array, so this message holds its identity string rather than
            // the frames.
            if (logging.getInstance().pmedReady()) { logging.getInstance().pmed(TAG, "cfgSet", "Invalid value for jobqueue cfg (" + e.getStackTrace() + ")"); };
        }
    }

    /**
     * Get job queue data for display on the web page
     *
     * @return JSON string with jobQueue in JSONArray
     */
    public static final String getJobqueueData()
    {
        JSONObject row = null;
        JSONArray jobqueue = new JSONArray();
        JSONArray jqPackage = new JSONArray();;
        Job job = null;

        try
        {
            // The job at index 0 is taken to be the one the queue runs next. The running, percent
            // and out of memory rules below depend on that order.
            List allJobs = jobQueue.getInstance().getAllJobs();
            arrayData localArray = array.getInstance().localGet();

            // An empty queue still produces one row, so the page can show this member with no
            // jobs.
            if (allJobs.isEmpty())
            {
                // add a row with only the member name
                row = new JSONObject();
                row.put("member", localArray.uniqueNameGet());
                jobqueue.put(row);
            }
            else
            {
                
                for (int j = 0; j < allJobs.size(); j++)
                {
                    row = new JSONObject();
                    row.put("member", localArray.uniqueNameGet());

                    job = (Job)allJobs.get(j);

                    // add priority to the data
                    switch(job.getPriority())
                    {
                        case 0:
                            row.put( "priority", "High");
                        break;

                        case 1:
                            row.put( "priority", "Medium");
                        break;

                        case 2:
                            row.put( "priority","Low");
                        break;
                    }

                    // The index shown is 1-based, so the first job appears as 1.
                    row.put("index", (j + 1));
                    row.put("type", job.getType());

                    // the jobqueue is not in an out of memory state
                    if (OutOfMemoryNotifier.isIdle())
                    {
                        // display the description stored
                        row.put("description", job.getDescriptionWithDependencies());
                    }
                    else
                    {
                        // for the first job replace the description with the out of memory message
                        if (j == 0)
                        {
                            // While the out of memory notifier is not idle, only the first row has
                            // its description replaced. Queued jobs keep their own descriptions.
                            row.put("description", OutOfMemoryNotifier.getMessage());
                        }
                        else
                        {
                            // else display the description stored
                            row.put("description", job.getDescriptionWithDependencies());
                        }
                    }
                    
                    if (j == 0)
                    {
                        // since the jobqueue is going to run this job it is the top priority
                        // job of the jobqueue and is in running state
                        if (array.getInstance().hasSecondaries() && JobQueueLocation.getLocationType(job.getType()) == 2)
                        {
                            row.put("percent", "Queued");
                        }
                        else
                        {
                            row.put("percent", "" + job.getPercentComplete());
                        }
                    }
                    else
                    {
                        // Every job after the first is shown as queued, whatever its own progress.
                        row.put("percent", "Queued");
                    }
                    
                    if (job.getOwner() != null)
                    {
                        row.put("owner", job.getOwner());
                    }
                    else
                    {
                        row.put("owner", JobLabels.systemLabel());
                    }
                    
                    // add delete button for each row except for running job
                    if (!job.isCanceled() && job.isQueued())
                    {
                        // unique id for the delete button: member name and job id
                        row.put("delete", localArray.uniqueNameGet() +  "_" + job.getId());
                    }
                    else
                    {
                        row.put("delete", "");
                    }
                    jobqueue.put(row);
                }
            }
            
            // does distributed arrays exist
            if (jalCommon.hasSecondaries())
            {
                // Indicate which was the primary
                jqPackage.put("primary");

                // First object is the primary's data
                jqPackage.put(jobqueue);

                // Contact all the secondaries to get their data
                JobQueueCommands jqComm = new JobQueueCommands();

                Collection<String> secondaries = array.getInstance().arraysCommGet();

                Map<String, Map<String, String>> remoteData = (Map) jqComm.queryJobQueue(secondaries);

                Iterator<String> arrayIterator = secondaries.iterator();

                // For every secondary set the data in the JSON array
                while(arrayIterator.hasNext())
                {
                    String secondary = arrayIterator.next();
                    JSONArray jsonSecData;

                    // A secondary that gave no reply is marked "nodata". One that replied without
                    // a "jobqueue" entry is marked "baddata". Either way it keeps its slot in the
                    // package.
                    if (remoteData != null && remoteData.get(secondary) != null)
                    {
                        // Add the map from the secondary
                        Map<String, String> remoteSecData = remoteData.get(secondary);

                        if (remoteSecData.containsKey("jobqueue"))
                        {
                            // The secondary sends its rows as a JSON string. A malformed string
                            // throws JSONException, which ends the whole method and returns only
                            // what was built so far.
                            jsonSecData = new JSONArray(remoteSecData.get("jobqueue"));
                        }
                        else
                        {
                            JSONObject errorRow = new JSONObject();
                            errorRow.put("member", secondary);
                            errorRow.put("baddata", true);

                            jsonSecData = new JSONArray();
                            jsonSecData.put(errorRow);
                        }
                    }
                    else
                    {
                        // create a row with the member name and send back an error
                        JSONObject errorRow = new JSONObject();
                        errorRow.put("member", secondary);
                        errorRow.put("nodata", true);

                        jsonSecData = new JSONArray();
                        jsonSecData.put(errorRow);
                    }

                    jqPackage.put(jsonSecData);
                } // end while
            }
            else // there is no distributed array
            {
                // With no secondaries, a primary gets [rows, "primary"], with the marker last
                // rather than first. A non-primary returns the bare row array.
                if (jalCommon.isPrimary())
                {
                    jqPackage.put(jobqueue);
                    jqPackage.put("primary");
                    
                }
                else
                {
                    jqPackage = jobqueue;
                    
                }
            }
        }
        catch(InterruptedException e)
        {
            try
            {
                row = new JSONObject();
                row.put("ERROR", "Unable to acquire thread safety lock");
                // On interruption the error row is appended to whatever jqPackage already holds. A
                // caller may therefore get partial data followed by the error.
                jqPackage.put(row);
            }
            catch (JSONException jsone)
            {
                if (logging.getInstance().perrReady()) { logging.getInstance().perr("jalJobqueue", "getJobqueueData", "ERROR: Unable to acquire thread safety lock."); };
                if (logging.getInstance().perrReady()) { logging.getInstance().perrStackTrace("jalJobqueue", "getJobqueueData", jsone); };
            }
        }
        catch (JSONException e)
        {
            if (logging.getInstance().perrReady()) { logging.getInstance().perr("jalJobqueue", "getJobqueueData", "ERROR: Unable to get job queue data."); };
            if (logging.getInstance().perrReady()) { logging.getInstance().perrStackTrace("jalJobqueue", "getJobqueueData", e); };
        }
        
        // If JSONException is caught, this still returns the partial package, which may be "[]".
        return jqPackage.toString();
    } // end method


     /** Get job queue meta data for the web page
     * @return String with job queue meta data in it
     */
    public static final String getJobqueueMetadata()
    {
        // A newline is added after every comma so the metadata string reads one item per line.
        return jobQueue.getInstance().toString().replaceAll(",", ",\n");
    }


    /** Release the thread lock
     */
    public static final void releaseLock()
    {
        // This releases the job queue's lock for the caller. It must be paired with a prior
        // acquire.
        jobQueue.getInstance().releaseLock();
    }

    
    
    /**
     * Remove each job matching the given member and id from the job queue
     *
     * <p>
     *   Jobs of another member are sent to that member to be deleted from its job queue
     * </p>
     *
     * @param data HashMap which should contain a parameter for jobid
     * @return boolean if the job was removed
     */
    public static final boolean deleteFromJobqueue(HashMap<String, String> data) throws JSONException
    {
        boolean result = true;
        JobQueueCommands jqCommands = new JobQueueCommands();
        String jobId = data.get("jobid");

        // Input is a comma separated list such as "m1_12,m1_15". Entries are grouped by member, and
        // each group is handled on its own, so every id is sent to its own member.
        String jobIds[] = jobId.split(",");
        Map<String, String> byMember = new HashMap<String, String>();
        for (String jid : jobIds)
        {
            String m = jid.split("_")[0];
            byMember.put(m, byMember.containsKey(m) ? byMember.get(m) + "," + jid : jid);
        }
        if (byMember.size() > 1)
        {
            for (String ids : byMember.values())
            {
                HashMap<String, String> part = new HashMap<String, String>();
                part.put("jobid", ids);
                result = deleteFromJobqueue(part) && result;
            }
            return result;
        }
        int idArray[] = new int[jobIds.length];

        String splitID[] = jobIds[0].split("_");
        String delMember = splitID[0];
        int index = 0;
        boolean validIds = false;

        for (String jid : jobIds)
        {
            // An entry with no "_" leaves only one element after the split, so splitID[1] throws
            // ArrayIndexOutOfBoundsException. The null check never applies here.
            splitID = jid.split("_");

            // Any id that parses to -1 is rejected, because -1 is the fallback MathUtil.parseInt
            // returns here.
            if (splitID[1] != null && DateFormatter2.parseInt(-1, splitID[1]) != -1)
               {
                // Invalid entries are skipped, so the tail of idArray stays 0. For example
                // "m_5,m_x" gives {5, 0}, and that whole array is passed on.
                idArray[index++] = DateFormatter2.parseInt(-1, splitID[1]);
                validIds = true;
            }
            else
            {
                if (logging.getInstance().perrReady()) { logging.getInstance().perr(TAG, "deleteJob", "Could not delete job(" + jid + ")! Recd invalid job Id format."); };
                // One bad id makes the result false, but the valid ids are still removed.
                result = false;
            }
        }

        // remove job from the queue
        if (validIds == true)
        {
            arrayData local = array.getInstance().localGet();

            // The member is compared with the local unique name to decide between removing locally
            // and forwarding to that member.
            if (delMember.equals(local.uniqueNameGet()))
            {
                if (logging.getInstance().pdebugReady()) { logging.getInstance().pdebug("jalJobqueue", "deleteJob", "Job is mine(" + local.uniqueNameGet() + ")! remove (" + jobId + ")"); }

                try
                {
                    jobQueue.getInstance().removeJobs(idArray);
                }
                catch (InterruptedException ie)
                {
                    result = false;
                    if (logging.getInstance().perrReady()) { logging.getInstance().perr("jalJobqueue", "deleteJob", "ERROR: Unable to cancel jobs (" + jobId + ")"); }
                    if (logging.getInstance().perrReady()) { logging.getInstance().perrStackTrace("jalJobqueue", "deleteJob", ie); };
                }
            }
            else
            {
                // A forwarded delete is not confirmed, so result stays true if every id parsed.
                jqCommands.removeJobs(delMember, idArray);

                if (logging.getInstance().pdebugReady()) { logging.getInstance().pdebug("jalJobqueue", "deleteJob", "Job not meant for me(" + local.uniqueNameGet() + "), sent to (" + delMember + ") for delete."); }
            }
        }

        return result;
    }


    /**
     * Delete All Jobs matching the passed in jobid
     *
     * @param jobId comma separated job ids
     * @return boolean if the jobs were removed
     */
    public static final boolean deleteAll(String jobId) throws JSONException
    {
        boolean result = false;
        HashMap<String, String> data = new HashMap<String, String>();

        // A null or blank id list is never passed on, and the method returns false.
        if ((jobId != null) && !(jobId.trim().equals("")))
        {
            data.put("jobid", jobId);
            result = deleteFromJobqueue(data);
        }

        return result;
    }


    /** Build sample job queue data for testing
    */
    public static final String test() throws JSONException
    {
        // The output has the same shape as getJobqueueData for a non-distributed primary, except
        // that no "primary" marker is added.
        JSONArray jqPackage = new JSONArray();
        JSONArray jobqueue = new JSONArray();

        JSONObject jq = null;

        jq = new JSONObject();
        jq.put("member", "member1");
        jq.put( "index", 1);
        jq.put("type", "type1");
        jq.put("description", "description1");
        jq.put("percent", 50);
        jq.put("owner", "owner1");
        jobqueue.put(jq);

        jq = new JSONObject();
        jq.put("member", "member1");
        jq.put( "index", 2);
        jq.put("type", "type2");
        jq.put("description", "description2");
        jq.put("percent", "Queued2");
        jq.put("owner", "owner2");
        jq.put("delete", "delete2");
        jobqueue.put(jq);
        jqPackage.put(jobqueue);

        return jqPackage.toString();
    }

}
