/*
 * Holds a set of string patterns of three kinds, answers whether and by which pattern a string is
 * matched, and rewrites strings through regex replacements. addPattern sorts each text into exact
 * literals, PatternRule wildcards (a * at the start, the end or both) or compiled regexes written
 * as /regex/replacement/flags. matches and resolve check those kinds in that order. All the
 * collections are shared state guarded by one PermitLock. A Set handed to finishObject replaces
 * the whole set, and toXml and saveToDisk write out the texts that getPatterns rebuilds in the
 * form addPattern accepts.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import wc.utils.logging.logging;

/**
 * An replacement facility for working with string objects using regular
 * expressions.
 */
public class StringPatterns extends XmlObjectReader {

    /**
     * Private Constants.
     */
    private static final String logSource = "utilStringPatterns";
    /**
     * Marks a regex entry added without a replacement part. applyReplacements skips entries
     * holding this value, so a rule written as /x/-NA- is also treated as having no replacement.
     */
    private static final String NO_REPLACEMENT = "-NA-";

    /**
     * Private Members.
     */
    private final Map<Pattern, String> replacements;
    /**
     * Keyed by the same compiled Pattern as replacements, so it maps a regex back to the text it
     * was added as. clearPatterns empties these two regex maps as well.
     */
    private final Map<Pattern, String> sourcePatterns;
    /**
     * Exact strings. A leading \/ in the added text is reduced to / before it is stored here.
     */
    private final Set<String> literalPatterns;
    /**
     * Prefix, suffix and contains rules built from texts with a leading or trailing *.
     */
    private final Set<StringPatterns.PatternRule> wildcardPatterns;
    /**
     * Guards the four collections. addPattern takes no lock of its own, and setPatterns holds this
     * lock around its calls to it.
     */
    private final PermitLock lock = new PermitLock();
    /**
     * Set only by the filename constructor. It is null after the other two constructors, which
     * makes saveToDisk log a warning instead of writing.
     */
    private final String storagePath;

    /**
     * Constructors.
     */
    public StringPatterns() {
        super("");

        replacements = new HashMap<>();
        sourcePatterns = new HashMap<>();
        literalPatterns = new HashSet<>();
        wildcardPatterns = new HashSet<>();

        storagePath = null;
    }

    /**
     * The filename goes both to the superclass and into storagePath, and saveToDisk writes to that
     * path.
     */
    public StringPatterns(final String filename) {
        super(filename);

        replacements = new HashMap<>();
        sourcePatterns = new HashMap<>();
        literalPatterns = new HashSet<>();
        wildcardPatterns = new HashSet<>();

        storagePath = filename;
    }

    /**
     * Like the no-argument form, this keeps no storagePath.
     */
    public StringPatterns(final InputStream istream) {
        super(istream);

        replacements = new HashMap<>();
        sourcePatterns = new HashMap<>();
        literalPatterns = new HashSet<>();
        wildcardPatterns = new HashSet<>();

        storagePath = null;
    }

    /**
     * @return the defined pattern that 'string' matches, or NULL if no
     *         pattern matches
     */
    public String resolve(final String string) {
        // Returns the stored text of the first match: the literal itself, the wildcard's toString
        // form (such as abc* for a prefix rule), or the original /regex/... text. Literals are
        // tried first, then wildcards, then regexes. Within each HashSet or HashMap the iteration
        // order is unspecified, so when several rules of one kind match, which one is returned is
        // not fixed.
        String match = null;

        if (string != null) {
            lock.acquireUninterruptibly();

            // The contains check guarantees that the loop finds an equal element, so the string
            // returned is the stored literal.
            if (literalPatterns.contains(string)) {
                for (final String pattern : literalPatterns) {
                    if (pattern.equals(string)) {
                        match = pattern;
                        break;
                    }
                }
            } else {
                for (final StringPatterns.PatternRule rule : wildcardPatterns) {
                    if (rule.matches(string)) {
                        match = rule.toString();
                        break;
                    }
                }

                if (match == null) {
                    for (final Pattern pattern : replacements.keySet()) {
                        if (pattern.matcher(string).matches()) {
                            // Maps the compiled key back to the text it was added with, for
                            // example /ab+/X/i rather than the bare regex ab+.
                            match = sourcePatterns.get(pattern);
                            break;
                        }
                    }
                }
            }

            lock.release();
        }

        return match;
    }

