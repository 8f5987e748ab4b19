/*
 * Runs as a command-line entry point that prints version text, and overrides setLinks to fill the
 * four inherited link setters with redirect URLs built from ids 151 to 154.
 */
package unnamed;

import wc.cyblock.server.cbsVersion;

/**
 *  The CbapVersion class extends the cbsVersion to set its own links.
 */
public class CbapVersion extends cbsVersion {

    private static final String tag = "cbapVersion";

    /**
     * @param args
     */
    public static void main(String[] args){
        CbapVersion app = new CbapVersion();

        // No arguments prints the full text; any argument, whatever its value, selects the mini
        // version instead.
        if (args.length == 0) {
            System.out.println(app.getFull());
        }else{
            System.out.println(app.getMiniVersion());
        }
    }

    @Override
    public void setLinks() {
        super.setForumLink(RedirectLinks.buildRedirectUrl(151));
        super.setReleaseNotesLink(RedirectLinks.buildRedirectUrl(152));
        super.setSetupGuideLink(RedirectLinks.buildRedirectUrl(153));
        super.setAdvancedFeaturesLink(RedirectLinks.buildRedirectUrl(154));
    }

}
