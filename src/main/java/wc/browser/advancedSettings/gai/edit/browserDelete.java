/*
 * Builds the admin frame page for deleting entries through the Groups and IDs search. While any
 * job under the GAI label is queued, getContent returns the waiting popup instead. Otherwise it
 * reads the IDs value stored under the delete key in the thread context and passes it, with that
 * key as the type, to buildFrame, which configures the header and returns the built page.
 */
package wc.browser.advancedSettings.gai.edit;

import unnamed.JobLabels;
import unnamed.BrowserPage;
import unnamed.DivUpdateBody;
import unnamed.WebApplication;
import unnamed.WebMenuBuilder;

import wc.browser.common.browserGaiInQueue;
import wc.utils.jobqueue.jobQueue;
import wc.utils.wfw.wfwBody;
import wc.utils.wfw.wfwPage;

//===========================================================================
public class browserDelete extends BrowserPage
{
	private static final String CLASS_NAME = "browserDelete";

	//------------------------------------------------------------------------
	public browserDelete()
	{
	}

	//------------------------------------------------------------------------
	public browserDelete( WebApplication context )
	{
		// Only this constructor sets context, page and header, which getContent and buildFrame
		// use; the no-arg constructor leaves all three unset.
		super.context = context;

		initComponents();
	}

	//------------------------------------------------------------------------
	private void initComponents()
	{
		super.page		= new wfwPage();
		super.header	= new DivUpdateBody();
	}

	//------------------------------------------------------------------------
	@Override
	public String getContent()
	{
		//--- is at least one job enqueued
		if( jobQueue.getInstance().isJobEnqueued( JobLabels.gaiLabel() ) )
		{
			//--- use the waiting page
			return( new browserGaiInQueue( context ).buildPopup() );
		}

		//--- get the ID(s)
		String		ids = context.threadData.getContext().getValueOrDefault( WebMenuBuilder.deleteKey );

		//--- create the frame
		return( buildFrame( ids, WebMenuBuilder.deleteKey ) );
	}

	//------------------------------------------------------------------------
	public String buildFrame( String ids, String type )
	{
		String		sep = "/";
		Object[]	bodyArgs =
		{
			"",
			WebMenuBuilder.toLinkPath("common/Single/GAI/Groups/")+type+sep+"index.html",
			WebMenuBuilder.toLinkPath("common/Multiple/GAI/IDs/")+ids+sep+type,
			"loadIds()",
			""
		};

		//--- add these to the page
		super.page.set( super.context.getProductName(), super.context.getProductType() );

		//--- class identification
		super.page.builtBySet( this.getClass(), CLASS_NAME, "buildFrame" );

		//--- set the header
		header.setPageInfo(
				"Groups and IDs Search",
				"title1",
				wfwBody.bgImage,
				bodyArgs );
		header.helpSectionSet( WebMenuBuilder.helpSectionKey );

		//--- add the master script
		addMasterScriptToHeader();

		// The header is built only after its page info, help section and master script calls, and
		// its markup is then added to the page.
		super.page.add( header.build() );

		//--- build the page and get it
		return( super.page.build() );
	}

	//------------------------------------------------------------------------
	@Override
	public boolean isEnabled()
	{
		// False for every user who is not an admin.
		return( super.context.threadData.getContext().getCurrentUser().isAdmin() );
	}
}
