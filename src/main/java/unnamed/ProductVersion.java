/*
 * Holds the name, version, release, build and link strings of one product and answers which
 * product it is and which features the loaded licence turns on. Version data comes from
 * loadVersionFromJar, which reads attributes of a jar under the product root and then rebuilds
 * versionShort and versionLong from version. setProductCode maps a code to productIndex, and the
 * product checks come down to comparing that index with the constants 2 to 7. The
 * licence-dependent answers go through isFeatureLicensed, which reads the static licence held by
 * cfsCfgMaster on each call. The name fields derived from product and clientOrServer are fixed
 * when the object is built, and the other setters do not recompute them.
 */
package unnamed;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import wc.cf.server.cfsCfgMaster;
import wc.utils.utilProductPaths;

/*
 * This class is used to encapsulate version information.
 */
public class ProductVersion
{
	private static final String logTag = "utilVersionMaster";

	/* Source */
	public String product = "XX";
	/**
	 * The source fields start as the placeholders XX, YY and xx. Of these, loadVersionFromJar
	 * fills only version, releaseDate, versionShort and versionLong; the others change only
	 * through their own setters.
	 */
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
	/**
	 * Field initializers run in declaration order, so these are built from the placeholders:
	 * registeredName is "XX&reg", fullName "XX&reg YY" and versionedName "XX&reg YY vXX".
	 * setProduct, setClientOrServer and version changes do not rebuild them; only their own
	 * setters replace them.
	 */
	public String fullName = registeredName + " " + clientOrServer;
	public String versionedName = fullName + " " + "v" + version;

	/**
	 * 0 matches none of the product indexes 2 to 7, so every product check answers false until
	 * setProductCode finds a known code.
	 */
	public int productIndex = 0;
	public String productCode = "";
	
	/**
	 * Built the same way as the registered names: productName starts as "XX (tm)", name as "XX
	 * (tm) YY" and full as "XX (tm) YY vXX", and they stay so until their own setters run.
	 */
	public String productName = product + " (tm)";
	public String name = productName + " " + clientOrServer;
	public String full = name + " " + "v" + version;
	public String forumLink = "";
	public String releaseNotesLink = "";
	public String setupGuideLink = "";
	public String advancedFeaturesLink = "";
	/**
	 * build holds "" until setBuild runs; buildNumber further down copies this initial value once,
	 * at construction.
	 */
	public String build = "";
	public String extraInfo = "";
	private static final String CYFIN_REPORTER_NAME = "CYFIN Reporter";
	private static final String CYFIN_SA_NAME = "CYFIN SA";
	private static final String CYFIN_AP_NAME = "CYFIN AP";
	private static final String CYBLOCK_ISA_NAME = "Cyblock ISA";
	private static final String CYBLOCK_SA_NAME = "Cyblock SA";
	private static final String CYBLOCK_AP_NAME = "Cyblock AP";
	/**
	 * These indexes are what productIndex is compared against; none of them is 0 or 1, which keeps
	 * the initial 0 apart from every product.
	 */
	private static final int REPORTER_INDEX = 2;
	private static final int CYFIN_SA_INDEX = 3;
	private static final int CYFIN_AP_INDEX = 4;
	private static final int CYBLOCK_ISA_INDEX = 5;
	private static final int CYBLOCK_SA_INDEX = 6;
	private static final int CYBLOCK_AP_INDEX = 7;

	// private helpers
	private void buildVersionShort ( String extraJarFileVersionInfo )
	{
		// With an empty prefix the result is "v" plus the version, e.g. "v5.2.1"; a prefix such as
		// "Pro" gives "Pro v5.2.1". loadVersionFromJar passes "" in both branches, and
		// getMajorVersion relies on the leading "v" this produces.
		if ( extraJarFileVersionInfo.equals ( "" ) )
			this.versionShort = "v" + getVersion ( );
		else
			this.versionShort = extraJarFileVersionInfo + " " + "v" + getVersion ( );
	}

	private void buildVersionLong ( String extraJarFileVersionInfo )
	{
		// Same shape as the short form, with the word Version: "Version 5.2.1", or "Pro Version
		// 5.2.1" with a prefix.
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
		// With every part at most 99 the joined text has eight digits, at most 99999999, which
		// fits in an int.
		StringBuffer packedBuff = new StringBuffer ( 8 );
		packedBuff.append ( major ).append ( minor ).append ( revision ).append ( build );
		return DateFormatter2.parseInt ( -1, packedBuff.toString ( ) );
	}

