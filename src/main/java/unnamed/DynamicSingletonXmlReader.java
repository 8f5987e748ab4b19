/*
 * An XML object reader that hands back an existing instance when the document asks for a singleton
 * of that instance's class, rather than letting the base reader supply one. Other singleton ids
 * fall through to XmlObjectReader.
 */
package unnamed;

import java.io.InputStream;

import wc.utils.logging.logging;

public class DynamicSingletonXmlReader extends XmlObjectReader
{
   private static final String LOG_SOURCE = "utilDynamicSingletonXmlReader";
   private Object singleton;
   
   
   public DynamicSingletonXmlReader(String file, Object object)
   {
      super(file);
      singleton = object;
   }
   
   
   public DynamicSingletonXmlReader(InputStream instream, Object object)
   {
      super(instream);
      singleton = object;
   }
   

   @Override
   public void addSingleton(String id) throws Exception
   {
      // If We're Expecting Any Singleton, Give Them the One In Hand At the Moment
      if (logging.getInstance().pmedReady())
         logging.getInstance().pmed(LOG_SOURCE, "createSingletonInstance", 
            "Asking for (" + id + ") singleton. Have (" + singleton.getClass().getName() + ")");  
      // The id must equal the fully qualified class name of the held object; on a match that
      // instance itself is added to the inherited objects list.
      if (id.equals(singleton.getClass().getName()))
      {
         objects.add(singleton);
      }
      else
      {
         super.addSingleton(id);
      }
   }


	/**
	 * Overridden so that finishing an object only logs at debug level.
	 */
	@Override
	public void finishObject(Object object)
	{
		// object is a singleton.  Nothing to do here
		if (logging.getInstance().pdebugReady())
         logging.getInstance().pdebug(LOG_SOURCE, "utilDynamicSingletonXmlReader", "Singleton, nothing to expect.");
	}
   
}
