/*
 * Static helpers for delimited strings, positional tokens, line endings, urls and display
 * formatting, with no instance state. The join and pack methods write arrays, lists and vectors as
 * delimited text, '+' by default, and the unpack and getToken methods read it back through
 * getTokenVector, which splits with StringTokenizer so empty fields vanish. Positional lookups go
 * through getTokenIndex, which sends one-character delimiters to its own field walker and longer
 * ones to StringTokenizer. getHostName and getDomainNameNoScheme start from getDomainName's result
 * and strip more from it, and normalizeUrl and getUrlPathTokens build on getHostName in turn. The
 * only shared state is the static ip Matcher, reset on each matchesIpAddress call; diagnostics go
 * to the logging singleton after its ready check passes, except OLDdumpTokens, which prints to
 * standard output.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wc.utils.logging.logging;

/**
 * Static methods for manipulating strings, arrays, vectors and urls.
 */
public class StringUtil {
    /**
     * Tag passed as the first argument to every logging call in this class, so all of its messages
     * share one label.
     */
    private static final String logTag = "utilStrings";
    
    /** carriage return chars, used for replacing carriage returns */
    public static final char[] carriageReturnChars = {'\r'};
    /** string that represents carriage return */
    public static final String carriageReturnString = new String(carriageReturnChars);
    
    /** maximum number of elements logged by dumpStringVector */
    public static final int maxDumpElements = 1000;
    
	/* define constants for each kind of padding possible */
	public static final String ALIGN_LEFT = "__LEFT";
	/**
	 * padAligned compares its style argument to these constants with equals, so any equal string
	 * works; a style matching none of the three yields an empty string unless the input is longer
	 * than the target length.
	 */
	public static final String ALIGN_CENTER = "__CENTER";
	public static final String ALIGN_RIGHT = "__RIGHT";

	/**
	 * One-character strings built from char codes 2, 4, 5 and 20 and from '=' and '+'.
	 * EQUALS_STRING joins each key to its value in buildQueryString, PLUS_DELIMITER is the default
	 * separator of the pack and unpack methods, and STX_STRING is reused below as FIELD_SEPARATOR.
	 */
	public static final String STX_STRING = new Character ((char) 2).toString ();
	public static final String EQUALS_STRING = new Character ('=').toString ();
	public static final String PLUS_DELIMITER = new Character ('+').toString ();
	public static final String EOT_STRING = new Character ((char) 4).toString ();
	public static final String ENQ_STRING = new Character ((char) 5).toString ();
	public static final String DC4_STRING = new Character ((char) 20).toString ();

    /** value for a missing index. */
    public static final int NONE = -1;
    
    /**
     * Modes for getTokenKeyword: MODE_NEXT returns the token after the match, MODE_PREVIOUS the
     * matched token with the keyword cut off, and any other value, MODE_CURRENT included, the
     * matched token whole. getTokenKeywordWithWrapper only tests for MODE_NEXT.
     */
    public static final int MODE_NEXT = 0;
    public static final int MODE_PREVIOUS = 1;
    public static final int MODE_CURRENT = 2;
    
    /** pattern for matching ip address */
    private static final Pattern IP_ADDRESS_PATTERN = Pattern.compile("\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b");
    /** matcher used with the ip pattern above */
    private static final Matcher ipAddressMatcher = IP_ADDRESS_PATTERN.matcher("");
    
	// This function pads based on the padding character passsed, the length passed
	//	and by aligning the string string
	public static String padAligned (String str, String pad,
			int length, String style) {
		String methodName = "Pad";
		String tmpString = str;
		String paddedString = "";
		// An input longer than length is cut to its first length characters whatever the style,
		// e.g. "abcdef" to 4 gives "abcd"; the style is only consulted when padding is needed.
		if (tmpString.length() > length)
			paddedString = str.substring (0, length);
		else if (style.equals (ALIGN_LEFT)) {
			// align left
			paddedString = tmpString;
			// One copy of pad is added per missing character, so a pad longer than one character
			// overshoots: "ab" padded with "-=" to length 4 gives "ab-=-=", six characters.
			for (int i = tmpString.length (); i < length; i++)
				paddedString = paddedString + pad;
		} else if (style.equals (ALIGN_CENTER)) {
			// align center
			// first pad before
			String padBefore = "";
			// The front gets gap / 2 pads and the back the rest, e.g. "ab" to length 8 gives 3 pads
			// each side.
			for (int i = 0; i < ((length - tmpString.length ()) / 2); i++)
				padBefore = padBefore + pad;
			// With an odd gap the extra pad goes after the text: "ab" to length 5 has a gap of 3,
			// giving one pad before and two after.
			paddedString = padBefore + tmpString;
			// then pad after
			for (int i = paddedString.length (); i < length; i++)
				paddedString = paddedString + pad;
		} else if (style.equals (ALIGN_RIGHT)) {
			// align right
			String padBefore = "";
			// Right alignment puts every pad before the text, e.g. "7" with "0" to length 3 gives
			// "007".
			for (int i = tmpString.length (); i < length; i++)
				padBefore = padBefore + pad;
			paddedString = padBefore + tmpString;
		}
		return paddedString;
	}

	/**
	 * Pads on the right like ALIGN_LEFT but never truncates: an input at or over length comes back
	 * unchanged, and pad is appended once per missing character.
	 */
	public static String padRight (String str, String pad, int length) {
		String methodName = "Pad";
		String paddedString = "";
		paddedString = str;
		for (int i = str.length (); i < length; i++)
			paddedString = paddedString + pad;
		return paddedString;
	}

	/**
	 * Looks key up in keys by equals and returns the value at the same position in values, so
	 * values must be at least as long as keys. The first match wins, the loop being ended by
	 * pushing i to keys.length; no match gives the empty string, and a null element in keys is
	 * passed over as unequal.
	 */
	public static String lookupStringMapping (String key, String[] keys, String[] values) {
		String methodName = "getSlaveString";
		String value = "";
		for (int i = 0; i < keys.length; i++) {
			if (key.equals (keys[i])) {
				value = values[i];
				i = keys.length;
			}
		}
		return value;
	}

	/**
	 * Same search as lookupStringMapping over an int table, returning NONE (-1) when key is
	 * absent, so a stored value of -1 looks the same as a miss to the caller.
	 */
	public static int lookupIntMapping (String key, String[] keys, int[] values) {
		String methodName = "getSlaveString";
		int value = NONE;
		for (int i = 0; i < keys.length; i++) {
			if (key.equals (keys[i])) {
				value = values[i];
				i = keys.length;
			}
		}
		return value;
	}

	/**
	 * Appends the elements in the set's iteration order, adding the delimiter only when another
	 * element follows; {"a","b"} with "," gives "a,b" or "b,a" depending on the set type, and an
	 * empty set gives the empty string.
	 */
	public static String joinSet (Set<String> set, String delimiter) {
		StringBuffer joinedString = new StringBuffer ();
		Iterator it = set.iterator ();
		String elem;
		while(it.hasNext ()) {
			elem = (String)it.next ();
			joinedString.append (elem);
			if (it.hasNext ())
				joinedString.append (delimiter);			
		}
		return joinedString.toString ();
	}
	
	/**
	 * Same as joinSet but in list order: ["a","b","c"] with "+" gives "a+b+c". A null element is
	 * appended as the text "null" by StringBuffer.
	 */
	public static String joinList (List<String> list, String delimiter) {
		StringBuffer joinedString = new StringBuffer ();
		Iterator it = list.iterator ();
		String elem;
		while(it.hasNext ()) {
			elem = (String)it.next ();
			joinedString.append (elem);
			if (it.hasNext ())
				joinedString.append (delimiter);			
		}
		return joinedString.toString ();
	}
	
	public static String joinArray (String[] array, String delimiter) {
		StringBuffer joinedString = new StringBuffer ();
		// Writes every element but the last followed by the delimiter, then the last alone; the
		// length check keeps an empty array from reading index -1 and makes it return the empty
		// string.
		if (array.length > 0) {
			for (int i=0; i < array.length - 1; i++) {
				joinedString.append (array[i]);
				joinedString.append (delimiter);
			}
			joinedString.append (array[array.length - 1]);
		}
		return joinedString.toString ();
	}
	/**
	 * Joins with '+'. unpackProtocolToArray splits on every '+' and StringTokenizer drops empty
	 * tokens, so an element that contains '+' or is empty does not come back as it went in:
	 * {"a","","b"} packs to "a++b" and unpacks to {"a","b"}.
	 */
	public static String packArrayForProtocol (String[] queries) {
		String methodName = "packArrayForProtocol";
		String plusDelimitedString = "";
		plusDelimitedString = joinArray (queries, PLUS_DELIMITER);
		return plusDelimitedString;
	}
	
	/**
	 * Same layout as joinArray, with each int converted by DateFormatter2.intToString, which is
	 * given "ERROR" as its first argument.
	 */
	public static String joinIntArray (int[] numberArray, String delimiter) {
		StringBuffer joinedString = new StringBuffer ();
		if (numberArray.length > 0) {
			for (int i=0; i < numberArray.length - 1; i++) {
				joinedString.append (DateFormatter2.intToString ("ERROR", numberArray[i]));
				joinedString.append (delimiter);
			}
			joinedString.append (
					DateFormatter2.intToString ("ERROR", numberArray[numberArray.length - 1]));
		}
		return joinedString.toString ();
	}
	/**
	 * The '+'-joined text is read back by unpackProtocolToIntArray.
	 */
	public static String packArrayForProtocol (int[] numbers) {
		String methodName = "packArrayForProtocol";
		String plusDelimitedString = "";
		plusDelimitedString = joinIntArray (numbers, PLUS_DELIMITER);
		return plusDelimitedString;
	}
	
	/**
	 * Writes each value as "true" or "false"; getTokenBooleanArray reads them back
	 * case-insensitively, so a packed array comes back equal.
	 */
	public static String joinBooleanArray (boolean[] booleanArray, String delimiter) {
		StringBuffer joinedString = new StringBuffer ();
		if (booleanArray.length > 0) {
			for (int i=0; i < booleanArray.length - 1; i++) {
				joinedString.append (new Boolean (booleanArray[i]).toString ());
				joinedString.append (delimiter);
			}
			joinedString.append (new Boolean (booleanArray[booleanArray.length - 1]).toString ());
		}
		return joinedString.toString ();
	}
	public static String packArrayForProtocol (boolean[] booleans) {
		String methodName = "packArrayForProtocol";
		String plusDelimitedString = "";
		plusDelimitedString = joinBooleanArray (booleans, PLUS_DELIMITER);
		return plusDelimitedString;
	}
	
	/**
	 * Each short widens to int and goes through DateFormatter2.intToString as in joinIntArray.
	 */
	public static String joinShortArray (short[] shortArray, String delimiter) {
		StringBuffer joinedString = new StringBuffer ();
		if (shortArray.length > 0) {
			for (int i=0; i < shortArray.length - 1; i++) {
				joinedString.append (DateFormatter2.intToString ("ERROR", shortArray[i]));
				joinedString.append (delimiter);
			}
			joinedString.append (
					DateFormatter2.intToString ("ERROR", shortArray[shortArray.length - 1]));
		}
		return joinedString.toString ();
	}
	/**
	 * Read back by unpackProtocolToShortArray, which parses with Short.parseShort.
	 */
	public static String packArrayForProtocol (short [] shorts) {
		String methodName = "packArrayForProtocol";
		String plusDelimitedString = "";
		plusDelimitedString = joinShortArray (shorts, PLUS_DELIMITER);
		return plusDelimitedString;
	}
	
	/**
	 * Same layout as joinArray, converting each value with DateFormatter2.longToString.
	 */
	public static String joinLongArray (long[] longArray, String delimiter) {
		StringBuffer joinedString = new StringBuffer ();
		if (longArray.length > 0) {
			for (int i=0; i < longArray.length - 1; i++) {
				joinedString.append (DateFormatter2.longToString ("ERROR", longArray[i]));
				joinedString.append (delimiter);
			}
			joinedString.append (
					DateFormatter2.longToString ("ERROR", longArray[longArray.length - 1]));
		}
		return joinedString.toString ();
	}
	public static String packArrayForProtocol (long[] longs) {
		String methodName = "packArrayForProtocol";
		String plusDelimitedString = "";
		plusDelimitedString = joinLongArray (longs, PLUS_DELIMITER);
		return plusDelimitedString;
	}
	
