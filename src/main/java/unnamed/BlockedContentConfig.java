package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

import wc.utils.logging.logging;
import wc.utils.policy.policyDataBlockContent;
import wc.utils.utilBlockedContentGroupInfo;
import wc.utils.utilProductPaths;

/**
 *
 * This class implements the content type configuration object.  It can load a XML file
 * and then can used to answer questions about the content types and extensions in the 
 * file.
 * 
 *
 */

public class BlockedContentConfig extends XmlObjectReader
{
	//
	// Various constants used throughout the class 
	//
	private static String moduleName = "utilBlockedContent";
	private TreeSet<utilBlockedContentGroupInfo> contentGroups = null;
	private HashMap<String,utilBlockedContentGroupInfo> groupsByKey = null;
	private String fileName = null;
	private FileUtils fileHelper = null;
	private utilBlockedContentGroupInfo defaultGroup = null;
	private static String configFileName = "extensions.cfg";
	private static String htmlContentType = "text/html";
	private static String textContentPrefix = "text/";

	/**
	 * 
	 * This method is the constructor for the class.  It requires an input name (fileName) 
	 * that is the path to the XML configuration file.
	 * @param fileName The path to the XML parameter file.
	 * 
	 */
	public BlockedContentConfig(String fileName)
	{
		//
		// Let the parent class handle the XML file.
		//
		super(fileName);
		// Kept so that parseData and save work on the same path that the parent class reads from.
		this.fileName = fileName;
		this.fileHelper = new FileUtils();
		
	}	
		
	/**
	 * 
	 * This method loads the XML configuration (writing a default file first if none exists) and loads all
	 * member variables from it.
	 * 
	 * @return True if we parse successfully and false in the case of an error.
	 */
	@Override
	public boolean parseData()
	{
		// The result of the parent parse is returned unchanged. The file bootstrap steps below
		// never make this method report failure.
		boolean results = true;
		boolean doSave = false;

		//
		// Create the blocked content group to create an entry for anything that is unlisted in the xml configuration file.  This will be the default
		// all catch-all value.  If we find one in the configuration file it will overwrite this object.
		//
		this.contentGroups = new TreeSet();
		this.groupsByKey = new HashMap();
		this.defaultGroup = new utilBlockedContentGroupInfo();
		this.defaultGroup.propKeywordSet("advancedsettings.filtersettings.blockcontent.pre.other.label");
		this.defaultGroup.overrideNameSet("");
		// Index 900 is the same catch-all index that getDefaultXml writes. The built-in groups use
		// 901 to 908.
		this.defaultGroup.catIndexSet("900");
	
		//
		// If we don't have a config file yet then we remember that so we can save one when we're done.
		//
		if (this.fileHelper.fileExists(this.fileName) == false)
		{
			// When neither the config file nor its backup exists, a default file is written first
			// so that the parent parse has something to read. After the parse, it is rewritten
			// from the parsed state.
			if(this.fileHelper.fileExists(this.fileName+".save") == false)
			{
				saveDefault();
				doSave = true;
			}
			else
			{
				// The backup that save() left behind is restored into place. It is not saved again
				// afterwards, so the ".save" copy stays as it was.
				this.fileHelper.copyFile(this.fileName+".save", this.fileName);
				doSave = false;  // do not save the startup policy
			}
		}
		
		// chain to the parent method for the general startup activity
		results = super.parseData();
		
		//
		// If we didn't load a config file then save this one so we have a starting point.
		//
		if(doSave == true)
		{
			// save() first copies the current file to ".save" and then writes the XML built from
			// the groups loaded just now; the default groups are indexed too, so the block pages
			// find an extension's or content type's group from the first load on.
			save();
			this.rebuildIndex();
		}
		else
		{
			// rebuildIndex only adds or overwrites keys. Entries that addBlockedContent put in
			// during the parse stay unless a group lists the same content type.
			this.rebuildIndex();
		}
		return(results);
	}
	
