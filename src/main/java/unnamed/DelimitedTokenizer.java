package unnamed;

import java.util.ArrayList;

import wc.utils.logging.logging;

/**
 * DelimitedTokenizer is a more flexible version of
 * java.util.StringTokenizer.  DelimitedTokenizer differs in the
 * way in which it processes qualified token grouping.
 */
public class DelimitedTokenizer {

    /**
     * Private Constants.
     */
    private static final String LOG_SOURCE = "utilStringTokenizer";
    /**
     * Also used in place of any maxTokens value of zero or less.
     */
    private static final int DEFAULT_MAX_TOKENS = 100;
    /**
     * A control character that is not expected in input, so no token's last char matches it
     * outside a grouped token.
     */
    private static final char NO_QUALIFIER = '\001';
    /**
     * Qualifier sets longer than this turn qualifiers off.
     */
    private static final int MAX_QUALIFIER_LENGTH = 10;

    /**
     * Private Members.
     */
    // scratchpad
    private StringBuffer tokenBuffer = new StringBuffer();
    // token return set
    private ArrayList tokens = new ArrayList();
    // maximum number of tokens to return, ever
    private int maxTokens = -1;
    // token string delimiter
    private String delimiter = null;
    // starting qualifier characters
    private String startQualifiers = null;
    // array of start qualifiers
    private char[] startQualifierChars = null;
    // length of start qualifiers
    private int startQualifierCount = -1;
    // ending qualifier characters
    private String endQualifiers = null;
    // flag for enable/disable
    private boolean qualifiersEnabled = false;
    // position of starting string qualifier inside current token
    private int qualifierPos = -1;
    // index of start qualifier array
    private int qualifierIndex = -1;
    // current grouped token status
    private boolean inQualifiedToken = false;
    // current grouped token ending qualifier
    private char endQualifier = NO_QUALIFIER;

    /**
     * Constructors.
     */
    public DelimitedTokenizer(final String delimiter,
                              final String startQualifiers,
                              final String endQualifiers) {
        // The order matters: setEndQualifiers compares its length with startQualifiers, so the
        // start qualifiers must be set first.
        setDelimiter(delimiter);
        setStartQualifiers(startQualifiers);
        setEndQualifiers(endQualifiers);
        setMaxTokens(DelimitedTokenizer.DEFAULT_MAX_TOKENS);
    }

