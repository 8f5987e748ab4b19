/*
 * Squid-derived parser that adds only its own log name and passes initialize's flag to
 * setupResultCodes; all other parsing behaviour comes from the base class.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class CiscoCacheEngineParser extends SquidProxyLogParser
{
  public static String logName = "logsCiscoCacheEngine";

  public CiscoCacheEngineParser(cfsCfgMaster cOwner, int nMaxProtocolLengh)
  {
    super(cOwner, nMaxProtocolLengh);

    String sMethod = "contructor";

    if (logging.getInstance().pminReady())
      logging.getInstance().pmin(logName, sMethod, "BEGIN...");

    if (logging.getInstance().pminReady())
      logging.getInstance().pmin(logName, sMethod, "END.");
  }

  @Override
  public void initialize(boolean fInitializeResultCodeMappings)
  {
    // The flag decides whether result code mappings are set up.
    setupResultCodes(fInitializeResultCodeMappings);
  }
}