	/**
	 * 
	 * This method is implemented from the parent class.  It is used once an object 
	 * has been parsed from the XML document.
	 * 
	 * @param obj The object to be finished.
	 */
	@Override
	public void finishObject(Object obj)
	{
		//
		// Group objects become the default group or are added to the group set.  A TreeSet holds
		// additional blocked content types.
		//
		if(obj instanceof utilBlockedContentGroupInfo)
		{
			// Objects that are neither a group nor a TreeSet are ignored.
			utilBlockedContentGroupInfo tmpContentGroup = (utilBlockedContentGroupInfo)obj;

			//
			// If it is the default then we use this object as the default for any content type not in this config file.  Otherwise,
			// add the object onto the TreeSet for indexing later.
			//
			if(tmpContentGroup.isDefault() == true)
			{
				this.defaultGroup = tmpContentGroup;
			}
			else
			{
				this.contentGroups.add(tmpContentGroup);
			}
		}
		else if ( obj instanceof TreeSet) {
			// A TreeSet in the XML holds the blocked content types. They go to the startup policy
			// rather than into a group.
			this.addBlockedContent((TreeSet)obj);
		}
	}
	

	/**
	 * Imports the text file "extensions.cfg" from the database path into the startup policy's
	 * blocked content. Nothing happens when there is no startup policy.
	 */
	public void loadFromFile() {

		// Load the Startup Policy so we can populate it

		policyDataBlockContent startupPolicy = (policyDataBlockContent) PolicyRegistry.getInstance().getStartupPolicy("Default", "BLOCK_CONTENT");
		if(startupPolicy != null) {

			//
			// Set defaults for the policy.
			//
			startupPolicy.setDefaultValues();

			FileUtils fileUtils = new FileUtils();


			//
			// Convert the policy if it currently is in the text format (extensions.cfg)
			//

			//
			// Read the contents of the text policy file.
			//

			String inputText = fileUtils.getFile(utilProductPaths.createDbPath(BlockedContentConfig.configFileName), true);

			ArrayList<String> parsedStrings;
			String tmpText;

			//
			// If we successfully read the text then clean it up so we can load it into the xml format.
			//
			if(inputText.equals("ERROR") == false)
			{


				// Split the config's

				parsedStrings = StringUtil.tokenize(inputText, "\r\n");
				if (parsedStrings != null) {

					Iterator iter = parsedStrings.iterator();
					while (iter.hasNext()) {

						tmpText = (String)iter.next();

						// Lines that contain "COUNT" anywhere, and lines starting with "#", are
						// skipped. Every other line, even a blank one, goes to the policy.
						if (tmpText.indexOf("COUNT") == -1 && !tmpText.startsWith("#") )
						{

							// Add to the policy, check if for /* so we can remove
							if (tmpText.endsWith("/*")) {
								startupPolicy.setBlockedContent(tmpText.toLowerCase().substring(0,tmpText.length()-2));
							} else {
								startupPolicy.setBlockedContent(tmpText.toLowerCase());
							}

						}
					}

				} else {
					if(logging.getInstance().perrReady()) logging.getInstance().perr(moduleName,
							"convertTextToXml" ,"ERROR: No tokens found (" +inputText + ")");
				}

			}
			else
			{
				if(logging.getInstance().perrReady()) logging.getInstance().perr(moduleName,
						"convertTextToXml" ,"ERROR: Could not read (" +  BlockedContentConfig.configFileName + ")");
			}

			// Both the policy and this config are saved even when the text file could not be read
			// or was empty.
			PolicyRegistry.getInstance().save();

			this.save();
		}

	}

