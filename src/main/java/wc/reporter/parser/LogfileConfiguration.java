package wc.reporter.parser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ParsedLogRecord.AccessResult;
import unnamed.DateFormatter2;
import unnamed.XmlSerializer;

/**
 * Encapsulates the custom configuration necessary to parse a log file line.
 */
public class LogfileConfiguration{
    
    private String configName; // For the user to recognize
    private String configId;
    private String defaultPath;
    private char delimeter;
    private char igonoreConsecutiveDelimeters;
    private String dateformat;
    private String dateformatLocale;
    private boolean dateTimestamp;
    private boolean addHttpsFromConnect = false;
    private boolean addProtocolFromPort = false; 
    private boolean addToLogfileSetupWizard=true;
    private boolean gmtToLocalTime=false;
    private boolean ignoreBlankTokens=true;
    
    // Header line info
    private char headerDelimeter = ' ';
    private String headerStartsWith;
    private String versionStarsWith="";
    private boolean removeHeaderStartsWith=false; 
    private String commentStartsWith;
    
    private String ignoreLinePattern;
    private String includeLinePattern;
    
    private int maxConsecutiveErrors=0;
    
    public Set<String> requiredTokenNames = new HashSet<>();
    
    /**
     * Default mapping of the HTTP result codes to the corresponding 
     * access result category (success, denied, fail).
     */
    private Map<String, AccessResult> resultCodeMap = new HashMap<>();
    
    /**
     * Additional codes mapped to access results by the user.
     * Overrides the default mapping.
     */
    private Map<String, AccessResult> customResultCodeMap = new HashMap<>();

    public MultiLineConfig multiLineConfig = new MultiLineConfig();

    public List<TokenGroup> tokenGroups = new ArrayList<>(4);
    public List<CompositeToken> compositeTokens = new ArrayList<>();
    public List<Token> tokens = new ArrayList<>();

    public void tokenGroupsAdd(TokenGroup item) {
        this.tokenGroups.add(item);
    }

    public void compositeTokensAdd(CompositeToken item) {
        this.compositeTokens.add(item);
    }

    public void tokensAdd(Token item) {
        this.tokens.add(item);
    }

    public String toXmlScript() {
        return XmlSerializer.toXmlTabbed(this);
    }


    /**
     * Both constructors seed the required tokens and default result codes, so every instance
     * starts with "url" and "datetime" required and the default code table in place.
     */
    public LogfileConfiguration(String configName){
        this.configName = configName;
        initDefaultRequiredTokens();
        initDefaultResultCodeMappings();
    }
    
    public LogfileConfiguration(){
        initDefaultRequiredTokens();
        initDefaultResultCodeMappings();
    }
    
    /**
     * Gets the pattern limiting what lines to use from the log file, if any.
     */
    public String includeLinePatternGet() {
        return includeLinePattern;
    }

    /**
     * Sets the pattern limiting what lines to use from the log file.  
     */
    public void includeLinePatternSet(String includeLinePattern) {
        this.includeLinePattern = includeLinePattern;
    }

    /**
     * The maximum number of bad lines allowed in a row before believing 
     * that the column configuration is well wrong.
     */
    public Integer maxConsecutiveErrorsGet() {
        // The primitive is boxed here, so this never returns null. Passing null to the Integer
        // setter, however, throws on unboxing.
        return maxConsecutiveErrors;
    }

    /**
     * The maximum number of bad lines allowed in a row before believing 
     * that the column configuration is well wrong.
     */
    public void maxConsecutiveErrorsSet(Integer maxConsecutiveErrors) {
        this.maxConsecutiveErrors = maxConsecutiveErrors;
    }
    
    /**
     * The maximum number of bad lines allowed in a row before believing 
     * that the column configuration is well wrong.
     */
    public void maxConsecutiveErrorsSet(String maxConsecutiveErrors) {
        // Non-numeric text falls back to 0, which is also the field's initial value.
        this.maxConsecutiveErrors = DateFormatter2.parseInt(0, maxConsecutiveErrors);
    }
    
    /**
     * Gets the pattern limiting the lines to use from the log file.   
     * (if any).
     */
    public String ignoreLinePatternGet() {
        return ignoreLinePattern;
    }

    /**
     * Adds a required token name.
     */
    public void requiredTokenNamesAdd(String value) {
        requiredTokenNames.add(value);
    }

