/*
 * Keeps one log format's reader settings and its named field elements, and turns header and data
 * lines of a delimited log into per-element values. Settings live in a synchronized map whose keys
 * are the String fields' own values, and toString prints those same values as labels. Elements are
 * registered by name through elementNameSet followed by elementsSet. parseHeader gives zero-based
 * columns to the elements whose header text matches a header token, then builds the tokenizer, and
 * parseDataRecord or parseDataRecordDateTimeOnly splits each data line into tokens that the
 * elements read; verify and hasData then decide whether the parsed record is kept.
 */
package wc.cf.server.logs.reader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.DelimitedTokenizer;
import unnamed.DateFormatter2;
import unnamed.StringUtil;

import wc.utils.logging.logging;
import wc.utils.utilProperties;

/**
 * Holds the log reader settings and the parsed elements of a data record.
 */
public final class logsReaderData{
    /**
     * Tag passed as the class argument of every logging call in this class.
     */
    private static final String CURRENT_CLASS_NAME = "logsReaderData";
    /**
     * Lower-case names of the result code styles; resultCodeTypeSet lowercases its input and each
     * isResultCodeType check lowercases again before comparing, so the match ignores case.
     */
    private static final String RESULT_CODE_TYPE_STANDARD = "standard";
    private static final String RESULT_CODE_TYPE_MICROSOFT1 = "microsoft 1";
    private static final String RESULT_CODE_TYPE_MICROSOFT2 = "microsoft 2";
    private static final String RESULT_CODE_TYPE_MICROSOFT3 = "microsoft 3";
    /**
     * Settings store. Each key is the value of one of the String fields below, so changing such a
     * field's value changes both the map key and the label toString prints. Only this map is
     * synchronized; the element, token and tokenizer fields are plain.
     */
    final private Map mapData;
    /**
     * Each of these holds the map key for its setting, not the setting itself; the setting is read
     * through the matching ...Get method.
     */
    private String name = "name";
    private String description = "description";
    private String textQualifiers = "textQualifiers";
    private String startingTextQualifiers = "startingTextQualifiers";
    private String endingTextQualifiers = "endingTextQualifiers";
    private String treatTabsAsSpaces = "treatTabsAsSpaces";
    private String resultCodeType = "resultCodeType";
    private String delimiterDataRecord = "delimiterDataRecord";
    private String headerRecord = "headerRecord";
    private String headerRecordStartswith = "headerRecordStartswith";
    private String headerRecordDelimiter = "headerRecordDelimiter";
    private String dataRecordVerify = "dataRecordVerify";
    private String dataRecordVerifyHeader = "dataRecordVerifyHeader";
    private String dataRecordVerifyColumn = "dataRecordVerifyColumn";
    private String dataRecordVerifyKeyword = "dataRecordVerifyKeyword";
    private String dataRecordVerifications = "dataRecordVerifications";
    private String dataRecordVerificationType = "dataRecordVerificationType";
    /**
     * reset stores no default for userNameAnonymous or protocolSslString, so their getters return
     * null until the setters run, and isSsl and userNameAnonymousOn need them set first.
     */
    private String userNameAnonymous = "userNameAnonymous";
    private String protocolSslString = "protocolSslString";
    /**
     * Value type per element name, filled by valueTypeSet under whatever elementName holds at the
     * time.
     */
    private HashMap valueTypes = null;
    /**
     * Name under which the next elementsSet and valueTypeSet calls file their argument; starts
     * empty.
     */
    private String elementName = "";
    /**
     * Built by setVerificationLists: the map holds each stripped entry for equals lookups, and the
     * array holds the same strings in entry order for the startswith and endswith scans. Both stay
     * null until dataRecordVerificationsSet runs.
     */
    private HashMap dataRecordVerificationsList = null;
    private String[] dataRecordVerificationsListSearch = null;
    /**
     * Registry keys for the ten elements; findElement and the typed getters look elements up by
     * these exact strings, so elements must be registered under the same names.
     */
    private String elementIp = "ip";
    private String elementUserName = "user name";
    private String elementDate = "date";
    private String elementTime = "time";
    private String elementProtocol = "protocol";
    private String elementUrl = "url";
    private String elementUrl1 = "url1";
    private String elementUrl2 = "url2";
    private String elementSize = "size";
    private String elementResultCode = "result code";
    /**
     * Created by tokenizerSet, which parseHeader also calls at its end; tokens holds the split of
     * the latest record, and elementData maps element name to element.
     */
    private DelimitedTokenizer tokenizer = null;
    private ArrayList tokens = null;
    private HashMap elementData = null;

    public logsReaderData(){
        // The map is created before reset runs, because reset writes every default into it.
        mapData = Collections.synchronizedMap(new HashMap());
        elementData = new HashMap();
        valueTypes = new HashMap();
        // tokenizer and tokens stay null here, so parseHeader or tokenizerSet must run before
        // parseDataRecord, and a record must be parsed before tokensOn or verify read the tokens.
        reset();
    }

    /**
     * Restores the settings defaults only. Elements, value types, tokens and the tokenizer are
     * left as they are. dataRecordVerifyColumn is stored as an Integer of -1 here, which means no
     * column is set.
     */
    public void reset(){
        mapData.put(name,"");
        mapData.put(description,"");
        mapData.put(textQualifiers,"");
        mapData.put(startingTextQualifiers,"");
        mapData.put(endingTextQualifiers,"");
        mapData.put(treatTabsAsSpaces,"no");
        mapData.put(resultCodeType, RESULT_CODE_TYPE_STANDARD);
        mapData.put(delimiterDataRecord,"");
        // headerRecordOn treats only "yes" as on, so this default leaves header handling off.
        mapData.put(headerRecord,"nu");
        mapData.put(headerRecordStartswith,"");
        mapData.put(headerRecordDelimiter,"");
        mapData.put(dataRecordVerify,"no");
        mapData.put(dataRecordVerifyHeader,"");
        mapData.put(dataRecordVerifyColumn,new Integer(-1));
        mapData.put(dataRecordVerifyKeyword,"");
        mapData.put(dataRecordVerifications,"");
        mapData.put(dataRecordVerificationType,"equals");
    }

