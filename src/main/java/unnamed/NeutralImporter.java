/*
 * Inherits all import behaviour as is; the constructor only stores the configuration master.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class NeutralImporter extends QueryImportDataMaster {

    public static final String QUERY_NAME = "queryImportDataNeutral";

    public NeutralImporter(cfsCfgMaster master) {
        cfgMaster = master;
    }

}
