/*
 * Holds the parse settings for one log file layout. For each of ten record fields (IP address,
 * username, date, time, bytes, result code, protocol, URL and two alternate URLs) it keeps a
 * lookup mode, a field index, a sub index, a keyword and a strip string, plus delimiter, header,
 * comment, SSL, regex and date format options. Callers fill an instance through the Set methods,
 * which take every value as a String and convert ints, booleans and named delimiters on the way
 * in, then read it back through the Get methods. The Used, Indice and Keyword methods turn stored
 * values into yes/no answers by comparing them with the "NOT USED" sentinel, the "INDICE" and
 * "KEYWORD" mode words, or -1, and they depend on the constructor having seeded those sentinels.
 * toString renders the whole configuration as tab-indented text.
 */
package wc.utils;

import unnamed.DateFormatter2;

/**
 * Each instance describes one layout; apart from the class name constant every member is per
 * instance, so two layouts need two separate objects.
 */
public class utilLogfileParseReaderData {

    private static final String CURRENT_CLASS_NAME = "utilLogfileParseReaderData";

    //================================================================================
    //---- lookup settings, which identify what fields will be used, and where obtained
    //================================================================================
    private String lookupIpAddress = null;
    /**
     * Each lookup field holds a mode word: "NOT USED" from the constructor, "INDICE" for a
     * positional field, or "KEYWORD" for a keyword-located field. The Used check accepts any other
     * text too, so a misspelled mode counts as used yet matches neither the Indice nor the Keyword
     * check.
     */
    private String lookupUsername = null;
    private String lookupDate = null;
    private String lookupTime = null;
    private String lookupBytes = null;
    private String lookupResultCode = null;
    private String lookupProtocol = null;
    private String lookupUrl = null;
    private String lookupUrlAlt1 = null;
    private String lookupUrlAlt2 = null;

    //================================================================================
    //---- index settings, used when the lookup type is INDICE, identify field index
    //================================================================================
    private int indexIpAddress = -1;
    /**
     * Index values start at -1 and change only through the String setters, which store whatever
     * DateFormatter2.parseInt returns when given -1 and the text; within this class they are read
     * only through their getters and toString.
     */
    private int indexUsername = -1;
    private int indexDate = -1;
    private int indexTime = -1;
    private int indexBytes = -1;
    private int indexResultCode = -1;
    private int indexProtocol = -1;
    private int indexUrl = -1;
    private int indexUrlAlt1 = -1;
    private int indexUrlAlt2 = -1;

    //================================================================================
    //---- sub index settings, used when item is delimited on a field
    //================================================================================
    private int subIndexIpAddress = -1;
    /**
     * A sub index counts as set when it is 0 or above, because each subIndex...Used method tests >
     * -1; so 0 means a real position, not "off", while -1 or any lower number reads as unset.
     */
    private int subIndexUsername = -1;
    private int subIndexDate = -1;
    private int subIndexTime = -1;
    private int subIndexBytes = -1;
    private int subIndexResultCode = -1;
    private int subIndexProtocol = -1;
    private int subIndexUrl = -1;
    private int subIndexUrlAlt1 = -1;
    private int subIndexUrlAlt2 = -1;

    //================================================================================
    //---- keywords used for lookup when the lookup type is KEYWORD
    //================================================================================
    private String keywordIpAddress = null;
    /**
     * Keywords have no Used check of their own; whether a keyword applies is decided by the
     * matching lookup...Keyword method, and toString prints the keyword text verbatim.
     */
    private String keywordUsername = null;
    private String keywordDate = null;
    private String keywordTime = null;
    private String keywordBytes = null;
    private String keywordResultCode = null;
    private String keywordProtocol = null;
    private String keywordUrl = null;
    private String keywordUrlAlt1 = null;
    private String keywordUrlAlt2 = null;

    //================================================================================
    //---- stripStrings used to cleanup identifed values if necessary
    //================================================================================
    private String stripStringIpAddress = null;
    /**
     * A strip string is treated as set whenever it differs from the exact, case-sensitive text
     * "NOT USED", so "not used" in lower case would count as a value to strip.
     */
    private String stripStringUsername = null;
    private String stripStringDate = null;
    private String stripStringTime = null;
    private String stripStringBytes = null;
    private String stripStringResultCode = null;
    private String stripStringProtocol = null;
    private String stripStringUrl = null;
    private String stripStringUrlAlt1 = null;
    private String stripStringUrlAlt2 = null;

    //================================================================================
    //---- barracuda username setting
    //================================================================================
    private String barracudaUsername = null;

    //================================================================================
    //---- misc settings
    //================================================================================
    private String tokenDelimiter = null;
    /**
     * Both token delimiters accept the words TAB, SPACE and COMMA in their setters and store the
     * real character instead; toString maps a tab or space back to _TAB_ or _SPACE_ when printing.
     */
    private String tokenHeaderDelimiter = null;
    private String keywordTokenDelimiter = null;
    /**
     * -1 means not set. toString names 1 as SAME and 0 as NEXT and prints no entry for any other
     * number, while tokenKeywordTypeUsed still reports such a number as set because it tests !=
     * -1.
     */
    private int tokenKeywordType = -1;
    private String recordVerification = null;
    /**
     * The two boolean options have no sentinel: their Used methods return the flag itself, so
     * false and never configured cannot be told apart.
     */
    private boolean addHttpProtocol = false;
    /**
     * sslString, sslStringWhere and sslStringHow are set independently, but toString shows all
     * three only when sslString itself differs from "NOT USED", whatever the other two hold.
     */
    private String sslString = null;
    private String sslStringWhere = null;
    private String sslStringHow = null;
    private boolean useHeaderForKeywords = false;
    private String headerRecordStartsWith = null;
    private String commentCharacter = null;
    /**
     * regexString is stored as plain text; nothing in this class compiles or validates it, and
     * toString prints it on its own line only when it is set.
     */
    private String regexString = null;