    /**
     * Builds a multi-line dump with one entry per setting. Dependent settings (the qualifier pair,
     * the header delimiter and prefix, the verification details) print only when their switch is
     * on, followed by every named element, or its name with (null) when it is not registered.
     */
    public String toString(){
        // Reused for every entry: slot 0 is the separator before, 1 the setting key, 2 its value
        // shown in parentheses, 3 the separator after, matching the pattern given to format.
        Object[] array = {"0","1","2","3"};
        StringBuffer sb = new StringBuffer();

        array[0] = "\n";
        array[1] = name;
        array[2] = nameGet();
        array[3] = "\n";
        sb.append(utilProperties.format("{0}{1}({2}){3}",array));

        array[0] = "\t";
        array[1] = description;
        array[2] = descriptionGet();
        array[3] = "\n";
        sb.append(utilProperties.format("{0}{1}({2}){3}",array));

        array[0] = "\t";
        array[1] = textQualifiers;
        array[2] = textQualifiersGet();
        array[3] = "-&gt;";
        sb.append(utilProperties.format("{0}{1}({2}){3}",array));
        if(hasTextQualifiers()){
            array[0] = "";
            array[1] = startingTextQualifiers;
            array[2] = startingTextQualifiersGet();
            array[3] = ",";
            sb.append(utilProperties.format("{0}{1}({2}){3}",array));

            array[0] = "";
            array[1] = endingTextQualifiers;
            array[2] = endingTextQualifiersGet();
            array[3] = "";
            sb.append(utilProperties.format("{0}{1}({2}){3}",array));
        }
        array[0] = "\n\t";
        array[1] = treatTabsAsSpaces;
        array[2] = treatTabsAsSpacesGet();
        array[3] = ",";
        sb.append(utilProperties.format("{0}{1}({2}){3}",array));

        array[0] = "";
        array[1] = resultCodeType;
        array[2] = resultCodeTypeGet();
        array[3] = ",";
        sb.append(utilProperties.format("{0}{1}({2}){3}",array));

        array[0] = "";
        array[1] = delimiterDataRecord;
        array[2] = delimiterDataRecordGet();
        array[3] = "\n";
        //display delimiter as a word
        if(array[2] != null){
            if(((String)array[2]).equals(" ")){
                array[2]="space".toUpperCase();
            }
            else if(((String)array[2]).equals("\t")){
                array[2]="tab".toUpperCase();
            }
            else if(((String)array[2]).equals(",")){
                array[2]="comma".toUpperCase();
            }
        }
        sb.append(utilProperties.format("{0}{1}({2}){3}",array));

        array[0] = "\t";
        array[1] = headerRecord;
        array[2] = headerRecordGet();
        array[3] = "-&gt;";
        sb.append(utilProperties.format("{0}{1}({2}){3}",array));
        if(headerRecordOn()){
            array[0] = "";
            array[1] = headerRecordDelimiter;
            array[2] = headerRecordDelimiterGet();
            array[3] = ",";
            //display delimiter as a word
            if(array[2] != null){
                if(((String)array[2]).equals(" ")){
                    array[2]="space".toUpperCase();
                }
                else if(((String)array[2]).equals("\t")){
                    array[2]="tab".toUpperCase();
                }
                else if(((String)array[2]).equals(",")){
                    array[2]="comma".toUpperCase();
                }
            }
            sb.append(utilProperties.format("{0}{1}({2}){3}",array));

            array[0] = "";
            array[1] = headerRecordStartswith;
            array[2] = headerRecordStartswithGet();
            array[3] = "";
            sb.append(utilProperties.format("{0}{1}({2}){3}",array));
        }
        array[0] = "\n\t";
        array[1] = dataRecordVerify;
        array[2] = dataRecordVerifyGet();
        array[3] = "-&gt;";
        sb.append(utilProperties.format("{0}{1}({2}){3}",array));
        // The verify header and keyword print only when their On checks pass, while the
        // verifications list and type always print once verification is on.
        if(dataRecordVerifyOn()){
            if(dataRecordVerifyHeaderOn()){
                array[0] = "";
                array[1] = dataRecordVerifyHeader;
                array[2] = dataRecordVerifyHeaderGet();
                array[3] = ",";
                sb.append(utilProperties.format("{0}{1}({2}){3}",array));
            }
            if(dataRecordVerifyColumnOn()) {
                array[0] = "";
                array[1] = dataRecordVerifyColumn;
                array[2] = DateFormatter2.intToString("ERROR",dataRecordVerifyColumnGet());
                array[3] = ",";
                sb.append(utilProperties.format("{0}{1}({2}){3}",array));
            }
            if(dataRecordVerifyKeywordOn()) {
                array[0] = "";
                array[1] = dataRecordVerifyKeyword;
                array[2] = dataRecordVerifyKeywordGet();
                array[3] = ",";
                sb.append(utilProperties.format("{0}{1}({2}){3}",array));
            }
            array[0] = "";
            array[1] = dataRecordVerifications;
            array[2] = dataRecordVerificationsGet();
            array[3] = ",";
            sb.append(utilProperties.format("{0}{1}({2}){3}",array));

            array[0] = "";
            array[1] = dataRecordVerificationType;
            array[2] = dataRecordVerificationTypeGet();
            array[3] = "";
            sb.append(utilProperties.format("{0}{1}({2}){3}",array));
        }
        array[0] = "\n\t";
        array[1] = userNameAnonymous;
        array[2] = userNameAnonymousGet();
        array[3] = "";
        sb.append(utilProperties.format("{0}{1}({2}){3}",array));

        array[0] = "\n\t";
        array[1] = protocolSslString;
        array[2] = protocolSslStringGet();
        array[3] = "";
        sb.append(utilProperties.format("{0}{1}({2}){3}",array));

        // Element section: a missing element is printed as its name followed by (null) instead of
        // failing, unlike toStringShort.
        sb.append("\n");
        logsReaderElementData element = findElement(elementIp);
        if(element == null){
            sb.append(elementIp + "(null)");
        }
        else{
            sb.append(element.toString());
        }

        element = findElement(elementUserName);
        if(element == null){
            sb.append(elementUserName + "(null)");
        }
        else{
            sb.append(element.toString());
        }

        element = findElement(elementDate);
        if(element == null){
            sb.append(elementDate + "(null)");
        }
        else{
            sb.append(element.toString());
        }

        element = findElement(elementTime);
        if(element == null){
            sb.append(elementTime + "(null)");
        }
        else{
            sb.append(element.toString());
        }

        element = findElement(elementProtocol);
        if(element == null){
            sb.append(elementProtocol + "(null)");
        }
        else{
            sb.append(element.toString());
        }

        element = findElement(elementUrl);
        if(element == null){
            sb.append(elementUrl + "(null)");
        }
        else{
            sb.append(element.toString());
        }

        element = findElement(elementUrl1);
        if(element == null){
            sb.append(elementUrl1 + "(null)");
        }
        else{
            sb.append(element.toString());
        }

        element = findElement(elementUrl2);
        if(element == null){
            sb.append(elementUrl2 + "(null)");
        }
        else{
            sb.append(element.toString());
        }

        element = findElement(elementSize);
        if(element == null){
            sb.append(elementSize + "(null)");
        }
        else{
            sb.append(element.toString());
        }

        element = findElement(elementResultCode);
        if(element == null){
            sb.append(elementResultCode + "(null)");
        }
        else{
            sb.append(element.toString());
        }

        sb.append("\n");
        return sb.toString();
    }

