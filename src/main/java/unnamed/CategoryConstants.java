/*
 * Holds the label, color, locale and memory-size tables that report dropdowns and pages read, as
 * static arrays with built-in defaults and static getters over them. loadSettings replaces most
 * defaults with values from utilProperties.getPropValue, which takes a property file name, a key
 * and a third argument that the code treats as the value returned when the key is absent. It also
 * builds the locale list from whichever locale keys are present, and it fills the memory table
 * last. Because every table is shared static state, getters return the built-in defaults until
 * loadSettings has run. Several memory getters index entry 0, so they need loadSettings to have
 * run first. Classification names and colors come from classificationManager's classification set
 * rather than from local arrays.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import wc.reporter.configurables.classification;
import wc.reporter.configurables.classificationManager;
import wc.utils.logging.logging;
import wc.utils.utilProperties;

/*************************************************************************************
 * Contains data and tools for the report dropdowns
 */
public class CategoryConstants{

    // Logging Information
    private static final String logSource = "utilPulldowns";

    /* Neutral Class Index */
    public static final int neutralIndex = ClassificationList.NEUTRAL.classificationIndexGet();

    /* Acceptable Class Index */
    public static final int acceptableIndex = ClassificationList.ACCEPTABLE.classificationIndexGet();

    /* Unacceptable Class Index */
    public static final int notAcceptableIndex = ClassificationList.UNACCEPTABLE.classificationIndexGet();

    /* Color Indices */
    public static final int colorSlot0 = 0;
    /**
     * Together with colorSlot0 above, each colorSlotN equals position N in colorNames. Slots 0-7
     * are foreground/background pairs for the neutral, acceptable, unacceptable and abuse classes,
     * 8-9 are misc, 10-11 are the report, 12-15 are titles and subtitles, 16-17 are the two
     * data-row backgrounds and 18 is the table border. The color getters use literal numbers, not
     * these constants, so changing a constant does not move a getter.
     */
    public static final int colorSlot1 = 1;
    public static final int colorSlot2 = 2;
    public static final int colorSlot3 = 3;

    public static final int colorSlot4 = 4;
    public static final int colorSlot5 = 5;
    public static final int colorSlot6 = 6;
    public static final int colorSlot7 = 7;

    public static final int colorSlot8 = 8;
    public static final int colorSlot9 = 9;
    public static final int colorSlot10 = 10;
    public static final int colorSlot11 = 11;

    public static final int colorSlot12 = 12;
    public static final int colorSlot13 = 13;
    public static final int colorSlot14 = 14;
    public static final int colorSlot15 = 15;

    public static final int colorSlot16 = 16;
    public static final int colorSlot17 = 17;
    public static final int colorSlot18 = 18;


    /*************************************************************************************
     * Report Color Names
     */
    private static String[] colorNames = 
        {
		"darkgray", "darkgray", // NEUTRAL Class FG,&BG
		"green", "green", // ACCEPTABLE Class FG,&BG
		"orange", "orange", // UNACCEPTABLE Class FG,&BG
		"red", "red", // ABUSE Class FG,&BG

		"darkblue", "darkblue", // MISC Class FG,&BG
		"#3377CC", "#3377CC", // REPORT FG,&BG

		"lightgray", "lightgray", // TITLE FG,&BG
		"lightgray", "lightgray", // TITLE SUB FG,&BG
		"lightgray", "lightgray", // data row off BG, data row on BG
		"lightgray" // border of all tables
		};

    /*************************************************************************************
     * Help Menu Items
     */
    private static String[] helpMenuItems = {
	"Please Select",
	"Quick Start",
	"User Manual (html)",
	"User Manual (pdf)",
	"Release Notes",
	"-- Internet Documents --",
	"Examplesoft Home Internet Site (US)",
	"Examplesoft News",
	"Frequently Asked Questions (FAQ)",
	"White Papers" };

	/**
	 * getInteractiveMode and getReadOnlyMode read positions 0 and 1, so the list must keep both
	 * entries in this order. The initial capacity of 2 matches the two adds in the static block
	 * below.
	 */
	public static final List<String> accessModes = new ArrayList<>(2);
	static {
		accessModes.add("Interactive");
		accessModes.add("Read-Only");
	}
	/**
	 * Both methods read fixed positions of a public, mutable list. A caller that clears or
	 * reorders accessModes changes what they return, or makes them throw
	 * IndexOutOfBoundsException.
	 */
	public static final String getInteractiveMode() { return accessModes.get(0); }
	public static final String getReadOnlyMode() { return accessModes.get(1); }

    /*************************************************************************************
     * Thresholding Options
     */
    private static String[] thresholdingOptions = {
	"Enable",
	"Disable" };

    /**
     * Positions into thresholdingOptions. 0 is the enable label and 1 the disable label, matching
     * getEnableLabel, getDisableLabel and the valid arguments of getThresholdingOption.
     */
    public static final int firstOption = 0;
    public static final int secondOption = 1;

    /*************************************************************************************
     * YES/NO Options
     */
    private static String[] yesNoOptions = {
	"Yes",
	"No" };

    /*************************************************************************************
     * Limit Types
     */
    private static String[] limitTypes = {
	"Abuse",
	"Quota"
    };

    private static final int choice1 = 1;
    private static final int choice2 = 2;
    private static final int choice3 = 3;
    private static final int choice4 = 4;
    private static final int choice5 = 5;
    private static final int choice6 = 6;
    private static final int choice7 = 7;
    private static final int choice8 = 8;
    /*************************************************************************************
     * Memory settings
     */
    private static String[] memorySettings = {};   // populated by loadMemorySettings()
    /**
     * Index of the fallback entry in memorySettings, read by getDefaultMemorySettingName. The
     * table starts empty, so this index is valid only once loadMemorySettings has filled it at the
     * end of loadSettings.
     */
    public static final int defaultMemoryIndex = 0;

    /**************************************************************************************
     * Report Filename Formats & Variables
     */
    public static String[] reportFilenameFormats = {
	"ReportType_GroupOrId (eg. Site_Analysis_Enterprise)",
	"GroupOrId_ReportType (eg. Enterprise_Site_Analysis)",
	"ReportType_GroupOrId_Date (eg. Site_Analysis_Enterprise_YYYYMMDD)",
	"GroupOrId_ReportType_Date (eg. Enterprise_Site_Analysis_YYYYMMDD)",
	"Date_ReportType_GroupOrId (eg. YYYYMMDD_Site_Analysis_Enterprise)",
	"Date_GroupOrId_ReportType (eg. YYYYMMDD_Enterprise_Site_Analysis)",
	"ReportType_GroupOrId_Date_Time (eg. Site_Analysis_Enterprise_YYYYMMDD_HHMMSS)",
	"GroupOrId_ReportType_Date_Time (eg. Enterprise_Site_Analysis_YYYYMMDD_HHMMSS)",
	"Date_Time_ReportType_GroupOrId (eg. YYYYMMDD_HHMMSS_Site_Analysis_Enterprise)",
	"Date_Time_GroupOrId_ReportType (eg. YYYYMMDD_HHMMSS_Enterprise_Site_Analysis)" };
    /**
     * Position of the default choice in reportFilenameFormats. loadSettings replaces the text of
     * each of the ten entries but not their order, so index-based selections stay valid after
     * loading.
     */
    public static final int defaultFormatIndex = 0;


    /**************************************************************************************
     *
     *  Group Filename Formats
     */
    public static String[] groupOrIdFormats = {
	"Visual GroupOrId (e.g., Sales)",
	"Full GroupOrId (e.g., Enterprise_New York_Sales)" };

    /**
     * Position of the default choice in groupOrIdFormats, whose two texts loadSettings replaces in
     * place.
     */
    public static final int defaultGroupOrIdIndex = 0;

