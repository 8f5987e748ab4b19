package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public class ZipArchive
{
	private static final String logTag = "utilZip";

	/* Member data */
	private String zipPath;
	private List<String> files;
	private boolean storePaths = true;

	/* Initialization */
	public ZipArchive ( )
	{
		super ( );
		files = new ArrayList<String> ( );
	}

	/* Primary interface */
	public boolean create ( )
	{
		boolean result = false;
		try
		{
			byte[] buffer = new byte[4096];

			/* create object of zip file */
			FileOutputStream fos = new FileOutputStream ( zipPath );
			ZipOutputStream zos = new ZipOutputStream ( fos );

			/* now add files to zip file */
			for ( String fileName : files )
			{
				FileInputStream fis = null;
				try
				{
					/* create an object of FileInputStream for source file */
					fis = new FileInputStream ( fileName );

					/* begin writing a new ZIP entry, positions the stream to the start of the */
					/* entry data */
					if ( storePaths )
					{
						zos.putNextEntry ( new ZipEntry ( fileName ) );
					} else
					{
						File f = new File ( fileName );
						zos.putNextEntry ( new ZipEntry ( f.getName ( ) ) );
					}
					/*
					 * read the file and write to ZipOutputStream
					 */
					int count;
					while ( ( count = fis.read ( buffer ) ) > 0 )
					{
						zos.write ( buffer, 0, count );
					}

					/* close the zip entry */
					zos.closeEntry ( );
					/* close the InputStream */
					fis.close ( );

				} catch ( Exception e )
				{
					if ( logging.getInstance ( ).perrReady ( ) )
					{
						logging.getInstance ( ).perr ( logTag, "create", "ERROR: " + e.toString ( ) );
					}
				}
			}

			/* close the ZipOutputStream */
			zos.close ( );
			result = true;

		} catch ( Exception e )
		{
			if ( logging.getInstance ( ).perrReady ( ) )
			{
				logging.getInstance ( ).perrStackTrace ( logTag, "create", e );
			}
		}
		return result;
	}

	/* Primary interface */
	public boolean restore ( )
	{
		boolean result = false;
		try
		{
			byte[] buffer = new byte[4096];

			/* create object of zip file */
			ZipInputStream zis = new ZipInputStream ( new FileInputStream ( zipPath ) );

			/* get the zipped file list entry */
			ZipEntry ze = zis.getNextEntry ( );

			/* the backup names its files by their full paths, all inside the root directory */
			String rootPath = new File ( utilProductPaths.getRootDirectory ( ) ).getCanonicalPath ( ) + File.separator;
			boolean allInside = true;

			/* now restore files from zip file */
			while ( ze != null )
			{
				String fileName = ze.getName ( );

				/* an entry that names a file outside the root directory is not restored */
				if ( !new File ( fileName ).getCanonicalPath ( ).startsWith ( rootPath ) )
				{
					allInside = false;
					ze = zis.getNextEntry ( );
					continue;
				}

				/* note that we do not create non existing directories at this point */
				if ( logging.getInstance ( ).pminReady ( ) )
				{
					logging.getInstance ( ).pmin ( logTag, "restore", "restore file(" + fileName + ")" );
				}

				/* create an object of FileOutputStream for target file */
				FileOutputStream fos = new FileOutputStream ( ze.getName ( ) );

				/*
				 * read the compressed file and write to expanded file
				 */
				int count;
				while ( ( count = zis.read ( buffer ) ) > 0 )
				{
					fos.write ( buffer, 0, count );
				}

				zis.closeEntry ( );
				fos.close ( );

				/* move to next entry */
				ze = zis.getNextEntry ( );
			}
			zis.close ( );
			result = allInside;
		} catch ( Exception e )
		{
			if ( logging.getInstance ( ).perrReady ( ) )
			{
				logging.getInstance ( ).perrStackTrace ( logTag, "restore", e );
			}
		}
		return result;
	}

	/* Primary interface */
	public static StringBuffer readAsciiFile ( String zipPath, String fileName )
	{
		StringBuffer result = new StringBuffer ( );
		try
		{
			byte[] buffer = new byte[4096];

			/* create object of zip file */
			ZipInputStream zis = new ZipInputStream ( new FileInputStream ( zipPath ) );

			/* get the zipped file list entry */
			ZipEntry ze = zis.getNextEntry ( );

			/* walk the entries of the zip file */
			while ( ze != null )
			{
				/* see if this is the entry we are looking for */
				String zipEntryName = ze.getName ( );
				if ( zipEntryName.equals ( fileName ) )
				{
					/*
					 * read the compressed entry into the result
					 */
					int count;
					while ( ( count = zis.read ( buffer ) ) > 0 )
					{
						result.append ( new String ( buffer, 0, count ) );
					}
				}

				zis.closeEntry ( );

				/* move to next entry */
				ze = zis.getNextEntry ( );
			}
			zis.close ( );
		} catch ( Exception e )
		{
			if ( logging.getInstance ( ).perrReady ( ) )
			{
				logging.getInstance ( ).perrStackTrace (  logTag, "getAsciiFile", e );
			}
		}
		return result;
	}

	public String getZipPath ( )
	{
		return zipPath;
	}

	public List<String> getFiles ( )
	{
		return files;
	}

	public boolean isStorePaths ( )
	{
		return storePaths;
	}

	public void setZipPath ( String zipPath )
	{
		this.zipPath = zipPath;
	}

	public void addFiles ( List<String> addFiles )
	{
		this.files.addAll ( addFiles );
	}

	public void setStorePaths ( boolean storePaths )
	{
		this.storePaths = storePaths;
	}
}
