package unnamed;

import wc.cyblock.server.cbsVersion;

/**
 * cbsaVersion.
 * 
 */
public class VersionInfo extends cbsVersion {

	/**
	 * The component name for the PMIN entries.
	 */
	private static final String logComponent = "cbsaVersion";

	/**
	 * Test this class.
	 * 
	 * @param args
	 *            the command line args
	 */
	public static void main(final String[] args) {
		final VersionInfo verInfo = new VersionInfo();
		if (args.length == 0) {
			// With no arguments prints the version text; any argument prints the details.
			System.out.println(verInfo.getVersionText());
		} else {
			System.out.println(verInfo.getVersionDetails());
		}
	}

	/**
	 * default constructor
	 */
	public VersionInfo() {
	}
	
	/**
	 * Set the relevant links 
	 */
	@Override
	public void setLinks()
	{
		// The four links use redirect ids 141 to 144 in order.
		setFirstLink (RedirectLinks.buildRedirectUrl(141));
		setSecondLink (RedirectLinks.buildRedirectUrl(142));
		setThirdLink (RedirectLinks.buildRedirectUrl(143));
		setFourthLink (RedirectLinks.buildRedirectUrl(144));
		
	}
	
}