    /**************************************************************************************
     *
     *  Visit Types
     */
    public static final int visitsOnlyIndex = 0;
    /**
     * visitsOnlyIndex and allHitsIndex are positions in visitTypes. getDefaultVisitType reads
     * position 0, the visits-only entry.
     */
    public static final int allHitsIndex = 1;

    /**
     * Unlike most arrays here, loadSettings does not replace these texts, so they keep the values
     * written here whatever property files are present.
     */
    public static String[] visitTypes = {
	"Visits Only (does not include jpg, gif, etc.)",
	"All Hits (includes all URLs)" };


    /**************************************************************************************
     *
     * Date Formats
     */
    public static final int dateUsIndex = 0;
    /**
     * Positions in dateFormats. loadSettings replaces the three texts in this same order (us,
     * euro, international), so the constants keep pointing at the matching format.
     */
    public static final int dateEuroIndex = 1;
    public static final int dateIntlIndex = 2;

    public static String[] dateFormats = {
	"US Date Format MM/DD/YYYY Example: 04/26/2000",
	"European Date Format DD/MM/YYYY Example: 26/04/2000",
	"International Date Format YYYY/MM/DD Example: 2000/04/26"
    };

    /**************************************************************************************
     *
     * Key Types
     */
    public static final int evaluationKeyIndex = 0;
    /**
     * Positions in keyTypes. loadSettings writes evaluation to 0 and activation to 1.
     */
    public static final int activationKeyIndex = 1;

    /**
     * Both texts are overwritten by loadSettings; a missing key leaves an ERROR_keyType text in
     * its slot.
     */
    public static String[] keyTypes = {"Evaluation Key", "Activation Key"};


    /**************************************************************************************
     *
     * ID Types
     */
    public static final int loginNamesIndex = 0;
    /**
     * Positions in idTypes. getIdTypeName falls back to the loginNamesIndex entry for any value
     * outside 0-2.
     */
    public static final int ipAddressesIndex = 1;
    /**
     * 2 is the combined login/IP entry, the last slot of the three-element idTypes array.
     */
    public static final int loginIpIndex = 2;

    /**
     * The array reference is final but its three slots are overwritten by loadSettings. Callers
     * that kept this array therefore see the loaded texts.
     */
    public static final String[] idTypes = {"Login Names", "IP Addresses", "Login/IP"};
    /**
     * Used both as the initial label and as the fallback passed to getPropValue in loadSettings.
     * The anonymous-IDs label therefore never ends up holding an ERROR_ marker.
     */
    private static final String anonymousIdsDefault = "Display all IDs anonymously";
    private static String anonymousIdsLabel = anonymousIdsDefault;


    /**************************************************************************************
     *
     * Locales
     */
    public static final String localeNotFound = "LOCALE_NOT_FOUND";
    /**
     * Name of the property file that lists available locales. Every lookup in the locale part of
     * loadSettings goes through it, with the text ERROR as the not-found sentinel.
     */
    private static final String localesProperty = "propLocales";

    // Filtered by whether they were found in propLocales
    private static int enLocaleIndex = 0;
    /**
     * Each index points into localeNames, and -1 makes the matching getter return localeNotFound.
     * enLocaleIndex above starts at 0 rather than -1, so before loading, getEnglishLocale returns
     * the built-in English entry. Each Alt index and its plain index are assigned in the same
     * branch of loadSettings, and so are zhLocaleIndex and zhCnLocaleIndex, so each such pair
     * holds the same value.
     */
    private static int enAuLocaleIndex = -1;
    private static int enCaLocaleIndex = -1;
    private static int enGbLocaleIndex = -1;
    private static int enUsLocaleIndex = -1;
    private static int zhCnLocaleIndex = -1;
    private static int zhLocaleIndex = -1;
    private static int zhTwLocaleIndex = -1;
    private static int frLocaleIndex = -1;
    private static int frAltLocaleIndex = -1;
    private static int deLocaleIndex = -1;
    private static int deAltLocaleIndex = -1;
    private static int itLocaleIndex = -1;
    private static int itAltLocaleIndex = -1;
    private static int jaLocaleIndex = -1;
    private static int jaAltLocaleIndex = -1;
    private static int ptPtLocaleIndex = -1;
    private static int ptPtAltLocaleIndex = -1;
    private static int ptBrLocaleIndex = -1;
    private static int esLocaleIndex = -1;
    private static int esAltLocaleIndex = -1;
    private static int nlLocaleIndex = -1;
    private static int nlAnLocaleIndex = -1;
    private static int nlBjLocaleIndex = -1;


    /**
     * Starts as a one-element array so getEnglishLocale has a valid slot 0. loadSettings swaps in
     * an array sized to the number of locale keys found, or keeps this one when none are found.
     */
    private static String[] localeNames = new String[]{"English"};
    /**
     * Public and mutable. loadSettings replaces both labels from propNotTranslated, with ERROR_
     * fallbacks when the keys are absent.
     */
    public static String allIdsLabel = "All IDs";
    public static String enterpriseLabel = "Enterprise";