	/**
	 * Adds each content type to the startup policy and gives unmapped types the current default
	 * group in the lookup index. Both the policy and this file are saved afterwards, even when the
	 * set is null.
	 */
	public void addBlockedContent(TreeSet contentTypes  ) {
		policyDataBlockContent startupPolicy = (policyDataBlockContent) PolicyRegistry.getInstance().getStartupPolicy("Default", "BLOCK_CONTENT");
		if (contentTypes != null && startupPolicy != null) {
			Iterator iter = contentTypes.iterator();

			while (iter.hasNext()) {
				String content = ((String)iter.next()).toLowerCase();
				// "text/html" and the bare prefix "text/" are never added. The comparison uses the
				// lowercased value, so "TEXT/HTML" is skipped too.
				if (!(content.equals(BlockedContentConfig.htmlContentType) ||
						content.equals(BlockedContentConfig.textContentPrefix))) {

					// An existing mapping is kept, so a type that already belongs to a group is
					// not moved to the default group.
					if (!this.groupsByKey.containsKey(content)) {
						// This runs before the index is built and needs groupsByKey to be
						// non-null. parseData creates it before the parent parse.
						this.groupsByKey.put(content, this.defaultGroup);
					}
					startupPolicy.setBlockedContent(content);
				}
			}

		}

		PolicyRegistry.getInstance().save();

		this.save();

	}
	
	/**
	 * 
	 * This method assumes that the list has been loaded from the XML configuration and builds and 
	 * index of content type to content type group object for rapid lookup.  It can be called to rebuild the index
	 * if the list is updated.
	 */
	public void rebuildIndex()
	{
		// The index is never cleared here. Keys left over from an earlier build stay until a group
		// lists them again.
		if(this.contentGroups != null)
		{
			utilBlockedContentGroupInfo currentContentGroup = null;
			Iterator curIter;
			String currentContentType = null;
	
			//
			// Pull the next group and get it's command group object.
			//
			for(Iterator i = this.contentGroups.iterator(); i.hasNext(); )
			{
				currentContentGroup = (utilBlockedContentGroupInfo)i.next();
				
				//
				// For each of the content types in the current group map the content type name to the group.
				//
				for(curIter = currentContentGroup.contentIteratorGet(); curIter.hasNext(); )
				{
					currentContentType = (String)curIter.next();
					// When two groups list the same content type, the later group in TreeSet order
					// wins.
					this.groupsByKey.put(currentContentType, currentContentGroup);
				}
			}
		}
		else
		{
			// A null index makes every getGroupBy lookup return null, so callers get the default
			// group's name.
			this.groupsByKey = null;
		}
	}

	/**
	 * 
	 * This method looks at a line of text and pulls out the extension of the object.
	 * 
	 * @param inContent The line of text to parse.
	 * 
	 * @return The extension, which starts at the last '.' in the string and ends before any '?' that follows it, in lower case.
	 * If no extension is defined then the returned string is the original string in lower case.
	 */
	public static String getExtension(String inContent)
	{
		int startChar = 0;
		int extensionIndex = inContent.lastIndexOf('.');
		int queryIndex = inContent.indexOf('?');
		String extension;

		// A dot at index 0, or no dot at all, returns the whole input lowercased. For example,
		// "README" gives "readme".
		if (extensionIndex > startChar)
		{
			// The '?' bounds the result only when it comes after the dot. For example, "a?b.c"
			// gives ".c".
			extension = inContent.substring(extensionIndex, (queryIndex > extensionIndex ? queryIndex : inContent.length()));
		}
		else
		{
			extension = inContent;
		}

		//
		// Lowercase everything
		//
		return(extension.toLowerCase());
	}
	
	/**
	 * 
	 * This method looks at a line of text and pulls out the file name.
	 * 
	 * @param inContent The line of text to parse.
	 * 
	 * @return The file name, which is everything following the last '/' in the string up to any '?' that follows it, in lower case.
	 */
	public static String getFileName(String inContent)
	{
		int startChar = 0;
		int extensionIndex = inContent.lastIndexOf('/');
		int queryIndex = inContent.indexOf('?');
		String extension;
		
		// A slash at index 0, or a slash as the last character, returns the whole input
		// lowercased. For example, "/dir/File.zip?q" gives "file.zip", but "dir/" gives "dir/".
		if((extensionIndex > startChar) && ((extensionIndex + 1) < inContent.length()))
		{
			extension = inContent.substring((extensionIndex + 1), (queryIndex > (extensionIndex + 1) ? queryIndex : inContent.length()));
		}
		else
		{
			extension = inContent;
		}

		//
		// Lowercase everything
		//
		return(extension.toLowerCase());
	}	
	
