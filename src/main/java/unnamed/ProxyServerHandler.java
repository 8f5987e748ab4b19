package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.util.HashSet;
import java.util.Set;

import wc.utils.logging.logging;
import wc.utils.policy.policyDataBlock;

public final class ProxyServerHandler extends ProxyConnection {
	private static final String SERVER_LOG_NAME = "proxyServer";

	// Response header being read from the site.
	private HttpResponseHeader requestHeaders = null;
	public static final Set<String> modifiedUrls = new HashSet<String>();

	public ProxyServerHandler(ProxyWorker selector) {
		super(selector);
	}

	/**
	 * This should never be called.
	 */
	@Override
	public ProxyConnection getOpposite() {
		if (logging.getInstance().pproxyReady()) {
			logging.getInstance().perr(SERVER_LOG_NAME, "createOpposingData", "ERROR: Server should never create opposing!!!!!");
		}
		return null;
	}

	/**
	 * This should never be called.
	 */
	@Override
	public void onClosed() throws Exception {
		if (logging.getInstance().pproxyReady()) {
			logging.getInstance().perr(SERVER_LOG_NAME, "handleInitiateProxy", "ERROR: Server should never initiate proxying!!!!!");
		}
	}

	/**
	 * Completes the connection to the site and starts the transfer.
	 */
	@Override
	public void handleConnect() throws Exception {
		try {
			// finishConnect returns false while the TCP handshake is still pending, so the handler
			// must wait for another OP_CONNECT rather than start transferring.
			if (!channel.getChannel().finishConnect()) {
				// Still pending, re-register the connection.
				if (logging.getInstance().pproxyReady()) {
					logging.getInstance().pproxy(remoteAddress, SERVER_LOG_NAME, "handleConnect", "<" + getConnectionId() + ": Still Connecting. Re-register OP_CONNECT>");
				}
				selector.register(this, channel.getChannel(), SelectionKey.OP_CONNECT);
			} else {
				// The peer's pending body transfer is bound to this now-connected side before any
				// write starts, so queued request bytes have a destination.
				if (peer.bodyTransfer != null) {
					peer.bodyTransfer.attach(peer, this, selector);
				}
				// Is this a secured client initiating a secure connection?
				if (this.bodyTransfer != null) {
					// Yes. Tell the browser we're connected!
					if (logging.getInstance().pproxyReady()) {
						logging.getInstance().pproxy(remoteAddress, SERVER_LOG_NAME, "handleConnect", "<" + getConnectionId() + ": Connected. Handle Secure or FTP.>");
					}
					this.bodyTransfer.attach(this, peer, selector);
					// Register for reading.
					if (bodyTransfer instanceof ContentSecureHandler) {
						if (ProxyServer.config.serverReadsFirst()) {
							selector.register(this, this.channel.getChannel(), SelectionKey.OP_READ);
						} else {
							selector.register(peer, peer.channel.getChannel(), SelectionKey.OP_READ);
						}
					}
					if (ProxyServer.config.serverReadsFirst()) {
						peer.handleWrite();
					} else {
						handleWrite();
					}
				} else // Tell the browser we're connected!
				if (!(channel instanceof SslChannelWrapper)) {
					if (logging.getInstance().pproxyReady()) {
						logging.getInstance().pproxy(remoteAddress, SERVER_LOG_NAME, "handleConnect", "<" + getConnectionId() + ": Connected. Handle Write.>");
					}
					peer.handleWrite();
				} else {
					// Secure write.
					if (logging.getInstance().pproxyReady()) {
						logging.getInstance().pproxy(remoteAddress, SERVER_LOG_NAME, "handleConnect", "<" + getConnectionId() + ": Connected. Handle Secure Write.>");
					}
					// An SSL-wrapped channel may still hold handshake bytes; the peer is only told
					// to write once nothing is pending, otherwise this side is re-registered with
					// the wrapper's own interest value of -4.
					int pendingBytes = channel.readLimitFor(0);
					if (pendingBytes == 0) {
						peer.handleWrite();
					} else {
						if (logging.getInstance().pproxyReady()) {
							logging.getInstance().pproxy(remoteAddress, SERVER_LOG_NAME, "handleConnect", "Secure communication not done(" + pendingBytes + "). Registering opposing! ("
																																																				+ -4 + ")");
						}
						selector.register(this, channel.getChannel(), -4);
					}
				}
			}
		} catch (IOException e) {
			if (logging.getInstance().pproxyReady()) {
				logging.getInstance().perr(SERVER_LOG_NAME, "handleConnect", "ERROR: Could not connect to site.(" + e + ")");
			}
			if (logging.getInstance().pproxyReady()) {
				logging.getInstance().perrStackTrace(SERVER_LOG_NAME, "handleConnect", e);
			}
			// A failed connect hands control back to the browser side, which restarts its own
			// processing instead of leaving it waiting on a dead site connection.
			peer.onStart();
		}
	}

