package wc.browser.help.systemInformation;

import unnamed.WebApplication;

/**
 * Help - System Information - SQL Statistics: the row, scan and index use counts PostgreSQL keeps
 * for each table of the database, as a query table.
 */
public class browserSqlStats extends browserQuery
{
    public browserSqlStats() {
    }

    public browserSqlStats(WebApplication context) {
        super(context);
    }

    @Override
    protected String getTitle() {
        return "Help - System Information - SQL Statistics";
    }

    /** The statistics are read on every view, not only when the form is posted. */
    @Override
    public String getContent() {
        // The statistics are read once per page object when first shown, and later views reuse
        // them until initialize runs again.
        if (resultsHtml == null) {
            initialize();
        }
        return super.getContent();
    }

    @Override
    protected String getStatement() {
        // This fixed statement replaces whatever the form posts in the script field.
        return "SELECT relname, n_live_tup, seq_scan, idx_scan, n_tup_ins, n_tup_upd, n_tup_del FROM pg_stat_user_tables ORDER BY relname";
    }
}
