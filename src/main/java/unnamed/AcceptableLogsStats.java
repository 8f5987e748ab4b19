/*
 * Report statistics class built on StatsLogsMaster that runs its setup and then resetState while
 * it is being constructed.
 */
package unnamed;

public class AcceptableLogsStats extends StatsLogsMaster {

  private static String acceptableLogsKey = "statsLogsAcceptable";


  public AcceptableLogsStats(ReportJob  param_session,QueryRecord queryByRequestTable,ReportRequest reportRequest) {
    super(param_session,queryByRequestTable,reportRequest);
    this.setup();
    this.resetState();
  }



}
