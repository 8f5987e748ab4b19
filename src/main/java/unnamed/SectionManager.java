/*
 * Loads section definitions once, when the class initializes, from an XML entry inside config.jar
 * in the product root. Only objects that are sectionDefinition instances are kept. A failure while
 * reading the jar or building the reader is logged and leaves the list empty. getDefinitions
 * returns a read-only view of the list.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import wc.reporter.reports.sectionDefinition;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public class SectionManager {
	private static final String logTag = "sectionManager";

	// Section definitions loaded from the jar.
	private final List<sectionDefinition> definitions = new ArrayList<sectionDefinition>();

	private static final SectionManager instance = new SectionManager();

	public static SectionManager getInstance() {
		return instance;
	}

	private SectionManager() {
		loadDefinitions();
	}

	public final void loadDefinitions() {
		// Load prepackaged report definitions from jar
		definitions.clear();
		
		String jarPath = utilProductPaths.createRootPath("config.jar");
		String dataPath = "wc/reporter/reports/sectiondefs.xml";
		
		try {
			byte[] fData = JarUtils.readJarEntry(jarPath, dataPath);
			
			BlockTermsXmlReader xr = new BlockTermsXmlReader(new ByteArrayInputStream(fData));
			xr.load();
			
			for (Object def : xr.getObjects()) {
				if (def instanceof sectionDefinition) {
					definitions.add((sectionDefinition)def);
				}
			}
		} catch (Exception e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(logTag, "loadDefinitions", "ERROR: Unable to read section definition file (" + dataPath + ") in jar (" + jarPath + ")");
			}
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(logTag, "loadDefinitions", e);
			}
		}
	}
	
	public List<sectionDefinition> getDefinitions() {
		return Collections.unmodifiableList(definitions);
	}
}
