/*
 * Uses inherited import steps unchanged; the constructor only stores the passed configuration
 * master.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class SiteAnalysisBandwidthImporter extends QueryImportDataMaster {
    public static final String QUERY_NAME = "queryImportDataSiteAnalysisBandwidth";

    public SiteAnalysisBandwidthImporter(cfsCfgMaster master) {
        cfgMaster = master;
    }
}
