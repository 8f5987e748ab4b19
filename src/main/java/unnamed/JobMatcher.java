/*
 * Predicate that decides whether a given Job is selected.
 */
package unnamed;

public interface JobMatcher {
  boolean matches(Job job);
}
