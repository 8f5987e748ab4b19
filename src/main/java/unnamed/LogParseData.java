package unnamed;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Holds one log format's parse settings plus per-record results. The ten token fields share arrays
 * by slot: 0 login, 1 ip, 2 date, 3 time, 4 protocol, 5 url, 6 urlAlt1, 7 urlAlt2, 8 rc, 9 bytes.
 */
public class LogParseData {
    private static final String logTag = "utilLogfileParseData";

    private LogfileParseReader cfgParser = null;
    
	// Flag(s) are public //
    
	/**
	 * File is a Logfile?
	 */
	public boolean isLogfile = false;
	
	/**
	 * Enough data parsed to be useful in a report?
	 */
	public boolean validForReport = false;
	
	/**
	 * Skip byte count
	 */
	public long skipByteCount = 0;

	// String(s) are public //
	
	/**
	 * Logs instance classname
	 */
	public String logsClassname = ""; 

	/**
	 * Logs instance folder
	 */
	public String logsFolder = ""; 
	
	/**
	 * Name of the Logfile detected
	 */
	public String filename = "";
	
	/**
	 * Log Parse Message about a file
	 */
	public String message = "";
	
	/**
	 * Tokens have been assigned in the configuration?
	 */
	public boolean tokensSet = false;
	
	/**
	 * tokenDelimiter
	 */
	public String tokenDelimiter = " ";
	
	/**
	 * tokenHeaderDelimiter
	 */
	public String tokenHeaderDelimiter = " ";

	/**
	 * tokenKeywordType
	 */
	public int tokenKeywordType = -1;
	
	/**
	 * tokenSeparator
	 */
	public String tokenSeparator = "";
	
	/**
	 * Add the HTTP protocol?
	 */
	public boolean addHttpProtocol = false;

	/**
	 * The "sslString" is the string to search for
	 */
	public String sslString = "";
	
	/**
	 * The "sslStringWhere" is the field to search for the "sslString" text
	 */
	public String sslStringWhere = "";

	/**
	 * The "sslStringHow" is the style of search for the "sslString" text
	 */
	public String sslStringHow = "";

	/**
	 * Use Header for Keywords
	 */
	public boolean useHeaderForKeywords = false;

	/**
	 * Header Record Starts With
	 */
	public String headerRecordStartsWith = "";

	/**
	 * Comment Character
	 */
	private String commentCharacter = "";

	/**
	 * Regex pattern string
	 * <br>- null means it was not set
	 */
	private String regexPatternString = null; 
	
	/**
	 * Regex Pattern created from the Pattern string
	 */
	private Pattern regexPattern = null;
	
	/**
	 * Token Types
	 */
	public static final int TYPE_INDEX = 1;
	public static final int TYPE_KEYWORD = 2;
	public static final int TYPE_BETWEEN = 3;
	public static final int TYPE_SKIP = 4;
	public static final int TYPE_OTHER = 5;
	public static final int INDEX = TYPE_INDEX;
	public static final int KEYWORD = TYPE_KEYWORD;
	public final int tokenTypeDelimited = TYPE_INDEX;
	public final int tokenTypeKeyword = TYPE_KEYWORD;
	
	/**
	 * Last Token Index
	 */
	public int lastTokenIndex = -1;

	/**
	 * Keep this in step with dateFormat by going through setSimpleDateFormatString, which rebuilds
	 * the formatter.
	 */
	private String simpleDateFormatString = "";
	
	/**
	 * Stays null until setSimpleDateFormatString or setDateFormat is called, so getDatePattern
	 * fails before then.
	 */
	private ThreadSafeDateFormat dateFormat = null;
	
	/**
	 * strict mode processing
	 */
	public boolean strictMode = false;

	/**
	 * token delimiter (char)
	 */
	public char tokenDelimiterChar = ' ';

	/**
	 * token header delimiter (char)
	 */
	public char tokenHeaderDelimiterChar = ' ';

	/**
	 * Maximum Token Count
	 */
	public int maxTokenCount = -1;

	/**
	 * Strict mode record verification
	 */
	public String recordVerification = "";

	/**
	 * Login Token
	 */
	public String loginToken = "";

	/**
	 * IP Token
	 */
	public String ipToken = "";

	/**
	 * Date Token[s]
	 */
	public ArrayList<String> dateToken = new ArrayList<String>();

	/**
	 * Time Token
	 */
	public String timeToken = "";

	/**
	 * Protocol Token
	 */
	public String protocolToken = "";

	/**
	 * URL Token
	 */
	public String urlToken = "";

	/**
	 * Optional URL Token-1
	 */
	public String urlAlt1Token = "";

	/**
	 * Optional URL Token-2
	 */
	public String urlAlt2Token = "";
	
	/**
	 * Response Code (RC) Token
	 */
	public String rcToken = "";

	/**
	 * Bytes Token
	 */
	public String bytesToken = "";

	/**
	 * Login Default
	 */
	public String loginDefault = "";

	/**
	 * IP Default
	 */
	public String ipDefault = "";

	/**
	 * Date Default
	 */
	public String dateDefault = "";

	/**
	 * Time Default
	 */
	public String timeDefault = "";

	/**
	 * Protocol Default
	 */
	public String protocolDefault = "";

	/**
	 * URL Default
	 */
	public String urlDefault = "";

	/**
	 * Optional Alternate URL Default - 1
	 */
	public String urlAlt1Default = "";

	/**
	 * Optional Alternate URL Default - 2
	 */
	public String urlAlt2Default = "";
	
	
	
	// Token Logic Constants and Arrays //
	
	public static final int NOT_USED = -1;

	/**
	 * Shares the value -1 with NOT_USED. Type slots use NOT_USED, while index, special pointer and
	 * sub index slots use UNSET_VALUE.
	 */
	public static final int UNSET_VALUE = -1;

	/**
	 * The "E" sentinels mark an empty keyword or begin/end pattern. A real keyword or pattern of
	 * exactly "E" therefore looks unset and never raises tokensSet.
	 */
	public static final String EMPTY_VALUE = "E";
	
	public static final String EMPTY_KEYWORD_VALUE = "E";
	
	public static final String EMPTY_PATTERN_VALUE = "E";
	
	public static final int SAME_WORD = 1;
	
	public static final int TYPE_2 = 2;

	public static final int TYPE_3 = 3;

	public static final int TYPE_4 = 4;
	
	public static final int NEXT_WORD = 0; 
	
	public static final int POSITION_1 = 1;
	
	public static final int POSITION_2 = 2;

	public static final int POSITION_3 = 3;
	
	public static final int POSITION_4 = 4;
	
	public static final int POSITION_5 = 5;  
	
	public static final int POSITION_6 = 6;

	public static final int POSITION_7 = 7;
	
	public static final int POSITION_8 = 8;
	
	public static final int POSITION_9 = 9;
	
	// arrays are public //

	/**
	 * Token Types
	 */
	public int[] tokenTypes = {
			-1, // 0-Login
			-1, // 1-IP
			-1, // 2-Date
			-1, // 3-Time
			-1, // 4-Protocol
			-1, // 5-Url
			-1, // 6-UrlAlt1
			-1, // 7-UrlAlt2
			-1, // 8-Rc Code
			-1  // 9-Bytes
	};

	/**
	 * Token Indexes
	 */
	public int[] tokenIndexes = {
			-1, // 0-Login
			-1, // 1-IP
			-1, // 2-Date
			-1, // 3-Time
			-1, // 4-Protocol
			-1, // 5-Url
			-1, // 6-UrlAlt1
			-1, // 7-UrlAlt2
			-1, // 8-Rc Code
			-1  // 9-Bytes			
	};
	
	/**
	 * Token Keywords
	 */
	public String[] tokenKeywords = {
			"E", // 0-Login
			"E", // 1-IP
			"E", // 2-Date
			"E", // 3-Time
			"E", // 4-Protocol
			"E", // 5-Url
			"E", // 6-UrlAlt1
			"E", // 7-UrlAlt2
			"E", // 8-Rc Code
			"E"  // 9-Bytes			
	};
	