    //================================================================================
    //---- date format string
    //================================================================================
    private String dateFormatString = null;


    //================================================================================
    //------------------------------------------------------------
    //---- begin constructors section ----------------------------
    //------------------------------------------------------------
    //================================================================================
    public utilLogfileParseReaderData () {
        //---- set all to default values to ensure no null points are introduced
        lookupIpAddress = "NOT USED";
        // String options get the "NOT USED" sentinel instead of null because every String-based
        // Used method calls equals on its field and would throw NullPointerException on a null
        // field.
        lookupUsername = "NOT USED";
        lookupDate = "NOT USED";
        lookupTime = "NOT USED";
        lookupBytes = "NOT USED";
        lookupResultCode = "NOT USED";
        lookupProtocol = "NOT USED";
        lookupUrl = "NOT USED";
        lookupUrlAlt1 = "NOT USED";
        lookupUrlAlt2 = "NOT USED";

        // These int resets repeat the field initializers, so -1 is the not-set value both before
        // and after construction.
        indexIpAddress = -1;
        indexUsername = -1;
        indexDate = -1;
        indexTime = -1;
        indexBytes = -1;
        indexResultCode = -1;
        indexProtocol = -1;
        indexUrl = -1;
        indexUrlAlt1 = -1;
        indexUrlAlt2 = -1;

        subIndexIpAddress = -1;
        subIndexUsername = -1;
        subIndexDate = -1;
        subIndexTime = -1;
        subIndexBytes = -1;
        subIndexResultCode = -1;
        subIndexProtocol = -1;
        subIndexUrl = -1;
        subIndexUrlAlt1 = -1;
        subIndexUrlAlt2 = -1;

        keywordIpAddress = "NOT USED";
        keywordUsername = "NOT USED";
        keywordDate = "NOT USED";
        keywordTime = "NOT USED";
        keywordBytes = "NOT USED";
        keywordResultCode = "NOT USED";
        keywordProtocol = "NOT USED";
        keywordUrl = "NOT USED";
        keywordUrlAlt1 = "NOT USED";
        keywordUrlAlt2 = "NOT USED";

        stripStringIpAddress = "NOT USED";
        stripStringUsername = "NOT USED";
        stripStringDate = "NOT USED";
        stripStringTime = "NOT USED";
        stripStringBytes = "NOT USED";
        stripStringResultCode = "NOT USED";
        stripStringProtocol = "NOT USED";
        stripStringUrl = "NOT USED";
        stripStringUrlAlt1 = "NOT USED";
        stripStringUrlAlt2 = "NOT USED";

        barracudaUsername = "NOT USED";

        tokenDelimiter = "NOT USED";
        tokenHeaderDelimiter = "NOT USED";
        // Because this starts as a single space rather than the sentinel,
        // keywordTokenDelimiterUsed reports true on a fresh instance, unlike the other String
        // options.
        keywordTokenDelimiter = " ";   //---- default to space
        tokenKeywordType = -1;
        recordVerification = "NOT USED";
        addHttpProtocol = false;
        sslString = "NOT USED";
        sslStringWhere = "NOT USED";
        sslStringHow = "NOT USED";
        useHeaderForKeywords = false;
        headerRecordStartsWith = "NOT USED";
        commentCharacter = "NOT USED";
        // dateFormatString is not assigned here, so it stays null until dateFormatStringSet runs;
        // it has no Used check and does not appear in toString.
        regexString = "NOT USED";
    }

