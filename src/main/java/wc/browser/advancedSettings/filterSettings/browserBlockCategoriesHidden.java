package wc.browser.advancedSettings.filterSettings;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.BrowserPage;
import unnamed.Category;
import unnamed.DivUpdateBody;
import unnamed.ListMatcher;
import unnamed.PolicyRegistry;
import unnamed.StringUtil;
import unnamed.TimeframeFilterManager;
import unnamed.WebApplication;

import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.policy.policyDataBlock;
import wc.utils.timeframes.filter.TimeframeFilter;
import wc.utils.wfw.wfwPage;

/**
 * Builds the hidden data frame whose script pushes the selected block policy's groups, IDs,
 * categories, mode and URLs into the form in the sibling "display" frame.
 */
public class browserBlockCategoriesHidden extends BrowserPage
{
	private static final String className = "browserBlockCategoriesHidden";
	private String  policyName = null;
	private policyDataBlock policy = null;

	
	
	/**
	 * Defaut Constructor
	 */
	public browserBlockCategoriesHidden()
	{
	}

	/**
	 * Create Constructor
	 * @param _context
	 */
	public browserBlockCategoriesHidden(WebApplication _context)
	{
		super.context = _context;
		initFields();
	}


private void initFields()
{	
	super.page = new wfwPage();
	super.header= new DivUpdateBody();
}
	

	
	

	
	/**
	 * Reads the policy name from the query. "EMPTY" means no policy, and policy stays null. A
	 * missing BLOCK policy also leaves policy null, and getContent then renders empty lists.
	 */
	public void loadPolicy(){
		policyName = StringUtil.decodePercentEncoding( unnamed.DateFormatter2.valueOrDefault( "EMPTY", super.context.threadData.getRequest().getQuery() ) );

		if(!policyName.equals("EMPTY"))// policy name given, so load data.
        {
    			if( logging.getInstance().pminReady() )
                logging.getInstance().pmin( className, "getData", "Loading policy ("+policyName+")" );
        		policy = (policyDataBlock) PolicyRegistry.getInstance().getPolicy( "BLOCK", policyName );
        }
		else
        {
    			if( logging.getInstance().pminReady() )
                logging.getInstance().pmin( className, "getData", "No policy to load." );
        		//policyName is empty so don't load policy.
        }
	}
	
	/**
	 * Generate the top frame content.
	 */
	@Override
	public String getContent()
	{
		//load the policy.
		loadPolicy();

		ArrayList groupNames = new ArrayList();
		ArrayList groupIds = new ArrayList();
		ArrayList userIds = new ArrayList();

		//load the groups and ids for the policy.
		if( policy != null )
		{
			for (Long groupId : policy.groupsGet())
			    if (ListMatcher.hasGroup(groupId))
			    {
			        groupNames.add(ListMatcher.getGroupName(groupId));
			        groupIds.add(groupId+"");
			    }

			for (String userId : policy.usersGet())
			    userIds.add(userId);
		}
		return buildGaiHiddenPage(groupNames, groupIds, userIds);
  }


