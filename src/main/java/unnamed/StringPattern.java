/*
 * Matches a string such as a URL or domain against a pattern in one of three forms. The first is a
 * regular expression between slashes with optional flags. The second is a wildcard form, where a
 * leading or trailing * gives suffix, prefix or contains matching. The third is plain text, which
 * must match exactly. setPattern parses the form once and stores the compiled regex, the stripped
 * text, the match type and a match-all flag. matches2 tests against that stored state, and
 * toString rebuilds the pattern text from it.
 */
package unnamed;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import wc.utils.logging.logging;

public final class StringPattern
{

    private static final String loggerName = "utilStringPattern";
    public static final String WILDCARD = "*";
    // Match Types
    public static final int PREFIX_MATCH = -1;
    public static final int CONTAINS_MATCH = 0;
    public static final int SUFFIX_MATCH = 1;
    public static final int EXACT_MATCH = 2;
    public static final int REGEX_MATCH = 3;
    /**
     * Holds the compiled expression for slash-form patterns and is null otherwise. matches2 checks
     * it before it looks at the match type.
     */
    private Pattern regex = null;
    /**
     * For wildcard modes this is the text with the * removed; for a regex it is the whole original
     * pattern, slashes and flags included.
     */
    private String pattern = null;
    private int matchType = EXACT_MATCH;
    /**
     * Set only for a lone * pattern, and it makes every input match.
     */
    private boolean matchAll = false;
    /**
     * For a *.x pattern this holds x, so the bare domain also matches; for example, *.google.com
     * gives google.com.
     */
    private String domainSuffix = null;

    public StringPattern()
    {
    }

    public StringPattern(String pattern)
    {
        setPattern(pattern);
    }

    /**
     * Clears domainSuffix and matchAll first. A null pattern then changes nothing else. A regex
     * that fails to compile is logged and leaves regex, pattern and matchType as they were.
     */
    public void setPattern(String newPattern)
    {
        String thisMethod = "patternSet";
        domainSuffix = null;
        matchAll = false;
        if (newPattern != null)
        {
            if (newPattern.startsWith("/"))
            {
                // Check if regular expression
                if (logging.getInstance().pdebugReady())
                {
                    logging.getInstance().pdebug(loggerName, thisMethod, "REGEX (" + newPattern + ")");
                }

                // Escaped slashes are masked so they survive splitting on the "/" delimiter
                String[] parts = newPattern.substring(1).replace("\\/", "\\47").split("/", 3);
                if (parts.length >= 1)
                {
                    try
                    {
                        // Puts the masked escaped slashes back, so the expression sees \/ again.
                        String regex = parts[0].replace("\\47", "\\/");
                        // Flags are read only from a non-empty last part. The letters i, m, s and
                        // u turn on case-insensitive, multiline, dotall and unicode-case, and
                        // other letters are ignored. /abc/i gets case-insensitive, while /abc and
                        // /abc/ get no flags.
                        if (parts.length >= 2 && !parts[parts.length - 1].equals(""))
                        {
                            int flags = 0;
                            if (parts[parts.length - 1].contains("i"))
                            {
                                flags = flags | Pattern.CASE_INSENSITIVE;
                            }
                            if (parts[parts.length - 1].contains("m"))
                            {
                                flags = flags | Pattern.MULTILINE;
                            }
                            if (parts[parts.length - 1].contains("s"))
                            {
                                flags = flags | Pattern.DOTALL;
                            }
                            if (parts[parts.length - 1].contains("u"))
                            {
                                flags = flags | Pattern.UNICODE_CASE;
                            }
                            if (logging.getInstance().pdebugReady())
                            {
                                logging.getInstance().pdebug(loggerName, thisMethod, "Compiling (" + regex + ") w/ flags (" + flags + ").");
                            }
                            this.regex = Pattern.compile(regex, flags);
                        }
                        else
                        {
                            if (logging.getInstance().pdebugReady())
                            {
                                logging.getInstance().pdebug(loggerName, thisMethod, "Compiling (" + regex + ") w/ NO flags.");
                            }
                            this.regex = Pattern.compile(regex);
                        }
                        // These are set only after compiling succeeds, so a bad expression does
                        // not switch the object into regex mode.
                        pattern = newPattern;
                        matchType = REGEX_MATCH;
                    }
                    catch (PatternSyntaxException e)
                    {
                        if (logging.getInstance().perrReady())
                        {
                            logging.getInstance().perr(loggerName, thisMethod, "ERROR: Invalid pattern(" + newPattern + "),(" + e + ")");
                        }
                    }
                }

            }
            else
            {
                // Clears any earlier regex, because matches2 tests regex before matchType.
                this.regex = null;

                // If "\/" then remove _one_ of the "\"s
                if (newPattern.startsWith("\\/"))
                {
                    newPattern = newPattern.substring(1);
                }

                if (newPattern.equals(WILDCARD))
                {
                    pattern = newPattern;
                    matchType = EXACT_MATCH;
                    this.matchAll = true;
                }
                else if (newPattern.startsWith(WILDCARD) && newPattern.endsWith(WILDCARD))
                {
                    // Strips one * from each end, so *google* looks for google anywhere in the
                    // input. The pattern ** leaves empty text, which every input contains.
                    pattern = newPattern.substring(1, newPattern.length() - 1);
                    matchType = CONTAINS_MATCH;
                }
                else if (newPattern.startsWith(WILDCARD))
                {
                    pattern = newPattern.substring(1);
                    matchType = SUFFIX_MATCH;
                    // For *.google.com this stores .google.com as the suffix and google.com as
                    // domainSuffix.
                    if (pattern.startsWith("."))
                    {
                        this.domainSuffix = pattern.substring(1);
                    }
                }
                else if (newPattern.endsWith(WILDCARD))
                {
                    pattern = newPattern.substring(0, newPattern.length() - 1);
                    matchType = PREFIX_MATCH;
                }
                else
                {
                    pattern = newPattern;
                    matchType = EXACT_MATCH;
                }
            }
        }
    }

