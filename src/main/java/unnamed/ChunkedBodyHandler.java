/*
 * Relays an HTTP body sent with chunked transfer coding from a source to a sink through one shared
 * buffer, scanning each hex size line so it knows where the body ends. appendBody seeds the buffer
 * with bytes already received, and each transferBody call reads, parses and writes in a loop.
 * Whenever it must wait, it registers the source for read or the sink for write and returns false.
 * The fields carry state across calls: toWrite counts bytes at the front of the buffer that are
 * parsed and may be sent, while chunkSize and chunkRead track progress through the current chunk.
 * When the zero-size chunk is seen, the header gets a Content-Length and is marked final, which
 * lets transferBody return true once the parsed bytes are written.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;

import wc.utils.logging.logging;

public class ChunkedBodyHandler extends ProxyContentHandler {

	private static final String logTag = "proxyContentChunkHandler";
	/**
	 * Length of the chunk being passed through; -1 until a complete size line has been parsed, and
	 * again after a parse that found only an incomplete line.
	 */
	private int chunkSize = -1;
	/**
	 * Running count of bytes taken in from appendBody and from source reads, framing included; it
	 * becomes the Content-Length value once the last chunk is seen.
	 */
	private int totalRead = 0;
	private int totalWritten = 0;
	/**
	 * Bytes of the current chunk's data already counted into toWrite; together with chunkSize it
	 * tells the next pass to resume mid-chunk.
	 */
	private int chunkRead = 0;
	private int readyBytes = 0;
	/**
	 * When true, the next loop pass reads from the source before parsing; appendBody clears it so
	 * appended bytes are parsed first.
	 */
	private boolean needRead = false;
	/**
	 * Bytes at the front of the buffer that are parsed and ready to send; everything after this
	 * offset still needs scanning.
	 */
	private int toWrite = 0;
	private static final String HEX_DIGITS = "0123456789ABCDEFabcdef";
	private boolean initialized = false;
	/**
	 * Result of the most recent read; framing is scanned only while it is positive, and appendBody
	 * sets it to totalRead so appended data counts as new input.
	 */
	private int lastRead = 0;

	public ChunkedBodyHandler(String conId, int bufferSize,
			HttpHeader proxyHeader) {
		super.connectionId = conId;
		super.buffer = ByteBuffer.allocate(bufferSize);
		super.header = proxyHeader;
		// Just reset everything
		chunkSize = -1;
		totalRead = 0;
		chunkRead = 0;
		totalWritten = 0;
		readyBytes = 0;
		needRead = true;

		if (logging.getInstance().pproxyReady()) {
			logging.getInstance().pproxy(super.connectionId, logTag, "proxyContentChunkHandler", "Created new  Chunked Content Handler w/ buffer (" + bufferSize + ")");
		}
	}

	@Override
	public void appendBody(ByteBuffer addedBody) {
		// addedBody must arrive in fill mode; flipping exposes the bytes written into it.
		addedBody.flip();

		totalRead += addedBody.remaining();
		lastRead = totalRead;
		// if we have more available than our buffer has space,
		// resize our buffer.
		if (super.buffer.remaining() < addedBody.remaining()) {
			// total requested capacity is what the buffer's position would be
			// if the remaining content was drained -> + the final remaining
			// amount, which won't change
			growBuffer(super.buffer.position()
					+ addedBody.remaining());
		}

		// With position 100, 20 bytes free and 50 appended, growBuffer is asked for 150 before the
		// 50 bytes are copied to offsets 100 to 149.
		super.buffer.put(addedBody);
		addedBody.clear();
		// The next transferBody pass parses these bytes before reading more.
		needRead = false;
	}

	/*
	 * Reads chunked content into the shared buffer, works out how much of it
	 * (chunk size lines included) can be written, and writes it out. Returns
	 * true once the last chunk has been written.
	 */
	@Override
	public boolean transferBody() throws IOException {
		boolean finished = false;
		// On the first call, the leading pendingBytes bytes are counted as ready to send without
		// being scanned for chunk framing, and parsing starts at that offset.
		if (!initialized) {
			// First we will actually write the entire buffer.
			toWrite = super.pendingBytes;
			initialized = true;
		}
		while (true) {

			if (needRead) {
				// Once readAttempts passes the registrar's limit, the source is treated as at end
				// of stream, so a run of empty reads ends in the error path below.
				if (super.readAttempts > super.registrar.getRegisterLimit()) {
					lastRead = -1;
				} else {
					// Between passes the buffer is in fill mode, so a read appends after the bytes
					// already held.
					lastRead = super.source.read(super.buffer);
				}
				if (logging.getInstance().pproxyReady()) {
					logging.getInstance().pproxy(super.connectionId, logTag, "transferBody",
							"Read (" + lastRead + ") data for chunk (" + chunkSize
									+ ") that already has (" + chunkRead
									+ ") read. Buffer remaining("
									+ super.buffer.remaining() + ")");
				}
				if (lastRead == -1) {
					if (logging.getInstance().pproxyReady()) {
						logging.getInstance().perr(logTag,
								"transferBody",
								"ERROR: while reading for data for chunked transfer. Last chunk("
										+ chunkSize + "). Got a -1!");
					}

					if (logging.getInstance().pproxyReady()) {
						logging.getInstance().perr(
								logTag,
								"transferBody",
								"ERROR: Buffer (P/L)->("
										+ super.buffer.position()
										+ "/"
										+ super.buffer.limit()
										+ ")");
					}

					// Before failing, any bytes still held are sent to the sink, parsed or not;
					// the buffer is then cleared and an IOException ends the transfer.
					if (super.buffer.position() > 0) {
						// get whatever remaining data is in our buffer, then
						// close.
						super.buffer.flip();
						if (logging.getInstance().pproxyReady()) {
							logging.getInstance().pproxy(super.connectionId, logTag,
									"transferBody",
									"ERROR: Flushing buffer ("
											+ super.buffer.remaining()
											+ ")");
						}

						int flushed = super.sink.write(
								super.buffer);
						if (logging.getInstance().pproxyReady()) {
							logging.getInstance().pproxy(super.connectionId, logTag,
									"transferBody",
									"ERROR: Flushed (" + flushed + ")");
						}
					}
					super.buffer.clear();
					throw new IOException(
							"ERROR: while reading for data for chunked transfer. Last chunk("
									+ chunkSize + "). Got a -1!");
				} else if (lastRead == 0) {
					// With nothing parsed to send, the only step left is to wait: the source is
					// registered for read, readAttempts grows and false is returned.
					if (toWrite == 0) {
						if (logging.getInstance().pproxyReady()) {
							logging.getInstance().pproxy(super.connectionId,
									logTag, "transferBody",
									"0 bytes read, register for read.");
						}
						// need to register for read again until we have some
						// data to work with
						super.registrar.register(super.readTarget,
								super.source.getChannel(), SelectionKey.OP_READ);
						super.readAttempts++;
						return finished;
					} else {
						// We have some data to write, so go ahead with that.
						if (logging.getInstance().pproxyReady()) {
							logging.getInstance().pproxy(super.connectionId,
									logTag, "transferBody",
									"0 bytes read, but more to write.");
						}
					}
				} else {
					// Reset the read failsafe
					super.readAttempts = 0;
					// Only successful reads add to totalRead.
					totalRead += lastRead;
				}
			}
			// Flipping switches to drain mode with the limit at the end of held data; an empty
			// buffer is left as it is, so its limit stays at capacity.
			if (super.buffer.position() != 0) {
				super.buffer.flip();
			}
			if (logging.getInstance().pproxyReady()) {
				logging.getInstance().pproxy(super.connectionId, logTag, "transferBody",
						"This buffer remaining ("
								+ super.buffer.remaining()
								+ ") to write still ("
								+ toWrite + ")");
			}
			// Skip what is already marked for writing
			super.buffer.position(toWrite);
			if (logging.getInstance().pproxyReady()) {
				logging.getInstance().pproxy(super.connectionId, logTag, "transferBody",
						"NEW data (" + super.buffer.remaining() + ")");
			}
			// Framing is scanned only when this pass read bytes or appendBody supplied them; a
			// pass that read 0 bytes goes straight to writing.
			if (lastRead > 0) {
				if (chunkSize != -1 && chunkRead < chunkSize) {
					if (logging.getInstance().pproxyReady()) {
						logging.getInstance().pproxy(super.connectionId, logTag, "transferBody",
								"Finishing previous chunk of (" + chunkSize
										+ ") w/ (" + chunkRead
										+ ") already written.");
					}
					int available = super.buffer.remaining();
					int toReadChunk = chunkSize - chunkRead;
					if (logging.getInstance().pproxyReady()) {
						logging.getInstance().pproxy(super.connectionId, logTag, "transferBody",
								"Available (" +
										available
										+ "), left to read ("
										+ toReadChunk + ")");
					}
					// Example: chunkSize 100, chunkRead 60, 25 available: all 25 are chunk data,
					// chunkRead becomes 85 and a read is needed. With 50 available, only 40 are
					// taken and the other 10 start the next size line.
					if (available <= toReadChunk) {
						// Finish this chunk out.
						chunkRead += available;
						toWrite += available;
						needRead = true;
						super.buffer.position(toWrite);
					} else {
						// The rest of this chunk is in the buffer.
						toWrite += toReadChunk;
						super.buffer.position(toWrite);
						needRead = false;
						// This chunk is finished, then fall through to the
						// header get
					}
				}
				if (super.buffer.remaining() > 0) {
					while (true) {
						int preRead = super.buffer.position();
						// Each pass parses one size line from the first unparsed byte;
						// getChunkSize leaves the position past what it consumed.
						chunkSize = getChunkSize(super.buffer);
						if (logging.getInstance().pproxyReady()) {
							logging.getInstance().pproxy(super.connectionId, logTag, "transferBody",
									"Chunk Size (" + chunkSize + ")");
						}
						if (chunkSize == -1) {
							needRead = true;
							if (toWrite == 0) {
								if (logging.getInstance().pproxyReady()) {
									logging.getInstance().pproxy(super.connectionId, logTag, "transferBody",
											"OOOPS: GOOGLE ERROR! Buffer P/L ("
													+ super.buffer.position()
													+ "/"
													+ super.buffer.limit() + ")");
								}
								// With nothing to write, the compacting write step is skipped.
								// Restoring the limit to capacity lets the next read append after
								// the partial size line instead of finding no room, and the next
								// flip rescans that line from offset 0.
								super.buffer.limit(super.buffer
										.capacity());
								if (logging.getInstance().pproxyReady()) {
									logging.getInstance()
											.pproxy(super.connectionId,
													logTag,
													"transferBody",
													"OOOPS: FIXED GOOGLE ERROR! Buffer P/L ("
															+ super.buffer
																	.position()
															+ "/"
															+ super.buffer
																	.limit()
															+ ")");
								}
							}
							break;
						}

						// The consumed bytes include the CRLF ending the previous chunk's data,
						// which getChunkSize skips. For example, "\r\n1A\r\n" adds 6 to toWrite.
						int postRead = super.buffer.position();

						if (logging.getInstance().pproxyReady()) {
							logging.getInstance()
									.pproxy(super.connectionId,
											logTag,
											"transferBody",
											"To Write (" + toWrite + ") " + "chunk length definition ("
													+ (postRead - preRead) + ")");
						}
						// The chunk size line is written out as well
						toWrite += (postRead - preRead);

						// A zero size ends the body; marking the header final lets the write step
						// return true once toWrite reaches 0.
						if (chunkSize == 0) {
							if (logging.getInstance().pproxyReady()) {
								logging.getInstance().pproxy(super.connectionId, logTag, "transferBody",
										"DONE! w/ reading header");
							}
							needRead = false;
							lastRead = 0;
							// let the header know the content length now
							super.header.setHeader("Content-Length",
									"" + totalRead);
							super.header.markFinal();
							break;
						} else {
							// if buffer length is not enough for current chunk
							if (super.buffer.remaining() <= chunkSize) {
								// Example: a 26-byte chunk with 10 bytes left in the buffer counts
								// all 10, sets chunkRead to 10 and resumes on the next read with
								// 16 to go.
								chunkRead = super.buffer.remaining();
								toWrite += chunkRead;
								// we will need to read another chunk
								needRead = true;
								if (logging.getInstance().pproxyReady()) {
									logging.getInstance()
											.pproxy(super.connectionId,
													logTag,
													"transferBody",
													"To Write (" + toWrite
															+ ") " + "chunk length already read ("
															+ chunkRead + ")");
								}
								break;
							} else {
								// enough data for the chunk
								chunkRead = chunkSize;
								// The whole chunk fits with at least one byte to spare, so the
								// position moves past it and the loop parses the next size line
								// from there.
								toWrite += chunkSize;
								super.buffer.position(toWrite);
								needRead = false;
								if (logging.getInstance().pproxyReady()) {
									logging.getInstance()
											.pproxy(super.connectionId,
													logTag,
													"transferBody",
													"Enough data for left over("
															+ super.buffer.remaining() + ") "
															+ "to handle chunk(" + chunkSize + ")");
								}
							}
						}
					}
				}
			}

			// This is where we both write and register for write
			if (toWrite > 0) {
				// With no sink, parsed bytes are dropped instead of sent: they are removed from
				// the front of the buffer and counted as written, and the loop goes on until the
				// last chunk has been seen.
				if (super.sink == null) {
					if (logging.getInstance().pproxyReady()) {
						logging.getInstance()
								.pproxy(super.connectionId,
										logTag,
										"transferBody",
										"Flushing input stream");
					}
					super.buffer.position(toWrite);
					if (super.buffer.remaining() > 0) {
						if (logging.getInstance().pproxyReady()) {
							logging.getInstance()
									.pproxy(super.connectionId,
											logTag,
											"transferBody",
											"Buffer has ("
													+ super.buffer.remaining()
													+ ") remaining, so compact.");
						}
						super.buffer.compact();
					} else {
						if (logging.getInstance().pproxyReady()) {
							logging.getInstance()
									.pproxy(super.connectionId,
											logTag,
											"transferBody",
											"Buffer needs to be flushed completely, so clear.");
						}
						super.buffer.clear();
					}
					totalWritten += toWrite;
					toWrite = 0;
					if (!super.header.isFinal()) {
						continue;
					}
					finished = true;
				} else {
					// The buffer is drained from offset 0 but capped at toWrite, so unparsed bytes
					// past that offset are not sent; remain holds the full data length to restore
					// afterwards.
					super.buffer.position(0);
					// Save off what the remaining content is
					int remain = super.buffer.remaining();
					if (logging.getInstance().pproxyReady()) {
						logging.getInstance()
								.pproxy(super.connectionId,
										logTag,
										"transferBody",
										"Stored Remaining(" + remain + "), toWrite (" + toWrite + ")");
					}
					if (remain > toWrite) {
						// then limit buffer directly to toWrite
						super.buffer.limit(toWrite);
					}
					// registerCount counts write registrations with no progress in between; past
					// the registrar's limit the transfer fails.
					if (registerCount > super.registrar.getRegisterLimit()) {
						throw new IOException("ERROR: too many sequential registers");
					}
					int written = super.sink.write(super.buffer);
					if (logging.getInstance().pproxyReady()) {
						logging.getInstance()
								.pproxy(super.connectionId,
										logTag,
										"transferBody",
										"Wrote (" + written + ") from (" + toWrite + ") needing to write");
					}
					// Restoring the limit and compacting moves unsent bytes to the front, so
					// toWrite minus written still marks the parsed prefix. Example: 30 parsed of
					// 50 held and 12 written leaves 38 bytes at the front and toWrite at 18.
					super.buffer.limit(remain);
					if (super.buffer.position() != super.buffer
							.limit()) {
						super.buffer.compact();
					} else {
						super.buffer.clear();
					}

					if (written == 0) {
						if (super.buffer.limit() != super.buffer
								.capacity()) {
							continue;
						}
						// The sink accepted nothing, so it is registered for write and false is
						// returned.
						super.registrar.register(super.writeTarget,
								super.sink.getChannel(),
								SelectionKey.OP_WRITE);
						registerCount++;
					} else {
						// clear our relative write failure counter
						super.writeTarget.resetFailures();
						registerCount = 0;
						totalWritten += written;
						toWrite -= written;
						if (logging.getInstance().pproxyReady()) {
							logging.getInstance()
									.pproxy(super.connectionId,
											logTag,
											"transferBody",
											"After writing, toWrite is (" + toWrite + ")");
						}
						// A nonzero handshake status, logged as SSL handshaking, still needs the
						// sink; 4 equals SelectionKey.OP_WRITE, so the sink is registered for
						// write and false is returned even though bytes were sent.
						if (super.sink.getHandshakeStatus() != 0) {
							if (logging.getInstance().pproxyReady()) {
								logging.getInstance()
										.pproxy(super.connectionId,
												logTag,
												"transferBody",
												"Consumed ("
														+ written
														+ "), but still need to handle ssl handshaking. "
														+ super.sink.getHandshakeStatus());
							}
							// Register for write so the handshake can go on
							super.registrar.register(super.writeTarget, super.sink.getChannel(), 4);
							registerCount++;
						} else {
							// 0 toWrite, content length is final => then
							// finished
							if (toWrite != 0 || !super.header.isFinal()) {
								continue;
							}
							finished = true;
						}
					}
				}
				return finished;
			} else if (super.header.isFinal()) {
				// everything up to the last chunk has already been written
				return true;
			}
		}
	}

	@Override
	public int getHandlerType() {
		return 1;
	}

	@Override
	public boolean isPassThrough() {
		return false;
	}

	/*
	 * Parses the next chunk size line from the buffer. Returns -1 when the
	 * line (or the final newline after a 0 size) is not complete yet.
	 */
	public final int getChunkSize(ByteBuffer b) throws IOException {
		char c;
		StringBuffer hexString = new StringBuffer();
		int rval = -1;
		boolean foundHex = false;
		boolean foundFinalNewline = false;

		// Scans at most the bytes between position and limit; on return the position sits just
		// past the last byte examined, and the caller measures the consumed length from it.
		int rem = b.limit() - b.position();
		for (int i = 0; i < rem; i++) {
			c = (char) b.get();
			if (logging.getInstance().pproxyReady()) {
				logging.getInstance()
						.pproxy(super.connectionId,
								logTag,
								"getChunkSize",
								"NOW CHECKING(" + c + ") against(" + HEX_DIGITS
										+ ") index is ("
										+ HEX_DIGITS.indexOf(c) + ")");
			}
			// Hex digits of either case are collected; other bytes before the terminating newline,
			// such as CR or the CRLF left from the previous chunk, are skipped.
			if (HEX_DIGITS.indexOf(c) != -1) {
				if (logging.getInstance().pproxyReady()) {
					logging.getInstance().pproxy(super.connectionId, logTag, "getChunkSize", "HEX CHAR (" + (c + 0) + ")");
				}
				foundHex = true;
				hexString.append(c);
			} else if (c == '\n' && foundHex) {
				if (logging.getInstance().pproxyReady()) {
					logging.getInstance().pproxy(super.connectionId, logTag, "getChunkSize", "NEWLINE CHAR (" + (c + 0) + ")");
				}
				// Example: "0\r\n\r\n": the first newline parses 0 and scanning goes on; the
				// second sets foundFinalNewline, and 0 is returned with 5 bytes consumed.
				if (rval == 0) {
					if (logging.getInstance().pproxyReady()) {
						logging.getInstance().pproxy(super.connectionId, logTag, "getChunkSize", "GOT FINAL EXTRA NEWLINE DONE!");
					}
					foundFinalNewline = true;
					break;
				}
				rval = DateFormatter2.parseIntRadix(-1,
						hexString.toString(), 16, true);
				// A negative parse result is treated as an unreadable size and aborts the
				// transfer.
				if (rval < 0)
					throw new IOException(
							"ERROR: Could not convert chunk size from ("
									+ hexString.toString()
									+ ")");
				if (rval == 0) {
					if (logging.getInstance().pproxyReady()) {
						logging.getInstance().pproxy(super.connectionId, logTag, "getChunkSize", "CHUNK SIZE IS 0. LOOK FOR EXTRA NEWLINE!");
					}
				} else {
					// A nonzero size stops just past its newline, so the chunk data stays unread.
					// For example, "1A\r\nhello" returns 26 with 4 bytes consumed.
					break;
				}
			} else {
				if (logging.getInstance().pproxyReady()) {
					logging.getInstance().pproxy(super.connectionId, logTag, "getChunkSize", "OTHER CHAR (" + (c + 0) + ")");
				}
			}
		}

		// A zero size without its closing newline is reported as -1, so the caller waits for more
		// data and rescans the line.
		if (rval == 0 && foundFinalNewline == false) {
			if (logging.getInstance().pdebugReady()) {
				logging.getInstance().pdebug(logTag, "getChunkSize", "Chunked Encoding missing last newline FIX!.");
			}
			rval = -1;
		}

		return rval;
	}
}