    /**
     * Sets the pattern limiting the lines to use from the log file.
     * (if any).
     */
    public void ignoreLinePatternSet(String ignoreLinePattern) {
        this.ignoreLinePattern = ignoreLinePattern;
    }

    /**
     * The multi-line configuration.  Optional.
     */
    public MultiLineConfig multiLineConfigGet() {
        return multiLineConfig;
    }

    /**
     * The multi-line configuration.  Optional.
     */
    public void multiLineConfigSet(MultiLineConfig multiLineConfig) {
        this.multiLineConfig = multiLineConfig;
    }

    public String configNameGet() {
        return configName;
    }

    public void configNameSet(String configName) {
        this.configName = configName;
    }

    public String configIdGet() {
        return configId;
    }

    public void configIdSet(String configId) {
        this.configId = configId;
    }

    /**
     * If true, the url will always be treated as https for CONNECT
     */
    public void addHttpsFromConnect(boolean addHttpsFromConnect){
        this.addHttpsFromConnect = addHttpsFromConnect;
    }

    /**
     * If true, the url will always be treated as https for CONNECT
     */
    public boolean isAddHttpsFromConnect(){
        return this.addHttpsFromConnect;
    }

    /**
     * If true, the protocol will be derived from the port number.
     */
    public void addProtocolFromPort(boolean addHttps) {
        this.addProtocolFromPort = addHttps;
    }

    /**
     * If true, the protocol will be derived from the port number.
     */
    public boolean isAddProtocolFromPort() {
        return addProtocolFromPort;
    }

    /**
     * If true, blank tokens from a delimited file
     * will be parsed out.  Otherwise, they will cause parsing errors.
     */
    public void ignoreBlankTokens(boolean ignoreBlankTokens){
        this.ignoreBlankTokens = ignoreBlankTokens;
    }

    /**
     * If true, blank tokens from a delimited file
     * will be parsed out.  Otherwise, they will cause parsing errors.
     */
    public boolean isIgnoreBlankTokens(){
        return this.ignoreBlankTokens;
    }

    /**
     * If true, the config will show up in the logfile setup wizard.
     */
    public void addToLogfileSetupWizard(boolean addToLogfileSetupWizard){
        this.addToLogfileSetupWizard = addToLogfileSetupWizard;
    }

    /**
     * If true, the config will show up in the logfile setup wizard.
     */
    public boolean isAddToLogfileSetupWizard(){
        return this.addToLogfileSetupWizard;
    }

    /**
     * If true, processed dates will be converted from GMT to local time.
     */
    public void gmtToLocalTime(boolean gmtToLocalTime){
        this.gmtToLocalTime = gmtToLocalTime;
    }

    /**
     * If true, processed dates will be converted from GMT to local time.
     */
    public boolean isGmtToLocalTime(){
        return this.gmtToLocalTime;
    }

    public String defaultPathGet() {
        return defaultPath;
    }

    public void defaultPathSet(String defaultPath) {
        this.defaultPath = defaultPath;
    }

    public char delimeterGet() {
        return delimeter;
    }

    public void delimeterSet(char delimeter) {
        this.delimeter = delimeter;
    }

    public void delimeterSet(String value) {
        this.delimeter = tabIn(value);
    }

    public char headerDelimeterGet() {
        return headerDelimeter;
    }

    public void headerDelimeterSet(char headerDelimeter) {
        this.headerDelimeter = headerDelimeter;
    }

    public void headerDelimeterSet(String value) {
        this.headerDelimeter = tabIn(value);
    }

    public String headerStartsWithGet() {
        return headerStartsWith;
    }

    public void headerStartsWithSet(String headerStartsWith) {
        this.headerStartsWith = headerStartsWith;
    }

    public String versionStartsWithGet() {
        return versionStarsWith;
    }

    public void versionStartsWithSet(String versionStarsWith) {
        this.versionStarsWith = versionStarsWith;
    }

    public boolean removeHeaderStartsWithGet() {
        return removeHeaderStartsWith;
    }

    public void removeHeaderStartsWithSet(boolean removeHeaderStartsWith) {
        this.removeHeaderStartsWith = removeHeaderStartsWith;
    }

    public void removeHeaderStartsWithSet(String value) {
        // Boolean.valueOf yields true only for "true", ignoring case. Any other text, or null,
        // gives false.
        this.removeHeaderStartsWith = Boolean.valueOf(value);
    }

