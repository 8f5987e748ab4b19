/*
 * Checks the download settings by trying, in order, HTTP through the configured proxy, HTTP
 * without it, passive FTP and active FTP, each fetching the same test file to one temporary path.
 * After each successful download, testFile compares the file's MD5 digest with a fixed value, and
 * on a match savePrimaryProtocol stores HTTP or FTP as the primary protocol. The first attempt
 * that downloads ends the run. Every outcome, including success and cancellation, leaves
 * runDownloadTests as a thrown ListDownloadException whose flags describe the result, so callers
 * read the result in their catch block. When a list job is running, its cancel state is checked
 * and its progress advanced between attempts.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.jobQueueDataList;
import wc.utils.jobqueue.jobQueue;
import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;

/**
 * Tests the list download settings by fetching a test file over HTTP
 * (with and without proxy) and FTP (passive and active). The outcome
 * is always reported by throwing a ListDownloadException.
 */
public final class ListDownloadTest
{
	private static final String LOG_TAG = "listDownloadTest";

	/**
	 * Never returns normally, because each path ends in a throw. A download that fails moves on to
	 * the next attempt, while one that succeeds ends the run whether or not its checksum matches.
	 */
	public static void runDownloadTests(cfsCfgMaster cfg)
		throws ListDownloadException
	{
		String remoteUrl = listhackInterface.getInstance().getStandardListPlugin().remoteUrlGet();

		Job job = jobQueue
			.getInstance()
			.getCurrentRunningData();

		// The current job is used for progress and cancellation only when it is a
		// jobQueueDataList; any other job is treated as no job.
		if((job == null) || !(job instanceof jobQueueDataList))
			job = null;

		// Despite its name this holds the host of the configured remote URL; a malformed URL falls
		// back to a fixed host so the HTTP test still has a target.
		String invalidMsg = null;
		try
		{
			URL url = new URL(remoteUrl);
			invalidMsg = url.getHost();
		}
		catch(MalformedURLException mue)
		{
			invalidMsg = "downloads.listvendor.example";
		}

		StringBuffer ref = new StringBuffer("http://");
		ref.append(invalidMsg);
		ref.append("/release/wavelist/v6/test.war");

		// A cancel request is only noticed at these checkpoints, which set progress to 0, 25, 50,
		// 75 and 100 percent around the four attempts.
		if(job != null)
		{
			if(job.isCanceled())
				throw new ListDownloadException("CANCELED");
			job.setPercentComplete(0);
		}

		// The proxy attempt runs only when a proxy is configured; otherwise control goes straight
		// to the direct HTTP attempt.
		if(cfg.isUsingProxy())
		{
			String[] args = new String[]
				{
					"Manual",
					ref.toString(),
					"PROXY",
					cfg.getHttpProxyHost(),
					"" + cfg.getHttpProxyPort(),
					cfg.getHttpProxyDomain(),
					cfg.getHttpProxyUsername(),
					cfg.getHttpProxyPassword(),
					utilProductPaths.createDbPath("temp.war"),
					"list"
				};
			HttpDownloadTask dl = new HttpDownloadTask();
			dl.configure(args);
			dl.setStatusText("Download testing...");
			// Reaching here means the file arrived, so a digest mismatch is a final result: it is
			// reported as a checksum failure instead of trying the next protocol.
			if(dl.download())
			{
				if(ListDownloadTest.testFile())
				{
					ListDownloadTest.savePrimaryProtocol(cfg, ListDownloadException.FLAG_HTTP);
					throw new ListDownloadException(
						"HTTP PROXY SUCCESS",
						ListDownloadException.FLAG_SUCCESS
							| ListDownloadException.FLAG_HTTP
							| ListDownloadException.FLAG_PROXY);
				}
				throw new ListDownloadException(
					"HTTP PROXY CHECKSUM",
					ListDownloadException.FLAG_CHECKSUM
						| ListDownloadException.FLAG_FAILURE
						| ListDownloadException.FLAG_HTTP
						| ListDownloadException.FLAG_PROXY);
			}
		}
		if(job != null)
		{
			if(job.isCanceled())
				throw new ListDownloadException("CANCELED");
			job.setPercentComplete(25);
		}

		// Same arguments as the proxy attempt except the third entry, which is N/A instead of
		// PROXY.
		String[] args = new String[]
			{
				"Manual",
				ref.toString(),
				"N/A",
				cfg.getHttpProxyHost(),
				"" + cfg.getHttpProxyPort(),
				cfg.getHttpProxyDomain(),
				cfg.getHttpProxyUsername(),
				cfg.getHttpProxyPassword(),
				utilProductPaths.createDbPath("temp.war"),
				"list"
			};
		HttpDownloadTask dl = new HttpDownloadTask();
		dl.configure(args);
		dl.setStatusText("Download testing...");
		if(dl.download())
		{
			if(ListDownloadTest.testFile())
			{
				ListDownloadTest.savePrimaryProtocol(cfg, ListDownloadException.FLAG_HTTP);
				// FLAG_NOPROXY records that this attempt went direct, while FLAG_CFG_PROXY or
				// FLAG_NO_CFG_PROXY records whether a proxy is configured. For example, a working
				// direct fetch with a proxy configured leads to the
				// successhttpnoproxycfgproxy.html help page.
				if(cfg.isUsingProxy())
					throw new ListDownloadException(
						"HTTP SUCCESS CFG_PROXY",
						ListDownloadException.FLAG_SUCCESS
							| ListDownloadException.FLAG_HTTP
							| ListDownloadException.FLAG_NOPROXY
							| ListDownloadException.FLAG_CFG_PROXY);
				throw new ListDownloadException(
					"HTTP SUCCESS NO_PROXY",
					ListDownloadException.FLAG_SUCCESS
						| ListDownloadException.FLAG_HTTP
						| ListDownloadException.FLAG_NOPROXY
						| ListDownloadException.FLAG_NO_CFG_PROXY);
			}
			if(cfg.isUsingProxy())
				throw new ListDownloadException(
					"HTTP CHECKSUM CFG_PROXY",
					ListDownloadException.FLAG_CHECKSUM
						| ListDownloadException.FLAG_FAILURE
						| ListDownloadException.FLAG_HTTP
						| ListDownloadException.FLAG_NOPROXY
						| ListDownloadException.FLAG_CFG_PROXY);
			throw new ListDownloadException(
				"HTTP CHECKSUM NO_PROXY",
				ListDownloadException.FLAG_CHECKSUM
					| ListDownloadException.FLAG_FAILURE
					| ListDownloadException.FLAG_HTTP
					| ListDownloadException.FLAG_NOPROXY
					| ListDownloadException.FLAG_NO_CFG_PROXY);
		}
		if(job != null)
		{
			if(job.isCanceled())
				throw new ListDownloadException("CANCELED");
			job.setPercentComplete(50);
		}

		// The port comes from DateFormatter2.parseInt, given 21 (the standard FTP control port)
		// and the configured bound port. Login and password go through RotCipher.rot13Alt before
		// use.
		args = new String[]
			{
				"Manual",
				cfg.getFtpServer(),
				cfg.getFtpBoundAddress(),
				String.valueOf(DateFormatter2.parseInt(
					21,
					cfg.getFtpBoundPort())),
				RotCipher.rot13Alt(cfg.getFtpLogin()),
				RotCipher.rot13Alt(cfg.getFtpPassword()),
				"PASSIVE",
				"/release/wavelist/v6/test.war",
				utilProductPaths.createDbPath("temp.war"),
				"list"
			};
		FtpDownloader ftp = new FtpDownloader();
		ftp.configure(args);
		ftp.setStatusText("Download testing...");
		if(ftp.download())
		{
			if(ListDownloadTest.testFile())
			{
				ListDownloadTest.savePrimaryProtocol(cfg, ListDownloadException.FLAG_FTP);
				if(cfg.isUsingProxy())
					throw new ListDownloadException(
						"FTP PASSIVE SUCCESS CFG_PROXY",
						ListDownloadException.FLAG_SUCCESS
							| ListDownloadException.FLAG_FTP
							| ListDownloadException.FLAG_PASSIVE
							| ListDownloadException.FLAG_CFG_PROXY);
				throw new ListDownloadException(
					"FTP PASSIVE SUCCESS NO_RPOXY",
					ListDownloadException.FLAG_SUCCESS
						| ListDownloadException.FLAG_FTP
						| ListDownloadException.FLAG_PASSIVE
						| ListDownloadException.FLAG_NO_CFG_PROXY);
			}
			if(cfg.isUsingProxy())
				throw new ListDownloadException(
					"FTP PASSIVE CHECKSUM CFG_PROXY",
					ListDownloadException.FLAG_CHECKSUM
						| ListDownloadException.FLAG_FAILURE
						| ListDownloadException.FLAG_FTP
						| ListDownloadException.FLAG_PASSIVE
						| ListDownloadException.FLAG_CFG_PROXY);
			throw new ListDownloadException(
				"FTP PASSIVE CHECKSUM NO_RPOXY",
				ListDownloadException.FLAG_CHECKSUM
					| ListDownloadException.FLAG_FAILURE
					| ListDownloadException.FLAG_FTP
					| ListDownloadException.FLAG_PASSIVE
					| ListDownloadException.FLAG_NO_CFG_PROXY);
		}
		if(job != null)
		{
			if(job.isCanceled())
				throw new ListDownloadException("CANCELED");
			job.setPercentComplete(75);
		}

		args = new String[]
			{
				"Manual",
				cfg.getFtpServer(),
				cfg.getFtpBoundAddress(),
				String.valueOf(DateFormatter2.parseInt(
					21,
					cfg.getFtpBoundPort())),
				RotCipher.rot13Alt(cfg.getFtpLogin()),
				RotCipher.rot13Alt(cfg.getFtpPassword()),
				"ACTIVE",
				"/release/wavelist/v6/test.war",
				utilProductPaths.createDbPath("temp.war"),
				"list"
			};
		// A fresh downloader repeats the FTP fetch with ACTIVE in place of PASSIVE.
		ftp = new FtpDownloader();
		ftp.configure(args);
		ftp.setStatusText("Download testing...");
		if(ftp.download())
		{
			if(ListDownloadTest.testFile())
			{
				ListDownloadTest.savePrimaryProtocol(cfg, ListDownloadException.FLAG_FTP);
				if(cfg.isUsingProxy())
					throw new ListDownloadException(
						"FTP ACTIVE SUCCESS CFG_PROXY",
						ListDownloadException.FLAG_SUCCESS
							| ListDownloadException.FLAG_FTP
							| ListDownloadException.FLAG_ACTIVE
							| ListDownloadException.FLAG_CFG_PROXY);
				throw new ListDownloadException(
					"FTP ACTIVE SUCCESS NO_RPOXY",
					ListDownloadException.FLAG_SUCCESS
						| ListDownloadException.FLAG_FTP
						| ListDownloadException.FLAG_ACTIVE
						| ListDownloadException.FLAG_NO_CFG_PROXY);
			}
			if(cfg.isUsingProxy())
				throw new ListDownloadException(
					"FTP ACTIVE CHECKSUM CFG_PROXY",
					ListDownloadException.FLAG_CHECKSUM
						| ListDownloadException.FLAG_FAILURE
						| ListDownloadException.FLAG_FTP
						| ListDownloadException.FLAG_ACTIVE
						| ListDownloadException.FLAG_CFG_PROXY);
			throw new ListDownloadException(
				"FTP ACTIVE CHECKSUM NO_RPOXY",
				ListDownloadException.FLAG_CHECKSUM
					| ListDownloadException.FLAG_FAILURE
					| ListDownloadException.FLAG_FTP
					| ListDownloadException.FLAG_ACTIVE
					| ListDownloadException.FLAG_NO_CFG_PROXY);
		}
		if(job != null)
		{
			if(job.isCanceled())
				throw new ListDownloadException("CANCELED");
			job.setPercentComplete(100);
		}

		// None of the four attempts downloaded the file, so the flags give only the failure and
		// whether a proxy is configured, e.g. failurenocfgproxy.html.
		if(cfg.isUsingProxy())
			throw new ListDownloadException("NONE CFG_PROXY", ListDownloadException.FLAG_FAILURE | ListDownloadException.FLAG_CFG_PROXY);
		throw new ListDownloadException("NONE NO_PROXY", ListDownloadException.FLAG_FAILURE | ListDownloadException.FLAG_NO_CFG_PROXY);
	}

