package wc.utils.war;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.FileUtils;
import unnamed.WarDeflaterStream;
import unnamed.WarFileInputStream;
import unnamed.WarFileOutputStream;
import unnamed.WarInflaterStream;

import wc.utils.logging.logging;

/**
 * Random-access archive holding a directory tree and a symbol (name) table in one file; all
 * multi-byte numbers are big-endian, and new segments are always appended at the end of the file.
 */
public final class warFileHandler {

	// constants
	private static final String CURRENT_CLASS_NAME = "warFileHandler";
	/**
	 * The header is 16 bytes; bytes 8 to 15 hold the address of the last symbol's next-pointer,
	 * which addSymbol and loadSymbols rewrite.
	 */
	private static final byte[]  MAGIC_SEGMENT = {(byte)'W',(byte)'C',(byte)'A',(byte)'R',0,0,0,0,0,0,0,0,0,0,0,0};
	/**
	 * A directory entry is 29 bytes: id (4), flags (1, bit 1 directory, bit 2 compressed), time
	 * (8), first segment (8, offset 13), last segment (8, offset 21). An id of 0 marks a free
	 * slot.
	 */
	private static final byte[]  DIR_ENTRY     = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0,0,0,0,0,0};
	private static final byte[]  ROOT_DIR_ENTRY= {0,0,0,1,1,0,0,0,0,0,0,0,0,0,0,0, 0,0,0,0,45,0,0,0,0,0,0,0,45};		//id:1, type:directory, first and last segment at 45
	private static final byte[]  DIR_SEGMENT_FOOTER = {0,0,0,0,0,0,0,0,};
	/**
	 * The symbol record layout is id (4), name length (2), name bytes, then an 8-byte next address
	 * where 0 ends the chain.
	 */
	private static final byte[]  FIRST_SYM_SEGMENT = {0,0,0,1, 0,1, 47,     0,0,0,0,0,0,0,0};									//id:1, len:1, name:"/" next:null
	private static final long	DIR_ENTRY_LENGTH = DIR_ENTRY.length;
	private static final long	MAGIC_LENGTH = MAGIC_SEGMENT.length;
	/**
	 * Each directory segment is four entries plus an 8-byte next-segment link: 4 * 29 + 8 = 124
	 * bytes.
	 */
	private static final long	DIR_SEGMENT_LENGTH = (DIR_ENTRY_LENGTH * 4) + DIR_SEGMENT_FOOTER.length;
	private static final long	SYM_HEADER_LENGTH = 6;
	/**
	 * 16 + 29 = 45, the first root segment, which matches the addresses stored in ROOT_DIR_ENTRY.
	 */
	private static final long	DIR_START_ADDRESS = MAGIC_LENGTH + ROOT_DIR_ENTRY.length;
	/**
	 * 45 + 124 = 169; the first symbol always follows the root segment, because createNewArchive
	 * writes it there.
	 */
	private static final long	SYMBOL_START_ADDRESS = MAGIC_LENGTH + ROOT_DIR_ENTRY.length + DIR_SEGMENT_LENGTH;
	private static final long	ROOT_DIR_ADDRESS = MAGIC_LENGTH;

	//local vars
	private final File base;
	private RandomAccessFile raf;
	private boolean loaded;
	private final HashMap symbolTable;
	/**
	 * This is the file position of the 8-byte next field of the last symbol; the new symbol's
	 * address is written there. It stays -1 until loadSymbols runs.
	 */
	private long lastSymbolSegmentAddressPointer;
	/**
	 * This maps a formatted path to its directory-entry address. Only paths loaded or added
	 * through this handler are present.
	 */
	private HashMap entryTable;



	//Public Methods

	/**
	 * Default WarFileHandler construtor.
	 *
	 * @param filename path to the CompressedWar file
	 */
	public warFileHandler(String filename) throws IOException {
		this(new File(filename), true);
	}

	/**
	 * Alt WarFileHandler construtor.
	 *
	 * @param file File of the CompressedWar file
	 * @param create if true, a missing archive is created and the archive is loaded
	 * @throws IOException thrown if any errors opening the CompressedWar file
	 */
	public warFileHandler(File file, boolean create) throws IOException {
		//init a bunch of stuff

		this.base = file;
		// An existing file is opened without any check of its magic bytes.
		if(base.exists()){
			this.raf = new RandomAccessFile(base,"rw");
		}else{
			if(!create){
				throw new IOException("Couldn't Find Archive");
			}
			try{
				createNewArchive();
			}catch(IOException e){
				throw new IOException("Unable to Create New Archive->" + e.getMessage());
			}
		}
		// These fields are set after the file is opened, so createNewArchive must not depend on
		// them.
		this.loaded = false;
		this.symbolTable = new HashMap(5000);
		this.lastSymbolSegmentAddressPointer = -1;
		this.entryTable = new HashMap(5000);

		//attempt loading the filesystem from the file
		if(create){
			try{
				loadWarFile();
				if(!loaded){
					throw new IOException("Unable to Load Archive");
				}
			}catch(Exception e){
				IOException ie = new IOException(e.getMessage());
				// Close the file before rethrowing so a failed load does not hold the handle open.
				raf.close();
				throw ie;
			}
		}
	}

	/**
	 * Close the stream.
	 *
	 * @throw java.io.IOException if an error occures.
	 */
	public void close() throws IOException {
		if(logging.getInstance().pmedReady()) {logging.getInstance().pmed(CURRENT_CLASS_NAME, "close", "SJN - CLOSE(" + base.getAbsolutePath() + ")");}
		raf.close();
	}



	/**
	 * return the filename that this WarFileHandler is a handler for
	 * <br><br>
	 *
	 * @return name of the warfile
	 */
	public String getFilename(){
		return base.getName();
	}



	/**
	 *  load the warfile
	 *
	 *  this will create symbol and filesystem map
	 */
	public void loadWarFile(){
		try{
			// Symbols must be loaded before the file system, because loadFileSystem builds path
			// keys from the symbol names.
			loadSymbols();
			loadFileSystem();
			loaded = true;
		}catch(IOException e){
			// A load failure is only logged; loaded stays false and the tables may be partly
			// filled.
			if(logging.getInstance().perrReady()){logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "loadWarFile", e);}
		}
	}



	/**
	 * add a symbol (filename) to the warfile
	 *
	 * @param name the symbol name to be added to the warfile
	 * @return (int)id id representing symbol
	 * @throws IOException if an error occurs creating new symbol
	 */
	public int addSymbol(String name) throws IOException {
		if(!loaded){ loadWarFile(); }

		// Ids are assigned sequentially. This assumes the loaded ids are exactly 1..n with no
		// gaps, or the new id would collide with an existing one.
		int id = symbolTable.size() + 1;

		//append symbol to the end of the symbol chain
		raf.seek(lastSymbolSegmentAddressPointer);
		long adder = raf.length();
		writeLong(adder, 8);
		raf.seek(adder);
		writeInteger(id, 4);
		// The length field is 2 bytes, so names longer than 65535 bytes are truncated by
		// writeInteger. Length and bytes both use the platform charset.
		writeInteger(name.getBytes().length, 2);
		writeString(name);

		//seek the last usable address in the file for next symbol
		lastSymbolSegmentAddressPointer = raf.getFilePointer();
		writeLong(0,8);
		raf.seek(8);
		// Persist the new tail address in the header so a later load can find the end.
		writeLong(lastSymbolSegmentAddressPointer, 8);

		symbolTable.put(new Integer(id), name);

		return id;
	}



	/**
	 * add a directory to the filesystem, creating every missing directory on the path.
	 *
	 * @param path path of the directory to be added
	 * @throws IOException if an error occurs while trying to add the object to the filesystem
	 */
	public void addDirectory(String path) throws IOException {
		Object[] created = createPathArray(path);
		long parent_entry = ((Long)created[1]).longValue();
		ArrayList arrayList = (ArrayList)created[0];
		// The head of the list is the deepest path that already exists; the rest are the names to
		// create, in order from the top down.
		String currPath = (String)arrayList.remove(0);		//get rid of the first one, which should be an existing directory
		// Offset 21 is the last-segment field. Searching starts at the last segment, since earlier
		// segments were full when later ones were appended.
		raf.seek(parent_entry + 21);
		long addressPointer = readLong(8);								//last directory segment of the parent entry

		Iterator iter = arrayList.iterator();
		while(iter.hasNext()){
			String name = (String)iter.next();
			// This may append a new segment and link it. The parent's last-segment field is then
			// updated so the next search starts there.
			long[] foundSlot = findFreeEntryInDirectory(addressPointer);
			if(foundSlot[1] != addressPointer){		//the directory chain has grown, store the new last segment in the parent entry
				raf.seek(parent_entry + 21);
				writeLong(foundSlot[1], 8);
			}

			int id = addSymbol(name);
			// The child's empty segment is appended after addSymbol has grown the file, so the two
			// never overlap.
			addressPointer = raf.length();										//allocate space for new directory enty
			raf.seek(addressPointer);
			raf.write(DIR_ENTRY, 0, DIR_ENTRY.length);
			raf.write(DIR_ENTRY, 0, DIR_ENTRY.length);
			raf.write(DIR_ENTRY, 0, DIR_ENTRY.length);
			raf.write(DIR_ENTRY, 0, DIR_ENTRY.length);
			raf.write(DIR_SEGMENT_FOOTER, 0, DIR_SEGMENT_FOOTER.length);

			raf.seek(foundSlot[0]);
			writeInteger(id, 4);
			// Flag value 1 marks a directory. The first and last segment both point at the fresh
			// segment.
			writeInteger(1, 1);
			writeLong(System.currentTimeMillis(), 8);
			writeLong(addressPointer, 8);
			writeLong(addressPointer, 8);
			parent_entry = foundSlot[0];										//the new directory is the parent of the next one

			//update entry table
			entryTable.put(currPath + "/" +name, new Long(foundSlot[0]));
			currPath = currPath + "/" + name;
		}
	}



	/**
	 * add a file to the filesystem.
	 * <br><br>
	 * missing directories on the path up to the filename are created.
	 *
	 * @param path path of the file to be added
	 * @param compressed whether the file data is stored compressed
	 * @return long address of the new file entry, or -1 if no entry was added
	 * @throws IOException if an error occurs while trying to add the object to the filesystem
	 */
	public long touchFile(String path, boolean compressed) throws IOException {
		Object[] created = createPathArray(path);
		long parent_entry = ((Long)created[1]).longValue();
		ArrayList arrayList = (ArrayList)created[0];
		String currPath = (String)arrayList.remove(0);		//get rid of the first one, which should be an existing directory


		raf.seek(parent_entry + 21);
		long addressPointer = readLong(8);								//last directory segment of the parent entry
		long file_address_location = -1;
		long[] foundSlot;
		int id;

		Iterator iter = arrayList.iterator();
		while(iter.hasNext()){
			// Only this method formats each name; addDirectory stores them unchanged.
			String name = formatFilename((String)iter.next());

			// Every name except the last is created as a directory. The last one becomes the file
			// entry.
			if(iter.hasNext()){										//mkdir
				foundSlot = findFreeEntryInDirectory(addressPointer);
				if(foundSlot[1] != addressPointer){		//the directory chain has grown, store the new last segment in the parent entry
					raf.seek(parent_entry + 21);
					writeLong(foundSlot[1], 8);
				}
				id = addSymbol(name);
				addressPointer = raf.length();			//allocate space for new directory enty
				raf.seek(addressPointer);
				raf.write(DIR_ENTRY, 0, DIR_ENTRY.length);
				raf.write(DIR_ENTRY, 0, DIR_ENTRY.length);
				raf.write(DIR_ENTRY, 0, DIR_ENTRY.length);
				raf.write(DIR_ENTRY, 0, DIR_ENTRY.length);
				raf.write(DIR_SEGMENT_FOOTER, 0, DIR_SEGMENT_FOOTER.length);

				raf.seek(foundSlot[0]);
				writeInteger(id, 4);
				writeInteger(1, 1);
				writeLong(System.currentTimeMillis(), 8);
				writeLong(addressPointer, 8);
				writeLong(addressPointer, 8);
				parent_entry = foundSlot[0];			//the new directory is the parent of the next one
				//update entry table
				entryTable.put(currPath + "/" + name, new Long(foundSlot[0]));
				currPath = currPath + "/" + name;
			}else{													//touch file
				foundSlot = findFreeEntryInDirectory(addressPointer);
				if(foundSlot[1] != addressPointer){		//the directory chain has grown, store the new last segment in the parent entry
					raf.seek(parent_entry + 21);
					writeLong(foundSlot[1], 8);
				}
				id = addSymbol(name);
				raf.seek(foundSlot[0]);
				writeInteger(id, 4);
				writeInteger((compressed)? 2 : 0, 1);
				writeLong(System.currentTimeMillis(), 8);
				writeLong(0, 8);
				// A new file has no data (first segment 0). Its last-segment field points at its
				// own first-segment field (entry + 13), so the first chunk written gets linked
				// from the entry itself.
				writeLong(foundSlot[0] + 13, 8);
				//update entry table
				entryTable.put(currPath + "/" + name, new Long(foundSlot[0]));
				file_address_location = foundSlot[0];
			}
		}
		return file_address_location;
	}



	/**
	 * open an output stream to the file indicated to append
	 * if the file does not exist, this method will then create it.
	 *
	 * @param filename path to the file to be opened
	 * @return OutputStream stream value to the file's data
	 * @exception IOException if the destination cannot be found or created, or some other error
	 *
	 */
	public OutputStream openOutputStream(String filename) throws IOException {
		return openOutputStream(filename, true);
	}

	public OutputStream openOutputStream(String filename,boolean compressed) throws IOException {
		Long entry_address = (Long)entryTable.get(formatFilename(filename));
		// A missing file is created first. If touchFile returns -1, the next seek is to address
		// 20.
		long dir_entry_address = (entry_address == null)? touchFile(filename, compressed) : entry_address.longValue();
		raf.seek(dir_entry_address+21);
		long dir_entry_pointer = readLong(8);
		// Follow the chunk links to the last 8-byte next field, where new data is appended. For a
		// fresh file, this field is at entry + 13 and holds 0.
		raf.seek(dir_entry_pointer);
		long tmp = readLong(8);
		while(tmp > 0){
			raf.seek(tmp);
			// This skips the chunk's 4-byte length, its data, and two 4-byte fields to reach the
			// chunk's next link.
			dir_entry_pointer = tmp + 4 + readInteger(4) + 4 + 4;
			raf.seek(dir_entry_pointer);
			tmp = readLong(8);
		}
		raf.seek(dir_entry_address+4);
		// Compression is taken from the stored flag bit 2. The compressed argument only matters
		// when the file is created here.
		boolean compressed_data = ((readInteger(1) & 2) == 2)? true : false;
		// Writing the timestamp right after the flag byte refreshes the modification time.
		writeLong(System.currentTimeMillis(), 8);

		WarFileOutputStream war = new WarFileOutputStream(raf, dir_entry_pointer, dir_entry_address+21);
		OutputStream os = (compressed_data)? new WarDeflaterStream(war) : war;

		return os;
	}



	/**
	 * open an input stream to the file indicated.
	 *
	 * @param filename path to the file to be opened
	 * @return InputStream stream value to the file's data
	 * @exception IOException if the file cannot be found, or some other error
	 *
	 */
	public InputStream openInputStream(String filename) throws IOException {
		Long entry_address = (Long)entryTable.get(formatFilename(filename));
		if(entry_address == null){
			throw new IOException("File Does Not Exist In Archive (" + filename + ")");
		}
		// Offset 13 is the first data chunk; 0 means an empty file.
		raf.seek(entry_address.longValue() + 13);
		long addressPointer = readLong(8);
		raf.seek(entry_address.longValue() + 4);
		boolean compressed = ((readInteger(1) & 2) == 2)? true : false;

		WarFileInputStream wis = new WarFileInputStream(raf, addressPointer);
		InputStream is = (compressed)? new WarInflaterStream(wis) : wis;

		return is;
	}



	/**
	 * list the subdirectories at a certain level.
	 *
	 * @param path desired point to list the dir of (like ls /path//to///find)
	 * @return list of all the child directories
	 */
	public ArrayList<String> listDirs(String path) throws IOException {
		return listObjects(path, true);
	}

	/**
	 * list the files at a certain level.
	 *
	 * @param path desired point to list the dir of (like ls /path//to///find)
	 * @return list of all the child files
	 */
	public ArrayList<String> listFiles(String path) throws IOException {
		return listObjects(path, false);
	}



	/**
	 * list the files at a certain level.
	 *
	 * @param path desired point to list the dir of (like ls /path//to///find)
	 * @param dir true to list directories, false to list files
	 * @return list of all the matching child entities
	 */
	public ArrayList<String> listObjects(String path, boolean dir) throws IOException {
		ArrayList<String> list = new ArrayList<String>();

		Long parent_entry = (Long)entryTable.get(formatFilename(path));
		if(parent_entry != null){
			long parentAddressPointer = parent_entry.longValue();
			// 8 + 4 + 1 = 13, the first-segment field of the directory entry.
			raf.seek(parentAddressPointer + 8 + 4 + 1);
			long thisAddressPointer = readLong(8);
			while(thisAddressPointer > 0){
				for(int i = 0; i < 4; i++){
					raf.seek(thisAddressPointer);
					int id = readInteger(4);
					if(id > 0){
						int flags = readInteger(1);
						// Bit 1 selects directories; any entry without it counts as a file.
						if((dir && ((flags&1) == 1)) || (!dir && ((flags&1) != 1))){
							list.add(findSymbol(id));
						}
					}
					// After four entries, the pointer sits on the segment's next link, which is
					// read below.
					thisAddressPointer+= DIR_ENTRY_LENGTH;
				}
				raf.seek(thisAddressPointer);
				thisAddressPointer = readLong(8);
			}
		}
		return list;
	}



	/**
	 * list all files and directories in the warfile
	 * <br><br>
	 * example output
	 *
	 * -------	Thu Jan 01 00:00:00 CST 1970	26	480	1	/img/drawings/men_1.gif	{1325296}
	 *
	 *
	 * @return String a string representation of all files and directories
	 * @exception IOException if some error occures traversing the filesystem
	 */
	public String dumpListing() throws IOException {
		StringBuffer builder = new StringBuffer();
		ArrayList filestack = new ArrayList();
		ArrayList dirstack = new ArrayList();
		ArrayList starts = new ArrayList();
		filestack.add(new Long(DIR_START_ADDRESS));
		starts.add(new Integer(0));

		long parent_entry;
		long offsetAdder;
		long fileLength;
		long adder;
		// Iterative depth-first walk. filestack holds the segment positions to resume, starts
		// holds the slot index to resume from, and dirstack holds the names of the directories
		// being walked.
		outer:while(filestack.size() > 0){
			parent_entry = ((Long)filestack.remove(filestack.size()-1)).longValue();
			int blockStart = ((Integer)starts.remove(starts.size()-1)).intValue();
			for(int i = blockStart; i < 4; i++){
				raf.seek(parent_entry);
				int id = readInteger(4);
				if(id != 0){
					int type = readInteger(1);
					long time = readLong(8);
					fileLength = 0;		//init each time
					offsetAdder = 0;
					long chunkLength = 0;
					long data = readLong(8);
					//print out the info
					builder.append("-----");
					if((type&2) == 2)
						builder.append("c");
					else
						builder.append("-");
					if((type&1) == 1)
						builder.append("d");
					else
						builder.append("-");
					builder.append("\t");
					builder.append(new Date(time));
					builder.append("\t");

					ArrayList linklist = new ArrayList();
					if((type&1) == 1){				//if the data is a directory, don't count lengths -- that's pointless
						builder.append("0\t0\t");
						adder = data;
						while(adder != 0){
							linklist.add(new Long(adder));
							raf.seek(adder + (4 * DIR_ENTRY_LENGTH));
							adder = readLong(8);
						}
						fileLength = linklist.size();
						builder.append(fileLength);
						builder.append("\t");
						Iterator iter = dirstack.iterator();
						while(iter.hasNext()){
							builder.append("/");
							builder.append((String)iter.next());
						}
						builder.append("/");
						String symbol = findSymbol(id);
						//add directory to push to the dirStack
						builder.append(symbol);
						builder.append("\t{");
						iter = linklist.iterator();
						while(iter.hasNext()){
							builder.append(iter.next());
							if(iter.hasNext()) builder.append(",");
						}
						builder.append("}\n");
						//resume after this entry once the subdirectory is done
						filestack.add(new Long(parent_entry + DIR_ENTRY_LENGTH));
						filestack.add(new Long(data));
						dirstack.add(symbol);
						starts.add(new Integer(i + 1));
						starts.add(new Integer(0));
						continue outer;
					}else{
						//file
						adder = data;
						while(adder != 0){
							linklist.add(new Long(adder));
							raf.seek(adder);
							chunkLength = (long)readInteger(4);
							fileLength += chunkLength;
							// The offsets read here are summed into the first column of the
							// listing.
							raf.seek(adder + chunkLength + 8);
							offsetAdder += (long)readInteger(4);
							adder = readLong(8);
						}
						builder.append(offsetAdder);
						builder.append("\t");
						builder.append(fileLength);
						builder.append("\t");
						builder.append(linklist.size());
						builder.append("\t");
						Iterator iter = dirstack.iterator();
						while(iter.hasNext()){
							builder.append("/");
							builder.append((String)iter.next());
						}
						builder.append("/");
						builder.append(findSymbol(id));						//main symbol
						builder.append("\t{");
						iter = linklist.iterator();
						while(iter.hasNext()){
							builder.append(iter.next());
							if(iter.hasNext()) builder.append(",");
						}
						builder.append("}\n");
					}
				}
				parent_entry += DIR_ENTRY_LENGTH;
			}
			raf.seek(parent_entry);
			long l = readLong(8);
			if(l != 0){
				filestack.add(new Long(l));
				starts.add(new Integer(0));
			}else{
				// A directory's chain is finished only when its last segment has a 0 link; a
				// continuation segment keeps the same directory name.
				if(dirstack.size() > 0) dirstack.remove(dirstack.size()-1);	//totally done with  current dir, leave it
			}
		}

		return builder.toString();
	}



	/**
	 * list all files in the warfile
	 * <br><br>
	 * without a directory, the full path of every file is returned;
	 * with a directory (ending in "/"), the names of the files in it are returned.
	 *
	 * @param file directory to list, or null for all files
	 * @return List the matching files
	 * @exception IOException if some error occures traversing the filesystem
	 */
	public List<String> dumpFileListing(String file) throws IOException {
		List<String> list = new ArrayList<String>();
		ArrayList filestack = new ArrayList();
		ArrayList dirstack = new ArrayList();
		ArrayList starts = new ArrayList();
		filestack.add(new Long(DIR_START_ADDRESS));
		starts.add(new Integer(0));

		long parent_entry;
		long offsetAdder;
		long fileLength;
		long adder;
		outer:while(filestack.size() > 0){
			parent_entry = ((Long)filestack.remove(filestack.size()-1)).longValue();
			int blockStart = ((Integer)starts.remove(starts.size()-1)).intValue();
			for(int i = blockStart; i < 4; i++){
				raf.seek(parent_entry);
				int id = readInteger(4);
				if(id != 0){
					int type = readInteger(1);
					readLong(8);		//skip the timestamp
					fileLength = 0;		//init each time
					offsetAdder = 0;
					long chunkLength = 0;
					long data = readLong(8);

					ArrayList linklist = new ArrayList();
					if((type&1) == 1){				//if the data is a directory, don't count lengths -- that's pointless
						adder = data;
						while(adder != 0){
							linklist.add(new Long(adder));
							raf.seek(adder + (4 * DIR_ENTRY_LENGTH));
							adder = readLong(8);
						}
						//add directory to push to the dirStack
						String symbol = findSymbol(id);

						//resume after this entry once the subdirectory is done
						filestack.add(new Long(parent_entry + DIR_ENTRY_LENGTH));
						filestack.add(new Long(data));
						dirstack.add(symbol);
						starts.add(new Integer(i + 1));
						starts.add(new Integer(0));
						continue outer;
					}else{
						//file
						adder = data;
						while(adder != 0){
							linklist.add(new Long(adder));
							raf.seek(adder);
							chunkLength = (long)readInteger(4);
							fileLength += chunkLength;
							raf.seek(adder + chunkLength + 8);
							offsetAdder += (long)readInteger(4);
							adder = readLong(8);
						}

						StringBuffer builder = new StringBuffer();
						Iterator iter = dirstack.iterator();
						while(iter.hasNext()){
							builder.append("/");
							builder.append((String)iter.next());
						}
						builder.append("/");
						String symbol = findSymbol(id);						//main symbol
						if(file == null) {
							builder.append(symbol);
							list.add(builder.toString());
						}else{
							// Compared case-insensitively against the "/dir/" prefix built from
							// dirstack, so the argument must end in "/". The root's prefix is "/".
							if(file.equalsIgnoreCase(builder.toString())){
								list.add(symbol);
							}
						}
					}
				}
				parent_entry += DIR_ENTRY_LENGTH;
			}
			raf.seek(parent_entry);
			long l = readLong(8);
			if(l != 0){
				filestack.add(new Long(l));
				starts.add(new Integer(0));
			}else{
				if(dirstack.size() > 0) dirstack.remove(dirstack.size()-1);	//totally done with  current dir, leave it
			}
		}

		return list;
	}




	/**
	 * check and validate the war file.
	 *
	 * @param p print the progress of each checked entry
	 * @return boolean true if the warFile is in working order, false if not
	 */
	public boolean integrityTest(){ return integrityTest(true);}

	public boolean integrityTest(boolean p) {
		boolean fail;
		int probs = 0;
		int goods = 0;
		try{
			raf.seek(8);
			long lastAddress = readLong(8);
			long offsetAdder = 0;
			long symbolAdder = SYMBOL_START_ADDRESS;
			long symbolLength = 0;
			// Walks the symbol chain to check that the tail's next field matches the address in
			// the header. A loop in the chain would never end here.
			while(symbolAdder > 0){
				raf.seek(symbolAdder + 4);
				symbolLength = (long)readInteger(2);
				raf.seek(symbolAdder + 6 + symbolLength);
				offsetAdder = readLong(8);
				if(offsetAdder == 0){
					if((symbolAdder + 6 + symbolLength) != lastAddress){
						System.out.println("Symbol Table Error");
					}
				}
				symbolAdder = offsetAdder;
			}

			Iterator iter = entryTable.entrySet().iterator();
			while(iter.hasNext()){
				fail = false;
				Map.Entry entry = (Map.Entry)iter.next();
				try{
					if(p) System.out.print("Testing: (" + entry.getKey() + ")");
					Long l = (Long)entry.getValue();
					if(p) System.out.print("{" + l + "}");

					long entryAdder = l.longValue();
					raf.seek(entryAdder);
					int id = readInteger(4);
					int flags = readInteger(1);
					readLong(8);		//skip the timestamp
					long firstSegment = readLong(8);
					long lastSegment = readLong(8);
					if(p) System.out.print("[" + id + ", " + flags + ", " + firstSegment + ", " + lastSegment + "] ");

					if((flags&1) == 1){
						// For directories, the last segment is the last one in the chain reached
						// from the first segment, and not the last one visited before the 0 link.
						long lastChild = firstSegment;			//always pointer to the start of the dir segment
						long currChild = firstSegment;
						while(currChild > 0){
							if(p) System.out.print(".");
							raf.seek(currChild + (4 * DIR_ENTRY_LENGTH));
							currChild = readLong(8);
							if(currChild != 0){
								lastChild = currChild;
							}
						}
						if(lastChild != lastSegment){
							fail = true;
						}
					}else{
						long cl = 0;	//chunk length
						long lastChunk = entryAdder + 13;
						long currChunk = firstSegment;
						while(currChunk > 0){
							if(p) System.out.print("#");
							if(p) System.out.print("(" + currChunk + ")");
							raf.seek(currChunk);
							cl = readInteger(4);
							raf.seek(currChunk + 4 + cl + 8);
							lastChunk = raf.getFilePointer();
							currChunk = readLong(8);
						}
						if(lastChunk != lastSegment){
							fail = true;
						}
					}
				}catch(IOException e){
					if(logging.getInstance().perrReady()){logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "integrityTest", e);}
					fail = true;
				}catch(Exception e){
					if(logging.getInstance().perrReady()){logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "integrityTest", e);}
					fail = true;
				}
				if(fail){
					if(p) System.out.println(" ERROR!");
					probs++;
				}else{
					if(p) System.out.println(" Done.");
					goods++;
				}
			}
			// The totals are printed even when p is false.
			System.out.println("GOOD:  " + goods);
			System.out.println("ERROR: " + probs);
		}catch(IOException e){
			if(logging.getInstance().perrReady()){logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "integrityTest", e);}
			probs++;
		}catch(Exception e){
			if(logging.getInstance().perrReady()){logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "integrityTest", e);}
			probs++;
		}
		return probs==0;
	}




	//  Private Methods



	private long[] findFreeEntryInDirectory(long startDirectoryEntry) throws IOException {
		// Returns the first free slot at or after the start segment, along with the chain's last
		// segment. A full chain is extended by one appended empty segment.
		long[] res = new long[2];			//res[0] = free entry, res[1] = end of wardir chain

		res[0] = -1;
		res[1] = startDirectoryEntry;					//default end of wardir is the start segment
		long addressPointer = startDirectoryEntry;
		// A start address of 0 or less skips the loop, and the result is then a free slot of -1.
		while(addressPointer > 0){
			for(int i = 0; i < 4; i++){
				raf.seek(addressPointer);
				int id = readInteger(4);
				if(id == 0){
					res[0] = addressPointer;
					return res;
				}
				addressPointer += DIR_ENTRY_LENGTH;
			}
			raf.seek(addressPointer);
			long nextWarDir = readLong(8);
			if(nextWarDir == 0){
				//create a new war dir
				long adder = raf.length();			//mark adder
				raf.seek(addressPointer);
				// The new segment is linked before it is written, so the link points exactly at
				// the old end of file.
				writeLong(adder, 8);				//set the prev wardir's next link to the mark
				raf.seek(adder);
				raf.write(DIR_ENTRY, 0, DIR_ENTRY.length);		//write new dirs onto clean area of the warfile
				raf.write(DIR_ENTRY, 0, DIR_ENTRY.length);
				raf.write(DIR_ENTRY, 0, DIR_ENTRY.length);
				raf.write(DIR_ENTRY, 0, DIR_ENTRY.length);
				raf.write(DIR_SEGMENT_FOOTER, 0, DIR_SEGMENT_FOOTER.length);

				nextWarDir = adder;
			}
			addressPointer = nextWarDir;
			res[1] = addressPointer;
		}
		return res;
	}



	public void createNewArchive() throws IOException {
		// The file is written from offset 0, so any content at the path is overwritten in the
		// first 198 bytes only.
		base.createNewFile();
		raf = new RandomAccessFile(base, "rw");
		raf.write(MAGIC_SEGMENT, 0, MAGIC_SEGMENT.length);		//magic data
		raf.write(ROOT_DIR_ENTRY, 0, ROOT_DIR_ENTRY.length);		//first data entry
		raf.write(DIR_ENTRY, 0, DIR_ENTRY.length);
		raf.write(DIR_ENTRY, 0, DIR_ENTRY.length);
		raf.write(DIR_ENTRY, 0, DIR_ENTRY.length);
		raf.write(DIR_ENTRY, 0, DIR_ENTRY.length);
		raf.write(DIR_SEGMENT_FOOTER, 0, DIR_SEGMENT_FOOTER.length);	//end of the root directory segment
		// The first symbol (id 1, the root's name) ends the chain with a 0 link. Its next field is
		// not recorded in the header here; loadSymbols repairs that.
		raf.write(FIRST_SYM_SEGMENT, 0, FIRST_SYM_SEGMENT.length);
	}



	private void loadSymbols() throws IOException {
		long offsetAdder = SYMBOL_START_ADDRESS;
		long symbolLength = 0;
		long lastAddress = -1;
		HashSet visited = new HashSet();
		// The visited set turns a cyclic symbol chain into an IOException rather than an endless
		// loop.
		while(offsetAdder > 0){
			if(!visited.add(new Long(offsetAdder))){
				throw new IOException("Symbol chain loops at " + offsetAdder);
			}
			raf.seek(offsetAdder);
			int symbolRef = readInteger(4);
			symbolLength = (long)readInteger(2);
			String symbol = readString((int)symbolLength);
			offsetAdder = raf.getFilePointer();
			lastAddress = offsetAdder;
			offsetAdder = readLong(8);
			symbolTable.put(new Integer(symbolRef), symbol);
		}
		// The header at byte 8 is rewritten only when the tail differs from what is held in
		// memory, for example on the first load.
		if(lastSymbolSegmentAddressPointer != lastAddress){
			lastSymbolSegmentAddressPointer = lastAddress;
			raf.seek(8);
			writeLong(lastAddress, 8);
		}
	}

	private void loadFileSystem() throws IOException {
		ArrayList filestack = new ArrayList();
		ArrayList warfilestack = new ArrayList();
		ArrayList prefix = new ArrayList();
		HashSet segments = new HashSet();
		long adder;
		filestack.add(new Long(DIR_START_ADDRESS));
		segments.add(new Long(DIR_START_ADDRESS));
		warfilestack.add(new Integer(0));
		prefix.add("");
		// The root maps to the ROOT_DIR_ENTRY at 16. Children get keys of the form prefix + "/" +
		// name, so entries under the root start with "//".
		entryTable.put("/", new Long(ROOT_DIR_ADDRESS));
		outer:while(filestack.size() > 0){
			adder = ((Long)filestack.remove(filestack.size()-1)).longValue();
			int i = ((Integer)warfilestack.remove(warfilestack.size()-1)).intValue();
			String currentPrefix = (String)prefix.get(prefix.size()-1);
			for(; i < 4; i++){
				raf.seek(adder);
				int id = readInteger(4);
				if(id != 0){
					// The key is built from the raw symbol, which matches later lookups only where
					// formatFilename gives the same string.
					entryTable.put(currentPrefix + "/" + findSymbol(id), new Long(adder));
					int flags = readInteger(1);
					raf.seek(adder + 8 + 4 + 1);
					long firstSegment = readLong(8);
					// Files and empty directories are not descended into. A segment seen twice
					// means a cycle and aborts the load.
					if(firstSegment != 0 && ((flags&1) == 1)){
						if(!segments.add(new Long(firstSegment))){
							throw new IOException("Directory chain loops at " + firstSegment);
						}
						filestack.add(new Long(adder + DIR_ENTRY_LENGTH));
						filestack.add(new Long(firstSegment));
						warfilestack.add(new Integer(i + 1));
						warfilestack.add(new Integer(0));
						prefix.add(currentPrefix + "/" + findSymbol(id));
						continue outer;
					}
				}
				adder += DIR_ENTRY_LENGTH;
			}
			raf.seek(adder);
			adder = readLong(8);
			if(adder != 0){
				if(!segments.add(new Long(adder))){
					throw new IOException("Directory chain loops at " + adder);
				}
				filestack.add(new Long(adder));
				warfilestack.add(new Integer(0));
			}else{
				// The prefix is popped only on a 0 link, so continuation segments keep their
				// directory's prefix.
				prefix.remove(prefix.size()-1);
			}
		}
	}



	public boolean fileExists(String file){
		if(entryTable.get(formatFilename(file)) != null){
			return true;
		}else{
			return false;
		}
	}



	/**
	 * Returns {names, address}. Example: for "/a/b/c" with "/a" known, the result is [ "/a", "b",
	 * "c" ] and the entry address of /a. With no known ancestor, the first element is the leftmost
	 * component and the address is the root.
	 */
	public Object[] createPathArray(String path){
		Object[] values = new Object[2];
		ArrayList arrayList = new ArrayList();
		Long l;
		// Each step strips the last "/" component until a formatted prefix is found in entryTable.
		while((l = (Long)entryTable.get(formatFilename(path))) == null){
			int i = path.lastIndexOf("/");
			if(i == -1){
				arrayList.add(path);
				values[1] = new Long(ROOT_DIR_ADDRESS);
				break;
			}
			arrayList.add(path.substring(i+1));
			path = path.substring(0, i);
		}
		if(l != null){
			arrayList.add(path);
			values[1] = l;
		}
		Collections.reverse(arrayList);
		values[0] = arrayList;
		return values;
	}



	private String findSymbol(int id){
		return findSymbol(id, false);
	}

	/**
	 * With force true, a missing id triggers a full symbol reload; by default null is returned
	 * instead.
	 */
	private String findSymbol(int id, boolean force){
		String s = (String)symbolTable.get(new Integer(id));
		if(s == null && force){
			try{
				loadSymbols();
			}catch(IOException e){
				if(logging.getInstance().perrReady()){logging.getInstance().perr(CURRENT_CLASS_NAME, "findSymbol", "ERROR: " + e);}
				if(logging.getInstance().perrReady()){logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, "findSymbol", e);}
			}
			s = (String)symbolTable.get(new Integer(id));
		}
		return s;
	}



	/**
	 * Big-endian, unsigned per byte. A 4-byte value with the top bit set comes out negative.
	 */
	private int readInteger(int byteSize) throws IOException {
		byte[] bytes = new byte[byteSize];
		raf.readFully(bytes, 0, bytes.length);
		int val = 0;
		for(int i = 0; i < bytes.length; i++)
			{val = (val<<8) + (bytes[i]&0xFF);}
		return val;
	}

	private long readLong(int byteSize) throws IOException {
		byte[] bytes = new byte[byteSize];
		raf.readFully(bytes, 0, bytes.length);
		long val = 0;
		for(int i = 0; i < bytes.length; i++)
			{val = (val<<8) + (bytes[i]&0xFF);}
		return val;
	}

	private byte[] readBuffer(int byteSize) throws IOException {
		byte[] bytes = new byte[byteSize];
		raf.readFully(bytes, 0, bytes.length);
		return bytes;
	}

	private String readString(int byteSize) throws IOException {
		return new String(readBuffer(byteSize));
	}

	/**
	 * Only the low byteSize bytes are kept; for example, 300 written with size 1 stores 44.
	 */
	private void writeInteger(int val, int byteSize) throws IOException {
		byte[] bytes = new byte[byteSize];
		int v = val;
		for(int i = bytes.length-1; i >= 0; i--)
			{	bytes[i] = (byte)(v & 0xff);
				v = v >> 8;	}
		raf.write(bytes, 0, bytes.length);
	}

	private void writeLong(long val, int byteSize) throws IOException {
		byte[] bytes = new byte[byteSize];
		long v = val;
		for(int i = bytes.length-1; i >= 0; i--)
			{	bytes[i] = (byte)(v & 0xffL);
				v = v >> 8;	}
		raf.write(bytes, 0, bytes.length);
	}

	private void writeString(String str) throws IOException {
		byte[] bytes = str.getBytes();
		raf.write(bytes, 0, bytes.length);
	}



	private final String formatFilename(String file){
		return FileUtils.formatFilename(file);
	}

	/**
	 * Access the internal FileChannel object associated
	 * with this archive.
	 *
	 * @return the FileChannel of the archive, or null if no file is open
	 */
	public final FileChannel fileChannelGet() {
		return raf != null ? raf.getChannel() : null;
	}
}
