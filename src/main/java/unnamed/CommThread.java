package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

import wc.utils.array.arrayData;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilBase64;
import wc.utils.utilProductPaths;

final public class CommThread extends Thread {

	/**
	 * The name used as the source of this thread's log entries.
	 */
	private static final String THREAD_NAME = "commThread";

	/**
	 * The array that this thread is associated with. It holds array status and
	 * our array credentials.
	 */
	private final arrayData member;

	/**
	 * The current message that is being processed by this thread. This is only
	 * set to null if there are no active messages being sent.
	 */
	private CommMessage currentMessage = null;

	/**
	 * The queue of messages that are pending. The queue is stored on shutdown
	 * and restored when the thread is created.
	 */
	private final LinkedHashSet<CommMessage> messages = new LinkedHashSet<CommMessage>();

	/**
	 * Callbacks that should be notified when the current message has finished.
	 * They are taken out of callbacksByMessage when the message is taken out of
	 * the queue.
	 */
	private ArrayList<CommResponseSink> currentCallbacks = null;

	/**
	 * Callbacks that should be notified when a pending message has finished.
	 * We use a list instead of a single item because several callbacks can be
	 * registered for the same message.
	 */
	private final HashMap<CommMessage, ArrayList<CommResponseSink>> callbacksByMessage = new HashMap<CommMessage, ArrayList<CommResponseSink>>();

	/**
	 * Callbacks, registered by name, that are notified whenever any message
	 * finishes.
	 */
	private final HashMap<String, CommResponseSink> globalCallbacks = new HashMap<String, CommResponseSink>();

	/**
	 * Connection to the array (or the proxy) in order to run commands.
	 */
	private SocketConnection connection = new SocketConnection();

	/**
	 * Set to true when we need to kill this thread.
	 */
	private boolean stopRequested = false;

	/**
	 * Sleep for three seconds when starting so we don't spin during the
	 * initialization process.
	 */
	private boolean sleepOnStart = true;

	/**
	 * Set to true when we are actively waiting for messages in the pause
	 * function.
	 */
	private boolean sleeping = false;

	/**
	 * The lock that guards the message queue and the callback maps.
	 */
	private final PermitSemaphore queueLock = new PermitSemaphore(1);