	/**
	 * Uses Double.toString, so whole values keep a trailing ".0" and very large or small ones use
	 * exponent form; {1, 2.5} with "+" gives "1.0+2.5".
	 */
	public static String joinDoubleArray (double[] doubleArray, String delimiter) {
		StringBuffer joinedString = new StringBuffer ();
		if (doubleArray.length > 0) {
			for (int i=0; i < doubleArray.length - 1; i++) {
				joinedString.append (Double.toString (doubleArray[i]));
				joinedString.append (delimiter);
			}
			joinedString.append (
					Double.toString (doubleArray[doubleArray.length - 1]));
		}
		return joinedString.toString ();
	}
	public static String packArrayForProtocol (double[] doubles) {
		String methodName = "packArrayForProtocol";
		String plusDelimitedString = "";
		plusDelimitedString = joinDoubleArray (doubles, PLUS_DELIMITER);
		return plusDelimitedString;
	}

	/**
	 * Casts each element to String, so a Vector holding any other type throws ClassCastException;
	 * an empty vector gives the empty string.
	 */
	public static String joinVector (Vector vector, String delimiter) {
		StringBuffer joinedString = new StringBuffer ();
		if (vector.size () > 0) {
			for (int i=0; i < vector.size () - 1; i++) {
				joinedString.append ((String) vector.elementAt (i));
				joinedString.append (delimiter);
			}
			joinedString.append ((String)vector.elementAt (vector.size () - 1));
		}
		return joinedString.toString ();
	}
	/**
	 * Joins with '+'; unpackProtocolToVector reads the text back, with the same loss of empty or
	 * '+'-bearing elements as the array version.
	 */
	public static String packVectorForProtocol (Vector vecToPack) {
		String methodName = "packVectorForProtocol";
		String delimiter = PLUS_DELIMITER;
		String plusDelimitedString = "";
		plusDelimitedString = joinVector (vecToPack, delimiter);
		return plusDelimitedString;
	}
	
	/**
	 * Splits on '+' by the rules of getTokenVector.
	 */
	public static String[] unpackProtocolToArray (String plusDelimitedString) {
		return unpackProtocolToArray (plusDelimitedString, PLUS_DELIMITER);
	}
	
	/**
	 * Splits the buffer's current contents as text.
	 */
	public static String[] unpackProtocolToArray (StringBuffer plusDelimitedString,
			String delimiter) {
		return unpackProtocolToArray (plusDelimitedString.toString (), delimiter);
	}
	
	public static String[] unpackProtocolToArray (String plusDelimitedString,
			String delimiter) {
		String methodName = "unpackProtocolToArray";
		String[] unpackedArray = null;
		unpackedArray = getTokenStringArray (plusDelimitedString, delimiter);
		// A null from getTokenStringArray is replaced by an empty array, so callers get an array
		// they can loop over without a check.
		if (unpackedArray == null)
			unpackedArray = new String[0];
		return unpackedArray;
	}
	/**
	 * Each unpackProtocolTo...Array method below splits on '+' with its getToken...Array
	 * counterpart and turns a null result into an empty array, so each returns a non-null array.
	 */
	public static int[] unpackProtocolToIntArray (String plusDelimitedString) {
		String methodName = "unpackProtocolToIntArray";
		
		int[] unpackedArray = null;
		unpackedArray = getTokenIntArray (plusDelimitedString, PLUS_DELIMITER);
		if (unpackedArray == null)
			unpackedArray = new int[0];
		return unpackedArray;
	}
	/**
	 * Short.parseShort throws NumberFormatException for a token that is not a whole number in
	 * -32768..32767, and nothing here catches it, so one bad token fails the whole call.
	 */
	public static short[] unpackProtocolToShortArray (String plusDelimitedString) {
		String methodName = "unpackProtocolToShortArray";
		short[] unpackedArray = null;
		unpackedArray = getTokenShortArray (plusDelimitedString, PLUS_DELIMITER);
		if (unpackedArray == null)
			unpackedArray = new short[0];
		return unpackedArray;
	}
	/**
	 * Tokens equal to "true" in any case become true and everything else false, e.g.
	 * "TRUE+no+true" gives {true, false, true}.
	 */
	public static boolean[] unpackProtocolToBooleanArray
	(String plusDelimitedString) {
		String methodName = "unpackProtocolToBooleanArray";
		boolean[] unpackedArray = null;
		unpackedArray = getTokenBooleanArray (plusDelimitedString, PLUS_DELIMITER);
		if (unpackedArray == null)
			unpackedArray = new boolean[0];
		return unpackedArray;
	} 
	public static long[] unpackProtocolToLongArray (String plusDelimitedString) {
		String methodName = "unpackProtocolToLongArray";
		long[] unpackedArray = null;
		unpackedArray = getTokenLongArray (plusDelimitedString, PLUS_DELIMITER);
		if (unpackedArray == null)
			unpackedArray = new long[0];
		return unpackedArray;
	} 
	public static double[] unpackProtocolToDoubleArray (String plusDelimitedString) {
		String methodName = "unpackProtocolToDoubleArray";
		double[] unpackedArray = null;
		unpackedArray = getTokenDoubleArray (plusDelimitedString, PLUS_DELIMITER);
		if (unpackedArray == null)
			unpackedArray = new double[0];
		return unpackedArray;
	} 
	
	/**
	 * Uses PLUS_DELIMITER; the result is a Vector of String tokens.
	 */
	public static Vector unpackProtocolToVector (String plusDelimitedString) {
		return unpackProtocolToVector (plusDelimitedString, PLUS_DELIMITER);
	}
	
	/**
	 * Returns getTokenVector's Vector for the given delimiter, or a new empty Vector in place of
	 * null, so the result is never null.
	 */
	public static Vector unpackProtocolToVector (String plusDelimitedString,
			String delimiter) {
		String methodName = "unpackProtocolToVector";
		Vector unpackedVector = null;
		unpackedVector = getTokenVector (plusDelimitedString, delimiter);
		if (unpackedVector == null)
			unpackedVector = new Vector ();
		return unpackedVector;
	}

	/**
	 * Writes key=value pairs in the map's insertion order with queryDelim between them. Only the
	 * values pass through encodeUrlSpecialChars, so keys go out as they are and a null value
	 * throws there. Example: {a -> "x y", b -> "1"} with "&" gives "a=x%20y&b=1".
	 */
	public static String buildQueryString (String queryDelim,
			LinkedHashMap<String, String> parmMap) {
		StringBuffer builtSqlString = new StringBuffer ();
		Iterator eachParmIt = parmMap.entrySet ().iterator ();
		while (eachParmIt.hasNext ()) {
			Map.Entry parmsMapEntry = (Map.Entry) eachParmIt.next ();
			builtSqlString.append (parmsMapEntry.getKey ())
				.append (EQUALS_STRING)
				.append (encodeUrlSpecialChars ((String)parmsMapEntry.getValue ()));
			if (eachParmIt.hasNext ())
				builtSqlString.append (queryDelim);
		}
		return builtSqlString.toString ();
	}

	
	/**
	 * Counts overlapping matches, since each search resumes one character after the previous hit:
	 * "aa" in "aaaa" counts 3, at positions 0, 1 and 2.
	 */
	public static int numberOfOccurrances (String patternString, String orginalString) {
		String methodName = "numberOfOccurrances";
		int occurrances = 0;
		
		int occurs = orginalString.indexOf (patternString);
		
		while (occurs > -1) {
			occurrances++;
			occurs = orginalString.indexOf (patternString, occurs + 1);
		}
		
		return occurrances;
	}
	
	/**
	 * Runs one filtering pass per entry of removeEach, each pass keeping the elements of the
	 * previous result that are not equal to that entry, so every occurrence of every listed value
	 * goes. Example: {"a","b","a","c"} minus {"a"} gives {"b","c"}.
	 */
	public static String[] removeAllFromArray (String[] originalArray,
			String[] removeEach) {
		String[] returnArray = new String[0];
		returnArray = new String[originalArray.length];
		String[] workingArray = originalArray;

		for (int i=0; i<removeEach.length; i++) {
			ArrayList<String> keptElements = new ArrayList<String> ();
			for (int j=0; j<workingArray.length; j++) {
				if (!removeEach[i].equals (workingArray[j])) {
					keptElements.add (workingArray[j]);
				}
			}
			// Each pass keeps the remaining elements exactly as they are, in order.
			returnArray = new String[keptElements.size ()];
			returnArray = keptElements.toArray (returnArray);
			workingArray = returnArray;
		}
		// With an empty removeEach no pass runs and the caller's own array object is returned
		// rather than a new one.
		return workingArray;
	}
	
	// Define valid chars for stirng
	public static boolean isPrintableChar (char c) {
		// Accepts only the printable ASCII range, space (32) through '~' (126), plus tab;
		// newlines, carriage returns and every character above 126 count as not printable.
		boolean validChar = false;
		if ((c >= 32 & c <= 126) | (c == '\t'))
			validChar = true;
		return validChar;
	}
	/**
	 * True only for the ASCII digits '0' to '9'; other Unicode digits return false.
	 */
	public static boolean isDigitChar (char c) {
		boolean validChar = false;
		if ((c >= new Character ('0').charValue () & c <= new Character ('9').charValue ()))
			validChar = true;
		return validChar;
	}

	/**
	 * Trailing "\r\n" pairs are dropped first, then each remaining '\r' becomes newStr while '\n'
	 * stays, e.g. "a\r\nb\r\n" with " " gives "a \nb".
	 */
	public static String replaceCarriageReturns (String str, String newStr) {
		String newString;
		String tempStr = str;
		StringBuffer newLineRemoved = new StringBuffer ();

		// strip trailing CRLF pairs
		while (tempStr.endsWith ("\r\n"))
			tempStr = tempStr.substring (0, tempStr.length () - 2);
		
		// write new line buffer
		for (int i = 0; i < tempStr.length (); i++) {
			// replace each carriage return with newStr
			if (tempStr.charAt (i) == carriageReturnChars[0]) {
				newLineRemoved.append (newStr);
			} else {
				newLineRemoved.append (tempStr.charAt (i));
			}
		}
		
		newString = newLineRemoved.toString ();
		return newString;
	}

	/**
	 * True when str ends with '\r', the character in carriageReturnString; a null argument throws.
	 */
	public static boolean endsWithMSDOSChar (String str) {
		String methodName = "endsWithMSDOSChar";
		boolean endsWithMSDOS = false;
		if (str.endsWith (carriageReturnString))
			endsWithMSDOS = true;
		return endsWithMSDOS;
	}
	
	/**
	 * Drops the last character without checking what it is. Null gives the empty string, and an
	 * empty string throws StringIndexOutOfBoundsException from substring(0, -1).
	 */
	public static String removeMSDOSChar (String str) {
		String methodName = "removeMSDOSChar";
		String returnString = "";
		if (str != null) {
			returnString = str.substring (0, str.length () - 1);
		}
		return returnString;
	}
	
	/*--------------------------------------------------------------------------------------
	getTokenVector
		DESC:	Loads a Vector with the tokens from the stringToTokenize, every character
		of delimiter separating tokens.
	INPUT:	(String) String that we will parse into tokens
		(String) token is the delimiter for each token
	OUTPUT:	(Vector) containing the string tokens
	--------------------------------------------------------------------------------------*/
	public static Vector getTokenVector (String stringToTokenize,
			String delimiter) {
		// StringTokenizer treats every character of delimiter as a separator and never yields
		// empty tokens, so "a++b" and "+a+b+" both give [a, b], and ",;" splits on either
		// character. Null or empty input or delimiter gives an empty Vector, never null.
		String methodName = "getTokenVector";
		Vector tokens = new Vector ();
		
		// only make the vector if the string is legit
		if ((stringToTokenize != null) && (delimiter != null) &&
				(!stringToTokenize.equals ("")) && (!delimiter.equals (""))) {
			StringTokenizer st = new StringTokenizer (stringToTokenize, delimiter);
			int numberOfTokens = st.countTokens ();
			// The Vector is sized from countTokens so it does not grow while it fills.
			tokens = new Vector (numberOfTokens);
			
			int i = 0;
			String token = null;
			while (st.hasMoreTokens ()) {
				tokens.addElement (st.nextToken ());
				i++;
			}
		}
		return tokens;
	}

