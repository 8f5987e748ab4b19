/*
 * Builds the HTML policy report pages and applies add, modify and delete requests for threshold,
 * display-categories and maximum-IDs policies held in PolicyRegistry. The constructor binds an
 * instance to a session and to a browserAllowedGaiData holding group "1", and both are reused by
 * the report methods. Report methods gather categories, the group tree and registered policies,
 * then wrap the body with ReportStrings.createHtmlDocument using the license report title and
 * subtitle. The three setters follow one order: build the new policy from posted fields, collect
 * the old policy's members, queue a job for the new members, queue a reset job for dropped
 * members, replace the policy in the registry, save, and push policies to secondaries when there
 * are any. deletePolicy ends with the same save, queue and transfer steps.
 */
package wc.jetty.jal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import unnamed.PolicyConfiguration;
import unnamed.ListMatcher;
import unnamed.GroupUpdateOperation;
import unnamed.StaticRegistry;
import unnamed.GroupsReloadJob;
import unnamed.Category;
import unnamed.PolicyRegistry;
import unnamed.CategoryConstants;
import unnamed.ReportStrings;
import unnamed.StringUtil;
import unnamed.RequestTimer;

import wc.browser.accounts.browserAllowedGaiData;
import wc.cf.server.cfsCfgMaster;
import wc.jetty.jettySessionData;
import wc.jetty.jettySessionManager;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.policy.policyData;
import wc.utils.policy.policyDataDisplayCategories;
import wc.utils.policy.policyDataMaxIds;
import wc.utils.policy.policyDataThreshold;
import wc.utils.utilProperties;

  /**
   * One instance serves one session id; all state beyond the two fields below lives in shared
   * singletons such as PolicyRegistry, jobQueue and listhackInterface.
   */
  public class jalReportsPolicy
    {
      private static final String CURRENT_CLASS_NAME = "jalReportsPolicy" ;

	/**
	 * Read only by getGroupsAndIDs, which shows the authenticated user name in the table title.
	 */
	private jettySessionData	sessionData = null;
	/**
	 * Holds group "1", added in the constructor, and is passed to buildGroupTree and
	 * policyData.toHtml when rendering.
	 */
	private browserAllowedGaiData enterprise = null;

      public jalReportsPolicy ( String sessionId )
	{
	  // look up session.
	  sessionData =
	    jettySessionManager.getInstance().getSession( sessionId );
	  // When the manager has no session for this id a fresh object is made, so sessionData is
	  // never null afterwards and getGroupsAndIDs calls authUserGet without a check.
	  if ( sessionData == null )
	    { sessionData = new jettySessionData( sessionId ); }

	  enterprise = new browserAllowedGaiData();
	  enterprise.addGroup ( "1" );
	}

      /**
       * Lists each auditable category with its classification name in one report table; categories
       * for which isAuditable2 is false are left out.
       */
      public String getCategoryClassifications( )
       {
       	Vector categoryClassificationsVector = new Vector();
       	Vector categoryName_classificationVector = new Vector();

       	Set categories = listhackInterface.getInstance( ).getCategorySet();
       	// Copying into a TreeSet sorts the categories by their natural ordering, so Category
       	// objects must be mutually comparable or addAll throws ClassCastException.
       	Set categoriesSorted = new TreeSet();
       	categoriesSorted.addAll( categories ) ;
       	Iterator categories_it = categoriesSorted.iterator() ;
       	while ( categories_it.hasNext() )
         {
         	Category current_category = (Category) categories_it.next() ;

         	// Both vectors are appended in the same branch, so index i in each refers to the same
         	// category, which is what the table builder pairs up.
         	if ( current_category.isAuditable2() )
         	 {
		   categoryClassificationsVector.addElement(
                     current_category.getName( ) );

         	   categoryName_classificationVector.addElement(
                     CategoryConstants.getClassificationName(
                     current_category.getClassification() ) );
                 }
         }


       	// titles.
       	String titleLeft = "" ;
        // cfgGet is called before the static licenseFeatures field is read; its return value is
        // not used here.
        array.getInstance().cfgGet();
       	titleLeft =
          cfsCfgMaster.licenseFeatures.getReportTitle() ;

        array.getInstance().cfgGet();
       	return ReportStrings.createHtmlDocument(
       	  false,
          titleLeft,
          cfsCfgMaster.licenseFeatures.getReportSubtitle(),
          " - Policy Report",
          ( ReportStrings.buildCategoryClassificationTable(
              "",
              "rbPolicyCatClass",
              ReportStrings.infoLabel,
              "Category Classifications",
              utilProperties.
                getPropValue( "propsGlobalStrings", "global.categoryName", "ERROR" ),
              utilProperties.
                getPropValue( "propsGlobalStrings", "global.categoryClassification", "ERROR" ),
              categoryClassificationsVector,
              categoryName_classificationVector,
             "" ) ) ).toString();
      }

      /**
       * Renders the group tree rooted at the "Enterprise" group, a hidden block of timing and
       * memory figures, and a legend, all inside one groups-and-IDs table.
       */
      public String getGroupsAndIDs( )
       {
	String methodName = "getGroupsAndIDs" ;
	String
	   startSet =
	     "<LI CLASS=liid><B>&#183;</B> " ;
        RequestTimer startTime = new RequestTimer();

	StringBuffer content = new StringBuffer();

	// Opens the preformatted block that is closed at the end of the memory section, after the HTML
	// comment.
	content.append( "<PRE><FONT class=DataLabel>" );
        RequestTimer treeTimer = new RequestTimer();

        // The tree is built from the group id found under the "Enterprise" key, with the
        // enterprise data holding group "1".
        content.append( ListMatcher.buildGroupTree(
	  true,
	  enterprise,
          ListMatcher.getGroupIdByKey( "Enterprise" ),
          "" ) ) ;
	  // When pmin logging is ready, the registry table entries are written to the log as text.
	  if ( logging.getInstance().pminReady() )
	    logging.getInstance().pmin(
	      CURRENT_CLASS_NAME,
	      methodName,
	      "SJN::" + StaticRegistry.getInstance()
	         .getTable().getEntries().toString() ) ;

	// Everything appended from here up to the closing marker sits inside an HTML comment, so it
	// appears only in the page source.
	content.append( "<!--\n" ) ;
	content.append( "Timer => <B>" +
	  treeTimer.describe() +
	  "</B>\n" ) ;
	content.append( "-+-[ Memory Stats ]---\n" );
	// memory values are in bytes; dropping the last six digits shows them in MB
	content.append( " |-- Max:   (<B>" +
	   Runtime.getRuntime().maxMemory() ) ;
	// Example: maxMemory of 2147483648 appends "(<B>2147483648"; deleting the last six characters
	// of the buffer leaves "(<B>2147", then " MB</B>)" follows.
	content.delete(
	    content.length() - "000000".length() ,
	    content.length() ) ;
	content.append( " MB</B>)" );
	content.append( " |-- Total: (<B>" +
	  Runtime.getRuntime().totalMemory() ) ;
	content.delete(
	    content.length() - "000000".length() ,
	    content.length() ) ;
	content.append( " MB</B>)" );
	content.append( " |-- Free:  (<B>" +
	  Runtime.getRuntime().freeMemory() ) ;
	content.delete(
	    content.length() - "000000".length() ,
	    content.length() ) ;
	content.append( " MB</B>)" );
	// Used memory is total minus free, read in two separate calls, then trimmed the same way as
	// the lines above.
	content.append( " |-- Used:  (<B>" +
	  ( Runtime.getRuntime().totalMemory() -
	    Runtime.getRuntime().freeMemory() ) ) ;
	content.delete(
	    content.length() - "000000".length() ,
	    content.length() ) ;
	content.append( " MB</B>)" );
	content.append( "-->\n" ) ;
	content.append( "</FONT></PRE><BR>\n" );

			// Show LEGEND.
	content.append( "<B>Notes:</B>" ).append( "\n" ) ;
	content.append( "<UL>" ).append( "\n" ) ;
	// startSet prefixes each legend item with a list tag and a bold middle-dot bullet.
	content.append( startSet ).append(
	"Groups are <B>bolded</B> and IDs are not." ).append( "\n" ) ;
	content.append( startSet ).append(
	"The number of IDs within a group is denoted by parentheses." ).
	   append( "\n" ) ;
	content.append( startSet ).append(
	"If an ID has a full name, its login name is shown in parentheses." ).
	   append( "\n" ) ;
	content.append( "</UL>" ).append( "\n" ) ;

			// Prepare output

        if ( logging.getInstance().pminReady() )
          logging.getInstance().pmin(
            CURRENT_CLASS_NAME,
            methodName,
            "time to create groups and ids policy report(" +
            startTime.describe() + ")" ) ;
        // The title comes from the static licenseFeatures field, while the subtitle is read from
        // the object that cfgGet returns.
        array.getInstance().cfgGet();
       	return ReportStrings.createHtmlDocument(
       	  false,
       	  cfsCfgMaster.licenseFeatures.getReportTitle(),
          array.getInstance().cfgGet().licenseFeatures.getReportSubtitle(),
       	  " - Policy Report",
       	  ( ReportStrings.buildGroupsAndIDsTable(
       	      "",
              "rbPolicyGai",
              ReportStrings.infoLabel,
              "Groups and IDs for \"" + sessionData.authUserGet() + "\"",
              content,
              "" ) ) ).toString();
       }


      /**
       * The method returns a page listing policies of the type provided
       *
       * @param type A String representation of the type of policy to be listed (e.g. DISPLAY_CATEGORIES).
       *
       * If type is null then no policies are listed.
       */

      public String getPolicy( String type )
       {
	// Builds a page of every non-default policy of the given type, each rendered by its own
	// toHtml.
	String methodName = "getPolicy" ;

	StringBuffer content = new StringBuffer() ;

	// With a null type the content stays empty and the page has only its title parts.
	if( type != null )
	  {
                // A count greater than 1 indicates that there are policies other than the Default policy.

            if( PolicyRegistry.getInstance().countPolicies( type.toUpperCase() ) > 1 )
              {
                // An explanatory Default-policy table is put first, ahead of the individual
                // policies.
                content.append( ReportStrings.buildGroupsAndIDsTable(
             	"",
                  "rbPolicyGai",
                  ReportStrings.infoLabel,
                  "Default Policy",
                  new StringBuffer( "All users and groups are initially assigned to " + "the \"Default\" policy. Those users and groups will not be displayed here. " + "This report displays users and groups assigned to customer-related policies and policies other than \"Default\"." ),
                  "" ) ) ;
              // The type is upper-cased for both the count and the iteration, so "threshold" and
              // "THRESHOLD" give the same page.
              Iterator iter = PolicyRegistry.getInstance().getPolicies( type.toUpperCase() ) ;
              while( iter.hasNext() )
                {
		  policyData p = (policyData) iter.next();
                // Don't include the Default policy
                  if( p == PolicyRegistry.getInstance().getStartupPolicy("Default", p.typeUidGet() ) )
                    continue;
                  content.append( p.toHtml(
  		    true,
		    enterprise ) );
		}
	      }
	    else
	      {
                // When the count is 1 or less, only this single notice is shown.
                content.append( ReportStrings.buildGroupsAndIDsTable(
             	"",
                  "rbPolicyGai",
                  ReportStrings.infoLabel,
                  "Default Policy",
                  new StringBuffer( "All users are currently using the default policy." ),
                  "" ) ) ;
              }

          }

        array.getInstance().cfgGet();
       	return ReportStrings.createHtmlDocument(
       	  false,
       	  cfsCfgMaster.licenseFeatures.getReportTitle(),
          array.getInstance().cfgGet().licenseFeatures.getReportSubtitle(),
       	  " - Policy Report",
       	  content.toString() ).toString();
       }

      /**
       * Method returns the number of Max IDs
       *
       * @param ptype The uid of the Max IDs policy.
       * @return int representing the number of Max IDs
       *
       */

      public final int getMaximumIDs ( String ptype )
       {
         // Precondition: ptype must name a registered MAX_IDS policy, since the result of
         // getPolicy is cast and used without a null check.
         return ((policyDataMaxIds) PolicyRegistry.getInstance().getPolicy( "MAX_IDS", ptype ) ).getMaximumIds() ;
       }

      /**
       * This method returns the uids of all policies given a policy type.
       *
       * @param type A String representation of the type of policy to be listed (e.g. DISPLAY_CATEGORIES).
       */

      public final ArrayList<String> getPolicies( String type )
        {
           // Unlike getPolicy, the type is passed as given, not upper-cased; the list includes
           // every policy the registry returns, Default among them, in its iteration order.
           Iterator iter = PolicyRegistry.getInstance().getPolicies( type );
           ArrayList<String> ptList = new ArrayList<>( );

           while( iter.hasNext() )
            { ptList.add (((policyData) iter.next()).uidGet( )); }

           return ptList ;
        }

      /**
       * This method deletes a policy, and moves its groups and users to the customer Default policy
       */

      public final void deletePolicy( String pType, String pID )
        {
           // Deletes one policy, folds its groups and users into the Default policy of the same
           // type, and queues a job that sets the affected members back to Default.
           String cl = "jalReportsPolicy";
           String mn = "deletePolicy" ;
           if( logging.getInstance().pminReady() )
              logging.getInstance().pmin( cl, mn, "Deleting policy type(" +
                 pType + "),uid(" + pID + ")");

         // get policy based on policy type and id

           policyData ptoDelete = PolicyRegistry.getInstance().getPolicy( pType, pID );
           policyData defaultP = PolicyRegistry.getInstance().getStartupPolicy( "Default", pType );

           // If either the policy or the Default of that type is missing, an error is logged and
           // nothing is changed.
           if ( (ptoDelete == null) || (defaultP == null) )
            {
              if( logging.getInstance().perrReady() )
                logging.getInstance().perr( cl, mn, "ERROR:unable to find policy type(" +
		    pType + "),uid(" + pID + ")");
              return ;
            }

           // The two addAll calls change the Default policy's own sets, so the merge takes effect
           // in the registry object itself.
           defaultP.groupsGet().addAll( ptoDelete.groupsGet() ) ;
           defaultP.usersGet().addAll( ptoDelete.usersGet() ) ;

           // Above merges the users and groups from the deleted policy into the Default policy.
           // Let's remove any redundant users, that already belong to a group currently belonging to default.
           HashSet groupList =   defaultP.groupsGet() ;
           Iterator usersIt = defaultP.usersGet().iterator();
           while( usersIt.hasNext() )
             {
                String name = (String) usersIt.next();
                // The user's group id is boxed as a Long so contains compares it with the Long
                // group ids; for example a user in group 42 is dropped when 42 is already in
                // Default, since the group covers them.
                Long gId = new Long( ListMatcher.getGroupIdOfUser( name ) );
                if( groupList.contains( gId ) )
                  usersIt.remove();
             }

           // Remove this policy from the registry.

           PolicyRegistry.getInstance().removePolicy( pType, pID ) ;
           
           PolicyRegistry.getInstance().save();
           
           // Only the field matching the deleted policy's type is set to "Default"; any other type
           // adds no field to the operation.
           GroupUpdateOperation gUpdateOperation =
             new GroupUpdateOperation();
           if( pType.equals(
              	"MAX_IDS" ) )
             gUpdateOperation.addField(
               "maxIdsUid", "Default" );
           else if( pType.equals(
                 "THRESHOLD" ) )
             gUpdateOperation.addField(
               "thresholdUid", "Default" );
           else if( pType.equals(
                 "DISPLAY_CATEGORIES" ) )
             gUpdateOperation.addField(
               "displayCategoriesUid", "Default" );

           // The job uses the deleted policy's own members, not the pruned Default user set, so
           // users removed above are still reset individually.
           gUpdateOperation.getGroups().
             addAll( ptoDelete.groupsGet() );
           gUpdateOperation.getUsers().
             addAll( ptoDelete.usersGet() );

           GroupsReloadJob job = new GroupsReloadJob(
             gUpdateOperation );
           job.setDescription(
             "Deleting " + pType.toLowerCase() + " policy" );

           jobQueue.getInstance().enqueue(
             job, true );

           // When secondaries exist, the whole policy set is transferred to them after the local
           // save.
           if( array.getInstance().hasSecondaries() )
            new PolicyConfiguration().transferPoliciesTo(
                array.getInstance().arraysCommGet() );

        }

       /**
        * Add or modify a threshold policy in the list of managed policies.
        *
        * Note: there are no validity checks on submitted data. It is the responsibility of the entity that provides the data.
        *
        * @param postData the submitted fields from the add/modify threshold policy HTML page.
        *
        */

    public final void setThresholdsPolicy( HashMap<String,String> postData )
     {
      	String
         cl = "jalReportsPolicy",
         mn = "setThresholdsPolicy" ;
      // Posted fields: gaiGroupList is a comma-separated list of group ids, policy is the uid of
      // the stored policy being edited, selected_policy is the uid for the new object, and
      // gaiIDList is a comma-separated list of user names.
      String enterpriseIDs = postData.get( "gaiGroupList" );
      String groupIDOrName = postData.get( "policy" );
      String selectedPolicy = postData.get( "selected_policy" );
      String userNames = postData.get( "gaiIDList" );

      if( logging.getInstance().pminReady() )
         logging.getInstance().pmin( cl,
	        mn, "Adding/Modifying Thresholds policy" );

      // A fresh policy object is filled from the form and later replaces the stored one, so
      // settings not posted are not carried over.
      policyDataThreshold pdp =
        new policyDataThreshold();

      // The uid is normalized and cut to at most 54 characters when longer than 55; a 60-character
      // name keeps its first 54.
      if( selectedPolicy != null )
        { // Set uid if specified( not set if new policy )
          selectedPolicy =
            StringUtil.normalizeName( selectedPolicy ) ;
          if( selectedPolicy.length() >
          	55 )
            selectedPolicy = selectedPolicy.substring(
               0, 54 ) ;
          pdp.uidSet( selectedPolicy ) ;
        }

        // iterate through custom categories
      Set cats = listhackInterface.getInstance().
        getCategorySet();
      Iterator it = cats.iterator() ;
      while( it.hasNext() )
        {
          Category t = (Category) it.next();
          // The threshold for each category is read from the field named "categoryIndex" plus that
          // category's index and passed on as the raw string, null when absent.
          int index = listhackInterface.getInstance().getIndex(
          	t ) ;
          pdp.setVisitThreshold(
            index, postData.get(
              "categoryIndex" + index ) );
        }

    // Holds the old policy's group ids as Long and user names as String; whatever is still here
    // after the submission is processed is reset to Default.
    ArrayList<Object> userAndGroupList = new ArrayList<>();
		policyData data = PolicyRegistry.getInstance( ).getPolicy(
      "THRESHOLD", groupIDOrName );
         if (data != null) // policy currently exists
           {
             userAndGroupList.addAll(
               data.groupsGet() );
             userAndGroupList.addAll(
               data.usersGet() );
           }

	// groups is the new policy's own set, so adding to it assigns the group to the new policy.
	HashSet<Long> groups = pdp.groupsGet();
	final GroupUpdateOperation gUpdateOperation = new GroupUpdateOperation();
	gUpdateOperation.addField( "thresholdUid", pdp.uidGet() );

	// An empty group list skips group handling.
	if ( ! enterpriseIDs.isEmpty() )
	{

	String[]	enterpriseEntries = enterpriseIDs.split( "," );	// iterate group IDs

		for( String entry : enterpriseEntries )
		{
			// Each entry must be a plain number; an entry with spaces such as " 13" makes
			// parseLong throw NumberFormatException.
			long thisGroupId = Long.parseLong( entry ) ;
				groups.add( thisGroupId ) ;
				ArrayList<String> names 	= ListMatcher.getGroupNames( thisGroupId );
				// Users of a group that stays assigned are taken off the reset list, so they are
				// not reset one by one; remove takes out only the first match.
				for ( String name : names ) { 	userAndGroupList.remove( name ); }
				// Boxing to Long makes remove compare by value against the stored Long group ids.
				userAndGroupList.remove( new Long( thisGroupId ) );

				gUpdateOperation.addGroup( thisGroupId ) ;
		}
	}

	String[] ids = userNames.split( "," );	// iterate names/IDs
        for( String idRaw : ids )
        {
          // Empty entries, such as the middle one in "a,,b", are skipped.
          if( idRaw == null || idRaw.equals( "" ) ) continue;

          // The trimmed, resolved form is used for removal, for the job and for the policy, so all
          // three refer to the same user name.
          String id = cfsCfgMaster.resolvePath(
          	idRaw.trim() ) ;
          userAndGroupList.remove( id );
          gUpdateOperation.addUser( id );
          pdp.usersGet().add( id );
        }

        // This first job assigns the submitted groups and users to the new policy's uid.
        GroupsReloadJob job = new GroupsReloadJob(
          gUpdateOperation );
        job.setDescription(
          "Modifying Abuse Thresholds policy" );
        jobQueue.getInstance().enqueue(
          job, true );

        // A second job is queued only for old members no longer assigned; groups and users are
        // also assigned to Default in the registry one by one.
        if ( userAndGroupList.size( ) > 0 )
          {
           GroupUpdateOperation gOperation =
             new GroupUpdateOperation();
           gOperation.addField(
             "thresholdUid",
             "Default" );

           Iterator memberIter = userAndGroupList.iterator();
           while ( memberIter.hasNext() )
            {
             Object gOrU = memberIter.next( );
             if ( gOrU instanceof Long )
              {
                gOperation.addGroup ( (Long) gOrU );

                PolicyRegistry.getInstance().assignGroup(
                  "THRESHOLD",
                  "Default",
                  gOrU + "",
                  ListMatcher.getGroupNames( ((Long) gOrU).
                  	longValue() ),
                  "" );
              }
             else if ( gOrU instanceof String )
              {
                gOperation.addUser ( (String) gOrU );

                PolicyRegistry.getInstance().assignUser(
                  "THRESHOLD",
                  "Default",
                  (String) gOrU,
                  ListMatcher.getGroupIdOfUser(
                  (String) gOrU ) + "");
              }
            }

            GroupsReloadJob resetJob = new GroupsReloadJob(
              gOperation );
            resetJob.setDescription(
              "Resetting old Groups and Ids to default." );
            jobQueue.getInstance().enqueue(
              resetJob, true );
           }

        // remove Groups/Users/Policy from registry and memory
        PolicyRegistry.getInstance().removePolicy(
       	  "THRESHOLD",
       	  groupIDOrName ) ;
         // The order is: drop the old entry under the posted uid, pass the new members to
         // removeMembers, add the new policy, then save.
         PolicyRegistry.getInstance().removeMembers(
       	  "THRESHOLD",
           pdp.groupsGet() ) ;
         PolicyRegistry.getInstance().removeMembers(
       	  "THRESHOLD",
           pdp.usersGet() ) ;

        PolicyRegistry.getInstance().addPolicy( "THRESHOLD", pdp );
        PolicyRegistry.getInstance().save();

        if( logging.getInstance().pminReady() )
          logging.getInstance().pmin( cl, mn, "OK: Success" );

        // Secondaries receive the full policy set only after the local save.
        if( array.getInstance().hasSecondaries() )
          new PolicyConfiguration().transferPoliciesTo( array.getInstance().arraysCommGet() );
      }

       /**
        * Add or modify a display categories policy in the list of managed policies.
        *
        * @param postData the submitted fields from the add/modify display categories policy HTML page.
        *
        */

    public final void setDisplayCategoriesPolicy( HashMap<String,String> postData )
     {
      	// Follows the same steps as setThresholdsPolicy, with the category fields turning display
      	// off instead of setting thresholds.
      	String
         cl = "jalReportsPolicy",
         mn = "setDisplayCategoriesPolicy" ;
      String enterpriseIDs = postData.get( "gaiGroupList" );
      String groupIDOrName = postData.get( "policy" );
      String selectedPolicy = postData.get( "selected_policy" );
      String userNames = postData.get( "gaiIDList" );

      if( logging.getInstance().pminReady() )
         logging.getInstance().pmin( cl,
	        mn, "Adding/Modifying Display Categories policy" );

      policyDataDisplayCategories pdc =
        new policyDataDisplayCategories();

      // The same normalization and 54-character cut as the threshold setter apply to the uid.
      if( selectedPolicy != null )
        { // Set uid if specified( not set if new policy )
          selectedPolicy =
            StringUtil.normalizeName( selectedPolicy ) ;
          if( selectedPolicy.length() >
          	55 )
            selectedPolicy = selectedPolicy.substring(
               0, 54 ) ;
          pdc.uidSet( selectedPolicy ) ;
        }

        // iterate through custom categories
      Set cats = listhackInterface.getInstance().
        getCategorySet();
      Iterator it = cats.iterator() ;
      while( it.hasNext() )
        {
          Category t = (Category) it.next();
          int index = listhackInterface.getInstance().getIndex( t ) ;
          // Only a value of "off", in any letter case, turns a category off; "on", any other value
          // or a missing field leaves it as the new object has it.
          if( "off".equalsIgnoreCase( postData.get(
              "categoryIndex" + index ) ) )
            pdc.setCategoryDisplayOff( index );
        }

    // Old groups and users of the edited policy, reset to Default if not submitted again.
    ArrayList<Object> userAndGroupList = new ArrayList<>();
		policyData data = PolicyRegistry.getInstance( ).getPolicy(
      "DISPLAY_CATEGORIES", groupIDOrName );
         if (data != null) // policy currently exists
           {
             userAndGroupList.addAll(
               data.groupsGet() );
             userAndGroupList.addAll(
               data.usersGet() );
           }

	HashSet<Long> groups = pdc.groupsGet();
	final GroupUpdateOperation gUpdateOperation = new GroupUpdateOperation();
	gUpdateOperation.addField( "displayCategoriesUid", pdc.uidGet() );

	if ( ! enterpriseIDs.isEmpty() )
	{

	String[]	enterpriseEntries = enterpriseIDs.split( "," );	// iterate group IDs

		for( String entry : enterpriseEntries )
		{
			// Group entries must parse as plain numbers, as in the threshold setter.
			long thisGroupId = Long.parseLong( entry ) ;
				groups.add( thisGroupId ) ;
				ArrayList<String> names 	= ListMatcher.getGroupNames( thisGroupId );
				for ( String name : names ) { 	userAndGroupList.remove( name ); }
				userAndGroupList.remove( new Long( thisGroupId ) );

				gUpdateOperation.addGroup( thisGroupId ) ;
		}
	}

	String[] ids = userNames.split( "," );	// iterate names/IDs
        for( String idRaw : ids )
        {
          // Empty user entries are skipped; each remaining name is trimmed and resolved before
          // use.
          if( idRaw == null || idRaw.equals( "" ) ) continue;

          String id = cfsCfgMaster.resolvePath(
          	idRaw.trim() ) ;
          userAndGroupList.remove( id );
          gUpdateOperation.addUser( id );
          pdc.usersGet().add( id );
        }

        GroupsReloadJob job = new GroupsReloadJob(
          gUpdateOperation );
        job.setDescription(
          "Modifying Display Categories policy" );
        jobQueue.getInstance().enqueue(
          job, true );

        // Leftover members are reset to the Default display-categories policy in both the registry
        // and the queued job.
        if ( userAndGroupList.size( ) > 0 )
          {
           GroupUpdateOperation gOperation =
             new GroupUpdateOperation();
           gOperation.addField(
             "displayCategoriesUid",
             "Default" );

           Iterator memberIter = userAndGroupList.iterator();
           while ( memberIter.hasNext() )
            {
             Object gOrU = memberIter.next( );
             if ( gOrU instanceof Long )
              {
                gOperation.addGroup ( (Long) gOrU );

                PolicyRegistry.getInstance().assignGroup(
                  "DISPLAY_CATEGORIES",
                  "Default",
                  gOrU + "",
                  ListMatcher.getGroupNames( ((Long) gOrU).
                  	longValue() ),
                  "" );
              }
             else if ( gOrU instanceof String )
              {
                gOperation.addUser ( (String) gOrU );

                PolicyRegistry.getInstance().assignUser(
                  "DISPLAY_CATEGORIES",
                  "Default",
                  (String) gOrU,
                  ListMatcher.getGroupIdOfUser(
                  (String) gOrU ) + "");
              }
            }

            GroupsReloadJob resetJob = new GroupsReloadJob(
              gOperation );
            resetJob.setDescription(
              "Resetting old Groups and Ids to default." );
            jobQueue.getInstance().enqueue(
              resetJob, true );
           }

        // remove Groups/Users/Policy from registry and memory
        PolicyRegistry.getInstance().removePolicy(
       	  "DISPLAY_CATEGORIES",
       	  groupIDOrName ) ;
         // Old entry removed, new members passed to removeMembers, new policy added, then saved.
         PolicyRegistry.getInstance().removeMembers(
       	  "DISPLAY_CATEGORIES",
           pdc.groupsGet() ) ;
         PolicyRegistry.getInstance().removeMembers(
       	  "DISPLAY_CATEGORIES",
           pdc.usersGet() ) ;

        PolicyRegistry.getInstance().addPolicy( "DISPLAY_CATEGORIES", pdc );
        PolicyRegistry.getInstance().save();

        if( logging.getInstance().pminReady() )
          logging.getInstance().pmin( cl, mn, "OK: Success" );

        if( array.getInstance().hasSecondaries() )
          new PolicyConfiguration().transferPoliciesTo( array.getInstance().arraysCommGet() );
      }

       /**
        * Add or modify a maximum IDs policy in the list of managed policies.
        *
        * @param postData the submitted fields from the add/modify maximum IDs policy HTML page.
        *
        */

    public final void setMaximumIdsPolicy( HashMap<String,String> postData )
     {
      	// Handles groups only; there is no user list, and the maximum is taken from the max_ids
      	// field.
      	String
         cl = "jalReportsPolicy",
         mn = "setMaximumIdsPolicy" ;
      String enterpriseIDs = postData.get( "gaiGroupList" );
      String groupIDOrName = postData.get( "policy" );
      String selectedPolicy = postData.get( "selected_policy" );
      String maxIds = postData.get( "max_ids" );

      if( logging.getInstance().pminReady() )
         logging.getInstance().pmin( cl,
	        mn, "Adding/Modifying Max_Ids policy" );

      policyDataMaxIds pdm =
        new policyDataMaxIds();

      // Unlike the other setters there is no null check, so selected_policy must be posted; it is
      // normalized and cut like the others.
      selectedPolicy =
        StringUtil.normalizeName( selectedPolicy ) ;
      if( selectedPolicy.length() >
      	55 )
        selectedPolicy = selectedPolicy.substring(
           0, 54 ) ;
      pdm.uidSet( selectedPolicy ) ;

    // Only the old policy's group ids are collected, since this policy type is reset by group
    // alone.
    ArrayList<Long> groupList = new ArrayList<>();
		policyData data = PolicyRegistry.getInstance( ).getPolicy(
      "MAX_IDS", groupIDOrName );
         if (data != null) // policy currently exists
           {
             for ( Long groupId : data.groupsGet() )
               groupList.add( groupId );
           }

	HashSet<Long> groups = pdm.groupsGet();
	final GroupUpdateOperation gUpdateOperation = new GroupUpdateOperation();
	gUpdateOperation.addField( "maxIdsUid", pdm.uidGet() );

	if ( ! enterpriseIDs.isEmpty() )
	{

	String[]	enterpriseEntries = enterpriseIDs.split( "," );	// iterate group IDs

		for( String entry : enterpriseEntries )
		{
			long thisGroupId = Long.parseLong( entry ) ;
				groups.add( thisGroupId ) ;
				// Long.valueOf makes this remove by value; a plain number here would be taken as a
				// list index.
				groupList.remove( Long.valueOf( thisGroupId ) );

				gUpdateOperation.addGroup( thisGroupId ) ;
		}
	}

        // The maximum is passed as the raw posted string.
        pdm.setMaximumIds( maxIds );

        GroupsReloadJob job = new GroupsReloadJob(
          gUpdateOperation );
        job.setDescription(
          "Modifying Maximum IDs policies" );
        jobQueue.getInstance().enqueue(
          job, true );

        // Groups dropped from the policy are assigned back to Default in the registry and through
        // a queued job.
        if ( groupList.size( ) > 0 )
          {
           GroupUpdateOperation gOperation =
             new GroupUpdateOperation();
           gOperation.addField(
             "maxIdsUid",
             "Default" );

           for ( Long groupId : groupList )
            {
                gOperation.addGroup ( groupId );

                PolicyRegistry.getInstance().assignGroup(
                  "MAX_IDS",
                  "Default",
                  "" + groupId,
                  ListMatcher.getGroupNames( groupId.longValue() ),
                  "" );
            }

            GroupsReloadJob resetJob = new GroupsReloadJob(
              gOperation );
            resetJob.setDescription(
              "Resetting old Groups and Ids to default." );
            jobQueue.getInstance().enqueue(
              resetJob, true );
           }

        // remove Groups/Policy from registry and memory
        PolicyRegistry.getInstance().removePolicy(
       	  "MAX_IDS",
       	  groupIDOrName ) ;
         // Only groups are passed to removeMembers for this type, matching the group-only handling
         // above.
         PolicyRegistry.getInstance().removeMembers(
       	  "MAX_IDS",
           pdm.groupsGet() ) ;

        PolicyRegistry.getInstance().addPolicy( "MAX_IDS", pdm );
        PolicyRegistry.getInstance().save();

        if( logging.getInstance().pminReady() )
          logging.getInstance().pmin( cl, mn, "OK: Success" );

        if( array.getInstance().hasSecondaries() )
          new PolicyConfiguration().transferPoliciesTo( array.getInstance().arraysCommGet() );
      }

	/**
	 * Returns the threshold per category for the form, keyed "categoryIndex" plus index, the same
	 * keys setThresholdsPolicy reads.
	 */
	public final HashMap<String, Integer> getAbuseThresholds( String policyName )
	{
		HashMap<String, Integer> categoryMap = new HashMap<>( );

		policyDataThreshold pd = null;
		// The form's "Create new policy" choice starts from the Default threshold policy.
		if ( policyName.equals(  "Create new policy" ) )
		{
			pd = (policyDataThreshold) PolicyRegistry.getInstance().
                             getStartupPolicy("Default", "THRESHOLD" );
		}
		else
		{
			pd = (policyDataThreshold)
				PolicyRegistry.getInstance().
                          getPolicy( "THRESHOLD", policyName );
		}

      Set cats =
      	listhackInterface.getInstance().getCategorySet();
      Iterator it = cats.iterator() ;
      while( it.hasNext() )
        {
          Category t =
          	(Category)it.next();
          int index =
          	listhackInterface.getInstance().getIndex( t );

          // With no policy found every category gets 100; for example index 3 maps
          // "categoryIndex3" to 100.
          int newValue = 100;
          if ( pd != null )
            newValue =
              pd.getVisitThreshold( index );

          categoryMap.put(
            "categoryIndex" + index, newValue ) ;
        }

		return categoryMap;
	}

	/**
	 * Returns "on" or "off" per category under the same "categoryIndex" keys that
	 * setDisplayCategoriesPolicy reads.
	 */
	public final HashMap<String, String> getDisplayCategories( String policyName )
	{
		HashMap<String, String> map = new HashMap<String, String>( );

		// There is no special case for new policies here; a name not in the registry gives null.
		policyDataDisplayCategories pd =
			(policyDataDisplayCategories) PolicyRegistry.getInstance().getPolicy( "DISPLAY_CATEGORIES", policyName );

		Set cats =
			listhackInterface.getInstance().getCategorySet();

    Iterator it = cats.iterator() ;
    while( it.hasNext() )
    {
     Category t =
     	(Category)it.next();

     int index =
       listhackInterface.getInstance().getIndex( t );

     String isDisplayed = null;
     // A missing policy shows every category as "on"; only a category the policy reports as not
     // displayed gets "off".
     if ( pd != null && ! pd.isCategoryDisplayOn( index ) )
       isDisplayed = "off";
     else
       isDisplayed = "on";

     map.put(
       "categoryIndex" + index, isDisplayed );
		}
		return map;
	}
}