    public String commentStartsWithGet() {
        return commentStartsWith;
    }

    public void commentStartsWithSet(String commentStartsWith) {
        this.commentStartsWith = commentStartsWith;
    }

    public String dateformatGet() {
        return dateformat;
    }

    public void dateformatSet(String dateformat) {
        this.dateformat = dateformat;
    }

    public String dateformatLocaleGet() {
        return dateformatLocale;
    }

    public void dateformatLocaleSet(String datetimeLocale) {
        this.dateformatLocale = datetimeLocale;
    }

    public void dateTimestampSet(boolean dateTimestamp) {
        this.dateTimestamp = dateTimestamp;
    }

    public void dateTimestampSet(String value) {
        this.dateTimestamp = Boolean.valueOf(value);
    }

    public boolean dateTimestampGet() {
        return dateTimestamp;
    }

    public List<TokenGroup> tokenGroupsGet() {
        return tokenGroups;
    }

    public List<CompositeToken> compositeTokensGet() {
        return compositeTokens;
    }

    public List<Token> tokensGet() {
        return tokens;
    }

    /**
     * Despite the name, this adds to the set and keeps any existing names, so it behaves exactly
     * like requiredTokenNamesAdd.
     */
    public void requiredTokenNamesSet(String value) {
        this.requiredTokenNames.add(value);
    }

    /**
     * This returns the live set, so changes made by the caller alter this configuration.
     */
    public Set<String> requiredTokenNamesGet() {
        return this.requiredTokenNames;
    }

    /**
     * Get a list of all required token names from 
     * the originaly required tokens and the 
     * constituents of any composite tokens.
     */
    public List<String> getAllRequiredTokenNames(){
        ArrayList<String> list = new ArrayList<>();
        // The output is a list, not a set, so duplicates can appear. If two composite tokens share
        // a required name, or a constituent is itself a required name, that name is added more
        // than once. Constituents come before the composite's own name, e.g. required {"url",
        // "when"} with composite "when" over ["date","time"] gives url, date, time, when (set
        // iteration order aside).
        for(String name : this.requiredTokenNames){
            for(CompositeToken compToken : compositeTokens){
                // A required name can match several composite tokens; every match contributes its
                // constituents. Composite names are compared case-sensitively.
                if(compToken.nameGet().equals(name)){
                    // this is composite, add its constituents as well
                    list.addAll(compToken.tokenNamesGet());
                }
            }
            
            // always keep the original name
            list.add(name);
        }
        
        return list;
    }
    
    /** 
     * Get the access result given the result code from the 
     * log file.  First try the custom mapping, then the 
     * default one.
     */
    public AccessResult getResult(String code){
        AccessResult result = customResultCodeMap.get(code);
        if(null==result){
            result = resultCodeMap.get(code);
        }
        // Lookup order is custom map first, then the built-in defaults, so a user mapping for a
        // code such as "404" overrides its default FAILED. A code found in neither map, including
        // null, yields UNKNOWN rather than null, so callers never have to null-check the result.
        return (result==null) ? AccessResult.UNKNOWN : result;
    }
    
    public void customResultCodeMappingPut(String code, AccessResult result){
        customResultCodeMap.put(code, result);
    }
    
    public Map<String, AccessResult> customResultCodeMappingGet(){
        return customResultCodeMap;
    }

    /**
     * Create a date format as pick out by this configuration that is to be used 
     * by teh parser.  The locale is given as language|country|variant.
     */
    public DateFormat createDateFormat() {
       // Returns null when no date format is configured, so callers must handle a missing
       // formatter.
       if(null==dateformat) return null;
       
       // US is the fallback whenever no locale is set, or when the locale string splits into more
       // than three parts.
       Locale locale = Locale.US; 
       if(null!=dateformatLocaleGet()){
           // The separator is a regex metacharacter and must stay escaped. For example "fr|CA"
           // becomes new Locale("fr", "CA"), and "de" becomes new Locale("de"). Trailing empty
           // parts are dropped by split, so "en|" counts as one part.
           String[] tokens = dateformatLocaleGet().split("\\|");
           if(tokens.length==1){
               locale = new Locale(tokens[0]);
           }
           else if(tokens.length==2){
               locale = new Locale(tokens[0], tokens[1]);
           }
           else if(tokens.length==3){
               locale = new Locale(tokens[0], tokens[1], tokens[2]);
           }
       }

       // A new SimpleDateFormat is built on every call. That class is not thread-safe, so each
       // parser thread should hold its own instance instead of sharing one.
       return new SimpleDateFormat(dateformatGet(), locale);
    }

