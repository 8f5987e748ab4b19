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

    public static classification lookup(int category)
    {
        return classificationManager.getInstance().getDefaultConfig().getClassification(Integer.valueOf(category));
    }
}
