package wc.browser.help.systemInformation;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import unnamed.WebApplication;
import unnamed.XmlUtil;

/**
 * Help - System Information - Query: the shell's statement, with the rows shown as an HTML table.
 */
public class browserQuery extends browserShell
{
    public browserQuery() {
    }

    public browserQuery(WebApplication context) {
        super(context);
    }

    @Override
    protected String getTitle() {
        return "Help - System Information - Query";
    }

    @Override
    protected String buildResults(ResultSet rows) throws Exception {
        StringBuffer html = new StringBuffer("<TABLE BORDER=\"1\" CLASS=\"body1\"><TR>");
        ResultSetMetaData meta = rows.getMetaData();
        // JDBC columns are numbered from 1.
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            html.append("<TH>").append(XmlUtil.escape(meta.getColumnLabel(i))).append("</TH>");
        }
        html.append("</TR>");
        while (rows.next()) {
            html.append("<TR>");
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                // String.valueOf turns SQL NULL into "null", so escape is never given null.
                html.append("<TD>").append(XmlUtil.escape(String.valueOf(rows.getString(i)))).append("</TD>");
            }
            html.append("</TR>");
        }
        return html.append("</TABLE>").toString();
    }
}
