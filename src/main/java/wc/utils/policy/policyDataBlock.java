/*
 * Specializes the policy for web filtering: each field maps a category index to a timeframe filter
 * uid, and a set of URL patterns forms a block or allow list that takes precedence over category
 * results. isCategoryBlocked checks the URL first, through the native list plugin when one was
 * found at construction and otherwise against the patterns built by urlsAdd, and only falls back
 * to the category's timeframe filter when no URL matched. setField turns every stored value into
 * an Integer filter uid, creating filters from mask values when needed, and the preset methods
 * fill fields with one filter for a chosen set of categories. toXmlSpecific adds id, list mode,
 * URLs and coached categories to the base XML.
 */
package wc.utils.policy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.Category;
import unnamed.UrlPattern;
import unnamed.TimeframeFilterManager;
import unnamed.DateFormatter2;
import unnamed.StringUtil;

import wc.utils.list.listhackInterface;
import wc.utils.list.nativeListPluginV7;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.timeframes.filter.TimeframeFilter;
import wc.utils.timeframes.filter.TimeframeFilterBlock;

//============================================================================================================//
//
// This stores block policies.        
//
//============================================================================================================//
public class policyDataBlock extends policyData
{
   /**
    * Class label for the logger call in setField.
    */
   private static final String CURRENT_CLASS_NAME = "policyDataBlock";

   //---------------------------------------------------------------------------------------------------------//
   public static final String BLOCK = "BLOCK";

   //---------------------------------------------------------------------------------------------------------//
   public static final String ALLOW = "ALLOW";

   //---------------------------------------------------------------------------------------------------------//
   public static final long BLOCK_ALL_DAY = 33554430;

   //---------------------------------------------------------------------------------------------------------//
   private final List<String> urls;

   //---------------------------------------------------------------------------------------------------------//
   private final Set<UrlPattern> patterns;

   //---------------------------------------------------------------------------------------------------------//
   private FilterAction blockOrAllow;

   //---------------------------------------------------------------------------------------------------------//
   private HashSet<Integer> coachedCategories;

   //---------------------------------------------------------------------------------------------------------//
   private nativeListPluginV7 list7Control;

   //---------------------------------------------------------------------------------------------------------//
   private Integer id;

   //---------------------------------------------------------------------------------------------------------//
   public policyDataBlock()
   {
      // Starts as policy "Default" of type BLOCK in block-list mode, with id -1 and no URLs or
      // coached categories.
      super(policyData.DEFAULT, BLOCK, "Block Policy");
      blockOrAllow = FilterAction.BLOCK;
      id = -1;
      urls = new ArrayList<String>();
      patterns = new HashSet<UrlPattern>();
      coachedCategories = new HashSet<Integer>();
      // list7Control is chosen once here: it stays null unless the standard list plugin exists and
      // reports itself native, in which case isCategoryBlocked hands URL matching to it by id
      // instead of scanning patterns.
      if (listhackInterface.getInstance().getStandardListPlugin() == null || !listhackInterface.getInstance().getStandardListPlugin().isNativeListPlugin()) list7Control = null;
      else list7Control = (nativeListPluginV7)listhackInterface.getInstance().getStandardListPlugin().pluginGet();
   }