	/*--------------------------------------------------------------------------------------
	getTokenArrayList/getTokenHashSet - See javadoc for getTokenVector
	INPUT:	see getTokenVector
	OUTPUT:	(ArrayList) ArrayList containing the String tokens
	or (HashSet) HashSet containing the String tokens
	--------------------------------------------------------------------------------------*/
	public static ArrayList<String> getTokenArrayList (String stringToTokenize,
			String delimiter) {
		
		// Same rules as getTokenVector, returning an ArrayList; tokenize, toList and
		// getUrlPathTokens all use it.
		ArrayList<String> tokens;
		
		// only make the list if the string is legit
		if ((stringToTokenize == null) || (delimiter == null) ||
				(stringToTokenize.equals ("")) || (delimiter.equals (""))) {
			tokens = new ArrayList<String>();
		} else {
			StringTokenizer st = new StringTokenizer (stringToTokenize, delimiter);
			int numberOfTokens = st.countTokens ();
			tokens = new ArrayList<String> (numberOfTokens);
			
			int i = 0;
			String token = null;
			while (st.hasMoreTokens ()) {
				tokens.add (st.nextToken ());
				i++;
			}
		}
		return tokens;
	}

	public static HashSet<String> getTokenHashSet (String stringToTokenize,
			String delimiter) {
		
		// Same splitting, but the HashSet keeps each distinct token once and does not keep their
		// order: "b+a+b" gives a set of two.
		HashSet<String> tokens;
		
		// only make the set if the string is legit
		if ((stringToTokenize == null) || (delimiter == null) ||
				(stringToTokenize.equals ("")) || (delimiter.equals (""))) {
			tokens = new HashSet<String> ();
		} else {
			StringTokenizer st = new StringTokenizer (stringToTokenize, delimiter);
			int numberOfTokens = st.countTokens ();
			tokens = new HashSet<String> (numberOfTokens);
			
			int i = 0;
			String token = null;
			while (st.hasMoreTokens ()) {
				tokens.add (st.nextToken ());
				i++;
			}
		}
		return tokens;
	}
	
	/*--------------------------------------------------------------------------------------
	getTokenStringArray
		DESC:	Loads an array with the tokens from the stringToTokenize using the
		delimiter passed.
	INPUT:	(String) stringToTokenize is the string that we will parse into tokens
		(String) token is the delimiter for each token
	OUTPUT:	(String[]) containing the string tokens
	--------------------------------------------------------------------------------------*/
	public static String[] getTokenStringArray (String stringToTokenize,
			String delimiter) {
		// Copies getTokenVector's tokens into a String array of the same size and order; null or
		// empty input gives an empty array.
		String methodName = "getTokenStringArray";
		String[] stringArray = null;
		Vector stringVec = getTokenVector (stringToTokenize, delimiter);
		if (stringVec != null) {
			stringArray = new String[stringVec.size ()];
			for (int i = 0; i < stringVec.size (); i++) {
				stringArray[i] = (String) stringVec.elementAt (i);
			}
		} else {
			if (logging.getInstance ().perrReady ()) {
				logging.getInstance ().perr (logTag, methodName,
				"ERROR: Vector of tokens is null");
			}
		}
		return stringArray;
	}

	public static double[] getTokenDoubleArray (String stringToTokenize,
			String delimiter) {
		// Each token goes through DateFormatter2.parseDouble with 0 as its first argument, giving
		// one array slot per token in the original order.
		String methodName = "getTokenDoubleArray";
		double[] stringArray = null;
		Vector stringVec = getTokenVector (stringToTokenize, delimiter);
		if (stringVec != null) {
			stringArray = new double[stringVec.size ()];
			double aDouble = 0;
			for (int i = 0; i < stringVec.size (); i++) {
				stringArray[i] = DateFormatter2.parseDouble (0, (String) stringVec
						.elementAt (i));
			}
		} else {
			if (logging.getInstance ().perrReady ()) {
				logging
						.getInstance ()
						.perr (logTag, methodName, "ERROR: Vector of tokens is null");
			}
		}
		return stringArray;
	}

	public static short[] getTokenShortArray (String stringToTokenize,
			String delimiter) {
		// Parses with Short.parseShort directly rather than a DateFormatter2 helper, so an
		// unparsable or out-of-range token throws NumberFormatException to the caller.
		String methodName = "getTokenShortArray";
		short[] stringArray = null;
		Vector stringVec = getTokenVector (stringToTokenize, delimiter);
		if (stringVec != null) {
			stringArray = new short[stringVec.size ()];
			short aShort[] = null;
			for (int i = 0; i < stringVec.size (); i++) {
				stringArray[i] = Short.parseShort ((String) stringVec.elementAt (i));
			}
		} else {
			if (logging.getInstance ().perrReady ()) {
				logging
						.getInstance ()
						.perr (logTag, methodName, "ERROR: Vector of tokens is null");
			}
		}
		return stringArray;
	}

	public static long[] getTokenLongArray (String stringToTokenize,
			String delimiter) {
		// As getTokenDoubleArray, using DateFormatter2.parseLong with 0 as its first argument.
		String methodName = "getTokenLongArray";
		long[] stringArray = null;
		Vector stringVec = getTokenVector (stringToTokenize, delimiter);
		if (stringVec != null) {
			stringArray = new long[stringVec.size ()];
			long aLong[] = null;
			for (int i = 0; i < stringVec.size (); i++) {
				stringArray[i] = DateFormatter2.parseLong (0,
						(String) stringVec.elementAt (i));
			}
		} else {
			if (logging.getInstance ().perrReady ()) {
				logging
						.getInstance ()
						.perr (logTag, methodName, "ERROR: Vector of tokens is null");
			}
		}
		return stringArray;
	}

	public static int[] getTokenIntArray (String stringToTokenize,
			String delimiter) {
		// As getTokenDoubleArray, using DateFormatter2.parseInt with 0 as its first argument.
		String methodName = "getTokenIntArray";
		int[] stringArray = null;
		Vector stringVec = getTokenVector (stringToTokenize, delimiter);
		if (stringVec != null) {
			stringArray = new int[stringVec.size ()];
			int anInt[] = null;
			for (int i = 0; i < stringVec.size (); i++) {
				stringArray[i] = DateFormatter2.parseInt (0,
						(String) stringVec.elementAt (i));
			}
		} else {
			if (logging.getInstance ().perrReady ()) {
				logging
						.getInstance ()
						.perr (logTag, methodName, "ERROR: Vector of tokens is null");
			}
		}
		return stringArray;
	}

	public static boolean[] getTokenBooleanArray (String stringToTokenize,
			String delimiter) {
		// A token is true only when it equals "true" ignoring case; "yes", "1" and the like give
		// false.
		String methodName = "getTokenBooleanArray";
		boolean[] stringArray = null;
		Vector stringVec = getTokenVector (stringToTokenize, delimiter);
		if (stringVec != null) {
			stringArray = new boolean[stringVec.size ()];
			boolean aBool[] = null;
			for (int i = 0; i < stringVec.size (); i++) {
				if (((String) stringVec.elementAt (i)).equalsIgnoreCase ("true"))
					stringArray[i] = true;
				else
					stringArray[i] = false;
			}
		} else {
			if (logging.getInstance ().perrReady ()) {
				logging.getInstance ().perr (
						logTag, methodName, "ERROR: Vector of tokens is null");
			}
		}
		return stringArray;
	}

	/*--------------------------------------------------------------------------------------
	getTokenIndex
		DESC:	Gets the token speciefied (1-based) from the delimited string passed.
		INPUT:	(String) stringToTokenize is the string that we will parse into tokens
		(String) token is the delimiter for each token
		(int) index
		OUTPUT:	(String) token, or null if there is none at that index
		--------------------------------------------------------------------------------------**/
	public static String getTokenIndex (String stringToTokenize,
			String delimiter, int index) {
		// Returns the 1-based index-th token, or null when stringToTokenize is null or there is no
		// such token. A delimiter of more than one character is split by StringTokenizer, which
		// skips empty tokens; any shorter delimiter goes to getTokenIndexWithSingleDelimiter,
		// which treats empty fields differently. A null delimiter throws once the string is
		// non-null.
		String methodName = "getTokenIndex";
		int inc = 1;
		String token = null;
		
		if (stringToTokenize != null) {
			// Example for the multi-character path: "a;b,,c" with ",;" and index 3 gives "c",
			// because the empty field between the commas is skipped.
			if (delimiter.length () > 1) {
				if (stringToTokenize != null) {
					StringTokenizer st = new StringTokenizer (stringToTokenize, delimiter);
					while (st.hasMoreTokens ()) {
						if (st.hasMoreTokens ()) {
							String nextToken = st.nextToken ();
							if (inc == index)
								return nextToken;
							inc++;
						}
					}
				}
			} else
				// single character delimiters are handled separately
				token = getTokenIndexWithSingleDelimiter (stringToTokenize,
						delimiter, index);
		}
		return token;
	}

	/*--------------------------------------------------------------------------------------
	getTokenIndexWithSingleDelimiter
		DESC:	Gets the token speciefied (1-based) from the delimited string passed.
		INPUT:	(String) stringToTokenize is the string that we will parse into tokens
		(String) token is the delimiter for each token
		(int) tokenIndex
		OUTPUT:	(String) token
		--------------------------------------------------------------------------------------**/
	public static String getTokenIndexWithSingleDelimiter (String stringToTokenize,
			String delimiter, int tokenIndex) {
		// Walks the string field by field, cutting off everything up to and including the next
		// delimiter until inc reaches tokenIndex, then returns the text before the next delimiter
		// or the rest of the string. Any character of delimiter separates, found by
		// firstDelimiterIndex. Example: "a.b.c" with "." gives "a" for 1, "b" for 2, "c" for 3 and
		// null for 4; indexes below 1 give null.
		String methodName = "getTokenIndexWithSingleDelimiter";
		int searchIndex = 99999;
		int delimIndex = -1;
		String token = null;
		int inc = 1;
		int trojanHorse = 0;
		
		delimIndex = firstDelimiterIndex (stringToTokenize, delimiter);
		
		// take care of the case where the string starts
		// with a delimiter (ex. . for an ip address)
		if (delimIndex == 0) {
			// Only one leading delimiter is dropped, so ".a.b" with "." still gives "a" for index
			// 1.
			stringToTokenize =
				stringToTokenize.substring (delimIndex + 1, stringToTokenize.length ());
			
			// set search index to the next delimiter
			delimIndex = firstDelimiterIndex (stringToTokenize, delimiter);
		}
		// A space delimiter counts a run of spaces as one separator, because inc is not advanced
		// when the next space follows at once: "a  b" with " " gives "b" for 2. Any other
		// delimiter counts each one, so "a..b" with "." gives null for 2, the empty field, and "b"
		// for 3.
		while (delimIndex > -1 & inc < tokenIndex) {
			stringToTokenize =
				stringToTokenize.substring (delimIndex + 1, stringToTokenize.length ());
			
			// set search index to the next delimiter
			delimIndex = firstDelimiterIndex (stringToTokenize, delimiter);
			
			// add to increment for "spaces"
			if (delimiter.equals (" ")) {
				// if statement added to correct the case where there are two
				// spaces one after the other
				if (delimIndex != 0)
					inc++;
			} else
				inc++;
		}
		
		// A delimiter at position 0 means the field is empty and gives null; a delimiter further
		// on, with the count reached, gives the text before it; no delimiter left gives the rest
		// only when the count was reached and the rest is non-empty, so "a." with "." and index 2
		// gives null.
		if (delimIndex == 0)
			token = null;
		else if (delimIndex > -1 & inc == tokenIndex)
			token = stringToTokenize.substring (0, delimIndex);
		else if (tokenIndex == inc & !stringToTokenize.equals (""))
			token = stringToTokenize;
		
		return token;
	}

