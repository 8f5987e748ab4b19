/*
 * Holds a category's uid, handed to the inherited uidSet as decimal text, together with a flag for
 * whether an additional check is required; toString renders them as
 * uid(...),requireAdditionalCheck(...).
 */
package unnamed;

import wc.utils.list.internalCategoryData;

public final class CategoryData extends internalCategoryData
{
   private static final String PLUGIN_DATA_KEY = "standardListPluginDataV6";

   private boolean requireAdditionalCheck;

   public CategoryData()
   {
      // Defaults to uid 0 with no additional check.
      this(0, false);
   }

   public CategoryData(int uid)
   {
      this(uid, false);
   }

   public CategoryData(int uid, boolean requireAdditionalCheck)
   {
      // Appending to an empty string turns the int into its decimal text, so 42 is stored as "42".
      uidSet(uid + "");
      this.requireAdditionalCheck = requireAdditionalCheck;
   }

   @Override
   public String toString()
   {
      StringBuffer buf = new StringBuffer();

      buf.append("uid").append("(").append(getUid()).append("),");
      buf.append("requireAdditionalCheck").append("(").append(requireAdditionalCheck).append(")");
      return buf.toString();
   }

   public boolean isRequireAdditionalCheck()
   {
      return this.requireAdditionalCheck;
   }

   public void setRequireAdditionalCheck(boolean requireAdditionalCheck)
   {
      this.requireAdditionalCheck = requireAdditionalCheck;
   }
}
