package wc.utils.jobqueue;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import unnamed.JobFilters;
import unnamed.JobMatcher;
import unnamed.Job;
import unnamed.SearchResults;
import unnamed.JobProvider;
import unnamed.LocalJobQueueThread;
import unnamed.JobQueueLocation;
import unnamed.RemoteJobQueueThread;
import unnamed.JobQueueThread;
import unnamed.PermitLock;

import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

/**
 * Process-wide job queue holding three priority lists, plus a local thread and a remote thread
 * that pull from them. Access goes through getInstance().
 */
public class jobQueue extends Thread implements JobProvider
{
   /**
    * Class name passed to the logger with each message.
    */
   public static final String CURRENT_CLASS_NAME = "jobQueue";
   
   // Whether to search and stop on first
   public static final boolean SEARCH_FIRST     = true;
   public static final boolean SEARCH_ALL       = false;
   
   // Things that may be returned...
   public static final int QUEUE_ERROR          = -1;
   public static final int ADDED_TO_QUEUE       = 0;
   public static final int RUNNING              = 1;
   
   // Whether a job was asked for manually or by the schedule.
   public static final boolean MANUAL_JOB       = true;   // User wants it ASAP.
   public static final boolean SCHEDULED_JOB    = false;  // Have it wait.
   
   private PermitLock             lock              = null;
   private List<Job>              priority1Queue    = null;
   private List<Job>              priority2Queue    = null;
   private List<Job>              priority3Queue    = null;
   private long                   waitTillTime;
   private JobQueueThread         remoteQueue       = null;
   private JobQueueThread         localQueue        = null;

   // Our data for the class.
   private static jobQueue queueInstance = new jobQueue();
   public static jobQueue getInstance() { return queueInstance; }   

   
   @SuppressWarnings("unchecked")
   private jobQueue() 
   {
      String CURRENT_METHOD_NAME = "constructor";
      // The lock is built with 10 permits. Readers here take one permit at a time, while
      // structural changes use the no-argument acquire, so both kinds of access go through this
      // one object.
      this.lock = new PermitLock(10);
      // Both thread objects are created under the lock but not started; enqueue() and
      // interruptThreads() start them when work arrives.
      lock.acquireUninterruptibly();
      // The null checks only guard against a queue list already being set when the constructor
      // runs; each list starts as an empty LinkedList so later code never has to test for null.
      if      ( priority1Queue==null )    priority1Queue = new LinkedList<Job>();
      if      ( priority2Queue==null )    priority2Queue = new LinkedList<Job>();
      if      ( priority3Queue==null )    priority3Queue = new LinkedList<Job>();
      // waitTillTime is still at its default of 0 here, so the first thread objects are built with
      // no delay.
      remoteQueue = new RemoteJobQueueThread(this, waitTillTime);
      localQueue  = new LocalJobQueueThread(this, waitTillTime);
      lock.release();
      if ( logging.getInstance().pminReady() )
         logging.getInstance().pmin(CURRENT_CLASS_NAME, CURRENT_METHOD_NAME, "Job Queue Has Been Initialized");
   }
   
   /**
    * Gets the total number jobs that are in the queue or being processed.
    */
   public int totalJobs()
   {
      int totalJobs = 0;
      
      // Check for remote job running.
      Job remoteJob = remoteQueueGet().getCurrentJob();
      if ( remoteJob!=null )
         totalJobs++;
      
      // Loop through and get totals.
      this.lock.acquireUninterruptibly(1);
      {
         // Ensure object is still relavant...
         if ( this.localQueue!=null )
         {
            // Check for local job running.
            Job localJob = this.localQueue.getCurrentJob();
            if ( localJob!=null )
               totalJobs++;
         }
         
         // Add in local jobs.
         totalJobs = totalJobs
                   + priority1Queue.size()
                   + priority2Queue.size()
                   + priority3Queue.size();
      }
      this.lock.release(1);
      return totalJobs;
   }
   
