/*
 * Records that a throttle policy took effect: the policy name, how many caps are active, the
 * bandwidth event that triggered it, and the time of activation.
 * ThrottlePolicyActivationEmailGenerator reads all four values to build its message.
 */
package wc.utils.event;

import java.util.Date;

/**
 * Event to notify the bandwidth admin that a cap has been activated.
 */
public class ThrottlePolicyActivationEvent implements WCEvent {

    private BandwidthExceededEvent triggerEvent;
    private String policyName;
    private int capCount;
    private Date date;

    public ThrottlePolicyActivationEvent(String policyName, int capCount, 
            BandwidthExceededEvent triggerEvent, Date date) {

        this.policyName = policyName;
        this.capCount = capCount;
        this.triggerEvent = triggerEvent;
        // The date is copied so the caller's Date can't change it later, while triggerEvent is
        // kept by reference.
        this.date = new Date(date.getTime());
    }

    public int getCapCount() {
        return capCount;
    }

    public Date getDate() {
        return date;
    }

    public String getPolicyName() {
        return policyName;
    }

    public BandwidthExceededEvent getTriggerEvent() {
        return triggerEvent;
    }

    @Override
    public String toString() {
        return "ThrottlePolicyActivationEvent{" + "triggerEvent=" + triggerEvent 
                + ", policyName=" + policyName + ", capCount=" + capCount + ", date=" 
                + date + '}';
    }
}
