/*
 * Process-wide singleton that holds the blocked serial numbers read from a list's
 * blockedSerials.xml and answers membership checks against them. It also logs whether a list
 * carries protocols.xml. It can copy that file out of a list archive: the archive's /Lists
 * subfolders are scanned for header.bin, the parsed headers are sorted, and the protocols.xml of
 * the last header flagged by isProtocols2 is written to a destination path. Failures are logged
 * rather than thrown.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

import wc.utils.logging.logging;
import wc.utils.war.warFileHandler;

public class ExtendedInterface {
	private static final String TAG = "extendedInterface";
	private HashSet<String> blockedSerials = null;
	private static ExtendedInterface INSTANCE = new ExtendedInterface();
	public static ExtendedInterface getInstance() { return INSTANCE; }

	private ExtendedInterface(){
		blockedSerials = new HashSet<String>();
	}

	public void loadBlockedSerials(warFileHandler warFile, String customCategoryPath){
		// Clearing first means a reload replaces the set; if the file is missing or parsing fails,
		// the set stays empty.
		blockedSerials.clear();
		try{
			if(warFile.fileExists(customCategoryPath+"/Data/blockedSerials.xml")){
				BlockedSerialsReader br = new BlockedSerialsReader(warFile.openInputStream(customCategoryPath+"/Data/blockedSerials.xml"));
				br.parse();
				blockedSerials.addAll(br.getBlockedSerials());
			}
		}catch(Exception e){
			// Any exception from opening or parsing is caught and logged here, so callers never
			// see a load failure.
			if(logging.getInstance().perrReady())
				logging.getInstance().perr(TAG, "initSerials", "ERROR: While initializing extendedInterface ("+e+")");
			if(logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(TAG, "initSerials", e);
		}
	}

	/**
	 * Returns whether the specified serial is blocked or not.
	 * @param serialNumber the serial number to check
	 * @return True if the specified serial is blocked, False otherwise.
	 */
	public boolean isSerialBlocked(String serialNumber){
		if(logging.getInstance().pminReady())
			logging.getInstance().pmin(TAG, "isSerialNumberBlocked", "is s/n("+serialNumber+"),blocked?("+blockedSerials.contains(serialNumber)+")");
		return blockedSerials.contains(serialNumber);
	}

	/**
	 * Only logs whether protocols.xml is present under the given path; nothing is read or stored.
	 */
	public void checkProtocols(warFileHandler warFile, String customCategoryPath) {
		try{
			if(warFile.fileExists(customCategoryPath+"/Data/protocols.xml")){
				if(logging.getInstance().pminReady())
					logging.getInstance().pmin(TAG, "initProtocols", customCategoryPath+"/Data/protocols.xml found in list");				
			}else{
				if(logging.getInstance().perrReady())
					logging.getInstance().perr(TAG, "initProtocols", customCategoryPath+"/Data/protocols.xml NOT found in list");
			}
		}catch(Exception e){
			if(logging.getInstance().perrReady())
				logging.getInstance().perr(TAG, "initProtocols", "ERROR: While initializing extendedInterface ("+e+")");
			if(logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(TAG, "initProtocols", e);
		}
		
	}

	public boolean extractProtocols(String warPath, String copyDest) {
		boolean success = false;
		warFileHandler warFile = null;
		try{
			if(new File(warPath).exists()){
				warFile = new warFileHandler(warPath);
				// The TreeSet orders headers by ListHeader's own comparison and drops any header
				// that compares equal to one already added.
				TreeSet<ListHeader> sortedHeaders = new TreeSet<ListHeader>();
				for(String subFile : warFile.listDirs("/Lists")){
					String subFilePath = "/Lists/"+subFile;
					if(warFile.fileExists(subFilePath+"/header.bin")){
						ListHeader myHeaderBin =  ListHeader.parseBinFile(warFile.openInputStream(subFilePath+"/header.bin"));
						// The subfolder path is stored on the header so that the chosen header can
						// later locate its own protocols.xml.
						myHeaderBin.setExtra(subFilePath);
						sortedHeaders.add(myHeaderBin);
					}
				}
				ListHeader toWrite = null;
				// Each matching header overwrites toWrite, so the last one in sorted order wins.
				for(ListHeader header : sortedHeaders){
					if(header.isProtocols2()){
						toWrite = header;
					}
				}
				if(toWrite != null){
					if(logging.getInstance().pdebugReady())
						logging.getInstance().pdebug(TAG, "getProtocols", "FOUND:"+toWrite.getExtra()+"/Data/protocols.xml");
					InputStream data = warFile.openInputStream(toWrite.getExtra()+"/Data/protocols.xml");
					File fileToWrite = new File(copyDest);
					FileOutputStream outToWrite = new FileOutputStream(fileToWrite);
					byte[] buffer = new byte[4096];
					// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
					while(true){
						int numBytesRead = data.read(buffer,0,buffer.length);
						if(numBytesRead == -1)
							break;
						outToWrite.write(buffer,0,numBytesRead);
					}
					outToWrite.close();
					data.close();
					success = true;
				}else{
					if(logging.getInstance().pdebugReady())
						logging.getInstance().pdebug(TAG, "getProtocols", "NOT FOUND:"+"Lists/YYYYMMDD/Data/protocols.xml");
				}
			}else{
				if(logging.getInstance().perrReady())
					logging.getInstance().perr(TAG, "getProtocols", "ERROR: list("+warPath+") does not EXIST!");
			}
		}catch(Exception e){
			// Any failure, including one part-way through the copy, yields false.
			success = false;
			if(logging.getInstance().perrReady())
				logging.getInstance().perr(TAG, "getProtocols", "ERROR: "+e);
		}finally{
			// The archive is closed on every path, and a failure to close it is only logged.
			try{
				if(warFile != null)
					warFile.close();
			}catch(Exception e){
				if(logging.getInstance().perrReady())
					logging.getInstance().perrStackTrace(TAG, "getProtocols", e);
			}
			warFile = null;
		}
		// success is only true once the copy has completed; otherwise callers get false.
		return success;
	}

	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("Blocked serials: ");
		// Serials are joined with commas in HashSet iteration order, or NONE is written when the
		// set is empty.
		if(blockedSerials != null && !blockedSerials.isEmpty()){
			Iterator<String> serialIt = blockedSerials.iterator();
			while(serialIt.hasNext()){
				sb.append(serialIt.next());
				if(serialIt.hasNext())
					sb.append(",");
			}
		}else
			sb.append("NONE");
		return sb.toString();
	}
}
