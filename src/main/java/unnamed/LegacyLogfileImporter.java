package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * Imports the active logfile of a proxy type that has no registered logfile configuration; the
 * request thread picks it over LogfileImporter in that case.
 */
public class LegacyLogfileImporter extends LogfileImporter
{
    /**
     * Adds no behaviour of its own; construction and importing are those of LogfileImporter.
     */
    public LegacyLogfileImporter(cfsCfgMaster config)
    {
        super(config);
    }
}
