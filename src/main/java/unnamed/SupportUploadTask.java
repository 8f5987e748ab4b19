/*
 * Uploads a local file to a support FTP server under a generated name and reports the HTTP link it
 * can be fetched from. A constructor fixes the host, account, remote path and link. setLocalPath2
 * must be called before uploadToSupport or run, which hand these values to a fresh task's
 * configure and upload and then log the outcome.
 */
package unnamed;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilBase64;
import wc.utils.utilProperties;

public class SupportUploadTask extends FtpUploadTask implements Runnable
{
	private static final String logTag = "utilUploadToWavecrest";
	private static final String pathPattern = "/pub/SUPPORT/{0}";

	private String url2 = null;
	private String localPath2 = null;
	private String remotePath;
	private String ftpHost = null;
	private String downloadHost = null;
	private String ftpUser = null;
	private String ftpPassword = null;
	private static final String DEFAULT_FTP_HOST = "ftp.support.example";
	private static final String DEFAULT_DOWNLOAD_HOST = "downloads.support.example";
	private static final String DEFAULT_FTP_USER = "<ftp-user>";
	private static final String DEFAULT_FTP_PASSWORD = "<ftp-password>";

	/* Initialization */
	public SupportUploadTask ( String seed )
	{
		// SUPPORT_FTP_SERVER names the support FTP server, SUPPORT_FTP_USER and SUPPORT_FTP_PASSWORD
		// its account (the maker's when unset)
		ftpHost = ProxyServer.config.getValue ( "SUPPORT_FTP_SERVER", DEFAULT_FTP_HOST );
		ftpUser = ProxyServer.config.getValue ( "SUPPORT_FTP_USER", DEFAULT_FTP_USER );
		ftpPassword = ProxyServer.config.getValue ( "SUPPORT_FTP_PASSWORD", DEFAULT_FTP_PASSWORD );
		downloadHost = DEFAULT_DOWNLOAD_HOST;
		// The remote name is the Base64 of the seed joined with the current milliseconds, plus
		// .zip; for example, seed "abc" at 1000 ms encodes "abc1000", so two tasks with one seed
		// differ only by time.
		remotePath = utilProperties.format ( pathPattern, new Object[] { utilBase64.encode ( seed + DateUtil.nowMillis ( ) ) + ".zip" } );
		url2 = "http://" + downloadHost + remotePath;
	}

	public SupportUploadTask ( )
	{
		ftpHost = DEFAULT_FTP_HOST;
		ftpUser = DEFAULT_FTP_USER;
		ftpPassword = DEFAULT_FTP_PASSWORD;
		downloadHost = DEFAULT_DOWNLOAD_HOST;
		remotePath = utilProperties.format ( pathPattern, new Object[] { utilBase64.encode ( "" + DateUtil.nowMillis ( ) ) + ".zip" } );
		url2 = "http://" + downloadHost + remotePath;
	}

	/* Threadable execution context */
	@Override
	public void run ( )
	{
		// Keeps the token at index 2 of the current thread's name split on "-" and renames the
		// thread with it; the boolean result of the upload is dropped.
		String threadNumber = StringUtil.getTokenIndex ( Thread.currentThread ( ).getName ( ), "-", 2 );
		Thread.currentThread ( ).setName ( "autolist-" + threadNumber );
		uploadToSupport ( );
	}

	/* Primary interface */
	public boolean uploadToSupport ( )
	{
		boolean result = false;

		if ( logging.getInstance ( ).pminReady ( ) )
		{
			logging.getInstance ( ).pmin ( logTag, "send", "BEGIN..." );
		}

		String[] configs = new String[]
		{
				"Manual", ftpHost, null, "7995", ftpUser, ftpPassword, "PASSIVE", remotePath, localPath2, "Upload to Support"
		};
		// The upload runs on a new instance built by the no-argument constructor, so only the
		// values passed through configs reach it; index 8 is localPath2, which the status message
		// also shows.
		SupportUploadTask download = new SupportUploadTask ( );
		download.configure ( configs );
		download.reportStatusUpdate ( "Uploading " + configs[8] );
		if ( download.upload ( ) == false )
		{
			if ( logging.getInstance ( ).perrReady ( ) )
			{
				logging.getInstance ( ).perr ( logTag, "send", "ERROR:upload failed" );
			}
			loggingEvent.systemError ( "upload failed(" + url2 + ")" );
		} else
		{
			result = true;
			if ( logging.getInstance ( ).pminReady ( ) )
			{
				logging.getInstance ( ).pmin ( logTag, "send", "OK:upload successful(" + url2 + ")" );
			}
			loggingEvent.system ( "for technical support(" + url2 + ")" );
		}
		if ( logging.getInstance ( ).pminReady ( ) )
		{
			logging.getInstance ( ).pmin (  logTag, "send", "END." );
		}
		return result;
	}

	public String getUrl2 ( )
	{
		return url2;
	}

	public String getLocalPath2 ( )
	{
		return localPath2;
	}

	public void setUrl2 ( String url2 )
	{
		// Changes only the reported link; remotePath, where the upload writes, keeps its
		// constructor value.
		this.url2 = url2;
	}

	public void setLocalPath2 ( String localPath2 )
	{
		this.localPath2 = localPath2;
	}
}
