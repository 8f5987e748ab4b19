/*
 * Holds one parsed import record as string fields kept in a single map: id, email, full name,
 * block policy and up to ten parent groups. Every setter trims its value and removes the key when
 * given null, so a getter returns null exactly when the field is unset. addGroup fills the parent
 * slots from 1 upward, getPath joins them in the reverse order, and clear or clearParents let one
 * object be reused across lines.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import wc.utils.logging.logging;

public class GaiImportLine {
  
  private static final String LOG_SOURCE = "gaiImportLine";
  
  private static final String KEY_ID = "ID";
  private static final String KEY_EMAIL = "EMAIL";
  private static final String KEY_FULLNAME = "FULLNAME";
  private static final String KEY_PARENT1 = "PARENT1";
  private static final String KEY_PARENT2 = "PARENT2";
  private static final String KEY_PARENT3 = "PARENT3";
  private static final String KEY_PARENT4 = "PARENT4";
  private static final String KEY_PARENT5 = "PARENT5";
  private static final String KEY_PARENT6 = "PARENT6";
  private static final String KEY_PARENT7 = "PARENT7";
  private static final String KEY_PARENT8 = "PARENT8";
  private static final String KEY_PARENT9 = "PARENT9";
  private static final String KEY_PARENT10 = "PARENT10";
  private static final String KEY_BLOCK_POLICY = "BLOCK_POLICY";
  
  /**
   * Only keys whose setter got a non-null value are present, which is what the null checks in
   * addGroup and getPath rely on.
   */
  private final Map<String, String> values = new HashMap<String, String>();

  public GaiImportLine() {
  }
  
  public void clear() {
    values.clear();
  }
  
  /**
   * Takes the lowest-numbered empty slot, so a gap left by a null setter is filled before higher
   * slots. An eleventh group is dropped with only an error log. A blank name trims to "", which
   * still fills a slot.
   */
  public void addGroup( String name ) {
    if (getParent1() == null) {
      setParent1( name );
    } else if (getParent2() == null) {
      setParent2( name );
    } else if (getParent3() == null) {
      setParent3( name );
    } else if (getParent4() == null) {
      setParent4( name );
    } else if (getParent5() == null) {
      setParent5( name );
    } else if (getParent6() == null) {
      setParent6( name );
    } else if (getParent7() == null) {
      setParent7( name );
    } else if (getParent8() == null) {
      setParent8( name );
    } else if (getParent9() == null) {
      setParent9( name );
    } else if (getParent10() == null) {
      setParent10( name );
    } else {
      if (logging.getInstance().perrReady()) {
      logging.getInstance().perr(LOG_SOURCE, "addGroup", "ERROR: Could not add group (" + name + ") because of depth limit. (" + 
                                 getParent10() + " - " + getParent9() + " - " + getParent8() + " - " + 
                                 getParent7() + " - " + getParent6() + " - " + getParent5() + " - " + 
                                 getParent4() + " - " + getParent3() + " - " + getParent2() + " - " + getParent1() + ")");
      }
    }
  } 
  
  /**
   * This is the map's own text, such as {ID=bob, PARENT1=Sales}, with entries in HashMap order.
   */
  public String toString() {
    return values.toString();
  }
  
  /**
   * Goes from parent10 down to parent1 with backslash separators. With groups added as "A" then
   * "B", the result is B\A. If only parent3 is set, the result is "C\", with a trailing separator
   * because parent1 is absent.
   */
  public String getPath() {
    StringBuffer sb = new StringBuffer();
    
    if (getParent10() != null) {
      sb.append( getParent10() ).append( "\\" );
    }
    if (getParent9() != null) {
      sb.append( getParent9() ).append( "\\" );
    }
    if (getParent8() != null) {
      sb.append( getParent8() ).append( "\\" );
    }
    if (getParent7() != null) {
      sb.append( getParent7() ).append( "\\" );
    }
    if (getParent6() != null) {
      sb.append( getParent6() ).append( "\\" );
    }
    if (getParent5() != null) {
      sb.append( getParent5() ).append( "\\" );
    }
    if (getParent4() != null) {
      sb.append( getParent4() ).append( "\\" );
    }
    if (getParent3() != null) {
      sb.append( getParent3() ).append( "\\" );
    }
    if (getParent2() != null) {
      sb.append( getParent2() ).append( "\\" );
    }
    if (getParent1() != null) {
      sb.append( getParent1() );
    }
    
    return sb.toString();
  }
  
  /**
   * Parent1 is left in place, so the next addGroup fills slot 2 under the kept first group.
   */
  public void clearParents() {
    
    setParent2( null );
    setParent3( null );
    setParent4( null );
    setParent5( null );
    setParent6( null );
    setParent7( null );
    setParent8( null );
    setParent9( null );
    setParent10( null );
    
  }
  
  public final String getId() {
    return values.get( KEY_ID );
  }
  
  public final String getEmail() {
    return values.get( KEY_EMAIL );
  }
  
  public final String getFullname() {
    return values.get( KEY_FULLNAME );
  }
  
  public final String getParent1() {
    return values.get( KEY_PARENT1 );
  }
  
  public final String getParent2() {
    return values.get( KEY_PARENT2 );
  }
  
  public final String getParent3() {
    return values.get( KEY_PARENT3 );
  }
  
  public final String getParent4() {
    return values.get( KEY_PARENT4 );
  }
  
  public final String getParent5() {
    return values.get( KEY_PARENT5 );
  }
  
  public final String getParent6() {
    return values.get( KEY_PARENT6 );
  }
  
  public final String getParent7() {
    return values.get( KEY_PARENT7 );
  }
  
  public final String getParent8() {
    return values.get( KEY_PARENT8 );
  }
  
  public final String getParent9() {
    return values.get( KEY_PARENT9 );
  }
  
  public final String getParent10() {
    return values.get( KEY_PARENT10 );
  }
  
  public final String getBlockPolicy() {
    return values.get( KEY_BLOCK_POLICY );
  }
  
  /**
   * The id is stored trimmed, so " bob " and "bob" give the same value. Null removes the key
   * rather than storing null. The other setters follow the same pattern.
   */
  public final void setId( String id ) {
    if (id != null) {
      values.put( KEY_ID, id.trim() );
    } else {
      values.remove(KEY_ID);
    }
  }
  
  public final void setEmail( String email ) {
    if (email != null) {
      values.put( KEY_EMAIL, email.trim() );
    } else {
      values.remove(KEY_EMAIL);
    }
  }
  
  public final void setFullname( String fullname ) {
    if (fullname != null) {
      values.put( KEY_FULLNAME, fullname.trim() );
    } else {
      values.remove(KEY_FULLNAME);
    }
  }
  
  public final void setParent1( String parent1 ) {
    if (parent1 != null) {
      values.put( KEY_PARENT1, parent1.trim() );
    } else {
      values.remove(KEY_PARENT1);
    }
  }
  
  public final void setParent2( String parent2 ) {
    if (parent2 != null) {
      values.put( KEY_PARENT2, parent2.trim() );
    } else {
      values.remove(KEY_PARENT2);
    }
  }
  
  public final void setParent3( String parent3 ) {
    if (parent3 != null) {
      values.put( KEY_PARENT3, parent3.trim() );
    } else {
      values.remove(KEY_PARENT3);
    }
  }
  
  public final void setParent4( String parent4 ) {
    if (parent4 != null) {
      values.put( KEY_PARENT4, parent4.trim() );
    } else {
      values.remove(KEY_PARENT4);
    }
  }
  
  public final void setParent5( String parent5 ) {
    if (parent5 != null) {
      values.put( KEY_PARENT5, parent5.trim() );
    } else {
      values.remove(KEY_PARENT5);
    }
  }
  
  public final void setParent6( String parent6 ) {
    if (parent6 != null) {
      values.put( KEY_PARENT6, parent6.trim() );
    } else {
      values.remove(KEY_PARENT6);
    }
  }
  
  public final void setParent7( String parent7 ) {
    if (parent7 != null) {
      values.put( KEY_PARENT7, parent7.trim() );
    } else {
      values.remove(KEY_PARENT7);
    }
  }
  
  public final void setParent8( String parent8 ) {
    if (parent8 != null) {
      values.put( KEY_PARENT8, parent8.trim() );
    } else {
      values.remove(KEY_PARENT8);
    }
  }
  
  public final void setParent9( String parent9 ) {
    if (parent9 != null) {
      values.put( KEY_PARENT9, parent9.trim() );
    } else {
      values.remove(KEY_PARENT9);
    }
  }
  
  public final void setParent10( String parent10 ) {
    if (parent10 != null) {
      values.put( KEY_PARENT10, parent10.trim() );
    } else {
      values.remove(KEY_PARENT10);
    }
  }
  
  public final void setBlockPolicy( String blockPolicy ) {
    if (blockPolicy != null) {
      values.put( KEY_BLOCK_POLICY, blockPolicy.trim() );
    } else {
      values.remove(KEY_BLOCK_POLICY);
    }
  }
  
}
