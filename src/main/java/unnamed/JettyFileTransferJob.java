/*
 * Fetches files and logs from one array member by sending one FileCopyCommand per path through the
 * array messenger, with this job registered as the reply sink. pendingTransfers ties each command
 * to its final local path. performJob sends every command and then polls until addEntry has
 * removed them all, the job is canceled, or the cycle limit passes; it then runs the requested
 * reloads. addEntry handles each reply by renaming the temporary destination into place on a 200,
 * advancing progress from 10 toward 90 percent and deleting the temporary file. Repeated error
 * replies cancel the job, and cancelJob cancels every pending command and clears the map.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import wc.cf.server.cfsCfgMaster;
import wc.proxy.throttle.throttleManager;
import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;
import wc.utils.utilShutdown;

/**
 * jobQueueDataArrayJettyFileTransfer. <br>
 */
public class JettyFileTransferJob extends Job implements CommResponseSink {

	private final String jobName = "jobQueueDataArrayJettyFileTransfer";
	/**
	 * The wait loop exits once waitCycles exceeds this value, which happens after 82 calls to
	 * sleepAndLog(5000).
	 */
	private static final int maxWaitCycles = 80;
	/**
	 * A synchronized map because addEntry may remove entries while performJob polls isEmpty and
	 * cancelJob clears it.
	 */
	private Map<CommMessage, String> pendingTransfers = Collections
			.synchronizedMap(new HashMap<CommMessage, String>()); // maps requests
																	// to file paths
																	// where to store
																	// server
																	// response.
	private HashSet<String> fileRequests = new HashSet<String>();
	private HashSet<String> logRequests = new HashSet<String>();
	private cfsCfgMaster serverConfig = null;
	private boolean reloadXmlFlag = false;
	private boolean restartFlag = false;
	private boolean reloadGroupsFlag = false;
	private boolean reloadTimeframesFlag = false;
	private boolean reloadThrottleFlag = false;
	private String arrayName = "";
	/**
	 * Counts commands actually sent; it is the divisor for the progress computed in addEntry.
	 */
	private int totalRequests = 0;
	/**
	 * Counts replies that carry an error message; it is never reset.
	 */
	private int errorCount = 0;
	/**
	 * Default of 5 cancels the job on the sixth error reply; setMaxErrors accepts only positive
	 * values.
	 */
	private int maxErrors = 5;

	public JettyFileTransferJob(final String arrayName, final cfsCfgMaster serverConfig) {
		super(JobLabels.arrayLabel(), 0);
		this.serverConfig = serverConfig;
		this.arrayName = arrayName;
		// Called while both request sets are empty, so the description starts as "Transferring
		// files".
		updateStatus();
	}

