package unnamed;

import java.util.TreeSet;

/**
 * @description  XML reader that collects the field definitions read into a set.
 */
public final class GaiFieldsXmlReader extends XmlObjectReader {
  private static final String readerTag = "gaiFieldsXmlReader";
  public final TreeSet<Object> fields;

  public GaiFieldsXmlReader(String inFileName, TreeSet<Object> inFields) {
    super(inFileName);

    // Without a caller's set the reader collects into its own set, reachable through the public
    // fields member.
    if (inFields == null) {
      fields = new TreeSet<Object>();
    } else {
      fields = inFields;
    }
  }

  @Override
  public void finishObject(Object inObj) {
    // Each finished object is added to the shared set; being a TreeSet, a duplicate under its
    // ordering is dropped.
    fields.add(inObj);
  }
}
