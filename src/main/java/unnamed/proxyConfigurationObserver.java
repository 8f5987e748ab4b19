package unnamed;

import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;

import wc.proxy.proxyConfiguration;
import wc.utils.logging.logging;

/**
 * The objective of this class is to act as an observer to proxy configuration parameter
 * changes and updates the corresponding proxy configuration with the new values.
 *
 */
public class proxyConfigurationObserver implements Observer {

    private static final String moduleName = "proxyConfigurationObserver";

    /**
     * Creates an instance of this observer.
     */
    public proxyConfigurationObserver() {
        // Re-assign all the settings used
        update(null, null);
    }

    @Override
    public void update(Observable o, Object arg) {
        String methodName = "updateNotification";
        boolean updateAll = (arg == null);
        String parameter = null;
        if (!updateAll && (arg instanceof java.lang.String)) {
            parameter = (String) arg;

            if (logging.getInstance().pmedReady()) {
                logging.getInstance().pmed(moduleName, methodName, "Updating configuration keyword: " + parameter);
            }
        }

        // logging_enabled
        if (updateAll || parameter.equals("logging_enabled")) {
            ProxySettings.reuseConnection = proxyConfiguration.getInstance().getParameter("logging_enabled", "true").equalsIgnoreCase("true");
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(moduleName, methodName, "logging enabled? " + ProxySettings.reuseConnection);
            }
        }

        // blocking_enabled
        if (updateAll || parameter.equals("blocking_enabled")) {
            ProxySettings.bypassEnabled = proxyConfiguration.getInstance().getParameter("blocking_enabled", "true").equalsIgnoreCase("true");
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(moduleName, methodName, "blocking enabled? " + ProxySettings.bypassEnabled);
            }
        }

        // username_cache
        if (updateAll || parameter.equals("username_cache")) {
            ProxySettings.cacheUsernames = proxyConfiguration.getInstance().getParameter("username_cache", "enabled").equalsIgnoreCase("enabled");
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(moduleName, methodName, "Username caching enabled? " + ProxySettings.cacheUsernames);
            }
        }

        // username_cache_timeout
        if (updateAll || parameter.equals("username_cache_timeout")) {
            long timeout = DateFormatter2.parseLong(90000L, proxyConfiguration.getInstance().getParameter("username_cache_timeout"));
            ProxySettings.ipUserCache.setTimeout(timeout);
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(moduleName, methodName, "Username caching timeout set to: " + ProxySettings.ipUserCache.getTimeout());
            }
        }

        // username_cache_timer
        if (updateAll || parameter.equals("username_cache_timer")) {
            long timer = DateFormatter2.parseLong(3600000L, proxyConfiguration.getInstance().getParameter("username_cache_timer"));
            ProxySettings.ipUserCache.setTimerInterval(timer);
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(moduleName, methodName, "Username caching timer set to: " + timer);
            }
        }

        // username_cache_idletimeoutonly
        if (updateAll || parameter.equals("username_cache_idletimeoutonly")) {
            String mode = proxyConfiguration.getInstance().getParameter("username_cache_idletimeoutonly", "disabled");
            if (mode.equalsIgnoreCase("disabled")) {
                ProxySettings.ipUserCache.setIdleTimeoutOnly(false);
            } else {
                ProxySettings.ipUserCache.setIdleTimeoutOnly(true);
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(moduleName, methodName, "Username caching idle_timeout_only enabled? " + ProxySettings.ipUserCache.isIdleTimeoutOnly());
            }
        }

        // username_cache_ignore
        if (updateAll || parameter.equals("username_cache_ignore")) {
            String ipsIgnore = proxyConfiguration.getInstance().getParameter("username_cache_ignore");
            if (ipsIgnore != null) {
                HashSet<String> ips = StringUtil.getTokenHashSet(ipsIgnore, ",");
                ProxySettings.ipUserCache.setIgnoredIps(ips);
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(moduleName, methodName, "Username caching ignored ips: " + ips);
                }
            }
        }

        // username_setting
        if (updateAll || parameter.equals("username_setting")) {
            String loginProtectionLevel = proxyConfiguration.getInstance().getParameter("username_setting", "moderate");

            if (loginProtectionLevel.equalsIgnoreCase("off")) {
                ProxySettings.authMode = wc.proxy.ProtectionLevel.Off;
            } else if (loginProtectionLevel.equalsIgnoreCase("strict")) {
                ProxySettings.authMode = wc.proxy.ProtectionLevel.Strict;
            } else {
                ProxySettings.authMode = wc.proxy.ProtectionLevel.Moderate;
            }

            ProxySettings.loginNameEnabled = !(loginProtectionLevel.equalsIgnoreCase("off"));

            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(moduleName, methodName, "Username authentication level set to: " + ProxySettings.authMode);
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(moduleName, methodName, "Username authentication Enabled? " + ProxySettings.loginNameEnabled);
            }
        }

        // urls_with_no_header
        if (updateAll || parameter.equals("urls_with_no_header")) {
            ProxyServerHandler.modifiedUrls.addAll(StringUtil.getTokenHashSet(proxyConfiguration.getInstance().getParameter("urls_with_no_header", ""), ","));
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(moduleName, methodName, "URLs with no header: " + ProxyServerHandler.modifiedUrls);
            }
        }
    }
}