    /*************************************************************************************
     * load all of the settings for UtilPulldowns
     * 
     * A single function for all of the translation choices
     *
     */
    public static void loadSettings(){

	// Used only as the function label in the missing-locales error message below.
	String function = "setup";

	// Runs first so the enum's classification names reflect the report preferences. Nothing later
	// in loadSettings reads those names.
	syncClassificationNames();

	/* Retrieve translated dropDown options / properties 
	 * and insert into dropDown options fields
	 */	
	reportFilenameFormats[0] = utilProperties.getPropValue( "propPulldowns", "reportFilenameFormat.0", 
		"ERROR_reportFilenameFormats.0" );
	// Each slot is replaced in place, so the array keeps its ten entries and their order. A
	// missing key shows as ERROR_reportFilenameFormats.N in the dropdown instead of the built-in
	// example text.
	reportFilenameFormats[1] = utilProperties.getPropValue( "propPulldowns", "reportFilenameFormat.1", 
		"ERROR_reportFilenameFormats.1" );
	reportFilenameFormats[2] = utilProperties.getPropValue( "propPulldowns", "reportFilenameFormat.2", 
		"ERROR_reportFilenameFormats.2" );
	reportFilenameFormats[3] = utilProperties.getPropValue( "propPulldowns", "reportFilenameFormat.3", 
		"ERROR_reportFilenameFormats.3" );
	reportFilenameFormats[4] = utilProperties.getPropValue( "propPulldowns", "reportFilenameFormat.4", 
		"ERROR_reportFilenameFormats.4" );
	reportFilenameFormats[5] = utilProperties.getPropValue( "propPulldowns", "reportFilenameFormat.5", 
		"ERROR_reportFilenameFormats.5" );
	reportFilenameFormats[6] = utilProperties.getPropValue( "propPulldowns", "reportFilenameFormat.6", 
		"ERROR_reportFilenameFormats.6" );
	reportFilenameFormats[7] = utilProperties.getPropValue( "propPulldowns", "reportFilenameFormat.7", 
		"ERROR_reportFilenameFormats.7" );
	reportFilenameFormats[8] = utilProperties.getPropValue( "propPulldowns", "reportFilenameFormat.8", 
		"ERROR_reportFilenameFormats.8" );
	reportFilenameFormats[9] = utilProperties.getPropValue( "propPulldowns", "reportFilenameFormat.9", 
		"ERROR_reportFilenameFormats.9" );

	// Only two slots exist. Adding a third key here also requires growing the array declared
	// above, or the write throws ArrayIndexOutOfBoundsException.
	groupOrIdFormats[0] = utilProperties.getPropValue( "propPulldowns", "reportFilenameGroupOrIdFormat.0", 
		"ERROR_reportFilenameGroupOrIdFormats.0" );
	groupOrIdFormats[1] = utilProperties.getPropValue( "propPulldowns", "reportFilenameGroupOrIdFormat.1", 
		"ERROR_reportFilenameGroupOrIdFormats.1" );

	/* Load the report colors */

	// report foreground / background
	colorNames[10] = utilProperties.getPropValue( "propsColors", "report.color.fg", "black");
	// The built-in array defaults, such as darkgray, apply only before loadSettings. Afterwards
	// each slot holds the property value or the fallback named in its call. For example, slot 10
	// becomes black when report.color.fg is absent.
	colorNames[11] = utilProperties.getPropValue( "propsColors", "report.color.bg", "white");

	// classification foreground / background colors:
	colorNames[0] = utilProperties.getPropValue( "propsColors", "categoryType.neutral.color.fg", "black");
	// Classification colors fill slots 0-7 as foreground/background pairs in the order neutral,
	// acceptable, not acceptable, abuse. The neutral, acceptable, not-acceptable and abuse getters
	// read exactly these positions.
	colorNames[1] = utilProperties.getPropValue( "propsColors", "categoryType.neutral.color.bg", "lightgrey");
	colorNames[2] = utilProperties.getPropValue( "propsColors", "categoryType.acceptable.color.fg", "white");
	colorNames[3]  = utilProperties.getPropValue( "propsColors", "categoryType.acceptable.color.bg", "green");
	colorNames[4]  = utilProperties.getPropValue( "propsColors", "categoryType.notAcceptable.color.fg", "black");
	colorNames[5]  = utilProperties.getPropValue( "propsColors", "categoryType.notAcceptable.color.bg", "orange");
	colorNames[6]  = utilProperties.getPropValue( "propsColors", "categoryType.abuse.color.fg", "white");
	colorNames[7]  = utilProperties.getPropValue( "propsColors", "categoryType.abuse.color.bg", "red");

	// misc colors
	colorNames[8]  = utilProperties.getPropValue( "propsColors", "categoryType.misc.color.fg", "white");
	// Misc colors go to slots 8 and 9, read by getMiscForegroundColor and getMiscBackgroundColor.
	colorNames[9]  = utilProperties.getPropValue( "propsColors", "categoryType.misc.color.bg", "navy");

	// these are for the titles 
	colorNames[12] = utilProperties.getPropValue( "propsColors", "categoryType.title.color.fg", "black");
	// Title colors fill slots 12-15: title fg, title bg, subtitle fg, subtitle bg.
	colorNames[13] = utilProperties.getPropValue( "propsColors", "categoryType.title.color.bg", "lightgrey");
	colorNames[14] = utilProperties.getPropValue( "propsColors", "categoryType.title.sub.color.fg", "black");
	colorNames[15] = utilProperties.getPropValue( "propsColors", "categoryType.title.sub.color.bg", "lightgrey");

	// respectively:  the two data row backgrounds AND the table border color
	colorNames[16] = utilProperties.getPropValue( "propsColors", "data.row.off.bg", "white");
	// Slot 16 is the off-row background, read by getDataRowOffBackgroundColor. Slot 17 is the
	// on-row background, read by getDataRowOnBackgroundColor.
	colorNames[17] = utilProperties.getPropValue( "propsColors", "data.row.on.bg", "lightgrey");
	// Slot 18 feeds getBorderWrapperColor.
	colorNames[18] = utilProperties.getPropValue( "propsColors", "border.wrapper.fg", "lightgrey");

	/* load the Locale Name(s)
	 *
	 * We need to build the pulldown to *only* have locales that are in
	 * the supplied propLocales file. The appropriate index is
	 * set where something was found.
	 * 
	 * Note the many aliases...
	 */
	String result = "ERROR";

	// find out how many hits we have
	int hits=0;
	// This first pass only counts keys whose lookup returns something other than the sentinel, so
	// localeNames can be sized exactly. A locale whose listed name is literally ERROR counts as
	// absent. The pass must check the same keys under the same conditions as the filling pass
	// below. Otherwise current would run past the end of the array, or slots would stay null.
	if( !utilProperties.getPropValue( localesProperty, "en.locale", result).equals( result ) ) hits++;
	if( !utilProperties.getPropValue( localesProperty, "en_AU.locale", result).equals( result ) ) hits++;
	if( !utilProperties.getPropValue( localesProperty, "en_CA.locale", result).equals( result ) ) hits++;
	if( !utilProperties.getPropValue( localesProperty, "en_GB.locale", result).equals( result ) ) hits++;
	if( !utilProperties.getPropValue( localesProperty, "en_US.locale", result).equals( result ) ) hits++;
	if( !utilProperties.getPropValue( localesProperty, "fr.locale", result).equals( result ) ) hits++;
	if( !utilProperties.getPropValue( localesProperty, "de.locale", result).equals( result ) ) hits++;
	if( !utilProperties.getPropValue( localesProperty, "ja.locale", result).equals( result ) ) hits++;
	if( !utilProperties.getPropValue( localesProperty, "es_ES.locale", result).equals( result ) ) hits++;
	if( !utilProperties.getPropValue( localesProperty, "it.locale", result).equals( result ) ) hits++;
	if( !utilProperties.getPropValue( localesProperty, "pt_PT.locale", result).equals( result ) ) hits++;
	if( !utilProperties.getPropValue( localesProperty, "pt_BR.locale", result).equals( result ) ) hits++;
	if( !utilProperties.getPropValue( localesProperty, "nl.locale", result).equals( result ) ) hits++;
	if( !utilProperties.getPropValue( localesProperty, "nl_AN.locale", result).equals( result ) ) hits++;
	if( !utilProperties.getPropValue( localesProperty, "nl_BJ.locale", result).equals( result ) ) hits++;

	// zh_CN and zh count once between them, mirroring the filling pass, where zh is read only when
	// zh_CN is absent.
	if( !utilProperties.getPropValue( localesProperty, "zh_CN.locale", result).equals( result ) ) {
	    hits++;
	} else if( !utilProperties.getPropValue( localesProperty, "zh.locale", result).equals( result ) ) {
	    hits++;
	}

	if( !utilProperties.getPropValue( localesProperty, "zh_TW.locale", result).equals( result ) ) hits++;

	// With no hits, localeNames keeps its current contents and every locale index keeps its
	// current value. On a first call this means the built-in English entry at slot 0.
	if( hits<=0 ) {
	    // The error is written only when the error logger reports it is ready; otherwise the
	    // missing file goes unreported.
	    if( logging.getInstance().perrReady() ) logging.getInstance().perr( logSource, function, "ERROR: \""+localesProperty+"\" file possibly missing. No locales data found" );
	} else {

	    // Worked example: if the file holds only zh_TW, en and fr, then hits is 3. The filling
	    // pass gives zh_TW slot 0, en slot 1 and fr slot 2, and getEnglishLocale returns
	    // localeNames[1].
	    localeNames = new String[hits];
	    // current is the last filled slot. Each found key advances it by one before storing, so
	    // the first found key lands at 0 and the last at hits-1.
	    int current = -1;
	    // Slot 0 now holds the first locale found, so English, too, counts as found only by its key.
	    enLocaleIndex = -1;

	    // Chinese is special because of the dupes...
	    result = utilProperties.getPropValue( localesProperty, "zh_CN.locale", "ERROR");
	    // zh_CN wins. zh is looked up only when zh_CN is missing, and in either case both Chinese
	    // indices point at the one slot filled.
	    if( !result.equals("ERROR") ) {
		current++;
		zhCnLocaleIndex=current;
		zhLocaleIndex=current;
		localeNames[zhCnLocaleIndex]=result;
	    } else {
		result = utilProperties.getPropValue( localesProperty, "zh.locale", "ERROR");
		if( !result.equals("ERROR") ) {
		    current++;
		    zhCnLocaleIndex=current;
		    zhLocaleIndex=current;
		    localeNames[zhCnLocaleIndex]=result;
		}
	    }

	    // The order of the blocks from here down fixes the slot order, and so the dropdown order.
	    // It runs Chinese, zh_TW, nl, nl_AN, the English variants, fr, de, it, ja, nl_BJ, pt_PT,
	    // pt_BR, es_ES. Moving a block reorders the list, while each index variable still follows
	    // its own slot.
	    result = utilProperties.getPropValue( localesProperty, "zh_TW.locale", "ERROR");
	    if( !result.equals("ERROR") ) {
		current++;
		zhTwLocaleIndex=current;
		localeNames[zhTwLocaleIndex]=result;
	    }

	    // nl and nl_AN each get their own slot here, ahead of the English entries.
	    result = utilProperties.getPropValue( localesProperty, "nl.locale", "ERROR");
	    if( !result.equals("ERROR") ) {
		current++;
		nlLocaleIndex=current;
		localeNames[nlLocaleIndex]=result;
	    }
	    result = utilProperties.getPropValue( localesProperty, "nl_AN.locale", "ERROR");
	    if( !result.equals("ERROR") ) {
		current++;
		nlAnLocaleIndex=current;
		localeNames[nlAnLocaleIndex]=result;
	    }

	    // en no longer defaults to slot 0. It gets whatever slot follows the Chinese and first
	    // Dutch entries found above.
	    result = utilProperties.getPropValue( localesProperty, "en.locale", "ERROR");
	    if( !result.equals("ERROR") ) {
		current++;
		enLocaleIndex=current;
		localeNames[enLocaleIndex]=result;
	    }

	    // en_AU takes the next slot. Its stored name is then checked for one exact misspelling and
	    // rewritten in the array slot; any other spelling passes through unchanged.
	    result = utilProperties.getPropValue( localesProperty, "en_AU.locale", "ERROR");
	    if( !result.equals("ERROR") ) {
		current++;
		enAuLocaleIndex=current;
		localeNames[enAuLocaleIndex]=result;

		// special case: correct a misspelled locale name
		if( localeNames[enAuLocaleIndex]!=null )
		    if( localeNames[enAuLocaleIndex].equals("English/Austrailia") ) {
			localeNames[enAuLocaleIndex]="English/Australia";
		    }
	    }

	    result = utilProperties.getPropValue( localesProperty, "en_CA.locale", "ERROR");
	    if( !result.equals("ERROR") ) {
		current++;
		enCaLocaleIndex=current;
		localeNames[enCaLocaleIndex]=result;
	    }

	    result = utilProperties.getPropValue( localesProperty, "en_GB.locale", "ERROR");
	    if( !result.equals("ERROR") ) {
		current++;
		enGbLocaleIndex=current;
		localeNames[enGbLocaleIndex]=result;
	    }

	    // en_US is the last English variant filled, so its slot follows en, en_AU, en_CA and en_GB
	    // when they are present.
	    result = utilProperties.getPropValue( localesProperty, "en_US.locale", "ERROR");
	    if( !result.equals("ERROR") ) {
		current++;
		enUsLocaleIndex=current;
		localeNames[enUsLocaleIndex]=result;
	    }

	    // Languages with an Alt index give both getters the same slot, so the plain getter and the
	    // alias getter return the same name.
	    result = utilProperties.getPropValue( localesProperty, "fr.locale", "ERROR");
	    if( !result.equals("ERROR") ) {
		current++;
		frLocaleIndex=current;
		frAltLocaleIndex=current;
		localeNames[frLocaleIndex]=result;
	    }

	    result = utilProperties.getPropValue( localesProperty, "de.locale", "ERROR");
	    if( !result.equals("ERROR") ) {
		current++;
		deLocaleIndex=current;
		deAltLocaleIndex=current;
		localeNames[deLocaleIndex]=result;
	    }
	    result = utilProperties.getPropValue( localesProperty, "it.locale", "ERROR");
	    if( !result.equals("ERROR") ) {
		current++;
		itLocaleIndex=current;
		itAltLocaleIndex=current;
		localeNames[itLocaleIndex]=result;
	    }
	    result = utilProperties.getPropValue( localesProperty, "ja.locale", "ERROR");
	    if( !result.equals("ERROR") ) {
		current++;
		jaLocaleIndex=current;
		jaAltLocaleIndex=current;
		localeNames[jaLocaleIndex]=result;
	    }

	    // nl_BJ is filled here, after Japanese, unlike nl and nl_AN above. Its slot therefore
	    // comes later in the list than the other Dutch entries.
	    result = utilProperties.getPropValue( localesProperty, "nl_BJ.locale", "ERROR");
	    if( !result.equals("ERROR") ) {
		current++;
		nlBjLocaleIndex=current;
		localeNames[nlBjLocaleIndex]=result;
	    }

	    // The name is stored through ptPtAltLocaleIndex, which holds the same value as
	    // ptPtLocaleIndex just assigned, so both getters read this slot.
	    result = utilProperties.getPropValue( localesProperty, "pt_PT.locale", "ERROR");
	    if( !result.equals("ERROR") ) {
		current++;
		ptPtLocaleIndex=current;
		ptPtAltLocaleIndex=current;
		localeNames[ptPtAltLocaleIndex]=result;
	    }

	    result = utilProperties.getPropValue( localesProperty, "pt_BR.locale", "ERROR");
	    if( !result.equals("ERROR") ) {
		current++;
		ptBrLocaleIndex=current;
		localeNames[ptBrLocaleIndex]=result;
	    }

	    // es_ES is the last block. When every key is present it fills the final slot, hits-1.
	    result = utilProperties.getPropValue( localesProperty, "es_ES.locale", "ERROR");
	    if( !result.equals("ERROR") ) {
		current++;
		esLocaleIndex=current;
		esAltLocaleIndex=current;
		localeNames[esLocaleIndex]=result;
	    }

	}


	/* load the ID Type(s)
	 */
	idTypes[loginNamesIndex] = utilProperties.getPropValue( "propNotTranslated", "idType.loginNames", "ERROR_idType.loginNames");
	// The ID type labels overwrite the three slots at the positions named by the index constants.
	// Missing keys leave ERROR_idType texts.
	idTypes[ipAddressesIndex] = utilProperties.getPropValue( "propNotTranslated", "idType.ipAddresses", "ERROR_idType.ipAddresses");
	idTypes[loginIpIndex] = utilProperties.getPropValue( "propNotTranslated", "idType.loginandip", "ERROR_idType.loginandip");

	/* load the anonymous label
	 */
	anonymousIdsLabel = utilProperties.getPropValue( "propNotTranslated", "anonymousIds", anonymousIdsDefault);

	/* Load Thresholding options
	 */
	thresholdingOptions[0] = utilProperties.getPropValue( "propNotTranslated", "thresholding.enable", "ERROR_enable");
	// Replaces the built-in Enable/Disable texts. getEnableLabel, getDisableLabel and
	// getThresholdingOption then return these values.
	thresholdingOptions[1] = utilProperties.getPropValue( "propNotTranslated", "thresholding.disable", "ERROR_disable");

	/* Load date formats options
	 */
	dateFormats[0] = utilProperties.getPropValue( "propNotTranslated", "dateFormat.us", "ERROR_dateFormat.us");
	// The three date format texts replace the built-in examples at dateUsIndex, dateEuroIndex and
	// dateIntlIndex.
	dateFormats[1] = utilProperties.getPropValue( "propNotTranslated", "dateFormat.euro", "ERROR_dateFormat.euro");
	dateFormats[2] = utilProperties.getPropValue( "propNotTranslated", "dateFormat.international", "ERROR_dateFormat.international");

	/* Load key types
	 */
	keyTypes[0] = utilProperties.getPropValue( "propNotTranslated", "keyType.evaluation", "ERROR_keyType.evaluation");
	keyTypes[1] = utilProperties.getPropValue( "propNotTranslated", "keyType.activation", "ERROR_keyType.activation");

	/* Load all labels
	 */
	allIdsLabel = utilProperties.getPropValue( "propNotTranslated", "allIds", "ERROR_allIds");
	// The allIds property key has the same text as allIdsKey. The memory table is filled right
	// after this, as the last step, so it stays empty until loadSettings reaches its end.
	enterpriseLabel = utilProperties.getPropValue( "propNotTranslated", "enterprise", "ERROR_enterprise");

	/* Load Memory settings Options */
	loadMemorySettings();
    }

