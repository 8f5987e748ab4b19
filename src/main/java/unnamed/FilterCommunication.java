package unnamed;

import java.io.File;
import java.io.FilenameFilter;

import wc.utils.list.listhackInterface;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public class FilterCommunication  extends FilterCommMaster {

	private static final String logComponent = "cbsFilterComm";
	
	/**
	 * Sends event 0.
	 * 
	 * @return <code>boolean</code>
	 */
	@Override
	public boolean isReady(){	
		// Each method here only maps to a numeric event code; the meaning of each code lies with
		// the receiver.
		return sendEvent(0);
	}
	
	/**
	 * Sends event 1.
	 * 
	 * @return <code>boolean</code>
	 */
	@Override
	public boolean isConnected(){
		return sendEvent(1);
	}

	/**
	 * Copies new or changed list data files from "data" to "data_isa"
	 * when the native list plugin is used.
	 * 
	 * @return <code>boolean</code> false if the native list files were already up to date
	 */
	public boolean copyNativeListFiles(){
		// Stays true when the native list plugin is not in use, so callers then always trigger a
		// reload.
		boolean returnBoolean = true;
		
		if(listhackInterface.getInstance().getStandardListPlugin().isNativeListPlugin()){
			
			try{
				String fullFileName;
				String fullCopyFileName;
				
				FileUtils.makeDirectories(utilProductPaths.createPluginPath("data_isa"));
				
				final File dataDirectoryList = new File(utilProductPaths.createPluginPath("data"));
				// Files ending in ".NEW" or "_list" are never copied.
				final String[] fileArray = dataDirectoryList.list(new FilenameFilter() {
					@Override
					public boolean accept(final File dir, final String name) {
						
						if((name.endsWith(".NEW")||name.endsWith("_list"))){
							return false;
						}else{
							return true;
						}
						
					}
				});
				
				// From here the result is true only if at least one file was copied; an error
				// partway keeps whatever was set so far.
				returnBoolean = false;
				
				for(int index=0;index<fileArray.length;index++){
				
					fullFileName = utilProductPaths.createPluginPath("data" + utilProductPaths.getFileSeparator() + fileArray[index]);
					fullCopyFileName = utilProductPaths.createPluginPath("data_isa" + utilProductPaths.getFileSeparator() + fileArray[index]);
					
					File fullFile = new File(fullFileName);
					File fullCopyFile = new File(fullCopyFileName);
					
					if(fullCopyFile.exists()){
						// A file counts as changed when its timestamp or size differs; equal size
						// and time are taken as identical content.
						if(fullCopyFile.lastModified()!=fullFile.lastModified() ||
								fullCopyFile.length()!=fullFile.length()){
							//changed file.
							if (logging.getInstance().pminReady()){
								logging.getInstance().pmin(
										logComponent,
										"sendReloadTables",
										"Copying (" + fullFileName + ") to (" + fullCopyFileName + ")");
							}
							FileUtils.copyFile(fullFileName,fullCopyFileName);
							returnBoolean = true;
						}else{
							//same file.
						}
					}else{
						//does not exist.
						if (logging.getInstance().pminReady()){
							logging.getInstance().pmin(
									logComponent,
									"sendReloadTables",
									"Copying (" + fullFileName + ") to (" + fullCopyFileName + ")");
						}
						FileUtils.copyFile(fullFileName,fullCopyFileName);
						returnBoolean = true;
					}
				}
			}catch(Exception e){
				if (logging.getInstance().perrReady()){
					logging.getInstance().perr(
							logComponent,
							"sendReloadTables",
							"ERROR: Unable to copy files. " + e);
				}
			}
		}
		
		return returnBoolean;
	}
	/**
	 * Sends event 2 with "tables" when list files were copied.
	 * 
	 * @return <code>boolean</code>
	 */
	@Override
	public boolean isInitialized(){
		boolean returnValue = true;
		
		if(copyNativeListFiles()){
			//call for list table reload
		
			returnValue = sendEventWithArgument(2,"tables");
		
		}
		
		return returnValue;
	}
	
	/**
	 * Sends event 2 with the given argument.
	 * 
	 * @return <code>boolean</code>
	 */
	@Override
	public boolean isAllowed(String event){
		
		// The event name matches without case; only "list" and "policies" refresh the copies
		// first, and the reload is sent either way.
		if(event.equalsIgnoreCase("list")||event.equalsIgnoreCase("policies")){
			//call for list table reload in case there is a different version.
			copyNativeListFiles();
		}
		
		return sendEventWithArgument(2,event);
	}
	
	/**
	 * Sends event 3.
	 * 
	 * @return <code>boolean</code>
	 */
	@Override
	public boolean isRunning(){
		return sendEvent(3);
	}
	
	/**
	 * Sends event 4.
	 * 
	 * @return <code>boolean</code>
	 */
	@Override
	public boolean isHealthy(){
		return sendEvent(4);
	}
	
	/**
	 * Sends event 5.
	 * 
	 * @return <code>boolean</code>
	 */
	public boolean reloadProfiles(){
		return sendEvent(5);
	}
	
	/**
	 * Sends event 6.
	 * 
	 * @return <code>boolean</code>
	 */
	@Override
	public boolean canRetry(){
		return sendEvent(6);
	}

	/**
	 * Sends event 7.
	 * 
	 * @return <code>boolean</code>
	 */
	@Override
	public boolean canSend(){
		return sendEvent(7);
	}

	/**
	 * Sends event 8.
	 * 
	 * @return <code>boolean</code>
	 */
	@Override
	public boolean canReceive(){
		return sendEvent(8);
	}

	/**
	 * Sends event 9.
	 * 
	 * @return <code>boolean</code>
	 */
	@Override
	public boolean canClose(){
		return sendEvent(9);
	}

	/**
	 * Sends event 10.
	 * 
	 * @return <code>boolean</code>
	 */
	@Override
	public boolean canFlush(){
		return sendEvent(10);
	}
	
	/**
	 * Sends event 11 with the given argument.
	 * 
	 * @return <code>boolean</code>
	 */
	@Override
	public boolean acceptsCommand(String command){
		return sendEventWithArgument(11,command);
	}
	
	/**
	 * Sends event 12 with the given argument.
	 * 
	 * @return <code>boolean</code>
	 */
	@Override
	public boolean acceptsParameter(String parameter){
		return sendEventWithArgument(12,parameter);
	}
	
	/**
	 * Sends event 13 with the given argument.
	 * 
	 * @return <code>boolean</code>
	 */
	@Override
	public boolean acceptsArgument(String argument){
		return sendEventWithArgument(13,argument);
	}
	
	/**
	 * Sends event 14.
	 * 
	 * @return <code>boolean</code>
	 */
	@Override
	public boolean canSuspend(){
		return sendEvent(14);
	}
	
	/**
	 * Reloads list 2 when list files were copied.
	 * 
	 * @return <code>boolean</code>
	 */
	@Override
	public boolean canResume(){
		
		// Returns false when nothing was copied, unlike isInitialized, which then returns true.
		boolean returnValue = false;
		
		if(copyNativeListFiles()){
			//call for list table reload
	
			returnValue = isAllowed("list[2]");
		}
		
		return returnValue;
	}
	
	/**
	 * Reloads list 4 when list files were copied.
	 * 
	 * @return <code>boolean</code>
	 */
	@Override
	public boolean canStop(){
		
		boolean returnValue = false;
		
		if(copyNativeListFiles()){
			//call for list table reload
	
			returnValue = isAllowed("list[4]");
		}
		
		return returnValue;
	}

}