	/*--------------------------------------------------------------------------------------
	getTokenIndexRemainder -- Get the remainder of the string (stringToTokenize)
		at the delimiter index (delimIndex)
		DESC:	Gets the token remainder
		INPUT:	(String) stringToTokenize is the string that we will parse into tokens
		(String) token is the delimiter for each token
		(int) tokenIndex
		OUTPUT:	(String) remainder --------------------------------------------------------------------------------------**/
	public static String getTokenIndexRemainder (String stringToTokenize,
			String delimiter, int tokenIndex) {
		// Runs the same walk as getTokenIndexWithSingleDelimiter but returns the string from the
		// tokenIndex-th field to the end: "a.b.c" with "." gives "a.b.c" for 1 and "b.c" for 2. An
		// index past the last field gives the last field, e.g. "a.b" with 5 gives "b".
		String methodName = "getTokenIndexRemainder";
		int searchIndex = 99999;
		int delimIndex = -1;
		String remainder = stringToTokenize;
		int inc = 1;
		int trojanHorse = 0;
		
		delimIndex = firstDelimiterIndex (stringToTokenize, delimiter);
		
		// take care of the case where the string starts
		// with a delimiter (ex. . for an ip address)
		if (delimIndex == 0) {
			stringToTokenize =
				stringToTokenize.substring (delimIndex + 1, stringToTokenize.length ());
			
			// set search index to the next delimiter
			delimIndex = firstDelimiterIndex (stringToTokenize, delimiter);
		}
		while (delimIndex > -1 & inc < tokenIndex) {
			stringToTokenize =
				stringToTokenize.substring (delimIndex + 1, stringToTokenize.length ());
			
			// set search index to the next delimiter
			delimIndex = firstDelimiterIndex (stringToTokenize, delimiter);
			
			// add to increment for "spaces"
			if (delimiter.equals (" ")) {
				// if statement added to correct the case where there are two
				// spaces one after the other
				if (delimIndex != 0)
					inc++;
			} else
				inc++;
		}
		
		// If the walk stops on an empty field, with the next delimiter at position 0, remainder
		// still holds the untouched input, so "a..b" with index 2 gives "a..b".
		if (delimIndex != 0)
			remainder = stringToTokenize;
		
		return remainder;
	}

	/**
	 * Returns the smallest position in string of any one character of delimiter, or -1 if none
	 * occurs: ",;" in "a;b,c" gives 1. leastDelimIndex starts at 99999, so only positions below
	 * that count as found.
	 */
	private static int firstDelimiterIndex (String string, String delimiter) {
		int searchIndex;
		int delimIndex;
		int leastDelimIndex = 99999;
		
		searchIndex = -1;
		for (int i = 0; i < delimiter.length (); i++) {
			delimIndex = string.indexOf (delimiter.charAt (i));
			if (delimIndex > -1 & delimIndex < leastDelimIndex) {
				leastDelimIndex = delimIndex;
			}
		}
		if (leastDelimIndex < 99999)
			searchIndex = leastDelimIndex;
		
		return searchIndex;
	}

	
	/*--------------------------------------------------------------------------------------
	getTokenKeyword - modeFlag get String that follows or preceeds keyword token
		DESC:	Get (keyword=) -- will return String containing everthing up to delimeter
	INPUT:	(int) modeFlag MODE_NEXT returns the token after the keyword token
		(String) stringToTokenize is the string that we will parse into tokens
		(String) token is the delimiter for each token
		(String) tokenKeyword the keyword a token starts with
		OUTPUT:	(String) remainder
		--------------------------------------------------------------------------------------**/
	public static String getTokenKeyword (int modeFlag, String stringToTokenize,
			String delimiter, String tokenKeyword) {
		// Splits with String.split, so delimiter is a regular expression here, unlike in the
		// StringTokenizer methods, and "." or "|" need escaping to mean themselves; split also
		// drops trailing empty fields. The first field starting with tokenKeyword decides the
		// result, the loop ending by setting i past the end.
		String methodName = "getTokenKeyword";
		String token = null;
		int occurence = 1;
		Vector tokenVector = null;
		
		if (stringToTokenize != null) {
			String[] tokenArray = stringToTokenize.split (delimiter);
			
			for (int i = 0; i < tokenArray.length; i++) {
				if (tokenArray[i].startsWith (tokenKeyword)) {
					// Example with " " and keyword "name=" over id=7 name="bob" x: MODE_NEXT gives
					// x, and MODE_PREVIOUS gives "bob", reduced to bob by the quote stripping
					// below. A matched field that is the last one gives null in MODE_NEXT.
					if (modeFlag == MODE_NEXT) {
						if (i + 1 < tokenArray.length)
							token = tokenArray[i + 1];
					} else
						token = tokenArray[i];
					i = tokenArray.length;
				}
			}
			if (modeFlag == MODE_PREVIOUS)
				if (token != null)
					token = token.substring (tokenKeyword.length (), token.length ()); 
		}
		// One leading and one trailing double quote are removed independently, so "bob" in quotes
		// becomes bob and a value with only an opening quote loses just that one.
		if (token != null) {
			if (token.startsWith ("\""))
				token = token.substring (1, token.length ());
			if (token.endsWith ("\""))
				token = token.substring (0, token.length () - 1);
		}
		return token;
	}
	
	/*--------------------------------------------------------------------------------------
	getTokenKeywordBetween
	INPUT:	(int) index
		(String) origString is the string that we will search
		(String) strToHasThisEndStrng Ending marker of search string
		(String) strToHasThisStartStrng Starting marker of search string
		(String) altStrToHasThisEndStrng alternate ending marker of search string
		OUTPUT:	(String) returns everything between the "between" token markers
		inclusive, returns null if between token not found
		--------------------------------------------------------------------------------------**/
	public static String getTokenKeywordBetween (int index,
			String origString, String strToHasThisEndStrng,
			String strToHasThisStartStrng, String altStrToHasThisEndStrng) {
		
		// Returns the text from the start marker, inclusive, up to an end marker: up to but not
		// including strToHasThisEndStrng, unless an alternate marker comes first, in which case
		// the result runs through the next alternate marker after that. Example with start "k=",
		// end ";" and alternate "'" over k='a;b';c: the quote at 2 precedes the ';' at 4, so the
		// next quote at 6 ends the result, k='a;b'. Null comes back when the start marker is
		// missing.
		int firstIndex = -1;
		int secondIndex = -1;
		int positionOfEndIndexStrng = -1;
		String retStr = null;
		
		// find the start marker
		firstIndex = origString.indexOf (strToHasThisStartStrng);
		if (firstIndex > -1) {
			secondIndex =
				origString.indexOf (altStrToHasThisEndStrng, firstIndex +
						strToHasThisStartStrng.length ());
			positionOfEndIndexStrng =
				origString.indexOf (strToHasThisEndStrng, firstIndex +
						strToHasThisStartStrng.length ());
			// Both end markers are searched from just after the start marker, so markers inside or
			// before it are ignored.
			if (positionOfEndIndexStrng > -1 & secondIndex > -1) {
				if (positionOfEndIndexStrng < secondIndex)
					retStr = origString.substring (firstIndex, positionOfEndIndexStrng);
				else {
					// need to get the end of the string from the second index
					secondIndex =
						origString.indexOf (altStrToHasThisEndStrng, secondIndex + 1);
					if (secondIndex > -1) {
						// secondIndex + 1 keeps one character of the alternate marker, which is
						// the whole marker only when it is one character long; if no second
						// alternate marker exists the result stays null.
						retStr = origString.substring (firstIndex, secondIndex + 1);
					}
				}
			} else if (positionOfEndIndexStrng > -1) {
				// With only the end marker found the result stops before it, e.g. k=1;c gives k=1;
				// with neither marker found the rest of the string from the start marker is
				// returned.
				retStr = origString.substring (firstIndex, positionOfEndIndexStrng);
			} else if (secondIndex > -1) {
				// need to get the end of the string from the second index mark
				secondIndex =
					origString.indexOf (altStrToHasThisEndStrng, secondIndex + 1);
				if (secondIndex > -1) {
					retStr = origString.substring (firstIndex, secondIndex + 1);
				}
			} else {
				// need to get the end of the string from the first index
				retStr = origString.substring (firstIndex);
			}
		}
		
		return retStr;
	}
	
	/*--------------------------------------------------------------------------------------
	getTokenKeywordWithWrapper - modeFlag get String that follows or preceeds keyword token
		DESC:	Get (keyword=) -- will acount for wrapperEnd
	INPUT:	(String) stringToTokenize is the string that we will parse into tokens
		(String) token is the delimiter for each token
		OUTPUT:	(String) remainder
		--------------------------------------------------------------------------------------**/
	public static String getTokenKeywordWithWrapper (int modeFlag,
			String stringToTokenize, String delimiter, String tokenKeyword,
			String wrapperEnd) {
		// Finds the first tokenKeyword and returns the field around it, stretched to the first
		// wrapperEnd after that field's closing delimiter so a wrapped value holding delimiters
		// stays whole. In MODE_NEXT the token begins after the first delimiter following the
		// keyword; otherwise it begins at the keyword itself. Example with " ", keyword "b=" and
		// wrapperEnd "'" over a=1 b='x y' c=2, not MODE_NEXT: the token starts at 4, the space at
		// 8 is followed by the quote at 10, and the result is b='x y'.
		String methodName = "getTokenKeywordWithWrapper";
		String newPotentialTokenToAddToFront = null;
		int currentPhase = 1;
		int startIndex = -1;
		int endIndex = -1;
		int wrapperEndIndex = -1;
		String token = null;
		
		if (stringToTokenize != null) {
			startIndex = stringToTokenize.indexOf (tokenKeyword);
			if (startIndex > -1) {
				
				endIndex = -1;
				wrapperEndIndex = -1;
				
				if (modeFlag == MODE_NEXT)
					endIndex = stringToTokenize.indexOf (delimiter, startIndex + 1);
				else
					endIndex = (startIndex - 1);
				if (endIndex > -1) {
					// nextDelimIndex is the delimiter closing the field; searching for wrapperEnd
					// from there and ending just past it is what pulls a delimiter inside the
					// wrapper into the token.
					int nextDelimIndex = stringToTokenize.indexOf (delimiter, endIndex + 1);
					if (nextDelimIndex > -1) {
						// extend the token up to and including the wrapper end
						wrapperEndIndex = stringToTokenize.indexOf (wrapperEnd, nextDelimIndex);
						if (wrapperEndIndex > -1)
							nextDelimIndex = wrapperEndIndex + 1;
						// With no delimiter after the token start the token runs to the end of the
						// string; with no keyword, or a null string, the result is null.
						token = stringToTokenize.substring (endIndex + 1, nextDelimIndex);
					} else
						token = stringToTokenize.substring (endIndex + 1, stringToTokenize.length ());
				}
			}
			
		}
		return token;
	}
	
	/**
	 * True when the last character is '\n'; a null argument throws.
	 */
	public static boolean endsWithNewline (String sourceString) {
		boolean isNewLine = false;
		if (sourceString.endsWith ("\n"))
			isNewLine = true;
		return isNewLine;
	}
	
	/**
	 * Strips every trailing '\n' one at a time but leaves '\r', so "a\r\n\n" becomes "a\r";
	 * removeTrailingLineBreaks removes both kinds.
	 */
	public static String removeTrailingNewlines (String sourceString) {
		String removedNewLineStr = sourceString;
		while (endsWithNewline (removedNewLineStr))
			removedNewLineStr =
				removedNewLineStr.substring (0, removedNewLineStr.length () - 1);
		return removedNewLineStr;
	}
	
	/**
	 * Deletes every '\r' wherever it stands, searching again from the start after each deletion;
	 * "a\rb\r" becomes "ab".
	 */
	public static String removeCarriageReturns (String originalString) {
		String result = originalString;
		StringBuffer buf = new StringBuffer (result);
		int index = 0;
		while (true) {
			index = buf.indexOf ("\r");
			if (index == -1)
				break;
			buf.deleteCharAt (index);
		}
		result = buf.toString ();
		return result;
	}
	
