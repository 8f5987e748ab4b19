package unnamed;

/**
 * The configuration of a category (website) class.
 *
 */
public class Category implements Comparable
{
   private final static String CATEGORY_DATA_NAME= "categoryData";
   // The property keyword that is used to load name,
   // descriptions, and url file.
   public String propKeyword = "";
   // The name of the category.
   public String name;
   // The name used for reports
   public String nameForReports;
   // The path to the urls file of the category.
   public String urlFile;
   // The description of the category.
   public String description;
   // Where this category came from.
   public String sourceName = "";
   // The default abuse level for the category.
   public int defaultAbuse = -1;
   // The classification id of the category.
   public int classification;
   // Unique category id.
   public int uid;
   // Is the category displayed by default?
   public boolean defaultDisplayCategoryOn;
   // Are URLs in this category blocked by default?
   public boolean defaultBlocked;
   // Should the "eval" versions of the category urls be displayed?
   public boolean displayEvalUrls;
   // Should the Ids be shown in the Category Table.
   public boolean displayIdsInTable;
   // Was this category added by the customer.
   public boolean custom;
   // Does this category lock in the action for matching URLs.
   public boolean finalCategory;
   // Is the category associated with Legal Liability.
   public boolean legalLiability;
   // Is this a positive category.
   public boolean positive;
   // Does this category count as a visit.
   public boolean visit;
   // True if this is a system category, false otherwise
   public boolean systemCategory;
   // True if traffic in this category is being audited
   public boolean auditable;

   /** the index the lists map this category to */
   private int index = 0;

   // True if the category is selected (checked).
   private boolean selected;

   // The parent category if we're part of a grouping.
   private Category parent;

   /**
    * Constructs the Category object.
    *
    */
   public Category()
   /*************/
   {
      this.classification = -1;
      this.uid = -1;
      this.defaultDisplayCategoryOn = false;
      this.defaultBlocked = false;
      this.displayEvalUrls = false;
      this.displayIdsInTable = false;
      this.custom = false;
      this.finalCategory = false;
      this.legalLiability = false;
      this.positive = false;
      this.visit = false;
      // Categories are audited unless told otherwise; every other flag starts false, and the ids
      // start at -1, meaning unset.
      this.auditable = true;
      selected = false;
      this.parent = null;
   }

   /**
    * Method for debugging routine. Used for dumping the category as a string.
    *
    */
   public String toString()
   /**********************/
   {
      StringBuffer buf = new StringBuffer();
      buf.append(CATEGORY_DATA_NAME + ":");
      buf.append("uid");
      buf.append("(").append(this.uid).append("),");
      buf.append("propKeyword").append("(").append(this.propKeyword).append("),");
      buf.append("name").append("(").append(this.name).append("),");
      buf.append("name for reports").append("(").append(this.nameForReports).append("),");
      buf.append("description").append("(").append(this.description).append("),");
      buf.append("defaultAbuse").append("(").append(this.defaultAbuse).append("),");
      buf.append("classification").append("(").append(this.classification).append("),");
      buf.append("defaultDisplayCategoryOn").append("(").append(this.defaultDisplayCategoryOn).append("),");
      buf.append("defaultIsBlocked").append("(").append(this.defaultBlocked).append("),");
      buf.append("displayEvalUrls").append("(").append(this.displayEvalUrls).append("),");
      buf.append("displayIdsInTable").append("(").append(this.displayIdsInTable).append("),");
      buf.append("isCustom").append("(").append(this.custom).append("),");
      buf.append("isFinal").append("(").append(this.finalCategory).append("),");
      buf.append("isLegalLiability").append("(").append(this.legalLiability).append("),");
      buf.append("isPositive").append("(").append(this.positive).append("),");
      buf.append("isVisit").append("(").append(this.visit).append("),");
      buf.append("isAuditable").append("(").append(this.auditable).append(")");
      return buf.toString();
   }

