package unnamed;

import java.util.Iterator;
import java.util.TreeSet;

import wc.utils.gai.gaiFieldData;
import wc.utils.logging.logging;

/**
 * @description  Global registry of GAI field definitions loaded from an XML file.
 */
public final class GaiFields {
  private static final String logTag = "gaiFields";
  private static GaiFields instance = null;

  private TreeSet<Object> fields = new TreeSet<Object>();

  /** Returns the singleton instance. */
  public static GaiFields getInstance() {
    // Lazy creation is not synchronized; two threads calling first at once may each build an
    // instance.
    if (instance == null) {
      instance = new GaiFields();
    }
    return instance;
  }

  /** Singleton constructor. */
  private GaiFields() {
  }

  /** Parses the XML file and populates the internal field set; keeps the old set if nothing was read. */
  public void loadFields(String filename) {
    if (logging.getInstance().pminReady()) {
      logging.getInstance().pmin(logTag, "loadFields", "BEGIN...");
    }

    // The old set is kept aside so a read that yields nothing leaves the previous field
    // definitions in place.
    TreeSet<Object> temp = fields;
    fields = new TreeSet<Object>();

    // The reader adds into the new set itself, so fields fills in while it is being read.
    new GaiFieldsXmlReader(filename, fields).parseData();

    if (fields.size() == 0) {
      fields = temp;
    }

    if (logging.getInstance().pminReady()) {
      logging.getInstance().pmin(logTag, "loadFields", "END.");
    }
  }

  /** Returns an Iterator over the field definitions. */
  public Iterator getFieldIterator() {
    return fields.iterator();
  }

  /** Returns the field definition matching the given name, or null if absent. */
  public gaiFieldData fieldGet(String name) {
    return getField(name);
  }

  public gaiFieldData getField(String name) {
    gaiFieldData match = null;

    if (name != null) {
      Iterator fieldIter = fields.iterator();
      gaiFieldData field = null;
      while (fieldIter.hasNext()) {
        field = (gaiFieldData) fieldIter.next();

        // Field names match ignoring case and the first match in set order wins; a null name
        // returns null at once.
        if (field.fieldNameGet().equalsIgnoreCase(name)) {
          match = field;
          break;
        }
      }
    }
    return match;
  }
}
