package wc.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 as the program's protocols and pages use it: HTTP basic and NTLM authorization headers,
 * image data posted by the chart pages, and the URL-safe form used in links and paths.
 * Strings are UTF-8.
 */
public final class utilBase64
{
	private utilBase64()
	{
	}

	/**
	 * A null text throws NullPointerException.
	 */
	public static String encode(String text)
	{
		return encode(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String encode(byte[] data)
	{
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decodeb(String encoded)
	{
		// The MIME decoder ignores line breaks and other characters outside the alphabet, so
		// wrapped header or posted data still decodes.
		return Base64.getMimeDecoder().decode(encoded);
	}

	public static String decode(String encoded)
	{
		return new String(decodeb(encoded), StandardCharsets.UTF_8);
	}

	/** @param urlSafe true when the text uses the URL-safe alphabet */
	public static String decode(String encoded, boolean urlSafe)
	{
		return urlSafe ? base64DecodeUrl(encoded) : decode(encoded);
	}

	public static String base64EncodeUrl(String text)
	{
		// The URL-safe alphabet uses - and _ in place of + and /, and the = padding is kept.
		return Base64.getUrlEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String base64DecodeUrl(String encoded)
	{
		// Only leading and trailing whitespace is trimmed; any other character outside the
		// URL-safe alphabet makes the decoder throw IllegalArgumentException.
		return new String(Base64.getUrlDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
	}
}
