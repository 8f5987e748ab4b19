/*
 * Holds four activity counters: hits, visits, bytes and duration. Callers either replace them with
 * the set methods or add to them with the add methods, and test whether each is positive.
 */
package unnamed;

public class ActivityCounts {

  private static final String statsKey = "statsActivityVolume";



  /**
   * The -1 starting values never outlast construction, because the constructor resets all four
   * counters to zero.
   */
  public int hits = -1;

  public int visits = -1;

  public double bytes = -1.0;

  public int duration = -1;




  public ActivityCounts() {
    setAll(0,0,0.0,0);
  }

  @Override
  public String toString() {
    // Renders visits first, then hits, bytes and duration; after addAll(2,1,512.0,30) on a new
    // object the result is v=1|h=2|b=512.0|d=30.
    StringBuffer buf = new StringBuffer();
    buf.append("v=");
    buf.append(getVisits());
    buf.append("|");
    buf.append("h=");
    buf.append(getHits());
    buf.append("|");
    buf.append("b=");
    buf.append(getBytes());
    buf.append("|");
    buf.append("d=");
    buf.append(getDuration());
    return buf.toString();
  }

  public int getHits() {
    return hits;
  }
  public int getVisits() {
    return visits;
  }
  public double getBytes() {
    return bytes;
  }
  public int getDuration() {
    return duration;
  }


  public void setAll(int hits2,int visits2,double bytes2,int duration2) {
    hits = hits2;
    visits = visits2;
    bytes = bytes2;
    duration = duration2;
  }

  public void setHits(int hits2) {
    hits = hits2;
  }
  public void setVisits(int visits2) {
    visits = visits2;
  }
  public void setBytes(double bytes2) {
    bytes = bytes2;
  }
  public void setDuration(int duration2) {
    duration = duration2;
  }


  /**
   * Adds to the current values instead of replacing them as setAll does.
   */
  public void addAll(int hits2,int visits2,double bytes2,int duration2) {
    hits += hits2;
    visits += visits2;
    bytes += bytes2;
    duration += duration2;
  }

  public void addHits(int hits2) {
    hits += hits2;
  }
  public void addVisits(int visits2) {
    visits += visits2;
  }
  public void addBytes(double bytes2) {
    bytes += bytes2;
  }
  public void addDuration(int duration2) {
    duration += duration2;
  }


  /**
   * Zero and negative counts both read as absent.
   */
  public boolean hasHits() {
   return(getHits() > 0);
  }

  public boolean hasVisits() {
   return(getVisits() > 0);
  }

  public boolean hasDuration() {
   return(getDuration() > 0);
  }

  public boolean hasBytes() {
   return(getBytes() > 0.0);
  }




  /**
   * Gives the same answer as hasVisits.
   */
  public boolean hasFilteredVisits() {
    return hasVisits();
  }
}
