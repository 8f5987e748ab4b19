/*
 * Sends job queue commands to arrays and reads back their status. Status, queue contents, import
 * data and enqueue results go through queueRequest, which returns results keyed by delivery key.
 * The single-array getters pull one entry from that map. Job completion notices use an
 * AsyncOutputLogger callback, and job removal is sent through sendRequest with nothing returned.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;

/**
 * Sends job queue commands to the arrays and queries their job queue status.
 */
public class JobQueueCommands extends ConfigCommandBase {
    private static final String MODULE_NAME5 = "calJobqueue";

    /**
     * Forwards the properties map unchanged to the remote completion handler. The description
     * reads the JOB entry, which shows as "null" when that entry is absent.
     */
    public void notifyJobCompleted(String deliveryKey, Map<String,String> properties) {
        ArrayList<String> deliveryList = new ArrayList<String>();
        deliveryList.add(deliveryKey);
        StringBuffer buffer = new StringBuffer();

        this.resetLists();

        buffer.append("<top>");

        this.parameters.clear();
        this.parameters.add(properties);
        buffer.append(XmlCommandBuilder.buildStaticXmlCommand("wc.utils.array.arrayJettyUtilities", "notifyOfJobCompleted", this.parameters));
        this.resultKeys.add("success");

        buffer.append("</top>");

        this.sendRequestWithCallback(buffer.toString(), this.resultKeys, deliveryList, new AsyncOutputLogger(), "Job Completed: " + properties.get("JOB"));
    }

    public Map<String, Object> getJobQueueStatus(String deliveryKey) {
        ArrayList<String> deliveryList = new ArrayList<String>();
        deliveryList.add(deliveryKey);
        return queryJobQueueStatus(deliveryList).get(deliveryKey);
    }
    /**
     * No parameters are added, so all three queries run with empty argument lists. The result keys
     * isError, statusMessage and numberOfJobs follow the command order.
     */
    public Map<String, Map<String, Object>> queryJobQueueStatus(Collection<String> passedDeliveryKeyLookupList) {
        StringBuffer buffer = new StringBuffer();

        resetLists();
        buffer.append("<top>");
        buffer.append(XmlCommandBuilder.buildXmlCommand(this.config, "isServerInErrorCondition", this.parameters));
        this.resultKeys.add("isError");

        buffer.append(XmlCommandBuilder.buildXmlCommand(this.config, "serverStatusShortGet", this.parameters));
        this.resultKeys.add("statusMessage");

        buffer.append(XmlCommandBuilder.buildXmlCommand(jobQueue.getInstance(), "totalJobs", this.parameters));
        this.resultKeys.add("numberOfJobs");

        buffer.append("</top>");

        return queueRequest(buffer.toString(), this.resultKeys, passedDeliveryKeyLookupList, "Getting JobQueue Status");
    }


    /**
     * The single file name, not the delivery key, goes into the list, which becomes the file-names
     * argument. The delivery key is passed on separately.
     */
    public Map<String, Object> getImportData(String deliveryKey, String logFileName) {
        ArrayList<String> deliveryList = new ArrayList<String>();
        deliveryList.add(logFileName);
        return generateImportData(deliveryKey, deliveryList);
    }



    /**
     * Sends the file names and this system's array unique name to one array, and returns that
     * array's entry from the result map under the key queueResult. The description embeds the
     * collection's string form, e.g. "Import: [a.log, b.log]" for a two-element list.
     */
    public Map<String, Object> generateImportData(String deliveryKey, Collection<String> logFileNames) {
        StringBuffer buffer = new StringBuffer();

        resetLists();
        ArrayList<String> deliveryList = new ArrayList<String>();
        deliveryList.add(deliveryKey);

        buffer.append("<top>");

        this.parameters.clear();
        this.parameters.add(logFileNames);
        this.parameters.add(array.getInstance().localGet().uniqueNameGet());
        buffer.append(XmlCommandBuilder.buildStaticXmlCommand("wc.utils.array.arrayJettyUtilities", "generateImportdata", this.parameters));

        this.resultKeys.add("queueResult");

        buffer.append("</top>");

        Map<String, Map<String, Object>> queueResult = queueRequest(buffer.toString(), this.resultKeys, deliveryList, "Import: " + logFileNames);

        return queueResult.get(deliveryKey);
    }