    /**
     * This compares only the parsing-relevant fields. configId, defaultPath, the locale,
     * dateTimestamp, versionStarsWith, maxConsecutiveErrors and the add/gmt/ignoreBlankTokens
     * flags do not take part. The collection checks rely on the element classes' equals, which are
     * defined below for Token, CompositeToken, TokenGroup and MultiLineConfig.
     */
    public boolean isConfigurationEqual(LogfileConfiguration blob){
        if(blob == null){
            return false;
        }        
        if(this.configName == null ? blob.configName != null : !this.configName.equals(blob.configName)) {
            return false;
        }
        if(this.delimeter != blob.delimeter) {
            return false;
        }
        if(this.igonoreConsecutiveDelimeters != blob.igonoreConsecutiveDelimeters) {
            return false;
        }
        if(this.dateformat == null ? blob.dateformat != null : !this.dateformat.equals(blob.dateformat)) {
            return false;
        }
        if(this.headerDelimeter != blob.headerDelimeter) {
            return false;
        }
        if(this.headerStartsWith == null ? blob.headerStartsWith != null : !this.headerStartsWith.equals(blob.headerStartsWith)) {
            return false;
        }
        if(this.removeHeaderStartsWith != blob.removeHeaderStartsWith){
            return false;
        }
        if(this.commentStartsWith == null ? blob.commentStartsWith != null : !this.commentStartsWith.equals(blob.commentStartsWith)) {
            return false;
        }
        if(this.ignoreLinePattern == null ? blob.ignoreLinePattern != null : !this.ignoreLinePattern.equals(blob.ignoreLinePattern)) {
            return false;
        }
        if(this.includeLinePattern == null ? blob.includeLinePattern != null : !this.includeLinePattern.equals(blob.includeLinePattern)) {
            return false;
        }
        if(this.requiredTokenNames != blob.requiredTokenNames && (this.requiredTokenNames == null || !this.requiredTokenNames.equals(blob.requiredTokenNames))) {
            return false;
        }
        if(this.resultCodeMap != blob.resultCodeMap && (this.resultCodeMap == null || !this.resultCodeMap.equals(blob.resultCodeMap))) {
            return false;
        }
        if(this.customResultCodeMap != blob.customResultCodeMap && (this.customResultCodeMap == null || !this.customResultCodeMap.equals(blob.customResultCodeMap))) {
            return false;
        }
        if(this.multiLineConfig != blob.multiLineConfig && (this.multiLineConfig == null || !this.multiLineConfig.equals(blob.multiLineConfig))){
            return false;
        }
        if(this.tokenGroups != blob.tokenGroups && (this.tokenGroups == null || !this.tokenGroups.equals(blob.tokenGroups))){
            return false;
        }
        if(this.compositeTokens != blob.compositeTokens && (this.compositeTokens == null || !this.compositeTokens.equals(blob.compositeTokens))){
            return false;
        }
        if(this.tokens != blob.tokens && (this.tokens == null || !this.tokens.equals(blob.tokens))){
            return false;
        }
        return true;
    }

    @Override
    public String toString(){
        StringBuilder buff = new StringBuilder(512);
        buff.append("LogfileConfiguration[name=")
            .append(configName)
            .append("]");
        return buff.toString();
    }
    
    /**
     * Converts a delimeter token to its character or a space if it
     * is empty. 
     * Assumes "\\t" is a tab character
     * @return the parsed delimeter character as expected by the parsers.
     */
    private static char tabIn(String tok){
        // The two-character text backslash-t, as written in a configuration, maps to a real tab.
        // Any other non-empty string contributes only its first character, so "ab" becomes 'a'. A
        // null argument throws NullPointerException.
        if(tok.equals("\\t")){
            return '\t';
        }
        // An empty string falls back to a space, which is the same value headerDelimeter starts
        // with.
        return tok.length() > 0 ? tok.charAt(0) : ' ';
    }

    /**
     * Sets up the default required tokens (url and datetime).  
     */
    private void initDefaultRequiredTokens() {
        requiredTokenNames.add("url");
        requiredTokenNames.add("datetime");
    }
    
