package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.Adler32;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import wc.utils.logging.logging;

/*
 * Produces a simple checksum for a file.
 *
 * This checksum is actually a checksum of the last 1 MB of a file, which significantly
 * reduces the amount of time to compute a checksum for a large file.  This algorithm
 * assumes that if M# of the last N# bytes are the same as another file, these two
 * files are exactly the same.
 *
 */

public class ChecksumUtil {

	private static final String LOG_MODULE  = "utilChecksum";

    /**
     * Only this many trailing bytes are hashed. Files that differ only before the last 1 MB get
     * the same checksum.
     */
    private static final long TAIL_BYTES    = 1024 * 1024;  // 1 MB


    /**
     * Get the last TAIL_BYTES of a file and compute the specified checksum value.
     */
	public static long checksumFile(String filename, Checksum cs) {
        // -1 means the file could not be opened.
        long csum = -1;
		FileUtils fr = new FileUtils();
		ConfigFile dfp = new ConfigFile(filename);

		if (!fr.openRandomAccessFile(dfp)) {
			if (logging.getInstance().perrReady()) logging.getInstance().perr(LOG_MODULE, "getChecksum", "ERROR: Unable to open file (" + filename + ")");
		} else {
            RandomAccessFile f = dfp.getRandomAccessFile();
            byte [] buffer = new byte[1024];
            try {
                // Skip to the last 1 MB
                if (dfp.getSize() > TAIL_BYTES) {
                    f.seek(dfp.getSize() - TAIL_BYTES);
                }

                // Update the checksum with each block read
			    int n;
			    // An IOException during the read is only logged. The checksum of the bytes read so
			    // far is still returned.
			    while((n = f.read(buffer)) >= 0) {
				    cs.update(buffer, 0, n);
			    }

            } catch (IOException e) {
                if (logging.getInstance().perrReady())
                    logging.getInstance().perr(LOG_MODULE, "getChecksum", "ERROR: Unable to read from file (" + filename + ")");
            }

            fr.closeRandomAccessFile(dfp);

            // cs is never reset, so a Checksum that was already used keeps its earlier state in
            // the result.
            csum = cs.getValue();
        }

        return csum;
	}


    /**
     * Create a file checksum.
     */
	public static long fileChecksum(String filename) {
		// CRC32 is the default checksum.
		return crc32File(filename);
	}


    /**
     * Create a crc32 checksum for the given file.
     */
	public static long crc32File(String filename) {
		return checksumFile(filename, new CRC32());
	}


    /**
     * Create a adler32 checksum for the given file.
     */
	public static long adler32File(String filename) {
		return checksumFile(filename, new Adler32());
	}
}
