/*
 * Holds one timeframe definition as string fields plus three booleans, all assigned through
 * setters that take strings, with the booleans parsed from text. The constructor routes its
 * defaults through those same setters: empty strings, midnightReset true, and both schedule flags
 * false. toXml writes a <new> element of <set> lines, while toProfiler and toString print every
 * field unconditionally, as multiple lines and as one line. isSingleDay, isWeekly and isMonthly
 * read only the two schedule flags.
 */
package wc.utils.timeframes;

import unnamed.XmlUtil;

import wc.utils.utilProperties;

public class timeframesData
{
	private static final String CURRENT_CLASS_NAME = timeframesData.class.getSimpleName();


	private String uid;
	private String name;
	private boolean midnightReset;

	private String startCalendarAttribute;
	private String startNumber;

	private String stopCalendarAttribute;
	private String stopNumber;

	/**
	 * These two flags are not exclusive: with both true, isWeekly and isMonthly both return true
	 * and isSingleDay returns false.
	 */
	private boolean scheduleDayOfWeek;
	private boolean scheduleDayOfMonth;

	public timeframesData()
	{
		// Using the string setters means the boolean defaults go through the same text parsing as
		// any caller's value.
		timeframesData.this.uidSet("");
		timeframesData.this.nameSet("");
		timeframesData.this.midnightResetSet("true");

		timeframesData.this.startCalendarAttributeSet("");
		timeframesData.this.startNumberSet("");

		timeframesData.this.stopCalendarAttributeSet("");
		timeframesData.this.stopNumberSet("");

		timeframesData.this.scheduleDayOfWeekSet("false");
		timeframesData.this.scheduleDayOfMonthSet("false");
	}

	/**
	 * Writes one <new> element with a <set> line per field that differs from its default, plus
	 * midnightReset. False schedule flags are left out, as is an empty calendar attribute together
	 * with its number. The name is escaped for the attribute; other values are written as is.
	 */
	public String toXml()
	{
		// Reused pair: slot 0 takes the attribute name and slot 1 its value for each format call
		// below.
		String[] placeHolders = new String[]{null, null};
		StringBuffer xml = new StringBuffer();

		// The class name is a literal, so moving or renaming this class requires changing it here.
		xml.append("\t").append("<new class=\"wc.utils.timeframes.timeframesData\">").append("\n");
		//---------------------------------------------------------------------
		placeHolders[0] = "uid";
		// uid and name are written unconditionally, even when they are empty strings.
		placeHolders[1] = timeframesData.this.uidGet();
		xml.append(utilProperties.format("\t\t<set {0}=\"{1}\" />\n",placeHolders));

		placeHolders[0] = "name";
		placeHolders[1] = XmlUtil.escape(timeframesData.this.nameGet());
		xml.append(utilProperties.format("\t\t<set {0}=\"{1}\" />\n",placeHolders));

		// Always written, since a reader starts from the constructor default (true) and could not
		// otherwise get false back from this XML.
		{
			placeHolders[0] = "midnightReset";
			placeHolders[1] = new Boolean(timeframesData.this.midnightResetGet()).toString();
			xml.append(utilProperties.format("\t\t<set {0}=\"{1}\" />\n",placeHolders));
		}

		// A null attribute throws NullPointerException here, because equals is called on the field
		// and the setters accept null.
		if(!timeframesData.this.startCalendarAttributeGet().equals(""))
		{
			placeHolders[0] = "startCalendarAttribute";
			placeHolders[1] = timeframesData.this.startCalendarAttributeGet();
			xml.append(utilProperties.format("\t\t<set {0}=\"{1}\" />\n",placeHolders));

			placeHolders[0] = "startNumber";
			placeHolders[1] = timeframesData.this.startNumberGet();
			xml.append(utilProperties.format("\t\t<set {0}=\"{1}\" />\n",placeHolders));
		}

		// Same rule as the start pair: the stop number is dropped whenever the stop attribute is
		// empty, even if the number is set.
		if(!timeframesData.this.stopCalendarAttributeGet().equals(""))
		{
			placeHolders[0] = "stopCalendarAttribute";
			placeHolders[1] = timeframesData.this.stopCalendarAttributeGet();
			xml.append(utilProperties.format("\t\t<set {0}=\"{1}\" />\n",placeHolders));

			placeHolders[0] = "stopNumber";
			placeHolders[1] = timeframesData.this.stopNumberGet();
			xml.append(utilProperties.format("\t\t<set {0}=\"{1}\" />\n",placeHolders));
		}

		// Only a true value is written, so the emitted value is always "true".
		if(timeframesData.this.scheduleDayOfWeekGet())
		{
			placeHolders[0] = "scheduleDayOfWeek";
			placeHolders[1] = new Boolean(timeframesData.this.scheduleDayOfWeekGet()).toString();
			xml.append(utilProperties.format("\t\t<set {0}=\"{1}\" />\n",placeHolders));
		}

		if(timeframesData.this.scheduleDayOfMonthGet())
		{
			placeHolders[0] = "scheduleDayOfMonth";
			placeHolders[1] = new Boolean(timeframesData.this.scheduleDayOfMonthGet()).toString();
			xml.append(utilProperties.format("\t\t<set {0}=\"{1}\" />\n",placeHolders));
		}
		//---------------------------------------------------------------------
		xml.append("\t").append("</new>").append("\n");
		return xml.toString();
	}