   //---------------------------------------------------------------------------------------------------------//
   public FilterAction isCategoryBlocked(int key, String url)
   {
      // Starts as ALLOW; the result changes only on a URL match or on an active category filter.
      FilterAction blocked = FilterAction.ALLOW;
      boolean foundUrl = false;
      // URL matching is skipped entirely when no URL was added, even when list7Control is set.
      if (!patterns.isEmpty())
      {
         if (list7Control != null)
         {
            // The native plugin is asked by this policy's id, so id must be set for this path;
            // patterns then serves only as the non-empty check.
            if (list7Control.isPolicyMatch(url, id))
            {
               foundUrl = true;
               // On a match the list mode decides the answer: a block list returns BLOCK, an allow
               // list returns ALLOW, and either way the category check below is skipped.
               blocked = blockOrAllow;
            }
         }
         else
         {
            // Patterns are compared with the URL's domain without its scheme, the same form
            // urlsAdd builds them from.
            String domainNoScheme = StringUtil.getDomainNameNoScheme(url);
            for (UrlPattern u : patterns)
            {
               // Scanning continues after a hit; every hit sets the same value, so the outcome
               // does not change.
               if (u.matches(domainNoScheme))
               {
                  foundUrl = true;
                  blocked = blockOrAllow;
               }
            }
         }
      }
      if (!foundUrl)
      {
         // Fields are keyed by the category index as text and, after setField, hold Integer filter
         // uids; a category with no entry stays ALLOW.
         Integer filterUid = (Integer)fieldsGet().get(""+key);
         if (filterUid != null)
         {
            TimeframeFilter filter = TimeframeFilterManager.getInstance().getFilter(filterUid);
            if (filter == null)
            {
               // the filter is missing, so set this filter to the default instead to avoid future problems with this config.
               filter = TimeframeFilterManager.getInstance().getDefaultFilter(TimeframeFilter.FilterType.BLOCK);
               loggingEvent.systemError("WARNING: Could not find timeframe filter config uid("+filterUid+"), setting to default uid("+filter.getUid()+")");
               // setField finds the default filter by its uid and stores that uid, so the repair
               // persists for later calls on this key.
               setField(""+key+"="+filter.getUid());
            }
            // An existing filter that is not currently active leaves ALLOW; an active one yields
            // COACH or BLOCK depending on coachedCategories.
            if (filter.isSetCurrently()) blocked = getFilterOption(key);
         }
      }
      return blocked;
   }

   //---------------------------------------------------------------------------------------------------------//
   public Integer getCategoryBlockedInfo(int key)
   {
      // Returns the stored filter uid, or null when the category has no entry.
      return (Integer)fieldsGet().get(""+key);
   }

   //---------------------------------------------------------------------------------------------------------//
   public void setBlockedCategory(int key, int filterUid, boolean coach)
   {
      // Goes through setField, so filterUid is stored as is only when it names an existing filter;
      // otherwise the number is read as a mask and a filter is found or added for it.
      setField(key+"="+filterUid);
      // Nothing in this class removes a coached category, so passing coach=false keeps any earlier
      // coach setting for that key.
      if (coach) coachedCategories.add(key);
   }

   //---------------------------------------------------------------------------------------------------------//
   @Override
   public void setDefaultValues()
   {
      // Presets clear all fields first, so categories not selected end up with no entry and are
      // allowed.
      fieldsReset();
      // This preset and the block-all and legal-liability ones share one filter found or added
      // with BLOCK_ALL_DAY for both masks under the name "No Filter".
      int filterUid = TimeframeFilterManager.getInstance().findOrAddFilterWithData(TimeframeFilter.FilterType.BLOCK, BLOCK_ALL_DAY, BLOCK_ALL_DAY, "No Filter");
      for (Category categoryInfo : listhackInterface.getInstance().getCategorySet()) if (categoryInfo.isDefaultBlocked())
      {
         int uid = listhackInterface.getInstance().getIndex(categoryInfo);
         // Since that filter exists, setField stores its uid directly for this category index.
         setField(uid+"="+filterUid);
      }
   }

   //---------------------------------------------------------------------------------------------------------//
   @Override
   public void setAllowAllValues()
   {
      // Clearing fields alone allows every category; URL lists and coached categories are left
      // untouched.
      fieldsReset();
   }

   //---------------------------------------------------------------------------------------------------------//
   @Override
   public void setBlockAllValues()
   {
      fieldsReset();
      int filterUid = TimeframeFilterManager.getInstance().findOrAddFilterWithData(TimeframeFilter.FilterType.BLOCK, BLOCK_ALL_DAY, BLOCK_ALL_DAY, "No Filter");
      // Every category the list interface reports gets the shared filter.
      for (Category categoryInfo : listhackInterface.getInstance().getCategorySet())
      {
         int uid = listhackInterface.getInstance().getIndex(categoryInfo);
         setField(uid+"="+filterUid);
      }
   }

   //---------------------------------------------------------------------------------------------------------//
   @Override
   public void setBlockLegalLiabilityValues()
   {
      fieldsReset();
      int filterUid = TimeframeFilterManager.getInstance().findOrAddFilterWithData(TimeframeFilter.FilterType.BLOCK, BLOCK_ALL_DAY, BLOCK_ALL_DAY, "No Filter");
      // Only categories flagged by isLegalLiability2 are blocked.
      for (Category categoryInfo : listhackInterface.getInstance().getCategorySet()) if (categoryInfo.isLegalLiability2())
      {
         int uid = listhackInterface.getInstance().getIndex(categoryInfo);
         setField(uid+"="+filterUid);
      }
   }

