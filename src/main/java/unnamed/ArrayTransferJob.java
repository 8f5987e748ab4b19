/*
 * Fetches queued remote files and logs from one array member in a single batched HTTP run, writing
 * each into a temporary file beside its local destination. The temporary file is renamed into
 * place only when its reply is 200; otherwise it is deleted. Callers queue paths with addFile,
 * addFiles, addLog and addLogs, and set the reload and restart flags, before performJob runs.
 * performJob encodes each path with RequestEncoder, opens a stream for it and adds the pair to an
 * ArrayDataRequest. After that request runs, streams and replies are paired by position in the
 * stream map's order. Progress is read from the ArrayDataRequest once it exists.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilShutdown;

/**
 * jobQueueDataArrayFileTransfer.
 * 
 */
public class ArrayTransferJob extends Job {

	/**
	 * Tag passed as the first argument of every debug and error log call.
	 */
	private final String jobName = "jobQueueDataArrayFileTransfer";
	/**
	 * Keyed by the final local path; the stream writes to that path plus "." plus the array's
	 * unique path name, so a later request for a local path already in the map is skipped and
	 * each entry matches one request. Kept in the order of the requests, which is the order of their replies.
	 */
	private Map<String, OutputStream> outputStreams = new LinkedHashMap<String, OutputStream>(); // key->
																							// filePath
	private List<String> remoteFiles = new ArrayList<String>();
	/**
	 * Log paths are fetched only when the license allows log transfer, and only after all the
	 * entries in remoteFiles.
	 */
	private List<String> logFiles = new ArrayList<String>();
	/**
	 * Used only for the XML reload after a transfer that was not canceled.
	 */
	private cfsCfgMaster serverConfig = null;
	private boolean reloadXmlFlag = false;
	private boolean restartFlag = false;
	/**
	 * Stays null until performJob finds the array data, so getPercentComplete reports 0 until
	 * then.
	 */
	private ArrayDataRequest transferer = null;
	private String arrayName = "";

	public ArrayTransferJob(final String arrayName, final cfsCfgMaster serverConfig) {
		super(JobLabels.arrayLabel(), 0);
		this.serverConfig = serverConfig;
		this.arrayName = arrayName;
		this.transferer = null;
	}