    /**
     * Comma-separated short form of nine elements, leaving time out. Each getter's result is used
     * directly, so every one of those elements must be registered or this throws
     * NullPointerException; hasData calls it when it logs a missing field.
     */
    public String toStringShort(){
        StringBuffer sb = new StringBuffer();

        sb.append(getIpElement().toStringShort());
        sb.append(",");
        sb.append(getUserNameElement().toStringShort());
        sb.append(",");
        sb.append(getDateElement().toStringShort());
        sb.append(",");
        sb.append(getProtocolElement().toStringShort());
        sb.append(",");
        sb.append(getUrlElement().toStringShort());
        sb.append(",");
        sb.append(getUrl1Element().toStringShort());
        sb.append(",");
        sb.append(getUrl2Element().toStringShort());
        sb.append(",");
        sb.append(getSizeElement().toStringShort());
        sb.append(",");
        sb.append(getResultCodeElement().toStringShort());
        return sb.toString();
    }

    /**
     * Null records are never headers; otherwise this is a plain, case-sensitive prefix test
     * against headerRecordStartswith.
     */
    public boolean isHeaderRecord(String record){
        boolean result = false;
        if((record != null) && (record.startsWith(headerRecordStartswithGet()))){
            result = true;
        }
        return result;
    }

    /**
     * Lines beginning with # count as comments; null does not.
     */
    public boolean isComment(String record){
        boolean result = false;
        if((record != null) && (record.startsWith("#"))){
            result = true;
        }
        return result;
    }

    /**
     * All four isResultCodeType checks compare the whole lowercased type, so "Microsoft 1" matches
     * RESULT_CODE_TYPE_MICROSOFT1 but "microsoft1" matches none of them.
     */
    public boolean isResultCodeTypeStandard(){
        boolean result = false;
        if((resultCodeTypeGet() != null) && (resultCodeTypeGet().toLowerCase().equals(RESULT_CODE_TYPE_STANDARD))){
            result = true;
        }
        return result;
    }

    public boolean isResultCodeTypeMicrosoft1(){
        boolean result = false;
        if((resultCodeTypeGet() != null) && (resultCodeTypeGet().toLowerCase().equals(RESULT_CODE_TYPE_MICROSOFT1))){
            result = true;
        }
        return result;
    }

    public boolean isResultCodeTypeMicrosoft2(){
        boolean result = false;
        if((resultCodeTypeGet() != null) && (resultCodeTypeGet().toLowerCase().equals(RESULT_CODE_TYPE_MICROSOFT2))){
            result = true;
        }
        return result;
    }

    public boolean isResultCodeTypeMicrosoft3(){
        boolean result = false;
        if((resultCodeTypeGet() != null) && (resultCodeTypeGet().toLowerCase().equals(RESULT_CODE_TYPE_MICROSOFT3))){
            result = true;
        }
        return result;
    }

