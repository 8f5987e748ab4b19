package unnamed;

/**
 * The "OsInfo" class provides static utility methods for
 * operating system information.
 *
 */
public class OsInfo
{

	/********************************************
	  Constants
	 ********************************************/
	public static final String OS_NAMES[] = 
	{
			"Unknown",	"Linux",	"SunOS",	"HP-UX",	"Windows Vista", 
			"Windows XP",	"Windows 2000",	"Windows NT", 
			"Windows 95",	"Windows 98",	"Windows Server 2008",
			"Windows 2003",	"Windows 7"
	};

	public static final int OS_UNKNOWN = 0;
	public static final int OS_LINUX = 1;
	public static final int OS_SUNOS = 2;
	public static final int OS_HPUX = 3;
	public static final int OS_WINDOWS_VISTA = 4;
	public static final int OS_WINDOWS_XP = 5;
	public static final int OS_WINDOWS_2000 = 6;
	public static final int OS_WINDOWS_NT = 7;
	public static final int OS_WINDOWS_95 = 8;
	public static final int OS_WINDOWS_98 = 9;
	public static final int OS_WINDOWS_2008 = 10;
	public static final int OS_WINDOWS_2003 = 11;
	public static final int OS_WINDOWS_7 = 12;

	/********************************************
	  Members
	 ********************************************/
	public int osType = OS_UNKNOWN;

	/******************************************** 
	  Constructors
	 ********************************************/
	public OsInfo()
	{
		osType = OS_UNKNOWN;

		// getOsName is recomputed for each comparison; each comparison needs an exact match with
		// the list entry.
		if (getOsName().equals(OS_NAMES[OS_WINDOWS_7]))
		{
			osType = OS_WINDOWS_7;
		}
		else if (getOsName().equals(OS_NAMES[OS_WINDOWS_VISTA]))
		{
			osType = OS_WINDOWS_VISTA;
		}
		else if (getOsName().equals(OS_NAMES[OS_WINDOWS_XP]))
		{
			osType = OS_WINDOWS_XP;
		}
		else if (getOsName().equals(OS_NAMES[OS_WINDOWS_2008]))
		{
			osType = OS_WINDOWS_2008;
		}
		else if (getOsName().equals(OS_NAMES[OS_WINDOWS_2003]))
		{
			osType = OS_WINDOWS_2003;
		}
		else if (getOsName().equals(OS_NAMES[OS_WINDOWS_2000]))
		{
			osType = OS_WINDOWS_2000;
		}
		else if (getOsName().equals(OS_NAMES[OS_WINDOWS_NT]))
		{
			osType = OS_WINDOWS_NT;
		}
		else if (getOsName().equals(OS_NAMES[OS_LINUX]))
		{
			osType = OS_LINUX;
		}
		else if (getOsName().equals(OS_NAMES[OS_SUNOS]))
		{
			osType = OS_SUNOS;
		}
		else if (getOsName().equals(OS_NAMES[OS_WINDOWS_98]))
		{
			osType = OS_WINDOWS_98;
		}
		else if (getOsName().equals(OS_NAMES[OS_WINDOWS_95]))
		{
			osType = OS_WINDOWS_95;
		}
		else if (getOsName().equals(OS_NAMES[OS_HPUX]))
		{
			osType = OS_HPUX;
		}
		else
		{
			// Any name not in the list, including other Windows names, leaves the type unknown.
			osType = OS_UNKNOWN;
		}
	} /* constructor */

	/********************************************
	  Static Utility Methods
	 ********************************************/

	/**
	 * This method indicates if the application is running in a Windows OS.
	 * @return True if the current OS is Windows.
	 */
	public static boolean isWindows()
	{
		// The test uses the mapped name; all mapped Windows names still begin with "Windows".
		return getOsName().startsWith("Windows");
	}

	/**
	 * This method indicates if the application is NOT running in a Windows OS.
	 * @return True if the current OS is NOT Windows.
	 */
	public static boolean isNotWindows()
	{
		return !getOsName().startsWith("Windows");
	}

