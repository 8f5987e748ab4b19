package unnamed;

import wc.cf.server.cfsCfgMaster;

public class TrendMicroIwsaLogParser extends LogsMasterWithConfiguration {

	/**
	 * May be <i>True</i> if this is URL blocking.
	 */

  private boolean inUrlBlocking = false;

	public TrendMicroIwsaLogParser (cfsCfgMaster h_profilerPathValue) {
		super(h_profilerPathValue);
		setCurrentLogfileName("logsTrendMicroIwsa");
	} // Constructor

	/**
	 * Determines whether a response code is in the range the user specified.
	 *
	 * @param h_resultCode The response code to be validated.
	 * @return Always returns <i>True</i>.
	 */

	@Override
	public boolean isLegalResultCode (String h_resultCode) {
		// Every result code is accepted, whatever range the user set.
		return true;
	} // isLegalResultCode

	/**
	 * This method determines the notation needed to make an accurate result code indicator,
	 * denoting whether or not the last record was a block.
	 *
	 * @return The leader required to formatting the result code properly.
	 */

  @Override
  public String getResultCodeNotation (String line) {
    String results = "  ";
    // "D-" marks a blocked record; any other record gets two spaces, so the leader is always two
    // characters.
    if (inUrlBlocking) results = "D-";
    return results;
  } // getResultCodeNotation

	/**
	 * Notes whether the line is a URL blocking event and removes
	 * everything before the <i>tk_username</i> field.
	 *
	 * @param line The line of log file data to process.
	 */

  @Override
  public String preprocessRecord (String line) {
    // The flag is set on every line before the result code leader is built, so it always reflects
    // the line being processed.
    inUrlBlocking = (line.contains("EVT_URL_BLOCKING"));
		int index = line.indexOf("tk_username");
    // Everything before "tk_username" is dropped; a line without it is returned unchanged.
    if (-1!=index) line=line.substring(index);
    return line;
  } // preprocessRecord

} // TrendMicroIwsaLogParser
