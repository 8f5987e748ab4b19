/*
 * Holds a single, eagerly created registry of numbered categories, each with a name, description
 * and color. The constructor seeds three defaults, which nextId numbers 0, 1 and 2 in that order.
 * getNames lists the current names, and updateLabels renames entries by id, storing renames of
 * those three ids as report preferences.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
 Registry of the chart categories (neutral, acceptable, not acceptable).
 */

public class LicenseInfo {

	private HashMap<Integer, Category> categories= new HashMap<Integer, Category> ();
	private static LicenseInfo instance=new LicenseInfo();
	
	private LicenseInfo(){
		// creating default categories 
		addCategory(CategoryConstants.getNeutralSetName(), CategoryConstants.getNeutralForegroundColor(), CategoryConstants.getNeutralBackgroundColor());
		addCategory(CategoryConstants.getAcceptableSetName(), CategoryConstants.getAcceptableForegroundColor(), CategoryConstants.getAcceptableBackgroundColor());
		addCategory(CategoryConstants.getNotAcceptableSetName(), CategoryConstants.getNotAcceptableForegroundColor(), CategoryConstants.getNotAcceptableBackgroundColor());
	}
	
	public static  LicenseInfo getInstance()
	{
		return instance;
	}
	
	public final void addCategory(String name, String description, String color){
		// Both nextId calls run before put, so the map key and the Category id agree; with ids 0
		// and 1 taken, both calls return 2.
		categories.put(nextId(), new Category(nextId(), name, description, color));
	}
	
	/**
	 * Names follow the HashMap's value iteration order, which is not guaranteed to be id order.
	 */
	public Object[] getNames(){
		Object[] names = new Object[categories.size()];
		int counter=0;
		for (Iterator iter = categories.values().iterator(); iter.hasNext();) {
			LicenseInfo.Category element = (LicenseInfo.Category) iter.next();
			names[counter++]=element.getName();
		}
		return names;
	}
	
	public class Category{
		private String name;
		private int id;
		private String description;
		private String color;
		
		
		
		public Category(int id, String name, String description, String color) {
			super();
			this.name = name;
			this.id = id;
			this.description = description;
			this.color = color;
		}
		public String getName() {
			return name;
		}

		
		public int getId() {
			return id;
		}

		
		public String getDescription() {
			return description;
		}

		
		public String getColor() {
			return color;
		}

		
		public void setName(String name) {
			this.name = name;
		}

		
		public void setId(int id) {
			this.id = id;
		}

		
		public void setDescription(String description) {
			this.description = description;
		}

		
		public void setColor(String color) {
			this.color = color;
		}
	
	}


	/**
	 * 
	 * @return the next ID in the list
	 */
	public Integer nextId() {
		// Returns the lowest non-negative id not yet used as a key, so a gap is reused: keys {0,
		// 2} give 1.
		int id=0;
		
		while (categories.containsKey(id))
		{
			id++;
		}
		
		return id;
	}

	
	/**
	 * @return the categories
	 */
	public HashMap<Integer, Category> getCategories() {
		// Returns the live map, so changes made through it affect this registry and the ids nextId
		// hands out.
		return categories;
	}

	/**
	 * Renames the categories by id and stores the new names as preferences.
	 * 
	 * @param labels new names keyed by category id
	 */
	public void updateLabels(HashMap<Object, String> labels)
	{
		for (Iterator<Map.Entry<Object, String>> iter = labels.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<Object, String> element = iter.next();
			// Keys arrive as Object and are converted through their string form into an id; an id
			// that matches no category is skipped.
			int id= DateFormatter2.parseInt(-1, ""+element.getKey());
			String name=element.getValue();
			
			Category category=categories.get(id);
			
			if (category!=null)
			{
				category.setName(name);
				
				// Ids 0 to 2 are the defaults seeded by the constructor; renames of any other id
				// stay in memory only.
				switch (id) {
				case 0:
					ReportPreferences.getInstance().putPreference("categoryType.neutral", name);
					break;
				case 1:
					ReportPreferences.getInstance().putPreference("categoryType.acceptable", name);
					break;
				case 2:
					ReportPreferences.getInstance().putPreference("categoryType.notAcceptable", name);
					break;
				}
			}
		}
	}
	
}
