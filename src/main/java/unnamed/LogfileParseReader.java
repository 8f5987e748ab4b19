/*
 * Parses the given configuration file through XmlObjectReader on construction and keeps the parsed
 * utilLogfileParseReaderData object, logging an error for any other object type.
 */
package unnamed;

import wc.utils.logging.logging;
import wc.utils.utilLogfileParseReaderData;

public class LogfileParseReader extends XmlObjectReader {
	private static final String COMPONENT = "utilLogfileParseReader";
	private utilLogfileParseReaderData data = null;
	
	public LogfileParseReader(String cfgFile) {
		super( cfgFile );
		super.parseData();
	}

	@Override
	public String toString() {
		StringBuffer out = new StringBuffer();
		out.append("\n").append("\t");
		out.append("config file(").append(super.getFilePath()).append(")").append(
				"\n");
		// Appends "null" if no matching object was found in the file.
		out.append(data);
		return out.toString();
	}

	@Override
	public void finishObject(Object o) {
		// If called more than once, the last matching object is kept.
		if (o instanceof utilLogfileParseReaderData) {
			data = (utilLogfileParseReaderData) o;
		} else {
			if (logging.getInstance().perrReady()) {
				logging
						.getInstance()
						.perr(
								COMPONENT,
								"foundObject",
								"ERROR:object IS NOT instance of utilLogfileParseReaderData");
			}
		}
	}
	
	/**
	 * getFormatData and getRecordVerification return this same object; it is null until a matching
	 * object has been parsed.
	 */
	public final utilLogfileParseReaderData getData() {
		return data;
	}

	public final utilLogfileParseReaderData getFormatData() {
		return data;
	}

	public final utilLogfileParseReaderData getRecordVerification() {
		return data;
	}
}