	public String buildGaiHiddenPage(ArrayList groupNames, ArrayList groupIds, ArrayList userIds)
	{
		StringBuffer content = new StringBuffer();
		//here we use the hidden frame to fill in the two fields with the selected policy info
		//as if they had actually done it themselves.


		try {
			super.context.responseHeaders.setHtml( super.context.getServerVersion(), true, false );
			super.page.set(super.context.getProductName(), super.context.getProductType());
			super.page.builtBySet( this.getClass(), "browserBlockCategoriesHidden", "buildGaiHiddenPage" );

			content.append( super.page.buildHiddenFrameHeader() );
			content.append( "\n" );

			content.append( "<SCRIPT LANGUAGE=\"JavaScript1.2\">" );
			content.append( "\n" );
			
			//need to pass the selected info back to the top frame.
			content.append( "var selectedGroups='" );
				content.append( "<TEXTAREA NAME=\"" );
				content.append( super.context.cgiParser.getGroupsFieldName() );
				content.append( "\" CLASS=\"form1\" ROWS=\"2\" COLS=\"30\">" );
				//if we have group data then add the names
				if( groupNames.size() > 0 )
				{
					for( Iterator iter = groupNames.iterator(); iter.hasNext(); )
					{
						// HTML-escape first because the text lands inside a TEXTAREA, then
						// JS-escape because that markup sits in a single-quoted script string;
						// reversing the order would HTML-encode the JS escapes.
						content.append( jsStringEscape( htmlTextEscape( (String)iter.next() ) ) );
						if( iter.hasNext() )
							content.append("\\n");
					}
				}
				content.append( "</TEXTAREA>" );

				content.append( " " );
				
				content.append( "<INPUT TYPE=\"hidden\" NAME=\"" );
				content.append( super.context.cgiParser.getGroupIdsFieldName() );
				content.append( "\" VALUE=\"" );
				//if we have group data then add the ids as hidden input field
				if( groupIds.size() > 0 )
				{
					for( Iterator iter = groupIds.iterator(); iter.hasNext(); )
					{
						// Group IDs are not escaped; they are built from Long values, so they hold
						// only digits and a minus sign.
						content.append( (String)iter.next() );
						if( iter.hasNext() )
							content.append("\\n");
					}
				}
				// Closes the hidden input's value, then the JavaScript string literal that started
				// as selectedGroups.
				content.append( "\">';\n" );


			content.append( "var selectedIds='" );
				content.append( "<TEXTAREA NAME=\"" );
				content.append( super.context.cgiParser.getIdsFieldName() );
				content.append( "\" CLASS=\"form1\" ROWS=\"2\" COLS=\"30\">" );
				if( userIds.size() > 0 )
				{
					for( Iterator iter = userIds.iterator(); iter.hasNext(); )
					{
						content.append( jsStringEscape( htmlTextEscape( (String)iter.next() ) ) );
						if( iter.hasNext() )
							content.append("\\n");
					}
				}
				content.append( "</TEXTAREA>';\n" );

			//so here we use policy name and just call the js which does the work.
			content.append( "function setBlockPolicy()\n" );
			content.append( "{\n" );
			String js_policyName;
			
			// "Create new policy" is a menu choice, not a real name, so the name field gets a
			// prompt instead.
			if( policyName.equals( "Create new policy" ) )
             js_policyName = "Enter New Policy Name Here";
         else
             js_policyName = policyName;
			
				content.append( "\tparent.display.document.Form1.policyName.value" );
				content.append( "=\"" );
				// escaped for use inside a JavaScript string literal
				content.append( js_policyName.replace( "\\", "\\\\" ).replace( "\"", "\\\"" ).replace( "<", "\\x3C" ) );
				content.append( "\";\n" );


				// no delete for a new policy or for Default.
				if( policyName.equals( "Create new policy" ) || policyName.equals( "Default" ) )
				{
					content.append( "\tparent.display.document.Form1." );
					content.append( "Delete" );
					content.append( ".disabled" );
					content.append( " = true;\n" );
				}
				else
				{
					content.append( "\tparent.display.document.Form1." );
					content.append( "Delete" );
					content.append( ".disabled" );
					content.append( " = false;\n" );
				}

				if( policyName.equals( "Default" ) )
				{
					content.append( "\tparent.display.document.Form1.policyName" );
					content.append( ".disabled" );
					content.append( " = true;\n" );
				}
				else
				{
					content.append( "\tparent.display.document.Form1.policyName" );
					content.append( ".disabled" );
					content.append( " = false;\n" );
				}


				content.append( "\tvar myradio;\n" );


			//this data is positional and has to be parsed by index number.
			listhackInterface.getInstance().getCategorySet().size();

			//if we are here for a create, start from the Default policy.
			if (policyName.equals("Create new policy"))
				policy = (policyDataBlock) PolicyRegistry.getInstance().getStartupPolicy( "Default", "BLOCK");
			
			
			for( Iterator it = listhackInterface.getInstance().getCategorySet().iterator(); it.hasNext(); )
			{
				Category cat = (Category) it.next();
				int idx = listhackInterface.getInstance().getIndex( cat );
				// Download, multimedia and SSL categories are skipped, so their radios in the
				// display frame are left as they are.
				if( listhackInterface.getInstance().isDownloads( idx ) || listhackInterface.getInstance().isMultimedia( idx ) || listhackInterface.getInstance().isSsl( idx ) )
					continue;

				

				content.append( "\tmyradio = " );
				content.append( "parent.display.document.Form1.categoryIndex" );
				content.append( idx );
				content.append( ";\n\tif( myradio )\n\t{\n" );

				// A category the policy blocks gets its time frame in its hidden exception field,
				// in the form the submit reads back (policyDataBlock.setField); an allowed one gets
				// the all-day frame its clock starts from.
				Integer filterUid = policy != null ? policy.getCategoryBlockedInfo( idx ) : null;
					content.append( "\t\tparent.display.document.Form1.hiddencategoryexception" );
					content.append( idx );
					content.append( ".value=\"" );
					content.append( filterUid != null ? timeFrameField( filterUid ) : "" + policyDataBlock.BLOCK_ALL_DAY );
					content.append( "\";\n" );

				// The display frame's first radio is Block (value 1), its second Allow (value 0).
				content.append( "\t\tmyradio[" );
				content.append( 0 );
				content.append( "].checked = " + ( filterUid != null ) + ";\n" );
				content.append( "\t\tmyradio[" );
				content.append( 1 );
				content.append( "].checked = " + ( filterUid == null ) + ";\n" );
				content.append( "\t}\n" );
			}


			content.append( "\tparent.gaiselected_load();\n" );                                                                        
				
				content.append( "\tparent.display.updateBlockAllowClasses( 'radio', 'categoryIndex' );\n" ); 
			
				content.append( "\tparent.display.g_gizmo.hideGizmo();\n" );

				content.append( "\tmyradio = parent.display.document.Form1.blockorallow;\n\tif( myradio )\n\t{\n" );
				// A null policy, or one that is not a block list, selects the allow radio.
				if (policy != null && policy.isBlockList() )
				{
					content.append( "\t\tmyradio[0].checked = true;\n" );
					content.append( "\t\tmyradio[1].checked = false;\n" );
					content.append( "\t\tvar bl = parent.display.document.getElementById(\"blockorallow0\");\n" );
					content.append( "\t\tif( bl ) bl.className = \"block\";\n" );
					content.append( "\t\tvar al = parent.display.document.getElementById(\"blockorallow1\");\n" );
					content.append( "\t\tif( al ) al.className = \"form1\";\n" );
				}
				else
				{
					content.append( "\t\tmyradio[0].checked = false;\n" );
					content.append( "\t\tmyradio[1].checked = true;\n" );
					content.append( "\t\tvar bl = parent.display.document.getElementById(\"blockorallow0\");\n" );
					content.append( "\t\tif( bl )\n\t\t\tbl.className = \"form1\";\n" );
					content.append( "\t\tvar al = parent.display.document.getElementById(\"blockorallow1\");\n" );
					content.append( "\t\tif( al )\n\t\t\tal.className = \"allow\";\n" );
				}
				content.append( "\t}\n" );

			if( policy != null )
			{
				content.append( "\tif( parent.display.document.Form1.urls )\n" );
				content.append( "\t\tparent.display.document.Form1.urls.value=\"" );
				for( Iterator urls = policy.urlsGet().iterator(); urls.hasNext(); )
				{
					content.append( jsStringEscape( (String)urls.next() ) );
					// Each URL is followed by an escaped CRLF, so the textarea value also ends
					// with one, e.g. two URLs give "a\r\nb\r\n".
					content.append("\\r\\n");
				}
				content.append( "\";\n" );
			}
			

			content.append( "}\n" );

				// Set last in the script, so it is defined only once everything above has been
				// written.
				content.append( "var DONE='true';\n" );



			content.append( "</SCRIPT>" );
			content.append( "\n" );

			content.append( "<BODY BGCOLOR=white" );

			// setBlockPolicy runs only when a policy name was given; an empty name leaves the
			// display frame untouched.
			if ( ( policyName != null ) && !policyName.equals( "" ) && !policyName.equals( "EMPTY" ) )
			{
			    content.append( " onLoad=\"setBlockPolicy();\"" );		    
			}
			content.append( ">" );

				content.append( "<CENTER><BR><BR><BR><BR><BR><BR>" );
				content.append( "This is a hidden \"data\" frame." );
				content.append( "</CENTER>" );

			content.append( "</BODY>\n" );

		content.append( "</HTML>\n" );

		} catch( Exception e ) {

			if( logging.getInstance().perrReady() )
				logging.getInstance().perrStackTrace( className, "buildGaiHiddenPage", e );

			// On any failure the partial page is dropped and a minimal frame is sent with
			// placeholder variables and no onLoad, so the display frame is not driven with
			// half-built data.
			content = new StringBuffer();
			super.page.set( super.context.getProductName(), super.context.getProductType() );
			super.page.builtBySet( this.getClass(), "browserBlockCategoriesHidden", "buildGaiHiddenPage" );

			content.append( super.page.buildHiddenFrameHeader() );
			content.append( "\n" );

			content.append( "<SCRIPT LANGUAGE=\"JavaScript1.2\" TYPE='text/javascript'>\n" );
				content.append( "var selectedGroups='&nbsp;';\n" );
				content.append( "var selectedIds='&nbsp;';\n" );
				content.append( "var DONE='&nbsp;';\n" );
			content.append( "</SCRIPT>\n" );
			content.append( "<BODY BGCOLOR=white>" );

				content.append( "<CENTER><BR><BR><BR><BR><BR><BR>" );
				content.append( "This is a hidden \"data\" frame." );
				content.append( "</CENTER>" );

			content.append( "</BODY>\n" );

			content.append( "</HTML>\n" );


		}





		return content.toString();
	};

	
	/**
	 * A blocked category's time frame as its clock field holds it: the low and high half-hour
	 * masks of its filter ("mask" when both are the same) when every day is the same, else the
	 * filter's uid. A missing filter blocks all day, as policyDataBlock.isCategoryBlocked does.
	 */
	private static String timeFrameField( int filterUid )
	{
		TimeframeFilter filter = TimeframeFilterManager.getInstance().getFilter( filterUid );
		if( filter == null )
			filter = TimeframeFilterManager.getInstance().getDefaultFilter( TimeframeFilter.FilterType.BLOCK );
		long[][] days = filter.getData();
		for( long[] day : days )
			if( day[0] != days[0][0] || day[1] != days[0][1] )
				return "" + filter.getUid();
		return days[0][0] == days[0][1] ? "" + days[0][0] : days[0][0] + "_" + days[0][1];
	}

