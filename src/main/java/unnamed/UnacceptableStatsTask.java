package unnamed;

/**
* This task is responsible for creating statistics file for the "Unacceptable Domains" report.
*/
public class UnacceptableStatsTask extends StatsXmlMaster {
    // class data
    private static String keyName = "statsXmlUnacceptable";

    /**
    * Class constructor.  The counters are reset to zero, then the report is prepared and calculated.
    */
    public UnacceptableStatsTask(ReportJob co, QueryRecord ds, ReportRequest rd) {
      // The base constructor must run first; the counters are zeroed after it and before the
      // report runs, so calculation always starts from zero.
      super(co, ds, rd);
      goodCount = 0;
      badCount = 0;
      totalCount = 0;

      prepareReport();
      calculateReport();
    }
}