    /**
     * Methods.
     */
    public ArrayList tokenize(final String string) {
        // Splits on the delimiter. A token that contains a start qualifier opens a group, and the
        // group ends at the token whose last char is the matching end qualifier. Tokens in between
        // are joined back with the delimiter. The returned list is the tokenizer's own and is
        // cleared on the next call, so tokenize is not safe to call from several threads at once.
        int tokenEnd = -1;
        int tokenStart = 0;
        String token = null;
        int tokenLength = -1;
        boolean tokensRemain = true;

        tokens.clear();
        inQualifiedToken = false;
        endQualifier = DelimitedTokenizer.NO_QUALIFIER;
        tokenBuffer.delete(0, tokenBuffer.length());

        // Stops after maxTokens tokens, and the rest of the input is dropped. Example with
        // delimiter ",": with the default 100, the 101st field is never returned.
        while ((tokensRemain) && (tokens.size() < getMaxTokens())) {
            tokenEnd = ((string.indexOf(getDelimiter(),
                                        tokenStart)));

            /*
             * if tokenEnd != -1 then we know we have a token &
             * a delimiter
             */
            if (tokenEnd != -1) {
                // extract current token
                token = string.substring(tokenStart,
                                         tokenEnd);
                // Empty tokens, such as the gap in "a,,b", are skipped entirely, even inside a
                // group.
                tokenLength = 0;

                if (token != null) {
                    tokenLength = token.length();
                }

                // adding tokens may be problematic if pieces are delimited or escaped
                if ((token != null) && (tokenLength > 0)) {
                    // get the rightmost character
                    final char lastChar = token.charAt(tokenLength - 1);

                    if (!inQualifiedToken) {
                        // While inside a group, a new start qualifier is not looked for, so groups
                        // do not nest.
                        findQualifierStart(token);
                    }

                    // A token that contains both the start and the end qualifier, as in "\"x\"",
                    // opens and closes a group at once.
                    if (qualifierIndex > -1) {
                        /*
                         * The current token CONTAINS a starting string qualifier,
                         * which by definition marks the start of a grouped token.
                         */
                        inQualifiedToken = true;
                        // capture the ending qualifier associated with this starting qualifier
                        endQualifier = getEndQualifiers()
                                       .charAt(qualifierIndex);
                        // reset scratchpad
                        tokenBuffer.delete(0,
                                           tokenBuffer.length());

                        // we have received a token w/ a LEADING starting qualifier
                        if (qualifierPos
                            == 0) {
                            // ditch starting qualifier char ONLY
                            tokenBuffer.append(token.substring(1,
                                                               tokenLength));
                        } else {
                            /*
                             * The starting qualifier is not at the beginning
                             * of the token: drop the qualifier character only.
                             */
                            tokenBuffer.append(token.substring(0,
                                                               qualifierPos));
                            // Example: the token ab"cd becomes abcd in the buffer.
                            tokenBuffer.append(token.substring(qualifierPos
                                                               + 1,
                                                               tokenLength));
                        }

                        // the same token also ends the grouped token
                        if ((lastChar == endQualifier)
                            && (qualifierPos < (tokenLength - 1))) {
                            inQualifiedToken = false;
                            endQualifier = DelimitedTokenizer.NO_QUALIFIER;
                            // drop the ending qualifier char
                            tokenBuffer.setLength(tokenBuffer.length() - 1);
                            tokens.add(tokenBuffer.toString());
                        }

                        // reset qualifer status
                        qualifierPos = -1;
                        qualifierIndex = -1;
                    } // the current token CONTAINS a matching ENDING string qualifier
                    else if (lastChar == endQualifier) {
                        /*
                         * The current token ends with the ending string qualifier,
                         * which marks the end of a grouped token.
                         */
                        inQualifiedToken = false;
                        // reset ending qualifier character
                        endQualifier = DelimitedTokenizer.NO_QUALIFIER;
                        // reapply delimiter
                        tokenBuffer.append(getDelimiter());
                        // add new component
                        tokenBuffer.append(token.substring(0,
                                                           tokenLength - 1));
                        // The qualifiers are removed, and the delimiters between the grouped parts
                        // are kept. Example: "a,b" gives a,b.
                        tokens.add(tokenBuffer.toString());
                    } // in a grouped token
                    else if (inQualifiedToken) {
                        // reapply delimiter
                        tokenBuffer.append(getDelimiter());
                        // add new component
                        tokenBuffer.append(token);
                    } // not in a group token, or starting/ending a grouped token
                    else {
                        tokens.add(token);
                    }
                }

                // Advances past the whole delimiter.
                tokenStart = (tokenEnd + getDelimiter().length());
            } else {
                // Tail after the last delimiter. The whole string is used if the input has no
                // delimiter.
                token = string.substring(tokenStart);

                if (token != null) {
                    tokenLength = token.length();

                    if (tokenLength > 0) {
                        // get the rightmost character
                        final char lastChar = token.charAt(tokenLength
                                                           - 1);

                        if (!inQualifiedToken) {
                            findQualifierStart(token);
                        }

                        // the last token is fully enclosed in qualifiers
                        if ((qualifierIndex > -1)
                            && (lastChar == getEndQualifiers().charAt(qualifierIndex))
                            && (qualifierPos < (tokenLength - 1))) {
                            tokens.add(token.substring(0, qualifierPos)
                                       + token.substring(qualifierPos + 1, tokenLength - 1));
                        } // the last token ends a grouped token
                        else if (lastChar == endQualifier) {
                            inQualifiedToken = false;
                            // reset ending qualifier character
                            endQualifier = DelimitedTokenizer.NO_QUALIFIER;
                            // reapply delimiter
                            tokenBuffer.append(getDelimiter());
                            // add new component
                            tokenBuffer.append(token.substring(0,
                                                               tokenLength - 1));
                            tokens.add(tokenBuffer.toString());
                        } // a group still open at the end of input ends with this tail
                        else if (inQualifiedToken) {
                            // reapply delimiter
                            tokenBuffer.append(getDelimiter());
                            // add new component
                            tokenBuffer.append(token);
                            tokens.add(tokenBuffer.toString());
                        } // not in a group token, or starting/ending a grouped token
                        else {
                            tokens.add(token);
                        }

                        // reset qualifer status
                        qualifierPos = -1;
                        qualifierIndex = -1;
                    }
                }

                // Input that yields no tokens, such as "" or only delimiters, comes back as a
                // single element holding the input itself.
                if (tokens.size() == 0) {
                    tokens.add(string);
                }

                tokensRemain = false;
            }
        }

        return tokens;
    }

