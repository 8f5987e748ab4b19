/*
 * Collects the adConfigurationData objects that XmlObjectReader produces while parsing a file or
 * stream. finishObject keeps only objects of that type, in the order they finish, so
 * getConfigurations is meaningful after load returns true.
 */
package unnamed;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import wc.utils.ad.adConfigurationData;

public final class AdReader extends XmlObjectReader {
	@SuppressWarnings("unused")
	private static final String logTag = "adReader";
	
	private List<adConfigurationData> configurations;

	public AdReader(String filename) {
		super(filename);
		configurations = new ArrayList<adConfigurationData>();
	}

	public AdReader(FileInputStream in) {
		super(in);
		configurations = new ArrayList<adConfigurationData>();
	}

	@Override
	public void finishObject(Object object) {
		if (object instanceof adConfigurationData) {
			configurations.add((adConfigurationData) object);
		}
	}

	/** Reads the file; false when it can't be parsed. */
	public boolean load() {
		return parseData();
	}

	public List<adConfigurationData> getConfigurations() {
		return configurations;
	}
}
