package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Index for custom category data for fast look-ups
 */
public class DomainUrlMap {

	/**
	 * Interface for objects that can provide UserIdentity objects for IDs
	 */
	public interface CategoryProvider {
		/**
		 * Keyed by category uid: findMatch looks each matched entry's uid up here, and a uid
		 * missing from the map makes the match come back null.
		 */
		public Map<Integer, Category> getCategoriesMap();
	}
	
	/**
	 * Bags are keyed by the less specific key, a host or a host pattern; each bag holds the
	 * entries under that key.
	 */
	private HashMap<UrlPattern, EntryBag> index;
	/**
	 * Never null after construction.
	 */
	private CategoryProvider provider;

	/**
	 * Each instance of this class is expected to take a provider of a map of ID to UserIdentity objects.
	 */
	public DomainUrlMap(CategoryProvider provider) {
		// Rejected up front because findMatch dereferences the provider on every successful match.
		if(null == provider)
			throw new NullPointerException();

		this.provider = provider;

		index = new HashMap<UrlPattern, EntryBag>();
	}

	/**
	 * Returns the keys of all entries that belong to the given category.
	 */
	public List<String> listNamesByCategory(Category category) {
		ArrayList<String> res = new ArrayList<String>(32);
		int catUid = category.getUid();
		// A full scan of every bag, so the cost grows with the whole index rather than with the
		// category's size.
		for(Entry<UrlPattern, EntryBag> e: index.entrySet()) {
			// The bag's key gives the first part of every name listed from this bag.
			String firstKey = e.getKey().toString();
			for(CategoryMatch ce: e.getValue()) {
				if(ce.getCategory().uid == catUid) {
					// A second key of type 3 is listed as the bare first key; any other type is
					// joined as "first/second".
					if(ce.firstKey.getType() == UrlPattern.TYPE_ANY)
						res.add(firstKey);
					else
						res.add(firstKey + "/" + ce.firstKey.toString());
				}
			}
		}

		return res;
	}

	/**
	 * Remove a category from the internal data-structure.
	 */
	public void removeCategory(Category category) {
		int categoryUid = category.getUid();

		// Explicit iterators are used so entries and emptied bags can be removed mid-scan without
		// a ConcurrentModificationException.
		Iterator<Entry<UrlPattern, EntryBag>> iter1 = index.entrySet().iterator();
		while(iter1.hasNext()) {
			Entry<UrlPattern, EntryBag> e1 = iter1.next();

			Iterator<CategoryMatch> iter2 = e1.getValue().iterator();
			while(iter2.hasNext()) {
				// Entries are matched by uid, so a different Category instance with the same uid
				// removes them too.
				if(iter2.next().getCategory().getUid() == categoryUid)
					iter2.remove();
			}

			// if bag is now empty: remove it
			if(e1.getValue().isEmpty())
				iter1.remove();
		}
	}

	/**
	 * Adds an entry for a category to the index
	 *
	 * @param key1 Less specific key. This is the key with which the bag is indexed.
	 * @param key2 Very specific key.
	 * @param category The object that represents the category
	 */
	public void add2(UrlPattern key1, UrlPattern key2, Category category) {
		// Nulls are rejected before anything is stored, so no bag gains a half-built entry.
		if(null == key1 || null == key2 || null == category)
			throw new NullPointerException();

		// find our entry bag
		EntryBag bag = index.get(key1);
		// The bag is indexed and filled in the same call, so add2 leaves no empty bag behind.
		if(null == bag) {
			bag = new EntryBag();
			index.put(key1, bag);
		}

		// add our entry
		bag.add(new CategoryMatch(key2, category, key1));
	}

