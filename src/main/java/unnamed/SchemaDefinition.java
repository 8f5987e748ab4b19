package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The SQL statements that build a data source's tables: drops, creates and indexes, run in that
 * order by QueryExecutor.createTables.
 */
public class SchemaDefinition
{
    private final List<String> drops;
    private final List<String> creates;
    private final List<String> indexes;

    /**
     * The lists are copied, so later changes to the caller's lists do not show here; a null list
     * throws.
     */
    public SchemaDefinition(List<String> drops, List<String> creates, List<String> indexes)
    {
        this.drops = new ArrayList<String>(drops);
        this.creates = new ArrayList<String>(creates);
        this.indexes = new ArrayList<String>(indexes);
    }

    /**
     * The getters hand out the stored lists themselves.
     */
    public List<String> getDrops()
    {
        return drops;
    }

    public List<String> getCreates()
    {
        return creates;
    }

    public List<String> getIndexes()
    {
        return indexes;
    }
}
