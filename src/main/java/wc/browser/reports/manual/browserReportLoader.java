/*
 * Serves a file from the product's reports/wait/ folder as the raw bytes of a page response. The
 * request path must start with reports/wait/; it is then percent-decoded and turned into a product
 * path, and its canonical form must lie under the canonical wait folder before the whole file is
 * read into memory. Any failure along the way leaves the bytes null, which is logged and replaced
 * by the bytes of the not-found page.
 */
package wc.browser.reports.manual;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import unnamed.BrowserPage;
import unnamed.WebApplication;
import unnamed.StringUtil;

import wc.browser.browserNotFound;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public class browserReportLoader
	extends BrowserPage
{
	private static final String TAG = "browserReportLoader";

	private static final int MODE_READ = 0;
	private static final int MODE_WRITE = 1;



	public browserReportLoader()
	{
		super();
	}



	public browserReportLoader(WebApplication thread)
	{
		super();
		super.context = thread;
	}





	// loads the requested file from disk
	@Override
	public byte[] getBinaryContent()
	{
		String filename;
		byte [] bytes;

		// The prefix test runs on the raw, still-encoded request path; the canonical containment
		// check below is what rejects decoded segments such as ../ that resolve outside the
		// folder.
		if (!context.threadData.getRequest().getPath().startsWith("reports/wait/"))
		{
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(TAG, "build", "ERROR: Invalid path.  Path <U>MUST</U> start with \"reports/wait/\"!");

			filename = "ERROR";
			bytes = null;
		}
		else
		{

			// Decoding happens before the product path is built, so a request for
			// reports/wait/a%20b.html looks up a file named a b.html.
			filename = utilProductPaths.createProductPath(StringUtil.decodePercentEncoding(context.threadData.getRequest().getPath()));


			try
			{
				File file = new File(filename);
				File waitFolder = new File(utilProductPaths.createProductPath("reports/wait/"));
				// A file that resolves outside the wait folder is handled exactly like a missing
				// one and ends in the not-found page.
				if (!isInsideFolder(file, waitFolder))
				{
					bytes = null;
				}
				else if (file.exists())
				{
					// The buffer is sized from the file length at this moment, and the loop keeps
					// reading until every slot is filled, because a single read may return fewer
					// bytes than asked for.
					bytes = new byte[(int) file.length()];
					FileInputStream stream = new FileInputStream(file);

					for (int i = 0; i < bytes.length; )
					{
						i += stream.read(bytes, i, bytes.length - i);
					}
					stream.close();
				}
				else
				{
					bytes = null;	// file doesn't exist
				}
			}
			catch (IOException e)
			{
				bytes = null;
			}

		}

		// something went wrong - throw up a not found page and report error
		if (bytes == null)
		{
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(TAG, "build", "ERROR: Unable to retrieve from disk (" + context.threadData.getRequest().getPath() + ")");
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(TAG, "build", "ERROR: Unable to retrieve from disk, file(" + filename + ")");
			// Failures still return bytes: the not-found page text, converted with the platform
			// default charset by getBytes().
			bytes = new browserNotFound(context).getContent().getBytes();
		}
		else
		{
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(TAG, "build", "Retrieved from disk (" + context.threadData.getRequest().getUriPath() + "), file (" + filename + ")");
		}

		return bytes;
	}



    @Override
    public boolean isEnabled()
    {
        // The page is enabled only when the licensed feature set is present.
        return (WebApplication.config.licenseFeatures.isLicensed());
    }



	/**
	 * Canonical paths resolve . and .. segments and symbolic links before comparing, and may throw
	 * IOException, which the caller turns into null bytes. The trailing separator keeps a sibling
	 * such as wait2 from matching wait, and the folder itself never matches because its path lacks
	 * that separator.
	 */
	private static boolean isInsideFolder(File file, File folder) throws IOException
	{
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}



}
