/*
 * Collects the pluginCfgData objects that the XML reader finishes into a TreeSet and ignores other
 * object types. getPluginCfgs returns that same set, so order and duplicates follow
 * pluginCfgData's natural ordering.
 */
package unnamed;

import java.util.TreeSet;

import wc.utils.list.pluginCfgData;

public final class PluginCfgCollector extends XmlObjectReader {

    private static final String LOG_NAME = "pluginCfgDataReader";

    private TreeSet<pluginCfgData> pluginCfgs = null;

    public PluginCfgCollector(String aXmlFile) { // Constructor
        super(aXmlFile);
        this.pluginCfgs = new TreeSet<pluginCfgData>();
    }

    @Override
    public void finishObject(Object aObject) {
        // IMPLEMENTED METHOD(S):
        if (aObject instanceof pluginCfgData) {
            pluginCfgs.add((pluginCfgData) aObject);
        }
    } // end finishObject()


    public TreeSet<pluginCfgData> getPluginCfgs() {
        return pluginCfgs;
    } // end getPluginCfgs()


} // end PluginCfgCollector{}
