/*
 * Runs one test pass. run reads a settings file line by line into shared fields of the
 * utilCyblockUrlTest caller until a begin line. It then fetches each configured URL as many times
 * as its line asks, interleaving URLs round by round and sleeping after every fetch. fetchUrl
 * sends a raw HTTP/1.0 GET over a socket, either directly or through the configured proxy.
 * copyStream reads the whole reply, times it and counts it as an error, a block or an allow. All
 * settings and counters live on the caller, and fetchUrl must set urlString and urlCatIndex there
 * before copyStream reads them.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Vector;

import wc.utils.utilCyblockUrlTest;

/**
 * Gets the URLS
 */
public class UrlCheckTask implements Runnable {

	private int threadIndex			= 0;
	private final RequestTimer stopWatch	= new RequestTimer();
	private utilCyblockUrlTest urlTest 	= null;

	private FileUtils lineReader	= null;
	private String fileName			= "";
	private String currentLine		= "";

	/**
	 * Set by copyStream after the first complete reply and never cleared in this class.
	 */
	private boolean finished = false;

	/**
	 * Constructor
	 */
	public UrlCheckTask(int threadIndex , String fileName ,  utilCyblockUrlTest caller) {
		// Stored 1-based, so a task built with index 0 labels its output lines with 1.
		this.threadIndex	= threadIndex + 1;
		this.fileName		= fileName;
		this.urlTest		= caller;
		this.lineReader		= new FileUtils();
		this.currentLine	= "";
		this.finished		= false;
	}

