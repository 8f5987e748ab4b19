package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The date and time formats that log files are known to use, tried in this order when a log's
 * format has to be found from one of its dates (DateUtil.findMatchingFormat).
 */
public final class DateFormats
{
	/**
	 * Tried in this order, so each longer pattern sits before its own prefix, for example
	 * "yyyy-MM-dd HH:mm:ss" before "yyyy-MM-dd".
	 */
	private static final String[] patterns = {
		"dd/MMM/yyyy:HH:mm:ss Z",
		"yyyy-MM-dd HH:mm:ss",
		"yyyy-MM-dd'T'HH:mm:ss",
		"yyyy/MM/dd HH:mm:ss",
		"MM/dd/yyyy HH:mm:ss",
		"MM/dd/yy HH:mm:ss",
		"dd/MM/yyyy HH:mm:ss",
		"dd.MM.yyyy HH:mm:ss",
		"EEE MMM dd HH:mm:ss yyyy",
		"MMM dd HH:mm:ss yyyy",
		"yyyyMMdd HHmmss",
		"yyyy-MM-dd",
		"MM/dd/yyyy",
		"dd/MMM/yyyy"
	};

	private static final DateFormats instance = new DateFormats();

	private final List<ThreadSafeDateFormat> formats = new ArrayList<ThreadSafeDateFormat>();

	private DateFormats()
	{
		for (String pattern : patterns)
		{
			// English, so MMM and EEE read names such as "Jan" and "Mon" whatever the default
			// locale is.
			ThreadSafeDateFormat format = new ThreadSafeDateFormat(pattern, Locale.ENGLISH);
			format.setLenient(false);
			formats.add(format);
		}
	}

	public static DateFormats getInstance()
	{
		return instance;
	}

	public DateFormats getFormats()
	{
		return this;
	}

	public List<ThreadSafeDateFormat> getAll()
	{
		return formats;
	}
}
