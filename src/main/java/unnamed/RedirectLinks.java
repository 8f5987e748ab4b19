package unnamed;

import wc.utils.utilProperties;

/**
* Builds redirect URLs.
*/
public final class RedirectLinks
{

// Component name.
private final static String linksComponent = "utilLinks";

// Template for the full redirect URL (with one parameter: redirectId)
private final static String redirectUrlTemplate = "http://www.examplecorp.example/cgi-bin/page?redirect={0}";


// ---------------------------------------------------------------------
// Method: buildRedirectUrl
// ---------------------------------------------------------------------
/**
 * Returns the full redirect URL.
 *
 * @param  redirectId  ID of the redirect.
 */
public static String buildRedirectUrl(int redirectId)
{
    // Format the ID into the URL.
    return utilProperties.format(redirectUrlTemplate, new Object[] { new Integer(redirectId) } );
}

} // RedirectLinks
