/*
 * Collects every DbConfig passed to finishObject into a set and logs its alias when minimal
 * logging is on. Objects of any other type are ignored, and duplicates collapse by the set's
 * equality.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

import wc.utils.logging.logging;

/**
 * Class to Unmarshall a specific object type.
 */
public class DbReader extends XmlObjectReader {
   private static final String LOG_SOURCE = "dbReader";
   private Set<DbConfig> dbObjects = new HashSet<>();

   public DbReader(String xmlFile) {
      super(xmlFile);
   }

   @Override
   public void finishObject(Object dbConfig) {
     if (dbConfig instanceof DbConfig) {
       if (logging.getInstance().pminReady()) {
         logging.getInstance().pmin(LOG_SOURCE, "foundObject", "ADDING (" + ((DbConfig) dbConfig).getAlias() + ")");
       }
       dbObjects.add((DbConfig)dbConfig);
     }
   }

   /**
    * Returns the live set itself, so callers see later additions and can change its contents.
    */
   public final Set<DbConfig> getDbObjects() {
      return dbObjects;
   }
}
