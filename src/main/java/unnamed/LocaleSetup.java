/*
 * Switches the JVM-wide default java.util.Locale to one picked from a fixed set of locale names.
 * It then refreshes four cached strings for that locale from the "propLocales" properties lookup:
 * language, country, charset and encoding. setLocale is the entry point: each branch calls
 * Locale.setDefault and then the four load methods, which read Locale.getDefault() to build their
 * lookup keys. Each loader tries the full locale key, then the language-only key, then a
 * hard-coded value, and stores the result in a static field shared by the whole process. The
 * getters only return those cached fields.
 */
package unnamed;

import java.util.Locale;

import wc.utils.logging.logging;
import wc.utils.utilProperties;

/**
 * Every member is static, so the class holds process-wide state rather than per-instance data.
 */
public class LocaleSetup {

	/**
	 * Tag passed as the first argument to every logging call made here.
	 */
	private static final String LOG_TAG = "utilLocale";
	/**
	 * Name handed to utilProperties.getPropValue by all four loaders; each key looked up in it has
	 * the form "<locale>.<field>", for example "en_AU.language".
	 */
	private static final String PROPERTIES_FILE = "propLocales";
	/**
	 * Cached values written only by the matching load method and read by the getters; they stay
	 * empty strings until the first load, so isEnglish returns false before that.
	 */
	private static String language = "";
	private static String country  = "";
	private static String charset  = "";
	private static String encoding = "";

