package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

import wc.utils.logging.logging;

/**
 * This class's main purpose is reading and writing HTTP messages.  These messages
 * can have \r\n line separators or may have \n line separators.  The "read" methods
 * of this class can get the basic HTTP header data and transfer the body based on
 * the Content-Length, Content-Type or Transfer-Encoding of a message.
 *
 * In the process of reading, this class will convert a message header with \r\n
 * breaks (and all other occurances of \r) into a header with \n (and all other \r
 * removed).
 */
public class HttpTransferUtils {

	private static final String moduleName   = "httpTransferUtils";


	public static final int           BUFFER_SIZE      = 4096;
	private static final String       HEX_DIGITS       = "0123456789ABCDEFabcdef";


	/**
	 * Reads a header, which could be a request header or response header, and fills
	 * in the header object.  Data read past the end of the header is pushed back
	 * into the reader.
	 *
	 * @return True if a header was read.
	 */
	public static final boolean readHttpHeader(HttpHeader header, PushbackBuffer in, boolean expectTimeout) throws IOException
	{
		String functionName = "readHttpHeader";
		boolean done                = false;
		byte data[]                 = new byte[BUFFER_SIZE];
		int bytesRead               = -1;
		int dataOffset              = -1;
		int unprocessedBytesRead    = -1;
		StringBuffer httpHeader     = new StringBuffer();

		for (;;)
		{
			bytesRead = in.readBytesRange(data, 0, data.length);

			if (bytesRead == -1)
			{
				if(logging.getInstance().perrReady())
					logging.getInstance().perr(moduleName, functionName, "ERROR: while reading for HTTP header, got a -1!");

				break;
			}
			else if (expectTimeout && bytesRead == 0)
			{
				if(logging.getInstance().perrReady())
					logging.getInstance().perr(moduleName, functionName, "ERROR: while reading for HTTP header, got a socket timeout!");

				break;
			}
			if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "Bytes read (" + bytesRead + ")");

			//Attempt to read the header.
			if((dataOffset = convertBytesToHeader(data, bytesRead, httpHeader, header instanceof HttpResponseHeader)) != -1)
			{
				if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "OK: Done receiving HTTP Header portion");

				// The header is parsed before keep-alive is set, because isKeepAlive depends on
				// the parsed fields.
				convertBufferToHeader(header, httpHeader);

				//Keep-alive is set here.
				in.setKeepAlive(header.isKeepAlive());

				// At this point, the dataOffset points past the header's blank line.
				// Push the data following the header back into the reader.
				if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "Total bytesRead (" + bytesRead + "), data starting at (" + dataOffset + ")");

				// This pushes back the bytes from dataOffset to bytesRead, so the body readers see
				// the start of the body first.
				in.unreadBytes(data, dataOffset, bytesRead);

