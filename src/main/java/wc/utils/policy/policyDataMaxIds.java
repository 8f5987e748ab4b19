/*
 * Stores a single field, maxIds, as text and reads it back as an int.
 */
package wc.utils.policy;

import unnamed.DateFormatter2;

public final class policyDataMaxIds
   extends policyData
{
   public policyDataMaxIds()
   {
      super(
         "Default",
         "MAX_IDS",
         "Maximum IDs Policy"
      );
   }

   public int getMaximumIds()
   {
      // Parses the stored text with 25 as the first argument to parseInt, the same number
      // setDefaultValues writes.
      return DateFormatter2.parseInt(25, (String)super.fieldsGet().get("maxIds"));
   }

   public void setMaximumIds(String pIds)
   {
      super.setField("maxIds=" + pIds);
   }

   public void setDefaultValues()
   {
      super.fieldsReset();

      setMaximumIds("25");
   }

   private static final String CURRENT_CLASS_NAME = "policyDataMaxIds";
}
