/*
 * Manages the import configuration stored as XML in the gai directory. Parsing through
 * XmlObjectReader hands each built object to finishObject, which keeps the gaiImportTextfileData
 * ones. The first kept entry becomes current. saveToDisk writes the list back inside a TOP
 * element, and setCurrent replaces the list with one entry or deletes the file. It also builds
 * preset token layouts for a default text file and for an appliance source.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import wc.utils.ad.adManager;
import wc.utils.gai.gaiImportApplianceData;
import wc.utils.gai.gaiImportTextfileData;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 * For manipulation of the textfile import data objects.  These objects
 * map gai import lines in the textfile to the gaiData format.
 *
 */
public final class GaiImportTextfileManager extends XmlObjectReader {
    private static final String LOG_SOURCE = "gaiImportTextfileManager";
    
    /**
     * This path points at import.txt in the database area and is used as the import file of the
     * default layout.
     */
    private final String dbPath = utilProductPaths.createDbPath( "import.txt" );
    
    private static final String xmlPath = utilProductPaths.createGaiPath("import.xml");
    
    private ArrayList<gaiImportTextfileData> dataList = new ArrayList<gaiImportTextfileData>();
    private gaiImportTextfileData current = null;
    
    /**
     * xmlPath is declared above this line, so its static initializer runs before the constructor
     * passes it to the superclass. Moving this line higher would hand the constructor a null path.
     */
    private static GaiImportTextfileManager INSTANCE = new GaiImportTextfileManager();
    
    public static GaiImportTextfileManager getInstance() {
      return INSTANCE;
    }

    /**
     * The gai directory is created before parsing. A SecurityException is logged, and in that case
     * the parse is skipped.
     */
    private GaiImportTextfileManager() {
        super(xmlPath);
        
        try {
            // Create the gai folder if it does not exist yet
            File gaidir = new File(utilProductPaths.getGaiDirectory());
            if(!gaidir.exists()) gaidir.mkdirs();
            parseData();
        } catch (SecurityException se) {
            if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(LOG_SOURCE, "constructor", "ERROR: Unable to create dirs (" + utilProductPaths.getGaiDirectory() + "):" + se.toString() + ")");
            }
        }
    }

    public boolean parseData() {
        // The list is replaced before parsing, so entries from an earlier parse do not remain.
        dataList = new ArrayList<gaiImportTextfileData>();
        boolean toReturn = super.parseData();
        
        if (!dataList.isEmpty()) {
            current = dataList.get(0);
            // When the ad manager's onlyAddNewGet flag is set, the file just read is written
            // straight back from the parsed objects.
            if(adManager.getInstance().onlyAddNewGet()){
            	saveToDisk();
            }
        } else {
            current = null;            
            if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(LOG_SOURCE, "parseData", "WARNING: No textfile import configured");
            }
        }
        
        return toReturn;
    }

    /**
     * Objects of any other type are ignored.
     */
    public void finishObject(Object obj) {
        if ( obj instanceof gaiImportTextfileData) {
            dataList.add( (gaiImportTextfileData) obj);
        }
    }

    public void saveToDisk() {
        FileUtils utils = new FileUtils();
        StringBuffer sb = new StringBuffer();
        
        // With an empty list the file still gets written, holding only the empty TOP element.
        sb.append( "<TOP>\n" );
        Iterator<gaiImportTextfileData> it = dataList.iterator();
        while ( it.hasNext() ) {
            sb.append( it.next().toXml() );
        }
        sb.append( "</TOP>\n" );
        if ( utils.putFile( xmlPath, sb.toString(), true ) ) {
            if (logging.getInstance().pminReady()) {
            logging.getInstance().pmin( LOG_SOURCE, "toDisk", "OK: Saved import configuration to disk (" + xmlPath + ")" );
            }
        } else {
            if (logging.getInstance().perrReady()) {
            logging.getInstance().perr( LOG_SOURCE, "toDisk", "ERROR: Could not store import information to disk (" + xmlPath + ")" );
            }
        }
    }

    /**
     * A non-null value replaces the whole list in memory only, and saveToDisk must follow to
     * persist it. Null clears the list and deletes the XML file at once.
     */
    public void setCurrent( gaiImportTextfileData textfile ) {
        dataList.clear();
        if ( textfile != null ) {
            dataList.add( textfile );
        } else {
            FileUtils.deleteFile( xmlPath );  
        }
        
        current = textfile;
    }
    
     public gaiImportTextfileData createDefaultTextfileData() {
        gaiImportTextfileData defaultData = new gaiImportTextfileData();
        
        // Build the default import file
        defaultData.importFileSet( dbPath );
        // The user, parent1 and full-name fields read token positions 1, 2 and 3 of a
        // "|"-delimited line. Email and parents 2 to 6 are set to -1.
        defaultData.userTokenIndexSet( 1 );
        defaultData.fullnameTokenIndexSet( 3 );
        defaultData.emailTokenIndexSet( -1 );
        defaultData.parent1TokenIndexSet( 2 );
        defaultData.parent2TokenIndexSet( -1 );
        defaultData.parent3TokenIndexSet( -1 );
        defaultData.parent4TokenIndexSet( -1 );
        defaultData.parent5TokenIndexSet( -1 );
        defaultData.parent6TokenIndexSet( -1 );
        defaultData.delimiterSet( "|" );
        
        return defaultData;
    }
     
     public gaiImportApplianceData createApplianceData() {
         gaiImportApplianceData data = new gaiImportApplianceData();
         
         // Unlike the default layout, positions 1 to 9 run in sequence across user, full name,
         // email and parents 1 to 6.
         data.importFileSet("wcappliance");
         data.userTokenIndexSet(1);
	 data.fullnameTokenIndexSet(2);
	 data.emailTokenIndexSet(3);
	 data.parent1TokenIndexSet(4);
	 data.parent2TokenIndexSet(5);
	 data.parent3TokenIndexSet(6);
	 data.parent4TokenIndexSet(7);
	 data.parent5TokenIndexSet(8);
	 data.parent6TokenIndexSet(9);
	 data.delimiterSet("|");
	 
	 return data;
     }
     
    public final String getDbPath() {
        return dbPath;
    }

    public final gaiImportTextfileData getCurrent() {
        return current;
    }

 
}