   /**
    * Implement Comparable interface so that categorys are displayed in the
    * correct order in the table. Custom categories sort by id after all
    * others; names beginning with "+" sort after the remaining names.
    *
    * @param obj - Object(Category) to compare to our subject.
    *
    * @return ordering value; -1 if obj is not a Category.
    */
   public int compareTo(Object obj)
   /******************************/
   {
      // Anything that is not a Category always compares as "less than".
      int retVal = -1;
      if (obj instanceof Category)
      {
         Category compareCat = (Category)obj;

         if (isCustom2() && compareCat.isCustom2())
         {
            // Subtracting the uids can overflow for extreme values; with ordinary non-negative ids
            // it gives the difference, for example 5 - 12 = -7.
            retVal = this.uid - compareCat.getUid();
         }
         else if (isCustom2())
         {
            retVal = 1;
         }
         else if (compareCat.isCustom2())
         {
            retVal = -1;
         }
         // Anything beginning with a "+" gets sent to the back of the pack.
         else if (this.name.startsWith("+")
                  && compareCat.getName().startsWith("+"))
         {
            retVal = this.name.compareTo(compareCat.getName());
         }
         else if (this.name.startsWith("+"))
         {
            retVal = 1;
         }
         else if (compareCat.getName().startsWith("+"))
         {
            retVal = -1;
         }
         else
         {
            retVal = this.name.compareTo(compareCat.getName());
         }
      }
      return retVal;
   }

   /**
    * Set the name for this category.
    *
    * @param newName - name of category.
    */
   public final void setName(final String newName)
   /*********************************************/
   {
      this.name = newName;
   }

   /**
    * Set the name to be used on reports.
    *
    * @param nameForReports - name of category to use for reports.
    */
   public final void setNameForReports(final String nameForReports)
   /**************************************************************/
   {
      this.nameForReports = nameForReports;
   }
   /**
    * Set the classification_id for this category.
    *
    * @param newClassId - classification_id of category.
    */
   public final void setClassification(final int newClassId)
   /*******************************************************/
   {
      this.classification = newClassId;
   }

   /**
    * Set the path to the url file of this category.
    *
    * @param newUrlFile - path to category url file.
    */
   public final void setUrlFile(final String newUrlFile)
   /**************************************************/
   {
      this.urlFile = newUrlFile;
   }

   /**
    * Set the description of this category.
    *
    * @param newDescription - description of category.
    */
   public final void setDescription(final String newDescription)
   /***********************************************************/
   {
      this.description = newDescription;
   }

   /**
    * Sets the name of the source this category was defined in.
    *
    * @param newSourceName - source name for the category.
    */
   public final void setSourceName(final String newSourceName)
   /*********************************************************/
   {
      this.sourceName = newSourceName;
   }

   /**
    * Sets the selected value for this category.
    *
    * @param newSelected - Is this category selected (checked)?
    */
   public final void setSelected(boolean newSelected)
   /************************************************/
   {
      this.selected = newSelected;
   }

   /**
    * Set the parent category for this category.
    *
    * @param newParent - The parent category.
    */
   public final void setParent(Category newParent)
   /*********************************************/
   {
      this.parent = newParent;
   }

   /**
    * Get the property keyword for this category. This keyword is used
    * to access the localized versions of the category's
    * name, description, etc.
    *
    * @return the property keyword for this category.
    */
   public final String getPropKeyword()
   /**********************************/
   {
      return this.propKeyword;
   }

   /**
    * Get the name for this category.
    *
    * @return name - name of this category.
    */
   public final String getName()
   /***************************/
   {
      return this.name;
   }

   /**
    * Get the name for this category that is for reports.
    *
    * @return name - name of this category.
    */
   public final String getNameForReports()
   /*************************************/
   {
      return this.nameForReports;
   }

   /**
    * Get the path to the urls file for this category.
    *
    * @return path to the url file.
    */
   public final String getUrlFile()
   /******************************/
   {
      return this.urlFile;
   }

   /**
    * Get the description for this category.
    *
    * @return description of this category.
    */
   public final String getDescription()
   /**********************************/
   {
      return this.description;
   }

   /**
    * Gets the name of the source this category was defined in.
    *
    * @return Category source name.
    */
   public final String getSourceName()
   /*********************************/
   {
      return this.sourceName;
   }

