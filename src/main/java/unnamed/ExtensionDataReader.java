/*
 * XML reader that collects each parsed extensionData object into a map keyed by its extension
 * string, which callers read once parsing is done.
 */
package unnamed;

import java.io.InputStream;
import java.util.HashMap;

import wc.utils.list.extensionData;

public final class ExtensionDataReader extends XmlObjectReader {
	private static final String TAG = "extensionDataReader";
	private final HashMap<String, extensionData> dataByExtension = new HashMap<String, extensionData>();
	public ExtensionDataReader(InputStream ins) { super(ins); }
	public ExtensionDataReader(String filePath) { super(filePath); }

	public void finishObject(Object object) {
		if (object instanceof extensionData) {
			extensionData data = (extensionData)object;
			// A later object with the same extension replaces the earlier one in the map.
			dataByExtension.put(data.extensionGet(), data);
		}		
	}

	public HashMap<String, extensionData> getDataByExtension() {
		return dataByExtension;
	}

	/**
	 * The name the list plugins use to read the document (parseData).
	 */
	public boolean parse() {
		return parseData();
	}
}
