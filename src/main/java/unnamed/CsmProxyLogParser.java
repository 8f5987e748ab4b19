/*
 * Log parser that keeps SmartFilterPlugin's parsing and only adds begin and end trace messages in
 * its constructor.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class CsmProxyLogParser extends SmartFilterPlugin
{
  public static String logTag = "logsCsmProxy";
  
  public CsmProxyLogParser(cfsCfgMaster mcfg, int i) {
    super( mcfg, i );
	
	String methodName = "contructor";

    if ( logging.getInstance().pminReady() ) {
      logging.getInstance().pmin(logTag,methodName,"BEGIN...");
    }

    if ( logging.getInstance().pminReady() ) {
      logging.getInstance().pmin(logTag,methodName,"END." );
    }
	
  }
  
  /**
   * Builds only the result code table; nothing else is configured here.
   */
  @Override
  public void initialize( boolean isSmartFilter ) {
      setupResultCodes( isSmartFilter );
  }
}