    /**
     * Sets up the default result code mappings.
     */
    private void initDefaultResultCodeMappings(){
        // Codes are matched as exact strings, so "200 " or "0200" will not match and fall through
        // to UNKNOWN. "-" counts as success, and 404 is classed as FAILED while the other 4xx
        // codes here are DENIED.
        resultCodeMap.put("200", AccessResult.SUCCESS);
        resultCodeMap.put("201", AccessResult.SUCCESS);
        resultCodeMap.put("203", AccessResult.SUCCESS);
        resultCodeMap.put("204", AccessResult.SUCCESS);
        resultCodeMap.put("205", AccessResult.SUCCESS);
        resultCodeMap.put("206", AccessResult.SUCCESS);
        resultCodeMap.put("301", AccessResult.SUCCESS);
        resultCodeMap.put("302", AccessResult.SUCCESS);
        resultCodeMap.put("303", AccessResult.SUCCESS);
        resultCodeMap.put("304", AccessResult.SUCCESS);
        resultCodeMap.put("307", AccessResult.SUCCESS);
        resultCodeMap.put("-", AccessResult.SUCCESS);
        resultCodeMap.put("400", AccessResult.DENIED);
        resultCodeMap.put("401", AccessResult.DENIED);
        resultCodeMap.put("402", AccessResult.DENIED);
        resultCodeMap.put("403", AccessResult.DENIED);
        resultCodeMap.put("405", AccessResult.DENIED);
        resultCodeMap.put("406", AccessResult.DENIED);
        resultCodeMap.put("407", AccessResult.DENIED);
        resultCodeMap.put("408", AccessResult.DENIED);
        resultCodeMap.put("409", AccessResult.DENIED);
        resultCodeMap.put("410", AccessResult.DENIED);
        resultCodeMap.put("411", AccessResult.DENIED);
        resultCodeMap.put("412", AccessResult.DENIED);
        resultCodeMap.put("404", AccessResult.FAILED);
        resultCodeMap.put("500", AccessResult.FAILED);
        resultCodeMap.put("501", AccessResult.FAILED);
        resultCodeMap.put("502", AccessResult.FAILED);
        resultCodeMap.put("503", AccessResult.FAILED);
        resultCodeMap.put("504", AccessResult.FAILED);
    }

    /**
     * Custom tokens identify columns in a log file, though accessing them involves 
     * a little more than simply reading individual columns from a parsed line.
     */
    public static class Token {

        /** The name for this token. */
        private String name;
        /** 
         * The keyword to search for in the header.
         */
        private String headerKeyword;
        /** the index of this token in the log file */
        private int index = -1;
        /** 
         * If the token falls in a nested tokenization of a column was getting 
         * from the primary tokenizer, specify the index (starting at 0) that will 
         * provide the desired nested token instead.
         */
        private int subIndex = -1;
        /**
         * If this is non-null, it means to search the line for the first
         * occurrence of this expression, where the capture group 
         * encloses the part wanted.
         */
        private String keywordExpression;
        /**
         * If non-null, this is a series of multiple replace jobs, semi-colon 
         * delimited.
         */
        private String replace;
        private String replaceWith;
        private boolean replaceRegex=false;
        
        /** the identifier of this token, e.g.; client, timestamp, etc*/
        private String lineId;
        /** if true, the token will be trimmed of white-space characters */
        private boolean trim;
        
        private String regexQualifier;

        
        public Token() {
            super();
        }
        public Token(String name) {
            super();
            this.name = name;
        }        