    //================================================================================
    //----------------------------------------------------------
    //---- begin toString section ----------------------------
    //----------------------------------------------------------
    //================================================================================
    @Override
    public String toString () {
        // Reads every value back through the Get methods and builds lines, each starting with a
        // tab: lookup, index, sub index, keywords, strip strings together with barracudaUsername,
        // misc, the verification and flag line, and an optional regex line.
        StringBuffer returnValue = new StringBuffer();

        returnValue.append("\t");
        returnValue.append("lookup->");
        // Each entry renders as name(value) followed by a comma, and the last entry of a group
        // ends with a period; for example a lookupIpAddress of INDICE prints ipAddress(INDICE),
        // here.
        returnValue.append("ipAddress(").append(lookupIpAddressGet()).append("),");
        returnValue.append("username(").append(lookupUsernameGet()).append("),");
        returnValue.append("date(").append(lookupDateGet()).append("),");
        returnValue.append("time(").append(lookupTimeGet()).append("),");
        returnValue.append("bytes(").append(lookupBytesGet()).append("),");
        returnValue.append("resultCode(").append(lookupResultCodeGet()).append("),");
        returnValue.append("protocol(").append(lookupProtocolGet()).append("),");
        returnValue.append("url(").append(lookupUrlGet()).append("),");
        returnValue.append("urlAlt1(").append(lookupUrlAlt1Get()).append("),");
        returnValue.append("urlAlt2(").append(lookupUrlAlt2Get()).append(").");
        returnValue.append("\n");

        returnValue.append("\t");
        returnValue.append("index->");
        // Index values append as plain numbers, so an unset index shows as -1, e.g.
        // ipAddress(-1),.
        returnValue.append("ipAddress(").append(indexIpAddressGet()).append("),");
        returnValue.append("username(").append(indexUsernameGet()).append("),");
        returnValue.append("date(").append(indexDateGet()).append("),");
        returnValue.append("time(").append(indexTimeGet()).append("),");
        returnValue.append("bytes(").append(indexBytesGet()).append("),");
        returnValue.append("resultCode(").append(indexResultCodeGet()).append("),");
        returnValue.append("protocol(").append(indexProtocolGet()).append("),");
        returnValue.append("url(").append(indexUrlGet()).append("),");
        returnValue.append("urlAlt1(").append(indexUrlAlt1Get()).append("),");
        returnValue.append("urlAlt2(").append(indexUrlAlt2Get()).append(").");
        returnValue.append("\n");

        returnValue.append("\t");
        returnValue.append("sub index->");
        // Sub indexes print the same way; a 0 here is a set value, matching the > -1 rule in the
        // subIndex...Used methods.
        returnValue.append("ipAddress(").append(subIndexIpAddressGet()).append("),");
        returnValue.append("username(").append(subIndexUsernameGet()).append("),");
        returnValue.append("date(").append(subIndexDateGet()).append("),");
        returnValue.append("time(").append(subIndexTimeGet()).append("),");
        returnValue.append("bytes(").append(subIndexBytesGet()).append("),");
        returnValue.append("resultCode(").append(subIndexResultCodeGet()).append("),");
        returnValue.append("protocol(").append(subIndexProtocolGet()).append("),");
        returnValue.append("url(").append(subIndexUrlGet()).append("),");
        returnValue.append("urlAlt1(").append(subIndexUrlAlt1Get()).append("),");
        returnValue.append("urlAlt2(").append(subIndexUrlAlt2Get()).append(").");
        returnValue.append("\n");

        returnValue.append("\t");
        returnValue.append("keywords->");
        returnValue.append("ipAddress(").append(keywordIpAddressGet()).append("),");
        returnValue.append("username(").append(keywordUsernameGet()).append("),");
        returnValue.append("date(").append(keywordDateGet()).append("),");
        returnValue.append("time(").append(keywordTimeGet()).append("),");
        returnValue.append("bytes(").append(keywordBytesGet()).append("),");
        returnValue.append("resultCode(").append(keywordResultCodeGet()).append("),");
        returnValue.append("protocol(").append(keywordProtocolGet()).append("),");
        returnValue.append("url(").append(keywordUrlGet()).append("),");
        returnValue.append("urlAlt1(").append(keywordUrlAlt1Get()).append("),");
        returnValue.append("urlAlt2(").append(keywordUrlAlt2Get()).append(").");
        returnValue.append("\n");

        returnValue.append("\t");
        returnValue.append("stripString->");
        // Strip strings print verbatim, so a strip string holding a parenthesis or comma blends
        // into the surrounding punctuation of the output.
        returnValue.append("ipAddress(").append(stripStringIpAddressGet()).append("),");
        returnValue.append("username(").append(stripStringUsernameGet()).append("),");
        returnValue.append("date(").append(stripStringDateGet()).append("),");
        returnValue.append("time(").append(stripStringTimeGet()).append("),");
        returnValue.append("bytes(").append(stripStringBytesGet()).append("),");
        returnValue.append("resultCode(").append(stripStringResultCodeGet()).append("),");
        returnValue.append("protocol(").append(stripStringProtocolGet()).append("),");
        returnValue.append("url(").append(stripStringUrlGet()).append("),");
        returnValue.append("urlAlt1(").append(stripStringUrlAlt1Get()).append("),");
        returnValue.append("urlAlt2(").append(stripStringUrlAlt2Get()).append(").");

        // No newline or tab separates this entry from the strip strings, so the line reads
        // ...urlAlt2(NOT USED).barracudaUsername(NOT USED). before the newline below.
        returnValue.append("barracudaUsername(").append(barracudaUsernameGet()).append(").");
        returnValue.append("\n");

        returnValue.append("\t");
        returnValue.append("misc->");
        returnValue.append("tokenDelimiter(");
        // A tab or space delimiter would be invisible inside the parentheses, so those two are
        // printed as _TAB_ and _SPACE_; a comma or any other delimiter prints as the character
        // itself.
        if (tokenDelimiterGet().equals("\t")) {
            returnValue.append("_TAB_");
        } else if (tokenDelimiterGet().equals(" ")) {
            returnValue.append("_SPACE_");
        } else {
            returnValue.append(tokenDelimiterGet());
        }
        returnValue.append("),");
        returnValue.append("tokenHeaderDelimiter(");
        // Same readable mapping for the header delimiter; the two delimiters are printed
        // separately because their setters let them differ.
        if (tokenHeaderDelimiterGet().equals("\t")) {
            returnValue.append("_TAB_");
        } else if (tokenHeaderDelimiterGet().equals(" ")) {
            returnValue.append("_SPACE_");
        } else {
            returnValue.append(tokenHeaderDelimiterGet());
        }
        returnValue.append(").");
        returnValue.append("keywordTokenDelimiter(").append(keywordTokenDelimiterGet()).append(").");
        // Example: a stored 2 matches none of the three branches, so the tokenKeywordType entry is
        // left out of the line entirely.
        if (tokenKeywordTypeGet() == -1) {
            returnValue.append("tokenKeywordType(").append("NULL").append(").");
        } else if (tokenKeywordTypeGet() == 1) {
            returnValue.append("tokenKeywordType(").append("SAME").append(").");
        } else if (tokenKeywordTypeGet() == 0) {
            returnValue.append("tokenKeywordType(").append("NEXT").append(").");
        }
        
        // The SSL entries are gated on sslString alone; each ends with a comma, so when this block
        // runs the misc line finishes with ",." from the line below.
        if (sslStringUsed() == true) {
            returnValue.append("sslString(").append(sslStringGet()).append("),");
            returnValue.append("sslStringWhere(").append(sslStringWhereGet()).append("),");
            returnValue.append("sslStringHow(").append(sslStringHowGet()).append("),");
        }
        // Closes the misc line; without the SSL block the period follows the keyword type entry
        // directly, giving "..).." style doubled periods.
        returnValue.append(".\n");

        returnValue.append("\t");
        // The boolean flags print as true or false through string conversion of the getters'
        // values.
        returnValue.append("recordVerification(").append(recordVerificationGet()).append("),");
        returnValue.append("addHttpProtocol(").append(addHttpProtocolGet()).append("),");
        returnValue.append("useHeaderForKeywords(").append(useHeaderForKeywordsGet()).append("),");
        returnValue.append("headerRecordStartsWith(").append(headerRecordStartsWithGet()).append("),");
        // commentCharacter is the last entry of this line, so it carries no trailing comma before
        // the period and newline.
        returnValue.append("commentCharacter(").append(commentCharacterGet()).append(")");
        returnValue.append(".\n");

        // The regex line gets a leading tab but no trailing newline, so the returned text ends
        // either with the regex entry or with the newline of the line above.
        if (regexStringUsed() == true) {
            returnValue.append("\t");
            returnValue.append("regexString(").append(regexStringGet()).append(").");
        }

        return(returnValue.toString());
    }   //---- end toString