	/*******************************************************************
	 * performJob. See base class for description.
	 */
	@Override
	public boolean performJob() {
		int waitCycles = 0;

		final String methodName = "performJob";
		arrayData adata = array.getInstance().arrayDataGet(arrayName);

		if (adata != null) {
			/* Add requests */
			for (final String filePath : this.fileRequests) {
				if (isCanceled()) {
					break;
				}
				// The remote path only yields the local destination; the command still copies from
				// the original filePath.
				final String filename = utilProductPaths.getArrayFileTransferPathRemote(filePath);
				final String arrayFileTransferPathLocal = utilProductPaths.getArrayFileTransferPathLocal(filename);

				if (logging.getInstance().pdebugReady()) {
					logging.getInstance().pdebug(
							jobName,
							methodName,
							"Transferring file from (" + filePath + ") to local ("
									+ arrayFileTransferPathLocal + ") while connecting to ("
									+ adata.uniqueNameGet() + ")");
				}

				// The command writes to a temporary path (local path plus "." plus the unique path
				// name); the final path is kept as the map value for addEntry's rename.
				final FileCopyCommand command = new FileCopyCommand(filePath, arrayFileTransferPathLocal + "." + adata.uniquePathNameGet());
				this.pendingTransfers.put(command, arrayFileTransferPathLocal);
				array.getInstance().messenger.sendMessage(command, adata.uniqueNameGet(), this);
				++totalRequests;
			}// for
			// Progress is set to 5 once the file commands are sent and to 10 once the log commands
			// are sent.
			setPercentComplete(5);

			if (cfsCfgMaster.licenseFeatures.isLogTransferAllowed()) {
				for (final String remoteLogPath : this.logRequests) {
					if (isCanceled()) {
						break;
					}
					String arrayFileTransferPathRemote = remoteLogPath;
					String arrayFileTransferPathLocal = null;
					final String filename = FileUtils.getFilename(arrayFileTransferPathRemote);
					arrayFileTransferPathLocal = cfsCfgMaster.xmgr.createLocalPath(adata.uniqueNameGet(), filename);
					// A log with no local path is neither sent nor counted in totalRequests.
					if (arrayFileTransferPathLocal == null) {
						continue;
					}

					if (logging.getInstance().pdebugReady()) {
						logging.getInstance().pdebug(
								jobName,
								methodName,
								"Transferring log from (" + arrayFileTransferPathRemote + ") to local ("
										+ arrayFileTransferPathLocal + ") while connecting to ("
										+ adata.uniqueNameGet() + ")");
					}

					final FileCopyCommand command = new FileCopyCommand(arrayFileTransferPathRemote, arrayFileTransferPathLocal + "." + adata.uniquePathNameGet());
					this.pendingTransfers.put(command, arrayFileTransferPathLocal);
					array.getInstance().messenger.sendMessage(command, adata.uniqueNameGet(), this);
					++totalRequests;
				}
			}
			// The map is now filled, so a multi-file description includes the number left.
			updateStatus();
			setPercentComplete(10);

			/* Wait for all transfers to complete */
			while (!pendingTransfers.isEmpty()) {
				if (logging.getInstance().pdebugReady()) {
					logging.getInstance().pdebug(
							jobName,
							methodName,
							"(" + hashCode() + "). Waiting for transfers to complete. Remaining requests?:("
									+ pendingTransfers.size() + ")." + pendingTransfers.toString());
				}

				// The sleep comes before the cancel check, so a cancel is noticed only after the
				// current sleep ends.
				SystemUtils.sleepAndLog(5000);

				if (isCanceled()) {
					/* No longer need to wait for files */
					if (logging.getInstance().pdebugReady()) {
						logging.getInstance().pdebug(jobName, methodName, "Job cancelled, stop transferring data.");
					}
					// Entries whose reply carried an error stay in the map, so the loop can end
					// only through cancel or the cycle limit when such errors occur.
					break;
				} else if (waitCycles++ > maxWaitCycles) {
					if (logging.getInstance().pdebugReady()) {
						logging.getInstance().pdebug(jobName, methodName, "Not getting callback after (" + waitCycles + "). Break!");
					}
					break;
				}
			}
			// Logged on all three exits: an empty map, a cancel, or the cycle limit.
			if (logging.getInstance().pdebugReady()) {
				logging.getInstance().pdebug(jobName, methodName, "Transfers complete!");
			}
			setPercentComplete(95);

			// The follow-up steps run in this order: XML reload, service restart, group reload,
			// timeframe and policy reload, and throttle reload.
			if (!isCanceled()) {
				if (this.reloadXmlFlag) {
					/* Reload the arrays/servers */
					cfsCfgMaster.xmgr.readXml();
				}

				if (this.restartFlag) {
					utilShutdown.restartService(cfsCfgMaster.licenseFeatures);
				}

				if (this.reloadGroupsFlag) {
					/* Reload the groups */
					if (!new GaiRestartOperation(cfsCfgMaster.licenseFeatures).run()) {
						if (logging.getInstance().perrReady()) {
							logging.getInstance().perr(
									jobName,
									methodName,
									"ERROR: Failed to reload the groups and ids after file transfer from ("
											+ arrayName + ").");
						}
					} else {
						if (logging.getInstance().pminReady()) {
							logging.getInstance().pmin(
									jobName,
									methodName,
									"Reloaded groups and ids after file transfer from (" + arrayName + ")."
											+ ListMatcher.getMemberCount(ListMatcher.getEnterpriseId()));
						}
					}
				}

				// This flag also reloads the policy registry, after the timeframe definitions.
				if (reloadTimeframesFlag) {
					/* Reload the timeframe filters */
					TimeframeFilterManager.getInstance().loadDefinitions();
					if (logging.getInstance().pminReady()) {
						logging.getInstance().pmin(
								jobName,
								methodName,
								"Reloaded timeframe filters after file transfer from (" + arrayName + ")."
										+ PolicyRegistry.getInstance().toString());
					}

					/* Reload the policies */
					PolicyRegistry.getInstance().reload();

					if (logging.getInstance().pminReady()) {
						logging.getInstance().pmin(
								jobName,
								methodName,
								"Reloaded policies after file transfer from (" + arrayName + ")."
										+ PolicyRegistry.getInstance().toString());
					}
				}

				if (reloadThrottleFlag) {
					/* Reload Throttle Groups and Policies */
					throttleManager.getInstance().loadDefitions();

					if (logging.getInstance().pminReady()) {
						logging.getInstance().pmin(
								jobName,
								methodName,
								"Reloaded throttle policies after file transfer from (" + arrayName + ")."
										+ throttleManager.getInstance().toString());
					}
				}
			}
			setPercentComplete(100);
		} else {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(jobName, methodName,
						"ERROR: Could not find array data information for (" + arrayName + ")");
			}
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
		arrayData adata = array.getInstance().arrayDataGet(arrayName);
		for (CommMessage m : pendingTransfers.keySet()) {
			m.markFinished();
			array.getInstance().messenger.cancelMessage(m, adata.uniqueNameGet());
		}
		pendingTransfers.clear();
	}

