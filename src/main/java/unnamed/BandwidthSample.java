package unnamed;

import java.util.Date;

/**
 * The proxy's throughput over one sampling period: the period's end and its rate in kilobytes per
 * second.
 */
public class BandwidthSample
{
    /**
     * The date is stored as passed, not copied, so later changes to it show here.
     */
    private final Date endDate;
    private final double rate;

    public BandwidthSample(Date endDate, double rate)
    {
        this.endDate = endDate;
        this.rate = rate;
    }

    public Date getEndDate()
    {
        return endDate;
    }

    public double getRate()
    {
        return rate;
    }
}
