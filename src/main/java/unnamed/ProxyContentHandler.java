/*
 * Holds the shared state of a body handler: a growable byte buffer, the request header, and the
 * source and target connections, channels and worker, which setup wires and reset clears. The
 * alias fields hold the same objects under other names and are set in the same setup call. Bytes
 * arrive through appendBytes or putBytes, which grow the buffer through growBuffer and
 * allocateBuffer, while subclasses supply transferBody. start delegates to setup and finish to
 * reset.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

import wc.proxy.proxyConfiguration;
import wc.utils.logging.logging;

public abstract class ProxyContentHandler extends BodyTransfer
{
	public final String logTag = "proxyContentHandler";
	public ByteBuffer buffer;
	/**
	 * Length of the last payload passed to appendBytes, not a running total.
	 */
	public int dataLength = 0;
	public HttpHeader header;
	public ProxyWorker worker;
	public ProxyChannelWrapper sourceChannel;
	public ProxyChannelWrapper targetChannel;
	public ProxyConnection sourceConnection;
	public ProxyConnection targetConnection;
	public String logId = "-";
	public int extraCount1 = 0;
	public int extraCount2 = 0;
	/*
	 * The same connections, channels and worker under the names the chunked handler uses, with
	 * its counts: the bytes put ahead of the body, and the reads and writes in a row that moved
	 * nothing.
	 */
	public String connectionId = "-";
	public int pendingBytes = 0;
	public int readAttempts = 0;
	public int registerCount = 0;
	public ProxyWorker registrar;
	public ProxyChannelWrapper source;
	public ProxyChannelWrapper sink;
	public ProxyConnection readTarget;
	public ProxyConnection writeTarget;

	/**
	 * A handler takes the body bytes either as appendData or as appendBody; each calls the other.
	 */
	@Override
	public void appendData(ByteBuffer data)
	{
		appendBody(data);
	}

	public void appendBody(ByteBuffer data)
	{
		appendData(data);
	}

	public abstract boolean transferBody() throws IOException;

	public int getPort()
	{
		return getHandlerType();
	}

	public boolean isFinished()
	{
		return isPassThrough();
	}

	public int getHandlerType()
	{
		return -1;
	}

	public boolean isPassThrough()
	{
		return false;
	}

	public final ByteBuffer getBuffer()
	{
		return this.buffer;
	}

	/**
	 * When the payload exceeds the space left, grows the buffer to its current position plus the
	 * payload, then writes at the position.
	 */
	public final void appendBytes(byte[] payload)
	{
		this.dataLength = payload.length;
		if(this.dataLength > this.buffer.remaining()) this.growBuffer(this.buffer.position() + this.dataLength);

		this.buffer.put(payload);
	}

	/**
	 * The buffer must exist before setup, since its capacity sizes the allocation; a null target
	 * connection leaves the target channel null.
	 */
	public void setup(ProxyConnection sourceConn, ProxyConnection targetConn, ProxyWorker selector)
	{
		this.sourceConnection = sourceConn;
		this.sourceChannel = sourceConn.getChannel();
		this.allocateBuffer(sourceConn.getChannel().identity(this.buffer.capacity()));
		this.targetConnection = targetConn;
		if(targetConn != null) this.targetChannel = targetConn.getChannel();
		else this.targetChannel = null;

		this.worker = selector;
		this.source = this.sourceChannel;
		this.sink = this.targetChannel;
		this.readTarget = sourceConn;
		this.writeTarget = targetConn;
		this.registrar = selector;
	}

	@Override
	public void start(ProxyConnection from, ProxyConnection to, ProxyWorker worker)
	{
		setup(from, to, worker);
	}

	/**
	 * pendingBytes accumulates across calls, unlike dataLength.
	 */
	@Override
	public void putBytes(byte[] data)
	{
		appendBytes(data);
		this.pendingBytes += data.length;
	}

	@Override
	public void finish()
	{
		reset();
	}

	/**
	 * Only grows: a buffer already at least size large is kept. An old buffer holding data is
	 * flipped and copied so the new one continues at the same position, and an empty one is simply
	 * replaced.
	 */
	private void allocateBuffer(int size)
	{
		String SetSizeBufferOP = "setBufferSize";
		if(this.buffer == null || this.buffer.capacity() < size)
		{
			if(logging.getInstance().pproxyReady()) logging.getInstance().pproxy(this.logId, "proxyContentHandler", SetSizeBufferOP, "Upping buffer memory from (" + this.buffer.capacity() + ") to (" + size + ")");

			if(this.buffer != null && this.buffer.position() != 0)
			{
				if(logging.getInstance().pproxyReady()) logging.getInstance().pproxy(this.logId, "proxyContentHandler", SetSizeBufferOP, "Data exists in this buffer");

				ByteBuffer newBuffer = ByteBuffer.allocate(size);
				this.buffer.flip();
				newBuffer.put(this.buffer);
				this.buffer.clear();
				this.buffer = newBuffer;
			}
			else this.buffer = ByteBuffer.allocate(size);
		}
	}

	/**
	 * Adds the configured "bufferSize" parameter as slack, or 2048 when it does not parse, so
	 * growBuffer(5000) then asks allocateBuffer for 7048.
	 */
	public final void growBuffer(int size)
	{
		this.allocateBuffer(size + DateFormatter2.parseInt(2048, proxyConfiguration.getInstance().getParameter("bufferSize")));
	}

	/**
	 * Drops the connections, channels, header and worker and empties the buffer for reuse with its
	 * capacity kept; the alias fields are left as they were.
	 */
	public final void reset()
	{
		this.targetConnection = null;
		this.targetChannel = null;
		this.sourceConnection = null;
		this.sourceChannel = null;
		this.buffer.clear();
		this.header = null;
		this.worker = null;
	}
}