    /*
     * This syncs the classification names to what is in the report preferences
     */
    public static void syncClassificationNames() {
	// Each preference is read with a null fallback, so a missing key leaves the enum's current
	// name unchanged rather than clearing it.
	String neutralName = ReportPreferences.getInstance().getPreference("categoryType.neutral", null);
	if( neutralName != null)
	    ClassificationList.NEUTRAL.nameSet(neutralName);

	// The same null-guarded update, applied to the acceptable class.
	String acceptableName = ReportPreferences.getInstance().getPreference("categoryType.acceptable", null);
	if( acceptableName != null)
	    ClassificationList.ACCEPTABLE.nameSet(acceptableName);

	// The same for the not-acceptable class; the three preferences are independent, so any subset
	// may be present.
	String unacceptableName = ReportPreferences.getInstance().getPreference("categoryType.notAcceptable", null);
	if( unacceptableName != null)
	   ClassificationList.UNACCEPTABLE.nameSet(unacceptableName);
    }

    /*************************************************************************************
     * @return array with Locale Names (when available)
     */
    public static String[] getLocaleNames() {return localeNames;}


    /**************************************************************************************
     *
     * English locale
     */
    public static String getEnglishLocale() {

	// Because enLocaleIndex starts at 0, this returns the built-in English name before
	// loadSettings and when no locale keys exist. After a load that found keys, it returns
	// localeNotFound unless en.locale was among them.
	String retVal=localeNotFound;
	if( enLocaleIndex>-1 ) retVal = localeNames[enLocaleIndex];

	return retVal;
    }