	/**
	 * Maps localeName to a Locale, makes it the JVM default, reloads the four cached fields and
	 * logs the outcome. Returns true for every name matched by a branch, for null and for
	 * "DEFAULT". Returns false only when the name falls through to the last branch and is not one
	 * of those fallbacks, and even then the default is still set to English. Branches are tried in
	 * order, so a name equal to two constants takes the earlier branch.
	 */
	public static boolean setLocale(String localeName) {
		String me = "set";

		boolean bAllOK = true;

		// A null name is handled before any equals call, so it never throws here; it gives
		// Locale.US, whose toString is "en_US", so the loaders look up "en_US.*" keys first.
		if (localeName == null) {
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Setting Locale to \"US English\"");
			Locale.setDefault(Locale.US);
			// These calls must follow setDefault, because each loader derives its key from
			// Locale.getDefault(); run earlier, they would cache values for the previous locale.
			// The four loaders do not read each other's fields, so their order among themselves
			// does not change the results.
			loadLanguage();
			loadCountry();
			loadCharset();
			loadEncoding();
			// Logs the locale the JVM now reports, then the cached language and country and the
			// current time formatted under the new default, so the log shows whether the switch
			// and the lookups took effect.
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:verify("+Locale.getDefault().toString()+")");
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:" +getLanguage2()+"_"+getCountry() + ")," +
																					"Date("+ DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis())+")");
		} else if (localeName.equals(CategoryConstants.getEnglishLocale()))         	{	//1
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Setting Locale to \"English\"");
			Locale.setDefault(Locale.ENGLISH);
			loadLanguage();
			loadCountry();
			loadCharset();
			loadEncoding();
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:verify("+Locale.getDefault().toString()+")");
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:" +getLanguage2()+"_"+getCountry() + ")," +
																					"Date("+ DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis())+")");
		} else if (localeName.equals(CategoryConstants.getEnglishGbLocale()) | localeName.equals("English/UK"))   { //2
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Setting Locale to \"English/United Kingdom\"");
			Locale.setDefault(Locale.UK);
			loadLanguage();
			loadCountry();
			loadCharset();
			loadEncoding();
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:verify("+Locale.getDefault().toString()+")");
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:" +getLanguage2()+"_"+getCountry() + ")," +
																					"Date("+ DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis())+")");
		} else if (localeName.equals(CategoryConstants.getEnglishAuLocale()))       {   //3
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Setting Locale to \"English/Australia\"");
			Locale.setDefault(new Locale("en","AU"));
			loadLanguage();
			loadCountry();
			loadCharset();
			loadEncoding();
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:verify("+Locale.getDefault().toString()+")");
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:" +getLanguage2()+"_"+getCountry() + ")," +
																				  "Date("+ DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis())+")");
		} else if (localeName.equals(CategoryConstants.getEnglishCaLocale()) | localeName.equals("English/CA")) {  //4
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Setting Locale to \"English/Canada\"");
			Locale.setDefault(new Locale("en", "CA"));
			loadLanguage();
			loadCountry();
			loadCharset();
			loadEncoding();
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:verify("+Locale.getDefault().toString()+")");
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:" +getLanguage2()+"_"+getCountry() + ")," +
																					"Date("+ DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis())+")");
		} else if (localeName.equals(CategoryConstants.getEnglishUsLocale())  | localeName.equals("English/US") | localeName.equals("") | localeName.equals("NOT_FOUND")) { //5
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Setting Locale to \"English/United States\"");
			Locale.setDefault(Locale.ENGLISH);
			loadLanguage();
			loadCountry();
			loadCharset();
			loadEncoding();
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:verify("+Locale.getDefault().toString()+")");
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:" +getLanguage2()+"_"+getCountry() + ")," +
																					"Date("+ DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis())+")");
		} else if (localeName.equals(CategoryConstants.getChineseCnLocale()) | localeName.equals(CategoryConstants.getChineseLocale()) | localeName.equals("Chinese"))        {	//6
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Setting Locale to \"Chinese(Simplified)\"");
			Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
			loadLanguage();
			loadCountry();
			loadCharset();
			loadEncoding();
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:verify("+Locale.getDefault().toString()+")");
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:" +getLanguage2()+"_"+getCountry() + ")," +
																					"Date("+ DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis())+")");
		} else if (localeName.equals(CategoryConstants.getChineseTwLocale()))       {	//7
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Setting Locale to \"Chinese(Traditional)\"");
			Locale.setDefault(Locale.TRADITIONAL_CHINESE);
			loadLanguage();
			loadCountry();
			loadCharset();
			loadEncoding();
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:verify("+Locale.getDefault().toString()+")");
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:" +getLanguage2()+"_"+getCountry() + ")," +
																					"Date("+ DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis())+")");
		} else if (localeName.equals(CategoryConstants.getFrenchLocale()) | localeName.equals(CategoryConstants.getFrenchAltLocale())) {        //8
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Setting Locale to \"French/France\"");
			Locale.setDefault(Locale.FRENCH);
			loadLanguage();
			loadCountry();
			loadCharset();
			loadEncoding();
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:verify("+Locale.getDefault().toString()+")");
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:" +getLanguage2()+"_"+getCountry() + ")," +
																					"Date("+ DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis())+")");
		} else if (localeName.equals(CategoryConstants.getGermanLocale()) | localeName.equals(CategoryConstants.getGermanAltLocale())) {      //9
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Setting Locale to \"German/Germany\"");
			Locale.setDefault(Locale.GERMAN);
			loadLanguage();
			loadCountry();
			loadCharset();
			loadEncoding();
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:verify("+Locale.getDefault().toString()+")");
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:" +getLanguage2()+"_"+getCountry() + ")," +
																					"Date("+ DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis())+")");
		} else if (localeName.equals(CategoryConstants.getItalianLocale())  | localeName.equals(CategoryConstants.getItalianAltLocale()))       {	//10
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Setting Locale to \"Italian\"");
			Locale.setDefault(Locale.ITALIAN);
			loadLanguage();
			loadCountry();
			loadCharset();
			loadEncoding();
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:verify("+Locale.getDefault().toString()+")");
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:" +getLanguage2()+"_"+getCountry() + ")," +
																					"Date("+ DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis())+")");
		} else if (localeName.equals(CategoryConstants.getPortugueseBrLocale()))    {	//11
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Setting Locale to \"Portuguese/Brasil\"");
			// A locale built with new Locale(language, country) behaves like the predefined
			// constants here: new Locale("pt","BR").toString() is "pt_BR", so the loaders try
			// "pt_BR.language" and then "pt.language".
			Locale.setDefault(new Locale("pt", "BR"));
			loadLanguage();
			loadCountry();
			loadCharset();
			loadEncoding();
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:verify("+Locale.getDefault().toString()+")");
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:" +getLanguage2()+"_"+getCountry() + ")," +
																					"Date("+ DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis())+")");
		} else if (localeName.equals(CategoryConstants.getPortuguesePtLocale())   | localeName.equals(CategoryConstants.getPortuguesePtAltLocale()))  { //12
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Setting Locale to \"Portuguese/Portugal\"");
			Locale.setDefault(new Locale("pt", "PT"));
			loadLanguage();
			loadCountry();
			loadCharset();
			loadEncoding();
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:verify("+Locale.getDefault().toString()+")");
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:" +getLanguage2()+"_"+getCountry() + ")," +
																					"Date("+ DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis())+")");
		} else if (localeName.equals(CategoryConstants.getJapaneseLocale())  | localeName.equals(CategoryConstants.getJapaneseAltLocale()))  {  //13
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Setting Locale to \"Japanese/Japan\"");
			Locale.setDefault(Locale.JAPANESE);
			loadLanguage();
			loadCountry();
			loadCharset();
			loadEncoding();
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:verify("+Locale.getDefault().toString()+")");
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:" +getLanguage2()+"_"+getCountry() + ")," +
																					"Date("+ DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis())+")");
		} else if (localeName.equals(CategoryConstants.getSpanishLocale()) | localeName.equals(CategoryConstants.getSpanishAltLocale())) {       //14
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Setting Locale to \"Spanish/Spain\"");
			Locale.setDefault(new Locale("es", "ES"));
			loadLanguage();
			loadCountry();
			loadCharset();
			loadEncoding();
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:verify("+Locale.getDefault().toString()+")");
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:" +getLanguage2()+"_"+getCountry() + ")," +
																					"Date("+ DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis())+")");
		} else if (localeName.equals(CategoryConstants.getDutchLocale()))  {        //15
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Setting Locale to \"Dutch/Netherlands\"");
			Locale.setDefault(new Locale("nl", "NL"));
			loadLanguage();
			loadCountry();
			loadCharset();
			loadEncoding();
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:verify("+Locale.getDefault().toString()+")");
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:" +getLanguage2()+"_"+getCountry() + ")," +
																					"Date("+ DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis())+")");
		} else if (localeName.equals(CategoryConstants.getDutchAntillesLocale())) {   //16
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Setting Locale to \"Dutch/Netherlands Antilles\"");
			Locale.setDefault(new Locale("nl", "AN"));
			loadLanguage();
			loadCountry();
			loadCharset();
			loadEncoding();
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:verify("+Locale.getDefault().toString()+")");
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:" +getLanguage2()+"_"+getCountry() + ")," +
																					"Date("+ DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis())+")");
		} else if (localeName.equals(CategoryConstants.getDutchBjLocale())) {      //17
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Setting Locale to \"Papiamentu/Netherlands Antilles\"");
			// Uses language "nl" with country "BJ", so lookups try "nl_BJ.*" and then fall back to
			// the "nl.*" entries shared with the other Dutch branches.
			Locale.setDefault(new Locale("nl", "BJ"));
			loadLanguage();
			loadCountry();
			loadCharset();
			loadEncoding();
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:verify("+Locale.getDefault().toString()+")");
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:" +getLanguage2()+"_"+getCountry() + ")," +
																					"Date("+ DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis())+")");
		} else {
			// Unknown names are reported; every fallback ends up as English
			if (!(localeName.equals(CategoryConstants.getEnglishUsLocale())   |
					 localeName.equals("DEFAULT") ))  {
				// Only names that match no branch and are not "DEFAULT" get this error log and
				// flip the return value; the locale is still reset below.
				if (logging.getInstance().perrReady()) logging.getInstance().perr(LOG_TAG,me,"ERROR:UNKNOWN Locale("+localeName+")");
				bAllOK = false;
			}
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Setting Locale to \"English/United States\"");
			// The fallback sets Locale.ENGLISH, as branch 5 does, so an unknown name leaves the
			// process on an English default rather than on the previous locale.
			Locale.setDefault(Locale.ENGLISH);
			loadLanguage();
			loadCountry();
			loadCharset();
			loadEncoding();
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:verify("+Locale.getDefault().toString()+")");
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(LOG_TAG,me,"Set Locale:" +getLanguage2()+"_"+getCountry() + ")," +
																					 "Date("+ DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis())+")");
		}
		return bAllOK;
	}
	/**
	 * Resolves the language string for the current default locale and stores it in the static
	 * field. Example: with default en_AU it asks for "en_AU.language". If the answer starts with
	 * "ERROR" it asks for "en.language". If that also starts with "ERROR", it stores "en" and logs
	 * an error.
	 */
	public static void loadLanguage(){
		String me        = "setLanguage";
		String language1 = "";
		String language2 = "ERROR";
		String strLocale = Locale.getDefault().toString();
		String fullKey   = strLocale + ".language";
		// The third argument "ERROR" is the marker the code treats as a failed lookup. Any result
		// starting with "ERROR" triggers the fallback, including a stored value that happens to
		// begin with that word.
		String language3 = utilProperties.getPropValue(PROPERTIES_FILE,fullKey,"ERROR");

		if(language3.startsWith("ERROR")) {
			// getLanguage drops the country, so "en_AU" becomes "en" and the second lookup shares
			// one entry among all locales of that language. For a language-only default such as
			// "en", this repeats the first key.
			strLocale = Locale.getDefault().getLanguage();
			fullKey   = strLocale + ".language";
						language3 = utilProperties.getPropValue(PROPERTIES_FILE,fullKey,"ERROR");
			if(language3.startsWith("ERROR")) {
				language3 = "en";
				if (logging.getInstance().perrReady()) logging.getInstance().perr(LOG_TAG,me,"ERROR: \"propLocales\" file possibly missing. No locales data found");
			}
		}
		// The field is written once at the end, so it holds either a looked-up value or "en",
		// never a result beginning with "ERROR".
		language = language3;
	}
	/**
	 * Same two-step lookup as loadLanguage, on "<locale>.country" keys: for default "pt_PT" it
	 * tries "pt_PT.country", then "pt.country", then stores "US".
	 */
	public static void loadCountry(){
		String me        = "setCountry";
		String country1 = "";
		String country2 = "";
		String strLocale = Locale.getDefault().toString();
		String fullKey   = strLocale + ".country";
		String country3 = utilProperties.getPropValue(PROPERTIES_FILE,fullKey,"ERROR");

		if(country3.startsWith("ERROR")) {
			strLocale = Locale.getDefault().getLanguage();
			fullKey   = strLocale + ".country";
						country3 = utilProperties.getPropValue(PROPERTIES_FILE,fullKey,"ERROR");
			if(country3.startsWith("ERROR")) {
				// The hard default is "US" whatever the locale. Each loader falls back on its own,
				// so a missing "fr.country" entry gives country "US" even when "fr.language"
				// resolves.
				country3 = "US";
				if (logging.getInstance().perrReady()) logging.getInstance().perr(LOG_TAG,me,"ERROR: \"propLocales\" file possibly missing. No locales data found");
			}
		}
		country = country3;
	}
	/**
	 * Same lookup order, on "<locale>.charset" keys; the result is only cached and returned by
	 * getCharset, not applied to any stream here.
	 */
	public static void loadCharset(){
		String me        = "setCharset";
		String charset1 = "";
		String charset2 = "";
		String strLocale = Locale.getDefault().toString();
		String fullKey   = strLocale + ".charset";
		String charset3 = utilProperties.getPropValue(PROPERTIES_FILE,fullKey,"ERROR");


		if (charset3.startsWith("ERROR")) {
    		strLocale = Locale.getDefault().getLanguage();
    		fullKey   = strLocale + ".charset";
    					charset3 = utilProperties.getPropValue(PROPERTIES_FILE,fullKey,"ERROR");
			if(charset3.startsWith("ERROR")) {
				// Falls back to the charset name "ISO-8859-1", spelled with hyphens.
				charset3 = "ISO-8859-1";
				if (logging.getInstance().perrReady()) logging.getInstance().perr(LOG_TAG,me,"ERROR: \"propLocales\" file possibly missing. No locales data found");
			}
		}
		charset = charset3;
	}
	/**
	 * Same lookup order, on "<locale>.encoding" keys, cached apart from the charset so the two
	 * values can differ per locale.
	 */
	public static void loadEncoding(){
		String me        = "setEncoding";
		String encoding1 = "";
		String encoding2 = "";
		String strLocale = Locale.getDefault().toString();
		String fullKey   = strLocale + ".encoding";
		String encoding3 = utilProperties.getPropValue(PROPERTIES_FILE,fullKey,"ERROR");

		if (encoding3.startsWith("ERROR")) {
			strLocale = Locale.getDefault().getLanguage();
			fullKey   = strLocale + ".encoding";
						encoding3 = utilProperties.getPropValue(PROPERTIES_FILE,fullKey,"ERROR");
			if (encoding3.startsWith("ERROR")) {
				// This fallback is spelled "ISO8859_1", the underscore form of the Latin-1 name,
				// unlike the "ISO-8859-1" charset fallback, so the two strings do not compare
				// equal.
				encoding3 = "ISO8859_1";
				if (logging.getInstance().perrReady()) logging.getInstance().perr(LOG_TAG,me,"ERROR: \"propLocales\" file possibly missing. No locales data found");
			}
		}
		encoding = encoding3;
	}

    /**
     * Returns the cached language code, not Locale.getDefault().getLanguage(). The two can differ
     * if the properties entry holds another value, or if the default locale was changed elsewhere
     * after the last load.
     */
    public static String getLanguage2() {
        return language;
    }
	/**
	 * Cached country: "" before the first load, "US" after a failed lookup.
	 */
	public static String getCountry() {
		return country;
	}
	public static String getCharset() {
		return charset;
	}
	/**
	 * Fixed name, independent of the current locale and of the properties data.
	 */
	public static String getUtf8Name() {
		return "UTF-8";
	}
	/**
	 * True only when the cached language is exactly "en". The comparison is case-sensitive, so
	 * "EN" from the properties data gives false, as does the empty value before any load.
	 */
	public static boolean isEnglish() {
		return getLanguage2().equals("en");
	}
}
