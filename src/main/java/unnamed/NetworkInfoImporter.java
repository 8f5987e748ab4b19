/*
 * Inherits all import behaviour unchanged; its constructor only stores the given configuration
 * master.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class NetworkInfoImporter extends QueryImportDataMaster {
    public static final String QUERY_NAME = "queryImportDataNetworkInfo";

    public NetworkInfoImporter(cfsCfgMaster master) {
        cfgMaster = master;
    }
}
