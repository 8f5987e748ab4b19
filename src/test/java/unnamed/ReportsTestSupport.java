package unnamed;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import wc.cf.server.cfsCfgMaster;
import wc.utils.utilProductPaths;

/** The reporter's configuration from a copy of the runtime root, and report runs fed with records. */
final class ReportsTestSupport
{
    /**
     * Static helpers only.
     */
    private ReportsTestSupport()
    {
    }

    /** Copies the runtime root under the folder and loads the reporter's configuration from it. */
    static cfsCfgMaster configuration(Path root) throws IOException
    {
        // Each test gets its own copy so writes to the configuration never touch the shared
        // runtime folder.
        ProxyTestSupport.copyTree(Paths.get("runtime"), root);
        // Product paths are static; they are pointed at this root before the configuration is
        // loaded from it.
        utilProductPaths.reset(root.toString(), "cf");
        // the filter server's configuration of a proxy test names its own file for every master
        cfsCfgMaster.profile = "";
        LocalCfgMaster config = new LocalCfgMaster(root.toString(), "cfs.cfg");
        config.checkConfiguration();
        // The report limits of the runtime root's cfs.cfg, set again: a server that another test
        // started in this JVM may have left the product paths pointing at its own root.
        config.setValue("MAX_ENTRIES", "10000");
        config.setValue("MAX_URLS", "1000");
        ProxyServer.config = config;
        return config;
    }

    /** A report run of the type, as the request thread starts one. */
    static ReportContext run(cfsCfgMaster config, int reportType)
    {
        // The report engines read the running configuration (ProxyServer.config), which a server
        // started by another test may have replaced.
        ProxyServer.config = config;
        // The context needs a job request and a start time, as the request thread sets them,
        // before records are added.
        ReportContext context = new ReportContext(config);
        ReportRequest request = new ReportRequest();
        request.setReportType(reportType);
        context.setJobRequest(request);
        context.startTime = DateUtil.nowMillis();
        return context;
    }

    /** One log record of a user visiting a URL, handed to the run's report engine. */
    static void visit(ReportContext context, String user, String url, int category, int visits, double kilobytes)
    {
        // The writer's record is reused for every visit, so it is cleared first or fields of the
        // previous visit would carry over.
        QueryRecord r = context.reportWriter;
        r.clearRecord();
        r.setVisualName(user);
        r.setLoginName(user);
        r.setIpAddress("10.0.0.1");
        r.setUrl(url, "", "http://", true);
        r.setCategoryIndex(category);
        r.setHits(visits);
        r.setVisits(visits);
        r.setKilobytes(kilobytes);
        // A fixed time puts every record in the same period, so the totals do not depend on when
        // the test runs.
        r.setDateTime(1_700_000_000_000L);
        r.setResolved(true);
        // addData takes the record as it stands now, so every field must be set before this call.
        context.reportEngine.addData();
    }
}
