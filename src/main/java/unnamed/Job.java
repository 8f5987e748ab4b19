/*
 * Base for queued background jobs: each gets a unique id, a priority, progress and a results map
 * of strings seeded with the local array member name and the job type. Jobs form a dependency
 * graph in which pendingDependencies holds the jobs this one waits on and dependents the jobs
 * waiting on it, both guarded by the job's PermitLock. addDependencies links both sides, and
 * isReady is true once the pending set is empty. notifyDependents, which cancelJob calls, removes
 * this job from each dependent's pending set. Subclasses supply performJob and may override
 * dependenciesCheck.
 */
package unnamed;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import wc.utils.array.array;
import wc.utils.logging.logging;

public abstract class Job
{
    public final String loggingSource = "jobQueueDataMaster";
    public static final int PRIORITY_HIGH = 0;
    public static final int PRIORITY_MEDIUM = 1;
    public static final int PRIORITY_LOW = 2;
    public static final String JOB_KEY = "JOB";
    public static final String ARRAY_MEMBER_KEY = "ARRAY_MEMBER";
    public static final String RESULT_STATUS_KEY = "RESULT_STATUS";
    public static final String RESULT_DESCRIPTION_KEY = "RESULT_DESCRIPTION";
    /**
     * Shared by all jobs and threads; each constructor call takes the next value, starting at 1.
     */
    private static AtomicInteger idSequence = new AtomicInteger(1);
    /**
     * Public, so direct writes bypass the 0 to 99 clamp in setPercentComplete.
     */
    public int percentComplete;
    public String type;
    public String description = "A Queued Job";
    public int priority;
    public String owner;
    public Map<String, String> results;
    private int id;
    public boolean reportable;
    public boolean queued;
    public boolean started;
    public boolean completed;
    private boolean canceled;
    /**
     * Jobs this one waits for; isReady is true only when this set is empty.
     */
    private Set<Job> pendingDependencies;
    /**
     * Jobs waiting on this one; set to null by takeDependents, after which addDependent refuses
     * new ones.
     */
    private Set<Job> dependents;
    public PermitLock lock;
    /** Uid of the temporary logfile configuration the job reads, or null for the saved one. */
    public String tempUid = null;

    public Job(String type, int priority)
    {
        this.type = type;
        this.priority = priority;
        results = new HashMap<String, String>();
        results.put(ARRAY_MEMBER_KEY, array.getInstance().localGet().uniqueNameGet());
        id = idSequence.getAndIncrement();
        canceled = false;
        queued = true;
        completed = false;
        started = false;
        pendingDependencies = new HashSet<Job>();
        dependents = new HashSet<Job>();
        lock = new PermitLock();
        // JOB holds the type as it was at construction; a later setType does not update it.
        setJobValue(this.type);
    }

    @Override
    public String toString()
    {
        StringBuffer buffer;

        buffer = new StringBuffer();
        // Fields are joined by StringUtil.STX_STRING in the order priority, type, description,
        // percent, e.g. 1, the type, "A Queued Job", 0.
        buffer.append(String.valueOf(priority));
        buffer.append(StringUtil.STX_STRING);
        buffer.append(String.valueOf(type));
        buffer.append(StringUtil.STX_STRING);
        buffer.append(String.valueOf(description));
        buffer.append(StringUtil.STX_STRING);
        buffer.append(String.valueOf(percentComplete));

        return buffer.toString();
    }

    public abstract boolean performJob();

    public String toXmlScript(String initialIndentation)
    {
        StringBuffer buffer;

        buffer = new StringBuffer();
        buffer.append(initialIndentation);
        buffer.append("<object class=\"");
        buffer.append(this.getClass().getName());
        buffer.append("\" value='NEEDS_TO_XML_SCRIPT_METHOD'/>");

        return buffer.toString();
    }

    public JSONObject toJson()
    {
        String method = "toJSON";
        JSONObject object;
        object = new JSONObject();

        try
        {
            object.put("type", this.type);
            object.put("description", this.description);
            object.put("owner", this.owner);
            object.put("percent", this.getPercentComplete());

            // A priority outside 0 to 2 leaves the "priority" key out.
            switch (getPriority())
            {
                case Job.PRIORITY_HIGH:
                    object.put("priority", "High");
                    break;
                case Job.PRIORITY_MEDIUM:
                    object.put("priority", "Medium");
                    break;
                case Job.PRIORITY_LOW:
                    object.put("priority", "Low");
                    break;
            }

            object.put("started", this.started);
            object.put("completed", this.completed);
        }
        catch (Exception exception)
        {
            // Any exception while filling is logged, and the partly filled object is still
            // returned.
            if (logging.getInstance().perrReady()) logging.getInstance().perr(loggingSource, method, "ERROR:(" + exception + ")");
            if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(loggingSource, method, exception);
        }

        return object;
    }