	public void run() {
		ConfigFile config = new ConfigFile(fileName);
		if(lineReader.openBufferedReader(config))
		{
			int i = 0;
			// Every per-category count and time array on the caller is zeroed before the settings
			// are read. The overall totals (total, errors, block, allow and the time sums) are not
			// reset here.
			for(i=0;i<urlTest.totalPerCategory.length;i++) {
				urlTest.totalPerCategory[i] = 0;
			}
			for(i=0;i<urlTest.allowPerCategory.length;i++) {
				urlTest.allowPerCategory[i] = 0;
			}
			for(i=0;i<urlTest.blockPerCategory.length;i++) {
				urlTest.blockPerCategory[i] = 0;
			}

			for(i=0;i<urlTest.timeTotalPerCategory.length;i++) {
				urlTest.timeTotalPerCategory[i] = 0;
			}
			for(i=0;i<urlTest.timeAllowPerCategory.length;i++) {
				urlTest.timeAllowPerCategory[i] = 0;
			}
			for(i=0;i<urlTest.timeBlockPerCategory.length;i++) {
				urlTest.timeBlockPerCategory[i] = 0;
			}

			boolean proceed = false;
			int high_max = 0;

			// Parallel vectors: index i of loopMax is the repeat count for the URL at index i of
			// loopUrl, in file order.
			urlTest.loopMax = new Vector();
			urlTest.loopUrl = new Vector();

			currentLine = lineReader.readLine2(config);

			// Ends at end of file or at a begin line; lines after begin are never read.
			while(currentLine != null & proceed != true)
			{
				if(currentLine.startsWith("#") | currentLine.equals("")) {
					currentLine = lineReader.readLine2(config);
					continue;
				} else if (currentLine.startsWith("proxy")) {
					// Proxy and delimiter lines always split on ":", but delay and url lines split
					// on the current delimiter. A delimiter line therefore affects only the delay
					// and url lines that follow it.
					urlTest.proxyServerName = StringUtil.getTokenIndex(currentLine, ":", 2);
					urlTest.proxyServerPort = DateFormatter2.parseInt(80, StringUtil.getTokenIndex(currentLine, ":", 3));
					currentLine = lineReader.readLine2(config);
					continue;
				} else if (currentLine.startsWith("delay")) {
					urlTest.delay = DateFormatter2.parseLong(0, StringUtil.getTokenIndex(currentLine, urlTest.delimiter, 2));
					if(urlTest.verbose) {
						System.err.println("Delay set to (" + urlTest.delay + ") ms");
					}
					currentLine = lineReader.readLine2(config);
					continue;
				} else if (currentLine.startsWith("delimiter")) {
					urlTest.delimiter = StringUtil.getTokenIndex(currentLine, ":", 2);
					currentLine = lineReader.readLine2(config);
					continue;
				} else if (currentLine.startsWith("verbose")) {
					urlTest.verbose = true;
					currentLine = lineReader.readLine2(config);
					continue;
				} else if (currentLine.startsWith("response")) {
					urlTest.response = true;
					currentLine = lineReader.readLine2(config);
					continue;
				} else if (currentLine.startsWith("url")){
					// A url line gives its repeat count in token 2 and its address in token 3; a
					// count of 0 or less disables the entry below.
					Integer forMax		= new Integer(DateFormatter2.parseInt(0, StringUtil.getTokenIndex(currentLine, urlTest.delimiter, 2)));
					urlTest.loopMax.addElement(forMax);
					urlTest.loopUrl.addElement(StringUtil.getTokenIndex(currentLine, urlTest.delimiter, 3));
					currentLine = lineReader.readLine2(config);
					continue;
				} else if (currentLine.startsWith("begin")){
					//tells it its time to go...
					proceed = true;
					// proceed ends the loop, and continue skips the trailing read, so the begin
					// line is the last one consumed.
					continue;
				} else {
					// unknown setting, skip it
					currentLine = lineReader.readLine2(config);
				}
			}

			lineReader.closeBufferedReader(config);

			{//START
				System.out.println("begin-> " + DateUtil.formatDefaultLocaleDateTime(DateUtil.nowMillis()));

				Vector loopEnabled = new Vector();

				High_Loop:
				{
					// The first pass finds the largest count, which sets the number of rounds. It
					// also fills loopEnabled, parallel to loopMax, turning off entries whose count
					// is 0 or less or whose address is one of the two placeholders.
					for(i=0;i<urlTest.loopMax.size();i++) {
						int forMax = ((Integer)urlTest.loopMax.elementAt(i)).intValue();
						if(forMax > high_max) {
							high_max = forMax;
						}
						if(forMax <= 0) {
							loopEnabled.addElement(new Boolean(false));
						} else if(urlTest.loopUrl.elementAt(i).equals("http://1.2.3.4/")) {
							loopEnabled.addElement(new Boolean(false));
							System.out.println("ERROR:IP Address not set.");
						} else if(urlTest.loopUrl.elementAt(i).equals("http://intranet.company.com/")) {
							loopEnabled.addElement(new Boolean(false));
							System.out.println("ERROR:URL not set.");
						} else {
							loopEnabled.addElement(new Boolean(true));
						}
					}
				}

				Low_Loop:
				{
					int internalCount = 0;
					// In round i, entry j is fetched only while enabled and i is below its count.
					// With counts 3 and 1, round 0 fetches both, and rounds 1 and 2 fetch only the
					// first. The second entry is switched off in round 1 and stays off, because i
					// only grows.
					for(i=0;i<high_max;i++) {
						for(int j=0;j<urlTest.loopMax.size();j++) {
							boolean loopIsEnabled = ((Boolean)loopEnabled.get(j)).booleanValue();
							if((loopIsEnabled & (i < ((Integer)urlTest.loopMax.elementAt(j)).intValue()))) {
								fetchUrl((String)urlTest.loopUrl.elementAt(j));
								try {
									if(urlTest.verbose) {
										System.err.println("Going to Sleep for (" + urlTest.delay + ") starting at(" + DateUtil.nowIsoDateTime() + ")");
									}
									// The delay follows every fetch, not every round, so a round
									// with two active URLs sleeps twice.
									Thread.sleep(urlTest.delay);
									if(urlTest.verbose) {
										System.err.println("Slept for (" + urlTest.delay + ") until(" + DateUtil.nowIsoDateTime() + ")");
									}
								} catch(InterruptedException e) {
									System.err.println("ERROR: While sleeping (" + e.toString() + ")");
									// An interrupted sleep is logged and the loop moves on to the
									// next entry.
									continue;
								}
							} else {
								loopEnabled.set(j, new Boolean(false));
							}
						}
					}
				}
			}//END

		} else {
			// Failing to open the settings file ends the whole JVM with status 1, not just this
			// task.
			System.err.println("ERROR:cannot open the file(" + config.getFilePath() + ")");
			System.exit(1);
		}

	}