    /**
     * Strips the header prefix and then fetches tokens by a 1-based index until getTokenIndex
     * returns null. Each element whose headerGet text equals the trimmed token gets column
     * index-1: if the third token matches the url element's header, url's column becomes 2. The
     * checks are separate ifs, so one token can set the columns of several elements, and a token
     * equal to dataRecordVerifyHeader sets the verify column. Unmatched tokens are only logged,
     * and the method always returns true.
     */
    public boolean parseHeader(String record){
        boolean found = false;
        boolean result = true;
        String recordSubString = null;
        String token = null;
        int index = 1;

        if(record.startsWith(headerRecordStartswithGet())){
            recordSubString = record.substring(headerRecordStartswithGet().length(),record.length());
        }
        token = StringUtil.getTokenIndex(recordSubString,headerRecordDelimiterGet(),index);
        while(token != null){
            // Trimmed so that padding around a delimiter does not break the exact, case-sensitive
            // equals checks below.
            token = token.trim();
            //verify ip
            found = false;
            if(token.equals(getIpElement().headerGet())){
                found = true;
                getIpElement().columnSet(index-1);
                if(logging.getInstance().pmedReady()){
                    logging.getInstance().pmed(CURRENT_CLASS_NAME,"parseHeader","found ip(" + getIpElement().columnGet() + ")");
                }
            }
            //verify user name
            if(token.equals(getUserNameElement().headerGet())){
                found = true;
                getUserNameElement().columnSet(index-1);
                if(logging.getInstance().pmedReady()){
                    logging.getInstance().pmed(CURRENT_CLASS_NAME,"parseHeader","found user name(" + getUserNameElement().columnGet() + ")");
                }
            }
            //verify date
            if(token.equals(getDateElement().headerGet())){
                found = true;
                getDateElement().columnSet(index-1);
                if(logging.getInstance().pmedReady()){
                    logging.getInstance().pmed(CURRENT_CLASS_NAME,"parseHeader","found date(" + getDateElement().columnGet() + ")");
                }
            }
            //verify time
            if(token.equals(getTimeElement().headerGet())){
                found = true;
                getTimeElement().columnSet(index-1);
                if(logging.getInstance().pmedReady()){
                    logging.getInstance().pmed(CURRENT_CLASS_NAME,"parseHeader","found time(" + getTimeElement().columnGet() + ")");
                }
            }
            //verify protocol
            if(token.equals(getProtocolElement().headerGet())){
                found = true;
                getProtocolElement().columnSet(index-1);
                if(logging.getInstance().pmedReady()){
                    logging.getInstance().pmed(CURRENT_CLASS_NAME,"parseHeader","found protocol(" + getProtocolElement().columnGet() + ")");
                }
            }
            //verify url
            if(token.equals(getUrlElement().headerGet())){
                found = true;
                getUrlElement().columnSet(index-1);
                if(logging.getInstance().pmedReady()){
                    logging.getInstance().pmed(CURRENT_CLASS_NAME,"parseHeader","found url(" + getUrlElement().columnGet() + ")");
                }
            }
            //verify url1
            if(token.equals(getUrl1Element().headerGet())){
                found = true;
                getUrl1Element().columnSet(index-1);
                if(logging.getInstance().pmedReady()){
                    logging.getInstance().pmed(CURRENT_CLASS_NAME,"parseHeader","found url1(" + getUrl1Element().columnGet() + ")");
                }
            }
            //verify url2
            if(token.equals(getUrl2Element().headerGet())){
                found = true;
                getUrl2Element().columnSet(index-1);
                if(logging.getInstance().pmedReady()){
                    logging.getInstance().pmed(CURRENT_CLASS_NAME,"parseHeader","found url2(" + getUrl2Element().columnGet() + ")");
                }
            }
            //verify size
            if(token.equals(getSizeElement().headerGet())){
                found = true;
                getSizeElement().columnSet(index-1);
                if(logging.getInstance().pmedReady()){
                    logging.getInstance().pmed(CURRENT_CLASS_NAME,"parseHeader","found size(" + getSizeElement().columnGet() + ")");
                }
            }
            //verify result code
            if(token.equals(getResultCodeElement().headerGet())){
                found = true;
                getResultCodeElement().columnSet(index-1);
                if(logging.getInstance().pmedReady()){
                    logging.getInstance().pmed(CURRENT_CLASS_NAME,"parseHeader","found result code(" + getResultCodeElement().columnGet() + ")");
                }
            }
            if(token.equals(dataRecordVerifyHeaderGet())){
                found = true;
                dataRecordVerifyColumnSet(index-1);
                if(logging.getInstance().pmedReady()){
                    logging.getInstance().pmed(CURRENT_CLASS_NAME,"parseHeader","found data record verify(" + dataRecordVerifyColumnGet() + ")");
                }
            }

            //warning for unmatched token
            if((!found) && (logging.getInstance().pmedReady())){
                logging.getInstance().pmed(CURRENT_CLASS_NAME,"parseHeader","WARNING:unknown header field(" + token + ")");
            }
            // index stays 1-based for getTokenIndex, while every column stored above is index-1.
            index++;
            token = StringUtil.getTokenIndex(recordSubString,headerRecordDelimiterGet(),index);
        }
        // Must follow the column assignments, because tokenizerSet sizes the tokenizer from the
        // highest column found here.
        tokenizerSet();
        return result;
    }

    /**
     * True when at least one of the ten elements, time included, reports keywordOn.
     */
    public boolean anyKeywordsOn(){
        boolean result = false;

        if(getIpElement().keywordOn() ||
            getUserNameElement().keywordOn() ||
            getDateElement().keywordOn() ||
            getTimeElement().keywordOn() ||
            getProtocolElement().keywordOn() ||
            getUrlElement().keywordOn() ||
            getUrl1Element().keywordOn() ||
            getUrl2Element().keywordOn() ||
            getSizeElement().keywordOn() ||
            getResultCodeElement().keywordOn()){
            result = true;
        }
        return result;
    }