    /**
     * The prefix is added only once: "Import" becomes "Canceling...Import", and a second call
     * leaves it, writing the result entries only on the first call. notifyDependents runs on every
     * call, so jobs waiting on this one drop it from their pending sets.
     */
    public void cancelJob()
    {
        canceled = true;

        if (description.startsWith("Canceling...") == false)
        {
            description = "Canceling..." + description;
            setResultStatus(false);
            setResultDescription(description);
        }
        notifyDependents();
    }

    public String toCgi()
    {
        String encodedString;

        encodedString = StringUtil.encodeUrlSpecialChars("ERROR: NOT YET IMPLEMENTED JOB FOR SECONDARY");

        return encodedString;
    }

    /**
     * Writes URL-encoded "key=value&" pairs ending with '&'. ARRAY_MEMBER_KEY comes first with the
     * current local name, and results already holds that key from construction, so it appears
     * twice; the remaining pairs follow HashMap order, which is unspecified.
     */
    public String toQueryString()
    {
        StringBuffer buffer;

        buffer = new StringBuffer();
		buffer.append(StringUtil.encodeUrlSpecialChars(ARRAY_MEMBER_KEY));
		buffer.append("=");
        buffer.append(StringUtil.encodeUrlSpecialChars(array.getInstance().localGet().uniqueNameGet()));
        buffer.append("&");
        for (Map.Entry<String, String> entry : results.entrySet())
        {
            buffer.append(StringUtil.encodeUrlSpecialChars(entry.getKey()));
            buffer.append("=");
            buffer.append(StringUtil.encodeUrlSpecialChars(entry.getValue()));
            buffer.append("&");
        }

        return buffer.toString();
    }

    /**
     * An opportunity to set the state of the job to be consistent with the dependencies satisfied.
     * This routine is called from the isReady method before the pendingDependencies are checked to see if the job is ready.
     * The implementation for this class does nothing.
     * Subclasses should implement this routine to verify that the results of the dependencies are acceptable.
	 * Else it's possible to have a blocked dependency.
	 * 
     * An example would be where a subclass looks for a certain value from a dependency.
     * If the value is not there, then it removes the dependency.
     * It can also set a status (in the results) telling what it is waiting for.
     */
    public void dependenciesCheck()
    {
        //Default is nothing to do.
    }

    public boolean completeVerificationCheck()
    {
        return true;
    }

    public int getPercentComplete()
    {
        return percentComplete;
    }

    public int getPercent()
    {
        return getPercentComplete();
    }

    public void setPercent(int percent)
    {
        setPercentComplete(percent);
    }

    public void updateProgress(int percent)
    {
        setPercentComplete(percent);
    }

    public String getTempUid()
    {
        return tempUid;
    }

    /** The job's text in the queue list, set while it runs. */
    public void setMessage(String message)
    {
        setDescription(message);
    }

    public void setStatusMessage(String message)
    {
        setDescription(message);
    }