				done = true;
				break;
			}
			else
			{
				if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "No header, get next read");
			}
		}
		// This is reached when input ended or timed out after part of a header arrived. The
		// partial header is parsed anyway and reported as read.
		if(dataOffset == -1 && httpHeader.length() > 0)
		{
			if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "NON-standard header. Does not end with \"\\r\\n\\r\\n\"");
			//The header does not terminate with a \r\n\r\n.
			convertBufferToHeader(header, httpHeader);

			//Keep-alive is set here.
			in.setKeepAlive(header.isKeepAlive());

			if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "Data length of this Object is (" + (bytesRead - dataOffset) + ")" + ", starting at (" + dataOffset + ")");

			done = true;
		}
		return done;
	}


	/**
	 * This method appends the header lines found in a byte array to the header buffer.
	 *
	 * @return (-1) if a header was not found, otherwise the offset of the body in the byte array.
	 */
	public static final int convertBytesToHeader(byte data[], int bytesRead, StringBuffer httpHeader, boolean weAreProxy)
	{
		String functionName = "convertBytesToHeader";
		int dataOffset = -1;

		//Now START the header gathering process.
		int bodyIndex                = 0;
		boolean foundTrailingNewLine = false;
		String dataString            = new String(data, 0, bytesRead);
		if(dataString != null)
		{
			StringTokenizer newLineTokens = new StringTokenizer(dataString, "\n", true);

			while(newLineTokens.hasMoreTokens())
			{
				String messageLine = newLineTokens.nextToken();

				// Only the first line of a header that is not a request is checked for a numeric
				// status in its second field. A line without one means the data carries no header,
				// and everything is left as body at offset 0.
				if(httpHeader.length() == 0 && weAreProxy)
				{
					String resultCode         = StringUtil.getTokenIndex(messageLine, " ", 2);
					if(resultCode != null) resultCode = StringUtil.removeNewlines(resultCode);

					int resultCodeInt         = DateFormatter2.parseInt(-1, resultCode);
					if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "First line(" + messageLine + "), resultCode String (" + resultCode + "), resultCode int (" + resultCodeInt + ")");

					//Bad response.
					if(resultCodeInt == -1)
					{
						if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "WARNING: No header with this response");

						// A return of 0 tells readHttpHeader the whole buffer is body, and the
						// header buffer stays empty.
						bodyIndex = 0;
						dataOffset = 0;
						foundTrailingNewLine = true;
						break;
					}
				}
				//Count the bytes of the header read so far.
				bodyIndex += messageLine.length();
				httpHeader.append(StringUtil.removeCarriageReturns(messageLine));

				// This tests the whole accumulated buffer, so a blank line split across two reads
				// is still found. Because '\r' was removed, "\r\n\r\n" also matches.
				if(httpHeader.toString().endsWith("\n\n"))
				{
					foundTrailingNewLine = true;
					dataOffset           = bodyIndex;

					break;
				}
			}
			// The object has finished reading, but not as clean as we would like it.
			if (foundTrailingNewLine == false && bodyIndex < bytesRead)
			{
				if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "NON-Standard header received!");

				foundTrailingNewLine = true;
				dataOffset           = bodyIndex;
			}
		}
		else
		{
			if(logging.getInstance().perrReady()) logging.getInstance().perr(moduleName, functionName, "ERROR: Byte array as String is NULL");
		}
		return dataOffset;
	}


	/**
	 * Converts a string buffer (that was built from the bytesToHeader method) into
	 * a HTTP header object.
	 *
	 * @param httpHeader The HTTP header to be filled in.
	 * @param httpHeaderBuffer The String that has the header.
	 */
	public static final void convertBufferToHeader(HttpHeader httpHeader, StringBuffer httpHeaderBuffer)
	{
		String functionName = "convertBufferToHeader";
		boolean foundFirstLine  = false;

		// An empty buffer means the first line lacked a status. A default HTML response is
		// assumed, with Connection close so the body is read to the end of the stream.
		if(httpHeaderBuffer.length() == 0)
		{
			if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "WARNING: Received page w/o header. Assign dummy header.");

			//No header was received, so assume an HTML page.
			httpHeader.setFirstLine("HTTP/1.0 200 Ok");
			httpHeader.setHeader("Content-Type", "text/html");
			httpHeader.setHeader("Connection", "close");
		}
		else
		{
			// Without returned delimiters, blank lines are skipped. The first non-empty row
			// becomes the first line.
			StringTokenizer eachRow = new StringTokenizer(httpHeaderBuffer.toString(), "\n");
			while(eachRow.hasMoreElements())
			{
				String currentRow = StringUtil.removeTrailingLineBreaks(eachRow.nextToken());

				if(!foundFirstLine)
				{
					httpHeader.setFirstLine(currentRow);
					foundFirstLine = true;
				}
				else
				{
					httpHeader.addHeaderLine(currentRow);
				}
			}//end of looping through tokenizing.
		}//end of if "we recieved a header or not"
	}


	/**
	 * Determines if the length of the HTTP message body is known.
	 *
	 * @return False if a Content-Type is given without a length, or if a response has no content information, otherwise True.
	 */
	public static final boolean isContentLengthKnown(HttpHeader httpHeader) throws IOException {
		String functionName = "isContentLengthKnown";
		boolean isContentLengthKnown = true;

		if (httpHeader == null)
		{
			if(logging.getInstance().perrReady()) logging.getInstance().perr(moduleName, functionName, "ERROR: header is null. Do not know how to read body.");
		}
		else
		{
			if (httpHeader.isBodyForbidden())
			{
				if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "Ignore body because of " + ((httpHeader instanceof HttpResponseHeader) ? "result code (" + ((HttpResponseHeader)httpHeader).getStatusCode() : "request method (" + ((HttpRequestHeader)httpHeader).getMethod()) + ").");
			}
			else
			{
				String contentLength   = httpHeader.getHeader("Content-Length");
				String contentType     = httpHeader.getHeader("Content-Type");
				String transferEncoding= httpHeader.getHeader("Transfer-Encoding");

				//Test to see if we actually have a content length.  The reasons we know the
				//length:
				//      1)  Transfer-encoding, which is chunked is known ahead of time.
				//      2)  Has a Content-Length.
				//      3)  Multi-part/Byte-Ranges that can easily be determined.
				//The reason it won't know what the content length is:
				//      1)  That we have a content type, but no length.
				if (transferEncoding != null && transferEncoding.equalsIgnoreCase("chunked"))
				{
					if(logging.getInstance().pmedReady()) logging.getInstance().pmed(moduleName, functionName, "************ TRANSFER-ENCODING");
				}
				else if (contentType  != null && contentType.startsWith("multipart"))
				{
					if(logging.getInstance().pmedReady()) logging.getInstance().pmed(moduleName, functionName, "************ MULTI");
				}
				else
				{
					if (contentLength != null)
					{
						if(logging.getInstance().pmedReady()) logging.getInstance().pmed(moduleName, functionName, "************ CONTENT-LENGTH");
					}

					else
					{
						if (contentType != null)
						{
							if(logging.getInstance().pmedReady()) logging.getInstance().pmed(moduleName, functionName, "************ UNKNOWN LENGTH");
							isContentLengthKnown = false;
						}
						//If this is a response with no content information then we are probably going to have
						//to close the connection between the proxy and browser after sending client the content.
                        else if(httpHeader instanceof HttpResponseHeader) {
                            if(logging.getInstance().pmedReady()) logging.getInstance().pmed(moduleName, functionName, "************ NO SPECIFIED CONTENT, on response so content length not known");
                            isContentLengthKnown = false;
                        }
                        else {
                        	if(logging.getInstance().pmedReady()) logging.getInstance().pmed(moduleName, functionName, "************ NO SPECIFIED CONTENT, on request so no content OK.");
                        }
					}
				}
			}
		}
		return isContentLengthKnown;
	}


	/**
	 * Transfers the body portion of the HTTP Message.  This method needs to know the
	 * message being sent so that it can determine how to process the information.
	 * This method must know if the body is Content-Length, Content-Type, or
	 * Transfer-Encoding: chunked.  Which it determines from the header portion
	 * passed to it.
	 *
	 * @param source The client's input to the proxy.
	 * @param destination The proxy's output to the server, or the proxy's output from the server to the client
	 * @return True if the connection can be kept alive.
	 */
	public static final boolean transferBody(PushbackBuffer source, OutputStream destination, HttpHeader httpHeader) throws IOException
	{
		String functionName         = "transferBody";
		boolean keepAliveCanBeUsed = false;

		if (httpHeader == null)
		{
			if(logging.getInstance().perrReady()) logging.getInstance().perr(moduleName, functionName, "ERROR: header is null. Do not know how to read body.");
		}
		else
		{
			if (httpHeader.isBodyForbidden())
			{
				if (httpHeader instanceof HttpRequestHeader)
				{
					if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "Ignore body because of request method (" + ((HttpRequestHeader)httpHeader).getMethod() + ").");
				}
				else
				{
					if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "Ignore body because of result code (" + ((HttpResponseHeader)httpHeader).getStatusCode() + ").");
				}

				if(destination != null) destination.flush();

				keepAliveCanBeUsed = true;
			}
			else
			{
				int multiBoundarySize = -1;
				String contentLength       = httpHeader.getHeader("Content-Length");
				String contentType         = httpHeader.getHeader("Content-Type");
				String transferEncoding    = httpHeader.getHeader("Transfer-Encoding");
				String multiBoundary       = null;
				StringTokenizer tokens     = null;

				if (contentType != null && contentType.startsWith("multipart"))
				{
					// '=' is a delimiter, so "boundary=abc" yields "boundary" and then "abc". Quotes
					// are delimiters too, so a quoted boundary is taken without them.
					tokens = new StringTokenizer(contentType, " =\n\r\t\"");
					while (tokens.hasMoreTokens())
					{
						if (tokens.nextToken().equals("boundary"))
						{
							if (tokens.hasMoreTokens())
							{
								multiBoundary = tokens.nextToken();
							}
						}
					}
				}
				//Test to see if we actually have a content length.  The reasons we know the
				//length:
				//      1)  Transfer-encoding, which is chunked is known ahead of time.
				//      2)  Has a Content-Length.
				//      3)  Multi-part/Byte-Ranges that can easily be determined.
				//The reason it won't know what the content length is:
				//      1)  That we have a content type, but no length.
				if (transferEncoding != null && transferEncoding.equalsIgnoreCase("chunked"))
				{
					String trailerString = httpHeader.getHeader("Trailer");

					if(logging.getInstance().pmedReady()) logging.getInstance().pmed(moduleName, functionName, "************ TRANSFER-ENCODING");

					multiBoundarySize = transferChunkedBody(source, destination, trailerString);
					if (multiBoundarySize == -1)
					{
						if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "ERROR: While transfering chunked message. size was (" + multiBoundarySize + ")");
					}
					else
					{
						if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "SUCCESS: Transfering chunked message. size was (" + multiBoundarySize + ")");

						// Update content length to what just happened here.
						httpHeader.setHeader("Content-Length", "" + multiBoundarySize);
					    keepAliveCanBeUsed = true;
					}
				}
				else if (contentLength != null)
				{
					// A non-numeric length yields -1, which transferSpecifiedBody rejects without
					// reading.
					int contentSize = DateFormatter2.parseInt(-1, contentLength);
					if(logging.getInstance().pmedReady()) logging.getInstance().pmed(moduleName, functionName, "************ CONTENT-LENGTH (" + contentSize + ")");

					if(transferSpecifiedBody(source, destination, contentSize))
						keepAliveCanBeUsed = true;

				}

				else if (multiBoundary != null)
				{
					if(logging.getInstance().pmedReady()) logging.getInstance().pmed(moduleName, functionName, "************ MULTI");

					multiBoundarySize = transferMultipartBody(source, destination, multiBoundary);
					if (multiBoundarySize == -1)
					{
						if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "ERROR: While transfering multipart message. size was (" + multiBoundarySize + ")");
					}
					else
					{
						if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "SUCCESS: Transfering multipart message. size was (" + multiBoundarySize + ")");

						// Update content length to what just happened here.
						httpHeader.setHeader("Content-Length", "" + multiBoundarySize);
                        keepAliveCanBeUsed = true;
					}
				}
				else if (contentType == null && !(httpHeader instanceof HttpResponseHeader)) {
					if(logging.getInstance().pmedReady()) logging.getInstance().pmed(moduleName, functionName, "************ NO CONTENT");
				}
				else
				{
					if(logging.getInstance().pmedReady()) logging.getInstance().pmed(moduleName, functionName, "************ UNKNOWN LENGTH");
					//The length is not known, so get all available data and set the
					//Content-Length header to this value!
					int bytesTransfered = transferUnknownBody(source, destination);

					// Update content length to what just happened here.
					httpHeader.setHeader("Content-Length", "" + bytesTransfered);
                	// The body ended only when the source closed, so the connection cannot be
                	// reused.
                	keepAliveCanBeUsed = false;
				}

				// Flush failures are swallowed so that the keep-alive result is still returned.
				try
				{
					if(destination != null)
						destination.flush();
				}
				catch (IOException e)
				{
					if(logging.getInstance().perrReady()) logging.getInstance().perr(moduleName, functionName, "WARNING:(" + e + "). During final FLUSH. Pretend nothing is wrong.");
					//Do not allow flush exceptions to pop up here.
				}
			}//end of if "we have a body to read in"
		}//if "the header is not null"

		if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "Client connection can be kept alive? (" + keepAliveCanBeUsed + ")");

		return keepAliveCanBeUsed;
	}//end of transferBody()


	/**
	 * Reads the bytes sent for the body and writes them to the destination.  Data
	 * read past the content length is pushed back into the source unless it is
	 * only whitespace.
	 *
	 * @return True if the whole content length was transferred.
	 */
	public static final boolean transferSpecifiedBody(PushbackBuffer source, OutputStream destination, int contentLength) throws IOException
	{
		String functionName         = "transferSpecifiedBody";
		boolean canBeKeptAlive = false;

		if (contentLength < 0)
		{
			if(logging.getInstance().perrReady()) logging.getInstance().perr(moduleName, functionName, "ERROR: Cannot transfer body of (" + contentLength + ") length.");

		}
		else if (contentLength == 0)
		{
			canBeKeptAlive = true;
		}
		else
		{
			byte data[]                 = new byte[BUFFER_SIZE];
			int bytesRead               = 0;
			int bytesLeftToRead         = contentLength;


			do
			{
				bytesRead = source.readBytesRange(data, 0, BUFFER_SIZE);
				if (bytesRead == -1)
				{
					if(logging.getInstance().perrReady()) logging.getInstance().perr(moduleName, functionName, "ERROR: while reading for content size(" + contentLength + "), got a -1!");

					break;
				}
				if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "Read (" + bytesRead + ") for the body. The contentSize is (" + contentLength + "). Bytes left (" + bytesLeftToRead + ")");

				// Reads always ask for a full buffer, so one read may take in bytes after the
				// body. The else branch splits them off.
				if (bytesLeftToRead >= bytesRead)
				{
					if(destination != null) {
						destination.write(data, 0, bytesRead);
						destination.flush();
					}

					bytesLeftToRead -= bytesRead;
				}
				else
				{
					if(destination != null) {
						destination.write(data, 0, bytesLeftToRead);
						destination.flush();
					}

					//Check the rest of the data, and if it is only "new lines" throw the data away.
					if(StringUtil.removeNewlines(new String(data, bytesLeftToRead, bytesRead - bytesLeftToRead).trim()).length() > 0)
					{
						source.unreadBytes(data, bytesLeftToRead, bytesRead);
					}

					bytesLeftToRead = 0;
				}
			} while (bytesLeftToRead > 0);

			if (bytesLeftToRead != 0)
			{
				if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "ERROR: While transfering specified content length (" + contentLength + "). Bytes left (" + bytesLeftToRead + ")");

			}
			else
			{
				if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "SUCCESS: Transferring specified content length. Content-Length (" + contentLength + ")");
				canBeKeptAlive = true;
			}
		}
		return canBeKeptAlive;
	}


	/**
	 * This method is only intended to transfer data if the length is unknown due to
	 * a Content-Type without length specification such as text/html, image/gif, etc.
	 * It reads until the source ends.
	 *
	 * @return The number of bytes transferred.
	 */
	public static final int transferUnknownBody(PushbackBuffer source, OutputStream destination) throws IOException
	{
		String functionName         = "transferUnknownBody";
		int bytesTransfered = 0;
		byte data[]                 = new byte[BUFFER_SIZE];
		int bytesRead               = -1;

		try {
			bytesRead = source.readBytesRange(data, 0, data.length);
			while(bytesRead != -1) {
				bytesTransfered += bytesRead;

				if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "Read (" + bytesRead + ") for the body. Total (" + bytesTransfered + ")");

				// Send data on.
				if(destination != null) {
					destination.write(data, 0, bytesRead);
					destination.flush();
				}

				// Read more data.
				bytesRead = source.readBytesRange(data, 0, data.length);
			}
		}
		catch (IOException e) {
			if(logging.getInstance().perrReady()) logging.getInstance().perr(moduleName, functionName, "ERROR:(" + e + ")");
			if(logging.getInstance().perrReady()) logging.getInstance().perr(moduleName, functionName, "ERROR: While transferring something closed. Do not know if it was supposed to or not, so exit cleanly.");
		}
		if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "Unknown length ends in (" + bytesTransfered + ") bytes read.");

		return bytesTransfered;
	}


	/**
	 * Reads the content of a Multi-part message
	 *
	 * @param source The client's input to the proxy.
	 * @param destination The proxy's output to the server, or the proxy's output from the server to the client
	 * @param multiBoundary The boundary of the multi-part message.
	 * @return The number of bytes transferred, or -1 if the final boundary was not found.
	 */
	public static final int transferMultipartBody(PushbackBuffer source, OutputStream destination, String multiBoundary) throws IOException
	{
		String functionName         = "transferMultipartBody";
		int bytesTransfered = 0;
		boolean isMultiPartDone     = false;
		if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "Boundary (" + multiBoundary + ")");

		int bytesRead               = 0;
		StringTokenizer newLineTokens;
		String newLineToken;
		byte data[]                 = new byte[BUFFER_SIZE];
		int carried                 = 0;

		//Read the data line by line and write it to destination until the final
		//boundary line "--boundary--" is found.  Data after that line is pushed back.
		for (;;) {
			bytesRead = source.readBytesRange(data, carried, data.length - carried);
			if (bytesRead == -1)
			{
				if(logging.getInstance().perrReady()) logging.getInstance().perr(moduleName, functionName, "ERROR: while reading for boundary(" + multiBoundary + "), got a -1!");
				bytesTransfered = -1;
				break;
			}
			bytesRead += carried;
			carried = 0;

			int writeCounter = 0;
			String messageAsString = new String(data, 0, bytesRead);

			if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "Trying to get final boundary from (" + bytesRead + ")bytes (" + messageAsString + ")");

			newLineTokens = new StringTokenizer(messageAsString, "\n", true);
			while (newLineTokens.hasMoreTokens()) {
				newLineToken = newLineTokens.nextToken();

				// The length is added before removing newlines, so writeCounter stays a raw byte
				// offset.
				writeCounter += newLineToken.length();
				newLineToken = StringUtil.removeNewlines(newLineToken);

				//Check to see if the final boundary is contained in this token.
				if (newLineToken.startsWith("--") && newLineToken.endsWith("--")) {
					// "--abc--" becomes "abc". A line like "----" gives an empty string, which
					// matches only an empty boundary.
					newLineToken = newLineToken.substring(2, newLineToken.length()-2);

					if (newLineToken.equals(multiBoundary))
					{
						if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "OK: Done reading multipart message");

						isMultiPartDone = true;

						//Count the newline that follows the final boundary line.
						if(newLineTokens.hasMoreTokens()) writeCounter++;

						break;
					}
				}
			}//end of while it has more tokens
			// An unfinished last line is kept back, unless it fills the whole buffer.
			int lastLineStart = messageAsString.lastIndexOf('\n') + 1;
			if (!isMultiPartDone && writeCounter - lastLineStart < data.length) {
				carried = writeCounter - lastLineStart;
				writeCounter = lastLineStart;
			}
			bytesTransfered += writeCounter;

			if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "Writing (" + writeCounter + ") out of (" + bytesRead + ") bytes. Total (" + bytesTransfered + ")");
			if(destination != null) {
				destination.write(data, 0, writeCounter);
				destination.flush();
			}

			// An unfinished last line is moved to the front of the buffer, and the next read
			// continues it.
			if (carried > 0) {
				System.arraycopy(data, writeCounter, data, 0, carried);
			}
			// Bytes after the closing boundary line are pushed back for the next message.
			else if (writeCounter < bytesRead) {

				if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "Unreading (" + (bytesRead-writeCounter) + ") starting at (" + writeCounter + ")");
				if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "Unreading (" + (new String(data, writeCounter, bytesRead-writeCounter)) + ")");

				// Each buffer is tokenized on its own; an unfinished last line is carried into
				// the next read, so lines are matched whole.
				source.unreadBytes(data, writeCounter, bytesRead);
			}

			if (isMultiPartDone) {
				break;
			}
		}//end of "if final boundary found"

		return bytesTransfered;
	}


	/**
	 * Read bytes for the body of a chunked request or response and write them to the
	 * destination, until the final chunk (and the announced trailer, if any) has been
	 * read.  Data read past the end of the body is pushed back into the reader.
	 *
	 * This method will send <b>EVERYTHING<b> read from the source.
	 *
	 * @param in The input to read the chunked body from.
	 * @param destination The output the body is written to, may be null.
	 * @param tmpDump The Trailer header value, or null if no trailer is expected.
	 * @return The size of the body, or -1 if the input ended early.
	 */
	public static final int transferChunkedBody(PushbackBuffer in, OutputStream destination, String tmpDump) throws IOException
	{
		String functionName         = "transferChunkedBody";

		int totalSize               = 0;
		int bytesRead               = 0;
		int bytesLeftToRead         = 0;
		int hexIndex                = -1;
		int dataOffset              = 0;
		int newLineIndex            = -1;
		int dataNextOffset          = -1;
		int dataPrevOffset          = -1;
		int chunkSize               = -1;
		byte data[]                 = new byte[BUFFER_SIZE];
		boolean keepReading         = true;
		boolean keepLooping         = true;

		do
		{
			// keepReading is false when buffered bytes still need parsing. Reading then would
			// overwrite them.
			if(keepReading)
			{
				// The read fills after dataOffset so that partial bytes kept at the front survive.
				// bytesRead then counts them as well.
				bytesRead = in.readBytesRange(data, dataOffset, data.length-dataOffset);
				if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "Done Reading data for chunk (" + bytesRead + ")");

				if (bytesRead == -1)
				{
					if(logging.getInstance().perrReady()) logging.getInstance().perr(moduleName, functionName, "ERROR: while reading for data for chunked transfer. Last chunk(" + chunkSize + "). Got a -1!");

					return -1;
				}
				else if (bytesRead == 0)
				{
					if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "0 bytes read, continuing.");

					// A zero-byte read repeats the loop without parsing, and keepReading stays
					// true, so it reads again. This can spin for as long as the reader keeps
					// returning 0.
					continue;
				}
				else
				{
					bytesRead += dataOffset;
					dataOffset = 0;
				}
			}

			// This is set only after a chunk ran past the end of the previous buffer. Whole
			// buffers are written until the chunk's remainder fits.
			if (bytesLeftToRead > 0)
			{
				if (bytesLeftToRead >= bytesRead) {
					if(destination != null) {
						destination.write(data, 0, bytesRead);
						destination.flush();
					}

					bytesLeftToRead -= bytesRead;

					if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "BytesToRead (" + bytesLeftToRead + ") >= BytesRead (" + bytesRead + ")");

					dataOffset = 0;
					keepReading = true;
					continue;
				}
				else
				{
					// The remaining bytes of the chunk fit in this buffer, so dataOffset skips
					// them plus one byte. For example, if 10 bytes are left and 100 were read,
					// parsing resumes at offset 11. Bytes 0..10 are not written here; they go out
					// with a later write that starts at 0.
					dataOffset = bytesLeftToRead+1;
					bytesLeftToRead = 0;
					dataPrevOffset = 0;
				}
			}

			if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "Offset (" + dataOffset + "), bytesRead (" + bytesRead + ")");

			//Try to get the last terminating sequence if the last chunk length has been read in.
			if(chunkSize == 0)
			{
				// The terminating line after the zero-size chunk is searched from dataOffset,
				// which points just past the size line's newline. The first newline found ends
				// either the trailer line or the final blank line.
				newLineIndex     = indexOfChar(data, dataOffset, bytesRead, '\n');
				if(newLineIndex  == -1)
				{
					// Read more data for this last chunk.
					if(destination != null) {
						destination.write(data, 0, bytesRead);
						destination.flush();
					}

					keepReading = true;
					dataOffset = 0;
				}
				else if(tmpDump != null)
				{
					//A trailer was announced; continue past its line.
					dataOffset = newLineIndex + 1;

					if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "Trailer sent (" + tmpDump + ") and received!, new offset (" + dataOffset + ")");

					tmpDump            = null;
					keepReading = false;
				}
				else
				{
					// Should be at the end of the body.
					// Write up to and including the terminating newline.
					dataNextOffset = newLineIndex + 1;
					if(logging.getInstance().psapReady())
						logging.getInstance().psap(moduleName, functionName, "Write final length(" + dataNextOffset + "), bytesRead (" + bytesRead + ")");

					if(destination != null) {
						destination.write(data, 0, dataNextOffset);
						destination.flush();
					}

					//Do this to keep data from corrupting on the next round.
					if(bytesRead > dataNextOffset)
					{
						// The logged byte index is bytesRead-dataNextOffset, which is not
						// dataNextOffset.
						if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "Need to put data back(" + (bytesRead-dataNextOffset) + "), char (" + data[bytesRead-dataNextOffset] + ")");

						//Put extra data back in the populated stream, since we will read the rest of the bytes later.
						in.unreadBytes(data, dataNextOffset, bytesRead);
					}
					//Nothing more to the stream that needs dealt with.
					return totalSize;
				}
			}
			else
			{
				//Find the size of the chunk.
				hexIndex            = indexOfHexDigit(data, dataOffset, bytesRead);
				if(hexIndex != -1) {
					newLineIndex = indexOfChar(data, hexIndex, bytesRead, '\n');
				}
				else {
					newLineIndex = -1;
				}

				if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "HEX INDEX(" + hexIndex + "), NEWLINE INDEX (" + newLineIndex + ")");

				if (hexIndex == -1 || newLineIndex == -1) {
					if(dataOffset == 0) {
						if(logging.getInstance().perrReady()) logging.getInstance().perr(moduleName, functionName, "ERROR: Could not find initial hex char. Bytes Read (" + bytesRead + ")(" + new String(data, 0, bytesRead) + ")");

						//Attempt to find the hex with more data.
						keepReading = true;
						// No size line has been found at the start of the buffer, so the bytes are
						// kept. The next read appends them after dataOffset, so a size split
						// across two reads is joined.
						dataOffset = bytesRead;	// Keep the data read so far.
					} else {
						//Write everything out as new data is needed.
						if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "Write everything out as new data is needed (" + dataOffset + ")");

						if(destination != null) {
							destination.write(data, 0, dataOffset);
							destination.flush();
						}

						if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "STORE  Offset ("+dataOffset+"), bytesRead ("+bytesRead+")");
						// The unparsed tail is moved to the front of the buffer. The next read
						// then continues it, and the written prefix is not sent twice.
						System.arraycopy(data, dataOffset, data, 0, bytesRead-dataOffset);

						dataOffset = bytesRead-dataOffset;
						keepReading = true;
					}
				} else {
					// get the chunk size
					String newDump = new String(data, hexIndex, newLineIndex - hexIndex).trim();
					newDump = StringUtil.removeNewlines(newDump);

					chunkSize = DateFormatter2.parseIntRadix(-1, newDump, 16, true);
					// The upper bound also prevents totalSize from overflowing int. For example,
					// with totalSize at Integer.MAX_VALUE - 5, a chunk of 6 is rejected.
					if(chunkSize < 0 || chunkSize > Integer.MAX_VALUE - totalSize) {
						if(logging.getInstance().perrReady()) logging.getInstance().perr(moduleName, functionName, "ERROR: Could not convert (" + newDump + ") to hex number");

						throw new IOException("ERROR: Could not generate chunk size from (" + newDump + ")");
					}

					totalSize += chunkSize;
					// dataOffset now points at the size line's newline, not past it. The chunk
					// data starts at dataOffset + 1, which is why later steps add one.
					dataOffset = newLineIndex;

					if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "Chunk Size (" + chunkSize + "), Total Size (so far) (" + totalSize + ")");

					if (chunkSize > 0) {
						// When the chunk ends inside this buffer, parsing continues in place
						// without writing. The buffered bytes from 0 are flushed later, when more
						// data is needed or the body ends.
						if(bytesRead - dataOffset > chunkSize)
						{
							dataNextOffset = dataOffset + chunkSize;
							//Still more data in the "cache" before another read.
							if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "Bytes Read (" + bytesRead + ") > nextOffset (" + dataNextOffset + ")");

							// The +1 skips one byte after the chunk data, taken as the '\n' ending
							// the chunk. A "\r" left before it is passed over by indexOfHexDigit
							// only if it is not a hex digit.
							dataOffset = dataNextOffset+1;
							keepReading = false;
						}
						else
						{
							if(destination != null)
							{
								destination.write(data, 0, bytesRead);
								destination.flush();
							}

							// This counts the chunk bytes still to come in later reads. For
							// example, with chunkSize 100, bytesRead 60 and dataOffset 9, 50 bytes
							// of data were seen, so 50 are left. The newline byte at dataOffset is
							// not counted as data.
							bytesLeftToRead = chunkSize - (bytesRead - dataOffset - 1);

							if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "Bytes To Read (" + bytesLeftToRead + ")");

							keepReading = true;
							dataOffset = 0;
						}
					} else {
						if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, functionName, "Final chunk received, send ending");

						// At least one byte lies past the size line's newline, so the trailer or
						// blank line may already be buffered.
						if(bytesRead > dataOffset+1)
						{
							dataOffset = dataOffset+1;
							keepReading = false;
						}
						else
						{
							if(destination != null) {
								destination.write(data, 0, bytesRead);
								destination.flush();
							}

							keepReading = true;
							dataOffset = 0;
						}
					}
				}
			}
		}while(keepLooping);

		return totalSize;
	}//end of transferChunkedBody


	/**
	 * Determine the location of the first occurance of the char in the byte array.
	 *
	 * @param data The data byte array to search.
	 * @param start The starting offset to start searching.
	 * @param end The ending offset to stop searching. (can be up to arraystore.length).
	 * @param lookForThis The character to find.
	 * @return -1 if it could not find the char, otherwise position of char.
	 */
	public static final int indexOfChar(byte data[], int start, int end, char lookForThis) {
		try {
			for (int i=start; i<end; i++) {
				if(data[i] == lookForThis) {
					return i;
				}
			}
			return -1;
		} catch (Exception e) {}

		return -1;
	}


	/**
	 * Determine the first occurance of a hex character in byte[].
	 * (0-9), (A-F) and (a-f) are the only accepted chars.
	 *
	 * @param data The data byte array to search.
	 * @param start The starting offset to start searching.
	 * @param end The ending offset to stop searching. (can be up to arraystore.length).
	 * @return -1 if no hex character was found, otherwise position of the character.
	 */
	public static final int indexOfHexDigit(byte data[], int start, int end)
	{
		try
		{
			for (int i=start; i<end; i++)
			{
				if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, "indexOfHex", "NOW CHECKING(" + data[i] + ")");
				// Bytes are cast to char, so a negative byte maps to a high char that is not among
				// the hex digits.
				if (HEX_DIGITS.indexOf((char)data[i]) != -1)
				{
					return i;
				}
			}
			return -1;
		}
		catch (Exception exception)
		{
			if(logging.getInstance().psapReady()) logging.getInstance().psap(moduleName, "indexOfHex", "UH OH");
		}
		return -1;
	}


	/**
	 * Appends the description and the first bytes of the array to data.txt.
	 */
	public static final void dumpBytesToFile(byte data[], int bytesRead, String desc)
	{
		try {
			// Locking on the shared constant serializes appends from both dump methods to the same
			// file.
			synchronized (HEX_DIGITS) {
				File f = new File("data.txt");
				FileOutputStream fos = new FileOutputStream(f, true);
				fos.write(desc.getBytes());
				fos.write("(".getBytes());
				fos.write(data, 0, bytesRead);
				fos.write(")\n".getBytes());
				fos.close();
			}
		} catch (Exception e) { }
	}


	/**
	 * Appends the description and a range of the byte array to data.txt.
	 */
	public static final void dumpByteRangeToFile(byte data[], int start, int length, String desc)
	{
		try {
			synchronized (HEX_DIGITS) {
				File f = new File("data.txt");
				FileOutputStream fos = new FileOutputStream(f, true);
				fos.write(desc.getBytes());
				fos.write("(".getBytes());
				fos.write(data, start, length);
				fos.write(")\n".getBytes());
				fos.close();
			}
		} catch (Exception e) { }
	}
}//end of class