    /**************************************************************************************
     *
     * English US locale
     */
    public static String getEnglishUsLocale() {

	// Every locale getter below follows the same pattern. An index of -1 yields localeNotFound;
	// otherwise it returns the name read from that slot of localeNames.
	String retVal=localeNotFound;
	if( enUsLocaleIndex>-1 ) retVal = localeNames[enUsLocaleIndex];

	return retVal;
    }

    /**************************************************************************************
     *
     * English GB locale
     */
    public static String getEnglishGbLocale() {

	String retVal=localeNotFound;
	if( enGbLocaleIndex>-1 ) retVal = localeNames[enGbLocaleIndex];

	return retVal;
    }

    /**************************************************************************************
     *
     * English CA locale
     */
    public static String getEnglishCaLocale() {

	String retVal=localeNotFound;
	if( enCaLocaleIndex>-1 ) retVal = localeNames[enCaLocaleIndex];

	return retVal;
    }

    /**************************************************************************************
     *
     * English AU locale
     */
    public static String getEnglishAuLocale() {

	String retVal=localeNotFound;
	if( enAuLocaleIndex>-1 ) retVal = localeNames[enAuLocaleIndex];

	return retVal;
    }

    /**************************************************************************************
     *
     * Chinese zh_CN locale
     */
    public static String getChineseCnLocale() {

	// zhCnLocaleIndex and zhLocaleIndex are set together. getChineseCnLocale and getChineseLocale
	// therefore return the same name, even when that name came from zh.locale.
	String retVal=localeNotFound;
	if( zhCnLocaleIndex>-1 ) retVal = localeNames[zhCnLocaleIndex];

	return retVal;
    }

    /**************************************************************************************
     *
     * Chinese locale (zh_CN or zh)
     */
    public static String getChineseLocale() {

	String retVal=localeNotFound;
	if( zhLocaleIndex>-1 ) retVal = localeNames[zhLocaleIndex];

	return retVal;
    }

    /**************************************************************************************
     *
     * Chinese zh_TW locale
     */
    public static String getChineseTwLocale() {

	String retVal=localeNotFound;
	if( zhTwLocaleIndex>-1 ) retVal = localeNames[zhTwLocaleIndex];

	return retVal;
    }
    /**************************************************************************************
     *
     * Japanese ja locale
     */
    public static String getJapaneseLocale() {

	String retVal=localeNotFound;
	if( jaLocaleIndex>-1 ) retVal = localeNames[jaLocaleIndex];

	return retVal;
    }

    /**************************************************************************************
     *
     * Japanese ja locale (alias)
     */
    public static String getJapaneseAltLocale() {

	String retVal=localeNotFound;
	// jaAltLocaleIndex always equals jaLocaleIndex, so this matches getJapaneseLocale.
	if( jaAltLocaleIndex>-1 ) retVal = localeNames[jaAltLocaleIndex];

	return retVal;
    }
    /**************************************************************************************
     *
     * Italian it locale
     */
    public static String getItalianLocale() {

	String retVal=localeNotFound;
	if( itLocaleIndex>-1 ) retVal = localeNames[itLocaleIndex];

	return retVal;
    }
    /**************************************************************************************
     *
     * Italian it locale (alias)
     */
    public static String getItalianAltLocale() {

	String retVal=localeNotFound;
	if( itAltLocaleIndex>-1 ) retVal = localeNames[itAltLocaleIndex];

	return retVal;
    }

    /**************************************************************************************
     *
     * French fr locale
     */
    public static String getFrenchLocale() {

	String retVal=localeNotFound;
	if( frLocaleIndex>-1 ) retVal = localeNames[frLocaleIndex];

	return retVal;
    }

    /**************************************************************************************
     *
     * French fr locale (alias)
     */
    public static String getFrenchAltLocale() {

	String retVal=localeNotFound;
	if( frAltLocaleIndex>-1 ) retVal = localeNames[frAltLocaleIndex];

	return retVal;
    }

    /**************************************************************************************
     *
     * German de locale
     */
    public static String getGermanLocale() {

	String retVal=localeNotFound;
	if( deLocaleIndex>-1 ) retVal = localeNames[deLocaleIndex];

	return retVal;
    }

    /**************************************************************************************
     *
     * German de locale (alias)
     */
    public static String getGermanAltLocale() {

	String retVal=localeNotFound;
	if( deAltLocaleIndex>-1 ) retVal = localeNames[deAltLocaleIndex];

	return retVal;
    }
    /**************************************************************************************
     *
     * Portuguese pt_PT locale
     */
    public static String getPortuguesePtLocale() {

	String retVal=localeNotFound;
	if( ptPtLocaleIndex>-1 ) retVal = localeNames[ptPtLocaleIndex];

	return retVal;
    }

    /**************************************************************************************
     *
     * Portuguese pt_PT locale (alias)
     */
    public static String getPortuguesePtAltLocale() {

	String retVal=localeNotFound;
	// ptPtAltLocaleIndex is assigned alongside ptPtLocaleIndex, so both Portuguese pt_PT getters
	// agree.
	if( ptPtAltLocaleIndex>-1 ) retVal = localeNames[ptPtAltLocaleIndex];

	return retVal;
    }
    /**************************************************************************************
     *
     * Portuguese pt_BR locale
     */
    public static String getPortugueseBrLocale() {

	String retVal=localeNotFound;
	if( ptBrLocaleIndex>-1 ) retVal = localeNames[ptBrLocaleIndex];

	return retVal;
    }
    /**************************************************************************************
     *
     * Spanish es_ES locale
     */
    public static String getSpanishLocale() {

	String retVal=localeNotFound;
	if( esLocaleIndex>-1 ) retVal = localeNames[esLocaleIndex];

	return retVal;
    }