	/* External accessor */
	public void setSpecialVersionDescription ( String specialVersionDescription )
	{
		this.specialVersionDescription = specialVersionDescription;
		// The description itself is replaced, but the names get it appended, so a second non-empty
		// call adds a second suffix: "Beta" turns "XX (tm)" into "XX (tm) (Beta Version)". An
		// empty description leaves both names alone, a null one throws NullPointerException at the
		// equals check, and name, full, fullName and versionedName are not touched.
		if ( getSpecialVersionDescription ( ).equals ( "" ) == false )
		{
			setProductName ( getProductName ( ) + " (" + getSpecialVersionDescription ( ) + " Version)" );
			setRegisteredName ( getRegisteredName ( ) + " (" + getSpecialVersionDescription ( ) + " Version)" );
		}
	}

	/* External accessor */
	public void setProductCode ( String productCode )
	{
		// The incoming code passes through RotCipher.rot13Alt and is lowercased before it is
		// stored. The stored productCode is therefore that output, not the argument, and the
		// matching below ignores letter case because both sides are lowercased.
		this.productCode = RotCipher.rot13Alt ( productCode ).toLowerCase ( );
		// Two texts lead to index 2: the lowercased reporter name constant and a second literal
		// name. A code that matches nothing leaves productIndex as it was, so a previous match is
		// not cleared.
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
		// Each entry is written as label(value) followed by a comma, and the last one ends in a
		// newline instead. The name entry comes from getName2, and dumpConfiguration returns this
		// same text.
		StringBuffer buff = new StringBuffer ( );
		buff.append ( "advancedFeaturesLink(" ).append ( getAdvancedFeaturesLink ( ) ).append ( ")," );
		buff.append ( "clientOrServer(" ).append ( getClientOrServer ( ) ).append ( ")," );
		buff.append ( "forumLink(" ).append ( getForumLink ( ) ).append ( ")," );
		buff.append ( "full(" ).append ( getFull ( ) ).append ( ")," );
		buff.append ( "miniVersion(" ).append ( getMiniVersion ( ) ).append ( ")," );
		buff.append ( "name(" ).append ( getName2 ( ) ).append ( ")," );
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
		// The jar is looked up under a fixed name below the product root. If it is absent, every
		// version value falls back to a placeholder ("none", "xxxx", "X.X.X") and no attribute is
		// read.
		String jarPath = utilProductPaths.createRootPath ( "wavecrest.jar" );
		if ( FileUtils.fileExists ( jarPath ) == false )
		{
			setReleaseDate ( "none" );
			setBuild ( "xxxx" );
			setVersion ( "X.X.X" );
			// buildVersionShort and buildVersionLong read getVersion, so in both branches they
			// must follow setVersion or they would keep the old version.
			buildVersionShort ( "" );
			buildVersionLong ( "" );
		} else
		{
			/* version jar found - update version information from the jar */
			jarUtil.setJarFile ( jarPath );
			jarUtil.logToProfiler ( );

			// The attribute is keyed by the lowercased job code plus "-version", so jobcode "ABC"
			// reads "abc-version"; a null jobcode throws before any attribute is read.
			String version = jarUtil.getAttribute ( jobcode.toLowerCase ( ) + "-" + "version" );
			// The text ERROR from getAttribute is handled here as a missing value and becomes the
			// placeholder X.X.X.
			if ( version.equals ( "ERROR" ) )
				version = "X.X.X";
			if ( version.endsWith ( ".0" ) && version.length ( ) > 5 )
				version = version.substring ( 0, version.length ( ) - 2 );
			// Release date and build go through their setters, which turn ERROR into "Unknown" and
			// "X".
			setReleaseDate ( jarUtil.getAttribute ( "release-date" ) );
			setBuild ( jarUtil.getAttribute ( "build-number" ) );
			setVersion ( version );
			buildVersionShort ( "" );
			buildVersionLong ( "" );
		}
	}