	/**
	 * Called by AbstractProxyConnection during the header parsing to make a new
	 * message.
	 * 
	 * @return The created HttpHeader.
	 */
	@Override
	public HttpHeader newMessage() {
		requestHeaders = new HttpResponseHeader();
		extra.setResponse(requestHeaders);
		return requestHeaders;
	}

	/**
	 * Be ready to serve the next request.
	 */
	@Override
	public void onRequestComplete() throws Exception {
		peer.finish();
	}

	/**
	 * Called after a header is read and before any body is read.
	 */
	@Override
	public void onHeaderReady() throws Exception {
		if (logging.getInstance().pproxyReady()) {
			logging.getInstance().pproxy(remoteAddress, SERVER_LOG_NAME, "handleNewHeader", "SITE TO PROXY (" + message.describeHeaders() + ")");
		}
		String contentType = requestHeaders.getHeader("Content-Type");
		String via = requestHeaders.getHeader("Via");
		// A 401 keeps the connection alive for the authentication handshake, overriding whatever
		// keep-alive choice the site sent.
		if (requestHeaders.getStatusCode().equals("401")) {
			// Keep the connection open for the authentication handshake.
			message.removeHeader("Connection");
			message.removeHeader("Proxy-Connection");
			message.addHeader("Connection", "Proxy-Support", true);
			message.addHeader("Proxy-Support", "Session-Based-Authentication", true);
			message.addHeader("Proxy-Connection", "Keep-Alive", true);
		}
		// If this is a regular HTTP connect (not https), then go ahead and
		// setup the return message.
		else if (message.isKeepAlive()) {
			message.addProxyKeepAlive();
		} else {
			message.setProxyConnectionClose();
		}
		// Always post origin for logging.
		message.setHeader("Via", ((via != null) ? ("1.1 NProxy, " + via) : "1.1 NProxy"));
		// If this header has a body or should have a body.
		if ((message.hasBody()) && (!((HttpRequestHeader) peer.message).isHead())) {
			// Has a body to read.
			this.bodyTransfer = getContentHandler();
			bodyTransfer.putBytes(message.describeHeaders().getBytes("utf-8"));
			// Bytes already read past the header belong to the body and must be fed to the content
			// handler before any further reads.
			if (this.inputBuffer.position() != 0) { // Read from a saved connected.
				bodyTransfer.putBuffer(inputBuffer);
			}
		} else {
			message.markFinal();
			// The header bytes are captured before Content-Length is set to 0, so the zero applies
			// only to the stored header object, not to what the browser receives.
			peer.outputBuffer = ByteBuffer.wrap(message.toBytes());
			message.setHeader("Content-Length", "" + 0);
		}
		// Check against profile if enabled!
		if (selector.isProfileCheckEnabled() && this.extra.isBlocked(contentType, via)) {
			if (logging.getInstance().pproxyReady()) {
				logging.getInstance().pproxy(remoteAddress, SERVER_LOG_NAME, "handleNewHeader", "USER (" + this.extra.getUser() + ") BLOCKED from going to (" + this.extra.getSite() + ") by CONTENT-TYPE ("
																																																+ contentType + ") or via (" + via + ").");
			}
			ConnectionCounter.getInstance().incrementConnectionCount();
			message = ProxyUtils.buildBlockMessage(remoteAddress, false, contentType, -2, null, null, wc.utils.policy.FilterAction.BLOCK);
			if (bodyTransfer != null) {
				bodyTransfer.attach(this, null, selector);
			}
			if (logging.getInstance().pproxyReady()) {
				logging.getInstance().pproxy(remoteAddress, SERVER_LOG_NAME, "handleNewHeader", "<FONT COLOR=\"black\">PROXY TO BROWSER:</FONT> (" + message.describeHeaders() + ")");
			}
			// The block page bytes are captured before the first line is changed to 403, so the
			// status change affects only the stored message.
			peer.outputBuffer = ByteBuffer.wrap(message.toBytes());
			message.setFirstLine("HTTP/1.0 403 Forbidden");
		} else
			{
			ConnectionCounter.getInstance().incrementClosedCount();
			// Get the sequence number for the rules.
			if (extra.isCoachBlock()) {
				// Alternate sequences are offset by 600000, e.g. sequence 12 becomes "600012", so
				// the two numbering schemes cannot collide.
				message.setSequence((600000 + extra.getCategoryIndex()) + "");
			} else {
				message.setSequence(extra.getCategoryIndex() + "");
			}
			if (logging.getInstance().pproxyReady()) {
				logging.getInstance().pproxy(remoteAddress, SERVER_LOG_NAME, "handleNewHeader", "PROXY TO BROWSER (" + message.describeHeaders() + ")");
			}
		}
		// Browser channel is already connected, just go handle write!
		if (logging.getInstance().pproxyReady()) {
			logging.getInstance().pproxy(remoteAddress, SERVER_LOG_NAME, "handleNewHeader", "Already connected. Go handle writing to the browser.");
		}
		handleWrite();
	}