    /**************************************************************************************
     *
     * Spanish es_ES locale (alias)
     */
    public static String getSpanishAltLocale() {

	String retVal=localeNotFound;
	if( esAltLocaleIndex>-1 ) retVal = localeNames[esAltLocaleIndex];

	return retVal;
    }
    /**************************************************************************************
     *
     * Dutch nl locale
     */
    public static String getDutchLocale() {

	String retVal=localeNotFound;
	if( nlLocaleIndex>-1 ) retVal = localeNames[nlLocaleIndex];

	return retVal;
    }
    /**************************************************************************************
     *
     * Dutch AN locale
     */
    public static String getDutchAntillesLocale() {

	String retVal=localeNotFound;
	// nl_AN has no alias index; a missing nl_AN.locale key gives localeNotFound here.
	if( nlAnLocaleIndex>-1 ) retVal = localeNames[nlAnLocaleIndex];

	return retVal;
    }
    /**************************************************************************************
     *
     * Dutch nl_BJ locale
     */
    public static String getDutchBjLocale() {

	String retVal=localeNotFound;
	// nl_BJ's slot is assigned after the Japanese entry, so its position depends on how many
	// earlier keys were found.
	if( nlBjLocaleIndex>-1 ) retVal = localeNames[nlBjLocaleIndex];

	return retVal;
    }

    /*************************************************************************************
     * @return Enterprise Label
     */
    public static String getEnterpriseLabel() {return enterpriseLabel;}

    /*************************************************************************************
     * @return All IDs Label
     */
    public static String getAllIdsLabel() {return allIdsLabel;}

    /*************************************************************************************
     * @return Enable Label
     */
    public static String getEnableLabel() {return thresholdingOptions[0];}

    /**
     * idx must be 0 or 1 (firstOption or secondOption); any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getThresholdingOption(int idx) {
	return thresholdingOptions[idx];
    }

    /*************************************************************************************
     * @return Disable Label
     */
    public static String getDisableLabel() {return thresholdingOptions[1];}

    /**************************************************************************************
     * @return Report Filename Formats
     */
    public static String[] getReportFilenameFormats() {return reportFilenameFormats;}

    /**
     * idx must be 0-9; defaultFormatIndex (0) is the usual starting choice.
     */
    public static String getReportFilenameFormat(int idx) {
	return reportFilenameFormats[idx];
    }

    /**************************************************************************************
     * @return Group Filename Formats
     */
    public static String[] getGroupOrIdFormats() {return groupOrIdFormats;}

    /**
     * idx must be 0 or 1, matching the two group formats.
     */
    public static String getGroupOrIdFormat(int idx) {
	return groupOrIdFormats[idx];
    }

    /*************************************************************************************
     *@return Visit Types
     */
    public static String[] getVisitTypes() {return visitTypes;}
	/**
	 * Position 0 is visitsOnlyIndex, so the default is the visits-only choice.
	 */
	public static String getDefaultVisitType() {return visitTypes[0];}

    /**
     * idx must be 0 or 1 (visitsOnlyIndex or allHitsIndex); other values throw
     * ArrayIndexOutOfBoundsException.
     */
    public static String getVisitType(int idx) {
	return visitTypes[idx];
    }

    /*********************************************************************************
     *
     * Pass a full (not tokenized) bitmask and see if its NZ
     * 
     * @param bitmask
     * @return true if the bitmask is non-zero
     */
    public static boolean isNonZero(int bitmask) {
	// Any set bit makes the int nonzero. For example, 0 gives false, while 1, -1 and 0x80000000
	// all give true.
	boolean result = false;
	if( bitmask != 0 )
	    result = true;
	return result;
    }

    /*********************************************************************************
     *
     * Take a bitmask and return TRUE if its set
     * 
     * @param s
     * @return true if the parsed bitmask is non-zero
     */
    public static boolean isFlagSet(String s) {
	// Parses s with DateFormatter2.parseInt, passing 0 as its first argument, and reports whether
	// the parsed int is nonzero. Whatever that method returns for unparsable text decides the
	// result.
	return ( isNonZero(DateFormatter2.parseInt( 0, s )) );
    }

    /*************************************************************************************
     *@return Help Menu Items
     */
    public static String[] getHelpMenuItems() {return helpMenuItems;}

    /**************************************************************************************
     *@return Thresholding Options
     */
    public static String[] getThresholdingOptions() {return thresholdingOptions;}

    /*************************************************************************************
     * @return Number of Classification Names
     */
    public static int getMemorySettingCount() {
	// Counts classification names, using a freshly built getClassificationNames array, not memory
	// entries. getMemorySettingTotal gives the size of memorySettings.
	return (getClassificationNames()).length;
    }


    /*************************************************************************************
     * @return Classification Names from Classification Manager
     */


    public static String[] getClassificationNames() {
	// allocate size for subsequent use 
	String[] retArray = new String[ classificationManager.getInstance().getClassificationSet().size() ];

	// populate 
	for( classification aClass : classificationManager.getInstance().getClassificationSet() ) {
	    // Each name is placed by its own classification index, not by iteration order. The set's
	    // indices must therefore run 0..size-1 without repeats. An index at or beyond size throws
	    // ArrayIndexOutOfBoundsException, and a repeated index leaves a null slot while the later
	    // name wins. Three classes indexed 0, 1 and 2 fill the array fully in any order.
	    retArray[aClass.classificationIndexGet()] = aClass.nameGet();
	}
	// A new array is built on each call, so callers can change it without touching the manager.
	// The index-based name getters build it twice per call, once for the check and once for the
	// read.
	return retArray;
    }

    /*************************************************************************************
     * @return Classification Name from Classification Manager Names Array
     */
    public static String getClassificationNameByShort(short index) {
	// A negative or too-large index yields the empty string instead of an exception. With three
	// classes, for example, index 3 gives "".
	String retString = "";
	if( ((index >= 0)) && index < getClassificationNames().length )
	    retString = getClassificationNames()[index];

	return retString;
    }

    /*************************************************************************************
     * @return Classification Name from Classification Manager Names Array
     */
    public static String getClassificationName(int index) {
	// Same range check as the short version. The cast to short happens only after the check, so
	// the value is below the array length and fits.
	String retString = "";
	if( ((index >= 0)) && index < getClassificationNames().length )
	    retString = getClassificationNames()[(short) index];

	return retString;
    }

    /*************************************************************************************
     * @return Classification Color from Classification Manager
     */
    public static String getClassificationColor(int index) {
	// Looked up by index in the classification set with no range check here. The set's getByIndex
	// decides what happens for an index it does not hold.
	return classificationManager.getInstance().getClassificationSet().getByIndex(index).colorGet();
    }


    /*************************************************************************************
     * @return Acceptable Classification Name 
     */
    public static String getAcceptableClassificationName() {
	// The acceptable, not-acceptable and neutral name getters go through the range-checked
	// getClassificationName. An index outside the names array gives "" rather than failing.
	return getClassificationName(acceptableIndex);
    }

    /*************************************************************************************
     * @return Not Acceptable Classification Name
     */
    public static String getNotAcceptableClassificationName() {
	return getClassificationName(notAcceptableIndex);
    }

    /*************************************************************************************
     * @return Neutral Classification Name
     */
    public static String getNeutralClassificationName() {
	return getClassificationName(neutralIndex);
    }


    /*************************************************************************************
     * @return Classification Index 
     */
    public static int getClassificationIndex(String name) {
	// An empty name maps to 0 without consulting the manager. A null name skips this check and
	// goes straight to getByName.
	if( "".equals(name) )
	    return 0;
	return classificationManager.getInstance().getClassificationSet().getByName(name).classificationIndexGet();
    }

    /*************************************************************************************
     * @return Abuse Label
     */
    public static String getAbuseLabel() {
	// A fixed English text, not read from limitTypes or any property file, so loadSettings does
	// not translate it. helpMenuItems, yesNoOptions and limitTypes likewise keep their built-in
	// texts.
	return "Abuse";
    }

    /*************************************************************************************
     * @return YES/NO Options
     */
    public static String[] getYesNoOptions() {return yesNoOptions;}

    /*************************************************************************************
     * @return Limit Types
     */
    public static String[] getLimitTypes() {return limitTypes;}