    /**
     * @return true if 'string' matches a defined pattern, or false if
     *         no match is found
     */
    public boolean matches(final String string) {
        // Uses the same three-stage order as resolve but only reports whether any rule hit,
        // without looking up its text. A null string is never a match.
        boolean match = false;

        if (string != null) {
            lock.acquireUninterruptibly();

            if (literalPatterns.contains(string)) {
                match = true;
            } else {
                for (final StringPatterns.PatternRule rule : wildcardPatterns) {
                    if (rule.matches(string)) {
                        match = true;
                        break;
                    }
                }

                if (!match) {
                    for (final Pattern pattern : replacements.keySet()) {
                        if (pattern.matcher(string).matches()) {
                            match = true;
                            break;
                        }
                    }
                }
            }

            lock.release();
        }

        return match;
    }

    public String applyReplacements(final String string) {
        // Starts from the input, so null, or a string that no regex matches in full, comes back
        // unchanged.
        String decorated = string;

        if (string != null) {
            lock.acquireUninterruptibly();

            try {
            // Each matcher runs against the original input, not the previous result. When several
            // regexes match the whole string, the one visited last in HashMap order decides the
            // output. Literal and wildcard patterns play no part here.
            for (final Map.Entry<Pattern, String> entry : replacements.entrySet()) {
                if (!entry.getValue()
                          .equals(StringPatterns.NO_REPLACEMENT)) {
                    final Matcher matcher = entry.getKey()
                                                 .matcher(string);

                    // matches() requires the whole string to match. replaceAll then resets the
                    // matcher and substitutes the replacement, in which $1-style group references
                    // work. Example: the regex (a+)b with replacement x$1 turns aab into xaa.
                    if (matcher.matches()) {
                        if (logging.getInstance()
                                   .pdebugReady()) {
                            logging.getInstance()
                                   .pdebug(StringPatterns.logSource,
                                           "replace",
                                           "Found a match ("
                                           + entry.getKey()
                                                  .toString()
                                           + ") and replacing w/ ("
                                           + entry.getValue()
                                           + ")");
                        }

                        decorated = matcher.replaceAll(entry.getValue());
                    }
                }
            }

            if (logging.getInstance()
                       .pdebugReady()) {
                logging.getInstance()
                       .pdebug(StringPatterns.logSource,
                               "replace",
                               "Replaced: ("
                               + string
                               + ") w/ ("
                               + decorated
                               + ")");
            }
            } finally {
                lock.release();
            }
        }

        return decorated;
    }