    //================================================================================
    //------------------------------------------------------
    //---- begin GET section ----------------------------
    //------------------------------------------------------
    //================================================================================
    public final String lookupIpAddressGet () {
        // Lookup getters return the mode word as stored, "NOT USED" on a fresh instance; callers
        // normally branch on the Used, Indice and Keyword methods rather than compare this text
        // themselves.
        return (lookupIpAddress);
    }
    public final String lookupUsernameGet () {
        return (lookupUsername);
    }
    public final String lookupDateGet () {
        return (lookupDate);
    }
    public final String lookupTimeGet () {
        return (lookupTime);
    }
    public final String lookupBytesGet () {
        return (lookupBytes);
    }
    public final String lookupResultCodeGet () {
        return (lookupResultCode);
    }
    public final String lookupProtocolGet () {
        return (lookupProtocol);
    }
    public final String lookupUrlGet () {
        return (lookupUrl);
    }
    public final String lookupUrlAlt1Get () {
        return (lookupUrlAlt1);
    }
    public final String lookupUrlAlt2Get () {
        return (lookupUrlAlt2);
    }

    /**
     * Int getters return the parsed value as stored, -1 until the matching setter has run.
     */
    public final int indexIpAddressGet () {
        return(indexIpAddress);
    }
    public final int indexUsernameGet () {
        return(indexUsername);
    }
    public final int indexDateGet () {
        return(indexDate);
    }
    public final int indexTimeGet () {
        return(indexTime);
    }
    public final int indexBytesGet () {
        return(indexBytes);
    }
    public final int indexResultCodeGet () {
        return(indexResultCode);
    }
    public final int indexProtocolGet () {
        return(indexProtocol);
    }
    public final int indexUrlGet () {
        return(indexUrl);
    }
    public final int indexUrlAlt1Get () {
        return(indexUrlAlt1);
    }
    public final int indexUrlAlt2Get () {
        return(indexUrlAlt2);
    }

    /**
     * These return the raw sub index; subIndex...Used is the matching test, true for 0 and above.
     */
    public final int subIndexIpAddressGet () {
        return(subIndexIpAddress);
    }
    public final int subIndexUsernameGet () {
        return(subIndexUsername);
    }
    public final int subIndexDateGet () {
        return(subIndexDate);
    }
    public final int subIndexTimeGet () {
        return(subIndexTime);
    }
    public final int subIndexBytesGet () {
        return(subIndexBytes);
    }
    public final int subIndexResultCodeGet () {
        return(subIndexResultCode);
    }
    public final int subIndexProtocolGet () {
        return(subIndexProtocol);
    }
    public final int subIndexUrlGet () {
        return(subIndexUrl);
    }
    public final int subIndexUrlAlt1Get () {
        return(subIndexUrlAlt1);
    }
    public final int subIndexUrlAlt2Get () {
        return(subIndexUrlAlt2);
    }

    /**
     * Keyword getters return the text exactly as given to the setter, case and surrounding spaces
     * included.
     */
    public final String keywordIpAddressGet () {
        return (keywordIpAddress);
    }
    public final String keywordUsernameGet () {
        return (keywordUsername);
    }
    public final String keywordDateGet () {
        return (keywordDate);
    }
    public final String keywordTimeGet () {
        return (keywordTime);
    }
    public final String keywordBytesGet () {
        return (keywordBytes);
    }
    public final String keywordResultCodeGet () {
        return (keywordResultCode);
    }
    public final String keywordProtocolGet () {
        return (keywordProtocol);
    }
    public final String keywordUrlGet () {
        return (keywordUrl);
    }
    public final String keywordUrlAlt1Get () {
        return (keywordUrlAlt1);
    }
    public final String keywordUrlAlt2Get () {
        return (keywordUrlAlt2);
    }

