/*
 * Measures wall-clock time since a starting point and formats it as text. The constructor calls
 * restart, which stores the current time in startTime through mark. elapsed subtracts startTime
 * from the current time, and describe renders the result with formatDuration, adding the raw
 * millisecond count once it exceeds one second. formatDuration splits a millisecond count into
 * days, hours, minutes, seconds and milliseconds and prints the parts padded.
 */
package unnamed;

import java.util.Date;

public class RequestTimer
{
	private static String logTag = "utilTimer";
	public long startTime = 0L;

	public RequestTimer ( )
	{
		super ( );
		restart ( );
	}

	public void restart ( )
	{
		mark ( );
	}

	public void mark ( )
	{
		startTime = now ( );
	}

	public String describe ( )
	{
		StringBuffer buffer = new StringBuffer ( );
		long delta = elapsed ( );
		buffer.append ( formatDuration ( delta ) );
		// The plain total is added only above 1000 ms, so exactly 1000 ms shows the formatted part
		// alone.
		if ( delta > 1000L )
		{
			buffer.append ( " (" );
			buffer.append ( DateFormatter2.longToString ( "ERROR", delta ) );
			buffer.append ( " total ms)" );
		}
		return ( buffer.toString ( ) );
	}

	public long elapsed ( )
	{
		// Uses the clock behind Date, so a change to the system time between mark and this call
		// changes the result and can make it negative.
		return now ( ) - startTime;
	}

	// Names under which callers ask for the elapsed time as text.
	public String getElapsed ( )
	{
		return describe ( );
	}

	private static long now ( )
	{
		return new Date ( ).getTime ( );
	}

	public static final String formatDuration ( long total_millis )
	{
		StringBuffer buffer = new StringBuffer ( );
		long input = new Long ( total_millis );
		int millis = 0;
		int seconds = 0;
		int minutes = 0;
		int hours = 0;
		int days = 0;
		// The range decides how far the count is split: 71590 falls in the minutes range and gives
		// 1 minute, 11 seconds and 590 ms. 90071590 reaches the last branch and gives 1 day, 1
		// hour, 1 minute, 11 seconds and 590 ms. A negative count is below 1000 and becomes
		// negative milliseconds.
		if ( input < 1000L )
			millis = ( int ) input;
		else if ( input >= 1000L && input < 60000L )
		{
			seconds = ( int ) ( input / 1000L );
			millis = ( int ) ( input - seconds * 1000 );
		} else if ( input >= 60000L && input < 3600000L )
		{
			minutes = ( int ) ( input / 60000L );
			long remainder = ( input - minutes * 60000 );
			seconds = ( int ) ( remainder / 1000L );
			millis = ( int ) ( remainder - seconds * 1000 );
		} else if ( input >= 3600000L && input < 86400000L )
		{
			hours = ( int ) ( input / 3600000L );
			long remainder = ( input - hours * 3600000 );
			minutes = ( int ) ( remainder / 60000L );
			remainder = ( remainder - minutes * 60000 );
			seconds = ( int ) ( remainder / 1000L );
			millis = ( int ) ( remainder - seconds * 1000 );
		} else
		{
			days = ( int ) ( input / 86400000L );
			long remainder = ( input - days * 86400000L );
			hours = ( int ) ( remainder / 3600000L );
			remainder = ( remainder - hours * 3600000 );
			minutes = ( int ) ( remainder / 60000L );
			remainder = ( remainder - minutes * 60000 );
			seconds = ( int ) ( remainder / 1000L );
			millis = ( int ) ( remainder - seconds * 1000 );
		}
		// The day part appears only when it is at least one; "day" gains an s from 2 upward, and
		// "::" separates it from the hours.
		if ( days > 0 )
		{
			buffer.append ( DateFormatter2.intToString ( "-1", days ) );
			buffer.append ( " day" );
			if ( days > 1 )
				buffer.append ( "s" );
			buffer.append ( "::" );
		}
		// Hours, minutes and seconds are written even when zero, each padded to two places and the
		// milliseconds to three.
		buffer.append ( StringUtil.padAligned ( DateFormatter2.intToString ( "-1", hours ), "0", 2, "__RIGHT" ) );
		buffer.append ( ":" );
		buffer.append ( StringUtil.padAligned ( DateFormatter2.intToString ( "-1", minutes ), "0", 2, "__RIGHT" ) );
		buffer.append ( ":" );
		buffer.append ( StringUtil.padAligned ( DateFormatter2.intToString ( "-1", seconds ), "0", 2, "__RIGHT" ) );
		buffer.append ( "." );
		buffer.append ( StringUtil.padAligned ( DateFormatter2.intToString ( "-1", millis ), "0", 3, "__RIGHT" ) );
		return buffer.toString ( );
	}

	public static void main ( String args[] )
	{
		// The samples cover the sub-second, seconds, minutes and days branches.
		System.out.println ( formatDuration ( 590L ) );
		System.out.println ( formatDuration ( 1590L ) );
		System.out.println ( formatDuration ( 11590L ) );
		System.out.println ( formatDuration ( 71590L ) );
		System.out.println ( formatDuration ( 90071590L ) );
	}
}
