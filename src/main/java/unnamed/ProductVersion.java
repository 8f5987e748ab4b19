package unnamed;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import wc.utils.utilProductPaths;

/*
 * This class is used to encapsulate version information.
 */
public class ProductVersion
{
	private static final String logTag = "utilVersionMaster";

	/* Source */
	public String product = "XX";
	public String subProduct = "XX";
	public String version = "XX";
	public String releaseDate = "XX";
	public String versionShort = "XX";
	public String versionLong = "XX";
	public String shortName = "xx";
	public String clientOrServer = "YY";
	public String specialVersionDescription = "YY";

	/* Derived (high-order) */
	public String registeredName = product + "&reg";
	public String fullName = registeredName + " " + clientOrServer;
	public String versionedName = fullName + " " + "v" + version;

	public int productIndex = 0;
	public String productCode = "";
	
	public String productName = product + " (tm)";
	public String name = productName + " " + clientOrServer;
	public String full = name + " " + "v" + version;
	public String forumLink = "";
	public String releaseNotesLink = "";
	public String setupGuideLink = "";
	public String advancedFeaturesLink = "";
	public String build = "";
	public String extraInfo = "";
	private static final String CYFIN_REPORTER_NAME = "CYFIN Reporter";
	private static final String CYFIN_SA_NAME = "CYFIN SA";
	private static final String CYFIN_AP_NAME = "CYFIN AP";
	private static final String CYBLOCK_ISA_NAME = "Cyblock ISA";
	private static final String CYBLOCK_SA_NAME = "Cyblock SA";
	private static final String CYBLOCK_AP_NAME = "Cyblock AP";
	private static final int REPORTER_INDEX = 2;
	private static final int CYFIN_SA_INDEX = 3;
	private static final int CYFIN_AP_INDEX = 4;
	private static final int CYBLOCK_ISA_INDEX = 5;
	private static final int CYBLOCK_SA_INDEX = 6;
	private static final int CYBLOCK_AP_INDEX = 7;

	// private helpers
	private void buildVersionShort ( String extraJarFileVersionInfo )
	{
		if ( extraJarFileVersionInfo.equals ( "" ) )
			this.versionShort = "v" + getVersion ( );
		else
			this.versionShort = extraJarFileVersionInfo + " " + "v" + getVersion ( );
	}

	private void buildVersionLong ( String extraJarFileVersionInfo )
	{
		if ( extraJarFileVersionInfo.equals ( "" ) )
			this.versionLong = "Version" + " " + getVersion ( );
		else
			this.versionLong = extraJarFileVersionInfo + " " + "Version" + " " + getVersion ( );
	}

	/* Packs a dotted version into one comparable number, two digits per part */
	private static int parseVersionNumber ( String productVersionShort )
	{
		NumberFormat formatter = new DecimalFormat ( "00" );
		String major = formatter.format ( DateFormatter2.parseInt ( 0, StringUtil.getTokenIndex ( productVersionShort, ".", 1 ) ) );
		String minor = formatter.format ( DateFormatter2.parseInt ( 0, StringUtil.getTokenIndex ( productVersionShort, ".", 2 ) ) );
		String revision = formatter.format ( DateFormatter2.parseInt ( 0, StringUtil.getTokenIndex ( productVersionShort, ".", 3 ) ) );
		String build = formatter.format ( DateFormatter2.parseInt ( 0, StringUtil.getTokenIndex ( productVersionShort, ".", 4 ) ) );
		StringBuffer packedBuff = new StringBuffer ( 8 );
		packedBuff.append ( major ).append ( minor ).append ( revision ).append ( build );
		return DateFormatter2.parseInt ( -1, packedBuff.toString ( ) );
	}

	/* External accessor */
	public void setSpecialVersionDescription ( String specialVersionDescription )
	{
		this.specialVersionDescription = specialVersionDescription;
		if ( getSpecialVersionDescription ( ).equals ( "" ) == false )
		{
			setProductName ( getProductName ( ) + " (" + getSpecialVersionDescription ( ) + " Version)" );
			setRegisteredName ( getRegisteredName ( ) + " (" + getSpecialVersionDescription ( ) + " Version)" );
		}
	}

