package unnamed;

import wc.utils.logging.logging;

/**
 * MathUtil provides general math related utility methods.
 */
public class DateFormatter2
{
/*----------------------------------------------------------------------------
	Class definitions
----------------------------------------------------------------------------*/
	/**
	 * The identifier used in the log.
	 */
	private static final String LOG_NAME = "utilMath";

	/**
	 * Verbose flag.
	 */
	public static final boolean VERBOSE = true;

	/**
	 * Trace flag.
	 */
	public static final boolean TRACE = false;

/*----------------------------------------------------------------------------
	Percent calculators
----------------------------------------------------------------------------*/
	/**
	 * Returns the input as a percentage of the total, or 0 when either value
	 * is not positive.
	 * @param input long
	 * @param total int
	 * @return double
	 */
	public static double percent(long input, int total)
	{
		// Stays 0.0 unless both values are strictly positive, so a zero total never reaches the
		// division; for example 25 of 200 gives 12.5.
		double value = 0.0;
		// The non-short-circuit & evaluates both comparisons; with plain comparisons that only
		// costs one extra test.
		if ( (total > 0) & (input > 0) )
		{
			// Both operands are cast to double before dividing, so 1 of 3 gives 33.33... rather
			// than the 0 an integer division would give.
			value = 100 * ( (double) input / (double) total );
		}
		return value;
	}

	/**
	 * Returns the input as a percentage of the total, or 0 when either value
	 * is not positive.
	 * @param input int
	 * @param total int
	 * @return double
	 */
	public static double percent(int input, int total)
	{
		// The result is not capped: 300 of 200 gives 150.0.
		double value = 0.0;
		if ( (total > 0) & (input > 0) )
		{
			// The cast keeps the fraction; without it 50 / 200 in int arithmetic would be 0 and
			// the result 0.0.
			value = 100 * ( (double) input / (double) total );
		}
		return value;
	}

	/**
	 * Returns the input as a percentage of the total, or 0 when either value
	 * is not positive.
	 * @param input double
	 * @param total double
	 * @return double
	 */
	public static double percent(double input, double total)
	{
		// A NaN input or total fails the comparisons and gives 0.0.
		double value = 0.0;
		if ( (total > 0) & (input > 0) )
		{
			// Negative inputs or totals fall through to 0.0, so a negative ratio is never
			// reported.
			value = 100 * ( input / total );
		}
		return value;
	}
	
	/**
	 * Percent from strings, rounded to the nearest int.
	 *
	 * @param input String
	 * @param total String
	 * @return int
	 */
	public static int percentFromStrings(String input, String total)
	{
		// Unparsable or null strings become 0.0 through parseDouble, which also logs the failure,
		// and the result is then 0.
		double value = parseDouble(0.0, input);
		double totalValue = parseDouble(0.0, total);
		int returnValue = 0;

		// For example "300" of "200" returns 150; the result is not capped at 100.
		if ( (totalValue > 0) & (value > 0) )
		{
			// Rounds half up through Math.round; for example "1" of "3" gives 33.33 and returns
			// 33, "1" of "8" gives 12.5 and returns 13.
			returnValue = round(value / totalValue * 100);
		}

		return returnValue;
	}

/*----------------------------------------------------------------------------
	String to Integer
----------------------------------------------------------------------------*/
	/**
	 * Converts the supplied string to an integer. If there is any problem with
	 * the conversion, a default value of the supplied default value (first
	 * parameter) is returned.
	 * @param def int
	 * @param atempt String
	 * @return int
	 */
	public static int parseInt(int def, String atempt)
	{
		// Errors are always logged on this path; callers who expect bad input should use
		// parseIntOrDefault with logErr false.
		return parseIntOrDefault(def, atempt, true);
	}

	/**
	 * Converts the supplied string to an integer. If there is any problem with
	 * the conversion, a default value of the supplied default value (first
	 * parameter) is returned.
	 * @param def int
	 * @param atempt String
	 * @param logErr boolean when true errors are reported in the log
	 * @return int
	 */
	public static int parseIntOrDefault(int def, String atempt, boolean logErr)
	{
		final String method = "stringToInt";
		int returnValue = def;

		try
		{
			// A null string, an empty string, surrounding whitespace or a value outside the int
			// range all throw and leave the default in place.
			returnValue = Integer.parseInt(atempt);
		}
		catch (Exception e)
		{
			returnValue = def;
			// The error is logged only when logErr is true and both logger levels report ready.
			if ( (logErr) && logging.getInstance().pmedReady() )
			{
				if ( logging.getInstance().perrReady() )
				{
					logging.getInstance().perr(LOG_NAME, method, 
							"ERROR:Converting the string(" + atempt + ") to an integer [" + e.toString() + "].");
				}
			}
		}

		return returnValue;
	}

