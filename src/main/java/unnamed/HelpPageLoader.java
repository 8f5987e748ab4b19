package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 * Single shared instance that serves help pages out of bih.jar. preload must run first, because
 * getPageBytes and hasPage accept only the paths that preload recorded.
 */
public final class HelpPageLoader
{
	private static final String loaderName = "browserInterfaceHelperLoader";
	private static final String jarPath = utilProductPaths.createRootPath("bih.jar");
	private static HelpPageLoader instance = null;
	
	// Each request path from "/help" onward, with the full name of the jar entry that holds it.
	private HashMap<String, String> validPaths = null;
	private String basePath = null;
	
	private static final String notFoundMessage = "The information for this screen was unable to be found. Please contact technical support at support@helpdesk.example.";
	
	public static HelpPageLoader getInstance()
	{
		if(instance == null){
			instance = new HelpPageLoader();
		}
		
		return instance;
	}
	
	private HelpPageLoader()
	{
		validPaths = new HashMap<String, String>();
	}
	
	public byte[] getPageBytes(String pageRequest)
	{
		// Default result: a request that is not in validPaths, or whose entry cannot be read,
		// returns the bytes of the not-found text.
		byte[] ret = notFoundMessage.getBytes();
		
		if(!validPaths.containsKey(pageRequest))
		{
			if(logging.getInstance().perrReady()){
				logging.getInstance().perr(loaderName, "retrieveObject", "ERROR:Request path (" + basePath + pageRequest + ") NOT found");
			}
		}
		else
		{
			if(logging.getInstance().pmedReady()){
			    logging.getInstance().pmed(loaderName, "retrieveObject", "Request path (" + basePath + pageRequest + ") found");
			}
			
			JarFile totalJarFile = null;
			try{
				totalJarFile = new JarFile(jarPath);
				// The entry recorded for the request, under whichever prefix it stands. For example,
				// "/help/a.html" gives "docs/help/a.html".
				ZipEntry jarEntry = totalJarFile.getEntry(validPaths.get(pageRequest));
				InputStream baiis = totalJarFile.getInputStream(jarEntry);
				InputStreamReader baisr = new InputStreamReader(baiis);
				BufferedReader reader = new BufferedReader(baisr);
				StringBuffer strBuff = new StringBuffer();
				
				String readLine;
				
				while( (readLine = reader.readLine()) != null)
				{
					strBuff.append(readLine);
					// Every line, including the last, ends with CRLF whatever the jar entry used.
					strBuff.append("\r\n");
				}
				
				reader.close();
				ret = strBuff.toString().getBytes();
			}
			catch(IOException ioe)
			{
				if(logging.getInstance().perrReady()){
	    		    logging.getInstance().perr(loaderName, "retrieveObject", "Error Occured While Looking up Quick Reference");
				}
				
				if(logging.getInstance().perrReady()){
		    		logging.getInstance().perr(loaderName, "retrieveObject", ioe.toString());
				}
			}
			finally
			{
				if(totalJarFile != null)
				{
					try{
						totalJarFile.close();
					}
					catch(IOException closeError)
					{
					}
				}
			}
		}
		
		return ret;
	}
	
	public void preload()
	{	
		try{
			JarFile totalJarFile = new JarFile(jarPath);
			
			Enumeration<? extends ZipEntry> jarEntries = totalJarFile.entries();
			
			while (jarEntries.hasMoreElements()) 
			{
				ZipEntry oneJarEntry = (ZipEntry) jarEntries.nextElement();
				
				String thePath = oneJarEntry.getName();
				
				//find a string in the path
				int firstRealPath = thePath.indexOf("/help");
				
				if(firstRealPath > -1)
				{
					// Keys are stored from "/help" onward, so requests must start with "/help" to
					// match.
					String validPath = thePath.substring(firstRealPath);
					
					validPaths.putIfAbsent(validPath, thePath);
					
					// Only the prefix of the first matching entry is kept, for the log text.
					if(basePath == null)
					{
						basePath = thePath.substring(0, firstRealPath);
					}
				}
					
				//if there are duplicates, that is ok, the first one is kept
			}
		}
		catch(IOException ioe)
		{
			if(logging.getInstance().perrReady()){
	    	    logging.getInstance().perr(loaderName, "preload", "Error Occured While Looking up Quick Reference");
			}
			
			if(logging.getInstance().perrReady()){
	    		logging.getInstance().perr(loaderName, "preload", ioe.toString());
			}
		}
		
		// If nothing matched or the jar could not be opened, basePath becomes empty rather than
		// null, so the log text does not contain "null".
		if(basePath == null)
		{
			basePath = "";
		}
		
		if(logging.getInstance().pmedReady()){
			logging.getInstance().pmed(loaderName, "preload", "Valid paths(" + validPaths.keySet().toString() + ")");
		}
	}
	
	public boolean hasPage(String request)
	{
		return validPaths.containsKey(request);
	}
}
