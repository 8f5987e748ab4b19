package unnamed;

import java.io.InputStream;

/**
* Parse Classification Policy settings file (classificationPolicies.xml)
*/
public final class ClassificationPolicyReader extends XmlObjectReader  {

	/**
	* Constructor
	*/
	public ClassificationPolicyReader(InputStream is) {
		// Parsing happens only when parseData is called, not in the constructor.
		super(is);
	}

	/**
	 * Parsed objects need no extra handling here, so this hook does nothing.
	 */
	@Override
	public void finishObject(Object o){}
}