    /**
     * Strip string getters return "NOT USED" until set; check the matching Used method before
     * applying the value.
     */
    public final String stripStringIpAddressGet () {
        return (stripStringIpAddress);
    }
    public final String stripStringUsernameGet () {
        return (stripStringUsername);
    }
    public final String stripStringDateGet () {
        return (stripStringDate);
    }
    public final String stripStringTimeGet () {
        return (stripStringTime);
    }
    public final String stripStringBytesGet () {
        return (stripStringBytes);
    }
    public final String stripStringResultCodeGet () {
        return (stripStringResultCode);
    }
    public final String stripStringProtocolGet () {
        return (stripStringProtocol);
    }
    public final String stripStringUrlGet () {
        return (stripStringUrl);
    }
    public final String stripStringUrlAlt1Get () {
        return (stripStringUrlAlt1);
    }
    public final String stripStringUrlAlt2Get () {
        return (stripStringUrlAlt2);
    }

    public final String barracudaUsernameGet () {
        return (barracudaUsername);
    }

    /**
     * Returns the converted character, not the configuration word: after tokenDelimiterSet("TAB")
     * this returns a tab.
     */
    public final String tokenDelimiterGet () {
        return (tokenDelimiter);
    }
    public final String tokenHeaderDelimiterGet () {
        return (tokenHeaderDelimiter);
    }
    /**
     * Returns a single space on a fresh instance, the constructor's default.
     */
    public final String keywordTokenDelimiterGet () {
        return (keywordTokenDelimiter);
    }
    /**
     * Returns the raw number; toString treats 1 as SAME and 0 as NEXT.
     */
    public final int tokenKeywordTypeGet () {
        return (tokenKeywordType);
    }
    public final String recordVerificationGet () {
        return (recordVerification);
    }
    public final boolean addHttpProtocolGet () {
        return (addHttpProtocol);
    }
    public final String sslStringGet () {
        return (sslString);
    }
    public final String sslStringWhereGet () {
        return (sslStringWhere);
    }
    public final String sslStringHowGet () {
        return (sslStringHow);
    }
    public final boolean useHeaderForKeywordsGet () {
        return (useHeaderForKeywords);
    }
    public final String headerRecordStartsWithGet () {
        return (headerRecordStartsWith);
    }
    public final String commentCharacterGet () {
        return (commentCharacter);
    }
    public final String regexStringGet () {
        return (regexString);
    }

    /**
     * Returns null until dateFormatStringSet has run, since the constructor leaves this field
     * unassigned.
     */
    public final String dateFormatStringGet () {
        return (dateFormatString);
    }

    //================================================================================
    //------------------------------------------------------
    //---- begin SET section ----------------------------
    //------------------------------------------------------
    //================================================================================
    public final void lookupIpAddressSet (String argIncoming) {
        // String setters store argIncoming unchanged; passing null makes the matching Used method
        // throw, because it calls equals on the stored field.
        lookupIpAddress = argIncoming;
    }
    public final void lookupUsernameSet (String argIncoming) {
        lookupUsername = argIncoming;
    }
    public final void lookupDateSet (String argIncoming) {
        lookupDate = argIncoming;
    }
    public final void lookupTimeSet (String argIncoming) {
        lookupTime = argIncoming;
    }
    public final void lookupBytesSet (String argIncoming) {
        lookupBytes = argIncoming;
    }
    public final void lookupResultCodeSet (String argIncoming) {
        lookupResultCode = argIncoming;
    }
    public final void lookupProtocolSet (String argIncoming) {
        lookupProtocol = argIncoming;
    }
    public final void lookupUrlSet (String argIncoming) {
        lookupUrl = argIncoming;
    }
    public final void lookupUrlAlt1Set (String argIncoming) {
        lookupUrlAlt1 = argIncoming;
    }
    public final void lookupUrlAlt2Set (String argIncoming) {
        lookupUrlAlt2 = argIncoming;
    }

    public final void indexIpAddressSet (String argIncoming) {
        // Index setters take text and keep whatever DateFormatter2.parseInt returns for -1 and
        // that text; the result is readable only through the index getters.
        indexIpAddress =  DateFormatter2.parseInt(-1, argIncoming);
    }
    public final void indexUsernameSet (String argIncoming) {
        indexUsername =  DateFormatter2.parseInt(-1, argIncoming);
    }
    public final void indexDateSet (String argIncoming) {
        indexDate =  DateFormatter2.parseInt(-1, argIncoming);
    }
    public final void indexTimeSet (String argIncoming) {
        indexTime =  DateFormatter2.parseInt(-1, argIncoming);
    }
    public final void indexBytesSet (String argIncoming) {
        indexBytes =  DateFormatter2.parseInt(-1, argIncoming);
    }
    public final void indexResultCodeSet (String argIncoming) {
        indexResultCode =  DateFormatter2.parseInt(-1, argIncoming);
    }
    public final void indexProtocolSet (String argIncoming) {
        indexProtocol =  DateFormatter2.parseInt(-1, argIncoming);
    }
    public final void indexUrlSet (String argIncoming) {
        indexUrl =  DateFormatter2.parseInt(-1, argIncoming);
    }
    public final void indexUrlAlt1Set (String argIncoming) {
        indexUrlAlt1 =  DateFormatter2.parseInt(-1, argIncoming);
    }
    public final void indexUrlAlt2Set (String argIncoming) {
        indexUrlAlt2 =  DateFormatter2.parseInt(-1, argIncoming);
    }

