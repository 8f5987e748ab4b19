/*
 * Runs as a thread that moves bytes from a PushbackBuffer into a BufferingOutputStream in chunks
 * of up to 1024 bytes, flushing after each chunk and adding its length to bytesTransferred. Two
 * instances can be linked through setCompletionHandler. When this thread's loop ends, whether
 * normally or by IOException, it sets the linked thread's dead flag, and that thread stops at its
 * next loop check. The constructor renames the thread SA:CX- or SA:SX- plus a token taken from the
 * default name.
 */
package unnamed;

import java.io.IOException;
import java.net.SocketTimeoutException;

import wc.utils.logging.logging;

public class ExchangeThread extends Thread {
	/**
	 * Copies data from one stream to another until the input ends,
	 * the thread is marked dead or too many read timeouts occur.
	 */
	
	public static final String logTag = "sapExchangeThread2";
	
	/**
	 * The timeout counter goes back to zero after any read that returns, even a zero-byte one. The
	 * loop therefore ends only after 241 timeouts in a row.
	 */
	private static final int maxTimeouts = 240;
	
	private PushbackBuffer input = null;
	private BufferingOutputStream output = null;
	
	private boolean clientSide = false;
	private boolean dead = false;
	
	private ExchangeThread completionHandler = null;	
	
	public static final boolean flagOn = true;
	public static final boolean flagOff = false;
	
	private int bytesTransferred = 0;

	public ExchangeThread(PushbackBuffer in, BufferingOutputStream out, boolean isClient) {
		this.input = in;
		this.output = out;
		
		this.clientSide = isClient;
		String ignore = getName();
		ignore = StringUtil.getTokenIndex(ignore,"-",2);
		if (isClient) {
			setName("SA:CX-"+ignore);
		}
		else {
			setName("SA:SX-"+ignore);
		}
	}

	@Override
	public void run() {
		int read = 0;
		byte[] buffer = new byte[1024]; 
		
		int timeoutCount = 0;
		
		try {
			while (read >= 0 && !dead && (timeoutCount <= maxTimeouts)) {
				try {
					read = input.readBytes(buffer);
					if (read > 0) {
						output.appendBytes(buffer, read);						
						output.flush();
						bytesTransferred += read;
					} 	
					timeoutCount = 0;
				}
				catch (SocketTimeoutException e) {
					timeoutCount++;
				}		
			}
			
			if (logging.getInstance().pdebugReady()) {
				logging.getInstance().pdebug(logTag, "run", "OUT OF WHILE LOOP, READ (" + read + "), isDead(" + dead + ")");
			}
		} 	
		
		catch(IOException e) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(logTag, "run", "ERROR: in exchange thread, while exchanging data (" + e + ")" );
			}
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perrStackTrace(logTag, "run", e);
			}
		}
		
		if (completionHandler != null) {
			
			// If the partner is not yet dead, this side ended first, which is logged as an error
			// before the partner is stopped.
			if (!completionHandler.isDead2()) {
				if(logging.getInstance().perrReady()){
					logging.getInstance().perr(logTag, "run", "Client died before server, make sure server is killed." );
				}
			}

			completionHandler.setDead(true);
		}
	}
	
	public final boolean isDead2() {
		return this.dead;
	}

	public final void setDead(boolean dead) {
		this.dead = dead;
	}

	public final void setCompletionHandler(ExchangeThread completionHandler) {
		this.completionHandler = completionHandler;
	}
	
	public final int getBytesTransferred() {
		return this.bytesTransferred;
	}

}
