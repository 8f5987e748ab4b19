package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import wc.reporter.configurables.classification;
import wc.reporter.configurables.classificationManager;
import wc.utils.logging.logging;

/**
 * The ClassificationConfiguration is essentially a definition of a policy
 * for the aspects of the system administered through the Reporting Console with
 * regards to the classification aspect of a definition of a policy.
 *
 */
public class ClassificationConfiguration {
	
	/**
	 * Debug log tag string
	 */
	private static final String LOG_TAG="classificationConfiguration";
	
	private String name;
	/**
	 * The map referencing the configuration of a classification for default
	 * categories. The default classification can be altered by the user.
	 * The first integer is the default catindex, the second integer is the
	 * classification to use in its place.
	 */
	public Map<Integer,Integer> classificationMap;
	
	/**
	 * The complete list of classifications, defaults included
	 */
	public ClassificationList classifications;
	
	/**
	 * Constructs a new classification configuration with the provided name
	 */
	public ClassificationConfiguration(String name, 
		ClassificationList classifications)
	{
		this.name=name;
		this.classifications=classifications;
		classificationMap=new HashMap<Integer,Integer>();
	}
	
	public String getName()
	{
		return name;
	}
	
	/**
	 * Adds the classification with the specified catId
	 */
	public void putClassification(Integer catId, classification type)
	{
		// Only the classification index is stored; a null type throws here.
		this.classificationMap.put(
			catId, type.classificationIndexGet());
	}
		
	/**
	 * Returns the classification with the provided catId
	 */
	public classification getClassification(Integer catId)
	{
		Integer clid=this.classificationMap.get(catId);
                classification foundClass = null;
		// An unmapped catId falls back to the Default configuration; a mapped index that cannot be
		// found falls back to NEUTRAL.
		if(null==clid){
                    
                    /* --
                     * The Default configuration itself has nothing to fall
                     * back on.
                     */
                    if(name.equals("Default")){
                        // Returns null only for the Default configuration itself with no entry, so
                        // Default lookups do not recurse.
                        return null;
                    }
                    
                    /* --
                     * Fall back to the classification of the Default
                     * configuration held by the classification manager.
                     */
                    foundClass = classificationManager.getInstance().getDefaultConfig().getClassification(catId);
                } else {
                    foundClass = this.classifications.findByIndex(clid.intValue());
                }
                
                if(foundClass == null){
                    foundClass = ClassificationList.NEUTRAL;
                }
                
		return foundClass;
	}
	
	public ClassificationList getClassifications()
	{
		return this.classifications;
	}
    
    @SuppressWarnings("PMD.BooleanGetMethodName")
    public boolean isDefault()
    {
        // Always false, whatever the name.
        return false;
    }

	/**
	 * Removes the classification with the specified id, the highest possible 
	 * classification will be used
	 * If the remove was successful returns true, otherwise false.
	 */
	public boolean removeClassification(int catId)
	{
		Integer result=this.classificationMap.remove(catId);
		return (result!=null);
	}
	
	public Iterator<Map.Entry<Integer, Integer>> entryIterator()
	{
		return this.classificationMap.entrySet().iterator();
	}
	
	/**
	 * Creates a new classification configuration with the same configuration
	 * as this one.
	 */
	public ClassificationConfiguration copy()
	{
		// The copy gets its own list and map, so changes to it do not reach this configuration.
		ClassificationList copyClassifications=this.classifications.copy();
		ClassificationConfiguration copy=new ClassificationConfiguration(
			this.name,copyClassifications);
		
		for(Map.Entry<Integer,Integer> entry: this.classificationMap.entrySet())
			copy.classificationMap.put(entry.getKey(), entry.getValue());
		
		return copy;
	}
	
	@Override
	public String toString()
	{
		StringBuilder s=new StringBuilder(128);
		s.append(this.name).append(":").append(this.classifications);
		
		return s.toString();
	}
    public String toJson()
    {
        JSONObject ret = new JSONObject();
        try
        {
            ret.put("name",name);
            // A JSONException only gets logged, and the JSON is returned without the fields that
            // failed.
            ret.put("classificationMap",classificationMap);
        }
        catch(JSONException e)
        {
            if(logging.getInstance().perrReady())
                logging.getInstance().perr(LOG_TAG, "toJson", "ERROR:("+e+")");
        }
        return ret.toString();
    }
    public static ClassificationConfiguration fromJson(String json, ClassificationList classifications)
    {
        try
        {
            JSONObject ret = new JSONObject(json);
            String name = ret.getString("name");
            ClassificationConfiguration ccc = new ClassificationConfiguration(name, classifications);
            JSONObject jo = ret.getJSONObject("classificationMap");
            Iterator it = jo.keys();
            while(it.hasNext())
            {
                String key = (String)it.next();
                // Map values are read, turned into strings and parsed; a non-numeric key or value throws
                // NumberFormatException, which is not caught here.
                String jval = String.valueOf(jo.get(key));
                Integer keyid = Integer.valueOf(key);
                Integer intval = Integer.valueOf(jval);
                // An index not in the list gives null, and that entry is skipped.
                classification classissy = classifications.findByIndex(intval);
                if(classissy != null)
                    ccc.putClassification(keyid, classissy);
            }
            return ccc;
        }
        catch(JSONException e)
        {
            if(logging.getInstance().perrReady())
                logging.getInstance().perr(LOG_TAG, "toJson", "ERROR:("+e+")");
        }
        // On any JSON error a configuration named "ERROR" with the default classifications is
        // returned, never null.
        return new ClassificationConfiguration("ERROR",ClassificationList.DEFAULTS);
    }
}
