/*
 * Keeps a static map from job type to the queue location allowed to run it, and answers whether a
 * queue of a given type should take a job. Types with no entry count as primary. recordLocation
 * maps the import-data label to secondary for reporter versions. setLocationType changes an entry
 * and then interrupts the job queue's threads.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;

public class JobQueueLocation {

    private static final String LOG_NAME = "jobQueueLocation";
    private static Map<String, Integer> locationTypes = new HashMap<String, Integer>();

    public static final int TYPE_ANY = 0;
    public static final int TYPE_PRIMARY = 1;
    public static final int TYPE_SECONDARY = 2;


    public JobQueueLocation() {}   // Constructor


    public static void recordLocation(ProductVersion version) {
        if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(LOG_NAME, "set", "BEGIN...");

        if (version.isReporter()) {
            locationTypes.put(JobLabels.importDataLabel(), JobQueueLocation.secondaryType());
        }

        if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(LOG_NAME, "set", "END");
    } // end recordLocation()


    public static int getLocationType(String jobType) {
        // Example: a type never recorded yields TYPE_PRIMARY (1).
        return (locationTypes.containsKey(jobType) ? locationTypes.get(jobType) : JobQueueLocation.primaryType());
    } // end getLocationType()


    public static void setLocationType(String jobType, Integer locationType) {
        locationTypes.put(jobType, locationType);
        jobQueue.getInstance().interruptThreads(true);
    } // end setLocationType()


    public static final int anyType() { return TYPE_ANY; }


    public static final int primaryType() { return TYPE_PRIMARY; }


    public static final int secondaryType() { return TYPE_SECONDARY; }


    public static final boolean matchesSchedule(String jobType, Integer queueType) {
        int locationType = getLocationType(jobType);

        if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(LOG_NAME, "isScheduleMatch", "jobType("+jobType+"), locationType("+locationType+"), queueType("+queueType+")");

        // A job mapped to TYPE_ANY matches every queue; otherwise the queue type must equal the
        // location. For example, an unmapped type (1) matches queue 1 but not queue 2. queueType
        // is unboxed here, so a null value throws.
        return (locationType == anyType() || locationType == queueType);
    } // end matchesSchedule()

} // end JobQueueLocation{}
