/*
 * Turns a BandwidthExceededEvent into the subject and body of an admin email, with sender and
 * recipient taken from ProxyServer.config. setEvent stores the event and getBody reads it, so
 * setEvent must be called before getBody; WCEmailEventHandler does this for each event it
 * delivers.
 */
package wc.utils.event;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import unnamed.ProxyServer;

/**
 * WCEmailEventGeneratorInterface for the BandwidthExceeded event,
 * creating the email that notifies the admin.
 */
public class BandwidthExceededEmailGenerator implements
        WCEmailEventGeneratorInterface<BandwidthExceededEvent> {

    private BandwidthExceededEvent event;
    /**
     * Uses a 12-hour clock with an AM/PM marker, so a time of 14:05:09 prints its time part as
     * 02:05:09 PM.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat(
            "MM/dd/yyyy hh:mm:ss a");
    /**
     * Keeps up to two decimals and drops trailing zeros: 1536.256 becomes 1536.26 and 1500.0
     * becomes 1500.
     */
    private static final DecimalFormat df = new DecimalFormat("#.##");

    @Override
    public void setEvent(BandwidthExceededEvent event) {
        this.event = event;
    }

    @Override
    public String getSubject() {
        return "Kb/s Threshold Exceeded";
    }

    @Override
    public String getBody() {
        StringBuilder body = new StringBuilder(128);
        body.append("The threshold for allowed kb/s has been exceeded. ");
        // The date, the measured rate and the threshold all come from the stored event.
        body.append("On ").append(sdf.format(this.event.getDate())).
                append(", ").append(df.format(this.event.getKbs())).
                append(" kb/s were utilized. The current threshold is set ").
                append("at ").append(df.format(this.event.getKbsThreshold())).
                append(" kb/s. ");
        body.append("Real-time bandwidth usage data can be viewed at ").
                append("Reports - Real Time Monitor - Bandwidth Monitor.");
        return body.toString();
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
