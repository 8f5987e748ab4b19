package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import wc.utils.logging.logging;

/**
 * SAX handler that builds objects from markup. The objects list is a stack, and its last element
 * is the current object. <new> or <instance> opens a top-level object. <set>, <add> and <method>
 * call methods on the current object. <class> creates a nested object and makes it current. Each
 * closed top-level object goes to finishObject.
 */
public abstract class XmlObjectReader extends DefaultHandler
{
	//--------------------------------------------------------------------------
	// constants
	private static final String		logTag =	"utilDynamicXmlReader";
	
	//--------------------------------------------------------------------------
	// variables
	public ArrayList			objects;
	public FileInputStream	inputStream;
	public InputSource		inputSource;
	public File				file;
	//--------------------------------------------------------------------------
	// constructor(s)
	public XmlObjectReader(String xmlFilePath)
	{
		initFile(xmlFilePath);
	}
	
	public void initFile(String xmlFilePath) 
	{
		// Resets the object stack as well as the file.
		objects = new ArrayList();
		file = new File(xmlFilePath);
		
	}
	
	/**
	 * Here file stays null, so parseData parses the given stream and saveOriginal does nothing.
	 * The inputStream field stays null, so endDocument does not close this stream.
	 */
	public XmlObjectReader(InputStream inp)
	{
		objects = new ArrayList();
		InputSource inputSrc = new InputSource(inp);
	    inputSrc.setEncoding("UTF-8");
		
		inputSource = inputSrc;
		file = null;
		
	}
	
	//--------------------------------------------------------------------------
	// methods - helper
	@Override
	public void startDocument() 
	{
		if ( logging.getInstance().pmedReady() )
		{
			logging.getInstance().pmed( XmlObjectReader.logTag, "startDocument", "Start reading xml file..." );
		}
	}
	
	@Override
	public void endDocument() 
	{
		if ( logging.getInstance().pmedReady() )
		{
			logging.getInstance().pmed( XmlObjectReader.logTag, "endDocument", "End reading xml file." );
		}
		
		try
		{
			if ( inputStream != null )
			{
				inputStream.close();
			}//end if
			
		}catch( Exception e )
		{
			if ( logging.getInstance().perrReady() )
			{
				logging.getInstance().perrStackTrace( XmlObjectReader.logTag, "endDocument", e );
			}// end if
			
		}//end catch
		
	}
	
