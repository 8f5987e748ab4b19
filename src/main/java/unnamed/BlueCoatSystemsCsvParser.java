/*
 * Parses comma-separated proxy logs whose field settings come from an XML file and whose column
 * positions come from each file's header line. isLogfileAccepted does its setup only while
 * parseConfig.tokensSet is false. It resets parseConfig, then onReset copies each field's index or
 * keyword from the shared configParser into parseConfig. setupParsingBasedOnHeader then matches
 * header tokens against those keywords and turns each matched field into an index lookup.
 * getDateTimeLong reads configParser directly, so onReset must have run before it is called.
 */
package unnamed;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

public class BlueCoatSystemsCsvParser extends LogfileParser
{
  /**
   * Used as the logging source name and as the class name stored in parseConfig during setup.
   */
  public static String logName = "logsBlueCoatSystemsCsv";
  private static final String configFileName = "logsBlueCoatSystemsCsv.xml";
  /**
   * Static, so one reader is shared by every instance; it is null until the first onReset and is
   * replaced on each later call.
   */
  private static LogfileParseReader configParser = null;

  public BlueCoatSystemsCsvParser(cfsCfgMaster cOwner)
  {
    super(cOwner, -1);

    if (logging.getInstance().pminReady())
      logging.getInstance().pmin(logName, "constructor", "BEGIN...");

    if (logging.getInstance().pminReady())
      logging.getInstance().pmin(logName, "constructor", "END.");
  }

  @Override
  public void initialize(boolean isConfigured)
  {
    setupResultCodes(isConfigured);
  }

  @Override
  public boolean isLogfileAccepted(LogfileData uLogfileData)
  {
    // Stays true when the parse data was already set, so an already configured parser accepts
    // every file.
    boolean fSuccess = true;

    // The current logfile is recorded before the check, so it is updated even when setup is
    // skipped.
    setCurrentLogfile(uLogfileData);

    if (parseConfig.tokensSet)
    {
      if (logging.getInstance().pmedReady())
        logging.getInstance().pmed(logName, "setLogfileParseData", "The Logfile Parse Data has already been set for(" + uLogfileData.getFullName() + ")");
    }
    else
    {
      // resetAll has to come before onReset; onReset only fills fields that the XML marks as used,
      // so the reset decides what the others hold.
      parseConfig.resetAll();
      parseConfig.setLogsClassname(logName);

      onReset();

      // Runs after onReset because header matching compares against the keywords onReset loaded;
      // its result is always true, even when the header is missing.
      fSuccess = setupParsingBasedOnHeader(uLogfileData);

      if (logging.getInstance().pmedReady())
        logging.getInstance().pmed(logName, "setLogfileParseData", "The Logfile Parse Data is now set for(" + uLogfileData.getFullName() + ")");
    }

    return fSuccess;
  }