	/**
	 * Token Begin Chars
	 */
	public String[] tokenBeginChars = {
			"E", // 0-Login
			"E", // 1-IP
			"E", // 2-Date
			"E", // 3-Time
			"E", // 4-Protocol
			"E", // 5-Url
			"E", // 6-UrlAlt1
			"E", // 7-UrlAlt2
			"E", // 8-Rc Code
			"E"  // 9-Bytes			
	};

	/**
	 * Token End Chars
	 */
	public String[] tokenEndChars = {
			"E", // 0-Login
			"E", // 1-IP
			"E", // 2-Date
			"E", // 3-Time
			"E", // 4-Protocol
			"E", // 5-Url
			"E", // 6-UrlAlt1
			"E", // 7-UrlAlt2
			"E", // 8-Rc Code
			"E"  // 9-Bytes			
	};
	
	/**
	 * Token Special Indexes
	 */
	public int[] specialPointerIndexes = {
			-1, // 0-Login
			-1, // 1-IP
			-1, // 2-Date
			-1, // 3-Time
			-1, // 4-Protocol
			-1, // 5-Url
			-1, // 6-UrlAlt1
			-1, // 7-UrlAlt2
			-1, // 8-Rc Code
			-1  // 9-Bytes			
	};
	
	/**
	 * Token Sub Indexes
	 */
	public int[] tokenSubIndexes = {
			-1, // 0-Login
			-1, // 1-IP
			-1, // 2-Date
			-1, // 3-Time
			-1, // 4-Protocol
			-1, // 5-Url
			-1, // 6-UrlAlt1
			-1, // 7-UrlAlt2
			-1, // 8-Rc Code
			-1  // 9-Bytes			
	};
	
	
	/** 
	 * Last Token Text
	 */
	public String lastTokenText = ""; 

	/** 
	 * Last Token Header
	 */
	public String lastTokenHeader = ""; 

	/**
	 * SSL Token Text
	 */
	public String sslTokenText = ""; 
			
	/** 
	 * Last Token Index Value
	 */
	public int lastTokenIndexValue = -1; 

	/** 
	 * Last RC Value
	 */
	public int lastRcValue = -1; 

	/** 
	 * Last Bytes Value
	 */
	public int lastBytesValue = -1;

	/** 
	 * Last Token Type
	 */
	public int lastTokenType = -1; 

	/**
	 * Constructor
	 */
	public LogParseData() {
		// Every field is reassigned here even though it has an initializer. This puts the instance
		// in a known state before resetAll runs.
		isLogfile = false;
		validForReport = false;
		skipByteCount = 0;
		
		logsClassname = "";
		logsFolder = "";
		
		filename = "";
		message = "";
		
		// tokensSet must be cleared before resetAll. The reset calls pass only sentinels, so they
		// never set it back to true, and it is cleared nowhere else.
		tokensSet = false;
				
		// Empty strings replace the " " initializers, so a fresh instance has no delimiters until
		// the configuration supplies them.
		setTokenDelimiter("");
		setTokenHeaderDelimiter("");
		tokenKeywordType = UNSET_VALUE;
		
		// The setters lowercase these values, so "startsWith" is stored as "startswith".
		setSslString("ssl");
		setSslStringWhere("protocol");
		setSslStringHow("startsWith");
		
		setUseHeaderForKeywords(false);
		setHeaderRecordStartsWith("");
		
		setCommentCharacter("#");
		// A null regex is ignored, so regexPattern stays null and nothing is compiled.
		setRegexPatternString(null);
		
		setAddHttpProtocol(false);
		
		// Must run last so that all ten slots of every token array hold their sentinel.
		resetAll();	
	}

	/**
	 * Convenience Method<br>
	 * The class instance is "valid" if "is logfile" and "tokens are set" and "valid for report"
	 */
	public boolean isValid() {
		boolean valid = false;
		
		// Uses non-short-circuit & on booleans, so all three flags are read. The result is the
		// same as with &&.
		if (isLogfile & tokensSet & validForReport) {
			valid = true;
		}
		
		return valid;
	}
	
