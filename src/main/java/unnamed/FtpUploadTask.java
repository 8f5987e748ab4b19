/*
 * Uploads one local file to a remote FTP server and reports each stage through the status and log
 * setters of the downloader class it extends. upload() connects on port 21, optionally from a
 * local bind address and port, then logs in and records the file size in bytesTotal. It then sets
 * the transfer mode and stores the file under the remote path, with an FtpStatusListener built on
 * this object attached to the client before connecting. Any exception ends the run with false
 * after an attempt to disconnect, and the local stream is closed in every case.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.InputStream;

import wc.utils.logging.logging;

public class FtpUploadTask extends FtpDownloader
{
	private static final String logTag = "utilUploadFtp";

	/* Primary interface */
	@Override
	public boolean upload ( )
	{
		String method = "upload";
		boolean proceed = true;
		InputStream input = null;
		FtpClient client = null;
		try
		{
			if ( logging.getInstance ( ).pminReady ( ) )
			{
				logging.getInstance ( ).pmin ( logTag, method, "uploading local(" + getLocalPath ( ) + ") to remote(" + getRemotePath ( ) + ")" );
			}
			// Marking the task active and blanking status and log comes first, so a run that fails
			// early still starts from a clean state.
			setActive ( true );
			setStatus ( "" );
			setLog ( "" );
			client = new FtpClient ( );
			setStatus ( "Setting up observer..." );
			client.setListener ( new FtpStatusListener ( this ) );
			client.setVerbose ( false );
			setStatus ( "Connecting to FTP Server:" + getHost ( ) );
			// With no local bind address the two-argument connect is used; otherwise the control
			// connection is tied to getLocalBindIp and getLocalBindPort.
			if ( getLocalBindIp ( ) == null )
				client.connect ( getHost ( ), 21 );
			else
			{
				client.connect ( getHost ( ), 21, getLocalBindIp ( ), getLocalBindPort ( ) );
			}
			setStatus ( "Logging into FTP Server:" + getHost ( ) );
			client.login ( getUsername ( ), getPassword ( ).toCharArray ( ) );
			setStatus ( "Getting the size of the file to upload..." );
			// bytesTotal is filled before storeFile runs; the long file size reaches this int
			// field through its text form.
			bytesTotal = DateFormatter2.parseInt ( 0, DateFormatter2.longToString ( "0", FileUtils.getFileSize ( getLocalPath ( ) ) ) );
			if ( isPassive ( ) )
				setStatus ( "Setting up for passive data transfer..." );
			else
				setStatus ( "Setting up for active data transfer..." );
			// The mode from isPassive is applied before prepareTransfer, so it is in place when
			// the transfer is set up.
			client.setPassiveMode ( isPassive ( ) );
			setStatus ( "Setting up binary mode..." );
			client.setFileType ( 102 );
			client.prepareTransfer ( );
			setStatus ( "Begin uploading file..." );
			input = new FileInputStream ( getLocalPath ( ) );
			client.storeFile ( input, getRemotePath ( ) );
			if ( client.isConnected ( ) )
			{
				client.disconnect ( );
				if ( logging.getInstance ( ).pmedReady ( ) )
				{
					logging.getInstance ( ).pmed ( logTag, method, "closed \"client\" FTP connection ok." );
				}
				client = null;
			}
		}
		catch ( Exception e )
		{
			// false is the only failure signal to callers; the exception itself goes to the error
			// log only.
			proceed = false;
			if ( logging.getInstance ( ).perrReady ( ) )
			{
				logging.getInstance ( ).perr ( logTag, method, e.toString ( ) );
			}
			if ( logging.getInstance ( ).perrReady ( ) )
			{
				logging.getInstance ( ).perrStackTrace ( logTag, method, e );
			}
			try
			{
				if ( client.isConnected ( ) )
				{
					client.disconnect ( );
				}
			}
			catch ( Exception ex )
			{
				if ( logging.getInstance ( ).perrReady ( ) )
				{
					logging.getInstance ( ).perr ( logTag, method, "ERROR:Unable to close FTP connection or transferred file." );
				}
			}
		}
		finally
		{
			if ( input != null )
			{
				try
				{
					input.close ( );
				}
				catch ( Exception ex )
				{
					if ( logging.getInstance ( ).perrReady ( ) )
					{
						logging.getInstance ( ).perr ( logTag, method, "ERROR:Unable to close local file stream." );
					}
				}
			}
		}
		return proceed;
	}
}
