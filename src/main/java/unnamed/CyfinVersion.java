/*
 * Prints the inherited short version string when run with no arguments and the long one otherwise,
 * and supplies four redirect links through the inherited setters.
 */
package unnamed;

import wc.cf.server.cfsVersion;

public class CyfinVersion extends cfsVersion{

    private static final String logTag = "cVersion";
    
	/**
	 * Main method for this class.
	 */
	public static void main (String[] args){
		
		CyfinVersion v = new CyfinVersion();
		// Any argument at all, whatever its value, selects the long form.
		if (args.length==0){
            System.out.println (v.getShortVersion());		
		} else {
            System.out.println (v.getLongVersion());
		}
	}

	   @Override
	   public void setLinks(){

	        /*
			 * Set links we will need for the version string.
			 */
	    	setMasterLink(
					RedirectLinks.buildRedirectUrl(
							181));
	    	setHistoryLink(
					RedirectLinks.buildRedirectUrl(
							182));
	    	setLibrariesLink(
					RedirectLinks.buildRedirectUrl(
							183));
	    	setDatabaseLink(
					RedirectLinks.buildRedirectUrl(
							184));
	    }

}
