/*
 * Runs operating-system commands for network restart, DHCP, firewall rules and power control, and
 * manages two background threads, the protocol monitor and the remote logger monitor. The
 * constructor resolves the command strings once: from SystemCommandsManager where a key is
 * configured, otherwise from the default constants. The setters can replace them later, and toXml
 * writes all but the init command back out. Each execute method builds a command line from these
 * fields, runs it through CommandExecutor and logs the output, without throwing on a failed
 * command. The thread methods share the two volatile Thread fields, and each restart calls its
 * stop method before starting a new thread.
 */
package wc.utils.network;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import unnamed.CommandExecutor;
import unnamed.NatRule;
import unnamed.NetworkConfigurationException;
import unnamed.NetworkManager;
import unnamed.SystemCommandsManager;
import unnamed.SnifferThread;
import unnamed.RemoteLoggerMonitor;
import unnamed.SystemUtils;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.utilProductPaths;

public final class networkExecuter {

	
	/**
	 * Class tag passed as the first argument of every logging call in this class.
	 */
	private final static String CURRENT_CLASS_NAME = "networkExecuter";
	
	public final static String NETWORK_RESTART_DEFAULT_COMMAND                  = "service network restart";
	/**
	 * Init script path; executeDHCPStart and executeDHCPStop append " start" or " stop" to it.
	 */
	public final static String DHCP_START_DEFAULT_COMMAND                       = "/etc/rc.d/init.d/dhcpd";
	public final static String BASH_DEFAULT_COMMAND                             = "/bin/sh";
	/**
	 * executeSystemShutdown appends " 0" and executeSystemRestart appends " 6" when no hardware
	 * command is configured.
	 */
	public final static String INIT_DEFAULT_COMMAND                             = "/sbin/init"; //used both for shutdown and reboot
	public final static String IFCONFIG_DEFAULT_COMMAND                         = "/sbin/ifconfig";

	private String           networkRestartCommand;
	private String           dhcpStartCommand;
	private String           bashCommand;
	private String           initCommand;
	private String           ifconfigCommand;
	/**
	 * Volatile so that every thread calling these methods reads the latest Thread reference
	 * assigned by a restart.
	 */
	private volatile Thread  protocolMonitorThread;
	private volatile Thread  remoteLoggerMonitorThread;
	
	public networkExecuter() {

		   // Only the "network.restart" and "ifconfig" keys are looked up here; the DHCP, shell
		   // and init commands always start from their defaults until a setter changes them.
		   networkRestartCommand = SystemCommandsManager.getInstance().getCommand("network.restart");
		   if (networkRestartCommand == null) {
			  networkRestartCommand = NETWORK_RESTART_DEFAULT_COMMAND;
		   }
		   dhcpStartCommand = DHCP_START_DEFAULT_COMMAND;
		   bashCommand      = BASH_DEFAULT_COMMAND;
		   initCommand      = INIT_DEFAULT_COMMAND;
		   ifconfigCommand  = SystemCommandsManager.getInstance().getCommand("ifconfig");
		   if (ifconfigCommand == null) {
			  ifconfigCommand = IFCONFIG_DEFAULT_COMMAND;
		   }

	}
	
	/**
	 * Emits one <set> element per command, each indented by two tabs and ending in a newline; the
	 * init command has no element here.
	 */
	public String toXml() {

		StringBuffer buffer = new StringBuffer();
	
		buffer.append("\t\t").append("<set networkRestartCommand=\"").append(this.networkRestartCommand).append("\" />").append("\n");
		buffer.append("\t\t").append("<set dhcpStartCommand=\"")     .append(this.dhcpStartCommand)     .append("\" />").append("\n");
		buffer.append("\t\t").append("<set bashCommand=\"")          .append(this.bashCommand)          .append("\" />").append("\n");
		buffer.append("\t\t").append("<set ifconfigCommand=\"")      .append(this.ifconfigCommand)      .append("\" />").append("\n");
		
		return buffer.toString();
	
	}
	