	public String describe() {
		StringBuffer buff = new StringBuffer();
		
		buff.append("logsClassname(").append(logsClassname).append(")");
		buff.append("\n");

		buff.append("\t");
		if (cfgParser != null) {
			buff.append("cfgParser:").append(cfgParser.toString()).append(")");
		} else {
			buff.append("cfgParser:null");
		}
		buff.append("\n");

		buff.append("\t");
		buff.append("pd:");
		buff.append("\n");

		buff.append("\t");
		buff.append("tokenDelimiter(");			
			// The null check is only needed for the header delimiter, which can be set to null.
			// Tab and space are shown as names so the output stays readable.
			if (this.getTokenDelimiter() != null) {
				if (this.getTokenDelimiter().equals("\t")) {
					buff.append("_TAB_");
				} else {
					if (this.getTokenDelimiter().equals(" ")) {
						buff.append("_SPACE_");
					} else {
						buff.append(this.getTokenDelimiter());						
					}
				}
			}
		buff.append(")");
		buff.append(",");

		buff.append("tokenHeaderDelimiter(");			
			if (this.getTokenHeaderDelimiter() != null) {
				if (this.getTokenHeaderDelimiter().equals("\t")) {
					buff.append("_TAB_");
				} else {
					if (this.getTokenHeaderDelimiter().equals(" ")) {
						buff.append("_SPACE_");
					} else {
						buff.append(this.getTokenHeaderDelimiter());						
					}
				}
			}		
		buff.append(")");
		buff.append(",");

		buff.append("sslString(").append(this.getSslString()).append(")");
		buff.append(",");

		buff.append("sslStringWhere(").append(this.getSslStringWhere()).append(")");
		buff.append(",");

		buff.append("sslStringHow(").append(this.getSslStringHow()).append(")");
		buff.append("\n");

		buff.append("\t");
		buff.append("recordVerification(").append(this.recordVerification).append(")");
		buff.append(",");

		buff.append("addHttpProtocol(").append(this.isAddHttpProtocol()).append(")");
		buff.append(",");

		buff.append("simpleDateFormatString(").append(this.getSimpleDateFormatString()).append(")");
		buff.append("\n");

		buff.append("\t");
		buff.append("useHeaderForKeywords(").append(this.isUseHeaderForKeywords()).append(")");
		buff.append(",");

		buff.append("headerRecordStartsWith(").append(this.getHeaderRecordStartsWith()).append(")");
		buff.append(",");

		buff.append("commentCharacter(").append(this.getCommentCharacter()).append(")");		
		buff.append("\n");

		// The regex line is printed only when a pattern was compiled.
		if (this.getRegexPattern() != null) 
			{
			buff.append("\t");
			buff.append("regex pattern(").append(this.getRegexPattern().pattern()).append(")");
			buff.append("\n");
		}
		
		buff.append("\t");
		buff.append("tokenLookup(");			
			buff.append("login=");
			buff.append(tokenTypeLabel(this.getLoginType()));			
			buff.append(",");
			buff.append("ip=");
			buff.append(tokenTypeLabel(this.getIpType()));			
			buff.append(",");
			buff.append("date=");
			buff.append(tokenTypeLabel(this.getDateType()));			
			buff.append(",");
			buff.append("time=");
			buff.append(tokenTypeLabel(this.getTimeType()));			
			buff.append(",");
			buff.append("protocol=");
			buff.append(tokenTypeLabel(this.getProtocolType()));			
			buff.append(",");
			buff.append("url=");
			buff.append(tokenTypeLabel(this.getUrlType()));			
			buff.append(",");
			buff.append("urlAlt1=");
			buff.append(tokenTypeLabel(this.getUrlAlt1Type()));			
			buff.append(",");
			buff.append("urlAlt2=");
			buff.append(tokenTypeLabel(this.getUrlAlt2Type()));			
			buff.append(",");
			// This and the following lines list bytes before rc, the reverse of their array slots
			// (rc 8, bytes 9).
			buff.append("bytes=");
			buff.append(tokenTypeLabel(this.getBytesType()));			
			buff.append(",");
			buff.append("rc=");
			buff.append(tokenTypeLabel(this.getRcType()));
		buff.append(")");
		buff.append("\n");

		buff.append("\t");
		buff.append("tokenIndex(");			
			buff.append("login=").append(this.getLoginIndex());			
			buff.append(",");
			buff.append("ip=").append(this.getIpIndex());			
			buff.append(",");
			buff.append("date=").append(this.getDateIndex());			
			buff.append(",");
			buff.append("time=").append(this.getTimeIndex());			
			buff.append(",");
			buff.append("protocol=").append(this.getProtocolIndex());			
			buff.append(",");
			buff.append("url=").append(this.getUrlIndex());			
			buff.append(",");
			buff.append("urlAlt1=").append(this.getUrlAlt1Index());			
			buff.append(",");
			buff.append("urlAlt2=").append(this.getUrlAlt2Index());			
			buff.append(",");
			buff.append("bytes=").append(this.getBytesIndex());			
			buff.append(",");
			buff.append("rc=").append(this.getRcIndex());			
		buff.append(")");
		buff.append("\n");

		buff.append("\t");
		buff.append("tokenKeyword(");			
			buff.append("login=").append(this.getLoginKeyword());			
			buff.append(",");
			buff.append("ip=").append(this.getIpKeyword());			
			buff.append(",");
			buff.append("date=").append(this.getDateKeyword());			
			buff.append(",");
			buff.append("time=").append(this.getTimeKeyword());			
			buff.append(",");
			buff.append("protocol=").append(this.getProtocolKeyword());			
			buff.append(",");
			buff.append("url=").append(this.getUrlKeyword());			
			buff.append(",");
			buff.append("urlAlt1=").append(this.getUrlAlt1Keyword());			
			buff.append(",");
			buff.append("urlAlt2=").append(this.getUrlAlt2Keyword());			
			buff.append(",");
			buff.append("bytes=").append(this.getBytesKeyword());			
			buff.append(",");
			buff.append("rc=").append(this.getRcKeyword());			
			buff.append(",");
			buff.append("tokenKeywordType=");
			// The value 1 is SAME_WORD and 0 is NEXT_WORD. Any other set value prints nothing
			// after the "=".
			if (this.tokenKeywordType == UNSET_VALUE) {
				buff.append("NULL");
			} else {
				if (this.tokenKeywordType == 1) {
					buff.append("SAME WORD");					
				} else {
					if (this.tokenKeywordType == 0) {
						buff.append("NEXT WORD");					
					}					
				}
			}
		buff.append(")");
		buff.append("\n");

		buff.append("\t");
		buff.append("beginChar(");			
			buff.append("login=").append(this.getLoginBegin());			
			buff.append(",");
			buff.append("ip=").append(this.getIpBegin());			
			buff.append(",");
			buff.append("date=").append(this.getDateBegin());			
			buff.append(",");
			buff.append("time=").append(this.getTimeBegin());			
			buff.append(",");
			buff.append("protocol=").append(this.getProtocolBegin());			
			buff.append(",");
			buff.append("url=").append(this.getUrlBegin());			
			buff.append(",");
			buff.append("urlAlt1=").append(this.getUrlAlt1Begin());			
			buff.append(",");
			buff.append("urlAlt2=").append(this.getUrlAlt2Begin());			
			buff.append(",");
			buff.append("bytes=").append(this.getBytesBegin());			
			buff.append(",");
			buff.append("rc=").append(this.getRcBegin());			
		buff.append(")");
		buff.append("\n");

		buff.append("\t");
		buff.append("endChar(");			
			buff.append("login=").append(this.getLoginEnd());			
			buff.append(",");
			buff.append("ip=").append(this.getIpEnd());			
			buff.append(",");
			buff.append("date=").append(this.getDateEnd());			
			buff.append(",");
			buff.append("time=").append(this.getTimeEnd());			
			buff.append(",");
			buff.append("protocol=").append(this.getProtocolEnd());			
			buff.append(",");
			buff.append("url=").append(this.getUrlEnd());			
			buff.append(",");
			buff.append("urlAlt1=").append(this.getUrlAlt1End());			
			buff.append(",");
			buff.append("urlAlt2=").append(this.getUrlAlt2End());			
			buff.append(",");
			buff.append("bytes=").append(this.getBytesEnd());			
			buff.append(",");
			buff.append("rc=").append(this.getRcEnd());			
		buff.append(")");
		buff.append("\n");

		buff.append("\t");
		buff.append("specialPointerIndex(");			
			buff.append("login=").append(this.getLoginSpecialPointerIndex());			
			buff.append(",");
			buff.append("ip=").append(this.getIpSpecialPointerIndex());			
			buff.append(",");
			buff.append("date=").append(this.getDateSpecialPointerIndex());			
			buff.append(",");
			buff.append("time=").append(this.getTimeSpecialPointerIndex());			
			buff.append(",");
			buff.append("Protocol=").append(this.getProtocolSpecialPointerIndex());			
			buff.append(",");
			buff.append("url=").append(this.getUrlSpecialPointerIndex());			
			buff.append(",");
			buff.append("urlAlt1=").append(this.getUrlAlt1SpecialPointerIndex());			
			buff.append(",");
			buff.append("urlAlt2=").append(this.getUrlAlt2SpecialPointerIndex());			
			buff.append(",");
			buff.append("bytes=").append(this.getBytesSpecialPointerIndex());			
			buff.append(",");
			buff.append("rc=").append(this.getRcSpecialPointerIndex());			
		buff.append(")");
		buff.append("\n");

		buff.append("\t");
		buff.append("tokenSubIndex(");			
			buff.append("login=").append(this.getLoginSubIndex());			
			buff.append(",");
			buff.append("ip=").append(this.getIpSubIndex());			
			buff.append(",");
			buff.append("date=").append(this.getDateSubIndex());			
			buff.append(",");
			buff.append("time=").append(this.getTimeSubIndex());			
			buff.append(",");
			buff.append("protocol=").append(this.getProtocolSubIndex());			
			buff.append(",");
			buff.append("url=").append(this.getUrlSubIndex());			
			buff.append(",");
			buff.append("urlAlt1=").append(this.getUrlAlt1SubIndex());			
			buff.append(",");
			buff.append("urlAlt2=").append(this.getUrlAlt2SubIndex());			
			buff.append(",");
			buff.append("bytes=").append(this.getBytesSubIndex());			
			buff.append(",");
			buff.append("rc=").append(this.getRcSubIndex());			
		buff.append(")");
		buff.append("\n");
		return buff.toString();
	}
	
	
	/**
	 * Maps a type code to a label for describe. TYPE_OTHER (5) and any unlisted code come out as
	 * "UNKNOWN".
	 */
	private String tokenTypeLabel(int type) {
		String label = "UNKNOWN";
		if (type == LogParseData.NOT_USED) {
			// "-1" means the token is not used
			label = "NOT USED";				
		}else {
			if (type == LogParseData.TYPE_INDEX) {
				label = "INDEX";			
			} else {
				if (type == LogParseData.TYPE_KEYWORD) {
					label = "KEYWORD";				
				} else {
					if (type == LogParseData.TYPE_BETWEEN) {
						label = "BETWEEN";				
					} else {
						if (type == LogParseData.TYPE_SKIP) {
							label = "SKIP";				
						}						
					}										
				}					
			}																
		}
		return label;
	}
	
	/**
	 * Convenience Method<br>
	 * Summarize class instance as a String
	 */
	@Override 
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("\n");

		buff.append("\t");		
		buff.append("Filename(");
		buff.append(this.getFilename());
		buff.append(")");
		buff.append("\n");
		
		buff.append("\t");		
		buff.append("Is Logfile?(");
		buff.append(this.isLogfile);
		buff.append(")");
		buff.append("\n");

		buff.append("\t");		
		buff.append("Message(");
		buff.append(message);
		buff.append(")");
		
