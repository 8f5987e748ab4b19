/*
 * Carries the result of a download-settings test as a message plus a bit set, and turns that bit
 * set into a help page path. The test code throws it for success and failure alike, and the flag
 * helpers let callers query or change the bits.
 */
package unnamed;

/**
 * Outcome of a list download test; the flags select the matching help page.
 */
public final class ListDownloadException
		extends Exception
{

	private static final String LOG_TAG = "listDownloadException";

	public static final int 	FLAG_SUCCESS = 0x00000001;
	public static final int 	FLAG_FAILURE = 0x00000002;
	public static final int 	FLAG_HTTP = 0x00000004;
	public static final int 	FLAG_FTP = 0x00000008;
	public static final int 	FLAG_PROXY = 0x00000010;
	/**
	 * Shares bit 0x10 with FLAG_PROXY, and FLAG_ACTIVE shares 0x20 with FLAG_NOPROXY; getHelpPath
	 * tells them apart only by whether FLAG_HTTP or FLAG_FTP is set.
	 */
	public static final int 	FLAG_PASSIVE = 0x00000010;
	public static final int 	FLAG_NOPROXY = 0x00000020;
	public static final int 	FLAG_ACTIVE = 0x00000020;
	public static final int 	FLAG_CFG_PROXY = 0x00000040;
	public static final int 	FLAG_NO_CFG_PROXY = 0x00000080;
	public static final int 	FLAG_CHECKSUM = 0x00000100;

	private int flags;

	public ListDownloadException()
	{
		this("", 0);
	}

	public ListDownloadException(String msg)
	{
		this(msg, 0);
	}

	public ListDownloadException(String msg, int f)
	{
		super(msg);
		flags = f;
	}

	/**
	 * Appends one word per flag group in a fixed order: outcome, then protocol with its mode, then
	 * configured proxy, then checksum. Example: FLAG_SUCCESS|FLAG_HTTP|FLAG_PROXY gives
	 * /help/setup/downloadsettings/test/successhttpproxy.html, and flags of 0 give .../test/.html.
	 */
	public String getHelpPath()
	{
		StringBuffer sb = new StringBuffer("/help/setup/downloadsettings/test/");
	
		if((flags & FLAG_SUCCESS) == FLAG_SUCCESS)
			sb.append("success");
		else if((flags & FLAG_FAILURE) == FLAG_FAILURE)
			sb.append("failure");

		if((flags & FLAG_HTTP) == FLAG_HTTP)
		{
			sb.append("http");
			if((flags & FLAG_PROXY) == FLAG_PROXY)
				sb.append("proxy");
			else if((flags & FLAG_NOPROXY) == FLAG_NOPROXY)
				sb.append("noproxy");
		}
		else if((flags & FLAG_FTP) == FLAG_FTP)
		{
			sb.append("ftp");
			if((flags & FLAG_PASSIVE) == FLAG_PASSIVE)
				sb.append("passive");
			else if((flags & FLAG_ACTIVE) == FLAG_ACTIVE)
				sb.append("active");
		}

		if((flags & FLAG_CFG_PROXY) == FLAG_CFG_PROXY)
			sb.append("cfgproxy");
		else if((flags & FLAG_NO_CFG_PROXY) == FLAG_NO_CFG_PROXY)
			sb.append("nocfgproxy");

		if((flags & FLAG_CHECKSUM) == FLAG_CHECKSUM)
			sb.append("checksum");

		sb.append(".html");

		return sb.toString();
	}

	public boolean hasFlag(int f)
	{
		return((flags & f) == f);
	}

	public void addFlag(int f)
	{
		flags |= f;
	}

	public void removeFlag(int f)
	{
		// XOR with all ones is the bitwise complement, so this clears exactly the bits of f.
		flags &= (0xFFFFFFFF ^ f);
	}

	public void toggleFlag(int f)
	{
		flags ^= f;
	}
}
