package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.utilProductPaths;

/**
 *  CbsConfig sets up the shared configuration paths and loads the defaults.
 */
public class CbsConfig extends WebFilterPlugin {

    static public String configName = "cbsCfg";

    public CbsConfig(String rsaName, String catDef) {
        super();

        this.count = 0;
        this.setMaximum(999999999);
        this.current = null;
        this.pending = null;

        // set the shared configuration paths, the first one ending with a separator
        cfsCfgMaster.cat = rsaName;

        // Appends the platform separator so later code can join file names directly to cat.
        if (!cfsCfgMaster.cat.endsWith(utilProductPaths.getFileSeparator())){
            cfsCfgMaster.cat = cfsCfgMaster.cat + utilProductPaths.getFileSeparator();
        }

        cfsCfgMaster.categoryFile = cfsCfgMaster.cat;
        cfsCfgMaster.profile = catDef;

        // setup the filter component
        super.monitor = new FilterComponent();

        DateUtil.setUtcOffsetMinutes(15L);

        // Defaults load last, after the paths, the monitor and the UTC offset are all set.
        this.loadDefaults();
    }

}