   //---------------------------------------------------------------------------------------------------------//
   @Override
   public void setBlockExceptLunchValues()
   {
      fieldsReset();
      // A new filter is built here and handed to findOrAddFilter, whose returned uid is the one
      // stored.
      TimeframeFilter filter = new TimeframeFilterBlock();
      // 8am - 5pm, with the hour from 12 to 1 left out for lunch (high half-hour and low half-hour)
      for (int i=0;i<7;i++)
      {
         // knock out lunch hour
         filter.setData(i, 253440, 253440);
      }
      // sunday
      filter.setData(0, 0, 0);
      // saturday
      filter.setData(6, 0, 0);
      int filterUid = TimeframeFilterManager.getInstance().findOrAddFilter(TimeframeFilter.FilterType.BLOCK, filter, "Monday-Friday only, 8-5, No Lunch");
      // BY_DAY is set on whichever filter findOrAddFilter returned, so a reused filter also gets
      // the flag.
      TimeframeFilterManager.getInstance().getFilter(filterUid).setFlags(TimeframeFilter.FilterFlag.BY_DAY, true);
      // Same category selection as setDefaultValues, but with this weekday filter instead of the
      // all-day one.
      for (Category categoryInfo : listhackInterface.getInstance().getCategorySet()) if (categoryInfo.isDefaultBlocked())
      {
         int uid = listhackInterface.getInstance().getIndex(categoryInfo);
         setField(uid+"="+filterUid);
      }
   }

   //---------------------------------------------------------------------------------------------------------//
   @Override
   public void setField(Object obj)
   {
      // The value may be a filter uid, a single mask, or two masks joined by '_'; every form ends
      // with an Integer filter uid in fields.
      String temp[] = ((String)obj).split("=",2);
      int filterUid = -1;
      Long startMask = -1L;
      Long endMask = -1l;
      boolean byHalfHour = false;
      // indexOf > 0 means a value starting with '_' falls through to the single-value path.
      if (temp[1].indexOf("_")>0)
      {
         String rangePair[] = temp[1].split("_");
         startMask = DateFormatter2.parseLong(0,rangePair[0]);
         endMask = DateFormatter2.parseLong(0,rangePair[1]);
         // Half-hour mode is inferred from differing masks; equal masks give a filter without
         // BY_HALFHOUR.
         byHalfHour = (startMask.longValue() != endMask.longValue());
      }
      else
      {
         // we may have just a filter config uid
         startMask = DateFormatter2.parseLong(0,temp[1]);
         // A number naming an existing filter is used as that filter's uid; otherwise the same
         // number becomes both masks, as if written "n_n".
         if (TimeframeFilterManager.getInstance().getFilter(startMask.intValue()) != null) filterUid = startMask.intValue();
         else endMask = startMask;
      }
      if (filterUid == -1)
      {
         // The new filter is named after the policy uid and key, so policy "Default" with key "5"
         // gives "Default(5)".
         filterUid = TimeframeFilterManager.getInstance().findOrAddFilterWithData(TimeframeFilter.FilterType.BLOCK, startMask, endMask, uidGet()+"("+temp[0]+")");
         if (logging.getInstance().pmedReady()) logging.getInstance().pmed(CURRENT_CLASS_NAME,"setField","Created new timeframe filter uid("+filterUid+") for old configuration("+temp[1]+")");
         if (byHalfHour) TimeframeFilterManager.getInstance().getFilter(filterUid).setFlags(TimeframeFilter.FilterFlag.BY_HALFHOUR, byHalfHour);
      }
      // Stores an Integer in place of the String the base setField would store; isCategoryBlocked
      // and getCategoryBlockedInfo cast to Integer.
      fields.put(temp[0],filterUid);
   }

