package unnamed;

/**
 * An XML reader whose finishObject ignores every parsed object.
 */
public final class NullXmlReader extends XmlObjectReader
{
    public NullXmlReader(String filename) {
	super(filename);
    }
    
    @Override
    public void finishObject(Object o) {
    }
}