	/**
	 * Removes '\r' first, then every '\n', so the lines run together: "a\r\nb" becomes "ab".
	 */
	public static String removeNewlines (String originalString) {
		String result = originalString;
		
		result = removeCarriageReturns (result);
		
		StringBuffer buf = new StringBuffer (result);
		int index = 0;
		while (true) {
			index = buf.indexOf ("\n");
			if (index == -1)
				break;
			buf.deleteCharAt (index);
		}
		result = buf.toString ();
		
		return result;
	}
	
	public static boolean endsWithCarriageReturn (String sourceString) {
		boolean isReturn = false;
		if (sourceString.endsWith ("\r"))
			isReturn = true;
		return isReturn;
	}
	
	/**
	 * Strips trailing '\r' only, so "a\r\n" is returned unchanged because it ends with '\n'.
	 */
	public static String removeTrailingCarriageReturns (String sourceString) {
		String removedReturnStr = sourceString;
		while (endsWithCarriageReturn (removedReturnStr))
			removedReturnStr =
				removedReturnStr.substring (0, removedReturnStr.length () - 1);
		return removedReturnStr;
	}
	
	public static boolean endsWithLineBreak (String sourceString) {
		boolean isReturn = false;
		if (sourceString.endsWith ("\n") || sourceString.endsWith ("\r"))
			isReturn = true;
		return isReturn;
	}
	
	/**
	 * Strips any trailing mix of '\n' and '\r', so "a\r\n\r\n" becomes "a" and a string made only
	 * of line breaks becomes empty.
	 */
	public static String removeTrailingLineBreaks (String sourceString) {
		String removedReturnStr = sourceString;
		while (endsWithLineBreak (removedReturnStr))
			removedReturnStr =
				removedReturnStr.substring (0, removedReturnStr.length () - 1);
		return removedReturnStr;
	}
	
	public static boolean endsWithTab (String sourceString) {
		boolean isTab = false;
		if (sourceString.endsWith ("\t"))
			isTab = true;
		return isTab;
	}

	/**
	 * Strips every trailing tab; spaces and other whitespace stay.
	 */
	public static String removeTrailingTabs (String sourceString) {
		String removedTabStr = sourceString;
		while (endsWithTab (removedTabStr))
			removedTabStr =
				removedTabStr.substring (0, removedTabStr.length () - 1);
		return removedTabStr;
	}

	
	/*--------------------------------------------------------------------------------------
	OLDdumpTokens
		DESC:	Prints out each substring seperated by delimiter
		INPUT:	(String)Delimited String with seperating delimiter
		(String)Delimeter
	--------------------------------------------------------------------------------------*/
	public static void OLDdumpTokens (String stringToTokenize, String delimiter) {
		// Prints each StringTokenizer token on its own line to standard output, so empty fields
		// are skipped as in the other tokenizer methods.
		String methodName = "OLDdumpTokens";
		int tokenIndex = 1;
		String token = null;
		
		StringTokenizer st = new StringTokenizer (stringToTokenize, delimiter);
		
		while (st.hasMoreTokens ()) {
			
			if (st.hasMoreTokens ()) {
				token = st.nextToken ();
				System.out.println (token);
				tokenIndex++;
			}
		}
	}
	
	/*--------------------------------------------------------------------------------------
	compareNoCase
		DESC:	returns truth on a compare that ignores case of chars.
		INPUT:	(String) to compare with
		(String) string to compare
		OUTPUT:	(boolean) caseless truth
	--------------------------------------------------------------------------------------*/
	public static boolean compareNoCase (String str, String str2) {
		// Null on either side returns false, so two nulls are not equal; otherwise both sides are
		// lowercased with the default locale and compared.
		String methodName = "compareNoCase";
		boolean equal = false;
		if (str != null & str2 != null) {
			if (str.toLowerCase ().equals (str2.toLowerCase ()))
				equal = true;
		}
		return equal;
	}
	
	/*--------------------------------------------------------------------------------------
	dumpArray
		DESC:	logs the size and each element of the array passed at pmin level
		INPUT:	(String) name to prefix each line with
		(array) array elements to dump
	--------------------------------------------------------------------------------------*/
	public static void dumpArray (String parentStr, long[] arrElem) {
		// Logs a header of the form name(length)-> and then one name[i]=(value) line per element,
		// each at the pmin level and only when pminReady is true. The other dumpArray overloads
		// follow the same pattern for their element types.
		String methodName = "dumpArray";
		int i=0;
		if (logging.getInstance ().pminReady ())
			logging.getInstance ().pmin (logTag, methodName, parentStr + "(" + arrElem.length + ")->");
		for (i=0; i<arrElem.length; i++) {
			if (logging.getInstance ().pminReady ())
				logging.getInstance ().pmin (logTag, methodName, parentStr + "[" + i + "]" + "=(" +
						arrElem[i] + ")");
		}
	}
	public static void dumpArray (String parentStr, boolean[] arrElem) {
		String methodName = "dumpArray";
		int i=0;
		if (logging.getInstance ().pminReady ())
			logging.getInstance ().pmin (logTag, methodName, parentStr + "(" + arrElem.length + ")->");
		for (i=0; i<arrElem.length; i++) {
			if (logging.getInstance ().pminReady ())
				logging.getInstance ().pmin (logTag, methodName, parentStr + "[" + i + "]" + "=(" +
						arrElem[i] + ")");
		}
	}
	public static void dumpArray (String parentStr, int[] arrElem) {
		String methodName = "dumpArray";
		int i=0;
		if (logging.getInstance ().pminReady ())
			logging.getInstance ().pmin (logTag, methodName, parentStr + "(" + arrElem.length + ")->");
		for (i=0; i<arrElem.length; i++) {
			if (logging.getInstance ().pminReady ())
				logging.getInstance ().pmin (
						logTag, methodName,
				parentStr + "[" + i + "]" + "=(" + arrElem[i] + ")");
		}
	}
	public static void dumpArray (String parentStr, short[] arrElem) {
		String methodName = "dumpArray";
		int i=0;
		if (logging.getInstance ().pminReady ())
			logging.getInstance ().pmin (logTag, methodName, parentStr + "(" + arrElem.length + ")->");
		for (i=0; i<arrElem.length; i++) {
			if (logging.getInstance ().pminReady ())
				logging.getInstance ().pmin (
						logTag, methodName,
				parentStr + "[" + i + "]" + "=(" + arrElem[i] + ")");
		}
	}
	public static void dumpArray (String parentStr, String[] arrElem) {
		String methodName = "dumpArray";
		int i=0;
		if (logging.getInstance ().pminReady ())
			logging.getInstance ().pmin (logTag, methodName, parentStr + "(" + arrElem.length + ")->");
		for (i=0; i<arrElem.length; i++) {
			if (logging.getInstance ().pminReady ())
				logging.getInstance ().pmin (
						logTag, methodName,
				parentStr + "[" + i + "]" + "=(" + arrElem[i] + ")");
		}
	}
	/**
	 * Same format as dumpArray for a Vector whose elements must be Strings, since each is cast
	 * before logging.
	 */
	public static void dumpStringVector (String parentStr, Vector vecElem) {
		String methodName = "dumpStringVector";
		int i=0;
		if (logging.getInstance ().pminReady ())
			logging.getInstance ().pmin (logTag, methodName, parentStr + "(" + vecElem.size () +
			")->");
		for (i=0; i<vecElem.size (); i++) {
			if (logging.getInstance ().pminReady ())
				logging.getInstance ().pmin (logTag, methodName, parentStr + "[" + i + "]" +
						"=(" + ((String)vecElem.elementAt (i)) + ")");
			// The cut-off is checked after logging, so elements 0 through maxDumpElements are
			// written, 1001 lines with the value 1000, before SNIP and the break; the loop runs
			// even when pminReady is false.
			if (i<maxDumpElements) {
				;
			}else {
				if (logging.getInstance ().pminReady ())
					logging.getInstance ().pmin (logTag, methodName, "SNIP...");
				break;
			}
		}
	}
	/**
	 * Same header and lines, with elements of any type concatenated through their toString and no
	 * length limit.
	 */
	public static void dumpIntVector (String parentStr, Vector vecElem) {
		String methodName = "dumpIntVector";
		int i=0;
		if (logging.getInstance ().pminReady ())
			logging.getInstance ().pmin (logTag, methodName, parentStr + "(" + vecElem.size () +
			")->");
		for (i=0; i<vecElem.size (); i++) {
			if (logging.getInstance ().pminReady ())
				logging.getInstance ().pmin (logTag, methodName, parentStr + "[" + i + "]" +
						"=(" + vecElem.elementAt (i) + ")");
		}
	}
	
	public static String createNumberStringWithCommasPerHundredths (
			String amtStr, Locale clientLocale) {
		String methodName = "createNumberStringWithCommasPerHundredths";
		
		// A value already rendered as "&lt;..." is returned untouched.
		if (!amtStr.startsWith ("&lt;")) {
			// -999999 goes to DateFormatter2.parseInt as its first argument and is then compared
			// with the result, so a parsed value equal to it, including the input "-999999"
			// itself, leaves amtStr unchanged; anything else is reformatted by the int overload.
			int amt = DateFormatter2.parseInt (-999999, amtStr);
			if (amt != -999999) {
				amtStr =
					createNumberStringWithCommasPerHundredths (amt, clientLocale);
			}
		}
		return amtStr;
	}

	public static String createNumberStringWithCommasPerHundredths (int amt,
			Locale clientLocale) {
		// NumberFormat.getInstance gives the locale's general number format with grouping, e.g.
		// 1234567 becomes "1,234,567" for Locale.US and "1.234.567" for Locale.GERMANY. An
		// exception is logged when perrReady and the empty string returned.
		String methodName = "createNumberStringWithCommasPerHundredths";
		String numberStringWithCommas = "";
		try {
			NumberFormat currencyFormatter =
				NumberFormat.getInstance (clientLocale);
			numberStringWithCommas = currencyFormatter.format (amt);
		} catch (Exception e) {
			if (logging.getInstance ().perrReady ()) {
				logging.getInstance ().perr (logTag, methodName, "ERROR:" + e.toString ());
			}
		}
		return numberStringWithCommas;
	}

	/**
	 * Long version of the same formatting; the double overload calls it.
	 */
	public static String createNumberStringWithCommasPerHundredths (long amt,
			Locale clientLocale) {
		String methodName = "createNumberStringWithCommasPerHundredths";
		String numberStringWithCommas = "";
		try {
			NumberFormat currencyFormatter =
				NumberFormat.getInstance (clientLocale);
			numberStringWithCommas = currencyFormatter.format (amt);
		} catch (Exception e) {
			if (logging.getInstance ().perrReady ()) {
				logging.getInstance ().perr (logTag, methodName, "ERROR:" + e.toString ());
			}
		}
		return numberStringWithCommas;
	}

	public static String createNumberStringWithCommasPerHundredths (double amt,
			Locale clientLocale) {
		// The double is truncated toward zero by longValue before formatting, so 1234.99 prints as
		// 1,234 in Locale.US and -0.7 as 0.
		String methodName = "createNumberStringWithCommasPerHundredths";
		String numberStringWithCommas = "";
		numberStringWithCommas = createNumberStringWithCommasPerHundredths
		(new Double (amt).longValue (), clientLocale);
		return numberStringWithCommas;
	}

	public static String formatNumberOrLessThanOne (double amt) {
		String amtStr = DateFormatter2.longToString ("ERROR", new Double (amt).longValue ());
		// values between 0 and 1 are shown as "<1"
		String lessThan1CentStr = "";
		// Only strictly between 0 and 1 becomes "&lt;1"; negatives and 1.0 take the truncated
		// value.
		if (amt > 0 & amt < 1)
			lessThan1CentStr = "&lt;1";
		else
			lessThan1CentStr = amtStr;
		return lessThan1CentStr;
	}