	/**
	 * Converts the supplied string to an integer. If there is any problem with
	 * the conversion, a default value of the supplied default value (first
	 * parameter) is returned.
	 * @param def int
	 * @param atempt String
	 * @param radix int
	 * @param logErr boolean 
	 * @return int
	 */
	public static int parseIntRadix(int def, String atempt, int radix, boolean logErr)
	{
		// For example "ff" with radix 16 gives 255, while "0xff" fails and returns def.
		int returnValue = def;

		try
		{
			// An invalid radix also throws, so it too yields the default rather than an exception.
			returnValue = Integer.parseInt(atempt, radix);
		}
		catch (Exception e)
		{
			returnValue = def;
			if ( logErr && logging.getInstance().pmedReady() )
			{
				if ( logging.getInstance().perrReady() )
				{
					// The method tag is the same "stringToInt" used by parseIntOrDefault, so log
					// entries from both share one name.
					logging.getInstance().perr(LOG_NAME, "stringToInt", 
							"ERROR:Converting the string(" + atempt + ") to an integer [" + e.toString() + "].");
				}
			}
		}

		return returnValue;
	}
	
/*----------------------------------------------------------------------------
	Integer to String
----------------------------------------------------------------------------*/
	/**
	 * Converts the supplied integer to a String. If there is any problem with
	 * the conversion, a default value of the supplied default value (first
	 * parameter) is returned.
	 * @param def String
	 * @param numval int
	 * @return String
	 */
	public static String intToString(String def, int numval)
	{
		// Integer.toString never throws, so def is never returned.
		final String method = "intToString";
		String returnValue = def;

		try
		{
			returnValue = Integer.toString(numval);
		}
		catch (Exception e)
		{
			returnValue = def;
			if ( logging.getInstance().pmedReady() )
			{
				if ( logging.getInstance().perrReady() )
				{
					logging.getInstance().perr( LOG_NAME, method, 
							"ERROR:Converting the int(" + numval + ") to a string [" + e.toString() + "].");
				}
			}
		}

		return returnValue;
	}

/*----------------------------------------------------------------------------
	String to Long
----------------------------------------------------------------------------*/
	/**
	 * Converts the supplied string to a long. If there is any problem with
	 * the conversion, a default value of the supplied default value (first
	 * parameter) is returned.
	 * @param def long
	 * @param atempt String
	 * @return long
	 */
	public static long parseLong(long def, String atempt)
	{
		// Radix 10 matches Long.parseLong(String); a leading '+' or '-' is accepted, other text
		// returns def.
		return parseLongRadix(def, atempt, 10);
	}