    public final void subIndexIpAddressSet (String argIncoming) {
        // The parsed result feeds subIndex...Used, so a setter call whose parse yields 0 or more
        // switches the sub index on, while -1 switches it off.
        subIndexIpAddress =  DateFormatter2.parseInt(-1, argIncoming);
    }
    public final void subIndexUsernameSet (String argIncoming) {
        subIndexUsername =  DateFormatter2.parseInt(-1, argIncoming);
    }
    public final void subIndexDateSet (String argIncoming) {
        subIndexDate =  DateFormatter2.parseInt(-1, argIncoming);
    }
    public final void subIndexTimeSet (String argIncoming) {
        subIndexTime =  DateFormatter2.parseInt(-1, argIncoming);
    }
    public final void subIndexBytesSet (String argIncoming) {
        subIndexBytes =  DateFormatter2.parseInt(-1, argIncoming);
    }
    public final void subIndexResultCodeSet (String argIncoming) {
        subIndexResultCode =  DateFormatter2.parseInt(-1, argIncoming);
    }
    public final void subIndexProtocolSet (String argIncoming) {
        subIndexProtocol =  DateFormatter2.parseInt(-1, argIncoming);
    }
    public final void subIndexUrlSet (String argIncoming) {
        subIndexUrl =  DateFormatter2.parseInt(-1, argIncoming);
    }
    public final void subIndexUrlAlt1Set (String argIncoming) {
        subIndexUrlAlt1 =  DateFormatter2.parseInt(-1, argIncoming);
    }
    public final void subIndexUrlAlt2Set (String argIncoming) {
        subIndexUrlAlt2 =  DateFormatter2.parseInt(-1, argIncoming);
    }

    public final void keywordIpAddressSet (String argIncoming) {
        // Keywords are stored unchanged, so matching against log text depends on the exact case
        // given here.
        keywordIpAddress = argIncoming;
    }
    public final void keywordUsernameSet (String argIncoming) {
        keywordUsername = argIncoming;
    }
    public final void keywordDateSet (String argIncoming) {
        keywordDate = argIncoming;
    }
    public final void keywordTimeSet (String argIncoming) {
        keywordTime = argIncoming;
    }
    public final void keywordBytesSet (String argIncoming) {
        keywordBytes = argIncoming;
    }
    public final void keywordResultCodeSet (String argIncoming) {
        keywordResultCode = argIncoming;
    }
    public final void keywordProtocolSet (String argIncoming) {
        keywordProtocol = argIncoming;
    }
    public final void keywordUrlSet (String argIncoming) {
        keywordUrl = argIncoming;
    }
    public final void keywordUrlAlt1Set (String argIncoming) {
        keywordUrlAlt1 = argIncoming;
    }
    public final void keywordUrlAlt2Set (String argIncoming) {
        keywordUrlAlt2 = argIncoming;
    }

    public final void stripStringIpAddressSet (String argIncoming) {
        stripStringIpAddress = argIncoming;
    }
    public final void stripStringUsernameSet (String argIncoming) {
        stripStringUsername = argIncoming;
    }
    public final void stripStringDateSet (String argIncoming) {
        stripStringDate = argIncoming;
    }
    public final void stripStringTimeSet (String argIncoming) {
        stripStringTime = argIncoming;
    }
    public final void stripStringBytesSet (String argIncoming) {
        stripStringBytes = argIncoming;
    }
    public final void stripStringResultCodeSet (String argIncoming) {
        stripStringResultCode = argIncoming;
    }
    public final void stripStringProtocolSet (String argIncoming) {
        stripStringProtocol = argIncoming;
    }
    public final void stripStringUrlSet (String argIncoming) {
        stripStringUrl = argIncoming;
    }
    public final void stripStringUrlAlt1Set (String argIncoming) {
        stripStringUrlAlt1 = argIncoming;
    }
    public final void stripStringUrlAlt2Set (String argIncoming) {
        stripStringUrlAlt2 = argIncoming;
    }

    public final void barracudaUsernameSet (String argIncoming) {
        barracudaUsername = argIncoming;
    }

