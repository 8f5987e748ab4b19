package unnamed;

import java.util.Vector;

/**
 * Sums the kilobytes read per site. Each row is a Vector of [categoryIndex as Integer, kilobytes
 * as Double].
 */
public class TopBandwidthSitesTask extends StatsXmlMaster {

  static private String xmlTag = "statsXmlTopBandwidthSites" ;

  public TopBandwidthSitesTask( ReportJob reportJob, QueryRecord record, ReportRequest request ){
    super(   reportJob,
             record,
             request );

   // do any init for stats objects
    totalCount = 0;
    cachedCount = 0;
    errorCount = 0;

    initFields();
    initLists();
    // A new map sized to the entry limit replaces whatever summaryMap the superclass or initLists
    // set up.
    summaryMap = new ObjectHashMap( ProxyServer.config.getMaxEntries() );
  }


  @Override
  public void updateData(){
    String methodName = "updateSpecialDataObject" ;

    Double  bytes = new Double( 0 );
    Vector row = new Vector();
    Vector updatedRow = new Vector();

    categoryIndex =  record.getCategoryIndex();
    String prefix = "" ;
    String key = record.getDomainNameRaw();
    String keyAlt = record.getDomainNameRaw() ;

    if( record.getDomainName().startsWith( "http://" ) ){
      prefix = "http://" ;
    }else if( record.getDomainName().startsWith( "https://" ) ){
      prefix = "https://" ;
    }else if( record.getDomainName().startsWith( "ssl://" ) ){
      prefix = "ssl://" ;
    }else if( record.getDomainName().startsWith( "ftp://" ) ){
      prefix = "ftp://" ;
    }else{
      int index = record.getDomainName().indexOf( "://" ) ;
      if( index > -1 && index < 6 ){
        prefix = record.getDomainName().substring( 0, index + 3 ) ;
      }
    }

    boolean prefixed = false ;
    if( record.getDomainName().startsWith( prefix + "www." ) ){
       keyAlt = "www." + keyAlt ;   // see if we have non www. version in hashtable
       prefixed = true ;
    }

    // create key to search for in table
    key = prefix + key;

    // create 2nd key to search for in table
    if( !keyAlt.startsWith( "www." ) ){
       keyAlt = "www." + keyAlt ;
    }
    keyAlt = prefix + keyAlt ;

    row = ( Vector ) summaryMap.get( key );

    Vector altRow = ( Vector ) summaryMap.get( keyAlt );

    // if key is not found in table
    if( row == null && altRow == null ){
      // Table full: the record's kilobytes are not counted; it is tallied as error, unknown and
      // skipped.
      if( summaryMap.size() >= ProxyServer.config.getMaxEntries() ){
        updateState.pending = false ;
        errorCount ++;
        unknownCount ++;
        skippedCount ++;
      }else{
        row = new Vector();
        row.addElement( new Integer( categoryIndex ) );
        row.addElement( new Double( record.getKilobytes() ) ); // add kilobytes
        if( prefixed ){
          Object old = summaryMap.put( keyAlt, row );
        }else{
          Object old = summaryMap.put( key, row );
        }
      }
    }else{
      // An exact key match takes priority, so the kilobytes are added to that row.
      if( row != null ){
        altRow = row ;
         keyAlt = key ;
      }

      // Index 1 holds the kilobytes, following the row layout [categoryIndex, kilobytes].
      Double total = ( Double ) altRow.elementAt( 1 );
      if( total == null ){
        total = new Double( 0 );
      }
      // A missing total counts as zero. For example, 12.5 plus a record of 3.0 KB stores 15.5.
      altRow.setElementAt( new Double( total.doubleValue() + record.getKilobytes()  ), 1 );
      // This writes the updated row back under the key it was found by.
      Object old = summaryMap.put( keyAlt, altRow );
    }
  }
}