    /*
     * Records the position and index of the first starting qualifier
     * found in the token.
     */
    private void findQualifierStart(final String token) {
        int pos = -1;

        if (isQualifiersEnabled()) {
            for (int leftq = 0; leftq < startQualifierCount; leftq++) {
                pos = token.indexOf(startQualifierChars[leftq]);

                if ((pos >= 0)
                    && (startQualifierChars[leftq] == token.charAt(pos))
                    && (startQualifierChars[leftq] == token.charAt(pos))) {
                    qualifierPos = pos;
                    qualifierIndex = leftq;

                    break;
                }
            }
        }
    }

    public int getMaxTokens() {
        return maxTokens;
    }

    /**
     * Zero or a negative value falls back to DEFAULT_MAX_TOKENS.
     */
    public void setMaxTokens(final int maxTokens) {
        this.maxTokens = maxTokens;

        if (getMaxTokens() <= 0) {
            this.maxTokens = DelimitedTokenizer.DEFAULT_MAX_TOKENS;
        }
    }

    private String getDelimiter() {
        return delimiter;
    }

    private void setDelimiter(final String delimiter) {
        this.delimiter = delimiter;
    }

    private String getStartQualifiers() {
        return startQualifiers;
    }

    /**
     * An empty string turns qualifiers off. Null throws on length().
     */
    private void setStartQualifiers(final String startQualifiers) {
        this.startQualifiers = startQualifiers;

        if (this.startQualifiers.length()
            <= 0) {
            if (logging.getInstance()
                       .pmedReady()) {
                logging.getInstance()
                       .pmed(DelimitedTokenizer.LOG_SOURCE,
                             "startingTextQualifiersSet",
                             "WARNING:starting text qualifiers empty");
            }

            disableQualifiers();
        } else {
            enableQualifiers();
            // single letter qualifiers
            startQualifierChars = this.startQualifiers.toCharArray();
            startQualifierCount = startQualifierChars.length;
        }
    }

    private String getEndQualifiers() {
        return endQualifiers;
    }

    /**
     * The ending qualifiers must match the starting ones by position and count. Example: start
     * "\"(" with end "\")". Any error turns all qualifiers off. Null throws.
     */
    private void setEndQualifiers(final String endQualifiers) {
        this.endQualifiers = endQualifiers;

        if (this.endQualifiers.length()
            <= 0) {
            if (logging.getInstance()
                       .pmedReady()) {
                logging.getInstance()
                       .pmed(DelimitedTokenizer.LOG_SOURCE,
                             "endingTextQualifiersSet",
                             "WARNING:ending text qualifiers empty");
            }

            disableQualifiers();
        } // starting qualifiers already turned qualifiers off
        else if (!isQualifiersEnabled()) {
            disableQualifiers();
        } // ending and beginning qualifiers don't match
        else if (this.endQualifiers.length()
                 != startQualifiers.length()) {
            if (logging.getInstance()
                       .perrReady()) {
                logging.getInstance()
                       .perr(DelimitedTokenizer.LOG_SOURCE,
                             "endingTextQualifiersSet",
                             "ERROR:starting/ending text qualifiers not equal"
                             + ":starting("
                             + startQualifiers.length()
                             + "),ending("
                             + this.endQualifiers.length()
                             + ")");
            }

            disableQualifiers();
        } else if (startQualifiers.length()
                   > DelimitedTokenizer.MAX_QUALIFIER_LENGTH) {
            if (logging.getInstance()
                       .perrReady()) {
                logging.getInstance()
                       .perr(DelimitedTokenizer.LOG_SOURCE,
                             "endingTextQualifiersSet",
                             "ERROR:text qualifiers length("
                             + startQualifiers.length()
                             + ")>"
                             + DelimitedTokenizer.MAX_QUALIFIER_LENGTH
                             + ")");
            }

            disableQualifiers();
        }
    }

    private boolean isQualifiersEnabled() {
        return qualifiersEnabled;
    }

    /**
     * Clears every qualifier field, so the only way back is to call the setters again.
     */
    private void disableQualifiers() {
        qualifiersEnabled = false;
        startQualifiers = null;
        startQualifierChars = null;
        startQualifierCount = -1;
        endQualifiers = null;
    }

    private void enableQualifiers() {
        qualifiersEnabled = true;
    }
}
