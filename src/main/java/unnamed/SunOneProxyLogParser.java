package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class SunOneProxyLogParser extends NetscapeProxyMasterLog
{
	public static String logName="logsSunOneDirectoryProxyServer";


/**
 * All parsing behaviour comes from NetscapeProxyMasterLog; this class only adds the log name and
 * constructor logging.
 */
public SunOneProxyLogParser(cfsCfgMaster m,int type)
{
	super(m,type);

	String methodName="constructor";

	if (logging.getInstance().pminReady())
		logging.getInstance().pmin(logName,methodName,"BEGIN...");


	if (logging.getInstance().pminReady())
		logging.getInstance().pmin(logName,methodName,"END.");
}

}
