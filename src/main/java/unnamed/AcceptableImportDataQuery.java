package unnamed;

import wc.cf.server.cfsCfgMaster;

/**
 * This query is used to retrieve import data records
 * that pertain to the acceptable categories.
 */

public class AcceptableImportDataQuery extends QueryBase {

  /**
   * The name of this query.
   */

  public static final String QUERY_NAME="queryImportDataAcceptable";

  /**
   * Only constructor for this class.
   *
   * @param h_profilerPathValue The path value for which this data is stored.
   */

  public AcceptableImportDataQuery (cfsCfgMaster h_profilerPathValue) {
    // No other setup is done; this query relies on the base class defaults.
    cfgMaster=h_profilerPathValue;
  } // constructor-one

} // AcceptableImportDataQuery
