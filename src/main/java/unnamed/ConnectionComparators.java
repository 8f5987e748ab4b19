package unnamed;

import java.util.Comparator;

/**
 * Both comparators reverse their arguments so the largest value sorts first; the boxed getters
 * mean a null value would throw rather than sort.
 */
public final class ConnectionComparators
{
    /**
     * Orders bypass entries by the time they were last used, most recent first.
     *
     * @return The {@code Comparator}.
     */
    public static Comparator<ProxyBypassEntry> lastTimeComparator()
    {
        return
                (ProxyBypassEntry entry1, ProxyBypassEntry entry2) -> entry2.getLastTime().
                compareTo(entry1.getLastTime());
    }
    
    /**
     * Orders bypass entries by their use count, highest first.
     *
     * @return The {@code Comparator}.
     */
    public static Comparator<ProxyBypassEntry> countComparator()
    {
        return
                (ProxyBypassEntry entry1, ProxyBypassEntry entry2) -> entry2.getCount().
                compareTo(entry1.getCount());
    }
}
