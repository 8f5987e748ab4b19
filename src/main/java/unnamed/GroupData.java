/*
 * Accumulates activity counts (hits, visits, bytes, duration) for one group or ID: running totals,
 * abuse totals, per-category, per-supplemental-category and per-hour ActivityCounts, per-category
 * hour tables, and a set of URLs. Callers feed records through the add methods, which look up or
 * create the keyed ActivityCounts and add into it. Getters read through the same lookup, so
 * reading an absent key inserts a zero entry. addAll and mergeCategory combine two objects, and
 * toString renders the whole state using category names from listhackInterface.
 */
package unnamed;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import wc.utils.list.listhackInterface;

public class GroupData {

  private static final String statsKey = "statsGroupOrId";



  private boolean enabled;

  /**
   * Chooses the toString layout: true prints id and idCounter, false prints group.
   */
  private boolean idBased;

  private int idCounter;

  private String group;

  private String label;

  private String kind;

  private String id;

  private long timestamp;

  private String note;


  /**
   * Running totals and abuse totals are separate ActivityCounts created by the constructor and
   * never reassigned.
   */
  private ActivityCounts totals;
  private ActivityCounts abuse;

  /**
   * Keyed by category number; stays null until the first lookup, and categoryCount and
   * categoryEntries treat null as empty.
   */
  private Hashtable<Integer,ActivityCounts> categoryCounts;
  /**
   * In toString a key of -1 is labeled Filtered Visits, and any other key at or below zero is
   * labeled UNKNOWN.
   */
  private Hashtable<Integer,ActivityCounts> supplementalCounts;
  /**
   * Keyed by hour number; mergeCategory also fills it from another object's per-category hours.
   */
  private Hashtable<Integer,ActivityCounts> hourCounts;
  /** The hours of each category's records (the category audit reports' hourly tables). */
  private Hashtable<Integer,GroupData> categoryHours;

  /**
   * Raw set of URL strings added by addUrl; a repeated URL is stored once.
   */
  private HashSet urls;




  /**
   * Leaves the three count maps and the per-category hour map null, so each is created only when
   * first used.
   */
  public GroupData() {
    setEnabled(false);
    setIdBased(false);
    setIdCounter(0);
    setGroup("");
    setLabel("");
    setKind("");
    setId("");
    setTimestamp(0L);
    setNote("");
    this.totals   = new ActivityCounts();
    this.abuse = new ActivityCounts();
    this.urls = new HashSet();
  }


  // Category maps are created on first use.
  public ActivityCounts categoryCountsFor(Integer catNum) {
    if (categoryCounts == null) {
      categoryCounts = new Hashtable<>();
    }
    ActivityCounts thisCategoryCounts;
    // A missing number gets a new zero-filled ActivityCounts stored in the map, so the returned
    // object is live and callers can add to it directly; a lookup alone also makes the entry
    // count.
    if (categoryCounts.containsKey(catNum)) {
      thisCategoryCounts = categoryCounts.get(catNum);
    }
    else {
      thisCategoryCounts = new ActivityCounts();
      categoryCounts.put(catNum,thisCategoryCounts);
    }
    return thisCategoryCounts;
  }


  /**
   * Same create-on-lookup behavior as categoryCountsFor, on the supplemental map.
   */
  public ActivityCounts supplementalCountsFor(Integer catNum) {
    if (supplementalCounts == null) {
      supplementalCounts = new Hashtable<>();
    }
    ActivityCounts thisCategoryCounts;
    if (supplementalCounts.containsKey(catNum)) {
      thisCategoryCounts = supplementalCounts.get(catNum);
    }
    else {
      thisCategoryCounts = new ActivityCounts();
      supplementalCounts.put(catNum,thisCategoryCounts);
    }
    return thisCategoryCounts;
  }


  /**
   * Same create-on-lookup behavior as categoryCountsFor, keyed by hour.
   */
  public ActivityCounts hourCountsFor(Integer hourNum) {
    if (hourCounts == null) {
      hourCounts = new Hashtable<>();
    }
    ActivityCounts thisHourCounts;
    if (hourCounts.containsKey(hourNum)) {
      thisHourCounts = hourCounts.get(hourNum);
    }
    else {
      thisHourCounts = new ActivityCounts();
      hourCounts.put(hourNum,thisHourCounts);
    }
    return thisHourCounts;
  }


