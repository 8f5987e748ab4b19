/*
 * Runs as a command-line entry point that prints version text, and overrides setLinks to fill the
 * four inherited link setters with redirect URLs built from ids 161 to 164.
 */
package unnamed;

import wc.cyblock.server.cbsVersion;

/**
 *  The CbisaVersion class extends the cbsVersion to set its own links.
 */
public class CbisaVersion  extends cbsVersion {

    private static final String tag = "cbisaVersion";

    /**
     * @param args
     */
    public static void main(String[] args){
        CbisaVersion app = new CbisaVersion();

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
        super.setForumLink(RedirectLinks.buildRedirectUrl(161));
        super.setReleaseNotesLink(RedirectLinks.buildRedirectUrl(162));
        super.setSetupGuideLink(RedirectLinks.buildRedirectUrl(163));
        super.setAdvancedFeaturesLink(RedirectLinks.buildRedirectUrl(164));
    }
}
