/*
 * Manages a dedicated iptables chain of per-source drop and log rules, and counts the drop rules
 * that the chain lists. Each public method fills the shared static command list and calls
 * runCommand. runCommand runs the iptables binary and leaves its output and error text in the
 * static stdOutput and stdError buffers, which callers read right afterwards, so calls must not
 * overlap. addBlockRule first asks recordBlock, which remembers each source address, protocol and
 * port already blocked in blockedHosts and skips duplicates. When the recorded entries pass the
 * configured maximum, recordBlock flushes both the chain and the map.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProperties;

public class SnifferIpTables
{
	private static final String loggerName = "snifferIpTables";
    private static final String iptablesPath = "/sbin/iptables";
    private static final String chainName = "Protocols";
    
    /**
     * Arguments after the binary; the listing prints one row per rule starting with its target,
     * which the count methods test.
     */
    private static final String[] listArgs = new String[] { 
    	    "--list",
    	    chainName
    };
    
    private static final String[] flushArgs = new String[] { 
    	    "--flush",
    	    chainName
    };
    
    private static final String[] blockArgs = new String[] { 
    	    "--append",
    	    chainName,
    	    "--protocol",
    	    "{0}",
    	    "--source",
    	    "{1}",
    	    "--source-port",
    	    "{2}",
    	    "--jump",
    	    "DROP"
    };
    
    /**
     * Same match as blockArgs, but jumps to LOG at debug level with the prefix " BLOCKED ", so
     * matching packets are logged instead of dropped.
     */
    private static final String[] logArgs = new String[] { 
    	    "--append",
    	    chainName,
    	    "--protocol",
    	    "{0}",
    	    "--source",
    	    "{1}",
    	    "--source-port",
    	    "{2}",
    	    "--jump",
    	    "LOG",
    	    "--log-level",
    	    "debug",
    	    "--log-prefix",
    	    " BLOCKED "
    };
    
    /**
     * Shared scratch array; addLogRule and addBlockRule overwrite all three slots before
     * formatting, so these initial values are never used as arguments.
     */
    private static String[] ruleParams = new String[] {
    		"tcp/udp",
    		"ip",
    		"port"
    };
    
    /**
     * Rebuilt by each caller right before runCommand, which takes its argument list from here.
     */
    private static List<String> command = null;
    
    //key:source address, value:hashmap with key:protocol, value:ports
    private static HashMap< String, HashMap<String, List<Integer>> > blockedHosts = new HashMap< String, HashMap<String, List<Integer>> >();
    
    /**
     * Replaced with new buffers at the start of each runCommand; the error messages in callers
     * embed stdError from the most recent run.
     */
    private static StringBuffer stdOutput = null;
 	private static StringBuffer stdError = null;
    
 	/**
 	 * Counts listing lines that begin with DROP, so LOG rules are not counted; returns 0 when the
 	 * command reports failure.
 	 */
 	public static int countBlocked()
 	{
 		int ret = 0;
 		
 		command = new ArrayList<String>();
 	    command.add(iptablesPath);
 	    
	    command.addAll(Arrays.asList(listArgs));
	     
    	if(!runCommand()){
    		loggingEvent.systemError("unable to get the blocked report count with the error(" + stdError + ")");
    		
    		ret = 0;
	    }else{
	    	try{
		    	BufferedReader reader = new BufferedReader(new StringReader(stdOutput.toString()));
		    	String line = reader.readLine();
		    	
		    	while(line != null){
		    		if(line.startsWith("DROP")){
		    			ret++;
		    		}
		    		
		    		line = reader.readLine();
		    	}
		    	
	    	}catch (Exception e){
    			loggingEvent.systemError("unable to get the block report count: " + e.toString());
	    	}
	    }
 		
 		return ret;
 	}
 	
   	/**
   	 * Like countBlocked, but a DROP line also needs "tcp" somewhere after its first character.
   	 */
   	public static int countBlockedTcp()
   	{
   		int ret = 0;
   		
   		command = new ArrayList<String>();
   	    command.add(iptablesPath);
   	    
  	    command.addAll(Arrays.asList(listArgs));
  	     
      	if(!runCommand()){
      		loggingEvent.systemError("unable to get the blocked tcp report count with the error(" + stdError + ")");
      		
      		ret = 0;
  	    }else{
  	    	try{
  		    	BufferedReader reader = new BufferedReader(new StringReader(stdOutput.toString()));
  		    	String line = reader.readLine();
  		    	
  		    	while(line != null){
  		    		if(line.startsWith("DROP") && line.indexOf("tcp") > 0){
  		    			ret++;
  		    		}
  		    		
  		    		line = reader.readLine();
  		    	}
  		    	
  	    	}catch (Exception e){
      			loggingEvent.systemError("unable to get the blocked tcp report count: " + e.toString());
  	    	}
  	    }
  		
  		return ret;
  	 }
 	
  	/**
  	 * Like countBlockedTcp, but matching "udp".
  	 */
  	public static int countBlockedUdp()
  	{
  		int ret = 0;
  		
  		command = new ArrayList<String>();
  	    command.add(iptablesPath);
  	    
 	    command.addAll(Arrays.asList(listArgs));
 	     
     	if(!runCommand()){
     		loggingEvent.systemError("unable to get the blocked udp report count with the error(" + stdError + ")");
     		
     		ret = 0;
 	    }else{
 	    	try{
 		    	BufferedReader reader = new BufferedReader(new StringReader(stdOutput.toString()));
 		    	String line = reader.readLine();
 		    	
 		    	while(line != null){
 		    		if(line.startsWith("DROP") && line.indexOf("udp") > 0){
 		    			ret++;
 		    		}
 		    		
 		    		line = reader.readLine();
 		    	}
 		    	
 	    	}catch (Exception e){
     			loggingEvent.systemError("unable to get the blocked udp report count: " + e.toString());
 	    	}
 	    }
  		
  		return ret;
  	 }
 	
	/**
	 * The protocol is tcp unless the packet reports UDP, then GRE; there is no duplicate check, so
	 * each call appends another LOG rule.
	 */
	public static boolean addLogRule(PacketInfo pkt)
	{
		boolean ret = true;
			
		ruleParams[0] = "tcp";
		   
		if(pkt.isUdp()){
	      	ruleParams[0] = "udp";
		}else if(pkt.isGre()){
			ruleParams[0] = "gre";
		}
		
		ruleParams[1] = pkt.getSrcAddress();
		ruleParams[2] = pkt.getSrcPort() + "";
		
		command = new ArrayList<String>();
		command.add(iptablesPath);
		
		for(String arg : logArgs){
			command.add(utilProperties.format(arg, ruleParams));
		}
		   
		if(!runCommand()){
			ret = false;
			
			loggingEvent.systemError("unable to set a log rule with the error(" + stdError + ")");
		}
        
		return ret;
	}
	
	/**
	 * Returns true without running iptables when recordBlock finds the triple already recorded,
	 * and returns false only when iptables fails; on success one statistics counter goes up,
	 * chosen in the same port, signature, app name order as the packet code.
	 */
	public static boolean addBlockRule(PacketInfo pkt)
	{
		boolean ret = true;
		
		if(recordBlock(pkt))
		{
			ruleParams[0] = "tcp";
			   
			if(pkt.isUdp()){
		      	ruleParams[0] = "udp";
			}else if(pkt.isGre()){
				ruleParams[0] = "gre";
			}
			
			ruleParams[1] = pkt.getSrcAddress();
			ruleParams[2] = pkt.getSrcPort() + "";
			
			command = new ArrayList<String>();
			command.add(iptablesPath);
			
			for(String arg : blockArgs){
				command.add(utilProperties.format(arg, ruleParams));
			}
			   
			if(!runCommand()){
				ret = false;
				
				loggingEvent.systemError("unable to set a block rule with the error(" + stdError + ")");
			}else{
				if(pkt.isByPort()){
					SnifferStats.getInstance().countBlockedPort();
				}else if(pkt.isBySignature()){
					SnifferStats.getInstance().countBlockedSignature();
				}else if(pkt.isByAppName()){
					SnifferStats.getInstance().countBlockedAppname();
				}
			}
		}
        
		return ret;
	}

	/**
	 * The DROP count taken first is used only in the log message and costs an extra iptables run;
	 * the map is cleared before the flush runs, so it is empty afterwards whether or not iptables
	 * succeeds.
	 */
	public static boolean flushBlockRules()
	{
		String methodName = "flush";
		boolean ret = true;
			
		int before = countBlocked();
		
		blockedHosts = new HashMap< String, HashMap<String, List<Integer>> >();
		
		command = new ArrayList<String>();
		command.add(iptablesPath);
		command.addAll(Arrays.asList(flushArgs));
		   
		if(!runCommand()){
			ret = false;
			
			loggingEvent.systemError("unable to flush the block rules with the error(" + stdError + ")");
		}else{
			if(logging.getInstance().pminReady()){
				logging.getInstance().pmin(loggerName, methodName, "flushed " + before + " block rules");
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns true only when the process exits with 0 and writes nothing to its error stream;
	 * after an interruption it returns false with only a log line.
	 */
	private static boolean runCommand()
	 {
		 String methodName = "executeCommand";
		 
		 boolean ret = false;
		 
		 stdOutput = new StringBuffer();
		 stdError = new StringBuffer();
		 
		 BufferedReader errorReader = null;
		 BufferedReader inputReader = null;
		 
		 try{
			ProcessBuilder pb = new ProcessBuilder(command);
		
		 	Process proc = pb.start();
		 	// Standard output is read before waiting so the process cannot stall on a full pipe.
		 	inputReader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
		 	StringBuffer procOutput = new StringBuffer();
		 	String procLine = inputReader.readLine();
		 	while(procLine != null){
		 		procOutput.append(procLine).append("\n");
		 		procLine = inputReader.readLine();
		 	}
		 	// Blocks until the process exits. Its error stream is read only afterwards.
		 	int waitResp = proc.waitFor();
		 			
		 	if(waitResp == 0){
		 		//no error but still need to check error stream
		 		errorReader = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
		 		String line = errorReader.readLine();
		 				
		 		// Exit code 0 with any error output still counts as failure, so callers log that
		 		// text.
		 		if(line == null){
		 			ret = true;
		 		}else{
		 			do{
		 				stdError.append(line).append("\n");
		 				line = errorReader.readLine();
		 			}while(line != null);
		 					
		 			errorReader.close();
		 		}
		 				
		 		// The output gathered before waitFor becomes stdOutput, which the count methods
		 		// parse.
		 		stdOutput.append(procOutput);
		 				
		 		while(true){
		 			String outLine = inputReader.readLine();
		 					
		 			if(outLine == null){
		 				break;
		 			}else{
		 				stdOutput.append(outLine).append("\n");
		 			}
		 		}
		 					
		 		inputReader.close();
		 	}else{
		 		errorReader = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
		 				
		 		String line = errorReader.readLine();
		 				
		 		do{
		 			stdError.append(line).append("\n");
		 			line = errorReader.readLine();
		 		}while(line != null);
		 	}
		 
		 	if(errorReader != null){
		 		errorReader.close();
		 	}
		 			
		 	if(inputReader != null){
		 		inputReader.close();
		 	}
		 	
		 	// The process has already exited at this point, since waitFor returned.
		 	proc.destroy();
		 }catch(InterruptedException ie){
				if(logging.getInstance().pminReady()){
					logging.getInstance().pmin(loggerName, methodName, "InterruptedException: command(" + command + ")");
				}
			}catch(IOException ioe){
				stdError.append(ioe.toString());
				
				if(logging.getInstance().perrReady()){
					logging.getInstance().perrStackTrace(loggerName, methodName, ioe);
			    }
				
				if(logging.getInstance().perrReady()){
					logging.getInstance().perr(loggerName, methodName, "command(" + command + ")");
				}
			}catch(Exception e){
				stdError.append(e.toString());
				
				if(logging.getInstance().perrReady()){
					logging.getInstance().perrStackTrace(loggerName, methodName, e);
			    }
				
				if(logging.getInstance().perrReady()){
					logging.getInstance().perr(loggerName, methodName, "command(" + command + ")");
				}
			}finally{
				// Closing again here covers the exception paths where readers were opened but not
				// yet closed; a failure to close turns the result into false.
				try{	 				
		 			if(errorReader != null){
		 				errorReader.close();
		 			}

		 			if(inputReader != null){
		 				inputReader.close();
		 			}
		 		}catch(Exception fe){
		 			if(logging.getInstance().perrReady()){
						logging.getInstance().perrStackTrace(loggerName, methodName, fe);
				    }
		 			
		 			stdError.append(fe.toString());
		 			
		 			ret = false;
		 		}
		 	}
			
		 	return ret;
	 	 }
	
	private static boolean recordBlock(PacketInfo pkt)
	{
		boolean ret = true;
		
		// The limit is checked before recording, so after a flush the new packet starts the empty
		// map and still gets its rule.
		if(isOverLimit()){//too many blocks so let's clean up
			flushBlockRules();
		}

		HashMap<String, List<Integer>> srcAddrMap = blockedHosts.get(pkt.getSrcAddress());
		
		//if a src entry for pkt not already in map then add it and be done
		if(srcAddrMap == null){
			List<Integer> ports = new ArrayList<Integer>();
			ports.add(pkt.getSrcPort());
			
			srcAddrMap = new HashMap<String, List<Integer>>();
			srcAddrMap.put(pkt.getProtocol(), ports);
			blockedHosts.put(pkt.getSrcAddress(), srcAddrMap);
		}else{//if pkt is already in map we need to check protocol
			List<Integer> ports = srcAddrMap.get(pkt.getProtocol());
			
			if(ports == null){
				ports = new ArrayList<Integer>();
				ports.add(pkt.getSrcPort());
				
				srcAddrMap.put(pkt.getProtocol(), ports);
			}else{//if pkt protocol already in map we need to check port
				if(!ports.contains(pkt.getSrcPort())){
					ports.add(pkt.getSrcPort());
					
					srcAddrMap.put(pkt.getProtocol(), ports);
				}else{//if port already in map we dont need to add a rule for this pkt
					ret = false;
				}
			}
		}
		
		return ret;
	}
	
	private static int countBlockedSources()
	{
		return blockedHosts.size();
	}
	
	/**
	 * Sums the port list sizes over all sources and protocols, giving one entry for each recorded
	 * triple.
	 */
	private static int countBlockedEntries()
	{
		int ret = 0;
		
		Iterator<HashMap<String, List<Integer>>> srcAddrMapIt = blockedHosts.values().iterator();
		
		while(srcAddrMapIt.hasNext()){
			HashMap<String, List<Integer>> srcAddrMap = srcAddrMapIt.next();
			Iterator<List<Integer>> protAddrMapIt = srcAddrMap.values().iterator();
			
			while(protAddrMapIt.hasNext()){
				List<Integer> ports = protAddrMapIt.next();
				
				ret += ports.size();
			}
		}
		
		return ret;
	}

	/**
	 * The test is strictly greater: with a maximum of 100, the flush happens when a new packet
	 * arrives while 101 entries are already recorded.
	 */
	private static boolean isOverLimit()
	{
		boolean ret = false;
		
		int maxPorts = NetworkManager.getInstance().getNetworkSystem().snifferGet().maxBlockedIntGet();
		
		if(countBlockedEntries() > maxPorts){
			ret = true;
		}
		
		return ret;
	}
}