	@Override
	public void startElement(String namespaceURI, String lName, String name, Attributes attrs)
	{
		// Element names are matched on the qualified name, ignoring case.
		if ( name.equalsIgnoreCase( "new" ) )
		{
			// A new object starts only when the stack is empty. Otherwise the element is logged
			// and nothing is created.
			if ( objects.size() == 0 )
			{
				String className = attrs.getValue("class");
				try
				{
					// The class needs an accessible no-argument constructor. On failure the error
					// is logged and nothing is pushed.
					Object obj = Class.forName(className).newInstance();
					objects.add(obj);
					
				}catch( Exception e )
				{
					if ( logging.getInstance().perrReady() )
					{
						logging.getInstance().perr( XmlObjectReader.logTag, "startElement", "ERROR:qName(" + name + "):" + e );
					}// end if
					
				}//end catch
				
			}else
			{
				if ( logging.getInstance().perrReady() )
				{
					logging.getInstance().perr( XmlObjectReader.logTag, "startElement", "ERROR:Cannot create a new class inside another class, use keyword: class" );
				}// end if
				
			}//end else
			
		}else if ( name.equalsIgnoreCase( "instance" ) )
		{
			if ( objects.size() == 0 )
			{
				String className = attrs.getValue("class");
				try
				{
			    	
					// The class must declare a static no-argument getInstance itself, because
					// getDeclaredMethod does not see inherited methods.
					addSingleton(className);
							   					
				}catch( Exception e )
				{
					if ( logging.getInstance().perrReady() )
					{
						logging.getInstance().perr( XmlObjectReader.logTag, "startElement", "ERROR:qName(" + name + "):" + e );
					}// end if
					
				}//end catch
				
			}else
			{
				if ( logging.getInstance().perrReady() )
				{
					logging.getInstance().perr( XmlObjectReader.logTag, "startElement", "ERROR:Cannot create a new class inside another class, use keyword: class" );
				}// end if
				
			}//end else
			
		}
		else if ( name.equalsIgnoreCase( "set" ) )
		{
			//set method
			if ( objects.size() > 0 )
			{
				Object obj = objects.get( objects.size() - 1 );
				for (int i= 0; i<attrs.getLength(); i++ )
				{
					String methodName = attrs.getQName( i );
					String methodValue = attrs.getValue( i );
					
					try
					{
						Class parentClass = obj.getClass();
						Method m = null;
						while (  parentClass != null  )
						{
							try
							{
								// For each attribute foo, looks for fooSet(String). The search
								// walks up the superclasses because getDeclaredMethod only sees
								// one class's own methods. Example: <set color="red"/> calls
								// colorSet("red").
								m = parentClass.getDeclaredMethod(methodName + "Set", Class.forName("java.lang.String") );
								break;
								
							}catch( NoSuchMethodException e )
							{
								parentClass = parentClass.getSuperclass();
								
								if (parentClass == null)
								{
									// Reaches the per-attribute catch below, so one failing
									// attribute is logged and the remaining attributes are still
									// applied.
									throw e; //rethrow the exception
									
								}//end if
								
							}//end catch
							
						}//end while
						 
						// No setAccessible call is made, so the found method must be accessible
						// from this class or invoke throws.
						m.invoke( obj, methodValue );
						
					}catch( Exception e )
					{
						if ( logging.getInstance().perrReady() )
						{
							logging.getInstance().perr( XmlObjectReader.logTag, "startElement", "ERROR:qName(" + name + ")" + e );
						}// end if
						
					}// end catch
					
				} // end for
				
			}//end if
			
		}
		else if ( name.equalsIgnoreCase( "add" ) )
		{
			//add method
			if ( objects.size() > 0 )
			{
				Object obj = objects.get( objects.size() - 1 );
				for (int i= 0; i<attrs.getLength(); i++ )
				{
					String methodName = attrs.getQName( i );
					String methodValue = attrs.getValue( i );
					
					try
					{
						Class parentClass = obj.getClass();
						Method m = null;
						while (  parentClass != null  )
						{
							try
							{
								// Same lookup as for set, but for fooAdd(String).
								m = parentClass.getDeclaredMethod(methodName + "Add", Class.forName("java.lang.String") );
								break;
								
							}catch( NoSuchMethodException e )
							{
								parentClass = parentClass.getSuperclass();
								
								if (parentClass == null)
								{
									throw e; //rethrow the exception
									
								}//end if
								
							}//end catch
							
						}//end while
						 
						m.invoke( obj, methodValue );
						
					}catch( Exception e )
					{
						if ( logging.getInstance().perrReady() )
						{
							logging.getInstance().perr( XmlObjectReader.logTag, "startElement", "ERROR:qName(" + name + ")" + e );
						}// end if
						
					}// end catch
					
				} // end for
				
			}//end if
			
		}
		else if ( name.equalsIgnoreCase( "method" ) )
		{
			//call a method taking an Object
			if ( objects.size() > 0 )
			{
				Object obj = objects.get( objects.size() - 1 );
				for (int i= 0; i<attrs.getLength(); i++ )
				{
					String methodName = attrs.getQName( i );
					String methodValue = attrs.getValue( i );
					
					try
					{
						Class parentClass = obj.getClass();
						Method m = null;
						while (  parentClass != null  )
						{
							try
							{
								// The method has the attribute's name exactly and takes one Object
								// parameter; the value is passed as a String.
								m = parentClass.getDeclaredMethod(methodName, Class.forName("java.lang.Object"));
								break;
								
							}catch( NoSuchMethodException e )
							{
								parentClass = parentClass.getSuperclass();
								
								if (parentClass == null)
								{
									throw e; //rethrow the exception
									
								}//end if
								
							}//end catch
							
						}//end while
						 
						m.invoke( obj, methodValue );
						
					}catch( Exception e )
					{
						if ( logging.getInstance().perrReady() )
						{
							logging.getInstance().perr( XmlObjectReader.logTag, "startElement", "ERROR:qName(" + name + ")" + e );
						}// end if
						
					}// end catch
					
				} // end for
				
			}//end if
			
		}else if ( name.equalsIgnoreCase( "class" ) )
		{
			//inner class - embedded creation
			if ( objects.size() > 0 )
			{
				Object obj = objects.get( objects.size() - 1 );
				
				// Only the first attribute is used: its name is the setter prefix and its value
				// the class to create. Example: <class engine="x.Motor"> creates x.Motor and calls
				// engineSet with it.
				if ( attrs.getLength() > 0 )
				{
					//the first element is what to set
					String setMethod = attrs.getQName( 0 );
					String className = attrs.getValue( 0 );
					
					try
					{
						Class param = Class.forName(className);
						Object inner = param.newInstance();
						Method m = null;
						
						//set the inner class: search the owner's class hierarchy for the parameter type,
						//then for each superclass of the parameter type
						Class parentClass = obj.getClass();
						Class paramType = param;
						try
						{
							while (  parentClass != null  )
							{
								try
								{
									m = parentClass.getDeclaredMethod(setMethod + "Set", paramType);
									//found the method - break out
									break;
									
								}catch( NoSuchMethodException e )
								{
									parentClass = parentClass.getSuperclass();
									
									if (parentClass == null)
									{
										//retry with the superclass of the parameter type
										paramType = paramType.getSuperclass();
										
										if (paramType == null)
										{
											//rethrow the exception
											throw e; 
											
										}//end if
										
										parentClass = obj.getClass();
										
									}//end if
									
								}//end catch
								
							}//end while
							
						}//end try
						catch( NoSuchMethodException e )
						{
							//search the interfaces
							//build a complete list up to the top object
							Class superInterfaces[] = new Class[0];
							// Collects the interfaces the parameter class and its superclasses
							// implement directly. These are then tried only on the owner's own
							// class.
							Class superClass = param;
							while ( superClass != null )
							{
								Class temp[] = superClass.getInterfaces();
								Class newArray[] = new Class[superInterfaces.length + temp.length];
								System.arraycopy(superInterfaces, 0, newArray,0,superInterfaces.length);
								System.arraycopy(temp, 0, newArray,superInterfaces.length,temp.length);
								superInterfaces = newArray;
								superClass = superClass.getSuperclass();
								
							}//end while
							
							parentClass = obj.getClass();
							for (int x =0; x < superInterfaces.length; x++)
							{
								try
								{
									// If no interface matches, m stays null and the invoke below
									// fails. That is logged, and the inner object is not pushed.
									m = parentClass.getDeclaredMethod(setMethod + "Set", superInterfaces[x]);
									break;
									
								}catch( NoSuchMethodException anExp )
								{
									//no op - keep looking
									
								}// end catch
								
							}//end for
							
						}// end catch
						
						m.invoke( obj, inner );
						
						//make this object active
						obj = inner;
						// Pushed only after the setter call succeeded, so the nested object is
						// current until its closing tag.
						objects.add( obj );
						
					}catch(Exception e)
					{
						if ( logging.getInstance().perrReady() )
						{
							logging.getInstance().perr( XmlObjectReader.logTag, "startElement", "ERROR:qName(" + name + ")" + e );
						}// end if
						
						if ( logging.getInstance().perrReady() )
						{
							logging.getInstance().perrStackTrace( XmlObjectReader.logTag, "startElement", e );
						}// end if 
						
					}// end catch
					
				}//end if
				
			}//end if
			
		}//end if
		
	}// end method
	
