package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import wc.reporter.configurables.classification;

/**
 * Custom specialized list for storing classifications, but backed by a standard
 * {@link ArrayList}.
 * The {@link #DEFAULTS} list represents the originally provided classifications:
 * {@link #UNACCEPTABLE}, {@link #ACCEPTABLE}, {@link #NEUTRAL} and the corresponding
 * {@link #BLANK_SET} list.
 */
@SuppressWarnings("unchecked")
public class ClassificationList implements Collection<classification> {

	/**
	 * DEFAULTS and BLANK_SET are shared mutable instances; callers that change them affect every
	 * user, so use copy() for edits.
	 */
	public final static ClassificationList DEFAULTS = new ClassificationList();
	public final static classification UNACCEPTABLE = new classification(2, "Unacceptable", "#FF9900");
	public final static classification ACCEPTABLE = new classification(1, "Acceptable", "#669933");
	public final static classification NEUTRAL = new classification(0, "Neutral", "#888888");

	// Blank set with empty names
	public final static ClassificationList BLANK_SET = new ClassificationList();

	static {
		// Localized names are blanked so that the plain names are used for these defaults.
		UNACCEPTABLE.localizedNameSet("");
		ACCEPTABLE.localizedNameSet("");
		NEUTRAL.localizedNameSet("");

		//Fill up to defaults
		DEFAULTS.add(UNACCEPTABLE);
		DEFAULTS.add(ACCEPTABLE);
		DEFAULTS.add(NEUTRAL);

	 	// The blank set keeps the same indices 2, 1, 0 as the defaults but with empty names and
	 	// one grey colour.
	 	classification badCategory = new classification(2, "", "#888888");
		badCategory.localizedNameSet("");

		classification goodCategory = new classification(1, "", "#888888");
		goodCategory.localizedNameSet("");

	 	classification neutralCategory = new classification(0, "", "#888888");
		neutralCategory.localizedNameSet("");

		//Fill up to BLANK_SET
		BLANK_SET.add(badCategory);
		BLANK_SET.add(goodCategory);
		BLANK_SET.add(neutralCategory);
	}

	private List<classification> unamedLst = new ArrayList<classification>();

	@Override
	public String toString(){
		return unamedLst.toString();
	}

	@Override
	public <T> T[] toArray(T[] a){
		return unamedLst.toArray(a);
	}

	@Override
	public Object[] toArray(){
		return unamedLst.toArray();
	}

	@Override
	public boolean retainAll(Collection<?> c){
		return unamedLst.retainAll(c);
	}

	@Override
	public boolean containsAll(Collection<?> c){
		return unamedLst.containsAll(c);
	}

	@Override
	public boolean removeAll(Collection<?> c){
		return unamedLst.removeAll(c);
	}

	@Override
	public int hashCode(){
		return unamedLst.hashCode();
	}

	@Override
	public boolean equals(Object o){
		// Compares the backing lists when the argument is another ClassificationList, otherwise
		// compares the backing list with the argument.
		if (o instanceof ClassificationList) return unamedLst.equals(((ClassificationList) o).unamedLst);
		return unamedLst.equals(o);
	}

	@Override
	public int size(){
		return unamedLst.size();
	}

	@Override
	public boolean isEmpty(){
		return unamedLst.isEmpty();
	}

	@Override
	public boolean contains(Object o){
		return unamedLst.contains(o);
	}

	@Override
	public Iterator<classification> iterator(){
		return unamedLst.iterator();
	}

	@Override
	public boolean add(classification e){
		return unamedLst.add(e);
	}

	@Override
	public boolean remove(Object o){
		return unamedLst.remove(o);
	}

	@Override
	public boolean addAll(Collection<? extends classification> c){
		return unamedLst.addAll(c);
	}

	@Override
	public void clear(){
		unamedLst.clear();
	}

	/**
	 * Returns the {@link classification} associated with the given <code>name</code>. Throw
	 * {@link IllegalArgumentException} if name does not correspond to any
	 * {@link classification} in this set.
	 */
	public classification findByName(String name) {
		for (classification c : unamedLst) {
			// Returns the first match; the name must not be null on any stored classification.
			if (c.nameGet().equals(name)) return c;
		}
		throw new IllegalArgumentException("Invalid classification name " + name);
	}

	/**
	 * Returns the {@link classification} associated with the given <code>classificationIndex</code>. Throw
	 * {@link IllegalArgumentException} if classificationIndex does not correspond to any
	 * {@link classification} in this set.
	 */
	public classification findByIndex(int classificationIndex) {
		for (classification c : unamedLst) {
			// With duplicate indices the first entry in list order wins.
			if (c.classificationIndexGet() == classificationIndex) return c;
		}
		throw new IllegalArgumentException("Invalid classification index " + classificationIndex);
	}

	/** Same as {@link #findByName(String)} (the name the category constants call). */
	public classification getByName(String name) {
		return findByName(name);
	}

	/** Same as {@link #findByIndex(int)} (the name the category constants call). */
	public classification getByIndex(int classificationIndex) {
		return findByIndex(classificationIndex);
	}

	/**
	 * Makes new classification objects with the same index, name, colour and localized name, so
	 * edits to the copy leave this list untouched.
	 */
	public ClassificationList copy() {
		ArrayList<classification> list = new ArrayList<classification>(unamedLst.size());
		for (classification c : unamedLst) {
			classification c2 = new classification(c.classificationIndexGet(), c.nameGet(), c.colorGet());
			c2.localizedNameSet(c.localizedNameGet());
			list.add(c2);
		}
		ClassificationList set = new ClassificationList();
		set.unamedLst = list;
		return set;
	}

}