        /**
         * A token must be locatable by at least one means: a header keyword, a keyword expression,
         * or a column index. An index of 0 is accepted, and only the default -1 or other negatives
         * are rejected.
         */
        public void  validate(){
            if(null==nameGet())throw new RuntimeException("Token must have a non-null name");
            if(null==headerKeywordGet() && null==keywordExpressionGet() && indexGet() < 0){
                throw new RuntimeException("Token " + nameGet() + " must have a headerKeyword, keywordExpression, or a positive index.");
            }
        }
        public String nameGet() {
            return name;
        }
        public void nameSet(String name) {
            this.name = name;
        }
        public String headerKeywordGet() {
            return headerKeyword;
        }
        public void headerKeywordSet(String headerKeyword) {
            this.headerKeyword = headerKeyword;
        }
        public int indexGet() {
            return index;
        }
        public void indexSet(int index) {
            this.index = index;
        }
        public void indexSet(String value) {
            // Integer.parseInt throws NumberFormatException on non-numeric or null text; no
            // default value is applied here.
            this.index = Integer.parseInt(value);
        }
        public int subIndexGet() {
            return subIndex;
        }
        public void subIndexSet(int subIndex) {
            this.subIndex = subIndex;
        }
        public void subIndexSet(String value) {
            this.subIndex = Integer.parseInt(value);
        }
        public String keywordExpressionGet() {
            return keywordExpression;
        }
        public void keywordExpressionSet(String keywordExpression) {
            this.keywordExpression = keywordExpression;
        }
        public String replaceGet() {
            return replace;
        }
        public void replaceSet(String replace) {
            this.replace = replace;
        }
        public String replaceWithGet() {
            return replaceWith;
        }
        public void replaceWithSet(String replaceWith) {
            this.replaceWith = replaceWith;
        }
        public boolean isReplaceRegex() {
            return replaceRegex;
        }
        public void replaceRegex(boolean replaceRegex) {
            this.replaceRegex = replaceRegex;
        }
        public String lineIdGet() {
            return lineId;
        }
        public void lineIdSet(String lineId) {
            this.lineId = lineId;
        }
        public boolean isTrim() {
            return trim;
        } 
        public void trim(boolean trim) {
            this.trim = trim;
        }
        public String regexQualifierGet() {
            return regexQualifier;
        }
        public void regexQualifierSet(String regexQualifier) {
            this.regexQualifier = regexQualifier;
        }
        
        public String toXmlScript(String indent) {
            return XmlSerializer.toXml(this, indent);
        }
        
        @Override
        public String toString() {
            return this.toXmlScript("");
        }
        
        /**
         * regexQualifier does not take part in equals or hashCode, so two tokens that differ only
         * in that field compare equal.
         */
        @Override
        public boolean equals(Object obj) {
            if(obj == null) {
                return false;
            }
            if(getClass() != obj.getClass()) {
                return false;
            }
            final Token other = (Token) obj;
            if(this.name == null ? other.name != null : !this.name.equals(other.name)) {
                return false;
            }
            if(this.headerKeyword == null ? other.headerKeyword != null : !this.headerKeyword.equals(other.headerKeyword)) {
                return false;
            }
            if(this.index != other.index) {
                return false;
            }
            if(this.subIndex != other.subIndex) {
                return false;
            }
            if(this.keywordExpression == null ? other.keywordExpression != null : !this.keywordExpression.equals(other.keywordExpression)) {
                return false;
            }
            if(this.replace == null ? other.replace != null : !this.replace.equals(other.replace)) {
                return false;
            }
            if(this.replaceWith == null ? other.replaceWith != null : !this.replaceWith.equals(other.replaceWith)) {
                return false;
            }
            if(this.replaceRegex != other.replaceRegex) {
                return false;
            }
            if(this.lineId == null ? other.lineId != null : !this.lineId.equals(other.lineId)) {
                return false;
            }
            if(this.trim != other.trim) {
                return false;
            }
            return true;
        }
        
        @Override
        public int hashCode() {
            // The hash folds in the same fields that equals compares, which keeps the two
            // consistent.
            int hash = 7;
            hash = 17 * hash + (this.name != null ? this.name.hashCode() : 0);
            hash = 17 * hash + (this.headerKeyword != null ? this.headerKeyword.hashCode() : 0);
            hash = 17 * hash + this.index;
            hash = 17 * hash + this.subIndex;
            hash = 17 * hash + (this.keywordExpression != null ? this.keywordExpression.hashCode() : 0);
            hash = 17 * hash + (this.replace != null ? this.replace.hashCode() : 0);
            hash = 17 * hash + (this.replaceWith != null ? this.replaceWith.hashCode() : 0);
            hash = 17 * hash + (this.replaceRegex ? 1 : 0);
            hash = 17 * hash + (this.lineId != null ? this.lineId.hashCode() : 0);
            hash = 17 * hash + (this.trim ? 1 : 0);
            return hash;
        }
        
    }
    
    /**
     * Used to identify a segment of a line that needs to be combined from multiple tokens.
     *
     */
    public static class CompositeToken{
        private String name;
        private String expression;
        private List<String> tokenNames = new ArrayList<>();
        
