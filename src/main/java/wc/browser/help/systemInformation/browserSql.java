package wc.browser.help.systemInformation;

import unnamed.WebApplication;

/**
 * Help - System Information - SQL: the shell under its SQL title.
 */
public class browserSql extends browserShell
{
    public browserSql() {
    }

    public browserSql(WebApplication context) {
        super(context);
    }

    /**
     * Only the title differs from the shell.
     */
    @Override
    protected String getTitle() {
        return "Help - System Information - SQL";
    }
}
