package unnamed;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wc.utils.logging.logging;

/**
 * Builds JSON text by string concatenation. Only the quoteString/toJson* static family and the
 * string values of resultSetToJson are escaped. Other instance methods insert keys and values raw.
 */
public class JsonBuilder {
    private static final String logName = "utilJson";
    private static final String undefinedLiteral = "undefined";
    private static final Map<Character, String> escapeMap;
    static {
        escapeMap = new HashMap<Character, String>();
        escapeMap.put(Character.valueOf('\b'), "\\b");
        escapeMap.put(Character.valueOf('\t'), "\\t");
        escapeMap.put(Character.valueOf('\n'), "\\n");
        escapeMap.put(Character.valueOf('\f'), "\\f");
        escapeMap.put(Character.valueOf('\r'), "\\r");
        escapeMap.put(Character.valueOf('\"'), "\\\"");
        escapeMap.put(Character.valueOf('\\'), "\\\\");
    }
    
    /**
     * Convenience method that does not treat result set rows as objects.
     * @param objects ResultSet, List, Set or Map
     * @return JSON string
     */
    public String toJson(Object objects){
        return toJson(objects, false);
    }
    
    @SuppressWarnings("unchecked")
    public String toJson(Object objects, boolean treatArrayAsObject){
        StringBuffer jsonStringBuf = new StringBuffer();
        jsonStringBuf.append("{\"data\":"); //  open outer object.
        jsonStringBuf.append("["); // open data array.
        if (objects instanceof ResultSet){ //if this is a query result set.
            jsonStringBuf.append(resultSetToJson((ResultSet)objects, treatArrayAsObject));
        }
        else if(objects instanceof List || objects instanceof Set){
            // A Set is copied into a list so that both are rendered by listToJson.
            jsonStringBuf.append(listToJson(objects instanceof List ? (List<Object>)objects : new ArrayList<Object>((Set<?>)objects)));
        }
        else if (objects instanceof Map){
            jsonStringBuf.append(mapToJson((Map)objects));
        }
        else {
            if (logging.getInstance().pmedReady()){
                logging.getInstance().pmed(logName, "getJson", "Invalid to JSON conversion(" + objects.getClass() + ")");
            }
        }
        // end, data array.
        jsonStringBuf.append("],");
        jsonStringBuf.append("\"default\":");
        jsonStringBuf.append("[]");
        jsonStringBuf.append("}"); // close outer object.
        
        return jsonStringBuf.toString();
    }
    
    /**
     * Writes one row from the cursor's current position, preceded by a newline and a tab. Pass
     * last=false for every row but the final one so rows are comma-separated. The bytes use the
     * platform charset, and strings are not escaped.
     */
    public final static byte[] resultSetToBytes(ResultSet rs, ResultSetMetaData rsmd, boolean treatAsObject, boolean last) throws SQLException{
        StringBuffer jsonStringBuf = new StringBuffer();
        int numCols = rsmd.getColumnCount();
        jsonStringBuf.append("\n\t");
        jsonStringBuf.append((treatAsObject ? "{" : "[")); // open row
        for (int i = 1; i <= numCols; i++){
            String colName = rsmd.getColumnName(i);
            String colType = rsmd.getColumnTypeName(i);
            if (treatAsObject){
                jsonStringBuf.append("\"").append(colName).append("\":"); // JSON element format.
            }
            // BIGINT is checked first because "BIGINT" also contains "INT". Any type name
            // containing INT (SMALLINT, TINYINT...) is read as int.
            if (colType.contains("BIGINT")){
                jsonStringBuf.append(rs.getLong(colName));
            }
            else if (colType.contains("INT")){
                jsonStringBuf.append(rs.getInt(colName));
            }
            // Everything else is treated as VARCHAR
            else {
                jsonStringBuf.append("\"").append(rs.getString(colName)).append("\"");
            }
            jsonStringBuf.append(",");
        } // columns
        // Removes the trailing comma after the last column. With zero columns this removes the
        // opening bracket instead.
        jsonStringBuf.deleteCharAt(jsonStringBuf.length() - 1); // last comma
        jsonStringBuf.append((treatAsObject ? "}" : "]")); // close row
        if (!last){
            jsonStringBuf.append(",");
        }
        return jsonStringBuf.toString().getBytes();
    }
    
