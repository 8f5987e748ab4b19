package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import wc.utils.logging.logging;
import wc.utils.policy.policyData;
import wc.utils.policy.policyDataBlockProtocol;

public class BlockProtocolJob extends Job implements Runnable {
	public final String jobName = "jobQueueDataBlockProtocol";
	private boolean built = false;
	private String outputPath = null;
	private boolean threadDone = false;

	public BlockProtocolJob(String user, String path) {
		// the given user owns the job
		super(JobLabels.gaiLabel(), 0);
		setDescription("Building Protocol Block List");
		setOwner(user);
		built = false;
		outputPath = path;
		threadDone = false;
	}

	public void run() {
		SnifferIpTables.flushBlockRules();
		threadDone = true;
		// wake the waiting job
		synchronized(this) {
			notify();
		}
	}

	public boolean performJob() {
		List<PolicyKey> list = StaticRegistry.getInstance().getTable().getPolicyKeys(ListMatcher.getEnterpriseId());
		// A default entry is appended so the file always holds at least one key, using the startup
		// BLOCK_PROTOCOL policy.
		PolicyKey defaultKey = new PolicyKey("|default", 0L);
		defaultKey.setProtocolUid(PolicyRegistry.getInstance().getStartupPolicy("Default", "BLOCK_PROTOCOL").uidGet());
		list.add(defaultKey);
		try {
			
			FileOutputStream fos = new FileOutputStream( new File(outputPath) );
			byte[] buf = new byte[4];
			// File layout: key count as 4 bytes big-endian, then per key a 2-byte name length, the
			// name, a 1-byte field count and fields each with a 1-byte length.
			buf[0] = (byte)((list.size() >> 24) & 0xFF);
			buf[1] = (byte)((list.size() >> 16) & 0xFF);
			buf[2] = (byte)((list.size() >> 8) & 0xFF);
			buf[3] = (byte)(list.size() & 0xFF);
			fos.write(buf, 0, buf.length);
			
			for(PolicyKey key : list) {
				int ibuf_length = 0;
				byte[] ibuf = null;
				ibuf = key.getName().getBytes();
				ibuf_length = ibuf.length;
				buf = new byte[2];
				// Name length is written in 2 bytes, so names over 65535 bytes wrap.
				buf[0] = (byte)((ibuf_length >> 8) & 0xFF);
				buf[1] = (byte)(ibuf_length & 0xFF);
				// write name length - word value
				fos.write(buf, 0, buf.length);
				// write name
				fos.write(ibuf, 0, ibuf.length);
				// write field count
				String uid = key.getProtocolUid();
				policyData pdata = PolicyRegistry.getInstance().getPolicy("BLOCK_PROTOCOL", uid, true);
				// A key whose policy is not a block-protocol policy gets a field count of zero.
				if(pdata instanceof policyDataBlockProtocol) {
					Set<String> keyset = ((policyDataBlockProtocol)pdata).fieldsGet().keySet();
					// Counts and field name lengths keep only the low byte, so 256 or more wraps.
					fos.write((byte)(keyset.size() & 0xFF));
					// write field names, 1 byte for length followed by bytes for value
					Iterator<String> iter = keyset.iterator();
					while(iter.hasNext()) {
						String name = iter.next();
						byte[] name_buf = name.getBytes();
						int lbuf = name_buf.length;
						fos.write((byte)((lbuf) & 0xFF));
						fos.write(name_buf, 0, name_buf.length);
					}
				} else {
					fos.write(0);
				}
			}
			fos.close();
			// start a thread to build iptable rules from the protocol names
			threadDone = false;
			Thread t = new Thread(this);
			t.start();
			if(! threadDone) {
				try {
					synchronized(this) {
						// Waits at most 60 seconds for the rule flush; the job goes on after that
						// whether the thread is done or not.
						this.wait(60000L);
					}
				} catch(InterruptedException ie) {}
			}
		} catch(IOException ie) {
			if(logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(jobName, "performJob", ie);
			setResultStatus(false);
			setResultDescription("Failed to build protocol block list");
			return false;
		}
		// The result is reported as success once the file has been written.
		setResultStatus(true);
		setResultDescription("Successfully built protocol block list");
		built = true;
		return true;
	}

	public boolean isBuilt() {
		return this.built;
	}
}