    public final void tokenDelimiterSet (String argIncoming) {
        // The word check is exact and case-sensitive: "TAB" becomes a tab character, but "tab"
        // stays as three letters and is used literally. Any other text, such as "|" or ";", is
        // stored unchanged. The argument must not be null, because equals is called on the stored
        // value right after assignment.
        tokenDelimiter = argIncoming;
        //---- allow the configuration specify a more descriptive token
        if (tokenDelimiter.equals("TAB")) {
            tokenDelimiter = "\t";
        } else if (tokenDelimiter.equals("SPACE")) {
            tokenDelimiter = " ";
        } else if (tokenDelimiter.equals("COMMA")) {
            tokenDelimiter = ",";
        }
    }
    public final void tokenHeaderDelimiterSet (String argIncoming) {
        // Same conversion as tokenDelimiterSet, applied to the header delimiter so that header and
        // data lines can be split with different characters.
        tokenHeaderDelimiter = argIncoming;
        //---- allow the configuration specify a more descriptive token
        if (tokenHeaderDelimiter.equals("TAB")) {
            tokenHeaderDelimiter = "\t";
        } else if (tokenHeaderDelimiter.equals("SPACE")) {
            tokenHeaderDelimiter = " ";
        } else if (tokenHeaderDelimiter.equals("COMMA")) {
            tokenHeaderDelimiter = ",";
        }
    }
    public final void keywordTokenDelimiterSet (String argIncoming) {
        // No word conversion here: "SPACE" is stored as five letters, not as a space.
        keywordTokenDelimiter = argIncoming;
    }
    public final void tokenKeywordTypeSet (String argIncoming) {
        // Stores whatever DateFormatter2.parseInt returns for -1 and the text; 1 and 0 are the two
        // values toString names.
        tokenKeywordType =  DateFormatter2.parseInt(-1, argIncoming);
    }
    public final void recordVerificationSet (String argIncoming) {
        recordVerification = argIncoming;
    }
    public final void addHttpProtocolSet (String argIncoming) {
        // The Boolean(String) constructor yields true only when the text equals "true" ignoring
        // case, so "TRUE" gives true while "yes", "1" or null give false; the result is unboxed
        // into the primitive field.
        addHttpProtocol =  new Boolean(argIncoming);
    }
    public final void sslStringSet (String argIncoming) {
        sslString = argIncoming;
    }
    public final void sslStringWhereSet (String argIncoming) {
        sslStringWhere = argIncoming;
    }
    public final void sslStringHowSet (String argIncoming) {
        sslStringHow = argIncoming;
    }
    public final void useHeaderForKeywordsSet (String argIncoming) {
        // Same text-to-boolean rule as addHttpProtocolSet: only "true" in any case turns the flag
        // on.
        useHeaderForKeywords =  new Boolean(argIncoming);
    }
    public final void headerRecordStartsWithSet (String argIncoming) {
        headerRecordStartsWith = argIncoming;
    }
    public final void commentCharacterSet (String argIncoming) {
        commentCharacter = argIncoming;
    }
    public final void regexStringSet (String argIncoming) {
        // Stored as-is; setting it back to "NOT USED" hides the regex line in toString again.
        regexString = argIncoming;
    }

    public final void dateFormatStringSet (String argIncoming) {
        // The only place dateFormatString receives a value.
        dateFormatString = argIncoming;
    }


    //================================================================================
    //------------------------------------------------------
    //---- begin IS-USE-ABLE section ----------------------------
    //------------------------------------------------------
    //================================================================================
    public final boolean lookupIpAddressUsed () {
        // Compares with the exact, case-sensitive sentinel, so "INDICE", "KEYWORD" and any other
        // text all count as used.
        return (!lookupIpAddress.equals("NOT USED"));
    }
    public final boolean lookupUsernameUsed () {
        return (!lookupUsername.equals("NOT USED"));
    }
    public final boolean lookupDateUsed () {
        return (!lookupDate.equals("NOT USED"));
    }
    public final boolean lookupTimeUsed () {
        return (!lookupTime.equals("NOT USED"));
    }
    public final boolean lookupBytesUsed () {
        return (!lookupBytes.equals("NOT USED"));
    }
    public final boolean lookupResultCodeUsed () {
        return (!lookupResultCode.equals("NOT USED"));
    }
    public final boolean lookupProtocolUsed () {
        return (!lookupProtocol.equals("NOT USED"));
    }
    public final boolean lookupUrlUsed () {
        return (!lookupUrl.equals("NOT USED"));
    }
    public final boolean lookupUrlAlt1Used () {
        return (!lookupUrlAlt1.equals("NOT USED"));
    }
    public final boolean lookupUrlAlt2Used () {
        return (!lookupUrlAlt2.equals("NOT USED"));
    }

    /**
     * Exact match only: a lookup of "indice" is reported as used but fails both this test and the
     * Keyword test.
     */
    public final boolean lookupIpAddressIndice () {
        return (lookupIpAddress.equals("INDICE"));
    }
    public final boolean lookupUsernameIndice () {
        return (lookupUsername.equals("INDICE"));
    }
    public final boolean lookupDateIndice () {
        return (lookupDate.equals("INDICE"));
    }
    public final boolean lookupTimeIndice () {
        return (lookupTime.equals("INDICE"));
    }
    public final boolean lookupBytesIndice () {
        return (lookupBytes.equals("INDICE"));
    }
    public final boolean lookupResultCodeIndice () {
        return (lookupResultCode.equals("INDICE"));
    }
    public final boolean lookupProtocolIndice () {
        return (lookupProtocol.equals("INDICE"));
    }
    public final boolean lookupUrlIndice () {
        return (lookupUrl.equals("INDICE"));
    }
    public final boolean lookupUrlAlt1Indice () {
        return (lookupUrlAlt1.equals("INDICE"));
    }
    public final boolean lookupUrlAlt2Indice () {
        return (lookupUrlAlt2.equals("INDICE"));
    }