    /**
     * This method converts a result set, with an affected row count of 0 or more, to JSON rows.
     * It requires a ResultSet that is scrollable, since the cursor is moved back to the beginning.
     * @param rs ResultSet with scrollable enabled.
     * @param treatResultSetAsObject True to write each row as a JSON object keyed by column name.
     * @return JSON formatted query results.
     */
    public StringBuffer resultSetToJson(ResultSet rs, boolean treatResultSetAsObject){
        StringBuffer jsonStringBuf = new StringBuffer();
        try {
            int numCols = rs.getMetaData().getColumnCount();
            // Move cursor to beginning.
            rs.beforeFirst();
            while (rs.next()){
                jsonStringBuf.append("\t\t" + (treatResultSetAsObject ? "{" : "[")); // open row
                for (int i = 1; i <= numCols; i++){
                    String colName = rs.getMetaData().getColumnName(i);
                    String colType = rs.getMetaData().getColumnTypeName(i);
                    if (treatResultSetAsObject){
                        jsonStringBuf.append("\"" + colName + "\":"); // JSON element format.
                    }
                    if (colType.contains("BIGINT")){
                        jsonStringBuf.append(rs.getLong(colName) + ",");
                    }
                    else if (colType.contains("INT")){
                        jsonStringBuf.append(rs.getInt(colName) + ",");
                    }
                    // Everything else is treated as VARCHAR
                    else {
                        jsonStringBuf.append(quoteString(String.valueOf(rs.getString(colName))) + ",");
                    }
                }
                jsonStringBuf.deleteCharAt(jsonStringBuf.length() - 1); // last comma
                jsonStringBuf.append((treatResultSetAsObject ? "}" : "]") + ",\n"); // close row
            }
            // These two deletes strip the final ",\n". With no rows the buffer is empty, so the
            // first delete throws; it is caught and the empty buffer is returned.
            jsonStringBuf.deleteCharAt(jsonStringBuf.length() - 1); // new line
            jsonStringBuf.deleteCharAt(jsonStringBuf.length() - 1); // last comma
        }
        catch (Throwable e){
            if (logging.getInstance().pmedReady()){
                logging.getInstance().pmed(logName, "constructJson[ResultSet]", "ERROR: " + e);
            }
        }
        return jsonStringBuf;
    }
    
    /**
     * Build a JSON result set from a List.
     * @param list List<Object> the data to conversion into JSON.
     * @return JSON string buffer.
     */
    public StringBuffer listToJson(List<Object> list){
        StringBuffer jsonStringBuf = new StringBuffer();
        for (Object obj: list){
            if (obj instanceof Integer){
                jsonStringBuf.append(((Integer)obj).intValue() + ",");
            }
            else if (obj instanceof Long){
                jsonStringBuf.append(((Long)obj).longValue() + ",");
            }
            else {// Everything else is treated as VARCHAR
                jsonStringBuf.append("\"" + ((String)obj) + "\",");
            }
        }
        // The guard keeps an empty list from deleting out of range, so it renders as nothing.
        if (jsonStringBuf.length() > 0){
            jsonStringBuf.deleteCharAt(jsonStringBuf.length() - 1); // last comma
        }
        
        return jsonStringBuf;
    }
    
    /**
     * Build a JSON result set from a Map as an Object
     * @param map Map is requires String key value pairs.
     * @return JSON string buffer Object i.e. {"a":1,"b":"2"}
     */
    public StringBuffer mapToJson(Map<String, Object> map){
        StringBuffer jsonStringBuf = new StringBuffer();
        jsonStringBuf.append("{"); // open row
        for(String key : map.keySet()) {
            Object obj = map.get(key);
            jsonStringBuf.append("\"" + key + "\":"); // JSON element format.
            if (obj instanceof Integer){
                jsonStringBuf.append(((Integer)obj).intValue() + ",");
            }
            else if (obj instanceof Long){
                jsonStringBuf.append(((Long)obj).longValue() + ",");
            }
            else { // Everything else is treated as VARCHAR
                jsonStringBuf.append("\"" + ((String)obj) + "\",");
            }
        }
        if (jsonStringBuf.charAt(jsonStringBuf.length() - 1) == ','){
            jsonStringBuf.deleteCharAt(jsonStringBuf.length() - 1); // last comma
        }
        jsonStringBuf.append("}"); // close object
        
        return jsonStringBuf;
    }
    