	/**
	 * Creates a new comm thread for an array that manages communications to
	 * it and keeps track of the currently pending messages. Messages stored by
	 * a previous run are restored and their file is deleted.
	 *
	 * @param theMember
	 * This is the array data structure that holds all known info
	 * for the array. This is used to update status and to get
	 * configuration variables.
	 * @throws IllegalArgumentException
	 * Thrown if the array member data structure is null.
	 */
	public CommThread(final arrayData theMember) throws IllegalArgumentException {

		String source = "constructor";

		member = theMember;
		if (member == null) {
			throw new IllegalArgumentException("ERROR: Invalid array member data object. ");
		}

		String restorePath = getStoragePath();

		if (FileUtils.fileExists(restorePath)) {

			FileInputStream inStream;

			try {
				inStream = new FileInputStream(restorePath);

				ResponseParser parser = new ResponseParser(inStream);
				parser.parse();
				Object obj;
				// Objects of other types in the stored file are ignored.
				for (Object aValue : parser.getObjects()) {
					obj = aValue;

					if (obj instanceof CommMessage) {
						// Restored messages are added with no callbacks, so only global callbacks
						// hear about their results.
						addMessage((CommMessage) obj, (CommResponseSink) null);
					}
				}

				if (logging.getInstance().pminReady()) {
					logging.getInstance().pmin(THREAD_NAME, source, "OK: Recovered (" + messages.size() + ") messages.");
				}

			} catch (IOException exc) {

				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(THREAD_NAME, source, "ERROR: Unable to recoved messages.(" + exc + ")");
				}

				if (logging.getInstance().perrReady()) {
					logging.getInstance().perrStackTrace(THREAD_NAME, source, exc);
				}
			}

			// The file is deleted even after a parse error, so a broken file is not read again on
			// the next start.
			FileUtils.deleteFile(restorePath);

		}

	}

	/**
	 * Adds a new message to the end of the current queue of messages. This
	 * routine has a time-out that prevents an indefinite lock and thus
	 * guarantees a response within a limited time frame.
	 *
	 * @param theMessage
	 * This is the message that is being added to the queue.
	 *
	 * @param theResponse
	 * This is the callback that should be called when we have
	 * finished processing the message.
	 * @return
	 * Returns true if the message was added to the queue.
	 */
	public boolean addMessage(final CommMessage theMessage, final CommResponseSink theResponse) {

		boolean isAdded = false;

		try {

			// tryAcquire gives up after two seconds; the timeout is turned into an
			// InterruptedException so that both a timeout and a real interrupt take the same error
			// path.
			if (!queueLock.tryAcquire(2, TimeUnit.SECONDS)) {

				throw new InterruptedException("Timeout!");

			}

			messages.add(theMessage);

			ArrayList<CommResponseSink> responses;
			//We only want to create a new list we actually need to use it.
			if (theResponse != null) {

				responses = callbacksByMessage.get(theMessage);
				if (responses == null) {

					responses = new ArrayList<CommResponseSink>();
					callbacksByMessage.put(theMessage, responses);
				}

				responses.add(theResponse);

			}

			isAdded = true;
			// wakeUp is called after the lock is released, so the run loop can take the lock at
			// once when it wakes.
			queueLock.release();

			wakeUp();

		} catch (InterruptedException exc) {

			final String message = "ERROR: Unable to get lock for adding msg (" + theMessage + ")." + exc;

			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(THREAD_NAME, "addMessage", message);
			}

			if (theResponse != null) {

				// On failure the callback is told straight away, with a null request and response
				// and the error text, since it will never be reached through the queue.
				theResponse.addEntry(member.uniqueNameGet(), theMessage, null, null, message);

			}

		}

		return isAdded;
	}

	/**
	 * Adds a new message to the end of the current queue of messages. This
	 * routine has a time-out that prevents an indefinite lock and thus
	 * guarantees a response within a limited time frame.
	 *
	 * @param theMessage
	 * This is the message that is being added to the queue.
	 *
	 * @param theResponses
	 * The callbacks that should be notified when we have finished
	 * processing the message.
	 * @return
	 * Returns true if the message was added to the queue.
	 */
	public boolean addMessage(final CommMessage theMessage, final ArrayList<CommResponseSink> theResponses) {

		ArrayList<CommResponseSink> responses;
		boolean isAdded = false;

		try {

			if (!queueLock.tryAcquire(2, TimeUnit.SECONDS)) {

				throw new InterruptedException("Timeout!");

			}

			messages.add(theMessage);

			//We only want to create a new list we actually need to use it.
			if (theResponses != null) {

				responses = callbacksByMessage.get(theMessage);
				if (responses == null) {

					responses = new ArrayList<CommResponseSink>();
					callbacksByMessage.put(theMessage, responses);
				}

				responses.addAll(theResponses);

			}

			isAdded = true;
			queueLock.release();

			wakeUp();

		} catch (InterruptedException exc) {

			final String message = "ERROR: Unable to get lock for adding msg (" + theMessage + ")." + exc;

			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(THREAD_NAME, "addMessage", message);
			}

			if (theResponses != null) {

				for (CommResponseSink aCallback : theResponses) {

					aCallback.addEntry(member.uniqueNameGet(), theMessage, null, null, message);

				}

			}

		}

		return isAdded;
	}

	/**
	 * If the thread is waiting for new message data (and is sleeping), then we
	 * wake it up. This is not guaranteed to wake up the thread if it is not
	 * inside the pause routine. No lock is taken because addMessage calls this
	 * and we want that to be fast.
	 */
	public void wakeUp() {

		// Interrupting only while sleeping keeps a wake-up from reaching the blocking socket reads
		// inside sendMessage; an interrupt that lands between the check and the sleep is caught by
		// the interrupted() test in pause.
		if (sleeping) {
			interrupt();
		}

	}

	/**
	 * Removes a pending message and its callbacks from our message queue.
	 *
	 * @param theMessage
	 * This is the message that needs to be removed.
	 * @return
	 * Returns true if the queue could be locked for the removal.
	 */
	public boolean removeMessage(final CommMessage theMessage) {

		boolean isRemoved = false;
		try {

			if (!queueLock.tryAcquire(2, TimeUnit.SECONDS)) {

				throw new InterruptedException("Timeout!");

			}

			messages.remove(theMessage);
			// Callbacks are dropped with the message without being notified.
			callbacksByMessage.remove(theMessage);

			isRemoved = true;
			queueLock.release();

		} catch (InterruptedException exc) {

			String message = "ERROR: Unable to get lock for removing msg (" + theMessage + ")." + exc;

			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(THREAD_NAME, "removeMessage", message);
			}

		}

		return isRemoved;
	}

	/**
	 * Prepares the request for sending. This routine will encapsulate the
	 * message so that we can send it to the requested server.
	 *
	 * @param theMessage
	 * This is the message we need to prepare for sending.
	 * @return
	 * Returns the request built for the message.
	 */
	public HttpRequestHeader prepareRequest(final CommMessage theMessage) {

		HttpRequestHeader request;

		request = theMessage.buildRequest();

		// The Host header always names the array, even when the request is sent through the proxy.
		request.setHeader("Host", member.serverGet() + ":" + member.portGet());

		// Ask for keep alive on HTTP/1.0 requests so that the connection
		// can be reused for multiple requests.
		request.keepAliveIfHttp10();

		// An empty cookie means there is no session yet, so no Cookie header is sent.
		if (!member.cookieGet().equals("")) {

			request.setHeader("Cookie", member.cookieGet());

		}

		// onParsed is called last, after all headers have been set.
		request.onParsed();

		return request;
	}

	/**
	 * Opens the connection to the array or to the proxy.
	 *
	 * @param incomingUseProxy
	 * Set to whether we should send our request to the same host
	 * or to the proxy connection.
	 * @return
	 * Returns true if this connection was successful
	 * @throws IOException
	 * Thrown if the connection could not be opened.
	 */
	public boolean connect(final boolean incomingUseProxy) throws IOException {

		String host;
		int port;

		// The proxy host and port come from the shared configuration, while the direct target
		// comes from the member.
		host = incomingUseProxy ? ProxyServer.config.getProxyHost() : member.serverGet();
		port = incomingUseProxy ? ProxyServer.config.getProxyPort() : member.portGet();

		int connectionTimeout = ProxyServer.config.getConnectTimeout();
		int readTimeout = ProxyServer.config.getReadTimeout();

		// Check the status of the connection and throw an exception if we
		// can't connect, after updating the status of the array member.
		boolean status = connection.openConnectionWithTimeouts(host, port, false, connectionTimeout, readTimeout);
		// A failed connect sets status 2 with a description before throwing, so the member shows
		// the cause even though the run loop only logs the exception.
		if (!status) {

			member.statusSet(2);
			member.statusDescriptionSet("Could not connect to " + (incomingUseProxy ? "proxy: " : "array member: ") + host + ":" + port);

			throw new IOException("ERROR: Could not connect to " + host + ":" + port);
		}

		return status;
	}

	/**
	 * Called whenever a proxy authentication request is sent by the response
	 * header. This method reads the entire body of the packet it receives.
	 *
	 * @param theRequest
	 * This is the request that we are modifying to contain our
	 * proxy credentials.
	 * @param theResponse
	 * This is the response that caused the authentication error.
	 * We must parse the headers so that we know what kind of
	 * authentication method to use.
	 * @param theAttempt
	 * This is the current attempt that we are on, so that we can
	 * determine whether we have failed.
	 * @throws IOException
	 * Thrown if there is a low level networking error, if there were
	 * too many attempts or if no supported method was offered.
	 */
	private void handleProxyAuthentication(final HttpRequestHeader theRequest, final HttpResponseHeader theResponse, final int theAttempt) throws IOException {

		String source = "handleProxyAuthentication";

		// Skip the body; close the connection if it can not be reused.
		if (!HttpTransferUtils.transferBody(connection.getReader(), null, theResponse) || !theResponse.isKeepAlive()) {
			connection.closeConnection();
		}

		// Give up after too many attempts.
		if (theAttempt > 2) {

			member.statusSet(2);
			member.statusDescriptionSet("Unable to authenticate to proxy " + connection.getHost() + ":" + connection.getPort());
			throw new IOException("ERROR: Unable to authenticate to proxy " + connection.getHost() + ":" + connection.getPort() + " after " + theAttempt + " tries.");
		}

		// Prepare to parse the types of authentication we are allowed to use.
		boolean authorizeEncoded = false;
		String authorizeType;
		List<String> headers;

		headers = theResponse.getHeaders("Proxy-Authenticate");
		for (String authorizationString : headers) {

			if (logging.getInstance().pmedReady()) {

				logging.getInstance().pmed(THREAD_NAME, source, "authenticationTypePlusRealm: " + authorizationString);
			}

			//if we have NTLM we need to do the second stage of the challenge.
			if (authorizationString.startsWith("NTLM") && authorizationString.contains(" ")) {

				// The value is taken again with getHeader rather than from authorizationString, so
				// it is the header value getHeader returns that is decoded.
				NtlmChallengeMessage challenge = (NtlmChallengeMessage) AuthMessage.fromBase64(theResponse.getHeader("Proxy-Authenticate").substring(5));
				NtlmAuthenticateMessage au = new NtlmAuthenticateMessage();
				au.setDomain(ProxyServer.config.getProxyDomain());
				au.setWorkstation("Default");
				au.setUsername(ProxyServer.config.getProxyUsername());

				au.getFlags().setFlagMask(557573);

				// The response is the second step of the challenge-response
				// authentication method.
				au.setSessionKey(challenge.getChallenge());
				au.setPassword(ProxyServer.config.getProxyPassword());

				theRequest.setHeader("Proxy-Authorization", "NTLM " + au.toBase64String());

				authorizeEncoded = true;

				break;
			}

			authorizeType = authorizationString;
			if (logging.getInstance().pmedReady()) {

				logging.getInstance().pmed(THREAD_NAME, source, "authenticationType: (" + authorizeType + ")");
			}

			if (authorizeType.startsWith("Basic")) {

				// Login and exit
				theRequest.addHeader("Proxy-Authorization", "Basic " + utilBase64.encode(ProxyServer.config.getProxyUsername() + ":" + ProxyServer.config.getProxyPassword()));

				authorizeEncoded = true;

				break;
			}

			// A bare "NTLM" value, with no challenge, starts the handshake; the proxy's next 407
			// then carries the challenge handled above.
			if (authorizeType.equals("NTLM")) {

				// The first step of NTLM sends the negotiate message, which
				// needs no credentials.
				NtlmNegotiateMessage newNego = new NtlmNegotiateMessage();

				newNego.setDomain(ProxyServer.config.getProxyDomain());

				newNego.setWorkstation("Default");
				newNego.getFlags().setFlagMask(557575);

				theRequest.setHeader("Proxy-Authorization", "NTLM " + newNego.toBase64String());

				authorizeEncoded = true;

				break;
			}

		}

		// Reached when no offered method is Basic or NTLM, including an empty Proxy-Authenticate
		// list.
		if (!authorizeEncoded) {

			throw new IOException("ERROR: Unsupported proxy authentication method. " + headers);
		}

	}

	/**
	 * Handles the product redirect that is sent whenever we need to login to
	 * the array or if we've expired credentials.
	 *
	 * @param theResponse
	 * The redirect response we received.
	 * @param theRequest
	 * This is the request that should be sent when the redirect does
	 * not point to the login page.
	 * @return
	 * Returns the request that we should send next: a login request if
	 * the credentials have expired, else the given request.
	 * @throws IOException
	 * Thrown if the redirect has no destination or if the
	 * credentials are invalid.
	 */
	private HttpRequestHeader handleRedirect(final HttpResponseHeader theResponse, final HttpRequestHeader theRequest) throws IOException {

		String source = "handleProductAuthentication";
		HttpRequestHeader newRequest = null;

		// Skip the body; close the connection if it can not be reused.
		if (!HttpTransferUtils.transferBody(connection.getReader(), null, theResponse) || !theResponse.isKeepAlive()) {
			connection.closeConnection();
		}

		String destinationUrl = theResponse.getHeader("Location");
		if (destinationUrl == null) {

			throw new IOException("ERROR: Redirecting without a destination URL.");
		}

		// If we've expired credentials, then we must login again.
		if (destinationUrl.contains("/login.")) {

			// A redirect back to the login page with action=failed means the login itself was
			// refused, so retrying would loop; the error is thrown instead.
			if (destinationUrl.contains("action=failed")) {

				member.statusSet(2);
				member.statusDescriptionSet("ERROR: Invalid admin password.");

				throw new IOException("ERROR: Invalid credentials to " + member.uniqueNameGet() + ". Please reset the admin password.");

			} else {

				// Mark new credentials in the array member data structure.
				member.statusDescriptionSet("ERROR: Expired credentials.");
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(THREAD_NAME, source, "ERROR: Expired Credentials to array member (" + member.uniqueNameGet() + ").");
				}

				// Send a login request in place of the current request.
				if (currentMessage.hasIds()) {
					newRequest = prepareRequest(new LoginCommand(currentMessage.getPrimaryId(), currentMessage.getSecondaryId()));

				} else {
					newRequest = prepareRequest(new LoginCommand());
				}
			}

		} else {

			// Any redirect that is not to the login page is treated as a sign of a working
			// session, and the original request is sent again.
			member.statusSet(0);
			member.statusDescriptionSet("Ready");
			newRequest = theRequest;

		}

		return newRequest;
	}

	/**
	 * Connects to the remote array and then issues the command for the command
	 * which is stored in the message. The command should be prepared with the
	 * correct URL and any information that needs to be sent prior to this call.
	 *
	 * Proxy authentication and login redirects are handled here. A failed
	 * transmission is retried once with the original request.
	 *
	 * @param theRequest
	 * This is the request that should be sent to the remote
	 * server. It should be fully formatted when we get here.
	 * @return
	 * Returns the response that was given as part of this request.
	 * @throws IOException
	 * If we couldn't connect to the remote server or the retry
	 * failed as well.
	 */
	private HttpResponseHeader sendMessage(final HttpRequestHeader theRequest) throws IOException {

		String source = "sendMessage";

		// The stream that the response body is written to. We keep it here
		// so that we can guarantee that we close it on error.
		OutputStream output = null;
		HttpResponseHeader response = null;
		HttpResponseHeader result = null;
		HttpRequestHeader sendRequest = theRequest;
		int authenticationAttempt = 0;

		// Set once we have retried after a failed transmission.
		boolean tryAgain = false, useProxy;

		useProxy = ProxyServer.config.isProxyEnabled();

		// Keep going until a final response has been read.
		while (result == null) {

			// Must connect up to the array here, if we need to.
			if (connect(useProxy)) {

				if (logging.getInstance().pdebugReady()) {
					logging.getInstance().pdebug(THREAD_NAME, source, "Sending to (" + member.uniqueNameGet() + ") -> (" + (useProxy ? sendRequest.getEncodedRequestLine() : sendRequest.describeHeaders()) + (sendRequest.getContent() != null ? sendRequest.getContentString() : "") + ")");
				}

				try {

					// Through a proxy the encoded request line form is written instead of the
					// plain header text; the request body, if any, follows directly.
					connection.getWriter().write((useProxy ? sendRequest.getEncodedRequestLine() : sendRequest.describeHeaders()).getBytes());
					if (sendRequest.getContent() != null) {

						connection.getWriter().write(sendRequest.getContent());
					}

					// Flush everything and now read the response.
					connection.getWriter().flush();

					response = new HttpResponseHeader();
					// A header that cannot be read raises an IOException, which goes through the
					// single retry below.
					if (!HttpTransferUtils.readHttpHeader(response, connection.getReader(), true)) {
						throw new IOException("ERROR: Invalid response while trying to read header.");
					}

					if (logging.getInstance().pdebugReady()) {
						logging.getInstance().pdebug(THREAD_NAME, source, "Received header from (" + member.uniqueNameGet() + ") -> (" + response.describeHeaders() + ")");
					}

					// If we see a 407, then we retry using our credentials.
					if (response.getStatusCode().equals("407")) {

						// The attempt is passed before it is incremented, so the attempts passed
						// are 0, 1, 2 and 3, and handleProxyAuthentication gives up on the fourth
						// 407 in a row.
						handleProxyAuthentication(sendRequest, response, authenticationAttempt++);

						// We need to keep resending our requests until we get
						// our permission.
						continue;

					} else {

						// Reset the proxy authentication attempts.
						authenticationAttempt = 0;

						// Process to determine if we need to reset the cookie.
						String cookieHeader;
						cookieHeader = response.getHeader("Set-Cookie");
						if (cookieHeader != null) {

							// Everything from the first semicolon on is attribute data such as
							// path or expiry; for "sid=abc; Path=/" the stored cookie is
							// "sid=abc".
							final int SEMICOLON_INDEX = cookieHeader.indexOf(";");
							String cookie;

							// Keep only the name=value part of the cookie.
							if (SEMICOLON_INDEX != -1) {

								cookie = cookieHeader.substring(0, SEMICOLON_INDEX);

							} else {

								cookie = cookieHeader;

							}

							if (logging.getInstance().pdebugReady()) {
								logging.getInstance().pdebug(THREAD_NAME, source, "New Cookie from (" + member.uniqueNameGet() + ") replacing the previous one.");

							}

							member.cookieSet(cookie);

							// Send the new cookie with the request.
							sendRequest.setHeader("Cookie", member.cookieGet());

						}

						// If we see a 302, then this is a redirect which may
						// mean that our credentials have expired.
						if (response.getStatusCode().equals("302")) {

							// The original request is passed, not sendRequest, so a login request
							// built for an earlier redirect is not resent; the loop then sends
							// either a login request or the original request.
							sendRequest = handleRedirect(response, theRequest);
							continue;
						}

						// We need to verify that we have a valid result code.
						if (!response.getStatusCode().equals("200")) {

							if (logging.getInstance().pminReady()) {
								logging.getInstance().pmin(THREAD_NAME, source, "OK: Received invalid result code from (" + member.uniqueNameGet() + ") -> " + response.getStatusCode());
							}

							// Skip the body; close the connection if it can
							// not be reused.
							if (!HttpTransferUtils.transferBody(connection.getReader(), null, response) || !response.isKeepAlive()) {
								connection.closeConnection();
							}

							result = response;

							// A 403 is marked with status 2 while other unexpected codes get
							// status 1.
							if (response.getStatusCode().equals("403")) {

								member.statusSet(2);
								member.statusDescriptionSet("Invalid array configuration.");

							} else {

								member.statusSet(1);
								member.statusDescriptionSet("WARNING: Invalid response from last message. (" + response.getStatusCode() + ")");

							}

							continue;
						}

						if (logging.getInstance().pminReady()) {
							logging.getInstance().pmin(THREAD_NAME, source, "OK: Received valid response from (" + member.uniqueNameGet() + ")");
						}

						// A response without a Server header comes from an
						// unknown version.
						if (response.getHeader("Server") == null) {

							member.statusSet(1);
							member.statusDescriptionSet("Unknown version.");

						} else {

							member.statusSet(0);
							member.statusDescriptionSet("Ready");

						}

						if (logging.getInstance().pminReady()) {
							logging.getInstance().pmin(THREAD_NAME, source, "Handle reading of request page.");
						}

						// The message supplies the stream that the body is
						// written to.
						output = currentMessage.openOutputStream();

						if (!HttpTransferUtils.transferBody(connection.getReader(), output, response) || !response.isKeepAlive()) {
							connection.closeConnection();
						}

						result = response;

						// A buffered body is also stored as the content of
						// the response.
						if (output instanceof ByteArrayOutputStream) {
							byte[] content;
							content = ((ByteArrayOutputStream) output).toByteArray();
							result.setContent(content, content.length);

						}

						// output is reset to null after closing, so the catch block below does not
						// close it a second time.
						output.close();
						output = null;

						if (logging.getInstance().pdebugReady()) {
							logging.getInstance().pdebug(THREAD_NAME, source, "Received data from (" + member.uniqueNameGet() + ") -> (" + (result.getContent() != null ? result.getContentString() : "") + ")");
						}

					}

				} catch (IOException exc) {

					// Any IO failure drops the connection, so the next attempt opens a fresh one
					// through connect.
					connection.closeConnection();
					if (output != null) {

						output.close();
						output = null;

					}

					// Retry once; a second failure is passed up.
					if (!tryAgain) {

						// A reset connection means that the service on the
						// array is not running.
						if (exc.toString().contains("Connection reset")) {

							member.statusSet(2);
							member.statusDescriptionSet("Service not running.");

						}

						tryAgain = true;
						if (logging.getInstance().perrReady()) {
							logging.getInstance().perr(THREAD_NAME, source, "ERROR: While communicating to secondary. Will retry sending information(" + exc + ").");
						}

						if (logging.getInstance().perrReady()) {
							logging.getInstance().perrStackTrace(THREAD_NAME, source, exc);
						}

						// Retry with the original request.
						sendRequest = theRequest;

					} else {

						// If we get the exception a second time, pass it up and
						// fail out of this routine.
						throw exc;
					}

				}

			}

		}

		return result;
	}

	/**
	 * The main thread loop that reads and sends all of the messages that are
	 * pending for a given array server. This thread runs until we are
	 * completely shut down and then will save all of the current messages to
	 * disk.
	 *
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {

		String source = "run";
		String errorMessage = null;
		HttpResponseHeader response = null;
		HttpRequestHeader request = null;

		// The third "-" token of the default thread name is kept as a suffix of the new name.
		String threadId = StringUtil.getTokenIndex(Thread.currentThread().getName(), "-", 2);

		setName("Comm[" + member.uniqueNameGet() + "]-" + threadId);

		if (sleepOnStart) {
			// Wait three seconds on startup.
			pause(3000L);
		}

		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(THREAD_NAME, source, "Running...");
		}

		while (true) {

			// Take the next message out of the queue under the lock.
			queueLock.acquireUninterruptibly();

			if (!messages.isEmpty()) {

				// LinkedHashSet iterates in insertion order, so the first element is the oldest
				// queued message; adding a message that is already queued leaves its original
				// position.
				currentMessage = messages.iterator().next();
				messages.remove(currentMessage);

				// We must also put the callback into a class-level variable
				// so that we can reply to them without holding the lock while
				// user-defined code runs.
				currentCallbacks = callbacksByMessage.remove(currentMessage);

			} else {

				currentMessage = null;

			}

			// Release the lock after messing around with our message queue.
			queueLock.release();

			// If we've swapped in a new message (because it is no longer null),
			// then issue the correct action and reset the input data.
			if (currentMessage != null) {

				errorMessage = null;

				response = null;
				request = prepareRequest(currentMessage);

				// This may throw exceptions, so be sure that we have
				// some way to display them.
				try {

					response = sendMessage(request);

				} catch (Throwable exc) {

					// Record the failure so that the message and its
					// callbacks learn of it.
					errorMessage = "ERROR: Could not finish " + currentMessage + " because of " + exc;
					if (logging.getInstance().perrReady()) {
						logging.getInstance().perr(THREAD_NAME, source, errorMessage);
					}

					if (logging.getInstance().perrReady()) {
						logging.getInstance().perrStackTrace(THREAD_NAME, source, exc);
					}

				} finally {

					// Report the result to the message and to its callbacks.
					currentMessage.setResult(member.uniqueNameGet(), response, errorMessage);

					if (currentCallbacks != null) {

						for (CommResponseSink aCallback : currentCallbacks) {

							aCallback.addEntry(member.uniqueNameGet(), currentMessage, request, response, errorMessage);

						}

					}

					issueGlobalCallbacks(currentMessage, request, response, errorMessage);

					// A failed message that is not finished and is cancelled
					// is added back to the end of the queue.
					if (errorMessage == null || currentMessage.isFinished() || !currentMessage.isCancelled()) {

						currentMessage = null;
						currentCallbacks = null;

					} else {

						// The message is queued again at the end of the queue, together with the
						// callbacks it had, so they are notified again on the next attempt.
						addMessage(currentMessage, currentCallbacks);
						currentMessage = null;
						currentCallbacks = null;

					}

					// Pause a little bit between retries
					// if there was some error transmitting.
					if (member.isError()) {

						pause(60000L);

					} else if (errorMessage != null) {

						// Pause briefly after a failed message.
						pause(5000L);

					}

				}

			} else {

				// Wait before checking the message queue again.
				pause(DateUtil.millisPerMinute);

			}

			// Stop once a shutdown has been requested.
			if (stopRequested == true) {

				break;
			}

		}

		// Close the connection and store our current requests so that they
		// can be restored on the next startup.
		connection.closeConnection();
		storeRequests();

		if (logging.getInstance().pminReady()) {

			logging.getInstance().pmin(THREAD_NAME, source, "... Dying");
		}

	}

	/**
	 * Sleeps for the number of given milliseconds or until interrupted, so that
	 * new messages can wake the queue up.
	 *
	 * @param theInterval
	 * This is the number of milliseconds that we should wait before we return.
	 */
	public final void pause(final long theInterval) {

		// interrupted() also clears the interrupt flag, so an interrupt from wakeUp that arrived
		// before this call skips exactly one sleep and is then consumed.
		if (!interrupted()) {
			try {

				// Mark this thread as sleeping so that wakeUp can interrupt it.
				sleeping = true;

				sleep(theInterval);

				if (logging.getInstance().pminReady()) {
					logging.getInstance().pmin(THREAD_NAME, "pause", "Queue waking up from (" + theInterval + ") sleep to check for updates.");
				}

			} catch (InterruptedException exc) {

				// Do nothing and exit if this thread was interrupted.
				// The thread will wake up and check this again.
				if (logging.getInstance().pminReady()) {
					logging.getInstance().pmin(THREAD_NAME, "pause", "Queue interrupted in middle of (" + theInterval + ") sleep to check for updates.");
				}

			} finally {

				// Cleared in finally so that wakeUp stops interrupting once the sleep has ended,
				// whether it ended by timeout or by interrupt.
				sleeping = false;

			}

		} else {

			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(THREAD_NAME, "pause", "Queue not sleeping for (" + theInterval + ") because interrupt was called before it got a chance to sleep.");

			}

		}

	}

	/**
	 * Asks the thread to stop. The thread finishes its current message, closes
	 * the connection and stores the pending messages on disk.
	 */
	public final void shutdown() {

		stopRequested = true;
		wakeUp();

	}

	/**
	 * Calls all global callbacks for a finished message.
	 *
	 * @param theMessage
	 * This is the message that has finished.
	 * @param theRequest
	 * This is the request that was previously sent.
	 * @param theResponse
	 * This is the response that was previously received.
	 * @param theExceptionString
	 * This is the error message, or null if the message succeeded.
	 */
	public final void issueGlobalCallbacks(final CommMessage theMessage, final HttpRequestHeader theRequest, final HttpResponseHeader theResponse, final String theExceptionString) {

		String source = "issueGlobalCallbacks";

		try {

			// We lock this object so that we don't have other threads messing
			// with our global callback list. Because this method is called
			// inside of the message processing, we must not block indefinitely.
			if (!queueLock.tryAcquire(2, TimeUnit.SECONDS)) {

				throw new InterruptedException("Timeout!");

			}

			Map.Entry<String, CommResponseSink> pair;

			// Global callbacks run while the queue lock is held, so a callback that calls
			// addMessage on this thread waits up to two seconds and then fails.
			for (Object anEntry : globalCallbacks.entrySet()) {

				pair = (Map.Entry<String, CommResponseSink>) anEntry;

				(pair.getValue()).addEntry(member.uniqueNameGet(), theMessage, theRequest, theResponse, theExceptionString);

				if (logging.getInstance().pminReady()) {
					logging.getInstance().pmin(THREAD_NAME, source, "Issued callback to (" + pair.getKey() + ").");
				}

			}

			queueLock.release();

		} catch (InterruptedException e) {

			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(THREAD_NAME, source, "ERROR: Unable to get lock for issuing global callbacks." + e);
			}
		}

	}

	/**
	 * Registers a callback that is notified whenever any message finishes.
	 *
	 * @param theName
	 * This is the name used to register with this queue.
	 * @param theCallback
	 * The callback that should be notified whenever a message has
	 * finished.
	 */
	public final void registerGlobalCallback(final String theName, final CommResponseSink theCallback) {

		try {

			// We lock this object so that we don't have other threads messing
			// with our global callback list. We must not block indefinitely.
			if (!queueLock.tryAcquire(2, TimeUnit.SECONDS)) {

				throw new InterruptedException("Timeout!");

			}

			globalCallbacks.put(theName, theCallback);
			queueLock.release();

		} catch (InterruptedException exc) {

			final String message = "ERROR: Unable to get lock for adding callback (" + theName + ")." + exc;

			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(THREAD_NAME, "registerGlobalCallback", message);
			}

			// On failure the callback gets an entry with a null message and the error text.
			theCallback.addEntry(member.uniqueNameGet(), null, null, null, message);

		}

	}

	/**
	 * Gets the path name of the file that is used to store the messages of
	 * this array.
	 *
	 * @return
	 * Returns the path that should be used when creating an XML file
	 * for restoring messages.
	 */
	public final String getStoragePath() {

		// The file name comes from the member's unique path name, so each array has its own
		// storage file.
		return utilProductPaths.createMyFilesPath(member.uniquePathNameGet() + ".xml");
	}

	/**
	 * Stores the current set of messages on disk in the default location so
	 * that they can be recovered when the thread is created again.
	 */
	public final void storeRequests() {

		String source = "storeRequests";
		PrintWriter output;
		File outputFile;
		FileOutputStream writeStream;
		output = null;

		try {

			// We lock this out so that we don't get any permutations to the
			// list.
			if (!queueLock.tryAcquire(2, TimeUnit.SECONDS)) {

				throw new InterruptedException("Timeout!");

			}

			// We only save output if we have any queued messages.
			if (!messages.isEmpty()) {

				try {

					// The file that we are currently storing values to.
					outputFile = new File(getStoragePath());
					writeStream = new FileOutputStream(outputFile);
					output = new PrintWriter(writeStream, true);

					output.println("<top>");

					// Messages are written in queue order, so the constructor restores them in the
					// same order.
					for (CommMessage message : messages) {
						output.println(XmlCommandBuilder.buildXmlObject(message, "\t"));
					}

					output.println("</top>");

					if (logging.getInstance().pminReady()) {
						logging.getInstance().pmin(THREAD_NAME, source, "OK: Stored messages in " + outputFile.getCanonicalPath());
					}

				} catch (IOException exc) {

					if (logging.getInstance().perrReady()) {
						logging.getInstance().perr(THREAD_NAME, source, "ERROR:(" + exc + ")");
					}

					if (logging.getInstance().perrReady()) {
						logging.getInstance().perrStackTrace(THREAD_NAME, source, exc);
					}

				} finally {

					if (output != null) {

						output.close();

					}

				}

			}

			queueLock.release();

		} catch (InterruptedException e) {

			// Report this as a system error so that lost messages are noticed.
			loggingEvent.systemError("Unable to store messages for (" + member.uniqueNameGet() + "). " + e);

		}

	}

	/**
	 * Returns the pending messages as a JSON array.
	 */
	public JSONArray dumpPendingMessages() {

		JSONArray jsona = new JSONArray();

		try {

			// If the lock cannot be taken within two seconds, an empty array is returned with
			// nothing logged.
			if (queueLock.tryAcquire(2, TimeUnit.SECONDS)) {

				try {

					for (CommMessage msg : messages) {
						jsona.put(msg.toJson());
					}

				} catch (JSONException e) {

					if (logging.getInstance().perrReady()) {
						logging.getInstance().perr(THREAD_NAME, "dump", "ERROR: Could not get message queue from comm Thread (" + this.member.uniqueNameGet() + ") reason(" + e + ")");
					}
				}

				queueLock.release();

				// The run loop is woken after the dump even though the queue did not change.
				wakeUp();

			}

		} catch (InterruptedException e) {

			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(THREAD_NAME, "dumpPendingMessges", "ERROR: Could not acquire lock for array messages reason(" + e + ")");
			}

		}

		return jsona;
	}

	/*
	 * Turns the three second delay at the start of the queue on or off.
	 */
	public final void setSleepOnStart(final boolean theState) {

		sleepOnStart = theState;

	}

}
