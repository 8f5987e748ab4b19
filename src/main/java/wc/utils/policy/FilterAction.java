package wc.utils.policy;

/**
 * What a policy does with a request: allow, block, coach, throttle or block for a search term.
 */
public enum FilterAction
{
   /**
    * ALLOW has no case in toString; it and any new constant fall to the default "Allow".
    */
   ALLOW, BLOCK, COACH, THROTTLE, SEARCH_TERM;

   @Override
   public String toString()
   {
      switch (this)
      {
         case BLOCK:
            return "Block";
         case COACH:
            return "Coach";
         case THROTTLE:
            return "Block(Throttle)";
         case SEARCH_TERM:
            return "Block(Search Term)";
         default:
            return "Allow";
      }
   }

   public static FilterAction fromString(String action)
   {
      for (FilterAction value : values())
      {
         // Matching uses the display text from toString, so "Block(Throttle)" parses to
         // THROTTLE while the enum name "THROTTLE" does not; unknown or null input gives ALLOW.
         if (value.toString().equalsIgnoreCase(action)) return value;
      }
      return ALLOW;
   }
}
