package unnamed;

import java.util.Comparator;

/**
 * Every comparator breaks ties through all remaining fields so entries sort in a stable, total
 * order; a null user id, domain or category throws.
 */
public final class ProxyCoachComparatorFactory
{
    private static final String factoryName = "proxyCoachComparatorFactory";
    
    /**
     * Compare two coach entries by last time, newest first.
     *
     * @return The {@code Comparator}.
     */
    public static Comparator<ProxyCoach.CoachEntry> byTimestamp()
    {
        return
            (ProxyCoach.CoachEntry e1, ProxyCoach.CoachEntry e2) ->
        {
            // order by date (decreasing),
            // then by userid,
            // then by domain,
            // then by count.
            int cmp = Long.compare(e2.getLastTime(), e1.getLastTime());
            if( cmp == 0 )
                cmp = e1.getUserId().compareTo(e2.getUserId());
            if( cmp == 0 )
                cmp = e1.getDomain().compareTo(e2.getDomain());
            if( cmp == 0 )
                cmp = Integer.compare(e2.getVisitCount(), e1.getVisitCount());
            return cmp;
        };
    }
    
    /**
     * Compare two coach entries by visit count, highest first.
     *
     * @return The {@code Comparator}.
     */
    public static Comparator<ProxyCoach.CoachEntry> byCount()
    {
        return
            (ProxyCoach.CoachEntry e1, ProxyCoach.CoachEntry e2) ->
        {
            // order by count (dec), 
            // then domain, 
            // then userid, 
            // and finally date
            int cmp = Integer.compare(e2.getVisitCount(), e1.getVisitCount());
            if( cmp == 0 )
                cmp = e1.getDomain().compareTo(e2.getDomain());
            if( cmp == 0 )
                cmp = e1.getUserId().compareTo(e2.getUserId());
            if( cmp == 0 )
                cmp = Long.compare(e2.getLastTime(), e1.getLastTime());
            return cmp;
        };
    }

    /**
     * Domain ascending, then highest count, user id, and newest first.
     */
    public static Comparator<ProxyCoach.CoachEntry> byDomain()
    {
        return
            (ProxyCoach.CoachEntry e1, ProxyCoach.CoachEntry e2) ->
        {
            // order by domain,
            // then count (dec),
            // then userid,
            // then date (dec)
            int cmp = e1.getDomain().compareTo(e2.getDomain());
            if( cmp == 0 )
                cmp = Integer.compare(e2.getVisitCount(), e1.getVisitCount());
            if( cmp == 0 )
                cmp = e1.getUserId().compareTo(e2.getUserId());
            if( cmp == 0 )
                cmp = Long.compare(e2.getLastTime(), e1.getLastTime());
            return cmp;
        };
    }
    
    /**
     * User id ascending, then highest count, domain, and newest first.
     */
    public static Comparator<ProxyCoach.CoachEntry> byUserId()
    {
        return
            (ProxyCoach.CoachEntry e1, ProxyCoach.CoachEntry e2) ->
        {
            // order by userid,
            // then count (dec),
            // then domain,
            // then date (dec)
            int cmp = e1.getUserId().compareTo(e2.getUserId());
            if( cmp == 0 )
                cmp = Integer.compare(e2.getVisitCount(), e1.getVisitCount());
            if( cmp == 0 )
                cmp = e1.getDomain().compareTo(e2.getDomain());
            if( cmp == 0 )
                cmp = Long.compare(e2.getLastTime(), e1.getLastTime());
            return cmp;
        };
    }
    
    /**
     * Category ascending, then highest count, domain, user id, and newest first.
     */
    public static Comparator<ProxyCoach.CoachEntry> byCategory()
    {
        return
            (ProxyCoach.CoachEntry e1, ProxyCoach.CoachEntry e2) ->
        {
            // order by category,
            // then count (dec),
            // then domain,
            // then userid,
            // then date (dec)
            int cmp = e1.getCategory().compareTo(e2.getCategory());
            if( cmp == 0 )
                cmp = Integer.compare(e2.getVisitCount(), e1.getVisitCount());
            if( cmp == 0 )
                cmp = e1.getDomain().compareTo(e2.getDomain());
            if( cmp == 0 )
                cmp = e1.getUserId().compareTo(e2.getUserId());
            if( cmp == 0 )
                cmp = Long.compare(e2.getLastTime(), e1.getLastTime());

            return cmp;
        };
    }

    // The sort fields of the coach screen: 1 domain, 2 user ID, 4 category.
    public static Comparator<ProxyCoach.CoachEntry> byFieldA()
    {
        return byDomain();
    }

    public static Comparator<ProxyCoach.CoachEntry> byFieldB()
    {
        return byUserId();
    }

    public static Comparator<ProxyCoach.CoachEntry> byFieldE()
    {
        return byCategory();
    }
}
