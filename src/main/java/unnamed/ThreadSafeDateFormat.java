package unnamed;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A <code>SimpleDateFormat</code> that formats and parses on a fresh clone of its inner formatter,
 * so that one instance can be shared between threads.
 *
 */
public class ThreadSafeDateFormat extends SimpleDateFormat
{
	//--------------------------------------------------
	// member variables
	private String pattern;
	private Locale locale = Locale.ENGLISH;
	private SimpleDateFormat formatter;
	
	//--------------------------------------------------
	// constructor
	public ThreadSafeDateFormat( String pattern, Locale locale )
	{
		// The superclass is set up with the same pattern and locale. Only format, parse(String,
		// ParsePosition) and toPattern go through the cloned formatter; other inherited methods
		// use the superclass state.
		super(pattern, locale);
		
		this.pattern = pattern;
		this.locale = locale;
		
		formatter = new SimpleDateFormat(pattern , locale);
	}// end constructor
	
	//------------------------------------------------
	// methods
	
	@Override
	public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPos) 
	{
		// SimpleDateFormat changes its calendar while it works. A clone per call gives each call
		// its own calendar, so concurrent calls do not share it.
		SimpleDateFormat formatter = (SimpleDateFormat)(this.formatter.clone());
		return formatter.format(date,toAppendTo,fieldPos);
	}

	
	@Override
	public Date parse(String text, ParsePosition pos) 
	{
		SimpleDateFormat formatter = (SimpleDateFormat)(this.formatter.clone());
		return formatter.parse(text,pos);
		
	}// end method

	/**
	 * The pattern this format was created with
	 *
	 * @return the pattern
	 */
	@Override
	public String toPattern() 
	{
		return pattern;
		
	}// end method
	
}// end class
