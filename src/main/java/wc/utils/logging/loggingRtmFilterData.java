/*
 * Holds a set of filter settings: a bitmask choosing user and/or category filtering, lists of
 * group numbers, ids and category strings, a result limit and an update interval in milliseconds.
 * Objects can be copied, printed for debugging, written as a plain XML block, or serialized by
 * toXmlScript into a series of setter and adder calls built by XmlCommandBuilder. Those calls name
 * the String-taking setters and the ...Add methods, which parse their input through
 * DateFormatter2, passing the current field or a fixed value as the first argument.
 */
package wc.utils.logging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ListMatcher;
import unnamed.DateFormatter2;
import unnamed.XmlCommandBuilder;

public class loggingRtmFilterData
{
   // vars
   private static final String CURRENT_CLASS_NAME = "loggingRtmFilterData";

   // filter masks used to determine which filter to apply
   public  static final int       FILTER_NONE     = 0;
   public  static final int       FILTER_USER     = 1;
   public  static final int       FILTER_CAT      = 2;

   /**
    * Parallel arrays: maxResultsSelection[i] pairs with maxResultsSelectionStrings[i], so index 3
    * is 50 and "50 URLs"; both arrays must keep the same length and order.
    */
   public  static final int[]     maxResultsSelection = { 5, 10, 25, 50, 100 };
   public  static final String[]        maxResultsSelectionStrings   =
   { 
      "5 URLs", 
      "10 URLs", 
      "25 URLs",
      "50 URLs",
      "100 URLs"
   };
   /**
    * Values are milliseconds paired index by index with updateFrequencySelectionStrings, for
    * example 15000 with "15 Seconds".
    */
   public  static final long[]    updateFrequencySelection = {
      500, 1000, 2000, 3000, 4000, 5000, 15000, 30000, 60000
   };
   public  static final String[]  updateFrequencySelectionStrings = 
   { 
      "Half Second",  "1 Second",  "2 Seconds", "3 Seconds", "4 Seconds", 
      "5 Seconds",    "15 Seconds", "30 Seconds", "1 Minute"
   };
   /**
    * Index 5 selects 5000, the "5 Seconds" entry; reordering the array changes this default.
    */
   public  static final long      updateFrequencySelectionDefault = updateFrequencySelection[5];

   // private vars
   private int                    filterMask;

