/*
 * Uses NetscapeProxyMasterLog's parsing unchanged. It passes the plugin number through and writes
 * begin and end trace messages under its own tag when that level is enabled.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class CyBlockApLogParser extends NetscapeProxyMasterLog
{
  public static String logTag = "logsCyBlockAP";
  
  public CyBlockApLogParser(cfsCfgMaster mcfg, int i) {
    super( mcfg, i );
	
	String methodName = "constructor";

    if ( logging.getInstance().pminReady() ) {
      logging.getInstance().pmin(logTag,methodName,"BEGIN...");
    }

    if ( logging.getInstance().pminReady() ) {
      logging.getInstance().pmin(logTag,methodName,"END." );
    }
	
  }
  
  
}