    /**
     * Tests in priority order: match-all first, then the regex, then the stored match type. A null
     * input throws in the regex and wildcard branches. An object that was never given a pattern
     * keeps EXACT_MATCH with null text, so it matches no non-null input.
     */
    public boolean matches2(String urlOrDomain)
    {
        boolean match;
        if (matchAll)
        {
            match = true;
        }
        else if (regex != null)
        {
            match = regex.matcher(urlOrDomain).matches();
        }
        else if (matchType == PREFIX_MATCH)
        {
            match = urlOrDomain.startsWith(pattern);
        }
        else if (matchType == SUFFIX_MATCH)
        {
            match = urlOrDomain.endsWith(pattern);
            if (!match && domainSuffix != null)
            {
                match = urlOrDomain.equals(domainSuffix);
            }
        }
        else if (matchType == CONTAINS_MATCH)
        {
            match = urlOrDomain.indexOf(pattern) > -1;
        }
        else if (matchType == EXACT_MATCH)
        {
            match = urlOrDomain.equals(pattern);
        }
        else
        {
            match = false;
        }
        return match;
    }

    @Override
    public String toString()
    {
        String ret;
        if (regex != null)
        {
            ret = pattern;
        }
        else if (pattern != null)
        {
            String strippedPattern;
            if (matchType == PREFIX_MATCH)
            {
                strippedPattern = pattern + WILDCARD;
            }
            else if (matchType == SUFFIX_MATCH)
            {
                strippedPattern = WILDCARD + pattern;
            }
            else if (matchType == CONTAINS_MATCH)
            {
                strippedPattern = WILDCARD + pattern + WILDCARD;
            }
            else
            {
                strippedPattern = pattern;
            }
            ret = strippedPattern.startsWith("/") ? "\\" + strippedPattern : strippedPattern;
        }
        else
        {
            ret = "";
        }
        return ret;
    }

    /**
     * Two patterns are equal when their stored text and match type agree, so *abc and abc differ.
     * Regex patterns compare by their full slash text, flags included. Any object that is not a
     * StringPattern, null included, gives false.
     */
    @Override
    public boolean equals(Object obj)
    {
        boolean equal = false;
        if (obj instanceof StringPattern)
        {
            StringPattern other = (StringPattern) obj;
            equal = (this.pattern == null ? other.getPattern() == null : this.pattern.equals(other.getPattern()))
                    && this.matchType == other.getMatchType();
        }

        return equal;
    }

    /**
     * Built from the same two fields as equals, so equal patterns hash alike.
     */
    @Override
    public int hashCode()
    {
        int hash = 3;
        hash = 29 * hash + (this.pattern != null ? this.pattern.hashCode() : 0);
        hash = 29 * hash + this.matchType;
        return hash;
    }

    public String getPattern()
    {
        return pattern;
    }

    public int getMatchType()
    {
        return this.matchType;
    }

    public static void main(String[] args)
    {
        System.out.println("TESTING...");
        String testUrl = "http://www.google.com";
        String testPattern1 = "http://www.google.com/";
        StringPattern sp = new StringPattern();
        sp.setPattern(testPattern1);
        System.out.println(testPattern1 + "->" + sp.toString() + ": match?" + sp.matches2(testUrl));

        String testPattern2 = "*.google.com";
        sp.setPattern(testPattern2);
        System.out.println(testPattern2 + "->" + sp.toString() + ": match?" + sp.matches2(testUrl));

        String testPattern3 = "www.google.*";
        sp.setPattern(testPattern3);
        System.out.println(testPattern3 + "->" + sp.toString() + ": match?" + sp.matches2(testUrl));

        String testPattern4 = "\\/*.google.*";
        sp.setPattern(testPattern4);
        System.out.println(testPattern4 + "->" + sp.toString() + ": match?" + sp.matches2(testUrl));

        String testPattern5 = "/.*GOOGLE.*//i";
        sp.setPattern(testPattern5);
        System.out.println(testPattern5 + "->" + sp.toString() + ": match?" + sp.matches2(testUrl));

        String testPattern6 = "*";
        sp.setPattern(testPattern6);
        System.out.println(testPattern6 + "->" + sp.toString() + ": match?" + sp.matches2(testUrl));
    }
}