	/**
	 * 
	 * This method checks an extension and returns the name of the command group with which it is associated in the 
	 * startup configuration file.
	 * 
	 * @param fileExtension The extension to be checked.
	 * 
	 * @return The name of the command group to which this extension belongs, or the default group's name if there is no 
	 * command group defined in the configuration file for this file extension.
	 */
	public String getExtensionCategoryName(String fileExtension)
	{
		// The default group's name is the result whenever the lookup finds no group.
		String results = this.defaultGroup.nameGet();
		utilBlockedContentGroupInfo groupInfo; 
		
		if(logging.getInstance().pmedReady()) logging.getInstance().pmed(BlockedContentConfig.moduleName, "getExtensionCategoryName", "Checking the category name for extension (" + fileExtension + ")");

		//
		// Pull the group for this extension and check the group name.  If there is no group defined for the extension then we return the default 
		// startup custom category.
		//
		groupInfo = this.getGroupByExtension(fileExtension);
		if(groupInfo != null)
		{
			results = groupInfo.nameGet();
		}
				
		if(logging.getInstance().pminReady()) logging.getInstance().pmin(BlockedContentConfig.moduleName, "getExtensionCategoryName", "Extension of (" + fileExtension + ") is categorized as (" + results + ")");
		return(results);
	}

	/**
	 * 
	 * This method checks a content type and returns the name of the command group with which it is associated in the 
	 * startup configuration file.
	 * 
	 * @param contentType The content type to be checked.
	 * 
	 * @return The name of the command group to which this content type belongs, or the default group's name if there is no 
	 * command group defined in the configuration file for this content type.
	 */
	public String getContentCategoryName(String contentType)
	{
		String methodName = "getContentCategoryName";
		String results = this.defaultGroup.nameGet();
		utilBlockedContentGroupInfo groupInfo; 
		
		if(logging.getInstance().pmedReady()) logging.getInstance().pmed(BlockedContentConfig.moduleName, methodName, "Checking the category for content-type (" + contentType + ")");

		//
		// Pull the group for this content type and check the group name.  If there is no group defined for the content type then we return the default 
		// startup custom category.
		//
		groupInfo = this.getGroupByContent(contentType);
		if(groupInfo != null)
		{
			results = groupInfo.nameGet();
		}
				
		if(logging.getInstance().pminReady()) logging.getInstance().pmin(BlockedContentConfig.moduleName, methodName, "ContentType (" + contentType + ") is categorized as (" + results + ")");
		return(results);
	}	
	
	
	/**
	 * Returns null when nothing matches, so callers can substitute the default group.
	 */
	public utilBlockedContentGroupInfo getGroupByContent(String contentType)
	{
		utilBlockedContentGroupInfo results = null;
		
		if(logging.getInstance().pmedReady()) logging.getInstance().pmed(BlockedContentConfig.moduleName, "getUtilBlockedContentGroupInfoByContent", "Getting the blocked info object for content-type (" + contentType + ")");	
		
		//
		// Check for a valid content type and have the index built.
		//
		if((contentType != null) && (this.groupsByKey != null))
		{
			if(this.groupsByKey.isEmpty() == false)
			{
				//
				// First try and match the entire content type.  If it is not found, try matching the part up to and including the '/' (e.g. text/).
				//
				results =  this.groupsByKey.get(contentType.toLowerCase());
				if(results == null)
				{
					// The slash position comes from the original string and is applied to the
					// lowercased one. For example, "Image/PNG" first tries "image/png" and then
					// "image/".
					int slashIndex = contentType.indexOf('/');
					if(slashIndex != -1)
					{
						results = this.groupsByKey.get(contentType.toLowerCase().substring(0, (slashIndex + 1)));
					}
				}
			}
			else
			{
				if(logging.getInstance().pmedReady()) logging.getInstance().pmed(BlockedContentConfig.moduleName, "getUtilBlockedContentGroupInfoByContent", "WARNING: Group Info list is empty.");	
			}

		}
		
		if(logging.getInstance().pmedReady()) logging.getInstance().pmed(BlockedContentConfig.moduleName, "getUtilBlockedContentGroupInfoByContent", "Blocked info object for content-type (" + contentType + ") -> (" + results + ")");	
		return(results);
	}
	
