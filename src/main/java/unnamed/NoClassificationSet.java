/*
 * A fixed ClassificationConfiguration holding a single blank, non-localizable classification,
 * which is returned for every index. Edits are ignored, and every instance shares one static
 * placeholder list.
 */
package unnamed;

import wc.reporter.configurables.classification;

/**
 * This class is a ClassificationConfiguration placeholder used when
 * there are no classifications.
 */
public class NoClassificationSet extends ClassificationConfiguration {

    public final static String NO_CLASSIFICATIONS_NAME = "No Classifications";
    public final static String NO_CLASSIFICATIONS_COLOR = "#3A5FCD";
    private final static classification blankClassification = 
            new classification(0, "", NO_CLASSIFICATIONS_COLOR);
    private final static ClassificationList placeholderSet = new ClassificationList();

    static {
        blankClassification.localizedNameSet("");
        // Set once in the static initialiser, before any constructor hands placeholderSet to the
        // superclass.
        blankClassification.isLocalizable = false;
        placeholderSet.add(blankClassification);
    }

    public NoClassificationSet() {
        super(NO_CLASSIFICATIONS_NAME, placeholderSet);
    }

    @Override
    public void putClassification(Integer classificationId, classification customClassification) {
        // Empty - this placeholder set cannot be edited.
    }

    @Override
    public classification getClassification(Integer index) {
        return blankClassification;
    }

    @Override
    public boolean isDefault() {
        return true;
    }

    @Override
    public ClassificationConfiguration copy() {
        // A fresh instance serves as the copy because every instance is built from the same name
        // and the shared placeholder list.
        ClassificationConfiguration depthCopy = new NoClassificationSet();
        return depthCopy;
    }

}