    /**
     * Example: lookupUrl set to "KEYWORD" makes lookupUrlUsed and lookupUrlKeyword true and
     * lookupUrlIndice false.
     */
    public final boolean lookupIpAddressKeyword () {
        return (lookupIpAddress.equals("KEYWORD"));
    }
    public final boolean lookupUsernameKeyword () {
        return (lookupUsername.equals("KEYWORD"));
    }
    public final boolean lookupDateKeyword () {
        return (lookupDate.equals("KEYWORD"));
    }
    public final boolean lookupTimeKeyword () {
        return (lookupTime.equals("KEYWORD"));
    }
    public final boolean lookupBytesKeyword () {
        return (lookupBytes.equals("KEYWORD"));
    }
    public final boolean lookupResultCodeKeyword () {
        return (lookupResultCode.equals("KEYWORD"));
    }
    public final boolean lookupProtocolKeyword () {
        return (lookupProtocol.equals("KEYWORD"));
    }
    public final boolean lookupUrlKeyword () {
        return (lookupUrl.equals("KEYWORD"));
    }
    public final boolean lookupUrlAlt1Keyword () {
        return (lookupUrlAlt1.equals("KEYWORD"));
    }
    public final boolean lookupUrlAlt2Keyword () {
        return (lookupUrlAlt2.equals("KEYWORD"));
    }

    public final boolean subIndexIpAddressUsed () {
        // True for 0 and above; -1 and any other negative number read as unset.
        return (subIndexIpAddress > -1);
    }
    public final boolean subIndexUsernameUsed () {
        return (subIndexUsername > -1);
    }
    public final boolean subIndexDateUsed () {
        return (subIndexDate > -1);
    }
    public final boolean subIndexTimeUsed () {
        return (subIndexTime > -1);
    }
    public final boolean subIndexBytesUsed () {
        return (subIndexBytes > -1);
    }
    public final boolean subIndexResultCodeUsed () {
        return (subIndexResultCode > -1);
    }
    public final boolean subIndexProtocolUsed () {
        return (subIndexProtocol > -1);
    }
    public final boolean subIndexUrlUsed () {
        return (subIndexUrl > -1);
    }
    public final boolean subIndexUrlAlt1Used () {
        return (subIndexUrlAlt1 > -1);
    }
    public final boolean subIndexUrlAlt2Used () {
        return (subIndexUrlAlt2 > -1);
    }

    public final boolean stripStringIpAddressUsed () {
        // Any stored text other than the sentinel turns stripping on for the field.
        return (!stripStringIpAddress.equals("NOT USED"));
    }
    public final boolean stripStringUsernameUsed () {
        return (!stripStringUsername.equals("NOT USED"));
    }
    public final boolean stripStringDateUsed () {
        return (!stripStringDate.equals("NOT USED"));
    }
    public final boolean stripStringTimeUsed () {
        return (!stripStringTime.equals("NOT USED"));
    }
    public final boolean stripStringBytesUsed () {
        return (!stripStringBytes.equals("NOT USED"));
    }
    public final boolean stripStringResultCodeUsed () {
        return (!stripStringResultCode.equals("NOT USED"));
    }
    public final boolean stripStringProtocolUsed () {
        return (!stripStringProtocol.equals("NOT USED"));
    }
    public final boolean stripStringUrlUsed () {
        return (!stripStringUrl.equals("NOT USED"));
    }
    public final boolean stripStringUrlAlt1Used () {
        return (!stripStringUrlAlt1.equals("NOT USED"));
    }
    public final boolean stripStringUrlAlt2Used () {
        return (!stripStringUrlAlt2.equals("NOT USED"));
    }

    public final boolean barracudaUsernameUsed () {
        // Same sentinel comparison as the other String options.
        return (!barracudaUsername.equals("NOT USED"));
    }

    public final boolean tokenDelimiterUsed () {
        // After tokenDelimiterSet("TAB") the field holds a tab, which differs from the sentinel,
        // so this returns true.
        return (!tokenDelimiter.equals("NOT USED"));
    }
    public final boolean tokenHeaderDelimiterUsed () {
        return (!tokenHeaderDelimiter.equals("NOT USED"));
    }
    public final boolean keywordTokenDelimiterUsed () {
        // True on a fresh instance, because the constructor defaults this delimiter to a space.
        return (!keywordTokenDelimiter.equals("NOT USED"));
    }

    public final boolean tokenKeywordTypeUsed () {
        // Tests != -1, unlike the sub index checks that test > -1, so a stored -2 counts as set
        // here.
        return (tokenKeywordType != -1);
    }
    public final boolean recordVerificationUsed () {
        return (!recordVerification.equals("NOT USED"));
    }
    public final boolean addHttpProtocolUsed () {
        // Returns the flag itself; it is false both when never set and when set from text other
        // than "true".
        return (addHttpProtocol);
    }
    public final boolean sslStringUsed () {
        // toString uses this check to decide whether to print the three SSL entries.
        return (!sslString.equals("NOT USED"));
    }
    public final boolean sslStringWhereUsed () {
        return (!sslStringWhere.equals("NOT USED"));
    }
    public final boolean sslStringHowUsed () {
        return (!sslStringHow.equals("NOT USED"));
    }
    public final boolean useHeaderForKeywordsUsed () {
        // Identical to useHeaderForKeywordsGet, because a boolean option has no separate not-set
        // state.
        return (useHeaderForKeywords);
    }
    public final boolean headerRecordStartsWithUsed () {
        return (!headerRecordStartsWith.equals("NOT USED"));
    }
    public final boolean commentCharacterUsed () {
        return (!commentCharacter.equals("NOT USED"));
    }
    public final boolean regexStringUsed () {
        // toString uses this check to decide whether to print the regex line.
        return (!regexString.equals("NOT USED"));
    }

}   //---- end class
