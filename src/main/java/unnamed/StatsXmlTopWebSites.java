package unnamed;

import java.util.Vector;

public class StatsXmlTopWebSites extends StatsXmlMaster {

  static private String xmlTag = "statsXmlTopWebSites" ;

  public StatsXmlTopWebSites( ReportJob reportJob, QueryRecord record, ReportRequest request ){
    super(   reportJob,
             record,
             request );

   // do any init for stats objects
    totalCount = 0;
    cachedCount = 0;
    errorCount = 0;

    initFields();
    initLists();
    // Created with the configured maximum, the bound updateData checks before adding a new site.
    summaryMap = new ObjectHashMap( ProxyServer.config.getMaxEntries() );
  }


  @Override
  public void updateData(){
    String methodName = "updateSpecialDataObject" ;

    Integer  bytes = new Integer( 0 );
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
      // Neither key has a row, so this record would need a new entry in the map.
      if( summaryMap.size() >= ProxyServer.config.getMaxEntries() ){
        updateState.pending = false ;
        errorCount ++;
        unknownCount ++;
        skippedCount ++;
      }else{
        row = new Vector();
        row.addElement( new Integer( categoryIndex ) );
        row.addElement( new Integer( record.getVisits() ) ); // add visits
        if( prefixed ){
          Object old = summaryMap.put( keyAlt, row );
        }else{
          Object old = summaryMap.put( key, row );
        }
      }
    }else{
      // If both keys match, the plain-key row is used and rewritten under that key.
      if( row != null ){
        altRow = row ;
         keyAlt = key ;
      }

      Integer total = ( Integer ) altRow.elementAt( 1 );
      // A missing count is treated as zero before adding the record's visits.
      if( total == null ){
        total = new Integer( 0 );
      }
      // A row at 12 visits updated by a record with 3 visits becomes 15.
      altRow.setElementAt( new Integer( total.intValue() + record.getVisits() ), 1 );
      Object old = summaryMap.put( keyAlt, altRow );
    }
  }

}
