package wc.reporter.configurables;

import unnamed.ClassificationList;

import wc.utils.utilProperties;

/**
 * A named, coloured classification identified only by its index; equality and hashing use the
 * index alone.
 */
public class classification {

    /**
     * name retrieved from the classification given to the user
     */
    private String name;
    /**
     * name of the classification given by the user, our attempt to localize the classification name
     */
    private String localizedName;
    /**
     * UI color assigned to the classification for use in the gui page elements
     */
    private String color;
    /**
     * index of the category this classification represents
     */
    private int classificationIndex;
    /**
     * whether the default classifications take their name from the property file
     */
    public boolean isLocalizable = true;
    /**
     * property file to default to for classication values
     */
    private final String PROP_PULLDOWNS = "propPulldowns";

    /**
     * No-argument constructor for filling in fields through the setters.
     */
    public classification() {

    }

    public classification(int index, String name, String color) {
        this.classificationIndex = index;
        this.name = name;
        this.color = color;
    }

    public String nameGet() {
        return this.name;
    }

    public void nameSet(String name) {
        this.name = name;
    }

    public String rawLocalizedNameGet() {
        return this.localizedName;
    }

    /**
     * Returns the localized name, except when it is exactly the empty string and the index matches
     * one of the three built-in classifications; then the name comes from the pulldown property
     * file, with "ERROR" when the key is missing.
     */
    public String localizedNameGet() {
        String id;

        // retrieves the appropriate property to localize the default classifications
        // if isLocalizable is set and the localized name is empty
        if (isLocalizable && "".equals(localizedName)) {
            if (ClassificationList.ACCEPTABLE.classificationIndexGet() == classificationIndexGet())
                id = utilProperties.getPropValue(PROP_PULLDOWNS, "categoryType.acceptable", "ERROR");
            else if (ClassificationList.UNACCEPTABLE.classificationIndexGet() == classificationIndexGet())
                id = utilProperties.getPropValue(PROP_PULLDOWNS, "categoryType.notAcceptable", "ERROR");
            else if (ClassificationList.NEUTRAL.classificationIndexGet() == classificationIndexGet())
                id = utilProperties.getPropValue(PROP_PULLDOWNS, "categoryType.neutral", "ERROR");
            else
                return localizedName;
            return id;
        } 
        return localizedName;
    }

    public void localizedNameSet(String localizedName) {
        this.localizedName = localizedName;
    }

    public String colorGet() {
        return this.color;
    }

    public void colorSet(String color) {
        this.color = color;
    }

    /**
     * method to assign the category index when passing in a string object
     * @param index the category index as a string
     */
    public void classificationIndexSet(String index) {
        // Throws NumberFormatException for text that is not an integer, and NullPointerException
        // on null.
        this.classificationIndex = Integer.valueOf(index);
    }

    /**
     * get the assigned category index
     * @return our set category index
     */
    public int classificationIndexGet() {
        return this.classificationIndex;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append(this.name).append(":").append(this.classificationIndex);

        return builder.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        final classification other = (classification) obj;
        if (this.classificationIndex != other.classificationIndex) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses only the index, matching equals.
        int hash = 5;
        hash = 79 * hash + this.classificationIndex;
        return hash;
    }
}
