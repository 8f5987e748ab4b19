package wc.cyblock.server;

import java.util.Date;
import java.util.Locale;

import unnamed.JarUtils;
import unnamed.ProductVersion;
import unnamed.RedirectLinks;
import unnamed.StringUtil;
import unnamed.ThreadSafeDateFormat;

import wc.utils.utilProperties;

/**
 * This class is used to store the product version information
 * for the server.
*/
public class cbsVersion
    extends ProductVersion
{
    /**
     * Reads the version attributes from the manifest in the build tree, so the class is meant to
     * run from the project directory at build time.
     */
    public static void main(String[] args)
    {
        JarUtils ju = new JarUtils();

        ju.setMetaFile("build/classes/META-INF/MANIFEST.MF");

        String version = ju.getAttribute("cyblock-version");
        String buildNumber = ju.getAttribute("build-number");
        String releaseDate = ju.getAttribute("release-date");

        // Drop a trailing .0 from longer versions.
		if (version.endsWith(".0") == true && version.length() > 5)
		{
			version = version.substring(0, version.length() - 2);
		}

        if (args.length == 0)
        {
            System.out.println("CyBlock v" + StringUtil.concatenateTokens(version, "."));
        }
        else if (args[0].equalsIgnoreCase("get_release_date"))
        {
            // Prints the release date as epoch milliseconds; a missing or unparsable date prints
            // nothing.
            try
            {
                // Parse the release date.
                ThreadSafeDateFormat df = new ThreadSafeDateFormat("MMM dd, yyyy HH:mm:ss", Locale.ENGLISH);
                Date d = df.parse(releaseDate);
                System.out.println(d.getTime());
            }
            catch (Exception e)
            {
                // Ignore
            }
        }
        else if (args[0].equalsIgnoreCase("get_version_long"))
        {
            // Get the full version string.
            System.out.println(version);
        }
        else if (args[0].equalsIgnoreCase("get_version"))
        {
            System.out.println(StringUtil.concatenateTokens(version, "."));
        }
        else if (args[0].equalsIgnoreCase("short"))
        {
            System.out.println(StringUtil.concatenateTokens(version, "."));
        }
        else if (args[0].equalsIgnoreCase("build_number"))
        {
            System.out.println(buildNumber);
        }
        else
        {
            // Unknown arguments print the same short version as "get_version" and "short".
            System.out.println(StringUtil.concatenateTokens(version, "."));
        }
    }

    public cbsVersion()
    {
        // Get the properties file.
        utilProperties props = new utilProperties("propsVersion");

        // The name of the product.
        setProduct(props.getString("product", "Wavecrest"));

        // The sub product.
        setSubProduct(props.getString("subProduct", "Reporter"));

        // If a sub product exists, add a space to better format the output.
        extraInfo = "";
        // The space is added only when a sub product exists, so there is no double space between
        // product and sub product.
        if( ! getSubProduct().equals("") )
        {
            extraInfo = " ";
        }

        setSpecialVersionDescription( props.getString("specialVersionDescription", "") );

        // Set the string major.minor.build version.
        loadVersionFromJar( getProduct() );

        // The product short name.
        setShortName(props.getString("shortName", "cfs"));

        // The type of product.
        setClientOrServer(props.getString("description", "Logfile Server"));

        // Get the trademark symbol.
        // Default is tm.
        String copyrightSymbol = props.getString("copyrightSymbol", "tm");

        // An empty symbol gives plain names; "tm" in any case adds "(tm)" to the product name; any
        // other symbol appears only in the HTML registered name.
        if( copyrightSymbol.equals("") )
        {
            // Not TM symbol.
            setProductName( getProduct() + extraInfo +
                    getSubProduct() );
            
            setRegisteredName(getProduct()  + extraInfo +
                    getSubProduct());
        
        }
        else if( copyrightSymbol.toLowerCase().equals("tm") )
        {
            setProductName( getProduct() + "(" + copyrightSymbol + ")" + extraInfo +
                    getSubProduct() );
            
            setRegisteredName( getProduct() + 
                    "<FONT CLASS=TitleSmall><SUP>" + copyrightSymbol + "</SUP></FONT>" + extraInfo +
                    getSubProduct() );
        }
        else
        {
            // Not TM symbol.
            setProductName( getProduct() + extraInfo +
                    getSubProduct() );
            
            setRegisteredName( getProduct() + 
                    "<FONT CLASS=TitleSmall><SUP>" + copyrightSymbol + "</SUP></FONT>" + extraInfo +
                    getSubProduct() );
        }

        setLinks();
        
        // The properties are no longer needed.
        props.close();

        // The fully formated product name, for display.
        setFullName( getProductName() +  " - " + getClientOrServer() );
        
        // The versioned product name.
        setVersionedName( getFull() + " " + getVersionShort() );

        // The fully formated product name, for display, with special characters.
        setName( getProductName() + " - " + getClientOrServer() );

        // The versioned product name.
        setFull(  getName2() + " " + getVersionShort() );

    } // cbsVersion

    /**
     * Unlike the constructor, this appends the symbol raw with no parentheses, even when it is
     * empty, e.g. "Wavecrest" + "tm" + " Reporter - Logfile Server" gives "Wavecresttm Reporter -
     * Logfile Server".
     */
    public static String getName()
    {
        // Get the properties file.
        utilProperties props = new utilProperties("propsVersion");

        // The type of product.
        String description = "";
        String product = "";
        String subProduct = "";
        String registeredName = "";
        String copyrightSymbol = "";
        
        StringBuffer sb = new StringBuffer();
        
        // The name of the product.
        product = props.getString("product", "Wavecrest");

        // The sub product.
        subProduct = props.getString("subProduct", "Reporter");

        // Get the copyright symbol.
        copyrightSymbol = props.getString("copyrightSymbol", "tm");

        // Get the product description from the property file.
        description = props.getString("description", "Logfile Server");

        sb.append(product);
        sb.append(copyrightSymbol);
        
        if( ! subProduct.equals("") )
        {
            sb.append(" ");
        }
        
        sb.append(subProduct);
        sb.append(" - ");
        sb.append(description);
        
        registeredName = sb.toString();
        
        // The properties are no longer needed.
        props.close();

        return registeredName;

    } // getName

    // This is used to set the links that appear in the browser UI.
    public void setLinks()
    {
        // Forum Link
        setForumLink( RedirectLinks.buildRedirectUrl(141) );
        
        // Release Notes Link
        setReleaseNotesLink( RedirectLinks.buildRedirectUrl(142) );
        
        // Setup Guide Link
        setSetupGuideLink( RedirectLinks.buildRedirectUrl(143) );
        
        // Advanced Features Link
        setAdvancedFeaturesLink( RedirectLinks.buildRedirectUrl(144) );
    }
    
    /**
     * Always returns true whatever the argument.
     */
    public boolean isWebPolicySupportRequired(String val)
    {
        return true;
    }

    public boolean isListUpdateRequired(String val)
    {
        return true;
    }

} // class cbsVersion
