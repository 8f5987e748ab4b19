/*
 * Moves HTTP messages, and FTP replies, between a PushbackBuffer and an OutputStream, one buffer
 * at a time. readHttpHeader passes raw reads to convertBytesToHeader until a blank line ends the
 * header, builds the HttpMessage with convertBufferToHeader, and pushes the bytes after the header
 * back into the reader. transferBody then picks a body strategy from that header (chunked,
 * Content-Length, multipart boundary or read-to-end) and returns whether the connection can stay
 * open. The chunked, multipart and read-to-end paths also write the byte count they found into the
 * header's Content-Length. The header, chunked, multipart and fixed-length paths unread bytes they
 * read past the end of what they consume, so the next read on the same reader sees them first.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

import wc.utils.logging.logging;

/*
 * Convenience class to handle HTTP header messages
 */
@SuppressWarnings("deprecation")
public class HttpMessageIo {

	/**
	 * Module tag given to every logging call in this class.
	 */
	private static final String LOG_MODULE = "sapTransferUtils";

	/**
	 * Capacity of each read buffer allocated here; transferMultipartBody also uses it as the limit
	 * on how long a held-back partial line may be.
	 */
	public static final int BUFFER_SIZE = 4096;
	
	/*
	 * HTTP byte by byte utils
	 */
	public static final HttpMessage readHttpHeader(PushbackBuffer reader, boolean useTimeout) throws IOException {
		// Keeps reading until convertBytesToHeader reports where the header ends. If the reader
		// ends or times out before any header text arrives, the unfilled new HttpMessage is
		// returned. Header text accumulates in buffer across reads, so a blank line split between
		// two reads is still found. useTimeout makes a zero-byte read count as a timeout, and the
		// same value is passed as convertBytesToHeader's parsedHeader flag.
		HttpMessage header = new HttpMessage();
		int length = -1;
		int data = -1;
		StringBuffer buffer = new StringBuffer();

		/*
		 * Read in HTTP header until filled
		 */
		byte[] tmpData = new byte[BUFFER_SIZE];

		while (true) {
			length = reader.readBytesRange(tmpData, 0, tmpData.length);

			if (length == -1) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(LOG_MODULE, "readHttpHeader", "ERROR: while reading for HTTP header, got a -1!");
				}

				break;
			}

