/*
 * Runs as a queued job that moves imported log data from one directory into another and then makes
 * every logfile configuration refresh its XML file. The copy runs only on a primary array member
 * or when the licence allows data moves, but the XML refresh runs whenever the source exists. The
 * job always reports success, even when nothing was copied. toXmlScript writes the constructor
 * arguments out so the job can be written as script.
 */
package wc.utils.xml;

import java.io.File;
import java.util.ArrayList;

import unnamed.FileUtils;
import unnamed.Job;
import unnamed.JobLabels;
import unnamed.XmlCommandBuilder;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;

public class jobQueueDataXmlMove extends Job
{
	private final String
		CURRENT_CLASS_NAME = "jobQueueDataXmlMove";

	private	cfsCfgMaster cfg = null;
	private	File
		src,
		dst;
	private final FileUtils
		fileCopier;

	public jobQueueDataXmlMove(String owner, cfsCfgMaster cfg, File src, File dst, boolean reportable)
	{
		super(JobLabels.moveImportDataLabel(), 0);

		setDescription(JobLabels.movingImportedLogDataLabel());
		setOwner(owner);

		this.cfg = cfg;
		this.reportable = reportable;
		this.src = src;
		this.dst = dst;
		fileCopier = new FileUtils();
	}

    public boolean performJob()
    {
    	if(src.exists() == true)
    	{
    		// mkdirs creates any missing parents, so the recursive copy below can create src's own
    		// folder inside dst.
    		if(dst.exists() == false)
    			dst.mkdirs();

    		if(array.getInstance().isPrimary() || cfsCfgMaster.licenseFeatures.isDataMoveEnabled())
				copy(src, dst);

			//refresh the XML file of each logfile configuration
			for (xmlLogfiles xmlLogfilesEntry: cfsCfgMaster.xmgr.getXmlLogfiles()) {
				// Runs even when the copy was skipped, so every configuration reloads its XML file
				// after each run of this job.
				xmlLogfilesEntry.setXmlFile();
			}
    	}

    	setResultStatus(true);
		setResultDescription("Successfully moved import data to new location");

		return(true);
    }

	/**
	 * Copies recursively into target/<source name>, so src itself becomes a subfolder of dst. Each
	 * file and directory is deleted after its children are handled, which makes this a move. A
	 * file whose copy is not verified at the target is kept.
	 */
	private boolean copy(File source, File target) {
		if ( source.isDirectory() ) {
			File currentTarget = new File(target,source.getName());
			if (!currentTarget.exists()) {
				currentTarget.mkdir();
			}
			// listFiles returns null when the directory cannot be read; in that case no child is
			// copied.
			File[] children = source.listFiles();
			if ((children != null) && (children.length > 0)) {
				for (int i = 0; i < children.length; i++){
					// The children's results are ignored; a child that failed stays behind.
					copy(children[i], currentTarget);
				}
			}
		} else {
			File newTarget = new File( target, source.getName());
			if (!fileCopier.copyFile(source.getAbsolutePath(), newTarget.getAbsolutePath()))
				return false;
		}
    	// File.delete fails on a non-empty directory, so a directory that still holds a failed
    	// child is kept.
    	source.delete();
		return true;
	}

	public String toXmlScript(String indent)
	{
		StringBuffer
			content;

		content = new StringBuffer();

		content.append(indent).append("<object class=\"").append(getClass().getName()).append("\">\n");

		{
			ArrayList
					arrayList;

			arrayList = new ArrayList();

			// The values are added in the same order as the constructor's parameters.
			arrayList.add(getOwner());
			arrayList.add(cfg);
			arrayList.add(src);
			arrayList.add(dst);
			arrayList.add(reportable);

			content.append(XmlCommandBuilder.buildXmlParams(arrayList, indent));
		}

		content.append(indent).append("</object>\n");

		return(content.toString());
	}
}