  /**
   * Adds instead of replacing: two calls with (3,1,100.0,5) on a new object leave totals at
   * (6,2,200.0,10).
   */
  public void setTotals(int hits,int visits,double bytes,int duration) {
    addTotalHits(hits);
    addTotalVisits(visits);
    addTotalBytes(bytes);
    addTotalDuration(duration);
  }


  /**
   * Touches only the category entry; the running totals change only if the caller also calls
   * setTotals.
   */
  public void addCategory(int catNum,int hits,int visits,double bytes,int duration) {
    categoryCountsFor(new Integer(catNum)).addAll(hits,visits,bytes,duration);
  }


  public void addSupplemental(int catNum,int hits,int visits,double bytes,int duration) {
    supplementalCountsFor(new Integer(catNum)).addAll(hits,visits,bytes,duration);
  }


  /**
   * Accumulates into the hour entry, creating it at zero for a new hour.
   */
  public void addHour(int hourNum,int hits,int visits,double bytes,int duration) {
    hourCountsFor(new Integer(hourNum)).addAll(hits,visits,bytes,duration);
  }


  /** Adds a record of the category to the category's hours. */
  public void addCategoryHour(int catNum,int hourNum,int hits,int visits,double bytes,int duration) {
    if (categoryHours == null) {
      categoryHours = new Hashtable<>();
    }
    // Each category gets its own nested GroupData whose hour map serves as that category's hourly
    // table; computeIfAbsent creates it on the first hour recorded.
    categoryHours.computeIfAbsent(catNum, k -> new GroupData()).addHour(hourNum,hits,visits,bytes,duration);
  }


  // Adds one category of oldStats (its hours too) into newStats and returns newStats.
  public GroupData mergeCategory(int catNum,GroupData newStats,GroupData oldStats) {
    // No copy is made: newStats itself is changed and is the object returned.
    GroupData updatedStats = newStats;

    // The old category's four values go both into the same category and into the running totals.
    // Reading them through getCategoryHits and its siblings inserts a zero entry into oldStats
    // when it lacks the category.
    updatedStats.addCategory(catNum,oldStats.getCategoryHits(catNum),oldStats.getCategoryVisits(catNum),oldStats.getCategoryBytes(catNum),oldStats.getCategoryDuration(catNum));
    updatedStats.setTotals(oldStats.getCategoryHits(catNum),oldStats.getCategoryVisits(catNum),oldStats.getCategoryBytes(catNum),oldStats.getCategoryDuration(catNum));
    // Hours come from oldStats' per-category hour table and are added to newStats' overall hour
    // map, not to a per-category table.
    GroupData hours = (oldStats.categoryHours == null) ? null : oldStats.categoryHours.get(catNum);
    // With no hour table the loop gets an empty entry set and runs zero times.
    for (Map.Entry<Integer,ActivityCounts> e : (hours == null) ? new GroupData().hourEntries() : hours.hourEntries()) {
      updatedStats.addHour(e.getKey().intValue(), e.getValue().getHits(), e.getValue().getVisits(), e.getValue().getBytes(), e.getValue().getDuration());
    }
    return updatedStats;
  }


  @Override
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("new[");
    buf.append(getKind());
    buf.append("(");
    buf.append(getLabel());
    buf.append(")");
    buf.append("->");
    if (isIdBased()) {
      buf.append("id(");
      buf.append(getId());
      buf.append("),");
      buf.append("idCounter(");
      buf.append(getIdCounter());
      buf.append("),");
    }
    else {
      buf.append("group(");
      buf.append(getGroup());
      buf.append("),");
    }
    buf.append("cats[");
    buf.append(categoryCount());
    buf.append("],");
    buf.append("supp cats[");
    buf.append(supplementalCount());
    buf.append("],");
    buf.append("hours[");
    buf.append(hourCount());
    buf.append("]--");
    buf.append("Other(");
    // Share of total visits in the Other category, formatted by StringUtil.formatPercent. The
    // lookup inserts an Other entry if it is absent, so the later categoryCount check sees at
    // least one category.
    buf.append(StringUtil.formatPercent(getCategoryVisits(listhackInterface.getInstance().getOtherIndex()),getTotalVisits()));
    buf.append("),");
    buf.append("totals(");
    buf.append(totals.toString());
    buf.append("),");
    buf.append("abuse(");
    buf.append(abuse.toString());
    buf.append("),");