	/**
	 * Adds an entry to the internal data-structure.
	 * This method expects the provided URL to have a host-portion.
	 *
	 * @param url The URL to use. Expected to have a host.
	 * @param category The object that represents the category
	 */
	public void addRule(ListUrl url, Category category) {
		// find bag normally indexed by host
		UrlPattern host = UrlPattern.parse(url.getHost());
		// Same get-or-create step as add2; a bag exists only once it holds at least one entry.
		EntryBag bag = index.get(host);
		if(null == bag) {
			bag = new EntryBag();
			index.put(host, bag);
		}

		// get remaining portion of URL.
		// if it is just the wildcard-character ("*") then simply use the empty string
		String key1 = url.getUrlKey();
		// A bare "*" path is stored as an empty key.
		if(key1.equals("*")) key1 = "";

		// add our entry
		bag.add(new CategoryMatch(UrlPattern.parse(key1), category, host));
	}

	/**
	 * Does a two-step lookup to find the most specific match. The first step
	 * will only search all host-only entries that are the most specific matches
	 * to the given host name. If no such entry was found then it rolls back to
	 * a more generic approach that looks through all other entries.
	 */
	public CategoryMatch findMatch(ListUrl url) {
		// The host lookup is tried first; collectByName is only the fallback when no host-keyed
		// entry matches.
		String host = url.getHost();

		// look in the initial collection first, then run the rolled-back version
		CategoryMatch best = null;
		// key type 2 marks a host key
		Collection<CategoryMatch> bag = index.get(new UrlPattern(host, UrlPattern.TYPE_EXACT));
		// A host with no bag skips straight to the fallback.
		if(null != bag)
			best = bestMatch(bag, url.getUrlKey());

		// best is null both when the host has no bag and when its bag holds no entry matching the
		// URL key.
		if(null == best) {
			// hm, looks like we are out of luck. roll back to search in the non-host entries
			bag = collectByName(url.getHost());
			// Returns null right away when no non-host key matches the name, avoiding an empty
			// bestMatch call.
			if(bag.isEmpty())
				return null;

			// The gathered entries are ranked by the same rule as the host bag's.
			best = bestMatch(bag, url.getUrlKey());
		}

		// The stored category is swapped for the provider's current instance with the same uid; if
		// the provider no longer has that uid, the entry is left as it is and no match is returned.
		if(null != best) {
			// make sure we use a valid instance of UserIdentity at all times
			Category current = getCategories().get(best.category.getUid());
			if(null == current)
				return null;
			// best is the stored entry itself, so this swap also changes what later lookups and
			// listings see.
			best.category = current;
		}

		return best;
	}

	/**
	 * The names the list plugins call: the same as add2, listNamesByCategory, removeCategory and
	 * addRule.
	 */
	public void addPattern2(UrlPattern key1, UrlPattern key2, Category category) {
		add2(key1, key2, category);
	}

	public List<String> getUrlsForCategory(Category category) {
		return listNamesByCategory(category);
	}

	public void removeAllForCategory(Category category) {
		removeCategory(category);
	}

	public void addUrl(ListUrl url, Category category) {
		addRule(url, category);
	}

	/**
	 * clears the internal data-structure
	 */
	public void clear2() {
		// Drops every bag; the provider is kept.
		index.clear();
	}

	/**
	 * Creates a string representation of this instance that can be used
	 * for debugging.
	 */
	@Override
	public String toString() {
		// Prints every bag, so the output grows with the whole index.
		return index.toString();
	}

	/**
	 * Picks the matching entry with the greatest first key; a tie on the first key goes to the
	 * greater second key. Among fully equal entries the first one met wins, which follows HashSet
	 * order. Returns null when nothing matches.
	 */
	private CategoryMatch bestMatch(Collection<CategoryMatch> bag, String urlKey) {
		CategoryMatch best = null;
		
		for(CategoryMatch ce: bag) {
			// Only the entry's first key is tested against the URL key; the second key only breaks
			// ties.
			if(ce.firstKey.matches(urlKey)) {
				if(null == best)
					best = ce;
				else {
					int cmp = ce.firstKey.compareTo(best.firstKey);
					if(cmp > 0)
						best = ce;
					else if(cmp == 0) {
						// When the second keys compare equal too, the entry already chosen stays.
						if(ce.secondKey.compareTo(best.secondKey) > 0)
							best = ce;
					}
				}
			}
		}

		return best;
	}

