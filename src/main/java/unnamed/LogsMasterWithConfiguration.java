/*
 * Parses text log records into config.dataSource.parsedData, using field positions, keywords or a
 * regex that are loaded from an XML parse configuration. isLogfileAccepted binds a logfile's own
 * parse data through setCurrentLogfile and reloads the configuration through onReset, trying the
 * name with ".xml" first and then "_2.xml" to "_4.xml". It can also remap fields from the header
 * line, and it accepts the file once a sample record yields a date. parseRecord then fills each
 * field through getToken or regex match groups, sorts the result code into three code maps, sets
 * the blocked and resolved flags, and checks the record id and category. Shared state is
 * super.parseConfig, the static configuration file name and the static last-error message.
 */
package unnamed;

import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Pattern;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.logs.reader.logsReaderData;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/**
 * Log parser whose field layout is read from an XML configuration file
 * (logsClReader.xml by default).
 */
public class LogsMasterWithConfiguration extends LogfileParser {
	/**
	 * Tag passed to every logging call; setupResultCodes also passes it to
	 * parseConfig.setLogsClassname before each reload.
	 */
	private static final String CLASS_TAG = "logsMasterWithConfiguration";

	/**
	 * Static, so one instance that calls isNotEmptyField changes the configuration name that every
	 * instance then loads in onReset.
	 */
	private static String logFileName = "logsClReader.xml";
	/**
	 * Starts under the product db "logs" path; isNotEmptyField rebuilds it under the "db" files
	 * path whenever the name changes.
	 */
	private static String logFilePath = utilProductPaths.createPath(
			utilProductPaths.createDbPath("logs"), logFileName);

	/**
	 * setupResultCodes builds the code maps only when called with a value equal to this flag; the
	 * constructor passes it through initialize.
	 */
	public static final boolean ENABLE_DEFAULT_PARSE = true;
	public static final boolean ENABLE_STRICT_CHECK = true;
	public static final boolean ALLOW_EMPTY_FIELDS = false;
	/**
	 * Caps how many leading lines the header and first-record scans read before giving up.
	 */
	public static final int MAX_HEADER_LINES = 10;
	public static final boolean USE_CACHE = true;
	public static final boolean SKIP_INVALID = false;
	/**
	 * Reader helper created in the constructor with a timestamped temp name under the uncompress
	 * location; the header scans and readLogLine read through it.
	 */
	public FileUtils tokenParser = null;
	public DateUtil resultCache = new DateUtil();
	public cfsCfgMaster config = null;
	/**
	 * Set by setCurrentLogfile; getToken and getTokenWithOffset pass it back to isLogfileAccepted
	 * when a field has no lookup type.
	 */
	public LogfileData currentLogfile2 = null;
	private RandomAccessFile logfileHandle = null;
	/**
	 * Byte position read by getStartAndStopTimes; once above 8000, the tail scan seeks to 4000
	 * bytes before it.
	 */
	public long fileOffset = 0;
	public String fieldSeparator = " ";
	/**
	 * Full name of the bound logfile, used only in the error messages of the token getters.
	 */
	public String logfileName2 = "";
	public String logfileType = "";
	public String sourceName = "";
	/**
	 * Returned by the header and first-record readers when the file cannot be opened or ends
	 * before a line is chosen. Their loops compare against it by identity, which works because
	 * only this constant object is ever assigned.
	 */
	public static final String NO_HEADER_MARKER = "NOT_A_HEADER";
	public String lastRecord = "";
	public static final String UNKNOWN_VALUE = "UNKNOWN";
	public String sslPrefix = "ssl://";
	/**
	 * Two-character notations from getResultCodeNotation: blank for success, "D-" denied, "F-"
	 * failed, "U-" unknown, and "NO" for a null code.
	 */
	public static final String BLANK_NOTATION = "  ";
	public static final String DENIED_NOTATION2 = "D-";
	public static final String FAILED_NOTATION2 = "F-";
	public static final String UNKNOWN_NOTATION2 = "U-";
	public static final String NO_NOTATION2 = "NO";
	// Result code maps
	public ObjectHashMap successResultCodes = null;
	/**
	 * A null map here means the default codes were never loaded; parseRecord then marks every
	 * record resolved and not blocked.
	 */
	public ObjectHashMap deniedResultCodes = null;
	public ObjectHashMap failedResultCodes = null;
	/**
	 * Values stored in the code maps: 1 marks a failed-login code and 99 marks a legal one.
	 */
	public static final Integer ZERO_VALUE = new Integer(0);
	public static final Integer LOGIN_FAILED_CODE = new Integer(1);
	public static final Integer LEGAL_CODE = new Integer(99);
	/**
	 * Built from the three code maps by setupResultCodes: every code valued 1 goes here and every
	 * code valued 99 goes to legalCodes2.
	 */
	public ObjectHashMap failedLoginCodes2 = null;
	public ObjectHashMap legalCodes2 = null;
	/**
	 * Static, so the last error message set by validateRecord is shared by every instance.
	 */
	public static String currentName = null;
	private logsReaderData readerData = null;
	/**
	 * Set through setCurrentLogfileName; getLogFileName returns it to isLogfileAccepted as the
	 * base of the configuration file names.
	 */
	private String currentLogfileName = null;
	private RegexTokenizer parseBuffer = null;

	/**
	 * Builds the reader helper first and then the code maps, so later header reads and notation
	 * lookups have both.
	 */
	public LogsMasterWithConfiguration(cfsCfgMaster config) {
		super(config, -1);
		if (logging.getInstance().pdebugReady())
			logging.getInstance().pdebug(CLASS_TAG, "constructor", "BEGIN...");

		this.config = config;
		
		// The timestamp suffix gives each parser its own temp name under the uncompress location.
		tokenParser = new FileUtils(this.config.getUncompressLocation(),
				"temp" + DateUtil.nowMillis());
		// Loads the default result codes; without this call all three maps stay null and every
		// code gets a blank notation.
		initialize(ENABLE_DEFAULT_PARSE);
		parseBuffer = new RegexTokenizer();

		if (logging.getInstance().pdebugReady())
			logging.getInstance().pdebug(CLASS_TAG, "constructor", "END...");

	}

	/**
	 * Reading the result codes is the only initialization step this class does.
	 */
	@Override
	public void initialize(boolean defaults) {
		// Read all the Result Codes and setup Hashtables
		setupResultCodes(defaults);
	}

	/**
	 * Loads fixed HTTP-style status codes into the success, denied and failed maps, then splits
	 * every code by its marker value into legal and failed-login sets. Any argument other than
	 * ENABLE_DEFAULT_PARSE leaves all five maps untouched.
	 */
	@Override
	public void setupResultCodes(boolean defaults) {
		if (defaults == ENABLE_DEFAULT_PARSE) {
			// Successful
			successResultCodes = new ObjectHashMap();
			successResultCodes.put("200", LEGAL_CODE);
			successResultCodes.put("201", LEGAL_CODE);
			successResultCodes.put("202", LEGAL_CODE);
			successResultCodes.put("203", LEGAL_CODE);
			successResultCodes.put("204", LEGAL_CODE);
			successResultCodes.put("205", LEGAL_CODE);
			successResultCodes.put("206", LEGAL_CODE);
			// Redirection
			successResultCodes.put("301", LEGAL_CODE);
			successResultCodes.put("302", LEGAL_CODE);
			successResultCodes.put("303", LEGAL_CODE);
			successResultCodes.put("304", LEGAL_CODE);
			successResultCodes.put("307", LEGAL_CODE);

			// A "-" code counts as success, so a record logged without a status gets a blank
			// notation.
			successResultCodes.put("-", LEGAL_CODE);

			// Denied
			deniedResultCodes = new ObjectHashMap();
			deniedResultCodes.put("400", LEGAL_CODE);
			deniedResultCodes.put("401", LEGAL_CODE);
			deniedResultCodes.put("402", LEGAL_CODE);
			deniedResultCodes.put("403", LEGAL_CODE);
			deniedResultCodes.put("404", LEGAL_CODE);
			deniedResultCodes.put("405", LEGAL_CODE);
			deniedResultCodes.put("406", LEGAL_CODE);
			// 407 is the only code marked as a failed login; the rest are legal, so
			// isResultCodeValid rejects 407 even though it is a denied code.
			deniedResultCodes.put("407", LOGIN_FAILED_CODE);
			deniedResultCodes.put("408", LEGAL_CODE);
			deniedResultCodes.put("409", LEGAL_CODE);
			deniedResultCodes.put("410", LEGAL_CODE);
			deniedResultCodes.put("411", LEGAL_CODE);
			deniedResultCodes.put("412", LEGAL_CODE);

			// Failed
			failedResultCodes = new ObjectHashMap();
			failedResultCodes.put("500", LEGAL_CODE);
			failedResultCodes.put("501", LEGAL_CODE);
			failedResultCodes.put("502", LEGAL_CODE);
			failedResultCodes.put("503", LEGAL_CODE);
			failedResultCodes.put("504", LEGAL_CODE);
			// A "0" code falls in the failed group, so it gets "F-".
			failedResultCodes.put("0", LEGAL_CODE);

			String delim = "";
			int tempType = -1;
			failedLoginCodes2 = new ObjectHashMap();
			legalCodes2 = new ObjectHashMap();

			// The keys and elements enumerations are read in step, so each code is paired with its
			// marker value. With the defaults, legalCodes2 ends up with every code except "407",
			// which is the only entry in failedLoginCodes2.
			Enumeration codes = successResultCodes.keys();
			Enumeration allTypes = successResultCodes.elements();
			// Loop for each hashtable
			while (codes.hasMoreElements()) {
				String key = (String) codes.nextElement();
				int type = (Integer) allTypes.nextElement();
				// The Integer constant is unboxed, so this compares numbers, not references.
				if (type == LOGIN_FAILED_CODE) { // 1
					failedLoginCodes2.put(key, LOGIN_FAILED_CODE);
				} else if (type == LEGAL_CODE) { // 99
					legalCodes2.put(key, LEGAL_CODE);
				}
			}
			// Same split for the denied codes; this is where "407" goes to failedLoginCodes2.
			codes = deniedResultCodes.keys();
			allTypes = deniedResultCodes.elements();
			// Loop for each
			while (codes.hasMoreElements()) {
				String key = (String) codes.nextElement();
				int type = (Integer) allTypes.nextElement();
				if (type == LOGIN_FAILED_CODE) { // 1
					failedLoginCodes2.put(key, LOGIN_FAILED_CODE);
				} else if (type == LEGAL_CODE) { // 99
					legalCodes2.put(key, LEGAL_CODE);
				}
			}
			// Same split for the failed codes, all of which are legal.
			codes = failedResultCodes.keys();
			allTypes = failedResultCodes.elements();
			// Loop for each hashtable
			while (codes.hasMoreElements()) {
				String key = (String) codes.nextElement();
				int type = (Integer) allTypes.nextElement();
				if (type == LOGIN_FAILED_CODE) { // 1
					failedLoginCodes2.put(key, LOGIN_FAILED_CODE);
				} else if (type == LEGAL_CODE) { // 99
					legalCodes2.put(key, LEGAL_CODE);
				}
			}
			codes = null;
			allTypes = null;

			// Each map is dumped only when medium-level logging is enabled.
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(CLASS_TAG, "setupResultCodes",
						"SUCCESSFUL Result Codes" + successResultCodes.toString());
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(CLASS_TAG, "setupResultCodes",
						"DENIED Result Codes" + deniedResultCodes.toString());
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(CLASS_TAG, "setupResultCodes",
						"FAILED Result Codes" + failedResultCodes.toString());
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(CLASS_TAG, "setupResultCodes",
						"Legal Result Codes(99)" + legalCodes2.toString());
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(CLASS_TAG, "setupResultCodes",
						"Failed LoginResult Codes(1)" + failedLoginCodes2.toString());

		}
	}