    public String getType()
    {
        return type;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * Pending descriptions are read under this job's lock, so addDependencies and
     * removeDependency, which take the same lock, cannot change the set during the loop.
     */
    public String getDescriptionWithDependencies()
    {
        StringBuffer buffer;

        buffer = new StringBuffer(description);

        lock.acquireUninterruptibly();
        if (pendingDependencies.isEmpty() == false)
        {
            buffer.append("<br>Waiting for jobs:");
            for (Job job : pendingDependencies)
            {
                buffer.append("<br>");
                buffer.append(job.getDescription());
            }
        }
        lock.release();

        return buffer.toString();
    }

    public int getPriority()
    {
        return priority;
    }

    public String getOwner()
    {
        return owner;
    }

    public Map<String, String> getResults()
    {
        return results;
    }

    public int getId()
    {
        return id;
    }

    public boolean isReportable()
    {
        return reportable;
    }

    public boolean isCanceled()
    {
        return canceled;
    }

    public boolean canceledGet()
    {
        return isCanceled();
    }

    public void descriptionSet(String description)
    {
        setDescription(description);
    }

    public boolean isQueued()
    {
        return queued;
    }

    public boolean isStarted()
    {
        return started;
    }

    public boolean isCompleted()
    {
        return completed;
    }

    /**
     * True only when RESULT_STATUS is "true" ignoring case; a missing entry gives false.
     */
    public boolean isResultSuccessful()
    {
        String string;
        boolean success;

        success = false;

        string = results.get(RESULT_STATUS_KEY);
        if (string != null)
        {
            success = string.equalsIgnoreCase("true");
        }

        return success;
    }

    public String getResultStatus()
    {
        return results.get(RESULT_STATUS_KEY);
    }

    public String getJobValue()
    {
        return results.get(JOB_KEY);
    }

    /**
     * Hands the current set to the caller and nulls the field, so later addDependent calls return
     * false and notifyDependents finds nothing to notify.
     */
    public Set<Job> takeDependents()
    {
        Set<Job> oldSet;

        lock.acquireUninterruptibly();
        oldSet = dependents;
        dependents = null;

        return oldSet;
    }

    /**
     * dependenciesCheck runs first and outside the lock, so a subclass can drop dependencies
     * before the emptiness test.
     */
    public boolean isReady()
    {
        boolean ready;

        if (logging.getInstance().pminReady()) logging.getInstance().pmin(loggingSource, "isReady", "Updating dependencies for (" + getDescription() + ")");
        dependenciesCheck();

        lock.acquireUninterruptibly();
        ready = pendingDependencies.isEmpty();
        lock.release();

        return ready;
    }

    /**
     * Clamps to 0 to 99: -5 stores 0 and 150 stores 99, so this setter never records 100.
     */
    public void setPercentComplete(int percentComplete)
    {
        if (percentComplete < 0) {this.percentComplete = 0;}
        else if (percentComplete > 99) {this.percentComplete = 99;}
        else {this.percentComplete = percentComplete;}
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    public void setReportable(boolean reportable)
    {
        this.reportable = reportable;
    }

    public void setQueued(boolean queued)
    {
        this.queued = queued;
    }

    public void setCompleted(boolean completed)
    {
        this.completed = completed;
    }

    public void setStarted(boolean started)
    {
        this.started = started;
    }


    //Returns 'true' if the dependent is added, 'false' if the dependent could not be added...
    public boolean addDependent(Job dependent)
    {
        boolean success;

        success = false;

        lock.acquireUninterruptibly();
        if (dependents != null)
        {
            dependents.add(dependent);
            success = true;
        }
        lock.release();

        return success;
    }

    /**
     * Returns false and changes nothing once completed. Otherwise it replaces the pending set:
     * each job that accepts this one as a dependent is added, and one whose dependents were
     * already taken is skipped, so this job does not wait for it. Jobs in the old set keep this
     * job among their dependents; their later removeDependency call then does nothing. This lock
     * stays held while each dependency's addDependent takes that job's lock.
     */
    public boolean addDependencies(Collection<Job> newPendingDependencies)
    {
        String method = "dependenciesAdd";
        boolean success;

        success = false;

        if (completed == false)
        {
            lock.acquireUninterruptibly();

            pendingDependencies.clear();

            //Add all dependents that are possible to add.  Add any dependents successfully added to the pending list...
            for (Job newPendingDependency : newPendingDependencies)
            {
                if (newPendingDependency.addDependent(this))
                {
                    pendingDependencies.add(newPendingDependency);
                }
            }

            lock.release();

            success = true;
        }

        return success;
    }

    public void removeDependency(Job job)
    {
        lock.acquireUninterruptibly();
        // Removing a job that is not pending changes nothing.
        pendingDependencies.remove(job);
        lock.release();
    }

    /**
     * Takes this job's lock to copy and clear the dependents, then releases it before taking each
     * dependent's lock. Nothing is notified if the dependents were already taken and set to null.
     */
    public void notifyDependents()
    {
        Set<Job> oldSet;

        oldSet = new HashSet<Job>();
        lock.acquireUninterruptibly();
        if (dependents != null)
        {
            oldSet.addAll(dependents);
            dependents.clear();
        }
        lock.release();
        for (Job job : oldSet)
        {
            // Each call may empty a dependent's pending set, making its isReady true.
            job.removeDependency(this);
        }
    }

    public String getEmailBody()
    {
        return "";
    }

    public void putResult(String key, String value)
    {
        results.put(key, value);
    }

    public void setResultStatus(boolean status)
    {
        // Stored as "true" or "false", the text isResultSuccessful reads back.
        results.put(RESULT_STATUS_KEY, "" + status);
    }

    public void setResultDescription(String description)
    {
        results.put(RESULT_DESCRIPTION_KEY, description);
    }

    public void setJobValue(String jobValue)
    {
        results.put(JOB_KEY, jobValue);
    }
}
