/*
 * Builds the frame page for searching groups and IDs. While a group-and-ID job is queued it
 * returns the in-queue popup instead. Otherwise it picks a starting group from the session's
 * report details and points the header's frames at the group and ID link paths.
 */
package wc.browser.common;

import java.util.List;

import unnamed.ListMatcher;
import unnamed.JobLabels;
import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.utils.jobqueue.jobQueue;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;

public class browserSearchMultipleGroups extends BrowserPage {
    private final static String      className = "browserSearchMultipleGroups";
    
    public browserSearchMultipleGroups() {
    }
    
    public browserSearchMultipleGroups( WebApplication newContext ) {
        context = newContext;
        
        initComponents();
    }
    
    private void initComponents() {
        page = new wfwPage();
        header = new DivUpdateBody();
    }
    
    /** Shows the in-queue notice while a job is pending, otherwise the search frame for the first selected group. */
    public String buildSearchPage( String jsMethod ) {
        String groupPathSelected = "";
        
        String result = "";
        
        if( jobQueue.getInstance().isJobEnqueued( JobLabels.gaiLabel() ) ) {
            result = new browserGaiInQueue( context ).buildPopup();
        }
        else {
            // The start group is the first selected group; otherwise the group of the first
            // selected ID, when its uid is 0 or more; otherwise a random group the current user
            // may see. For example, with no groups and IDs ["bob"] whose lookup returns -1, a
            // random allowed group is used.
            List groups = context.threadData.getSession().getReportDetails().groupsGet();
            
            if( groups.size() > 0 ) {
                groupPathSelected = (String) (groups.get( 0 ));
            }
            else
            {
                List ids = context.threadData.getSession().getReportDetails().idsGet();
                if( ids.size() > 0 ) {
                    long groupUid = ListMatcher.getGroupIdOfUser( (String) ids.get( 0 ) );
                    if(  groupUid >= 0 ) {
                        groupPathSelected = "" + groupUid;
                    }
                    else {
                        groupPathSelected =  "" + context.threadData.getSession().getCurrentUser().allowedGaiGet().getRandomGroup();
                    }
                } else {
                    groupPathSelected =  "" + context.threadData.getSession().getCurrentUser().allowedGaiGet().getRandomGroup();
                }
            }
            result = buildFrame( jsMethod, groupPathSelected );
        }
        return result;
    }
    
    public String buildFrame( String jsMethod, String groupPathSelected ) {
        String buildResult = "";
        
        page.set( context.getProductName(), context.getProductType() );
        page.builtBySet( getClass(), className, "buildFrame" );
        
        // jsMethod is appended before toLinkPath and the group after it, so for jsMethod "x" and
        // group 12 the IDs frame gets the converted ".../common/Multiple/G/IDs/" path followed by
        // "12".
        Object[] arguments =
        { "",
        WebMenuBuilder.toLinkPath( "common/Multiple/G/Groups/" + jsMethod ),
         WebMenuBuilder.toLinkPath( "common/Multiple/G/IDs/" ) + groupPathSelected,
        "loadIds()", ""
        };
        
        header.setPageInfo( "Groups and IDs Search", "title1",
                            wfwBody.bgImage, arguments );
       
        addMasterScriptToHeader();
        page.add( header.build() );
        buildResult = page.build();
        
        return buildResult;
    }
    
    /**
     * Always returns true; this page makes no user check of its own.
     */
    @Override
    public boolean isEnabled() {
      
      return true;
    }
}
