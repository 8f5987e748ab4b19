package unnamed;

import java.util.Vector;

/**
 * Maps delivery type codes to labels and back. Each lookup starts from a default and runs an
 * if/else chain in which the first matching test wins.
 */
public class ReportOptions
{
	//--------------------------------------------------------------------------
	// constants
	// Each label and code is the delivery its callers name it by (ReportRequestThread's branches,
	// the report forms, the scheduler): getLogTag/typeNone wait, wait the group recipients, email
	// groups the individual users, email users the other address, email other the groups'
	// directories, save groups the other directory. The codes are ReportDelivery's.
	private static String		logTag =			"Wait For Report";
	private static String		waitOption =		"Email Report(s) to Group(s) Recipient(s)";
	private static String		emailGroupsOption =	"Email Report(s) to Individual User(s)";
	private static String		emailUsersOption =	"Enter Other Email to Receive Report(s)";
	private static String		emailOtherOption =	"Save Report(s) to Groups(s) Directory(s)";
	private static String		saveGroupsOption =	"Select Other Directory to Save Report(s)";
	private static String		saveOtherOption =	"Select Other Directory to Save Report(s)";

	/**
	 * These codes are public, static and not final. Every comparison in this class reads their
	 * value at call time.
	 */
	public static int			typeWait =			2;
	public static int			typeEmailGroups =	6;
	public static int			typeEmailOther =	4;
	public static int			typeSaveGroups =	5;
	public static int			typeSaveOther =		5;
	public static int			typeEmailUsers =	3;
	/** No delivery: the report is kept for the browser that waits for it. */
	public static int			typeNone =			1;
	
	//--------------------------------------------------------------------------
	// methods -static
	public static int fromLabel( String text )
	{
		// the wait label and unknown labels count as wait
		int value = ReportOptions.isWaitLabel( text ) ? ReportOptions.typeWait : ReportOptions.typeNone;

		// text must not be null; the equals calls here and in isWaitLabel throw
		// NullPointerException on null. Example: fromLabel(getEmailUsersLabel()) returns
		// typeEmailUsers, 3.
		if ( text.equals( ReportOptions.getEmailGroupsLabel() ) )
		{
			value = ReportOptions.typeEmailGroups;
		}//end if
		else if ( text.equals( ReportOptions.getEmailUsersLabel() ) ) 
		{
			value = ReportOptions.typeEmailUsers;
		}//end if
		else if ( text.equals( ReportOptions.getEmailOtherLabel() ) ) 
		{
			value = ReportOptions.typeEmailOther;
		}//end if
		else if ( text.equals( ReportOptions.getSaveGroupsLabel() ) ) 
		{
			value = ReportOptions.typeSaveGroups;
		}//end if
		else if ( text.equals( ReportOptions.getSaveOtherLabel() ) ) 
		{
			value = ReportOptions.typeSaveOther;
		}//end if
		
		return value;
		
	}//end method
	
	//--------------------------------------------------------------------------
	// methods - static
	public static String toLabel( int option )
	{
		// unknown types map to the wait label
		String result = ( option == ReportOptions.typeWait ) ? ReportOptions.getWaitLabel() : ReportOptions.getLogTag();

		// A code equal to more than one type constant gets the label of the first test in this
		// chain that matches it.
		if ( option == ReportOptions.typeEmailGroups )
		{
			result = ReportOptions.getEmailGroupsLabel();
		}//end if
		else if ( option == ReportOptions.typeEmailUsers ) 
		{
			result = ReportOptions.getEmailUsersLabel();
		}//end if
		else if ( option == ReportOptions.typeEmailOther ) 
		{
			result = ReportOptions.getEmailOtherLabel();
		}//end if
		else if ( option == ReportOptions.typeSaveGroups ) 
		{
			result = ReportOptions.getSaveGroupsLabel();
		}//end if
		else if ( option == ReportOptions.typeSaveOther ) 
		{
			result = ReportOptions.getSaveOtherLabel();
		}//end if
		
		return result;
		
	}//end method

	public static String	getWaitLabel()			{return waitOption;}
	public static String	getEmailGroupsLabel()	{return emailGroupsOption;}
	public static String	getEmailUsersLabel()	{return emailUsersOption;}
	public static String	getEmailOtherLabel()	{return emailOtherOption;}
	public static String	getSaveGroupsLabel()	{return saveGroupsOption;}
	public static String	getSaveOtherLabel()		{return saveOtherOption;}
	
	/**
	 * Builds a new Vector on every call, so callers may change it freely. Order: getLogTag(),
	 * wait, email users, email other, save other. The email-groups and save-groups labels are not
	 * in the list.
	 */
	public static Vector getAllLabels()
	{
		Vector values = new Vector();
		values.addElement( ReportOptions.getLogTag() );
		values.addElement( ReportOptions.getWaitLabel() );
		values.addElement( ReportOptions.getEmailUsersLabel() );
		values.addElement( ReportOptions.getEmailOtherLabel() );
		values.addElement( ReportOptions.getSaveOtherLabel() );
		
		return values;
		
	}//end method
	
