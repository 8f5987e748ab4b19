package wc.reporter.configurables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ClassificationConfiguration;
import unnamed.ClassificationPolicyIo;
import unnamed.PolicyIoException;
import unnamed.ClassificationList;
import unnamed.NoClassificationSet;
import unnamed.Category;
import unnamed.XmlUtil;

import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;

/**
 * Singleton holding the classification list and the named classification policies.
 */
public final class classificationManager {
    /**
     * used for logging
     */
    private static final String className = classificationManager.class.getSimpleName();
    /**
     * singleton instance of ourself
     */
    private static classificationManager instance = null;
    /**
     * collection of classification policies
     */
    private List<ClassificationConfiguration> policies;
    /**
     * collection of classificaitnos available
     */
    private ClassificationList classificationset;
    /**
     * constant that is used for labeling the default policy
     */
    public static final String DEFAULT_POLICY = "Default";
    /**
     * default configuration built from the category list
     */
    private ClassificationConfiguration DEFAULT_CONFIG;
    /**
     * place holder stating that no classification should be displayed
     */
    public static ClassificationConfiguration NO_CLASSIFICATIONS_CONFIG = new NoClassificationSet();

    /**
     * instantiate the classification policy manager and the classification set
     */
    private classificationManager() {
        this.policies = new ArrayList<ClassificationConfiguration>();
        this.classificationset = new ClassificationList();
    }

    /**
     * when the classification and classification manager is first utilized,
     *  both the classifications need to be loaded, and the classification policies need to be loaded
     * @return instance of the classification configuration
     */
    public static classificationManager getInstance() {
        // Lazy creation is not synchronized, so two threads calling at the same time could each
        // build an instance.
        if ((null) == instance) {
            instance = new classificationManager();
            // The instance is assigned before loading, so code reached from loadPolicies that
            // calls getInstance gets this object instead of recursing.
            instance.loadClassificationAndPolicies();
        }
        return instance;
    }

    /**
     * if the classification file is not available for loading,
     * this option is available so the default set is loaded, but not persisted
     */
    public void setDefaultClassificationSet() {
        // Copies the shared DEFAULTS list, so later classificationItemSet or
        // clearClassificationPolicies calls leave that list untouched.
        classificationset = new ClassificationList();
        for (classification _class : ClassificationList.DEFAULTS) {
            classificationset.add(_class);
        }
    }


    /**
     * Adds a classification policy to the classification policy manager
     * @param policy the classification to be added
     */
    public void addConfiguration(ClassificationConfiguration policy) {
        policies.add(policy);
    }

    public boolean removeConfiguration(ClassificationConfiguration policy) {
        // Removes by name rather than by object identity; the match comes from queryByName, so it
        // returns false when no policy has that name.
        return policies.remove(queryByName(policy.getName()));
    }

    /**
     * remove classification categories from the configuration objects if categories are deleted
     * @param index   identify which category uid is to be removed
     */
    public void removeCategoryIndex(int index) {
        for (ClassificationConfiguration configuration : policies) {
            configuration.removeClassification(index);
        }

        ClassificationConfiguration configuration = getDefaultConfig();
        // The default configuration is kept apart from the policies list and so needs its own
        // removal.
        configuration.removeClassification(index);
    }

    /**
     * this is the interface needed to load a JSON classification policy into the manager
     *  when a client attempts to add a configuration
     * @param configuration   the JSON classification policy for adding
     */
    public void jsonConfigurationAdd(String configuration) {
        // The string is unescaped first because toXmlScript writes policies as XML-escaped JSON
        // attributes.
        addConfiguration(ClassificationConfiguration.fromJson(XmlUtil.unescape(configuration), getClassificationSet()));
    }

    /**
     * method responsible for persisting a classification into the manager
     * @param set classification item to be persisted
     */
    public void classificationItemSet(classification set) {
        this.classificationset.add(set);
    }

    /**
     * return the policies currently held in the classification manager
     * @return list of classification policies
     */
    public List<ClassificationConfiguration> configurationsGet() {
        return Collections.unmodifiableList(policies);
    }

    /**
     * get a classification configuration by name
     * @param name    name of the configuration to be located
     * @return the classification configuration
     */
    public ClassificationConfiguration queryByName(String name) {
        // Returns the first policy whose name matches; a null name matches nothing here.
        for (ClassificationConfiguration configuration : policies) {
            if (configuration.getName().equals(name)) {
                return configuration;
            }
        }

        // The no-classification placeholder can be found by name but is not in the policies list.
        if (NO_CLASSIFICATIONS_CONFIG.getName().equals(name)) {
            return NO_CLASSIFICATIONS_CONFIG;
        }

        return null;
    }