	/**
	 * True only when the derived map exists and holds the code; with the defaults that means only
	 * "407".
	 */
	@Override
	public boolean isFailedLoginResultCode(String resultCode) {
		final String methodName = "isResultCodeFailedLogin";
		boolean flag = false;
		if (failedLoginCodes2 != null)
			if (failedLoginCodes2.containsKey(resultCode)) {
				flag = true;
			}
		return flag;
	}

	/**
	 * With the defaults "404" and "503" are legal, while "407" and unlisted codes such as "999"
	 * are not; a null map gives false.
	 */
	@Override
	public boolean isLegalResultCode(String resultCode) {
		final String methodName = "isResultCodeLegal";
		boolean flag = false;
		if (legalCodes2 != null)
			if (legalCodes2.containsKey(resultCode)) {
				flag = true;
			}
		return flag;
	}

	/**
	 * Maps are checked in the order success, denied, failed. For example "302" gives blank, "403"
	 * gives "D-", "503" gives "F-", "999" gives "U-" and null gives "NO".
	 */
	@Override
	public String getResultCodeNotation(final String resultCode) {
		final String methodName = "getResultCodeNotation";
		String notation = NO_NOTATION2;

		if (resultCode != null) {
			if (successResultCodes != null
					&& successResultCodes.containsKey(resultCode)) {
				notation = BLANK_NOTATION;
			} else if (deniedResultCodes != null
					&& deniedResultCodes.containsKey(resultCode)) {
				notation = DENIED_NOTATION2;
			} else if (failedResultCodes != null
					&& failedResultCodes.containsKey(resultCode)) {
				notation = FAILED_NOTATION2;
			} else {
				// If at least one map exists, an unlisted code is unknown; only when all three are
				// null does it fall back to blank.
				if (successResultCodes != null || deniedResultCodes != null  || failedResultCodes != null) {
					notation = UNKNOWN_NOTATION2;
				} else {
					// No result codes read
					notation = BLANK_NOTATION;
				}
			}
		}
		return notation;
	}

	/**
	 * Compares constants against the argument, so a null notation throws NullPointerException; the
	 * same holds for the other three predicates.
	 */
	public static boolean isBlankNotation(final String notation) {
		boolean flag = false;
		if (notation.equals(BLANK_NOTATION)) {
			flag = true;
		}

		return flag;
	}

	public static boolean isDeniedNotation(final String notation) {
		boolean flag = false;
		if (notation.equals(DENIED_NOTATION2)) {
			flag = true;
		}
		return flag;
	}

	public static boolean isFailedNotation(final String notation) {
		boolean flag = false;
		if (notation.equals(FAILED_NOTATION2)) {
			flag = true;
		}
		return flag;
	}

