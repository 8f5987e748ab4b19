/*
 * Factory of JobMatcher predicates over queued jobs, each returning false for null. matchingName,
 * matchingHashCode and matchingJobId test type, hash code or id on any Job. The remaining matchers
 * accept only cfsJobRequestData instances, testing a timestamp or an import-data job's logfile
 * name.
 */
package unnamed;

import java.util.Set;

import wc.cf.server.cfsJobRequestData;

public final class JobFilters {

  private static final String COMPARATOR_FACTORY_NAME = "jobQueueDataComparatorFactory";

  public static JobMatcher matchingName(final String name) {
    return new JobMatcher() {
      @Override
      public boolean matches(Job job)
	{
      	return job != null && job.getType().equals(name);
	}
    };
  }

  public static JobMatcher matchingHashCode(final int hash) {
    return new JobMatcher() {
      @Override
      public boolean matches(Job job)
	{
      	return job != null && job.hashCode() == hash;
	}
    };
  }

  public static JobMatcher matchingJobId(final int id) {
    return new JobMatcher() {
      @Override
      public boolean matches(Job job)
	{
      	return job != null && job.getId() == id;
	}
    };
  }

  public static JobMatcher matchingDateTimeStamp(final long dateTimeStamp) {
    return new JobMatcher() {
      @Override
      public boolean matches(Job job)
	{
      boolean result;
      result = false;

      if(job != null && job instanceof cfsJobRequestData)
	  {
      	result = ((cfsJobRequestData) job).dateTimeStampGet () == dateTimeStamp;
      }

      return result;
	}
    };
  }
  public static JobMatcher matchingLogfileName(final String logfileName) {
    return new JobMatcher() {
      @Override
	  public boolean matches(Job job) {
      boolean result;
      result = false;
      
      if(job != null && job instanceof cfsJobRequestData) {
    	  cfsJobRequestData cjrd = (cfsJobRequestData) job;
    	  // Both the import-data type label and the logfile name must match.
    	  result = cjrd.getType().equals(JobLabels.importDataLabel())
    			  && cjrd.utilLogfileDataGet().nameGet().equals(logfileName);
      }
      
      return result;
      }
    };
  }
  /**
   * The matcher removes names from the caller's set as it matches, so it keeps state: with
   * {"a","b"} and jobs for a, a and b, it matches the first a job and the b job but not the second
   * a, and once the set is empty it matches nothing.
   */
  public static JobMatcher matchingLogfileNames(final Set<String> logfileNames)
  {
	  return new JobMatcher() {
		@Override
		public boolean matches(Job job)
		{
			boolean result;
			result = false;
			
			if(job != null && job instanceof cfsJobRequestData)
			{
				cfsJobRequestData nextCfsDataJob = (cfsJobRequestData) job;
				result = nextCfsDataJob.getType().equals(JobLabels.importDataLabel())
						&& logfileNames.contains(nextCfsDataJob.utilLogfileDataGet().nameGet());
				
				//A matched name is consumed so it matches only once
				if (result)
				{
					logfileNames.remove(nextCfsDataJob.utilLogfileDataGet().nameGet());
				}
			}
			
			return result;
		} 
	   };
  }
}
