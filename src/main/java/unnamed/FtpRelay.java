/*
 * Relays one proxied FTP request over a blocking control connection and answers the HTTP client
 * directly. The constructor splits the request target into a directory and a file name, and setup
 * wraps the source channel as the FTP server socket and the target channel as the client socket. A
 * response header must be attached before transferBody runs. transferBody then drives a USER,
 * PASS, SYST, CWD, TYPE I, PASV sequence keyed on reply codes, opens the passive data connection,
 * and either streams a retrieved file or turns a listing into an HTML page. It records the outcome
 * in the attached response header and sends a 404 page when no data reached the client.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.StringTokenizer;

import wc.utils.logging.logging;
import wc.utils.utilProperties;

public class FtpRelay extends ProxyContentHandler
{
	private static final String logTag = "proxyContentFtpHandler";
	/**
	 * Page placeholders as filled for a listing: {0} the escaped host name, {1} the escaped
	 * directory, {2} the table rows and {3} the optional up-link paragraph.
	 */
	public static final String PAGE_TEMPLATE = "<HTML><HEAD><TITLE>{0}</TITLE></HEAD><BODY><H1>\"{1}\" at {0}</H1><HR>{3}<TABLE BORDER=\"0\">{2}</TABLE></BODY></HTML>";
	/**
	 * Row placeholders: {0} directory, {1} entry name, {2} size, {3} a slash for directories, {4}
	 * a slash only when the directory lacks a trailing one, so "/pub" and "a" give the link
	 * "/pub/a".
	 */
	public static final String ROW_TEMPLATE = "\n<TR><TD><a href=\"{0}{4}{1}{3}\">{1}{3}</a></TD><TD>{2}</TD></TR>";
	public static final String UP_LINK_TEMPLATE = "\n<P><a href=\"{0}/..\">Go up one directory...</a></P>";
	private int bytesReceived;
	private int transferCount;
	private boolean firstPass;
	private boolean finished;
	private boolean active;
	/**
	 * Directory the FTP session changes into; it stays "/" when the request target has no
	 * separator past its first character, and it gains the file name when the server answers 550.
	 */
	private String directory;
	/**
	 * Empty means list the directory; otherwise the transfer issues RETR for this name.
	 */
	private String fileName;
	private String userName;
	private String password;
	/**
	 * Filled in at the end of transferBody with the status and length sent; it is dereferenced
	 * there without a check, so attachResponse or setResponseHeader has to be called first.
	 */
	private HttpHeader responseHeader;
	/**
	 * Created in setup (serverSocket over the source channel, clientSocket over the target
	 * channel); transferBody needs both.
	 */
	private SocketConnection clientSocket;
	private SocketConnection serverSocket;
	
	public FtpRelay(String logId, int bufferSize, HttpRequestHeader header)
	{
		this.bytesReceived = 0;
		this.transferCount = 0;
		this.firstPass = true;
		this.finished = false;
		this.active = false;
		this.directory = "/";
		this.fileName = "";
		this.userName = "";
		this.password = "";
		this.responseHeader = null;
		super.logId = logId;
		super.buffer = ByteBuffer.allocate(bufferSize);
		super.header = header;
		this.bytesReceived = 0;
		this.transferCount = 0;
		this.firstPass = true;
		this.finished = false;
		this.active = false;
		if(logging.getInstance().pproxyReady()) logging.getInstance().pproxy(logId, logTag, logTag, "Created new Content Ftp Handler for w/ buffer (" + bufferSize + ")");
		String requestPath = header.getRequestTarget();
		int slashIndex = requestPath.lastIndexOf(47);
		// lastIndexOf gives -1 when the separator is absent and 0 when it is only the first
		// character; either way directory keeps "/" and the file name starts at index 0 or 1. CR
		// and LF are stripped because both values are sent inside CRLF-terminated FTP commands.
		if(slashIndex > 0) this.directory = StringUtil.decodePercentEncoding(requestPath.substring(0, slashIndex)).replaceAll("[\r\n]", "");

		this.fileName = StringUtil.decodePercentEncoding(requestPath.substring(slashIndex + 1)).replaceAll("[\r\n]", "");
		this.userName = header.getUsername();
		this.password = header.getPassword();
		if(logging.getInstance().pproxyReady()) logging.getInstance().pproxy(logId, logTag, logTag, "Username (" + this.userName + ")" + ", Password (****)" + ", filename (" + this.fileName + ")" + ", directory (" + this.directory + ")");
	}

	/**
	 * A nonzero position is taken to mean the caller's buffer is still in write mode, so it is
	 * flipped before copying, and it is cleared afterwards so the caller can refill it.
	 */
	@Override
	public void appendData(ByteBuffer buffer)
	{
		if(buffer.position() != 0) buffer.flip();

		int length = buffer.remaining();
		this.bytesReceived += length;
		// Grows to the bytes already held plus the incoming ones; growBuffer adds the configured
		// margin on top.
		if(super.buffer.remaining() < buffer.remaining()) this.growBuffer(super.buffer.position() + buffer.remaining());

		super.buffer.put(buffer);
		buffer.clear();
		this.bytesReceived = length;
	}

	/**
	 * Runs the whole FTP exchange synchronously on the blocking sockets and always returns true;
	 * failures show up as the 404 page or as IOExceptions from the socket reads and writes.
	 */
	@Override
	public boolean transferBody() throws IOException
	{
		boolean retValue = true;
		if(logging.getInstance().pproxyReady()) logging.getInstance().pproxy(logId, logTag, "transferBody", "Transferring from (" + super.sourceChannel.toString() + ") to (" + super.targetChannel.toString() + ")");

		// Both sockets start with keep-alive off; only the listing and 404 paths later set the
		// client side from the built response.
		this.clientSocket.setKeepAlive(false);
		this.serverSocket.setKeepAlive(false);
		SocketConnection dataSocket = new SocketConnection();
		PushbackBuffer dataReader = null;
		BufferingOutputStream dataWriter = null;
		// Records that the passive data connection was opened, so it is closed after the loop only
		// in that case.
		boolean firstStep = false;
		boolean parsingData = true;
		boolean sentDataToClient = false;
		// Counts replies in the success group: at 0 send SYST, at 1 read the SYST answer and send
		// CWD, at 2 send TYPE I, at 3 send PASV; higher values send nothing.
		int ftpStep = 0;
		boolean isWindowsServer = false;
		// Space-separated token positions of the size and name columns in a listing line, chosen
		// from the SYST reply.
		int placeOfSize = 0;
		int placeofFile = 0;
		// Passed to readFtpReply as its isHttp flag; set once data has moved or QUIT was sent, so
		// that a zero-byte read ends the wait for the next reply instead of reading again.
		boolean nonMessageReply = false;
		// The first reply read is the server greeting, normally 220, which starts the login in the
		// switch below.
		ProxyReply reply = this.readFtpReply(this.serverSocket.getReader(), nonMessageReply);
		if(logging.getInstance().pproxyReady()) logging.getInstance().pproxy(logId, logTag, "transferBody", "<FONT COLOR=\"black\">SERVER TO PROXY:</FONT> (" + reply.getMessage() + ")");

		// Each pass answers the latest reply and then reads the next; the loop ends on a reply not
		// ready for a command, after QUIT or a failed data connection, or on an empty reply
		// message.
		while(reply.isReadyForNextCommand() && parsingData)
		{
			switch(reply.getStatusCode())
			{
				case 200:
				case 213:
				case 215:
				case 230:
				case 250:
					String startBuffer;
					if(ftpStep == 0)
					{
						startBuffer = "SYST\r\n";
						if(logging.getInstance().pproxyReady()) logging.getInstance().pproxy(logId, logTag, "transferBody", "<FONT COLOR=\"black\">PROXY TO SERVER:</FONT> (" + startBuffer + ")");

						this.serverSocket.getWriter().writeString(startBuffer);
						this.serverSocket.getWriter().flush();
					}
					else if(ftpStep == 1)
					{
						// A SYST answer containing "windows" in any case selects columns 3 and 4
						// and the <DIR> test used below; anything else uses columns 5 and 9 and
						// the leading 'd' test.
						if(reply.getMessage().toLowerCase().contains("windows"))
						{
							placeOfSize = 3;
							placeofFile = 4;
							isWindowsServer = true;
							if(logging.getInstance().pproxyReady()) logging.getInstance().pproxy(logId, logTag, "transferBody", "OS (" + reply.getMessage() + ") determined as windows. size index" + "(" + placeOfSize + "), name index" + "(" + placeofFile + ")");
						}
						else
						{
							placeOfSize = 5;
							placeofFile = 9;
							isWindowsServer = false;
							if(logging.getInstance().pproxyReady()) logging.getInstance().pproxy(logId, logTag, "transferBody", "OS (" + reply.getMessage() + ") determined as non-windows. size index" + "(" + placeOfSize + "), name index" + "(" + placeofFile + ")");
						}

						startBuffer = "CWD " + this.toCwdArgument(this.directory, isWindowsServer) + "\r\n";
						if(logging.getInstance().pproxyReady()) logging.getInstance().pproxy(logId, logTag, "transferBody", "<FONT COLOR=\"black\">PROXY TO SERVER:</FONT> (" + startBuffer + ")");

						this.serverSocket.getWriter().writeString(startBuffer);
						this.serverSocket.getWriter().flush();
					}
					else if(ftpStep == 2)
					{
						startBuffer = "TYPE I\r\n";
						if(logging.getInstance().pproxyReady()) logging.getInstance().pproxy(logId, logTag, "transferBody", "<FONT COLOR=\"black\">PROXY TO SERVER:</FONT> (" + startBuffer + ")");

						this.serverSocket.getWriter().writeString(startBuffer);
						this.serverSocket.getWriter().flush();
					}
					else if(ftpStep == 3)
					{
						startBuffer = "PASV\r\n";
						if(logging.getInstance().pproxyReady()) logging.getInstance().pproxy(logId, logTag, "transferBody", "<FONT COLOR=\"black\">PROXY TO SERVER:</FONT> (" + startBuffer + ")");

						this.serverSocket.getWriter().writeString(startBuffer);
						this.serverSocket.getWriter().flush();
					}

					// Incremented for every reply in this group, including the SYST answer, so the
					// step follows the number of successes seen, not which command produced them.
					++ftpStep;
					break;
				// Greeting: log in with the user name taken from the HTTP request header.
				case 220:
					startBuffer = "USER " + this.userName + "\r\n";
					if(logging.getInstance().pproxyReady()) logging.getInstance().pproxy(logId, logTag, "transferBody", "<FONT COLOR=\"black\">PROXY TO SERVER:</FONT> (" + startBuffer + ")");

					this.serverSocket.getWriter().writeString(startBuffer);
					this.serverSocket.getWriter().flush();
					break;
				// The transfer is complete: QUIT is sent and the loop stops after reading one more
				// reply.
				case 226:
					startBuffer = "QUIT\r\n";
					if(logging.getInstance().pproxyReady()) logging.getInstance().pproxy(logId, logTag, "transferBody", "<FONT COLOR=\"black\">PROXY TO SERVER:</FONT> (" + startBuffer + ")");

					this.serverSocket.getWriter().writeString(startBuffer);
					this.serverSocket.getWriter().flush();
					nonMessageReply = true;
					parsingData = false;
					break;
				case 227:
					// Passive mode reply carries "(h1,h2,h3,h4,p1,p2)"
					String response = "";
					int port = 0;
					String passiveAddress = reply.getMessage();
					// Keeps the text between the first '(' and the first ')'; tokens 1 to 4 are
					// joined with dots into the host, and tokens 5 and 6 form the port as high
					// byte shifted by 8 plus low byte, so "(h1,h2,h3,h4,4,1)" gives host
					// "h1.h2.h3.h4" and port (4 << 8) + 1 = 1025.
					passiveAddress = passiveAddress.substring(passiveAddress.indexOf('(') + 1, passiveAddress.indexOf(')'));
					StringTokenizer tokenizer = new StringTokenizer(passiveAddress, ",");
					int index = 1;

					while(tokenizer.hasMoreTokens())
					{
						String part = tokenizer.nextToken();
						if(index <= 4)
						{
							response = response + part;
							if(index < 4) response = response + ".";
						}
						else if(index == 5)
						{
							// A token that does not parse returns the -1 fallback and adds
							// nothing, leaving the high byte at 0.
							int pValue = DateFormatter2.parseInt(-1, part);
							if(pValue != -1) port = pValue << 8;
						}
						else if(index == 6)
						{
							int pValue = DateFormatter2.parseInt(-1, part);
							if(pValue != -1) port += pValue;
						}

						++index;
					}

					if(logging.getInstance().pproxyReady()) logging.getInstance().pproxy(logId, logTag, "transferBody", "Server (" + response + ")" + ", port (" + port + ")");

					// On success the retrieval command goes out on the control connection, and the
					// server's 125 or 150 reply then triggers reading the data socket; on failure
					// the loop stops and the client gets the 404 page.
					if(dataSocket.openConnection(response, port, true))
					{
						dataReader = dataSocket.getReader();
						dataWriter = dataSocket.getWriter();
						firstStep = true;
						if(!this.fileName.equals("")) startBuffer = "RETR " + this.fileName + "\r\n";
						else startBuffer = "LIST\r\n";

						if(logging.getInstance().pproxyReady()) logging.getInstance().pproxy(logId, logTag, "transferBody", "<FONT COLOR=\"black\">PROXY TO SERVER:</FONT> (" + startBuffer + ")");

						this.serverSocket.getWriter().writeString(startBuffer);
						this.serverSocket.getWriter().flush();
					}
					else
					{
						if(logging.getInstance().pproxyReady()) logging.getInstance().perr(logTag, "transferBody", "ERROR: Could not connect to (" + response + ") on port (" + port + ")");

						parsingData = false;
					}
					break;
				// The server has started the data transfer; the data connection is read to end of
				// stream.
				case 125:
				case 150:
					sentDataToClient = true;
					StringBuffer builder = new StringBuffer();
					byte[] charBuffer = new byte[1024];
					int bytesRead = dataReader.readBytes(charBuffer);
					int dataTotal = 0;
					String pending = "";
					// For a file, a minimal close-delimited HTTP/1.0 200 header goes out before
					// the first byte and each chunk is flushed at once, so the client receives the
					// file as it arrives.
					if(!this.fileName.equals("")) this.clientSocket.getWriter().writeString("HTTP/1.0 200 OK\r\nConnection: close\r\n\r\n");

					while(bytesRead != -1)
					{
						dataTotal += bytesRead;
						if(!this.fileName.equals(""))
						{
							this.clientSocket.getWriter().appendBytes(charBuffer, bytesRead);
							this.clientSocket.getWriter().flush();
							super.targetConnection.markWritten();
						}
						else
						{
							// pending holds the text after the last newline of the previous read,
							// so a listing line split across two 1024-byte reads is rebuilt before
							// parsing.
							String data = pending + new String(charBuffer, 0, bytesRead);
							int lastTokenIndex = 0;
							int thisTokenIndex = data.indexOf("\n");

							while(thisTokenIndex != -1)
							{
								String token = data.substring(lastTokenIndex, thisTokenIndex);
								boolean isDir;
								// Directory test per layout: token 3 equal to "<DIR>" ignoring
								// case on the Windows layout, a leading 'd' otherwise; directories
								// get a trailing slash and an empty size.
								if(isWindowsServer) isDir = StringUtil.getTokenIndex(token, " ", 3).equalsIgnoreCase("<DIR>");
								else isDir = token.startsWith("d");

								String trailingSlash = isDir ? "/" : "";
								String size = isDir ? "" : StringUtil.getTokenIndex(token, " ", placeOfSize);
								// The name is the rest of the line from token placeofFile on, so
								// names containing spaces stay whole; a null result skips the
								// line, and trim drops the CR left by CRLF line ends.
								String file = StringUtil.getTokenIndexRemainder(token, " ", placeofFile);
								if(file != null)
								{
									file = file.trim();
									file = StringUtil.removeTrailingNewlines(file);
									// The "." and ".." entries are left out; the up link built
									// below covers going up.
									if(!file.equals(".") && !file.equals(".."))
									{
										builder.append(utilProperties.format("\n<TR><TD><a href=\"{0}{4}{1}{3}\">{1}{3}</a></TD><TD>{2}</TD></TR>", new Object[]{this.escapeHtml(this.directory), this.escapeHtml(file), this.escapeHtml(size), trailingSlash, this.directory.endsWith("/") ? "" : "/"}));
									}
								}

								lastTokenIndex = thisTokenIndex + 1;
								thisTokenIndex = data.indexOf("\n", lastTokenIndex);
							}

							pending = data.substring(lastTokenIndex);
						}

						bytesRead = dataReader.readBytes(charBuffer);
					}

					// The attached response header mirrors what was sent: for a file the byte
					// total as Content-Length, for a listing the length of the built page.
					if(!this.fileName.equals(""))
					{
						this.responseHeader.setFirstLine("HTTP/1.1 200 OK");
						this.responseHeader.setHeader("Content-Length", "" + dataTotal);
						this.responseHeader.setConnectionClose();
						this.responseHeader.markFinal();
					}
					else
					{
						String extra = "";
						// The up link is omitted only at the root "/".
						if(!this.directory.equals("/")) extra = utilProperties.format("\n<P><a href=\"{0}/..\">Go up one directory...</a></P>", new Object[]{this.escapeHtml(this.directory)});

						// Directory and host are escaped here, while the rows were escaped as they
						// were built, so builder is inserted as it stands.
						HttpResponseHeader proxyResponse = ProxyUtils.buildPageResponse("200 OK", utilProperties.format("<HTML><HEAD><TITLE>{0}</TITLE></HEAD><BODY><H1>\"{1}\" at {0}</H1><HR>{3}<TABLE BORDER=\"0\">{2}</TABLE></BODY></HTML>", new Object[]{this.escapeHtml(((HttpRequestHeader)super.header).getHostname()), this.escapeHtml(this.directory), builder.toString(), extra}), "HTTP/1.0");
						if(logging.getInstance().pproxyReady()) logging.getInstance().pproxy(logId, logTag, "transferBody", "<FONT COLOR=\"black\">PROXY TO CLIENT:</FONT> (" + proxyResponse.describeHeaders() + ")");

						this.clientSocket.getWriter().writeString(proxyResponse.describeHeaders());
						this.clientSocket.getWriter().writeString(proxyResponse.getContentString());
						this.clientSocket.getWriter().flush();
						super.targetConnection.markWritten();
						// The client socket's keep-alive follows the built response; the server
						// socket is set to no keep-alive again.
						this.clientSocket.setKeepAlive(proxyResponse.isKeepAlive());
						this.serverSocket.setKeepAlive(false);
						this.responseHeader.setFirstLine("HTTP/1.1 200 OK");
						this.responseHeader.setHeader("Content-Length", proxyResponse.getHeader("Content-Length"));
						this.responseHeader.markFinal();
					}

					if(logging.getInstance().pproxyReady()) logging.getInstance().pproxy(logId, logTag, "transferBody", "Data transferred successfully");

					// The next control reply is read with the zero-read stop and a timeout of 2000
					// set on the server socket, so a server that stays silent ends the loop
					// instead of blocking it.
					nonMessageReply = true;
					this.serverSocket.setTimeout(2000);
					break;
				case 331:
					// The password goes to the server in full, while the log line masks it.
					startBuffer = "PASS " + this.password + "\r\n";
					if(logging.getInstance().pproxyReady()) logging.getInstance().pproxy(logId, logTag, "transferBody", "<FONT COLOR=\"black\">PROXY TO SERVER:</FONT> (PASS ****\r\n)");

					this.serverSocket.getWriter().writeString(startBuffer);
					this.serverSocket.getWriter().flush();
					break;
				default:
					break;
			}

			reply = this.readFtpReply(this.serverSocket.getReader(), nonMessageReply);
			if(logging.getInstance().pproxyReady()) logging.getInstance().pproxy(logId, logTag, "transferBody", "<FONT COLOR=\"black\">SERVER TO PROXY:</FONT> (" + reply.getMessage() + ")");

			// A 550 while a file name is set is taken to mean the name is a directory: it is
			// appended to the directory, the file name is cleared and a CWD is sent. Setting
			// ftpStep to 3 makes the successful CWD reply trigger PASV next, and the following 227
			// then sends LIST instead of RETR; directory "/pub" and file "docs" become
			// "/pub/docs".
			if(reply.getStatusCode() == 550 && !this.fileName.equals(""))
			{
				if(logging.getInstance().pproxyReady()) logging.getInstance().pproxy(logId, logTag, "transferBody", "Filename (" + this.fileName + ") does not exist, maybe this is a directory in (" + this.directory + ")");

				this.directory = this.directory + (this.directory.endsWith("/") ? "" : "/") + this.fileName;
				this.fileName = "";
				if(logging.getInstance().pproxyReady()) logging.getInstance().pproxy(logId, logTag, "transferBody", "New directory is (" + this.directory + ")");

				String dirCommand = "CWD " + this.toCwdArgument(this.directory, isWindowsServer) + "\r\n";
				if(logging.getInstance().pproxyReady()) logging.getInstance().pproxy(logId, logTag, "transferBody", "<FONT COLOR=\"black\">PROXY TO SERVER:</FONT> (" + dirCommand + ")");

				this.serverSocket.getWriter().writeString(dirCommand);
				this.serverSocket.getWriter().flush();
				reply = this.readFtpReply(this.serverSocket.getReader(), nonMessageReply);
				if(logging.getInstance().pproxyReady()) logging.getInstance().pproxy(logId, logTag, "transferBody", "<FONT COLOR=\"black\">SERVER TO PROXY:</FONT> (" + reply.getMessage() + ")");

				ftpStep = 3;
			}

			// An empty message, as when the reader ends or a zero-byte read stops readFtpReply,
			// ends the loop.
			if(reply.getMessage().equals("")) parsingData = false;
		}

		if(firstStep) dataSocket.closeConnection();

		// Any path that never reached a 125 or 150 reply, such as an unreachable data port, ends
		// here with a 404 page built around the escaped request URL and a recorded status of 404
		// with length 0.
		if(!sentDataToClient)
		{
			if(logging.getInstance().pproxyReady()) logging.getInstance().pproxy(logId, logTag, "transferBody", "Sent nothing to client, so send 404 message");

			HttpResponseHeader proxyResponse = ProxyUtils.buildPageResponse("HTTP/1.0 404 Not Found", "<HTML><HEAD><TITLE>Bluefield Gateway: Not Found</TITLE></HEAD><BODY><H1>Not Found</H1><BR>ERROR: Could not connect to {0}.</BODY></HTML>", new Object[]{this.escapeHtml(((HttpRequestHeader)super.header).getUrl())}, "HTTP/1.0");
			if(logging.getInstance().pproxyReady()) logging.getInstance().perr(logTag, "transferBody", "<FONT COLOR=\"black\">PROXY TO CLIENT:</FONT> (" + proxyResponse.describeHeaders() + ")");

			this.clientSocket.getWriter().writeString(proxyResponse.describeHeaders());
			this.clientSocket.getWriter().writeString(proxyResponse.getContentString());
			this.clientSocket.getWriter().flush();
			super.targetConnection.markWritten();
			this.clientSocket.setKeepAlive(proxyResponse.isKeepAlive());
			this.responseHeader.setFirstLine("HTTP/1.1 404 NOT FOUND");
			this.responseHeader.setHeader("Content-Length", "0");
			this.responseHeader.markFinal();
		}

		return retValue;
	}

	/**
	 * Replaces the five HTML-special characters &, <, >, double quote and single quote with
	 * entities and copies everything else; "a<b" becomes "a&lt;b", and null stays null.
	 */
	private String escapeHtml(String text)
	{
		if(text == null) return null;

		StringBuilder escaped = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch(c)
			{
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(c); break;
			}
		}

		return escaped.toString();
	}

	/**
	 * On non-Windows servers the leading slash is dropped so the CWD is relative to the login
	 * directory: "/" becomes "./" and "/pub/x" becomes "pub/x"; Windows paths pass unchanged.
	 */
	private String toCwdArgument(String directory, boolean isWindowsServer)
	{
		String retValue = directory;
		if(!isWindowsServer)
		{
			if(directory.equals("/")) retValue = "./";
			else if(directory.startsWith("/")) retValue = directory.substring(1);
		}

		return retValue;
	}

	@Override
	public int getPort()
	{
		return -1;
	}

	/**
	 * Reports the finished flag, which the constructor sets to false.
	 */
	@Override
	public boolean isFinished()
	{
		return this.finished;
	}

	/**
	 * Reads 1024-byte chunks into one reply until ProxyReply reports the message complete or the
	 * reader returns -1; with isHttp set, a zero-byte read, logged as a socket timeout, also stops
	 * it. The returned reply may therefore hold a partial or empty message.
	 */
	public final ProxyReply readFtpReply(PushbackBuffer reader, boolean isHttp) throws IOException
	{
		ProxyReply reply = new ProxyReply();

		byte[] messageBuffer = new byte[1024];
		int bytesRead;
		while((bytesRead = reader.readBytes(messageBuffer)) != -1)
		{
			if(logging.getInstance().pproxyReady()) logging.getInstance().pproxy(logId, logTag, "readFtpRequest", "Bytes read (" + bytesRead + ")");

			if(isHttp && bytesRead == 0)
			{
				if(logging.getInstance().pproxyReady()) logging.getInstance().perr(logTag, "readFtpRequest", "ERROR: while reading for HTTP header, got a socket timeout!");
				break;
			}

			reply.appendMessage(new String(messageBuffer, 0, bytesRead));
			if(reply.isMessageDone()) break;
		}

		return reply;
	}

	/**
	 * After the base setup both channels are switched to blocking mode, because transferBody reads
	 * and writes synchronously; a failure is only logged, and setup goes on to wrap the sockets.
	 */
	@Override
	public void setup(ProxyConnection source, ProxyConnection dest, ProxyWorker worker)
	{
		String socketOperation = "socketSet";
		super.setup(source, dest, worker);

		try
		{
			super.sourceChannel.getChannel().configureBlocking(true);
			super.targetChannel.getChannel().configureBlocking(true);
		}
		catch(Exception exception)
		{
			if(logging.getInstance().pproxyReady()) logging.getInstance().perr(logTag, socketOperation, "ERROR:(" + exception + ")");

			if(logging.getInstance().pproxyReady()) logging.getInstance().perrStackTrace(logTag, socketOperation, exception);
		}

		this.serverSocket = new SocketConnection(super.sourceChannel.getSocket());
		this.clientSocket = new SocketConnection(super.targetChannel.getSocket());
	}

	/**
	 * Same as setResponseHeader; one of them must supply the header before transferBody.
	 */
	public final void attachResponse(HttpHeader header)
	{
		setResponseHeader(header);
	}

	public final void setResponseHeader(HttpHeader header)
	{
		this.responseHeader = header;
	}
}