	/**
	 * This method indicates if the application is running in a Windows 2000 OS.
	 * @return True if the current OS is Windows 2000.
	 */
	public static boolean isWindows2000()
	{
		// A prefix match, so a name that begins with "Windows 2000" also counts.
		return getOsName().startsWith(OS_NAMES[OS_WINDOWS_2000]);
	}

	/**
	 * This method indicates if the application is running in a Windows NT OS.
	 * @return True if the current OS is Windows NT.
	 */
	public static boolean isWindowsNt()
	{
		return getOsName().startsWith(OS_NAMES[OS_WINDOWS_NT]);
	}

	/**
	 * Returns the listed OS Name; Windows versions 5.1, 6.0 and 6.1 are
	 * resolved to XP, Vista and 7 unless the name is Server 2008 or 2003.
	 * @return String
	 */
	public static String getOsName()
	{
		String name = System.getProperty("os.name");

		// Server 2008 and 2003 keep their own names, since they would otherwise be renamed by
		// version number below.
		if (!name.equals(OS_NAMES[OS_WINDOWS_2008]) &&
				!name.equals(OS_NAMES[OS_WINDOWS_2003]) )
		{
			if (name.startsWith("Windows"))
			{
				// Version 5.1 maps to XP, 6.0 to Vista and 6.1 to 7; other Windows versions keep
				// the reported name.
				if (getOsVersion().equals("5.1"))
				{
					name = OS_NAMES[OS_WINDOWS_XP];
				}
				else if (getOsVersion().equals("6.0"))
				{
					name = OS_NAMES[OS_WINDOWS_VISTA];
				}
				else if (getOsVersion().equals("6.1"))
				{
					name = OS_NAMES[OS_WINDOWS_7];
				}
			}
		}

		return name;
	}

	/** 
	 * Provides the operating system's version.
	 * @return String
	 */
	public static String getOsVersion()
	{
		return System.getProperty("os.version");
	}

	/** 
	 * Fetches the system architecture. Returns 32-bit/64-bit if possible 
	 * otherwise the architecture type is returned, for example <b>x86</b>
	 * and <b>i386</b> are both normalized to <b>32-bit</b> architectures.
	 * @return String
	 */
	public static String getOsArch()
	{
		String archType = System.getProperty("os.arch");

		// Any architecture containing "64" such as "amd64" becomes "64-bit"; other names such as
		// "arm" are returned unchanged.
		if (archType.indexOf("64") > -1)
		{
			archType = "64-bit";
		}
		else if (archType.startsWith("i") || archType.equals("x86"))
		{
			archType = "32-bit";
		}

		return archType;
	}

	/**
	 * This method checks to see if the supplied address can be "ping"ed on the
	 * system executing the request.
	 * @param address String The address to attempt and "ping".
	 * @return boolean
	 */
	public static boolean canPing(String address)
	{
		boolean result = false;

		// Input is checked before it is put into the command line, so only host name and IP
		// literal characters reach the shell command.
		if (!isHostAddress(address))
		{
			return result;
		}

		try
		{
			CommandExecutor executor = new CommandExecutor();
			executor.executeLogged("/bin/ping -c 1 " + address);

			String text = executor.getStdout();
			// Success needs the text "ttl=" after the start of the output, which any reply
			// line carries whatever its TTL value.
			if (text.indexOf("ttl=") > 0)
			{
				result = true;
			}
		}
		catch (Exception e)
		{ }

		return result;
	}

	/**
	 * Returns true if the supplied value consists only of the characters used
	 * in host names and IP address literals and does not begin with '-'.
	 * @param address String
	 * @return boolean
	 */
	private static boolean isHostAddress(String address)
	{
		// A leading '-' is refused so the value cannot be read as a ping option.
		if (address == null || address.length() == 0 || address.charAt(0) == '-')
		{
			return false;
		}
		for (int i = 0; i < address.length(); i++)
		{
			char c = address.charAt(i);
			boolean allowed = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == '.' || c == '-' || c == ':' || c == '_';
			if (!allowed)
			{
				return false;
			}
		}
		return true;
	}
}
