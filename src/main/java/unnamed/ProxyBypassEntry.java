/*
 * Keeps one proxy bypass rule: a URL pattern and a user-agent pattern, plus its use statistics, an
 * on/off state, a deletable flag and a reason code. tryMatch is the lookup path: for an enabled
 * entry, if either URL form and the user agent match, it records the use, which updates the
 * last-use time and count that the bypass comparators sort on. Identity for equals and hashCode
 * comes only from the two patterns. toXml and toJson give two views of the same state: XML stores
 * the reason as its ordinal, while JSON gives the display label and the usage figures.
 */
package unnamed;

import org.json.JSONObject;

public class ProxyBypassEntry {
    private static final String proxyBypassEntryName = "proxyBypassEntry";
    
    public enum DisabledReason { 
        UNKNOWN, LIST, CONNECTION_CLOSE, SITE_AUTHENTICATION, USER, REAUTH;
        
        @Override  
        public String toString() {  
            String s;
            // Labels are chosen by ordinal, so reordering the constants changes which label each
            // one prints; UNKNOWN (ordinal 0) falls to the default and prints an empty string.
            switch(this.ordinal())
            {
                case 1: 
                    s = "List";
                    break;
                case 2: 
                    s = "Closed";
                    break;
                case 3: 
                    s = "401";
                    break;
                case 4: 
                    s = "User";
                    break;
                case 5: 
                    s = "Re-Auth";
                    break;
                default: 
                    s = "";
                    break;
            }
            return s;
        }
    };

    private StringPattern urlPattern;
    private StringPattern userAgentPattern;
    
    private long lastTime;
    private int count;

    private boolean disabled = false;
    private boolean deletable = true;

    private int id = 0;
    private DisabledReason reason;
    /**
     * Shared by every instance; each constructor takes the current value and then increments it,
     * so the first entry gets id 0, the next 1, and so on.
     */
    private static int nextId = 0;
    
    public ProxyBypassEntry(String urlPattern, String userAgentPattern)
    {
        this.urlPattern = new StringPattern();
        // A null or empty pattern becomes "*", so each entry always holds two non-null patterns.
        if( urlPattern != null && !urlPattern.equals("") )
            this.urlPattern.setPattern(urlPattern);
        else
            this.urlPattern.setPattern("*");
        
        this.userAgentPattern = new StringPattern();
        if( userAgentPattern != null && !userAgentPattern.equals("") )
            this.userAgentPattern.setPattern(userAgentPattern);
        else
            this.userAgentPattern.setPattern("*");
        
        lastTime = 0;
        count = 0;
        disabled = false;
        deletable = true;
        reason = DisabledReason.UNKNOWN;
        id = nextId++;
    }
    
    public boolean tryMatch(String url, String altUrl, String useragent)
    {
        boolean bMatch = false;
        // don't check the useragent if this is disabled
        if( !disabled )
        {
            // let us examine both variations of the url
            if( urlPattern.matches2(url) || urlPattern.matches2(altUrl) )
            {
                // check the useragent to see if it matches
                bMatch = userAgentPattern.matches2(useragent);
                
                // Use is recorded only on a full match, so a URL hit whose user agent fails
                // changes neither count nor lastTime.
                if( bMatch )
                {
                    // increment the count for this bypass entry
                    this.recordUse();
                }
            }
        }
        return bMatch;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        boolean equals = false;
        if( obj instanceof ProxyBypassEntry)
        {
            ProxyBypassEntry other = (ProxyBypassEntry)obj;
            // id, count, lastTime, disabled, deletable and reason are ignored, so two entries with
            // the same patterns are equal even if one is disabled; hashCode uses the same two
            // fields to stay consistent.
            equals = urlPattern.equals(other.getUrlPattern()) && userAgentPattern.equals(other.getUserAgentPattern());
        }
        return equals;
    } 
    
