/*
 * Category subclass that fills fields inherited from Category from text values. Numeric setters
 * parse their input with -1 passed as the fallback value. Boolean setters return true only for
 * "true" in any letter case and false for every other string, and they throw NullPointerException
 * on null. Each setter writes one field, so they can be called in any order.
 */
package wc.utils.list;

import unnamed.DateFormatter2;
import unnamed.Category;

public class internalCategoryData extends Category {

    private static final String CURRENT_CLASS_NAME = "internalCategoryData";

    public internalCategoryData() {
        super();
    }

    public final void propKeywordSet(String propKeyword) {
        this.propKeyword = propKeyword;
    }

    /**
     * classificationSet and typeSet write the same field, so whichever is called later wins.
     */
    public final void classificationSet(String classification) {
        this.classification = DateFormatter2.parseInt(-1, classification);
    }

    /**
     * The description and the type (the classification) as the custom category sets them.
     */
    public final void descriptionSet(String description) {
        setDescription(description);
    }

    public final void typeSet(int type) {
        this.classification = type;
    }

    public final void defaultAbuseSet(String defaultAbuse) {
        this.defaultAbuse = DateFormatter2.parseInt(-1, defaultAbuse);
    }

    /**
     * Parsed with -1 as the fallback, the same index the plugin gives its default category.
     */
    public final void uidSet(String id) {
        this.uid = DateFormatter2.parseInt(-1, id);
    }

    public final void defaultDisplayCategoryOnSet(String defaultDisplayCategoryOn) {
        this.defaultDisplayCategoryOn = defaultDisplayCategoryOn.equalsIgnoreCase("true");
    }

    public final void defaultIsBlockedSet(String defaultIsBlocked) {
        this.defaultBlocked = defaultIsBlocked.equalsIgnoreCase("true");
    }

    public final void displayEvalUrlsSet(String displayEvalUrls) {
        this.displayEvalUrls = displayEvalUrls.equalsIgnoreCase("true");
    }

    public final void displayIdsInTableSet(String displayIdsInTable) {
        this.displayIdsInTable = displayIdsInTable.equalsIgnoreCase("true");
    }

    public final void isCustomSet(String custom) {
        this.custom = custom.equalsIgnoreCase("true");
    }

    public final void isFinalSet(String finalCategory) {
        this.finalCategory = finalCategory.equalsIgnoreCase("true");
    }

    public final void isLegalLiabilitySet(String legalLiability) {
        this.legalLiability = legalLiability.equalsIgnoreCase("true");
    }

    public final void isPositiveSet(String positive) {
        this.positive = positive.equalsIgnoreCase("true");
    }

    /**
     * The boolean overload below sets the same field directly, without parsing.
     */
    public final void isVisitSet(String isVisit) {
        this.visit = isVisit.equalsIgnoreCase("true");
    }

    public final void isVisitSet(boolean isVisit) {
        this.visit = isVisit;
    }

    public final void isAuditableSet(String isAuditable) {
        this.auditable = isAuditable.equalsIgnoreCase("true");
    }

    /**
     * Writes systemCategory; no field named for "default" exists in this class.
     */
    public final void isDefaultSet(String isDefault) {
        this.systemCategory = isDefault.equalsIgnoreCase("true");
    }

}
