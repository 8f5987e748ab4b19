/*
 * Reads W3C-style extended logs through the Squid parser base. initialize sets log type 2 before
 * building result codes. onReset sets tab as the record delimiter, space as the header delimiter
 * and "connect" as the SSL string.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class DellPowerAppCacheLogParser extends SquidProxyLogParser {
  
  private static String logTag = "logsDellPowerAppCacheEngine";
  
  public DellPowerAppCacheLogParser( cfsCfgMaster mcfg, int LASSplugin) {
    super( mcfg, LASSplugin );
    
    String methodName = "constructor";

    if ( logging.getInstance().pminReady() ) {
      logging.getInstance().pmin(logTag,methodName,"BEGIN...");
    }

    if ( logging.getInstance().pminReady() ) {
      logging.getInstance().pmin(logTag,methodName,"END." );
    }
    
  }
	
  @Override
  public void initialize( boolean isSmartFilter ){
	this.setLogType( 2 );
	setupResultCodes( isSmartFilter );
  }
  
  @Override
  public void onReset(){
	parseConfig.setTokenDelimiter("\t");
	parseConfig.setTokenHeaderDelimiter(" ");
	parseConfig.setSslString("connect");
	
	// These assignments store header field names, from "#Fields:" to "sc-bytes", in parseConfig's
	// token and default slots exactly as written.
	parseConfig.timeToken = "#Fields:";
	
	parseConfig.protocolToken = "date";
	
	parseConfig.urlAlt1Token = "time";
	
	parseConfig.urlAlt2Token = "c-ip";
	
	parseConfig.protocolDefault = "cs-authname";
	parseConfig.urlDefault = "";
      
	parseConfig.rcToken = "cs-method";
	
	parseConfig.bytesToken = "cs-uri";
	
	parseConfig.urlAlt1Default = "sc-status";
	
	parseConfig.dateDefault = "sc-bytes";
  }

}