   //---------------------------------------------------------------------------------------------------------//
   public void urlsAdd(String url)
   {
      // Null, empty or blank entries are ignored.
      if (url != null && !url.trim().equals(""))
      {
         // The trimmed text is kept for XML output, and the pattern below is built from the
         // same trimmed url.
         url = url.trim();
         // urls is a list and keeps duplicates, while patterns is a set.
         urls.add(url);

         // "*abc*" gives a contains pattern, "*abc" a suffix, "abc*" a prefix and plain text an
         // exact match, each on the text without the stars reduced by getDomainNameNoScheme; for
         // "*" or "**", Math.max keeps the range at (1,1), giving an empty string.
         UrlPattern u;
         //check for wild card match
         if (url.startsWith("*") && url.endsWith("*")) u = new UrlPattern(StringUtil.getDomainNameNoScheme(url.substring(1, Math.max(1, url.length()-1))),UrlPattern.TYPE_CONTAINS);
         else if (url.startsWith("*")) u = new UrlPattern(StringUtil.getDomainNameNoScheme(url.substring(1)),UrlPattern.TYPE_SUFFIX);
         else if (url.endsWith("*")) u = new UrlPattern(StringUtil.getDomainNameNoScheme(url.substring(0,url.length()-1)),UrlPattern.TYPE_PREFIX);
         else u = new UrlPattern(StringUtil.getDomainNameNoScheme(url),UrlPattern.TYPE_EXACT);

         patterns.add(u);
      }
   }

   //---------------------------------------------------------------------------------------------------------//
   public void coachAdd(String s)
   {
      // The text goes through DateFormatter2.parseInt with -1 as its first argument, and a result
      // of -1 is not recorded.
      int key = DateFormatter2.parseInt(-1,s);
      if (key != -1) coachedCategories.add(key);
   }

   //---------------------------------------------------------------------------------------------------------//
   @Override
   public String toXmlSpecific()
   {
      StringBuffer xml = new StringBuffer();
      // id is written as a number, including -1 when it was never set.
      xml.append("\t\t<set id=\"").append(id).append("\"/>\n");
      // patterns are not written; only the url text is, in the add urls entries.
      xml.append("\t\t<set blockOrAllow=\"").append(StringUtil.escapeAmpersand(blockOrAllow.toString())).append("\"/>\n");
      for (String s : urls) xml.append("\t\t<add urls=\"").append(StringUtil.escapeAmpersand(s)).append("\"/>\n");
      for (Integer i : coachedCategories) xml.append("\t\t<add coach=\"").append(i).append("\"/>\n");
      return xml.toString();
   }

   //---------------------------------------------------------------------------------------------------------//
   private long setBlockedTime(int hour, long mask)
   {
      return mask|getMask(hour);
   }

   //---------------------------------------------------------------------------------------------------------//
   private long setAllowedTime(int hour, long mask)
   {
      return mask&~getMask(hour);
   }

   //---------------------------------------------------------------------------------------------------------//
   // hour h is stored in bit h+1
   private long getMask(int hour)
   {
      return 1l<<(hour+1);
   }

   //---------------------------------------------------------------------------------------------------------//
   public final FilterAction getFilterOption(int key)
   {
      // Reached from isCategoryBlocked only for categories whose filter is active; coached
      // categories return COACH, all others BLOCK.
      if (coachedCategories.contains(key)) return FilterAction.COACH;
      else return FilterAction.BLOCK;
   }

   //---------------------------------------------------------------------------------------------------------//
   public final int idGet()
   {
      return id;
   }

   //---------------------------------------------------------------------------------------------------------//
   public final void idSet(Integer id)
   {
      this.id = id;
   }

   //---------------------------------------------------------------------------------------------------------//
   public final void idSet(String id)
   {
      // Parsed through DateFormatter2.parseInt with -1 as its first argument, the same value the
      // constructor starts with.
      this.id = DateFormatter2.parseInt(-1,id);
   }

   //---------------------------------------------------------------------------------------------------------//
   public final void blockOrAllowSet(String blockOrAllow)
   {
      // The mode comes from FilterAction.fromString; an ALLOW mode makes URL matches in
      // isCategoryBlocked return ALLOW.
      this.blockOrAllow = FilterAction.fromString(blockOrAllow);
   }

   //---------------------------------------------------------------------------------------------------------//
   public final boolean isBlockList()
   {
      // True only for BLOCK; an allow list or any other action gives false.
      return this.blockOrAllow == FilterAction.BLOCK;
   }

   //---------------------------------------------------------------------------------------------------------//
   public final boolean hasCoachedCategories()
   {
      return !coachedCategories.isEmpty();
   }

   //---------------------------------------------------------------------------------------------------------//
   public final List<String> urlsGet()
   {
      // Returns the live list; entries added through it bypass urlsAdd and so create no pattern.
      return this.urls;
   }
}