	/**
	 * Each formatPercent overload hands numerator and denominator to DateFormatter2.percent and
	 * formats the double it returns.
	 */
	public static String formatPercent (int numerator, int denominator) {
		return formatPercent (DateFormatter2.percent (numerator, denominator));
	}

	public static String formatPercent (double numerator, double denominator) {
		return formatPercent (DateFormatter2.percent (numerator, denominator));
	}

	public static String formatPercent (long numerator, int denominator) {
		return formatPercent (DateFormatter2.percent (numerator, denominator));
	}

	public static String formatPercent (double pct) {
		// Negative values never take the "&lt;1%" branch; -0.5 truncates to 0 and goes out through
		// amtStr with "%".
		String amtStr = DateFormatter2.longToString ("ERROR", new Double (pct).longValue ());
		String returnStr = "";
		// Zero is checked first so 0 shows "0%" and not "&lt;1%"; 99.9 truncates to "99%".
		if (pct == 0)
			returnStr = "0%";
		else if (pct > 0 & pct < 1)
			returnStr = "&lt;1%";
		else
			returnStr = amtStr + "%";
		return returnStr;
	}
	
	/**
	 * Casts each element, so a non-String element throws ClassCastException; null elements pass
	 * through as null.
	 */
	public static String[] toStringArray(Object[] objArray) {
		String[] returnArray = new String[objArray.length];
		for (int i = 0; i < objArray.length; i++)
			returnArray[i] = (String)objArray[i];
		return returnArray;
	}

	/**
	 * Same cast rule for a Vector, keeping element order.
	 */
	public static String[] toStringArray(Vector objVector) {
		String[] returnArray = new String[objVector.size()];
		for (int i = 0; i < objVector.size(); i++)
			returnArray[i] = (String)objVector.elementAt(i);
		return returnArray;
	}

	/**
	 * Converts each int with DateFormatter2.intToString, passing "ERROR" as its first argument.
	 */
	public static String[] toStringArray(int[] intArray) {
		String[] returnArray = new String[intArray.length];
		for (int i = 0; i < intArray.length; i++)
			returnArray[i] = DateFormatter2.intToString ("ERROR", intArray[i]);
		return returnArray;
	}
	
	/**
	 * Parses each string through DateFormatter2.parseInt with 0 as its first argument; an empty
	 * array gives a new empty array, and a null array throws on its length.
	 */
	public static int[] getIntArray(String[] strArray) {
		String methodName = "getIntArray";
		int[] returnArray = new int[0];
		if (strArray.length > 0) {
			returnArray = new int[strArray.length];
			for (int i = 0; i < strArray.length; i++)
				returnArray[i] = DateFormatter2.parseInt (0, strArray[i]);
		}
		return returnArray;
	}
	public static int getIndexFromArray(String[] arrayTosearch,
			String strToFind) {
		// Returns the first index whose element equals strToFind, or NONE (-1); the element's
		// equals is called, so a null element throws and a null strToFind matches nothing.
		String methodName = "getIndexFromArray";
		int strInd = NONE;
		int sum = 0;
		for (int i=0; i<arrayTosearch.length; i++) {
			if (arrayTosearch[i].equals(strToFind)) {
				strInd = i;
				i = arrayTosearch.length;
			}
		}
		return strInd;
	}
	

	/**
	 * Joins the tokens of string with the delimiter removed, after trimming: " Foo Bar " with " "
	 * gives "FooBar". Null or empty input or delimiter gives the empty string.
	 */
	public static String concatenateTokens (String string,
			String delimiter) {
		String concatenatedStr;
		StringBuffer conatenatedBuf = new StringBuffer ();
		if (string != null & delimiter != null) {
			// only work on non-empty input
			if (!string.equals ("") & !delimiter.equals ("")) {
				string = string.trim ();
				// see if there are tokens, otherwise return the trimmed string
				if (string.indexOf (delimiter) == -1) {
					conatenatedBuf.append (string);
				} else {
					// Tokens are fetched one by one through getTokenIndex, starting at index 1,
					// until it returns null.
					int i=1;
					String aspect = getTokenIndex (string, delimiter, i);
					while (aspect != null) {
						conatenatedBuf.append (aspect);
						i++;
						aspect = getTokenIndex (string, delimiter, i);
					}
				}
			}
		}
		concatenatedStr = conatenatedBuf.toString ();
		return concatenatedStr;
	}
	
	/**
	 * Folds the characters with multiplier 63, hashedValue = 63 * hashedValue + c, for all but the
	 * last character, then adds the last one without multiplying. Example: "ab" gives 97 + 98 =
	 * 195 and "abc" gives (63 * 97 + 98) + 99 = 6308. Null or empty gives 0, and long arithmetic
	 * wraps without error on long strings.
	 */
	public static long hashString (String str) {
		// Constants
		int k1 = 63;
		
		int len;
		int i;
		long hashedValue = 0;
		
		if (str != null) {
			len = str.length ();
			if (len > 0) {
				char[] strArr = new char[len];
				str.getChars (0, len, strArr, 0);
				
				len = len - 1;
				for (i=0; i < len; i++) {
					hashedValue = ( k1 * hashedValue ) + strArr[i];
				}
				hashedValue = hashedValue + strArr[len];
			}
		}
		return hashedValue;
	}
	/**
	 * getHostName()
	 * given a url, return the server name on the request
	 * (strip the port, transport, leading "www." and trailing slash)
	 * @param url
	 * @return String
	 */
	public static String getHostName (String url) {
		String host = getDomainName (url);
		if (host.startsWith ("http://"))
			host = host.substring (7, host.length ());
		else if (host.startsWith ("https://"))
			host = host.substring (8, host.length ());
		else if (host.startsWith ("ssl://"))
			host = host.substring (6, host.length ());
		else if (host.startsWith ("tunnel://"))
			host = host.substring (9, host.length ());
		else if (host.startsWith ("ftp://"))
			host = host.substring (6, host.length ());
		else if (host.startsWith ("smtp://"))
			host = host.substring (7, host.length ());
		else {
			// A scheme not listed above is removed only when its "://" starts before position 6,
			// that is a scheme of at most five characters.
			int tagIndx = host.indexOf ("://");
			if (tagIndx > -1 && tagIndx < 6)
				host = host.substring (tagIndx + 3, host.length ());
		}
		while (host.startsWith ("www."))
			host = host.substring (4, host.length ());
		if (host.endsWith ("/"))
			host = host.substring (0, host.length () - 1);
		return host;
	}

	public static String getDomainNameNoScheme (String url) {
		String host = getDomainName (url);
		if (host.startsWith ("http://"))
			host = host.substring (7, host.length ());
		else if (host.startsWith ("https://"))
			host = host.substring (8, host.length ());
		else if (host.startsWith ("ssl://"))
			host = host.substring (6, host.length ());
		else if (host.startsWith ("tunnel://"))
			host = host.substring (9, host.length ());
		else if (host.startsWith ("ftp://"))
			host = host.substring (6, host.length ());
		else if (host.startsWith ("smtp://"))
			host = host.substring (7, host.length ());
		else {
			int tagIndx = host.indexOf ("://");
			if (tagIndx > -1 && tagIndx < 6)
				host = host.substring (tagIndx + 3, host.length ());
		}
		if (host.endsWith ("/"))
			host = host.substring (0, host.length () - 1);
		return host;
	}

	/**
	 * Returns everything after the first '/' in the string, or the empty string if there is none;
	 * with a scheme still present that slash is the first one of "://".
	 */
	public static String getPathAfterHost (String url) {
		int hostDelimIndex = url.indexOf ("/");
		String pathStr = "";
		if (hostDelimIndex != -1)
			pathStr = url.substring (hostDelimIndex + 1);
		return pathStr;
	}

	public static String normalizeUrl (String url) {
		String srcUrl = url;
		String normalUrl = srcUrl;
		// chop off the scheme
		if (normalUrl.startsWith ("http://"))
			normalUrl = normalUrl.substring (7, normalUrl.length ());
		else if (normalUrl.startsWith ("https://"))
			normalUrl = normalUrl.substring (8, normalUrl.length ());
		else if (normalUrl.startsWith ("ssl://"))
			normalUrl = normalUrl.substring (6, normalUrl.length ());
		else if (normalUrl.startsWith ("tunnel://"))
			normalUrl = normalUrl.substring (9, normalUrl.length ());
		else if (normalUrl.startsWith ("ftp://"))
			normalUrl = normalUrl.substring (6, normalUrl.length ());
		else if (normalUrl.startsWith ("smtp://"))
			normalUrl = normalUrl.substring (7, normalUrl.length ());
		else {
			// Same fallback as getHostName: an unlisted scheme of up to five characters is cut at
			// its "://".
			int tagIndx = normalUrl.indexOf ("://");
			if (tagIndx > -1 && tagIndx < 6)
				normalUrl = normalUrl.substring (tagIndx + 3, normalUrl.length ());
		}
		
		// remove www
		if (normalUrl.startsWith ("www."))
			normalUrl = normalUrl.substring (4, normalUrl.length ());
		
		// remove trailing slash
		if ((normalUrl.length () - getHostName (url).length () == 1) &&
				(normalUrl.endsWith ("/")))
			normalUrl = normalUrl.substring (0, normalUrl.length () - 1);
		
		
		// convert tcp to ssl
		normalUrl = convertTcpToSsl (normalUrl);
		return normalUrl;
	}

	/*--------------------------------------------------------------------------------------
	getDomainName
		return the domain of a given url, with scheme and a trailing slash
		--------------------------------------------------------------------------------------*/
	public static String getDomainName (String url) {
		String methodName = "getDomainName";
		String returnStr = "";
		int domainStartTag = 0;
		int indx = 0;
		
		try {
			// An input starting with "http/" skips all parsing, so returnStr stays empty and the
			// method returns the empty string.
			if (url.startsWith ("http/"))
				;
			else {
				// The prefix tests run in order, "https" before "http" since "http" would match it
				// too, and each assumes "://" follows the name; "smtp" and "tcp" have no branch
				// and reach the generic "://" search, giving 7 and 6.
				if (url.startsWith ("https"))
					domainStartTag = 8;
				else if (url.startsWith ("http"))
					domainStartTag = 7;
				else if (url.startsWith ("ssl"))
					domainStartTag = 6;
				else if (url.startsWith ("tunnel"))
					domainStartTag = 9;
				else if (url.startsWith ("ftp"))
					domainStartTag = 6;
				else {
					indx = url.indexOf ("://");
					if (indx > -1 && indx < 6)
						domainStartTag = indx + 3;
				}
				
				// indx marks the character before the host: domainStartTag - 1 by default, or the
				// '@' of a user@ prefix found after the scheme.
				indx = domainStartTag - 1;
				if (url.indexOf ("@", domainStartTag) > -1)
					indx = url.indexOf ("@", domainStartTag);

				// With no slash after the host the whole url is kept at this point, a user@ part
				// included, and only the trailing slash, port and query steps below trim it.
				int slashIndx = url.indexOf ("/", domainStartTag);
				if (slashIndx == -1)
					returnStr = url;
				else {
					// An '@' after the first slash belongs to the path, so indx falls back to
					// domainStartTag - 1 and the host runs from domainStartTag through the slash.
					if (indx > slashIndx)
						indx = domainStartTag - 1;
					// skip a user@ prefix in front of the host
					returnStr = url.substring (0, domainStartTag);
					returnStr = returnStr + url.substring (indx + 1, slashIndx + 1);
				}
				// Adds a slash when missing; otherwise up to three dots just before the slash are
				// removed, so a host ending in "." followed by a slash becomes the host and a
				// slash.
				if (!returnStr.endsWith ("/"))
					returnStr = returnStr + "/";
				else if (returnStr.endsWith ("./")) {
					if (returnStr.endsWith (".../")) {
						returnStr = returnStr.substring (0, returnStr.length () - 4);
						returnStr = returnStr + "/";
					}
					else if (returnStr.endsWith ("../")) {
						returnStr = returnStr.substring (0, returnStr.length () - 3);
						returnStr = returnStr + "/";
					}
					else {
						returnStr = returnStr.substring (0, returnStr.length () - 2);
						returnStr = returnStr + "/";
					}
				}
				
				// strip a port appended to the domain
				indx = returnStr.indexOf (":", domainStartTag);
				// Everything from the first ':' after the host start is cut and a slash added,
				// which drops a port and anything after it, e.g. host:8080/ becomes host/.
				if (indx != -1) {
					returnStr = returnStr.substring (0, indx);
					returnStr = returnStr + "/";
				}
				// it may be that the user forgot the / (http://domainname.com?a=b)
				indx = returnStr.indexOf ("?", domainStartTag);
				// The same cut at the first '?' handles a query with no slash before it.
				if (indx != -1) {
					returnStr = returnStr.substring (0, indx);
					returnStr = returnStr + "/";
				}
			}
		} catch (Exception e) {
			// An exception, for example from a null url, is logged with the url and its stack
			// trace, and the method carries on with whatever returnStr held at that point.
			if (logging.getInstance ().perrReady ())
				logging.getInstance ().perr (logTag, methodName,
						e.toString () + "{url(" + url + ")}");
			
			if (logging.getInstance ().perrReady ())
				logging.getInstance ().perrStackTrace (logTag, methodName, e);
		}
		
		// "Sorry..." strings keep their case
		if (!returnStr.startsWith ("Sorry")) {
			returnStr = returnStr.toLowerCase ();
		}
		
		returnStr = convertTcpToSsl (returnStr);
		
		return returnStr;
	}
	