   /**
    * Get the default abuse for this category.
    *
    * @return the default abuse level.
    */
   public final int getDefaultAbuse()
   /********************************/
   {
      return this.defaultAbuse;
   }

   /**
    * Get the classification id for this category.
    *
    * @return classification id.
    */
   public final int getClassification()
   /**********************************/
   {
      return this.classification;
   }

   /**
    * Get the unique category identifier.
    *
    * @return uid of this category.
    */
   public final int getUid()
   /***********************/
   {
      return this.uid;
   }

   /**
    * Is this category displayed by default.
    *
    * @return true (default on), false otherwise.
    */
   public final boolean isDefaultDisplayCategoryOn()
   /***********************************************/
   {
      return this.defaultDisplayCategoryOn;
   }

   /**
    * Is this category considered "blocked" by default.
    *
    * @return true (default blocked), false otherwise.
    */
   public final boolean isDefaultBlocked()
   /************************************/
   {
      return this.defaultBlocked;
   }

   /**
    * Should the "eval" versions of the category urls be displayed.
    *
    * @return true to display eval urls, false otherwise.
    */
   public final boolean isDisplayEvalUrls()
   /**************************************/
   {
      return this.displayEvalUrls;
   }

   /**
    * Should the ids be shown in the Category Table.
    *
    * @return true to display ids, false otherwise.
    */
   public final boolean isDisplayIdsInTable()
   /*****************************************/
   {
      return this.displayIdsInTable;
   }

   /**
    * Was this category added by the customer.
    *
    * @return true (custom category), false otherwise.
    */
   public final boolean isCustom2()
   /******************************/
   {
      return this.custom;
   }

   /**
    * Does this category lock in the action for matching URLs.
    *
    * @return true (final category), false otherwise.
    */
   public final boolean isFinal2()
   /*****************************/
   {
      return this.finalCategory;
   }

   /**
    * Is the category associated with Legal Liability.
    *
    * @return true (legal liability category), false otherwise.
    */
   public final boolean isLegalLiability2()
   /*************************************/
   {
      return this.legalLiability;
   }

   /**
    * Is this a positive category.
    *
    * @return true (positive category), false otherwise.
    *
    */
   public final boolean isPositive2()
   /********************************/
   {
      return this.positive;
   }

   /**
    * Does this category count as a visit.
    *
    * @return true (visit), false otherwise.
    */
   public final boolean isVisit2()
   /*****************************/
   {
      return this.visit;
   }

   /**
    * Is this a system category.
    *
    * @return true (system category), false otherwise.
    */
   public final boolean isSystemCategory()
   /*************************************/
   {
      return this.systemCategory;
   }

   /**
    * Is traffic in this category audited.
    *
    * @return true (audited traffic), false otherwise.
    */
   public final boolean isAuditable2()
   /*********************************/
   {
      return this.auditable;
   }

   /**
    * Is this category selected (checked).
    *
    * @return true if category is selected.
    */
   public final boolean isSelected()
   /*******************************/
   {
      return this.selected;
   }

   /**
    * Get the parent category for this category.
    *
    * @return The parent category.
    */
   public final Category getParent()
   /*******************************/
   {
      return this.parent;
   }

   /**
    * The index the loaded lists give this category (listhackInterface.getIndex); 0 until they map it.
    */
   public final int getIndex()
   {
      return this.index;
   }

   /**
    * Set by the lists when they map this category (listhackInterface).
    */
   public final void setIndex(int index)
   {
      this.index = index;
   }

   /**
    * Is this a custom (user made) category; same as isCustom2.
    */
   public final boolean isCustom()
   {
      return isCustom2();
   }

   /**
    * Is this category shown; a shown category is one whose ids the lists show in the table
    * (listhackInterface.isCategoryHidden, which the denied report reads as shown).
    */
   public final boolean isVisible()
   {
      return isDisplayIdsInTable();
   }

   /**
    * The list this category was matched from (its source name), shown as the lookup method.
    */
   public final String getMethod()
   {
      return getSourceName();
   }
}
