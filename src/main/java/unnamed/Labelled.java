package unnamed;

/** 
 * Represents a component/entity that has a string-based "label" for display
 * purposes.
 */
public interface Labelled {

	/** Return a text-based label for displaying this component. */
	public String label();
}
