package wc.utils.list;

/**
 * Defines a user defined custom category.
 */
public final class customCategoryData extends internalCategoryData {
    private static final String  CURRENT_CLASS_NAME     = "customCategoryData";

    /**
     * Create the custom category.
     *
     * @param productUid The uid of the custom category.
     */
    public customCategoryData(int productUid) {
        // The uid is the category number in decimal text. The defaults below mark it as a custom,
        // final, visited category that is not blocked, with abuse value "250".
        uidSet(productUid+"");
        descriptionSet("User defined category");
        typeSet(0);
        defaultAbuseSet("250");
        defaultDisplayCategoryOnSet("true");
        defaultIsBlockedSet("false");
        displayEvalUrlsSet("false");
        displayIdsInTableSet("true");
        isCustomSet("true");
        isFinalSet("true");
        isLegalLiabilitySet("false");
        isPositiveSet("true");
        isVisitSet(true);
        isAuditableSet("true");
    }
}