   /**
    * Gets the total number jobs of a particular schedule type that are in the queue or being processed.
    * @param   scheduleType  - To what schedule type to return totals for...
    */
   public int totalJobs( int scheduleType )
   {
      int totalJobs = 0;
      
      // Check for remote job running.
      Job remoteJob = remoteQueueGet().getCurrentJob();
      // Only jobs whose type matches the requested schedule type are counted, including the
      // running remote job. Unlike totalJobs(), this overload does not count the running local
      // job.
      if ( remoteJob!=null && JobQueueLocation.matchesSchedule(remoteJob.getType(), Integer.valueOf(scheduleType) ) )
         totalJobs++;
      
      // Loop through and get totals.
      this.lock.acquireUninterruptibly(1);
      {
         for ( Job job : this.priority1Queue )
            if ( JobQueueLocation.matchesSchedule(job.getType(), Integer.valueOf(scheduleType) ) )
               totalJobs++;
         for ( Job job : this.priority2Queue )
            if ( JobQueueLocation.matchesSchedule(job.getType(), Integer.valueOf(scheduleType) ) )
               totalJobs++;
         for ( Job job : this.priority3Queue )
            if ( JobQueueLocation.matchesSchedule(job.getType(), Integer.valueOf(scheduleType) ) )
               totalJobs++;
      }
      this.lock.release(1);
      
      return totalJobs;
   }

   /**
    * 
    * @param nextScheduleType
    * @return boolean whether any jobs of this schedule type are waiting.
    */
   @Override
   public boolean isJobAvailable( int nextScheduleType )
   {
      boolean isAvailable = false;
      
      // Check if there are secondary arrays configured?
      int totalJobs = 0;
      // With secondary arrays, only jobs for the given schedule count. Without them, any job at
      // all means work is available.
      if ( array.getInstance().hasSecondaries() )
         totalJobs = this.totalJobs(nextScheduleType);
      else
         totalJobs = this.totalJobs();
         
      // Evaluate if there's waiting jobs.
      if ( totalJobs > 0 )
      {
         if ( logging.getInstance().pdebugReady() )
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "isJobAvailable", "There are (" + totalJobs + ") waiting for schedule type(" + nextScheduleType + ")");
         isAvailable = true;
      }
         