	/**
	 * Unlike toXml, prints every field, including empty strings and false flags, with no escaping.
	 */
	public String toProfiler()
	{
		StringBuffer profiler = new StringBuffer();

		// The begin and end lines both carry the name, bracketing the field lines.
		profiler.append("\t").append("begin..").append("name(").append(timeframesData.this.nameGet()).append(")").append("\n");
		//---------------------------------------------------------------------
		profiler.append("\t\t").append("uid(").append(timeframesData.this.uidGet()).append(")").append("\n");
		profiler.append("\t\t").append("name(").append(timeframesData.this.nameGet()).append(")").append("\n");
		profiler.append("\t\t").append("midnightReset(").append(timeframesData.this.midnightResetGet()).append(")").append("\n");

		profiler.append("\t\t").append("startCalendarAttribute(").append(timeframesData.this.startCalendarAttributeGet()).append(")").append("\n");
		profiler.append("\t\t").append("startNumber(").append(timeframesData.this.startNumberGet()).append(")").append("\n");

		profiler.append("\t\t").append("stopCalendarAttribute(").append(timeframesData.this.stopCalendarAttributeGet()).append(")").append("\n");
		profiler.append("\t\t").append("stopNumber(").append(timeframesData.this.stopNumberGet()).append(")").append("\n");

		profiler.append("\t\t").append("scheduleDayOfWeek(").append(timeframesData.this.scheduleDayOfWeekGet()).append(")").append("\n");
		profiler.append("\t\t").append("scheduleDayOfMonth(").append(timeframesData.this.scheduleDayOfMonthGet()).append(")").append("\n");
		//---------------------------------------------------------------------
		profiler.append("\t").append("end..").append("name(").append(timeframesData.this.nameGet()).append(")").append("\n");
		return profiler.toString();
	}

	/**
	 * The last field keeps its comma, so the output ends with ",]".
	 */
	public String toString()
	{
		StringBuffer profiler = new StringBuffer();

		profiler.append("[");
		profiler.append("uid(").append(timeframesData.this.uidGet()).append(")").append(",");
		profiler.append("name(").append(timeframesData.this.nameGet()).append(")").append(",");
		profiler.append("midnightReset(").append(timeframesData.this.midnightResetGet()).append(")").append(",");

		profiler.append("startCalendarAttribute(").append(timeframesData.this.startCalendarAttributeGet()).append(")").append(",");
		profiler.append("startNumber(").append(timeframesData.this.startNumberGet()).append(")").append(",");

		profiler.append("stopCalendarAttribute(").append(timeframesData.this.stopCalendarAttributeGet()).append(")").append(",");
		profiler.append("stopNumber(").append(timeframesData.this.stopNumberGet()).append(")").append(",");

		profiler.append("scheduleDayOfWeek(").append(timeframesData.this.scheduleDayOfWeekGet()).append(")").append(",");
		profiler.append("scheduleDayOfMonth(").append(timeframesData.this.scheduleDayOfMonthGet()).append(")").append(",");
		profiler.append("]");

		return profiler.toString();
	}

	public void uidSet(String value){this.uid = value;	}
	public void nameSet(String value){this.name = value;	}
	/**
	 * Boolean(String) is true only for "true" in any letter case: "TRUE" gives true, while "yes",
	 * "1" or null give false.
	 */
	public void midnightResetSet(String value){this.midnightReset = new Boolean(value);	}

	public void startCalendarAttributeSet(String value){this.startCalendarAttribute = value;	}
	public void startNumberSet(String value){this.startNumber = value;	}

	public void stopCalendarAttributeSet(String value){this.stopCalendarAttribute = value;	}
	public void stopNumberSet(String value){this.stopNumber = value;	}

	/**
	 * Same parsing as midnightResetSet, so any text other than "true" in some letter case clears
	 * the flag.
	 */
	public void scheduleDayOfWeekSet(String value){this.scheduleDayOfWeek = new Boolean(value);	}
	public void scheduleDayOfMonthSet(String value){this.scheduleDayOfMonth = new Boolean(value);	}

	public String uidGet(){return this.uid;	}
	public String nameGet(){return this.name;	}
	public boolean midnightResetGet(){return this.midnightReset;	}

	public String startCalendarAttributeGet(){return this.startCalendarAttribute;	}
	public String startNumberGet(){return this.startNumber;	}

	public String stopCalendarAttributeGet(){return this.stopCalendarAttribute;	}
	public String stopNumberGet(){return this.stopNumber;	}

	public boolean scheduleDayOfWeekGet(){return this.scheduleDayOfWeek;	}
	public boolean scheduleDayOfMonthGet(){return this.scheduleDayOfMonth;	}

	/**
	 * True only when neither schedule flag is set.
	 */
	public boolean isSingleDay() {return (!timeframesData.this.scheduleDayOfWeekGet()) && (!timeframesData.this.scheduleDayOfMonthGet());}
	public boolean isWeekly() {return timeframesData.this.scheduleDayOfWeekGet();	}
	public boolean isMonthly() {return timeframesData.this.scheduleDayOfMonthGet();	}
}