    /**
     * Mirrors generateImportData with the remote deleteImportdata method. Parameters needs no
     * explicit clear here because resetLists has just emptied it.
     */
    public Map<String, Object> deleteImportData(Collection<String> logFileNames, String deliveryKey) {
        StringBuffer buffer = new StringBuffer();

        resetLists();
        ArrayList<String> deliveryList = new ArrayList<String>();
        deliveryList.add(deliveryKey);

        buffer.append("<top>");

        this.parameters.add(logFileNames);
        this.parameters.add(array.getInstance().localGet().uniqueNameGet());
        buffer.append(XmlCommandBuilder.buildStaticXmlCommand("wc.utils.array.arrayJettyUtilities", "deleteImportdata", this.parameters));

        this.resultKeys.add("queueResult");

        buffer.append("</top>");

        Map<String, Map<String, Object>> queueResult = queueRequest(buffer.toString(), this.resultKeys, deliveryList, "Delete: " + logFileNames);

        return queueResult.get(deliveryKey);
    }
    /**
     * deliveryList, which holds logFileName, goes in as the file names, and deliveryKey as the
     * delivery key.
     */
    public Map<String, Object> deleteImportDataItem(String deliveryKey, String logFileName) {
        ArrayList<String> deliveryList = new ArrayList<String>();
        deliveryList.add(logFileName);
        return deleteImportData(deliveryList, deliveryKey);
    }


    public final Map<String, Object> getJobQueue(String deliveryKey) {
        ArrayList<String> deliveryList = new ArrayList<String>();
        deliveryList.add(deliveryKey);
        return queryJobQueue(deliveryList).get(deliveryKey);
    }
    /**
     * Calls a static method on the remote job queue class with no arguments. Adding the result key
     * after the closing tag still works, because only the finished list is handed to queueRequest.
     */
    public final Map<String, Map<String, Object>> queryJobQueue(Collection<String> passedDeliveryKeyLookupList) {
        StringBuffer buffer = new StringBuffer();

        resetLists();
        buffer.append("<top>");
        buffer.append(XmlCommandBuilder.buildStaticXmlCommand("wc.jetty.jal.jalJobqueue", "getJobqueueData", this.parameters));
        buffer.append("</top>");
        this.resultKeys.add("jobqueue");

        return queueRequest(buffer.toString(), this.resultKeys, passedDeliveryKeyLookupList, "Getting Job Queue");
    }
    public final void removeJobs(String deliveryKey, int[] idArray) {
        ArrayList<String> deliveryList = new ArrayList<String>();
        deliveryList.add(deliveryKey);

        StringBuffer buffer = new StringBuffer();

        resetLists();
        // Ids are joined with no separator, so {3, 14} gives "314" in the description. The array
        // itself is passed unchanged as the removeJobs argument.
        String jobIdString = "";
        for (int id : idArray) {
            jobIdString = jobIdString + id;
        }

        buffer.append("<top>");

        this.parameters.clear();
        this.parameters.add(idArray);
        buffer.append(XmlCommandBuilder.buildXmlCommand(jobQueue.getInstance(), "removeJobs", this.parameters));

        buffer.append("</top>");

        this.sendRequest(buffer.toString(), this.resultKeys, deliveryList, "Delete job id: " + jobIdString);
    }


    /**
     * Wraps one key, enqueues the job and returns only that array's results, or null if none came
     * back for it.
     */
    public Map<String, Object> getEnqueueResult(String deliveryKey, Job job) {
        ArrayList<String> deliveryList = new ArrayList<String>();
        deliveryList.add(deliveryKey);
        return enqueueJob(deliveryList, job).get(deliveryKey);
    }
    public Map<String, Map<String, Object>> sendJob(Collection<String> passedDeliveryKeyLookupList, Job job) {
        return enqueueJob(passedDeliveryKeyLookupList, job);
    }

    /**
     * Passes the job and a true flag to enqueue on the remote job queue and asks for queueResult.
     * The description uses the job's type.
     */
    public Map<String, Map<String, Object>> enqueueJob (Collection<String> passedDeliveryKeyLookupList, Job job) {
        StringBuffer buffer = new StringBuffer();

        resetLists();
        buffer.append("<top>");

        this.parameters.add(job);
        this.parameters.add(true);
        buffer.append(XmlCommandBuilder.buildXmlCommand(jobQueue.getInstance(), "enqueue", this.parameters));
        this.resultKeys.add("queueResult");

        buffer.append("</top>");

        return queueRequest(buffer.toString(), this.resultKeys, passedDeliveryKeyLookupList, "Enqueue job: " + job.getType());
    }

}