	/**
	 * Requests the URL, directly or through the configured proxy,
	 * and passes the response on for counting.
	 */
	public void fetchUrl(String thisUrl) {
		String inputLine = "";

		try {
			// copyStream reads these fields. urlCatIndex is always 0 here, so every per-category
			// count and time lands in slot 0.
			urlTest.urlCatIndexString	= "NOT BEING USED";
			urlTest.urlCatIndex			= 0;
			urlTest.urlString			= thisUrl;
			URL urlObject				= null;

			boolean isDirect = false;

			// The proxy is used only when its name is non-empty and its port is not -1; the URL
			// object then points at the proxy, so the socket connects there.
			if(!urlTest.proxyServerName.equals("") & urlTest.proxyServerPort != -1) {

				//the first parm is the protocol to use if no protocol given in url fragment...
				urlObject = new URL("http", urlTest.proxyServerName, urlTest.proxyServerPort, "");
			} else {
				isDirect = true;
				urlObject = new URL(urlTest.urlString);
			}

			String	serverName = urlObject.getHost();
			int		serverPort = urlObject.getPort();
			String	serverFile = urlObject.getFile();
			// getFile keeps any query string; a missing leading "/" is added so the request
			// target is never empty.
			String	urlPath = serverFile.startsWith("/") ? serverFile : "/" + serverFile;

			// getPort returns -1 when the URL has no explicit port, so an address without one
			// connects on 80.
			if(serverPort <= 0) {
				serverPort = 80;
			}

			Socket connectSocket = new Socket(serverName, serverPort);
			// 25-second read timeout; a stalled read throws inside copyStream, which catches it,
			// so that fetch adds to no counter.
			connectSocket.setSoTimeout(25000);

			String command = "";

			if(isDirect) {
				// A direct request names only the path and carries the host and port in a Host
				// header, for example port 80 after the name.
				command =  "GET " + urlPath +
						" HTTP/1.0\r\n" +
						"User-Agent: MechaMozilla\r\n" +
						"Connection: Close\r\n" +
						"Accept: text/*\r\n" +
						"Host: " + serverName + ":" + serverPort + "\r\n\r\n";
			} else {
				// Through a proxy, the full URL goes in the request line so the proxy can reach
				// the origin server.
				command =  "GET " + urlTest.urlString +
						" HTTP/1.0\r\n" +
						"User-Agent: MechaMozilla\r\n" +
						"Connection: Close\r\n" +
						"Accept: text/*\r\n\r\n";
			}

			// getBytes uses the platform default charset.
			byte requestString[] = command.getBytes();

			//get input and output streams from the socket
			OutputStream output = connectSocket.getOutputStream();
			InputStream input = connectSocket.getInputStream();

			//send the request-string to the server
			output.write(requestString);
			output.flush();

			// Connection: Close asks the server to close after replying, and copyStream reads
			// until end of stream, so reading ends with the reply.
			copyStream(input, System.out);

			input.close();
			output.close();
			connectSocket.close();

		} catch(MalformedURLException e1) {
			// The tags 1 and 2 tell a malformed URL apart from an I/O failure in the log.
			System.err.println(urlTest.urlString + ":" + (1) + "->" + e1);

		} catch(IOException e2) {
			System.err.println(urlTest.urlString + ":" + (2) + "->" + e2);

		}
	}