	/**
	 * Extensions are normalised through getExtension first. For example, "photo.JPG?x" is looked
	 * up as ".jpg".
	 */
	public utilBlockedContentGroupInfo getGroupByExtension(String extension)
	{
		utilBlockedContentGroupInfo results = null;
		
		if(logging.getInstance().pmedReady()) logging.getInstance().pmed(BlockedContentConfig.moduleName, "getUtilBlockedContentGroupInfoByExtension", "Getting the blocked info object for extension (" + extension + ")");		
		
		//
		// Check for a valid content object and have the index built.
		//
		if((extension != null) && (this.groupsByKey != null))
		{
			if(this.groupsByKey.isEmpty() == false)
			{
				String realExtension = BlockedContentConfig.getExtension(extension);
				results =  this.groupsByKey.get(realExtension.toLowerCase());
			}
			else
			{
				if(logging.getInstance().pmedReady()) logging.getInstance().pmed(BlockedContentConfig.moduleName, "getUtilBlockedContentGroupInfoByExtension", "WARNING: Group Info list is empty.");	
			}
			
		}
		
		if(logging.getInstance().pmedReady()) logging.getInstance().pmed(BlockedContentConfig.moduleName, "getUtilBlockedContentGroupInfoByExtension", "Blocked info object for extension (" + extension + ") -> (" + results + ")");	
		return(results);
	}
	
	/**
	 * Returns null instead of an empty iterator before parseData has run.
	 */
	public Iterator groupIterator()
	{
		Iterator results = null;
		if(this.contentGroups != null)
		{
			results = this.contentGroups.iterator();
		}
		
		return(results);
	}
	
	/**
	 * Matches on the group's numeric index, e.g. 905 for the default images group.
	 */
	public String getCategoryName(Integer categoryIndex)
	{
		String results = null;
		Iterator curIter;
		utilBlockedContentGroupInfo curGroup;
		
		//
		// Pull all of the group and look for a group index match.
		//
		for(curIter = this.contentGroups.iterator(); curIter.hasNext(); )
		{
			curGroup = (utilBlockedContentGroupInfo)curIter.next();
			if(curGroup.catIndexGet() == categoryIndex.intValue())
			{
				results = curGroup.nameGet();
				break;
			}
		}
		
		//
		// If no match then just grab the first name.
		//
		if(results == null)
		{
			// With no match, the name comes from whichever group the HashMap yields first. That
			// order is unspecified, so the result may differ between runs.
			curIter = this.groupsByKey.values().iterator();
			if(curIter.hasNext() == true)
			{
				curGroup = (utilBlockedContentGroupInfo)curIter.next();
				results = curGroup.nameGet();
			}
		}
		
		if(results == null)
		{
			// This is reached only when the index is empty.
			results = this.defaultGroup.nameGet();
		}
		
		return(results);
	}