    /**
     * Sorts one pattern text into a kind. A leading / means a regex; otherwise a * at either end
     * makes a wildcard, and anything else is a literal. A null text is ignored, and a regex that
     * fails to compile is logged and dropped.
     */
    public void addPattern(final String pattern) {
        if (pattern != null) {
            StringPatterns.PatternRule rule = null;

            if (pattern.charAt(0) == '/') {
                if (logging.getInstance()
                           .pdebugReady()) {
                    logging.getInstance()
                           .pdebug(StringPatterns.logSource,
                                   "setPatterns",
                                   "REGEX ("
                                   + pattern
                                   + ")");
                }

                // Escaped slashes are swapped for a placeholder so that split cuts only on
                // unescaped / separators. Limit 3 keeps any later slashes inside the flags part.
                // Example: /a\/b/X/i yields the regex a\/b once the placeholder is restored, the
                // replacement X and the flags i.
                final String[] parts = pattern.substring(1)
                                              .replace("\\/",
                                                       "\\47")
                                              .split("/",
                                                     3);

                if (parts.length >= 1) {
                    try {
                        final String regex = parts[0].replace("\\47",
                                                              "\\/");
                        final Pattern compiled;

                        // Flags apply only when a non-empty third part exists. Each of i, m, s and
                        // u anywhere in that part adds one flag, and other letters are ignored.
                        // /x/y/ splits into x, y and an empty third part, so it compiles with no
                        // flags.
                        if ((parts.length == 3) && !parts[2].equals("")) {
                            int flags = 0;

                            if (parts[2].contains("i")) {
                                flags |= Pattern.CASE_INSENSITIVE;
                            }

                            if (parts[2].contains("m")) {
                                flags |= Pattern.MULTILINE;
                            }

                            if (parts[2].contains("s")) {
                                flags |= Pattern.DOTALL;
                            }

                            if (parts[2].contains("u")) {
                                flags |= Pattern.UNICODE_CASE;
                            }

                            if (logging.getInstance()
                                       .pdebugReady()) {
                                logging.getInstance()
                                       .pdebug(StringPatterns.logSource,
                                               "setPatterns",
                                               "Compiling ("
                                               + regex
                                               + ") w/ flags ("
                                               + flags
                                               + ").");
                            }

                            compiled = Pattern.compile(regex,
                                                       flags);
                        } else {
                            if (logging.getInstance()
                                       .pdebugReady()) {
                                logging.getInstance()
                                       .pdebug(StringPatterns.logSource,
                                               "setPatterns",
                                               "Compiling ("
                                               + regex
                                               + ") w/ NO flags.");
                            }

                            compiled = Pattern.compile(regex);
                        }

                        // With only one part, as in /abc, the entry keeps NO_REPLACEMENT. By
                        // contrast, /abc/ splits into abc and an empty string, giving an empty
                        // replacement that applyReplacements uses to erase strings matching abc.
                        String replacement = StringPatterns.NO_REPLACEMENT;

                        if (parts.length >= 2) {
                            replacement = parts[1].replace("\\47",
                                                           "\\/");
                        }

                        if (logging.getInstance()
                                   .pdebugReady()) {
                            logging.getInstance()
                                   .pdebug(StringPatterns.logSource,
                                           "setPatterns",
                                           "Adding pattern w/ replacement ("
                                           + replacement
                                           + ")");
                        }

                        // Pattern does not override equals, so adding the same regex text twice
                        // creates two entries in both maps. getPatterns folds them back into one
                        // text.
                        replacements.put(compiled,
                                         replacement);
                        sourcePatterns.put(compiled,
                                           pattern);
                    } catch (final PatternSyntaxException pse) {
                        if (logging.getInstance()
                                   .perrReady()) {
                            logging.getInstance()
                                   .perr(StringPatterns.logSource,
                                         "setPatterns",
                                         "ERROR: Invalid pattern("
                                         + pattern
                                         + "),("
                                         + pse
                                         + ")");
                        }
                    }
                }
            } else {
                String newpattern = pattern;

                // A leading \/ lets a literal or wildcard start with /. Only the backslash is
                // removed, so \/tmp* becomes a prefix rule for /tmp.
                if (newpattern.startsWith("\\/")) {
                    newpattern = newpattern.substring(1);
                }

                // *abc* gives a contains rule, *abc a suffix rule and abc* a prefix rule. The
                // stars are stripped from the stored text.
                if (newpattern.startsWith("*") && newpattern.endsWith("*")) {
                    rule = new StringPatterns.PatternRule(newpattern.substring(1,
                                                                               newpattern.length() - 1),
                                                          StringPatterns.PatternRule.MODE_CONTAINS);
                } else if (newpattern.startsWith("*")) {
                    rule = new StringPatterns.PatternRule(newpattern.substring(1),
                                                          StringPatterns.PatternRule.MODE_SUFFIX);
                } else if (newpattern.endsWith("*")) {
                    rule = new StringPatterns.PatternRule(newpattern.substring(0,
                                                                               newpattern.length() - 1),
                                                          StringPatterns.PatternRule.MODE_PREFIX);
                } else {
                    literalPatterns.add(newpattern);
                }

                if (rule != null) {
                    wildcardPatterns.add(rule);
                }
            }
        }
    }

