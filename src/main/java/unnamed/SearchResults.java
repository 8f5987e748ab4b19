/*
 * Collects the jobs found by a search with a percent for each, plus a complete flag that only
 * markComplete sets.
 */
package unnamed;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SearchResults {

  private static final String RESULTS_NAME = "jobQueueDataSearchResults";

  private Map<Job, Integer> resultMap = new HashMap<Job, Integer>();
  private boolean complete = false;

  public final void addResult(Job job, Integer percentComplete) {
	// Adding the same job again replaces its percent.
	resultMap.put(job, percentComplete);
  }

  public final void markComplete() {
	complete = true;
  }

  public final Map<Job, Integer> getResultMap() {
	return resultMap;
  }

  public final Collection<Job> getJobs() {
	// Returns the map's live key view, as getCounts does with its values, so later addResult calls
	// show through.
	return resultMap.keySet();
  }

  public final Collection<Integer> getCounts() {
	return resultMap.values();
  }

  public final boolean hasResults() {
	return !resultMap.isEmpty();
  }

  public final int size() {
	return resultMap.size();
  }

  public final boolean isComplete() {
	return complete;
  }
}
