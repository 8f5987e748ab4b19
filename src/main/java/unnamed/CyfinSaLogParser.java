/*
 * Uses NetscapeProxyMasterLog's parsing unchanged. The constructor only forwards the plugin number
 * and writes begin and end trace messages under its own tag.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class CyfinSaLogParser extends NetscapeProxyMasterLog
{
  public static String logTag = "logsCyfinSA";
  
  public CyfinSaLogParser(cfsCfgMaster mcfg, int i) {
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