	/**
	 * Converts the supplied string to a long. If there is any problem with
	 * the conversion, a default value of the supplied default value (first
	 * parameter) is returned.
	 * @param def long
	 * @param atempt String
	 * @param radix int
	 * @return long
	 */
	public static long parseLongRadix(long def, String atempt, int radix)
	{
		// Unlike parseIntOrDefault there is no flag here: failures are logged whenever the logger
		// is ready.
		final String method = "stringToLong";
		long returnValue = def;

		try
		{
			// A null string throws NumberFormatException and returns def; "-12" gives -12, while
			// "12L" fails.
			returnValue = Long.parseLong(atempt, radix);
		}
		catch (Exception e)
		{
			returnValue = def;
			if ( logging.getInstance().pmedReady() )
			{
				if ( logging.getInstance().perrReady() )
				{
					logging.getInstance().perr( LOG_NAME, method, 
							"ERROR:Converting the string(" + atempt + ") to a long [" + e.toString() + "].");
				}
			}
		}

		return returnValue;
	}

/*----------------------------------------------------------------------------
	Long to String
----------------------------------------------------------------------------*/
	/**
	 * Converts the supplied long to a String. If there is any problem with
	 * the conversion, a default value of the supplied default value (first
	 * parameter) is returned.
	 * @param def String
	 * @param numval long
	 * @return String
	 */
	public static String longToString(String def, long numval)
	{
		final String method = "longToString";
		String returnValue = def;
		try
		{
			// Long.toString never throws, so def is never returned.
			returnValue = Long.toString(numval);
		}
		catch (Exception e)
		{
			returnValue = def;
			if ( logging.getInstance().pmedReady() )
			{
				if ( logging.getInstance().perrReady() )
				{
					logging.getInstance().perr( LOG_NAME, method, 
							"ERROR:Converting the long(" + numval + ") to a string [" + e.toString() + "].");
				}
			}
		}

		return returnValue;
	}

/*----------------------------------------------------------------------------
	String to double
----------------------------------------------------------------------------*/
	/**
	 * Converts the supplied string to a double. If there is any problem with
	 * the conversion, a default value of the supplied default value (first
	 * parameter) is returned.
	 * @param def double
	 * @param atempt String
	 * @return double
	 */
	public static double parseDouble(double def, String atempt)
	{
		// Parsing trims surrounding whitespace and accepts a d or f suffix, so " 1.5d " gives 1.5;
		// a null string throws and returns def.
		final String method = "stringToDouble";
		double returnValue = def;
		try
		{
			// Double parsing accepts forms such as "1e3", "NaN" and "Infinity", which are returned
			// as values rather than the default.
			returnValue = (new Double(atempt)).doubleValue();
		}
		catch (Exception e)
		{
			returnValue = def;
			if ( logging.getInstance().pmedReady() )
			{
				if ( logging.getInstance().perrReady() )
				{
					logging.getInstance().perr( LOG_NAME, method, 
							"ERROR:Converting the string(" + atempt + ") to an double [" + e.toString() + "].");
				}
			}
		}

		return returnValue;
	}

/*----------------------------------------------------------------------------
	Double to String
----------------------------------------------------------------------------*/
	/**
	 * Converts the supplied double to a String. If there is any problem with
	 * the conversion, a default value of the supplied default value (first
	 * parameter) is returned.
	 * @param def String
	 * @param atempt double 
	 * @return String
	 */
	public static String doubleToString(String def, double atempt)
	{
		final String method = "doubleToString";
		String returnValue = def;
		try
		{
			Double d = new Double(atempt);
			// Large and small values print in exponent form: 10000000.0 gives "1.0E7".
			// Double.toString never throws.
			returnValue = d.toString();
		}
		catch (Exception e)
		{
			returnValue = def;
			if ( logging.getInstance().pmedReady() )
			{
				if ( logging.getInstance().perrReady() )
				{
					logging.getInstance().perr( LOG_NAME, method, 
							"ERROR:Converting the double(" + atempt + ") to a string [" + e.toString() + "].");
				}
			}
		}
		return returnValue;
	}

/*----------------------------------------------------------------------------
	Double to Long
----------------------------------------------------------------------------*/
	/**
	 * Converts the supplied double to a Long. If there is any problem with
	 * the conversion, a default value of the supplied default value (first
	 * parameter) is returned.
	 * @param def long
	 * @param atempt double 
	 * @return long
	 */
	public static long doubleToLong(long def, double atempt)
	{
		// The log tag reads "doubleToString" although this converts to a long.
		final String method = "doubleToString";
		// For example 2.9 gives 2 and -2.9 gives -2.
		long returnValue = def;

		try
		{
			Double d = new Double(atempt);
			// longValue() truncates toward zero and clamps out-of-range values, with NaN becoming
			// 0, so this path does not throw for any double.
			returnValue = d.longValue();
		}
		catch (Exception e)
		{
			returnValue = def;
			if ( logging.getInstance().pmedReady() )
			{
				if ( logging.getInstance().perrReady() )
				{
					logging.getInstance().perr( LOG_NAME, method, 
							"ERROR:Converting the double(" + atempt + ") to a long [" + e.toString() + "].");
				}
			}
		}

		return returnValue;
	}

/*----------------------------------------------------------------------------
	Math related methods
----------------------------------------------------------------------------*/
	/**
	 * Rounds the given double to the nearest int value.
	 * @param val double
	 * @return int
	 */
	public static int round(double val)
	{
		// Math.round returns a long; casting to int wraps values beyond the int range instead of
		// clamping them.
		return (int) Math.round(val);
	}

