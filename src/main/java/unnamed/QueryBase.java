package unnamed;

import java.util.ArrayList;
import java.util.List;

import wc.cf.server.cfsCfgMaster;

/**
 * Base of the import data queries of the report types: the archive reading of
 * QueryImportDataMaster, with the names its subclasses use for the report state (auditContext,
 * AuditContext), the job monitor (sapPassword) and the configuration
 * (profilerPathValue, config).
 */
public class QueryBase extends QueryImportDataMaster
{
    public ReportContext auditContext = null;
    public ReportJob AuditContext = null;
    public ReportWriter sapPassword = null;
    public Object[] scopeAll = new Object[1];
    public cfsCfgMaster profilerPathValue = null;
    public cfsCfgMaster config = null;
    /** The categories of the audit lines written so far. */
    public List<Object> auditRecordList = new ArrayList<Object>();

    @Override
    public void setReportState(ReportJob state)
    {
        // auditContext copies queryContext only after the superclass has taken the state, so it
        // gets whatever value that call leaves.
        super.setReportState(state);
        AuditContext = state;
        auditContext = queryContext;
    }

    @Override
    public void setOutputWriter(ReportWriter writer)
    {
        super.setOutputWriter(writer);
        // sapPassword is the same writer object the superclass was given.
        sapPassword = writer;
    }

    /** The folder part of an audit line: the hit or download label of the current record. */
    public String getFolderUrl()
    {
        // Changes with each record read, so the value belongs to the record being processed.
        return getReportLabel();
    }
}