  @Override
  public void onReset()
  {
    // Each reset re-reads the XML file, so edits to it take effect on the next reset.
    String sConfigPath = resolveConfigPath("logsBlueCoatSystemsCsv.xml");

    configParser = new LogfileParseReader(sConfigPath);

    if (logging.getInstance().pdebugReady())
      logging.getInstance().pdebug(logName, "setupSpecificParseData", "cfgParser.toString(" + configParser.getData().toString() + ")");

    // Each field follows the same pattern: skipped unless marked used, and the index form is
    // checked before the keyword form, so an index wins when both are present. When neither is
    // present, the field keeps what resetAll gave it.
    if (configParser.getData().lookupIpAddressUsed())
    {
      if (configParser.getData().lookupIpAddressIndice())
      {
        parseConfig.setIpType(LogParseData.INDEX);
        parseConfig.setIpIndex(configParser.getData().indexIpAddressGet());
      }
      else if (configParser.getData().lookupIpAddressKeyword())
      {
        parseConfig.setIpType(LogParseData.KEYWORD);
        parseConfig.setIpKeyword(configParser.getData().keywordIpAddressGet());
      }
    }

    if (configParser.getData().lookupUsernameUsed())
    {
      if (configParser.getData().lookupUsernameIndice())
      {
        parseConfig.setLoginType(LogParseData.INDEX);
        parseConfig.setLoginIndex(configParser.getData().indexUsernameGet());
      }
      else if (configParser.getData().lookupUsernameKeyword())
      {
        parseConfig.setLoginType(LogParseData.KEYWORD);
        parseConfig.setLoginKeyword(configParser.getData().keywordUsernameGet());
      }
    }

    if (configParser.getData().lookupDateUsed())
    {
      if (configParser.getData().lookupDateIndice())
      {
        parseConfig.setDateType(LogParseData.INDEX);
        parseConfig.setDateIndex(configParser.getData().indexDateGet());
      }
      else if (configParser.getData().lookupDateKeyword())
      {
        parseConfig.setDateType(LogParseData.KEYWORD);
        parseConfig.setDateKeyword(configParser.getData().keywordDateGet());
      }
    }

    if (configParser.getData().lookupTimeUsed())
    {
      if (configParser.getData().lookupTimeIndice())
      {
        parseConfig.setTimeType(LogParseData.INDEX);
        parseConfig.setTimeIndex(configParser.getData().indexTimeGet());
      }
      else if (configParser.getData().lookupTimeKeyword())
      {
        parseConfig.setTimeType(LogParseData.KEYWORD);
        parseConfig.setTimeKeyword(configParser.getData().keywordTimeGet());
      }
    }

    if (configParser.getData().lookupBytesUsed())
    {
      if (configParser.getData().lookupBytesIndice())
      {
        parseConfig.setBytesType(LogParseData.INDEX);
        parseConfig.setBytesIndex(configParser.getData().indexBytesGet());
      }
      else if (configParser.getData().lookupBytesKeyword())
      {
        parseConfig.setBytesType(LogParseData.KEYWORD);
        parseConfig.setBytesKeyword(configParser.getData().keywordBytesGet());
      }
    }

    if (configParser.getData().lookupResultCodeUsed())
    {
      if (configParser.getData().lookupResultCodeIndice())
      {
        parseConfig.setRcType(LogParseData.INDEX);
        parseConfig.setRcIndex(configParser.getData().indexResultCodeGet());
      }
      else if (configParser.getData().lookupResultCodeKeyword())
      {
        parseConfig.setRcType(LogParseData.KEYWORD);
        parseConfig.setRcKeyword(configParser.getData().keywordResultCodeGet());
      }
    }

    if (configParser.getData().lookupProtocolUsed())
    {
      if (configParser.getData().lookupProtocolIndice())
      {
        parseConfig.setProtocolType(LogParseData.INDEX);
        parseConfig.setProtocolIndex(configParser.getData().indexProtocolGet());
      }
      else if (configParser.getData().lookupProtocolKeyword())
      {
        parseConfig.setProtocolType(LogParseData.KEYWORD);
        parseConfig.setProtocolKeyword(configParser.getData().keywordProtocolGet());
      }
    }

    if (configParser.getData().lookupUrlUsed())
    {
      if (configParser.getData().lookupUrlIndice())
      {
        parseConfig.setUrlType(LogParseData.INDEX);
        parseConfig.setUrlIndex(configParser.getData().indexUrlGet());
      }
      else if (configParser.getData().lookupUrlKeyword())
      {
        parseConfig.setUrlType(LogParseData.KEYWORD);
        parseConfig.setUrlKeyword(configParser.getData().keywordUrlGet());
      }
    }

    if (configParser.getData().lookupUrlAlt1Used())
    {
      if (configParser.getData().lookupUrlAlt1Indice())
      {
        parseConfig.setUrlAlt1Type(LogParseData.INDEX);
        parseConfig.setUrlAlt1Index(configParser.getData().indexUrlAlt1Get());
      }
      else if (configParser.getData().lookupUrlAlt1Keyword())
      {
        parseConfig.setUrlAlt1Type(LogParseData.KEYWORD);
        parseConfig.setUrlAlt1Keyword(configParser.getData().keywordUrlAlt1Get());
      }
    }

    if (configParser.getData().lookupUrlAlt2Used())
    {
      if (configParser.getData().lookupUrlAlt2Indice())
      {
        parseConfig.setUrlAlt2Type(LogParseData.INDEX);
        parseConfig.setUrlAlt2Index(configParser.getData().indexUrlAlt2Get());
      }
      else if (configParser.getData().lookupUrlAlt2Keyword())
      {
        parseConfig.setUrlAlt2Type(LogParseData.KEYWORD);
        parseConfig.setUrlAlt2Keyword(configParser.getData().keywordUrlAlt2Get());
      }
    }

    // These scalar settings are copied only when present in the XML; otherwise the values left by
    // resetAll remain.
    if (configParser.getData().sslStringUsed())
      parseConfig.sslString = configParser.getData().sslStringGet();

    if (configParser.getData().tokenDelimiterUsed())
      parseConfig.tokenDelimiter = configParser.getData().tokenDelimiterGet();

    if (configParser.getData().tokenHeaderDelimiterUsed())
      parseConfig.tokenHeaderDelimiter = configParser.getData().tokenHeaderDelimiterGet();

    if (configParser.getData().recordVerificationUsed())
      parseConfig.recordVerification = configParser.getData().recordVerificationGet();

    if (configParser.getData().keywordTokenDelimiterUsed())
      parseConfig.tokenSeparator = configParser.getData().keywordTokenDelimiterGet();

    if (configParser.getData().tokenKeywordTypeUsed())
      parseConfig.tokenKeywordType = configParser.getData().tokenKeywordTypeGet();
  }