	public static ArrayList<String> getUrlPathTokens(String urlStr) {
		// tokenize our path data for searches
		// first normalize our url so tokenizing it will produce any appropriate results
		urlStr = normalizeUrl (urlStr);
		urlStr = decodePercentEncoding (urlStr);
		return getTokenArrayList (urlStr, "/");
	}
	
	/**
	 * convertTcpToSsl
	 * <br>
	 * will take a tcp server name and transform it to an ssl://server type
	 * name (if the tcp tag is present)
	 * 
	 * @param name -
	 *            server name or url
	 * @return String - name as ssl://server r url
	 */
	public static String convertTcpToSsl (String name) {
		String retStr = name;
		// only convert if it's tcp
		if (name.startsWith ("tcp://"))
			retStr = "ssl://" + name.substring (6, name.length ());
		return retStr;
	}
	
	// for practical purposes we will say its a url if it startsWith an accpeted method
	public static boolean isUrl (String checkStr) {
		boolean isUrl = false;
		if (checkStr != null && !checkStr.equals ("")) {
			if (checkStr.startsWith ("http://") || checkStr.startsWith ("https://")
					|| checkStr.startsWith ("ssl://")
					|| checkStr.startsWith ("tunnel://")
					|| checkStr.startsWith ("ftp://"))
				isUrl = true;
			else {
				int strgEndIndx = checkStr.indexOf ("/");
				int urlDelimiterIndx = checkStr.indexOf ("://");
				if (urlDelimiterIndx != -1 && strgEndIndx != -1
						&& urlDelimiterIndx < strgEndIndx)
					isUrl = true;
			}
		}
		return isUrl;
	}

	/*--------------------------------------------------------------------------------------
	replaceString
		replace every occurrence of replace with with
		<br>
		ex. replaceString ("abcder", "b", "x");
		<br>
		would return "axcder"
		--------------------------------------------------------------------------------------*/
	public static String replaceString (String originalString, String replace,
			String with) {
		String methodName = "replaceString";
		String result = originalString;
		
		int look = result.indexOf (replace);
		while (look != -1) {
			// The whole match is replaced, and the search resumes after the inserted text, e.g.
			// replacing "bc" in "abcd" with "x" gives "axd".
			result =
				result.substring (0, look) + with
				+ result.substring (look + replace.length (), result.length ());
			// Resuming after the inserted text keeps a replacement that contains the searched text
			// from being rescanned: replacing "a" with "aa" in "a" gives "aa".
			look = result.indexOf (replace, look + with.length ());
		}
		
		return result.toString ();
	}

	/*--------------------------------------------------------------------------------------
	removeString
		remove every occurrence of replace
		<br>
		ex. removeString ("abcder", "b");
		<br>
		would return "acder"
		--------------------------------------------------------------------------------------*/
	public static String removeString (String originalString, String replace) {
		String methodName = "removeString";
		String result = originalString;
		
		int look = result.indexOf (replace);
		while (look != -1) {
			// As in replaceString, the whole match is cut each time.
			result =
				result.substring (0, look)
				+ result.substring (look + replace.length (), result.length ());
			// The search restarts from the beginning after each cut, so text that joins into a new
			// match is removed too: removing "ab" from "aabb" gives "ab" and then the empty
			// string.
			look = result.indexOf (replace);
		}
		
		return result.toString ();
	}

	/**
	 * Turns each '%' and the two characters after it into one char, parsed by
	 * DateFormatter2.parseIntRadix in radix 16, and copies everything else, leaving '+' as it is;
	 * null gives the empty string.
	 */
	public static String replaceHexCharacters (String encodedToken) {
		String methodName = "replaceHexCharacters";
		StringBuffer tmpStr = new StringBuffer ();
		int tmpEnd;
		
		if (encodedToken != null) {
			int size = encodedToken.length ();
			String hexString = "";
			char decodedChar = 0;
			
			tmpStr.ensureCapacity (size);
			
			for (int i=0; i<size; i++) {
				if (encodedToken.charAt (i) == '%') {
					tmpEnd = i + 3;
					// A '%' with fewer than two characters after it is copied through with the
					// rest of the string, which also ends the loop.
					if (tmpEnd > size) {
						tmpStr.append (encodedToken.substring (i, size));
						i = size;
					} else {
						hexString = new String (encodedToken.substring (i + 1, i + 3));
						try {
							decodedChar = (char)DateFormatter2.parseIntRadix (0, hexString, 16, true);
							tmpStr.append (decodedChar);
						} catch (NumberFormatException e) {
						}
						// The two hex characters are skipped even when parsing throws
						// NumberFormatException, so in that case the whole three-character
						// sequence is left out of the output.
						i = i + 2;// skip the two hex digits
					}
				} else
					tmpStr.append (encodedToken.charAt (i));
			}
		}
		return tmpStr.toString ();
	}

	/**
	 * Deletes one slash of each "//" while the first remaining pair lies past position 0, so runs
	 * collapse to one slash, "a///b" becoming "a/b", the pair after a scheme's colon included. A
	 * string starting with "//" stops the loop at once and is returned unchanged. Null gives null.
	 */
	public static String removeDoubleSlashes (String url) {
		String slashIndex;
		StringBuffer newStr;
		int doubleslashIndex;
		
		if (url == null)
			slashIndex = null;
		else {
			newStr = new StringBuffer (url);
			
			while((doubleslashIndex = newStr.indexOf ("//")) > 0) {
				newStr.deleteCharAt (doubleslashIndex);
			}
			slashIndex = newStr.toString ();
		}
		return slashIndex;
	}

	/**
	 * decodePercentEncoding - decodes the %xx escapes of the url in place
	 */
	@Deprecated
	public static String decodePercentEncoding (String url) {
		// Works on a StringBuffer: each '%' followed by two characters is replaced by the char
		// parsed from them in radix 16, and a '%' with fewer than two characters after it, or
		// whose parse throws NumberFormatException, is passed over by moving start one step. Null
		// gives null.
		StringBuffer workStr = null;
		int start = 0;
		if (url != null) {
			workStr = new StringBuffer (url);
			while ((start = workStr.indexOf ("%", start)) > -1) {
				try {
					String replaceTxt = workStr.substring (Math.min (start+1, workStr.length ()),
							Math.min (start+3, workStr.length ()));
					if (replaceTxt != null && replaceTxt.length () == 2) {
						char replOrd = (char)DateFormatter2.parseIntRadix(0, replaceTxt, 16, true);
						// start is not advanced after a decode, so the decoded character is
						// examined next and a decoded '%' can open a new escape with the two
						// characters after it.
						workStr.delete (start, start+3);
						workStr.insert (start, replOrd);
					} else
						start++;
				}
				catch (NumberFormatException nfe) {
					start++;
				}
			}
		}
		return workStr == null ? null : workStr.toString ();
	}
	
	public final static String decodeUtf8Url (String encodedURL) {
		// URLDecoder.decode with UTF-8 turns '+' into a space and reads %xx sequences as UTF-8
		// bytes. When it throws, because UTF-8 is unsupported or an escape is malformed such as a
		// lone '%', the input goes through replaceCgiSpecialCharacters instead and the failure is
		// logged, so those failures still yield a decoded string.
		String enc = "UTF-8";
		String decodedURL = null;
		
		try {
			decodedURL = URLDecoder.decode (encodedURL, enc);
			if (logging.getInstance ().pdebugReady ())
				logging.getInstance ().pdebug (logTag, "decodeUtf8Url", "URL Decoded (" + encodedURL +
						") string is (" + decodedURL + ")");
		} catch (UnsupportedEncodingException e) {
			decodedURL = replaceCgiSpecialCharacters (encodedURL);
			if (logging.getInstance ().perrReady ())
				logging.getInstance ().perr (logTag, "decodeUtf8Url",
						"Could not decode URL using encoding (" + enc + ") reason(" + e + ")");
		} catch (IllegalArgumentException e) {
			decodedURL = replaceCgiSpecialCharacters (encodedURL);
			if (logging.getInstance ().perrReady ())
				logging.getInstance ().perr (logTag, "decodeUtf8Url",
						"Could not decode URL (" + encodedURL + ") reason(" + e + ")");
		}
		
		return decodedURL;
	}
	
	/*--------------------------------------------------------------------------------------
	urlEncode
	<br>
		Encodes a string to be sent to a web server 
		This is done by replacing every character that is not a letter or digit
		with a percent sign followed by its hex value
	INPUT:	(String) to encode
	OUTPUT:	(String) encoded
	--------------------------------------------------------------------------------------*/
	public static String urlEncode (String uStringToEncode) {
		// Keeps ASCII letters and digits and writes every other char as '%' plus the lowercase hex
		// of its code point, padded to two digits: ' ' gives "%20", '/' gives "%2f" and '\t' gives
		// "%09". Code points above 0xFF give more hex digits, the euro sign (0x20AC) giving
		// "%20ac", rather than UTF-8 byte escapes. Null gives the empty string.
		StringBuffer tempBuff = new StringBuffer ("");
		if (uStringToEncode != null) {
			for (int i=0; i<uStringToEncode.length (); i++) {
				char cTemp = uStringToEncode.charAt (i);
				if ( ( cTemp>='0' && cTemp<='9') ||
						( cTemp>='A' && cTemp<='Z') ||
						( cTemp>='a' && cTemp<='z') ) {
					tempBuff.append (cTemp);
				} else {
					try {
						tempBuff.append ("%");
						
						String hexString =
							Integer.toHexString (uStringToEncode.codePointAt (i));
						if (hexString.length () < 2)
							tempBuff.append ("0");
						tempBuff.append (hexString);
						
					} catch (Exception error) {
					}
				}
			}
		}
		return tempBuff.toString ();
	}
	
    public static String replaceCgiSpecialCharacters (String encodedToken) {
        // Turns each '+' into a space and each '%' plus two characters into one char parsed by
        // DateFormatter2.parseIntRadix in radix 16; everything else is copied. decodeUtf8Url falls
        // back to it when URLDecoder fails. Null gives null.
        String methodName = "replaceCgiSpecialCharacters";
        String decodedToken;
        
        StringBuffer tmpStr;
        
        if (encodedToken != null) {
            int size = encodedToken.length ();
            String hexString = "";
            char decodedChar = 0;
            
            tmpStr = new StringBuffer ();
            tmpStr.ensureCapacity (size);
            
            for (int i=0; i<size; i++) {
                if (encodedToken.charAt (i) == '%' && i + 3 <= size) {
                    // A '%' within the last two chars is copied through as it is.
                    hexString = new String (encodedToken.substring (i + 1, i + 3));
                    
                    try {
                        decodedChar = (char)DateFormatter2.parseIntRadix (0, hexString, 16, true);
                        tmpStr.append (decodedChar);
                    } catch (NumberFormatException e) {
                    }
                    // As in replaceHexCharacters, the two characters are skipped even if their
                    // parse throws NumberFormatException, dropping the whole sequence.
                    i = i + 2;// skip the two hex digits
                } else if (encodedToken.charAt (i) == '+')
                    tmpStr.append (" ");
                else
                    tmpStr.append (encodedToken.charAt (i));
            }
            
            decodedToken = tmpStr.toString ();
        } else {
            decodedToken = null;
        }
        
        return decodedToken;
    }
	