    /*************************************************************************************
     * Populate the respective arrays
     *
     */
    private static void loadMemorySettings() { 

	// 32-bit
	String[] settings32 = new String[6];

	// Each entry is one comma-separated record of eight fields. The getters below pick fields by
	// token position, and every name lookup in this class uses position 5.
	settings32[0]="128,256,21997,134000,15000,256 MB,10,100000";
	settings32[1]="192,384,44987,134000,30000,384 MB,10,100000";
	settings32[2]="256,512,67993,150000,45000,512 MB,10,100000";
	settings32[3]="384,768,89989,150000,60000,768 MB,10,100000";
	settings32[4]="512,1024,119993,150000,80000,1 GB,10,100000";
	settings32[5]="640,1280,224993,150000,125000,1.25 GB,10,100000";

	// The 32-bit rows are always copied in first. On a 64-bit JVM the whole table is then
	// replaced, not extended.
	int c = 0;
	// Sized to the source array, so the table has no trailing null entries.
	memorySettings = new String[ settings32.length ];
	for (String s : settings32) {
	    memorySettings[c++] = s;
	}

	// 64-bit
	if( JavaInfo.is64Bit() ) {
	    // the 32-bit settings plus eight larger ones
	    String[] settings64 = new String[14]; 

	    // Rows 0-5 repeat the 32-bit rows, except row 4, whose text reads 1.0 GB where the 32-bit
	    // row reads 1 GB. Any lookup that compares that field as text sees different values on the
	    // two platforms.
	    settings64[0]="128,256,21997,134000,15000,256 MB,10,100000";
	    settings64[1]="192,384,44987,134000,30000,384 MB,10,100000";
	    settings64[2]="256,512,67993,150000,45000,512 MB,10,100000";
	    settings64[3]="384,768,89989,150000,60000,768 MB,10,100000";
	    settings64[4]="512,1024,119993,150000,80000,1.0 GB,10,100000";
	    settings64[5]="640,1280,224993,150000,125000,1.25 GB,10,100000";

	    // added for 64-bit:
	    settings64[6]="768,1536,224993,150000,160000,1.5 GB,10,100000";
	    settings64[7]="1024,2048,250993,150000,200000,2.0 GB,10,100000";
	    settings64[8]="1280,2560,300993,150000,250000,2.5 GB,10,100000";
	    settings64[9]="1536,3072,350993,150000,300000,3.0 GB,10,100000";
	    settings64[10]="1792,3584,400993,150000,350000,3.5 GB,10,100000";
	    settings64[11]="2048,4096,400993,150000,400000,4.0 GB,10,100000";
	    settings64[12]="2304,4608,400993,150000,450000,4.5 GB,10,100000";
	    settings64[13]="2560,5120,400993,150000,500000,5.0 GB,10,100000";

	    int d = 0;
	    // The 64-bit table replaces the 32-bit one outright, giving 14 entries instead of 6.
	    memorySettings = new String[ settings64.length ];
	    for (String s : settings64) {
		memorySettings[d++] = s;
	    }			
	}
    }
    /*************************************************************************************
     * @return Memory Setting Names built from the tokens
     */
    public static String[] getMemorySettingNames() {
	// Returns one name per entry in table order, so a dropdown position equals the memorySettings
	// index. Before loadSettings the result is an empty array.
	String[] nameArray = new String[ memorySettings.length ];
	for( int i=0; i< memorySettings.length; i++ ) {
	    nameArray[i] = StringUtil.getTokenIndex( memorySettings[i], ",", 5);
	}
	return nameArray;
    }

    /*************************************************************************************
     * @return Memory Setting Name
     */
    public static String getMemorySettingName(int memoryIndex) {
	// Starts from the default name, so an out-of-range index falls back to entry 0's name; for
	// example, -1 or 14 on the 14-row table. That fallback reads entry 0 before the range check,
	// so the table must be non-empty even for valid input.
	String ms = getDefaultMemorySettingName();
	if( ((memoryIndex >= 0)) && (memoryIndex < memorySettings.length) ) {
	    ms = StringUtil.getTokenIndex(memorySettings[memoryIndex], ",", 5);				
	}
	return ms;
    }
    public static String getMemorySettingValue(int memoryIndex) {
	// memorySettings[0] is read before the range check, so the table must be non-empty. With a
	// loaded table, out-of-range input returns entry 0's full record.
	String ms = memorySettings[0];
	if( ((memoryIndex >= 0)) && (memoryIndex < memorySettings.length) ) {
	    ms = memorySettings[memoryIndex];
	}
	return ms;
    }

    public static String getDefaultMemorySettingName() {
	// Reads the record at defaultMemoryIndex and extracts token 5, the same position
	// findMemorySetting compares.
	return StringUtil.getTokenIndex(memorySettings[defaultMemoryIndex], ",", 5);
    }

    /*************************************************************************************
     * Find the token for the respective memory setting label
     * @param name
     * @return default if not found
     */
    public static String findMemorySetting(String name) {
	// Returns name itself when some entry's token 5 equals it exactly; otherwise it returns the
	// default entry's name. name must be non-null, because name.equals is called on it.
	String found = null;

	for( int i=0; i< memorySettings.length; i++ ) {

	    String mem = StringUtil.getTokenIndex(memorySettings[i], ",", 5);
	    if( name.equals(mem) ) {
		found = mem;
		break;
	    }

	}
	if( found == null ) {
	    found = getDefaultMemorySettingName();

	    // Logged only at debug level, and only when that logger is ready. The message carries both
	    // the rejected name and the chosen default.
	    if( logging.getInstance().pdebugReady() ) logging.getInstance().pdebug( logSource, "numberOfUsersGet", "unknown memory setting("+name+"). reset to the default ("+found+")." );
	}
	return found;
    }

    /*************************************************************************************
     * @return Memory Settings Array
     */
    public static String[] getMemorySettings() {
	// Returns the live array, so changes a caller makes to its elements are seen by every getter
	// here.
	return memorySettings;
    }

    /*************************************************************************************
     * @return Number of Memory Settings
     */
    public static int getMemorySettingTotal() {
	// Six entries on 32-bit JVMs, fourteen on 64-bit, and zero before loadSettings.
	return memorySettings.length;
    }

    /*************************************************************************************
     * @return 1st element of given token
     */
    public static String getMemoryField1(String token) {
	// The field getters take any record string, not only one from this table, and pass their fixed
	// token position to StringUtil.getTokenIndex. What an out-of-range position returns is up to
	// that method.
	return StringUtil.getTokenIndex(token, ",", 1);
    }

    /*************************************************************************************
     * @return 2nd element of given token
     */
    public static String getMemoryField2(String token) {
	return StringUtil.getTokenIndex(token, ",", 2);
    }

    /*************************************************************************************
     * @return 3rd element of given token
     */
    public static String getMemoryField3(String token) {
	return StringUtil.getTokenIndex(token, ",", 3);
    }

    /*************************************************************************************
     * @return 4th element of given token
     */
    public static String getMemoryField4(String token) {
	return StringUtil.getTokenIndex(token, ",", 4);
    }

    /*************************************************************************************
     * @return 5th element of given token
     */
    public static String getMemoryLabel(String token) {
	// Uses position 5, the same position every name lookup and name list in this class compares.
	return StringUtil.getTokenIndex(token, ",", 5);
    }

    /*************************************************************************************
     * @return 6th element of given token
     */
    public static String getMemoryField6(String token) {
	return StringUtil.getTokenIndex(token, ",", 6);
    }

    /*************************************************************************************
     * @return 7th element of given token
     */
    public static String getMemoryField7(String token) {
	return StringUtil.getTokenIndex(token, ",", 7);
    }

    /*************************************************************************************
     * @return 8th element of given token
     */
    public static String getMemoryField8(String token) {
	return StringUtil.getTokenIndex(token, ",", 8);
    }


    /**************************************************************************
     * @return Limit Type
     */
    public static String getLimitType(short index) {
	// A negative or too-large index gives "", so index 2 returns "" with the two built-in limit
	// types. Both comparisons are evaluated because & does not short-circuit.
	String retString = "";
	if( ((index >= 0)) & (index < getLimitTypes().length) )
	    retString = limitTypes[index];

	return retString;
    }