	/**
	 * Gathers entries from every non-host bag whose key matches the name, so the result can mix
	 * entries from several bags.
	 */
	private Collection<CategoryMatch> collectByName(String name) {
		// look through all non-host entries
		Collection<CategoryMatch> bag = new ArrayList<CategoryMatch>(4);
		// HashMap order is unspecified, so entries from several bags arrive in no fixed order;
		// only full ties depend on it.
		for(Entry<UrlPattern, EntryBag> e: index.entrySet()) {
			// Host-typed keys (type 2) are skipped because findMatch already checked the exact
			// host bag.
			if(e.getKey().getType() == UrlPattern.TYPE_EXACT)
				continue;

			// The bag's own key is tested against the host name, not against the URL key.
			if(e.getKey().matches(name))
				bag.addAll(e.getValue());
		}

		// Never null: findMatch calls isEmpty on the result without a check.
		return bag;
	}

	/**
	 * The provider's map is fetched on each call and not cached here.
	 */
	private Map<Integer, Category> getCategories() {
		return provider.getCategoriesMap();
	}

	/**
	 * A Collection view backed by a HashSet, so equal entries are stored only once.
	 */
	static class EntryBag
		implements Collection<CategoryMatch>
	{
		
		private HashSet<CategoryMatch> entries = new HashSet<CategoryMatch>();

		public EntryBag() { }

		/**
		 * @see Collection#size()
		 */
		public int size() {
			return entries.size();
		}

		/**
		 * @see Collection#remove(Object)
		 */
		public boolean remove(Object o) {
			return entries.remove(o);
		}

		/**
		 * @see Collection#iterator()
		 */
		public Iterator<CategoryMatch> iterator() {
			// removeCategory's iter2.remove() goes straight to the HashSet through this iterator.
			return entries.iterator();
		}
	
		/**
		 * @see Collection#isEmpty()
		 */
		public boolean isEmpty() {
			return entries.isEmpty();
		}

		/**
		 * @see Collection#contains(Object)
		 */
		public boolean contains(Object o) {
			return entries.contains(o);
		}

		/**
		 * @see HashSet#clone()
		 */
		public Object clone() {
			// Returns a clone of the inner HashSet, not an EntryBag.
			return entries.clone();
		}

		/**
		 * @see Collection#clear()
		 */
		public void clear() {
			entries.clear();
		}

		/**
		 * @see Collection#add(Object)
		 */
		public boolean add(CategoryMatch o) {
			// Whether an entry counts as a duplicate rests on CategoryMatch's equals and hashCode.
			return entries.add(o);
		}
	
		/**
		 * @see Collection#toArray(Object[])
		 */
		public <T> T[] toArray(T[] a) {
			return entries.toArray(a);
		}
	
		/**
		 * @see Collection#toArray()
		 */
		public Object[] toArray() {
			return entries.toArray();
		}
		
		/**
		 * @see Collection#retainAll(Collection)
		 */
		public boolean retainAll(Collection<?> c) {
			return entries.retainAll(c);
		}
	
		/**
		 * @see Collection#containsAll(Collection)
		 */
		public boolean containsAll(Collection<?> c) {
			return entries.containsAll(c);
		}
	
		/**
		 * @see Collection#addAll(Collection)
		 */
		public boolean addAll(Collection<? extends CategoryMatch> c) {
			return entries.addAll(c);
		}
	
		/**
		 * @see Collection#removeAll(Collection)
		 */
		public boolean removeAll(Collection<?> c) {
			return entries.removeAll(c);
		}
	
		/**
		 * @see Object#toString()
		 */
		public String toString() {
			return entries.toString();
		}

	} // end of class:EntryBag

}