	/**
	 * Called after a write completes in a failure or complete of the response
	 * from the site.
	 */
	@Override
	public void finish() throws Exception {
		if (logging.getInstance().pproxyReady()) {
			logging.getInstance().pproxy(remoteAddress, SERVER_LOG_NAME, "handleFinish", "Finished writing last piece of information. Go read response.");
		}
		if (this.message != null) {
			// Writing the stored response header is queued before the modified-URL check, which
			// may replace it with a bare 200 response.
			this.bodyTransfer = new HeaderWriter(remoteAddress, ProxyConnection.transferChunkSize, message);
			bodyTransfer.attach(this, peer, selector);
		}
		// URLs listed in modifiedUrls get a bare 200 response.
		String url = (peer.message != null) ? ((HttpRequestHeader) peer.message).getUrl() : null;
		if (logging.getInstance().pmedReady()) {
			logging.getInstance().pmed(SERVER_LOG_NAME, "handleFinish", "URL being responded to is (" + ((url != null) ? url : "NULL") + ")");
		}
		if (logging.getInstance().pmedReady()) {
			logging.getInstance().pmed(SERVER_LOG_NAME, "handleFinish", "Checking against (" + modifiedUrls.toString() + ")");
		}
		// The URL comes from the browser's request header; when that request is absent no override
		// applies.
		if ((url != null) && (modifiedUrls.contains(url))) {
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(SERVER_LOG_NAME, "handleFinish", "QX Modification, no header on response.");
			}
			message = new HttpResponseHeader();
			message.setFirstLine("HTTP/1.1 200 OK");
			message.setConnectionClose();
			bodyTransfer = new HeaderWriter(remoteAddress, ProxyConnection.transferChunkSize, message);
			bodyTransfer.attach(this, peer, selector);
		}
		// Always register for reading again.
		handleRead();
	}

	/**
	 * Called when proxying the request failed.
	 */
	@Override
	public void onIdle() throws Exception {
		if (logging.getInstance().pproxyReady()) {
			logging.getInstance().pproxy(remoteAddress, SERVER_LOG_NAME, "handleFailed", "ERROR: Proxying request");
		}
		// Once bytes went to the browser the connection cannot be retried, so it is closed; an
		// unfinished fresh request is marked finished and retried through the peer.
		if (peer.written) {
			peer.closeChannel();
		} else if (peer.finished) {
			// If it already sent back a reply, close the connection
			peer.onStart();
		} else {
			// If this was a fresh connection, try the peer!
			peer.finished = true;
			reset();
			peer.onClosed();
		}
	}

	/**
	 * Channel is closing.
	 */
	@Override
	public void closeChannel() {
		peer.closeChannel();
	}

	@Override
	public void setBrowserSide(boolean value) {
		peer.setBrowserSide(value);
	}

	/**
	 * Are we configured to stay keep-alive?
	 */
	@Override
	public boolean isKeepAlive() {
		// Keep-alive here means the browser side still has a buffered reply waiting to be sent.
		return peer.outputBuffer != null;
	}

	@Override
	public void sendBuffer(ByteBuffer buff) {
		peer.outputBuffer = buff;
	}
}