	@Override
	public void endElement(String namespaceURI,	String lName, String name)
	{
		if ( name.equalsIgnoreCase( "new" ) )
		{
			// Hands the finished top-level object to the subclass and empties its place on the
			// stack.
			finishObject( objects.remove( objects.size() - 1 ) );
			
		}else if  ( name.equalsIgnoreCase( "instance" ) )
		{
			finishObject( objects.remove( objects.size() - 1 ) );
			
		} else if ( name.equalsIgnoreCase( "class" ) )
		{
			//end of inner class - embedded creation
			if ( objects.size() - 1 > 0 )
			{
				objects.remove( objects.size() - 1 );
				
			}// end if
			
		}// end if
		
	}// end method

	public void addSingleton( String className ) throws Exception
	{
			Method m = Class.forName( className ).getDeclaredMethod("getInstance");
			Object obj = m.invoke(null, new Object[]{});
			
			objects.add( obj );
							
	}// end method
	
	//--------------------------------------------------------------------------
	// abstract methods
	public abstract void finishObject( Object obj );
	
	//--------------------------------------------------------------------------
	// methods
	public boolean parseData()
	{
		boolean success = true;
		
		if ( file != null )
		{
			try
			{
                // This stream is closed in endDocument.
                this.inputStream = new FileInputStream( file );
                InputSource inputSrc = new InputSource(this.inputStream);
                inputSrc.setEncoding("UTF-8");

                this.inputSource = inputSrc;
			}
			catch( FileNotFoundException fnfe )
			{
				// A missing file leaves inputSource null. Nothing is parsed, and success stays
				// true.
				inputSource = null;
				
				if ( logging.getInstance().perrReady() )
				{
					logging.getInstance().perr( XmlObjectReader.logTag, "parseData", "ERROR: file not found(" + file + ")" );
				}// end if
				
			}// end catch
			catch( Exception e )
			{
				inputSource = null;
				
				success = false;
				
				if ( logging.getInstance().perrReady() )
				{
					logging.getInstance().perrStackTrace( XmlObjectReader.logTag, "parseData", e );
				}// end if 
				
			}// end catch
		
		}//end if
		
	// parse the input source
	if ( inputSource != null )
	{
		if ( file != null && logging.getInstance().pminReady() )
		{
			logging.getInstance().pmin( XmlObjectReader.logTag, "parseData", "Parsing XML File: " + file );
		}// end if
		
		SAXParserFactory spf = SAXParserFactory.newInstance();
		
		try 
		{
              try
              {
                  // do not resolve external entities or load external DTDs
                  spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                  spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                  spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
              }
              catch (Exception fe)
              {
                  // parser does not support these features - parse with its defaults
              }
              SAXParser sp = spf.newSAXParser();
              sp.parse(inputSource, this);
				 
		}
		catch (SAXException se) 
		{
			if ( logging.getInstance().perrReady() )
			{
				logging.getInstance().perr( XmlObjectReader.logTag, "parseData", "ERROR: Parser Error -> " + se );
			}// end if
			
			// On any parse failure the file is copied aside before returning false. Objects closed
			// before the error have already gone to finishObject.
			saveOriginal();
			success = false;
			
		}// end catch
		catch (Exception e) 
		{
			if ( logging.getInstance().perrReady() )
			{
				logging.getInstance().perrStackTrace( XmlObjectReader.logTag, "parseData", e );
			}// end if
			
			saveOriginal();
			success = false;
			
		}// end catch
		catch (Throwable ta) 
		{
			//added to catch errors
			if ( logging.getInstance().perrReady() )
			{
				logging.getInstance().perr( XmlObjectReader.logTag, "parseData", "ERROR: a Parse Error Occured");
			}// end if
			
			if ( logging.getInstance().perrReady() )
			{
				logging.getInstance().perrStackTrace( XmlObjectReader.logTag, "parseData", ta );
			}// end if
			
			saveOriginal();
			success = false;
			
		}// end catch
		
	}// end if
	
	return success;
	
	}// end method
	
	/**
	* Save a copy of the file so that it can later be investigated
	*
	*/
	public void saveOriginal()
	{
		if ( file != null )
		{
			try
			{
				FileUtils fu = new FileUtils();
				// Example: /data/a.xml is copied to /data/a.xml.save.
				fu.copyFile( file.getCanonicalPath(), file.getCanonicalPath() + ".save"  );
				
			}
			catch( IOException ioe )
			{
				if ( logging.getInstance().perrReady() )
				{
					logging.getInstance().perr( logTag, "saveOriginal", "ERROR: Cannot copy file (" + file.getName() + ") to .save" );
				}// end if
				
			}// end catch
			
		}// end if
		
	}// end method

        /**
         * Returns the exception text instead of a path on failure. With the stream constructor
         * file is null, so this returns that exception's text.
         */
        public String getFilePath() {
            String filePathStr = "";
            try {
                filePathStr = file.getCanonicalPath();
            }catch( Exception e ) {
                filePathStr = e.toString();
            }
            return filePathStr;
        }
	
}// end class
