package unnamed;

import java.util.HashMap;
import java.util.Map;

import wc.utils.logging.logging;

/**
 * Compression file helper for dealing with all supported compression formats.
 * Currently, we've targeted the handling of Gzip and Zip.
 * 
 * Also note that a major of this class deals with opened and closing files.
 * Thus a lot of the exception handling is done regardless of how things run.
 * 
 * I.e. if an exception should be thrown, there's not much we can do about
 * other than report it in the logs and hope things end up properly cleaned
 * up.
 */
public class CompressedFileHelper {
	
	private static final String LOG_MODULE = "utilCompressedFileHelper"; 
	
	// Zip file reader; remains null until readContents reads a zip file
	private GzipFileScanner zipReader = null;
	
	// Gzip reader; remains null until readContents reads a gzip file
	private ZipBufferReader gzipReader = null;
	
	// App wide cache for zip/gzip status
	private static HashMap<String,Boolean> typeCache = new HashMap<String,Boolean>(10000);
	
	public CompressedFileHelper() {}
	
	// reads a zip/gzip file
    public StringBuffer readContents(String filename) {
    	StringBuffer retval = null;

    	// isZipFile is checked before isGzipFile, and each result selects the reader that close()
    	// and getBytesRead() use later. Returns null when neither check matches.
    	if (isZipFile(filename)) {
    		zipReader = new GzipFileScanner();
    		retval = zipReader.readContents(filename);
    	} else if (isGzipFile(filename)) {
    		gzipReader = new ZipBufferReader();
    		retval = gzipReader.readContents(filename);
    	}

    	return retval;
    }
    
    public long uncompressedSize(String filename) {
    	String methodName = "findUncompressedSize";
    	// 0 is returned when size detection throws. Files that are not compressed report their
    	// plain size.
    	long retval = 0;
    	
    	try {
	    	if (isGzipFile(filename)) {
	    		retval = (new ZipBufferReader()).uncompressedSize(filename);
	    		
	    	} else if (isZipFile(filename)) {
	    		retval = (new GzipFileScanner()).uncompressedSize(filename);
	    		
	    	} else {
	    		FileUtils fileUtils = new FileUtils();
	    		retval = fileUtils.getFileSize(filename);
	    	}
    	} catch (Exception anyE) {
    		if (logging.getInstance().perrReady())
    			logging.getInstance().perrStackTrace(LOG_MODULE, methodName, anyE);
    	}
    	
    	return retval;
    }
	
    /**
     * Closes all resources that might be open without knowing which of the
     * two classes (Gzip or Zip) were used to read the file.
     * 
     * Any exception is just logged (as terse as possible).
     */
    public void close() {
    	try {
	        // Only one reader is closed, and gzipReader wins when both are set.
	        if (gzipReader != null) {
	        	gzipReader.close();
	        } else if (zipReader != null) {
	        	zipReader.close();
	        }
    	} catch (Exception anyE) {
    		if (logging.getInstance().perrReady())
    			logging.getInstance().perr(LOG_MODULE, "close", "ERROR(" + anyE.toString() + ")");
    	}
    }
	
	public long getBytesRead() {
		// -1 until readContents has set a reader.
		long retval = -1;
		
		if(gzipReader != null)
			retval = gzipReader.getBytesRead();
		else if(zipReader != null)
			retval = zipReader.getBytesRead();
		
		return retval;
	}
    
    /**
     * Check if a file is a compressed file. This method will handle both Zip and Gzip
     * formatted files. This method will cache its results so repeated access to this
     * method for the same filename should be very fast.
     * 
     * Note it is <b>strongly</b> recommended to call clearCache() once a method's
     * use of this method is complete.
     * 
     * @param fileName The name of the file to examine for compression.
     * @return True if the provided file is either a Gzip or Zip file.
     */
    public static boolean isCompressed(String fileName) {
    	boolean retval = false;
    	
    	// Try and find fileName in the cache
    	Boolean obj = typeCache.get(fileName);
    	// Cached results are never re-checked, so a file whose type changes keeps its old answer
    	// until clearCache.
    	if (obj != null)
    		retval = obj.booleanValue();
    	else {
        	if(isGzipFile(fileName))
        		retval = true;
        	else if (isZipFile(fileName))
        		retval = true;
        	
        	// Remember fileName's type in the cache
        	typeCache.put(fileName, retval);
    	}
    	    	
    	return retval;
    }
    
    /**
     * Clears out the cached set of file names and their compressed status.
     */
    public static void clearCache() {
    	// The whole map is swapped for a new one rather than cleared.
    	typeCache = new HashMap<String,Boolean>(10000);
    }
    
    public static StringBuffer dumpCache() {
    	StringBuffer retval = new StringBuffer();
    	for(Map.Entry entry : typeCache.entrySet()) {
    		// Entries are separated by "<br>" for display as HTML.
    		retval.append(entry.toString()).append("<br>");
    	}
    	return retval;
    }
    
    /**
     * Check if a file is a Gzip file.
     * 
     * @see ZipBufferReader#isZipFile2
     */
    public static boolean isGzipFile(String filename) {
		return ZipBufferReader.isZipFile2(filename);
    }

    /**
     * Check if a file is a Zip file.
     * 
     * @see GzipFileScanner#isGzipFile2
     */    
    public static boolean isZipFile(String filename) {
		return GzipFileScanner.isGzipFile2(filename);
    }
    
}
