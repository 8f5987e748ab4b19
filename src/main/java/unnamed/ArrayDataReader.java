package unnamed;

import java.util.Set;
import java.util.TreeSet;

import wc.utils.array.arrayData;

public class ArrayDataReader
extends XmlObjectReader {
    private final static String COMPONENT_NAME = "arrayReader";
    
    private Set<arrayData>      readData;
    
    public ArrayDataReader(String xmlScript) {
        // parseData runs after readData is set, because parsing calls finishObject, which adds to
        // that set.
        super(xmlScript);
        
        // A TreeSet needs arrayData to be Comparable, and entries that compare equal are kept only
        // once.
        readData = new TreeSet<arrayData>();
        
        super.parseData();
    }
    
    @Override
    public void finishObject(Object reconstructed) {
        if (reconstructed instanceof arrayData) {
            readData.add((arrayData)reconstructed);
        }
    }

    /**
     * Retrieve a set of <code>arrayData</code>'s parsed from the script.
     *
     *
     * @return the arrayData read in <code>Set</code>.
     */
    public final Set<arrayData> getReadData() {
        return readData;
    }

    /**
     * Utility function for clearing out all <code>arrayData</code>
     * that already been read in by this parser.
     */
    public final void clearReadData() {
        // A new set is made instead of clearing, so a set handed out earlier keeps its contents.
        readData = new TreeSet<arrayData>();
    }
}