	/* External accessor */
	public void setProductCode ( String productCode )
	{
		this.productCode = RotCipher.rot13Alt ( productCode ).toLowerCase ( );
		if ( getProductCode ( ).equals ( getCyfinReporterName ( ).toLowerCase ( ) ) || getProductCode ( ).equals ( "cyfin reporter professional" ) )
		{
			setProductIndex ( getReporterIndex ( ) );
		} else if ( getProductCode ( ).equals ( getCyfinSaName ( ).toLowerCase ( ) ) )
		{
			setProductIndex ( getCyfinSaIndex ( ) );
		} else if ( getProductCode ( ).equals ( getCyfinApName ( ).toLowerCase ( ) ) )
		{
			setProductIndex ( getCyfinApIndex ( ) );
		} else if ( getProductCode ( ).equals ( getCyblockIsaName ( ).toLowerCase ( ) ) )
		{
			setProductIndex ( getCyblockIsaIndex ( ) );
		} else if ( getProductCode ( ).equals ( getCyblockSaName ( ).toLowerCase ( ) ) )
		{
			setProductIndex ( getCyblockSaIndex ( ) );
		} else if ( getProductCode ( ).equals ( getCyblockApName ( ).toLowerCase ( ) ) )
		{
			setProductIndex ( getCyblockApIndex ( ) );
		}
	}

	@Override
	public String toString ( )
	{
		StringBuffer buff = new StringBuffer ( );
		buff.append ( "advancedFeaturesLink(" ).append ( getAdvancedFeaturesLink ( ) ).append ( ")," );
		buff.append ( "clientOrServer(" ).append ( getClientOrServer ( ) ).append ( ")," );
		buff.append ( "forumLink(" ).append ( getForumLink ( ) ).append ( ")," );
		buff.append ( "full(" ).append ( getFull ( ) ).append ( ")," );
		buff.append ( "miniVersion(" ).append ( getMiniVersion ( ) ).append ( ")," );
		buff.append ( "name(" ).append ( getName ( ) ).append ( ")," );
		buff.append ( "productCode(" ).append ( getProductCode ( ) ).append ( ")," );
		buff.append ( "product(" ).append ( getProduct ( ) ).append ( ")," );
		buff.append ( "productIndex(" ).append ( getProductIndex ( ) ).append ( ")," );
		buff.append ( "productName(" ).append ( getProductName ( ) ).append ( ")," );
		buff.append ( "releaseDate(" ).append ( getReleaseDate ( ) ).append ( ")," );
		buff.append ( "releaseNotesLink(" ).append ( getReleaseNotesLink ( ) ).append ( ")," );
		buff.append ( "setupGuideLink(" ).append ( getSetupGuideLink ( ) ).append ( ")," );
		buff.append ( "shortName(" ).append ( getShortName ( ) ).append ( ")," );
		buff.append ( "specialVersionDescription(" ).append ( getSpecialVersionDescription ( ) ).append ( ")," );
		buff.append ( "subProduct(" ).append ( getSubProduct ( ) ).append ( ")," );
		buff.append ( "version(" ).append ( getVersion ( ) ).append ( ")," );
		buff.append ( "versionLong(" ).append ( getVersionLong ( ) ).append ( ")," );
		buff.append ( "versionShort(" ).append ( getVersionShort ( ) ).append ( ")\n" );
		return buff.toString ( );
	}

	public void loadVersionFromJar ( String jobcode )
	{
		JarUtils jarUtil = new JarUtils ( );
		String jarPath = utilProductPaths.createRootPath ( "wavecrest.jar" );
		if ( FileUtils.fileExists ( jarPath ) == false )
		{
			setReleaseDate ( "none" );
			setBuild ( "xxxx" );
			setVersion ( "X.X.X" );
			buildVersionShort ( "" );
			buildVersionLong ( "" );
		} else
		{
			/* version jar found - update version information from the jar */
			jarUtil.setJarFile ( jarPath );
			jarUtil.logToProfiler ( );

			String version = jarUtil.getAttribute ( jobcode.toLowerCase ( ) + "-" + "version" );
			if ( version.equals ( "ERROR" ) )
				version = "X.X.X";
			if ( version.endsWith ( ".0" ) && version.length ( ) > 5 )
				version = version.substring ( 0, version.length ( ) - 2 );
			setReleaseDate ( jarUtil.getAttribute ( "release-date" ) );
			setBuild ( jarUtil.getAttribute ( "build-number" ) );
			setVersion ( version );
			buildVersionShort ( "" );
			buildVersionLong ( "" );
		}
	}

