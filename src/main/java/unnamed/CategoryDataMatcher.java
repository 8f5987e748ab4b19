/*
 * Contract for finding the category match that applies to a given list URL.
 */
package unnamed;

public interface CategoryDataMatcher {
	
	CategoryMatch getCategoryDataMatch(ListUrl listUrl);

}