	/**
	 * Escapes text for use inside a JavaScript string literal.
	 */
	private static String jsStringEscape( String s )
	{
		StringBuilder sb = new StringBuilder();
		for( int i = 0; i < s.length(); i++ )
		{
			char c = s.charAt( i );
			switch( c )
			{
				case '\\': sb.append( "\\\\" ); break;
				case '\'': sb.append( "\\'" ); break;
				case '"': sb.append( "\\\"" ); break;
				case '<': sb.append( "\\x3C" ); break;
				case '>': sb.append( "\\x3E" ); break;
				case '\r': sb.append( "\\r" ); break;
				case '\n': sb.append( "\\n" ); break;
				case '\u2028': sb.append( "\\u2028" ); break;
				case '\u2029': sb.append( "\\u2029" ); break;
				default: sb.append( c );
			}
		}
		return sb.toString();
	}

	/**
	 * Encodes plain text for use as HTML element content.
	 */
	private static String htmlTextEscape( String s )
	{
		return s.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" )
				.replace( "\"", "&quot;" ).replace( "'", "&#39;" );
	}

	@Override
	public boolean isEnabled()
	{		
		if( context.threadData.getSession().getUser().isAdmin() )
			return context.config.licenseFeatures.isEnabledFeature();			
		return false;		
	}

};