    @Override
    public int hashCode() 
    {
        final int prime = 89;
        int result = 3;
        result = prime * result + ((urlPattern == null) ? 0 : urlPattern.hashCode());
        result = prime * result + ((userAgentPattern == null) ? 0 : userAgentPattern.hashCode());

        return result;
    }
    
    @Override
    public String toString()
    {
        StringBuffer sbReturn = new StringBuffer();
        sbReturn.append("URL:(").append(urlPattern.toString()).append("),");
        sbReturn.append("USER-AGENT: (").append(userAgentPattern.toString()).append("),");
        sbReturn.append("DISABLED: (").append(disabled).append("),");
        sbReturn.append("DELETABLE: (").append(deletable).append(")");
        
        return sbReturn.toString();
    }
    
    public String toXml()
    {
        return toXml("");
    }
    
    public String toXml(String prefix)
    {
        StringBuffer sbReturn = new StringBuffer();
        sbReturn.append(prefix).append("<entry>").append("\n");
        sbReturn.append(prefix).append("\t").append("<set url=\"").append(XmlUtil.escape(urlPattern.toString())).append("\"/>").append("\n");
        sbReturn.append(prefix).append("\t").append("<set useragent=\"").append(XmlUtil.escape(userAgentPattern.toString())).append("\"/>").append("\n");
        // The reason is always written as its ordinal, whereas disabled and deletable are written
        // only when they differ from their defaults (false and true), so an absent attribute means
        // the default.
        sbReturn.append(prefix).append("\t").append("<set reason=\"").append(this.getReasonOrdinal()).append("\"/>").append("\n");
        if( disabled )
            sbReturn.append(prefix).append("\t").append("<set disabled=\"").append(disabled).append("\"/>").append("\n");
        if( !deletable )
            sbReturn.append(prefix).append("\t").append("<set deletable=\"").append(deletable).append("\"/>").append("\n");
        sbReturn.append(prefix).append("</entry>");
        return sbReturn.toString();
    }
    
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("id", id);
            json.put("url", urlPattern);
            json.put("useragent", userAgentPattern);
            // A lastTime of 0 means the entry has never matched, and the key is left out in that
            // case.
            if( lastTime > 0 )
                json.put("lastTime", DateUtil.formatShortDateTime(lastTime));
            json.put("count", this.count);
            json.put("reason", this.getReasonName());
            json.put("disabled", disabled);
            json.put("deletable", deletable);
        }
        catch(Exception ex){}
        
        return json;
    }

    //***************************************************************************
    // Setters
    //***************************************************************************
    public final void setDisabled(boolean disabled)
    {
        this.disabled = disabled;
    }
    
    public final void setDeletable(boolean deletable)
    {
        this.deletable = deletable;
    }
    
    public final void recordUse()
    {
        this.lastTime = System.currentTimeMillis();
        this.count++;
    }

    public final void setReason(DisabledReason reason) 
    {
        this.reason = reason;
    } 
    
     public final void setReason(int reason) 
    {
        // The int is an index into values(), the counterpart of getReasonOrdinal: 0 gives UNKNOWN
        // and 5 gives REAUTH, while any value outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException.
        this.reason = DisabledReason.values()[reason];
    } 
    
    //***************************************************************************
    // Getters
    //***************************************************************************
    public final boolean isDisabled()
    {
        return disabled;
    }
    public final boolean isDeletable()
    {
        return deletable;
    }
    public final StringPattern getUrlPattern()
    {
        return urlPattern;
    }
    public final StringPattern getUserAgentPattern()
    {
        return userAgentPattern;
    }
    
    /**
     * Boxed so the count comparator can call compareTo on it directly.
     */
    public final Integer getCount()
    {
        return count;
    }
    
    /**
     * Boxed for the same reason, used by the last-time comparator; 0 until the first recorded use.
     */
    public final Long getLastTime()
    {
        return lastTime;
    }
    
    public final int getId()
    {
        return id;
    }
    
    public final int getReasonOrdinal()
    {
        return reason.ordinal();
    }

    public final String getReasonName() 
    {
        return reason.toString();
    } 
}
