/*
 * Parses firewall logs through the configuration-driven base class, accepting only "accept" and
 * "drop" result codes in any letter case and mapping each code to a two-character notation.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;

public class CheckPointFirewallParser extends LogsMasterWithConfiguration
{
  public CheckPointFirewallParser(cfsCfgMaster cOwner)
  {
    super(cOwner);

    setCurrentLogfileName("logsCheckPointFirewall");
  }

  @Override
  public boolean isLegalResultCode(String sResultCode)
  {
    return ("accept".equalsIgnoreCase(sResultCode)) || ("drop".equalsIgnoreCase(sResultCode));
  }

  @Override
  public String getResultCodeNotation(String sResultCode)
  {
    // Mapping: "drop" gives "D-", "accept" gives two spaces, any other non-null code gives "U-",
    // and null gives "NO".
    String sReturn = "U-";

    if (sResultCode != null)
    {
      if ("drop".equalsIgnoreCase(sResultCode)) sReturn = "D-"; else if ("accept".equalsIgnoreCase(sResultCode)) {
          sReturn = "  ";
      }
    } else {
        sReturn = "NO";
    }

    return sReturn;
  }
}
