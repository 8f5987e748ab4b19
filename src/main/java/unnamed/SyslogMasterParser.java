/*
 * Parses syslog firewall records made of "name=value" fields, pulling login, IP address, date and
 * time, URL, result code and byte count from each line. While parseConfig.tokensSet is false,
 * isLogfileAccepted runs onReset and then resetAll, and switches each token slot to keyword lookup
 * with a keyword taken from the string fields onReset filled. Each per-field getter goes through
 * getToken, which repeats that setup when a slot has no usable lookup type. The getters then
 * reject a keyword found inside a longer name. parseUrls joins site and page and hands the URL to
 * the shared recorder.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class SyslogMasterParser extends LogfileParser {

	/**
	 * Public, static and mutable; it tags every log call here, so SyslogParser's inherited methods
	 * log under this name too.
	 */
	public static String syslogMasterSourceName = "logsSyslogMaster";

	/**
	 * The priority is passed through to LogfileParser unchanged.
	 */
	public SyslogMasterParser(cfsCfgMaster cfgMaster, int priority) {
		super(cfgMaster, priority);
	}

	// //////////////////////////////////////////////////////////
	// ////////////////// Overridden Routines ////////////////////
	// //////////////////////////////////////////////////////////

	@Override
	public void initialize(boolean resetSummarys) {
		// Owner name is set before setupResultCodes, which gets the reset flag unchanged.
		ownerName = "firewall";
		setupResultCodes(resetSummarys);
	}

	@Override
	public boolean isLogfileAccepted(LogfileData logfile) {
		// Never changed, so every logfile is accepted; the call matters for its side effects on
		// the current logfile and parseConfig.
		boolean result = true;
		this.setCurrentLogfile(logfile);
		if (parseConfig.tokensSet == true) {
			if (logging.getInstance().pmedReady())
				logging
						.getInstance()
						.pmed(
								syslogMasterSourceName,
								"setLogfileParseData",
								"The Logfile Parse Data has already been set for("
										+ logfile.getFullName() + ")");
		} else {
			// onReset runs before resetAll here, and the keyword assignments below read string
			// fields onReset sets, such as protocolToken holding "time=".
			onReset();
			parseConfig.resetAll();
			parseConfig.setLogsClassname(syslogMasterSourceName);
			// every token is looked up by keyword (2); -1 leaves it unused
			parseConfig
					.setLoginType(LogParseData.KEYWORD);
			parseConfig
					.setIpType(LogParseData.KEYWORD);
			parseConfig
					.setDateType(LogParseData.KEYWORD);
			// onReset never sets urlAlt1Token; a value of "E" turns the time slot off, and the
			// time keyword below is then skipped.
			if (parseConfig.urlAlt1Token
					.equals("E")) {
				parseConfig
						.setTimeType(LogParseData.NOT_USED);
			} else {
				parseConfig
						.setTimeType(LogParseData.KEYWORD);
			}
			parseConfig
					.setProtocolType(LogParseData.KEYWORD);
			parseConfig.setUrlType(LogParseData.KEYWORD);
			parseConfig.setUrlAlt1Type(LogParseData.KEYWORD);
			// ipDefault works the same way for the URL Alt2 slot: "E" turns it off and skips its
			// keyword.
			if (parseConfig.ipDefault.equals("E")) {
				parseConfig.setUrlAlt2Type(LogParseData.NOT_USED);
			} else {
				parseConfig
						.setUrlAlt2Type(LogParseData.KEYWORD);
			}
			parseConfig.setRcType(LogParseData.KEYWORD);
			parseConfig
					.setBytesType(LogParseData.KEYWORD);

			// Each keyword comes from a field onReset filled, not from the field of the same name:
			// date "time=", login "id=", IP "src=", protocol "proto=", URL "dstname=", URL Alt1
			// "arg=", result code "result=" and bytes "sent=".
			parseConfig.setDateKeyword(parseConfig.protocolToken);
			if (!parseConfig.urlAlt1Token
					.equals("E")) {
				parseConfig.setTimeKeyword(parseConfig.urlAlt1Token);
			}
			parseConfig.setLoginKeyword(parseConfig.protocolDefault);
			parseConfig.setIpKeyword(parseConfig.urlAlt2Token);
			parseConfig.setProtocolKeyword(parseConfig.rcToken);
			parseConfig.setUrlKeyword(parseConfig.bytesToken);
			parseConfig.setUrlAlt1Keyword(parseConfig.loginDefault);
			if (!parseConfig.ipDefault
					.equals("E")) {
				parseConfig.setUrlAlt2Keyword(parseConfig.ipDefault);
			}
			parseConfig.setRcKeyword(parseConfig.urlAlt1Default);
			parseConfig
					.setBytesKeyword(parseConfig.dateDefault);
			if (logging.getInstance().pmedReady())
				logging
						.getInstance()
						.pmed(
								syslogMasterSourceName,
								"setLogfileParseData",
								"The Logfile Parse Data is now set for("
										+ logfile.getFullName() + ")");
		}
		return result;
	}

	/**
	 * Fixed settings for this format, with no configuration file. isLogfileAccepted calls
	 * setCurrentLogfile before this, and the delimiter test below reads this.logfileName.
	 * recordVerification is matched against a lowercased line, so it must stay lowercase.
	 * loginToken "dstname=" is the marker verifyRecordLogfileSpecific requires; it is the same
	 * string as the URL keyword.
	 */
	@Override
	public void onReset() {
		parseConfig.setTokenDelimiter(" ");
		parseConfig.tokenKeywordType = 1;
		parseConfig.setAddHttpProtocol(true);
		// Matched in parseUrls against the lowercased protocol value to decide whether to add a
		// port.
		parseConfig.setSslString("tcp/443");
		parseConfig.protocolDefault = "id=";
		parseConfig.protocolToken = "time=";
		parseConfig.urlAlt2Token = "src=";
		parseConfig.dateDefault = "sent=";
		parseConfig.urlAlt1Default = "result=";
		parseConfig.rcToken = "proto=";
		parseConfig.bytesToken = "dstname=";
		parseConfig.loginDefault = "arg=";
		parseConfig.recordVerification = "proto=http";
		parseConfig.loginToken = "dstname=";
		parseConfig.strictMode = true;
		// These char delimiters are separate from the string delimiter " " that getToken passes to
		// its lookups.
		parseConfig.tokenDelimiterChar = '\t';
		parseConfig.tokenHeaderDelimiterChar = ' ';
		String testRecord = "";
		testRecord = getFirstRecordPastHeader(this.logfileName);
		// The delimiter char changes from tab to comma only when the first record holds a comma
		// after its first character: for "a,b" the index is 1, so a comma is used, while a comma
		// at position 0 is ignored.
		if (testRecord.indexOf(",") > 0)
			parseConfig.tokenDelimiterChar = ',';
	}

	/**
	 * Slot numbers run from 0 (login) to 11 (custom), as named in the error branch below. The
	 * value comes from the slot's index or keyword lookup. Surrounding quotes are then removed,
	 * and null is returned when the slot has no usable type.
	 */
	@Override
	public String getToken(String inputLine, int token) {
		String result = null;
		// token lookup types: 1 = by index, 2 = by keyword
		if (parseConfig.tokenTypes[token] != 1
				&& parseConfig.tokenTypes[token] != 2) {
			if (logging.getInstance().perrReady())
				logging
						.getInstance()
						.perr(
								syslogMasterSourceName,
								"getTokenFromLogFile:1",
								"ERROR:parse data not setup for the logfile("
										+ this.logfileName
										+ "). attempt to reset.");
			if (this.isLogfileAccepted(currentLogfile) == false) {
				if (logging.getInstance().perrReady())
					logging
							.getInstance()
							.perr(
									syslogMasterSourceName,
									"getTokenFromLogFile:1",
									"ERROR:unable to set the parse data for the logfile("
											+ this.logfileName + ")");
			} else {
				if (logging.getInstance().perrReady())
					logging
							.getInstance()
							.perr(
									syslogMasterSourceName,
									"getTokenFromLogFile:1",
									"reset the parse data for the logfile("
											+ this.logfileName + ")");
				currentLogfile.setParseData(parseConfig);
			}

		}
		if (parseConfig.tokenTypes[token] == 1) {
			result = StringUtil.getTokenIndex(inputLine, parseConfig
					.getTokenDelimiter(), parseConfig.tokenIndexes[token]);
		} else if (parseConfig.tokenTypes[token] == 2) {
			result = StringUtil.getTokenKeywordBetween(
					parseConfig.tokenKeywordType,
					inputLine,
					parseConfig.getTokenDelimiter(),
					parseConfig.tokenKeywords[token], "\"");
			if (result != null) {
				// A keyword lookup can return the whole "name=value" field. When "=" appears after
				// position 0, only the second "="-separated piece is kept, so "src=host:5000"
				// becomes "host:5000"; a value starting with "=" is left whole.
				if (result.indexOf("=") > 0) {
					result = StringUtil.getTokenIndex(result, "=", 2);
				}
			}
		} else {
			// Names the slot only for the error log; result stays null.
			StringBuffer tokenType = new StringBuffer();
			if (token == 0) {
				tokenType.append("Login Name");
			} else if (token == 1) {
				tokenType.append("IP Address");
			} else if (token == 2) {
				tokenType.append("Date");
			} else if (token == 3) {
				tokenType.append("Time");
			} else if (token == 4) {
				tokenType.append("Protocol");
			} else if (token == 5) {
				tokenType.append("URL");
			} else if (token == 6) {
				tokenType.append("URL Alt1");
			} else if (token == 7) {
				tokenType.append("URL Alt2");
			} else if (token == 8) {
				tokenType.append("Result Code");
			} else if (token == 9) {
				tokenType.append("Bytes Read");
			} else if (token == 10) {
				tokenType.append("Category Name");
			} else if (token == 11) {
				tokenType.append("Custom Defined");
			} else {
				tokenType.append("*UNKNOWN*");
			}
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(syslogMasterSourceName,
						"getTokenFromLogFile:1",
						"ERROR:unknown token lookup type("
								+ parseConfig.tokenTypes[token] + "),index="
								+ tokenType.toString());
		}
		if (result != null) {
			// Removes at most one leading and one trailing double quote, so "\"YYYY-MM-DD
			// HH:MM:SS\"" becomes the bare date and time.
			if (result.startsWith("\""))
				result = result.substring(1, result.length());
			if (result.endsWith("\""))
				result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	@Override
	public long getDateTimeLong(String inputLine) {
		String methodName = "getDateTimeLong";
		long result = 0;
		// Converts the record to an Apache-style "[DD/Mon/YYYY:HH:MM:SS" string, with no closing
		// bracket or zone, and parses that.
		result = DateUtil.parseApacheLogDate(formatHttpdDateTimeOnly(inputLine));
		return result;
	}

	@Override
	public boolean verifyRecordLogfileSpecific(String inputLine) {
		// Accepted only if the lowercased line holds at least one of the three protocol markers
		// and also loginToken; "proto=TCP/443 dstname=host" passes, while a line without
		// "dstname=" fails whatever its protocol.
		String lowerCaseLine = inputLine.toLowerCase();
		boolean result = false;
		if (lowerCaseLine.indexOf(parseConfig.recordVerification) == -1
				&& lowerCaseLine.indexOf("proto=tcp/http") == -1
				&& lowerCaseLine.indexOf("proto=tcp/443") == -1) {
			if (lowerCaseLine.indexOf(parseConfig.recordVerification) == -1) {
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(syslogMasterSourceName,
							"verifyRecordLogfileSpecific",
							"ERROR:inputLine=DOES NOT CONTAIN("
									+ parseConfig.recordVerification + ")");
			} else if (lowerCaseLine.indexOf("proto=tcp/http") == -1) {
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(syslogMasterSourceName,
							"verifyRecordLogfileSpecific",
							"ERROR:inputLine=DOES NOT CONTAIN("
									+ "proto=tcp/http" + ")");
			} else {
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(syslogMasterSourceName,
							"verifyRecordLogfileSpecific",
							"ERROR:inputLine=DOES NOT CONTAIN(" + "proto=tcp/443"
									+ ")");
			}
		} else if (lowerCaseLine.indexOf(parseConfig.loginToken) == -1) {
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(syslogMasterSourceName,
						"verifyRecordLogfileSpecific",
						"ERROR:inputLine=DOES NOT CONTAIN("
								+ parseConfig.loginToken + ")");
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public String formatHttpdDateTimeOnly(String inputLine) {
		String methodName = "convertDateTimeToHttpdDateTime";
		// Returns null for a null line or for a month outside 1..12.
		String result = null;
		if (inputLine != null) {
			String dayStr = "";
			String monthStr = "";
			String yearStr = "";
			String hourStr = "";
			String minuteStr = "";
			String secondStr = "";
			int hourInt = -1;
			String dateString = "";
			String timeString = "";
			// getToken has already taken the quotes off the value: "YYYY-MM-DD HH:MM:SS".
			dateString = getToken(inputLine, 2);
			// The time part is taken first because dateString is overwritten with its date part on
			// the next line.
			timeString = StringUtil.getTokenIndex(dateString, " ", 2);
			dateString = StringUtil.getTokenIndex(dateString, " ", 1);
			yearStr = StringUtil.getTokenIndex(dateString, "-", 1);
			monthStr = StringUtil.getTokenIndex(dateString, "-", 2);
			// The month number counts from 1, so "03" maps to monthShortNames[2]; a record
			// without one has no time.
			int monthInt = DateFormatter2.parseInt(0, monthStr);
			if (monthInt < 1 || monthInt > 12)
				return result;
			monthStr = DateUtil.monthShortNames[monthInt - 1];
			dayStr = StringUtil.getTokenIndex(dateString, "-", 3);
			// The hour goes through an int and back, so "9" and "09" both come out as "09" after
			// padding.
			hourInt = DateFormatter2.parseInt(0, StringUtil.getTokenIndex(timeString,
					":", 1));
			minuteStr = StringUtil.getTokenIndex(timeString, ":", 2);
			secondStr = StringUtil.getTokenIndex(timeString, ":", 3);
			dayStr = StringUtil.padAligned(dayStr, "0", 2, "__RIGHT");
			minuteStr = StringUtil.padAligned(minuteStr, "0", 2, "__RIGHT");
			secondStr = StringUtil.padAligned(secondStr, "0", 2, "__RIGHT");
			hourStr = DateFormatter2.intToString("ERROR", hourInt);
			hourStr = StringUtil.padAligned(hourStr, "0", 2, "__RIGHT");
			// Traced: "YYYY-3-7 9:05:02" gives "[07/" + monthShortNames[2] + "/YYYY:09:05:02".
			result = "[" + dayStr + "/" + monthStr + "/" + yearStr + ":"
					+ hourStr + ":" + minuteStr + ":" + secondStr;
		}
		return result;
	}

	@Override
	public String getIpAddress(String inputLine) {
		String methodName = "getIpAddress";
		Object lookupObject = null;
		int delimiterIndex = -1;
		// Slot 1 uses the "src=" keyword.
		String result = getToken(inputLine, 1);
		if (result != null) {
			try {
				delimiterIndex = inputLine.indexOf(parseConfig.getIpKeyword());
				// A keyword found after a non-space character belongs to a longer name, so the
				// value is dropped. When the keyword starts the line, or is absent, the value is
				// kept as is, with no port removed.
				if (delimiterIndex > 0) {
					if (inputLine.charAt(delimiterIndex - 1) != ' ')
						result = null;
					else {
						// Keeps the text before the first ":", dropping a port: "host:5000"
						// becomes "host".
						String temp = StringUtil.getTokenIndex(result, ":", 1);
						if (temp != null) {
							result = temp;
						}
					}
				}
			} catch (StringIndexOutOfBoundsException e) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(syslogMasterSourceName,
							methodName, "ERROR:" + e.toString());
				if (logging.getInstance().perrReady())
					logging
							.getInstance()
							.perr(
									syslogMasterSourceName,
									methodName,
									"ERROR:inputLine(" + inputLine + ")");
				result = null;
			} catch (NullPointerException e) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(syslogMasterSourceName,
							methodName, "ERROR:" + e.toString());
				if (logging.getInstance().perrReady())
					logging
							.getInstance()
							.perr(
									syslogMasterSourceName,
									methodName,
									"ERROR:inputLine(" + inputLine + ")");
				result = null;
			} catch (Exception e) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(syslogMasterSourceName,
							methodName, "ERROR:" + e.toString());
				if (logging.getInstance().perrReady())
					logging
							.getInstance()
							.perr(
									syslogMasterSourceName,
									methodName,
									"ERROR:inputLine(" + inputLine + ")");
				result = null;
			}
		}
		return result;
	}

	@Override
	public String getLoginName(String inputLine) {
		Object lookupObject = null;
		int delimiterIndex = -1;
		String result;
		// Slot 0 uses the "id=" keyword; only the first occurrence of that keyword in the line
		// decides the boundary check.
		result = getToken(inputLine, 0);
		if (result != null) {
			try {
				delimiterIndex = inputLine
						.indexOf(parseConfig.tokenKeywords[0]);
				if (delimiterIndex > 0) {
					if (inputLine.charAt(delimiterIndex - 1) != ' ')
						result = null;
					else if (result.indexOf(" ") > 0) {
						result = StringUtil.getTokenIndex(result, " ", 1);
					}
				}
			} catch (StringIndexOutOfBoundsException e) {
				// Unlike getIpAddress, caught exceptions are only logged and the token value is
				// still returned.
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(syslogMasterSourceName,
							"getLoginName", "ERROR:" + e.toString());
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(syslogMasterSourceName,
							"getLoginName", "ERROR:inputLine(" + inputLine + ")");
			} catch (NullPointerException e) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(syslogMasterSourceName,
							"getLoginName", "ERROR:" + e.toString());
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(syslogMasterSourceName,
							"getLoginName", "ERROR:inputLine(" + inputLine + ")");
			} catch (Exception e) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(syslogMasterSourceName,
							"getLoginName", "ERROR:" + e.toString());
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(syslogMasterSourceName,
							"getLoginName", "ERROR:inputLine(" + inputLine + ")");
			}
		}
		return result;
	}

	@Override
	public void parseUrls(String inputLine) {
		Object lookupObject = null;
		String siteString = null;
		String pageString = null;
		String protocolString = null;
		// Slot 5 holds the site ("dstname="), the page comes from the URL Alt1 keyword ("arg="),
		// and slot 4 gives the protocol.
		siteString = getToken(inputLine, 5);
		// The page token keeps its "arg=" keyword unless the keyword lookup mode takes it off (1);
		// only its value is appended to the site value.
		pageString = StringUtil.getTokenKeyword(parseConfig.tokenKeywordType,
				inputLine, parseConfig.getTokenDelimiter(), parseConfig
						.getUrlAlt1Keyword());
		// Comparing against the bare keyword strings rejects fields that held only the keyword and
		// no value.
		if ((siteString != null) && (pageString != null)
				&& !(siteString.equals(parseConfig.bytesToken))
				&& !(pageString.equals(parseConfig.loginDefault))) {
			// Removes the page keyword prefix when present, so "arg=/" adds just "/" to the site.
			siteString = siteString + (pageString.startsWith(parseConfig.getUrlAlt1Keyword())
					? pageString.substring(parseConfig.getUrlAlt1Keyword().length()) : pageString);
			protocolString = getToken(inputLine, 4);
			if (protocolString != null
					&& protocolString.toLowerCase().equals(
							parseConfig.getSslString())) {
				// For an SSL protocol, the last character of the joined URL is replaced by ":" and
				// the second "/" piece of the protocol: "host" plus "/" with "tcp/443" gives
				// "host:443".
				siteString = siteString.substring(0, siteString.length() - 1)
						+ ":"
						+ StringUtil.getTokenIndex(protocolString, "/", 2);
			}

			// The recorder lives on masterConfig.dataSource, so every parser sharing that config
			// adds to the same URL store.
			masterConfig.dataSource.urlRecorder.addUrl(siteString, protocolString,
					parseConfig.getSslString(), parseConfig.isAddHttpProtocol());
		} else {
			if (siteString == null) {
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(syslogMasterSourceName,
							"setWebPage", "ERROR:site is null");
			} else if (pageString == null) {
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(syslogMasterSourceName,
							"setWebPage", "ERROR:page is null");
			} else if (siteString.equals(parseConfig.bytesToken)) {
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(syslogMasterSourceName,
							"setWebPage", "ERROR:site keyword has no value");
			} else if (pageString.equals(parseConfig.loginDefault)) {
				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(syslogMasterSourceName,
							"setWebPage", "ERROR:page keyword has no value");
			}
		}
	}

	@Override
	public String getResultCode(String inputLine) {
		String methodName = "getResultCode";
		Object lookupObject = null;
		int delimiterIndex = -1;
		// Slot 8 uses the "result=" keyword. Only the boundary check can clear the value; caught
		// exceptions are logged and the value is kept.
		String result = getToken(inputLine, 8);
		if (result != null) {
			try {
				delimiterIndex = inputLine
						.indexOf(parseConfig.tokenKeywords[8]);
				if (delimiterIndex > 0
						&& inputLine.charAt(delimiterIndex - 1) != ' ') {
					result = null;
				}
			} catch (StringIndexOutOfBoundsException e) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(syslogMasterSourceName,
							methodName, "ERROR:" + e.toString());
				if (logging.getInstance().perrReady())
					logging
							.getInstance()
							.perr(
									syslogMasterSourceName,
									methodName,
									"ERROR:inputLine(" + inputLine + ")");
			} catch (NullPointerException e) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(syslogMasterSourceName,
							methodName, "ERROR:" + e.toString());
				if (logging.getInstance().perrReady())
					logging
							.getInstance()
							.perr(
									syslogMasterSourceName,
									methodName,
									"ERROR:inputLine(" + inputLine + ")");
			} catch (Exception e) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(syslogMasterSourceName,
							methodName, "ERROR:" + e.toString());
				if (logging.getInstance().perrReady())
					logging
							.getInstance()
							.perr(
									syslogMasterSourceName,
									methodName,
									"ERROR:inputLine(" + inputLine + ")");
			}
		}
		return result;
	}

	@Override
	public double getBytesRead(String inputLine) {
		String methodName = "getVolume";
		double result = 0;
		int delimiterIndex = -1;
		// Slot 9 uses the "sent=" keyword.
		String bytesString = getToken(inputLine, 9);
		if (bytesString != null) {
			try {
				delimiterIndex = inputLine.indexOf(parseConfig
						.getBytesKeyword());
				// The value is parsed only when the keyword is found after position 0 and preceded
				// by a space. A keyword at the start of the line, or one not found, leaves the
				// result at 0.
				if (delimiterIndex > 0
						&& inputLine.charAt(delimiterIndex - 1) == ' ') {
					if (bytesString == null)
						result = 0;
					else {
						// Any value containing "-", such as a bare "-" placeholder, counts as 0;
						// other text is parsed with 0.0 as the fallback.
						if (bytesString.indexOf("-") > -1)
							result = 0;
						else
							result = DateFormatter2.parseDouble(0.0,
									bytesString);
					}
				}
			} catch (StringIndexOutOfBoundsException e) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(syslogMasterSourceName,
							methodName, "ERROR:" + e.toString());
				if (logging.getInstance().perrReady())
					logging
							.getInstance()
							.perr(
									syslogMasterSourceName,
									methodName,
									"ERROR:inputLine(" + inputLine + ")");
			} catch (NullPointerException e) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(syslogMasterSourceName,
							methodName, "ERROR:" + e.toString());
				if (logging.getInstance().perrReady())
					logging
							.getInstance()
							.perr(
									syslogMasterSourceName,
									methodName,
									"ERROR:inputLine(" + inputLine + ")");
			} catch (Exception e) {
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(syslogMasterSourceName,
							methodName, "ERROR:" + e.toString());
				if (logging.getInstance().perrReady())
					logging
							.getInstance()
							.perr(
									syslogMasterSourceName,
									methodName,
									"ERROR:inputLine(" + inputLine + ")");
			}
		}
		return result;
	}
}
