/*
 * Holds one extension record: the extension text, the category index it maps to and whether it is
 * supplemental. The String setters parse text into the typed fields, and the getters return the
 * fields unchanged.
 */
package wc.utils.list;

import unnamed.DateFormatter2;

public final class extensionData {

    private static final String CURRENT_CLASS_NAME = "extensionData";

    private int categoryUid = 0;
    private String extension = "";
    private boolean isSupplemental = false;

    public extensionData() {
    }

    /**
     * Renders as [extension,uid,flag], for example [pdf,12,false].
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("[");

        sb.append(extension);
        sb.append(",");
        sb.append(categoryUid);
        sb.append(",");
        sb.append(isSupplemental);

        sb.append("]");

        return (sb.toString());
    }

    public void categoryUidSet(int category) {
        categoryUid = category;
    }

    /**
     * Parsed with 0 passed as the fallback value.
     */
    public void categoryUidSet(String category) {
        categoryUidSet(DateFormatter2.parseInt(0, category));
    }

    public void extensionSet(String extension) {
        this.extension = extension;
    }

    public void isSupplementalSet(boolean supplemental) {
        isSupplemental = supplemental;
    }

    /**
     * Only "true", in any letter case, sets the flag; a null argument throws NullPointerException.
     */
    public void isSupplementalSet(String supplemental) {
        isSupplementalSet(supplemental.equalsIgnoreCase("true"));
    }

    public int categoryUidGet() {
        return categoryUid;
    }

    public String extensionGet() {
        return extension;
    }

    public boolean isSupplemental() {
        return isSupplemental;
    }

}