	/**
	 * Reads the whole response and updates the error, block
	 * and allow counters from it.
	 */
	public void copyStream(InputStream inStream, OutputStream outStream) {
		final int sz = 4096;

		long testsRunTime	= 0;

		try
		{
			// Every task passes System.out here, so holding this lock means tasks sharing it read
			// and count replies one at a time.
			synchronized(inStream)
			{
				synchronized(outStream)
				{
					int readC;
					byte buffer[] = new byte[sz];
					String displayStatus = "";
					int resultsIndex = 0;
					int errorIndex = -1;

					StringBuffer responseHtml = new StringBuffer();
					// Restarted after the request is sent, so the time covers only waiting for and
					// reading the reply, not connecting.
					stopWatch.restart();

					while ((readC = inStream.read(buffer)) != -1) {
						responseHtml.append(new String(buffer,0,readC));
					}

					testsRunTime = stopWatch.elapsed();
					// Set only after the stream is fully read; a failed read skips it.
					finished = true;

					if(urlTest.response) {
						System.err.println("--------------------------------------------------");
						System.err.println(responseHtml.toString());
						System.err.println("--------------------------------------------------");
					}

					{//DATA DISPLAY
						// A response with no "200 ok" anywhere, in any case, counts only as an
						// error and not in total, unless it is the proxy's block page (403 Forbidden).
						errorIndex = responseHtml.toString().toLowerCase().indexOf("200 ok");
						// A reply whose status line is HTTP/1.0 200 OK lowercases to contain "200
						// ok", so it is not an error. Such a reply is then counted as a block only
						// if the standard message text appears after position 0; otherwise it is
						// counted as an allow.
						if(errorIndex < 0 && responseHtml.toString().indexOf(utilCyblockUrlTest.BLOCK_MSG) < 0)
						{
							{//ERROR
								//NOTE COUNTS
								urlTest.errors++;
								//VERBOSE DISPLAY
								if(urlTest.verbose) {
									System.err.println("ERROR->" + urlTest.urlString + " (" + threadIndex + ") in " + testsRunTime + " ms");
								} else {
									displayStatus = "e";
								}
							}
						} else if(responseHtml.toString().indexOf("This is a standard message from") > 0)
						{
							//NON DB COUNTS
							urlTest.total++;
							// Each counted reply raises total and exactly one of block or allow,
							// and adds its read time to timeTotal and to the matching time sum.
							urlTest.totalPerCategory[urlTest.urlCatIndex]++;
							urlTest.timeTotal = urlTest.timeTotal + testsRunTime;
							urlTest.timeTotalPerCategory[urlTest.urlCatIndex] = urlTest.timeTotalPerCategory[urlTest.urlCatIndex] + testsRunTime;

							urlTest.block++;
							urlTest.blockPerCategory[urlTest.urlCatIndex]++;
							urlTest.timeBlock = urlTest.timeBlock + testsRunTime;
							urlTest.timeBlockPerCategory[urlTest.urlCatIndex] = urlTest.timeBlockPerCategory[urlTest.urlCatIndex] + testsRunTime;
							//VERBOSE DISPLAY
							if(urlTest.verbose) {
								System.err.println("BLOCK->" + urlTest.catNames[urlTest.urlCatIndex] + ":" + urlTest.urlString + " (" + threadIndex + ") in " + testsRunTime + " ms");
							} else {
								displayStatus = "b";
							}
						} else
						{
							//NON DB COUNTS
							urlTest.total++;
							// Any reply that is not an error and lacks the standard message lands
							// here, including one that passed the error test only through
							// BLOCK_MSG.
							urlTest.totalPerCategory[urlTest.urlCatIndex]++;
							urlTest.timeTotal = urlTest.timeTotal + testsRunTime;
							urlTest.timeTotalPerCategory[urlTest.urlCatIndex] = urlTest.timeTotalPerCategory[urlTest.urlCatIndex] + testsRunTime;

							urlTest.allow++;
							urlTest.allowPerCategory[urlTest.urlCatIndex]++;
							urlTest.timeAllow = urlTest.timeAllow + testsRunTime;
							urlTest.timeAllowPerCategory[urlTest.urlCatIndex] = urlTest.timeAllowPerCategory[urlTest.urlCatIndex] + testsRunTime;
							//VERBOSE DISPLAY
							if(urlTest.verbose) {
								System.err.println("ALLOW->" + urlTest.catNames[urlTest.urlCatIndex] + ":" + urlTest.urlString + " (" + threadIndex + ") in " + testsRunTime + " ms");
							} else {
								displayStatus = "a";
							}
						}

						if(!urlTest.verbose) {
							// total % 1 is always 0, so a status letter and thread index are
							// printed for every reply, for example a3 for an allow on thread 3. At
							// totals of 25, 50 and so on, the line ends with the running average.
							// Errors leave total unchanged, so these checks reuse the previous
							// total.
							if(urlTest.total%1==0){System.err.print(displayStatus + threadIndex);System.err.flush();}
							if(urlTest.total%25==0){System.err.println(" - " +urlTest.total+ "(urls) - " + urlTest.avgMillisecondsPerUrl() + "ms(avg)");}
						}
					}
				}
			}

		} catch(Exception e) {
			// Any exception, a read timeout included, is only logged; since counters are updated
			// after the read completes, nothing is counted for that fetch.
			System.err.println("3->Error running StreamCopier.copy()");
			System.err.println(e);
		}
	}
}