	/**
	 * Returns an integer value of the remainder when the dividend is divided by
	 * the divisor.
	 * @param dividend int
	 * @param divisor int
	 * @return int
	 */
	public static int remainder(int dividend, int divisor)
	{
		int tempvalue = (int) Math.IEEEremainder(new Double(dividend).doubleValue(), new Double(divisor).doubleValue());
		// The Java % remainder takes the sign of the dividend, for example -7 % 3 is -1, and a
		// zero divisor throws ArithmeticException.
		return dividend % divisor;
	}

	/**
	 * Returns the square root of the supplied value; if errors occur the
	 * value 0 is returned.
	 * @param val double
	 * @return double
	 */
	public static double sqrt(double val)
	{
		final String method = "getSquareRoot";
		double returnValue = -1.0;

		try
		{
			// Math.sqrt does not throw; a negative input returns NaN, not 0.
			returnValue = Math.sqrt(val);
		}
		catch (Exception e)
		{
			returnValue = 0.0;
			if ( logging.getInstance().pmedReady() )
			{
				if ( logging.getInstance().perrReady() )
				{
					logging.getInstance().perr( LOG_NAME, method, "ERROR:" + e.toString());
				}
			}
		}
		return returnValue;
	}

	/**
	 * Rounds the given value to the indicated number of places, limited to
	 * the range 0 to 10.
	 * @param rounding double value to round
	 * @param decplaces int number of decimal places behind the '.' that must be
	 *        preserved.
	 */
	public static double roundTo(double rounding, int decplaces)
	{
		// Clamping keeps the power of ten between 1 and 1e10 so the multiplication stays within
		// double precision for ordinary values.
		if (decplaces < 0)
		{
			decplaces = 0;
		}
		else if (decplaces > 10)
		{
			decplaces = 10;
		}
		
		// Math.round rounds halves toward positive infinity: -0.125 with 2 places gives
		// round(-12.5) = -12, so -0.12. A product beyond the long range is clamped to
		// Long.MAX_VALUE or Long.MIN_VALUE before the division.
		double modifier = Math.pow(10, decplaces);
		// For example 3.14159 with 2 places gives round(314.159) = 314, then 314 / 100.0 = 3.14.
		return Math.round(rounding * modifier) / modifier;
	}

/*----------------------------------------------------------------------------
	Conversion related methods
----------------------------------------------------------------------------*/
	/**
	 * Converts the number of bytes to kilobytes. <B>NOTE:</B> A kilobyte is
	 * 1024 bytes NOT 1000 bytes.
	 * @param originalBytes double
	 * @return double
	 */
	public static double bytesToKilobytes(double originalBytes)
	{
		// For example 2048 bytes gives 2.0 kilobytes.
		return originalBytes / 1024.0d;
	}
	
/*---------------------------------------------------------------------------
	Hex Methods
---------------------------------------------------------------------------*/
	/**
	 * Private method for converting bytes to a hex representation.
	 * @param input byte
	 * @return String
	 */
	private static String byteToHex(byte input)
	{
		// Lower-case digits, so a byte prints as "ff", never "FF".
		char[] hex ={'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		// The mask after the shift drops sign-extended bits, so a negative byte such as -1 still
		// yields "ff".
		char[] array = {
			hex[(input >> 4) & 0xf], hex[input & 15]
		};
		return new String(array);
	} /* byteToHex */

	/**
	 * Private method for converting a char to a hex representation.
	 * @param input char
	 * @return String
	 */
	private static String charToHex(char input)
	{
		// The high byte is emitted first, so every char becomes exactly four hex digits.
		return byteToHex((byte)(input >>> 8)) + byteToHex((byte)(input & 0xff));
	} /* charToHex */

	/**
	 * Converts the bytes to a hex representation 
	 * @param bytes byte[]
	 * @return String
	 */
	public static String bytesToHexWithPrefix(byte[] bytes)
	{
		// For example {1, -1} gives "[Ox01, Oxff]" and an empty array gives "[]"; a null array
		// throws NullPointerException.
		StringBuffer buff = new StringBuffer();
		buff.append("[");
		// The last element is appended after the loop so no trailing separator is written; an
		// empty array appends no element there.
		for (int i = 0; i < (bytes.length - 1); i++)
		{
			// The prefix is the letter 'O' followed by 'x', as written.
			buff.append("Ox").append(byteToHex(bytes[i])).append(", ");
		}
		
		if (bytes.length > 0)
		{
			buff.append("Ox").append(byteToHex(bytes[ bytes.length - 1 ]));
		}
		buff.append("]");

		return buff.toString();
	} /* bytesToHexWithPrefix */

	/**
	 * Converts the bytes to a hex representation.
	 * @param bytes byte[]
	 * @return String
	 */
	public static String bytesToHex(byte[] bytes)
	{
		// Two digits per byte with no separator: {10, -1} gives "0aff".
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < (bytes.length - 1); i++)
		{
			buff.append(byteToHex(bytes[i]));
		}
		
		// An empty array appends nothing here.
		if (bytes.length > 0)
		{
			buff.append(byteToHex(bytes[ bytes.length - 1 ]));
		}

		return buff.toString();
	} /* bytesToHex */

/*---------------------------------------------------------------------------
	bytes to String Methods
---------------------------------------------------------------------------*/
	/**
	 * Converts the bytes to a printable ASCII representation, bytes that cannot
	 * be converted directly to visible ASCII will be high lighted with their
	 * byte/hex code value.
	 * @param bytes byte[]
	 * @return String
	 */
	public static String bytesToPrintable(byte[] bytes)
	{
		// For example {72, 105, 10} gives "{Hi[Ox0a]}".
		StringBuffer buff = new StringBuffer();
		buff.append("{");
		for (int i = 0; i < bytes.length; i++)
		{
			// Bytes are signed, so values 0x80 and above are negative and fall into the hex branch
			// with non-printable control bytes.
			if ((bytes[i] >= 0x20) && (bytes[i] <= 0x7E))
			{
				buff.append((char)bytes[i]);
			}
			else
			{
				buff.append("[Ox").append(byteToHex(bytes[i])).append("]");
			}
		}
		buff.append("}");

		return buff.toString();
	} /* bytesToPrintable */

