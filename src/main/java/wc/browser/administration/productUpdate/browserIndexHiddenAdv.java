package wc.browser.administration.productUpdate;

import unnamed.WebApplication;

/**
 * Hidden data frame of the advanced product update page (browserIndexAdv points its hidden frame at
 * hidden/adv.html). It reads, downloads and shows the update information as the standard hidden
 * frame does, into the STATUS section and the hidden fields that browserIndexDisplayAdv shares with
 * browserIndexDisplay.
 */
public class browserIndexHiddenAdv extends browserIndexHidden
{
	public browserIndexHiddenAdv()
	{
		super();
	}

	/**
	 * All behaviour comes from browserIndexHidden. Only the class served for hidden/adv.html
	 * differs.
	 */
	public browserIndexHiddenAdv( WebApplication context )
	{
		super( context );
	}
}