    if (categoryCount() <= 0) {
      buf.append("no category data,");
    }
    else {
      buf.append("cats:");
      // Entries print in Hashtable iteration order, each named through listhackInterface.
      for (Map.Entry entry : this.categoryEntries()) {
        buf.append(listhackInterface.getInstance().getCategoryName(((Integer) entry.getKey()) ));
        buf.append("(");
        buf.append(((ActivityCounts)entry.getValue()).toString());
        buf.append("),");
      }
    }

    if (supplementalCount() <= 0) {
      buf.append("no supplemental category data,");
    }
    else {
      buf.append("supp cats:");
      for (Map.Entry entry : this.supplementalEntries()) {
        int catNum = ((Integer) entry.getKey());
        // Positive keys are category numbers, and -1 is a separate filtered-visits bucket.
        if (catNum > 0) {
          buf.append(listhackInterface.getInstance().getCategoryName(catNum));
        }
        else if (catNum == -1) {
          buf.append("Filtered Visits");
        }
        else {
          buf.append("UNKNOWN");
        }
        buf.append("(");
        buf.append(((ActivityCounts)entry.getValue()).toString());
        buf.append("),");
      }
    }

    if (hourCount() <= 0) {
      buf.append("no hourly data");
    }
    else {
      buf.append("hours:");
      for (Map.Entry entry : this.hourEntries()) {
        buf.append(((Integer) entry.getKey()));
        buf.append("(");
        buf.append(((ActivityCounts)entry.getValue()).toString());
        buf.append("),");
      }
    }
    buf.append("]");
    return buf.toString();
  }


  // Accessors -------------------------------------------------------

  public final String getLabel() {
    return label;
  }
  public final String getKind() {
    return kind;
  }
  public final int getIdCounter() {
    return idCounter;
  }
  public final boolean isEnabled() {
    return enabled;
  }
  public final boolean isIdBased() {
    return idBased;
  }
  public final String getGroup() {
    return group;
  }
  public final String getId() {
    return id;
  }
  public final long getTimestamp() {
    return timestamp;
  }
  public final String getNote() {
    return note;
  }


  public final int getTotalHits() {
    return this.totals.getHits();
  }
  public final int getTotalVisits() {
    return this.totals.getVisits();
  }
  public final double getTotalBytes() {
    return this.totals.getBytes();
  }
  public final int getTotalDuration() {
    return this.totals.getDuration();
  }


  public final int getAbuseHits() {
    return this.abuse.getHits();
  }
  public final int getAbuseVisits() {
    return this.abuse.getVisits();
  }
  public final double getAbuseBytes() {
    return this.abuse.getBytes();
  }
  public final int getAbuseDuration() {
    return this.abuse.getDuration();
  }


  public final HashSet getUrls() {
    return urls;
  }

  public final Iterator iterateUrls() {
    return urls.iterator();
  }


  /**
   * Like every category, supplemental and hour getter here, this reads through the
   * create-on-lookup method, so asking about an absent number adds a zero entry and raises
   * categoryCount.
   */
  public final int getCategoryHits(int catNum) {
    return categoryCountsFor(new Integer(catNum)).getHits();
  }
  public final int getCategoryVisits(int catNum) {
    return categoryCountsFor(new Integer(catNum)).getVisits();
  }
  public final double getCategoryBytes(int catNum) {
    return categoryCountsFor(new Integer(catNum)).getBytes();
  }
  public final int getCategoryDuration(int catNum) {
    return categoryCountsFor(new Integer(catNum)).getDuration();
  }


  public final int getSupplementalHits(int catNum) {
    return supplementalCountsFor(new Integer(catNum)).getHits();
  }
  public final int getSupplementalVisits(int catNum) {
    return supplementalCountsFor(new Integer(catNum)).getVisits();
  }
  public final double getSupplementalBytes(int catNum) {
    return supplementalCountsFor(new Integer(catNum)).getBytes();
  }
  public final int getSupplementalDuration(int catNum) {
    return supplementalCountsFor(new Integer(catNum)).getDuration();
  }


  public final int getHourHits(int hourNum) {
    return hourCountsFor(new Integer(hourNum)).getHits();
  }
  public final int getHourVisits(int hourNum) {
    return hourCountsFor(new Integer(hourNum)).getVisits();
  }
  public final double getHourBytes(int hourNum) {
    return hourCountsFor(new Integer(hourNum)).getBytes();
  }
  public final int getHourDuration(int hourNum) {
    return hourCountsFor(new Integer(hourNum)).getDuration();
  }


  public final int categoryCount() {
    return (categoryCounts == null) ? 0 : categoryCounts.size();
  }

  public final int supplementalCount() {
    return (supplementalCounts == null) ? 0 : supplementalCounts.size();
  }

  public final int hourCount() {
    return (hourCounts == null) ? 0 : hourCounts.size();
  }

  /**
   * Returns the live entry set of the map, or a fresh empty set when the map has not been created.
   */
  public final Set<Map.Entry<Integer,ActivityCounts>> categoryEntries() {
    return (categoryCounts == null) ? new Hashtable<Integer,ActivityCounts>().entrySet() :  categoryCounts.entrySet();
  }

  public final Set<Map.Entry<Integer,ActivityCounts>> supplementalEntries() {
    return (supplementalCounts == null) ? new Hashtable<Integer,ActivityCounts>().entrySet() :  supplementalCounts.entrySet();
  }

  public final Set<Map.Entry<Integer,ActivityCounts>> hourEntries() {
    return (hourCounts == null) ? new Hashtable<Integer,ActivityCounts>().entrySet() : hourCounts.entrySet();
  }


  // Mutators -------------------------------------------------------

  public final void setLabel(String label) {
    this.label = label;
  }
  public final void setKind(String kind) {
    this.kind = kind;
  }
  public final void setIdCounter(int idCounter) {
    this.idCounter = idCounter;
  }
  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
  public final void setIdBased(boolean idBased) {
    this.idBased = idBased;
  }
  public final void setGroup(String group) {
    this.group = group;
  }
  public final void setId(String id) {
    this.id = id;
  }
  public final void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }
  public final void setNote(String note) {
    this.note = note;
  }

  /**
   * Resets to the empty string, the same value the constructor sets.
   */
  public final void clearNote() {
    this.note = "";
  }

  public final void setTotalHits(int hits) {
    this.totals.setHits(hits);
  }
  public final void setTotalVisits(int visits) {
    this.totals.setVisits(visits);
  }
  public final void setTotalBytes(double bytes) {
    this.totals.setBytes(bytes);
  }
  public final void setTotalDuration(int duration) {
    this.totals.setDuration(duration);
  }


  public final void setAbuseHits(int hits) {
    this.abuse.setHits(hits);
  }
  public final void setAbuseVisits(int visits) {
    this.abuse.setVisits(visits);
  }
  public final void setAbuseBytes(double bytes) {
    this.abuse.setBytes(bytes);
  }
  public final void setAbuseDuration(int duration) {
    this.abuse.setDuration(duration);
  }



  public final void addTotalHits(int n) {
    this.totals.addHits(n);
  }
  public final void addTotalVisits(int n) {
    this.totals.addVisits(n);
  }
  public final void addTotalBytes(double n) {
    this.totals.addBytes(n);
  }
  public final void addTotalDuration(int n) {
    this.totals.addDuration(n);
  }


  public final void addAbuseHits(int n) {
    this.abuse.addHits(n);
  }
  public final void addAbuseVisits(int n) {
    this.abuse.addVisits(n);
  }
  public final void addAbuseBytes(double n) {
    this.abuse.addBytes(n);
  }
  public final void addAbuseDuration(int n) {
    this.abuse.addDuration(n);
  }


  public final void addUrl(String url) {
    this.urls.add(url);
  }


  public final boolean hasTotalHits() {
   return(getTotalHits() > 0);
  }
  public final boolean hasTotalVisits() {
   return(getTotalVisits() > 0);
  }
  public final boolean hasTotalBytes() {
   // True only above 0.0, the same test the other has methods use.
   return(getTotalBytes() <= 0.0) ? false : true ;
  }
  public final boolean hasTotalDuration() {
   return(getTotalDuration() > 0);
  }


  /**
   * Checks presence without creating an entry, unlike getCategoryHits; an all-zero entry created
   * by an earlier lookup still counts as present.
   */
  public final boolean hasCategory(int catNum) {
   return(categoryCounts != null && categoryCounts.containsKey(new Integer(catNum)));
  }
  public final boolean hasSupplemental(int catNum) {
   return(supplementalCounts != null && supplementalCounts.containsKey(new Integer(catNum)));
  }
  public final boolean hasHour(int hourNum) {
   return(hourCounts != null && hourCounts.containsKey(new Integer(hourNum)));
  }


  /**
   * Creates the entry if it is absent, then returns true only when its visits exceed zero.
   */
  public final boolean hasCategoryVisits(int catNum) {
   return(categoryCountsFor(new Integer(catNum)).hasVisits());
  }

  public final boolean hasCategoryHits(int catNum) {
   return(categoryCountsFor(new Integer(catNum)).hasHits());
  }


  public final boolean hasSupplementalVisits(int catNum) {
   return(supplementalCountsFor(new Integer(catNum)).hasVisits());
  }

  public final boolean hasSupplementalHits(int catNum) {
   return(supplementalCountsFor(new Integer(catNum)).hasHits());
  }


  // The report builders' names of the totals.
  public final int totalHitsGet()      { return getTotalHits(); }
  public final double totalBytesGet()  { return getTotalBytes(); }
  public final int abuseVisitsGet()    { return getAbuseVisits(); }
  /**
   * getVisitCount and getTotal both return total visits.
   */
  public final int getVisitCount()     { return getTotalVisits(); }
  public final int getTotal()          { return getTotalVisits(); }
  /** The count used instead of visits when the report counts abuse. */
  public final int getAlternateCount() { return getAbuseVisits(); }
  public final double getBytesRead()   { return getTotalBytes(); }
  /**
   * Returns the raw byte total with no scaling, the same value as getBytesRead.
   */
  public final double getKilobytes()   { return getTotalBytes(); }
  public final int getCategoryCount(int catNum) { return getCategoryVisits(catNum); }
  public final boolean hasVisits(int catNum)    { return hasCategoryVisits(catNum); }
  public final boolean hasHits(int catNum)      { return hasCategoryHits(catNum); }
  public final Set<Map.Entry<Integer,ActivityCounts>> getCategoryEntries() { return categoryEntries(); }

  /** Whether the category has filtered (denied) visits, which are counted in its duration. */
  public final boolean hasFilteredCategoryVisits(int catNum) {
   // Creates the entry if it is absent; zero or negative duration gives false.
   return(categoryCountsFor(new Integer(catNum)).hasDuration());
  }

  /** Adds every total, category, supplemental category and hour of another object to this one. */
  public final void addAll(GroupData other) {
    // setTotals adds, so the other object's totals accumulate on top of these.
    setTotals(other.getTotalHits(), other.getTotalVisits(), other.getTotalBytes(), other.getTotalDuration());
    // Abuse counts are summed the same way.
    this.abuse.addAll(other.getAbuseHits(), other.getAbuseVisits(), other.getAbuseBytes(), other.getAbuseDuration());
    for (Map.Entry<Integer,ActivityCounts> e : other.categoryEntries()) {
      ActivityCounts c = e.getValue();
      // addCategory creates any category this object lacks and sums into existing ones; for
      // example, visits of 4 here and 3 in the other object give 7.
      addCategory(e.getKey().intValue(), c.getHits(), c.getVisits(), c.getBytes(), c.getDuration());
    }
    for (Map.Entry<Integer,ActivityCounts> e : other.supplementalEntries()) {
      ActivityCounts c = e.getValue();
      addSupplemental(e.getKey().intValue(), c.getHits(), c.getVisits(), c.getBytes(), c.getDuration());
    }
    for (Map.Entry<Integer,ActivityCounts> e : other.hourEntries()) {
      ActivityCounts c = e.getValue();
      addHour(e.getKey().intValue(), c.getHits(), c.getVisits(), c.getBytes(), c.getDuration());
    }
    // Union of both URL sets.
    this.urls.addAll(other.getUrls());
  }
}
