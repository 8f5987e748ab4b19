package unnamed;

import java.util.Map;

/**
 * The proxy settings' loader (proxyConfiguration): the file is the one proxyConfiguration.toDisk
 * writes, &lt;param keyword=".." value=".."/&gt; elements, which XmlConfigReader reads into the map.
 */
public class ConfigLoader extends XmlConfigReader {

    /**
     * All reading is left to XmlConfigReader; this class adds nothing of its own.
     */
    public ConfigLoader(String fileName, Map<String, String> target) {
        super(fileName, target);
    }
}
