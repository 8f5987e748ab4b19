/*
 * Reads a comma-separated accounts file line by line and registers each usable line as an account
 * with the AccountManager singleton, then attaches that account's allowed group list. Lines
 * starting with "#" or "Format:" are skipped, as are lines with no comma. Lines with fewer than
 * nine fields are logged and skipped. A missing file or any exception is logged and not rethrown,
 * so an exception partway through stops the remaining lines.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;

import wc.browser.accounts.browserAllowedGaiData;
import wc.browser.accounts.browserChartDetailsData;
import wc.browser.accounts.browserReportDetailsData;
import wc.utils.logging.logging;

/**
 * <PRE>
 * INPUT    : accountFile - an object of type String
 * PROCEDURE: load intranet accounts from an Access accounts file
 * OUTPUT   : none
 * RETURNS  : N/A
 * </PRE>
 */
public final class AccessAccountsReader
{
	private final static String LOG_TAG = "browserUserAccountAAReader";

	
	/**
	 * The reader is closed only when the loop reaches the end of the file.
	 */
	static final public void loadAccessAccounts(String accountFile)
	{
		final String LOG_METHOD_NAME = "loadFromAccessAccounts";

		try
		{
			File usersFile = new File(accountFile);
			if ( usersFile.exists() )
			{
				FileReader userReader = new FileReader(usersFile);
				BufferedReader userBuffer = new BufferedReader(userReader);
				String line = null;
				String[] userMembers = null;

				while ( true )
				{
					line = userBuffer.readLine();

					if ( line == null )
						break;
					else if ( !line.startsWith("#") &&
						 !line.startsWith("Format:") )
					{
						// A line with no comma, including an empty line, is skipped without a log
						// entry.
						if ( line.indexOf(",") > -1 )
						{
							// String.split drops trailing empty fields, so a line ending in empty
							// fields can fall below nine fields and be rejected.
							userMembers = line.split(",");

							// Only fields 0 to 8 are read; any extra fields are ignored.
							if ( userMembers.length >= 9 )
							{
								browserReportDetailsData browserReportDetails = new browserReportDetailsData();
								browserChartDetailsData browserChartDetails = new browserChartDetailsData();
								browserAllowedGaiData allowedGaiData = new browserAllowedGaiData();
									
								browserReportDetails.idTypeSet(userMembers[7]);
								browserReportDetails.otherEmailSet(userMembers[4]);
									
								// Field 8 holds groups separated by "|". For example, "sales|hr"
								// adds two groups, and an empty field adds none.
								StringTokenizer makeGaiAllowedList = new StringTokenizer(userMembers[8],"|");
								while ( makeGaiAllowedList.hasMoreTokens() )
								{
									allowedGaiData.addGroup(makeGaiAllowedList.nextToken());
								}
									
								AccountManager.getInstance().addAccountWithDetails(
									DateFormatter2.parseInt(
										0,
										userMembers[6]), // access level group
									userMembers[0], // name
									"NO AD", // domain
									RotCipher.rotatePrintableAlt(userMembers[1]), // password
									userMembers[2], // questionId
									userMembers[3], // title
									userMembers[5], // email
									-1,
									-1,
									browserReportDetails,
									browserChartDetails);
									
								// Looks the account up again by the name in field 0, so this
								// relies on the call above having registered it under that name.
								AccountManager.getInstance().getAccount(userMembers[0]).allowedGaiSet(allowedGaiData);
							}
							else
							{
								if ( logging.getInstance().perrReady())
									logging.getInstance().perr(
										LOG_TAG,
										LOG_METHOD_NAME,
										"Line Did Not Have Enough Tokens (" +
											line +
											")");
							}
						}
					}
				}

				userBuffer.close();
			} // exists test
			else
			{
				if ( logging.getInstance().perrReady())
					logging.getInstance().perr(
						LOG_TAG,
						LOG_METHOD_NAME,
						"Could Not Find File: (" +
							usersFile +
							")");
			}
		} // try
		catch (Exception e)
		{
			if ( logging.getInstance().perrReady())
				logging.getInstance().perr(
					LOG_TAG,
					LOG_METHOD_NAME,
					"Error Reading From Access Accounts File");
			if ( logging.getInstance().perrReady())
				logging.getInstance().perr(LOG_TAG,
					LOG_METHOD_NAME,
					e.toString());
		}
	}
}
