package wc.utils.event;

import unnamed.ProxyServer;

/**
 * WCEmailEventGeneratorInterface for the 'ReportError' E-Mail, that outputs the
 * proper body text and sender, etc..
 */
public class ReportErrorEventEmailGenerator implements WCEmailEventGeneratorInterface<ReportErrorEvent> {

    private ReportErrorEvent event;

    @Override
    public void setEvent(ReportErrorEvent event) {
        this.event = event;
    }

    @Override
    public String getDisplayName() {
        return "Reporting Error";
    }

    @Override
    public String getSubject() {
        return "Error generating report: " + event.getReportName();
    }

    @Override
    public String getBody() {
        StringBuilder builder = new StringBuilder(512);
        builder.append("There was an error generating a ").
                append(event.getReportName()).
                append(" for file: ").
                append(event.getFile().getPath()).
                append(".");

        builder.append("\n\n");
        builder.append("The following error occurred: ").
                append(event.getOutcome().getMessage()).
                append(" ");

        builder.append("\n\n");
        builder.append("Report information is as follows: ").
                append(event.getReportEmailBody());

        return builder.toString();
    }

    /**
     * Returns the email address of where wcam will send a notification to.
     */
    @Override
    public String getToAddress() {
        return ProxyServer.config.getNotificationAddress();
    }

    /**
     * Returns the email address that WCAM will be sending from.
     */
    @Override
    public String getFromAddress() {
        return ProxyServer.config.getSenderAddress();
    }

    @Override
    public String getAttachment() {
        return null;
    }
}
