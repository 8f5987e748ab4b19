/*
 * Keeps all inherited import behaviour; its constructor merely records the given configuration
 * master.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class SiteAnalysisImporter extends QueryImportDataMaster {
    public static final String QUERY_NAME = "queryImportDataSiteAnalysis";

    public SiteAnalysisImporter(cfsCfgMaster master) {
        cfgMaster = master;
    }
}