  public boolean setupParsingBasedOnHeader(LogfileData fileData)
  {
    boolean returnVal = true;
    // The header goes through preprocessRecord, which removes double quotes, so a header like
    // "date","time" yields tokens that can equal plain keywords.
    String sHeader = getHeaderRecord(fileData.getFullName());
    String line = sHeader != null ? preprocessRecord(sHeader) : null;

    if (line == null)
    {
      if (logging.getInstance().perrReady())
        logging.getInstance().perr(logName, "setupParsingBasedOnHeader", "ERROR: Unable to get header record for(" + fileData.getFullName() + ")");
    }
    else
    {
      // record columns sit one position after their header column
      int nHeaderOffset = 1;
      // Header tokens are counted from 1. For example, if the third header token equals the date
      // keyword, the date index becomes 3 + 1 = 4.
      int nIndex = 1;
      String sToken = StringUtil.getTokenIndex(line, parseConfig.getTokenHeaderDelimiter(), nIndex);
      // Runs until getTokenIndex returns null for the next position.
      while (sToken != null)
      {
        // Each token is tested in the order ip, login, date, time, protocol, url, result code,
        // bytes, and only the first matching field is set. A keyword repeated later in the header
        // overwrites the earlier index. The url alternates are never matched here and keep their
        // XML settings.
        if (sToken.equals(parseConfig.getIpKeyword()))
        {
          parseConfig.setIpType(LogParseData.INDEX);
          parseConfig.setIpIndex(nIndex + nHeaderOffset);
        }
        else if (sToken.equals(parseConfig.getLoginKeyword()))
        {
          parseConfig.setLoginType(LogParseData.INDEX);
          parseConfig.setLoginIndex(nIndex + nHeaderOffset);
        }
        else if (sToken.equals(parseConfig.getDateKeyword()))
        {
          parseConfig.setDateType(LogParseData.INDEX);
          parseConfig.setDateIndex(nIndex + nHeaderOffset);
        }
        else if (sToken.equals(parseConfig.getTimeKeyword()))
        {
          parseConfig.setTimeType(LogParseData.INDEX);
          parseConfig.setTimeIndex(nIndex + nHeaderOffset);
        }
        else if (sToken.equals(parseConfig.getProtocolKeyword()))
        {
          parseConfig.setProtocolType(LogParseData.INDEX);
          parseConfig.setProtocolIndex(nIndex + nHeaderOffset);
        }
        else if (sToken.equals(parseConfig.getUrlKeyword()))
        {
          parseConfig.setUrlType(LogParseData.INDEX);
          parseConfig.setUrlIndex(nIndex + nHeaderOffset);
        }
        else if (sToken.equals(parseConfig.getRcKeyword()))
        {
          parseConfig.setRcType(LogParseData.INDEX);
          parseConfig.setRcIndex(nIndex + nHeaderOffset);
        }
        else if (sToken.equals(parseConfig.getBytesKeyword()))
        {
          parseConfig.setBytesType(LogParseData.INDEX);
          parseConfig.setBytesIndex(nIndex + nHeaderOffset);
        }
        else if (logging.getInstance().perrReady())
        {
          logging.getInstance().perr(logName, "setupParsingBasedOnHeader", sToken + " is NOT USED.");
        }

        sToken = StringUtil.getTokenIndex(line, parseConfig.tokenHeaderDelimiter, ++nIndex);
      }
    }

    return returnVal;
  }

  @Override
  public String preprocessRecord(String line)
  {
    // Strips every double quote, not just those at field edges.
    return line.replace("\"", "");
  }

  @Override
  public boolean verifyRecordLogfileSpecific(String sRecord)
  {
    // No format-specific check is made, so every record is accepted here.
    return true;
  }

  @Override
  public long getDateTimeLong(String sRecord)
  {
    // Stays 0 when no date format can be found or applied.
    long nTime = 0L;

    // When the date is not index-based, the whole record is handed to format detection.
    String sDateToFind = sRecord;

    if ((parseConfig.isDateIndexType()) && (parseConfig.getDateIndex() > 0))
    {
      // Token 2 is read whatever the configured date index is; the index only has to be positive
      // for this branch to run.
      String sDate = getToken(sRecord, 2);
      sDateToFind = sDate;

      // The stripStringUsername setting is removed from the date text as well as from the time
      // text below.
      if (sDateToFind != null && configParser.getData().stripStringUsernameUsed()) {
        sDateToFind = sDateToFind.replace(configParser.getData().stripStringUsernameGet(), "");
      }
      if (configParser.getData().lookupTimeUsed())
      {
        String sTime = "";

        sTime = getToken(sRecord, 3);

        if (sTime != null && configParser.getData().stripStringUsernameUsed()) {
          sTime = sTime.replace(configParser.getData().stripStringUsernameGet(), "");
        }
        // Date and time are joined with one space before format detection and parsing.
        sDateToFind = sDate + " " + sTime;
      }

    }

    // The format is detected from the first record that reaches this point and cached in
    // parseConfig for later records. If detection fails, it is tried again on the next call.
    if (parseConfig.getDateFormat() == null)
      parseConfig.setDateFormat(DateUtil.findMatchingFormat(sDateToFind));

    if (parseConfig.getDateFormat() != null)
      nTime = DateUtil.parseWithFormat(parseConfig.getDateFormat(), sDateToFind);

    return nTime;
  }
}
