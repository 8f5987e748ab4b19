package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Observable;

import wc.proxy.proxyConfiguration;

/**
 * The SslInspectionSettings class maintains set of values used to determine whether traffic for a given user and
 * category should be inspected for SSL.  It updates values when the matching proxy configuration
 * parameters change.
 */
public class SslInspectionSettings extends ConfigurationObserver {
    private static final SslInspectionSettings instance = new SslInspectionSettings();

    private boolean inspectionEnabled;
    private Collection<Long> includedIds = Collections.emptyList();
    private Collection<Integer> excludedCategories = Collections.emptyList();

    /**
     * Returns the singleton instance of SslInspectionSettings.
     */
    public static SslInspectionSettings getInstance() {
        return instance;
    }

    private SslInspectionSettings() {
        // The constructor loads every parameter by passing a null argument.
        update(null, null);
    }

    @Override
    public final void update(Observable observable, Object arg) {
        // A null argument reloads every parameter; otherwise it names the changed parameter.
        String parameterName = null;
        // A non-null argument must be a String naming the changed parameter, or the cast fails.
        boolean initialUpdate = arg == null;
        if (!initialUpdate) {
            parameterName = (String) arg;
        }
 
        if (initialUpdate || parameterName.equals("ssl.inspection_included_ids")) {
            String value = proxyConfiguration.getInstance().getParameter("ssl.inspection_included_ids");          	
            // A missing parameter keeps the earlier set rather than clearing it.
            if (value != null) {
            	includedIds = parseNumbers(value, Long.class);
            }
        }
        
        if (initialUpdate || parameterName.equals("ssl.inspection_excluded_categories")) {
            String value = proxyConfiguration.getInstance().getParameter("ssl.inspection_excluded_categories");          	
            if (value != null) {
            	excludedCategories = parseNumbers(value, Integer.class);
            }
        }
        
        if (initialUpdate || parameterName.equals("ssl.traffic_setting")) {
            String value = proxyConfiguration.getInstance().getParameter("ssl.traffic_setting");          	
            // A missing or other value turns inspection off.
            inspectionEnabled = "INSPECTION".equalsIgnoreCase(value);
        }
    }

    /**
     * @return true if SSL of the given category should be inspected for
     *         the given group id.
     */
    public boolean shouldInspect(long groupId, int categoryIndex) {
        // Inspection needs all three: enabled, group included, category not excluded.
        return inspectionEnabled
                && includedIds.contains(groupId)
                && !excludedCategories.contains(categoryIndex);
    }

    /**
     * @return a read-only collection of included ids.
     */
    public Collection<Long> getIncludedIds() {
        // The view is read-only but reflects the set in place at call time; a later update swaps
        // in a new set.
        return Collections.unmodifiableCollection(includedIds);
    }

    /**
     * @return a read-only collection of excluded categories.
     */
    public Collection<Integer> getExcludedCategories() {
        return Collections.unmodifiableCollection(excludedCategories);
    }
    
    /**
     * @return true if SSL of the given category should be inspected for
     *         the user with the given key.
     */
    public boolean shouldInspectKey(String keyValue, int categoryIndex) {
        final long groupId = ListMatcher.getGroupIdOfUser(keyValue);
        return shouldInspect(groupId, categoryIndex);
    }
    
    private <T extends Number> Collection<T> parseNumbers(final String s, final Class<? extends Number> targetClass) {
        // Parts are not trimmed, so " 5" fails to parse and is dropped; e.g. "1,2,x" yields {1,2}.
        final String[] parts = s.split(",");
        final Collection<T> result = new HashSet<T>();
        for (String part : parts) {
            try {
            	// Any other target class yields an empty set.
            	if (targetClass.equals(Long.class)) {
            		result.add((T) Long.valueOf(Long.parseLong(part)));
            	} else if (targetClass.equals(Integer.class)) {
            		result.add((T) Integer.valueOf(Integer.parseInt(part)));
            	} else if (targetClass.equals(Double.class)) {
            		result.add((T) Double.valueOf(Double.parseDouble(part)));
            	} else if (targetClass.equals(Short.class)) {
            		result.add((T) Short.valueOf(Short.parseShort(part)));
            	}
            } catch (NumberFormatException ignore) {
                // Ignore invalid ids.
            }
        }
        return result;
    }
}
