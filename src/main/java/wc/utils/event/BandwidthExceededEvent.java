/*
 * Holds a measured rate in kb/s, the threshold it passed and when this happened;
 * ThrottlePolicyActivationEvent carries one of these as its trigger.
 */
package wc.utils.event;

import java.util.Date;

/**
 * Event confirming that the bandwidth threshold has been exceeded.
 */
public class BandwidthExceededEvent implements WCEvent {

    private double kbs;
    private double kbsThreshold;
    private Date date;

    public BandwidthExceededEvent(double kbs, double kbsThreshold, Date date) {
        this.kbs = kbs;
        this.kbsThreshold = kbsThreshold;
        // Copies the Date so later changes to the caller's object don't alter the event; a null
        // date throws here.
        this.date = new Date(date.getTime());
    }

    public double getKbs() {
        return kbs;
    }

    public Date getDate() {
        return date;
    }

    public Double getKbsThreshold() {
        return kbsThreshold;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(64);
        builder.append(kbs);
        return builder.toString();
    }
}