      return isAvailable;
   }
   
   /**
    * Search for a jobs that match the filter and, in priority order..
    * @param jobMatcher    - The filter the jobs are checked against.
    * @param stopOnFirstMatch  - Whether to stop on the first matched job.
    * @return The matched jobs with their positions.
    */
   public SearchResults searchQueue( JobMatcher jobMatcher, boolean stopOnFirstMatch )
   {
      boolean bAcquiredLock = false;      
      SearchResults results = new SearchResults();

      Job localJob = this.localQueueGet().getCurrentJob();
      // The labelled block lets a first match skip all remaining stages and still reach the single
      // lock release at the end.
      search:
      {
         // Position 0 marks jobs that are running now, either on the local thread or assigned to
         // an array.
         if ( jobMatcher.matches(localJob) )
         {
            results.addResult(localJob, Integer.valueOf(0));
            if ( stopOnFirstMatch )
               break search;
         }

         // Breaking here only leaves the array loop. The check below then sees the result and
         // skips the remote thread and the queues.
         for ( arrayData arrayData : array.getInstance().arraysGet() )
         {
            Job job = arrayData.assignedJobGet();
            if ( !jobMatcher.matches(job) ) continue;
            results.addResult(arrayData.assignedJobGet(), Integer.valueOf(0));
            if ( stopOnFirstMatch )
               break;
         }

         // Not on first match and we need to search further?
         if ( !results.hasResults() || !stopOnFirstMatch )
         {
            // Position 1 is the running remote job. Waiting jobs in queue 1 are numbered from 2
            // upward in queue order.
            int loopCount = 1;
            Job remoteJob = this.remoteQueueGet().getCurrentJob();
            if ( remoteJob!=null && jobMatcher.matches(remoteJob) )
            {
               results.addResult(remoteJob, Integer.valueOf(loopCount));
               if ( stopOnFirstMatch )
                  break search;
            }
            
            // Only the queue scan holds a permit. bAcquiredLock makes sure it is released only
            // when it was actually taken, because break search can leave before this point.
            lock.acquireUninterruptibly(1); bAcquiredLock=true;            
            for ( Job job : priority1Queue )
            {                  
               ++loopCount;
               if ( !jobMatcher.matches(job) ) continue;
               results.addResult(job, Integer.valueOf(loopCount));
               if ( stopOnFirstMatch )
                  break;
            }            
            for ( Job job : priority2Queue )
            {
               ++loopCount;
               if ( !jobMatcher.matches(job) ) continue;
               results.addResult(job, Integer.valueOf(loopCount));
               if ( stopOnFirstMatch )
                  break;
            }
            for ( Job job : priority3Queue )
            {
               ++loopCount;
               if ( jobMatcher.matches(job) )
               {
                  results.addResult(job, Integer.valueOf(loopCount));
                  if ( stopOnFirstMatch )
                     break;
               }
            }
         }
      }
      if ( bAcquiredLock )
         lock.release(1);

      return results;
   }  
   
   /**
    * Checks whether a job with this name is in the job queue.
    * @param inCodeName
    * @return Whether the job was found.
    */
   public boolean isJobEnqueued( String inCodeName )
   {
      boolean bEnqueued = false;
      
      // First check if it's in the queue.
      SearchResults results = this.searchQueue(JobFilters.matchingName(inCodeName), SEARCH_FIRST);
      
      // Check on the first return.
      if ( results.hasResults() )
      {
         if ( logging.getInstance().pdebugReady() )
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "isJobEnqueued", "Job found");
         bEnqueued = true;
      }
      
      return bEnqueued;
   }
   
   /**
    * Checks whether a report with this date time stamp is in the job queue.
    * @param inDateTimeStamp
    * @return Whether the report was found.
    */
   public boolean isReportEnqueued( long inDateTimeStamp )
   {
      boolean bEnqueued = false;
      
      // First check if it's in the queue.
      SearchResults results = this.searchQueue(JobFilters.matchingDateTimeStamp(inDateTimeStamp), SEARCH_FIRST);
      
      // Check on the first return.
      if ( results.hasResults() )
      {
         if ( logging.getInstance().pdebugReady() )
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "isReportEnqueued", "Report with dateTimeStamp(" + inDateTimeStamp + ")");
         bEnqueued = true;
      }
      
      return bEnqueued;
   }
   
   /**
    * Checks whether a import has been enqueued or not.
    * @param inLogfileName The logfile name to look for.
    * @return Whether a import for this file is running or not, returns false if not.
    */
   public boolean isImportEnqueued( String inLogfileName )
   {
      boolean enqueued = false;
      
      // First check if it's in the queue.
      SearchResults results = this.searchQueue(JobFilters.matchingLogfileName(inLogfileName), SEARCH_FIRST);
      
      // check on the earlier return.
      if ( results.hasResults() )
      {
         if ( logging.getInstance().pdebugReady() )
            logging.getInstance().pdebug(CURRENT_CLASS_NAME, "isImportEnqueued", "Import of logfile (" + inLogfileName + ") found.");
         enqueued = true;
      }
      
      return enqueued;
   }
   
   /**
    * @param filePatterns The log names to check against the queued imports.
    */
   public void getMissingImportLognames( Set<String> filePatterns )
   {
      if ( logging.getInstance().pdebugReady() )
         logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getMissingImportLognames", "Checking imports of (" + filePatterns.size() + ") logs.");
      
      // First check if it's in the queue.
      this.searchQueue(JobFilters.matchingLogfileNames(filePatterns), SEARCH_ALL);
      
      if ( logging.getInstance().pdebugReady() )
         logging.getInstance().pdebug(CURRENT_CLASS_NAME, "getMissingImportLognames", "Only (" + filePatterns.size() + ") logs are not imported.");
   }

   /**
    * Gets the job with this hashcode.
    * @param hashcode - The hashcode of the job to find.
    */
   public Job getJob(int hashcode )
   {
      String CURRENT_METHOD_NAME = "getJob";
      Job matchedJob = null;
      
      // Search the queue.
      SearchResults results = this.searchQueue(JobFilters.matchingHashCode(hashcode), SEARCH_FIRST);
      
      // Keeps the last job found.
      if ( results.hasResults() )
         for ( Job job : results.getJobs() )
            matchedJob = job;

      return matchedJob;
   }
   
   /**
    * Gets the job from this filter.
    * @param jobId  - Gets a job by its ID.
    */
   @SuppressWarnings("unused")
   public Job getJobById(int jobId)
   {
      String CURRENT_METHOD_NAME = "getJob";
      Job matchedJob = null;
      
      // Search the queue.
      SearchResults results = this.searchQueue(JobFilters.matchingJobId(jobId), SEARCH_FIRST);
      
      // Keeps the last job found.
      if ( results.hasResults() )
         for ( Job job : results.getJobs() )
            matchedJob = job;

      return matchedJob;
   }
   
   public int getId( int hashcode )
   {
      int retId = -1;
      
      // -1 is returned when no job has this hashcode.
      SearchResults results = searchQueue(JobFilters.matchingHashCode(hashcode), SEARCH_FIRST);
      if ( results.hasResults() )
         for ( Job job : results.getJobs() )
            retId = job.getId(); // Keeps the id of the last job found.
      
      return retId;
   }
   
   /**
    * Gets the position in the queue of the job with this hashcode.
    * @param inHashcode
    * @return The position, or -1 if not found.
    */
   public int isReportEnqueued( int inHashcode)
   {
      // -1 means the job was not found. Otherwise this is the position assigned by searchQueue():
      // 0 for running jobs, 1 for the remote job, 2 and up for waiting jobs.
      int bEnqueued = -1;
      // First check if it's in the queue.
      SearchResults results = this.searchQueue(JobFilters.matchingHashCode(inHashcode), SEARCH_FIRST);
      
      // Check on the first return.
      if ( results.hasResults() )
      {
         for ( Integer position : results.getCounts() )
         {
            bEnqueued = position; // Keeps the position of the last job found.
            if ( logging.getInstance().pdebugReady() )
               logging.getInstance().pdebug( CURRENT_CLASS_NAME, "isReportEnqueued",
                                             "Job with hashcode (" + inHashcode + ") has position (" + bEnqueued + ") in the queue.");
         }
      }
      
      return bEnqueued;
   }

   /**
    * Adds a job to the queue for running.
    * @param   jobData
    * @return ADDED_TO_QUEUE - the job was added to the queue
    *         RUNNING        - job was never taken off the queue and is running.
    *         QUEUE_ERROR    - job could not be put onto the queue, so not queued.
    */
   public int enqueue( Job jobData, Boolean runManually )
   {
      // Assume things don't work.
      int retVal = QUEUE_ERROR;
      
      // Lock for getting and validating the current copy.
      if ( jobData == null )
      {
         if ( logging.getInstance().perrReady() )
            logging.getInstance().perr( CURRENT_CLASS_NAME, "enqueue", "ERROR:the jobQueueDataMaster object was null. unable to add to the queue." );
      } 
      else
      {
         // Readiness is read before the lock is taken and before the job is queued. That earlier
         // value decides whether RUNNING is returned.
         boolean isNotScheduled = jobData.isReady();
         this.lock.acquireUninterruptibly();
         {
            if ( logging.getInstance().pminReady() )
               logging.getInstance().pmin( CURRENT_CLASS_NAME, "enqueue", "Adding a job to the queue." );
            
            // Now add the job.
            if ( runManually == SCHEDULED_JOB )
               this.waitTillTime = 60000L;      // Wait 1 minute to try running a regular process.
            else
               this.waitTillTime = 0;
            // The manual flag is passed on to the job as its reportable flag.
            jobData.setReportable(runManually);
            
            // Depending on the priority of a job, that determines the queue to join.
            switch( jobData.getPriority() )
            {
            case 0:
               priority1Queue.add(jobData);
               retVal = ADDED_TO_QUEUE;
               break;
            case 1:
               priority2Queue.add(jobData);
               retVal = ADDED_TO_QUEUE;
               break;
            case 2:
               priority3Queue.add(jobData);
               retVal = ADDED_TO_QUEUE;
               break;
            default:
               break;
            };
            
            // Does our queue need to change and is the remote thread running?
            if (   array.getInstance().hasSecondaries()==true 
                && this.remoteQueue.isAlive() == false 
                && JobQueueLocation.matchesSchedule(jobData.getType(), Integer.valueOf(remoteQueue.getQueueType()) )==true )
            {
               // Get a fresh start to the remote thread, it should finish on it's own.
               this.remoteQueue  = new RemoteJobQueueThread(this, this.waitTillTime);
               this.remoteQueue.start();
            }
            
            // Make sure the local queue is alive.
            if ( this.localQueue.isAlive() == false )
            {
               // Need to create the thread then.
               if (   array.getInstance().hasSecondaries()==false 
                   || JobQueueLocation.matchesSchedule(jobData.getType(), Integer.valueOf(localQueue.getQueueType()) )==true )
               {
                  // Start you off again.
                  this.localQueue   = new LocalJobQueueThread(this, this.waitTillTime);
                  this.localQueue.start();
                  // RUNNING is only reported when this call started the local thread and the job
                  // was already ready before it was queued.
                  if ( isNotScheduled )
                     retVal = RUNNING;
               }
            }
         }
         this.lock.release();
      }
      
      return retVal;
   }
   
   /**
    * Gets the current running job. If none is running, then null is returned.
    * @return   The running job.
    */
   public Job getCurrentRunningData()
   {
      return this.localQueueGet().getCurrentJob();
   }   
   
   /**
    * @return Gets the next remote job data.
    */
   public Job getNextRemoteData()
   {
      return this.remoteQueueGet().getCurrentJob();   
   }
   
   @Override
   public String toString()
   {
      StringBuffer retStr = new StringBuffer();

      // Add the lock shenanigans.
      retStr.append(this.lock.toString());
      retStr.append("\n-------------------------------\n");
      
      // First print current running job
      Job localJob = this.localQueueGet().getCurrentJob();
      if ( localJob != null )
         retStr.append(localJob.toString() + "\n");

      // Our secondaries.
      for ( arrayData arrayData : array.getInstance().arraysGet() )
      {
         Job job = arrayData.assignedJobGet();
         if ( job != null )
            retStr.append(job.toString() + "\n");
      }
      
      // Then the current remote job
      Job remoteJob = this.remoteQueueGet().getCurrentJob();
      if ( remoteJob != null )
         retStr.append(remoteJob.toString() + "\n");
      
      try
      {
         // I want my permits back.
         this.lock.acquire(1);
         
         // Next print the various priorities.
         for ( Job job : priority1Queue )
            retStr.append(job.toString() + "\n");
         for ( Job job : priority2Queue )
            retStr.append(job.toString() + "\n");
         for ( Job job : priority3Queue )
            retStr.append(job.toString() + "\n");
         
         // I keep permits to myself!
         this.lock.release(1);

      } catch (InterruptedException intE )
      {
         if ( logging.getInstance().perrReady() )
            logging.getInstance().perr(CURRENT_CLASS_NAME, "toString", "ERROR:(" + intE + ")");
         if ( logging.getInstance().perrReady() )
            logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "toString", intE);
      }
      
      // The text always holds at least the lock description and a separator, so this empty message
      // is never added.
      if ( retStr.length() == 0 )
         retStr.append("Job Queue is empty.");
      
      return retStr.toString();
   }
   
   @SuppressWarnings("unchecked")
   public List<Job> getAllJobs() throws InterruptedException
   {
      String CURRENT_METHOD_NAME = "getAllJobs";
      List<Job> retJobs = new ArrayList<Job>();
      
      // Provide the current job running first...
      Job localJob = localQueueGet().getCurrentJob();
      if ( localJob != null )
         retJobs.add(localJob);
      
      // Then the current remote job...
      Job remoteJob = remoteQueueGet().getCurrentJob();
      if ( remoteJob != null )
         retJobs.add(remoteJob);
      
      // Our permit for getting values.
      lock.acquireUninterruptibly(1);
      
      for( Job job : priority1Queue )
         retJobs.add(job);
      for( Job job : priority2Queue )
         retJobs.add(job);
      for( Job job : priority3Queue )
         retJobs.add(job);
      
      lock.release(1);
      
      return retJobs;
   }
   
   /**
    * @return The next job in the queue.
    */
   @Override
   @SuppressWarnings("unchecked")
   public Job getNextJob( int queueType ) throws InterruptedException
   {
      Job           retJob = null;
      
      // is the next job remote and sure we need to run it?
      JobQueueThread thread = remoteQueueGet();
      // A job is only taken from the remote thread when the caller's queue type differs from the
      // remote thread's own type. If a job is taken there, the local priority queues are not
      // scanned.
      if ( queueType != thread.getQueueType() )
         retJob = thread.takeJob(queueType);
      
      // Collect the jobs that may be run.
      List<Job> availableJobs = new ArrayList<Job>();
      // Candidates are gathered under the lock in priority order, queue 1 first. The lock is then
      // released, so readiness checks on each job run without holding it.
      this.lock.acquireUninterruptibly();
      {
         if ( retJob == null )
         {
            for ( Job job : priority1Queue )
               if (   array.getInstance().hasSecondaries()==false 
                   || JobQueueLocation.matchesSchedule(job.getType(), Integer.valueOf(queueType) )==true )
                  availableJobs.add(job);
         }
         if ( retJob == null )
         {
            for ( Job job : priority2Queue )
               if (   array.getInstance().hasSecondaries()==false 
                   || JobQueueLocation.matchesSchedule(job.getType(), Integer.valueOf(queueType) )==true )
                  availableJobs.add(job);
         }
         if ( retJob == null )
         {
            for ( Job job : priority3Queue )
               if (   array.getInstance().hasSecondaries()==false 
                   || JobQueueLocation.matchesSchedule(job.getType(), Integer.valueOf(queueType)  )==true )
                  availableJobs.add(job);
         }
      }
      this.lock.release();
      
      // Take the first ready job off its queue.
      for ( Job availableJob : availableJobs )
      {
         // Jobs that are not ready are skipped, so a ready job in a lower priority queue can run
         // ahead of a waiting job in a higher one.
         if ( availableJob.isReady() == false )
            continue;
         
         // The lock is taken again only to remove the chosen job. The removal tries queue 1, then
         // 2, then 3, and stops at the first queue that held it.
         this.lock.acquireUninterruptibly();
         {
            if ( !priority1Queue.remove(availableJob) )
               if ( !priority2Queue.remove(availableJob) )
                  priority3Queue.remove(availableJob);
         }
         this.lock.release();
         
         retJob = availableJob;
         break;
      }      

      return retJob;
   }
   
   /**
    * @return boolean running  - Whether the local queue thread is alive; true if the lock could not be had.
    */
   public boolean isRunning()
   {
      // If the lock cannot be had within 500 ms, or the wait is interrupted, the thread is
      // reported as running.
      boolean running = true;
      try
      {
         if ( lock.tryAcquire(1,(long)500, TimeUnit.MILLISECONDS ) == true )
         {
            running = localQueue.isAlive();
            lock.release(1);
         }
      } catch ( InterruptedException intE ){}
      
      return running;
   }   
   
   /**
    * Removes any jobs in the arugments from the queue...if they are present.
    * @param jobIds
    */
   public void removeJobs( int[] jobIds ) throws InterruptedException
   {
      String CURRENT_METHOD_NAME = "removeJobs";
      int i = 0;
      
      // First check for any job on the running thread.
      Job curJob = localQueueGet().getCurrentJob();
      if ( curJob != null )
      {
         // A running local job is cancelled in place; it is not cleared from the thread.
         for ( i=0; i<jobIds.length; i++ )
         {
            if ( curJob.getId() == jobIds[i] )
            {
               if ( logging.getInstance().pdebugReady() )
                  logging.getInstance().pdebug( CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
                                                "Removed current job. (" + curJob.getId() + ")" );
               curJob.cancelJob();
               break;
            }
         }
      }
      
      // Now, the remote thread?
      Job remoteJob = remoteQueueGet().getCurrentJob();
      if ( remoteJob != null )
      {
         for ( i=0; i<jobIds.length; i++ )
         {
            if ( remoteJob.getId() == jobIds[i] )
            {
               if ( logging.getInstance().pdebugReady() )
                  logging.getInstance().pdebug( CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
                                                "Removed current remote job. (" + remoteJob.getId() + ")" );
               // The remote job is cleared from its thread before it is cancelled.
               remoteQueueGet().setCurrentJob(null);
               
               remoteJob.cancelJob();
               break;
            }
         }
      }

      
      // Lock thee queue from others...
      lock.acquireUninterruptibly();
      {
         // now, any jobs that are waiting?
         Job tmpJob = null;
         // The lists are indexed directly rather than iterated, so removing an element inside the
         // loop is allowed. remove(i--) moves the index back so the element that shifts into slot
         // i is still checked.
         for ( i=0; i<this.priority1Queue.size(); i++ )
         {
            tmpJob = priority1Queue.get(i);
            // Each waiting job is compared against every id, and the inner loop stops at the first
            // match.
            for ( int y=0; y<jobIds.length; y++ )
            {
               if ( tmpJob.getId() == jobIds[y] )
               {
                  if ( logging.getInstance().pdebugReady() )
                     logging.getInstance().pdebug( CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
                                                   "Removed  priority queue 1 job. (" + tmpJob.getId() + ")" );
                  // remove(int) is the index overload here, not remove(Object), because i is an
                  // int.
                  this.priority1Queue.remove(i--);
                  tmpJob.cancelJob();
                  break;
               }
            }
         }

         // Next queue 2 now take a look.
         for ( i=0; i<this.priority2Queue.size(); i++ )
         {
            tmpJob = priority2Queue.get(i);
            for ( int y=0; y<jobIds.length; y++ )
            {
               if ( tmpJob.getId() == jobIds[y] )
               {
                  if ( logging.getInstance().pdebugReady() )
                     logging.getInstance().pdebug( CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
                                                   "Removed  priority queue 2 job. (" + tmpJob.getId() + ")" );
                  this.priority2Queue.remove(i--);
                  tmpJob.cancelJob();
                  break;
               }
            }
         }

         // Next queue 3 now take a look.
         for ( i=0; i<this.priority3Queue.size(); i++ )
         {
            tmpJob = priority3Queue.get(i);
            for ( int y=0; y<jobIds.length; y++ )
            {
               if ( tmpJob.getId() == jobIds[y] )
               {
                  if ( logging.getInstance().pdebugReady() )
                     logging.getInstance().pdebug( CURRENT_CLASS_NAME, CURRENT_METHOD_NAME,
                                                   "Removed  priority queue 3 job. (" + tmpJob.getId() + ")" );
                  this.priority3Queue.remove(i--);
                  tmpJob.cancelJob();
                  break;
               }
            }
         }
      }
      lock.release();
   }
   
   public void jobCompletedCallback( arrayData pArray )
   {
      // A completion report for an array with no assigned job is only logged. The threads are
      // still nudged below.
      Job p_job = pArray.assignedJobGet();
      
      if ( p_job == null )
      {
         loggingEvent.system( "WARNING: Array["+pArray.uniqueNameGet()+"] did not have assigned job." );
      }
      else
      {
         // Dependents are taken from the finished job, and each one drops its dependency on it, so
         // jobs waiting on this one can become ready.
         Set<Job>  notifyJobs = p_job.takeDependents();
         loggingEvent.system( "Job just completed by ("+pArray.uniqueNameGet()+") has (" + notifyJobs.size() + ") notifications to make." );
         for ( Job jobToNotify : notifyJobs )
         {
            jobToNotify.removeDependency(p_job);
            loggingEvent.system( "Job just completed by ("+pArray.uniqueNameGet()+") notified ("+jobToNotify.getDescription()+")." );
         }
         p_job.lock.release();
   
         // Job is finished running.
         pArray.assignedJobSet(null);
         pArray.runawayJobSet(false);   // Just in case...
      }
      
      // We are still running! Let them know things have changed.
      interruptThreads( false );
   }
   
   /**
    * Interrupt the threads that should be running.
    * @param bStartThreads - To forcibly start threads, even if nothing is queued.
    */
   public void interruptThreads( Boolean bStartThreads )
   {
      // if there are secondary arrays, then process those jobs.
      if ( array.getInstance().hasSecondaries()==true )
      {
         JobQueueThread remoteQueue = remoteQueueGet();
         if ( remoteQueue.isAlive() == false )
         {
            // A thread that has ended is only replaced when bStartThreads is true. Otherwise it
            // stays ended until enqueue() or a later call starts it.
            if ( bStartThreads == false )
            {
               if ( logging.getInstance().pdebugReady() )
                  logging.getInstance().pdebug( CURRENT_CLASS_NAME, "interruptThreads",
                                                "No remote jobs are pending. So just die." );
            }
            else
            {
               if ( logging.getInstance().pdebugReady() )
                  logging.getInstance().pdebug( CURRENT_CLASS_NAME, "interruptThreads",
                                                "Interrupt asked for threads to be started, so start remote!" );
               
               // The new thread is swapped in under the no-argument acquire so that readers
               // holding one permit never see the field change mid-read.
               lock.acquireUninterruptibly();
               if ( this.remoteQueue.isAlive() == false )
               {
                  this.remoteQueue = new RemoteJobQueueThread(this, waitTillTime);
                  this.remoteQueue.start();
               }
               lock.release();
               if ( logging.getInstance().pdebugReady() )
                  logging.getInstance().pdebug( CURRENT_CLASS_NAME, "interruptThreads",
                                                "Remote thread started..." );
               
            }
         }
         else
         {
            if ( logging.getInstance().pdebugReady() )
               logging.getInstance().pdebug( CURRENT_CLASS_NAME, "interruptThreads",
                                             "More remote jobs need to be run. Let remoteQueue know that one is ready." );
            // A live remote thread is interrupted to tell it a job may be ready. The live local
            // thread gets no interrupt here.
            remoteQueue.interrupt();
         }
      }
      JobQueueThread localQueue = localQueueGet();
      if ( localQueue.isAlive() == false )
      {
         if ( bStartThreads == false )
         {
            if ( logging.getInstance().pdebugReady() )
               logging.getInstance().pdebug( CURRENT_CLASS_NAME, "interruptThreads",
                                             "No local jobs are pending. So just die." );
         }
         else
         {
            if ( logging.getInstance().pdebugReady() )
               logging.getInstance().pdebug( CURRENT_CLASS_NAME, "interruptThreads",
                                             "Interrupt asked for threads to be started, so start local!" );
            
            // Same restart under the lock as the remote thread; the last stored waitTillTime sets
            // the new thread's delay.
            lock.acquireUninterruptibly();
            if ( this.localQueue.isAlive() == false )
            {
               this.localQueue = new LocalJobQueueThread(this, waitTillTime);
               this.localQueue.start();
            }
            lock.release();      
            if ( logging.getInstance().pdebugReady() )
               logging.getInstance().pdebug( CURRENT_CLASS_NAME, "interruptThreads",
                     "Local thread started..." );
         }
      }
      else
      {
         if ( logging.getInstance().pdebugReady() )
            logging.getInstance().pdebug( CURRENT_CLASS_NAME, "interruptThreads",
                                          "More local jobs need to be run. Let localQueue know that one is ready." );
      }
   }
   
   // Let the queue know that remote or local jobs can be operated on.
   // This should only be called if this lock has been previously held!
   public void releaseLock()
   {
      if ( logging.getInstance().pminReady() )
         logging.getInstance().pmin(CURRENT_CLASS_NAME, "releaseLock", "Releasing lock." + lock.toString() );
      
      // Releases with the no-argument form, matching the acquire that the caller must already have
      // made.
      this.lock.release();
   }

   public String toXmlScript( String INDENT )
   {
      String xmlStr = "";
      
      // Standard item.
      xmlStr = INDENT+"<object instance=\""+this.getClass().getName() + "\" />";
      
      return xmlStr;
   }
   
   /**
    * @return the lock
    */
   public final PermitLock lockGet()
   {
      return lock;
   }

   /**
    * @return the local queue thread
    */
   public final JobQueueThread localQueueGet()
   {
      // Taking one permit makes sure the field is not read while enqueue() or interruptThreads()
      // are swapping in a new thread. The thread returned may still end later.
      this.lock.acquireUninterruptibly(1);
      JobQueueThread localRunning = this.localQueue;
      this.lock.release(1);
      return localRunning;
   }

   /**
    * @return the remote queue thread
    */
   public final JobQueueThread remoteQueueGet()
   {
      this.lock.acquireUninterruptibly(1);
      JobQueueThread remoteRunning = this.remoteQueue;
      this.lock.release(1);
      return remoteRunning;
   }
}// End of class.
