/*
 * Wraps a log file that may be zip or gzip compressed. openStream decompresses on the fly, while
 * getReadableFile copies the decompressed bytes into a temporary file that the caller later
 * removes with deleteTempFile. Both return the plain file unchanged when it is not compressed.
 * Compression is detected from the .zip or .gz extension unless the caller states it.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileSource implements Labelled {
	
	private File file;
	private File tempFile;
	private boolean compressed;
	
	public FileSource(File file, boolean compressed) {
		if (null == file) {
			throw new NullPointerException();
		}
		this.file = file;
		this.compressed = compressed;
	}

	public FileSource(File file) {
		if (null == file) {
			throw new NullPointerException();
		}
		this.file = file;
		this.compressed = CompressionUtil.isCompressedFile(file);
	}
	
	public void setFile(File file) {
		this.file = file;
	}
	public File getFile() {
		return file;
	}
	
	public boolean isCompressed() {
		return compressed;
	}

	public File getReadableFile() throws IOException {
		if (!compressed) {
			return file;
		}

		// return a temporary file created from the compressed stream
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			// Each call creates a new temporary file and overwrites tempFile, so deleteTempFile
			// only removes the most recent copy.
			tempFile = File.createTempFile("tmp", "log");
			fos = new FileOutputStream(tempFile);
			// dump the compressed stream into a file for reading later on
			is = CompressionUtil.openCompressedStream(file);
			int datum;
			while ((datum = is.read()) != -1) {
				fos.write(datum);
			}
		} finally {
			// The nested finally blocks still close the output file if closing the input stream
			// throws.
			try {
				if (null != is) {
					is.close();
				}
			} finally {
				if (null != fos) {
					fos.close();
				}
			}
		}
		return tempFile;
	}

	public void deleteTempFile() {
		if (null != tempFile) {
			tempFile.delete();
		}
	}

	public InputStream openStream() throws IOException {
		if (!compressed) {
			return new FileInputStream(file);
		} else {
			return CompressionUtil.openCompressedStream(file);
		}
	}

	@Override
	public String label() {
		return "text file";
	}

	@Override
	public String toString() {
		return "[file=" + file.toString() + ", compressed=" + compressed + "]";
	}

	/**
	 * Detects and opens zip and gzip compressed files.
	 */
	private static class CompressionUtil {

		public static boolean isCompressedFile(File f) {
			if (f.getPath().endsWith(".zip")) {
				return true;
			} else if (f.getPath().endsWith(".gz")) {
				return true;
			} else {
				return false;
			}
		}
	
		public static InputStream openCompressedStream(File f) throws IOException {
			if (f.getPath().endsWith(".zip")) {
				final ZipFile zipFile = new ZipFile(f);
				// Only the first entry of the archive is read; an empty archive makes nextElement
				// throw.
				ZipEntry zipEntry = (ZipEntry)zipFile.entries().nextElement();
	            // Closing the returned stream also closes the ZipFile, which would otherwise stay
	            // open.
	            return new FilterInputStream(zipFile.getInputStream(zipEntry)) {
	            	@Override
	            	public void close() throws IOException {
	            		try {
	            			super.close();
	            		} finally {
	            			zipFile.close();
	            		}
	            	}
	            };
			} else if (f.getPath().endsWith(".gz") || GzipFileScanner.isGzipFile2(f.getPath())) {
				return new GzipInflaterStream(new FileInputStream(f));
			} else {
				throw new IOException("Unknown extension for file: " + f);
			}
		}
	}
}