    /**
     * Replaces the whole set. A null argument leaves the current patterns untouched. clearPatterns
     * takes and releases the lock itself, so it runs before the lock is acquired here.
     */
    public void setPatterns(final Set<String> patterns) {
        if (patterns != null) {
            clearPatterns();

            lock.acquireUninterruptibly();

            try {
                for (final String next : patterns) {
                    addPattern(next);
                }
            } finally {
                lock.release();
            }

            // The logged count comes from size, which adds the literal and wildcard entries.
            if (logging.getInstance()
                       .pminReady()) {
                logging.getInstance()
                       .pmin(StringPatterns.logSource,
                             "setPatterns",
                             "Updated patterns to ("
                             + size()
                             + ")");
            }
        }
    }

    /**
     * Removes literal, wildcard and regex patterns.
     */
    public void clearPatterns() {
        // Both regex maps are cleared together, so every remaining compiled key always keeps its
        // source text.
        lock.acquireUninterruptibly();

        literalPatterns.clear();
        wildcardPatterns.clear();
        replacements.clear();
        sourcePatterns.clear();

        lock.release();
    }

    public Set<String> getPatterns() {
        // The TreeSet sorts the texts and removes duplicates, so the result does not depend on
        // hash order and can be passed back to setPatterns.
        final Set<String> patterns = new TreeSet<>();

        lock.acquireUninterruptibly();

        for (final String pattern : literalPatterns) {
            // A literal starting with / gets a backslash prefix so that, when re-added, addPattern
            // treats it as a literal and not as a regex.
            patterns.add(pattern.startsWith("/")
                         ? "\\"
                         + pattern
                         : pattern);
        }

        for (final StringPatterns.PatternRule rule : wildcardPatterns) {
            patterns.add(rule.toString());
        }

        for (final String pattern : sourcePatterns.values()) {
            patterns.add(pattern);
        }

        lock.release();

        return patterns;
    }

    public int size() {
        int count;

        lock.acquireUninterruptibly();

        count = literalPatterns.size() + wildcardPatterns.size();

        lock.release();

        return count;
    }

    /**
     * Produces one tab-indented line per pattern, in the sorted order of getPatterns.
     */
    public String toListing() {
        final StringBuffer buffy = new StringBuffer();

        for (final Iterator<String> it = getPatterns().iterator(); it.hasNext();) {
            buffy.append("\t")
                 .append(it.next())
                 .append("\n");
        }

        return buffy.toString();
    }

    @Override
    public String toString() {
        // Joins the sorted texts with commas, with no trailing comma.
        final StringBuffer buffy = new StringBuffer();

        for (final Iterator<String> it = getPatterns().iterator(); it.hasNext();) {
            buffy.append(it.next());

            if (it.hasNext()) {
                buffy.append(",");
            }
        }

        return buffy.toString();
    }

    /**
     * Pattern text is XML-escaped in the attribute value.
     */
    public String toXml() {
        // Builds a java.util.HashSet element with one add entry per text from getPatterns.
        final StringBuffer buffy = new StringBuffer();

        buffy.append("<TOP>\n")
             .append("\t<new class=\"java.util.HashSet\">\n");

        for (final String pattern : getPatterns()) {
            buffy.append("\t\t<method add=\"")
                 .append(XmlUtil.escape(pattern))
                 .append("\" />\n");
        }

        buffy.append("\t</new>\n")
             .append("</TOP>");

        return buffy.toString();
    }

    public void saveToDisk() {
        // Overwrites the file at storagePath with the toXml output. Any failure, including one
        // raised by toXml, is caught and logged, so nothing is thrown to the caller.
        if (storagePath == null) {
            if (logging.getInstance()
                       .pminReady()) {
                logging.getInstance()
                       .pmin(StringPatterns.logSource,
                             "toDisk",
                             "WARNING: No filename specified for storing pattern data.");
            }
        } else {
            try {
                final File ostore = new File(storagePath);
                final FileOutputStream ostream = new FileOutputStream(ostore);
                final PrintWriter out = new PrintWriter(ostream,
                                                        true);

                out.print(this.toXml());
                out.close();
                ostream.close();

                if (logging.getInstance()
                           .pminReady()) {
                    logging.getInstance()
                           .pmin(StringPatterns.logSource,
                                 "toDisk",
                                 "Updated (" + storagePath + ")!");
                }
            } catch (final Throwable t) {
                if (logging.getInstance()
                           .perrReady()) {
                    logging.getInstance()
                           .perr(StringPatterns.logSource,
                                 "toDisk",
                                 "ERROR: Unable to write to file("
                                 + storagePath
                                 + ").("
                                 + t
                                 + ")");
                }

                if (logging.getInstance()
                           .perrReady()) {
                    logging.getInstance()
                           .perrStackTrace(StringPatterns.logSource,
                                           "toDisk",
                                           t);
                }
            }
        }
    }