    /**
     * prevent importing a duplicate of a configuration that already exists
     * @param policy policy holding the classification for duplication
     * @return true if policy already exists in the manager
     */
    public boolean doesConfigurationAlreadyExist(ClassificationConfiguration policy) {
        // Also treats the default and placeholder names as taken, even though queryByName does not
        // return the default.
        return null != queryByName(policy.getName()) || policy.getName().equals(getDefaultConfig().getName()) ||
                policy.getName().equals(NO_CLASSIFICATIONS_CONFIG.getName());
    }

    /**
     * get a classification configuration by name... Or the default configuration
     * @param name    policy name to be used, or the default
     * @return the resulting configuration
     */
    public ClassificationConfiguration getConfigurationByName(String name) {
        // Never returns null; an unknown name falls back to the default configuration.
        ClassificationConfiguration configuration = queryByName(name);

        if (null != configuration) {
            return configuration;
        }
        return getDefaultConfig();
    }

    /**
     * retrieve the classification set
     * @return list of classifications
     */
    public ClassificationList getClassificationSet() {
        return classificationset;
    }

    /**
     * deliver the classifications as a map
     * @return a mapset of the classifications
     */
    public Map<String, String> getClassificationSetAsMap() {
        Map<String, String> map = new HashMap<String, String>();

        for (classification _class : getClassificationSet()) {
            map.put(String.valueOf(_class.classificationIndexGet()), _class.localizedNameGet());
        }

        return map;
    }

    public String toXmlScript() {
        StringBuilder builder = new StringBuilder(512);

        builder.append(XmlUtil.getXmlHeader()).append("\n");
        builder.append("\t").append("<instance class=\"").append(getClass().getName()).append("\">\n");

        // Classifications are written before policies because policy JSON is parsed against the
        // classification set when the script is loaded again.
        for (classification _class : classificationset) {
            builder.append("\t\t").append("<class classificationItem=\"").append(_class.getClass().getName())
                    .append("\">\n");

            builder.append("\t\t\t").append("<set name=\"").append(XmlUtil.escape(_class.nameGet())).append("\" />\n");
            // Writes the raw localized name so an empty value stays empty and is localized again
            // on read.
            builder.append("\t\t\t").append("<set localizedName=\"").append(XmlUtil.escape(_class.rawLocalizedNameGet()))
                    .append("\" />\n");
            builder.append("\t\t\t").append("<set color=\"").append(_class.colorGet()).append("\" />\n");
            builder.append("\t\t\t").append("<set classificationIndex=\"").append(_class.classificationIndexGet())
                    .append("\" />\n");

            builder.append("\t\t").append("</class>\n");
        }

        for (ClassificationConfiguration policy : policies) {
            // Escaped so quotes in the JSON do not end the XML attribute.
            String json = XmlUtil.escape(policy.toJson());
            builder.append("\t\t").append("<add jsonConfiguration=\"").append(json).append("\"/>\n");
        }

        builder.append("\t</instance>\n");
        builder.append(XmlUtil.getXmlFooter());
        return builder.toString();
    }

    /**
     * resets the classification and policies handled by this manager
     */
    public void clearClassificationPolicies() {
        this.classificationset.clear();
        this.policies.clear();
    }

    /**
     * clears the default configuration
     */
    public void clearDefaultPolicy() {
        // The next getDefaultConfig call rebuilds the default from the current category list.
        this.DEFAULT_CONFIG = null;
    }

    /**
     * helper method that reloads the classification and policies file
     */
    public void loadClassificationAndPolicies() {
        try {
            // A load failure is only logged, leaving whatever classifications and policies were
            // there before.
            new ClassificationPolicyIo().loadPolicies();
        } catch (PolicyIoException e) {
            logging.getInstance().perr(className, "loadClassificationAndPolicies", "Error loading classification policies");
            logging.getInstance().perrStackTrace(className, "loadClassificationAndPolicies", e);
        }
    }

    /**
     * get the default classification configuration
     * @return the default configuration
     */
    public ClassificationConfiguration getDefaultConfig() {
        if (null == DEFAULT_CONFIG) {
            // Writes through the static instance, so it relies on getInstance having already run.
            instance.DEFAULT_CONFIG = createDefaultConfig();
        }
        return instance.DEFAULT_CONFIG;
    }

    /**
     * create the default configuration from the category list
     * @return the new created default configuration
     */
    private ClassificationConfiguration createDefaultConfig() {
        ClassificationConfiguration policy = new ClassificationConfiguration(DEFAULT_POLICY, getClassificationSet());

        for (Category category : listhackInterface.getInstance().getCategorySet()) {
            int index = listhackInterface.getInstance().getCategoryId(category.getUid());
            // A category with index -1 gets NEUTRAL; any other index is looked up in the
            // classification set.
            if (index != -1) {
                classification classification = getClassificationSet().findByIndex(index);
                policy.putClassification(category.getUid(), classification);
            } else {
                policy.putClassification(category.getUid(), ClassificationList.NEUTRAL);
            }
        }

        return policy;
    }
}
