package unnamed;

import wc.utils.sniffer.snifferReceiver;

/**
 * The body of the protocol monitor thread that networkExecuter starts: it runs the packet capture
 * loop of the sniffer receiver until the loop ends.
 */
public class SnifferThread implements Runnable
{
	@Override
	public void run()
	{
		// Blocks until the receiver's capture loop returns; the thread then ends.
		snifferReceiver.getInstance().start();
	}
}
