package unnamed;

import java.io.RandomAccessFile;
import java.util.Locale;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class TrendMicroIwssParser extends LogfileParser
{

	public static String LOG_NAME = "logsTrendMicroIwss";
	private final static String CONFIG_FILE_NAME = "logsTrendMicroIwss.xml";

	private static LogfileParseReader parseConfig2 = null;

	//--------------------------------------------------------------------------
	//	Constructor
	//--------------------------------------------------------------------------
	/** Create a TrendMicroIwss parser object.
	 *
	 * @param cfgMasterIn Reference to the main configuration object.
	 */
	public TrendMicroIwssParser(cfsCfgMaster cfgMasterIn)
	{
	  super(cfgMasterIn, -1);

		String methodName = "contructor";
		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(LOG_NAME, methodName, "BEGIN...");

		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(LOG_NAME, methodName, "END.");

	} // constructor

  public void initialize(boolean showErrors)
  {
	  setupResultCodes(showErrors);
  }

  //--------------------------------------------------------------------------
	//	Method
	//--------------------------------------------------------------------------
	/**
	 *
	 * @param currentFileIn
	 * @return always true
	 */
	public boolean isLogfileAccepted(LogfileData currentFileIn)
	{
		String methodName = "setLogfileParseData";
		boolean success = true;

		setCurrentLogfile(currentFileIn);

		// See If This Has Already Been Set (Only Set Once For Now)
		if (parseConfig.tokensSet)
		{
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(LOG_NAME, methodName, "The Logfile Parse Data has already been set for("+currentFileIn.getFullName()+")");
		}
		else
		{
			// Reset This Logfile Parse Data
			parseConfig.resetAll();

			// Set This Logfile Classname
			parseConfig.setLogsClassname(LOG_NAME);

			onReset();

			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(LOG_NAME, methodName, "The Logfile Parse Data is now set for("+currentFileIn.getFullName()+")");

		} // else

		return success;

	} // isLogfileAccepted


	public void onReset() {
		String configPath = resolveConfigPath(CONFIG_FILE_NAME);
		parseConfig2 = new LogfileParseReader(configPath);

		// Field lookup types: 1 = by index, 2 = by keyword

		// ------------------------------------------------------------------------
		// Determine Non-Default Fields (IP Addresses)
		// ------------------------------------------------------------------------
		if (parseConfig2.getData().lookupIpAddressUsed()) {
			if (parseConfig2.getData().lookupIpAddressIndice()) {
				parseConfig.setIpType(LogParseData.INDEX);
				parseConfig.setIpIndex(parseConfig2.getData().indexIpAddressGet());
			} else if (parseConfig2.getData().lookupIpAddressKeyword()) {
				parseConfig
					.setIpType(LogParseData.KEYWORD);
				parseConfig.setIpKeyword(parseConfig2.getData().keywordIpAddressGet());
			}
		}

		// ------------------------------------------------------------------------
		// Determine Non-Default Fields (Logins)
		// ------------------------------------------------------------------------
		if (parseConfig2.getData().lookupUsernameUsed()) {
			if (parseConfig2.getData().lookupUsernameIndice()) {
				parseConfig.setLoginType(LogParseData.INDEX);
				parseConfig.setLoginIndex(parseConfig2.getData().indexUsernameGet());
			} else if (parseConfig2.getData().lookupUsernameKeyword()) {
				parseConfig.setLoginType(LogParseData.KEYWORD);
				parseConfig.setLoginKeyword(parseConfig2.getData().keywordUsernameGet());
			}
		}

		// ------------------------------------------------------------------------
		// Determine Non-Default Fields (Dates)
		// ------------------------------------------------------------------------
		if (parseConfig2.getData().lookupDateUsed()) {
			if (parseConfig2.getData().lookupDateIndice()) {
				parseConfig.setDateType(LogParseData.INDEX);
				parseConfig.setDateIndex(parseConfig2.getData().indexDateGet());
			} else if (parseConfig2.getData().lookupDateKeyword()) {
				parseConfig.setDateType(LogParseData.KEYWORD);
				parseConfig.setDateKeyword(parseConfig2.getData().keywordDateGet());
			}
		}

		// ------------------------------------------------------------------------
		// Determine Non-Default Fields (Times)
		// ------------------------------------------------------------------------
		if (parseConfig2.getData().lookupTimeUsed()) {
			if (parseConfig2.getData().lookupTimeIndice()) {
				parseConfig.setTimeType(LogParseData.INDEX);
				parseConfig.setTimeIndex(parseConfig2.getData().indexTimeGet());
			} else if (parseConfig2.getData().lookupTimeKeyword()) {
				parseConfig.setTimeType(LogParseData.KEYWORD);
				parseConfig.setTimeKeyword(parseConfig2.getData().keywordTimeGet());
			}
		}

		// ------------------------------------------------------------------------
		// Determine Non-Default Fields (Bytes)
		// ------------------------------------------------------------------------
		if (parseConfig2.getData().lookupBytesUsed()) {
			if (parseConfig2.getData().lookupBytesIndice()) {
				parseConfig.setBytesType(LogParseData.INDEX);
				parseConfig.setBytesIndex(parseConfig2.getData().indexBytesGet());
			} else if (parseConfig2.getData().lookupBytesKeyword()) {
				parseConfig.setBytesType(LogParseData.KEYWORD);
				parseConfig.setBytesKeyword(parseConfig2.getData().keywordBytesGet());
			}
		}

		// ------------------------------------------------------------------------
		// Determine Non-Default Fields (ResultCodes)
		// ------------------------------------------------------------------------
		if (parseConfig2.getData().lookupResultCodeUsed()) {
			if (parseConfig2.getData().lookupResultCodeIndice()) {
				parseConfig.setRcType(LogParseData.INDEX);
				parseConfig.setRcIndex(parseConfig2.getData().indexResultCodeGet());
			} else if (parseConfig2.getData().lookupResultCodeKeyword()) {
				parseConfig.setRcType(LogParseData.KEYWORD);
				parseConfig.setRcKeyword(parseConfig2.getData().keywordResultCodeGet());
			}
		}


		// ------------------------------------------------------------------------
		// Determine Non-Default Fields (Protocols)
		// ------------------------------------------------------------------------
		if (parseConfig2.getData().lookupProtocolUsed()) {
			if (parseConfig2.getData().lookupProtocolIndice()) {
				parseConfig.setProtocolType(LogParseData.INDEX);
				parseConfig.setProtocolIndex(parseConfig2.getData().indexProtocolGet());
			} else if (parseConfig2.getData().lookupProtocolKeyword()) {
				parseConfig.setProtocolType(LogParseData.KEYWORD);
				parseConfig.setProtocolKeyword(parseConfig2.getData().keywordProtocolGet());
			}
		}

		// ------------------------------------------------------------------------
		// Determine Non-Default Fields (Urls)
		// ------------------------------------------------------------------------
		if (parseConfig2.getData().lookupUrlUsed()) {
			if (parseConfig2.getData().lookupUrlIndice()) {
				parseConfig.setUrlType(LogParseData.INDEX);
				parseConfig.setUrlIndex(parseConfig2.getData().indexUrlGet());
			} else if (parseConfig2.getData().lookupUrlKeyword()) {
				parseConfig.setUrlType(LogParseData.KEYWORD);
				parseConfig.setUrlKeyword(parseConfig2.getData().keywordUrlGet());
			}
		}

		// ------------------------------------------------------------------------
		// Determine Non-Default Fields (UrlsAlt1)
		// ------------------------------------------------------------------------
		if (parseConfig2.getData().lookupUrlAlt1Used()) {
			if (parseConfig2.getData().lookupUrlAlt1Indice()) {
				parseConfig.setUrlAlt1Type(LogParseData.INDEX);
				parseConfig.setUrlAlt1Index(parseConfig2.getData().indexUrlAlt1Get());
			} else if (parseConfig2.getData().lookupUrlAlt1Keyword()) {
				parseConfig.setUrlAlt1Type(LogParseData.KEYWORD);
				parseConfig.setUrlAlt1Keyword(parseConfig2.getData().keywordUrlAlt1Get());
			}
		}

		// ------------------------------------------------------------------------
		// Determine Non-Default Fields (UrlsAlt2)
		// ------------------------------------------------------------------------
		if (parseConfig2.getData().lookupUrlAlt2Used()) {
			if (parseConfig2.getData().lookupUrlAlt2Indice()) {
				parseConfig.setUrlAlt2Type(LogParseData.INDEX);
				parseConfig.setUrlAlt2Index(parseConfig2.getData().indexUrlAlt2Get());
			} else if (parseConfig2.getData().lookupUrlAlt2Keyword()) {
				parseConfig.setUrlAlt2Type(LogParseData.KEYWORD);
				parseConfig.setUrlAlt2Keyword(parseConfig2.getData().keywordUrlAlt2Get());
			}
		}

		// ------------------------------------------------------------------------
		// Determine SSL String Used
		// ------------------------------------------------------------------------
		if (parseConfig2.getData().sslStringUsed())
			parseConfig.sslString = parseConfig2.getData().sslStringGet();


		// ------------------------------------------------------------------------
		// Determine Token Delimiter Used
		// ------------------------------------------------------------------------
		if (parseConfig2.getData().tokenDelimiterUsed())
			parseConfig.tokenDelimiter = parseConfig2.getData().tokenDelimiterGet();
		parseConfig.tokenDelimiter = "\u0002";

		// ------------------------------------------------------------------------
		// Determine Record Verification Used
		// ------------------------------------------------------------------------
		if (parseConfig2.getData().recordVerificationUsed())
			parseConfig.recordVerification = parseConfig2.getData().recordVerificationGet();

		// ------------------------------------------------------------------------
		// Determine Keyword Token Delimiter Used
		// ------------------------------------------------------------------------
		if (parseConfig2.getData().keywordTokenDelimiterUsed())
			parseConfig.tokenSeparator = parseConfig2.getData().keywordTokenDelimiterGet();

		// ------------------------------------------------------------------------
		// Determine Token Keyword Type Used
		// ------------------------------------------------------------------------
		if (parseConfig2.getData().tokenKeywordTypeUsed())
			parseConfig.tokenKeywordType = parseConfig2.getData().tokenKeywordTypeGet();

		// ------------------------------------------------------------------------
		// Determine Add Http Protocol Used
		// ------------------------------------------------------------------------
		if (parseConfig2.getData().addHttpProtocolUsed())
			parseConfig.addHttpProtocol = parseConfig2.getData().addHttpProtocolGet();

	}

	//--------------------------------------------------------------------------
	//	Method
	//--------------------------------------------------------------------------
	/** This method will read a record from the logfile.  If the record is
	 * blank it will continue to read additional records until a non-blank
	 * one is found.
	 *
	 * @param inFile File we are reading from.
	 * @return First non-blank record read, or null at the end of the file.
	 */
	@Override
	public String readLogLine(RandomAccessFile inFile) {
		String endLine =  new String(StringUtil.STX_STRING);
		String addOnText = "";
		String outData;
		outData = fileHandler.readRecord(inFile, "----------------------------------", endLine);

		if(outData != null) {
			while (outData.equals(" ") | outData.equals("")) {

				outData = fileHandler.readRecord(inFile, "----------------------------------", endLine);
				if(outData == null) {
					break;
				}
			}
		}
		return outData;
	}

	@Override
	public String readLine(ConfigFile fileInfo){
		String endLine =  new String(StringUtil.STX_STRING);
		String addOnText = "";
		String outData;
		outData = fileHandler.readRecord(fileInfo, "----------------------------------", endLine);

		if(outData != null) {
			while (outData.equals(" ") | outData.equals("")) {

				outData = fileHandler.readRecord(fileInfo, "----------------------------------", endLine);
				if(outData == null) {
					break;
				}
			}
		}
		return outData;
	}

	@Override
	public long getDateTimeLong(String inputLine) {
 		long dateTime = 0;
 		LogParseData config = parseConfig;

 		String timeValue = this.getToken(inputLine, 2);
		if (parseConfig.getDateFormat() == null)
			parseConfig.setDateFormat(new ThreadSafeDateFormat("MM/dd/yy h:mm:ss a", Locale.ENGLISH));
		if (parseConfig.getDateFormat() != null) {
			dateTime = DateUtil.parseWithFormat(parseConfig.getDateFormat(),  timeValue);
		}

 	  return dateTime;
  }

 	@Override
 	public void parseUrls(String line) {
 	  LogParseData config = this.parseConfig;
 	  String urlTemp =  this.getToken(line, 5);
 	  LogParseData config1 = this.parseConfig;
 	  String portToken = this.getToken( line, 6);
 	  LogParseData config2 = this.parseConfig;
 	  String protocolToken = this.getToken(line, 4);

 	  masterConfig.dataSource.urlStats.addUrl(urlTemp + "/" + portToken, protocolToken,
		this.parseConfig.getSslString(), this.parseConfig.isAddHttpProtocol());

	}

} // TrendMicroIwssParser