    /*************************************************************************************
     * @return the given param token, else NULL 
     */
    public static String getMemorySettingFor(String labelToken) {

	// convert the token to its respective label
	labelToken = findMemorySetting(labelToken);

	// find the label
	String selected = null;

	// By now labelToken is either a name present in the table or the default entry's name. With a
	// non-empty table, the scan therefore finds the first record whose token 5 equals it.
	for( int i=0; i< memorySettings.length; i++ ) {
	    if( labelToken.equals( StringUtil.getTokenIndex(memorySettings[i], ",", 5) ) ) {
		selected = memorySettings[i];
		break;
	    }    	
	}

	return selected;
    }


    /* Report color fetch functions */

    public static String getMiscBackgroundColor() {
	// The color getters read fixed colorNames positions by literal number. Each returns the
	// built-in default until loadSettings has run.
	return colorNames[9];
    }

    public static String getTitleForegroundColor() {
	return colorNames[12];
    }

    public static String getMiscForegroundColor() {
	return colorNames[8];
    }

    public static String getNeutralForegroundColor() {
	return colorNames[0];
    }

    public static String getTitleBackgroundColor() {
	return colorNames[13];
    }

    public static String getTitleSubForegroundColor() {
	return colorNames[14];
    }

    public static String getTitleSubBackgroundColor() {
	return colorNames[15];
    }

    public static String getAcceptableForegroundColor() {
	return colorNames[2];
    }

    public static String getAcceptableBackgroundColor() {
	return colorNames[3];
    }

    public static String getNotAcceptableForegroundColor() {
	return colorNames[4];
    }

    public static String getNotAcceptableBackgroundColor() {
	return colorNames[5];
    }

    public static String getNeutralBackgroundColor() {
	return colorNames[1];
    }

    // neutral category foreground
    public static String getNeutralCategoryForegroundColor() {
	// Reads the same slot as getNeutralForegroundColor, so the two getters return the same value.
	return colorNames[0];
    }

    // neutral category background
    public static String getNeutralCategoryBackgroundColor() {
	// Reads the same slot as getNeutralBackgroundColor, so the two getters return the same value.
	return colorNames[1];
    }

    public static String getAbuseForegroundColor() {
	return colorNames[6];
    }

    public static String getAbuseBackgroundColor() {
	return colorNames[7];
    }

    /*
     * this is for the odd non-colored rows that show up in the data rows
     */
    public static String getDataRowOffBackgroundColor() {
	return colorNames[16];
    }

    /* this is the same for the colored on*/
    public static String getDataRowOnBackgroundColor() {
	return colorNames[17];
    }

    /*
     * this is for the border of all tables
     */
    public static String getBorderWrapperColor() {
	return colorNames[18];
    }


    /*******************************************************************
     * @return get the neutral class set name
     * 
     */
    public static String getNeutralSetName() {
	// Reads the name straight from the classification set at neutralIndex. Unlike
	// getNeutralClassificationName there is no range check, so the set's getByIndex decides the
	// outcome for an index it lacks.
	return classificationManager.getInstance().getClassificationSet().getByIndex(neutralIndex).nameGet();
    }

    /*******************************************************************
     * @return get the acceptable class set name
     * 
     */
    public static String getAcceptableSetName() {
	return classificationManager.getInstance().getClassificationSet().getByIndex(acceptableIndex).nameGet();
    }

    /*******************************************************************
     * @return get the notAcceptable class set name
     * 
     */
    public static String getNotAcceptableSetName() {
	return classificationManager.getInstance().getClassificationSet().getByIndex(notAcceptableIndex).nameGet();
    }

    /*******************************************************************
     * @return true if the index is the NEUTRAL class
     * 
     */
    public static boolean isNeutralIndex(int classIndex) {
	// Plain equality with the index read at class initialization. Passing acceptableIndex returns
	// false here unless the two classes share an index.
	return (classIndex == neutralIndex) ? true : false;
    }

    /*******************************************************************
     * @return true if the index is the NOT ACCEPTABLE class
     * 
     */
    public static boolean isNotAcceptableIndex(int classIndex) {
	return (classIndex == notAcceptableIndex) ? true : false;
    }
    /*******************************************************************
     * @return true if the index is the ACCEPTABLE class
     * 
     */
    public static boolean isAcceptableIndex(int classIndex) {
	return (classIndex == acceptableIndex) ? true : false;
    }


    public static String getLocalizedClassificationName(String t_rawName){
	// An empty raw name returns "" without consulting the manager. Any other value, null included,
	// goes to getByName.
	if( "".equals(t_rawName) )
	    return "";
	else return classificationManager.getInstance().getClassificationSet().getByName(t_rawName).localizedNameGet();
    }


    /****************************************************************************************************
     *  Set the localized neutral name
     *
     */
    public static void setNeutralName(String t_localizedName) {

	// Used only as the logging function label.
	String function = "setNeutralName";

	// A null argument leaves the localized name as it is and logs nothing.
	if( t_localizedName != null ) {
	    if( logging.getInstance().pminReady() ) logging.getInstance().pmin( logSource, function, "Changing the default "+getNeutralSetName()+" name to \""+t_localizedName+"\"");
	    // Finds the class through its set name, fetched by neutralIndex, and then sets that
	    // class's localized name.
	    classificationManager.getInstance().getClassificationSet().getByName( getNeutralSetName() ).localizedNameSet( t_localizedName );
	}
    }

    /****************************************************************************************************
     *  Set the localized Acceptable name
     *
     */
    public static void setAcceptableName(String t_localizedName) {

	String function = "setAcceptableName";

	if( t_localizedName != null ) {
	    if( logging.getInstance().pminReady() ) logging.getInstance().pmin( logSource, function, "Changing the default "+getAcceptableSetName()+" name to \""+t_localizedName+"\"");
	    // Same lookup by set name as the neutral setter, applied to the class at acceptableIndex.
	    classificationManager.getInstance().getClassificationSet().getByName( getAcceptableSetName() ).localizedNameSet( t_localizedName );
	}
    }

    /****************************************************************************************************
     *  Set the localized Unacceptable name
     *
     */
    public static void setNotAcceptableName(String t_localizedName) {

	String function = "setUnacceptableName";

	if( t_localizedName != null ) {
	    if( logging.getInstance().pminReady() ) logging.getInstance().pmin( logSource, function, "Changing the default "+getNotAcceptableSetName()+" name to \""+t_localizedName+"\"");
	    // Same lookup by set name, applied to the class at notAcceptableIndex.
	    classificationManager.getInstance().getClassificationSet().getByName( getNotAcceptableSetName() ).localizedNameSet( t_localizedName );
	}
    }

    /****************************************************************************************************
     *  Return string for anonymous Id's checkbox
     *
     */
    public static String getAnonymousIdsLabel() {
	// Returns the built-in English text until loadSettings replaces it; the fallback used there is
	// that same text.
	return anonymousIdsLabel;
    }

    public static String getIdTypeName( Integer reportIdType ) {

	// reportIdType is unboxed, so a null argument throws NullPointerException. Values outside 0-2
	// return the login-names label; for example, 5 and -1 both give idTypes[0].
	return reportIdType>=0 & reportIdType<idTypes.length ? 
	    idTypes[reportIdType] : idTypes[0];

    }

    // Names under which callers know the members above.

    /** the id selection that stands for all IDs */
    public static final String allIdsKey = "allIds";

    /**
     * Casts to short before the range check in getClassificationNameByShort, so large ints wrap.
     * 65536 becomes 0 and returns the first name, while 32768 becomes -32768 and returns "".
     */
    public static String classificationName(int index) {
	return getClassificationNameByShort((short) index);
    }

    public static String getDefaultGroupName() {
	return ListMatcher.getUngroupedName();
    }
}