	public String toXmlScript ( String leaderPad )
	{
		// The result depends only on leaderPad. With two spaces it is those spaces followed by an
		// object element whose class is wc.cf.server.cfsCfgMaster and whose staticfield is v; none
		// of this object's own values are written.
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
		// ERROR is stored as "Unknown"; any other text, "" included, is stored as given, and a
		// null argument throws at the equals call.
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

	/**
	 * Private, so outside code changes the version only through parseVersion or
	 * loadVersionFromJar, and only loadVersionFromJar rebuilds versionShort and versionLong
	 * afterwards.
	 */
	private void setVersion ( String version )
	{
		this.version = version;
	}

	public void buildVersionLongWithSuffix ( String suffix )
	{
		// The suffix is added with no separator: version "5.2.1" and suffix " beta" give "Version
		// 5.2.1 beta". The whole previous versionLong is replaced.
		this.versionLong = "Version" + " " + getVersion ( ) + suffix;
	}

	public void buildVersionShortWithSuffix ( String suffix )
	{
		// Same as the long form, starting from "v5.2.1". The version-part getters further down
		// read versionShort, so the suffix becomes part of what they see in its last part.
		this.versionShort = "v" + getVersion ( ) + suffix;
	}

	public void setBuild ( String build )
	{
		// ERROR becomes "X". Only build changes; buildNumber keeps the value it took at
		// construction.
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

	public String getName2 ( )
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
		// Joins productName, versionShort and build, with " b" before the build: "XX (tm) v5.2.1
		// b1234" for build 1234.
		return this.productName + " " + versionShort + " b" + build;
	}

	public String getBuild ( )
	{
		return build;
	}

	public String getMajorVersion ( )
	{
		// Token 1 of versionShort, split at dots, still carries the "v" that buildVersionShort
		// puts in front, and substring(1) removes it: "v5.2.1" gives "5". These getters read
		// versionShort, so after parseVersion they still reflect the version last built into it.
		return StringUtil.getTokenIndex ( versionShort, ".", 1 ).substring ( 1 );
	}

	public String getMinorVersion ( )
	{
		// Token 2 of versionShort, e.g. "2" for "v5.2.1"; the revision and the build number take
		// tokens 3 and 4 the same way.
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
		// True for productIndex 4 or 7.
		return isCyfinAp ( ) || isCyblockAp ( );
	}

	public boolean isAnySa ( )
	{
		// True for productIndex 6 or 3.
		return isCyblockSa ( ) || isCyfinSa ( );
	}

	public boolean isAnySaOrAp ( )
	{
		// True for any of 3, 4, 6 and 7; the reporter index 2 and index 5 are left out.
		return isAnySa ( ) || isAnyAp ( );
	}

	// product kinds
	public boolean isCyfinAp ( )
	{
		return getProductIndex ( ) == getCyfinApIndex ( );
	}

	public boolean isCyfinProduct ( )
	{
		// Indexes 2, 3 and 4.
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
		// Indexes 5, 6 and 7.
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
		// Same answer as isCyblock: indexes 5 to 7.
		return isCyblock ( );
	}

	// product family
	public boolean isAnyProduct ( )
	{
		// True for any index from 2 to 7, that is once setProductCode has matched a known code.
		// isAnyProductEdition and isAnyProductKind give the same answer.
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
		// Indexes 2 and 5.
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

	// ------------------------------------------------------------------------------------------
	// The licence features. A feature of the product is on only while the licence check
	// (cfsCfgMaster.license, a LicenseKey) finds the configured key usable; the restrictions are
	// on while it does not. The product checks tell which product this version object is.

	public String countryCode = "";
	/**
	 * Initialized from build while the object is built, when build is still "". It is not
	 * reassigned anywhere in this class, so it does not follow setBuild or loadVersionFromJar.
	 */
	public String buildNumber = build;

	public boolean isFeatureLicensed ( )
	{
		// False both when no licence is loaded and when the loaded one is not usable. The checks
		// below call this each time, so a licence change takes effect without any call on this
		// object.
		return cfsCfgMaster.license != null && cfsCfgMaster.license.usable;
	}

	public String licenseState ( )
	{
		// An empty string when no licence is loaded, otherwise the licence's own status message;
		// collectLocalStatus returns this same text.
		return cfsCfgMaster.license == null ? "" : cfsCfgMaster.license.statusMessage;
	}

	public boolean allowsBlockProtocolInit ( )
	{
		// From here on most checks return isFeatureLicensed as it is, and the restriction checks
		// (names with Restricted, Disabled, Locked, Limited and the like) return its negation, so
		// a feature and its restriction flip together when the licence changes.
		return isFeatureLicensed ( );
	}

	public boolean allowsContentBlocking ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean allowsProtocolBlocking ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean arrayModeSupported ( )
	{
		// A fixed answer that depends on neither the licence nor the product index, like the other
		// methods here that return a literal true or false.
		return false;
	}

	public String arrayStatusOption ( )
	{
		return getVersion ( );
	}

	public boolean blockPoliciesEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public String collectLocalStatus ( )
	{
		return licenseState ( );
	}

	public boolean dataManagerRestricted ( )
	{
		// A restriction: true when the licence is missing or unusable.
		return !isFeatureLicensed ( );
	}

	public String dumpConfiguration ( )
	{
		return toString ( );
	}

	public boolean featureFilenameExceptions ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean featureFilteringOptions ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean featureFixedBlockMessage ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean filterLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public String getAliasPrefix ( )
	{
		// getAliasPrefix, getCompanyName, getDefaultAliasPrefix, getProductPrefix and
		// mainProductNameGet all return product, so setProduct changes them together.
		return this.product;
	}

	public String getAliasSuffix ( )
	{
		return this.subProduct;
	}

	public String getArrayCredentials ( )
	{
		return getVersion ( );
	}

	public String getArrayErrorSetting ( )
	{
		return getVersion ( );
	}

	public String getArrayServers ( )
	{
		return getVersion ( );
	}

	public String getCompanyName ( )
	{
		return this.product;
	}

	public String getCountryCode ( )
	{
		// getCountryCode and getRegion both return countryCode. It has no setter in this class and
		// stays "" unless the public field is assigned directly.
		return this.countryCode;
	}

	public String getDefaultAliasPrefix ( )
	{
		return this.product;
	}

	public String getDefaultAliasSuffix ( )
	{
		return this.subProduct;
	}

	public String getDisplayName ( )
	{
		// getDisplayName, getProductTitle, getReportTitle, getServerName, getSubjectPrefix,
		// getTitle and productNameGet all return productName, including any suffix added by
		// setSpecialVersionDescription.
		return this.productName;
	}

	public String getEditionName ( )
	{
		// getEditionName, getProductSubtitle, getProductType, getReportSubtitle and getSubtitle
		// all return clientOrServer.
		return this.clientOrServer;
	}

	public String getFilterType ( )
	{
		// getFilterType and getTempPrefix both return shortName.
		return this.shortName;
	}

	public String getFilterVersion ( )
	{
		// These getters return the raw version field, e.g. "5.2.1", not the "v" or "Version"
		// forms.
		return this.version;
	}

	public String getForumUrl ( )
	{
		return this.forumLink;
	}

	public int getLicenseCount ( )
	{
		// The count comes from cfsCfgMaster.getKeyedIdCount, not from anything held in this
		// object.
		return cfsCfgMaster.getKeyedIdCount ( );
	}

	/** the version the array screen (browserArray) expects its members' Server header to carry */
	public String getLicenseState ( )
	{
		return getVersion ( );
	}

	public String getLogHost ( )
	{
		// With no cfsCfgMaster instance the host is ""; otherwise it is the LOGGER_REMOTE_ADDRESS
		// setting, with "" as its default. getReceiverHost returns the same value.
		return cfsCfgMaster.instance == null ? "" : cfsCfgMaster.instance.getValue ( "LOGGER_REMOTE_ADDRESS", "" );
	}

	public String getLogPort ( )
	{
		// Same lookup for LOGGER_DAEMON_PORT. The port comes back as text, and getReceiverPort
		// returns it unchanged.
		return cfsCfgMaster.instance == null ? "" : cfsCfgMaster.instance.getValue ( "LOGGER_DAEMON_PORT", "" );
	}

	public String getProductPrefix ( )
	{
		return this.product;
	}

	public String getProductSubtitle ( )
	{
		return this.clientOrServer;
	}

	public String getProductSuffix ( )
	{
		return this.subProduct;
	}

	public String getProductTitle ( )
	{
		return this.productName;
	}

	public String getProductType ( )
	{
		return this.clientOrServer;
	}

	public String getProductVersion ( )
	{
		return this.version;
	}

	public String getReceiverHost ( )
	{
		return getLogHost ( );
	}

	public String getReceiverPort ( )
	{
		return getLogPort ( );
	}

	public String getRegion ( )
	{
		return this.countryCode;
	}

	public String getReleaseNotesUrl ( )
	{
		return this.releaseNotesLink;
	}

	public String getReleaseVersion ( )
	{
		return this.version;
	}

	public String getReportSubtitle ( )
	{
		return this.clientOrServer;
	}

	public String getReportTitle ( )
	{
		return this.productName;
	}

	public String getServerName ( )
	{
		return this.productName;
	}

	public String getServerVersion ( )
	{
		return this.version;
	}

	public String getSubjectPrefix ( )
	{
		return this.productName;
	}

	public String getSubtitle ( )
	{
		return this.clientOrServer;
	}

	public String getSupportHome ( )
	{
		return this.setupGuideLink;
	}

	public String getTempPrefix ( )
	{
		return this.shortName;
	}

	public String getTitle ( )
	{
		return this.productName;
	}

	public String getVersionCode ( )
	{
		// Returns the stored, transformed and lowercased code, not the argument given to
		// setProductCode; licenseId returns the same value.
		return this.productCode;
	}

	public String getVersionDescription ( )
	{
		return this.versionLong;
	}

	public String getVersionMajor ( )
	{
		// Delegates to the versionShort-based getters, so the parts come from the short version
		// last built.
		return getMajorVersion ( );
	}

	public String getVersionMinor ( )
	{
		return getMinorVersion ( );
	}

	public String getVersionNumber ( )
	{
		return this.version;
	}

	public String getVersionRevision ( )
	{
		return getRevision ( );
	}

	public String getVersionSuffix ( )
	{
		// Returns the description as last set, without the " Version" wrapping that
		// setSpecialVersionDescription adds to the names.
		return this.specialVersionDescription;
	}

	public boolean hasAbuseFeature ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean hasAdminFeature ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean hasAdvancedFeatures ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean hasArrayDashboard ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean hasBlockingMessagesFeature ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean hasBrowserFeature ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean hasCategoryFeature ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean hasDashboard ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean hasEnterpriseFeatures ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean hasFeature ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean hasFilterLicense ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean hasForwardProxy ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean hasFullLicense ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean hasImportStorageFeature ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean hasNetworkSetup ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean hasPacketMapping ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean hasPartialLicense ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean hasProtocolFeature ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean hasProxyFeature ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean hasProxyFeatureAlt ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean hasProxyFilterLicense ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean hasReverseProxy ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean hasRuleFeature ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean hasSecondaryLicense ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean hasSnifferSupport ( )
	{
		// Depends on the product, not the licence: true only at index 7, as are isApMode,
		// isCbapVersion, isCyblockAppliance and isProtocolMonitorSupported.
		return isCyblockAp();
	}

	public boolean hasSolitaryDashboard ( )
	{
		return true;
	}

	public boolean hasStandardFeatures ( )
	{
		return isFeatureLicensed ( );
	}

	public String helpFileGet ( )
	{
		// helpFileGet reads the advanced-features link, and helpPathGet the setup-guide link, the
		// same one getSupportHome returns.
		return this.advancedFeaturesLink;
	}

	public String helpPathGet ( )
	{
		return this.setupGuideLink;
	}

	public boolean hidesMigratePage ( )
	{
		return !isFeatureLicensed ( );
	}

	public boolean importViewerRestricted ( )
	{
		return !isFeatureLicensed ( );
	}

	public boolean isActiveDirectoryLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isAdminAllowed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isAdminRestricted ( )
	{
		return !isFeatureLicensed ( );
	}

	public boolean isAdvancedLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isAgentEdition ( )
	{
		// True only at index 5, as are isFilterPluginProduct and isIsaVersion.
		return isCyblockIsa();
	}

	public boolean isAiEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isAllowed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isAnonymizerInstalled ( )
	{
		return false;
	}

	public boolean isAnonymizerLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isApMode ( )
	{
		return isCyblockAp();
	}

	public boolean isAppliance ( )
	{
		// Indexes 4 and 7, as for isApplianceProduct and isLocalLogger.
		return isAnyAp();
	}

	public boolean isApplianceLicense ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isApplianceLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isApplianceProduct ( )
	{
		return isAnyAp();
	}

	public boolean isArrayEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isArrayLogfileSupported ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isArrayMember ( )
	{
		return false;
	}

	public boolean isArrayMode ( )
	{
		return false;
	}

	public boolean isArrayOnly ( )
	{
		return false;
	}

	public boolean isArrayRestricted ( )
	{
		return !isFeatureLicensed ( );
	}

	public boolean isArraySupported ( )
	{
		return false;
	}

	public boolean isAuthBypassLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isAuthLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isBlockContentEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isBlockProtocolsEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isBlockingEdition ( )
	{
		// Indexes 5 to 7. The blocking, filter and direct-filtering product checks below give the
		// same answer.
		return isCyblock();
	}

	public boolean isBlockingEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isBlockingMessageLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isBlockingMode ( )
	{
		return isCyblock();
	}

	public boolean isBlockingProduct ( )
	{
		return isCyblock();
	}

	public boolean isBridgingEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isBrowserDisabled ( )
	{
		return !isFeatureLicensed ( );
	}

	public boolean isBrowserEdition ( )
	{
		return false;
	}

	public boolean isBrowserLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isCacheProxyLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isCachingMode ( )
	{
		return false;
	}

	public boolean isCbapVersion ( )
	{
		return isCyblockAp();
	}

	public boolean isCbsaVersion ( )
	{
		// Index 6 only, as for isCyblockProxy and isProxyFiltering.
		return isCyblockSa();
	}

	public boolean isCheckOverridden ( )
	{
		return false;
	}

	public boolean isClassificationEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isClientEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isClientInformationEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isCloudEdition ( )
	{
		return false;
	}

	public boolean isContentBlockingEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isContentEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isContentFilterEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isCyBlock ( )
	{
		return isCyblock();
	}

	public boolean isCyBlockProduct ( )
	{
		return isCyblock();
	}

	public boolean isCyblockAppliance ( )
	{
		return isCyblockAp();
	}

	public boolean isCyblockEnabled ( )
	{
		return isCyblock();
	}

	public boolean isCyblockFamily ( )
	{
		return isCyblock();
	}

	public boolean isCyblockProxy ( )
	{
		return isCyblockSa();
	}

	public boolean isCyfinFamily ( )
	{
		return isCyfinProduct();
	}

	public boolean isCyfinProxy ( )
	{
		// Index 3 only.
		return isCyfinSa();
	}

	public boolean isCyfinReporter ( )
	{
		return isReporter();
	}

	public boolean isDashboardEdition ( )
	{
		return false;
	}

	public boolean isDataConfigurationHidden ( )
	{
		return false;
	}

	public boolean isDataManagerLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isDataMoveEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isDeleteLogfilesEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isDeleteScheduleLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isDhcpLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isDirectFiltering ( )
	{
		return isCyblock();
	}

	public String isEnabled ( )
	{
		// Returns text rather than a boolean: the major version, e.g. "5" when versionShort is
		// "v5.2.1".
		return getMajorVersion ( );
	}

	public boolean isEnabledFeature ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isFeatureAvailable ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isFeatureDisabled ( )
	{
		return !isFeatureLicensed ( );
	}

	public boolean isFeatureEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	/** a trial: the key is a usable evaluation key */
	public boolean isFeatureTrial ( )
	{
		// Both parts must hold: an evaluation key that is not usable gives false, and so does a
		// usable key that is not an evaluation.
		return isFeatureLicensed ( ) && cfsCfgMaster.isEvaluation ( );
	}

	public boolean isFilterBlockingLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isFilterEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isFilterFeatureEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isFilterLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isFilterMode ( )
	{
		return isCyblock();
	}

	public boolean isFilterOnlyProduct ( )
	{
		return isCyblock();
	}

	public String isFilterPluginInstalled2 ( )
	{
		return specialVersionDescription;
	}

	public boolean isFilterPluginProduct ( )
	{
		return isCyblockIsa();
	}

	public boolean isFilterProduct ( )
	{
		return isCyblock();
	}

	public boolean isFilterStatusEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isFilterStatusLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isFilterStatusRestricted ( )
	{
		return !isFeatureLicensed ( );
	}

	public boolean isFilteringDisabled ( )
	{
		return !isFeatureLicensed ( );
	}

	public boolean isFilteringLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isFirewallEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isFirewallLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isGaiImportRestricted ( )
	{
		return !isFeatureLicensed ( );
	}

	public boolean isGatewayProduct ( )
	{
		// Indexes 3, 4, 6 and 7, through isAnySaOrAp.
		return isAnySaOrAp();
	}

	public boolean isGatewayProxyLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isGroupSyncEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isHostOnly ( )
	{
		return false;
	}

	public boolean isHostedEdition ( )
	{
		return false;
	}

	public boolean isHttpProxyLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isHubMode ( )
	{
		return false;
	}

	public boolean isImportLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isImportSupported ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isIsaVersion ( )
	{
		return isCyblockIsa();
	}

	public boolean isJobQueueInstalled2 ( )
	{
		return true;
	}

	public boolean isLanguageLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isLdapEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isLegacyFeatureEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isLicenseActive ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isLicenseFeatureEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isLicenseRestricted ( )
	{
		return !isFeatureLicensed ( );
	}

	public boolean isLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isLiveMonitor ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isLocalDeleteBlocked ( )
	{
		return !isFeatureLicensed ( );
	}

	public boolean isLocalPathAllowed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isLocalStorageRestricted ( )
	{
		return !isFeatureLicensed ( );
	}

	public boolean isLocked ( )
	{
		return !isFeatureLicensed ( );
	}

	public boolean isLogSyncDisabled ( )
	{
		return !isFeatureLicensed ( );
	}

	public boolean isLogTransferAllowed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isLogfilesLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isLogfilesReloadRequired ( )
	{
		return false;
	}

	public boolean isLoggerLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isManaged ( )
	{
		return false;
	}

	public boolean isMonitorEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isPacketFilterLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isProtocolBlockingEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isProtocolEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isProtocolFilterEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isProtocolMonitorOnly ( )
	{
		return false;
	}

	public boolean isProtocolMonitorSupported ( )
	{
		return isCyblockAp();
	}

	public boolean isProxyEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isProxyFiltering ( )
	{
		return isCyblockSa();
	}

	public boolean isProxyLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isProxyMode ( )
	{
		// Indexes 3 and 6, as for isProxyProduct and isRemoteLogger.
		return isAnySa();
	}

	public boolean isProxyProduct ( )
	{
		return isAnySa();
	}

	public boolean isRealTime ( )
	{
		return false;
	}

	public boolean isRemoteEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isRemoteMode ( )
	{
		return false;
	}

	public boolean isReportOnly ( )
	{
		// Index 2 only, as for isReporterOnly, isStatsOnly, isWebMonitorOnly and isCyfinReporter.
		return isReporter();
	}

	public boolean isReportSectionEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isReporterOnly ( )
	{
		return isReporter();
	}

	public boolean isReportingDisabled ( )
	{
		return !isFeatureLicensed ( );
	}

	public boolean isReportsLocked ( )
	{
		return !isFeatureLicensed ( );
	}

	public boolean isRestoreRestricted ( )
	{
		return !isFeatureLicensed ( );
	}

	public boolean isRestricted ( )
	{
		return !isFeatureLicensed ( );
	}

	public boolean isRtmProtocolEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isSapEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isScheduledImportRestricted ( )
	{
		return !isFeatureLicensed ( );
	}

	public boolean isSchedulingDisabled ( )
	{
		return !isFeatureLicensed ( );
	}

	public boolean isSecondaryDeleteAllowed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isSecondaryManagementAllowed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isSecondaryWriteAllowed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isSingleConfigMode ( )
	{
		return true;
	}

	public boolean isSingleDataConfiguration ( )
	{
		return true;
	}

	public boolean isSnifferEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isSolitaryDashboard ( )
	{
		return true;
	}

	public boolean isStandalone ( )
	{
		return true;
	}

	public boolean isStandaloneMode ( )
	{
		return true;
	}

	public boolean isStandardListDisabled ( )
	{
		return !isFeatureLicensed ( );
	}

	public boolean isStandardListEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isStatsOnly ( )
	{
		return isReporter();
	}

	public boolean isSystemRestartEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isThrottleLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isTransparentMode ( )
	{
		return false;
	}

	public boolean isTransparentProxyLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isTrialExpired ( )
	{
		// True whenever the licence is missing or unusable, evaluation or not; unlike
		// isFeatureTrial, it does not consult cfsCfgMaster.isEvaluation.
		return !isFeatureLicensed ( );
	}

	public boolean isWebFilterEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isWebMonitorOnly ( )
	{
		return isReporter();
	}

	public boolean jobOptionLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public String licenseId ( )
	{
		return this.productCode;
	}

	public String licenseKey ( )
	{
		// Unlike isFeatureLicensed, this reads cfsCfgMaster.license without a null check, so a
		// licence object must be loaded first; only a null key is turned into "".
		return cfsCfgMaster.license.serverActivationKey == null ? "" : cfsCfgMaster.license.serverActivationKey;
	}

	public String loadMemorySettings ( )
	{
		return getVersion ( );
	}

	public boolean localPathsAllowed ( )
	{
		return isFeatureLicensed ( );
	}

	public String mainProductNameGet ( )
	{
		return this.product;
	}

	public boolean networkConfigEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public void parseVersion ( String ver )
	{
		// Null or empty input leaves version unchanged. Other text is stored as given, without the
		// ".0" trimming of loadVersionFromJar and without rebuilding versionShort or versionLong,
		// so buildVersionShortWithSuffix and buildVersionLongWithSuffix must follow when those
		// forms are needed.
		if ( ver != null && !ver.equals ( "" ) )
			setVersion ( ver );
	}

	public String productNameGet ( )
	{
		return this.productName;
	}

	public String productVersionGet ( )
	{
		return this.version;
	}

	public boolean protocolLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean protocolPoliciesEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean protocolRtmEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public String refreshBufferDivisor ( )
	{
		return getMinorVersion ( );
	}

	public boolean reportsDisabled ( )
	{
		return !isFeatureLicensed ( );
	}

	public String subProductNameGet ( )
	{
		return this.subProduct;
	}

	public boolean supportsMultiService ( )
	{
		return false;
	}

	public boolean supportsMultipleAgentsPerHost ( )
	{
		return false;
	}

	public boolean usesConfiguredUrlList ( )
	{
		return true;
	}

	public String versionGet ( )
	{
		return this.version;
	}

	// Names under which the version classes set their four links and print their version.

	public void setMasterLink ( String link )
	{
		// Each link has three setter names, so whichever runs last wins: setMasterLink,
		// setReleaseLink and setFirstLink all overwrite forumLink.
		setForumLink ( link );
	}

	public void setReleaseLink ( String link )
	{
		setForumLink ( link );
	}

	public void setFirstLink ( String link )
	{
		setForumLink ( link );
	}

	public void setHistoryLink ( String link )
	{
		// setHistoryLink, setAgentsLink and setSecondLink all write releaseNotesLink.
		setReleaseNotesLink ( link );
	}

	public void setAgentsLink ( String link )
	{
		setReleaseNotesLink ( link );
	}

	public void setSecondLink ( String link )
	{
		setReleaseNotesLink ( link );
	}

	public void setLibrariesLink ( String link )
	{
		// setLibrariesLink, setPluginsLink and setThirdLink write setupGuideLink; the next three
		// write advancedFeaturesLink.
		setSetupGuideLink ( link );
	}

	public void setPluginsLink ( String link )
	{
		setSetupGuideLink ( link );
	}

	public void setThirdLink ( String link )
	{
		setSetupGuideLink ( link );
	}

	public void setDatabaseLink ( String link )
	{
		setAdvancedFeaturesLink ( link );
	}

	public void setLogSaversLink ( String link )
	{
		setAdvancedFeaturesLink ( link );
	}

	public void setFourthLink ( String link )
	{
		setAdvancedFeaturesLink ( link );
	}

	public String getShortVersion ( )
	{
		// The three short-version names return versionShort and the three long ones return
		// versionLong, each as last built.
		return getVersionShort ( );
	}

	public String getVersionString ( )
	{
		return getVersionShort ( );
	}

	public String getVersionText ( )
	{
		return getVersionShort ( );
	}

	public String getLongVersion ( )
	{
		return getVersionLong ( );
	}

	public String getFullVersionString ( )
	{
		return getVersionLong ( );
	}

	public String getVersionDetails ( )
	{
		return getVersionLong ( );
	}

	public boolean getAutoLogfileSyncTime ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isArrayLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isManualImportLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isAdvancedBlockingLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isAdvancedFilteringLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isCategoryBlockingLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean dataManagerLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isClassificationsEnabled ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isAjaxSupported ( )
	{
		return true;
	}

	public boolean isShutdownEnabled ( )
	{
		return true;
	}

	public boolean isLocalLogger ( )
	{
		return isAnyAp ( );
	}

	public boolean isRemoteLogger ( )
	{
		return isAnySa ( );
	}

	public boolean isAdvancedFeatureLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isBlockingFeatureLicensed ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean isLimited ( )
	{
		// Negation of isFeatureLicensed, like the other restriction checks.
		return !isFeatureLicensed ( );
	}

	public boolean hasExtensionBlocking ( )
	{
		return isFeatureLicensed ( );
	}

	public boolean hasImBlocking ( )
	{
		return isFeatureLicensed ( );
	}

	/** whether the licence lets the filter feature run */
	public boolean isActive ( )
	{
		return isFeatureLicensed ( );
	}

}
