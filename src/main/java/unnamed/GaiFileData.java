package unnamed;

/**
 * Holds a file name, a file size and the handler for that file.
 */
public final class GaiFileData {
  private static final String classTag = "gaiFileData";
  private String fileName;
  private long fileSize;
  private GaiFileRunnable handler;

  public GaiFileData(String inFileName, long inFileSize, GaiFileRunnable inHandler) {
    fileName = inFileName;
    fileSize = inFileSize;
    handler = inHandler;
  }

  public final void setFileName(String in) {
    fileName = in;
  }

  public final void setFileSize(long in) {
    fileSize = in;
  }

  public final void setHandler(GaiFileRunnable in) {
    handler = in;
  }

  public final String getFileName() {
    return fileName;
  }

  public final long getFileSize() {
    return fileSize;
  }

  /** The uid GaiFiles gives the file; it is kept in the size field the maps are keyed by. */
  public final long getFileUid() {
    return fileSize;
  }

  public final GaiFileRunnable getHandler() {
    return handler;
  }
}
