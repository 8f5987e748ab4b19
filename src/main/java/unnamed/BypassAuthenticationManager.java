/*
 * Keeps one shared set of host strings that is read from a config file in the product's database
 * directory, one entry per line, and written back there on request. The single instance is created
 * on the first getInstance call, and that call also loads the file, so callers see the stored
 * entries without calling loadConfiguration. The add, contains, clear and size methods act
 * directly on the in-memory set. Changes last past a restart only after saveConfiguration is
 * called.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public final class BypassAuthenticationManager {
	
	private static final String logTag = "sapBypassAuthenticationManager";
	
	private static final String configFileName = "bypass.cfg";
	
	private static BypassAuthenticationManager instance = null;

	public static BypassAuthenticationManager getInstance() {
		if (BypassAuthenticationManager.instance == null) {
			BypassAuthenticationManager.instance = new BypassAuthenticationManager();
			// The file is loaded only when the instance is first created; later calls return the
			// same instance without reading the file again.
			BypassAuthenticationManager.instance.loadConfiguration();
		}
		return BypassAuthenticationManager.instance;
	}
	
	private Set<String> bypassedHosts = Collections.synchronizedSet(new HashSet<String>());
	
	private BypassAuthenticationManager() { }
	
	public void loadConfiguration() {
		try {
			// load the file from disk
			File cfgFile = new File(utilProductPaths.createDbPath(configFileName));
			// When the file is missing, the current set is left as it is rather than cleared, and
			// only a message is logged.
			if (cfgFile.exists()) {
				FileInputStream fin = new FileInputStream(cfgFile);
				InputStreamReader in = new InputStreamReader(fin);
				BufferedReader rin = new BufferedReader(in);
				
				// populate the bypassed hosts
				bypassedHosts.clear();
				String line = null;
				while ((line = rin.readLine()) != null) {
					bypassedHosts.add(line);
				}
				
				rin.close();
			} else {
				if (logging.getInstance().pminReady()) {
					logging.getInstance().pmin(logTag, "getConfiguration", "no " + configFileName + " file to read");
				}
			}
		} 
		catch (IOException e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(logTag, "getConfiguration", e);
			}
		}
	}
	
	public void saveConfiguration() {
		try {
			// save the file to disk
			File cfgFile = new File(utilProductPaths.createDbPath(configFileName));
			// FileOutputStream truncates any existing file, so the result holds exactly the
			// current set, one entry per line, in the HashSet's unspecified iteration order.
			FileOutputStream out = new FileOutputStream(cfgFile);
			PrintWriter pout = new PrintWriter(out, true);
			Iterator<String> iter = this.bypassedHosts.iterator();
			while (iter.hasNext()) {
				pout.println(iter.next());
			}
			pout.close();
		}
		catch (IOException e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(logTag, "putConfiguration", e);
			}
		}
	}
	
	public void add(String value) {
		bypassedHosts.add(value);
	}
	
	public boolean contains(String host) {
		return bypassedHosts.contains(host);
	}
	
	public Iterator<String> iterator2() {
		// Make the iterator unmodifiable (prevent removal of items)
		return Collections.unmodifiableSet(bypassedHosts).iterator();
	}
	
	public void clear() {
		bypassedHosts.clear();
	}
	
	public int size() {
		return this.bypassedHosts.size();
	}
	
}
