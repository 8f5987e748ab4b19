package unnamed;

import java.util.Observer;

/**
 * Base of the settings that follow the proxy configuration: an observer that proxyConfiguration
 * tells the name of each changed parameter (null for all of them).
 */
public abstract class ConfigurationObserver implements Observer {
}
