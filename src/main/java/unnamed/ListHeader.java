package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import wc.utils.logging.logging;

/**
 * Header data of a list file. Instances are ordered by their born-on date.
 */
public final class ListHeader
	implements Comparable
{
	/**
	 * Instances are only ever ordered by bornOn, so two headers with equal born-on times compare
	 * as 0 even if every other field differs.
	 */
	private static final String LOG_TAG = "listData";

	/**
	 * Kept alongside bornOn and always updated with it through setBornMillis, so the two never
	 * disagree.
	 */
	private long bornMillis;
	private Calendar bornOn; // only field used in comparisons
	private int version;
	private String type;
	private int typeId;
	private boolean master;
	private boolean serials;
	private boolean protocols;
	private boolean category;
	private boolean flagK;
	private boolean flagL;
	/**
	 * extra is set only by the constructors and setExtra, so parseBinFile leaves it as the empty
	 * string from the no-arg constructor.
	 */
	private String extra;

	/**
	 * Reads a list header from the given stream.
	 */
	public static ListHeader parseBinFile(InputStream is)
		throws IOException
	{
		// Starts from the no-arg defaults, so any field not set below keeps its -1, empty or false
		// value.
		ListHeader listData = new ListHeader();

		if (logging.getInstance().pmedReady())
			logging.getInstance().pmed(LOG_TAG, "parseBinFile", "Parsing List Header File");

		long born = 0L;
		int version = 0;
		int blen = 0;
		// The header is read field by field in a fixed order: born (8 bytes), version (2), flags
		// (1), type length (2), type bytes, idtype (4). Changing the order breaks every later
		// field.
		byte block[] = new byte[8];
		// remaining is the count still to fill. It is passed as the read length, so no read writes
		// past the end of block.
		int remaining = block.length;
		int offset = 0;

		boolean isMaster = false;
		boolean isSerials = false;
		boolean isProtocols = false;
		boolean isCategory = false;
		boolean isK = false;
		boolean isL = false;
		String type = "";
		int idtype = 0;

		// born [UNSIGNED LONG]
		offset = 0;
		remaining = block.length;
		blen = 0;
		// read() may return fewer bytes than asked, so this loops until the block is full. On end
		// of stream it stops early, and the unread tail of the freshly allocated block stays zero
		// instead of failing.
		while (offset < block.length)
		{
			blen = is.read(block, offset, remaining);
			if (blen == -1)
				break;
			offset += blen;
			remaining -= blen;
		}

		// The result is big-endian: bytes 00 00 00 00 00 00 01 00 give 256. Eight bytes fill the
		// whole long, so a first byte of 0x80 or more yields a negative value.
		born = 0L;
		// reconstruct unsigned long from bytes
		born += ((long) (block[0] & 0x000000FF) << 8);
		// block[1] is added unshifted, so at this point born is block[0] * 256 + block[1]. The six
		// shifts below move both bytes to the top of the long.
		born += (block[1] & 0x000000FF);
		born = (born << 8) + (block[2] & 0x000000FF);
		born = (born << 8) + (block[3] & 0x000000FF);
		born = (born << 8) + (block[4] & 0x000000FF);
		born = (born << 8) + (block[5] & 0x000000FF);
		born = (born << 8) + (block[6] & 0x000000FF);
		born = (born << 8) + (block[7] & 0x000000FF);
		// Sets bornOn as well, converted in the default time zone from defaultTimeZone().
		listData.setBornMillis(born);

		// version [short]
		block = new byte[2];
		offset = 0;
		remaining = block.length;
		blen = 0;
		while (offset < block.length)
		{
			blen = is.read(block, offset, remaining);
			if (blen == -1)
				break;
			offset += blen;
			remaining -= blen;
		}
		// Big-endian 16 bits, so 0 to 65535: bytes 01 02 give 258.
		version = 0;
		version = (version << 8) + (block[0] & 0x000000FF);
		version = (version << 8) + (block[1] & 0x000000FF);

		listData.setVersion(version);

		// flags [byte]
		block = new byte[1];
		offset = 0;
		remaining = block.length;
		blen = 0;
		while (offset < block.length)
		{
			blen = is.read(block, offset, remaining);
			if (blen == -1)
				break;
			offset += blen;
			remaining -= blen;
		}
		// If the stream ended before this byte, block[0] is still 0 and every flag below reads
		// false.
		byte flags = block[0];

		// Each flag is a single bit tested independently. Bits not tested here are ignored.
		isMaster = (flags & (byte) 0x00000040) == 0x00000040;
		isSerials = (flags & (byte) 0x00000020) == 0x00000020;
		isProtocols = (flags & (byte) 0x00000020) == 0x00000020;
		isCategory = (flags & (byte) 0x00000010) == 0x00000010;
		isK = ((flags & 0x00000008) == 8);
		isL = ((flags & 0x00000004) == 4);

		listData.setMaster(isMaster);
		listData.setSerials(isSerials);
		listData.setProtocols(isProtocols);
		listData.setCategory(isCategory);
		listData.setFlagK(isK);
		listData.setFlagL(isL);

		// type [len + string]
		block = new byte[2];
		offset = 0;
		remaining = block.length;
		blen = 0;
		while (offset < block.length)
		{
			blen = is.read(block, offset, remaining);
			if (blen == -1)
				break;
			offset += blen;
			remaining -= blen;
		}
		// Big-endian 16-bit length prefix, so the type string is at most 65535 bytes. A length of
		// 0 gives an empty type.
		blen = 0;
		blen = (blen << 8) + (block[0] & 0x000000FF);
		blen = (blen << 8) + (block[1] & 0x000000FF);

		// For a length of 0 the loop below never calls read. If the stream ends early, the unread
		// bytes stay 0 and are decoded into type along with the rest.
		block = new byte[blen];
		offset = 0;
		remaining = block.length;
		blen = 0;
		while (offset < block.length)
		{
			blen = is.read(block, offset, remaining);
			if (blen == -1)
				break;
			offset += blen;
			remaining -= blen;
		}
		// Decoded with the platform default charset.
		type = new String(block);
		listData.setType(type);

		// idtype [UNSIGNED INT]
		block = new byte[4];
		offset = 0;
		remaining = block.length;
		blen = 0;
		while (offset < block.length)
		{
			blen = is.read(block, offset, remaining);
			if (blen == -1)
				break;
			offset += blen;
			remaining -= blen;
		}

		// Built in an int, so a first byte of 0x80 or more gives a negative typeId.
		idtype = 0;
		// reconstruct unsigned int from bytes
		idtype += (block[0] & 0x000000FF);
		// Big-endian like the other fields, so bytes 00 00 01 00 give 256.
		idtype = (idtype << 8) + (block[1] & 0x000000FF);
		idtype = (idtype << 8) + (block[2] & 0x000000FF);
		idtype = (idtype << 8) + (block[3] & 0x000000FF);

		listData.setTypeId(idtype);

		// The log line formats bornOn, so it depends on setBornMillis having run above.
		if (logging.getInstance().pminReady())
			logging.getInstance().pmin(LOG_TAG, "parseBinFile", "bornOn(" + born + "->" + formatDisplayDate(listData.getBornOn()) + "),"
					+ "version(" + listData.getVersion() + ")," + "isMaster(" + listData.isMaster2() + ")," + "isSerials("
					+ listData.isSerials2() + ")," + "isProtocols(" + listData.isProtocols2() + ")," + "isCategory("
					+ listData.isCategory2() + ")," + "type(" + listData.getType() + ")," + "typeId(" + listData.getTypeId() + ")");

		// Reading stops after idtype, so any bytes that follow stay in the stream for the caller.
		return listData;
	}

	/**
	 * Reads a list header from the given stream, as parseBinFile does.
	 */
	public static ListHeader read(InputStream is)
		throws IOException
	{
		// The header fields are consumed from the stream and nothing beyond them.
		return parseBinFile(is);
	}

	public ListHeader()
	{
		// -1 marks unknown born time, version and typeId. bornMillis -1 still yields a valid
		// Calendar one millisecond before the epoch.
		this(-1L, -1, "", -1, false, false, false, false, false, "");
	}

	/**
	 * No setter for flagL is called here, so flagL keeps its field default of false.
	 */
	public ListHeader(long bornMillis, int version, String type, int typeId, boolean master, boolean serials, boolean protocols, boolean category, boolean flagK, String extra)
	{
		super();

		// Each field goes through its setter, so bornOn is derived from bornMillis here just as in
		// parseBinFile.
		setBornMillis(bornMillis);
		setVersion(version);
		setType(type);
		setTypeId(typeId);
		setMaster(master);
		setSerials(serials);
		setProtocols(protocols);
		setCategory(category);
		setFlagK(flagK);
		setExtra(extra);
	}

	/**
	 * Creates a nice date format to present to the user. This 
	 * method will throw an exception if the Calendar is 
	 * <CODE>null</CODE>.
	 */
	public static String formatDisplayDate(Calendar born)
	{
		// The output looks like "Tue Mar 01 09:05:07 EST 2005". Day, hour, minute and second are
		// padded to two digits by "00".
		StringBuffer sb = new StringBuffer();
		DecimalFormat df = new DecimalFormat("00");
		//take care of setting the locale of the date format
		Locale defLocale = null;
		try
		{
			// Fixed to US English so day and month names do not change with the host locale. The
			// catch falls back to the host default.
			defLocale = new Locale("en", "US");
		}
		
		catch (Exception e)
		{
			defLocale = Locale.getDefault();
		}

		sb.append(born.getDisplayName(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.SHORT, defLocale));
		sb.append(" ");
		sb.append(born.getDisplayName(GregorianCalendar.MONTH, GregorianCalendar.SHORT, defLocale));
		sb.append(" ");
		// These fields are read in the Calendar's own zone. For calendarFor results that is
		// defaultTimeZone(), not the host zone.
		sb.append(df.format(born.get(GregorianCalendar.DAY_OF_MONTH)));
		sb.append(" ");
		sb.append(df.format(born.get(GregorianCalendar.HOUR_OF_DAY)));
		sb.append(":");
		sb.append(df.format(born.get(GregorianCalendar.MINUTE)));
		sb.append(":");
		sb.append(df.format(born.get(GregorianCalendar.SECOND)));
		sb.append(" ");
		// The first argument true asks for the daylight-saving name of the zone, whatever the date
		// is.
		sb.append(born.getTimeZone().getDisplayName(true, TimeZone.SHORT, defLocale));
		sb.append(" ");
		// The year is not padded, so year 5 prints as "5" while the other numbers keep two digits.
		sb.append(born.get(GregorianCalendar.YEAR));
		return sb.toString();
	}

	/**
	 * Generates a .war file name for a given date. The date
	 * returned will always be in the following format:
	 * <p>
	 * &lt;YEAR&gt;/&lt;YEAR&gt;&lt;MONTH&gt;&lt;DAY&gt;.war
	 * <p>
	 * Example: Calendar contains 03/01/2005 the string
	 * returned would look like 2005/20050301.war
	 */
	public static String formatWarFileName(Calendar born)
	{
		//generate the file name by date YYYY/YYYYMMDD
		StringBuffer sb = new StringBuffer();
		DecimalFormat df = new DecimalFormat("00");

		// The year is written twice: once as the directory and once as the file-name prefix.
		sb.append(born.get(GregorianCalendar.YEAR));
		sb.append("/");
		sb.append(born.get(GregorianCalendar.YEAR));
		// Calendar months start at 0, hence the +1. March gives 2 + 1 = 3, formatted as "03".
		sb.append(df.format(born.get(GregorianCalendar.MONTH) + 1));
		// Padded to two digits, so day 1 gives "01" and the name is always the year followed by
		// four digits.
		sb.append(df.format(born.get(GregorianCalendar.DAY_OF_MONTH)));
		sb.append(".war");
		return sb.toString();
	}

	/**
	 * Builds "/Lists/YYYYMMDD" for the given time. For example, 1 March 2005 gives
	 * "/Lists/20050301". Calendar.getInstance() uses the host's default zone, not
	 * defaultTimeZone(), so near midnight the day can differ from the one calendarFor gives.
	 */
	public static String buildListPath(long now)
	{

		String day = null;
		String month = null;
		StringBuffer sb = new StringBuffer();

		// get all the time components
		Calendar gc = Calendar.getInstance();
		gc.setTimeInMillis(now);
		int year = gc.get(GregorianCalendar.YEAR);
		int imonth = gc.get(GregorianCalendar.MONTH);
		imonth++;//calendar reports January as 0
		// DATE is the day of the month, 1 to 31.
		int idate = gc.get(GregorianCalendar.DATE);

		//take care the 0 padding of the month and day
		month = (imonth < 10) ? "0" + imonth : "" + imonth;
		day = (idate < 10) ? "0" + idate : "" + idate;

		sb.append("/Lists/");
		sb.append(year);
		sb.append(month);
		sb.append(day);

		return sb.toString();
	}

	public static Calendar calendarFor(long bornTimeMillis)
	{
		// Starts from the host default zone and locale. The zone is replaced just below.
		Calendar born = Calendar.getInstance();
		born.setTimeInMillis(bornTimeMillis);
		// The zone is set after the time, so the instant is kept and only the displayed fields
		// follow defaultTimeZone().
		born.setTimeZone(ListHeader.defaultTimeZone());
		// Reading a field forces the calendar to recompute its fields for the new zone before it
		// is returned.
		born.get(GregorianCalendar.DATE);//dummy out just to make sure all the properties are set
		return born;
	}

	/**
	 * Compares by born-on date. Objects of another type always
	 * compare as greater.
	 *
	 * @param o
	 */
	@Override
	public int compareTo(Object o)
	{
		// A value that is not a ListData, including null, returns -1.
		int flag = -1;

		if (o instanceof ListHeader)
		{
			ListHeader reference = (ListHeader) o;
			// bornOn is never null here, since every constructor and parseBinFile set it through
			// setBornMillis.
			Calendar dateref = getBornOn();//get the birth date of this object
			Calendar datetarget = reference.getBornOn();
			// Only the instants are compared. The time zone of either Calendar does not affect the
			// result.
			if (dateref.after(datetarget))
			{
				flag = 1;
				if (logging.getInstance().pminReady())
					logging.getInstance().pmin(this.LOG_TAG, "compareTo", "compare:" + formatDisplayDate(dateref) + " > " + formatDisplayDate(
							datetarget));
			}
			else if (dateref.before(datetarget))
			{
				flag = -1;
				if (logging.getInstance().pminReady())
					logging.getInstance().pmin(this.LOG_TAG, "compareTo", "compare:" + formatDisplayDate(dateref) + " < " + formatDisplayDate(
							datetarget));
			}
			else
			{
				if (logging.getInstance().pminReady())
					logging.getInstance().pmin(this.LOG_TAG, "compareTo", "compare:" + formatDisplayDate(dateref) + " = " + formatDisplayDate(
							datetarget));
				flag = 0;
			}
		}
		return flag;
	}

	/**
	 * Returns the bornOn.
	 * 
	 * @return Calendar
	 */
	public Calendar getBornOn()
	{
		// Returns the stored Calendar itself. Changing it moves this header in compareTo, while
		// bornMillis keeps its old value.
		return bornOn;
	}

	/**
	 * Returns the version.
	 * 
	 * @return int
	 */
	public int getVersion()
	{
		return version;
	}

	/**
	 * Returns the type.
	 * 
	 * @return String
	 */
	public String getType()
	{
		return type;
	}

	/**
	 * Returns the typeId.
	 * 
	 * @return int
	 */
	public int getTypeId()
	{
		return typeId;
	}

	/**
	 * Returns the extra.
	 * 
	 * @return String
	 */
	public String getExtra()
	{
		return extra;
	}

	/**
	 * <p>Obtains the time zone to use when dealing with date and time functionality.
	 * </p>
	 * @return java.util.TimeZone
	 */
	public static TimeZone defaultTimeZone()
	{
		// Every calendar made by calendarFor uses this zone, so dates shown and compared follow it
		// rather than the host zone.
		return TimeZone.getTimeZone("America/New_York");
	}

	/**
	 * Sets the bornMillis and the bornOn date.
	 */
	public void setBornMillis(long bornMillis)
	{
		this.bornMillis = bornMillis;
		// calendarFor builds a new Calendar on each call, so the previous bornOn object is not
		// modified.
		this.bornOn = calendarFor(bornMillis);
	}

	/**
	 * Sets the version.
	 */
	public void setVersion(int version)
	{
		this.version = version;
	}

	/**
	 * Sets the type.
	 */
	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * Sets the typeId.
	 */
	public void setTypeId(int typeId)
	{
		this.typeId = typeId;
	}

	/**
	 * Sets the master.
	 */
	public void setMaster(boolean master)
	{
		this.master = master;
	}

	/**
	 * Sets the serials.
	 */
	public void setSerials(boolean serials)
	{
		this.serials = serials;
	}

	/**
	 * Sets the protocols.
	 */
	public void setProtocols(boolean protocols)
	{
		this.protocols = protocols;
	}

	/**
	 * Sets the categories.
	 */
	public void setCategory(boolean category)
	{
		this.category = category;
	}

	public void setFlagK(boolean flagK)
	{
		this.flagK = flagK;
	}

	public void setFlagL(boolean flagL )
	{
		this.flagL = flagL;	
	}
	
	/**
	 * Sets the extra.
	 */
	public void setExtra(String extra)
	{
		this.extra = extra;
	}

	public boolean isMaster2() {
		return master;
	}

	public boolean isSerials2() {
		return serials;
	}

	public boolean isProtocols2() {
		return protocols;
	}

	public boolean isCategory2() {
		return category;
	}

	/**
	 * Flag K marks a list that carries the properties, flag L one that carries the extensions.
	 */
	public boolean isProperties2() {
		return flagK;
	}

	/**
	 * hasProps, isProperties2 and isFlagK all read flagK.
	 */
	public boolean hasProps() {
		return flagK;
	}

	public boolean isExtensions2() {
		return flagL;
	}

	/**
	 * hasExtensions, isExtensions2 and isFlagL all read flagL.
	 */
	public boolean hasExtensions() {
		return flagL;
	}

	public boolean isFlagK() {
		return flagK;
	}

	public boolean isFlagL()
	{
		return flagL;
	}
}