		// The token configuration is appended only for files detected as logfiles, so the output
		// stays short for other files.
		if (this.isLogfile) {
			buff.append("\n");

			buff.append("\t");		
			buff.append("Are Tokens Set?(");
			buff.append(this.tokensSet);
			buff.append(")");
			buff.append(",");

			buff.append("Valid For Report(");
			buff.append(this.validForReport);
			buff.append(")");
			buff.append(",");

			buff.append("Skip Byte Count(");
			buff.append(this.skipByteCount);
			buff.append(")");
			buff.append("\n");
		
			buff.append(this.describe());
		}

	 	return buff.toString();
	}
	
	/**
	 * Null leaves the current delimiter unchanged. The word "TAB" from configuration becomes a
	 * real tab character. Any other value, including "", is stored as given.
	 */
	public void setTokenDelimiter(String value) {
		if (value != null) {
			this.tokenDelimiter = value;
			if (this.tokenDelimiter.equals("TAB")) this.tokenDelimiter = "\t";
		}
	}

	public String getTokenDelimiter() {
		return tokenDelimiter;
	}
	
	/**
	 * Unlike setTokenDelimiter, this has no "TAB" translation and no null guard. A null value is
	 * stored, and describe then prints empty parentheses.
	 */
	public void setTokenHeaderDelimiter(String value) {
		this.tokenHeaderDelimiter = value;
	}

	public String getTokenHeaderDelimiter() {
		return tokenHeaderDelimiter;
	}
	
	public void setTokenSeparator(String value) {
		this.tokenSeparator = value;
	}

	public String getTokenSeparator() {
		return tokenSeparator;
	}
	
	
	// Set Log[ic] Parse Data [PD] "Getters and Setters"

	/**
	 * Reset all Log[ic] Parse Data [PD]
	 */
	public void resetAll() {
		
		// The order of these resets does not matter. Each one writes a different array slot, and
		// none of them sets tokensSet.
		this.resetLoginType();
		this.resetIpType();
		this.resetDateType();
		this.resetTimeType();
		this.resetProtocolType();
		this.resetUrlType();
		this.resetUrlAlt1Type();
		this.resetUrlAlt2Type();
		this.resetRcType();
		this.resetBytesType();
		
		this.resetLoginKeyword();
		this.resetIpKeyword();
		this.resetDateKeyword();
		this.resetTimeKeyword();
		this.resetProtocolKeyword();
		this.resetUrlKeyword();
		this.resetUrlAlt1Keyword();
		this.resetUrlAlt2Keyword();
		this.resetRcKeyword();
		this.resetBytesKeyword();

		this.resetLoginIndex();
		this.resetIpIndex();
		this.resetDateIndex();
		this.resetTimeIndex();
		this.resetProtocolIndex();
		this.resetUrlIndex();
		this.resetUrlAlt1Index();
		this.resetUrlAlt2Index();
		this.resetRcIndex();
		this.resetBytesIndex();
		
		this.resetLoginBegin();
		this.resetIpBegin();
		this.resetDateBegin();
		this.resetTimeBegin();
		this.resetProtocolBegin();
		this.resetUrlBegin();
		this.resetUrlAlt1Begin();
		this.resetUrlAlt2Begin();
		this.resetRcBegin();
		this.resetBytesBegin();

		this.resetLoginEnd();
		this.resetIpEnd();
		this.resetDateEnd();
		this.resetTimeEnd();
		this.resetProtocolEnd();
		this.resetUrlEnd();
		this.resetUrlAlt1End();
		this.resetUrlAlt2End();
		this.resetRcEnd();
		this.resetBytesEnd();

		this.resetLoginSpecialPointerIndex();
		this.resetIpSpecialPointerIndex();
		this.resetDateSpecialPointerIndex();
		this.resetTimeSpecialPointerIndex();
		this.resetProtocolSpecialPointerIndex();
		this.resetUrlSpecialPointerIndex();
		this.resetUrlAlt1SpecialPointerIndex();
		this.resetUrlAlt2SpecialPointerIndex();
		this.resetRcSpecialPointerIndex();
		this.resetBytesSpecialPointerIndex();

		this.resetLoginSubIndex();
		this.resetIpSubIndex();
		this.resetDateSubIndex();
		this.resetTimeSubIndex();
		this.resetProtocolSubIndex();
		this.resetUrlSubIndex();
		this.resetUrlAlt1SubIndex();
		this.resetUrlAlt2SubIndex();
		this.resetRcSubIndex();
		this.resetBytesSubIndex();
}
	
	// ********* RESET ************ //
	
	public void resetLoginType() {
		this.setLoginType(NOT_USED);
	}
	
	public void resetIpType() {
		this.setIpType(NOT_USED);
	}

	public void resetDateType() {
		this.setDateType(NOT_USED);
	}

	public void resetTimeType() {
		this.setTimeType(NOT_USED);
	}
	
	public void resetProtocolType() {
		this.setProtocolType(NOT_USED);
	}
	
	public void resetUrlType() {
		this.setUrlType(NOT_USED);
	}
	
	public void resetUrlAlt1Type() {
		this.setUrlAlt1Type(NOT_USED);
	}
	
	public void resetUrlAlt2Type() {
		this.setUrlAlt2Type(NOT_USED);
	}
	
	public void resetRcType() {
		this.setRcType(NOT_USED);
	}
	
	public void resetBytesType() {
		this.setBytesType(NOT_USED);
	}
	
	
	/**
	 * Keyword resets store the "E" sentinel rather than null, because the keyword setters call
	 * equals on their argument.
	 */
	public void resetLoginKeyword() {
		this.setLoginKeyword(EMPTY_KEYWORD_VALUE);		
	}

	public void resetIpKeyword() {
		this.setIpKeyword(EMPTY_KEYWORD_VALUE);		
	}
	
	public void resetDateKeyword() {
		this.setDateKeyword(EMPTY_KEYWORD_VALUE);		
	}
	
	public void resetTimeKeyword() {
		this.setTimeKeyword(EMPTY_KEYWORD_VALUE);		
	}
	
	
	public void resetProtocolKeyword() {
		this.setProtocolKeyword(EMPTY_KEYWORD_VALUE);		
	}

	public void resetUrlKeyword() {
		this.setUrlKeyword(EMPTY_KEYWORD_VALUE);		
	}

	public void resetUrlAlt1Keyword() {
		this.setUrlAlt1Keyword(EMPTY_KEYWORD_VALUE);		
	}

	public void resetUrlAlt2Keyword() {
		this.setUrlAlt2Keyword(EMPTY_KEYWORD_VALUE);		
	}

	public void resetRcKeyword() {
		this.setRcKeyword(EMPTY_KEYWORD_VALUE);		
	}

	public void resetBytesKeyword() {
		this.setBytesKeyword(EMPTY_KEYWORD_VALUE);		
	}
	
	
	/**
	 * Unset the "login" token index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetLoginIndex() {
		this.setLoginIndex(UNSET_VALUE);;
	}
		
	/**
	 * Unset the "ip" token index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetIpIndex() {
		this.setIpIndex(UNSET_VALUE);;
	}
	
	/**
	 * Unset the "date" token index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetDateIndex() {
		this.setDateIndex(UNSET_VALUE);;
	}
	
	/**
	 * Unset the "time" token index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetTimeIndex() {
		this.setTimeIndex(UNSET_VALUE);;
	}

	/**
	 * Unset the "protocol" token index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetProtocolIndex() {
		this.setProtocolIndex(UNSET_VALUE);;
	}

	/**
	 * Unset the "url" token index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetUrlIndex() {
		this.setUrlIndex(UNSET_VALUE);;
	}
	
	/**
	 * Unset the "url alternate-1" token index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetUrlAlt1Index() {
		this.setUrlAlt1Index(UNSET_VALUE);;
	}
	
	/**
	 * Unset the "url alternate-2" token index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetUrlAlt2Index() {
		this.setUrlAlt2Index(UNSET_VALUE);;
	}
	
	/**
	 * Unset the "RC" token index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetRcIndex() {
		this.setRcIndex(UNSET_VALUE);;
	}
	
	/**
	 * Unset the "bytes" token index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetBytesIndex() {
		this.setBytesIndex(UNSET_VALUE);;
	}
	
	
	/**
	 * Begin and end resets store "E" for the same reason: their setters call value.equals, which
	 * would fail on null.
	 */
	public void resetLoginBegin() {
		this.setLoginBegin(EMPTY_PATTERN_VALUE);
	}

	public void resetIpBegin() {
		this.setIpBegin(EMPTY_PATTERN_VALUE);
	}

	public void resetDateBegin() {
		this.setDateBegin(EMPTY_PATTERN_VALUE);
	}

	public void resetTimeBegin() {
		this.setTimeBegin(EMPTY_PATTERN_VALUE);
	}

	public void resetProtocolBegin() {
		this.setProtocolBegin(EMPTY_PATTERN_VALUE);
	}

	public void resetUrlBegin() {
		this.setUrlBegin(EMPTY_PATTERN_VALUE);
	}
	
	public void resetUrlAlt1Begin() {
		this.setUrlAlt1Begin(EMPTY_PATTERN_VALUE);
	}

	public void resetUrlAlt2Begin() {
		this.setUrlAlt2Begin(EMPTY_PATTERN_VALUE);
	}

	public void resetRcBegin() {
		this.setRcBegin(EMPTY_PATTERN_VALUE);
	}

	public void resetBytesBegin() {
		this.setBytesBegin(EMPTY_PATTERN_VALUE);
	}
	

	public void resetLoginEnd() {
		this.setLoginEnd(EMPTY_PATTERN_VALUE);
	}

	public void resetIpEnd() {
		this.setIpEnd(EMPTY_PATTERN_VALUE);
	}

	public void resetDateEnd() {
		this.setDateEnd(EMPTY_PATTERN_VALUE);
	}

	public void resetTimeEnd() {
		this.setTimeEnd(EMPTY_PATTERN_VALUE);
	}

	public void resetProtocolEnd() {
		this.setProtocolEnd(EMPTY_PATTERN_VALUE);
	}

	public void resetUrlEnd() {
		this.setUrlEnd(EMPTY_PATTERN_VALUE);
	}
	
	public void resetUrlAlt1End() {
		this.setUrlAlt1End(EMPTY_PATTERN_VALUE);
	}
	
	public void resetUrlAlt2End() {
		this.setUrlAlt2End(EMPTY_PATTERN_VALUE);
	}
	

	public void resetRcEnd() {
		this.setRcEnd(EMPTY_PATTERN_VALUE);
	}

	public void resetBytesEnd() {
		this.setBytesEnd(EMPTY_PATTERN_VALUE);
	}

	/**
	 * Unset the "login" token special pointer index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetLoginSpecialPointerIndex() {
		this.setLoginSpecialPointerIndex(UNSET_VALUE);;
	}
		
	/**
	 * Unset the "ip" token special pointer index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetIpSpecialPointerIndex() {
		this.setIpSpecialPointerIndex(UNSET_VALUE);;
	}
	
	/**
	 * Unset the "date" token special pointer index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetDateSpecialPointerIndex() {
		this.setDateSpecialPointerIndex(UNSET_VALUE);;
	}
	
	/**
	 * Unset the "time" token special pointer index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetTimeSpecialPointerIndex() {
		this.setTimeSpecialPointerIndex(UNSET_VALUE);;
	}

	/**
	 * Unset the "protocol" token special pointer index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetProtocolSpecialPointerIndex() {
		this.setProtocolSpecialPointerIndex(UNSET_VALUE);;
	}

	/**
	 * Unset the "url" token special pointer index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetUrlSpecialPointerIndex() {
		this.setUrlSpecialPointerIndex(UNSET_VALUE);;
	}
	
	/**
	 * Unset the "url alternate-1" token special pointer index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetUrlAlt1SpecialPointerIndex() {
		this.setUrlAlt1SpecialPointerIndex(UNSET_VALUE);;
	}
	
	/**
	 * Unset the "url alternate-2" token special pointer index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetUrlAlt2SpecialPointerIndex() {
		this.setUrlAlt2SpecialPointerIndex(UNSET_VALUE);;
	}
	
	/**
	 * Unset the "RC" token special pointer index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetRcSpecialPointerIndex() {
		this.setRcSpecialPointerIndex(UNSET_VALUE);;
	}
	
	/**
	 * Unset the "bytes" token special pointer index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetBytesSpecialPointerIndex() {
		this.setBytesSpecialPointerIndex(UNSET_VALUE);;
	}
	

	/**
	 * Unset the "login" sub index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetLoginSubIndex() {
		this.setLoginSubIndex(UNSET_VALUE);;
	}

	/**
	 * Unset the "ip" sub index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetIpSubIndex() {
		this.setIpSubIndex(UNSET_VALUE);;
	}
	
	/**
	 * Unset the "date" sub index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetDateSubIndex() {
		this.setDateSubIndex(UNSET_VALUE);;
	}

	/**
	 * Unset the "time" sub index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetTimeSubIndex() {
		this.setTimeSubIndex(UNSET_VALUE);;
	}

	/**
	 * Unset the "protocol" sub index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetProtocolSubIndex() {
		this.setProtocolSubIndex(UNSET_VALUE);;
	}
	
	/**
	 * Unset the "url" sub index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetUrlSubIndex() {
		this.setUrlSubIndex(UNSET_VALUE);;
	}
	
	/**
	 * Unset the "urlAlt1" sub index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetUrlAlt1SubIndex() {
		this.setUrlAlt1SubIndex(UNSET_VALUE);;
	}
	
	/**
	 * Unset the "urlAlt2" sub index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetUrlAlt2SubIndex() {
		this.setUrlAlt2SubIndex(UNSET_VALUE);;
	}

	/**
	 * Unset the "rc" sub index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetRcSubIndex() {
		this.setRcSubIndex(UNSET_VALUE);
	}
	
	/**
	 * Unset the "bytes" sub index value 
	 * <br>Note: we use "-1" to indicate the index value has not been set
	 */
	public void resetBytesSubIndex() {
		this.setBytesSubIndex(UNSET_VALUE);;
	}
	
	
	// ********* SET ************  //
	
	public void setLoginType(int value) {
		// Type setters only store the code. Unlike the other slot setters, they never touch
		// tokensSet.
		tokenTypes[0] = value;
	}

	public void setIpType(int value) {
		tokenTypes[1] = value;
	}


	public void setDateType(int value) {
		tokenTypes[2] = value;
	}


	public void setTimeType(int value) {
		tokenTypes[3] = value;
	}


	public void setProtocolType(int value) {
		tokenTypes[4] = value;
	}


	public void setUrlType(int value) {
		tokenTypes[5] = value;
	}


	public void setUrlAlt1Type(int value) {
		tokenTypes[6] = value;
	}


	public void setUrlAlt2Type(int value) {
		tokenTypes[7] = value;
	}


	public void setRcType(int value) {
		tokenTypes[8] = value;
	}


	public void setBytesType(int value) {
		tokenTypes[9] = value;
	}

	// ************ keyword ************** //
	
	public void setLoginKeyword(String value) {
		// Any value other than "E" marks tokens as configured. A null value throws
		// NullPointerException before anything is stored. The same rule holds for every keyword
		// setter below.
		if (!value.equals(LogParseData.EMPTY_KEYWORD_VALUE)) {
			this.tokensSet = true;
		}
		tokenKeywords[0] = value;
	}

	public void setIpKeyword(String value) {
		if (!value.equals(LogParseData.EMPTY_KEYWORD_VALUE)) {
			this.tokensSet = true;
		}
		tokenKeywords[1] = value;
	}


	public void setDateKeyword(String value) {
		if (!value.equals(LogParseData.EMPTY_KEYWORD_VALUE)) {
			this.tokensSet = true;
		}
		tokenKeywords[2] = value;
	}

	public void setTimeKeyword(String value) {
		if (!value.equals(LogParseData.EMPTY_KEYWORD_VALUE)) {
			this.tokensSet = true;
		}
		tokenKeywords[3] = value;
	}

	
	public void setProtocolKeyword(String value) {
		if (!value.equals(LogParseData.EMPTY_KEYWORD_VALUE)) {
			this.tokensSet = true;
		}
		tokenKeywords[4] = value;
	}
	
	public void setUrlKeyword(String value) {
		if (!value.equals(LogParseData.EMPTY_KEYWORD_VALUE)) {
			this.tokensSet = true;
		}
		tokenKeywords[5] = value;
	}

	public void setUrlAlt1Keyword(String value) {
		if (!value.equals(LogParseData.EMPTY_KEYWORD_VALUE)) {
			this.tokensSet = true;
		}
		tokenKeywords[6] = value;
	}

	public void setUrlAlt2Keyword(String value) {
		if (!value.equals(LogParseData.EMPTY_KEYWORD_VALUE)) {
			this.tokensSet = true;
		}
		tokenKeywords[7] = value;
	}

	public void setRcKeyword(String value) {
		if (!value.equals(LogParseData.EMPTY_KEYWORD_VALUE)) {
			this.tokensSet = true;
		}
		tokenKeywords[8] = value;
	}

	public void setBytesKeyword(String value) {
		if (!value.equals(LogParseData.EMPTY_KEYWORD_VALUE)) {
			this.tokensSet = true;
		}
		tokenKeywords[9] = value;
	}


	// ************ index ************** //
	
	
	public void setLoginIndex(int value) {
		// Any index other than -1 marks tokens as configured, including 0 or an out-of-range
		// number; no bounds are checked. Setting -1 does not clear the flag. The same holds for
		// the index, special pointer and sub index setters below.
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		tokenIndexes[0] = value;
	}

	public void setIpIndex(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		tokenIndexes[1] = value;
	}


	public void setDateIndex(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		tokenIndexes[2] = value;
	}


	public void setTimeIndex(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		tokenIndexes[3] = value;
	}


	public void setProtocolIndex(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		tokenIndexes[4] = value;
	}


	public void setUrlIndex(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		tokenIndexes[5] = value;
	}


	public void setUrlAlt1Index(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		tokenIndexes[6] = value;
	}


	public void setUrlAlt2Index(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		tokenIndexes[7] = value;
	}


	public void setRcIndex(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		tokenIndexes[8] = value;
	}


	public void setBytesIndex(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		tokenIndexes[9] = value;
	}

	// *************  begin char ****************
	
	/**
	 * begin character 
	 * @param value
	 */
	public void setLoginBegin(String value) {
		// The rule is the same as for keywords. "E" leaves tokensSet as it was, and null throws
		// NullPointerException. This applies to all begin and end setters.
		if (!value.equals(LogParseData.EMPTY_PATTERN_VALUE)) {
			this.tokensSet = true;
		}
		tokenBeginChars[0] = value;
	}

	/**
	 * begin character 
	 * @param value
	 */
	public void setIpBegin(String value) {
		if (!value.equals(LogParseData.EMPTY_PATTERN_VALUE)) {
			this.tokensSet = true;
		}
		tokenBeginChars[1] = value;
	}


	/**
	 * begin character 
	 * @param value
	 */
	public void setDateBegin(String value) {
		if (!value.equals(LogParseData.EMPTY_PATTERN_VALUE)) {
			this.tokensSet = true;
		}
		tokenBeginChars[2] = value;
	}


	/**
	 * begin character 
	 * @param value
	 */
	public void setTimeBegin(String value) {
		if (!value.equals(LogParseData.EMPTY_PATTERN_VALUE)) {
			this.tokensSet = true;
		}
		tokenBeginChars[3] = value;
	}


	/**
	 * begin character 
	 * @param value
	 */
	public void setProtocolBegin(String value) {
		if (!value.equals(LogParseData.EMPTY_PATTERN_VALUE)) {
			this.tokensSet = true;
		}
		tokenBeginChars[4] = value;
	}


	/**
	 * begin character 
	 * @param value
	 */
	public void setUrlBegin(String value) {
		if (!value.equals(LogParseData.EMPTY_PATTERN_VALUE)) {
			this.tokensSet = true;
		}
		tokenBeginChars[5] = value;
	}


	/**
	 * begin character 
	 * @param value
	 */
	public void setUrlAlt1Begin(String value) {
		if (!value.equals(LogParseData.EMPTY_PATTERN_VALUE)) {
			this.tokensSet = true;
		}
		tokenBeginChars[6] = value;
	}


	/**
	 * begin character 
	 * @param value
	 */
	public void setUrlAlt2Begin(String value) {
		if (!value.equals(LogParseData.EMPTY_PATTERN_VALUE)) {
			this.tokensSet = true;
		}
		tokenBeginChars[7] = value;
	}


	/**
	 * begin character 
	 * @param value
	 */
	public void setRcBegin(String value) {
		if (!value.equals(LogParseData.EMPTY_PATTERN_VALUE)) {
			this.tokensSet = true;
		}
		tokenBeginChars[8] = value;
	}


	/**
	 * begin character 
	 * @param value
	 */
	public void setBytesBegin(String value) {
		if (!value.equals(LogParseData.EMPTY_PATTERN_VALUE)) {
			this.tokensSet = true;
		}
		tokenBeginChars[9] = value;
	}

	// *************  end char ****************
	
	/**
	 * end character 
	 * @param value
	 */
	public void setLoginEnd(String value) {
		if (!value.equals(LogParseData.EMPTY_PATTERN_VALUE)) {
			this.tokensSet = true;
		}
		tokenEndChars[0] = value;
	}

	/**
	 * end character 
	 * @param value
	 */
	public void setIpEnd(String value) {
		if (!value.equals(LogParseData.EMPTY_PATTERN_VALUE)) {
			this.tokensSet = true;
		}
		tokenEndChars[1] = value;
	}


	/**
	 * end character 
	 * @param value
	 */
	public void setDateEnd(String value) {
		if (!value.equals(LogParseData.EMPTY_PATTERN_VALUE)) {
			this.tokensSet = true;
		}
		tokenEndChars[2] = value;
	}


	/**
	 * end character 
	 * @param value
	 */
	public void setTimeEnd(String value) {
		if (!value.equals(LogParseData.EMPTY_PATTERN_VALUE)) {
			this.tokensSet = true;
		}
		tokenEndChars[3] = value;
	}


	/**
	 * end character 
	 * @param value
	 */
	public void setProtocolEnd(String value) {
		if (!value.equals(LogParseData.EMPTY_PATTERN_VALUE)) {
			this.tokensSet = true;
		}
		tokenEndChars[4] = value;
	}


	/**
	 * end character 
	 * @param value
	 */
	public void setUrlEnd(String value) {
		if (!value.equals(LogParseData.EMPTY_PATTERN_VALUE)) {
			this.tokensSet = true;
		}
		tokenEndChars[5] = value;
	}

	/**
	 * end character 
	 * @param value
	 */
	public void setUrlAlt1End(String value) {
		if (!value.equals(LogParseData.EMPTY_PATTERN_VALUE)) {
			this.tokensSet = true;
		}
		tokenEndChars[6] = value;
	}

	/**
	 * end character 
	 * @param value
	 */
	public void setUrlAlt2End(String value) {
		if (!value.equals(LogParseData.EMPTY_PATTERN_VALUE)) {
			this.tokensSet = true;
		}
		tokenEndChars[7] = value;
	}


	/**
	 * end character 
	 * @param value
	 */
	public void setRcEnd(String value) {
		if (!value.equals(LogParseData.EMPTY_PATTERN_VALUE)) {
			this.tokensSet = true;
		}
		tokenEndChars[8] = value;
	}


	/**
	 * end character 
	 * @param value
	 */
	public void setBytesEnd(String value) {
		if (!value.equals(LogParseData.EMPTY_PATTERN_VALUE)) {
			this.tokensSet = true;
		}
		tokenEndChars[9] = value;
	}

	
	// *************  Special Pointer Index ****************
	
	public void setLoginSpecialPointerIndex(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		specialPointerIndexes[0] = value;
	}

	public void setIpSpecialPointerIndex(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		specialPointerIndexes[1] = value;
	}


	public void setDateSpecialPointerIndex(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		specialPointerIndexes[2] = value;
	}


	public void setTimeSpecialPointerIndex(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		specialPointerIndexes[3] = value;
	}


	public void setProtocolSpecialPointerIndex(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		specialPointerIndexes[4] = value;
	}


	public void setUrlSpecialPointerIndex(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		specialPointerIndexes[5] = value;
	}


	public void setUrlAlt1SpecialPointerIndex(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		specialPointerIndexes[6] = value;
	}


	public void setUrlAlt2SpecialPointerIndex(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		specialPointerIndexes[7] = value;
	}


	public void setRcSpecialPointerIndex(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		specialPointerIndexes[8] = value;
	}


	public void setBytesSpecialPointerIndex(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		specialPointerIndexes[9] = value;
	}

	
	// *************  Sub Index ****************

	public void setLoginSubIndex(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		tokenSubIndexes[0] = value;
	}

	public void setIpSubIndex(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		tokenSubIndexes[1] = value;
	}


	public void setDateSubIndex(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		tokenSubIndexes[2] = value;
	}


	public void setTimeSubIndex(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		tokenSubIndexes[3] = value;
	}


	public void setProtocolSubIndex(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		tokenSubIndexes[4] = value;
	}


	public void setUrlSubIndex(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		tokenSubIndexes[5] = value;
	}


	public void setUrlAlt1SubIndex(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		tokenSubIndexes[6] = value;
	}


	public void setUrlAlt2SubIndex(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		tokenSubIndexes[7] = value;
	}


	public void setRcSubIndex(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		tokenSubIndexes[8] = value;
	}


	public void setBytesSubIndex(int value) {
		if (value != UNSET_VALUE) {
			this.tokensSet = true;
		}
		tokenSubIndexes[9] = value;
	}

	
	
	// ********* GET ************ //
	
	public int getLoginType() {
		return tokenTypes[0];
	}

	public int getIpType() {
		return tokenTypes[1];
	}

	public int getDateType() {
		return tokenTypes[2];
	}

	public int getTimeType() {
		return tokenTypes[3];
	}

	public int getProtocolType() {
		return tokenTypes[4];
	}

	public int getUrlType() {
		return tokenTypes[5];
	}

	public int getUrlAlt1Type() {
		return tokenTypes[6];
	}

	public int getUrlAlt2Type() {
		return tokenTypes[7];
	}

	public int getRcType() {
		return tokenTypes[8];
	}

	public int getBytesType() {
		return tokenTypes[9];
	}

	
	// *************** get keyword value *****************
	
	public String getLoginKeyword() {
		return tokenKeywords[0];
	}

	public String getIpKeyword() {
		return tokenKeywords[1];
	}

	public String getDateKeyword() {
		return tokenKeywords[2];
	}

	public String getTimeKeyword() {
		return tokenKeywords[3];
	}

	public String getProtocolKeyword() {
		return tokenKeywords[4];
	}

	public String getUrlKeyword() {
		return tokenKeywords[5];
	}

	public String getUrlAlt1Keyword() {
		return tokenKeywords[6];
	}

	public String getUrlAlt2Keyword() {
		return tokenKeywords[7];
	}

	public String getRcKeyword() {
		return tokenKeywords[8];
	}

	public String getBytesKeyword() {
		return tokenKeywords[9];
	}

	
	// *************************** index ***************************
	
	public int getLoginIndex() {
		return tokenIndexes[0];
	}

	public int getIpIndex() {
		return tokenIndexes[1];
	}

	public int getDateIndex() {
		return tokenIndexes[2];
	}

	public int getTimeIndex() {
		return tokenIndexes[3];
	}

	public int getProtocolIndex() {
		return tokenIndexes[4];
	}

	public int getUrlIndex() {
		return tokenIndexes[5];
	}

	public int getUrlAlt1Index() {
		return tokenIndexes[6];
	}

	public int getUrlAlt2Index() {
		return tokenIndexes[7];
	}

	public int getRcIndex() {
		return tokenIndexes[8];
	}

	public int getBytesIndex() {
		return tokenIndexes[9];
	}


	
	// *************  Pattern Begin Char ****************
	
	public String getLoginBegin() {
		return tokenBeginChars[0];
	}

	public String getIpBegin() {
		return tokenBeginChars[1];
	}

	public String getDateBegin() {
		return tokenBeginChars[2];
	}


	public String getTimeBegin() {
		return tokenBeginChars[3];
	}


	public String getProtocolBegin() {
		return tokenBeginChars[4];
	}


	public String getUrlBegin() {
		return tokenBeginChars[5];
	}


	public String getUrlAlt1Begin() {
		return tokenBeginChars[6];
	}


	public String getUrlAlt2Begin() {
		return tokenBeginChars[7];
	}


	public String getRcBegin() {
		return tokenBeginChars[8];
	}


	public String getBytesBegin() {
		return tokenBeginChars[9];
	}

	// *************  Pattern End Char ****************
	
	public String getLoginEnd() {
		return tokenEndChars[0];
	}

	public String getIpEnd() {
		return tokenEndChars[1];
	}

	public String getDateEnd() {
		return tokenEndChars[2];
	}


	public String getTimeEnd() {
		return tokenEndChars[3];
	}


	public String getProtocolEnd() {
		return tokenEndChars[4];
	}


	public String getUrlEnd() {
		return tokenEndChars[5];
	}


	public String getUrlAlt1End() {
		return tokenEndChars[6];
	}


	public String getUrlAlt2End() {
		return tokenEndChars[7];
	}


	public String getRcEnd() {
		return tokenEndChars[8];
	}


	public String getBytesEnd() {
		return tokenEndChars[9];
	}


	// *************  Special Pointer Index****************
	
	public int getLoginSpecialPointerIndex() {
		return specialPointerIndexes[0];
	}

	public int getIpSpecialPointerIndex() {
		return specialPointerIndexes[1];
	}


	public int getDateSpecialPointerIndex() {
		return specialPointerIndexes[2];
	}


	public int getTimeSpecialPointerIndex() {
		return specialPointerIndexes[3];
	}


	public int getProtocolSpecialPointerIndex() {
		return specialPointerIndexes[4];
	}


	public int getUrlSpecialPointerIndex() {
		return specialPointerIndexes[5];
	}


	public int getUrlAlt1SpecialPointerIndex() {
		return specialPointerIndexes[6];
	}


	public int getUrlAlt2SpecialPointerIndex() {
		return specialPointerIndexes[7];
	}


	public int getRcSpecialPointerIndex() {
		return specialPointerIndexes[8];
	}


	public int getBytesSpecialPointerIndex() {
		return specialPointerIndexes[9];
	}

	
	// *************  Sub Index ****************

	public int getLoginSubIndex() {
		return tokenSubIndexes[0];
	}

	public int getIpSubIndex() {
		return tokenSubIndexes[1];
	}


	public int getDateSubIndex() {
		return tokenSubIndexes[2];
	}


	public int getTimeSubIndex() {
		return tokenSubIndexes[3];
	}


	public int getProtocolSubIndex() {
		return tokenSubIndexes[4];
	}


	public int getUrlSubIndex() {
		return tokenSubIndexes[5];
	}


	public int getUrlAlt1SubIndex() {
		return tokenSubIndexes[6];
	}


	public int getUrlAlt2SubIndex() {
		return tokenSubIndexes[7];
	}


	public int getRcSubIndex() {
		return tokenSubIndexes[8];
	}


	public int getBytesSubIndex() {
		return tokenSubIndexes[9];
	}
	
	
	// *****  IS "Keyword" Type ******* //

	public boolean isLoginKeywordType() {
		// The two checks below each cover only KEYWORD and INDEX. A slot of type BETWEEN, SKIP,
		// OTHER or NOT_USED answers false to both.
		return (getLoginType() == LogParseData.TYPE_KEYWORD);
	}

	public boolean isLoginIndexType() {
		return (getLoginType() == LogParseData.TYPE_INDEX);
	}
	
	public boolean isIpKeywordType() {
		return (getIpType() == LogParseData.TYPE_KEYWORD);
	}

	public boolean isIpIndexType() {
		return (getIpType() == LogParseData.TYPE_INDEX);
	}
	
	public boolean isDateKeywordType() {
		return (getDateType() == LogParseData.TYPE_KEYWORD);
	}

	public boolean isDateIndexType() {
		return (getDateType() == LogParseData.TYPE_INDEX);
	}

	public boolean hasDateKeyword() {
		return isDateKeywordType();
	}

	public boolean hasDateIndex() {
		return isDateIndexType();
	}
	
	public boolean isTimeKeywordType() {
		return (getTimeType() == LogParseData.TYPE_KEYWORD);
	}

	public boolean isTimeIndexType() {
		return (getTimeType() == LogParseData.TYPE_INDEX);
	}
	
	public boolean isProtocolKeywordType() {
		return (getProtocolType() == LogParseData.TYPE_KEYWORD);
	}

	public boolean isProtocolIndexType() {
		return (getProtocolType() == LogParseData.TYPE_INDEX);
	}
	
	public boolean isUrlKeywordType() {
		return (getUrlType() == LogParseData.TYPE_KEYWORD);
	}

	public boolean isUrlIndexType() {
		return (getUrlType() == LogParseData.TYPE_INDEX);
	}
	
	public boolean isUrlAlt1KeywordType() {
		return (getUrlAlt1Type() == LogParseData.TYPE_KEYWORD);
	}

	public boolean isUrlAlt1IndexType() {
		return (getUrlAlt1Type() == LogParseData.TYPE_INDEX);
	}
	
	public boolean isUrlAlt2KeywordType() {
		return (getUrlAlt2Type() == LogParseData.TYPE_KEYWORD);
	}

	public boolean isUrlAlt2IndexType() {
		return (getUrlAlt2Type() == LogParseData.TYPE_INDEX);
	}
	
	public boolean isRcKeywordType() {
		return (getRcType() == LogParseData.TYPE_KEYWORD);
	}

	public boolean isRcIndexType() {
		return (getRcType() == LogParseData.TYPE_INDEX);
	}
	
	public boolean isBytesKeywordType() {
		return (getBytesType() == LogParseData.TYPE_KEYWORD);
	}

	public boolean isBytesIndexType() {
		return (getBytesType() == LogParseData.TYPE_INDEX);
	}
	

	/**
	 * @return the cfgParser
	 */
	public LogfileParseReader getCfgParser() {
		return cfgParser;
	}

	/**
	 * @return the logsClassname
	 */
	public String getLogsClassname() {
		return logsClassname;
	}

	/**
	 * @return the filename
	 */
	public String getFilename() {
		return filename;
	}
	
	/**
	 * @return the logsFolder
	 */
	public String getLogsFolder() {
		return logsFolder;
	}
	
	/**
	 * @return the sslString
	 */
	public String getSslString() {
		return sslString;
	}

	/**
	 * @return the sslStringWhere
	 */
	public String getSslStringWhere() {
		return sslStringWhere;
	}

	/**
	 * @return the sslStringHow
	 */
	public String getSslStringHow() {
		return sslStringHow;
	}

	/**
	 * @return the addHttpProtocol
	 */
	public boolean isAddHttpProtocol() {
		return addHttpProtocol;
	}

	public String getSimpleDateFormatString() {
		return simpleDateFormatString;
	}

	public ThreadSafeDateFormat getDateFormat() {
		return dateFormat;
	}
	
	/**
	 * Precondition: a date format must have been set. Otherwise dateFormat is null and this throws
	 * NullPointerException.
	 */
	public String getDatePattern() {
		return dateFormat.toPattern();
	}

	/**
	 * @return the tokenKeywordType
	 */
	public int getTokenKeywordType() {
		return tokenKeywordType;
	}

	/**
	 * @return the useHeaderForKeywords
	 */
	public boolean isUseHeaderForKeywords() {
		return useHeaderForKeywords;
	}

	/**
	 * @return the headerRecordStartsWith
	 */
	public String getHeaderRecordStartsWith() {
		return headerRecordStartsWith;
	}

	/**
	 * @return the commentCharacter
	 */
	public String getCommentCharacter() {
		return commentCharacter;
	}

	/**
	 * @return the regexPatternString
	 */
	public String getRegexPatternString() {
		return regexPatternString;
	}
	
	public Pattern getRegexPattern() {
		return regexPattern;
	}

	/**
	 * @param parser the cfgParser to set
	 */
	public void setCfgParser(LogfileParseReader parser) {
		this.cfgParser = parser;
	}

	/**
	 * @param value the logsClassname to set
	 */
	public void setLogsClassname(String value) {
		this.logsClassname = value;
	}

	/**
	 * @param value the filename to set
	 */
	public void setFilename(String value) {
		this.filename = value;
	}

	/**
	 * @param value the logsFolder to set
	 */
	public void setLogsFolder(String value) {
		this.logsFolder = value;
	}
	
	/**
	 * @param value the sslString to set
	 */
	public void setSslString(String value) {
		// Input is lowercased with the default locale, so later comparisons should use lowercase
		// values. Null keeps the previous value.
		if (value != null) this.sslString = value.toLowerCase();
	}

	/**
	 * @param value the sslStringWhere to set
	 */
	public void setSslStringWhere(String value) {
		// Stored lowercase, for example "Protocol" becomes "protocol". Null keeps the previous
		// value.
		if (value != null) this.sslStringWhere = value.toLowerCase();
	}

	/**
	 * @param value the sslStringHow to set
	 */
	public void setSslStringHow(String value) {
		// Stored lowercase, for example "startsWith" becomes "startswith". Null keeps the previous
		// value.
		if (value != null) this.sslStringHow = value.toLowerCase();
	}

	/**
	 * @param value the addHttpProtocol to set
	 */
	public void setAddHttpProtocol(boolean value) {
		this.addHttpProtocol = value;
	}

	/**
	 * The string is stored before the formatter is built. If construction throws, the string field
	 * already holds the new pattern while dateFormat keeps the old formatter.
	 */
	public void setSimpleDateFormatString(String pattern) {
		
		this.simpleDateFormatString = pattern;
		
		// "real" SDF object created here
		createDateFormat(this.getSimpleDateFormatString());			
	}
	
	private void createDateFormat(String pattern) {
		// A fixed English locale makes month and day names parse the same way whatever the
		// platform locale is.
		this.setDateFormat(new ThreadSafeDateFormat(pattern, Locale.ENGLISH));		
	}
	
	public void setDateFormat(ThreadSafeDateFormat simpleDateFormat) {
		this.dateFormat = simpleDateFormat;
	}
	
	public void setTokenKeywordTypeName(String name) {
		setTokenKeywordType(DateFormatter2.parseInt(-1, name));
	}
	
	public void setTokenKeywordType(int type) {
		this.tokenKeywordType = type;
	}
	
	/**
	 * @param value the useHeaderForKeywords to set
	 */
	public void setUseHeaderForKeywords(boolean value) {
		this.useHeaderForKeywords = value;
	}

	/**
	 * @param value the headerRecordStartsWith to set
	 */
	public void setHeaderRecordStartsWith(String value) {
		this.headerRecordStartsWith = value;
	}

	/**
	 * @param value the commentCharacter to set
	 */
	public void setCommentCharacter(String value) {
		// Null is ignored, so the "#" set in the constructor stays until a non-null value arrives.
		if (value != null) this.commentCharacter = value;
	}

	/**
	 * @param value the regexPatternString to set
	 */
	public void setRegexPatternString(String value) {
		
		// Null is ignored, so once a pattern is set it cannot be cleared through this setter.
		if (value != null) {

			// The string is assigned before compiling. If Pattern.compile throws
			// PatternSyntaxException, regexPatternString holds the bad text while regexPattern
			// keeps the earlier pattern or stays null.
			this.regexPatternString = value;
			
			// we have a String, compile the regex pattern
			compileRegexPattern();
		}
	}
	
	/**
	 * Recompiles from the stored string on every call. The compiled pattern is the one describe
	 * and getRegexPattern use.
	 */
	private void compileRegexPattern() {
		
		if (regexPatternString != null) {
			regexPattern = Pattern.compile(regexPatternString);
		}
	}

}
// *EOF*
