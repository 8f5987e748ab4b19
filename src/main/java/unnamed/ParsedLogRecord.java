/*
 * A mutable holder for one parsed log entry: timestamp, status code, message, source, host, access
 * result, target and referrer. Parsers fill it through setters and pass it on. equals and hashCode
 * compare all eight fields, so records with equal values are equal, and a record should not change
 * while it is a key in a hash-based collection.
 */
package unnamed;

import java.util.Date;
import java.util.Objects;

/**
 * Represents a record parsed from a log file.
 */
public class ParsedLogRecord {
    private Date timestamp;
    /**
     * Stays -1 until setStatusCode is called, and -1 takes part in equals and hashCode like any
     * other code.
     */
    private int statusCode=-1;
    private String message;
    private String source;
    private String host;
    private AccessResult result;
    private String target;
    private String referrer;

    public ParsedLogRecord(){
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        // The given Date is stored, not copied, so later changes to the caller's Date change this
        // record too.
        this.timestamp = timestamp;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public AccessResult getResult() {
        return result;
    }

    public void setResult(AccessResult result) {
        this.result = result;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }    

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // getClass is used instead of instanceof, so a subclass instance never equals a plain
        // ParsedLogRecord.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ParsedLogRecord other = (ParsedLogRecord) obj;
        if (!Objects.equals(this.timestamp, other.timestamp)) {
            return false;
        }
        if (this.statusCode != other.statusCode) {
            return false;
        }
        if (!Objects.equals(this.message, other.message)) {
            return false;
        }
        if (!Objects.equals(this.source, other.source)) {
            return false;
        }
        if (!Objects.equals(this.host, other.host)) {
            return false;
        }
        // Enum constants are singletons, so identity comparison suffices and also treats two nulls
        // as equal.
        if (this.result != other.result) {
            return false;
        }
        if (!Objects.equals(this.target, other.target)) {
            return false;
        }
        if (!Objects.equals(this.referrer, other.referrer)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Each step multiplies by 17 and adds the next field's hash, with null contributing 0 and
        // overflow wrapping; for a new record, 7 becomes 119 after the null timestamp and 2022
        // after the default status code -1.
        hash = 17 * hash + Objects.hashCode(this.timestamp);
        hash = 17 * hash + this.statusCode;
        hash = 17 * hash + Objects.hashCode(this.message);
        hash = 17 * hash + Objects.hashCode(this.source);
        hash = 17 * hash + Objects.hashCode(this.host);
        hash = 17 * hash + (this.result != null ? this.result.hashCode() : 0);
        hash = 17 * hash + Objects.hashCode(this.target);
        hash = 17 * hash + Objects.hashCode(this.referrer);
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(64);
        // Null fields print as the text null, and target and referrer are not included.
        sb.append("at ").append(timestamp).append(", ");
        sb.append(source).append("[").append(host).append("]").append(": ").append(message).append(" ").append(statusCode).append(" ").append(result);
        return sb.toString();
    }
    
    public enum AccessResult{
        SUCCESS,
        DENIED,
        FAILED,
        UNKNOWN,
    }    
}
