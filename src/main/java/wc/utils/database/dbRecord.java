package wc.utils.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.XmlCommandBuilder;

import wc.utils.logging.logging;

/**
* A single database record: the column values and their column types.
*/
public class dbRecord
{   
    /** The current Class Name. **/
    private static final String CURRENT_CLASS_NAME = "dbRecord";

    /** The unique id for the data record. **/
    private long uniqueId;
    /**
    * The isUpdate flag; TRUE if the record should be handled as an update,
    * FALSE otherwise.
    **/
    private boolean isUpdate;

    /** The data map where the column name is the key and the object is the value. **/
    public LinkedHashMap<String, Object> data;
    /** The key is the column name, and the value is the column type. **/
    public HashMap<String, String> types;
     
    /** Creates an empty record. **/    
    public dbRecord()
    {
      uniqueId = -1;
      data = new LinkedHashMap<String, Object>();
      types = new HashMap<String, String>();
      isUpdate = false;
    }

        /** Creates a record from the given values and types. **/    
    public dbRecord(Long UID, Boolean update, Map<String, Object> m, HashMap<String, String> t)
    {
      // Unboxes UID and update, so null for either throws NullPointerException.
      uniqueId = UID;
      data = new LinkedHashMap<String, Object>();
      // The values are copied into a new ordered map, but the types map is kept as the same object
      // passed in.
      data.putAll( m );
      isUpdate = update;
      types = t;
    }
    
    /**
    * This routine is used to get a value type.
    *
    * @param   columnName STRING The column name used to lookup the value in the data row
    * @param   defaultValue T, The default value of the column name to use.
    * @return  The typed record from this domain.
    */
    public <T>T getValue(String columnName, T defaultValue) throws ClassCastException
    {
        Object value = defaultValue;
        T result = defaultValue;
        // The default is returned only when the column is absent or null; a cast mismatch surfaces
        // as ClassCastException at the caller's use, not here.
        value = data.get(columnName);
        if (value != null)
        {
            result = (T)value;
        }
        return result;
    }
    
    /**
    *This method converts a DB record object into JSON object.
     * @return JSONObject
    *
    */
    public JSONObject toJSON()
    {
        JSONObject json = new JSONObject();
        JSONArray keys = new JSONArray();
        
         //add key list
        for( String key : this.data.keySet() )
        {
            keys.put(key);
        }       
        try
        {
            JSONArray arr = this.toJSONArray();
            // Keys and values come from the same data map iteration order, so each name pairs with
            // its value by position.
            JSONObject converted = arr.toJSONObject(keys);
            if (converted != null)
            {
                json = converted;
            }
        }
        catch(JSONException ex)
        {
            if(logging.getInstance().pmedReady() == true)
            {
                 logging.getInstance().pmed(CURRENT_CLASS_NAME,"toJSON","ERROR: Unable to convert " + "(" + this.toString() + ")" + " to JSON.");
            }
        }
        return json;
    }   
    
    /**
    *This method converts a DB record object into JSON Array Object.
    * @return JSONArray
    */    
    public JSONArray toJSONArray()
    {
        JSONArray json  = new JSONArray(); 
        for( String key : this.data.keySet() )
        {
            String value = this.types.get(key);
            
            // BIGINT is tested before INT because "BIGINT" also contains "INT"; reversing the
            // order would truncate long values to int.
            if( (null != value) && value.contains("BIGINT") )
            {
                json.put( this.getNumberValue(key).longValue() );
            }
            else if( (null != value) && value.contains("INT") )
            {
                json.put(this.getNumberValue(key).intValue());
            }
            else
            {
                // Columns without a numeric type go out as their stored value, or "" when the
                // value is null.
                json.put(this.getValue(key, ""));
            }
        }
        return json;
    }
    
    /**
    * This routine is used to get a number value.
    *
    * @param   columnName STRING The column name used to lookup the value in the data row
    * @return  The number value (0 if not set).
    */
    public Number getNumberValue(String columnName) throws ClassCastException
    {
        Object value = Integer.valueOf(0); // Start off as an integer.
        Number result = 0;
        
        value = data.get(columnName);
        if (value != null)
        {
            // A null or missing value gives 0; a non-Number value throws ClassCastException.
            result = (Number)value;
        }
        
        return(result);
    }
    
    /**
    *The routine is used to retrieve the column names.
    @return ArrayList of String
    */
    public ArrayList<String> getColumnNames()
    {
        ArrayList<String> names = new ArrayList();
        names.addAll(data.keySet());
        return (names);
    }
    
    /**
    * This method is used to set a value in the record.
    *
    * @param columnName STRING The name of the column in the data row.
    * @param value OBJECT The value to add as the row's column value.
    */
    public void setValue(String columnName, Object value)
    {
        data.put(columnName, value);
    }

    /**
    * This method is used to set a value and its column type in the record.
    *
    * @param columnName STRING The name of the column in the data row.
    * @param value OBJECT The value to add as the row's column value.
    * @param columnType STRING The representation of the column.
    */
    public void setValue(String columnName, Object value, String columnType)
    {
        data.put(columnName, value);
        types.put(columnName, columnType);
    }

    /**
    * This method will construct an xml script of the dbRecord.
    *
    * @param   spaces  STRING  The indentation to use.
    * @return  STRING  The xml script.
    **/
    public String toXmlScript(String spaces)
    {
        StringBuffer tempBuffer = new StringBuffer();
        
        // Name this object.
        tempBuffer.append(spaces).append("<object class=\"").
            append(this.getClass().getName()).append("\">\n");
            
        // Now all the other data.
        ArrayList objectData = new ArrayList();
        objectData.add(Long.valueOf(uniqueId));
        objectData.add(isUpdate);
        objectData.add(data);
        objectData.add(types);
        tempBuffer.append(XmlCommandBuilder.buildXmlParams(objectData,spaces));
        
        tempBuffer.append(spaces).append("</object>\n");
        
        
        return(tempBuffer.toString());
    }
    
    /** *************** **
    ** SET ROUTINES.    **
    ** *************** **/
	  public final void uniqueIdSet(Long temp)
    {
        // Unboxes temp, so a null argument throws NullPointerException.
        uniqueId = temp.longValue();
    }
    
    /**
    * Use this method to set the record type to be an 'update' type of operation.
    **/
    public final void isUpdateSet()
    {
        isUpdate = true;
    }

    /**
    * Get the unique ID
    * @return LONG
    */
    public final Long uniqueIdGet()
    {
        return(Long.valueOf(uniqueId));
    }    
    
    /**
    * This method will return TRUE if the record is for an update only.
    *
    * @return BOOLEAN TRUE if the record is for UPDATE.
    */
    public final boolean isUpdateGet()
    {
        return(isUpdate);
    }

    /**
    * Returns the data map as a string.
    *@return String
    */
    @Override
    public final String toString()
    {
        return(data.toString());
    }
}
