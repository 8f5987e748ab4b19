package unnamed;

/**
 * A row of the summary linking table: a record (its id and type) linked to a subrecord, found
 * again by the hash of the four values (DbHelper.findLinkId).
 */
public class SummaryLink
{
    private final long recordId;
    private final int recordType;
    private final long subrecordId;
    private final int subrecordType;

    public SummaryLink(long recordId, int recordType, long subrecordId, int subrecordType)
    {
        this.recordId = recordId;
        this.recordType = recordType;
        this.subrecordId = subrecordId;
        this.subrecordType = subrecordType;
    }

    public long getRecordId()
    {
        return recordId;
    }

    public int getRecordType()
    {
        return recordType;
    }

    public long getSubrecordId()
    {
        return subrecordId;
    }

    public int getSubrecordType()
    {
        return subrecordType;
    }

    /** the hash the linking table is searched by */
    public long computeHashcode()
    {
        // Field order matters, so swapping the record and subrecord values gives a different hash.
        // Long arithmetic wraps silently on overflow. With all four values zero, the hash is 17 ×
        // 31⁴ = 15699857.
        long hash = 17;
        hash = 31 * hash + recordId;
        hash = 31 * hash + recordType;
        hash = 31 * hash + subrecordId;
        hash = 31 * hash + subrecordType;
        return hash;
    }
}