	/**
	 * Checks the downloaded test file against its known MD5 sum.
	 */
	public static boolean testFile()
	{
		// Expected MD5 digest of the test file, compared byte for byte with the computed one.
		byte[] a = new byte[] {
			0x29,0x51,0x7F,(byte)0xBB,0x59,0x7c,0x59,0x7b,
			0x6C,(byte)0xE2,(byte)0x94,(byte)0xa7,0x05,0x04,0x28,(byte)0xD6};
		// Stays false unless the digests match. Every exception below is only logged, so a missing
		// or unreadable file reads as a checksum mismatch to the caller.
		boolean result = false;
		try
		{
			MessageDigest md = MessageDigest
				.getInstance("MD5");
			// Reads the same temp.war path that every download attempt writes, so it checks
			// whichever attempt ran last.
			File tempFile = new File(utilProductPaths.createDbPath("temp.war"));
			FileInputStream fis = new FileInputStream(tempFile);
			byte data[] = new byte[4096];
			int len = 0;
			// The content is also gathered as text so that a mismatch can log what was actually
			// downloaded.
			StringBuffer sb = new StringBuffer();
			while((len = fis.read(data, 0, data.length)) != -1)
			{
				sb.append(new String(data, 0, len));
				md.update(data, 0, len);
			}
			fis.close();
			byte[] b = md.digest();
			result = java.util.Arrays.equals(a, b);
			if(!result)
			{
				if(logging.getInstance().perrReady())
					logging.getInstance().perr(
						LOG_TAG,
						"testFile",
						"ERROR:check sums are not equal");
				if(logging.getInstance().perrReady())
					logging.getInstance().perr(
						LOG_TAG,
						"testFile",
						"ERROR:test md5" + DateFormatter2.bytesToHexWithPrefix(a));
				if(logging.getInstance().perrReady())
					logging.getInstance().perr(
						LOG_TAG,
						"testFile",
						"ERROR:result md5" + DateFormatter2.bytesToHexWithPrefix(b));
				if(logging.getInstance().perrReady())
					logging.getInstance().perr(
						LOG_TAG,
						"testFile",
						"ERROR:downloaded response---"
							+ StringUtil.escapeAmpersand(sb.toString()));
			}
			else
			{
				if(logging.getInstance().pminReady())
					logging.getInstance().pmin(
						LOG_TAG,
						"testFile",
						"OK:check sums matched");
			}
		}
		catch(NoSuchAlgorithmException nsae)
		{
			if(logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(
					LOG_TAG,
					"testFile",
					nsae);
		}
		catch(IOException ioe)
		{
			if(logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(
					LOG_TAG,
					"testFile",
					ioe);
		}
		catch(Exception e)
		{
			if(logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(
					LOG_TAG,
					"testFile",
					e);
		}
		return result;
	}

	/**
	 * @param protocol
	 *            ListDownloadException.FLAG_FTP for FTP, anything else for HTTP.
	 */
	public final static boolean savePrimaryProtocol(
		cfsCfgMaster cfg,
		int protocol)
	{
		// Only an exact FLAG_FTP selects FTP; any other value, including a combined flag set,
		// selects HTTP.
		boolean isOk = true;
		if(protocol == ListDownloadException.FLAG_FTP)
			cfg.setCategoryResolutionSupplementalFile("FTP");
		else
			cfg.setCategoryResolutionSupplementalFile("HTTP");
		// Writes the configuration through putConfiguration(3); a false result is only logged, and
		// runDownloadTests ignores the returned value.
		isOk = cfg.putConfiguration(3);
		if(!isOk)
		{
			if(logging.getInstance().perrReady())
				logging.getInstance().perr(
					LOG_TAG,
					"savePrimaryProtocol",
					"ERROR:Primary Protocol was not applied properly.");
		}
		// Logs the primary protocol as read back from the configuration, then whether a proxy is
		// configured.
		loggingEvent.system(
			"primary protocol for downloads set to \""
				+ cfg.getDlPrimaryProtocol()
				+ "\"");
		if(cfg.isUsingProxy())
			loggingEvent.system("using proxy for downloads");
		else
			loggingEvent.system("using no proxy for downloads");
		return isOk;
	}
}
