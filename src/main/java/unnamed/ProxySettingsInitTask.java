package unnamed;

import wc.utils.proxySettings.proxySettingsData;

/**
 * initizialition class to read the setting file.
 */
public final class ProxySettingsInitTask extends XmlObjectReader {

    /** Name of this class. */
    private static final String THREAD_NAME = "proxySettingsInit";

    /**
     * Constructor.
     *
     * @param filename filename for the settings
     */
    public ProxySettingsInitTask(final String filename) {
        super(filename);
    }

    /**
     * Adds a read proxy setting to the settings manager.
     *
     * @param o Object to add
     */
    @Override
    public void finishObject(Object o) {
        // Only proxySettingsData objects are added to the ProxySettingsManager singleton. Any
        // other object read from the file is ignored.
        if (o instanceof proxySettingsData) {
            proxySettingsData ps = (proxySettingsData) o;
            ProxySettingsManager.getInstance().addSettings(ps);
        }
    }
}