	/**
	 * Like the other label tests that call text.equals, this throws on null text. isLogTag and
	 * isEmailUsersLabel call equals on the constant instead, so they return false for null.
	 */
	public static boolean isEmailGroupsLabel( String text )			
	{
		boolean result = false;
		
		if ( text.equals( ReportOptions.getEmailGroupsLabel() ) ) 	{result = true;}

		return result;
		
	}//end method
	
	public static boolean isEmailOtherLabel( String text )	
	{
		boolean result = false;
		
		if ( text.equals( ReportOptions.getEmailOtherLabel() ) ) 	{result = true;}

		return result;
		
	}//end method
	
	/**
	 * True only for the email-groups and email-other labels. The email-users label is tested on
	 * its own by isEmailUsersLabel.
	 */
	public static boolean isEmailLabel( String text )	
	{
		boolean result = false;
		
		if ( ReportOptions.isEmailGroupsLabel( text ) )
		{
			result = true;
		}//end else
		else if ( ReportOptions.isEmailOtherLabel( text ) )
		{
			result = true;
		}//end else
		
		return result;
		
	}//end method
	
	public static boolean isWaitLabel( String text )	
	{
		boolean result = false;
		
		if ( text.equals( ReportOptions.getWaitLabel() ) ) 			{result = true;}

		return result;
		
	}//end method
	
	public static boolean isSaveGroupsLabel( String text )	
	{
		boolean result = false;
		
		if ( text.equals( ReportOptions.getSaveGroupsLabel() ) ) 	{result = true;}

		return result;
		
	}//end method
	
	public static boolean isSaveOtherLabel( String text )	
	{
		boolean result = false;
		
		if ( text.equals( ReportOptions.getSaveOtherLabel() ) ) 	{result = true;}

		return result;
		
	}//end method

	/**
	 * True only for the save-groups and save-other labels.
	 */
	public static boolean isSaveLabel( String text )	
	{
		boolean result = false;
		
		if ( ReportOptions.isSaveGroupsLabel( text ) )
		{
			result = true;
		}//end else
		else if ( ReportOptions.isSaveOtherLabel( text ) )
		{
			result = true;
		}//end else
		
		return result;
		
	}//end method

	public static boolean isEmailGroupsType( int option )
	{
		boolean result = false;
		
		if ( option == ReportOptions.typeEmailGroups )	{result = true;}

		return result;
		
	}//end method

	public static boolean isEmailOtherType( int option )
	{
		boolean result = false;
		
		if ( option == ReportOptions.typeEmailOther )	{result = true;}

		return result;
		
	}//end method

	/**
	 * True for typeEmailGroups (6) and typeEmailOther (4). typeEmailUsers (3) is not counted and
	 * has its own test.
	 */
	public static boolean isEmailType( int option )
	{
		boolean result = false;
		
		if ( ReportOptions.isEmailGroupsType( option ) )
		{
			result = true;
		}//end else
		else if ( ReportOptions.isEmailOtherType( option ) )
		{
			result = true;
		}//end else
		
		return result;
		
	}//end method

	public static boolean isWaitType( int option )
	{
		boolean result = false;
		
		if ( option == ReportOptions.typeWait )			{result = true;}

		return result;
		
	}//end method

	public static boolean isSaveGroupsType( int option )
	{
		boolean result = false;
		
		if ( option == ReportOptions.typeSaveGroups )	{result = true;}

		return result;
		
	}//end method

	public static boolean isSaveOtherType( int option )
	{
		boolean result = false;
		
		if ( option == ReportOptions.typeSaveOther )	{result = true;}

		return result;
		
	}//end method

	/**
	 * Compares against the current values of typeSaveGroups and typeSaveOther.
	 */
	public static boolean isSaveType( int option )
	{
		boolean result = false;
		
		if ( ReportOptions.isSaveGroupsType( option ) )
		{
			result = true;
		}//end else
		else if ( ReportOptions.isSaveOtherType( option ) )
		{
			result = true;
		}//end else
		
		return result;
		
	}//end method

	public static String getLogTag()
	{
		return logTag;
	}

	public static boolean isLogTag( String text )
	{
		return logTag.equals( text );
	}

	public static boolean isEmailUsersLabel( String text )
	{
		return emailUsersOption.equals( text );
	}

	public static boolean isEmailUsersType( int option )
	{
		return option == ReportOptions.typeEmailUsers;
	}

	/**
	 * With the codes as set here, true for 2 (wait) and 3 (email users).
	 */
	public static boolean isWaitOrUsersType( int option )
	{
		return isWaitType( option ) || isEmailUsersType( option );
	}
}// end class
