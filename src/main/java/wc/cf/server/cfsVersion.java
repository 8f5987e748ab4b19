/*
 * Holds the server's product identity and version text. The constructor reads display settings
 * from the propsVersion properties, builds plain and HTML names around an optional trademark mark,
 * loads the version from the jar and sets help links. getName builds a similar label statically
 * without an instance. main is a small command-line tool that reads version, build number and
 * release date from a manifest file and prints the one asked for.
 */
package wc.cf.server;

import java.util.Date;
import java.util.Locale;

import unnamed.ThreadSafeDateFormat;
import unnamed.JarUtils;
import unnamed.RedirectLinks;
import unnamed.StringUtil;
import unnamed.ProductVersion;

import wc.utils.utilProperties;

/**
 * Cyfin server version class.
 */

public class cfsVersion extends ProductVersion {
    
	public static void main( final String cmdArgs[] )
	{
        final JarUtils jarUtil = new JarUtils();
        // The manifest path is relative, so main must run from the directory that contains
        // build/classes.
        jarUtil.setMetaFile( "build/classes/META-INF/MANIFEST.MF" );
        String longVersion = jarUtil.getAttribute( "cyfin-version" );
        String buildNumber = jarUtil.getAttribute( "build-number" );
        String releaseDate = jarUtil.getAttribute( "release-date" );

        if ( longVersion.endsWith( ".0" ) && 
             longVersion.length() > 5 )
        {
            longVersion = longVersion.substring( 0, longVersion.length()-2 );
        }
        
        if ( cmdArgs.length == 0 )
        {
            System.out.println( "Cyfin v" + StringUtil.concatenateTokens( longVersion, "." ) );
        }
        else if ( cmdArgs[ 0 ].equalsIgnoreCase( "get_release_date" ) )
        {
            try
            {
                // The release date must match "MMM dd, yyyy HH:mm:ss" in English month names; the
                // printed value is milliseconds since the epoch.
                ThreadSafeDateFormat sdf = new ThreadSafeDateFormat( "MMM dd, yyyy HH:mm:ss", Locale.ENGLISH );   
                Date date = sdf.parse( releaseDate );
                System.out.println( date.getTime() );
            }
            catch ( Exception e )
            {
                // move on - cannot report anything
            }
        }
        else if ( cmdArgs[ 0 ].equalsIgnoreCase( "get_version_long" ) )
        {
            System.out.println( longVersion );
        }
        else if ( cmdArgs[ 0 ].equalsIgnoreCase( "get_version" ) )
        {
            System.out.println( StringUtil.concatenateTokens( longVersion, "." ) );
        }
        else if ( cmdArgs[ 0 ].equalsIgnoreCase( "short" ) )
        {
            System.out.println( StringUtil.concatenateTokens( longVersion, "." ) );
        }
        else if ( cmdArgs[ 0 ].equalsIgnoreCase( "build_number" ) )
        {
            System.out.println( buildNumber );
        }
        else
        {
            // Any unrecognised argument prints the same output as get_version and short.
            System.out.println( StringUtil.concatenateTokens( longVersion, "." ) );
        }
	}//end main()
    
    public cfsVersion( )
    {
        utilProperties props = new utilProperties( "propsVersion" );
        setProduct( props.getString( "product", "Examplesoft" ) );
        setSubProduct( props.getString( "subProduct", "Reporter" ) );

        // A single space separates product and sub-product only when a sub-product is set, so an
        // empty sub-product leaves no trailing space.
        extraInfo = "";
        if ( !getSubProduct().equals( "" ) )
            extraInfo = " ";
        
        setShortName( props.getString( "shortName", "cfs" ) );
        setClientOrServer( props.getString( "description", "Logfile Server" ) );
        
        String copyrightSymbol = props.getString( "copyrightSymbol", "tm" );
       
        // An empty symbol gives names with no mark; "tm" in any case puts it in brackets in the
        // plain name; any other symbol appears only in the HTML registered name. With product P,
        // sub-product R and "tm", productName is "P(tm) R".
        if ( copyrightSymbol.equals( "" ) ) {
            setProductName( getProduct() + extraInfo + getSubProduct() );
            setRegisteredName( getProduct() + extraInfo + getSubProduct() );
        } else {
            if ( copyrightSymbol.toLowerCase().equals( "tm" ) ) {
                setProductName( getProduct() + "(" + copyrightSymbol + ")" + extraInfo + getSubProduct() );
                setRegisteredName( getProduct() + "<FONT CLASS=TitleSmall><SUP>" + copyrightSymbol + "</SUP></FONT>" + extraInfo + getSubProduct() );
            } else {
                setProductName( getProduct() + extraInfo + getSubProduct() );
                setRegisteredName( getProduct() + "<FONT CLASS=TitleSmall><SUP>" + copyrightSymbol + "</SUP></FONT>" + extraInfo + getSubProduct() );            
            }
        }
        
        setSpecialVersionDescription( props.getString( "specialVersionDescription", "" ) );
        
        // The version must be loaded before the names below, because the versioned and full names
        // append getVersionShort.
        loadVersionFromJar( getProduct() );
        
        setLinks();

        // Closed only after the last property read above.
        props.close();

        setFullName( getProductName() + " - " + getClientOrServer() );
        setVersionedName( getFullName() + " " + getVersionShort() );
        setName( this.getProductName() + " - " + getClientOrServer() );
        setFull( getName2() + " " + getVersionShort() );
    }


    /**
     * Each link is built by RedirectLinks.buildRedirectUrl from its own fixed id.
     */
    public void setLinks() {
        setForumLink(RedirectLinks.buildRedirectUrl( 181 ));
        setReleaseNotesLink(RedirectLinks.buildRedirectUrl( 182 ));
        setSetupGuideLink(RedirectLinks.buildRedirectUrl( 183 ));
        setAdvancedFeaturesLink(RedirectLinks.buildRedirectUrl( 184 ));
    }


    /**
     * Builds its label from the same properties as the constructor, but appends the symbol
     * directly with no brackets or HTML; product P, symbol "tm", sub-product R and description D
     * give "Ptm R - D".
     */
    public static String getName() {
        StringBuffer buf = new StringBuffer();
        utilProperties props = new utilProperties( "propsVersion" );
        String product = props.getString( "product", "Examplesoft" );
        String subProduct = props.getString( "subProduct", "Reporter" );
        String copyrightSymbol = props.getString( "copyrightSymbol", "tm" );
        String description = props.getString( "description", "Logfile Server" );

        buf.append( product );
        buf.append( copyrightSymbol );
        if ( !subProduct.equals( "" ) )
            buf.append( " " );
        buf.append( subProduct );
        buf.append( " - " );
        buf.append( description );

        props.close();

        return buf.toString();
    }// end getName()


}