	public String toXmlScript ( String leaderPad )
	{
		return leaderPad + "<" + "object class=\"" + "wc.cf.server.cfsCfgMaster" + "\" staticfield=\"v\"" + "/>";
	}

	public void setAdvancedFeaturesLink ( String advancedFeaturesLink )
	{
		this.advancedFeaturesLink = advancedFeaturesLink;
	}

	public void setClientOrServer ( String clientOrServer )
	{
		this.clientOrServer = clientOrServer;
	}

	public void setForumLink ( String forumLink )
	{
		this.forumLink = forumLink;
	}

	public void setFull ( String full )
	{
		this.full = full;
	}

	public void setVersionedName ( String versionedName )
	{
		this.versionedName = versionedName;
	}

	public void setFullName ( String fullName )
	{
		this.fullName = fullName;
	}

	public void setRegisteredName ( String registeredName )
	{
		this.registeredName = registeredName;
	}

	public void setName ( String name )
	{
		this.name = name;
	}

	public void setProductIndex ( int productIndex )
	{
		this.productIndex = productIndex;
	}

	public void setProductName ( String productName )
	{
		this.productName = productName;
	}

	public void setProduct ( String product )
	{
		this.product = product;
	}

	public void setReleaseDate ( String releaseDate )
	{
		if ( releaseDate.equals ( "ERROR" ) )
			this.releaseDate = "Unknown";
		else
			this.releaseDate = releaseDate;
	}

	public void setReleaseNotesLink ( String releaseNotesLink )
	{
		this.releaseNotesLink = releaseNotesLink;
	}

	public void setSetupGuideLink ( String setupGuideLink )
	{
		this.setupGuideLink = setupGuideLink;
	}

	public void setShortName ( String shortName )
	{
		this.shortName = shortName;
	}

	public void setSubProduct ( String subProduct )
	{
		this.subProduct = subProduct;
	}

	private void setVersion ( String version )
	{
		this.version = version;
	}

	public void buildVersionLongWithSuffix ( String suffix )
	{
		this.versionLong = "Version" + " " + getVersion ( ) + suffix;
	}

	public void buildVersionShortWithSuffix ( String suffix )
	{
		this.versionShort = "v" + getVersion ( ) + suffix;
	}

	public void setBuild ( String build )
	{
		if ( build.equals ( "ERROR" ) )
			this.build = "X";
		else
			this.build = build;
	}

	public String getAdvancedFeaturesLink ( )
	{
		return advancedFeaturesLink;
	}

	public String getClientOrServer ( )
	{
		return clientOrServer;
	}

	public String getForumLink ( )
	{
		return forumLink;
	}

	public String getFull ( )
	{
		return full;
	}

	public String getVersionedName ( )
	{
		return versionedName;
	}

	public String getFullName ( )
	{
		return this.fullName;
	}

	public String getRegisteredName ( )
	{
		return registeredName;
	}

	public String getMiniVersion ( )
	{
		return StringUtil.concatenateTokens ( getVersion ( ), "." );
	}

	public String getName ( )
	{
		return name;
	}

	public String getProductCode ( )
	{
		return this.productCode;
	}

	public String getProduct ( )
	{
		return product;
	}

	public int getProductIndex ( )
	{
		return productIndex;
	}

	public String getProductName ( )
	{
		return productName;
	}

	public String getReleaseDate ( )
	{
		return releaseDate;
	}

	public String getReleaseNotesLink ( )
	{
		return releaseNotesLink;
	}

	public String getSetupGuideLink ( )
	{
		return setupGuideLink;
	}

	public String getShortName ( )
	{
		return shortName;
	}

	public String getSpecialVersionDescription ( )
	{
		return specialVersionDescription;
	}

	public String getSubProduct ( )
	{
		return subProduct;
	}

	public String getVersion ( )
	{
		return version;
	}

	public String getVersionLong ( )
	{
		return versionLong;
	}

	public String getVersionShort ( )
	{
		return versionShort;
	}

	public String getVersionWithBuild ( )
	{
		return this.productName + " " + versionShort + " b" + build;
	}