	public static boolean isUnknownNotation(final String notation) {
		boolean flag = false;
		if (notation.equals(UNKNOWN_NOTATION2)) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Returns true at once if the parse data already has its tokens set. Otherwise it tries up to
	 * four configuration files, reloading them into parseConfig each time, until a record past the
	 * header both parses a date and passes the record verification. The result is false only when
	 * the fourth attempt fails.
	 */
	@Override
	public boolean isLogfileAccepted(LogfileData currentRec) {
		// Turned false by setupParsingBasedOnHeader, or when none of the four attempts parses a
		// date.
		boolean isValid = true;
		// count runs 1 to 4: the first pass loads name.xml and passes 2 to 4 load name_2.xml to
		// name_4.xml.
		for (int count = 1; count < 5; count++) {
			// Rebinds super.parseConfig to this logfile's own parse data on every pass, so each
			// retry works on that object.
			setCurrentLogfile(currentRec);
			if (!super.parseConfig.tokensSet) {
			
				if (count == 1) {
					// Changes the static configuration name that onReset resolves right below.
					isNotEmptyField(getLogFileName() + ".xml");
				} else {
					isNotEmptyField(getLogFileName() + "_" + count + ".xml");
				}
				// Reset Config and all data and retry to parse
				super.parseConfig.resetAll();

				super.parseConfig.setLogsClassname(CLASS_TAG);
				onReset();

				// setupParsingBasedOnHeader as shown always returns true, so this cannot by itself
				// reject the file.
				if (super.parseConfig.isUseHeaderForKeywords()) {
					isValid = setupParsingBasedOnHeader(currentRec);
				}

				// The sample is the first line after the configured header marker, or the first
				// usable line when no marker is set.
				String dataRecord = getFirstRecordPastHeader(currentRec
						.getFullName());
				// Both checks must pass; parseRecordDateTime also stores the parsed time in
				// parsedData as a side effect.
				if (!parseRecordDateTime(dataRecord) || !verifyRecordLogfileSpecific(dataRecord)) {
					// Keeps tokensSet false, so the next pass reloads and a later call retries.
					super.parseConfig.tokensSet = false;
					if (count == 4)
						isValid = false;

					// These diagnostic checks run both methods again, repeating the parsedData
					// update before the failure is logged.
					if (!parseRecordDateTime(dataRecord))
						if (logging.getInstance().perrReady())
							logging.getInstance().perr(CLASS_TAG, "setLogfileParseData",
									"parseRecordDateTime failed");

					if (!verifyRecordLogfileSpecific(dataRecord))
						if (logging.getInstance().perrReady())
							logging.getInstance().perr(CLASS_TAG, "setLogfileParseData",
									"verifyRecordLogfileSpecific failed");

					if (logging.getInstance().perrReady())
						logging.getInstance().perr(CLASS_TAG, "setLogfileParseData",
								"dataRecord(" + dataRecord + ")");

					if (logging.getInstance().perrReady())
						logging.getInstance().perr(CLASS_TAG, "setLogfileParseData",
								currentLogfile2.toString());

				} else {
					// The first configuration that works stays loaded in parseConfig.
					break;
				}

			} else {
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(CLASS_TAG, "setLogfileParseData",
							"The Logfile Parse Data has already been set for("
									+ currentRec.getFullName() + ")");

				break;
			}
		}

		if (isValid) {
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(CLASS_TAG, "setLogfileParseData",
						"The Logfile Parse Data is now set for("
								+ currentRec.getFullName() + ")");
		}
		return isValid;
	}

	/**
	 * Loads the parse configuration file and copies its settings into the parse data.
	 */
	@Override
	public void onReset() {
		// Uses the static name last set by isNotEmptyField.
		String fullFileName = resolveConfigPath(logFileName);
		super.parseConfig.setCfgParser(new LogfileParseReader(fullFileName));


		// IP address: delimited position or keyword, plus an optional space-separated sub-token
		// used in regex mode.
		if (super.parseConfig.getCfgParser().getData()
				.lookupIpAddressUsed()) {
			if (super.parseConfig.getCfgParser().getData()
					.lookupIpAddressIndice()) {
				super.parseConfig.setIpType(super.parseConfig
						.tokenTypeDelimited);
				super.parseConfig.setIpIndex(super.parseConfig
						.getCfgParser().getData().indexIpAddressGet());
			} else if (super.parseConfig.getCfgParser().getData()
					.lookupIpAddressKeyword()) {
				super.parseConfig.setIpType(super.parseConfig
						.tokenTypeKeyword);
				super.parseConfig.setIpKeyword(super.parseConfig
						.getCfgParser().getData().keywordIpAddressGet());
			}
			if (super.parseConfig.getCfgParser().getData()
					.subIndexIpAddressUsed())
				super.parseConfig.setIpSubIndex(super.parseConfig
						.getCfgParser().getData().subIndexIpAddressGet());
		}

		if (super.parseConfig.getCfgParser().getData()
				.lookupUsernameUsed()) {
			if (super.parseConfig.getCfgParser().getData()
					.lookupUsernameIndice()) {
				super.parseConfig.setLoginType(super.parseConfig
						.tokenTypeDelimited);
				super.parseConfig.setLoginIndex(super.parseConfig
						.getCfgParser().getData().indexUsernameGet());
			} else if (super.parseConfig.getCfgParser().getData()
					.lookupUsernameKeyword()) {
				super.parseConfig.setLoginType(super.parseConfig
						.tokenTypeKeyword);
				super.parseConfig.setLoginKeyword(super.parseConfig
						.getCfgParser().getData().keywordUsernameGet());
			}
			if (super.parseConfig.getCfgParser().getData()
					.subIndexUsernameUsed())
				super.parseConfig.setLoginSubIndex(super.parseConfig
						.getCfgParser().getData().subIndexUsernameGet());
		}

		// The date and time entries decide which tokens getDateTimeLong joins into the string it
		// parses.
		if (super.parseConfig.getCfgParser().getData().lookupDateUsed()) {
			if (super.parseConfig.getCfgParser().getData()
					.lookupDateIndice()) {
				super.parseConfig.setDateType(super.parseConfig
						.tokenTypeDelimited);
				super.parseConfig.setDateIndex(super.parseConfig
						.getCfgParser().getData().indexDateGet());
			} else if (super.parseConfig.getCfgParser().getData()
					.lookupDateKeyword()) {
				super.parseConfig
						.setDateType(super.parseConfig.tokenTypeKeyword);
				super.parseConfig.setDateKeyword(super.parseConfig
						.getCfgParser().getData().keywordDateGet());
			}
			if (super.parseConfig.getCfgParser().getData()
					.subIndexDateUsed())
				super.parseConfig.setDateSubIndex(super.parseConfig
						.getCfgParser().getData().subIndexDateGet());
		}

		if (super.parseConfig.getCfgParser().getData().lookupTimeUsed()) {
			if (super.parseConfig.getCfgParser().getData()
					.lookupTimeIndice()) {
				super.parseConfig.setTimeType(super.parseConfig
						.tokenTypeDelimited);
				super.parseConfig.setTimeIndex(super.parseConfig
						.getCfgParser().getData().indexTimeGet());
			} else if (super.parseConfig.getCfgParser().getData()
					.lookupTimeKeyword()) {
				super.parseConfig.setTimeType(super.parseConfig.tokenTypeKeyword);
				super.parseConfig.setTimeKeyword(super.parseConfig
						.getCfgParser().getData().keywordTimeGet());
			}
			if (super.parseConfig.getCfgParser().getData()
					.subIndexTimeUsed())
				super.parseConfig.setTimeSubIndex(super.parseConfig
						.getCfgParser().getData().subIndexTimeGet());
		}

		if (super.parseConfig.getCfgParser().getData()
				.lookupBytesUsed()) {
			if (super.parseConfig.getCfgParser().getData()
					.lookupBytesIndice()) {
				super.parseConfig.setBytesType(super.parseConfig
						.tokenTypeDelimited);
				super.parseConfig.setBytesIndex(super.parseConfig
						.getCfgParser().getData().indexBytesGet());
			} else if (super.parseConfig.getCfgParser().getData()
					.lookupBytesKeyword()) {
				super.parseConfig
						.setBytesType(super.parseConfig.tokenTypeKeyword);
				super.parseConfig.setBytesKeyword(super.parseConfig
						.getCfgParser().getData().keywordBytesGet());
			}
			if (super.parseConfig.getCfgParser().getData()
					.subIndexBytesUsed())
				super.parseConfig.setBytesSubIndex(super.parseConfig
						.getCfgParser().getData().subIndexBytesGet());
		}

		// The result code lookup feeds getResultCode and, through it, the notation and blocked
		// flags.
		if (super.parseConfig.getCfgParser().getData()
				.lookupResultCodeUsed()) {
			if (super.parseConfig.getCfgParser().getData()
					.lookupResultCodeIndice()) {
				super.parseConfig.setRcType(super.parseConfig
						.tokenTypeDelimited);
				super.parseConfig.setRcIndex(super.parseConfig
						.getCfgParser().getData().indexResultCodeGet());
			} else if (super.parseConfig.getCfgParser().getData()
					.lookupResultCodeKeyword()) {
				super.parseConfig.setRcType(super.parseConfig.tokenTypeKeyword);
				super.parseConfig.setRcKeyword(super.parseConfig
						.getCfgParser().getData().keywordResultCodeGet());
			}
			if (super.parseConfig.getCfgParser().getData()
					.subIndexResultCodeUsed())
				super.parseConfig.setRcSubIndex(super.parseConfig
						.getCfgParser().getData().subIndexResultCodeGet());
		}

		if (super.parseConfig.getCfgParser().getData()
				.lookupProtocolUsed()) {
			if (super.parseConfig.getCfgParser().getData()
					.lookupProtocolIndice()) {
				super.parseConfig.setProtocolType(super.parseConfig
						.tokenTypeDelimited);
				super.parseConfig.setProtocolIndex(super.parseConfig
						.getCfgParser().getData().indexProtocolGet());
			} else if (super.parseConfig.getCfgParser().getData()
					.lookupProtocolKeyword()) {
				super.parseConfig.setProtocolType(super.parseConfig.tokenTypeKeyword);
				super.parseConfig.setProtocolKeyword(super.parseConfig
						.getCfgParser().getData().keywordProtocolGet());
			}
			if (super.parseConfig.getCfgParser().getData()
					.subIndexProtocolUsed())
				super.parseConfig.setProtocolSubIndex(super.parseConfig
						.getCfgParser().getData().subIndexProtocolGet());
		}

		if (super.parseConfig.getCfgParser().getData().lookupUrlUsed()) {
			if (super.parseConfig.getCfgParser().getData()
					.lookupUrlIndice()) {
				super.parseConfig.setUrlType(super.parseConfig.tokenTypeDelimited);
				super.parseConfig.setUrlIndex(super.parseConfig.getCfgParser()
						.getData().indexUrlGet());
			} else if (super.parseConfig.getCfgParser().getData()
					.lookupUrlKeyword()) {
				super.parseConfig.setUrlType(super.parseConfig.tokenTypeKeyword);
				super.parseConfig.setUrlKeyword(super.parseConfig
						.getCfgParser().getData().keywordUrlGet());
			}
			if (super.parseConfig.getCfgParser().getData()
					.subIndexUrlUsed())
				super.parseConfig.setUrlSubIndex(super.parseConfig
						.getCfgParser().getData().subIndexUrlGet());
		}

		// The two alternate URL parts are appended to the main URL by parseUrls.
		if (super.parseConfig.getCfgParser().getData()
				.lookupUrlAlt1Used()) {
			if (super.parseConfig.getCfgParser().getData()
					.lookupUrlAlt1Indice()) {
				super.parseConfig.setUrlAlt1Type(super.parseConfig
						.tokenTypeDelimited);
				super.parseConfig.setUrlAlt1Index(super.parseConfig
						.getCfgParser().getData().indexUrlAlt1Get());
			} else if (super.parseConfig.getCfgParser().getData()
					.lookupUrlAlt1Keyword()) {
				super.parseConfig
						.setUrlAlt1Type(super.parseConfig.tokenTypeKeyword);
				super.parseConfig.setUrlAlt1Keyword(super.parseConfig
						.getCfgParser().getData().keywordUrlAlt1Get());
			}
			if (super.parseConfig.getCfgParser().getData()
					.subIndexUrlAlt1Used())
				super.parseConfig.setUrlAlt1SubIndex(super.parseConfig
						.getCfgParser().getData().subIndexUrlAlt1Get());
		}

		if (super.parseConfig.getCfgParser().getData()
				.lookupUrlAlt2Used()) {
			if (super.parseConfig.getCfgParser().getData()
					.lookupUrlAlt2Indice()) {
				super.parseConfig.setUrlAlt2Type(super.parseConfig
						.tokenTypeDelimited);
				super.parseConfig.setUrlAlt2Index(super.parseConfig
						.getCfgParser().getData().indexUrlAlt2Get());
			} else if (super.parseConfig.getCfgParser().getData()
					.lookupUrlAlt2Keyword()) {
				super.parseConfig
						.setUrlAlt2Type(super.parseConfig.tokenTypeKeyword);
				super.parseConfig.setUrlAlt2Keyword(super.parseConfig
						.getCfgParser().getData().keywordUrlAlt2Get());
			}
			if (super.parseConfig.getCfgParser().getData()
					.subIndexUrlAlt2Used())
				super.parseConfig.setUrlAlt2SubIndex(super.parseConfig
						.getCfgParser().getData().subIndexUrlAlt2Get());
		}

		// The SSL string and its where/how settings go to setUrlWithMatchMode; a "where" of "url"
		// makes parseUrls test the URL instead of the protocol token.
		if (super.parseConfig.getCfgParser().getData().sslStringUsed()) {
			super.parseConfig.setSslString(super.parseConfig.getCfgParser()
					.getData().sslStringGet());
			super.parseConfig.setSslStringWhere(super.parseConfig
					.getCfgParser().getData().sslStringWhereGet());
			super.parseConfig.setSslStringHow(super.parseConfig.getCfgParser()
					.getData().sslStringHowGet());
		}

		// Delimiters are copied only when configured, otherwise the values left by resetAll stay.
		if (super.parseConfig.getCfgParser().getData()
				.tokenDelimiterUsed())
			super.parseConfig.tokenDelimiter = super.parseConfig.getCfgParser()
					.getData().tokenDelimiterGet();
		if (super.parseConfig.getCfgParser().getData()
				.tokenHeaderDelimiterUsed()) {
			super.parseConfig.tokenHeaderDelimiter = super.parseConfig
					.getCfgParser().getData().tokenHeaderDelimiterGet();
		}
		if (super.parseConfig.getCfgParser().getData()
				.tokenKeywordTypeUsed())
			super.parseConfig.tokenKeywordType = super.parseConfig
					.getCfgParser().getData().tokenKeywordTypeGet();
		// When set, verifyRecordLogfileSpecific requires this text in every record.
		if (super.parseConfig.getCfgParser().getData()
				.recordVerificationUsed())
			super.parseConfig.recordVerification = super.parseConfig
					.getCfgParser().getData().recordVerificationGet();
		if (super.parseConfig.getCfgParser().getData()
				.addHttpProtocolUsed())
			super.parseConfig.addHttpProtocol = super.parseConfig
					.getCfgParser().getData().addHttpProtocolGet();

		// isLogfileAccepted checks this right after onReset to decide whether to remap fields from
		// the header.
		if (super.parseConfig.getCfgParser().getData()
				.useHeaderForKeywordsUsed())
			super.parseConfig
					.setUseHeaderForKeywords(super.parseConfig.getCfgParser()
							.getData().useHeaderForKeywordsGet());

		// getFirstRecordPastHeader looks for lines starting with this text; its default "NOT USED"
		// means take the first line.
		if (super.parseConfig.getCfgParser().getData()
				.headerRecordStartsWithUsed()) {
			super.parseConfig
					.setHeaderRecordStartsWith(super.parseConfig.getCfgParser()
							.getData().headerRecordStartsWithGet());
		}

		// A regex switches every field getter to the match groups filled by
		// parsedData.parseMatches.
		if (super.parseConfig.getCfgParser().getData().regexStringUsed()) {
			super.parseConfig.setRegexPatternString(super.parseConfig
					.getCfgParser().getData().regexStringGet());
		}
	}

	/**
	 * Splits the header line on the header delimiter and, for each token equal to a configured
	 * keyword, switches that field to delimited lookup at the token's 1-based position. For
	 * example a header "date time c-ip" with "c-ip" as the IP keyword sets the IP index to 3.
	 */
	private boolean setupParsingBasedOnHeader(LogfileData itemCopy) {
		String headerRecord = null;
		boolean isValid = true;

		headerRecord = getHeaderRecord(itemCopy.getFullName());

		// A missing header is only logged; the keyword setup from onReset stays in force.
		if (headerRecord == null) {

			if (logging.getInstance().perrReady())
				logging.getInstance().perr(CLASS_TAG,
						"setupParsingBasedOnHeader",
						"ERROR: Unable to get header record for("
								+ itemCopy.getFullName() + ")");
		} else {
			// reset index
			int counter = 0;
			// priorCount is never changed, so every index set below equals the token's position.
			int priorCount = 0;
			// reset boolean
			boolean valueFound = false;
			String tempValue1;

			// first header token
			tempValue1 = StringUtil.getToken(headerRecord,
					super.parseConfig.getTokenHeaderDelimiter(), ++counter);
			while (tempValue1 != null) {
				// One token can match several keywords, and then every matching field gets the
				// same position.
				valueFound = false;
				// Set if found
				if (tempValue1.equals(super.parseConfig.getIpKeyword())) {
					valueFound = true;
					super.parseConfig
							.setIpType(super.parseConfig.tokenTypeDelimited);
					super.parseConfig.setIpIndex(counter - priorCount);

				}

				if (tempValue1.equals(super.parseConfig.getLoginKeyword())) {
					valueFound = true;
					super.parseConfig.setLoginType(super.parseConfig
							.tokenTypeDelimited);
					super.parseConfig.setLoginIndex(counter - priorCount);
				}

				if (tempValue1.equals(super.parseConfig.getDateKeyword())) {
					valueFound = true;
					super.parseConfig.setDateType(super.parseConfig
							.tokenTypeDelimited);
					super.parseConfig.setDateIndex(counter - priorCount);
				}

				if (tempValue1.equals(super.parseConfig.getTimeKeyword())) {
					valueFound = true;
					super.parseConfig.setTimeType(super.parseConfig
							.tokenTypeDelimited);
					super.parseConfig.setTimeIndex(counter - priorCount);
				}

				if (tempValue1.equals(super.parseConfig.getProtocolKeyword())) {
					valueFound = true;
					super.parseConfig.setProtocolType(super.parseConfig
							.tokenTypeDelimited);
					super.parseConfig.setProtocolIndex(counter - priorCount);

				}
				if (tempValue1.equals(super.parseConfig.getUrlKeyword())) {
					valueFound = true;
					super.parseConfig.setUrlType(super.parseConfig.tokenTypeDelimited);
					super.parseConfig.setUrlIndex(counter - priorCount);
				}
				if (tempValue1.equals(super.parseConfig.getRcKeyword())) {
					valueFound = true;
					super.parseConfig.setRcType(super.parseConfig.tokenTypeDelimited);
					super.parseConfig.setRcIndex(counter - priorCount);

				}

				if (tempValue1.equals(super.parseConfig.getBytesKeyword())) {
					valueFound = true;
					super.parseConfig.setBytesType(super.parseConfig.tokenTypeDelimited);
					super.parseConfig.setBytesIndex(counter - priorCount);
				}

				// Header columns matching no keyword are logged and otherwise ignored.
				if (!valueFound) {
					if (logging.getInstance().perrReady())
						logging.getInstance().perr(CLASS_TAG,
								"setupParsingBasedOnHeader",
								tempValue1 + " is NOT USED.");
				}
				counter = counter + 1;
				tempValue1 = StringUtil.getToken(headerRecord,
						super.parseConfig.tokenHeaderDelimiter, counter);
			}

		}
		return isValid;
	}

	/**
	 * Opens the file through openReader with a timestamped temp copy location and reads at most
	 * MAX_HEADER_LINES lines. With a timeToken it takes the first line starting with it, or the
	 * first non-empty line that is not a "#" comment; without one it takes the very first line. It
	 * returns the marker if the file cannot be opened or ends first, and "" if the line limit runs
	 * out.
	 */
	@Override
	public String getHeaderRecord(String fileName) {
		final String methodName = "getHeaderRecord";
		String headerRecord = null;
		String tempValue1 = null;
		int lineCount = 0;
		headerRecord = NO_HEADER_MARKER;
		ConfigFile cfFile = new ConfigFile(fileName,
				config.getUncompressLocation()
						+ utilProductPaths.getFileSeparator() + "temp"
						+ DateUtil.nowMillis());
		if (!tokenParser.openReader(
				true,
				cfFile)) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(CLASS_TAG, methodName,
						"ERROR:Unable to open logfile for reading (" + fileName
								+ ")");
		} else {
			// reset
			headerRecord = "";
			// Read at most 10 lines, stopping once the header is found
			for (lineCount = 0; lineCount < MAX_HEADER_LINES
					& headerRecord != NO_HEADER_MARKER; lineCount += 1) {
				tempValue1 = readLine(cfFile);
				if (tempValue1 == null) {
					headerRecord = NO_HEADER_MARKER;
					if (logging.getInstance().perrReady())
						logging.getInstance().perr(CLASS_TAG, methodName,
								"ERROR:record in the logfile(" + fileName
										+ ") is NULL");
				} else {
					// With an empty timeToken the branch below takes the first line even if it is
					// blank or a comment.
					if (!super.parseConfig.timeToken.equals("")) {
						if (tempValue1.startsWith(super.parseConfig.timeToken)) {
							lineCount = MAX_HEADER_LINES;
							headerRecord = tempValue1;
						} else if (!tempValue1.equals("")
								& !tempValue1.startsWith("#")) {
							// This is the header OR the first data record
							lineCount = MAX_HEADER_LINES;
							headerRecord = tempValue1;
						}
					} else {
						// The first record read is the header
						lineCount = MAX_HEADER_LINES;
						headerRecord = tempValue1;
					}
				}
			}
			// close to avoid leaving open
			tokenParser.closeBufferedReader(cfFile);
		} // end if
		return headerRecord;
	}