	/******************************************************************
	 * CommResponseSink interface: called when a request has been answered.
	 */
	@Override
	public synchronized void addEntry(String url, CommMessage message, HttpRequestHeader hheader,
			HttpResponseHeader rHeader, String errorMessage) {
		final String methodName = "communicationComplete";
		// Only FileCopyCommand replies are handled; any other message is ignored, including the
		// temporary-file delete.
		if (message instanceof FileCopyCommand) {
			FileCopyCommand command = (FileCopyCommand) message;

			// A reply after a cancel is not renamed or counted, but its temporary file is still
			// deleted below.
			if (isCanceled()) {
				if (logging.getInstance().pdebugReady()) {
					logging.getInstance().pdebug(jobName, methodName, "INFO: Do nothing with (" + command.getDestinationPath() + ") " + " because job is cancelled.");
				}
			} else {
				// An error reply is not removed from pendingTransfers. With maxErrors 5, the sixth
				// error cancels the job.
				if (errorMessage != null) {
					if (logging.getInstance().pdebugReady()) {
						logging.getInstance().pdebug(jobName, methodName, "INFO: Could not get file because of " + errorMessage);
					}
					if (errorCount++ >= maxErrors) {
						if (logging.getInstance().pdebugReady()) {
							logging.getInstance().pdebug(jobName, methodName, "WARNING: Number of error responses exceeded!, cancel job.");
						}
						cancelJob();
					}
				} else {
					String arrayFileTransferPathLocal = pendingTransfers.get(message);
					// The value is null when cancelJob has already cleared the map or the message
					// was never registered.
					if (arrayFileTransferPathLocal != null) {
						String responseCode = rHeader.getStatusCode();
						// A non-200 reply leaves the final path untouched; the temporary file is
						// removed at the end of this method.
						if (responseCode.equals("200")) {
							if (FileUtils.renameFile(command.getDestinationPath(), arrayFileTransferPathLocal)) {
								if (logging.getInstance().pdebugReady()) {
									logging.getInstance().pdebug(jobName, methodName, "INFO: Renamed (" + command.getDestinationPath() + ") to (" + arrayFileTransferPathLocal + ")");
								}
							} else if (logging.getInstance().pdebugReady()) {
								logging.getInstance().pdebug(jobName, methodName, "ERROR: Could NOT rename (" + command.getDestinationPath() + ") to (" + arrayFileTransferPathLocal + ")");
							}
						}
					} else {
						if (logging.getInstance().pdebugReady()) {
							logging.getInstance().pdebug(jobName, methodName, "ERROR: Could not find local file for " + message.buildRequest().getUri());
						}
					}

					if (logging.getInstance().pdebugReady()) {
						logging.getInstance().pdebug(jobName, methodName, "DEBUG: (" + hashCode() + ")" + message + ")." + "BEFORE -> " + pendingTransfers.size() + "." + pendingTransfers.toString());
					}

					/* Request answered: update progress and drop it */
					int countComplete = (totalRequests - pendingTransfers.size());
					setPercentComplete(10 + (int) (double) (countComplete * 80) / totalRequests);
					pendingTransfers.remove(message);
					updateStatus();

					if (logging.getInstance().pdebugReady()) {
						logging.getInstance().pdebug(jobName, methodName, "DEBUG: (" + hashCode() + "): AFTER -> " + pendingTransfers.size() + "." + pendingTransfers.toString());
					}
				}
			}

			// After a successful rename nothing remains at this path; the delete matters for
			// non-200 replies, failed renames, error replies and replies after a cancel.
			FileUtils.deleteFile(command.getDestinationPath());// remove the
																// temporary
																// data left
		}// if
	}// addEntry

