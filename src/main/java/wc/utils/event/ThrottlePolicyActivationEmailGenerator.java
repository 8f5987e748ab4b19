/*
 * Composes the admin email sent when a throttle policy activates. It mixes data from the
 * ThrottlePolicyActivationEvent (date, policy name and cap count) with data from its
 * BandwidthExceededEvent trigger (measured and threshold kb/s). The body ends with two links built
 * from ProxyServer.config's base URL. setEvent must be called before getBody, which reads the
 * stored event and its trigger.
 */
package wc.utils.event;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import unnamed.ProxyServer;

/**
 * WCEmailEventGeneratorInterface for a Throttle Policy Event Activation.
 */
public class ThrottlePolicyActivationEmailGenerator implements
        WCEmailEventGeneratorInterface<ThrottlePolicyActivationEvent> {

    private ThrottlePolicyActivationEvent event;
    /**
     * The date and the time are formatted separately so each gets its own body line; the time uses
     * a 12-hour clock, so 14:05:09 prints as 02:05:09 PM.
     */
    private static final SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy");
    private static final SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm:ss a");
    private static final DecimalFormat df = new DecimalFormat("#.##");

    @Override
    public void setEvent(ThrottlePolicyActivationEvent event) {
        this.event = event;
    }

    @Override
    public String getSubject() {
        return "Kb/s Threshold Exceeded";
    }

    @Override
    public String getBody() {
        StringBuilder builder = new StringBuilder(128);
        builder.append("Your set bandwidth threshold has been exceeded");

        // With zero caps the first sentence simply ends; with any other count, such as 3, it goes
        // on to say that bandwidth throttling has been enabled.
        if (event.getCapCount() == 0) {
            builder.append(".");
        } else {
            builder.append(" and bandwidth throttling has been enabled. ");
        }
        builder.append("\n\n");

        // Both of these lines use the activation event's own date, not the trigger event's date.
        builder.append("Date: ").append(sdfDate.format(this.event.getDate())).append("\n");
        builder.append("Time: ").append(sdfTime.format(this.event.getDate())).append("\n");
        builder.append("Exceeded Bandwidth: ").append(df.format(this.event.getTriggerEvent().getKbs())).append(" kb/s\n");
        builder.append("Active Bandwidth Policy: ").append(this.event.getPolicyName()).append("\n");
        builder.append("Active Bandwidth Threshold: ").append(df.format(this.event.getTriggerEvent().getKbsThreshold())).append(" kb/s\n");
        builder.append("No. of Active Caps: ").append(this.event.getCapCount()).append("\n");

        builder.append("\nPlease see ").
                append(buildLink("/admin/advancedsettings/bandwidththrottling/index.php",
                    "Bandwidth Throttling")).
                append(" to view or modify your bandwidth threshold and ").
                append("throttling policies.  Visit the ").
                append(buildLink("/reports/monitor/bandwidth/index.php",
                    "Bandwidth Monitor")).
                append(" to view real-time bandwidth usage data.");

        return builder.toString();
    }

    /**
     * Produces the label followed by the base URL and path in parentheses, with no space before
     * the parenthesis; the path is appended directly after getBaseUrl() and no separator is added.
     */
    private String buildLink(String urlPath, String label) {
        StringBuilder builder = new StringBuilder();
        builder.append(label)
                .append("(")
                .append(ProxyServer.config.getBaseUrl())
                .append(urlPath)
                .append(")");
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

    @Override
    public String getDisplayName() {
        return "Bandwidth Exceeded Email";
    }
}
