/*
 * Keeps per-category visit thresholds as fields keyed by category index. setDefaultValues writes
 * one entry per category from its default abuse value. getVisitThreshold falls back to the
 * category level from listhackInterface when an index has no entry.
 */
package wc.utils.policy;

import unnamed.DateFormatter2;
import unnamed.Category;

import wc.utils.list.listhackInterface;

public final class policyDataThreshold
   extends policyData
{
   public policyDataThreshold()
   {
      super(
         "Default",
         "THRESHOLD",
         "Abuse Thresholds Policy"
      );
   }

   public int getVisitThreshold(int pCategoryIndex)
   {
      int rc;
      // The key is the bare index, so category 7 reads field "7".
      String tmp = (String)super.fieldsGet().get(pCategoryIndex + "");
      if ( tmp != null )
      {
         rc = DateFormatter2.parseInt(1, tmp);
      }
      else
      {
         rc = listhackInterface.getInstance().getCategoryLevel(pCategoryIndex);
      }

      return rc;
   }

   public void setVisitThreshold(int pCategoryIndex, String pThreshold)
   {
      int i = DateFormatter2.parseInt(0, pThreshold);
      // Negative parsed values are stored as 0, so threshold "-3" for category 7 is written as
      // "7=0".
      super.setField(pCategoryIndex + "=" + (i > 0 ? i : 0));
   }

   public void setDefaultValues()
   {
      super.fieldsReset();

      Category[] categorySet = listhackInterface.getInstance().getCategorySet().toArray(new Category[0]);

      for ( Category categoryUI : categorySet )
      {
         int cat = listhackInterface.getInstance().getIndex(categoryUI);
         int defaultAbuse = categoryUI.getDefaultAbuse();
         super.setField(cat + "=" + defaultAbuse);
      }
   }

   private static final String CURRENT_CLASS_NAME = "policyDataThreshold";
}