	/**
	 * This is all or nothing. Entries are removed from contentSet only when every content type of
	 * blockedAcc is in it. On a partial match, the set is left untouched and false is returned.
	 */
	public boolean removeMatchingContent(HashSet contentSet, utilBlockedContentGroupInfo blockedAcc)
	{
		boolean results = false;
			
		//
		// Check for valid inputs
		//
		if((blockedAcc != null) && (contentSet != null) && (contentSet.isEmpty() == false))
		{
			//
			// Make sure that the remove set is all contained in the input set.
			//
			results = true;
			// The check stops at the first missing type.
			for(Iterator i = blockedAcc.contentIteratorGet(); (i.hasNext() == true) && (results == true);)
			{
				results = contentSet.contains(((String)i.next()));
			}
			
			//
			// If we pass the check then all entries in the remove set is located in the input set and we can remove them
			// from the input set.
			//
			if(results == true)
			{
				for(Iterator i = blockedAcc.contentIteratorGet(); i.hasNext() == true;)
				{
					contentSet.remove(((String)i.next()));
				}
			}
		}
		
		return(results);
	}

	
	
	
	/**
	 * 
	 * This method is called to get a string that represents the contents of this object.
	 * 
	 * @return The list of content category groups.
	 */
	@Override
	public String toString()
	{
		StringBuffer retBuf = new StringBuffer();
		Iterator curIter;
		
		retBuf.append("\n***************************************************************\n");
		retBuf.append("Content Category Info\n");
		if(this.contentGroups != null)
		{
			//
			// Just walk the group info from class and print it to the buffer.
			//
			for(curIter = this.contentGroups.iterator(); curIter.hasNext(); )
			{
				retBuf.append("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n");
				retBuf.append((utilBlockedContentGroupInfo)curIter.next());
				retBuf.append("\n");
				retBuf.append("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n");
			}
		}
		else
		{
			retBuf.append("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n");
			retBuf.append("No content category info available\n");				
			retBuf.append("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n");
		}
		retBuf.append("Blocked Content\n");
		retBuf.append("***************************************************************\n");
		return(retBuf.toString());
	}
	
	/**
	 * 
	 * This method is called to get an XML equivalent of the extension and category group configuration.
	 * @return The xml document.
	 */
	public String getConfigXml()
	{
		StringBuffer buf = new StringBuffer();
		utilBlockedContentGroupInfo currentCategory;
		
		buf.append("<top>\n");
		buf.append(this.defaultGroup.toXml());
		buf.append("\n");
		for(Iterator i = this.contentGroups.iterator(); i.hasNext();)
		{
			currentCategory = (utilBlockedContentGroupInfo)i.next();
			buf.append(currentCategory.toXml());
			buf.append("\n");
		}
		buf.append("</top>\n");
		
		return(buf.toString());
	}
	