	/**
	 * Builds the job description from the requested paths, not from the sent ones. A single path
	 * is shown by its last 45 characters, so a 60-character path loses its first 15. Several paths
	 * show "Transferring 3 files. 2 left" while commands are pending.
	 */
	private void updateStatus() {
		setDescription("Transferring files");

		if (fileRequests.isEmpty() && logRequests.isEmpty()) {
			setDescription("Transferring files");
		} else {
			final int size = fileRequests.size() + logRequests.size();

			if (size == 1) {
				String filePath = null;
				if (!this.fileRequests.isEmpty()) {
					filePath = this.fileRequests.iterator().next();
				} else {
					filePath = this.logRequests.iterator().next();
				}

				if (filePath != null) {
					if (filePath.length() > 45) {
						filePath = filePath.substring(filePath.length() - 45);
					}
					setDescription("Transferring ..." + filePath);
				}
			} else {
				if (pendingTransfers.isEmpty()) {
					setDescription("Transferring " + size + " files");
				} else {
					setDescription("Transferring " + size + " files. " + pendingTransfers.size() + " left");
				}
			}
		}
	}

	// ------------ Methods for adding files given their requests. ----------
	public final void addLog(final String logpath) {
		this.logRequests.add(logpath);
		updateStatus();
	}

	public final void addLogs(final Set<String> logs) {
		this.logRequests.addAll(logs);
		updateStatus();
	}

	public final void addFile(final String ngsFilePath) {
		this.fileRequests.add(ngsFilePath);
		updateStatus();
	}

	public final void addFiles(final Set<String> ngsFilePaths) {
		this.fileRequests.addAll(ngsFilePaths);
		updateStatus();
	}

	public final void requestXmlReload() {
		this.reloadXmlFlag = true;
	}

	public final void requestRestart() {
		this.restartFlag = true;
	}

	public final void requestGroupsReload() {
		this.reloadGroupsFlag = true;
	}

	public final void requestTimeframesReload() {
		this.reloadTimeframesFlag = true;
	}

	public final void requestThrottleReload() {
		this.reloadThrottleFlag = true;
	}

	// The same requests under the names arrayJettyUtilities uses.
	public final void addLogfiles(final Set<String> logs) { addLogs(logs); }
	public final void restartLogfileConfiguration() { requestXmlReload(); }
	public final void restartService() { requestRestart(); }
	public final void restartGai() { requestGroupsReload(); }
	/**
	 * Both names map to the timeframe flag, which reloads the timeframe filters and then the
	 * policy registry.
	 */
	public final void restartPolicyManager() { requestTimeframesReload(); }
	public final void reloadThrottlePolicies() { requestThrottleReload(); }

	public final void setMaxErrors(int maxErrors) {
		if (maxErrors > 0) {
			this.maxErrors = maxErrors;
		}
	}
}
// end of JettyFileTransferJob.java
