/*
 * Holds one record as a name-to-value map, read from or written to a pipe-separated line whose
 * layout comes from the GaiFields field list. parse gives every required field its default, then
 * overwrites each field whose position falls inside the line. parseSelected fills only the
 * requested fields and applies no defaults. toPipeString walks the same field list to emit the
 * required fields in list order.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import wc.utils.gai.gaiFieldData;

public final class GaiRecord
{
	private static final String DATA_NAME = "gaiData";
	private HashMap<String,String> values;
	
	public GaiRecord()
	{
		values = new HashMap<String,String>();
	}
	
	public static GaiRecord parse(final String record)
	{
		// position = value
		final GaiRecord gaiRecord = new GaiRecord();
		// StringTokenizer skips empty tokens, so "a||c" yields the two values "a" and "c", and the
		// field at position 1 receives "c".
		final StringTokenizer tokens = new StringTokenizer(record, "|");
		final String[] values = new String[ tokens.countTokens() ];
		for (int i = 0; tokens.hasMoreTokens(); ++i)
			values[i] = tokens.nextToken();
		Iterator it = GaiFields.getInstance().getFieldIterator();
		while (it.hasNext())
		{
			final gaiFieldData fieldData = (gaiFieldData)it.next();
			// Required fields get their default first so they exist even when the line is too
			// short; the next step overwrites it when the position is in range.
			if (!fieldData.fieldOptionalGet())
				gaiRecord.put(fieldData.fieldNameGet(), fieldData.fieldDefaultGet() );
			// Positions are zero-based token indexes; a negative or too large position leaves the
			// field unset, or at its default if required.
			if (fieldData.fieldPositionGet() < values.length && fieldData.fieldPositionGet() >= 0) 
				gaiRecord.put(fieldData.fieldNameGet(), values[ fieldData.fieldPositionGet() ] );
		}
		return gaiRecord;
	}
	
	public static GaiRecord parseSelected(final String record, final String[] populate)
	{
		// position = value
		final GaiRecord gaiRecord = new GaiRecord();
		final StringTokenizer tokens = new StringTokenizer(record, "|");
		final String[] values = new String[ tokens.countTokens() ];
		for (int i = 0; tokens.hasMoreTokens(); ++i)
			values[i] = tokens.nextToken();
		Iterator it = GaiFields.getInstance().getFieldIterator();
		while (it.hasNext())
		{
			final gaiFieldData fieldData = (gaiFieldData)it.next();
			if (fieldData.fieldPositionGet() < values.length && fieldData.fieldPositionGet() >= 0)
			{
				boolean isPopulate = false;
				// Linear search of the requested names; a field not named here is skipped even
				// when the line holds a value for it.
				for (int i = 0; i < populate.length; ++i)
				{
					if (fieldData.fieldNameGet().equals( populate[i] ))
					{
						isPopulate = true;
						break;
					}
				}
				if (isPopulate)
					gaiRecord.put(fieldData.fieldNameGet(), values[ fieldData.fieldPositionGet() ] );
			}
		}
		return gaiRecord;
	}
	
	public void put(final String name, final String value)
	{
		values.put(name, value);
	}
	
	public String get(final String name)
	{
		return values.get(name);
	}
	
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("{");
		Iterator entries = values.entrySet().iterator();
		while (entries.hasNext())
		{
			Map.Entry entry = (Map.Entry) entries.next();
			buffer.append( entry.getKey() );
			buffer.append("=");
			buffer.append( entry.getValue() );
			if (entries.hasNext()) buffer.append(", ");
		}
		buffer.append("}");
		return buffer.toString();
	}
	
	public String toPipeString()
	{
		StringBuffer buffer = new StringBuffer();
		Iterator it = GaiFields.getInstance().getFieldIterator();
		while (it.hasNext())
		{
			final gaiFieldData fieldData = (gaiFieldData)it.next();
			if (!fieldData.fieldOptionalGet())
			{
				final String value = values.get( fieldData.fieldNameGet() );
				// Empty strings count as missing, so they are replaced by the field default, or by
				// the text ERROR when that default is null.
				if (value != null && !value.equals(""))
				{
					buffer.append("|");
					buffer.append(value);
				}
				else
				{
					if (fieldData.fieldDefaultGet() != null)
					{
						buffer.append("|");
						buffer.append( fieldData.fieldDefaultGet() );
					}
					else buffer.append("|ERROR");
				}
			}
		}
		// Drops the pipe written before the first value; with no required fields the buffer is
		// empty and substring(1) throws.
		return buffer.substring(1);
	}
	
	public HashMap<String,String> getValues()
	{
		return values;
	}
	
	public Map<String,String> asMap()
	{
		return values;
	}
	
	public boolean hasField(String name)
	{
		return values.containsKey(name);
	}
	
}