    /**
     * Interface Overrides.
     */
    @Override
    public void finishObject(final Object object) {
        // Only a Set argument is used. Its elements are cast to String, copied into a fresh
        // HashSet and passed to setPatterns, which replaces every current pattern. Any other
        // object is ignored.
        if (object instanceof Set) {
            final Set<String> patterns = new HashSet<>();

            for (final String pattern : (Set<String>) object) {
                patterns.add(pattern);
            }

            setPatterns(patterns);
        }
    }

    /**
     * A wildcard pattern: prefix, suffix, contains or exact text.
     */
    private final class PatternRule {

        /**
         * Private Constants.
         */
        private static final String LABEL = "stringPattern";

        /**
         * Public Constants.
         */
        public static final int MODE_PREFIX = -1;
        public static final int MODE_CONTAINS = 0;
        public static final int MODE_SUFFIX = 1;
        public static final int MODE_EXACT = 2;

        /**
         * Private Members.
         */
        private String text;
        private int mode;

        /**
         * Constructors.
         */
        public PatternRule(final String text,
                           final int mode) {
            this.text = text;
            this.mode = mode;
        }

        /**
         * Methods.
         */
        public boolean matches(final String string) {
            // match starts true, so a rule whose mode is none of the four constants matches every
            // string.
            boolean match = true;

            if (mode == StringPatterns.PatternRule.MODE_PREFIX) {
                match = string.startsWith(text);
            } else if (mode == StringPatterns.PatternRule.MODE_SUFFIX) {
                match = string.endsWith(text);
            } else if (mode == StringPatterns.PatternRule.MODE_CONTAINS) {
                match = string.indexOf(text) > -1;
            } else if (mode == StringPatterns.PatternRule.MODE_EXACT) {
                match = string.equals(text);
            }

            return match;
        }

        @Override
        public String toString() {
            // Rebuilds the text addPattern would take to recreate the rule; for example, the
            // prefix rule abc gives abc*. An unknown mode gives a bare *.
            String string = "*";

            if (mode == StringPatterns.PatternRule.MODE_PREFIX) {
                string = text + "*";
            } else if (mode == StringPatterns.PatternRule.MODE_SUFFIX) {
                string = "*" + text;
            } else if (mode == StringPatterns.PatternRule.MODE_CONTAINS) {
                string = "*" + text + "*";
            } else if (mode == StringPatterns.PatternRule.MODE_EXACT) {
                string = text;
            }

            // A rule text starting with / gets a backslash so that it is not read back as a regex.
            // For example, the prefix rule /tmp yields \/tmp*. This is also the text that resolve
            // returns.
            return string.startsWith("/")
                   ? "\\"
                   + string
                   : string;
        }

        @Override
        public boolean equals(final Object object) {
            boolean equal = false;

            if (object instanceof StringPatterns.PatternRule) {
                final StringPatterns.PatternRule that = (StringPatterns.PatternRule) object;

                equal = text.equals(that.getText()) && (mode == that.getMode());
            }

            return equal;
        }

        /**
         * Accessors/mutators
         */
        public void setText(final String text) {
            this.text = text;
        }

        public void setMode(final int mode) {
            this.mode = mode;
        }

        public String getText() {
            return text;
        }

        public int getMode() {
            return mode;
        }
    }

    /**
     * The name the bypass settings use to read the patterns file (parseData).
     */
    public boolean load() {
        // Returns the result of the inherited parseData unchanged.
        return parseData();
    }
}