	public String getDefaultXml()
	{
		StringBuffer buf = new StringBuffer();

		utilBlockedContentGroupInfo tmpGroup = null;
		buf.append("<top>\n");
		
		//
		// Create the blocked content group to create an entry for anything that is unlisted in the xml configuration file.  This will be the default
		// all catch-all value.
		//
		tmpGroup = new utilBlockedContentGroupInfo();
		tmpGroup.propKeywordSet("advancedsettings.filtersettings.blockcontent.pre.other.label");
		tmpGroup.overrideNameSet("");
		tmpGroup.catIndexSet("900");
		buf.append(tmpGroup.toXml());
		buf.append("\n");

		//
		// Now populate a group of default values to make it easier to load a default configuration.  Each
		// previous line populated a single group.  The block of lines after this one will populate one
		// group each with the content types we think should be blocked.
		//		
		tmpGroup = new utilBlockedContentGroupInfo();
		tmpGroup.propKeywordSet("advancedsettings.filtersettings.blockcontent.pre.animation.label");
		tmpGroup.overrideNameSet("");
		tmpGroup.catIndexSet("901");
		// Extension keys carry their leading dot, because getExtension returns ".swf" and not
		// "swf".
		tmpGroup.contentAdd(".swf");
		tmpGroup.contentAdd(".jar");	
		buf.append(tmpGroup.toXml());
		buf.append("\n");
		
		//
		// Now populate a group of default values to make it easier to load a default configuration.  Each
		// previous line populated a single group.  The block of lines after this one will populate one
		// group each with the content types we think should be blocked.
		//		
		tmpGroup = new utilBlockedContentGroupInfo();
		tmpGroup.propKeywordSet("advancedsettings.filtersettings.blockcontent.pre.audio.label");
		tmpGroup.overrideNameSet("");
		tmpGroup.catIndexSet("902");
		tmpGroup.contentAdd(".mp3");
		tmpGroup.contentAdd(".wav");
		tmpGroup.contentAdd(".ram");
		// Type keys that end in "/" match any subtype through the prefix fallback in
		// getGroupByContent. For example, "audio/mpeg" falls back to "audio/".
		tmpGroup.contentAdd("audio/");
		buf.append(tmpGroup.toXml());
		buf.append("\n");
		
		//
		// Now populate a group of default values to make it easier to load a default configuration.  Each
		// previous line populated a single group.  The block of lines after this one will populate one
		// group each with the content types we think should be blocked.
		//		
		tmpGroup = new utilBlockedContentGroupInfo();
		tmpGroup.propKeywordSet("advancedsettings.filtersettings.blockcontent.pre.docs.label");
		tmpGroup.overrideNameSet("");
		tmpGroup.catIndexSet("903");
		tmpGroup.contentAdd(".doc");
		tmpGroup.contentAdd(".pdf");
		buf.append(tmpGroup.toXml());
		buf.append("\n");

		//
		// Now populate a group of default values to make it easier to load a default configuration.  Each
		// previous line populated a single group.  The block of lines after this one will populate one
		// group each with the content types we think should be blocked.
		//		
		tmpGroup = new utilBlockedContentGroupInfo();
		tmpGroup.propKeywordSet("advancedsettings.filtersettings.blockcontent.pre.downloads.label");
		tmpGroup.overrideNameSet("");
		tmpGroup.catIndexSet("904");
		tmpGroup.contentAdd(".zip");
		tmpGroup.contentAdd(".tar");
		tmpGroup.contentAdd(".gz");
		tmpGroup.contentAdd(".exe");
		buf.append(tmpGroup.toXml());
		buf.append("\n");

		//
		// Now populate a group of default values to make it easier to load a default configuration.  Each
		// previous line populated a single group.  The block of lines after this one will populate one
		// group each with the content types we think should be blocked.
		//		
		tmpGroup = new utilBlockedContentGroupInfo();
		tmpGroup.propKeywordSet("advancedsettings.filtersettings.blockcontent.pre.images.label");
		tmpGroup.overrideNameSet("");
		tmpGroup.catIndexSet("905");
		tmpGroup.contentAdd(".jpg");
		tmpGroup.contentAdd(".gif");
		tmpGroup.contentAdd(".bmp");
		tmpGroup.contentAdd("image/");
		buf.append(tmpGroup.toXml());
		buf.append("\n");

		//
		// Now populate a group of default values to make it easier to load a default configuration.  Each
		// previous line populated a single group.  The block of lines after this one will populate one
		// group each with the content types we think should be blocked.
		//		
		tmpGroup = new utilBlockedContentGroupInfo();
		tmpGroup.propKeywordSet("advancedsettings.filtersettings.blockcontent.pre.spyware.label");
		tmpGroup.overrideNameSet("");
		tmpGroup.catIndexSet("906");
		tmpGroup.contentAdd(".ods");
		tmpGroup.contentAdd("application/oleobject");
		buf.append(tmpGroup.toXml());
		buf.append("\n");
		
		//
		// Now populate a group of default values to make it easier to load a default configuration.  Each
		// previous line populated a single group.  The block of lines after this one will populate one
		// group each with the content types we think should be blocked.
		//		
		tmpGroup = new utilBlockedContentGroupInfo();
		tmpGroup.propKeywordSet("advancedsettings.filtersettings.blockcontent.pre.video.label");
		tmpGroup.overrideNameSet("");
		tmpGroup.catIndexSet("907");
		tmpGroup.contentAdd(".mpeg");
		tmpGroup.contentAdd(".mov");
		tmpGroup.contentAdd(".qtm");
		tmpGroup.contentAdd("video/");
		tmpGroup.contentAdd("application/x-fcs");
		buf.append(tmpGroup.toXml());
		buf.append("\n");
		
		//
		// Now populate a group of default values to make it easier to load a default configuration.  Each
		// previous line populated a single group.  The block of lines after this one will populate one
		// group each with the content types we think should be blocked.
		//		
		tmpGroup = new utilBlockedContentGroupInfo();
		tmpGroup.propKeywordSet("advancedsettings.filtersettings.blockcontent.pre.scripting.label");
		tmpGroup.overrideNameSet("");
		tmpGroup.catIndexSet("908");
		tmpGroup.contentAdd(".vbs");
		tmpGroup.contentAdd(".js");
		buf.append(tmpGroup.toXml());
		buf.append("\n");
		
		//
		// After we have dumped the defaults from this class we need to dump the default 
		// blocked content
		//
		tmpGroup = new utilBlockedContentGroupInfo();
		
		// An empty TreeSet element makes the parser hand an empty set to finishObject.
		// addBlockedContent then saves the policy and this file during the first parse.
		buf.append("\t<new class=\"java.util.TreeSet\">\n");
		buf.append("\t</new>\n");
		
		buf.append("</top>\n");
		return(buf.toString());
	}
	
	
	/**
	 * 
	 * This method is called to get an XML equivalent of the extension and category group configuration and 
	 * write it to the XML config file.
	 * @return True if we are successful and false otherwise.
	 */
	public boolean save()
	{
		boolean results = true;
		
		//
		// Backup the current file so we can restore the previous file on parse error.
		//
		this.fileHelper.copyFile(this.fileName, this.fileName + ".save");
		

		//
		// Try and save the file.  Getting a false from putFile means that we could not write the file.
		//
		if(this.fileHelper.putFile(this.fileName, this.getConfigXml(), true) == false)
		{
			results = false;
			if(logging.getInstance().perrReady()) logging.getInstance().perr(BlockedContentConfig.moduleName, "apply", "ERROR: Could not write (" + this + ") to file(" + this.fileName + ") with putFile");	
		}
		
		return(results);
	}
	
