/*
 * Hands the configuration master to its audit-detail superclass constructor and, when debug
 * logging is on, writes a debug line tagged with its query name at construction.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class SiteAuditDetailImporter extends QueryImportDataCategoryAuditDetail {
    public static final String QUERY_NAME = "queryImportDataSiteAuditDetail";

    public SiteAuditDetailImporter(cfsCfgMaster master) {
        super(master);
        if (logging.getInstance().pdebugReady()) {
            logging.getInstance().pdebug(QUERY_NAME, "constructor", "setup this constructor.......................................");
        }
    }
}