   private List<Long>             groups;
   private List<String>           ids;
   private List<String>           categories;
   private int                    maxResults;
   private long                   updateFrequency;
   
   
   //-----------------------------------------------------
   // METHOD: loggingRtmFilterData (default) ctor
   //-----------------------------------------------------
   public loggingRtmFilterData()
   {
      this(null);
   }

   
   //-----------------------------------------------------
   // METHOD: loggingRtmFilterData (copy) ctor
   //-----------------------------------------------------
   // null data == default values
   //-----------------------------------------------------
   public loggingRtmFilterData(loggingRtmFilterData src)
   {
      // The copy gets new ArrayLists, so adding to or clearing its lists leaves src untouched; the
      // Long and String elements themselves are shared, which is harmless since both types are
      // immutable.
      if(null != src){
         filterMask               = src.filterMaskGet();
         groups                   = new ArrayList<Long>(src.groupsGet());
         ids                      = new ArrayList<String>(src.idsGet());
         categories               = new ArrayList<String>(src.categoriesGet());
         maxResults               = src.maxResultsGet();
         updateFrequency          = src.updateFrequencyGet();
      }
      else{
         filterMask               = FILTER_NONE;
         groups                   = new ArrayList<Long>();
         ids                      = new ArrayList<String>();
         categories               = new ArrayList<String>();
         // The default limit is maxResultsSelection[3], which is 50.
         maxResults               = maxResultsSelection[3];
         updateFrequency          = updateFrequencySelectionDefault;
      }
   }
   
   
   //-----------------------------------------------------
   // METHOD: toString
   //-----------------------------------------------------
   @Override
   public String toString()
   {
      StringBuffer sbuff = new StringBuffer();

      sbuff.append(" Rtm Filter Data Start $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
      sbuff.append("filterMask: ").append(filterMask).append("\n");
      sbuff.append("groups:\n");
      for(Long n:groups){
         sbuff.append(" + ").append(n.toString()).append("\n");
      }
      sbuff.append("ids:\n");
      for(String s:ids){
         sbuff.append(" + ").append(s).append("\n");
      }
      sbuff.append("categories:\n");
      for(String s:categories){
         sbuff.append(" + ").append(s).append("\n");
      }
      sbuff.append("maxResults: ").append(maxResults).append("\n");
      sbuff.append("updateFrequency: ").append(updateFrequency).append("\n");
      sbuff.append(" Rtm Filter Data End   $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");

      return sbuff.toString();
   }
   
   
   //-----------------------------------------------------
   // METHOD: toXml
   //-----------------------------------------------------
   public String toXml(String indent)
   {
      StringBuffer sbuff = new StringBuffer();

      // The indent argument becomes the attribute name, not whitespace: toXml("name") writes
      // <class name="...">, with the class name as its value.
      sbuff.append("\t\t").append("<class ").append(indent).append("=\"").append(getClass().getName()).append("\">\n");
      // primitive types
      sbuff.append("\t\t\t").append("<set filterMask=\"").append(filterMask).append("\" />\n");

      // groups
      for(Long n:groups){
         sbuff.append("\t\t\t").append("<add group=\"").append(n).append("\" />\n");
      }

      // ids
      for(String s:ids){
         sbuff.append("\t\t\t").append("<add id=\"").append(s).append("\" />\n");
      }

      // categories
      for(String s:categories){
         sbuff.append("\t\t\t").append("<add category=\"").append(s).append("\" />\n");
      }

      sbuff.append("\t\t\t").append("<set maxResults=\"").append(maxResults).append("\" />\n");
      sbuff.append("\t\t\t").append("<set updateFrequency=\"").append(updateFrequency).append("\" />\n");
      sbuff.append("\t\t").   append("</class>\n");

      return sbuff.toString();
   }


   //-----------------------------------------------------
   // METHOD: toXmlScript (serialize object)
   //-----------------------------------------------------
   // RESPONSIBILITIES:
   // Serialize the current object
   //-----------------------------------------------------
   public String toXmlScript(String offset)
   {
      StringBuffer sbuff = new StringBuffer();
      // One argument list is reused for every call, so it is cleared before each build; without
      // that, each call would also carry the earlier arguments. The scalar setters are written
      // first, then one call per group, id and category in list order.
      List         args  = new ArrayList();
      
      // header
      sbuff.append(offset).append("<object class=\"").append(getClass().getCanonicalName()).append("\" />\n");
      
      // setters
      // filterMask
      args.clear();
      args.add(new Integer(filterMask));
      // The method names written here match this class's setters; filterMaskSet, maxResultsSet and
      // updateFrequencySet each also have a String overload.
      sbuff.append(XmlCommandBuilder.buildXmlMethod("filterMaskSet", true, null, args, offset)).append("\n");
      
      // maxResults
      args.clear();
      args.add(new Integer(maxResults));
      sbuff.append(XmlCommandBuilder.buildXmlMethod("maxResultsSet", true, null, args, offset)).append("\n");

      // updateFrequencySet
      args.clear();
      args.add(new Long(updateFrequency));
      sbuff.append(XmlCommandBuilder.buildXmlMethod("updateFrequencySet", true, null, args, offset)).append("\n");

      // groups
      for(Long n:groups){
         args.clear();
         // Group numbers are written as strings to match groupAdd, which takes a String and parses
         // it back into a Long.
         args.add("" + n);
         sbuff.append(XmlCommandBuilder.buildXmlMethod("groupAdd", true, null, args, offset)).append("\n");
      }

      // ids
      for(String s:ids){
         args.clear();
         args.add(s);
         sbuff.append(XmlCommandBuilder.buildXmlMethod("idAdd", true, null, args, offset)).append("\n");
      }

      // categories
      for(String s:categories){
         args.clear();
         args.add(s);
         sbuff.append(XmlCommandBuilder.buildXmlMethod("categoryAdd", true, null, args, offset)).append("\n");
      }

      return sbuff.toString();
   }

   
   //-----------------------------------------------------
   // METHOD: getters
   //-----------------------------------------------------
   public int           filterMaskGet()         { return filterMask; }
   /**
    * Returns the live list, not a copy, so changes made by the caller change this object.
    */
   public List<Long>    groupsGet()             { return groups; } 
   public List<String>  groupsStringsGet()
   {
      List<String>    result = new ArrayList<String>();

      // convert longs to strings
      for(Long n:groups){
         result.add(n.toString());
      }

      return result;
   }

   /**
    * Each group number is looked up through ListMatcher.getGroupName, once per entry and in list
    * order, so duplicate numbers give duplicate names.
    */
   public List<String>  groupNamesGet()
   {
      List<String> result = new ArrayList<String>();

      // convert group ids to names
      for(Long n:groups){
         result.add(ListMatcher.getGroupName(n.longValue()));
      }

      return result;
   }

   public List<String>  idsGet()                { return ids; } 
   public List<String>  categoriesGet()         { return categories; } 
   public List<Integer> categoriesIntGet()
   {
      List<Integer> result = new ArrayList<Integer>();
      int           value;

      // convert strings to integers, skipping unparsable ones
      for(String s:categories){
         // -1 is both the value passed in and the skip marker, so an entry that yields -1 is
         // dropped; a category string "-1" is also left out.
         value = DateFormatter2.parseInt(-1, s);
         if(-1 != value){
            result.add(value);
         }
      }

      return result;
   }

   public int           maxResultsGet()         { return maxResults; } 
   public long          updateFrequencyGet()    { return updateFrequency; } 
   
   /**
    * The iterators run over the live lists, so removing through them changes this object.
    */
   public Iterator<Long>    groupsIteratorGet()     { return groups.iterator(); }
   public Iterator<String>  idsIteratorGet()        { return ids.iterator(); }
   public Iterator<String>  categoriesIteratorGet() { return categories.iterator(); }
   
   //-----------------------------------------------------
   // METHOD: setters
   //-----------------------------------------------------
   public void filterMaskSet(int value)                   { filterMask = value; }
   /**
    * These setters store the caller's list itself, so later changes the caller makes to that list
    * show up here too.
    */
   public void groupsSet(List<Long> groups)               { this.groups = groups; }
   public void idsSet(List<String> ids)                   { this.ids = ids; }
   public void categoriesSet(List<String> categories)     { this.categories = categories; }
   public void maxResultsSet(int value)                   { this.maxResults = value; }
   public void updateFrequencySet(long value)             { this.updateFrequency = value; }
   
   
   //-----------------------------------------------------
   // METHOD: reset
   //-----------------------------------------------------
   public void groupsReset()                  { groups.clear(); }
   public void idsReset()                     { ids.clear(); }
   public void categoriesReset()              { categories.clear(); }
   
   
   //-----------------------------------------------------
   // METHOD: list setters
   //-----------------------------------------------------
   public void filterMaskSet(String value)
   {
      // The current mask is passed as the first argument, the same pattern that maxResultsSet and
      // updateFrequencySet use with their own fields.
      filterMask = DateFormatter2.parseInt(filterMask, value);
   }

   public void groupAdd(String value)
   {
      // default to group "1"
      groups.add(new Long(DateFormatter2.parseLong(1L, value)));
   }

   public void idAdd(String value)
   {
      // Duplicates are not checked; adding the same id twice stores it twice.
      ids.add(value);
   }
   
   public void categoryAdd(String value)
   {
      categories.add(value);
   }

   public void maxResultsSet(String value)
   {
      maxResults = DateFormatter2.parseInt(maxResults, value);
   }

   public void updateFrequencySet(String value)
   {
      updateFrequency = DateFormatter2.parseLong(updateFrequency, value);
   }
   
   /**
    * Only an exact 0 counts as off; a mask holding only bits outside 1 and 2, such as 4, is
    * neither off, user nor category.
    */
   public boolean isFilterOff()           { return (filterMask == FILTER_NONE); }
   /**
    * Each test checks a single bit, so mask 3 makes both isFilterUser and isFilterCats true.
    */
   public boolean isFilterUser()          { return ((filterMask & FILTER_USER) == FILTER_USER); }
   public boolean isFilterCats()          { return ((filterMask & FILTER_CAT) == FILTER_CAT); }
   
}
