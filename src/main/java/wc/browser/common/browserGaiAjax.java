package wc.browser.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.ListMatcher;
import unnamed.GaiFields;
import unnamed.DateFormatter2;
import unnamed.PolicyKey;
import unnamed.WebMenuBuilder;

import wc.utils.gai.gaiFieldData;
import wc.utils.logging.logging;
import wc.utils.wfw.wfwListbox;

/**
 * Implements Ajax functionality for fetching a list of group or ID names
 * based upon partial name typed into an entry field.
 */
public class browserGaiAjax
    extends BrowserPage
{
    //....Class attributes.......................................................
    /** Name of this class for logging and debugging */
    private static final String CLASS_NAME = "browserGaiAjax";

    /** Request for a list of matching names */
    private static final int MATCH_REQUEST = 0;
    /** Request for the IDs of a group */
    private static final int GROUP_REQUEST = 1;


    /** Maximum number of possible items to return */
    private int limit = 10;
    /** Pattern to search for */
    private String pattern = null;
    /** Default value of the Fullname field */
    private String defaultFullname = "-";
    /** Matching entries, if not a group lookup */
    private List<PolicyKey> matches = null;
    //....Instance Attributes....................................................
    /** Whether the request is a lookup of a group's IDs */
    private boolean groupLookup = false;
    //....Constructors...........................................................
    /**
     * Create a new browserGaiAjax.
     */
    public browserGaiAjax()
    {
    } //....End constructor browserGaiAjax()....

    /**
     * Create a new browserGaiAjax.
     *
     * @param context Thread context
     */
    public browserGaiAjax( WebApplication context )
    {
        // The default Fullname comes from the GAI field, or "-" when the field is not defined.
        // Matches whose full name equals this default are listed without a bracketed full name.
        super.context = context;
        //....Get the current value, if any, of the default Fullname.............
        gaiFieldData gai = GaiFields.getInstance().getField( "Fullname" );
        defaultFullname = (gai != null) ? gai.fieldDefaultGet() : "-";
    } //....End constructor browserGaiAjax( context )....
    //....Public Methods.........................................................
    /**
     * Initialize the application object for this thread with any preexisting
     * data.
     */
    @Override
    public void initialize()
    {
        //....Determine if this is either a group lookup or a list of matches....
        String lookupId = context.cgiParser.getParameter( "lookupId" );
        // Any lookupId other than "EMPTY" makes this a group lookup. pattern then holds that path,
        // and "text" and "limit" are not read.
        if( !lookupId.equals( "EMPTY" ) ) {
            groupLookup = true;
            pattern = context.cgiParser.getParameter( "lookupId" );
        }
        //....This is a request for a list of matches for partial name...........
        else {
            //....Get the string to match to.....................................
            pattern = context.cgiParser.getParameter( "text" );

            //....Get the limit of how many matches to return....................
            limit = DateFormatter2.parseInt( 10, context.cgiParser.getParameter( "limit" ) );

            // limit falls back to 10 when the parameter is not a number.
            if( logging.getInstance().pdebugReady() ) {
                logging.getInstance().pdebug( CLASS_NAME, "getData",
                    "Typed in ID (" + pattern + ") with limit of (" + limit + ")" );
            }
            //....Is there text to match?....
            if( !pattern.equals( "EMPTY" ) ) {
                //....Find the list of matching groups or IDs...................
                matches = ListMatcher.findEntriesByName(
                    true, null, pattern );
            }
            //....Nothing typed, so start with a new empty list..................
            else {
                // An empty list makes the response "[]".
                matches = new ArrayList<PolicyKey>();
            }
        }
    } //....End initialize()....
    
    /**
     * Build JSON formatted description of the group selected from the group
     * tree and the IDs it contains.
     * 
     * @return JSON formatted description of the group selection.
     */
    public String buildGroupJson()
    {
        //....Declarations.......................................................
        StringBuffer result = new StringBuffer( "" );
        
        //....Start with general JSON prefix.....................................
        result.append( "{\"groupSelected\":\"" );
        
        //....Find the entry for the looked-up path..............................
        PolicyKey entry
            = ListMatcher.findEntryByPath( pattern );

        //....This is a safety check to make sure the path is found..............
        if( entry != null ) {
            // groupSelected and the hidden SelectedGroup field both carry the entry's parent UID.
            // browserGaiAddSubmit reads SelectedGroup as the parent for an add. When the path is
            // not found, groupSelected and idListbox are both empty strings.
            result.append( "" + entry.getParentUid() );
            
            //....Give name of second element: the id listbox.....................
            result.append( "\",\"idListbox\":\"" );

            //....Add a hidden field for the selected group appended to id list...
            result.append( "<INPUT TYPE=hidden NAME='SelectedGroup' VALUE='" );
            result.append( "" + entry.getParentUid() );
            result.append( "'>" );

            //....Create a listbox......................................
            wfwListbox ids = new wfwListbox();

            //....By default it is fifteen lines high..................
            int size = 15;
            // The Site Analysis view shows 7 rows instead of 15. The onClick handler is chosen
            // separately, by the current page.
            if( "Site Analysis".equals( WebMenuBuilder.CURRENT_VIEW ) ) {
                size = 7;
            }
            //....Do we want site analysis onclick method to fetch info?....
            if( "Site Analysis".equalsIgnoreCase( WebMenuBuilder.CURRENT_PAGE ) ) {
                //....Yes, so create with that onClick handler...............
                ids.set( "Ids", size, "onClick=clearGroups();getIdInfo('single','g',this);" );
            }
            else {
                //....No, so create with other onClick handler................
                ids.set( "Ids", size, "onClick=clearGroups();" );
            }
            //....Make it a multiple select listbox..................
            ids.multipleSet();

            //...Get the ids within the group which is selected..................
            ListMatcher.fillEntryListbox( ids,
                context.threadData.getSession().getCurrentUser().isAdmin(),
                context.threadData.getSession().getCurrentUser().allowedGaiGet(),
                entry.getParentUid() );

            //....Preselect the IDs from the report details......................
            ArrayList<String> items = new ArrayList<String>();
            // The preselected entries are the report detail IDs plus the looked-up entry's own
            // name.
            items.addAll( context.threadData.getSession().getReportDetails().idsGet() );

            //....Add the entry name to the selections...............................
            items.add( entry.getName() );

            int mode = 0;

            //....Choose the listbox build mode......................................
            if( "Site Analysis".equalsIgnoreCase( "add" ) ) {
                mode = 2;
            }
            // The listbox HTML is put inside a JSON string value, so double quotes become single
            // quotes and line breaks become spaces. This keeps the value within one quoted string
            // when the script assigns it to innerHTML.
            ids.defaultSelectionsSet( items );

            //....Turn off the special Javascript formatting.........................
            ids.specialJavascriptFormatSet( false );

            //....Change the double quotes to single quotes, so that the...............
            //....Javascript will work properly when it calls innerHTML................
            result.append( ids.build( mode ).replace( '"', '\'' ).replace( '\n', ' ' ).replace( '\r', ' ' ) );
        } 
        else {
            //....Give name of second element: the group's IDs listbox.........
            result.append( "\",\"idListbox\":\"" );
        }
        
        //....End with general JSON postfix......................................
        result.append( "\"}" );
        
        //....Return the filled buffer...........................................
        return result.toString();
    } //....End buildGroupJson()....

    /**
     * Build the response content.
     *
     * @return Bytes of the response content.
     *
     * @throws Exception If unable to retrieve content.
     */
    @Override
    public byte[] getBinaryContent()
        throws Exception
    {
        //....Declarations.......................................................
        StringBuffer result = new StringBuffer( "" );
        
        if( !groupLookup ) {
            //....Declarations...................................................
            int counter = 0;

            // The response is a JSON array of display strings, one per matching entry.
            result.append( "[" );

            //....Build the array..............................................
            for( Iterator<PolicyKey> iterator = matches.iterator();
                iterator.hasNext(); ) {
                //....Get the current object.......................................
                PolicyKey current = iterator.next();

                //....Encase in quotes so after escaping it will be a string.......
                result.append( "\"" );
                //....Does it begin with the given name string?....................
                if( current.getFullname().startsWith( pattern ) ) {
                    //....Yes, so return only the current name...................
                    result.append( current.describeFor(
                        current.getName() ) );  }
                else {
                    //....No, so return name with possible fullname..............
                    result.append( current.getName() );
                    // The name is followed by the full name in brackets, for example "user1 (Full
                    // Name)", unless the full name is the field default.
                    if( !current.getFullname().equals( defaultFullname ) ) {
                        result.append( " (" );
                        result.append( current.getFullname() );
                        result.append( ")" );
                    }
                }

                //....Close the string.............................................
                result.append( "\"" );

                //....Enforce limit for those who return too much..................
                if( counter++ > limit ) {
                    break;
                }

                //....Add a comma only if there is another item.....................
                if( iterator.hasNext() ) {
                    // A comma goes only between items, so the array never ends in a trailing
                    // comma.
                    result.append( "," );
                }
            }
            result.append( "]" );
        } //....End if( !groupLookup )....
        else {
            result.append( buildGroupJson() );
        }
        
        //....Log the returning content..........................................
        if( logging.getInstance().pdebugReady() ) {
            logging.getInstance().pdebug( CLASS_NAME, "buildBytes", "Returning(" + result.toString() + ")" );
        }

        //....Return result as an array of bytes..................................
        return result.toString().getBytes();
    } //....End getBinaryContent()....

    /**
     * Tell if user is allowed to initiate this page for the given thread context.
     * Anybody can call this method.
     * 
     * @return Whether current user has permission to initiate this page or not.
     */
    @Override
    public boolean isEnabled()
    {
        // There is no permission check, so any session may fetch names and group listings.
        boolean retval = true;

        //....Return our findings................................................
        return retval;
    } //....End isEnabled()....
    //...End Methods.............................................................
} //....End class browserGaiAjax....
