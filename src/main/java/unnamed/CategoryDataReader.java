package unnamed;

import java.io.InputStream;
import java.util.TreeMap;

import wc.utils.utilProperties;

/**
 * Class used for deserialization of category data from XML data files.
 *
 */
public final class CategoryDataReader
                   extends XmlObjectReader
{
   private final static String CATEGORY_DATA_READER_NAME
                                  = "categoryDataReader";

   private final static String BROWSER_NAMES_PROP      = "propCategoryNamesBrowser";
   private final static String REPORT_NAMES_PROP       = "propCategoryNamesReports";
   private final static String DESCRIPTIONS_PROP       = "propCategoryDescriptions";
   private final static String URL_FILE_PROP           = "propCategoryUrlFile";

   /**
    * The categories read from the document, keyed by uid.
    *
    */
   private final TreeMap<Integer, Category> categoriesById;

   // Source name assigned to the categories read, and the path of the
   // properties used to look up their localized values.
   private String sourceName = "";
   /**
    * Default properties path, used when the constructor is not given one.
    */
   private String propsPath = "/wc/utils/list/STANDARD/props/";

   /**
    * Constructs a reader with an empty category map.
    *
    */
   public CategoryDataReader(InputStream inStream)
   {
      super(inStream);
      this.categoriesById = new TreeMap<Integer, Category>();
   }

   /**
    * Constructs a reader with an empty category map.
    *
    */
   public CategoryDataReader(InputStream inStream,
                             String sourceName,
                             String propsPath)
   {
      this (inStream);
      this.sourceName = sourceName;
      this.propsPath = propsPath;
   }

   /**
    * Constructs a reader with an empty category map.
    *
    */
   public CategoryDataReader(String xmlFile)
   {
      super(xmlFile);
      this.categoriesById = new TreeMap<Integer, Category>();
   }

   /**
    * Constructs a reader with an empty category map.
    *
    */
   public CategoryDataReader(String xmlFile,
                             String sourceName,
                             String propsPath)
   {
      this (xmlFile);
      this.sourceName = sourceName;
      this.propsPath = propsPath;
   }

   /**
    * Override finishObject to store a read Category. Non-custom
    * categories get their source name and localized values set and
    * are added to the internal map; other objects are ignored.
    *
    * @param obj      object read.
    *
    */
   @Override
   public void finishObject(Object obj)
   {
      // Custom categories are ignored entirely and never stored. A later category with the same
      // uid replaces the earlier one.
      if (obj instanceof Category)
      {
         Category currCategory = (Category)obj;


         // Only non-custom categories are localized and stored.
         if (!currCategory.isCustom2())
         {
            currCategory.setSourceName(this.sourceName);
            // A missing property value falls back to "ERROR_" plus the uid, for example
            // "ERROR_42", so a gap shows up visibly instead of as null.
            currCategory.setName(utilProperties.getPropValue(this.propsPath,
                                              BROWSER_NAMES_PROP,
                                              currCategory.getPropKeyword(),
                                              "ERROR_" + currCategory.getUid()));
            currCategory.setNameForReports(utilProperties.getPropValue(this.propsPath,
                                              REPORT_NAMES_PROP,
                                              currCategory.getPropKeyword(),
                                              "ERROR_" + currCategory.getUid()));
            currCategory.setDescription(utilProperties.getPropValue(this.propsPath,
                                              DESCRIPTIONS_PROP,
                                              currCategory.getPropKeyword(),
                                              "ERROR_" + currCategory.getUid()));
            currCategory.setUrlFile(utilProperties.getPropValue(this.propsPath,
                                              URL_FILE_PROP,
                                              currCategory.getPropKeyword(),
                                              "ERROR_" + currCategory.getUid()));
            // The categories are stored keyed by uid, so they come back in uid order.
            this.categoriesById.put(new Integer(currCategory.getUid()),
                                       currCategory);
         }
      }
   }

   /**
    * Returns the categories read from the configuration source(s).
    *
    * @return   map of categories deserialized, keyed by uid.
    *
    */
   public TreeMap<Integer,Category> getCategories()
   {
      return this.categoriesById;
   }

   /**
    * The names the list plugins use to read the document (parseData).
    */
   public boolean parse()
   {
      return parseData();
   }

   public boolean read()
   {
      return parseData();
   }
}