	/**
	 * Replaces every '&' with "&amp;", including the '&' of entities already escaped, so "&amp;"
	 * becomes "&amp;amp;"; null gives null.
	 */
	public static String escapeAmpersand (String str) {
		String escapedStr;
		if (str == null)
			escapedStr = null;
		else
			escapedStr = str.replace ("&", "&amp;");
		return escapedStr;
	}
	
	/**
	 * Example: "a b&c=1" becomes "a%20b%26c%3D1". Characters outside the twelve listed, such as
	 * '/' or non-ASCII letters, pass through unchanged, and a null argument throws.
	 */
	public static String encodeUrlSpecialChars (String str) {
		String encodedStr;
		// '%' is encoded first, since every later replacement emits one; the others emit none of
		// the characters they replace, so their order does not matter.
		encodedStr = str.replace ("%", "%25").
		replace (" ", "%20").
		replace ("&", "%26").
		replace ("+", "%2B").
		replace ("=", "%3D").
		replace ("#", "%23").
		replace ("\"", "%22").
		replace ("<", "%3C").
		replace (">", "%3E").
		replace ("(", "%28").
		replace (")", "%29").
		replace ("?", "%3F");
		return encodedStr;
	}
	
	/**
	 * Replaces each '"', '<' and '>' with '_' and then each ".." scanning left to right, so
	 * "a/../b" becomes "a/_/b" and "..." becomes "_."; slashes and other characters are kept.
	 * normalize, normalizeName and toLegalCharacters all use it.
	 */
	public static String sanitizeFileName (String fileName) {
		String sanitizedFileName;
		if (fileName == null) {
			sanitizedFileName = null;
		} else {
			sanitizedFileName = fileName.replace ("\"", "_").
			replace ("<", "_").
			replace (">", "_").
			replace ("..", "_");
		}
		return sanitizedFileName;
	}
	
	/** check if the host is in the form of an ip address */
	public static boolean matchesIpAddress (String host) {
		ipAddressMatcher.reset (host);
		return ipAddressMatcher.matches ();
	}
	
	/**
	 * Trims, removes every space through concatenateTokens, then lowercases with the default
	 * locale: " Foo Bar " gives "foobar", and null gives the empty string.
	 */
	public static final String toLowerCaseNoSpaces (String str) {
		return concatenateTokens (str, " ").toLowerCase();
	}
	
	/**
	 * True for a trailing forward slash or backslash; a null name throws.
	 */
	public static boolean endsWithSlash (String name) {
		boolean isDir = false;
		if (name.endsWith ("/") || name.endsWith ("\\"))
			isDir = true;
		return isDir;
	}
	/**
	 * formatBytes
	 * <br>
	 * will return a string representation of a count of bytes,
	 * <br>
	 * ex. passing in 2048 will return 2 K
	 */
	public static String formatBytes (long bytes) {
		// Widens to double and lets the double overload choose the unit.
		return formatBytes ((double)bytes);
	}
	/**
	 * The string is parsed by DateFormatter2.parseDouble with -1 as its first argument, and any
	 * negative result prints as "0 B".
	 */
	public static String formatBytes (String bytes) {
		return formatBytes (DateFormatter2.parseDouble (-1, bytes));
	}

	/**
	 * Picks the largest unit whose value is at least 1, dividing by 1024 per step: under 1024 is a
	 * whole count with " B", then K, M and G with one decimal from DecimalFormat("#.0") and a ".0"
	 * dropped. In a locale whose decimal separator is '.', 2048 gives "2 K", 1536 gives "1.5 K"
	 * and 3 * 1024 * 1024 gives "3 M". Negative input gives "0 B", and 1024 G or more, or NaN,
	 * gives the empty string.
	 */
	public static String formatBytes (double bytes) {
		DecimalFormat df = new DecimalFormat ("#.0");
		StringBuffer returnBuf = new StringBuffer();
		if (bytes < 0)
			returnBuf.append ("0 B");
		else if ((bytes / 1024) < 1) {
			// The int cast drops any fraction, so 1023.9 counts as 1023 before
			// DateFormatter2.intToString converts it.
			returnBuf.append (DateFormatter2.intToString ("0", (int)bytes));
			if (bytes != 1) {
				returnBuf.append (" B");
			}
			else {
				returnBuf.append (" B");
			}
		} else if ((bytes / 1024) >= 1 & (bytes / 1024) < 1024) {
			// if there are decimals return them, otherwise don't
			String byteStrK = df.format (bytes / 1024);
			// A ".0" ending is removed by keeping the text before '.' through getTokenIndex, so
			// "2.0" becomes "2" while "2.5" stays.
			if (!byteStrK.endsWith (".0"))
				returnBuf.append (byteStrK);
			else
				returnBuf.append (getTokenIndex (byteStrK, ".", 1));
			returnBuf.append (" K");
		} else if (((bytes / 1024) / 1024) >= 1
				& ((bytes / 1024) / 1024 < 1024)) {
			// if there are decimals return them, otherwise don't
			String byteStrM = df.format ((bytes / 1024) / 1024);
			if (!byteStrM.endsWith (".0"))
				returnBuf.append (byteStrM);
			else
				returnBuf.append (getTokenIndex (byteStrM, ".", 1));
			returnBuf.append (" M");
		} else if ((((bytes / 1024) / 1024) / 1024) >= 1
				& (((bytes / 1024) / 1024) / 1024 < 1024)) {
			// if there are decimals return them, otherwise don't
			String byteStrG = df.format (((bytes / 1024) / 1024) / 1024);
			if (!byteStrG.endsWith (".0"))
				returnBuf.append (byteStrG);
			else
				returnBuf.append (getTokenIndex (byteStrG, ".", 1));
			returnBuf.append (" G");
		}
		return returnBuf.toString ();
	}
	/**
	 * convertLongToIpAddress
	 * <br>
	 * use knowledge of the byte order of an ipaddress and store as bit offsets in a long
	 */
	public static String convertLongToIpAddress (String longIpAddress) {
		long ip = DateFormatter2.parseLong (0, longIpAddress);
		
		// we know the ip is stored as 4 separate bytes, build the string...
		String formattedIp = "ERROR";
		try {
			formattedIp = ((ip & 0xFF000000) >> 24) + "." + ((ip & 0x00FF0000) >> 16) 
				+ "." + ((ip & 0x0000FF00) >> 8) + "." + (ip & 0x000000FF);
		} catch (Exception e) {
			if (logging.getInstance ().perrReady ())
				logging.getInstance ().perrStackTrace (logTag, "convertLongToIpAddress", e);
		}
		return formattedIp;
	}
	
	/**
	 * Returns the text in a StringBuffer, copied as it is when shorter than 40 characters. Longer
	 * text gets "<wbr>" inserted after a '/', '=', '?', ',' or ';' once more than 10 characters
	 * have passed since the last break, or after any character once more than 40 have passed;
	 * spaceCount holds the index of the last break, starting at 0. With no dividers the first
	 * break follows index 41 and the next index 82. Null gives an empty buffer.
	 */
	public static StringBuffer addWordBreaks (String bRet) {
		StringBuffer sb = new StringBuffer ();
		if (bRet != null) {
			if (bRet.length() < 40) {
				sb.append (bRet);
			} else {
				int spaceCount = 0;
				for (int i = 0; i < bRet.length (); i++) {
					sb.append (bRet.charAt (i));
					boolean isDivider = 
						(bRet.charAt (i) == '/' || bRet.charAt (i) == '=' 
						|| bRet.charAt (i) == '?' || bRet.charAt (i) == ',' 
						|| bRet.charAt (i) == ';');
					if (isDivider) {
						if (i - spaceCount > 10) {
							spaceCount = i;
							sb.append ("<wbr>"); 
						}
					} else if (i - spaceCount > 40) {
						spaceCount = i;
						sb.append ("<wbr>");
					}
				}
			}
		}
		return sb;
	}


	// Other names under which callers know the string helpers above.

	/** separates a root's label from its path, and marks a directory (FileBrowser's entries) */
	public static final String FIELD_SEPARATOR = STX_STRING;
	/** separates a value from its display text */
	public static final String VALUE_SEPARATOR = "|";

	/**
	 * getToken, token, getNthToken and getField all return getTokenIndex's result, with the same
	 * 1-based index and null for a missing token.
	 */
	public static String getToken (String stringToTokenize, String delimiter, int index) {
		return getTokenIndex (stringToTokenize, delimiter, index);
	}

	public static String token (String stringToTokenize, String delimiter, int index) {
		return getTokenIndex (stringToTokenize, delimiter, index);
	}

	public static String getNthToken (String stringToTokenize, String delimiter, int index) {
		return getTokenIndex (stringToTokenize, delimiter, index);
	}

	public static String getField (String stringToTokenize, String delimiter, int index) {
		return getTokenIndex (stringToTokenize, delimiter, index);
	}

	/**
	 * tokenize and toList both return getTokenArrayList's result, empty for null or empty input.
	 */
	public static ArrayList<String> tokenize (String stringToTokenize, String delimiter) {
		return getTokenArrayList (stringToTokenize, delimiter);
	}

	public static ArrayList<String> toList (String stringToTokenize, String delimiter) {
		return getTokenArrayList (stringToTokenize, delimiter);
	}

	/**
	 * Same truncation and alignment rules as padAligned.
	 */
	public static String pad (String str, String pad, int length, String style) {
		return padAligned (str, pad, length, style);
	}

	/**
	 * Forwards to isPrintableChar, so control characters such as '\n' return false even though
	 * they are ASCII.
	 */
	public static boolean isAscii (char c) {
		return isPrintableChar (c);
	}

	/** the string without the characters that are not printable */
	public static String stripControlChars (String str) {
		// Keeps only characters that isPrintableChar accepts, so line breaks and every character
		// above 126, accented letters included, are removed while tab stays.
		StringBuffer buf = new StringBuffer ();
		for (int i = 0; i < str.length (); i++)
			if (isPrintableChar (str.charAt (i)))
				buf.append (str.charAt (i));
		return buf.toString ();
	}

	/**
	 * Removes only '\r', leaving '\n' in place.
	 */
	public static String cleanLine (String str) {
		return removeCarriageReturns (str);
	}

	public static String normalize (String name) {
		return sanitizeFileName (name);
	}

	public static String normalizeName (String name) {
		return sanitizeFileName (name);
	}

	public static String toLegalCharacters (String name) {
		return sanitizeFileName (name);
	}

	public static String toIpAddress (String longIpAddress) {
		return convertLongToIpAddress (longIpAddress);
	}

	public static String formatSize (double bytes) {
		return formatBytes (bytes);
	}

	/**
	 * Groups digits by the locale as the int overload of createNumberStringWithCommasPerHundredths
	 * does.
	 */
	public static String formatNumber (int amt, Locale clientLocale) {
		return createNumberStringWithCommasPerHundredths (amt, clientLocale);
	}

	/**
	 * Same decoding as decodeUtf8Url: '+' becomes a space and %xx is read as UTF-8, with the CGI
	 * fallback on failure.
	 */
	public static String decode (String encodedURL) {
		return decodeUtf8Url (encodedURL);
	}

	/**
	 * Counts overlapping occurrences, as numberOfOccurrances does.
	 */
	public static int count (String patternString, String orginalString) {
		return numberOfOccurrances (patternString, orginalString);
	}

	/**
	 * Same trimming and delimiter removal as concatenateTokens.
	 */
	public static String collapseTokens (String string, String delimiter) {
		return concatenateTokens (string, delimiter);
	}
}
