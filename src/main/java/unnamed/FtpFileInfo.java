package unnamed;

/**
 * One entry of an FTP directory listing, as FtpClient.listFiles declares it. The listing is not
 * read by that method, so no entry is filled yet.
 */
public class FtpFileInfo
{
}