        public void validate(){
            if(null==nameGet()){
                throw new RuntimeException("Composite token must have a non-null name.");
            }
            if(null==expressionGet()){
                throw new RuntimeException("Composite token must have a non-null expression.");
            }
            // ensure that the corresponding name is in the token names
            Pattern pattern = Pattern.compile("\\{(.*?)\\}", Pattern.CASE_INSENSITIVE);
            Matcher m = pattern.matcher(expressionGet());

            while(m.find()){
                String token = m.group(1);
                boolean didFind = false;
                
                for(String name : tokenNames){
                    // Matching is exact and case-sensitive, even though the pattern itself is
                    // compiled case-insensitive.
                    if(name.equals(token)){
                        didFind = true;
                        break;
                    }
                }
                
                if(!didFind){
                    throw new RuntimeException("For composite token "+nameGet()+", no corresponding token name for {"+token+"}");
                }
            }
        }
        
        
        public List<String> tokenNamesGet(){
            return tokenNames;
        }
        
        public void tokenNamesAdd(String value){
            tokenNames.add(value);
        }
        
        
        public String toXmlScript(String indent) {
            return XmlSerializer.toXml(this, indent);
        }
        
        @Override
        public String toString() {
            // Returns the name only, which may be null, unlike the XML form used by the other
            // nested classes.
            return this.name;
        }
        
        public String nameGet() {
            return name;
        }
        public void nameSet(String name) {
            this.name = name;
        }
        public String expressionGet() {
            return expression;
        }
        public void expressionSet(String expression) {
            this.expression = expression;
        }
        @Override
        public boolean equals(Object obj) {
            if(obj == null) {
                return false;
            }
            if(getClass() != obj.getClass()) {
                return false;
            }
            final CompositeToken other = (CompositeToken) obj;
            if(this.name == null ? other.name != null : !this.name.equals(other.name)) {
                return false;
            }
            if(this.expression == null ? other.expression != null : !this.expression.equals(other.expression)) {
                return false;
            }
            if(this.tokenNames != other.tokenNames && (this.tokenNames == null || !this.tokenNames.equals(other.tokenNames))) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int hash = 3;
            hash = 67 * hash + (this.name != null ? this.name.hashCode() : 0);
            hash = 67 * hash + (this.expression != null ? this.expression.hashCode() : 0);
            hash = 67 * hash + (this.tokenNames != null ? this.tokenNames.hashCode() : 0);
            return hash;
        }
    }
    
    /**
     * A group of LogFileConfiguration token for use with the advanced log lile parser.
     *
     */
    public static class TokenGroup{
        /** start and end  */
        private char start;
        private char end;
        /** the subtoken delim */
        private char delim;
        /** for advanced %TOK{ ( } % processing, remove consecutive starts */
        private boolean ignoreConsecutiveStartTokens=false;
        
        public boolean wasBacktracked = false;
        
        public TokenGroup(){
            super();
        }

        public TokenGroup(char start, char end){
            this.start = start;
            this.end = end;
        }

        /**
         * If set to at true, repeated start tokens will be ignored.  Use for advanced processing of %TOK in log files.   
         */
        public void ignoreConsecutiveStartTokens(boolean value){
            this.ignoreConsecutiveStartTokens = value;
        }
        
        /**
         * If set to at true, repeated start tokens will be ignored.  Use for advanced processing of %TOK in log files.   
         */
        public boolean isIgnoreConsecutiveStartTokens(){
            return this.ignoreConsecutiveStartTokens;
        }
        
        public char startGet() {
            return start;
        }

        public void startSet(char start) {
            this.start = start;
        }
        
        public void startSet(String value) {
            // Only the first character is used. An empty string throws
            // StringIndexOutOfBoundsException, and unlike delimSet there is no tab conversion.
            this.start = value.charAt(0);
        }
        
        public char endGet() {
            return end;
        }
        public void endSet(char end) {
            this.end = end;
        }
        public void endSet(String value) {
            this.end = value.charAt(0);
        }
        public char delimGet() {
            return delim;
        }
        public void delimSet(char delim) {
            this.delim = delim;
        }
        public void delimSet(String value) {
            this.delim = tabIn(value);
        }       
        
        
        public String toXmlScript(String indent) {
            return XmlSerializer.toXml(this, indent);
        }
        