			if (useTimeout && (length == 0)) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(LOG_MODULE, "readHttpHeader", "ERROR: while reading for HTTP header, got a socket timeout!");
				}

				break;
			}

			if (logging.getInstance().psapReady()) {
				logging.getInstance().psap(LOG_MODULE, "readHttpHeader", "Bytes read (" + length + ")");
			}

			// Returns -1 while the blank line has not been seen. Otherwise it returns the index in
			// tmpData where body bytes begin, which is 0 when the first line carried no status
			// code.
			data = convertBytesToHeader(tmpData, length, buffer, useTimeout);

			// Incomplete header: the next read overwrites tmpData from index 0, which is harmless
			// because the earlier bytes are already kept as text in buffer.
			if ((data == -1)) {
				if (logging.getInstance().psapReady()) {
					logging.getInstance().psap(LOG_MODULE, "readHttpHeader", "No header, get next read");
				}

				continue;
			}

			if (logging.getInstance().psapReady()) {
				logging.getInstance().psap(LOG_MODULE, "readHttpHeader", "OK: Done receiving HTTP Header portion");
			}

			header = convertBufferToHeader(buffer);
			// The parsed header's keep-alive setting is handed to the reader before any body is
			// read from it.
			reader.setKeepAlive(header.isKeepAlive());
			
			if (logging.getInstance().psapReady()) {
				logging.getInstance().psap(LOG_MODULE, "readHttpHeader", "Total bytesRead (" + length + "), data starting at (" + data + ")");
			}

			// if there is additional data to be read, re-nudge the back into
			// the stream
			reader.unreadBytes(tmpData, data, length);

			break;
		}

		// Reached when the loop stopped on end of stream or a timeout without seeing a blank line.
		// Whatever header text arrived is still parsed, so a partial header yields a partial
		// HttpMessage.
		if (data == -1) {
			if (buffer.length() > 0) {
				if (logging.getInstance().psapReady()) {
					logging.getInstance().psap(LOG_MODULE, "readHttpHeader", "NON-standard header. Does not end with \"\\r\\n\\r\\n\"");
				}

				header = convertBufferToHeader(buffer);
				reader.setKeepAlive(header.isKeepAlive());

				if (logging.getInstance().psapReady()) {
					logging.getInstance().psap(LOG_MODULE, "readHttpHeader", "Data length of this Object is (" + (length - data) + "), starting at (" + data + ")");
				}

			}
		}

		return header;
	}

	public static final int convertBytesToHeader(byte[] bytes, int length, StringBuffer buffer, boolean parsedHeader) {
		// Splits the bytes into lines, keeping each \n as its own token, and appends them to
		// buffer with carriage returns removed. It stops once buffer ends in two newlines, so both
		// \r\n\r\n and \n\n end the header. totalLength counts raw characters, \r included, so the
		// returned offset indexes the original bytes when each byte decodes to one character.
		// Example: for "HTTP/1.1 200 OK\r\nA: b\r\n\r\nBODY" the tokens add 16, 1, 5, 1, 1 and 1
		// characters, giving 25, the index of "B".
		int dataOffset = -1;
		int totalLength = 0;
		boolean terminated = false;
		String tmpString = new String(bytes, 0, length);

		if (tmpString == null) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(LOG_MODULE, "convertBytesToHeader", "ERROR: Byte array as String is NULL");
			}

			return dataOffset;
		}

		StringTokenizer tokenizer = new StringTokenizer(tmpString, "\n", true);

		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();

			// Only the first line of a new header is checked, and only when parsedHeader is false.
			// If that line has no numeric status code, the data is treated as header-less: buffer
			// stays empty and 0 is returned, so every byte is body, and convertBufferToHeader
			// later builds its default header.
			if ((buffer.length() == 0) && !parsedHeader) {
				String tmpResultCode = StringUtil.getToken(token, " ", 2);

				if (tmpResultCode != null) {
					tmpResultCode = StringUtil.stripControlChars(tmpResultCode);
				}

				int resultCode = DateFormatter2.parseInt(-1, tmpResultCode);

				if (logging.getInstance().psapReady()) {
					logging.getInstance().psap(LOG_MODULE, "convertBytesToHeader", "First line(" + token + "), resultCode String (" + tmpResultCode + "), resultCode int (" + resultCode + ")");
				}

				if (resultCode == -1) {
					if (logging.getInstance().psapReady()) {
						logging.getInstance().psap(LOG_MODULE, "convertBytesToHeader", "WARNING: No header with this response");
					}

					terminated = true;
					dataOffset = 0;

					break;
				}
			}

			totalLength += token.length();
			buffer.append(StringUtil.removeCarriageReturns(token));

			// buffer also holds every earlier read, so this check catches a blank line whose two
			// newlines arrived in different reads; the returned offset still counts only this
			// call's characters.
			if (buffer.toString().endsWith("\n\n")) {
				terminated = true;
				dataOffset = totalLength;

				break;
			}
		}

		// With no break, every token was counted, so totalLength equals the decoded string's
		// length. It is below length only when decoding produced fewer characters than bytes, and
		// then the header is taken as ending there.
		if (!terminated && (totalLength < length)) {
			terminated = true;

			if (logging.getInstance().psapReady()) {
				logging.getInstance().psap(LOG_MODULE, "convertBytesToHeader", "NON-Standard header received!");
			}

			dataOffset = totalLength;
		}

		return dataOffset;
	}

	public static final HttpMessage convertBufferToHeader(StringBuffer buffer) {
		// Turns accumulated header text into an HttpMessage. The first line becomes the first
		// header line and the rest go through addHeaderLine, while every line, the first included,
		// is also added as an extra line.
		HttpMessage h = new HttpMessage();

		// An empty buffer is what convertBytesToHeader leaves for data without a status line, so
		// such data gets a fixed 200 text/html header that closes the connection.
		if ((buffer.length() == 0)) {
			if (logging.getInstance().psapReady()) {
				logging.getInstance().psap(LOG_MODULE, "convertBufferToHeader", "WARNING: Received page w/o header. Assign dummy header.");
			}

			h.setFirstHeaderLine("HTTP/1.0 200 Ok");
			h.setHeader("Content-Type", "text/html");
			h.setHeader("Connection", "close");
		} else {
			boolean firstLine = false;
			// Tokenizing on \n without returning delimiters drops empty lines, including the blank
			// line that ended the header.
			StringTokenizer st = new StringTokenizer(buffer.toString(), "\n");

			while (st.hasMoreElements()) {
				String tmpLine = StringUtil.cleanLine(st.nextToken());

				if (!firstLine) {
					h.setFirstHeaderLine(tmpLine);
					h.addExtraLine(tmpLine);
					firstLine = true;

					continue;
				}

				h.addHeaderLine(tmpLine);
				h.addExtraLine(tmpLine);
			}

		}
		
		return h;
	}

	/*
	 * FTP byte by byte utils
	 */
	public static final FtpResponseParser readFtpRequest(PushbackBuffer reader, boolean useTimeout) throws IOException {
		// Feeds each read, decoded as text, to the FtpResponseParser until it reports the message
		// done, the stream ends, or a zero-byte read occurs with useTimeout set. Whole reads are
		// appended and nothing is unread into the reader.
		FtpResponseParser ftpResponse = new FtpResponseParser();
		byte[] tmpData = new byte[BUFFER_SIZE];
		int length = reader.readBytes(tmpData);

		while (length != -1) {
			if (logging.getInstance().psapReady()) {
				logging.getInstance().psap(LOG_MODULE, "readFtpRequest", "Bytes read (" + length + ")");
			}

			if (useTimeout && (length == 0)) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(LOG_MODULE, "readFtpRequest", "ERROR: while reading for HTTP header, got a socket timeout!");
				}

				break;
			}

			ftpResponse.appendResponse(new String(tmpData, 0, length));

			if (ftpResponse.isMessageDone()) {
				break;
			}

			length = reader.readBytes(tmpData);
		}

		return ftpResponse;
	}

	/*
	 * Mid level utils
	 */
	public static final boolean isContentLengthKnown(HttpMessage header) throws IOException {
		// Answers whether a body's end can be found without reading to end of stream. The result
		// is false only when there is no chunked encoding, multipart type or Content-Length, and
		// either Content-Type is set or isNumericPath holds. A null header and a header with no
		// body both give true.
		if (header == null) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(LOG_MODULE, "isContentLengthKnown", "ERROR: header is null. Do not know how to read body.");
			}

			return true;
		}

		if (header.hasNoBody()) {
			if (logging.getInstance().psapReady()) {
				logging.getInstance().psap(LOG_MODULE, "isContentLengthKnown", "Ignore body because of result code (" + header.getFilePath() + ").");
			}

			return true;
		}

		String contentLength = header.getHeader("Content-Length");
		String contentType = header.getHeader("Content-Type");
		String transferEncoding = header.getHeader("Transfer-Encoding");
		boolean length = true;

		// equalsIgnoreCase accepts any case of "chunked", while the multipart test below is
		// case-sensitive.
		if ((transferEncoding != null) && (transferEncoding.equalsIgnoreCase("chunked"))) {
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(LOG_MODULE, "isContentLengthKnown", "************ TRANSFER-ENCODING");
			}
		} else if ((contentType != null) && (contentType.startsWith("multipart"))) {
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(LOG_MODULE, "isContentLengthKnown", "************ MULTI");
			}
		} else if (contentLength != null) {
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(LOG_MODULE, "isContentLengthKnown", "************ CONTENT-LENGTH");
			}
		} else {

			// No chunked, multipart or specified length
			if (contentType != null) {

				// Have Content-Type but no content length
				if (logging.getInstance().pmedReady()) {
					logging.getInstance().pmed(LOG_MODULE, "isContentLengthKnown", "************ UNKNOWN LENGTH");
				}

				length = false;
			} else if (header.isNumericPath()) {
				if (logging.getInstance().pmedReady()) {
					logging.getInstance().pmed(LOG_MODULE, "isContentLengthKnown", "************ NO SPECIFIED CONTENT, on response so content length not known");
				}

				length = false;
			} else {
				if (logging.getInstance().pmedReady()) {
					logging.getInstance().pmed(LOG_MODULE, "isContentLengthKnown", "************ NO SPECIFIED CONTENT, on request so no content OK.");
				}
			}
		}

		return length;
	}

	/*
	 * Mid level utils
	 */
	public static final boolean transferBody(PushbackBuffer in, OutputStream out, HttpMessage header) throws IOException {
		// kcmd is the result. It is true when the body's end was found exactly: no body, a
		// completed chunked or multipart body, or a full Content-Length body. It is false for a
		// null header, a failed transfer, a body read to end of stream, or a header with no length
		// information.
		boolean kcmd = false;

		if (header == null) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(LOG_MODULE, "transferBody", "ERROR: header is null. Do not know how to read body.");
			}

			if (logging.getInstance().psapReady()) {
				logging.getInstance().psap(LOG_MODULE, "transferBody", "Client connection can be kept alive? (" + kcmd + ")");
			}

			return kcmd;
		}

		if (header.hasNoBody()) {
			if (header.isNotNumericPath()) {
				if (logging.getInstance().psapReady()) {
					logging.getInstance().psap(LOG_MODULE, "transferBody", "Ignore body because of request method (" + header.getMethod() + ").");
				}
			} else {
				if (logging.getInstance().psapReady()) {
					logging.getInstance().psap(LOG_MODULE, "transferBody", "Ignore body because of result code (" + header.getFilePath() + ").");
				}
			}

			// A null out is allowed throughout the body transfers; bytes are still consumed from
			// in but written nowhere.
			if (out != null) {
				out.flush();
			}

			kcmd = true;

			if (logging.getInstance().psapReady()) {
				logging.getInstance().psap(LOG_MODULE, "transferBody", "Client connection can be kept alive? (" + kcmd + ")");
			}

			return kcmd;
		}

		String contentLength = header.getHeader("Content-Length");
		String contentType = header.getHeader("Content-Type");
		String transferEncoding = header.getHeader("Transfer-Encoding");
		String boundary = null;
		int length = -1;

		if ((contentType != null) && (contentType.startsWith("multipart"))) {

			// Get the boundary
			StringTokenizer st = new StringTokenizer(contentType, " =\n\r\t\"");

			while (st.hasMoreTokens()) {
				if (st.nextToken().equals("boundary")) {
					if (st.hasMoreTokens()) {
						boundary = st.nextToken();
					}
				}
			}
		}

		// Chunked takes precedence over Content-Length, which takes precedence over a multipart
		// boundary. A multipart type without a boundary falls through to the unknown-length
		// branch.
		if ((transferEncoding != null) && (transferEncoding.equalsIgnoreCase("chunked"))) {
			String trailer = header.getHeader("Trailer");

			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(LOG_MODULE, "transferBody", "************ TRANSFER-ENCODING");
			}

			length = transferChunkedBody(in, out, trailer);

			if (length == -1) {
				if (logging.getInstance().psapReady()) {
					logging.getInstance().psap(LOG_MODULE, "transferBody", "ERROR: While transfering chunked message. size was (" + length + ")");
				}
			} else {
				if (logging.getInstance().psapReady()) {
					logging.getInstance().psap(LOG_MODULE, "transferBody", "SUCCESS: Transfering chunked message. size was (" + length + ")");
				}

				// Content-Length is set to the sum of the chunk sizes, whereas out received the
				// raw chunked stream with its size lines included.
				header.setHeader("Content-Length", "" + length);
				kcmd = true;
			}
		} else if (contentLength != null) {

			// Transfer specified length
			length = DateFormatter2.parseInt(-1, contentLength);

			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(LOG_MODULE, "transferBody", "************ CONTENT-LENGTH (" + length + ")");
			}

			kcmd = transferSpecifiedBody(in, out, length);
		} else if (boundary != null) {

			// Multipart: read till the final boundary
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(LOG_MODULE, "transferBody", "************ MULTI");
			}

			// Returns the number of bytes written up to and including the closing boundary line,
			// or -1 if the stream ended first; on success that count replaces Content-Length.
			length = transferMultipartBody(in, out, boundary);

			if (length == -1) {
				if (logging.getInstance().psapReady()) {
					logging.getInstance().psap(LOG_MODULE, "transferBody", "ERROR: While transfering multipart message. size was (" + length + ")");
				}
			} else {
				if (logging.getInstance().psapReady()) {
					logging.getInstance().psap(LOG_MODULE, "transferBody", "SUCCESS: Transfering multipart message. size was (" + length + ")");
				}

				header.setHeader("Content-Length", "" + length);
				kcmd = true;
			}
		} else {

			// No chunked, multipart or specified length
			if ((contentType != null) || header.isNumericPath()) {

				// Length not known, read till the end of the stream
				if (logging.getInstance().pmedReady()) {
					logging.getInstance().pmed(LOG_MODULE, "transferBody", "************ UNKNOWN LENGTH");
				}

				length = transferUnknownBody(in, out);

				header.setHeader("Content-Length", "" + length);
				// Reading to end of stream leaves the connection unable to carry another message,
				// hence false.
				kcmd = false;
			} else {
				if (logging.getInstance().pmedReady()) {
					logging.getInstance().pmed(LOG_MODULE, "transferBody", "************ NO CONTENT");
				}
			}
		}

		// A failed final flush is logged and ignored, so it never changes the returned keep-alive
		// answer.
		try {
			if (out != null) {
				out.flush();
			}
		} catch (IOException e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(LOG_MODULE, "transferBody", "WARNING:(" + e + "). During final FLUSH. Pretend nothing is wrong.");
			}
		}

		if (logging.getInstance().psapReady()) {
			logging.getInstance().psap(LOG_MODULE, "transferBody", "Client connection can be kept alive? (" + kcmd + ")");
		}

		return kcmd;
	}

	public static final boolean transferSpecifiedBody(PushbackBuffer in, OutputStream out, int length) throws IOException {
		// Copies exactly length bytes from in to out. A negative length fails at once and zero
		// succeeds without reading. Otherwise the result is true only if all length bytes arrived
		// before end of stream.
		boolean kcmd = false;

		if (length < 0) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(LOG_MODULE, "transferSpecifiedBody", "ERROR: Cannot transfer body of (" + length + ") length.");
			}

			return kcmd;
		}

		if (length == 0) {
			return true;
		}

		int rc = 0;
		byte[] tmpData = new byte[BUFFER_SIZE];
		// offset is the count of bytes still owed, not a position in tmpData.
		int offset = length;

		do {
			// Each read requests a full buffer whatever remains, so the last read can run past the
			// body; the else branch below handles that surplus.
			rc = in.readBytesRange(tmpData, 0, tmpData.length);

			if (rc == -1) {
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(LOG_MODULE, "transferSpecifiedBody", "ERROR: while reading for content size(" + length + "), got a -1!");
				}

				break;
			}

			if (logging.getInstance().psapReady()) {
				logging.getInstance().psap(LOG_MODULE, "transferSpecifiedBody", "Read (" + rc + ") for the body. The contentSize is (" + length + "). Bytes left (" + offset + ")");
			}

			if (offset >= rc) {
				if (out != null) {
					out.write(tmpData, 0, rc);
					out.flush();
				}

				offset -= rc;
			} else {
				if (out != null) {
					out.write(tmpData, 0, offset);
					out.flush();
				}

				// Check for extra chunks and put back to stream
				String tmpString = new String(tmpData, offset, rc - offset);

				// Surplus that trims and strips to nothing, such as a bare CRLF, is dropped;
				// anything else is pushed back whole, whitespace included. Example: length 10 with
				// a 14-byte read "0123456789\r\nXY" writes 10 bytes and unreads the 4 bytes
				// "\r\nXY", while a surplus of just "\r\n" would be discarded.
				if ((StringUtil.stripControlChars(tmpString.trim())).length() > 0) {

					// put extraneous stuff back
					in.unreadBytes(tmpData, offset, rc);
				}

				// Zero owed ends the loop as a success.
				offset = 0;
			}
		} while (offset > 0);

		// A nonzero count here means end of stream came before the body was complete.
		if (offset == 0) {
			if (logging.getInstance().psapReady()) {
				logging.getInstance().psap(LOG_MODULE, "transferSpecifiedBody", "SUCCESS: Transferring specified content length. Content-Length (" + length + ")");
			}

			kcmd = true;
		} else {
			if (logging.getInstance().psapReady()) {
				logging.getInstance().psap(LOG_MODULE, "transferSpecifiedBody", "ERROR: While transfering specified content length (" + length + "). Bytes left (" + offset + ")");
			}

		}

		return kcmd;
	}

	public static final int transferUnknownBody(PushbackBuffer in, OutputStream out) throws IOException {
		// Copies until end of stream and returns the byte count. An IOException from reading or
		// writing is logged and ends the copy instead of propagating. The count already includes
		// the read whose write failed.
		int total = 0;
		int bytes = 0;
		byte[] tmpData = new byte[BUFFER_SIZE];

		try {
			bytes = in.readBytesRange(tmpData, 0, tmpData.length);

			while (bytes != -1) {
				total += bytes;

				if (logging.getInstance().psapReady()) {
					logging.getInstance().psap(LOG_MODULE, "transferUnknownBody", "Read (" + bytes + ") for the body. Total (" + total + ")");
				}

				if (out != null) {
					out.write(tmpData, 0, bytes);
					out.flush();
				}

				bytes = in.readBytesRange(tmpData, 0, tmpData.length);
			}
		} catch (IOException e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(LOG_MODULE, "transferUnknownBody", "ERROR:(" + e + ")");
			}

			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(LOG_MODULE, "transferUnknownBody", "ERROR: While transferring something closed. Do not know if it was supposed to or not, so exit cleanly.");
			}
		}
		
		if (logging.getInstance().psapReady()) {
			logging.getInstance().psap(LOG_MODULE, "transferUnknownBody", "Unknown length ends in (" + total + ") bytes read.");
		}

		return total;
	}

	public static final int transferMultipartBody(PushbackBuffer in, OutputStream out, String boundary) throws IOException {
		// Writes bytes through the line "--boundary--", plus the newline after it when that
		// newline is in the same read, and returns the count written, or -1 if the stream ended
		// first. Each read is split into lines, and each line with control characters stripped is
		// compared with the closing boundary.
		int total = 0;
		int bytes;
		byte[] tmpData;

		if (logging.getInstance().psapReady()) {
			logging.getInstance().psap(LOG_MODULE, "transferMultipartBody", "Boundary (" + boundary + ")");
		}

		tmpData = new byte[BUFFER_SIZE];

		boolean done = false;
		int offset = 0;
		// carried counts bytes of an unfinished last line kept at the front of tmpData; the next
		// read appends after them.
		int carried = 0;
		bytes = in.readBytesRange(tmpData, 0, tmpData.length);

		while (bytes != -1) {
			// bytes now spans the carried prefix plus the new read.
			bytes += carried;
			carried = 0;
			int counter = 0;
			String tmpString = new String(tmpData, 0, bytes);

			if (logging.getInstance().psapReady()) {
				logging.getInstance().psap(LOG_MODULE, "transferMultipartBody", "Trying to get final boundary from (" + bytes + ")bytes (" + tmpString + ")");
			}

			StringTokenizer tokenizer = new StringTokenizer(tmpString, "\n", true);

			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();

				// counter totals the characters up to and including the current token, which is
				// also how many bytes get written this pass.
				counter += token.length();
				token = StringUtil.stripControlChars(token);

				// Example: with boundary xyz and a read "a\r\n--xyz--\r\nrest", the tokens give 2,
				// 1 and 8 characters, and the third strips to --xyz-- and matches. The following
				// \n brings counter to 12, so 12 bytes are written and the 4 bytes of "rest" are
				// unread.
				if ((token.length() >= 4) && token.startsWith("--") && token.endsWith("--") && (token.substring(2, token.length() - 2).equals(boundary))) {
					if (logging.getInstance().psapReady()) {
						logging.getInstance().psap(LOG_MODULE, "transferMultipartBody", "OK: Done reading multipart message");
					}

					done = true;
					offset = 0;

					// include the newline that follows the final boundary
					if (tokenizer.hasMoreTokens()) {
						offset = 1;

						counter += offset;
					}

					break;
				}
			}

			// an unfinished last line is kept for the next read, unless it fills the buffer
			int lastLineStart = tmpString.lastIndexOf('\n') + 1;
			// Holding the partial line back means a closing boundary split across two reads is
			// still matched as one line. A line that fills the whole buffer cannot be carried, so
			// it is written as it stands.
			if (!done && (counter - lastLineStart < tmpData.length)) {
				carried = counter - lastLineStart;
				counter = lastLineStart;
			}

			total += counter;

			if (logging.getInstance().psapReady()) {
				logging.getInstance().psap(LOG_MODULE, "transferMultipartBody", "Writing (" + counter + ") out of (" + bytes + ") bytes. Total (" + total + ")");
			}

			if (out != null) {
				out.write(tmpData, 0, counter);
				out.flush();
			}

			// The carried tail moves to index 0; after a match, bytes past the written part go
			// back into in instead.
			if (carried > 0) {
				System.arraycopy(tmpData, counter, tmpData, 0, carried);
			} else if (counter < bytes) {
				if (logging.getInstance().psapReady()) {
					logging.getInstance().psap(LOG_MODULE, "transferMultipartBody", "Unreading (" + (bytes - counter) + ") starting at (" + counter + ")");
				}

				if (logging.getInstance().psapReady()) {
					logging.getInstance().psap(LOG_MODULE, "transferMultipartBody", "Unreading (" + new String(tmpData, counter, bytes - counter) + ")");
				}

				// put the bytes after the written part back
				in.unreadBytes(tmpData, counter, bytes);
			}

			if (done) {
				break;
			}

			bytes = in.readBytesRange(tmpData, carried, tmpData.length - carried);
		}

		// End of stream before the closing boundary makes the result -1 even though earlier lines
		// were written, and a carried partial line is never written.
		if (bytes == -1) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(LOG_MODULE, "transferMultipartBody", "ERROR: while reading for boundary(" + boundary + "), got a -1!");
			}
			total = -1;
		}

		return total;
	}

	public static final int transferChunkedBody(PushbackBuffer in, OutputStream out, String trailer) throws IOException {
		// Copies a chunked body to out as raw bytes, size lines and line breaks included, and
		// returns the sum of the chunk sizes, or -1 if the stream ends first; an unparsable size
		// line throws IOException. Writing is lazy: the prefix of tmpData up to the scan position
		// is pending output, flushed whenever the buffer must be refilled. Bytes after the final
		// line are unread.
		int total = 0;
		int bytes = 0;
		// chunk is the last parsed size, -1 before the first size line; a value of 0 switches the
		// loop to scanning for the end of the trailer section.
		int chunk = -1;
		// left is chunk data still expected from later reads.
		int left = 0;
		// offset is where the next read appends, or where the next scan starts when
		// continueReading is false.
		int offset = 0;
		int index = -1;
		int start = -1;
		boolean continueReading = true;
		// Never cleared, so the loop ends only by return or exception.
		boolean nextPassRequired = true;
		byte[] tmpData = new byte[BUFFER_SIZE];

		do {
			if (continueReading) {
				bytes = in.readBytesRange(tmpData, offset, tmpData.length - offset);

				if (logging.getInstance().psapReady()) {
					logging.getInstance().psap(LOG_MODULE, "transferChunkedBody", "Done Reading data for chunk (" + bytes + ")");
				}

				if (bytes == -1) {
					if (logging.getInstance().perrReady()) {
						logging.getInstance().perr(LOG_MODULE, "transferChunkedBody", "ERROR: while reading for data for chunked transfer. Last chunk(" + chunk + "). Got a -1!");
					}

					return -1;
				}

				// A zero-byte read repeats the read with the same offset.
				if (bytes == 0) {
					if (logging.getInstance().psapReady()) {
						logging.getInstance().psap(LOG_MODULE, "transferChunkedBody", "0 bytes read, continuing.");
					}

					continue;
				}

				// Bytes kept from the previous pass sit before offset, so bytes now counts all
				// valid bytes and scanning restarts from 0.
				bytes += offset;
				offset = 0;
			}

			// Chunk data starts at index 0 here, because the path that sets left writes the whole
			// buffer and reads afresh at 0. If the read ends inside the chunk, all of it is data
			// and is written at once. Otherwise the rest of the buffer is scanned for the next
			// size line, and the data bytes stay in the pending prefix.
			if (left > 0) {

				// Rest of the current chunk's data
				if (left >= bytes) {
					if (out != null) {
						out.write(tmpData, 0, bytes);
						out.flush();
					}

					left -= bytes;

					if (logging.getInstance().psapReady()) {
						logging.getInstance().psap(LOG_MODULE, "transferChunkedBody", "BytesToRead (" + left + ") >= BytesRead (" + bytes + ")");
					}

					continueReading = true;
					offset = 0;

					continue;
				} else {
					offset = left + 1;    // offset should point to "\n"
					left = 0;
				}
			}

			if (logging.getInstance().psapReady()) {
				logging.getInstance().psap(LOG_MODULE, "transferChunkedBody", "Offset (" + offset + "), bytesRead (" + bytes + ")");
			}

			// After the 0-size line, each \n found ends one line. With a Trailer header, the first
			// ends the trailer line and the next ends the body; without one, the first ends the
			// body.
			if (chunk == 0) {

				// Have final chunk, scan until end of trailer
				offset = indexOfChar(tmpData, offset, bytes, '\n');

				// No newline yet: everything so far is written and the next read starts at 0.
				if (offset == -1) {
					if (out != null) {
						out.write(tmpData, 0, bytes);
						out.flush();
					}

					offset = 0;
					continueReading = true;
				} else {
					if (trailer != null) {
						offset += 1;

						if (logging.getInstance().psapReady()) {
							logging.getInstance().psap(LOG_MODULE, "transferChunkedBody", "Trailer sent (" + trailer + ") and received!, new offset (" + offset + ")");
						}

						// Trailer line received, the next pass looks for the terminating line
						trailer = null;
						continueReading = false;
					} else {
						// include the "\n" that terminates it all
						offset = offset + 1;

						if (logging.getInstance().psapReady()) {
							logging.getInstance().psap(LOG_MODULE, "transferChunkedBody", "Write final length(" + offset + "), bytesRead (" + bytes + ")");
						}

						if (out != null) {
							out.write(tmpData, 0, offset);
							out.flush();
						}

						// Bytes after the terminating newline belong to whatever follows the body
						// and are unread.
						if (bytes > offset) {
							if (logging.getInstance().psapReady()) {
								logging.getInstance().psap(LOG_MODULE, "transferChunkedBody", "Need to put data back(" + (bytes - offset) + "), char (" + tmpData[bytes - offset] + ")");
							}

							in.unreadBytes(tmpData, offset, bytes);
						}

						return total;
					}
				}
			} else {
				// indexOfHex skips CR, LF and any other non-hex bytes before a size line, so the
				// scan may start right after chunk data.
				start = indexOfHex(tmpData, offset, bytes);

				// Find the end of the chunk size line
				if (start != -1) {
					index = indexOfChar(tmpData, start, bytes, '\n');
				} else {
					index = -1;
				}

				if (logging.getInstance().psapReady()) {
					logging.getInstance().psap(LOG_MODULE, "transferChunkedBody", "HEX INDEX(" + start + "), NEWLINE INDEX (" + index + ")");
				}

				if ((start != -1) && (index != -1)) {
					// The size text runs from the first hex digit to the newline; trimming removes
					// the CR before that newline.
					String tmpChunk = new String(tmpData, start, index - start);

					tmpChunk = StringUtil.stripControlChars(tmpChunk.trim());
					chunk = DateFormatter2.parseIntRadix(-1, tmpChunk, 16, true);

					// Chunk size line could not be parsed
					if (chunk == -1) {
						if (logging.getInstance().perrReady()) {
							logging.getInstance().perr(LOG_MODULE, "transferChunkedBody", "ERROR: Could not convert (" + tmpChunk + ") to hex number");
						}

						throw new IOException("ERROR: Could not generate chunk size from (" + tmpChunk + ")");
					}

					total += chunk;
					offset = index;

					if (logging.getInstance().psapReady()) {
						logging.getInstance().psap(LOG_MODULE, "transferChunkedBody", "Chunk Size (" + chunk + "), Total Size (so far) (" + total + ")");
					}

					if (chunk > 0) {
						// tmpOffset is the index of the chunk's last data byte, since data starts
						// one past the newline at index. Example: for "5\r\nhello\r\n0\r\n\r\n"
						// the newline is at 2, so tmpOffset is 7, the "o". Scanning resumes at 8
						// and finds the size-0 line ending at 12, then the final newline at 14, so
						// all 15 bytes are written and 5 is returned.
						int tmpOffset = offset + chunk;

						if (bytes > tmpOffset) {
							if (logging.getInstance().psapReady()) {
								logging.getInstance().psap(LOG_MODULE, "transferChunkedBody", "Bytes Read (" + bytes + ") > nextOffset (" + tmpOffset + ")");
							}

							continueReading = false;

							// continue processing beyond the end of this chunk
							offset = tmpOffset + 1;
						} else {
							// Rest of the chunk data still needs to be read
							if (out != null) {
								out.write(tmpData, 0, bytes);
								out.flush();
							}

							// The whole buffer is this size line plus the start of its data, so it
							// is written, and left tracks the data still to come.
							left = chunk - (bytes - offset);

							if (logging.getInstance().psapReady()) {
								logging.getInstance().psap(LOG_MODULE, "transferChunkedBody", "Bytes To Read (" + left + ")");
							}

							continueReading = true;
							offset = 0;
						}
					} else {
						if (logging.getInstance().psapReady()) {
							logging.getInstance().psap(LOG_MODULE, "transferChunkedBody", "Final chunk received, send ending");
						}

						// There may be a trailer that needs to be moved
						if (bytes > (offset + 1)) {
							continueReading = false;
							offset = offset + 1;
						} else {
							if (out != null) {
								out.write(tmpData, 0, bytes);
								out.flush();
							}

							offset = 0;
							continueReading = true;
						}
					}
				} else if (offset == 0) {
					if (logging.getInstance().perrReady()) {
						logging.getInstance().perr(LOG_MODULE, "transferChunkedBody", "ERROR: Could not find initial hex char. Bytes Read (" + bytes + ")(" + new String(tmpData, 0, bytes) + ")");
					}

					// No complete size line, and nothing before it was processed: the whole buffer
					// is kept and the next read appends after it.
					offset = bytes;
					continueReading = true;
				} else {
					// Bytes before offset are already processed and are written out; the unscanned
					// tail then moves to the front and the next read appends after it.
					if (logging.getInstance().psapReady()) {
						logging.getInstance().psap(LOG_MODULE, "transferChunkedBody", "Write everything out as new data is needed (" + offset + ")");
					}

					if (out != null) {
						out.write(tmpData, 0, offset);
						out.flush();
					}

					if (logging.getInstance().psapReady()) {
						logging.getInstance().psap(LOG_MODULE, "transferChunkedBody", "STORE  Offset (" + offset + "), bytesRead (" + bytes + ")");
					}

					// Keep the unprocessed bytes at the start of the buffer
					System.arraycopy(tmpData, offset, tmpData, 0, bytes - offset);

					offset = bytes - offset;

					continueReading = true;
				}
			}
		} while (nextPassRequired);

		return total;
	}

	public static final HttpMessage transferToArray(PushbackBuffer in, OutputStream out, HttpMessage header, boolean sendHeader) {
		// Sends the header, using toFullHeaderString when sendHeader is set, plus any content. It
		// then reads the reply header with timeouts on and collects a body of Content-Length bytes
		// into the reply's content. Any exception is logged and the reply built so far is
		// returned.
		HttpMessage response = new HttpMessage();
		
		try {
			int length = 0;

			out.write(sendHeader ? header.toFullHeaderString().getBytes() : header.toHeaderString().getBytes());

			if (header.getContent() != null) {
				out.write(header.getContent());
			}

			out.flush();

			response = readHttpHeader(in, true);

			// Replies for which isPathMissing holds are returned without reading a body.
			if (response.isPathMissing()) {
				return response;
			}

			length = DateFormatter2.parseInt(-1, response.getHeader("Content-Length"));

			int offset = 0;

			if (length > 0) {
				int bytes = 0;
				byte[] tmpData = new byte[BUFFER_SIZE];
				ByteArrayOutputStream received = new ByteArrayOutputStream(Math.min(length, BUFFER_SIZE));

				while (offset < length) {
					// Each read is capped at the bytes still owed, so nothing past the body is
					// taken from in.
					bytes = in.readBytesRange(tmpData, 0, Math.min(tmpData.length, length - offset));
					// A zero-byte read counts as a timeout here. The partly read reply is replaced
					// by an empty HttpMessage, and the copy below is skipped because offset stays
					// below length.
					if (bytes == 0) {
						if (logging.getInstance().perrReady()) {
							logging.getInstance().perr(LOG_MODULE, "transferToArray", "ERROR: Socket timed out. Array must move on. Read so far(" + response.toString() + ")");
						}
						response = new HttpMessage();
						break;
					}
					received.write(tmpData, 0, bytes);
					offset += bytes;
				}

				if (offset >= length) {
					// The copy needs getContent to hold at least length bytes once
					// setContentLength(length) has run.
					response.setContentLength(length);
					System.arraycopy(received.toByteArray(), 0, response.getContent(), 0, length);
				}
			}
		} catch (Exception ex) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(LOG_MODULE, "transferToArray", ex);
			}
		}

		return response;
	}

	/*
	 * Micro level utils
	 */
	public static final int indexOfChar(byte[] buffer, int begin, int end, char c) {
		// Returns the first index in [begin, end) holding c, or -1; an out-of-range begin or end
		// also yields -1 through the catch. The byte is sign-extended before the comparison, so
		// only characters below 128 can match.
		int index = -1;

		try {
			for (int i = begin; i < end; i++) {
				if (buffer[i] == c) {
					return (index = i);
				}
			}
		} catch (Exception e) {
			index = -1;
		}

		return index;
	}

	public static final int indexOfHex(byte[] buffer, int begin, int end) {
		// Returns the first index in [begin, end) whose byte is a hex digit of either case, as
		// listed in HEX_DIGITS, or -1, including when an index is out of range. Negative bytes
		// cast to char land far above the ASCII range and never match.
		int index = -1;

		try {
			for (int i = begin; i < end; i++) {
				if (logging.getInstance().psapReady()) {
					logging.getInstance().psap(LOG_MODULE, "indexOfHex", "NOW CHECKING(" + buffer[i] + ")");
				}

				if (HEX_DIGITS.indexOf((char) buffer[i]) != -1) {
					return (index = i);
				}
			}
		} catch (Exception e) {
			if (logging.getInstance().psapReady()) {
				logging.getInstance().psap(LOG_MODULE, "indexOfHex", "UH OH");
			}

			index = -1;
		}

		return index;
	}

	/*
	 * Utility Methods
	 */
	public static final void dumpBytesToFile(byte[] bytes, int length, String description) {
		// Appends the description, then the first length bytes in parentheses and a newline, to
		// data.txt in the working directory; any failure is ignored.
		try {
			// Locking on the shared HEX_DIGITS constant serializes this method with
			// dumpRangeToFile, so their records do not interleave in the file.
			synchronized (HEX_DIGITS) {
				File getData = new File("data.txt");
				FileOutputStream out = new FileOutputStream(getData, true);

				out.write(description.getBytes());
				out.write("(".getBytes());
				out.write(bytes, 0, length);
				out.write(")\n".getBytes());
				out.close();
			}
		} catch (Exception e) {
		}
	}

	public static final void dumpRangeToFile(byte[] bytes, int offset, int length, String description) {
		// Writes the same record format as dumpBytesToFile, but takes length bytes starting at
		// offset.
		try {
			synchronized (HEX_DIGITS) {
				File getData = new File("data.txt");
				FileOutputStream out = new FileOutputStream(getData, true);

				out.write(description.getBytes());
				out.write("(".getBytes());
				out.write(bytes, offset, length);
				out.write(")\n".getBytes());
				out.close();
			}
		} catch (Exception e) {
		}
	}

	/*
	 * Class vars
	 */
	private static final String HEX_DIGITS = "0123456789ABCDEFabcdef";
}
