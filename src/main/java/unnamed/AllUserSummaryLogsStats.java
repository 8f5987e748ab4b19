/*
 * Statistics class built on StatsLogsMaster that zeroes hostCount, totalRecords and recordsNotUsed
 * before running setup and then resetState.
 */
package unnamed;

public class AllUserSummaryLogsStats extends StatsLogsMaster {

  private static String allUserSummaryKey = "statsLogsAllUserSummary";


  public AllUserSummaryLogsStats(ReportJob  param_session,QueryRecord queryByRequestTable,ReportRequest reportRequest) {
    super(param_session,queryByRequestTable,reportRequest);
    hostCount = 0;
    totalRecords = 0;
    recordsNotUsed = 0;
    this.setup();
    this.resetState();
  }



}