	public void executeNetworkRestart() throws NetworkConfigurationException  {

		loggingEvent.system("restarting the networkwith cmd(" + this.networkRestartCommand + ")");
		
		CommandExecutor executor = new CommandExecutor();
		
		// executeLogged reports success as a boolean, so a failed restart is only logged, at error
		// level together with the captured output, and the caller is not told.
		boolean bresult = executor.executeLogged(this.networkRestartCommand);
		if (!bresult) {
			if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME,"executeNetworkRestart","ERROR: " + this.networkRestartCommand);
			if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME,"executeNetworkRestart","ERROR result:\n" + executor.getOutput());
		} else {
			if (logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME,"executeNetworkRestart","result:\n" + executor.getOutput());
		}

	}
	
	 /**
	   * Stops the existing sniffer thread and, if the sniffer is enabled, starts a new one
	   */
	  public void executeSnifferRestart() throws NetworkConfigurationException {
		    String  currentMethodName       = "executeSnifferRestart";
		    String  threadDescription       = "Protocol Monitor";
		    try {
		      // Stopping only interrupts the old thread and returns at once; the wait for it to
		      // actually end happens in the loop below.
		      this.executeSnifferStop();
              // When the sniffer is disabled, the method returns after the stop, so the field
              // keeps the interrupted thread and no new one is started.
              if (!NetworkManager.getInstance().getNetworkSystem().snifferGet().isEnabled()) {
                loggingEvent.system("protocol monitor is not enabled");
                return;
              }

              if (protocolMonitorThread != null) {
        		 // The loop polls every 100 ms and counts one attempt per sleep. After 600
        		 // attempts, about 60 seconds, it logs an error and falls through, so a new thread
        		 // is started even if the old one is still alive.
        		 final long MAX_WAIT_ATTEMPTS = 600;
        		 int protocolMonitorThreadMaxAttempts = 0;
		         while (true) {
		           if (protocolMonitorThread.isAlive()) {
			         SystemUtils.sleepAndLog(100);
			       } else {
			    	 break;
			       }
		           protocolMonitorThreadMaxAttempts++;
		           if (protocolMonitorThreadMaxAttempts < MAX_WAIT_ATTEMPTS) {
			         continue;
			       } else {
			         loggingEvent.systemError("unable to stop the protocol monitor");
			         break;
			       }
		         }
		       }
		       
              final SnifferThread snifferThread = new SnifferThread();
              // Overwrites the shared reference, so from here on stop and isSnifferThreadRunning
              // act only on the new thread.
              protocolMonitorThread = new Thread(snifferThread);
              protocolMonitorThread.start();
              if (logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, currentMethodName, "started " + threadDescription);
		    }
            catch(Exception exc) {
                loggingEvent.systemError("ERROR:unable to set the \"" + threadDescription + "\"");
                if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, currentMethodName, "ERROR:unable to start the " + threadDescription);
                if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, currentMethodName,exc);
            }
	    }
	  
	  /**
	   * Non-blocking: it only sets the interrupt flag and keeps the reference, so
	   * isSnifferThreadRunning returns false while that flag is still set.
	   */
	  public void executeSnifferStop() throws NetworkConfigurationException  {
		  if (this.protocolMonitorThread != null) {
             this.protocolMonitorThread.interrupt();
		  }
	  }

	  
	  /**
	   * E' un indicatore per conoscere se il thread del sniffer e' in ascolto
	   */
	  public boolean isSnifferThreadRunning() {
		  // Reports running only when a thread exists, its interrupt flag is clear and it is
		  // alive; a null field counts as not running.
		  boolean bIsRunning = true;
       	  if (this.protocolMonitorThread != null) {
       		 if (this.protocolMonitorThread.isInterrupted()) {
       	   	    bIsRunning = false;
       	     } else if (!this.protocolMonitorThread.isAlive()) {
       		    bIsRunning = false;
       		 }
       	  } else {
       		bIsRunning = false;
       	  }
	      return bIsRunning;
	  }

	  
	  public void executeRemoteLoggerMonitorRestart() throws NetworkConfigurationException {
		    String  currentMethodName       = "executeRemoteLoggerMonitorRestart";
		    String  threadDescription       = "Remote Logger Monitor";
            try {
    		  // Can block for up to about two minutes while the old monitor is stopped. Unlike the
    		  // sniffer, the new monitor starts with no enabled check.
    		  this.executeRemoteLoggerMonitorStop();
    		  final RemoteLoggerMonitor remoteLoggerMonitor = new RemoteLoggerMonitor();
    		  this.remoteLoggerMonitorThread = new Thread(remoteLoggerMonitor);
               remoteLoggerMonitorThread.start();
               if (logging.getInstance().pminReady()) logging.getInstance().pmin(CURRENT_CLASS_NAME, currentMethodName, "started " + threadDescription);
              }
              catch(Exception exc) {
                loggingEvent.systemError("ERROR:unable to set the \"" + threadDescription + "\"");
                if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME, currentMethodName, "ERROR:unable to start the " + threadDescription);
                if (logging.getInstance().perrReady()) logging.getInstance().perrStackTrace(CURRENT_CLASS_NAME, currentMethodName,exc);
                
              }
	  }
	  public void executeRemoteLoggerMonitorStop() throws NetworkConfigurationException  {
		  if (this.remoteLoggerMonitorThread != null) {
              this.remoteLoggerMonitorThread.interrupt();
     		  // First phase: polls every 100 ms until the interrupt flag reads as set,
     		  // re-interrupting on each pass, and gives up with an error after 600 attempts.
     		  int attempts = 0;
            while (true) {
              if (!this.remoteLoggerMonitorThread.isInterrupted()) {
                SystemUtils.sleepAndLog(100);
              } else {
                break;
              }
              attempts++;
              if (attempts < 600) {
                 this.remoteLoggerMonitorThread.interrupt();
                 continue;
              } else {
                 loggingEvent.systemError("unable to interrupt remote logger monitor");
                 break;
              }
            }
		  
            // Second phase: interrupts once more, then waits for the thread to terminate, again
            // polling every 100 ms for at most 600 attempts.
            this.remoteLoggerMonitorThread.interrupt();
         		 int remoteLoggerThreadMaxAttempts = 0;
 		         // The null test here is always true on entry, since the field is only cleared
 		         // after this loop.
 		         while (this.remoteLoggerMonitorThread != null) {
 		           if (this.remoteLoggerMonitorThread.isAlive()) {
 			         SystemUtils.sleepAndLog(100);
 			       } else {
 			    	 break;
 			       }
 		           remoteLoggerThreadMaxAttempts++;
 		           if (remoteLoggerThreadMaxAttempts < 600) {
 			         continue;
 			       } else {
 			         loggingEvent.systemError("unable to stop the remote logger monitor");
 			         break;
 			       }
 		         }
 		         // The reference is dropped only if the thread has really ended. A thread that
 		         // outlived both waits stays in the field, so a later stop works on it again.
 		         if (!this.remoteLoggerMonitorThread .isAlive()) {
 		        	this.remoteLoggerMonitorThread = null;
 		         }
		  }
	  }


	  public boolean isRemoteLoggerMonitorThreadRunning() {
		  boolean bIsRunning = true;
       	  // Same rule as isSnifferThreadRunning: a missing, interrupted or finished thread counts
       	  // as not running.
       	  if (this.remoteLoggerMonitorThread != null) {
       		 if (this.remoteLoggerMonitorThread.isInterrupted()) {
       	   	    bIsRunning = false;
       	     } else if (!this.remoteLoggerMonitorThread.isAlive()) {
       		    bIsRunning = false;
       		 }
       	  } else {
       		bIsRunning = false;
       	  }
	      return bIsRunning;
	  }

	
	public void executeDHCPStart() throws NetworkConfigurationException {
		// With the default path this runs "/etc/rc.d/init.d/dhcpd start".
		String dhcpCommand = this.dhcpStartCommand + " start";
		CommandExecutor executor = new CommandExecutor();
		boolean bresult = executor.executeLogged(dhcpCommand);
		if (!bresult) {
			if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME,"executeDHCPStart","ERROR: " + dhcpCommand);
			if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME,"executeDHCPStart","ERROR result:\n" + executor.getOutput());
		} else {
			  // Success output is logged at debug level, while a network restart logs it at the
			  // pmin level.
			  if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(CURRENT_CLASS_NAME,"executeDHCPStart","result:\n" + executor.getOutput());
		}
	}
	
	public void executeDHCPStop() throws NetworkConfigurationException {
		String dhcpCommand = this.dhcpStartCommand + " stop";
		CommandExecutor executor = new CommandExecutor();
		boolean bresult = executor.executeLogged(dhcpCommand);
		if (!bresult) {
			if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME,"executeDHCPStop","ERROR: " + dhcpCommand);
			if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME,"executeDHCPStop","ERROR result:\n" + executor.getOutput());
		} else {
			if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(CURRENT_CLASS_NAME,"executeDHCPStop","result:\n" + executor.getOutput());
		}
	}
	
	public void executeIptablesRefresh(final iptablesConfiguration aIptablesdConfiguration,
			                           final ethernetDeviceConfiguration aDevice0,
			                           final ethernetDeviceConfiguration aDevice1,
			                           final ethernetDeviceConfiguration aDevice2,
			                           final networkConfiguration aNetworkConfiguration,
			                           final List<NatRule> aNATDevicesList)   throws NetworkConfigurationException {

		// The iptables configuration is written as a shell script to temp.ipt under the product's
		// db path, replacing any earlier file, and is then run by the shell below.
		File bashFullFile = new File(utilProductPaths.createDbPath("temp.ipt"));
		aIptablesdConfiguration.writeFile(bashFullFile.getAbsolutePath(),aDevice0,aDevice1,aDevice2,aNetworkConfiguration,aNATDevicesList); 

		// With defaults the command is "/bin/sh " followed by the absolute path of temp.ipt.
		String bashCommand = this.bashCommand + " " +  bashFullFile.getAbsolutePath();
		CommandExecutor executor = new CommandExecutor();
		boolean bresult = executor.executeLogged(bashCommand);
		// Only a failure is logged; a successful run leaves no log entry.
		if (!bresult) {
			if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME,"executeIptablesRefresh","ERROR: " + bashCommand);
			if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME,"executeIptablesRefresh","ERROR result:\n" + executor.getOutput());
		} 	

	}

	public void executeSystemShutdown() throws NetworkConfigurationException {

		// A configured "hardware.shutdown" command takes precedence; otherwise, with the default
		// init command, this runs "/sbin/init 0".
		String shutdownCommand = SystemCommandsManager.getInstance().getCommand("hardware.shutdown");
		if (shutdownCommand == null) {
			shutdownCommand = this.initCommand + " 0";
		}

		// The command is recorded as a system event before it runs, so the log shows it even if
		// the machine goes down before the result is returned.
		loggingEvent.system("shutdown systemwith cmd(" + shutdownCommand + ")");

		CommandExecutor executor = new CommandExecutor();
		boolean bresult = executor.executeLogged(shutdownCommand);
		if (!bresult) {
			if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME,"executeSystemShutdown","ERROR: " + shutdownCommand);
			if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME,"executeSystemShutdown","ERROR result:\n" + executor.getOutput());
		} else {
			if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(CURRENT_CLASS_NAME,"executeSystemShutdown","result:\n" + executor.getOutput());
		}

	}
	
	public void executeSystemRestart() throws NetworkConfigurationException {

		// A configured "hardware.reboot" command takes precedence; otherwise, with defaults, this
		// runs "/sbin/init 6".
		String restartCommand = SystemCommandsManager.getInstance().getCommand("hardware.reboot");
		if (restartCommand == null) {
			restartCommand = this.initCommand + " 6";
		}

		loggingEvent.system("rebooting systemwith cmd(" + restartCommand + ")");

		CommandExecutor executor = new CommandExecutor();
		boolean bresult = executor.executeLogged(restartCommand);
		if (!bresult) {
			if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME,"executeSystemRestart","ERROR: " + restartCommand);
			if (logging.getInstance().perrReady()) logging.getInstance().perr(CURRENT_CLASS_NAME,"executeSystemRestart","ERROR result:\n" + executor.getOutput());
		} else {
			if (logging.getInstance().pdebugReady()) logging.getInstance().pdebug(CURRENT_CLASS_NAME,"executeSystemRestart","result:\n" + executor.getOutput());
		}

	}

	public void retrieveCurrentNetworkInformation(ethernetDeviceConfiguration aDevice) throws NetworkConfigurationException  {

			// Produces, for example, "/sbin/ifconfig eth0". Runtime.exec splits this string on
			// whitespace, so neither the command nor the device name can contain spaces.
			String cmd = this.ifconfigCommand + " " + aDevice.deviceGet();
			try {
				// Only the process's standard output is read; error output is not consumed.
				Process pr     = Runtime.getRuntime().exec(cmd);
				InputStreamReader isr     = new InputStreamReader(pr.getInputStream());
	            BufferedReader br     = new BufferedReader (isr);
	            String line;
	            // expected ifconfig output, e.g.:
	            //     eth0      Link encap:Ethernet  HWaddr 00:01:02:03:04:24
	            //               inet addr:192.168.1.104  Bcast:192.168.1.255  Mask:255.255.255.0
		        //               inet6 addr: fe80::201:2ff:fe03:1824/64 Scope:Link
		        //      UP BROADCAST RUNNING MULTICAST  MTU:1500  Metric:1
		        //      RX packets:220 errors:0 dropped:0 overruns:0 frame:0
		        //      TX packets:166 errors:0 dropped:0 overruns:0 carrier:0
		        //      collisions:0 txqueuelen:1000
		        //      RX bytes:18347 (17.9 KiB)  TX bytes:36590 (35.7 KiB)
		        //      Interrupt:25 Base address:0xd800 
		        StringBuffer sbNetworkOutput = new StringBuffer();
	            while ((line = br.readLine()) != null) {
	            	sbNetworkOutput.append(line);
	            		            	
	            	// Lines starting with "inet" include inet6 lines. Those lack "Bcast:" and
	            	// "Mask:" in the expected format, so the three-marker check below skips them.
	            	if (line.trim().startsWith("inet")) {
	            		final String IPADDR = "inet addr:";
	            		final String BCAST = "Bcast:";
	            		final String NETMASK = "Mask:";
	            		
	            		int idxIpaddr = line.indexOf(IPADDR);
	            		int idxBcast  = line.indexOf(BCAST);
	            		int idxMask   = line.indexOf(NETMASK);

	            		// All three markers must be present, or the device is left unchanged; an
	            		// interface without a broadcast address therefore keeps its old values.
	            		if ((idxIpaddr != -1) && (idxBcast != -1) && (idxMask != -1)) {
	            			String ipaddr = line.substring(idxIpaddr + IPADDR.length(),idxBcast).trim();
	            			String bcast  = line.substring(idxBcast + BCAST.length(),idxMask).trim();
	            			String mask   = line.substring(idxMask  + NETMASK.length()).trim();
	            			// When several lines match, each overwrites the previous values, so
	            			// the last matching line wins.
	            			aDevice.ipaddrSet(ipaddr);
	            			aDevice.broadcastSet(bcast);
	            			aDevice.subnetSet(mask);
	            		}
	            	}

	            }
	            br.close();
			} catch (IOException  io) {
				// A read or start failure is rethrown as NetworkConfigurationException, naming the
				// device and the I/O message.
				throw new NetworkConfigurationException("Unable to obtain current ipaddress for (" + aDevice.deviceGet() + ")->" + io.getMessage());
			}
	}

	public String networkRestartCommandGet() {
		return this.networkRestartCommand;
	}

	public String dhcpStartCommandGet() {
		return this.dhcpStartCommand;
	}

	public String bashCommandGet() {
		return this.bashCommand;
	}


	public String ifconfigCommandGet() {
		return this.ifconfigCommand;
	}


	/**
	 * Each execute method reads its command field when it is called, so a setter affects the next
	 * call only; the value is stored without any check.
	 */
	public void networkRestartCommandSet(String networkRestartCommand) {
		this.networkRestartCommand = networkRestartCommand;
	}

	public void dhcpStartCommandSet(String dhcpStartCommand) {
		this.dhcpStartCommand = dhcpStartCommand;
	}

	public void bashCommandSet(String bashCommand) {
		this.bashCommand = bashCommand;
	}


	/**
	 * Replaces the command that retrieveCurrentNetworkInformation runs with the device name
	 * appended.
	 */
	public void ifconfigCommandSet(String ifconfigCommand) {
		this.ifconfigCommand = ifconfigCommand;
	}


}
