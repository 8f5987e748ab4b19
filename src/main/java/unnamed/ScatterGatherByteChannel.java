package unnamed;

import java.nio.channels.ByteChannel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;

/**
 * A channel that can read bytes into a sequence of buffers
 * and can write bytes from a sequence of buffers.
 */
public interface ScatterGatherByteChannel extends ByteChannel, ScatteringByteChannel, GatheringByteChannel {

	// Marker interface; no methods.

}
