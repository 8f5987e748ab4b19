/*
 * Contract for rules that copy data from a directory entry's attribute map into an import line.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public interface ImportMatcher {
    public abstract boolean applyImport(GaiImportLine importHolder, Map<String, List<String>> fromEntry);
}
