package unnamed;

import wc.reporter.configurables.classification;
import wc.reporter.configurables.classificationManager;

/**
 * The classification (acceptable, unacceptable, neutral) of each category under the default
 * classification configuration.
 */
public final class ClassifierRegistry
{
    private ClassifierRegistry()
    {
    }

    /** The category's classification; neutral for a category the configuration does not classify. */
    public static classification lookup(int category)
    {
        // A missing default configuration is treated like an unclassified category: both give
        // neutral, so the result is never null.
        ClassificationConfiguration config = classificationManager.getInstance().getDefaultConfig();
        classification c = (config == null) ? null : config.getClassification(Integer.valueOf(category));
        return (c == null) ? ClassificationList.NEUTRAL : c;
    }
}
