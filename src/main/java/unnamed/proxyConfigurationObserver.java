/*
 * Pushes proxy configuration values into static settings of ProxyClientConnection, its ipUserCache
 * and ProxyServerHandler. The constructor calls update with a null argument, which loads every
 * setting once. Afterwards an Observable notifies update with a single keyword string, and only
 * the matching block rereads that parameter from the proxyConfiguration singleton. Each block
 * converts the value to a flag, number, enum or set, stores it, then logs the result when pmin
 * logging is ready.
 */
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

    /**
     * Passed as the module argument on every log call made by update.
     */
    private static final String moduleName = "proxyConfigurationObserver";

    /**
     * Creates an instance of this observer.
     */
    public proxyConfigurationObserver() {
        // Re-assign all the settings used
        update(null, null);
    }

    /**
     * Called by an Observable with a changed keyword, or with a null argument to refresh all
     * keywords; the Observable itself is not used.
     */
    @Override
    public void update(Observable o, Object arg) {
        // Log entries name the method "updateNotification" rather than update.
        String methodName = "updateNotification";
        // A null argument selects every block below; a keyword selects only the block whose name
        // matches it exactly, case included.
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
            // The logging_enabled keyword drives reuseConnection; only the text "true", in any
            // case, gives true, and an unset value defaults to true.
            ProxyClientConnection.reuseConnection = proxyConfiguration.getInstance().getParameter("logging_enabled", "true").equalsIgnoreCase("true");
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(moduleName, methodName, "logging enabled? " + ProxyClientConnection.reuseConnection);
            }
        }

        // blocking_enabled
        if (updateAll || parameter.equals("blocking_enabled")) {
            // The blocking_enabled keyword drives bypassEnabled by the same rule, so "TRUE" gives
            // true and "yes" gives false.
            ProxyClientConnection.bypassEnabled = proxyConfiguration.getInstance().getParameter("blocking_enabled", "true").equalsIgnoreCase("true");
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(moduleName, methodName, "blocking enabled? " + ProxyClientConnection.bypassEnabled);
            }
        }

        // username_cache
        if (updateAll || parameter.equals("username_cache")) {
            // The word compared here is "enabled" instead of "true", so a value of "true" turns
            // caching off.
            ProxyClientConnection.cacheUsernames = proxyConfiguration.getInstance().getParameter("username_cache", "enabled").equalsIgnoreCase("enabled");
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(moduleName, methodName, "Username caching enabled? " + ProxyClientConnection.cacheUsernames);
            }
        }

        // username_cache_timeout
        if (updateAll || parameter.equals("username_cache_timeout")) {
            // The configured text goes through DateFormatter2.parseLong together with 90000, and
            // the returned number becomes the cache timeout.
            long timeout = DateFormatter2.parseLong(90000L, proxyConfiguration.getInstance().getParameter("username_cache_timeout"));
            ProxyClientConnection.ipUserCache.setTimeout(timeout);
            if (logging.getInstance().pminReady()) {
                // Logs the value read back from the cache rather than the local, so it shows what
                // the cache kept.
                logging.getInstance().pmin(moduleName, methodName, "Username caching timeout set to: " + ProxyClientConnection.ipUserCache.getTimeout());
            }
        }

        // username_cache_timer
        if (updateAll || parameter.equals("username_cache_timer")) {
            // Same pattern as the timeout, with 3600000 passed alongside the text, setting the
            // cache timer interval.
            long timer = DateFormatter2.parseLong(3600000L, proxyConfiguration.getInstance().getParameter("username_cache_timer"));
            ProxyClientConnection.ipUserCache.setTimerInterval(timer);
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(moduleName, methodName, "Username caching timer set to: " + timer);
            }
        }

        // username_cache_idletimeoutonly
        if (updateAll || parameter.equals("username_cache_idletimeoutonly")) {
            String mode = proxyConfiguration.getInstance().getParameter("username_cache_idletimeoutonly", "disabled");
            // Any value other than "disabled" in any case, such as "yes" or "on", turns
            // idle-timeout-only mode on.
            if (mode.equalsIgnoreCase("disabled")) {
                ProxyClientConnection.ipUserCache.setIdleTimeoutOnly(false);
            } else {
                ProxyClientConnection.ipUserCache.setIdleTimeoutOnly(true);
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(moduleName, methodName, "Username caching idle_timeout_only enabled? " + ProxyClientConnection.ipUserCache.isIdleTimeoutOnly());
            }
        }

        // username_cache_ignore
        if (updateAll || parameter.equals("username_cache_ignore")) {
            String ipsIgnore = proxyConfiguration.getInstance().getParameter("username_cache_ignore");
            // When the parameter is unset, the previously set ignored IPs stay in place and
            // nothing is logged.
            if (ipsIgnore != null) {
                HashSet<String> ips = StringUtil.getTokenHashSet(ipsIgnore, ",");
                ProxyClientConnection.ipUserCache.setIgnoredIps(ips);
                if (logging.getInstance().pminReady()) {
                    logging.getInstance().pmin(moduleName, methodName, "Username caching ignored ips: " + ips);
                }
            }
        }

        // username_setting
        if (updateAll || parameter.equals("username_setting")) {
            String loginProtectionLevel = proxyConfiguration.getInstance().getParameter("username_setting", "moderate");

            // Trace: "STRICT" gives Strict, "off" gives Off, and an unset value or any other word
            // such as "high" falls to Moderate.
            if (loginProtectionLevel.equalsIgnoreCase("off")) {
                ProxyClientConnection.authMode = wc.proxy.ProtectionLevel.Off;
            } else if (loginProtectionLevel.equalsIgnoreCase("strict")) {
                ProxyClientConnection.authMode = wc.proxy.ProtectionLevel.Strict;
            } else {
                ProxyClientConnection.authMode = wc.proxy.ProtectionLevel.Moderate;
            }

            // Login names stay enabled for Strict and Moderate; only "off" disables them.
            ProxyClientConnection.loginNameEnabled = !(loginProtectionLevel.equalsIgnoreCase("off"));

            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(moduleName, methodName, "Username authentication level set to: " + ProxyClientConnection.authMode);
            }
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(moduleName, methodName, "Username authentication Enabled? " + ProxyClientConnection.loginNameEnabled);
            }
        }

        // urls_with_no_header
        if (updateAll || parameter.equals("urls_with_no_header")) {
            // Clearing and refilling the same set, rather than replacing it, keeps the existing
            // collection object and drops URLs removed from the configuration; an unset value
            // leaves it empty.
            ProxyServerHandler.modifiedUrls.clear();
            ProxyServerHandler.modifiedUrls.addAll(StringUtil.getTokenHashSet(proxyConfiguration.getInstance().getParameter("urls_with_no_header", ""), ","));
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(moduleName, methodName, "URLs with no header: " + ProxyServerHandler.modifiedUrls);
            }
        }
    }
}
