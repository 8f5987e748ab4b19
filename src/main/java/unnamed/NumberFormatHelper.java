package unnamed;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Number formatting of the report tables: grouped digits in the report's locale, with at most
 * two decimals.
 */
public final class NumberFormatHelper
{
    private NumberFormatHelper()
    {
    }

    public static String fmt(int value, Locale locale)
    {
        // A new NumberFormat is made on each call because instances are not thread-safe and are
        // not shared here.
        return NumberFormat.getIntegerInstance(locale).format(value);
    }

    public static String fmt(double value, Locale locale)
    {
        NumberFormat f = NumberFormat.getNumberInstance(locale);
        // For example, 1234.5678 in Locale.US becomes "1,234.57".
        f.setMaximumFractionDigits(2);
        return f.format(value);
    }

    /** A number given as text; text that is no number is returned as it is. */
    public static String fmt(String value, Locale locale)
    {
        try
        {
            double d = Double.parseDouble(value.trim());
            // Whole numbers below 2^63 take the integer path, so "1234.0" gives "1,234"; NaN and
            // infinity fail this test and go to the decimal path.
            return (d == Math.rint(d) && Math.abs(d) < Long.MAX_VALUE)
                   ? NumberFormat.getIntegerInstance(locale).format((long) d) : fmt(d, locale);
        }
        catch (NumberFormatException | NullPointerException e)
        {
            // Null input also lands here and is returned as null.
            return value;
        }
    }

    /** Rounds to two decimals. */
    public static double roundValue(double value)
    {
        // Math.round saturates at the long range, so values above about 9.2e16 are clamped, and
        // NaN gives 0.0.
        return Math.round(value * 100.0) / 100.0;
    }
}