	/**
	 * Converts the Hex String to it's byte representation.
	 * @param input String
	 * @return bytes[]
	 */
	public static byte[] hexToBytes(String input)
	{
		// An odd trailing character is ignored because the length is halved with integer division.
		byte[] bytes = new byte[input.length() / 2];

		// A null input has already thrown NullPointerException at input.length(), outside this
		// try.
		try
		{
			// Upper- and lower-case digits are both read. Pairs from 80 to ff become negative
			// bytes, so "0aFF" gives {10, -1}.
			for (int i = 0; i < bytes.length; i++)
			{
				// On a bad pair parsing stops and the remaining bytes stay 0; the partly filled
				// array is still returned.
				bytes[i] = (byte) Integer.parseInt(input.substring( 2 * i, 2 * i + 2), 16);
			}
		}
		catch (Exception e)
		{
			// do nothing with the error
		}

		return bytes;
	} /* hexToBytes */

	/**
	 * Method that returns a integer from a hex string.
	 * @param def integer 
	 * @param atempt String
	 * @return integer
	 */
	public static int parseHexInt(int def, String atempt)
	{
		// Nothing is logged here, unlike parseInt. "7fffffff" is the largest value accepted;
		// "ffffffff" is out of int range and returns def, while "-1" gives -1.
		int returnValue = def;

		try
		{
			// Only the number's text is parsed, so a "0x" prefix makes parsing fail and the
			// default is returned without logging.
			returnValue = Integer.parseInt(atempt, 16);
		}
		catch (Exception e)
		{
			// do nothing, just suck up the error
		}

		return returnValue;
	}

	/**
	 * Method that returns a long from a hex string.
	 * @param def long
	 * @param atempt String
	 * @return long
	 */
	public static long parseHexLong(long def, String atempt)
	{
		long returnValue = def;

		try
		{
			// Likewise "ffffffffffffffff" is beyond the long range and returns def.
			returnValue = Long.parseLong(atempt, 16);
		}
		catch (Exception e)
		{
			// do nothing, just suck up the error
		}

		return returnValue;
	}

	// Other names under which callers know the number helpers above.

	public static int stringToInt(int def, String atempt)
	{
		// Failures are logged as parseInt logs them.
		return parseInt(def, atempt);
	}

	public static long stringToLong(long def, String atempt)
	{
		// Radix 10, with logging as in parseLongRadix.
		return parseLong(def, atempt);
	}

	public static String formatInt(String def, int numval)
	{
		return intToString(def, numval);
	}

	public static String valueOrDefault(String def, String value)
	{
		// Only null and "" give def; whitespace such as " " is returned unchanged.
		return (value == null || value.equals("")) ? def : value;
	}
}
