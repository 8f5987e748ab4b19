/*
 * Pairs a name with a byte buffer; load reads a file either raw or as text and wraps the resulting
 * bytes under the file's path as the name.
 */
package unnamed;

import wc.utils.logging.logging;

public final class NbidObject
{
	//--------------------------------------------------------------------------
	// constants
	private static final String	logTag = "browserNbidObject";
	
	//--------------------------------------------------------------------------
	// member variables
	private String		name;
	private byte[]		data;
	
	//--------------------------------------------------------------------------
	// constructor
	public NbidObject( String inName, byte[] inData )
	{
		this.name = inName;
		// The array reference is stored as given, so later changes the caller makes to it show
		// through getData.
		this.data = inData;
		
		// Each new object is logged only while pmedReady reports true.
		if ( logging.getInstance().pmedReady() )
		{
			logging.getInstance().pmed( NbidObject.logTag, "constructor", "NEW Nbid Object: " + name );
		}// end if
		
	}// end constructor
	
	//--------------------------------------------------------------------------
	// methods - static
	public static NbidObject load( String inPath, boolean inBinary )
	{
		byte[] inData = null;
		FileUtils fu = new FileUtils();
		if ( inBinary )
		{
			inData = fu.getBinaryFile( inPath );
		}// end if
		else
		{
			String text = fu.getFile( inPath );
			
			// When no text comes back, data stays null and an object with a null payload is still
			// returned.
			if ( text != null )
			{
				// getBytes without a charset uses the platform default encoding, so the same text
				// can give different bytes on different systems.
				inData = text.getBytes();				
			}// end if
			
		}// end else
		
		return new NbidObject( inPath, inData );
		
	}// end method

	//--------------------------------------------------------------------------
	// methods
	public String getName() {return name;}
	public byte[] getData() {return data;}

	public void setName( String name ) {this.name = name;}
	public void setData( byte[]	data) {this.data = data;}
	
}// end class
