package unnamed;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Reads a flat key=value configuration file (lines starting with "#" and lines without "=" are
 * skipped; key and value are trimmed, and only the first "=" splits) into the given map.
 */
public class ConfigLoader {

    private final String fileName;
    private final Map<String, String> target;

    public ConfigLoader(String fileName, Map<String, String> target) {
        this.fileName = fileName;
        this.target = target;
    }

    /**
     * @return true when the file was read, false when it could not be opened or read.
     */
    public boolean load() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                int offset = line.indexOf('=');
                if (line.startsWith("#") || offset < 0) {
                    continue;
                }
                target.put(line.substring(0, offset).trim(), line.substring(offset + 1).trim());
            }
            return true;
        } catch (IOException ex) {
            return false;
        }
    }
}