    /**
     * Keeps every record when verification is off. Otherwise the value comes from the verify
     * column when it is 0 or more, else from a keyword lookup, else from the column anyway; it is
     * lowercased and compared with the lowercased entries. Null or empty values fail. Example:
     * entries "get;post" and token "GET" give "get", which is in the map, so the result is true.
     * Needs dataRecordVerificationsSet to have built the lists first.
     */
    public boolean verify(){
        boolean result = false;
        String value = "";

        //true if verify is off
        if(!dataRecordVerifyOn()){
            result = true;
        }
        else{
            //get value for check
            if(dataRecordVerifyColumnOn()){
                value = logsReaderElementData.getToken(tokensGet(),dataRecordVerifyColumnGet());
            }
            else if(dataRecordVerifyKeywordOn()){
                value = logsReaderElementData.getKeyword(tokensGet(),dataRecordVerifyKeywordGet());
            }
            else{
                //defualt to column number if all else fails
                value = logsReaderElementData.getToken(tokensGet(),dataRecordVerifyColumnGet());
            }
            //if value is valid lets check it
            if((value != null) && (value.length() > 0)){
                value = value.toLowerCase();
                // Any type other than equals goes on to the startswith test, and anything that is
                // not startswith uses the suffix scan, so an unrecognised type string behaves as
                // endswith.
                if(!dataRecordVerificationTypeEquals()){
                    //startswith
                    if(dataRecordVerificationTypeStartsWith()){
                        // Stops at the first entry that matches; the order of the entries does not
                        // change the result.
                        for(int count=0;count<dataRecordVerificationsListSearch.length;count++){
                            if(value.startsWith(dataRecordVerificationsListSearch[count])){
                                //we found a match
                                result = true;
                                break;
                            }
                        }
                    }
                    //endswith
                    else{
                        for(int count=0;count<dataRecordVerificationsListSearch.length;count++){
                            if(value.endsWith(dataRecordVerificationsListSearch[count])){
                                //we found a match
                                result = true;
                                break;
                            }
                        }
                    }
                }
                //equals
                else{
                    if(dataRecordVerificationsList.containsKey(value)){
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Tests whether the lowercased protocol value starts with protocolSslString, which its setter
     * stores lowercased: a protocol of HTTPS/1.1 and a setting of https give true. A null protocol
     * value gives false. The protocol element must be registered and protocolSslString set.
     */
    public boolean isSsl(){
        boolean result = false;
        String protocol = getProtocolElement().valueStringGet();
        if((protocol != null) && (protocol.toLowerCase().startsWith(protocolSslStringGet()))){
            result = true;
        }
        return result;
    }

    /**
     * Starts from 0, so an element with a negative (unset) column never raises the result. The
     * verify column is not considered here; tokenizerSet accounts for it separately.
     */
    public int getHighestColumnNumber(){
        // Example: element columns 0, 3 and 7, with the rest negative, give 7.
        int result = 0;
            if(getIpElement().columnGet() > result){
                result = getIpElement().columnGet();
            }
            if(getUserNameElement().columnGet() > result){
                result = getUserNameElement().columnGet();
            }
            if(getDateElement().columnGet() > result){
                result = getDateElement().columnGet();
            }
            if(getTimeElement().columnGet() > result){
                result = getTimeElement().columnGet();
            }
            if(getProtocolElement().columnGet() > result){
                result = getProtocolElement().columnGet();
            }
            if(getUrlElement().columnGet() > result){
                result = getUrlElement().columnGet();
            }
            if(getUrl1Element().columnGet() > result){
                result = getUrl1Element().columnGet();
            }
            if(getUrl2Element().columnGet() > result){
                result = getUrl2Element().columnGet();
            }
            if(getSizeElement().columnGet() > result){
                result = getSizeElement().columnGet();
            }
            if(getResultCodeElement().columnGet() > result){
                result = getResultCodeElement().columnGet();
            }

            if(logging.getInstance().pdebugReady()){
                logging.getInstance().pdebug(CURRENT_CLASS_NAME,"getHighestColumnNumber","highest column number(" + result + ")");
            }
        return result;
    }

    /**
     * Splits the stored verifications on semicolons. A leading * makes the entry a suffix
     * (endswith), a trailing * makes it a prefix (startswith), and anything else is an exact
     * value; the * is removed before the entry is stored, so "*.gif" stores ".gif" and "/img*"
     * stores "/img". The type is written again for each entry, so the last entry decides the mode
     * verify uses for the whole list, replacing any type set earlier.
     */
    public void setVerificationLists(){
        String[] valueList = dataRecordVerificationsGet().split(";");
        dataRecordVerificationsList = new HashMap();
        dataRecordVerificationsListSearch = new String[valueList.length];
        for(int count=0;count<valueList.length;count++){
            // The leading * is tested first, so an entry like "*abc*" becomes the suffix "abc*",
            // which keeps its trailing *.
            if(valueList[count].startsWith("*")){
                dataRecordVerificationsListSearch[count] = valueList[count].substring(1,valueList[count].length());
                dataRecordVerificationsList.put(valueList[count].substring(1,valueList[count].length()),"endswith");
                dataRecordVerificationTypeSet("endswith");
            }
            else if(valueList[count].endsWith("*")) {
                dataRecordVerificationsListSearch[count] = valueList[count].substring(0,valueList[count].length()-1);
                dataRecordVerificationsList.put(valueList[count].substring(0,valueList[count].length() -1),"startswith");
                dataRecordVerificationTypeSet("startswith");
            }
            else{
                dataRecordVerificationsListSearch[count] = valueList[count];
                dataRecordVerificationsList.put(valueList[count],"equals");
                dataRecordVerificationTypeSet("equals");
            }
        }
        if(logging.getInstance().pmedReady()){
            logging.getInstance().pmed(CURRENT_CLASS_NAME,"dataRecordVerificationsSet","dataRecordVerificationsList(" + dataRecordVerificationsGet().toString() + ")");
        }
    }

    /**
     * @return true on success, false on failure
     */
    private boolean dateSet(){
        boolean result = false;
        // The date is parsed before the time, and the time is not tried when the date fails.
        if(!getDateElement().dataSet(tokensGet())){
            if(logging.getInstance().perrReady()){
                logging.getInstance().perr(CURRENT_CLASS_NAME,"dateSet","ERROR:unable to set the date(" + tokensGet().toString() + ")");
            }
        }
        else if(!getTimeElement().dataSet(tokensGet())){
            if(logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME,"dateSet","ERROR:unable to set the time(" + tokensGet().toString() + ")");
            }
        }
        else{
            // Only when the time element is enabled is the date element's value rebuilt from the
            // date and time strings together; otherwise valueDateSet is not called here.
            if(getTimeElement().enabledOn()){
                getDateElement().valueDateSet(getDateElement().valueStringGet(),getTimeElement().valueStringGet());
            }
            result = true;
        }
        return result;
    }

    /**
     * This method parses a date time only.
     */
    public void parseDataRecordDateTimeOnly(String record){
        // Same tokenizing as parseDataRecord, but only the date and time elements read the tokens;
        // the tokenizer must already exist.
        String recordNoTabs = null;

        if(!treatTabsAsSpacesOn()){
            recordNoTabs = record;
        }
        else{
            // With treatTabsAsSpaces on, tabs become spaces before tokenizing, so a space
            // delimiter also splits on tabs.
            recordNoTabs = record.replace('\t',' ');
        }
        //set token array list
        tokensSet(tokenizerGet().tokenize(recordNoTabs));
        if(!tokensOn()){
            if(logging.getInstance().pdebugReady()){
                logging.getInstance().pdebug(CURRENT_CLASS_NAME,"parseDataRecordDateTimeOnly","ERROR:no tokens from data record(" + recordNoTabs + ")");
            }
        }
        else{
            //set date and time
            if(!dateSet()){
                if(logging.getInstance().perrReady()){
                    logging.getInstance().perr(CURRENT_CLASS_NAME,"parseDataRecordDateTimeOnly","ERROR:unable to set the date/time(" + tokensGet().toString() + ")");
                }
            }
        }
    }

    /**
     * This method parses a single data record into elements
     *
     * @param record
     */
    public void parseDataRecord(String record){
        String recordNoTabs = null;

        if(!treatTabsAsSpacesOn()){
            recordNoTabs = record;
        }
        else{
            recordNoTabs = record.replace('\t',' ');
        }
        //set token array list
        tokensSet(tokenizerGet().tokenize(recordNoTabs));
        // An empty token list is logged at debug level only, and no element is touched.
        if(!tokensOn()){
            if(logging.getInstance().pdebugReady()){
                logging.getInstance().pdebug(CURRENT_CLASS_NAME,"parseDataRecord","ERROR:no tokens from data record(" + recordNoTabs + ")");
            }
        }
        else{
            //set ip
            if(!getIpElement().dataSet(tokensGet())){
                if(logging.getInstance().perrReady()){
                    logging.getInstance().perr(CURRENT_CLASS_NAME,"parseDataRecord","ERROR:unable to set the ip. tokens(" + tokensGet().toString() + ")");
                }
            }
            //set user name
            else if(!getUserNameElement().dataSet(tokensGet())){
                if(logging.getInstance().perrReady()){
                    logging.getInstance().perr(CURRENT_CLASS_NAME,"parseDataRecord","ERROR:unable to set the user name(" + tokensGet().toString() + ")");
                }
            }
            //set date and time
            else if(!dateSet()){
                if(logging.getInstance().perrReady()){
                    logging.getInstance().perr(CURRENT_CLASS_NAME,"parseDataRecord","ERROR:unable to set the date/time(" + tokensGet().toString() + ")");
                }
            }
            //set url
            else if(!getUrlElement().dataSet(tokensGet())){
                if(logging.getInstance().perrReady()){
                    logging.getInstance().perr(CURRENT_CLASS_NAME,"parseDataRecord","ERROR:unable to set the url(" + tokensGet().toString() + ")");
                }
            }
            //set url1
            else if(!getUrl1Element().dataSet(tokensGet())){
                if(logging.getInstance().perrReady()){
                    logging.getInstance().perr(CURRENT_CLASS_NAME,"parseDataRecord","ERROR:unable to set the url1(" + tokensGet().toString() + ")");
                }
            }
            //set url2
            else if(!getUrl2Element().dataSet(tokensGet())){
                if(logging.getInstance().perrReady()){
                    logging.getInstance().perr(CURRENT_CLASS_NAME,"parseDataRecord","ERROR:unable to set the url2(" + tokensGet().toString() + ")");
                }
            }
            //set protocol
            else if(!getProtocolElement().dataSet(tokensGet())){
                if(logging.getInstance().perrReady()){
                    logging.getInstance().perr(CURRENT_CLASS_NAME,"parseDataRecord","ERROR:unable to set the protocol(" + tokensGet().toString() + ")");
                }
            }
            //set size
            else if(!getSizeElement().dataSet(tokensGet())){
                if(logging.getInstance().perrReady()){
                    logging.getInstance().perr(CURRENT_CLASS_NAME,"parseDataRecord","ERROR:unable to set the size(" + tokensGet().toString() + ")");
                }
            }
            //set result code
            else if(!getResultCodeElement().dataSet(tokensGet())){
                if(logging.getInstance().perrReady()){
                    logging.getInstance().perr(CURRENT_CLASS_NAME,"parseDataRecord","ERROR:unable to set the resultCode(" + tokensGet().toString() + ")");
                }
            }
        }
    }

    /**
     * @decription This method is used to verify if minimum data is available.
     */
    public boolean hasDataDateTimeOnly(){
        // Only the date element is required here.
        boolean result = true;

        if(!getDateElement().hasData()){
            result = false;
        }
        return result;
    }

    /**
     * @decription This method is used to verify if minimum data is available.
     */
    public boolean hasData(){
        // Requires ip, date, protocol and url, checked in that order. The first one missing is
        // logged with the short dump and ends the checks; user name, size, result code, url1 and
        // url2 are not required.
        boolean result = true;

        if(!getIpElement().hasData()){
            result = false;

            if(logging.getInstance().perrReady()){
                logging.getInstance().perr(CURRENT_CLASS_NAME,"hasData","ERROR:no ip");
            }

            if(logging.getInstance().perrReady()){
                logging.getInstance().perr(CURRENT_CLASS_NAME,"hasData",toStringShort());
            }
        }
        else if(!getDateElement().hasData()){
            result = false;
            if(logging.getInstance().perrReady()){
                logging.getInstance().perr(CURRENT_CLASS_NAME,"hasData","ERROR:no date");
            }
            if(logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME,"hasData",toStringShort());
            }
        }
        else if(!getProtocolElement().hasData()){
            result = false;
            if(logging.getInstance().perrReady()){
                logging.getInstance().perr(CURRENT_CLASS_NAME,"hasData","ERROR:no protocol");
            }
            if(logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME,"hasData",toStringShort());
            }
        }
        else if(!getUrlElement().hasData()){
            result = false;
            if(logging.getInstance().perrReady()){
                logging.getInstance().perr(CURRENT_CLASS_NAME,"hasData","ERROR:no url");
            }
            if(logging.getInstance().perrReady()) {
                logging.getInstance().perr(CURRENT_CLASS_NAME,"hasData",toStringShort());
            }
        }
        return result;
    }

    /**
     * Returns null when no element is registered under the exact name, and the typed getters below
     * pass that null on to their callers.
     */
    public logsReaderElementData findElement(String name){
        return (logsReaderElementData)elementsGet().get(name);
    }

    public logsReaderElementData getIpElement(){
        return findElement(elementIp);
    }

    public logsReaderElementData getUserNameElement(){
        return findElement(elementUserName);
    }

    public logsReaderElementData getDateElement(){
        return findElement(elementDate);
    }

    public logsReaderElementData getTimeElement(){
        return findElement(elementTime);
    }

    public logsReaderElementData getProtocolElement(){
        return findElement(elementProtocol);
    }

    public logsReaderElementData getUrlElement(){
        return findElement(elementUrl);
    }

    public logsReaderElementData getUrl1Element(){
        return findElement(elementUrl1);
    }

    public logsReaderElementData getUrl2Element(){
        return findElement(elementUrl2);
    }

    public logsReaderElementData getSizeElement(){
        return findElement(elementSize);
    }

    public logsReaderElementData getResultCodeElement(){
        return findElement(elementResultCode);
    }

    public String nameGet(){
        return (String)mapData.get(name);
    }

    public String descriptionGet(){
        return (String)mapData.get(description);
    }

    public String textQualifiersGet(){
        return (String)mapData.get(textQualifiers);
    }

    public String startingTextQualifiersGet(){
        return (String)mapData.get(startingTextQualifiers);
    }

    public String endingTextQualifiersGet(){
        return (String)mapData.get(endingTextQualifiers);
    }

    public String treatTabsAsSpacesGet(){
        return (String)mapData.get(treatTabsAsSpaces);
    }

    public String resultCodeTypeGet(){
        return (String)mapData.get(resultCodeType);
    }

    public String delimiterDataRecordGet(){
        return (String)mapData.get(delimiterDataRecord);
    }

    public String headerRecordGet(){
        return (String)mapData.get(headerRecord);
    }

    public String headerRecordStartswithGet(){
        return (String)mapData.get(headerRecordStartswith);
    }

    public String headerRecordDelimiterGet(){
        return (String)mapData.get(headerRecordDelimiter);
    }

    public String dataRecordVerifyGet(){
        return (String)mapData.get(dataRecordVerify);
    }

    public String dataRecordVerifyHeaderGet(){
        return (String)mapData.get(dataRecordVerifyHeader);
    }

    /**
     * Throws if the stored value is not an Integer. Both reset and the int setter store an Integer.
     */
    public int dataRecordVerifyColumnGet(){
        // reset's -1 and the int setter's value are both stored as Integer, which is what this
        // cast expects.
        return ((Integer)mapData.get(dataRecordVerifyColumn)).intValue();
    }

    public String dataRecordVerifyKeywordGet(){
        return (String)mapData.get(dataRecordVerifyKeyword);
    }

    public String dataRecordVerificationsGet(){
        return (String)mapData.get(dataRecordVerifications);
    }

    public String dataRecordVerificationTypeGet(){
        return (String)mapData.get(dataRecordVerificationType);
    }

    public String userNameAnonymousGet(){
        return (String)mapData.get(userNameAnonymous);
    }

    public String protocolSslStringGet(){
        return (String)mapData.get(protocolSslString);
    }

    public String elementNameGet(){
        return elementName;
    }

    public String valueTypeGet(String elementName){
        // Null when no type was stored for that element name.
        return (String)valueTypes.get(elementName);
    }

    public DelimitedTokenizer tokenizerGet(){
        return this.tokenizer;
    }

    public ArrayList tokensGet(){
        return this.tokens;
    }

    public HashMap elementsGet(){
        return this.elementData;
    }

    public void nameSet(String name){
        mapData.put(this.name,name);
    }

    public void descriptionSet(String description){
        mapData.put(this.description,description);
    }

    public void textQualifiersSet(String textQualifiers){
        // Lowercased, so "YES" turns qualifiers on in hasTextQualifiers. Set this before the
        // starting and ending qualifier setters, which store an empty string while qualifiers are
        // off.
        mapData.put(this.textQualifiers,textQualifiers.toLowerCase());
    }

    public void startingTextQualifiersSet(String startingTextQualifiers){
        // Decided by textQualifiers at the time of the call; switching qualifiers on later does
        // not bring back a value dropped here.
        if(hasTextQualifiers()){
            mapData.put(this.startingTextQualifiers,startingTextQualifiers);
        }
        else{
            mapData.put(this.startingTextQualifiers,"");
        }
    }

    public void endingTextQualifiersSet(String endingTextQualifiers){
        if(hasTextQualifiers()){
            mapData.put(this.endingTextQualifiers,endingTextQualifiers);
        }
        else{
            mapData.put(this.endingTextQualifiers,"");
        }
    }

    public void treatTabsAsSpacesSet(String treatTabsAsSpaces){
        mapData.put(this.treatTabsAsSpaces, treatTabsAsSpaces.toLowerCase());
    }

    public void resultCodeTypeSet(String resultCodeType){
        mapData.put(this.resultCodeType, resultCodeType.toLowerCase());
    }

    public void delimiterDataRecordSet(String delimiterDataRecord){
        // Stored in whatever form findDelimiter returns; tokenizerSet hands that form to the
        // tokenizer, and toString prints it.
        mapData.put(this.delimiterDataRecord,logsReaderElementData.findDelimiter(delimiterDataRecord));
    }

    public void headerRecordSet(String headerRecord){
        mapData.put(this.headerRecord,headerRecord.toLowerCase());
    }

    public void headerRecordStartswithSet(String headerRecordStartswith){
        mapData.put(this.headerRecordStartswith,headerRecordStartswith);
    }

    public void headerRecordDelimiterSet(String headerRecordDelimiter){
        mapData.put(this.headerRecordDelimiter,logsReaderElementData.findDelimiter(headerRecordDelimiter));
    }

    public void dataRecordVerifySet(String dataRecordVerify){
        mapData.put(this.dataRecordVerify,dataRecordVerify.toLowerCase());
    }

    public void dataRecordVerifyHeaderSet(String dataRecordVerifyHeader){
        mapData.put(this.dataRecordVerifyHeader,dataRecordVerifyHeader);
    }

    public void dataRecordVerifyColumnSet(String dataRecordVerifyColumn){
        // Takes a 1-based column as text and stores it 0-based, so text that parses to 3 is stored
        // as 2.
        dataRecordVerifyColumnSet(DateFormatter2.parseInt(0,dataRecordVerifyColumn)-1);
    }

    public void dataRecordVerifyColumnSet(int columnIndex){
        // Stores the 0-based index as given; parseHeader uses this form, and any negative value
        // turns the column off in dataRecordVerifyColumnOn.
        mapData.put(this.dataRecordVerifyColumn,new Integer(columnIndex));
    }

    public void dataRecordVerifyKeywordSet(String dataRecordVerifyKeyword){
        mapData.put(this.dataRecordVerifyKeyword,dataRecordVerifyKeyword);
    }

    public void dataRecordVerificationsSet(String dataRecordVerifications){
        // Lowercased to match verify, which lowercases the value it tests; the lookup lists and
        // the verification type are rebuilt at once from the new text.
        mapData.put(this.dataRecordVerifications,dataRecordVerifications.toLowerCase());
        setVerificationLists();
    }

    public void dataRecordVerificationTypeSet(String dataRecordVerificationType){
        mapData.put(this.dataRecordVerificationType,dataRecordVerificationType.toLowerCase());
    }

    public void userNameAnonymousSet(String userNameAnonymous){
        mapData.put(this.userNameAnonymous,userNameAnonymous);
    }

    public void protocolSslStringSet(String protocolSslString){
        mapData.put(this.protocolSslString,protocolSslString.toLowerCase());
    }

    public void elementNameSet(String elementName){
        this.elementName = elementName;
    }

    public void valueTypeSet(String valueType){
        // Filed under whatever elementName holds now, so elementNameSet must come first; the type
        // is lowercased.
        valueTypes.put(elementName,valueType.toLowerCase());
    }

    /**
     * Builds a new tokenizer from the data delimiter and the qualifier pair, and caps it at one
     * more than the highest column in use, with the verify column counted only when verification
     * is on. Example: a highest element column of 5 and a verify column of 8 with verify on give a
     * cap of 9. Delimiter and qualifiers are read only at this point, so later changes need
     * another call.
     */
    public void tokenizerSet(){
        tokenizer = new DelimitedTokenizer(delimiterDataRecordGet(), startingTextQualifiersGet(),endingTextQualifiersGet());
        int highestColumn = getHighestColumnNumber();
        if(dataRecordVerifyOn() && (dataRecordVerifyColumnGet() > highestColumn)){
            highestColumn = dataRecordVerifyColumnGet();
        }
        //we have to add one to the highest column number because array is zero based.
        tokenizer.setMaxTokens(highestColumn+1);
    }

    public void tokensSet(ArrayList tokens){
        this.tokens = tokens;
    }

    public void elementsSet(logsReaderElementData element){
        // Registers the element under the current elementName, replacing any element already
        // stored under that name.
        elementsSet(elementNameGet(),element);
    }

    private void elementsSet(String elementName, logsReaderElementData element){
        elementData.put(elementName,element);
    }

    /**
     * Logs every registered element at debug level; HashMap iteration order is not fixed, so the
     * order can vary.
     */
    public void elementDataDump(){
        for (Iterator it = elementData.entrySet().iterator(); it.hasNext();){
            Map.Entry entry = (Map.Entry)it.next();
            if(logging.getInstance().pdebugReady()){
                logging.getInstance().pdebug(CURRENT_CLASS_NAME,"elementDataDump",entry.getKey() + "(" + entry.getValue() + ")");
            }
        }
    }

    public boolean hasTextQualifiers(){
        // Only the exact lowercase "yes" counts as on; the setters lowercase their input, so "Yes"
        // given to them also counts.
        return textQualifiersGet().equals("yes");
    }

    public boolean treatTabsAsSpacesOn(){
        return treatTabsAsSpacesGet().equals("yes");
    }

    public boolean headerRecordOn(){
        return headerRecordGet().equals("yes");
    }

    public boolean dataRecordVerifyOn(){
        return dataRecordVerifyGet().equals("yes");
    }

    public boolean dataRecordVerifyHeaderOn(){
        // Only the text "nu" switches this off, so the value reset stores leaves it on.
        return !dataRecordVerifyHeaderGet().equals("nu");
    }

    public boolean dataRecordVerifyColumnOn(){
        return dataRecordVerifyColumnGet() >= 0;
    }

    public boolean dataRecordVerifyKeywordOn(){
        // Only "nu" switches the keyword off, so with reset's value verify uses the keyword lookup
        // whenever the verify column is negative.
        return !dataRecordVerifyKeywordGet().equals("nu");
    }

    public boolean dataRecordVerificationTypeEquals(){
        // Exact lowercase compares; dataRecordVerificationTypeSet lowercases its input, and
        // setVerificationLists writes one of these three values.
        return dataRecordVerificationTypeGet().equals("equals");
    }

    public boolean dataRecordVerificationTypeStartsWith(){
        return dataRecordVerificationTypeGet().equals("startswith");
    }
    public boolean dataRecordVerificationTypeEndsWith(){
        return dataRecordVerificationTypeGet().equals("endswith");
    }

    public boolean userNameAnonymousOn(){
        // True only when the stored value is "nu", in any case; there is no default, so the value
        // must be set before this is called.
        return userNameAnonymousGet().toLowerCase().equals("nu");
    }

    public boolean tokensOn(){
        // Reads the list from the last tokensSet; tokens is null until a record is parsed.
        return tokens.size()>0;
    }

}
