/*
 * Prints this product's version from the command line, reusing cfsVersion's formatting, and sets
 * its product links from RedirectLinks entries.
 */
package unnamed;

import wc.cf.server.cfsVersion;

public class VersionPrinter
    extends cfsVersion
{
    private static final String productName2 = "csaVersion";
    
    public static void main (String[] args ) {
        VersionPrinter ver = new VersionPrinter ();
        // No arguments prints the short version string; any argument at all prints the full one.
        if ( args.length == 0 ) {
            System.out.println(ver.getVersionString());
        } else {
            System.out.println(ver.getFullVersionString());
        }
    }
    
    /**
        Sets the product links from the redirect link table.
    */
    @Override
    public void setLinks () {
        setReleaseLink(RedirectLinks.buildRedirectUrl(121));
        setAgentsLink(RedirectLinks.buildRedirectUrl(122));
        setPluginsLink(RedirectLinks.buildRedirectUrl(123));
        setLogSaversLink(RedirectLinks.buildRedirectUrl(124));
    }
}
