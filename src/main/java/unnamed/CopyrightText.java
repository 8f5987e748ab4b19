package unnamed;

import java.util.Calendar;

public class CopyrightText {
	public static final String WEBSITE_URL = "http://www.acme-software.example";

	/**
	 * Plain-text copyright notice.
	 */
	public static String getCopyrightNotice() {
		// The years come from getCopyrightYears, so the notice changes when the year does.
		return "Copyright " + getCopyrightYears() + ", Acme"
				+ " Software, All rights reserved.";
	}

	/**
	 * Copyright (html remark) for use in HTML.
	 */
	public static String getHtmlCopyright() {
		return "<! Copyright&copy " + getCopyrightYears() + ", Acme"
				+ " Software, 1 Example Street, Springfield, ZZ 00000, All rights reserved.>\n";
	}

	/**
	 * Copyright for use in web-site links.
	 */
	public static String getLinkCopyright() {
		return "&copy Copyright " + getCopyrightYears() + ", Acme"
				+ " Software, All rights reserved. " + WEBSITE_URL;
	}

	/**
	 * Returns the years for the copyright text, from the start year until the
	 * current year.
	 * 
	 * @return String copyright start year - current year
	 */
	private static String getCopyrightYears() {
		// Copyright start year
		String retval = "1996-";

		// The returned Calendar is not used.
		Calendar.getInstance();
		// Current year
		String now = DateFormatter2.intToString("x",
				DateUtil.yearOf(DateUtil.currentTime()));
		retval += now;

		return retval;
	}

}