	/**
	 * 
	 * Method to write default configuration data to the XML file.
	 * @return True if successful and false otherwise.
	 */
	public boolean saveDefault()
	{
		boolean results = true;
		

		//
		// Try and write the default configuration.  Getting a false from putFile means that we could not write the file.
		//
		if(this.fileHelper.putFile(this.fileName, this.getDefaultXml(), true) == false)
		{
			results = false;
			if(logging.getInstance().perrReady()) logging.getInstance().perr(BlockedContentConfig.moduleName, "applyDefault", "ERROR: Could not write default (" + this + ") to file(" + this.fileName + ") with putFile");	
		}
		
		return(results);
	}
	
	public String getDefaultName()
	{
		// This follows whichever group is the default at the time, so after a parse it may be the
		// group read from the file.
		return(this.defaultGroup.nameGet());
	}
	

	/*
	 * The names the block pages, the real-time log and the policies use: the group of a content
	 * type or of an extension, the name of a category index, and reading the content file.
	 */
	public utilBlockedContentGroupInfo getContentTypeGroup(String contentType)
	{
		return getGroupByContent(contentType);
	}

	public utilBlockedContentGroupInfo contentTypeGroupGet(String contentType)
	{
		return getGroupByContent(contentType);
	}

	public utilBlockedContentGroupInfo getExtensionGroup(String extension)
	{
		return getGroupByExtension(extension);
	}

	public utilBlockedContentGroupInfo extensionGroupGet(String extension)
	{
		return getGroupByExtension(extension);
	}

	public String removeCustomCategory(Integer categoryIndex)
	{
		return getCategoryName(categoryIndex);
	}

	public void load()
	{
		parseData();
	}

	/**
	 * The names the server uses when it writes the content files (getConfigXml and getDefaultXml).
	 */
	public String getContentXml()
	{
		return getConfigXml();
	}

	public String getDefaultContentXml()
	{
		return getDefaultXml();
	}
}
