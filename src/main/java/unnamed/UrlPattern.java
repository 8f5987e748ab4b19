package unnamed;

/**
 * A simple URL wildcard. parse maps a leading and/or trailing "*" to suffix, prefix or contains
 * matching, plain text to exact matching, and empty text to the shared MATCH_ALL. matches tests a
 * string according to the type, and toString rebuilds the wildcard text. Ordering compares only
 * pattern lengths, so a longer pattern compares greater.
 */
public final class UrlPattern implements Comparable<UrlPattern> {

    private static final String PATTERN_NAME = "listPattern";
    public static final int TYPE_PREFIX = -1;
    public static final int TYPE_CONTAINS = 0;
    public static final int TYPE_SUFFIX = 1;
    public static final int TYPE_EXACT = 2;
    public static final int TYPE_ANY = 3;
    /**
     * A shared instance returned by parse for empty text. It matches every value.
     */
    public static final UrlPattern MATCH_ALL = new UrlPattern("", TYPE_ANY);
    private String pattern;
    private int type;
    private String bareSuffix;

    public UrlPattern(String pattern, int type) {
        super();

        this.pattern = pattern;
        this.type = type;

        // For a suffix such as "*.example.com", this keeps "example.com" so that matches also
        // accepts the bare domain itself.
        if (type == TYPE_SUFFIX && this.pattern.startsWith(".")) {
            this.bareSuffix = this.pattern.substring(1);
        } else {
            this.bareSuffix = null;
        }
    }

    public static UrlPattern parse(String text) {

        UrlPattern p;

        // Checked first, so "*abc*" becomes a contains pattern for "abc". A lone "*" gives
        // substring(1, max(1, 0)), which is an empty contains pattern and matches everything,
        // because indexOf("") is 0.
        if (text.startsWith("*") && text.endsWith("*")) {
            p = new UrlPattern(text.substring(1, Math.max(1, text.length() - 1)), TYPE_CONTAINS);
        } else if (text.startsWith("*")) {
            p = new UrlPattern(text.substring(1), TYPE_SUFFIX);
        } else if (text.endsWith("*")) {
            text = text.substring(0, text.length() - 1);
            p = new UrlPattern(text, TYPE_PREFIX);
        } else if (text.equals("")) {
            p = MATCH_ALL;
        } else {
            p = new UrlPattern(text, TYPE_EXACT);
        }

        return p;
    }

    public boolean matches(String value) {
        boolean match;
        if (type == TYPE_PREFIX) {
            match = value.startsWith(pattern);
        } else if (type == TYPE_SUFFIX) {
            match = value.endsWith(pattern);
            if (!match && bareSuffix != null) {
                match = value.equals(bareSuffix);
            }
        } else if (type == TYPE_CONTAINS) {
            match = (value.indexOf(pattern) > -1);
        } else if (type == TYPE_EXACT) {
            match = (value.equals(pattern));
        } else if (type == TYPE_ANY) {
            match = true;
        } else {
            // unknown type so always give a match
            match = true;
        }

        return match;
    }

    @Override
    public String toString() {
        String pattern;
        if (type == TYPE_PREFIX) {
            pattern = this.pattern + "*";
        } else if (type == TYPE_SUFFIX) {
            pattern = "*" + this.pattern;
        } else if (type == TYPE_CONTAINS) {
            pattern = "*" + this.pattern + "*";
        } else if (type == TYPE_EXACT) {
            pattern = this.pattern;
        } else {
            // TYPE_ANY and unknown types print as "*". Parsing that text back yields a contains
            // pattern with empty text, so the type changes but every value still matches.
            pattern = "*";
        }

        return pattern;
    }

    @Override
    public boolean equals(Object o) {
        boolean b;

        if (o instanceof UrlPattern) {
            UrlPattern other = (UrlPattern) o;
            // Compares the text and the type. bareSuffix is derived from them, so it is left out.
            b = pattern.equals(other.getPattern()) && type == other.getType();
        } else {
            b = false;
        }
        return b;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // A null pattern hashes as 0. The multiplier 53 mixes in the type.
        hash = 53 * hash + (this.pattern != null ? this.pattern.hashCode() : 0);
        hash = 53 * hash + this.type;
        return hash;
    }

    @Override
    public int compareTo(UrlPattern other) {
        // Compares only the lengths of the text without its stars. For example, "*abc" against
        // "abcd*" gives 3 - 4 = -1, and two different patterns of equal length compare as 0.
        return pattern.length() - other.pattern.length();
    }

    public String getPattern() {
        return pattern;
    }

    public int getType() {
        return type;
    }
}