	public String getBuild ( )
	{
		return build;
	}

	public String getMajorVersion ( )
	{
		return StringUtil.getTokenIndex ( versionShort, ".", 1 ).substring ( 1 );
	}

	public String getMinorVersion ( )
	{
		return StringUtil.getTokenIndex ( versionShort, ".", 2 );
	}

	public String getRevision ( )
	{
		return StringUtil.getTokenIndex ( versionShort, ".", 3 );
	}

	public String getBuildNumber ( )
	{
		return StringUtil.getTokenIndex ( versionShort, ".", 4 );
	}

	/* Family of accessor methods */
	// product names
	private static String getCyfinReporterName ( )
	{
		return CYFIN_REPORTER_NAME;
	}

	private static String getCyfinSaName ( )
	{
		return CYFIN_SA_NAME;
	}

	private static String getCyfinApName ( )
	{
		return CYFIN_AP_NAME;
	}

	private static String getCyblockIsaName ( )
	{
		return CYBLOCK_ISA_NAME;
	}

	private static String getCyblockSaName ( )
	{
		return CYBLOCK_SA_NAME;
	}

	private static String getCyblockApName ( )
	{
		return CYBLOCK_AP_NAME;
	}

	// product indexes
	private static int getReporterIndex ( )
	{
		return REPORTER_INDEX;
	}

	private static int getCyfinSaIndex ( )
	{
		return CYFIN_SA_INDEX;
	}

	private static int getCyfinApIndex ( )
	{
		return CYFIN_AP_INDEX;
	}

	private static int getCyblockIsaIndex ( )
	{
		return CYBLOCK_ISA_INDEX;
	}

	private static int getCyblockSaIndex ( )
	{
		return CYBLOCK_SA_INDEX;
	}

	private static int getCyblockApIndex ( )
	{
		return CYBLOCK_AP_INDEX;
	}

	// product collections
	public boolean isAnyAp ( )
	{
		return isCyfinAp ( ) || isCyblockAp ( );
	}

	public boolean isAnySa ( )
	{
		return isCyblockSa ( ) || isCyfinSa ( );
	}

	public boolean isAnySaOrAp ( )
	{
		return isAnySa ( ) || isAnyAp ( );
	}

	// product kinds
	public boolean isCyfinAp ( )
	{
		return getProductIndex ( ) == getCyfinApIndex ( );
	}

	public boolean isCyfinProduct ( )
	{
		return isReporter ( ) || isCyfinSa ( ) || isCyfinAp ( );
	}

	public boolean isReporter ( )
	{
		return getProductIndex ( ) == getReporterIndex ( );
	}

	public boolean isCyfinSa ( )
	{
		return getProductIndex ( ) == getCyfinSaIndex ( );
	}

	public boolean isCyblockAp ( )
	{
		return getProductIndex ( ) == getCyblockApIndex ( );
	}

	public boolean isCyblock ( )
	{
		return isCyblockIsa ( ) || isCyblockSa ( ) || isCyblockAp ( );
	}

	public boolean isCyblockIsa ( )
	{
		return getProductIndex ( ) == getCyblockIsaIndex ( );
	}

	public boolean isCyblockSa ( )
	{
		return getProductIndex ( ) == getCyblockSaIndex ( );
	}

	// product line
	public boolean isCyblockAny ( )
	{
		return isCyblock ( );
	}

	// product family
	public boolean isAnyProduct ( )
	{
		return isCyfinProduct ( ) || isCyblock ( );
	}

	// product edition
	public boolean isAnyProductEdition ( )
	{
		return isCyfinProduct ( ) || isCyblock ( );
	}

	// product distribution package
	public boolean isReporterOrCyblockIsa ( )
	{
		return isReporter ( ) || isCyblockIsa ( );
	}

	public boolean isAnyProductKind ( )
	{
		return isCyfinProduct ( ) || isCyblock ( );
	}

	public static boolean isVersionLess ( String version1, String version2 )
	{
		return parseVersionNumber ( version1 ) < parseVersionNumber ( version2 );
	}

	public static boolean isVersionGreater ( String version1, String version2 )
	{
		return parseVersionNumber ( version1 ) > parseVersionNumber ( version2 );
	}
}
