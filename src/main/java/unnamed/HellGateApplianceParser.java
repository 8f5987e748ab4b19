/*
 * Sets up parsing for one appliance log format from an XML parse description rather than from
 * fixed positions. isLogfileAccepted records the current file and, when tokens are not yet set,
 * resets parseConfig. It then calls onReset, which reloads the XML into the static parserConfig
 * and copies each field's index or keyword lookup into parseConfig. When the XML asks for it, it
 * then maps keywords to column positions taken from the file's header. parserConfig is only
 * assigned in onReset, so verifyRecordLogfileSpecific and getDateTimeLong rely on a reset having
 * run first.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class HellGateApplianceParser extends LogfileParser {
	
	public static String logName = "logsEsafeHellGateAppliance";

	/**
	 * Resolved through resolveConfigPath and read again on every reset.
	 */
	private static final String configFileName = "logsEsafeHellGateAppliance.xml";
	
	/**
	 * Static, so one copy is shared by every instance; each onReset replaces it with a freshly
	 * read one.
	 */
	private static LogfileParseReader parserConfig = null;
	
	public HellGateApplianceParser(cfsCfgMaster myMaster) {
		super(myMaster, -1);
		
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logName, "constructor", "BEGIN...");
		}
		
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(logName, "constructor", "END.");
		}
	}

	@Override
	public void initialize(boolean isConfigured) {
		// Only result codes are set up here; the field layout is loaded per log file in
		// isLogfileAccepted.
		setupResultCodes(isConfigured);
	}

	@Override
	public boolean isLogfileAccepted(LogfileData logInfo) {
		final String methodName = "setLogfileParseData";
		boolean value = true;

		// First thing to do is to set our LogRecord
		setCurrentLogfile(logInfo);
		
		// Once tokens are set the current layout is kept, the XML is not reread, and true is
		// returned.
		if (parseConfig.tokensSet) {
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(logName, methodName, "The Logfile Parse Data has already been set for(" + logInfo.getFullName() + ")");
			}
		}
		else {
			// Reset the parse data, preferences, etc
			parseConfig.resetAll();
			// resetAll runs before onReset, so the values onReset copies from the XML are the ones
			// left in parseConfig afterwards.
			parseConfig.setLogsClassname(logName);
			onReset();

			// parserConfig was just rebuilt by onReset, so it is non-null here; the header scan's
			// result becomes the return value.
			if (parserConfig.getData().useHeaderForKeywordsUsed()) {
				value = setupParsingBasedOnHeader(logInfo);
			}
			
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(logName, methodName, "The Logfile Parse Data is now set for(" + logInfo.getFullName() + ")");
			}
		}

		return value;
	}

	//
	// Initialize
	//
	@Override
	public void onReset() {
		final String methodName = "setupSpecificParseData";
		
		// The XML is read afresh on each reset, so changes to it apply to the next log file whose
		// tokens are not yet set.
		String parserFileName = resolveConfigPath(configFileName);
		parserConfig = new LogfileParseReader(parserFileName);
		
		if (logging.getInstance().pdebugReady()) {
			logging.getInstance().pdebug(logName, methodName, "cfgParser.toString(" + parserConfig.getData().toString() + ")");
		}

		//
		// Set the parse offsets based on which indices have been set
		//
		if (parserConfig.getData().lookupIpAddressUsed()) {
			if (parserConfig.getData().lookupIpAddressIndice()) {
				parseConfig.setIpType(LogParseData.INDEX);
				parseConfig.setIpIndex(parserConfig.getData().indexIpAddressGet());
			}
			else if (parserConfig.getData().lookupIpAddressKeyword()) {
				parseConfig.setIpType(LogParseData.KEYWORD);
				parseConfig.setIpKeyword(parserConfig.getData().keywordIpAddressGet());
			}
		} 

		if (parserConfig.getData().lookupUsernameUsed()) {
			if (parserConfig.getData().lookupUsernameIndice()) {
				parseConfig.setLoginType(LogParseData.INDEX);
				parseConfig.setLoginIndex(parserConfig.getData().indexUsernameGet());
			}
			else if (parserConfig.getData().lookupUsernameKeyword()) {
				parseConfig.setLoginType(LogParseData.KEYWORD);
				parseConfig.setLoginKeyword(parserConfig.getData().keywordUsernameGet());
			}
		} 

		if (parserConfig.getData().lookupDateUsed()) {
			if (parserConfig.getData().lookupDateIndice()) {
				parseConfig.setDateType(LogParseData.INDEX);
				parseConfig.setDateIndex(parserConfig.getData().indexDateGet());
			}
			else if (parserConfig.getData().lookupDateKeyword()) {
				parseConfig.setDateType(LogParseData.KEYWORD);
				parseConfig.setDateKeyword(parserConfig.getData().keywordDateGet());
			}
		} 

		if (parserConfig.getData().lookupTimeUsed()) {
			if (parserConfig.getData().lookupTimeIndice()) {
				parseConfig.setTimeType(LogParseData.INDEX);
				parseConfig.setTimeIndex(parserConfig.getData().indexTimeGet());
			}
			else if (parserConfig.getData().lookupTimeKeyword()) {
				parseConfig.setTimeType(LogParseData.KEYWORD);
				parseConfig.setTimeKeyword(parserConfig.getData().keywordTimeGet());
			}
		} 

		if (parserConfig.getData().lookupBytesUsed()) {
			if (parserConfig.getData().lookupBytesIndice()) {
				parseConfig.setBytesType(LogParseData.INDEX);
				parseConfig.setBytesIndex(parserConfig.getData().indexBytesGet());
			}
			else if (parserConfig.getData().lookupBytesKeyword()) {
				parseConfig.setBytesType(LogParseData.KEYWORD);
				parseConfig.setBytesKeyword(parserConfig.getData().keywordBytesGet());
			}
		} 

		if (parserConfig.getData().lookupResultCodeUsed()) {
			if (parserConfig.getData().lookupResultCodeIndice()) {
				parseConfig.setRcType(LogParseData.INDEX);
				parseConfig.setRcIndex(parserConfig.getData().indexResultCodeGet());
			}
			else if (parserConfig.getData().lookupResultCodeKeyword()) {
				parseConfig.setRcType(LogParseData.KEYWORD);
				parseConfig.setRcKeyword(parserConfig.getData().keywordResultCodeGet());
			}
		} 

		if (parserConfig.getData().lookupProtocolUsed()) {
			if (parserConfig.getData().lookupProtocolIndice()) {
				parseConfig.setProtocolType(LogParseData.INDEX);
				parseConfig.setProtocolIndex(parserConfig.getData().indexProtocolGet());
			}
			else if (parserConfig.getData().lookupProtocolKeyword()) {
				parseConfig.setProtocolType(LogParseData.KEYWORD);
				parseConfig.setProtocolKeyword(parserConfig.getData().keywordProtocolGet());
			}
		} 

		if (parserConfig.getData().lookupUrlUsed()) {
			if (parserConfig.getData().lookupUrlIndice()) {
				parseConfig.setUrlType(LogParseData.INDEX);
				parseConfig.setUrlIndex(parserConfig.getData().indexUrlGet());
			}
			else if (parserConfig.getData().lookupUrlKeyword()) {
				parseConfig.setUrlType(LogParseData.KEYWORD);
				parseConfig.setUrlKeyword(parserConfig.getData().keywordUrlGet());
			}
		} 

		// Alternate URL fields use the same index-or-keyword rule as the main URL.
		if (parserConfig.getData().lookupUrlAlt1Used()) {
			if (parserConfig.getData().lookupUrlAlt1Indice()) {
				parseConfig.setUrlAlt1Type(LogParseData.INDEX);
				parseConfig.setUrlAlt1Index(parserConfig.getData().indexUrlAlt1Get());
			}
			else if (parserConfig.getData().lookupUrlAlt1Keyword()) {
				parseConfig.setUrlAlt1Type(LogParseData.KEYWORD);
				parseConfig.setUrlAlt1Keyword(parserConfig.getData().keywordUrlAlt1Get());
			}
		} 

		if (parserConfig.getData().lookupUrlAlt2Used()) {
			if (parserConfig.getData().lookupUrlAlt2Indice()) {
				parseConfig.setUrlAlt2Type(LogParseData.INDEX);
				parseConfig.setUrlAlt2Index(parserConfig.getData().indexUrlAlt2Get());
			}
			else if (parserConfig.getData().lookupUrlAlt2Keyword()) {
				parseConfig.setUrlAlt2Type(LogParseData.KEYWORD);
				parseConfig.setUrlAlt2Keyword(parserConfig.getData().keywordUrlAlt2Get());
			}
		} 

		// The remaining settings are copied only when the XML marks them used; otherwise
		// parseConfig keeps its prior value.
		if (parserConfig.getData().sslStringUsed()) {
			parseConfig.sslString = parserConfig.getData().sslStringGet();
		}

		if (parserConfig.getData().tokenDelimiterUsed()) {
			parseConfig.tokenDelimiter = parserConfig.getData().tokenDelimiterGet();
		}

		if (parserConfig.getData().tokenHeaderDelimiterUsed()) {
			parseConfig.tokenHeaderDelimiter = parserConfig.getData().tokenHeaderDelimiterGet();
		}

		if (parserConfig.getData().recordVerificationUsed()) {
			parseConfig.recordVerification = parserConfig.getData().recordVerificationGet();
		}

		// The XML's keyword token delimiter is stored as tokenSeparator.
		if (parserConfig.getData().keywordTokenDelimiterUsed()) {
			parseConfig.tokenSeparator = parserConfig.getData().keywordTokenDelimiterGet();
		}

		if (parserConfig.getData().tokenKeywordTypeUsed()) {
			parseConfig.tokenKeywordType = parserConfig.getData().tokenKeywordTypeGet();
		}

		if (parserConfig.getData().useHeaderForKeywordsUsed()) {
			parseConfig.useHeaderForKeywords = parserConfig.getData().useHeaderForKeywordsGet();
		}

		if (parserConfig.getData().commentCharacterUsed()) {
			parseConfig.setCommentCharacter(parserConfig.getData().commentCharacterGet());
		}

	}
	
	/**
	 * Turns keyword lookups into index lookups by finding each configured keyword among the header
	 * columns. It relies on onReset having filled the keywords and header delimiter first.
	 */
	public boolean setupParsingBasedOnHeader(LogfileData logInfo) {
		final String methodName = "setupParsingBasedOnHeader";
		boolean value = true;
		
		String line=null;
		String token=null;
		int index=0, offset = 0;
		
		line = getHeaderRecord(logInfo.getFullName());
		line = preprocessRecord(line);
		
		// A missing header is only logged; the method still returns true and the keyword settings
		// stay as they were.
		if (line == null) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(logName, methodName, "ERROR: Unable to get header record for(" + logInfo.getFullName() + ")");
			}
		}
		else {
			// Columns are numbered from 1 and offset stays 0, so a field's index is its header
			// position. For example, the header "date time c-ip" split on spaces, with keywords
			// "date" and "c-ip", gives date index 1 and IP index 3.
			index = 1;
			token = StringUtil.getTokenIndex(line, parseConfig.getTokenHeaderDelimiter(), index);
			
			// The loop ends when getTokenIndex returns null past the last column.
			while (token != null) {
				// Keywords are tested in this order, so if two fields share a keyword the earlier
				// one takes the column. Only these eight fields can be mapped from the header.
				if (token.equals(parseConfig.getIpKeyword())) {
					parseConfig.setIpType(LogParseData.INDEX);
					parseConfig.setIpIndex(index + offset);
				}
				else if (token.equals(parseConfig.getLoginKeyword())) {
					parseConfig.setLoginType(LogParseData.INDEX);
					parseConfig.setLoginIndex(index + offset);
				}
				else if (token.equals(parseConfig.getDateKeyword())) {
					parseConfig.setDateType(LogParseData.INDEX);
					parseConfig.setDateIndex(index + offset);
				}
				else if (token.equals(parseConfig.getTimeKeyword())) {
					parseConfig.setTimeType(LogParseData.INDEX);
					parseConfig.setTimeIndex(index + offset);
				}
				else if (token.equals(parseConfig.getProtocolKeyword())) {
					parseConfig.setProtocolType(LogParseData.INDEX);
					parseConfig.setProtocolIndex(index + offset);
				}
				else if (token.equals(parseConfig.getUrlKeyword())) {
					parseConfig.setUrlType(LogParseData.INDEX);
					parseConfig.setUrlIndex(index + offset);
				}
				else if (token.equals(parseConfig.getRcKeyword())) {
					parseConfig.setRcType(LogParseData.INDEX);
					parseConfig.setRcIndex(index + offset);
				}
				else if (token.equals(parseConfig.getBytesKeyword())) {
					parseConfig.setBytesType(LogParseData.INDEX);
					parseConfig.setBytesIndex(index + offset);
				}
				else {
					// An unmatched column is logged at error level but does not make the header
					// fail.
					if (logging.getInstance().perrReady()) {
						logging.getInstance().perr(logName, methodName, token + " is NOT USED.");
					}
				}

				index = index + 1;
				token = StringUtil.getTokenIndex(line, parseConfig.tokenHeaderDelimiter, index);
			}
		}
		
		// value is never changed, so this is always true.
		return value;
	}
	
	@Override
	public boolean verifyRecordLogfileSpecific(String record) {
		// A record is accepted only when verification is configured in the XML and the marker
		// occurs after the first character. A null record, or one that starts with the marker,
		// gives false.
		boolean value = false;

		if ((parserConfig.getData().recordVerificationUsed() == true)
				&& (record != null)
				&& (record.indexOf(parseConfig.recordVerification) > 0)) {
			value = true;
		}
		
		return value;
	}

	@Override
	public long getDateTimeLong(String data) {
		long value = 0;
		// With no usable date index, the whole line goes to the format matcher unchanged.
		String dateTime = data;

		if (parseConfig.isDateIndexType()) {
			if (parseConfig.getDateIndex() > 0) {

				// Date and time come from tokens 2 and 3 of the line, joined with a single space
				// when the XML marks time used.
				String dateComponent = getToken(data, 2);
				dateTime = dateComponent;
				
				// The XML's strip string is removed from both the date and the time parts before
				// they are parsed.
				if (dateTime != null && parserConfig.getData().stripStringUsernameUsed()) {
					dateTime = dateTime.replace(parserConfig.getData().stripStringUsernameGet(), "");
				}

				if (parserConfig.getData().lookupTimeUsed()) {
					String timeComponent = "";
					
					timeComponent = getToken(data, 3);
					
					if (timeComponent != null && parserConfig.getData().stripStringUsernameUsed()) {
						timeComponent = timeComponent.replace(parserConfig.getData().stripStringUsernameGet(), "");
					}
					
					dateTime = dateComponent + " " + timeComponent;
				}
			}
		}
		
		// The format detected on the first timestamp is stored in parseConfig and reused for later
		// lines; if no format matches, 0 is returned.
		if (parseConfig.getDateFormat() == null) {
			parseConfig.setDateFormat(DateUtil.findMatchingFormat(dateTime));
		}

		if (parseConfig.getDateFormat() != null) {
			value = DateUtil.parseWithFormat(parseConfig.getDateFormat(), dateTime);
		}

		return value;
	}	

}
