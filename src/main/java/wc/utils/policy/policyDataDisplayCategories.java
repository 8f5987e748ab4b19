/*
 * Keeps the categories to hide: a field keyed by a category number means its display is off, and
 * absence means on, so an empty policy shows every category.
 */
package wc.utils.policy;

import unnamed.Category;

import wc.utils.list.listhackInterface;

public final class policyDataDisplayCategories
   extends policyData
{
   public policyDataDisplayCategories()
   {
      super(
         "Default",
         "DISPLAY_CATEGORIES",
         "Display Categories Policy"
      );
   }

   public boolean isCategoryDisplayOn(int pCategory)
   {
      // Only the presence of the key matters: category 12 is shown unless a key "12" exists.
      return super.fieldsGet().get(pCategory + "") == null;
   }

   public void setCategoryDisplayOff(int pCategory)
   {
      super.setField(pCategory + "=1");
   }

   public void setDefaultValues()
   {
      super.fieldsReset();

      // Defaults hide each category whose isDefaultDisplayCategoryOn is false, keyed by the index
      // that listhackInterface gives it.
      Category[] categories = listhackInterface.getInstance().getCategorySet().toArray(new Category[0]);

      for (int i = 0; i < categories.length; i++)
      {
         Category categoryUI = categories[i];
         if (!categoryUI.isDefaultDisplayCategoryOn())
         {
            int cat = listhackInterface.getInstance().getIndex(categoryUI);
            super.setField(cat + "=1");
         }
      }
   }

   private static final String CURRENT_CLASS_NAME = "policyDataDisplayCategories";
}