        @Override
        public String toString() {
            return this.toXmlScript("");
        }

        /**
         * ignoreConsecutiveStartTokens and wasBacktracked are not compared, so groups that differ
         * only in those fields are equal.
         */
        @Override
        public boolean equals(Object obj) {
            if(obj == null) {
                return false;
            }
            if(getClass() != obj.getClass()) {
                return false;
            }
            final TokenGroup other = (TokenGroup) obj;
            if(this.start != other.start) {
                return false;
            }
            if(this.end != other.end) {
                return false;
            }
            if(this.delim != other.delim) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int hash = 3;
            // Each char value is widened to its code point before being mixed into the hash.
            hash = 47 * hash + this.start;
            hash = 47 * hash + this.end;
            hash = 47 * hash + this.delim;
            return hash;
        }
        
    }
    
    /**
     * Holds the multi-line configuration elements, if any.
     */
    public static class MultiLineConfig{
        /** multi-line log file format flag */
        private boolean multiLine = false;
        /** if true, all lines must be contiguous */
        private boolean contigous = true;
        /** for the next line to be acceptible for a multi-line record, the line Id token must match for each consecuitve line */
        private Token idToken;
        /** for content-defined multi-line records */
        private String endOfRecordRegex;
        private boolean oneTokenPerLine = false;
        /** maps a column name (aka tokenName) to the line (starting at 0) that it should appear in */
        private Map<String, String> tokenLineMap = new HashMap<>();

        
        public boolean isMultiLine() {
            return multiLine;
        }
        public boolean isContigous() {
            return contigous;
        }
        public Token idTokenGet() {
            return idToken;
        }
        public void multiLine(boolean value) {
            this.multiLine = value;
        }
        public void contigous(boolean value) {
            this.contigous = value;
        }
        public void idTokenSet(Token idToken) {
            this.idToken = idToken;
        }
        public String endOfRecordRegexGet() {
            return endOfRecordRegex;
        }
        public void endOfRecordRegexSet(String endOfRecordRegex) {
            this.endOfRecordRegex = endOfRecordRegex;
        }
        
        public boolean isOneTokenPerLine() {
            return oneTokenPerLine;
        }
        public void oneTokenPerLine(boolean oneTokenPerLine) {
            this.oneTokenPerLine = oneTokenPerLine;
        }
        
        public Map<String, String> tokenLineMapGet() {
            return tokenLineMap;
        }
        
        public void tokenLineMapPut(String key, String value) {
            this.tokenLineMap.put(key, value);
        }
        
        public String toXmlScript(String indent) {
            return XmlSerializer.toXml(this, indent);
        }
        
        @Override
        public String toString() {
            return this.toXmlScript("");
        }
        
        @Override
        public boolean equals(Object obj) {
            if(obj == null) {
                return false;
            }
            if(getClass() != obj.getClass()) {
                return false;
            }
            final MultiLineConfig other = (MultiLineConfig) obj;
            if(this.multiLine != other.multiLine) {
                return false;
            }
            if(this.contigous != other.contigous) {
                return false;
            }
            if(this.idToken != other.idToken && (this.idToken == null || !this.idToken.equals(other.idToken))) {
                return false;
            }
            if(this.endOfRecordRegex == null ? other.endOfRecordRegex != null : !this.endOfRecordRegex.equals(other.endOfRecordRegex)) {
                return false;
            }
            if(this.oneTokenPerLine != other.oneTokenPerLine) {
                return false;
            }
            if(this.tokenLineMap != other.tokenLineMap && (this.tokenLineMap == null || !this.tokenLineMap.equals(other.tokenLineMap))) {
                return false;
            }
            return true;
        }
        
        @Override
        public int hashCode() {
            int hash = 7;
            hash = 59 * hash + (this.multiLine ? 1 : 0);
            hash = 59 * hash + (this.contigous ? 1 : 0);
            hash = 59 * hash + (this.idToken != null ? this.idToken.hashCode() : 0);
            hash = 59 * hash + (this.endOfRecordRegex != null ? this.endOfRecordRegex.hashCode() : 0);
            hash = 59 * hash + (this.oneTokenPerLine ? 1 : 0);
            hash = 59 * hash + (this.tokenLineMap != null ? this.tokenLineMap.hashCode() : 0);
            return hash;
        }
    }
    
}
