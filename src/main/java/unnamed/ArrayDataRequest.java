/*
 * Sends a batch of HTTP requests to each member of a target set and collects the replies for each
 * member. run walks the targets. For the local member it only copies the server's own status. For
 * every other member it first calls openConnection, which opens or reuses a socket, handles proxy
 * authentication and re-login, and marks the member ready or in error. It then writes each queued
 * request over that socket and reads the reply into the request's body stream. Replies go into
 * responses keyed by member, and completedRequests against totalRequests feeds getProgress.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import wc.utils.array.array;
import wc.utils.array.arrayData;
import wc.utils.logging.logging;
import wc.utils.utilBase64;

public class ArrayDataRequest implements Runnable
{
	private static final String TAG = "arrayCommunicator";
	/**
	 * Members to contact; this TreeSet and the TreeMap below order and match members by compareTo,
	 * the same comparison run uses to spot the local member.
	 */
	private Set<arrayData> targets;
	/**
	 * Sent in insertion order to every remote member over one connection.
	 */
	private List<ArrayHttpRequest> requests;
	/**
	 * Filled by run with one list for each remote member, holding one entry for each request in
	 * order: either the reply read, or the reply openConnection held when it failed. The local
	 * member gets no entry.
	 */
	private Map<arrayData, List<HttpMessage>> responses;
	private boolean verbose = false;
	/**
	 * Both counters are reset to zero at the start of run and read by getProgress.
	 */
	private int totalRequests;
	private int completedRequests;

	public ArrayDataRequest(arrayData target)
	{
		this.targets = new TreeSet<arrayData>();
		this.targets.add(target);
		requests = new ArrayList<ArrayHttpRequest>();
		responses = new TreeMap<arrayData, List<HttpMessage>>();

		if (logging.getInstance().pdebugReady())
		{
			logging.getInstance().pdebug(TAG, "constructor", "New array communicator to (" + target.uniqueNameGet() + ")");
		}
	}

	public ArrayDataRequest(arrayData target, ArrayHttpRequest request)
	{
		this.targets = new TreeSet<arrayData>();
		this.targets.add(target);
		requests = new ArrayList<ArrayHttpRequest>();
		requests.add(request);
		responses = new TreeMap<arrayData, List<HttpMessage>>();

		if (logging.getInstance().pdebugReady())
		{
			logging.getInstance().pdebug(TAG, "constructor", "New array communicator for (" + request.getHeader().getUrl() + ")");
		}
	}

	/**
	 * Keeps the caller's set itself, not a new one, so later changes to that set change which
	 * members run contacts.
	 */
	public ArrayDataRequest(Set<arrayData> targets, ArrayHttpRequest request)
	{
		this.targets = targets;
		requests = new ArrayList<ArrayHttpRequest>();
		requests.add(request);
		responses = new TreeMap<arrayData, List<HttpMessage>>();

		if (logging.getInstance().pdebugReady())
		{
			logging.getInstance().pdebug(TAG, "constructor", "New array communicator for (" + request.getHeader().getUrl() + ")");
		}
	}

	/**
	 * Each queued request goes to every remote member in the order added, so requests must be
	 * added before run starts.
	 */
	public void addRequest(ArrayHttpRequest request)
	{
		requests.add(request);
	}

	/**
	 * Makes sure connector talks to destination before a request is sent. With logMessage true it
	 * goes through the configured proxy and sends absolute request lines; otherwise it connects to
	 * the destination's server on its port minus 100, e.g. 8443 gives 8343. An existing connection
	 * is reused as is; a new one is checked by sending the setup request, retrying after proxy
	 * challenges or an expired session. Returns true when usable; on failure it sets status 2 and
	 * the exception text on destination, appends the last reply to results and returns false.
	 */
	public boolean openConnection(final SocketConnection connector, arrayData destination, boolean logMessage, List<HttpMessage> results)
	{
		HttpMessage reply;
		boolean httpsConnected = false;

		String serverToConnect = logMessage ? array.getInstance().cfgGet().proxyServerGet() : destination.serverGet();
		int portToConnect = logMessage ? array.getInstance().cfgGet().proxyPortGet() : (destination.portGet() - 100);

		while (true)
		{
			if (connector.isConnectedTo(serverToConnect, portToConnect))
			{
				httpsConnected = true;
				if (logging.getInstance().pdebugReady())
				{
					logging.getInstance().pdebug(TAG, "openConnection", "INFO: Already connected to (" + serverToConnect + ":" + portToConnect + ")");
				}
			}
			else
			{
				if (logging.getInstance().pdebugReady())
				{
					logging.getInstance().pdebug(TAG, "openConnection", "INFO: NEW connection to (" + serverToConnect + ":" + portToConnect + ")");
				}

				// The setup request acts as a probe: a 2xx reply shows the member answers, and it
				// may hand out a fresh cookie.
				HttpMessage httpsRequest = RequestEncoder.setupRequest().getHeader();
				httpsRequest.setHeader("Host", destination.uniqueNameGet());
				httpsRequest.setHeader("Host", destination.serverGet() + ":" + (destination.portGet() - 100));
				// An empty cookie removes the header instead of sending a blank value.
				if (!destination.cookieGet().equals(""))
				{
					httpsRequest.setHeader("Cookie", destination.cookieGet());
				}
				else
				{
					httpsRequest.removeHeader("Cookie");
				}

				httpsRequest.setKeepAliveHttp10();
				// Through a proxy the request line must carry the full URL from buildUrl rather
				// than only the path.
				if (logMessage)
				{					
					httpsRequest.buildUrl();
					httpsRequest.setFirstHeaderLine(httpsRequest.getMethod() + " " + httpsRequest.getUrl() + " " + httpsRequest.getVersion());
				}

				// Starts as an empty message so the catch block always has a reply to append, even
				// when connecting fails.
				reply = new HttpMessage();
				int logginAttempts = 0;
				int proxyAuthAttempts = 0;
				// activeRequest switches between the setup request and a login request;
				// httpsRequest keeps the setup request throughout.
				HttpMessage activeRequest = httpsRequest;

				try
				{
					int connectionTimeout = array.getInstance().cfgGet().connectionTimeoutGet();
					int socketTimeout = array.getInstance().cfgGet().socketTimeoutGet();
					if (logging.getInstance().pmedReady())
					{
						logging.getInstance().pmed(TAG, "openConnection", "connection timeout:(" + connectionTimeout + ") socket timeout :(" + socketTimeout + ")");
					}

					// Each pass sends activeRequest once: continue retries after proxy auth or
					// login, break ends on success, and every failure throws to the catch below.
					while (true)
					{
						if (connector.openConnectionWithTimeouts(serverToConnect, portToConnect, false, connectionTimeout, socketTimeout))
						{
							if (logging.getInstance().pdebugReady())
							{
								logging.getInstance().pdebug(TAG, "openConnection", "Sending to (" + destination.uniqueNameGet() + ") -> ("
										+ (logMessage ? activeRequest.toFullHeaderString() : activeRequest.toHeaderString())
										+ (activeRequest.getContent() != null ? activeRequest.getContentString() : "") + ")");
							}

							reply = HttpMessageIo.transferToArray(connector.getReader(), connector.getWriter(), activeRequest, logMessage);

							if (logging.getInstance().pdebugReady())
							{
								logging.getInstance().pdebug(TAG, "openConnection", "Received from (" + destination.uniqueNameGet() + ") -> ("+ reply.toHeaderString() + ")");
							}

							if (reply.isPathMissing())
							{
								throw new Exception("Server is non-responsive. Possibly busy.");
							}

							// The first two 407 replies add credentials and retry:
							// proxyAuthAttempts is tested at 0 and then 1, so a third 407 fails 2
							// < 2 and reaches the error below.
							if (reply.getFilePath().equals("407") && proxyAuthAttempts++ < 2)
							{
								//Process for proxy authentication
								List<String> authenticationMethodsPlusRealm = reply.getHeaders("Proxy-Authenticate");

								// A value starting with "NTLM " carries an NTLM challenge, otherwise its first word names the authentication type
								for (String authenticationTypePlusRealm : authenticationMethodsPlusRealm)
								{
									if (logging.getInstance().pmedReady())
									{
										logging.getInstance().pmed(TAG, "openConnection", "authenticationTypePlusRealm: " + authenticationTypePlusRealm);
									}
									if (authenticationTypePlusRealm.startsWith("NTLM "))
									{
										// Answers the proxy's NTLM challenge, taken after the
										// "NTLM " prefix, with an authenticate message carrying
										// the configured domain, user and password.
										NtlmChallengeMessage ntlmChallengeMessage = (NtlmChallengeMessage) AuthMessage.fromBase64(reply.getHeader("Proxy-Authenticate").substring(5));
										NtlmAuthenticateMessage ntlmAuthenticateMessage = new NtlmAuthenticateMessage();
										ntlmAuthenticateMessage.setDomain(array.getInstance().cfgGet().proxyDomainGet());
										ntlmAuthenticateMessage.setWorkstation("Default");
										ntlmAuthenticateMessage.setUser(array.getInstance().cfgGet().proxyUserGet());
										ntlmAuthenticateMessage.getFlags().setValue(557573);
										ntlmAuthenticateMessage.setChallenge(ntlmChallengeMessage.getChallenge());
										ntlmAuthenticateMessage.setPassword(array.getInstance().cfgGet().proxyPasswordGet());

										activeRequest.setHeader("Proxy-Authorization", "NTLM " + ntlmAuthenticateMessage.toBase64String());
										break;
									}
									else
									{
										String authenticationType = authenticationTypePlusRealm.split(" ")[0];
										if (logging.getInstance().pmedReady())
										{
											logging.getInstance().pmed(TAG, "openConnection", "authenticationType: (" + authenticationType + ")");
										}
										// Basic sends the base64 of user:password in one step.
										if (authenticationType.equals("Basic"))
										{
											activeRequest.addHeader("Proxy-Authorization", "Basic " + utilBase64.encode(array.getInstance().cfgGet().proxyUserGet() + ":" + array.getInstance().cfgGet().proxyPasswordGet()));
											break;
										}
										else if (authenticationType.equals("NTLM"))
										{
											// A bare NTLM offer starts the handshake with a
											// negotiate message; the proxy's next 407 then carries
											// the challenge handled above.
											NtlmNegotiateMessage ntlmNegotiateMessage = new NtlmNegotiateMessage();
											ntlmNegotiateMessage.setDomain(array.getInstance().cfgGet().proxyDomainGet());
											ntlmNegotiateMessage.setWorkstation("Default");
											ntlmNegotiateMessage.getFlags().setValue(557575);

											activeRequest.setHeader("Proxy-Authorization", "NTLM " + ntlmNegotiateMessage.toBase64String());
											break;
										}
									}
								}

								// If the proxy closes after the 407, the socket is dropped so the
								// next pass reconnects.
								if (!reply.isKeepAlive())
								{
									connector.closeConnection();
								}
								continue;
							}
							if (reply.getFilePath().equals("407"))
							{
								throw new Exception("ERROR: Unable to authenticate with proxy. " + serverToConnect);
							}

							// Any status other than 2xx counts as failure.
							if (!reply.getFilePath().startsWith("2"))
							{
								throw new Exception("ERROR: Invalid result code. " + reply.getFilePath());
							}

							// The new cookie is saved on destination and put on the setup request,
							// so the resend after login and later requests built in run carry it.
							String newCookie = reply.getHeader("Set-Cookie");
							if (newCookie != null)
							{
								if (logging.getInstance().pdebugReady())
								{
									logging.getInstance().pdebug(TAG, "openConnection", "New Cookie( " + newCookie + ") replacing (" + destination.cookieGet() + ")");
								}
								destination.cookieSet(newCookie);
								httpsRequest.setHeader("Cookie", destination.cookieGet());
							}

							if (reply.getContentString().indexOf("incorrect password") > 0)
							{
								throw new Exception("ERROR: Invalid credentials");
							}
							// These page texts mean the session is gone. The first time, the next
							// pass sends a login request for the admin account; if they appear
							// again after that login, the method throws.
							if ((reply.getContentString().indexOf("Authentication information not found") > 0)
								|| (reply.getContentString().indexOf("This session has timed out") > 0))
							{
								if (logginAttempts != 0)
								{
									throw new Exception("ERROR: Unable to login");
								}

								destination.statusDescriptionSet("ERROR: Expired credentials.");
								if (logging.getInstance().perrReady())
								{
									logging.getInstance().perr(TAG, "openConnection", "ERROR: Expired Credentials to secondary (" + destination.uniqueNameGet() + ").");
								}
								activeRequest = RequestEncoder.loginRequest("admin").getHeader();

								activeRequest.setHeader("Host", destination.uniqueNameGet());
								activeRequest.setHeader("Cookie", destination.cookieGet());
								activeRequest.setKeepAliveHttp10();

								if (logMessage)
								{
									activeRequest.buildUrl();
									activeRequest.setFirstHeaderLine(activeRequest.getMethod() + " " + activeRequest.getUrl() + " " + activeRequest.getVersion());
								}

								logginAttempts++;
								continue;
							}
							
							
							if (logging.getInstance().pminReady())
							{
								logging.getInstance().pmin(TAG, "openConnection", "OK: Received valid response from (" + destination.uniqueNameGet() + ")");
							}
							// After a successful login the setup request is sent once more with
							// the new cookie, and only its success marks the member ready.
							if ((logginAttempts != 0) && (activeRequest != httpsRequest))
							{
								activeRequest = httpsRequest;					
								continue;
							}
							destination.statusSet(0);
							destination.statusDescriptionSet("Ready");
							httpsConnected = true;
							break;
							
						}
						else
						{
							throw new Exception("ERROR: Unable to connect.");
						}
					}
				}
				catch (Exception ex)
				{
					if (logging.getInstance().perrReady())
					{
						logging.getInstance().perr(TAG, "openConnection", "ERROR: While communicating to (" + destination.uniqueNameGet() + ") through (" + serverToConnect + ":" + portToConnect + ") -> (" + ex + ")");
					}
					// Status 2 is the error value, the same one run sets for a local server in
					// error.
					destination.statusSet(2);
					destination.statusDescriptionSet(ex.getMessage());
					results.add(reply);
				}
			}
			break;
		}
		return httpsConnected;
	}

	/**
	 * Contacts every target in turn over one SocketConnection. totalRequests is targets times
	 * requests, e.g. 3 members and 2 requests give 6. Each request counts once, whether it was
	 * sent, failed, or skipped for the local member.
	 */
	@Override
	public void run()
	{
		this.completedRequests = 0;
		this.totalRequests = 0;
		SocketConnection connector = new SocketConnection();
		arrayData local = array.getInstance().localGet();
		// When the configuration says to use the proxy, both openConnection and the request lines
		// below go through it.
		boolean logged = array.getInstance().cfgGet().proxyUseGet();

		if (this.targets != null)
		{
			this.totalRequests = this.targets.size() * this.requests.size();
			if (logging.getInstance().pdebugReady())
			{
				logging.getInstance().pdebug(TAG, "run", "ArrayCommunicator has to send (" + this.totalRequests + ")");
			}

			for (arrayData destination: this.targets)
			{
				// The local member is never contacted: its status is 2 for a server error
				// condition, 1 for a warning and 0 otherwise, and all its requests count as done
				// at once.
				if (destination.compareTo(local) ==0)
				{
					if (logging.getInstance().pdebugReady())
					{
						logging.getInstance().pdebug(TAG, "run", "arrayCommunicator not for use to communicate to itself (" + destination.uniqueNameGet() + ")");
					}
					if (array.getInstance().cfgGet().isServerInErrorCondition())
					{
						destination.statusSet(2);
					}
					else if (array.getInstance().cfgGet().isServerInWarningCondition())
					{
						destination.statusSet(1);
					}
					else
					{
						destination.statusSet(0);
					}
					destination.statusDescriptionSet(array.getInstance().cfgGet().serverStatusShortGet());
					this.completedRequests = this.completedRequests + this.requests.size();
				}
				else
				{
					List<HttpMessage> results = new ArrayList<HttpMessage>();

					for (ArrayHttpRequest request : this.requests)
					{
						// openConnection reuses the socket left open by the previous request. On
						// failure it has already recorded a reply, so the request is only counted.
						if (!openConnection(connector, destination, logged, results))
						{
							this.completedRequests++;
							continue;
						}

						HttpMessage reply = new HttpMessage();
						// Host and Cookie are set for each member on a new HttpMessage built from
						// the request's header.
						HttpMessage headerToSend = new HttpMessage(request.getHeader());
						headerToSend.setHeader("Host", destination.uniqueNameGet());
						if (!destination.cookieGet().equals(""))
						{
							headerToSend.setHeader("Cookie", destination.cookieGet());
						}
						else
						{
							headerToSend.removeHeader("Cookie");
						}
						headerToSend.setKeepAliveHttp10();

						if (logged)
						{
							headerToSend.buildUrl();
							headerToSend.setFirstHeaderLine(headerToSend.getMethod() + " " + headerToSend.getUrl() + " " + headerToSend.getVersion());
						}

						try
						{
							try
							{
								if (logging.getInstance().pdebugReady())
								{
									logging.getInstance().pdebug(TAG, "run", "ACTUAL REQUEST: Sending to (" + destination.uniqueNameGet() + ") -> ("
											+ (logged ? headerToSend.toFullHeaderString() : headerToSend.toHeaderString())
											+ (headerToSend.getContent() != null ? headerToSend.getContentString() : "") + ")");
								}

								connector.getWriter().write((logged ? headerToSend.toFullHeaderString() : headerToSend.toHeaderString()).getBytes());

								if (headerToSend.getContent() != null)
								{
									connector.getWriter().write(headerToSend.getContent());
								}
								connector.getWriter().flush();

								// The header is read first; transferBody then streams the body
								// into the request's own output stream, not into reply.
								reply = HttpMessageIo.readHttpHeader(connector.getReader(), true);

								if (HttpMessageIo.transferBody(connector.getReader(), request.getBody(), reply))
								{
									if (logging.getInstance().pdebugReady())
									{
										logging.getInstance().pdebug(TAG, "run", "ACTUAL REQUEST: Received from (" + destination.uniqueNameGet() + ") -> ("+ reply.toHeaderString() + ")");
									}
									// Only an in-memory body can be read back; its bytes become
									// the reply content so callers find them in responses.
									if (request.getBody() instanceof ByteArrayOutputStream)
									{
										byte[] array = ((ByteArrayOutputStream) request.getBody()).toByteArray();
										reply.setContent(array, array.length);
									}
								}
							}
							catch (Exception ex)
							{
								// A transfer error is logged but not rethrown; reply keeps
								// whatever was read, possibly nothing, and is still recorded
								// below.
								if (logging.getInstance().perrReady())
								{
									logging.getInstance().perr(TAG, "run", "ERROR: Transferring request to array member (" + destination.uniqueNameGet() + "). (" + request.getHeader().getUrl() + "). (" + ex + ")");
								}
								if (logging.getInstance().perrReady())
								{
									logging.getInstance().perrStackTrace(TAG, "run", ex);
								}
							}
						}
						finally
						{
							// Every request adds exactly one reply here. The in-memory body is
							// then cleared so the next member's reply does not append to these
							// bytes.
							results.add(reply);
							try
							{
								if ((request.getBody() != null) && (request.getBody() instanceof ByteArrayOutputStream))
								{
									((ByteArrayOutputStream) request.getBody()).reset();
								}
							}
							catch (Exception ex) {}
						}

						// When the member will not keep the connection alive, closing here makes
						// the next openConnection reconnect and run the setup check again.
						if (!reply.isKeepAlive())
						{
							if (logging.getInstance().pdebugReady())
							{
								logging.getInstance().pdebug(TAG, "run", "CLOSED CONNECTION!!!!");
							}
							connector.closeConnection();
						}
						this.completedRequests++;
					}

					// Closed after each member because the next member is a different server.
					connector.closeConnection();
					responses.put(destination, results);
				}
			}
		}

		if (verbose && logging.getInstance().pminReady())
		{
			for (Map.Entry<arrayData, List<HttpMessage>> entry: responses.entrySet())
			{
				for (HttpMessage entryResponse : entry.getValue())
				{
					logging.getInstance().pmin(TAG, "run", "Response{" + entry.getKey().uniqueNameGet()+ "}: (" + new String(entryResponse.getContentString()) + ")");
				}
			}
		}
	}

	public final Map<arrayData, List<HttpMessage>> getResponses()
	{
		return this.responses;
	}

	/**
	 * Returns null for a member with no entry, such as the local member or one not in targets.
	 */
	public final List<HttpMessage> getResponsesFor(arrayData server)
	{
		return this.responses.get(server);
	}

	public final void enableResponseLog()
	{
		this.verbose = true;
	}

	/**
	 * Integer percentage, truncated: 4 of 6 done gives 66. Returns 0 until run sets totalRequests,
	 * which also keeps the division away from zero.
	 */
	public final int getProgress()
	{
		int result = 0;

		if ((this.totalRequests == 0) || (this.completedRequests == 0))
		{
			result = 0;
		}
		else
		{
			result = (int)((double)this.completedRequests*100.0/(double)this.totalRequests);
		}

		return result;
	}
}