    /**
     * Produce a string in double quotes with backslash sequences in all the
     * right places. In JSON text, a string cannot contain a
     * control character or an unescaped quote or backslash.
     * @param string A String
     * @return  A String correctly formatted for insertion in a JSON text.
     */
    public static String quoteString(String string) {
        StringBuffer sb = new StringBuffer();
        sb.append("\"");
        if (string != null) {
            int length = string.length();
            for (int i = 0; i < length; i++){
                char c = string.charAt(i);
                String temp = escapeMap.get(Character.valueOf(c));
                if (temp != null) {
                    sb.append(temp);
                } 
                else if (c < 32) {
                    sb.append("\\u00");
                    temp = Integer.toHexString(c);
                    if (temp.length() < 2){
                        sb.append("0");
                    }
                    sb.append(temp);
                }
                else {
                    sb.append(c);
                }
            }
        }
        sb.append("\"");
        
        return sb.toString();
    }
    
    /**
     * Produce a string from a Number
     * @param number A Number
     * @return  A String.
     */
    public static String numberToString(Number number){
        StringBuffer sb = new StringBuffer();
        
        if (number != null){
            sb.append(number.toString());      
        }
        
        return sb.toString();
    }
    
    /**
     * Make a JSON text of an Array value.
     * @param arrayVal A List value.  Possible types throughout are String, Number, Map.
     * @return JSON string.
     */
    public static String toJsonArray(List<Object> arrayVal){
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        if (arrayVal != null){
            Iterator iterator = arrayVal.iterator();
            while (iterator.hasNext()){
                Object element = iterator.next();
                if (element instanceof String){
                    sb.append(quoteString((String)element));
                }
                else if (element instanceof Number){
                    sb.append(numberToString((Number)element));
                }
                else if (element instanceof Map<?,?>){
                    sb.append(toJsonValue((Map<Object, Object>)element));
                }    
                else {
                    // Unsupported elements, including null and Boolean, are written as the quoted
                    // string "undefined".
                    sb.append(quoteString(undefinedLiteral)); // default bogus
                }
                if (iterator.hasNext()){
                    sb.append(",");
                }
            }
        }
        sb.append("]");
        
        return sb.toString();
    }
    
    /**
     * Make a JSON text of an Object value.
     * @param objectVal A Map value.  Possible types throughout are String, Number, List.
     * @return JSON string.
     */
    public static String toJsonObject(Map<Object, Object> objectVal){
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        if (objectVal != null){
	        Iterator<Map.Entry<Object, Object>> iterator = objectVal.entrySet().iterator();
	        while (iterator.hasNext()){
	            @SuppressWarnings("rawtypes")
				Map.Entry entry = iterator.next();
	            // Keys go through toJsonValue, so a non-string key becomes a bare number or a
	            // nested value. A null key yields an empty key.
	            sb.append(toJsonValue(entry.getKey())); // should be a string.
	            sb.append(":");
	            Object element = entry.getValue();
	            if (element instanceof String){
	                sb.append(quoteString((String)element));
	            }
	            else if (element instanceof Number){
	                sb.append(numberToString((Number)element));
	            }
	            else if (element instanceof List<?>){
	                sb.append(toJsonArray((List<Object>)element));
	            }
	            else {
	                sb.append(quoteString(undefinedLiteral)); // default bogus
	            }
	            if (iterator.hasNext()){
	                sb.append(",");
	            }
	        }
        }
        sb.append("}");

        return sb.toString();
    }
    
    /**
     * Make a JSON text of a value.
     * @param object A value.  Possible types throughout are String, Number, List, Map.
     * @return JSON string.
     */
    @SuppressWarnings("unchecked")
    public static String toJsonValue(Object object){
        String jsonVal = "";
        if (object != null){
            if (object instanceof String){
                jsonVal = quoteString((String)object);
            }
            else if (object instanceof Number){
                jsonVal = numberToString((Number)object);
            }
            else if (object instanceof List<?>){
                jsonVal = toJsonArray((List<Object>)object);
            }
            else if (object instanceof Map<?,?>){
                jsonVal = toJsonObject((Map<Object, Object>)object);
            }
            else{
                jsonVal = quoteString(undefinedLiteral);
            }
        }
        return jsonVal;
    }
    
}
