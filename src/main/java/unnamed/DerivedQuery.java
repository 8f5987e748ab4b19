/*
 * Describes a named query result that provides its records and a count.
 */
package unnamed;

import java.util.List;

import wc.utils.database.dbRecord;

public interface DerivedQuery
   {
   public abstract List<dbRecord> getRecords();
   public abstract String getName();
   public abstract long getCount();
   }
