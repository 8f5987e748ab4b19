/*
 * Holds one category's settings as a mutable record: an index, a name, a classification code, a
 * default threshold, five flags and the list type. The ten-argument constructor fills every field
 * at once, and each ...Set/...Get pair replaces or reads a single field. isCustomCategory derives
 * its answer from the index alone, so setting the index is what changes it.
 */
package wc.utils.list.exp;

public class CategoryInfo
{
   // private members
   private int     index;
   private String  name;
   private int     classification;
   private int     defaultAbuseThreshold;
   private boolean isDefaultBlocked;
   private boolean isDisplayEvalUrls;
   private boolean isLegalLiability;
   private boolean isVisit;
   private boolean isAuditable;
   private int     listType;
   
   
   public CategoryInfo()
   {
      // Defaults mark the record as unset: index -1 and listType -1 with an empty name, zeros and
      // every flag false. Since -1 is below 1000, a record built this way reports
      // isCustomCategory() as false.
      this(-1, "", 0, 0, false, false, false, false, false, -1);
   }
   
   
   /**
    * Arguments are stored as given with no range or null checks, so a null name stays null and
    * nameGet returns it.
    */
   public CategoryInfo(int index, String name, int classification, int defaultAbuseThreshold, boolean isDefaultBlocked,
                       boolean isDisplayEvalUrls, boolean isLegalLiability, boolean isVisit, boolean isAuditable, int listType)
   {
      this.index                 = index;
      this.name                  = name;
      this.classification        = classification;
      this.defaultAbuseThreshold = defaultAbuseThreshold;
      this.isDefaultBlocked      = isDefaultBlocked;
      this.isDisplayEvalUrls     = isDisplayEvalUrls;
      this.isLegalLiability      = isLegalLiability;
      this.isVisit               = isVisit;
      this.isAuditable           = isAuditable;
      this.listType              = listType;
   }
   
   
   public void indexSet(int index)
   {
      this.index = index;
   }
   
   
   public void nameSet(String name)
   {
      this.name = name;
   }
   
   
   public void classificationSet(int classification)
   {
      this.classification = classification;
   }
   
   
   public void defaultAbuseThresholdSet(int defaultAbuseThreshold)
   {
      this.defaultAbuseThreshold = defaultAbuseThreshold;
   }
   
   
   public void isDefaultBlockedSet(boolean isDefaultBlocked)
   {
      this.isDefaultBlocked = isDefaultBlocked;
   }
   
   
   public void isDisplayEvalUrlsSet(boolean isDisplayEvalUrls)
   {
      this.isDisplayEvalUrls = isDisplayEvalUrls;
   }
   
   
   public void isLegalLiabilitySet(boolean isLegalLiability)
   {
      this.isLegalLiability = isLegalLiability;
   }
   
   
   public void isVisitSet(boolean isVisit)
   {
      this.isVisit = isVisit;
   }
   
   
   public void isAuditableSet(boolean isAuditable)
   {
      this.isAuditable = isAuditable;
   }
   
   
   public void listTypeSet(int listType)
   {
      this.listType = listType;
   }
   
   
   public int indexGet()
   {
      return index;
   }
   
   
   public String nameGet()
   {
      return name;
   }
   
   
   public int classificationGet()
   {
      return classification;
   }
   
   
   public int defaultAbuseThresholdGet()
   {
      return defaultAbuseThreshold;
   }
   
   
   public boolean isDefaultBlockedGet()
   {
      return isDefaultBlocked;
   }
   
   
   public boolean isDisplayEvalUrlsGet()
   {
      return isDisplayEvalUrls;
   }
   
   
   public boolean isLegalLiabilityGet()
   {
      return isLegalLiability;
   }
   
   
   public boolean isVisitGet()
   {
      return isVisit;
   }
   
   
   public boolean isAuditableGet()
   {
      return isAuditable;
   }
   
   
   public int listTypeGet()
   {
      return listType;
   }
   
   
   public boolean isCustomCategory()
   {
      // Only the index decides: 999 gives false and 1000 gives true, whatever classification or
      // listType hold.
      return (indexGet() >= 1000);
   }
}
