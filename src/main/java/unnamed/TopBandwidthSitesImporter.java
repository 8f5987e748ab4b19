/*
 * Importer whose isSupported runs post-processing on the report statistics before answering true.
 * shouldPostProcess always returns true, so every call post-processes and the method never reports
 * false.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class TopBandwidthSitesImporter extends QueryImportDataMaster {
    public static final String QUERY_NAME = "queryImportDataTopBandwidthSites";

    public TopBandwidthSitesImporter(cfsCfgMaster master) {
        cfgMaster = master;
    }

    @Override
    public boolean isSupported() {
        boolean success = true;
        if (shouldPostProcess()) {
            reportData.stats.postProcess();
        }
        return success;
    }

    public boolean shouldPostProcess() {
        return true;
    }
}