	/*******************************************************************
	 * performJob. See base class for description.
	 */
	@Override
	public boolean performJob() {
		String methodName = "performJob";
		String arrayFileTransferPathRemote;
		String arrayFileTransferPathLocal;

		// A null result sends control to the else branch, which records a failed result and
		// transfers nothing.
		arrayData adata = array.getInstance().arrayDataGet(arrayName);

		if (adata != null) {
			this.transferer = new ArrayDataRequest(adata);

			/* Add requests */
			for (final String filePath : this.remoteFiles) {
				// The remote transfer path comes from the encoded message's content rather than
				// from filePath itself, and the local path is derived from that remote path.
				final HttpMessage hmessage = RequestEncoder.filesUploadRequest(filePath.getBytes());
				arrayFileTransferPathRemote = utilProductPaths.getArrayFileTransferPathRemote(hmessage.getContentString());
				arrayFileTransferPathLocal = utilProductPaths.getArrayFileTransferPathLocal(arrayFileTransferPathRemote);
				// A second path that resolves to the same local file is skipped, so two requests
				// never write one temporary file.
				if (this.outputStreams.containsKey(arrayFileTransferPathLocal)) {
					continue;
				}

				try {
					// The stream targets the final path plus "." plus the member's unique path
					// name. For example, "/x/a.cfg" with unique path name "m1" is written to
					// "/x/a.cfg.m1" until the rename.
					final OutputStream ostream = new FileOutputStream(arrayFileTransferPathLocal + "."
							+ adata.uniquePathNameGet());
					this.outputStreams.put(arrayFileTransferPathLocal, ostream);
					this.transferer.addRequest(new ArrayHttpRequest(hmessage, ostream));

					if (logging.getInstance().pdebugReady()) {
						logging.getInstance().pdebug(jobName, methodName,
								"Transferring file from (" + arrayFileTransferPathRemote + ") to local ("
										+ arrayFileTransferPathLocal + ") while connecting to ("
										+ adata.uniqueNameGet() + ")");
					}
				}

				catch (final FileNotFoundException e) {
					if (logging.getInstance().pdebugReady()) {
						logging.getInstance().pdebug(
								jobName,
								methodName,
								"Could not file request (" + arrayFileTransferPathRemote
										+ ") because cannot create local file (" + arrayFileTransferPathLocal
										+ "). " + e.toString());
					}
				}
			}

			if (cfsCfgMaster.licenseFeatures.isLogTransferAllowed()) {
				for (final String logPath : this.logFiles) {
					final HttpMessage hmessage = RequestEncoder.filesUploadRequest(logPath.getBytes());
					final String remoteLogPath = hmessage.getContentString();
					arrayFileTransferPathRemote = remoteLogPath;
					arrayFileTransferPathLocal = null;
					// The local log path is built from the member's unique name and the remote
					// file's bare name; a null result skips the log.
					final String filename = FileUtils.getFilename(arrayFileTransferPathRemote);
					arrayFileTransferPathLocal = cfsCfgMaster.xmgr.createLocalPath(adata.uniqueNameGet(),
							filename);
					if (arrayFileTransferPathLocal == null || this.outputStreams.containsKey(arrayFileTransferPathLocal)) {
						continue;
					}

					try {
						final OutputStream ostream = new FileOutputStream(arrayFileTransferPathLocal + "."
								+ adata.uniquePathNameGet());
						this.outputStreams.put(arrayFileTransferPathLocal, ostream);
						this.transferer.addRequest(new ArrayHttpRequest(hmessage, ostream));

						if (logging.getInstance().pdebugReady()) {
							logging.getInstance().pdebug(jobName, methodName,
									"Transferring log from (" + arrayFileTransferPathRemote + ") to local ("
											+ arrayFileTransferPathLocal + ") while connecting to ("
											+ adata.uniqueNameGet() + ")");
						}
					}

					catch (final FileNotFoundException e) {
						if (logging.getInstance().pdebugReady()) {
							logging.getInstance().pdebug(
									jobName,
									methodName,
									"Could not log request (" + arrayFileTransferPathRemote
											+ ") because cannot create local file (" + arrayFileTransferPathLocal
											+ "). " + e.toString());
						}
					}
				}
			}

			/* Run the requests. */
			this.transferer.run();

			/* Close the streams */
			List<HttpMessage> replies = this.transferer.getResponsesFor(adata);
			// A null reply list is treated as empty, so every temporary file is deleted.
			Iterator<HttpMessage> reply = (replies == null ? new ArrayList<HttpMessage>() : replies).iterator();
			for (final Map.Entry<String, OutputStream> entry : this.outputStreams.entrySet()) {
				try {
					// Close errors are swallowed so that the rename or delete below still happens
					// for every entry.
					entry.getValue().close();
				}
				catch (Exception e1) {
				}

				/* If the job is canceled, or the member had no such file (its answer is no 200), we should delete the temporary files. */
				if (isCanceled() || !(reply.hasNext() && "200".equals(reply.next().getPath()))) {
					FileUtils.deleteFile(entry.getKey() + "." + adata.uniquePathNameGet());
				} else {
					// When the rename fails, the temporary file is deleted and the final path is
					// left as it was.
					if (FileUtils.renameFile(entry.getKey() + "." + adata.uniquePathNameGet(), entry.getKey())) {
						if (logging.getInstance().pdebugReady()) {
							logging.getInstance().pdebug(jobName, methodName,
									"INFO: Renamed (" + entry.getKey() + "." + adata.uniquePathNameGet() + ") to (" + entry.getKey() + ")");
						}
					} else {
						if (logging.getInstance().pdebugReady()) {
							logging.getInstance().pdebug(jobName, methodName,
									"ERROR: Could NOT rename (" + entry.getKey() + "." + adata.uniquePathNameGet() + ") to ("
											+ entry.getKey() + ")");
						}
						FileUtils.deleteFile(entry.getKey() + "." + adata.uniquePathNameGet());
					}
				}
			}

			// Reload and restart run only when not canceled, and the reload comes first.
			if (!isCanceled()) {
				if (this.reloadXmlFlag) {
					/* Reload the arrays/servers */
					serverConfig.xmgr.readXml();
				}

				if (this.restartFlag) {
					utilShutdown.restartService(cfsCfgMaster.licenseFeatures);
				}
			}
		} else {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(jobName, methodName,
						"ERROR: Could not find array data information for (" + arrayName + ")");
			}
			// Both branches return true; failure is reported only through the result status and
			// description.
			setResultStatus(false);
			setResultDescription("Could not find server information for(" + arrayName + ").");
		}

		return true;
	}

	/*******************************************************************
	 * cancelJob.
	 */
	@Override
	public void cancelJob() {
		super.cancelJob();

		if (this.transferer != null) {
		}
	}

	// ------------ Methods for adding files given the file location. ----------

	public final void addLog(final String logpath) {
		// Paths are kept in call order, duplicates included; duplicates are dropped later by the
		// local-path check in performJob.
		this.logFiles.add(logpath);
	}

	public final void addLogs(final List<String> logs) {
		this.logFiles.addAll(logs);
	}

	public final void addFile(final String ngsFilePath) {
		this.remoteFiles.add(ngsFilePath);
	}

	public final void addFiles(final List<String> ngsFilePaths) {
		this.remoteFiles.addAll(ngsFilePaths);
	}

	public final void requestXmlReload() {
		this.reloadXmlFlag = true;
	}

	public final void requestRestart() {
		this.restartFlag = true;
	}

	@Override
	public final int getPercentComplete() {
		if (logging.getInstance().pdebugReady()) {
			logging.getInstance().pdebug(jobName, "getPercent", "CALLING THE RIGHT getPercent. :" + (this.transferer == null ? 0 : this.transferer.getProgress()));
		}
		return (this.transferer == null ? 0 : this.transferer.getProgress());
	}
}
// end of ArrayFileTransferJob.java