	/**
	 * Returns the first data line. When a header prefix is configured, the line right after the
	 * first line starting with it is returned; a non-"#" line met before the marker is returned
	 * itself. Without a configured prefix, the first line is returned.
	 */
	@Override
	public String getFirstRecordPastHeader(String fileName) {
		final String methodName = "getFirstRecordPastHeader";
		String headerRecord = null;
		String tempValue = null;
		int loop = 0;
		headerRecord = NO_HEADER_MARKER;
		ConfigFile cfFile = new ConfigFile(fileName,config.getUncompressLocation()
				+ utilProductPaths.getFileSeparator() + "temp"
				+ DateUtil.nowMillis());
		if (!tokenParser.openBufferedReader(cfFile)) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(CLASS_TAG, methodName,
						"ERROR:Unable to open logfile for reading (" + fileName + ")");
		} else {
			headerRecord = "";

			for (loop = 0; loop < MAX_HEADER_LINES & headerRecord != NO_HEADER_MARKER; loop += 1) {
				tempValue = readLine(cfFile);
				if (tempValue == null) {
					headerRecord = NO_HEADER_MARKER;
					if (logging.getInstance().perrReady())
						logging.getInstance().perr(CLASS_TAG, methodName,
								"ERROR:record in the logfile(" + fileName + ") is NULL");
				} else {
					// The prefix test runs before the "#" test, so a prefix such as "#Fields:" is
					// still recognised even though it starts with a comment sign.
					if (!super.parseConfig.getHeaderRecordStartsWith().equals(
							"NOT USED")) {
						if (tempValue.startsWith(super.parseConfig
								.getHeaderRecordStartsWith())) {
							// Now read the next (first data) record, the last read
							headerRecord = readLine(cfFile);
							loop = MAX_HEADER_LINES;

						} else if (!tempValue.startsWith("#")) {
							// This could be the first data record.
							// Force exit on next pass
							loop = MAX_HEADER_LINES;
							headerRecord = tempValue;
						}
					} else {
						// No header marker configured, use the first record.
						// Force exit on next pass
						loop = MAX_HEADER_LINES;
						headerRecord = tempValue;
					}

				}
			}
			// close to avoid leaving open
			tokenParser.closeBufferedReader(cfFile);
		} // end if
		return headerRecord;
	}

	/**
	 * Finds the header or first usable line like the other scanners, then keeps reading until a
	 * line contains tag and returns that line. If the end of the file comes first, the line chosen
	 * by the first scan is kept, or the marker if none was chosen.
	 */
	@Override
	public String getFirstValidDataRecord(String fileName, String tag) {
		final String methodName = "getFirstValidDataRecord";
		String headerRecord = null;
		String tempValue1 = null;
		int loop = 0;
		headerRecord = NO_HEADER_MARKER;
		ConfigFile cfFile = new ConfigFile(fileName,
				config.getUncompressLocation()
				+ utilProductPaths.getFileSeparator() + "temp"
				+ DateUtil.nowMillis());
		if (!tokenParser.openBufferedReader(cfFile)) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(CLASS_TAG, methodName,
						"ERROR:Unable to open logfile for reading (" + fileName
								+ ")");
		} else {
			headerRecord = "";
			tempValue1 = "";
			// Read at most 10 lines, stopping once the first record is found
			for (loop = 0; loop < MAX_HEADER_LINES & headerRecord != NO_HEADER_MARKER; loop += 1) {
				tempValue1 = readLine(cfFile);
				if (tempValue1 == null) {
					headerRecord = NO_HEADER_MARKER;
					if (logging.getInstance().perrReady())
						logging.getInstance().perr(CLASS_TAG, methodName,
								"ERROR:record in the logfile(" + fileName
										+ ") is NULL");
				} else {
					if (!super.parseConfig.timeToken.equals("")) {
						// Here the line after the timeToken line is taken but the loop is not
						// forced to end, so scanning goes on from it.
						if (tempValue1.startsWith(super.parseConfig.timeToken)) {
							// get the real header
							tempValue1 = readLine(cfFile);
							headerRecord = tempValue1;
						} else if (!tempValue1.startsWith("#")) {
							// This is the header OR the first data record
							loop = MAX_HEADER_LINES;
							headerRecord = tempValue1;
						}
					} else {
						if (!tempValue1.startsWith("#")) {
							// This is the header OR the first data record
							loop = MAX_HEADER_LINES;
							headerRecord = tempValue1;
						}
					}
				}
			}
			// Starts from the line the first scan stopped on, so that line itself is returned if
			// it already holds tag.
			while (tempValue1 != null && tempValue1.indexOf(tag) == -1) {
				tempValue1 = readLine(cfFile);
			}
			tokenParser.closeBufferedReader(cfFile);
			if (tempValue1 != null && tempValue1.indexOf(tag) >= -1)
				headerRecord = tempValue1;
		} // end if
		return headerRecord;
	}

	/**
	 * True when the record found by getFirstValidDataRecord contains tag anywhere.
	 */
	@Override
	public boolean hasDataRecord(String fileName, String tag) {
		boolean exists = false;

		String record = getFirstValidDataRecord(fileName, tag);
		if (record.indexOf(tag) > -1) {
			exists = true;
		}

		return exists;
	}

	/**
	 * Reads a line, skipping comment lines
	 * 
	 * @param dataFile
	 * 
	 */
	@Override
	public String readLogLine(RandomAccessFile dataFile) {
		String methodName = "readLineFromLogfile(RAF)";
		String line = null;
		String tempValue1 = null;
		int loop = 0;
		final int max = 10;
		line = "";

		tempValue1 = tokenParser.readLine3(dataFile);
		if (tempValue1 != null) {
			if (tempValue1.startsWith("#")) {
				for (loop = 0; loop < max; loop += 1) {
					tempValue1 = tokenParser.readLine3(dataFile);
					if (tempValue1 == null) {
						loop = max;
					} else {
						if (!tempValue1.startsWith("#") & !tempValue1.equals("")) {
							loop = max;
						}
					}
				}
			} else if (tempValue1.equals("")) {
				tempValue1 = tokenParser.readLine3(dataFile);
			}
		}
		// The swap makes record lines split the same way as the header.
		if (tempValue1 != null & super.parseConfig.strictMode) {
			tempValue1 = tempValue1.replace(super.parseConfig.tokenDelimiterChar,
					super.parseConfig.tokenHeaderDelimiterChar);
		}

		return tempValue1;
	}

	/**
	 * Reads a line, retrying up to 5 times
	 * 
	 * @param inStream
	 * 
	 */
	@Override
	public String readLine(ConfigFile inStream) {
		int count = 0;
		String line = null;
		while (count < 5 && line == null) {
			line = tokenParser.readLine2(inStream);
			if (line != null) {
				if (super.parseConfig != null && super.parseConfig.strictMode) {
					line = line.replace(super.parseConfig.tokenDelimiterChar,
							super.parseConfig.tokenHeaderDelimiterChar);
				}
			}
			count++;
		}
		return line;
	}

	/**
	 * Returns the trimmed value of field slot index (0 login, 1 IP, 2 date, 3 time, 4 protocol, 5
	 * URL, 6 and 7 alternate URL parts, 8 result code, 9 bytes, 10 category, 11 custom). A
	 * delimited slot is read by position and a keyword slot through extractToken. A negative index
	 * gives null.
	 */
	@Override
	public String getToken(String value, int index) {
		String token = null;
		if (index >= 0) {
			// A slot with neither lookup type triggers a full isLogfileAccepted retry on the bound
			// logfile before the lookup, and a success is saved back onto that logfile.
			if (super.parseConfig.tokenTypes[index] != super.parseConfig.tokenTypeDelimited
					&& super.parseConfig.tokenTypes[index] != super.parseConfig.tokenTypeKeyword) {
				StringBuffer buffer = new StringBuffer();
				if (index == 0) {
					buffer.append("Login Name");
				} else
					if (index == 1) {
					buffer.append("IP Address");
				} else
					if (index == 2) {
					buffer.append("Date");
				} else
					if (index == 3) {
					buffer.append("Time");
				} else
					if (index == 4) {
					buffer.append("Protocol");
				} else
					if (index == 5) {
					buffer.append("URL");
				} else
					if (index == 6) {
					buffer.append("URL Alt1");
				} else
					if (index == 7) {
					buffer.append("URL Alt2");
				} else
					if (index == 8) {
					buffer.append("Result Code");
				} else
					if (index == 9) {
					buffer.append("Bytes Read");
				} else
					if (index == 10) {
					buffer.append("Category Name");
				} else
					if (index == 11) {
					buffer.append("Custom Defined");
				} else {
					buffer.append("*UNKNOWN*");
				}
					if (logging.getInstance().perrReady()) {
						logging.getInstance().perr(
								CLASS_TAG,
								"getTokenFromLogFile:1",
								"ERROR:\"" + buffer
										+ "\" parse data not setup for the logfile("
										+ logfileName2 + "). attempt to reset.");

					}
				// isLogfileAccepted rebinds super.parseConfig, so the type checks below read the
				// reloaded configuration.
				if (!isLogfileAccepted(currentLogfile2)) {
					if (logging.getInstance().perrReady())
						logging.getInstance().perr(CLASS_TAG, "getTokenFromLogFile:1",
								"ERROR:\"" + buffer
										+ "\" unable to set the parse data for the logfile("
										+ logfileName2 + ")");
				} else {
						if (logging.getInstance().perrReady())
							logging.getInstance().perr(
									CLASS_TAG,
									"getTokenFromLogFile:1",
									"reset the parse data for the logfile("
											+ logfileName2 + ")");
					// Stores the rebuilt parse data on the logfile so later lookups skip the
					// retry.
					currentLogfile2.setParseData(super.parseConfig);
				}
			}

			if (super.parseConfig.tokenTypes[index] == super.parseConfig.tokenTypeDelimited) {
				token = StringUtil.getToken(value, super.parseConfig
						.getTokenDelimiter(), super.parseConfig.tokenIndexes[index]);
			} else if (super.parseConfig.tokenTypes[index] == super.parseConfig.tokenTypeKeyword) {
				token = extractToken(super.parseConfig.tokenKeywordType, value, super.parseConfig
						.getTokenDelimiter(), super.parseConfig.tokenKeywords[index]);
			} else {
				// Still no lookup type after the retry: the slot name is logged and null is
				// returned.
				StringBuffer buffer = new StringBuffer();
				if (index == 0) {
					buffer.append("Login Name");
				} else
					if (index == 1) {
					buffer.append("IP Address");
				} else
					if (index == 2) {
					buffer.append("Date");
				} else
					if (index == 3) {
					buffer.append("Time");
				} else
					if (index == 4) {
					buffer.append("Protocol");
				} else
					if (index == 5) {
					buffer.append("URL");
				} else
					if (index == 6) {
					buffer.append("URL Alt1");
				} else
					if (index == 7) {
					buffer.append("URL Alt2");
				} else
					if (index == 8) {
					buffer.append("Result Code");
				} else
					if (index == 9) {
					buffer.append("Bytes Read");
				} else
					if (index == 10) {
					buffer.append("Category Name");
				} else
					if (index == 11) {
					buffer.append("Custom Defined");
				} else {
					buffer.append("*UNKNOWN*");
				}

				if (logging.getInstance().perrReady())
					logging.getInstance().perr(
							CLASS_TAG,
							"getTokenFromLogFile:1",
							"ERROR:unknown token lookup type("
									+ super.parseConfig.tokenTypes[index]
									+ "),index=" + buffer.toString());
			}
		}

		if (token != null)
			token = token.trim();

		return token;
	}

	/**
	 * Like getToken, but takes the token offset places after the field. A delimited field reads
	 * position tokenIndex plus offset, so index 4 with offset 2 reads position 6. A keyword field
	 * skips past the keyword and its value and tokenizes the rest at offset.
	 */
	@Override
	public String getTokenWithOffset(String value, int index, int offset) {
		String token = null;
		if (index >= 0) {
			if (super.parseConfig.tokenTypes[index] != super.parseConfig.tokenTypeDelimited
					&& super.parseConfig.tokenTypes[index] != super.parseConfig.tokenTypeKeyword) {

				if (logging.getInstance().perrReady())
					logging.getInstance().perr(CLASS_TAG, "getTokenFromLogFile:2",
							"ERROR:parse data not setup for the logfile(" + logfileName2 + "). attempt to reset.");

				if (!isLogfileAccepted(currentLogfile2)) {
					if (logging.getInstance().perrReady())
						logging.getInstance().perr(CLASS_TAG, "getTokenFromLogFile:2",
								"ERROR:unable to set the parse data for the logfile("
										+ logfileName2 + ")");
				} else {
						if (logging.getInstance().perrReady())
							logging.getInstance().perr(
									CLASS_TAG,
									"getTokenFromLogFile:2",
									"reset the parse data for the logfile("
											+ logfileName2 + ")");
					currentLogfile2.setParseData(super.parseConfig);
				}
			}
			if (super.parseConfig.tokenTypes[index] == super.parseConfig.tokenTypeDelimited) {
				token = StringUtil.getToken(value, super.parseConfig
						.getTokenDelimiter(), super.parseConfig.tokenIndexes[index] + offset);
			} else if (super.parseConfig.tokenTypes[index] == super.parseConfig.tokenTypeKeyword) {
				token = extractToken(super.parseConfig.tokenKeywordType, value, super.parseConfig
						.getTokenDelimiter(), super.parseConfig.tokenKeywords[index]);
				// Example: delimiter " ", keyword "-u", type 0 and record "-u bob x y". Here
				// extractToken gives "bob", start is 0 + 2 + 1 + 3 + 1 = 7, and "x y" is tokenized
				// at offset.
				if (token != null) {
					// skip past the keyword and its value, then take the token at the offset
					int start = value.indexOf(super.parseConfig.tokenKeywords[index])
							+ super.parseConfig.tokenKeywords[index].length() + 1
							+ token.length() + 1;
					value = value.substring(start, value.length());
					token = StringUtil.getToken(value, super.parseConfig
							.getTokenDelimiter(), offset);

				}
			} else {
				StringBuffer buffer = new StringBuffer();
				if (index == 0) {
					buffer.append("Login Name");
				} else
					if (index == 1) {
					buffer.append("IP Address");
				} else
					if (index == 2) {
					buffer.append("Date");
				} else
					if (index == 3) {
					buffer.append("Time");
				} else
					if (index == 4) {
					buffer.append("Protocol");
				} else
					if (index == 5) {
					buffer.append("URL");
				} else
					if (index == 6) {
					buffer.append("URL Alt1");
				} else
					if (index == 7) {
					buffer.append("URL Alt2");
				} else
					if (index == 8) {
					buffer.append("Result Code");
				} else
					if (index == 9) {
					buffer.append("Bytes Read");
				} else
					if (index == 10) {
					buffer.append("Category Name");
				} else
					if (index == 11) {
					buffer.append("Custom Defined");
				} else {
					buffer.append("*UNKNOWN*");
				}

				if (logging.getInstance().perrReady())
					logging.getInstance().perr(
							CLASS_TAG,
							"getTokenFromLogFile:2",
							"ERROR:unknown token lookup type("
									+ super.parseConfig.tokenTypes[index]
									+ "),index=" + buffer.toString());
			}

		}

		if (token != null)
			token = token.trim();

		return token;
	}

	/**
	 * Checks in order: null, fewer than 5 characters, leading "#", startsWithAscii, then the
	 * logfile-specific verification. The first failure is written with config.logRecordError and
	 * gives false, and so does any exception.
	 */
	@Override
	public boolean verifyRecord(String inputRecord) {
		final String methodName = "verifyRecord";
		boolean b = false;

		try {
			if (inputRecord == null) {
					if (logging.getInstance().pmedReady())
						logging.getInstance().pmed(CLASS_TAG, methodName,
								"ERROR:dataRecord=NULL");

				config.logRecordError(
						"ERROR data record is null", inputRecord);
			} else if (inputRecord.length() < 5) {
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(CLASS_TAG, methodName,
							"ERROR:dataRecord=NOT ENOUGH CHARACTERS");

				config.logRecordError(
						"ERROR not enough characters", inputRecord);
			} else if (inputRecord.startsWith("#")) {
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(CLASS_TAG, methodName,
							"ERROR:dataRecord=STARTS WITH \"#\" SIGN");

				config.logRecordError(
						"ERROR comment", inputRecord);
			} else if (!startsWithAscii(inputRecord)) {
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(CLASS_TAG, methodName,
							"ERROR:dataRecord=DOES NOT START WITH ASCII");

				config.logRecordError("ERROR does not start with ascii",
						inputRecord);
			} else if (!verifyRecordLogfileSpecific(inputRecord)) {
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(CLASS_TAG, methodName,
							"ERROR:dataRecord=SPECIFIC CHECK FAILED");

				config.logRecordError("FAILED verifyRecordLogfileSpecific",
						inputRecord);
			} else {
				b = true;
			}

		} catch (Exception e) {
			b = false;
			config.logRecordError("EXCEPTION verifyRecord",
					inputRecord);
		}
		return b;
	}

	/**
	 * With no verification text configured, every input passes, including null; otherwise the
	 * record must contain that text.
	 */
	@Override
	public boolean verifyRecordLogfileSpecific(String inputRecord) {
		boolean b = false;

		if (!super.parseConfig.getCfgParser().getData()
				.recordVerificationUsed()) {
			b = true;
		} else if (inputRecord != null
				&& inputRecord.indexOf(super.parseConfig.getCfgParser()
						.getData().recordVerificationGet()) > -1) {
			b = true;
		}

		return b;
	}

	/**
	 * Same ordered checks as verifyRecord, but the last one is verifyRecordDateTimeSpecific, which
	 * returns true here, so the verification text is not required. Exceptions also log a stack
	 * trace.
	 */
	@Override
	public boolean verifyRecordDateTime(String inputRecord) {
		final String methodName = "verifyRecordDateTime";
		boolean b = false;

		try {
			if (inputRecord == null) {
					if (logging.getInstance().pmedReady())
						logging.getInstance().pmed(CLASS_TAG, methodName,
								"ERROR:dataRecord=NULL");

				config.logRecordError(
						"ERROR data record is null", inputRecord);
			} else if (inputRecord.length() < 5) {
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(CLASS_TAG, methodName,
							"ERROR:dataRecord=NOT ENOUGH CHARACTERS");

				config.logRecordError(
						"ERROR not enough characters", inputRecord);
			} else if (inputRecord.startsWith("#")) {
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(CLASS_TAG, methodName,
							"ERROR:dataRecord=STARTS WITH \"#\" SIGN");

				config.logRecordError(
						"ERROR comment", inputRecord);
			} else if (!startsWithAscii(inputRecord)) {
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(CLASS_TAG, methodName,
							"ERROR:dataRecord=DOES NOT START WITH ASCII");

				config.logRecordError("ERROR DOES NOT START WITH ASCII",
						inputRecord);
			} else if (!verifyRecordDateTimeSpecific(inputRecord)) {
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(CLASS_TAG, methodName,
							"ERROR:dataRecord=SPECIFIC CHECK FAILED");

				config.logRecordError("ERROR verifyRecordDateTimeLogfileSpecific",
						inputRecord);
			} else {

				b = true;
			}

		} catch (Exception e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(CLASS_TAG, methodName,e);
			}
			
			b = false;
			config.logRecordError("EXCEPTION verifyRecordDateTime",
					inputRecord);
		}
		return b;
	}

	/**
	 * Always passes in this class.
	 */
	@Override
	public boolean verifyRecordDateTimeSpecific(String inputRecord) {
		return true;
	}

	/**
	 * Records are used unchanged; parseRecord and parseRecordDateTime still call this before
	 * extracting fields.
	 */
	@Override
	public String preprocessRecord(String inputRecord) {
		return inputRecord;
	}

	@Override
	public void prepareParse() {

	}

	/**
	 * Clears parsedData, fills the match groups when a regex is configured, and parses the URL
	 * first; an invalid URL stops with false and counts in invalidUrlCount. Otherwise it fills IP,
	 * login, time, result code, notation, bytes, category and record id, sets the resolved and
	 * blocked flags, classifies the record and returns validateRecord's result. Any exception
	 * counts in exceptionCount and gives false.
	 */
	@Override
	public boolean parseRecord(String inputRecord) {
		final String methodName = "parseRecord";
		// need a flag to determine success
		boolean done = false;
		boolean validationSuccess = true;

		try {
			// Reset first so values from the previous record cannot carry over.
			config.dataSource.parsedData.reset();
			config.dataSource.parsedData.clearFlags();
			config.dataSource.parsedData.clearCounters();

			// Apply any pre-processing
			String processed = preprocessRecord(inputRecord);

			// The match groups must be filled before the getters below read them through getMatch.
			if (super.parseConfig.getCfgParser().getData()
					.regexStringUsed()) {
				config.dataSource.parsedData.parseMatches(processed, super.parseConfig
						.getRegexPattern());

			}

			// URL
			parseUrls(processed);
			if (!config.dataSource.parsedData.isUrlValid()) {
				done = false;
				config.dataSource.stats.invalidUrlCount += 1;

				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(CLASS_TAG, methodName,
							"INVALID url(" + config.dataSource.parsedData.getUrl() + ")");
				
				config.logRecordError("INVALID url", processed);
			} else {

				config.dataSource.parsedData.setIpAddress(getIpAddress(processed));

				// Login Name
				config.dataSource.parsedData.setLoginName(getLoginName(processed));
				// Null, empty, "-", owner-name and "$"-ending logins are replaced by the dash
				// form.
				if (!isValidField(config.dataSource.parsedData.getLoginName())) {
					config.dataSource.parsedData.setLoginNameDash();
				}

				// Date and Time
				config.dataSource.parsedData.setDateTime(getDateTimeLong(processed));

				// Result Code
				config.dataSource.parsedData.setResultCode(getResultCode(processed));

				// Result Code notation
				config.dataSource.parsedData.setResultCodeNotation(getResultCodeNotation(config.dataSource.parsedData.getResultCode()));

				// Allow Result Code
				config.dataSource.parsedData.setHits(1);

				// Volume
				config.dataSource.parsedData.setBytes(getBytesRead(processed));
				// Converted to kilobytes
				config.dataSource.parsedData.setKilobytes(DateFormatter2.bytesToKilobytes(config.dataSource.parsedData.getBytes()));

				// Category
				// needs the raw domain
				config.dataSource.parsedData.setCategoryIndex(listhackInterface.getInstance()
						.lookupCategoryIndex(config.dataSource.parsedData.getUrl()));

				// Read after setCategoryIndex, which it depends on.
				config.dataSource.parsedData.setCategoryName(getCategoryName());

				// Record ID
				config.dataSource.parsedData.setRecordId(getRecordId());

				// Allow
				// Set denied to false if no denied result codes are read
				if (deniedResultCodes == null) {
					config.dataSource.parsedData.setResolved(true);
					config.dataSource.parsedData.setBlocked(false);
				} else {
					// With the default maps: "200" is resolved and not blocked, "404" is resolved
					// and blocked, "407" is blocked and not resolved, and "999" gets "U-" and is
					// neither resolved nor blocked.
					config.dataSource.parsedData.setResolved(isResultCodeValid(config.dataSource.parsedData.getLoginName(), config.dataSource.parsedData
							.getResultCode()));

					config.dataSource.parsedData.setBlocked(isDeniedNotation(config.dataSource.parsedData.getResultCodeNotation())
							|| deniedResultCodes.containsKey(config.dataSource.parsedData.getResultCode()));
				}

				// Get the user defined data and attempt to set attributes
				classifyRecord();

				// Visit counts are set only for plain records, after classifyRecord has set the
				// flags.
				if (config.dataSource.parsedData.isPlainRecord()) {
					config.dataSource.parsedData.setVisits(1);
					if (config.dataSource.parsedData.isBlocked()) {
						config.dataSource.parsedData.setDeniedVisits(1);
					}
				}

				// Validate Record
				validationSuccess = validateRecord();

				done = validationSuccess;
			}

		} catch (Exception e) {
			done = false;
			config.dataSource.stats.exceptionCount += 1;
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(CLASS_TAG, methodName,e);
			}
			config.dataSource.parsedData.logCallResult(false, methodName, inputRecord);
			config.logRecordError(
					"EXCEPTION parseRecord", inputRecord);
		}

		return done;
	}

	/**
	 * Two separate checks: the stored category index is matched against the banner-ad and push
	 * categories, and a fresh per-URL index against multimedia and downloads. Only when neither of
	 * the latter two matches is the default flag set, and then only if parsedData needs it.
	 */
	@Override
	public void classifyRecord() {
		int index = -1;
		// Get the user defined data and attempt to set attributes
		index = listhackInterface.getInstance().getCategoryIndexForUrl(config.dataSource.parsedData.getUrl());
		if (config.dataSource.parsedData.getCategoryIndex() == listhackInterface.getInstance().getBannerAdsIndex()) {
			config.dataSource.parsedData.setBannerAd();

		} else if (config.dataSource.parsedData.getCategoryIndex() == listhackInterface.getInstance().getPushIndex()) {
			config.dataSource.parsedData.setPush();

		}
		if (index == listhackInterface.getInstance().getMultimediaIndex()) {
			config.dataSource.parsedData.setMultimedia();

		} else
			if (index == listhackInterface.getInstance().getDownloadsIndex()) {
			config.dataSource.parsedData.setDownload();

		} else if (config.dataSource.parsedData.needsDefaultFlag()) {
			config.dataSource.parsedData.setDefaultFlag();

		}
	}

	/**
	 * The first failing check wins: null group or id, empty id, "UNKNOWN" id, empty raw domain,
	 * then unknown category. The first three count in invalidIdCount and the empty domain in
	 * emptyDomainCount, while the "UNKNOWN" case sets no last-error message and the category
	 * failure updates no counter.
	 */
	@Override
	public boolean validateRecord() {
		boolean validationSuccess = true;
		if (config.dataSource.parsedData.getRecordId() == null || config.dataSource.parsedData.getGroupName() == null) {
			validationSuccess = false;
			config.dataSource.stats.invalidIdCount += 1;
			setLastError("Group or ID is null");
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(
						CLASS_TAG,
						"parseRecordFinalCheck",
						"ERROR:Group or ID is NULL");

			config.logRecordError(
					"ERROR group or id is null", "");
		} else if (config.dataSource.parsedData.getRecordId().equals("")) {
			validationSuccess = false;
			config.dataSource.stats.invalidIdCount += 1;
			setLastError("ID is empty");

			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(CLASS_TAG, "parseRecordFinalCheck",
						"ERROR:id is empty(" + config.dataSource.parsedData.getRecordId() + ")");
			config.logRecordError(
					"ERROR id is empty", "");
		} else if (config.dataSource.parsedData.getRecordId().equals("UNKNOWN")) {
			validationSuccess = false;
			config.dataSource.stats.invalidIdCount += 1;

			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(
						CLASS_TAG,
						"parseRecordFinalCheck",
						"ERROR:id invalid(" + config.dataSource.parsedData.getRecordId() + ")");
			config.logRecordError("ERROR id is invalid", "");
		} else if (config.dataSource.parsedData.getDomainNameRaw().equals("")) {
			validationSuccess = false;
			config.dataSource.stats.emptyDomainCount += 1;
			setLastError("Raw Domain Name is empty");

			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(
						CLASS_TAG,
						"parseRecordFinalCheck",
						"ERROR:domain name raw is empty(" + config.dataSource.parsedData.getUrl()
								+ ")");

			config.logRecordError(
					"ERROR domain name raw is empty", "");
		} else if (!listhackInterface.getInstance()
				.hasCategory(config.dataSource.parsedData.getCategoryIndex())) {
			validationSuccess = false;
			setLastError("Category Index is invalid");

			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(
						CLASS_TAG,
						"parseRecordFinalCheck",
						"ERROR:cat index is invalid(" + config.dataSource.parsedData.getCategoryIndex() + ")");

			config.logRecordError("ERROR cat index is invalid", "");
		}
		return validationSuccess;
	}

	/**
	 * Verifies the record, then stores its time in parsedData as a side effect. It is true only
	 * when the stored time is above zero; exceptions are logged and give false.
	 */
	@Override
	public boolean parseRecordDateTime(final String inputRecord) {
		final String methodName = "parseRecordDateTime";
		// need a flag to determine success
		boolean done = true;

		try {
			if (!verifyRecordDateTime(inputRecord)) {
				done = false;
			} else {
				String processed = preprocessRecord(inputRecord);

				if (super.parseConfig.getCfgParser().getData()
						.regexStringUsed()) {

					config.dataSource.parsedData.parseMatches(processed, super.parseConfig
							.getRegexPattern());

				}
				// Date and Time
				config.dataSource.parsedData.setDateTime(getDateTimeLong(processed));

				if (config.dataSource.parsedData.getDateTime() <= 0)
					done = false;

			}
		} catch (Exception e) {
			done = false;
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(CLASS_TAG, methodName,e);
			}
			config.dataSource.parsedData.logCallResult(false, methodName, inputRecord);
			config.logRecordError("EXCEPTION parseRecordDateTime",
					inputRecord);
		}

		return done;
	}

	/**
	 * A record is skipped when its host name matches the exclusion list. The instance call's
	 * result is discarded; it runs before the static matches check.
	 */
	@Override
	public boolean useRecord() {
		boolean flag = true;
		ExcludeUrls.getInstance();
		if (ExcludeUrls.matches(config.dataSource.parsedData.getHostName())) {
			flag = false;
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(CLASS_TAG, "useRecord",
						"found exclude Web site match(" + config.dataSource.parsedData.getHostName() + ")");
		}
		return flag;
	}

	/**
	 * In regex mode the IP comes from the configured match group, cut to a space-separated
	 * sub-token if one is set, and the strip string is not applied. In delimited or keyword mode
	 * it comes from slot 1 with the strip string removed. It is null when no IP lookup is
	 * configured.
	 */
	@Override
	public String getIpAddress(final String inputRecord) {
		String ip = null;
		// With RegEx the value comes from the matched group
		if (super.parseConfig.getCfgParser().getData()
				.regexStringUsed()) {
			if (super.parseConfig.getCfgParser().getData()
					.lookupIpAddressUsed()) {
				ip = config.dataSource.parsedData.getMatch(super.parseConfig.getIpIndex());
				// Special parsing flags
				if (super.parseConfig.getCfgParser().getData()
						.subIndexIpAddressUsed()) {
					ip = StringUtil.getToken(ip, " ",
							super.parseConfig.getIpSubIndex());
				}
			}
		} else {
			if (super.parseConfig.getCfgParser().getData()
					.lookupIpAddressUsed()) {
				// 1 = IP Address
				ip = getToken(inputRecord, 1);
				if (ip != null && super.parseConfig.getCfgParser().getData()
						.stripStringIpAddressUsed()) {
					ip = ip
							.replace(
									super.parseConfig.getCfgParser().getData()
											.stripStringIpAddressGet(), "");
				}
			}
		}

		return ip;
	}

	/**
	 * Same scheme as getIpAddress, using slot 0 and the username settings.
	 */
	@Override
	public String getLoginName(String inputRecord) {
		String login = null;
		// With RegEx the value comes from the matched group

		if (super.parseConfig.getCfgParser().getData()
				.regexStringUsed()) {

			if (super.parseConfig.getCfgParser().getData()
					.lookupUsernameUsed()) {
				login = config.dataSource.parsedData.getMatch(super.parseConfig.getLoginIndex());
				// Special parsing flags
				if (super.parseConfig.getCfgParser().getData()
						.subIndexUsernameUsed()) {
					login = StringUtil.getToken(login, " ",
							super.parseConfig.getLoginSubIndex());
				}
			}
		} else {
			if (super.parseConfig.getCfgParser().getData()
					.lookupUsernameUsed())
			{
				// 0 = Login Name
				login = getToken(inputRecord, 0);
				if (login != null && super.parseConfig.getCfgParser().getData()
						.stripStringUsernameUsed()) {
					login = login
							.replace(
									super.parseConfig.getCfgParser().getData()
											.stripStringUsernameGet(), "");
				}
			}
		}
		return login;
	}

	/**
	 * getDateTimeLong
	 * 
	 * @param inputRecord
	 * @return the parsed date and time in milliseconds, 0 if no date format is known
	 */
	@Override
	public long getDateTimeLong(final String inputRecord) {
		String thisDateString = inputRecord;
		String tempValue = "";
		long dateTime = 0;

		if (super.parseConfig.getCfgParser().getData()
				.regexStringUsed()) {
			if (super.parseConfig.getCfgParser().getData()
					.lookupDateUsed()) {
				// If no date lookup is used, thisDateString is still the whole record, and any
				// time token is appended to it.
				thisDateString = this.config.dataSource.parsedData.getMatch(super.parseConfig.getDateIndex());

				if (super.parseConfig.getCfgParser().getData()
						.subIndexDateUsed()) {
					thisDateString = StringUtil
							.getToken(thisDateString, " ",
									super.parseConfig.getDateSubIndex());
				}

			}

			if (super.parseConfig.getCfgParser().getData()
					.lookupTimeUsed()) {
				tempValue = this.config.dataSource.parsedData.getMatch(super.parseConfig.getTimeIndex());
				// Special parsing flags
				if (super.parseConfig.getCfgParser().getData()
						.subIndexTimeUsed()) {
					tempValue = StringUtil.getToken(tempValue, " ",
							super.parseConfig.getTimeSubIndex());
				}
				thisDateString = thisDateString + " " + tempValue;

			}
		} else {
			// 2 = Date, 3 = Time
			if (super.parseConfig.hasDateIndex() && super.parseConfig.getDateIndex() > 0
					|| super.parseConfig.hasDateKeyword()) {
				thisDateString = getToken(inputRecord, 2);
			}
			if (super.parseConfig.getCfgParser().getData()
					.lookupTimeUsed()) {
				// With a time lookup, date and time are always rebuilt from slots 2 and 3.
				thisDateString = getToken(inputRecord, 2);
				tempValue = "";
				tempValue = getToken(inputRecord, 3);
				thisDateString = thisDateString + " " + tempValue;
			}

		}

		// Do this once
		if (super.parseConfig.getDateFormat() == null) {
			if (null == super.parseConfig.getCfgParser().getData().dateFormatStringGet()) {


				super.parseConfig.setDateFormat(DateUtil.findMatchingFormat(thisDateString));
			} else {

				ThreadSafeDateFormat dateFormat = new ThreadSafeDateFormat(
						super.parseConfig.getCfgParser().getData().dateFormatStringGet(), Locale.ENGLISH);
				super.parseConfig.setDateFormat(dateFormat);
			}

		}
		if (super.parseConfig.getDateFormat()!=null) {
			
			dateTime = DateUtil.parseWithFormat(
					super.parseConfig.getDateFormat(), thisDateString);

			// a 1970 date has no year in the record, use the current year (0 is a failed parse)
			if (dateTime != 0 && DateUtil.yearOf(dateTime) == 1970) {
				java.util.Calendar dayTime = Calendar.getInstance();
				Date nowDate = new Date(dateTime);
				dayTime.setTime(nowDate);
				dayTime.set(Calendar.YEAR,
						DateUtil.yearOf(DateUtil.nowMillis()));

				dateTime = dayTime.getTimeInMillis();

			}

		}

		return dateTime;
	}

	/**
	 * In regex mode it joins the URL group with the two alternate groups, each optionally cut to a
	 * sub-token, and reads protocol from its group. In the other mode it uses slot 5 with its
	 * strip string, appends non-null slots 6 and 7 after stripping, and reads the protocol from
	 * slot 4. For example "/a" plus "?b=1" gives "/a?b=1".
	 */
	@Override
	public void parseUrls(final String inputRecord) {
		final String methodName = "setWebPage";
		String requestedUrl = null;
		String requestedProtocol = "";
		// With RegEx the values come from the matched groups
		if (super.parseConfig.getCfgParser().getData()
				.regexStringUsed()) {
			if (super.parseConfig.getCfgParser().getData()
					.lookupUrlUsed()) {
				requestedUrl = config.dataSource.parsedData.getMatch(super.parseConfig.getUrlIndex());

				// Special parsing flags
				if (super.parseConfig.getCfgParser().getData()
						.subIndexUrlUsed()) {
					requestedUrl = StringUtil.getToken(
							requestedUrl, " ",
							super.parseConfig.getUrlSubIndex());
				}

			}
			if (super.parseConfig.getCfgParser().getData()
					.lookupUrlAlt1Used()) {
				String tempValue = config.dataSource.parsedData.getMatch(super.parseConfig.getUrlAlt1Index());
				// Special parsing flags
				if (super.parseConfig.getCfgParser().getData()
						.subIndexUrlAlt1Used()) {
					tempValue = StringUtil.getToken(tempValue, " ",
							super.parseConfig.getUrlAlt1SubIndex());
				}
				requestedUrl = requestedUrl + tempValue;

			}
			if (super.parseConfig.getCfgParser().getData()
					.lookupUrlAlt2Used()) {
				String tempValue = config.dataSource.parsedData.getMatch(super.parseConfig.getUrlAlt2Index());
				// Special parsing flags
				if (super.parseConfig.getCfgParser().getData()
						.subIndexUrlAlt2Used()) {
					tempValue = StringUtil.getToken(tempValue, " ",
							super.parseConfig.getUrlAlt2SubIndex());
				}
				requestedUrl = requestedUrl + tempValue;
			}

			if (super.parseConfig.getCfgParser().getData()
					.lookupProtocolUsed()) {
				requestedProtocol = config.dataSource.parsedData.getMatch(super.parseConfig.getProtocolIndex());
				// Special parsing flags
				if (super.parseConfig.getCfgParser().getData()
						.subIndexProtocolUsed()) {
					requestedProtocol = StringUtil.getToken(
							requestedProtocol, " ",
							super.parseConfig.getProtocolSubIndex());
				}

			}
		} else {
			// 5 = URL
			requestedUrl = getToken(inputRecord, 5);
			if (super.parseConfig.getCfgParser().getData()
					.stripStringUrlUsed()) {
				// Called on requestedUrl without a null check.
				requestedUrl = requestedUrl.replace(super.parseConfig
						.getCfgParser().getData().stripStringUrlGet(), "");
			}

			if (super.parseConfig.getCfgParser().getData()
					.lookupUrlAlt1Used()) {
				// 6 = URL Alt1
				String tempValue = null;
				tempValue = getToken(inputRecord, 6);
				String urlAppend = tempValue;
				if (urlAppend != null) {
					if (super.parseConfig.getCfgParser().getData()
							.stripStringUrlAlt1Used()) {
						urlAppend = tempValue.replace(super.parseConfig
								.getCfgParser().getData()
								.stripStringUrlAlt1Get(), "");
					}
					requestedUrl = requestedUrl + urlAppend;
				}
			}
			if (super.parseConfig.getCfgParser().getData()
					.lookupUrlAlt2Used()) {
				// 7 = URL Alt2
				String tempValue = null;
				tempValue = getToken(inputRecord, 7);
				String urlAppend = tempValue;
				if (urlAppend != null) {
					// Special parsing flags
					if (super.parseConfig.getCfgParser().getData()
							.stripStringUrlAlt2Used()) {
						urlAppend = tempValue.replace(super.parseConfig
								.getCfgParser().getData()
								.stripStringUrlAlt2Get(), "");
					}
					requestedUrl = requestedUrl + urlAppend;
				}
			}
			// Protocol
			requestedProtocol = "";
			if (super.parseConfig.getCfgParser().getData()
					.lookupProtocolUsed()) {
				// 4 = Protocol
				requestedProtocol = getToken(inputRecord, 4);
				// determine protocol based upon search string conditions
				if (super.parseConfig.getCfgParser().getData()
						.sslStringWhereUsed()) {
					// When the SSL string's location is "url", the URL itself stands in for the
					// protocol, so the SSL test runs on the URL.
					if (!super.parseConfig.getCfgParser().getData()
							.sslStringWhereGet().equals("protocol")) {
						if (super.parseConfig.getCfgParser().getData()
								.sslStringWhereGet().equals("url")) {
							requestedProtocol = requestedUrl;
						}
					}
				}
			}
		}

		// The SSL string, its match mode and the add-HTTP flag go with the URL and protocol, and
		// parsedData decides from them whether the URL is valid.
		config.dataSource.parsedData.setUrlWithMatchMode(requestedUrl,
				requestedProtocol,
				super.parseConfig.getSslString(),
				super.parseConfig.getSslStringHow(),
				super.parseConfig.isAddHttpProtocol());
	}

	/**
	 * getResultCode
	 * 
	 * @param inputRecord
	 * @return the result code token
	 */
	@Override
	public String getResultCode(String inputRecord) {
		final String methodName = "getResultCode";
		String resultCode = null;

		if (super.parseConfig.getCfgParser().getData()
				.regexStringUsed()) {
			if (super.parseConfig.getCfgParser().getData()
					.lookupResultCodeUsed()) {
				resultCode = config.dataSource.parsedData.getMatch(super.parseConfig.getRcIndex());
				if (super.parseConfig.getCfgParser().getData()
						.subIndexResultCodeUsed()) {
					resultCode = StringUtil.getToken(resultCode, " ",
							super.parseConfig.getRcSubIndex());
				}
			}
		} else {
			// 8 = Result Code
			if (super.parseConfig.getRcType() == -1
					&& super.parseConfig.getRcKeyword().equals("E")) {
				if (super.parseConfig.getRcIndex() != -1) {
					resultCode = getToken(inputRecord, 8);
				}
			} else {
				resultCode = getToken(inputRecord, 8);
			}
		}
		// Special parsing flags
		if (resultCode != null && super.parseConfig.getCfgParser().getData()
				.stripStringResultCodeUsed()) {
			resultCode = resultCode.replace(
					super.parseConfig.getCfgParser().getData()
							.stripStringResultCodeGet(), "");
		}
		return resultCode;
	}

	/**
	 * Returns the byte count as a double. It returns 0 for a null token or any token containing
	 * "-", such as a "-" placeholder, and otherwise parses with 0 as the fallback. For example
	 * "1532" gives 1532.0.
	 */
	@Override
	public double getBytesRead(String inputRecord) {
		final String methodName = "getVolume";

		// Default parsing, 9 = Bytes Read
		String tempValue = getToken(inputRecord, 9);
		// reset
		double name = 0.00;

		if (super.parseConfig.getCfgParser().getData()
				.regexStringUsed()) {
			if (super.parseConfig.getCfgParser().getData()
					.lookupBytesUsed()) {
				tempValue = this.config.dataSource.parsedData.getMatch(super.parseConfig.getBytesIndex());
				if (super.parseConfig.getCfgParser().getData()
						.subIndexBytesUsed()) {
					tempValue = StringUtil.getToken(tempValue, " ",
							super.parseConfig.getBytesSubIndex());
				}
			}
		} else {
			if (super.parseConfig.getBytesType() == -1
					&& super.parseConfig.getBytesKeyword().equals("E")) {
				if (super.parseConfig.getBytesIndex() != -1) {
					tempValue = getToken(inputRecord, 9);
				}
			} else {
				tempValue = getToken(inputRecord, 9);
			}
		}

		if (tempValue == null)
			return name;
		
		if (tempValue.indexOf("-")>-1 ) {
			return name;
		}
		
		name = DateFormatter2.parseDouble(0.00, tempValue);

		return name;
	}

	/**
	 * Looks up the name of the category index set earlier in parseRecord.
	 */
	@Override
	public String getCategoryName() {
		String name = "";
		name = listhackInterface.getInstance()
				.getCategoryName(config.dataSource.parsedData.getCategoryIndex());

		return name;
	}

	@Override
	public String getGroupName() {
		String groupName = null;

		groupName = CategoryConstants.getEnterpriseLabel();

		return groupName;

	}

	/**
	 * Picks the id by the data source's id type. In login mode it uses the login if isValidField
	 * accepts it, and in IP mode the IP if isValidCode accepts it. In login-IP mode a login such
	 * as "-" falls back to the IP. Otherwise "UNKNOWN" is returned, which validateRecord rejects.
	 */
	@Override
	public String getRecordId() {
		String id = UNKNOWN_VALUE;

		if (config.dataSource.getSettings().getIdType().isLoginNames()) {
			if (isValidField(config.dataSource.parsedData.getLoginName())) {
				id = config.dataSource.parsedData.getLoginName();
			}
		} else if (config.dataSource.getSettings().getIdType().isIpAddresses()) {
			if (isValidCode(config.dataSource.parsedData.getIpAddress())) {
				id = config.dataSource.parsedData.getIpAddress();
			}
		} else if (config.dataSource.getSettings().getIdType().isLoginIp()) {
			if (isValidField(config.dataSource.parsedData.getLoginName())) {
				id = config.dataSource.parsedData.getLoginName();
			} else {
				if (isValidCode(config.dataSource.parsedData.getIpAddress())) {
					id = config.dataSource.parsedData.getIpAddress();
				}
			}
		}

		return id;
	}

	/**
	 * All four httpd date formatters return null in this class.
	 */
	@Override
	public String formatHttpdDateTime(final String parseDate, String parseTime) {

		return null;

	}

	@Override
	public String formatHttpdDateTimeFlagged(boolean flag,
			final String parseDate, String parseTime) {

		return null;
	}

	@Override
	public String formatHttpdDateTimeRange(final String parseDate,
			int iposStart, int iposEnd) {

		return null;
	}

	@Override
	public String formatHttpdDateTimeOnly(final String parseTime) {
		return null;
	}

	/**
	 * Binds this parser to the logfile and points super.parseConfig at that logfile's own parse
	 * data object, so configuration loaded afterwards is stored on that logfile.
	 */
	@Override
	public void setCurrentLogfile(LogfileData itemCopy) {
		final String methodName = "setCurrentLogfileName";
		this.currentLogfile2 = itemCopy;
		logfileName2 = currentLogfile2.getFullName();
		logfileType = currentLogfile2.getName3();
		super.parseConfig = currentLogfile2.getParseData();

		super.parseConfig.setFilename(currentLogfile2.getFullName());
	}
	
	/**
	 * Collects each entry's getName3 value in the sorted order given by config.xmgr.
	 */
	@Override
	public Vector getUtilLogfileNames() {
        LogfileData tLog = null;
        // Copy utillogfiles and sort
        Vector tmpVector = config.xmgr.getSortedUtilLogfileDataVector();
        Vector filenames = new Vector();
        for (int index = 0; index < tmpVector.size(); index++) {
            tLog = (LogfileData)tmpVector.elementAt(index);
            filenames.addElement(tLog.getName3());
        }
        return filenames;
    }

    /**
     * Collects each entry's status string, not its name, in sorted order.
     */
    @Override
    public Vector getInvalidLogNames() {
        LogfileData tLog = null;
        // Copy Invalid logfiles and sort
        Vector tmpVector = config.xmgr.getSortedInvalidLogsVector();
        Vector filenames = new Vector();
        for (int index = 0; index < tmpVector.size(); index++) {
            tLog = (LogfileData)tmpVector.elementAt(index);
            filenames.addElement(tLog.getStatus());
        }
        return filenames;
    }

	/**
	 * Checks that the header record of the given file starts with ASCII characters.
	 */
	@Override
	public boolean isHeaderRecordValid(String filepath) {
		final String methodName = "headerRecordVerify";
		boolean valid = false;

		String firstInputLine = getHeaderRecord(filepath);
		try {
			if (startsWithAscii(firstInputLine)) {
				valid = true;
			}
		} catch (Exception e) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(CLASS_TAG, methodName,
							"ERROR:" + e.toString());
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(CLASS_TAG, methodName,
						"ERROR:firstInputLine(" + firstInputLine
							+ ")");
		valid = false;
		}
		return valid;
	}

	/**
	 * 
	 * @param id
	 * @param resultCode
	 * @return false for a null, failed login or non-legal result code
	 */
	@Override
	public boolean isResultCodeValid(final String id, final String resultCode) {
		final String methodName = "isResultCodeValid";
		boolean isValid = true;

		if (resultCode == null) {
			isValid = false;
		} else if (isFailedLoginResultCode(resultCode)) {
			isValid = false;
		} else if (!isLegalResultCode(resultCode)) {
			isValid = false;
		} else {
			isValid = true;
		}

		return isValid;
	}

	/**
	 * Every logfile is processed by this class.
	 */
	@Override
	public boolean shouldProcess() {
		return true;
	}

	/**
	 * Strips one trailing and then one leading double quote; null becomes "". For example
	 * "\"abc\"" gives abc, and a lone quote gives "" because the trailing strip empties it first.
	 */
	@Override
	public String removeQuotes(String value) {
		final String methodName = "removeQuotes";
		String s = "";
		if (value == null) {
			s = "";
		} else {
			s = value;
			if (value.endsWith("\""))
				s = value.substring(0, value.length() - 1);

			if (s.startsWith("\""))
				s = s.substring(1, s.length());
		}

		return s;
	}

	/**
	 * Checks the characters at indexes 1 through 6; index 0 is not examined. Strings shorter than
	 * 7 characters, or null, throw inside the try and give false, and only non-empty input is
	 * logged.
	 */
	@Override
	public boolean startsWithAscii(String value) {
		final String methodName = "startsWithAscii";
		boolean isValid = false;
		try {
			if (StringUtil.isAscii(value.charAt(1))
					&& StringUtil.isAscii(value.charAt(2))
					&& StringUtil.isAscii(value.charAt(3))
					&& StringUtil.isAscii(value.charAt(4))
					&& StringUtil.isAscii(value.charAt(5))
					&& StringUtil.isAscii(value.charAt(6))) {
				isValid = true;
			}
		} catch (Exception e) {
			// Ignore - means not a valid string
			if (value != null && !value.equals("")) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(CLASS_TAG, methodName,
							"ERROR:" + e.toString());
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(CLASS_TAG, methodName,
							"ERROR:s(" + value + ")");
			}

			isValid = false;
		}
		return isValid;
	}

	/**
	 * 
	 * @param filePathName
	 * @return first time, last time and uncompressed size of the log
	 */
	@Override
	public long[] getStartAndStopTimes(String filePathName) {
		// current elapsed
		CompressedFileHelper cfHelper;
		RequestTimer timer = new RequestTimer();
		long startAndStop[] = new long[3];
		startAndStop[0] = -1;
		startAndStop[1] = -1;
		startAndStop[2] = -1;
		int index = -1;
		String tmp = "";
		String randomFileName = filePathName;
		String line = "";
		String firstline = "";
		String lastline = "";
		String fileName = "";
		long firstTime = -1;
		long lastTime = -1;
		long startingPoint = 0;
		index = filePathName
				.lastIndexOf(utilProductPaths
						.getFileSeparator());
		if (index > -1) {
			fileName = filePathName.substring(index + 1, filePathName.length());
		}
		ConfigFile cfFile = new ConfigFile(randomFileName);

		if (!config.dataSource.reader.openBufferedReader(cfFile)) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(CLASS_TAG,
						"getStartAndStopTimeFromLog",
						"ERROR:unable to open as bufferedreader("
								+ randomFileName + ")");
		} else {
			// Skip the first line
			line = readLine(cfFile);
			firstline = readLine(cfFile);
			if (firstline != null && verifyRecordDateTime(firstline)) {
				if (!parseRecordDateTime(firstline)) {
					if (logging.getInstance().perrReady())
						logging.getInstance().perr(CLASS_TAG,
								"getStartAndStopTimeFromLog",
								"ERROR:parseRecordDateTime failure("
										+ firstline + ")");
				}
				// Reads whatever parseRecordDateTime left in parsedData, so a failed parse can
				// leave 0 or an earlier value here.
				firstTime = config.dataSource.parsedData.getDateTime();
				if (logging.getInstance().pminReady())
					logging.getInstance().pmin(
							CLASS_TAG,
							"getStartAndStopTimeFromLog",
							"FIRST TIME("
									+ DateUtil.formatLongWithAmPm(config.dataSource.parsedData.getDateTime()) + ")");

				if (fileOffset > 8000) {
					startingPoint = fileOffset - 4000;
				}

				config.dataSource.reader.seek(cfFile, startingPoint);
				lastline = readLine(cfFile);
				String tempRecord = "";
				// Loop through to read to final line
				while (lastline != null) {
					if (!lastline.equals("")) {
						tempRecord = lastline;
					}
					lastline = readLine(cfFile);
				}
				lastline = tempRecord;

				// A file with no non-empty line after the seek point reuses the first time as the
				// last; a last line that fails verification leaves -1.
				if (!lastline.equals("")) {
					if (verifyRecordDateTime(lastline)) {
						if (!parseRecordDateTime(lastline)) {
							if (logging.getInstance().perrReady())
								logging.getInstance().perr(CLASS_TAG,
										"getStartAndStopTimeFromLog",
										"ERROR:parseRecordDateTime failure("
												+ lastline + ")");
						}
						lastTime = config.dataSource.parsedData.getDateTime();
						if (logging.getInstance().pminReady())
							logging.getInstance().pmin(
									CLASS_TAG,
									"getStartAndStopTimeFromLog",
									"LAST TIME("
											+ DateUtil.formatLongWithAmPm(config.dataSource.parsedData.getDateTime()) + ")");
					}

				} else {

					// No last time, set to firstTime
					lastTime = firstTime;
				}
			}


			config.dataSource.reader.closeBufferedReader(cfFile);

		}

		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(CLASS_TAG,
					"getStartAndStopTimeFromLog",
					"TOTAL TIME-> " + timer.describe());
		startAndStop[0] = firstTime;
		startAndStop[1] = lastTime;
		// Compressed files report their uncompressed size, others their size on disk.
		if (CompressedFileHelper.isCompressed(filePathName)) {
			cfHelper = new CompressedFileHelper();
			startAndStop[2] = cfHelper.uncompressedSize(filePathName);
		} else {
			startAndStop[2] = FileUtils.getFileSize(filePathName);
		}

		return startAndStop;
	}

	/**
	 * Static, so this returns the most recent message set by any instance.
	 */
	public static String getLastError() {
		return currentName;
	}

	public static void setLastError(String message) {
		currentName = message;
	}

	/**
	 * Rejects null, "", a value whose lower-case form equals getOwnerName(), "-", and any value
	 * ending in "$". For example "PC01$" is rejected.
	 */
	@Override
	public boolean isValidField(String value) {
		boolean isValid = true;
		if (value == null) {
			isValid = false;
		} else if (value.equals("")) {
			isValid = false;
		} else if (value.toLowerCase().equals(getOwnerName())) {
			isValid = false;
		} else if (value.equals("-")){
			isValid = false;
		} else if (value.endsWith("$")){
			isValid = false;
		} 
		return isValid;
	}

	/**
	 * Lighter than isValidField: only null, "" and "-" are rejected, which getRecordId applies to
	 * IP addresses.
	 */
	private boolean isValidCode(String value) {
		boolean isValid = true;
		if (value == null) {
			isValid = false;
		} else if (value.equals("")) {
			isValid = false;
		} else if (value.equals("-")){
			isValid = false;
		} 
		return isValid;
	}

	/**
	 * Finds the value for a keyword in a delimited record.
	 */
	public static String extractToken(int keywordType, String inputString,
			String delimiter, String tokenKeyword) {
		String value = null;
		if (inputString != null) {
			// The delimiter is matched as literal text by split, so delimiters such as "|" or
			// "." split on those characters.
			String[] tempList = inputString.split(Pattern.quote(delimiter));
			for (int i = 0; i < tempList.length; ++i) {
				if (tempList[i].startsWith(tokenKeyword)) {
					if (keywordType == 0) {
						// the value is in the next item
						if (i + 1 < tempList.length) {
							value = tempList[i + 1];
						}
					} else {
						// the value is in the same item, or next if value
						// contains delimiter
						value = tempList[i];
						if (keywordType == 1) {
							// deals with values that have delimiter within
							if (i + 1 < tempList.length) {
								if (tempList[i + 1].endsWith("\"")) {
									value = value + delimiter
											+ tempList[i + 1];
								}
							}
						}
					}
					// Only the first matching item is used.
					i = tempList.length;// exit loop
				}
			}
			// extracts the value from the token if the value contains the
			// keyword in front
			if ((keywordType == 1 || keywordType == 2) && value != null) {
				// Removes the keyword prefix, assuming the item starts with it, which the
				// startsWith test above ensures.
				value = value.substring(tokenKeyword.length(), value.length());
			}
		}

		// remove quotations if present
		if (value != null) {
			// One leading and one trailing quote are removed for every keyword type.
			if (value.startsWith("\"")) {
				value = value.substring(1, value.length());
			}
			if (value.endsWith("\"")) {
				value = value.substring(0, value.length() - 1);
			}
		}
		return value;
	}



	/**
	 * Sets the static configuration file name and rebuilds its path under the "db" files path;
	 * onReset resolves this name, and the change applies to every instance.
	 */
	public void isNotEmptyField(String field) {
		logFileName = field;
		logFilePath = utilProductPaths.createPath(
				utilProductPaths.createMyFilesPath("db"), logFileName);
	}

	/**
	 * Throws ClassCastException for anything other than a logsReaderData.
	 */
	@Override
	public void setLogsReader(Object value) {
		this.readerData = (logsReaderData) value;	
	}

	/**
	 * Must be set before isLogfileAccepted, which builds its configuration file names from this
	 * value through getLogFileName.
	 */
	public void setCurrentLogfileName(String name) {

		currentLogfileName = name;
	
	}

	@Override
	public logsReaderData getLogsReader() {
		return readerData;
	}

	public String getLogFileName() {
		return currentLogfileName;
	}

}
